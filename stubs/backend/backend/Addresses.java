package backend;

import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Addresses: cities, the areas of a city, and the user's addresses (list, create, read, update,
 * delete). When the user has addresses exactly one is the shipping default (and one the billing
 * default): the first address takes both, a default set on one address moves from the others,
 * and deleting the default passes it to the first address left. Create and update replies carry
 * the address and an "errors" array (cart lines dropped by a change of store: none here).
 */
final class Addresses {

    private Addresses() {
    }

    static void register(BackendServer s) {
        s.route("GET", "/api/addresses/cities", req -> {
            JSONArray out = new JSONArray();
            for (JSONObject c : req.store.cities) {
                out.put(new JSONObject().put("pk", c.getInt("pk")).put("name", c.getString("name")));
            }
            return out;
        });
        // A city's areas, by the city's pk or its name.
        s.route("GET", "/api/addresses/areas/{}", req -> {
            JSONObject city = city(req.store, req.param(0));
            JSONArray out = new JSONArray();
            JSONArray areas = city.getJSONArray("areas");
            for (int i = 0; i < areas.length(); i++) {
                out.put(new JSONObject().put("pk", areas.getJSONObject(i).getInt("pk"))
                        .put("name", areas.getJSONObject(i).getString("name")));
            }
            return out;
        });
        s.route("GET", "/api/addresses", req -> new JSONArray(req.store.addresses(req.requireUser())));
        s.route("POST", "/api/addresses", req -> {
            List<JSONObject> list = req.store.addresses(req.requireUser());
            JSONObject a = new JSONObject().put("pk", req.store.nextAddressPk);
            fill(req, a, true);
            req.store.nextAddressPk++;
            list.add(a);
            defaults(list, a, req);
            return Http.reply(201, withErrors(a));
        });
        s.route("GET", "/api/addresses/{}", req -> find(req));
        s.route("PUT|PATCH", "/api/addresses/{}", req -> {
            JSONObject a = find(req);
            fill(req, a, req.method.equals("PUT"));
            defaults(req.store.addresses(req.requireUser()), a, req);
            return withErrors(a);
        });
        s.route("DELETE", "/api/addresses/{}", req -> {
            List<JSONObject> list = req.store.addresses(req.requireUser());
            JSONObject a = find(req);
            list.remove(a);
            for (String flag : new String[] {"is_default_for_shipping", "is_default_for_billing"}) {
                if (a.getBoolean(flag) && !list.isEmpty()) {
                    list.get(0).put(flag, true);
                }
            }
            return null;
        });
    }

    private static JSONObject city(Store store, String key) throws JSONException {
        for (JSONObject c : store.cities) {
            if (String.valueOf(c.getInt("pk")).equals(key) || c.getString("name").equalsIgnoreCase(key.trim())) {
                return c;
            }
        }
        throw Http.notFound();
    }

    private static JSONObject find(Http.Req req) throws JSONException {
        int pk = req.paramInt(0);
        for (JSONObject a : req.store.addresses(req.requireUser())) {
            if (a.getInt("pk") == pk) {
                return a;
            }
        }
        throw Http.notFound();
    }

    /** Writes the body's fields into the address; full (create, PUT) needs area, names and line1. */
    private static void fill(Http.Req req, JSONObject a, boolean full) throws JSONException {
        JSONObject b = req.json();
        // The default-address PUTs send area 0 when they lack the pk: the area stays as it is.
        String areaKey = req.field("area");
        if (!a.has("area") || !(areaKey.isEmpty() || areaKey.equals("0"))) {
            a.put("area", area(req.store, areaKey));
        }
        for (String k : new String[] {"title", "first_name", "last_name", "line1", "line2", "line3",
            "line4", "phone_number", "notes", "tag"}) {
            if (b.has(k)) {
                a.put(k, req.field(k));
            } else if (!a.has(k)) {
                a.put(k, k.equals("tag") ? "home" : "");
            }
        }
        if (full) {
            for (String k : new String[] {"first_name", "last_name", "line1", "phone_number"}) {
                if (a.getString(k).isEmpty()) {
                    throw Http.fieldError(k, "This field may not be blank.");
                }
            }
        }
        for (String k : new String[] {"latitude", "longitude"}) {
            if (b.has(k) && !b.isNull(k)) {
                a.put(k, req.field(k));
            } else if (!a.has(k)) {
                a.put(k, JSONObject.NULL);
            }
        }
        a.put("country", new JSONObject().put("code", "AE").put("name", "United Arab Emirates"));
        for (String flag : new String[] {"is_default_for_shipping", "is_default_for_billing"}) {
            if (!a.has(flag)) {
                a.put(flag, false);
            }
        }
    }

    private static JSONObject area(Store store, String key) throws JSONException {
        for (JSONObject c : store.cities) {
            JSONArray areas = c.getJSONArray("areas");
            for (int i = 0; i < areas.length(); i++) {
                JSONObject ar = areas.getJSONObject(i);
                if (String.valueOf(ar.getInt("pk")).equals(key)) {
                    return new JSONObject().put("pk", ar.getInt("pk")).put("name", ar.getString("name"))
                            .put("city", new JSONObject().put("pk", c.getInt("pk")).put("name", c.getString("name")));
                }
            }
        }
        throw Http.fieldError("area", "Invalid pk \"" + key + "\" - object does not exist.");
    }

    /** Applies the body's default flags and keeps one default of each kind. */
    private static void defaults(List<JSONObject> list, JSONObject a, Http.Req req) throws JSONException {
        for (String flag : new String[] {"is_default_for_shipping", "is_default_for_billing"}) {
            boolean wanted = req.json().optBoolean(flag, false);
            boolean anyDefault = false;
            for (JSONObject other : list) {
                anyDefault |= other != a && other.getBoolean(flag);
            }
            if (wanted || !anyDefault) {
                for (JSONObject other : list) {
                    other.put(flag, other == a);
                }
            }
        }
    }

    private static JSONObject withErrors(JSONObject a) throws JSONException {
        JSONObject out = new JSONObject(a.toString());
        out.put("errors", new JSONArray());
        return out;
    }
}
