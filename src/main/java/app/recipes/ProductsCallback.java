package app.recipes;

import android.util.Log;
import android.view.View;

import com.soltelio.choithramsnew.SplashActivity;

import models.Product;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.Callback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callback for a products page request started by {@link DealsFragment#loadPage(int)}.
 */
final class ProductsCallback implements Callback {

    /** The fragment that started the request */
    final DealsFragment fragment;
    /** The page number that was requested */
    final int page;

    ProductsCallback(DealsFragment fragment, int page) {
        this.fragment = fragment;
        this.page     = page;
    }

    /**
     * Network failure, or a bad status or body passed on from onResponse. On page 1 the spinner is
     * dismissed, and the error banner is always shown on the main thread.
     */
    @Override
    public void onFailure(Call call, IOException e) {
        String message = e.getMessage() != null ? e.getMessage() : e.toString();

        // Dismiss the loading spinner on first-page failure
        if (page == 1) {
            // The dialog belongs to the UI, so it is dismissed on the main thread.
            fragment.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DealsFragment.loadingDialog.getDialog().dismiss();
                }
            });
        }

        Log.w("failure Response", message);
        if (fragment.getActivity() == null) {
            return;
        }
        View view = fragment.getActivity().findViewById(android.R.id.content);

        // Replace the raw host resolution error with a friendlier message;
        // all other messages are passed through unchanged
        final String text = message.equals(
                "Unable to resolve host \"www.store.example\": No address associated with hostname")
                ? "Check your internet connection" : message;

        // Posted to the main thread because the banner changes views.
        fragment.activity.runOnUiThread(new ErrorBannerRunnable(this, text));
    }

    @Override
    public void onResponse(Call call, final Response response) throws IOException {
        String Message = response.body().string();
        // Only 200 and 201 are parsed. Any other status is handled as a failure.
        if ((response.code() == 200) || (response.code() == 201)) {
            final String finalResponse = Message;
            try {
                final JSONObject obj = new JSONObject(finalResponse);
                final JSONArray levelArray = obj.getJSONArray("results");
                // Replaced for each page, not added to. ShowProductsRunnable appends this list to
                // the adapter, so it must hold only the new page.
                fragment.products = new ArrayList<>();
                for (int i = 0; i < levelArray.length(); i++) {
                    JSONObject l1Object = levelArray.getJSONObject(i);
                    Product product = new Product();
                    // getString and getJSONObject throw if a key is missing. The catch below then
                    // drops the whole page.
                    product.setPk(l1Object.getString("pk"));
                    product.setUrl(l1Object.getString("url"));
                    product.setIsAvailable(l1Object.getString("is_available"));
                    product.setName(l1Object.getString("title"));
                    product.setPriceNew(l1Object.getString("price"));
                    product.setPriceOld(l1Object.getString("before_offer_price"));
                    product.setOnOffer(l1Object.getString("on_offer"));
                    product.setUom(l1Object.getString("uom"));
                    // image_thumbnail must be a JSON object with its own url field.
                    JSONObject image_thumbnail = l1Object.getJSONObject("image_thumbnail");
                    product.setImageUrl(image_thumbnail.getString("url"));
                    product.setMinQty(l1Object.getString("minimum_quantity"));
                    product.setMaxQty(l1Object.getString("maximum_quantity"));
                    product.setFavourite(l1Object.getString("is_favourite"));

                    // The saved quantity comes from the local store, not from the response.
                    String fav = SplashActivity.sharedInstance.getCartQuantity(l1Object.getString("pk"));
                    // Writes the server's is_favourite value for this pk into the local store.
                    SplashActivity.sharedInstance.setFavStatus(l1Object.getString("is_favourite"), l1Object.getString("pk"));
                    if (!fav.equals("0")) {
                        product.setQty(fav);
                    } else {
                        product.setQty("0");
                    }
                    fragment.products.add(product);
                }

                // Post results to the main thread
                if (fragment.getActivity() != null) {
                    fragment.activity.runOnUiThread(new ShowProductsRunnable(this));
                }
            } catch (JSONException ex) {
                Log.e("", "error in getting response get request with query string okhttp");
                onFailure(call, new IOException(ex));
            }
        } else {
            fragment.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // nothing to do
                }
            });
            onFailure(call, new IOException("HTTP " + response.code()));
        }
    }
}
