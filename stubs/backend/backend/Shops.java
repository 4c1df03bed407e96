package backend;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The shop's stores, as the contact screen lists them (ApiUrls.storesUrl): name, phone, e-mail,
 * address lines, opening hours and location (latitude and longitude null for a store without
 * one), from seed2.json "stores".
 */
final class Shops {

    private Shops() {
    }

    static void register(BackendServer s) {
        s.route("GET", "/api/stores", req -> {
            JSONArray stores = DomainState.seed().getJSONArray("stores");
            JSONArray out = new JSONArray();
            for (int i = 0; i < stores.length(); i++) {
                JSONObject st = stores.getJSONObject(i);
                out.put(new JSONObject(st.toString()).put("store_id", st.getString("pk")));
            }
            return out;
        });
    }
}
