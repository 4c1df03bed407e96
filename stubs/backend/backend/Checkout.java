package backend;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.Locale;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checkout: delivery slots of the coming days (seed2.json "delivery_slots": a capacity per slot,
 * used up by the orders booked in it; today's slots close an hour before they begin); coupons
 * (seed2.json "coupons": list, apply to the basket as a voucher, remove; one use per user);
 * charity reasons; creating an order from the basket (cash or card on delivery: placed at once;
 * "online" with a saved card: awaiting payment, with a payment session for the card's CVV) and
 * placing it once paid (the gateway holds the CVV of its session; a card enrolled in 3-D Secure
 * answers with its issuer's page, Cards.issuerPage); restoring the basket from an unpaid order.
 * The shipping settings are the catalogue's (ApiUrls.SHIPPING_SETTINGS_URL = settingsUrl).
 */
final class Checkout {

    private static final DateTimeFormatter PK_DATE = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH);

    private Checkout() {
    }

    static void register(BackendServer s) {
        s.route("GET", "/api/checkout/slots", req -> {
            req.user();
            JSONArray out = new JSONArray();
            JSONObject conf = DomainState.seed().getJSONObject("delivery_slots");
            JSONArray times = conf.getJSONArray("times");
            for (int d = 0; d < conf.getInt("days"); d++) {
                LocalDate date = LocalDate.now().plusDays(d);
                JSONArray slots = new JSONArray();
                for (int i = 0; i < times.length(); i++) {
                    LocalTime from = LocalTime.parse(times.getJSONArray(i).getString(0));
                    LocalTime to = LocalTime.parse(times.getJSONArray(i).getString(1));
                    slots.put(new JSONObject().put("pk", slotPk(date, i + 1))
                            .put("timeframe", from.format(TIME) + " - " + to.format(TIME))
                            .put("start", from.toString()).put("end", to.toString())
                            .put("available", available(req.store, date, i + 1)));
                }
                out.put(new JSONObject().put("date", date.toString())
                        .put("day_name", date.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH))
                        .put("slots", slots));
            }
            return out;
        });
        s.route("GET", "/api/checkout/coupons", req -> {
            Cart cart = req.store.cart(req.requireUser());
            JSONArray out = new JSONArray();
            JSONArray coupons = DomainState.seed().getJSONArray("coupons");
            for (int i = 0; i < coupons.length(); i++) {
                JSONObject c = new JSONObject(coupons.getJSONObject(i).toString());
                out.put(c.put("applied", cart.vouchers.containsKey(c.getString("code"))));
            }
            return out;
        });
        s.route("POST", "/api/checkout/coupons/{}", Checkout::applyCoupon);
        s.route("DELETE", "/api/checkout/coupons/{}", req -> {
            Store.User u = req.requireUser();
            JSONObject c = coupon(req.param(0));
            if (req.store.cart(u).vouchers.remove(c.getString("code")) == null) {
                throw Http.badRequest("The '" + c.getString("code") + "' coupon is not in your cart");
            }
            return Cart.body(req, u);
        });
        s.route("GET", "/api/checkout/charities", req -> DomainState.seed().getJSONArray("charity_reasons"));
        s.route("POST", "/api/checkout", Checkout::createOrder);
        s.route("POST", "/api/checkout/place/{}", req -> {
            Orders.Order o = Orders.find(req);
            if (!o.status.equals(Orders.PENDING)) {
                throw Http.badRequest("Order #" + o.number + " is not awaiting payment.");
            }
            Cards.Session paid = Cards.of(req.store).sessions.get(o.session);
            Cards.fromGateway(paid);
            if (!paid.securityCode) {
                throw Http.badRequest("The payment of order #" + o.number + " was not authorised by the payment gateway.");
            }
            Cards.Card card = Cards.of(req.store).card(req.requireUser(), String.valueOf(o.card));
            o.status = Orders.PLACED;
            o.authenticating = card.enrolled;
            JSONObject out = Orders.json(req, o, true);
            return card.enrolled ? out.put("html", Cards.issuerPage(card, o)) : out;
        });
        s.route("POST", "/api/checkout/restore/{}", Orders::restore);
    }

    static String slotPk(LocalDate date, int index) {
        return date.format(PK_DATE) + index;
    }

    /** Whether the slot still takes orders: not closed, and under its capacity. */
    static boolean available(Store store, LocalDate date, int index) throws JSONException {
        JSONObject conf = DomainState.seed().getJSONObject("delivery_slots");
        LocalTime from = LocalTime.parse(conf.getJSONArray("times").getJSONArray(index - 1).getString(0));
        if (!LocalDateTime.now().plusHours(1).isBefore(date.atTime(from))) {
            return false;
        }
        int booked = 0;
        for (Orders.Order o : Orders.of(store).orders) {
            if (o.slot.equals(slotPk(date, index)) && !o.status.equals(Orders.CANCELLED)) {
                booked++;
            }
        }
        return booked < conf.getInt("capacity");
    }

    private static JSONObject coupon(String code) throws JSONException {
        JSONArray coupons = DomainState.seed().getJSONArray("coupons");
        for (int i = 0; i < coupons.length(); i++) {
            if (coupons.getJSONObject(i).getString("code").equalsIgnoreCase(code.trim())) {
                return coupons.getJSONObject(i);
            }
        }
        throw Http.badRequest("Coupon code '" + code + "' is not valid");
    }

    private static Object applyCoupon(Http.Req req) throws JSONException {
        Store.User u = req.requireUser();
        JSONObject c = coupon(req.param(0));
        String code = c.getString("code");
        Cart cart = req.store.cart(u);
        if (cart.vouchers.containsKey(code)) {
            throw Http.badRequest("You have already added the '" + code + "' coupon to your cart");
        }
        for (Orders.Order o : Orders.of(req.store).orders) {
            if (o.user == u.pk && o.vouchers.containsKey(code) && !o.status.equals(Orders.CANCELLED)) {
                throw Http.badRequest("You have already used the '" + code + "' coupon");
            }
        }
        BigDecimal subtotal = new BigDecimal(cart.toJson(req.store, u).getString("subtotal"));
        BigDecimal minimum = new BigDecimal(c.getString("minimum_basket"));
        if (subtotal.compareTo(minimum) < 0) {
            throw Http.badRequest("The '" + code + "' coupon needs a basket of at least AED " + Store.money(minimum));
        }
        cart.vouchers.put(code, new BigDecimal(c.getString("discount")));
        return Cart.body(req, u);
    }

    /**
     * Makes an order of the basket: timeslot (a slot pk), payment_method cash, card or online
     * (with payment_card_token, a saved card's id), substitutions, user_notes, charity with
     * charity_amount, delivery_tip_amount. The basket is emptied. The reply always carries "order"
     * and "payment_gateway_session_id" ("" unless online), as CvvFragment reads both.
     */
    private static Object createOrder(Http.Req req) throws JSONException {
        Store.User u = req.requireUser();
        Cart cart = req.store.cart(u);
        JSONObject basket = cart.toJson(req.store, u);
        if (cart.lines.isEmpty()) {
            throw Http.badRequest("Your basket is empty.");
        }
        BigDecimal minimum = new BigDecimal(req.store.settings.getString("MINIMUM_ORDER_TOTAL_INCL_TAX"));
        if (new BigDecimal(basket.getString("subtotal_after_discounts")).compareTo(minimum) < 0) {
            throw Http.badRequest("Minimum order amount is AED " + Store.money(minimum));
        }
        JSONObject address = null;
        for (JSONObject a : req.store.addresses(u)) {
            if (address == null || a.optBoolean("is_default_for_shipping")) {
                address = a;
            }
        }
        if (address == null) {
            throw Http.badRequest("Please add a delivery address.");
        }
        String slot = req.field("timeslot");
        LocalDate date;
        int index;
        try {
            date = LocalDate.parse(slot.substring(0, 8), PK_DATE);
            index = Integer.parseInt(slot.substring(8));
            DomainState.seed().getJSONObject("delivery_slots").getJSONArray("times").getJSONArray(index - 1);
        } catch (RuntimeException | JSONException e) {
            throw Http.fieldError("timeslot", "Invalid pk \"" + slot + "\" - object does not exist.");
        }
        if (!available(req.store, date, index)) {
            throw Http.badRequest("This delivery slot is no longer available. Please choose another one.");
        }
        String payment = req.field("payment_method").toLowerCase();
        Integer card = null;
        if (payment.equals("online")) {
            card = Cards.of(req.store).card(u, req.field("payment_card_token")).id;
        } else if (!payment.equals("cash") && !payment.equals("card")) {
            throw Http.fieldError("payment_method", "\"" + payment + "\" is not a valid choice.");
        }
        Orders all = Orders.of(req.store);
        Orders.Order o = new Orders.Order();
        o.number = all.nextNumber++;
        o.user = u.pk;
        o.placed = LocalDateTime.now().withNano(0);
        o.slot = slot;
        o.date = date;
        JSONArray times = DomainState.seed().getJSONObject("delivery_slots").getJSONArray("times");
        o.from = LocalTime.parse(times.getJSONArray(index - 1).getString(0));
        o.to = LocalTime.parse(times.getJSONArray(index - 1).getString(1));
        o.payment = payment;
        o.card = card;
        o.substitutions = req.field("substitutions");
        o.notes = req.field("user_notes");
        o.charity = req.field("charity");
        o.charityAmount = amount(req, "charity_amount");
        o.tip = amount(req, "delivery_tip_amount");
        o.address = new JSONObject(address.toString());
        for (Map.Entry<Integer, BigDecimal> e : cart.lines.entrySet()) {
            o.lines.put(e.getKey(), new BigDecimal[] {
                new BigDecimal(req.store.product(e.getKey()).getString("price")), e.getValue()});
        }
        o.vouchers.putAll(cart.vouchers);
        o.subtotal = new BigDecimal(basket.getString("subtotal"));
        o.discount = new BigDecimal(basket.getString("total_discounts"));
        o.shipping = new BigDecimal(basket.getString("shipping_charge"));
        if (card != null) {
            o.status = Orders.PENDING;
            o.session = Cards.of(req.store).newSession(u, o.number).id;
        } else {
            o.status = Orders.PLACED;
        }
        all.orders.add(o);
        cart.lines.clear();
        cart.vouchers.clear();
        JSONObject out = Orders.json(req, o, true);
        out.put("order", o.number).put("payment_gateway_session_id", o.session)
                .put("payment_gateway_merchant_id", Cards.merchant());
        return Http.reply(201, out);
    }

    private static BigDecimal amount(Http.Req req, String field) {
        String v = req.field(field);
        try {
            BigDecimal a = v.isEmpty() ? BigDecimal.ZERO : new BigDecimal(v);
            if (a.signum() < 0) {
                throw Http.fieldError(field, "Ensure this value is greater than or equal to 0.");
            }
            return a;
        } catch (NumberFormatException e) {
            throw Http.fieldError(field, "A valid number is required.");
        }
    }
}
