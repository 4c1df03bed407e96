package backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Function;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the backend stand-in's second set of domains (wishlists, recipes, checkout, orders, saved
 * cards, loyalty, reviews, stores) share: their seed file stubs/backend/seed2.json (system
 * property backend.seed2, default seed2.json beside the backend.seed file) and their state, one
 * object per domain and Store, made on first use.
 */
final class DomainState {

    private static final Map<Store, Map<Class<?>, Object>> STATES = new WeakHashMap<>();
    private static final Map<String, JSONObject> SEEDS = new HashMap<>();

    private DomainState() {
    }

    /** The domain state of type T for this store, made by make on first use. */
    static synchronized <T> T state(Store store, Class<T> type, Function<Store, T> make) {
        Map<Class<?>, Object> states = STATES.computeIfAbsent(store, k -> new HashMap<>());
        Object s = states.get(type);
        if (s == null) {
            s = make.apply(store);
            states.put(type, s);
        }
        return type.cast(s);
    }

    /** The seed of these domains (read once; each domain reads its own section). */
    static synchronized JSONObject seed() throws JSONException {
        String main = System.getProperty("backend.seed", "stubs/backend/seed.json");
        Path file = Paths.get(System.getProperty("backend.seed2",
                Paths.get(main).resolveSibling("seed2.json").toString()));
        return SEEDS.computeIfAbsent(file.toString(), f -> {
            try {
                return new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("backend seed file " + file + " not readable", e);
            }
        });
    }
}
