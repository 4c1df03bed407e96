package backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loyalty: a phone number is linked to the user's account by a one-time code (OTP) sent to it, and
 * unlinked the same way. The stand-in sends no SMS: it keeps the code and prints it in its log
 * ("backend: loyalty OTP ..."); the system property backend.otp, when set, is the code every time.
 * While linked, each order placed (not cancelled, not awaiting payment) earns a point per whole
 * AED of its total; a point is worth AED 0.01.
 */
final class Loyalty {

    /** A user's loyalty state. */
    static final class Account {
        boolean active;
        String phone;
        LocalDateTime since;
        String otpPurpose;
        String otpPhone;
        String otp;
    }

    final Map<Integer, Account> accounts = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private Loyalty(Store store) {
    }

    static Loyalty of(Store store) {
        return DomainState.state(store, Loyalty.class, Loyalty::new);
    }

    static void register(BackendServer s) {
        s.route("GET", "/api/loyalty", req -> status(req, account(req)));
        s.route("POST", "/api/loyalty/activate", req -> {
            Account a = account(req);
            if (a.active) {
                throw Http.badRequest("Loyalty is already active for " + a.phone + ".");
            }
            String phone = req.field("phone_number").replaceAll("[\\s-]", "");
            if (!phone.matches("\\+?\\d{9,15}")) {
                throw Http.fieldError("phone_number", "Enter a valid phone number.");
            }
            for (Map.Entry<Integer, Account> e : of(req.store).accounts.entrySet()) {
                if (e.getValue() != a && e.getValue().active && phone.equals(e.getValue().phone)) {
                    throw Http.badRequest("This phone number is linked to another account.");
                }
            }
            return of(req.store).send(req, a, "activate", phone);
        });
        s.route("POST", "/api/loyalty/activate/otp", req -> {
            Account a = account(req);
            check(req, a, "activate");
            a.active = true;
            a.phone = a.otpPhone;
            a.since = LocalDateTime.now().withNano(0);
            a.otp = null;
            return status(req, a);
        });
        s.route("GET|POST", "/api/loyalty/otp/resend", req -> {
            Account a = account(req);
            if (a.otp == null) {
                throw Http.badRequest("No OTP has been requested.");
            }
            return of(req.store).send(req, a, a.otpPurpose, a.otpPhone);
        });
        s.route("GET|POST", "/api/loyalty/deactivate", req -> {
            Account a = account(req);
            if (!a.active) {
                throw Http.badRequest("Loyalty is not active.");
            }
            return of(req.store).send(req, a, "deactivate", a.phone);
        });
        s.route("POST", "/api/loyalty/deactivate/otp", req -> {
            Account a = account(req);
            check(req, a, "deactivate");
            a.active = false;
            a.otp = null;
            return status(req, a);
        });
    }

    private static Account account(Http.Req req) {
        return of(req.store).accounts.computeIfAbsent(req.requireUser().pk, k -> new Account());
    }

    private JSONObject send(Http.Req req, Account a, String purpose, String phone) throws JSONException {
        String fixed = System.getProperty("backend.otp");
        a.otp = fixed != null && !fixed.isEmpty() ? fixed : String.format("%06d", random.nextInt(1000000));
        a.otpPurpose = purpose;
        a.otpPhone = phone;
        System.out.println("backend: loyalty OTP to " + purpose + " " + phone + " for " + req.requireUser().email
                + ": " + a.otp);
        return new JSONObject().put("detail", "An OTP has been sent to " + phone + ".");
    }

    private static void check(Http.Req req, Account a, String purpose) {
        if (a.otp == null || !purpose.equals(a.otpPurpose)) {
            throw Http.badRequest("No OTP has been requested.");
        }
        if (!a.otp.equals(req.field("otp"))) {
            throw Http.badRequest("Invalid OTP.");
        }
    }

    private static JSONObject status(Http.Req req, Account a) throws JSONException {
        Store.User u = req.requireUser();
        long points = 0;
        if (a.active) {
            for (Orders.Order o : Orders.of(req.store).orders) {
                if (o.user == u.pk && !o.placed.isBefore(a.since)
                        && (o.status.equals(Orders.PLACED) || o.status.equals(Orders.DELIVERED))) {
                    points += o.total().setScale(0, RoundingMode.DOWN).longValue();
                }
            }
        }
        return new JSONObject().put("is_active", a.active)
                .put("phone_number", a.active ? a.phone : JSONObject.NULL)
                .put("points", points)
                .put("value", new BigDecimal(points).movePointLeft(2).doubleValue());
    }
}
