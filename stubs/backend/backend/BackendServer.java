package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's REST backend, which cannot be had: a small HTTP server on 127.0.0.1
 * (JDK com.sun.net.httpserver, JSON with org.json) that keeps its state in memory, seeded from
 * stubs/backend/seed.json, and serves the paths of JavaClasses.ApiUrls.
 *
 * Adding a domain: write a class with {@code static void register(BackendServer s)} that calls
 * {@code s.route("GET", "/api/things/{}/parts", req -> ...)} for each endpoint ({} is one path
 * segment, read with req.param(i); a trailing slash is optional), and add one line for it in
 * {@link #registerDomains()}. Handlers return a JSONObject or JSONArray (200), an Http.Reply
 * (other status), or null (204), or throw Http.error(...). Requests run one at a time on the
 * Store, so handlers need no locking. Seed data: seed.json (Store) for accounts, addresses,
 * catalogue; seed2.json (DomainState.seed()) for the other domains.
 *
 * Start: mvn -B -ntp -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=backend.BackendServer
 * (port: system property backend.port, default 8000; seed file: backend.seed).
 */
public class BackendServer {

    private static BackendServer shared;

    public final Store store;
    private final List<Route> routes = new ArrayList<>();
    private HttpServer server;
    private ExecutorService executor;

    public BackendServer() throws JSONException {
        this(Store.load());
    }

    public BackendServer(Store store) {
        this.store = store;
        registerDomains();
    }

    /** One line per domain. */
    private void registerDomains() {
        Accounts.register(this);
        Addresses.register(this);
        Catalogue.register(this);
        Cart.register(this);
        Wishlists.register(this);
        Recipes.register(this);
        Checkout.register(this);
        Orders.register(this);
        Cards.register(this);
        Loyalty.register(this);
        Reviews.register(this);
        Shops.register(this);
    }

    /**
     * The server that tests share: started once on the port of the backend.port property (default
     * 8000). If that port is already served (another class loader of the same run started it),
     * the state of that server is used.
     */
    public static synchronized BackendServer shared() throws JSONException {
        if (shared == null) {
            BackendServer s = new BackendServer();
            try {
                s.start(Integer.getInteger("backend.port", 8000));
            } catch (BindException e) {
                System.err.println("backend: port already served, using that server");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            shared = s;
        }
        return shared;
    }

    public static void main(String[] args) throws IOException, JSONException {
        BackendServer s = new BackendServer();
        s.start(Integer.getInteger("backend.port", 8000));
        System.out.println("backend stand-in listening on http://127.0.0.1:" + s.port() + "/");
    }

    public synchronized BackendServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::dispatch);
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Adds a route. method: "GET", "POST", ... or several joined by "|", or "*". */
    public void route(String method, String pattern, Http.Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    private static final class Route {
        final String method;
        final Pattern regex;
        final int wildcards;
        final Http.Handler handler;

        Route(String method, String pattern, Http.Handler handler) {
            this.method = method;
            String p = pattern.endsWith("/") ? pattern.substring(0, pattern.length() - 1) : pattern;
            this.regex = Pattern.compile(Pattern.quote(p).replace("{}", "\\E([^/]+)\\Q"));
            this.wildcards = p.split("\\{}", -1).length - 1;
            this.handler = handler;
        }

        boolean allows(String m) {
            return method.equals("*") || ("|" + method + "|").contains("|" + m + "|");
        }
    }

    private void dispatch(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status;
        Object out;
        String type = "application/json";
        try {
            Http.Reply reply;
            if (method.equals("GET") && Images.isImage(path)) {
                reply = Http.bytes(Images.png(path), "image/png");
            } else {
                reply = handle(ex, method, path, body);
            }
            status = reply.status;
            out = reply.body;
            type = reply.type;
        } catch (Http.Error e) {
            status = e.status;
            out = e.body;
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = new JSONObject(java.util.Map.of("detail", "Server error: " + e));
        }
        byte[] bytes = out == null ? new byte[0]
                : out instanceof byte[] ? (byte[]) out : out.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        }
        ex.close();
    }

    private Http.Reply handle(HttpExchange ex, String method, String path, String body) throws Exception {
        String clean = path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        Route best = null;
        Matcher bestMatch = null;
        boolean pathKnown = false;
        for (Route r : routes) {
            Matcher m = r.regex.matcher(clean);
            if (!m.matches()) {
                continue;
            }
            pathKnown = true;
            if (r.allows(method) && (best == null || r.wildcards < best.wildcards)) {
                best = r;
                bestMatch = m;
            }
        }
        if (best == null) {
            if (pathKnown) {
                throw Http.error(405, new JSONObject(java.util.Map.of("detail", "Method \"" + method + "\" not allowed.")));
            }
            throw Http.notFound();
        }
        List<String> params = new ArrayList<>();
        for (int i = 1; i <= bestMatch.groupCount(); i++) {
            params.add(java.net.URLDecoder.decode(bestMatch.group(i), StandardCharsets.UTF_8));
        }
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
        Http.Req req = new Http.Req(method, path, params, ex.getRequestURI().getRawQuery(), body,
                ex.getRequestHeaders(), store, base);
        Object result;
        synchronized (store) {
            result = best.handler.handle(req);
        }
        if (result instanceof Http.Reply) {
            return (Http.Reply) result;
        }
        if (result == null) {
            return Http.reply(204, null);
        }
        if (!(result instanceof JSONObject || result instanceof JSONArray)) {
            throw new IllegalStateException("handler returned " + result.getClass());
        }
        return Http.reply(200, result);
    }
}
