package backend;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Product reviews: a product's reviews, newest first, paged; writing one (signed in, once a
 * product, score 1 to 5 and a body). The product's rating becomes the reviews' average, rounded
 * to a whole star and written "4.0", the form the detail screen's stars read. Seeded from
 * seed2.json "reviews".
 */
final class Reviews {

    /** The reviews, oldest first. */
    final List<JSONObject> reviews = new ArrayList<>();
    private int nextPk = 1;

    private Reviews(Store store) {
        try {
            JSONArray seed = DomainState.seed().getJSONArray("reviews");
            for (int i = 0; i < seed.length(); i++) {
                JSONObject r = new JSONObject(seed.getJSONObject(i).toString());
                reviews.add(r.put("pk", nextPk++).put("date_created",
                        LocalDate.now().minusDays(r.getInt("days_ago")).toString()));
                r.remove("days_ago");
            }
        } catch (JSONException e) {
            throw new IllegalStateException("seed2.json: reviews", e);
        }
    }

    static Reviews of(Store store) {
        return DomainState.state(store, Reviews.class, Reviews::new);
    }

    static void register(BackendServer s) {
        s.route("GET", "/api/products/{}/reviews", req -> {
            int product = req.store.product(req.paramInt(0)).getInt("pk");
            List<JSONObject> rows = new ArrayList<>();
            List<JSONObject> all = of(req.store).reviews;
            for (int i = all.size() - 1; i >= 0; i--) {
                if (all.get(i).getInt("product") == product) {
                    rows.add(all.get(i));
                }
            }
            return Http.page(req, rows, 20);
        });
        s.route("POST", "/api/products/{}/reviews", req -> {
            Store.User u = req.requireUser();
            JSONObject p = req.store.product(req.paramInt(0));
            Reviews all = of(req.store);
            for (JSONObject r : all.reviews) {
                if (r.getInt("product") == p.getInt("pk") && r.optInt("user_pk", -1) == u.pk) {
                    throw Http.badRequest("You have already reviewed this product.");
                }
            }
            double score;
            try {
                score = Double.parseDouble(req.field("score"));
            } catch (NumberFormatException e) {
                throw Http.fieldError("score", "A valid number is required.");
            }
            if (score < 1 || score > 5) {
                throw Http.fieldError("score", "Ensure this value is between 1 and 5.");
            }
            if (req.field("body").isEmpty()) {
                throw Http.fieldError("body", "This field may not be blank.");
            }
            String first = req.field("first_name").isEmpty() ? u.firstName : req.field("first_name");
            String last = req.field("last_name").isEmpty() ? u.lastName : req.field("last_name");
            JSONObject r = new JSONObject().put("pk", all.nextPk++).put("product", p.getInt("pk"))
                    .put("user_pk", u.pk)
                    .put("user", new JSONObject().put("first_name", first).put("last_name", last))
                    .put("score", Math.round(score))
                    .put("title", req.field("title"))
                    .put("body", req.field("body"))
                    .put("date_created", LocalDate.now().toString());
            all.reviews.add(r);
            double sum = 0;
            int n = 0;
            for (JSONObject other : all.reviews) {
                if (other.getInt("product") == p.getInt("pk")) {
                    sum += other.getDouble("score");
                    n++;
                }
            }
            p.put("rating", Math.round(sum / n) + ".0");
            return Http.reply(201, r);
        });
    }
}
