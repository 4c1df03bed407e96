package backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Orders: the user's orders, newest first, paged; an order's detail with its lines and numeric
 * amounts; cancel (GET {id}/cancel, as the app sends it; POST and DELETE too) while the order is
 * placed or awaiting payment and its delivery slot has not begun; reorder, which puts the order's
 * lines into the basket. POST orders/{id} (ACSActivity after a failed 3-D Secure payment) and
 * checkout/restore/{id} give an unpaid order's lines back to the basket and cancel it, or a placed
 * one's whose 3-D Secure check the app has not yet reported.
 * Orders are made by the checkout (Checkout); the seed2.json section "orders" holds past ones.
 */
final class Orders {

    static final String PLACED = "Order placed";
    static final String PENDING = "Order pending";
    static final String CANCELLED = "Cancelled";
    static final String DELIVERED = "Delivered";
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    /** One order; amounts are fixed when it is made. */
    static final class Order {
        int number;
        int user;
        String status;
        LocalDateTime placed;
        String slot;
        LocalDate date;
        LocalTime from;
        LocalTime to;
        String payment;
        String substitutions = "";
        String notes = "";
        String charity = "";
        Integer card;
        /** Placed, paid by a card enrolled in 3-D Secure: the app may yet report a failed check. */
        boolean authenticating;
        String session = "";
        JSONObject address;
        /** Price and quantity by product pk. */
        final Map<Integer, BigDecimal[]> lines = new LinkedHashMap<>();
        final Map<String, BigDecimal> vouchers = new LinkedHashMap<>();
        BigDecimal subtotal = BigDecimal.ZERO;
        BigDecimal discount = BigDecimal.ZERO;
        BigDecimal shipping = BigDecimal.ZERO;
        BigDecimal tip = BigDecimal.ZERO;
        BigDecimal charityAmount = BigDecimal.ZERO;

        BigDecimal basketTotal() {
            return subtotal.subtract(discount);
        }

        /** VAT is in the goods and delivery; tip and charity carry none. */
        BigDecimal tax() {
            BigDecimal taxed = basketTotal().add(shipping);
            return taxed.multiply(Cart.VAT_RATE).divide(Cart.VAT_RATE.add(new BigDecimal("100")), 3, RoundingMode.HALF_UP);
        }

        BigDecimal total() {
            return basketTotal().add(shipping).add(tip).add(charityAmount);
        }

        boolean cancellable() {
            return (status.equals(PLACED) || status.equals(PENDING)) && LocalDateTime.now().isBefore(date.atTime(from));
        }
    }

    final List<Order> orders = new ArrayList<>();
    int nextNumber = 100001;

    private Orders(Store store) {
        try {
            JSONArray seed = DomainState.seed().getJSONArray("orders");
            for (int i = 0; i < seed.length(); i++) {
                JSONObject o = seed.getJSONObject(i);
                Store.User u = store.userByEmail(o.getString("user"));
                if (u == null) {
                    continue;
                }
                Order order = new Order();
                order.number = nextNumber++;
                order.user = u.pk;
                order.status = o.getString("status");
                order.placed = LocalDate.now().minusDays(o.getInt("days_ago")).atTime(10, 15);
                order.date = order.placed.toLocalDate().plusDays(1);
                order.slot = Checkout.slotPk(order.date, 1);
                order.from = LocalTime.of(9, 0);
                order.to = LocalTime.of(11, 0);
                order.payment = o.getString("payment");
                order.substitutions = o.optString("substitutions");
                order.address = new JSONObject(o.getJSONObject("shipping_address").toString());
                JSONArray lines = o.getJSONArray("lines");
                for (int k = 0; k < lines.length(); k++) {
                    JSONObject p = store.product(lines.getJSONArray(k).getInt(0));
                    order.lines.put(p.getInt("pk"), new BigDecimal[] {new BigDecimal(p.getString("price")),
                        new BigDecimal(lines.getJSONArray(k).getString(1))});
                    order.subtotal = order.subtotal.add(new BigDecimal(p.getString("price"))
                            .multiply(new BigDecimal(lines.getJSONArray(k).getString(1))));
                }
                if (order.subtotal.compareTo(new BigDecimal(store.settings.getString("SHIPPING_CHARGES_BELLOW"))) < 0) {
                    order.shipping = new BigDecimal(store.settings.getString("SHIPPING_INCL_TAX"));
                }
                orders.add(order);
            }
        } catch (JSONException e) {
            throw new IllegalStateException("seed2.json: orders", e);
        }
    }

    static Orders of(Store store) {
        return DomainState.state(store, Orders.class, Orders::new);
    }

    static void register(BackendServer s) {
        s.route("GET", "/api/orders", req -> {
            Store.User u = req.requireUser();
            List<JSONObject> rows = new ArrayList<>();
            List<Order> all = of(req.store).orders;
            for (int i = all.size() - 1; i >= 0; i--) {
                if (all.get(i).user == u.pk) {
                    rows.add(json(req, all.get(i), false));
                }
            }
            return Http.page(req, rows, 5);
        });
        s.route("GET", "/api/orders/{}", req -> json(req, find(req), true));
        s.route("GET|POST|DELETE", "/api/orders/{}/cancel", req -> {
            Order o = find(req);
            if (!o.cancellable()) {
                throw Http.badRequest("Order #" + o.number + " can no longer be cancelled.");
            }
            o.status = CANCELLED;
            return json(req, o, true);
        });
        s.route("POST", "/api/orders/reorder/{}", req -> toBasket(req, find(req)));
        s.route("POST", "/api/orders/{}", Orders::restore);
    }

    /** An unpaid order's lines back into the basket; the order is cancelled. */
    static Object restore(Http.Req req) throws JSONException {
        Order o = find(req);
        if (!o.status.equals(PENDING) && !(o.authenticating && o.status.equals(PLACED))) {
            throw Http.badRequest("Order #" + o.number + " is not awaiting payment.");
        }
        o.status = CANCELLED;
        return toBasket(req, o);
    }

    private static JSONObject toBasket(Http.Req req, Order o) throws JSONException {
        JSONArray items = new JSONArray();
        for (Map.Entry<Integer, BigDecimal[]> e : o.lines.entrySet()) {
            items.put(new JSONObject().put("product", e.getKey()).put("quantity", Store.quantity(e.getValue()[1])));
        }
        return Wishlists.toBasket(req, items);
    }

    /** The signed-in user's order of the path's first {}. */
    static Order find(Http.Req req) {
        Store.User u = req.requireUser();
        String number = req.param(0);
        for (Order o : of(req.store).orders) {
            if (String.valueOf(o.number).equals(number) && o.user == u.pk) {
                return o;
            }
        }
        throw Http.notFound();
    }

    /** An order for the list (detail false) or its own screen. */
    static JSONObject json(Http.Req req, Order o, boolean detail) throws JSONException {
        Store.User u = req.user();
        JSONArray lines = new JSONArray();
        for (Map.Entry<Integer, BigDecimal[]> e : o.lines.entrySet()) {
            JSONObject p = req.store.productJson(req.store.product(e.getKey()), u);
            p.put("price", Store.money(e.getValue()[0]));
            lines.put(new JSONObject().put("quantity", Store.quantity(e.getValue()[1]))
                    .put("price", Store.money(e.getValue()[0]))
                    .put("line_total", Store.money(e.getValue()[0].multiply(e.getValue()[1])))
                    .put("product", p));
        }
        JSONObject a = o.address;
        JSONObject out = new JSONObject()
                .put("number", o.number)
                .put("currency", "AED")
                .put("status", o.status)
                .put("date_placed", o.placed.format(DATE_TIME))
                .put("shipping_date", o.date.toString())
                .put("shipping_from", o.from.toString() + ":00")
                .put("shipping_to", o.to.toString() + ":00")
                .put("timeslot", o.slot)
                .put("payment", o.payment)
                .put("substitutions", o.substitutions)
                .put("basket_total", Store.money(o.basketTotal()))
                .put("discount", Store.money(o.discount))
                .put("shipping_incl_tax", Store.money(o.shipping))
                .put("shipping_excl_tax", Store.money(o.shipping.multiply(new BigDecimal("100"))
                        .divide(Cart.VAT_RATE.add(new BigDecimal("100")), 3, RoundingMode.HALF_UP)))
                .put("total_incl_tax", Store.money(o.total()))
                .put("total_tax", Store.money(o.tax()))
                .put("total_excl_tax", Store.money(o.total().subtract(o.tax())))
                .put("can_be_cancelled", o.cancellable())
                .put("number_of_items", o.lines.size())
                .put("lines", lines);
        if (!detail) {
            return out.put("shipping_address", a.optString("first_name") + " " + a.optString("last_name") + ", "
                    + a.optString("line1") + ", " + a.optString("line3") + ", " + a.optString("line4"));
        }
        JSONArray vouchers = new JSONArray();
        for (Map.Entry<String, BigDecimal> v : o.vouchers.entrySet()) {
            vouchers.put(new JSONObject().put("name", v.getKey()).put("discount", Store.money(v.getValue())));
        }
        return out.put("shipping_address", a)
                .put("charity", o.charity)
                .put("charity_amount", Store.money(o.charityAmount))
                .put("delivery_tip_amount", Store.money(o.tip))
                .put("loyalty_value_used", 0.0)
                .put("user_notes", o.notes)
                .put("vouchers", vouchers)
                .put("payment_gateway_session_id", o.session);
    }
}
