package backend;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's cart (basket) and the cart endpoints: the basket with its lines and totals, add a
 * quantity, reduce by one step, remove a line, clear. Every reply is the cart body.
 * Totals: subtotal of the lines, less the vouchers' discounts; shipping SHIPPING_INCL_TAX when
 * that is under SHIPPING_CHARGES_BELLOW; prices include 5% VAT, so tax = total * 5 / 105.
 */
public class Cart {

    static final BigDecimal VAT_RATE = new BigDecimal("5");

    /** Quantity by product pk, in the order the lines were added. */
    public final Map<Integer, BigDecimal> lines = new LinkedHashMap<>();
    /** Discount by voucher name (the checkout domain's coupons add them). */
    public final Map<String, BigDecimal> vouchers = new LinkedHashMap<>();

    static void register(BackendServer s) {
        s.route("GET|POST", "/api/cart", req -> body(req, req.requireUser()));
        s.route("DELETE", "/api/cart", req -> clear(req));
        s.route("DELETE|POST", "/api/cart/clear", req -> clear(req));
        s.route("POST", "/api/cart/add/{}", req -> {
            Store.User u = req.requireUser();
            JSONObject p = req.store.product(req.paramInt(0));
            String q = req.field("quantity");
            BigDecimal step = new BigDecimal(p.getString("minimum_quantity"));
            BigDecimal amount;
            try {
                amount = q.isEmpty() ? step : new BigDecimal(q);
            } catch (NumberFormatException e) {
                throw Http.fieldError("quantity", "A valid number is required.");
            }
            if (amount.signum() <= 0) {
                throw Http.fieldError("quantity", "Ensure this value is greater than 0.");
            }
            req.store.cart(u).add(p, amount);
            return body(req, u);
        });
        // One step (the product's minimum quantity) less; the line goes when under the minimum.
        s.route("DELETE|GET", "/api/cart/reduce/{}", req -> reduce(req));
        // DELETE removes the whole line; GET (ProductAdapter3's minus button) takes one step off.
        s.route("DELETE", "/api/cart/lines/{}", req -> {
            Store.User u = req.requireUser();
            if (req.store.cart(u).lines.remove(req.paramInt(0)) == null) {
                throw Http.notFound();
            }
            return body(req, u);
        });
        s.route("GET", "/api/cart/lines/{}", req -> reduce(req));
    }

    private static JSONObject clear(Http.Req req) throws JSONException {
        Store.User u = req.requireUser();
        Cart c = req.store.cart(u);
        c.lines.clear();
        c.vouchers.clear();
        return body(req, u);
    }

    private static JSONObject reduce(Http.Req req) throws JSONException {
        Store.User u = req.requireUser();
        int pk = req.paramInt(0);
        JSONObject p = req.store.product(pk);
        Cart c = req.store.cart(u);
        BigDecimal q = c.lines.get(pk);
        if (q == null) {
            throw Http.badRequest("This product is not in your cart.");
        }
        BigDecimal step = new BigDecimal(p.getString("minimum_quantity"));
        BigDecimal left = q.subtract(step);
        if (left.compareTo(step) < 0) {
            c.lines.remove(pk);
        } else {
            c.lines.put(pk, left);
        }
        return body(req, u);
    }

    /** Adds amount of a product, within its availability and maximum quantity. */
    public void add(JSONObject p, BigDecimal amount) throws JSONException {
        int pk = p.getInt("pk");
        if (!p.getBoolean("is_available") || p.isNull("price")) {
            throw Http.badRequest("'" + p.getString("title") + "' is out of stock.");
        }
        BigDecimal total = lines.getOrDefault(pk, BigDecimal.ZERO).add(amount);
        BigDecimal max = new BigDecimal(p.getString("maximum_quantity"));
        if (total.compareTo(max) > 0) {
            throw Http.badRequest("You can add at most " + Store.quantity(max) + " "
                    + p.getString("uom") + " of '" + p.getString("title") + "'.");
        }
        lines.put(pk, total);
    }

    static JSONObject body(Http.Req req, Store.User u) throws JSONException {
        return req.store.cart(u).toJson(req.store, u);
    }

    /** The cart body: lines with their products, vouchers and totals. */
    public JSONObject toJson(Store store, Store.User user) throws JSONException {
        JSONArray out = new JSONArray();
        BigDecimal subtotal = BigDecimal.ZERO;
        BigDecimal count = BigDecimal.ZERO;
        for (Map.Entry<Integer, BigDecimal> e : lines.entrySet()) {
            JSONObject p = store.product(e.getKey());
            BigDecimal price = new BigDecimal(p.getString("price"));
            BigDecimal lineTotal = price.multiply(e.getValue());
            subtotal = subtotal.add(lineTotal);
            count = count.add(e.getValue());
            out.put(new JSONObject()
                    .put("id", e.getKey())
                    .put("quantity", Store.quantity(e.getValue()))
                    .put("price", p.getString("price"))
                    .put("line_total", Store.money(lineTotal))
                    .put("product", store.productJson(p, user)));
        }
        BigDecimal discounts = BigDecimal.ZERO;
        JSONArray voucherJson = new JSONArray();
        for (Map.Entry<String, BigDecimal> v : vouchers.entrySet()) {
            discounts = discounts.add(v.getValue());
            voucherJson.put(new JSONObject().put("name", v.getKey()).put("code", v.getKey())
                    .put("discount", Store.money(v.getValue())));
        }
        discounts = discounts.min(subtotal);
        BigDecimal afterDiscounts = subtotal.subtract(discounts);
        BigDecimal shipping = BigDecimal.ZERO;
        if (!lines.isEmpty() && afterDiscounts.compareTo(
                new BigDecimal(store.settings.getString("SHIPPING_CHARGES_BELLOW"))) < 0) {
            shipping = new BigDecimal(store.settings.getString("SHIPPING_INCL_TAX"));
        }
        BigDecimal total = afterDiscounts.add(shipping);
        BigDecimal tax = total.multiply(VAT_RATE).divide(VAT_RATE.add(new BigDecimal("100")), 3,
                java.math.RoundingMode.HALF_UP);
        JSONObject o = new JSONObject();
        o.put("id", user.pk);
        o.put("owner", user.pk);
        o.put("currency", "AED");
        o.put("lines", out);
        o.put("num_lines", lines.size());
        o.put("num_items", Store.quantity(count));
        o.put("vouchers", voucherJson);
        o.put("subtotal", Store.money(subtotal));
        o.put("total_discounts", Store.money(discounts));
        o.put("subtotal_after_discounts", Store.money(afterDiscounts));
        o.put("shipping_charge", Store.money(shipping));
        o.put("incl_tax", Store.money(total));
        o.put("total_incl_tax", Store.money(total));
        o.put("tax_amount", Store.money(tax));
        o.put("total_tax", Store.money(tax));
        o.put("taxable_amount", Store.money(total.subtract(tax)));
        o.put("total_excl_tax", Store.money(total.subtract(tax)));
        o.put("minimum_order", store.settings.getString("MINIMUM_ORDER_TOTAL_INCL_TAX"));
        return o;
    }
}
