/*
 * Receives one page of products for ProductListFragment3 on OkHttp's background thread and turns
 * it into UI work. A 200 or 201 response is parsed into a new product list. Its count and next
 * fields update the fragment's paging state, brand facets may fill the activity's shared list, and
 * PageUpdateProductsRunnable is posted to show the page. A parse error or another status posts
 * PageHideLoadingRunnable and PageShowErrorRunnable only for page 1. A network failure hides the
 * placeholder for page 1 and shows the error banner for any page.
 */
package app.recipes;

import android.util.Log;

import com.soltelio.choithramsnew.SplashActivity;
import com.soltelio.choithramsnew.ViewPager_Activity;

import models.BrandItem;
import models.Product;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ProductPageCallback implements Callback {
    final ProductListFragment3 fragment;
    /**
     * The page this call was made for; the posted runnables read it to choose between building the
     * list and appending to it.
     */
    final int pageNumber;

    ProductPageCallback(ProductListFragment3 fragment, int pageNumber) {
        this.fragment = fragment;
        this.pageNumber = pageNumber;
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Read once before the status check, because a response body can only be consumed once.
        String mMessage = response.body().string();
        if (response.code() == 200 || response.code() == 201) {
            try {
                JSONObject jsonObject = new JSONObject(mMessage);
                ProductListFragment3.totalCount = jsonObject.getString("count");
                // Paging continues while the response's next field is a non-empty string; an empty
                // one clears hasMorePages.
                fragment.hasMorePages = !jsonObject.getString("next").equals("");
                JSONArray jsonArray = jsonObject.getJSONArray("results");
                JSONObject facetObject = jsonObject.getJSONObject("facets");
                JSONArray jsonArray1 = facetObject.getJSONArray("brand");
                // A new list for each response means fragment.products holds only this page, and
                // the update runnable appends it for later pages.
                fragment.products = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    Product product = new Product();
                    product.setPk(jsonObject1.getString("pk"));
                    product.setIsAvailable(jsonObject1.getString("is_available"));
                    product.setUrl(jsonObject1.getString("url"));
                    product.setName(jsonObject1.getString("title"));
                    product.setPriceOld(jsonObject1.getString("before_offer_price"));
                    product.setOnOffer(jsonObject1.getString("on_offer"));
                    product.setUom(jsonObject1.getString("uom"));
                    // Optional fields: a null image_thumbnail leaves the image URL unset, and a
                    // null rating is stored as "0".
                    if (!jsonObject1.isNull("image_thumbnail")) {
                        product.setImageUrl(jsonObject1.getJSONObject("image_thumbnail").getString("url"));
                    }
                    if (!jsonObject1.isNull("rating")) {
                        product.setStarRating(jsonObject1.getString("rating"));
                    } else {
                        product.setStarRating("0");
                    }
                    product.setMinQty(jsonObject1.getString("minimum_quantity"));
                    product.setFavourite(jsonObject1.getString("is_favourite"));
                    product.setMaxQty(jsonObject1.getString("maximum_quantity"));
                    product.setHint(jsonObject1.getString("hint"));
                    product.setOrigin(jsonObject1.getString("origin_country_code"));
                    product.setIsOrganic(jsonObject1.getString("is_organic"));
                    // The product's quantity, stored as text, copies what the cart already holds
                    // for this pk.
                    String qty = SplashActivity.sharedInstance.getCartQuantity(jsonObject1.getString("pk"));
                    if (!qty.equals("0")) {
                        product.setQty(qty);
                    } else {
                        product.setQty("0");
                    }
                    // Products with a null price are dropped. Only priced items join the page and
                    // have their favourite state recorded, so a page can hold fewer than its 15
                    // rows.
                    if (!jsonObject1.isNull("price")) {
                        product.setPriceNew(jsonObject1.getString("price"));
                        fragment.products.add(product);
                        SplashActivity.sharedInstance.setFavStatus(jsonObject1.getString("is_favourite"), jsonObject1.getString("pk"));
                    }
                }
                // Brand facets go into the activity's static cartItems only while that list is
                // empty, so later pages add no duplicates. Brands with an empty name are skipped,
                // and each brand starts unselected.
                if (ViewPager_Activity.cartItems.size() == 0 && jsonArray1.length() > 0) {
                    for (int i = 0; i < jsonArray1.length(); i++) {
                        JSONObject jsonObject1 = jsonArray1.getJSONObject(i);
                        BrandItem brandItem = new BrandItem();
                        brandItem.setName(jsonObject1.getString("name"));
                        brandItem.setCount(jsonObject1.getString("count"));
                        brandItem.setSelected("false");
                        if (!jsonObject1.getString("name").equals("")) {
                            ViewPager_Activity.cartItems.add(brandItem);
                        }
                    }
                }
                if (fragment.activity != null) {
                    fragment.activity.runOnUiThread(new PageUpdateProductsRunnable(this));
                }
            } catch (JSONException e) {
                Log.e("", "error in getting response get request with query string okhttp");
                // A parse error on page 1 replaces the placeholder with the error banner; on later
                // pages it is only logged.
                if (pageNumber == 1 && fragment.activity != null) {
                    fragment.activity.runOnUiThread(new PageHideLoadingRunnable(this));
                    fragment.activity.runOnUiThread(new PageShowErrorRunnable(this, String.valueOf(e.getMessage())));
                }
            }
        } else {
            if (pageNumber == 1) {
                fragment.activity.runOnUiThread(new PageHideLoadingRunnable(this));
                // For example, a 500 response on page 1 shows "Request failed: 500".
                fragment.activity.runOnUiThread(new PageShowErrorRunnable(this, "Request failed: " + response.code()));
            }
            fragment.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        String mMessage = String.valueOf(e.getMessage());
        if (pageNumber == 1) {
            fragment.activity.runOnUiThread(new PageHideLoadingRunnable(this));
        }
        Log.w("failure Response", mMessage);
        fragment.activity.findViewById(android.R.id.content);
        String errorText = mMessage;
        // This one host-resolution message becomes a connectivity hint. Any other message is shown
        // as is, and a missing message shows as "null".
        if (mMessage.equals("Unable to resolve host \"www.shop.example\": No address associated with hostname")) {
            errorText = "Check your internet connection";
        }
        String finalErrorText = errorText;
        fragment.activity.runOnUiThread(new PageShowErrorRunnable(this, finalErrorText));

    }
}
