package backend;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Recipes, seeded from seed2.json ("cuisines", "recipes"): cuisines, courses and occasions; recipes
 * paged and filtered by cuisine, course, occasion ("occassions" as the app spells it) or category;
 * the weekly recipes as a bare JSON array (HomeFragment reads it so); search by title, description, cuisine and
 * ingredient; a recipe's detail in the two shapes of the two detail screens (recipes/{pk}:
 * ingredients with product.detail, instruction_steps, main_image, cuisine object; recipes/details/
 * {pk}: ingredients with product.details, directions, image_original, nutritions); the user's
 * saved recipes (list, save, unsave; unsave also as GET recipes/unsave/{pk}, as two callers send
 * it); and a recipe's ingredients into the basket (all linked ones, or the body's chosen products).
 */
final class Recipes {

    /** Saved recipe pks by user pk. */
    final Map<Integer, Set<Integer>> saved = new HashMap<>();
    final List<JSONObject> recipes = new ArrayList<>();
    final List<JSONObject> cuisines = new ArrayList<>();

    private Recipes(Store store) {
        try {
            JSONArray r = DomainState.seed().getJSONArray("recipes");
            for (int i = 0; i < r.length(); i++) {
                recipes.add(r.getJSONObject(i));
            }
            JSONArray c = DomainState.seed().getJSONArray("cuisines");
            for (int i = 0; i < c.length(); i++) {
                cuisines.add(c.getJSONObject(i));
            }
        } catch (JSONException e) {
            throw new IllegalStateException("seed2.json: recipes or cuisines", e);
        }
    }

    static Recipes of(Store store) {
        return DomainState.state(store, Recipes.class, Recipes::new);
    }

    static void register(BackendServer s) {
        s.route("GET", "/api/recipes", req -> Http.page(req, rows(req, filter(req)), 10));
        s.route("GET", "/api/recipes/cuisines", req -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject c : of(req.store).cuisines) {
                out.add(new JSONObject().put("pk", c.getInt("pk")).put("name", c.getString("name"))
                        .put("image", Store.image("cuisines", c.getInt("pk"))));
            }
            return Http.page(req, out, 20);
        });
        // The recipes' courses and occasions (for CategoryFragment's lists), in the cuisines' shape.
        s.route("GET", "/api/recipes/courses", req -> Http.page(req, groups(req, "course"), 20));
        s.route("GET", "/api/recipes/occasions", req -> Http.page(req, groups(req, "occasion"), 20));
        s.route("GET", "/api/recipes/weekly", req -> {
            List<JSONObject> weekly = new ArrayList<>();
            for (JSONObject r : of(req.store).recipes) {
                if (r.optBoolean("weekly")) {
                    weekly.add(r);
                }
            }
            return Http.page(req, rows(req, weekly), 6).getJSONArray("results");
        });
        s.route("GET", "/api/recipes/search", Recipes::search);
        s.route("GET", "/api/recipes/saved", req -> {
            Store.User u = req.requireUser();
            List<JSONObject> list = new ArrayList<>();
            for (int pk : of(req.store).saved(u)) {
                list.add(0, find(req.store, pk));
            }
            return Http.page(req, rows(req, list), 15);
        });
        s.route("POST", "/api/recipes/saved/{}", req -> {
            Store.User u = req.requireUser();
            JSONObject r = find(req.store, req.paramInt(0));
            of(req.store).saved(u).add(r.getInt("pk"));
            return row(req, r, u);
        });
        s.route("DELETE", "/api/recipes/saved/{}", Recipes::unsave);
        s.route("GET|DELETE", "/api/recipes/unsave/{}", Recipes::unsave);
        s.route("POST", "/api/recipes/add-to-basket", req -> Wishlists.toBasket(req, req.json().optJSONArray("products")));
        s.route("POST", "/api/recipes/add-to-basket/{}", req -> {
            JSONObject r = find(req.store, req.paramInt(0));
            JSONArray items = new JSONArray();
            JSONArray ing = r.getJSONArray("ingredients");
            for (int i = 0; i < ing.length(); i++) {
                JSONObject in = ing.getJSONObject(i);
                if (!in.isNull("product")) {
                    items.put(new JSONObject().put("product", in.getInt("product")).put("quantity", in.getString("product_amount")));
                }
            }
            req.requireUser();
            return Wishlists.toBasket(req, items);
        });
        s.route("GET", "/api/recipes/details/{}", req -> legacyDetail(req, find(req.store, req.paramInt(0))));
        s.route("GET", "/api/recipes/{}", req -> detail(req, find(req.store, req.paramInt(0))));
    }

    /** The distinct values of a recipe field, with the count of recipes of each. */
    private static List<JSONObject> groups(Http.Req req, String field) throws JSONException {
        Map<String, Integer> counts = new java.util.LinkedHashMap<>();
        for (JSONObject r : of(req.store).recipes) {
            counts.merge(r.getString(field), 1, Integer::sum);
        }
        List<JSONObject> out = new ArrayList<>();
        int pk = 1;
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            out.add(new JSONObject().put("pk", pk).put("name", e.getKey()).put("count", e.getValue())
                    .put("image", Store.image(field + "s", pk++)));
        }
        return out;
    }

    Set<Integer> saved(Store.User u) {
        return saved.computeIfAbsent(u.pk, k -> new LinkedHashSet<>());
    }

    private static Object unsave(Http.Req req) throws JSONException {
        Store.User u = req.requireUser();
        JSONObject r = find(req.store, req.paramInt(0));
        if (!of(req.store).saved(u).remove(r.getInt("pk"))) {
            throw Http.badRequest("This recipe is not in your saved recipes.");
        }
        return row(req, r, u);
    }

    static JSONObject find(Store store, int pk) throws JSONException {
        for (JSONObject r : of(store).recipes) {
            if (r.getInt("pk") == pk) {
                return r;
            }
        }
        throw Http.notFound();
    }

    /** The recipes that match every filter given: cuisine (name or pk), course, occasion, category. */
    private static List<JSONObject> filter(Http.Req req) throws JSONException {
        String cuisine = req.query("cuisine");
        String course = req.query("course");
        String occasion = req.query("occassions") != null ? req.query("occassions") : req.query("occasion");
        String category = req.query("category");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : of(req.store).recipes) {
            if (matches(cuisine, cuisineOf(req.store, r)) && matches(course, r.optString("course"))
                    && matches(occasion, r.optString("occasion"))
                    && (matches(category, r.optString("course")) || matches(category, r.optString("occasion")))) {
                out.add(r);
            }
        }
        return out;
    }

    private static boolean matches(String wanted, Object value) throws JSONException {
        if (wanted == null || wanted.trim().isEmpty()) {
            return true;
        }
        if (value instanceof JSONObject) {
            JSONObject c = (JSONObject) value;
            return wanted.trim().equalsIgnoreCase(c.getString("name")) || wanted.trim().equals(String.valueOf(c.getInt("pk")));
        }
        return wanted.trim().equalsIgnoreCase(String.valueOf(value));
    }

    private static JSONObject cuisineOf(Store store, JSONObject r) throws JSONException {
        for (JSONObject c : of(store).cuisines) {
            if (c.getString("name").equals(r.getString("cuisine"))) {
                return new JSONObject().put("pk", c.getInt("pk")).put("name", c.getString("name"));
            }
        }
        throw new IllegalStateException("seed2.json: recipe " + r.getInt("pk") + " has an unknown cuisine");
    }

    private static JSONObject search(Http.Req req) throws JSONException {
        String query = req.query("query") == null ? "" : req.query("query").trim().toLowerCase();
        List<JSONObject> hits = new ArrayList<>();
        Map<String, Integer> cuisineCounts = new java.util.LinkedHashMap<>();
        for (JSONObject r : filter(req)) {
            StringBuilder text = new StringBuilder(r.getString("title") + " " + r.optString("short_description")
                    + " " + r.getString("cuisine") + " " + r.optString("course"));
            JSONArray ing = r.getJSONArray("ingredients");
            for (int i = 0; i < ing.length(); i++) {
                text.append(' ').append(ing.getJSONObject(i).getString("name"));
            }
            boolean all = !query.isEmpty();
            for (String word : query.split("\\s+")) {
                all &= text.toString().toLowerCase().contains(word);
            }
            if (all) {
                hits.add(r);
                cuisineCounts.merge(r.getString("cuisine"), 1, Integer::sum);
            }
        }
        JSONObject page = Http.page(req, rows(req, hits), 15);
        JSONArray facet = new JSONArray();
        for (Map.Entry<String, Integer> e : cuisineCounts.entrySet()) {
            facet.put(new JSONObject().put("name", e.getKey()).put("count", e.getValue()));
        }
        page.put("facets", new JSONObject().put("cuisine", facet));
        return page;
    }

    private static List<JSONObject> rows(Http.Req req, List<JSONObject> list) throws JSONException {
        Store.User u = req.user();
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : list) {
            out.add(row(req, r, u));
        }
        return out;
    }

    /** A recipe as the lists show it. */
    private static JSONObject row(Http.Req req, JSONObject r, Store.User u) throws JSONException {
        int pk = r.getInt("pk");
        return new JSONObject()
                .put("pk", pk)
                .put("title", r.getString("title"))
                .put("short_description", r.getString("short_description"))
                .put("main_image", Store.image("recipes", pk))
                .put("main_image_transparent", Store.image("recipes", pk))
                .put("cuisine", cuisineOf(req.store, r))
                .put("course", r.optString("course"))
                .put("occasion", r.optString("occasion"))
                .put("cook_time", r.getString("cook_time"))
                .put("prepare_time", r.getString("prepare_time"))
                .put("serving", r.getString("serving"))
                .put("difficulty", r.getString("difficulty"))
                .put("is_favourite", u != null && of(req.store).saved(u).contains(pk));
    }

    /** The detail that recipes.RecipeDetailFragment reads. */
    private static JSONObject detail(Http.Req req, JSONObject r) throws JSONException {
        Store.User u = req.user();
        JSONObject o = row(req, r, u);
        o.put("credits", r.getString("credits"));
        JSONObject n = r.getJSONObject("nutrition");
        for (String k : new String[] {"calories", "fat", "saturated_fat", "protein", "carbohydrates", "sugars"}) {
            o.put(k, n.has(k) ? n.get(k) : JSONObject.NULL);
            if (!k.equals("calories")) {
                o.put(k + "_unit", "g");
            }
        }
        JSONArray ingredients = new JSONArray();
        JSONArray ing = r.getJSONArray("ingredients");
        for (int i = 0; i < ing.length(); i++) {
            JSONObject in = ing.getJSONObject(i);
            JSONObject out = new JSONObject().put("name", in.getString("name")).put("amount", in.getString("amount"));
            if (in.isNull("product")) {
                out.put("rating", JSONObject.NULL).put("product", JSONObject.NULL);
            } else {
                JSONObject p = req.store.product(in.getInt("product"));
                BigDecimal amount = new BigDecimal(in.getString("product_amount"));
                out.put("rating", p.isNull("rating") ? JSONObject.NULL : p.get("rating"));
                out.put("product", new JSONObject().put("amount", in.getString("product_amount"))
                        .put("price", Store.money(new BigDecimal(p.getString("price")).multiply(amount)))
                        .put("detail", req.store.productJson(p, u)));
            }
            ingredients.put(out);
        }
        o.put("ingredients", ingredients);
        JSONArray steps = new JSONArray();
        JSONArray st = r.getJSONArray("steps");
        for (int i = 0; i < st.length(); i++) {
            steps.put(new JSONObject().put("text", st.getString(i))
                    .put("image", i == 0 ? Store.image("recipe-steps", r.getInt("pk") + "-" + (i + 1)) : JSONObject.NULL));
        }
        o.put("instruction_steps", steps);
        return o;
    }

    /** The detail that fragments.RecipeDetailFragment reads: only the ingredients linked to a product. */
    private static JSONObject legacyDetail(Http.Req req, JSONObject r) throws JSONException {
        int pk = r.getInt("pk");
        JSONObject o = new JSONObject()
                .put("pk", pk)
                .put("title", r.getString("title"))
                .put("short_description", r.getString("short_description"))
                .put("credits", r.getString("credits"))
                .put("serving", r.getString("serving"))
                .put("prepare_time", r.getString("prepare_time"))
                .put("cook_time", r.getString("cook_time"))
                .put("cuisine", r.getString("cuisine"))
                .put("difficulty", r.getString("difficulty"))
                .put("image_original", Store.imagePath("recipes", pk));
        JSONObject n = r.getJSONObject("nutrition");
        o.put("nutritions", new JSONObject()
                .put("calories", n.optString("calories", "0"))
                .put("sugars", n.optString("sugars", "0")).put("sugar_unit", "g")
                .put("protein", n.optString("protein", "0")).put("protein_unit", "g")
                .put("carbs", n.optString("carbohydrates", "0")).put("carbs_unit", "g")
                .put("fat", n.optString("fat", "0")).put("fat_unit", "g"));
        JSONArray ingredients = new JSONArray();
        JSONArray ing = r.getJSONArray("ingredients");
        for (int i = 0; i < ing.length(); i++) {
            JSONObject in = ing.getJSONObject(i);
            if (!in.isNull("product")) {
                int productPk = req.store.product(in.getInt("product")).getInt("pk");
                ingredients.put(new JSONObject().put("name", in.getString("name")).put("quantity", in.getString("amount"))
                        .put("product", new JSONObject().put("quantity", in.getString("product_amount"))
                                .put("details", new JSONObject().put("pk", productPk)
                                        .put("image_original", Store.imagePath("products", productPk)))));
            }
        }
        o.put("ingredients", ingredients);
        JSONArray directions = new JSONArray();
        JSONArray st = r.getJSONArray("steps");
        for (int i = 0; i < st.length(); i++) {
            directions.put(new JSONObject().put("instruction", st.getString(i))
                    .put("image_original", Store.imagePath("recipe-steps", pk + "-" + (i + 1))));
        }
        o.put("directions", directions);
        return o;
    }
}
