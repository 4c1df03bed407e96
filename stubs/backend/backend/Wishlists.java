package backend;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wishlists (shopping lists): the user's lists, newest first, paged; create with the participants'
 * permission ("Can Edit" or "Can View"); rename; delete (owner only); add a participant by the
 * e-mail of a signed-up user and remove one through its delete_url (the owner removes anyone, a
 * participant himself); a list's products with their quantities; add a product (one step, its
 * minimum quantity, more on each add) and remove it; the lists that hold a product (is_inside); and
 * sending products to the basket. The owner and "Can Edit" participants may change the products.
 * A product is the user's favourite while one of the lists he sees holds it.
 * The removal of a product is a DELETE in most callers and a GET in ProductAdapter3: both remove.
 */
final class Wishlists {

    static final String CAN_EDIT = "Can Edit";
    static final String CAN_VIEW = "Can View";
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    /** One list. */
    static final class Wishlist {
        final int pk;
        String name;
        final int owner;
        String permission;
        final List<Integer> participants = new ArrayList<>();
        /** Quantity by product pk, in the order the products were added. */
        final Map<Integer, BigDecimal> products = new LinkedHashMap<>();

        Wishlist(int pk, String name, int owner, String permission) {
            this.pk = pk;
            this.name = name;
            this.owner = owner;
            this.permission = permission;
        }

        boolean visibleTo(Store.User u) {
            return u.pk == owner || participants.contains(u.pk);
        }

        boolean editableBy(Store.User u) {
            return u.pk == owner || (participants.contains(u.pk) && CAN_EDIT.equals(permission));
        }
    }

    /** The lists, newest last. */
    final List<Wishlist> lists = new ArrayList<>();
    private int nextPk = 1;

    private Wishlists(Store store) {
        store.favourite = (user, productPk) -> {
            for (Wishlist w : lists) {
                if (w.visibleTo(user) && w.products.containsKey(productPk)) {
                    return true;
                }
            }
            return false;
        };
    }

    static Wishlists of(Store store) {
        return DomainState.state(store, Wishlists.class, Wishlists::new);
    }

    static void register(BackendServer s) {
        of(s.store);
        s.route("GET", "/api/wishlists", req -> {
            Store.User u = req.requireUser();
            // WishlistFragment asks for no page size and reads one page: all the user's lists.
            return Http.page(req, rows(req, u, null), 50);
        });
        s.route("POST", "/api/wishlists", req -> {
            Store.User u = req.requireUser();
            Wishlists all = of(req.store);
            String name = name(req, all, u, null);
            Wishlist w = new Wishlist(all.nextPk++, name, u.pk, permission(req, CAN_VIEW));
            all.lists.add(w);
            return Http.reply(201, json(req, w, u, null));
        });
        s.route("POST", "/api/wishlists/add-to-basket", req -> toBasket(req, req.json().optJSONArray("products")));
        s.route("GET", "/api/wishlists/{}", req -> {
            Store.User u = req.requireUser();
            return json(req, find(req, u), u, null);
        });
        s.route("PUT|PATCH", "/api/wishlists/{}", req -> {
            Store.User u = req.requireUser();
            Wishlist w = find(req, u);
            if (w.owner != u.pk) {
                throw Http.error(403, new JSONArray().put("Only the owner can change this wishlist"));
            }
            if (req.json().has("name") || req.method.equals("PUT")) {
                w.name = name(req, of(req.store), u, w);
            }
            w.permission = permission(req, w.permission);
            return json(req, w, u, null);
        });
        s.route("DELETE", "/api/wishlists/{}", req -> {
            Store.User u = req.requireUser();
            Wishlist w = find(req, u);
            if (w.owner != u.pk) {
                throw Http.error(403, new JSONArray().put("Only the owner can delete this wishlist"));
            }
            of(req.store).lists.remove(w);
            return null;
        });
        s.route("POST", "/api/wishlists/{}/add-participant", Wishlists::addParticipant);
        s.route("GET|DELETE", "/api/wishlists/{}/participants/{}", req -> {
            Store.User u = req.requireUser();
            Wishlist w = find(req, u);
            int who = req.paramInt(1);
            if (u.pk != w.owner && u.pk != who) {
                throw Http.error(403, new JSONArray().put("Sorry only the owner can remove this"));
            }
            if (!w.participants.remove(Integer.valueOf(who))) {
                throw Http.notFound();
            }
            return json(req, w, u, null);
        });
        s.route("GET", "/api/wishlists/{}/products", req -> {
            Store.User u = req.requireUser();
            Wishlist w = find(req, u);
            List<JSONObject> rows = new ArrayList<>();
            for (Map.Entry<Integer, BigDecimal> e : w.products.entrySet()) {
                JSONObject p = req.store.products.get(e.getKey());
                if (p != null) {
                    rows.add(new JSONObject().put("quantity", Store.quantity(e.getValue()))
                            .put("product", req.store.productJson(p, u)));
                }
            }
            return Http.page(req, rows, 20);
        });
        // One step more of the product (or the body's quantity); 200, as the callers accept 200/204.
        s.route("POST", "/api/wishlists/{}/products/{}", req -> {
            Store.User u = req.requireUser();
            Wishlist w = editable(req, u);
            JSONObject p = req.store.product(req.paramInt(1));
            BigDecimal step = new BigDecimal(p.getString("minimum_quantity"));
            String q = req.field("quantity");
            BigDecimal amount;
            try {
                amount = q.isEmpty() ? step : new BigDecimal(q);
            } catch (NumberFormatException e) {
                throw Http.fieldError("quantity", "A valid number is required.");
            }
            BigDecimal total = w.products.getOrDefault(p.getInt("pk"), BigDecimal.ZERO).add(amount);
            w.products.put(p.getInt("pk"), total.min(new BigDecimal(p.getString("maximum_quantity"))));
            return json(req, w, u, p.getInt("pk"));
        });
        s.route("DELETE|GET", "/api/wishlists/{}/products/{}", req -> {
            Store.User u = req.requireUser();
            Wishlist w = editable(req, u);
            int pk = req.paramInt(1);
            if (w.products.remove(pk) == null) {
                throw Http.badRequest("This product is not in the wishlist " + w.name + ".");
            }
            return json(req, w, u, pk);
        });
        // The user's lists with is_inside for one product.
        s.route("GET", "/api/products/{}/wishlists", req -> {
            Store.User u = req.requireUser();
            int pk = req.store.product(req.paramInt(0)).getInt("pk");
            return Http.page(req, rows(req, u, pk), 10);
        });
    }

    private static List<JSONObject> rows(Http.Req req, Store.User u, Integer productPk) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        List<Wishlist> lists = of(req.store).lists;
        for (int i = lists.size() - 1; i >= 0; i--) {
            if (lists.get(i).visibleTo(u)) {
                out.add(json(req, lists.get(i), u, productPk));
            }
        }
        return out;
    }

    private static Wishlist find(Http.Req req, Store.User u) {
        int pk = req.paramInt(0);
        for (Wishlist w : of(req.store).lists) {
            if (w.pk == pk && w.visibleTo(u)) {
                return w;
            }
        }
        throw Http.notFound();
    }

    private static Wishlist editable(Http.Req req, Store.User u) {
        Wishlist w = find(req, u);
        if (!w.editableBy(u)) {
            throw Http.error(403, new JSONArray().put("You are not allowed to edit the wishlist " + w.name));
        }
        return w;
    }

    /** The body's name: not blank, and not the name of another of the owner's lists. */
    private static String name(Http.Req req, Wishlists all, Store.User u, Wishlist self) {
        String name = req.field("name");
        if (name.isEmpty()) {
            throw Http.fieldError("name", "This field may not be blank.");
        }
        for (Wishlist w : all.lists) {
            if (w != self && w.owner == u.pk && w.name.equalsIgnoreCase(name)) {
                throw Http.badRequest("You already have a wishlist named " + name);
            }
        }
        return name;
    }

    private static String permission(Http.Req req, String current) {
        String p = req.field("participants_permission");
        if (p.isEmpty()) {
            return current;
        }
        for (String choice : new String[] {CAN_EDIT, CAN_VIEW}) {
            if (choice.equalsIgnoreCase(p)) {
                return choice;
            }
        }
        throw Http.fieldError("participants_permission", "\"" + p + "\" is not a valid choice.");
    }

    private static Object addParticipant(Http.Req req) throws JSONException {
        Store.User u = req.requireUser();
        Wishlist w = find(req, u);
        if (w.owner != u.pk) {
            throw Http.error(403, new JSONArray().put("Only the owner can add participants"));
        }
        String email = req.field("email");
        if (!EMAIL.matcher(email).matches()) {
            throw Http.fieldError("email", "Enter a valid email address.");
        }
        Store.User who = req.store.userByEmail(email);
        if (who == null) {
            throw Http.notFound();
        }
        if (who.pk == w.owner) {
            throw Http.badRequest("You are the owner of this wishlist");
        }
        if (!w.participants.contains(who.pk)) {
            w.participants.add(who.pk);
        }
        return Http.reply(201, json(req, w, u, null));
    }

    static String fullName(Store.User u) {
        String n = (u.firstName + " " + u.lastName).trim();
        return n.isEmpty() ? u.email : n;
    }

    static Store.User user(Store store, int pk) {
        for (Store.User u : store.users) {
            if (u.pk == pk) {
                return u;
            }
        }
        return null;
    }

    /** A list as the viewer sees it; is_inside tells whether it holds productPk. */
    private static JSONObject json(Http.Req req, Wishlist w, Store.User viewer, Integer productPk) throws JSONException {
        Store.User owner = user(req.store, w.owner);
        JSONArray parts = new JSONArray();
        for (int pk : w.participants) {
            Store.User p = user(req.store, pk);
            // Only someone who may remove the participant gets the address that removes him.
            boolean mayRemove = viewer.pk == w.owner || viewer.pk == pk;
            parts.put(new JSONObject().put("pk", pk).put("name", fullName(p)).put("email", p.email)
                    .put("delete_url", mayRemove ? req.baseUrl + "api/wishlists/" + w.pk + "/participants/" + pk + "/" : ""));
        }
        return new JSONObject()
                .put("pk", w.pk)
                .put("name", w.name)
                .put("products_count", w.products.size())
                .put("owner", w.owner)
                .put("owner_pk", w.owner)
                .put("owner_name", fullName(owner))
                .put("participants_permission", w.permission)
                .put("permissions", w.permission)
                .put("is_owner", viewer.pk == w.owner)
                .put("is_allowed_to_edit", w.editableBy(viewer))
                .put("is_allowed_to_manage", viewer.pk == w.owner)
                .put("is_inside", productPk != null && w.products.containsKey(productPk))
                .put("participants", parts);
    }

    /**
     * Puts {"product": pk, "quantity": q} items into the user's basket; an item that cannot go in
     * (unknown, out of stock, over its maximum) is left out with a message in "errors". The reply
     * holds the basket, its lines again at the top (as the older recipe screen reads them) and the
     * errors.
     */
    static JSONObject toBasket(Http.Req req, JSONArray items) throws JSONException {
        Store.User u = req.requireUser();
        if (items == null) {
            throw Http.fieldError("products", "This field is required.");
        }
        Cart cart = req.store.cart(u);
        JSONArray errors = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            JSONObject p = item == null ? null : req.store.products.get(item.optInt("product", -1));
            if (p == null) {
                errors.put("Product " + (item == null ? "" : item.opt("product")) + " does not exist.");
                continue;
            }
            try {
                String q = item.optString("quantity", "");
                cart.add(p, q.isEmpty() ? new BigDecimal(p.getString("minimum_quantity")) : new BigDecimal(q));
            } catch (NumberFormatException e) {
                errors.put("'" + p.getString("title") + "': a valid quantity is required.");
            } catch (Http.Error e) {
                JSONArray messages = e.body instanceof JSONArray ? (JSONArray) e.body : new JSONArray().put(e.getMessage());
                for (int k = 0; k < messages.length(); k++) {
                    errors.put(messages.get(k));
                }
            }
        }
        JSONObject basket = Cart.body(req, u);
        return new JSONObject().put("basket", basket).put("lines", basket.getJSONArray("lines")).put("errors", errors);
    }
}
