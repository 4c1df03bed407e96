package backend;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiPredicate;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The backend stand-in's state, in memory, seeded from seed.json (system property backend.seed,
 * default stubs/backend/seed.json): users and their tokens, the catalogue, cities and areas, the
 * users' addresses and carts. Other domains keep their own state in their own classes and read
 * their seed sections from {@link #seed}.
 */
public class Store {

    static final String[] NUTRITION_KEYS = {"serving_size", "serving_per_container", "serving_size_unit",
        "calories", "fat", "fat_percentage", "fat_unit", "saturated_fat", "saturated_fat_percentage",
        "saturated_fat_unit", "trans_fat", "trans_fat_unit", "cholesterol", "cholesterol_unit", "sodium",
        "sodium_unit", "sodium_percentage", "carbohydrates", "carbohydrates_percentage", "carbohydrates_unit",
        "protein", "protein_percentage", "protein_unit", "sugars", "sugars_percentage", "sugars_unit",
        "dietary_fiber", "dietary_fiber_percentage", "dietary_fiber_unit", "calcium", "calcium_unit",
        "vitamin_d", "vitamin_d_unit", "storage_text"};

    /** A signed-up user. */
    public static final class User {
        public final int pk;
        public String email;
        public String password;
        public String firstName = "";
        public String lastName = "";
        public String title = "Mr";
        public String nationality = "AE";
        public String dateOfBirth;
        public String phoneNumber = "";
        /** "facebook" or "google" with the account's id for a social sign-in, else null. */
        public String provider;
        public String socialId;
        public final Set<String> deviceTokens = new LinkedHashSet<>();

        User(int pk, String email) {
            this.pk = pk;
            this.email = email;
        }

        public JSONObject toJson() throws JSONException {
            JSONObject o = new JSONObject();
            o.put("pk", pk);
            o.put("username", email);
            o.put("email", email);
            o.put("first_name", firstName);
            o.put("last_name", lastName);
            o.put("title", title);
            o.put("nationality", nationality);
            o.put("date_of_birth", dateOfBirth == null ? JSONObject.NULL : dateOfBirth);
            o.put("phone_number", phoneNumber);
            return o;
        }
    }

    public final JSONObject seed;
    public final JSONObject settings;
    public final List<User> users = new ArrayList<>();
    public final Map<String, User> tokens = new HashMap<>();
    public final Map<Integer, JSONObject> products = new LinkedHashMap<>();
    public final List<JSONObject> categories = new ArrayList<>();
    public final Map<Integer, JSONObject> categoryById = new HashMap<>();
    public final Map<Integer, Integer> parentCategory = new HashMap<>();
    public final List<JSONObject> cities = new ArrayList<>();
    public final Map<Integer, List<JSONObject>> addresses = new HashMap<>();
    public final Map<Integer, Cart> carts = new HashMap<>();
    /** Password-reset requests received, by e-mail address (the stand-in sends no mail). */
    public final List<String> passwordResets = new ArrayList<>();
    /** Whether a product is one of the user's favourites; the wishlists domain sets it. */
    public BiPredicate<User, Integer> favourite = (user, productPk) -> false;
    private int nextUserPk = 1;
    int nextAddressPk = 1;
    private final SecureRandom random = new SecureRandom();

    public Store(JSONObject seed) throws JSONException {
        this.seed = seed;
        this.settings = seed.getJSONObject("settings");
        JSONArray u = seed.getJSONArray("users");
        for (int i = 0; i < u.length(); i++) {
            JSONObject o = u.getJSONObject(i);
            User user = addUser(o.getString("email"), o.getString("password"));
            user.firstName = o.optString("first_name");
            user.lastName = o.optString("last_name");
            user.title = o.optString("title", "Mr");
            user.nationality = o.optString("nationality", "AE");
            user.dateOfBirth = o.isNull("date_of_birth") ? null : o.optString("date_of_birth");
            user.phoneNumber = o.optString("phone_number");
            JSONArray seeded = o.optJSONArray("addresses");
            for (int j = 0; seeded != null && j < seeded.length(); j++) {
                addresses(user).add(seeded.getJSONObject(j).put("pk", nextAddressPk++));
            }
        }
        JSONArray c = seed.getJSONArray("categories");
        for (int i = 0; i < c.length(); i++) {
            JSONObject top = c.getJSONObject(i);
            categories.add(top);
            addCategory(top, null);
        }
        JSONArray p = seed.getJSONArray("products");
        for (int i = 0; i < p.length(); i++) {
            JSONObject o = p.getJSONObject(i);
            products.put(o.getInt("pk"), o);
        }
        JSONArray ct = seed.getJSONArray("cities");
        for (int i = 0; i < ct.length(); i++) {
            cities.add(ct.getJSONObject(i));
        }
    }

    private void addCategory(JSONObject cat, Integer parent) throws JSONException {
        categoryById.put(cat.getInt("pk"), cat);
        if (parent != null) {
            parentCategory.put(cat.getInt("pk"), parent);
        }
        JSONArray children = cat.optJSONArray("children");
        for (int i = 0; children != null && i < children.length(); i++) {
            addCategory(children.getJSONObject(i), cat.getInt("pk"));
        }
    }

    /** A store seeded from the seed file. */
    public static Store load() throws JSONException {
        String file = System.getProperty("backend.seed", "stubs/backend/seed.json");
        try {
            return new Store(new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)));
        } catch (IOException e) {
            throw new IllegalStateException("backend seed file " + file + " not readable", e);
        }
    }

    public User addUser(String email, String password) {
        User u = new User(nextUserPk++, email);
        u.password = password;
        users.add(u);
        return u;
    }

    public User userByEmail(String email) {
        for (User u : users) {
            if (u.email.equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    /** The user's token, made on first sign-in and kept (one token a user). */
    public String tokenFor(User user) {
        for (Map.Entry<String, User> e : tokens.entrySet()) {
            if (e.getValue() == user) {
                return e.getKey();
            }
        }
        byte[] b = new byte[20];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        tokens.put(sb.toString(), user);
        return sb.toString();
    }

    public Cart cart(User user) {
        return carts.computeIfAbsent(user.pk, k -> new Cart());
    }

    public List<JSONObject> addresses(User user) {
        return addresses.computeIfAbsent(user.pk, k -> new ArrayList<>());
    }

    /** The seed form of a product; 404 when there is none. */
    public JSONObject product(int pk) {
        JSONObject p = products.get(pk);
        if (p == null) {
            throw Http.notFound();
        }
        return p;
    }

    /** The category and every category below it. */
    public Set<Integer> categoryTree(int pk) throws JSONException {
        Set<Integer> out = new LinkedHashSet<>();
        JSONObject cat = categoryById.get(pk);
        if (cat != null) {
            collect(cat, out);
        }
        return out;
    }

    private void collect(JSONObject cat, Set<Integer> out) throws JSONException {
        out.add(cat.getInt("pk"));
        JSONArray children = cat.optJSONArray("children");
        for (int i = 0; children != null && i < children.length(); i++) {
            collect(children.getJSONObject(i), out);
        }
    }

    public static String imagePath(String kind, Object pk) {
        return "media/" + kind + "/" + pk + ".png";
    }

    static JSONObject image(String kind, Object pk) throws JSONException {
        return new JSONObject().put("url", imagePath(kind, pk));
    }

    public static boolean onOffer(JSONObject p) throws JSONException {
        return !p.isNull("before_offer_price")
                && new BigDecimal(p.getString("before_offer_price")).compareTo(new BigDecimal(p.getString("price"))) > 0;
    }

    /** A product as lists, the cart and search show it, for the user (null: nobody signed in). */
    public JSONObject productJson(JSONObject p, User user) throws JSONException {
        int pk = p.getInt("pk");
        JSONObject o = new JSONObject();
        o.put("pk", pk);
        // The app loads imageBaseUrl + url as the product's picture.
        o.put("url", imagePath("products", pk));
        o.put("title", p.getString("title"));
        o.put("price", p.isNull("price") ? JSONObject.NULL : p.getString("price"));
        o.put("before_offer_price", p.isNull("before_offer_price") ? p.opt("price") : p.get("before_offer_price"));
        o.put("on_offer", onOffer(p));
        o.put("offer_title", p.isNull("offer_title") ? JSONObject.NULL : p.getString("offer_title"));
        o.put("uom", p.getString("uom"));
        o.put("minimum_quantity", p.getString("minimum_quantity"));
        o.put("maximum_quantity", p.getString("maximum_quantity"));
        o.put("is_available", p.getBoolean("is_available"));
        o.put("is_favourite", user != null && favourite.test(user, pk));
        o.put("rating", p.isNull("rating") ? JSONObject.NULL : p.getString("rating"));
        o.put("hint", p.optString("hint"));
        o.put("origin_country_code", p.getString("origin_country_code"));
        o.put("is_organic", p.getBoolean("is_organic"));
        o.put("keywords", p.optString("keywords"));
        o.put("brand", p.getString("brand"));
        o.put("image", image("products", pk));
        o.put("image_thumbnail", image("products", pk));
        o.put("image_original", image("products", pk));
        JSONArray cats = new JSONArray();
        JSONObject cat = categoryById.get(p.getInt("category"));
        cats.put(new JSONObject().put("pk", cat.getInt("pk")).put("name", cat.getString("name")));
        o.put("categories", cats);
        return o;
    }

    /** A product with its descriptions, nutrition panel (keys null when it has none) and alternatives. */
    public JSONObject productDetailJson(JSONObject p, User user) throws JSONException {
        JSONObject o = productJson(p, user);
        for (String k : new String[] {"content", "brief_description", "generic_description",
            "ingredients_text", "allergies_text", "upc"}) {
            o.put(k, p.optString(k));
        }
        JSONObject n = p.optJSONObject("nutrition");
        for (String k : NUTRITION_KEYS) {
            o.put(k, n == null || n.isNull(k) ? JSONObject.NULL : n.get(k));
        }
        JSONArray alternatives = new JSONArray();
        JSONArray alt = p.optJSONArray("alternatives");
        for (int i = 0; alt != null && i < alt.length(); i++) {
            JSONObject a = products.get(alt.getInt(i));
            if (a != null) {
                alternatives.put(productJson(a, user));
            }
        }
        o.put("easy_alternatives", alternatives);
        return o;
    }

    /** Money as the backend writes it: three decimals. */
    public static String money(BigDecimal v) {
        return v.setScale(3, RoundingMode.HALF_UP).toPlainString();
    }

    /** A quantity without trailing zeros: "2", "0.5". */
    public static String quantity(BigDecimal v) {
        return v.signum() == 0 ? "0" : v.stripTrailingZeros().toPlainString();
    }
}
