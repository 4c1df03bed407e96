/*
 * Each handler reads the JSON body through req.field and req.json, looks users up in req.store,
 * and throws Http errors that the server turns into 400 or 404 replies. Login, sign-up and social
 * login all end in signedIn, which asks the store for the user's token. Sign-up and profile update
 * share applyProfile, so they accept the same optional profile fields. Accounts created by social
 * login have no password, which the login and password-change checks depend on.
 */
package backend;

import java.util.regex.Pattern;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Accounts: password login (token), registration, password reset, social login, profile, password
 * change and push-token registration.
 *
 * Social login: the sign-in stand-ins hand the app a token for their account; as a real backend
 * asks the provider for that token's profile, this server looks the access_token (or id_token or
 * code) up in the provider accounts that it knows (seed "social_accounts") and keeps one account
 * per provider and token, with the provider's e-mail and names. An unknown token is refused;
 * when a password account already holds the e-mail the reply is the "already registered" error.
 */
final class Accounts {

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private Accounts() {
    }

    /**
     * The GET and the update routes share the profile path, and the dispatcher picks between them
     * by method. The "PUT|PATCH|POST" form lets one handler serve all three methods.
     */
    static void register(BackendServer s) {
        s.route("POST", "/api/accounts/login", Accounts::login);
        s.route("POST", "/api/accounts/register", Accounts::signUp);
        s.route("POST", "/api/accounts/password/reset", req -> {
            String email = req.field("email");
            if (!EMAIL.matcher(email).matches()) {
                throw Http.fieldError("email", "Enter a valid email address.");
            }
            // Only the e-mail is recorded, with no user lookup, so an address nobody registered
            // gets the same success reply.
            req.store.passwordResets.add(email);
            return new JSONObject().put("detail", "Password reset e-mail has been sent.");
        });
        s.route("POST", "/api/accounts/login/facebook", req -> social(req, "facebook"));
        s.route("POST", "/api/accounts/login/google", req -> social(req, "google"));
        s.route("GET", "/api/accounts/profile", req -> req.requireUser().toJson());
        s.route("PUT|PATCH|POST", "/api/accounts/profile", Accounts::updateProfile);
        s.route("PUT|POST", "/api/accounts/password/change", Accounts::changePassword);
        s.route("POST", "/api/accounts/device-token", req -> {
            Store.User u = req.requireUser();
            String token = req.field("token");
            // An absent field also reads as an empty string here, so a missing token is refused
            // the same way as a blank one.
            if (token.isEmpty()) {
                throw Http.fieldError("token", "This field may not be blank.");
            }
            u.deviceTokens.add(token);
            return Http.reply(201, new JSONObject().put("token", token).put("user", u.pk));
        });
        s.route("DELETE", "/api/accounts/device-token/{}", req -> {
            // A token not registered for this user gives 404; the null return becomes a 204 reply
            // with no body.
            if (!req.requireUser().deviceTokens.remove(req.param(0))) {
                throw Http.notFound();
            }
            return null;
        });
    }

    private static JSONObject signedIn(Http.Req req, Store.User u) throws JSONException {
        // The same token goes under both "token" and "key", so a client may read either name.
        String token = req.store.tokenFor(u);
        return new JSONObject().put("token", token).put("key", token).put("user", u.toJson());
    }

    private static Object login(Http.Req req) throws JSONException {
        // An empty username falls back to email, and either value is looked up by e-mail, so the
        // username must be the address.
        String name = req.field("username").isEmpty() ? req.field("email") : req.field("username");
        Store.User u = req.store.userByEmail(name);
        // Social accounts have a null password and can never log in here. An unknown user and a
        // wrong password get the same message.
        if (u == null || u.password == null || !u.password.equals(req.json().optString("password"))) {
            throw Http.error(400, new JSONObject().put("non_field_errors",
                    new org.json.JSONArray().put("Unable to log in with provided credentials.")));
        }
        return signedIn(req, u);
    }

    private static Object signUp(Http.Req req) throws JSONException {
        String email = req.field("email");
        // password1 wins over password. password2 defaults to the chosen password, so a body with
        // only {"password":"secret123"} passes the match check.
        String password = req.json().optString("password1", req.json().optString("password"));
        String repeat = req.json().optString("password2", password);
        // The checks run in order (format, duplicate, length, match) and only the first failure is
        // reported; an 8-character password such as "abc12345" passes the length check.
        if (!EMAIL.matcher(email).matches()) {
            throw Http.fieldError("email", "Enter a valid email address.");
        }
        if (req.store.userByEmail(email) != null) {
            throw Http.fieldError("email", "A user is already registered with this e-mail address.");
        }
        if (password.length() < 8) {
            throw Http.fieldError("password1", "This password is too short. It must contain at least 8 characters.");
        }
        if (!password.equals(repeat)) {
            throw Http.badRequest("The two password fields didn't match.");
        }
        Store.User u = req.store.addUser(email, password);
        // Profile fields sent in the same body, such as first_name, are stored on the new account.
        applyProfile(req, u);
        return Http.reply(201, signedIn(req, u));
    }

    private static Object social(Http.Req req, String provider) throws JSONException {
        // The token is taken from access_token, then id_token, then code, whichever comes first
        // non-empty.
        String token = req.field("access_token");
        if (token.isEmpty()) {
            token = req.field("id_token");
        }
        if (token.isEmpty()) {
            token = req.field("code");
        }
        if (token.isEmpty()) {
            throw Http.badRequest("Incorrect input. access_token or code is required.");
        }
        JSONObject profile = null;
        org.json.JSONArray known = req.store.seed.optJSONArray("social_accounts");
        // The loop does not stop at a match, so the last seed entry with this provider and token
        // supplies the profile.
        for (int i = 0; known != null && i < known.length(); i++) {
            JSONObject a = known.getJSONObject(i);
            if (provider.equals(a.getString("provider")) && token.equals(a.getString("token"))) {
                profile = a;
            }
        }
        if (profile == null) {
            throw Http.badRequest("Invalid token.");
        }
        // A returning social user is found by provider and token before the e-mail check, so
        // logging in again is never refused as a duplicate.
        for (Store.User u : req.store.users) {
            if (provider.equals(u.provider) && token.equals(u.socialId)) {
                return signedIn(req, u);
            }
        }
        String email = profile.getString("email");
        // Any existing account with this e-mail, password or other provider, blocks the first
        // social login.
        if (req.store.userByEmail(email) != null) {
            throw Http.error(400, new JSONObject().put("non_field_errors",
                    new org.json.JSONArray().put("User is already registered with this e-mail address.")));
        }
        Store.User u = req.store.addUser(email, null);
        u.provider = provider;
        u.socialId = token;
        u.firstName = profile.getString("first_name");
        u.lastName = profile.getString("last_name");
        return signedIn(req, u);
    }

    /**
     * Only keys present in the body are written, so absent fields keep their values.
     */
    private static void applyProfile(Http.Req req, Store.User u) {
        JSONObject b = req.json();
        if (b.has("first_name")) {
            u.firstName = req.field("first_name");
        }
        if (b.has("last_name")) {
            u.lastName = req.field("last_name");
        }
        if (b.has("title")) {
            u.title = req.field("title");
        }
        if (b.has("nationality")) {
            u.nationality = req.field("nationality");
        }
        if (b.has("date_of_birth")) {
            String d = req.field("date_of_birth");
            // This checks the shape only: "1990-1-1" is refused but "2023-13-45" is accepted. An
            // empty value clears the date to null.
            if (!d.isEmpty() && !d.matches("\\d{4}-\\d{2}-\\d{2}")) {
                throw Http.fieldError("date_of_birth", "Date has wrong format. Use YYYY-MM-DD.");
            }
            u.dateOfBirth = d.isEmpty() ? null : d;
        }
        if (b.has("phone_number")) {
            u.phoneNumber = req.field("phone_number");
        }
    }

    private static Object updateProfile(Http.Req req) throws JSONException {
        Store.User u = req.requireUser();
        if (req.json().has("email")) {
            String email = req.field("email");
            if (!EMAIL.matcher(email).matches()) {
                throw Http.fieldError("email", "Enter a valid email address.");
            }
            Store.User other = req.store.userByEmail(email);
            // Sending the user's own current e-mail is allowed, because other is then u itself.
            if (other != null && other != u) {
                throw Http.fieldError("email", "A user is already registered with this e-mail address.");
            }
            u.email = email;
        }
        applyProfile(req, u);
        return u.toJson();
    }

    private static Object changePassword(Http.Req req) throws JSONException {
        Store.User u = req.requireUser();
        String old = req.json().optString("old_password");
        // new_password wins over new_password1. The repeat falls back from new_password_repeat to
        // new_password2 and then to the new password itself.
        String fresh = req.json().optString("new_password", req.json().optString("new_password1"));
        String repeat = req.json().optString("new_password_repeat", req.json().optString("new_password2", fresh));
        // The old-password check is skipped for a null password, so a social account can set its
        // first password without one.
        if (u.password != null && !u.password.equals(old)) {
            throw Http.fieldError("old_password", "Your old password was entered incorrectly. Please enter it again.");
        }
        if (fresh.length() < 8) {
            throw Http.fieldError("new_password", "This password is too short. It must contain at least 8 characters.");
        }
        if (!fresh.equals(repeat)) {
            throw Http.fieldError("new_password_repeat", "The two password fields didn't match.");
        }
        u.password = fresh;
        return new JSONObject().put("detail", "New password has been saved.");
    }
}
