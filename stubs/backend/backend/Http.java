package backend;

import com.sun.net.httpserver.Headers;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Request and reply helpers that every domain of the backend stand-in uses. */
public final class Http {

    private Http() {
    }

    /** A route's work: returns a JSONObject, JSONArray, Reply or null (204). */
    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    /** A reply with a status other than 200, or raw bytes. */
    public static final class Reply {
        final int status;
        final Object body;
        final String type;

        Reply(int status, Object body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }
    }

    public static Reply reply(int status, Object body) {
        return new Reply(status, body, "application/json");
    }

    public static Reply bytes(byte[] body, String type) {
        return new Reply(200, body, type);
    }

    /** Thrown by a handler to answer with an error status and body. */
    public static final class Error extends RuntimeException {
        final int status;
        final Object body;

        public Error(int status, Object body) {
            super(String.valueOf(body));
            this.status = status;
            this.body = body;
        }
    }

    public static Error error(int status, Object body) {
        return new Error(status, body);
    }

    /** 400 with the messages as a JSON array, as the app shows error bodies. */
    public static Error badRequest(String... messages) {
        return new Error(400, new JSONArray(List.of(messages)));
    }

    /** 400 with {field: [message]}. */
    public static Error fieldError(String field, String message) {
        return new Error(400, new JSONObject(Map.of(field, new JSONArray(List.of(message)))));
    }

    public static Error notFound() {
        return new Error(404, new JSONObject(Map.of("detail", "Not found.")));
    }

    /** One request: method, path, path parameters ({} in the route), query, body, user. */
    public static final class Req {
        public final String method;
        public final String path;
        public final List<String> params;
        public final Map<String, List<String>> query;
        public final String body;
        public final Headers headers;
        public final Store store;
        final String baseUrl;
        private JSONObject json;

        Req(String method, String path, List<String> params, String rawQuery, String body,
                Headers headers, Store store, String baseUrl) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.query = parseForm(rawQuery);
            this.body = body;
            this.headers = headers;
            this.store = store;
            this.baseUrl = baseUrl;
        }

        /** The i-th {} of the route. */
        public String param(int i) {
            return params.get(i);
        }

        public int paramInt(int i) {
            try {
                return Integer.parseInt(params.get(i));
            } catch (NumberFormatException e) {
                throw notFound();
            }
        }

        /** First value of a query parameter, or null. */
        public String query(String name) {
            List<String> values = query.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        /** Every value of a query parameter, comma-separated values split, blanks dropped. */
        public List<String> queryAll(String name) {
            List<String> out = new ArrayList<>();
            for (String v : query.getOrDefault(name, List.of())) {
                for (String part : v.split(",")) {
                    if (!part.trim().isEmpty()) {
                        out.add(part.trim());
                    }
                }
            }
            return out;
        }

        public int queryInt(String name, int def) {
            try {
                return Integer.parseInt(query(name).trim());
            } catch (RuntimeException e) {
                return def;
            }
        }

        /** The body as an object: JSON, or a form, or {} when empty. */
        public JSONObject json() {
            if (json == null) {
                String b = body == null ? "" : body.trim();
                try {
                    if (b.isEmpty()) {
                        json = new JSONObject();
                    } else if (b.startsWith("{")) {
                        json = new JSONObject(b);
                    } else {
                        json = new JSONObject();
                        for (Map.Entry<String, List<String>> e : parseForm(b).entrySet()) {
                            json.put(e.getKey(), e.getValue().get(0));
                        }
                    }
                } catch (Exception e) {
                    throw badRequest("JSON parse error - " + e.getMessage());
                }
            }
            return json;
        }

        /** A text field of the body, trimmed, or "" when absent or null. */
        public String field(String name) {
            Object v = json().opt(name);
            return v == null || v == JSONObject.NULL ? "" : String.valueOf(v).trim();
        }

        /**
         * The user of "Authorization: Token <token>", or null for no header or "Token 0" (the
         * app's value when nobody is signed in). Any other unknown token answers 401
         * {"detail":"Invalid token."}.
         */
        public Store.User user() {
            String auth = headers.getFirst("Authorization");
            if (auth == null || !auth.startsWith("Token ")) {
                return null;
            }
            String token = auth.substring(6).trim();
            if (token.isEmpty() || token.equals("0")) {
                return null;
            }
            Store.User u = store.tokens.get(token);
            if (u == null) {
                throw error(401, new JSONObject(Map.of("detail", "Invalid token.")));
            }
            return u;
        }

        /** The signed-in user; 401 when nobody is. */
        public Store.User requireUser() {
            Store.User u = user();
            if (u == null) {
                throw error(401, new JSONObject(Map.of("detail",
                        "Authentication credentials were not provided.")));
            }
            return u;
        }

        /** This request's URL with other query values, for paging links. */
        String urlWith(Map<String, String> changes) {
            Map<String, List<String>> q = new LinkedHashMap<>(query);
            changes.forEach((k, v) -> q.put(k, List.of(v)));
            StringBuilder sb = new StringBuilder(baseUrl).append(path.substring(1));
            char sep = '?';
            for (Map.Entry<String, List<String>> e : q.entrySet()) {
                for (String v : e.getValue()) {
                    sb.append(sep).append(enc(e.getKey())).append('=').append(enc(v));
                    sep = '&';
                }
            }
            return sb.toString();
        }
    }

    /**
     * One page of items: {count, next, previous, results}. page counts from 1 (0 or less reads
     * as 1), page_size defaults to defaultSize; next is "" on the last page, previous null on the
     * first.
     */
    public static JSONObject page(Req req, List<?> items, int defaultSize) throws JSONException {
        int size = Math.max(1, req.queryInt("page_size", defaultSize));
        int page = Math.max(1, req.queryInt("page", 1));
        int from = Math.min(items.size(), (page - 1) * size);
        int to = Math.min(items.size(), from + size);
        JSONObject out = new JSONObject();
        out.put("count", items.size());
        out.put("next", to < items.size() ? req.urlWith(Map.of("page", String.valueOf(page + 1))) : "");
        out.put("previous", page > 1 ? req.urlWith(Map.of("page", String.valueOf(page - 1))) : JSONObject.NULL);
        out.put("results", new JSONArray(items.subList(from, to)));
        return out;
    }

    static Map<String, List<String>> parseForm(String raw) {
        Map<String, List<String>> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return out;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            out.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
        return out;
    }

    static String enc(String s) {
        return java.net.URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
