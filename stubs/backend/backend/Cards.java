package backend;

import java.time.YearMonth;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.mastercard.gateway.android.sdk.Gateway;
import com.mastercard.gateway.android.sdk.GatewayMap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saved cards and their payment sessions. A card is added in steps, each on the session that
 * cards/session opens: the payment gateway's session update hands the card's details to the
 * session (what the gateway stand-in approved, read from it as a merchant's server reads the
 * gateway's session; or PUT rest/version/{v}/merchant/{m}/session/{id}, the gateway's own path;
 * nested or dotted keys); cards/init checks the card;
 * cards/add (PayByCardFragment) and cards/verify (SavedCardsFragment) answer with the 3-D Secure
 * page, which redirects to the app's return address with the result: shopapp://3dsecure?status=...
 * for the first and choithramsapp://3dsecure?status=... for the second, as each screen listens for
 * its own scheme; cards/save then keeps the authenticated card. Cards are listed, one is the
 * default (set by PUT cards/{id} {"is_default": true}), and deleted.
 * An order paid online gets a session too (Checkout), for the saved card's CVV. A card whose number
 * seed2.json lists in payment_gateway.enrolled_3ds is enrolled in 3-D Secure: its issuer checks
 * each payment, on the page that placing the order answers with (issuerPage).
 */
final class Cards {

    /** A payment session. */
    static final class Session {
        final String id;
        final int user;
        final Integer order;
        String number;
        String expiryMonth;
        String expiryYear;
        String name = "";
        boolean securityCode;
        String state = "new";
        /** The gateway's session data last taken in. */
        GatewayMap taken;

        Session(String id, int user, Integer order) {
            this.id = id;
            this.user = user;
            this.order = order;
        }
    }

    /** A saved card. */
    static final class Card {
        final int id;
        final int user;
        final String brand;
        final String lastDigits;
        final String expiryMonth;
        final String expiryYear;
        final boolean enrolled;
        boolean isDefault;

        Card(int id, int user, Session s) throws JSONException {
            this.id = id;
            this.user = user;
            this.brand = brand(s.number);
            this.enrolled = DomainState.seed().getJSONObject("payment_gateway").getJSONArray("enrolled_3ds")
                    .toString().contains("\"" + s.number + "\"");
            this.lastDigits = s.number.substring(s.number.length() - 4);
            this.expiryMonth = s.expiryMonth;
            this.expiryYear = s.expiryYear;
        }
    }

    final Map<String, Session> sessions = new HashMap<>();
    final List<Card> cards = new ArrayList<>();
    private int nextSession = 1;
    private int nextCard = 1;

    private Cards(Store store) {
    }

    static Cards of(Store store) {
        return DomainState.state(store, Cards.class, Cards::new);
    }

    static String merchant() throws JSONException {
        return DomainState.seed().getJSONObject("payment_gateway").getString("merchant_id");
    }

    static void register(BackendServer s) {
        s.route("GET", "/api/cards", req -> {
            Store.User u = req.requireUser();
            JSONArray out = new JSONArray();
            for (Card c : of(req.store).cards) {
                if (c.user == u.pk) {
                    out.put(json(c));
                }
            }
            return out;
        });
        s.route("PUT|PATCH|POST", "/api/cards/{}", req -> {
            Store.User u = req.requireUser();
            Cards all = of(req.store);
            Card c = all.card(u, req.param(0));
            if (req.json().optBoolean("is_default", false)) {
                all.makeDefault(c);
            }
            return json(c);
        });
        s.route("DELETE", "/api/cards/{}", req -> {
            Store.User u = req.requireUser();
            Cards all = of(req.store);
            Card c = all.card(u, req.param(0));
            all.cards.remove(c);
            if (c.isDefault) {
                for (Card other : all.cards) {
                    if (other.user == u.pk) {
                        all.makeDefault(other);
                        break;
                    }
                }
            }
            return null;
        });
        s.route("GET|POST", "/api/cards/session", req -> {
            Session session = of(req.store).newSession(req.requireUser(), null);
            return new JSONObject().put("payment_gateway_session_id", session.id)
                    .put("payment_gateway_merchant_id", merchant());
        });
        s.route("PUT|POST", "/api/rest/version/{}/merchant/{}/session/{}", Cards::gatewayUpdate);
        s.route("POST", "/api/cards/init", req -> {
            Session session = of(req.store).session(req, "new", "initiated");
            if (session.number == null) {
                throw Http.badRequest("The payment session " + session.id + " holds no card details:"
                        + " the payment gateway has not updated it.");
            }
            if (expiry(session.expiryMonth, session.expiryYear).isBefore(YearMonth.now())) {
                return new JSONObject().put("status", "failed").put("error", "The card has expired.");
            }
            session.state = "initiated";
            return new JSONObject().put("status", "proceed");
        });
        s.route("POST", "/api/cards/add", req -> threeDSecure(req, "shopapp"));
        s.route("POST", "/api/cards/verify", req -> threeDSecure(req, "choithramsapp"));
        s.route("POST", "/api/cards/save", req -> {
            Store.User u = req.requireUser();
            Cards all = of(req.store);
            Session session = all.session(req, "authenticated", "saved");
            Card card = null;
            for (Card c : all.cards) {
                if (c.user == u.pk && c.lastDigits.equals(session.number.substring(session.number.length() - 4))
                        && c.brand.equals(brand(session.number))) {
                    card = c;
                }
            }
            boolean made = card == null;
            if (made) {
                card = new Card(all.nextCard++, u.pk, session);
                all.cards.add(card);
            }
            session.state = "saved";
            boolean anyDefault = false;
            for (Card c : all.cards) {
                anyDefault |= c.user == u.pk && c.isDefault;
            }
            if (!anyDefault || !"false".equalsIgnoreCase(req.field("is_default"))) {
                all.makeDefault(card);
            }
            return Http.reply(made ? 201 : 200, json(card));
        });
    }

    Session newSession(Store.User u, Integer order) {
        Session s = new Session(String.format("SESSION%010d", nextSession++), u.pk, order);
        sessions.put(s.id, s);
        return s;
    }

    /** The user's card of this id. */
    Card card(Store.User u, String id) {
        for (Card c : cards) {
            if (String.valueOf(c.id).equals(id.trim()) && c.user == u.pk) {
                return c;
            }
        }
        throw Http.badRequest("Saved card " + id + " does not exist.");
    }

    void makeDefault(Card card) {
        for (Card c : cards) {
            if (c.user == card.user) {
                c.isDefault = c == card;
            }
        }
    }

    /** The user's session of the body's payment_card_session_id, in one of the given states. */
    private Session session(Http.Req req, String... states) throws JSONException {
        Store.User u = req.requireUser();
        String id = req.field("payment_card_session_id");
        Session s = sessions.get(id);
        if (s == null || s.user != u.pk || s.order != null) {
            throw Http.badRequest("Payment session '" + id + "' does not exist.");
        }
        fromGateway(s);
        for (String state : states) {
            if (state.equals(s.state)) {
                return s;
            }
        }
        throw Http.badRequest("Payment session '" + id + "' is " + s.state + ".");
    }

    private static Object threeDSecure(Http.Req req, String scheme) throws JSONException {
        Session s = of(req.store).session(req, "initiated", "authenticated");
        s.state = "authenticated";
        String done = scheme + "://3dsecure?status=processing";
        String failed = scheme + "://3dsecure?status=failed";
        String html = "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>3-D Secure</title></head><body style=\"font-family:sans-serif\">"
                + "<h3>Card authentication</h3><p>" + brand(s.number) + " card ending " + s.number.substring(s.number.length() - 4)
                + " is verified.</p><p><a id=\"done\" href=\"" + done + "\">Continue</a> &nbsp; "
                + "<a id=\"cancel\" href=\"" + failed + "\">Cancel</a></p>"
                + "<script>window.location.href = document.getElementById('done').href;</script></body></html>";
        return new JSONObject().put("status", "proceed").put("html", html);
    }

    /**
     * The issuer's 3-D Secure page for an order's payment by an enrolled card. Its script hands the
     * gateway's answer back to the app (acsResult, with the recommendation to proceed); without
     * scripts, Continue (status=processing) or Cancel (status=failed), whose restore puts the
     * order's lines back into the basket.
     */
    static String issuerPage(Card c, Orders.Order o) {
        String result = "shopapp://3dsecure?acsResult={'3DSecure':{'veResEnrolled':'Y','xid':'" + o.session
                + "','authenticationRedirect':{'simple':{'htmlBodyContent':''}}},"
                + "'response':{'gatewayRecommendation':'PROCEED'}}";
        return "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>3-D Secure</title></head><body style=\"font-family:sans-serif\">"
                + "<h3>Payment authentication</h3><p>" + c.brand + " card ending " + c.lastDigits + ": AED "
                + Store.money(o.total()) + " to order #" + o.number + ", verified by the card's issuer.</p>"
                + "<p><a id=\"done\" href=\"shopapp://3dsecure?status=processing\">Continue</a> &nbsp; "
                + "<a id=\"cancel\" href=\"shopapp://3dsecure?status=failed\">Cancel</a></p>"
                + "<script>window.location.href = \"" + result + "\";</script></body></html>";
    }

    /** The gateway's session update: keeps the card's number, expiry, holder and CVV. */
    private static Object gatewayUpdate(Http.Req req) throws JSONException {
        Session s = of(req.store).sessions.get(req.param(2));
        if (s == null) {
            throw Http.error(404, new JSONObject().put("result", "ERROR")
                    .put("error", new JSONObject().put("cause", "INVALID_REQUEST").put("explanation", "Session not found")));
        }
        apply(s, req.json());
        return new JSONObject().put("merchant", req.param(1)).put("version", req.param(0))
                .put("session", new JSONObject().put("id", s.id).put("updateStatus", "SUCCESS"));
    }

    /** Takes in the card details that the gateway stand-in holds for the session, once. */
    static void fromGateway(Session s) throws JSONException {
        GatewayMap data = Gateway.getSessionData(s.id);
        if (data != null && !data.equals(s.taken)) {
            s.taken = data;
            apply(s, new JSONObject(data));
        }
    }

    /** A session update's card number, expiry, holder and CVV into the session. */
    private static void apply(Session s, JSONObject b) throws JSONException {
        String number = value(b, "sourceOfFunds.provided.card.number");
        if (number != null) {
            number = number.replaceAll("[\\s-]", "");
            if (!luhn(number)) {
                throw Http.error(400, new JSONObject().put("result", "ERROR").put("error", new JSONObject()
                        .put("cause", "INVALID_REQUEST").put("explanation", "Invalid card number")));
            }
            String month = value(b, "sourceOfFunds.provided.card.expiry.month");
            String year = value(b, "sourceOfFunds.provided.card.expiry.year");
            try {
                expiry(month, year);
            } catch (RuntimeException e) {
                throw Http.error(400, new JSONObject().put("result", "ERROR").put("error", new JSONObject()
                        .put("cause", "INVALID_REQUEST").put("explanation", "Invalid card expiry date")));
            }
            s.number = number;
            s.expiryMonth = month;
            s.expiryYear = year;
            String name = value(b, "sourceOfFunds.provided.card.nameOnCard");
            s.name = name == null ? "" : name;
            s.state = "new";
        }
        s.securityCode |= value(b, "sourceOfFunds.provided.card.securityCode") != null;
    }

    /** A value under a dotted key, or under the nested objects it names; null when absent. */
    private static String value(JSONObject b, String key) throws JSONException {
        if (b.has(key)) {
            return b.getString(key);
        }
        Object at = b;
        for (String part : key.split("\\.")) {
            if (!(at instanceof JSONObject) || !((JSONObject) at).has(part)) {
                return null;
            }
            at = ((JSONObject) at).get(part);
        }
        return String.valueOf(at);
    }

    static boolean luhn(String number) {
        if (!number.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            }
            sum += d;
        }
        return sum % 10 == 0;
    }

    /** The month a card expires: month 1-12, year of two or four digits. */
    static YearMonth expiry(String month, String year) {
        int y = Integer.parseInt(year.trim());
        return YearMonth.of(y < 100 ? 2000 + y : y, Integer.parseInt(month.trim()));
    }

    static String brand(String number) {
        if (number.startsWith("4")) {
            return "visa";
        }
        int two = Integer.parseInt(number.substring(0, 2));
        int four = Integer.parseInt(number.substring(0, 4));
        return (two >= 51 && two <= 55) || (four >= 2221 && four <= 2720) ? "mastercard" : "card";
    }

    static JSONObject json(Card c) throws JSONException {
        boolean expired = expiry(c.expiryMonth, c.expiryYear).isBefore(YearMonth.now());
        return new JSONObject().put("id", c.id).put("brand", c.brand).put("last_digits", c.lastDigits)
                .put("expiry_month", c.expiryMonth).put("expiry_year", c.expiryYear)
                .put("status", expired ? "expired" : "active").put("is_default", c.isDefault);
    }
}
