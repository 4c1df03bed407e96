/*
 * Handles the asynchronous HTTP reply to one search request for a single page. A successful reply
 * is parsed into the fragment's products, totalCount, suggestion and hasMorePages, and it fills
 * the brand and category facet lists in ProductSearchFragment when they are empty. It then posts
 * ResultsUpdateRunnable to the UI thread to render the page. Failures and other statuses show a
 * message through SuggestionBannerRunnable. Only page 1 dismisses the progress dialog, because
 * only page 1 opened it. OkHttp runs these callbacks on a background thread, so every view change
 * here goes through runOnUiThread.
 */
package app.recipes;

import android.util.Log;

import com.soltelio.choithramsnew.SplashActivity;

import models.BrandItem;
import models.Category;
import models.Product;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ProductSearchCallback implements Callback {
    /**
     * The page this request fetched. Page 1 means a fresh search whose results replace the list,
     * and any higher page is appended to the existing adapter.
     */
    final int page;

    @Override
    public void onFailure(Call call, IOException exception) {
        // String.valueOf turns a null message into the text "null", so the equals check below
        // cannot throw.
        String val = String.valueOf(exception.getMessage());
        // search opened the progress dialog only for page 1, so only page 1 closes it here.
        if (page == 1) {
            fragment.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SearchResultsFragment.progressDialog.getDialog().dismiss();

                }
            });
        }
        Log.w("failure Response", val);
        // A host-resolution failure for the search host is replaced with a connectivity hint, and
        // every other message is shown unchanged.
        if(val.equals("Unable to resolve host \"www.store.example\": No address associated with hostname")){
            val = "Check your internet connection";
        }
        final String finalVal = val;
        // The message appears in the sliding alert banner, which hides itself two seconds later.
        fragment.activity.runOnUiThread(new SuggestionBannerRunnable(this, finalVal));
    }

    /**
     * Keeps the fragment whose fields the reply fills, and the page number that decides between
     * replacing and appending.
     */
    ProductSearchCallback(SearchResultsFragment searchResultsFragment, int i) {
                fragment = searchResultsFragment;
        page = i;
    }

    /**
     * The target fragment. Its products, counts and flags are written here on the network thread
     * and read later by ResultsUpdateRunnable on the UI thread.
     */
    final SearchResultsFragment fragment;

    @Override
    public void onResponse(Call call, Response response) throws IOException {
                // The body is read once before the status is checked. Only 200 and 201 are parsed;
                // for any other status page 1 dismisses its progress dialog and shows an error.
                String finalapiresponse = response.body().string();
                if(response.code()==200 ||response.code()==201 )
                {
                    try {
                        JSONObject jsonObject = new JSONObject(finalapiresponse);
                        // getString throws JSONException when a key is missing, which abandons the
                        // whole parse and jumps to the catch below. For a JSON null it returns the
                        // text "null" instead of throwing.
                        fragment.totalCount = jsonObject.getString("count");
                        fragment.suggestion = jsonObject.getString("suggestion");

                        // Only an empty next value ends paging. Any other value, including the
                        // text "null" that getString returns for a JSON null, leaves hasMorePages
                        // true.
                        String nxt = jsonObject.getString("next");
                        if(nxt.equals("")){
                            fragment.hasMorePages = false;
                        }else{
                            fragment.hasMorePages = true;
                        }
                        // The facets are read before the results loop, so a reply without them
                        // fails before any product is built.
                        JSONObject facet_Object = jsonObject.getJSONObject("facets");
                        JSONArray brandArray = facet_Object.getJSONArray("brand");
                        JSONArray categoryArray = facet_Object.getJSONArray("category");

                        JSONArray jsonArray = jsonObject.getJSONArray("results");
                        // A new list is made for each reply, so products holds only this page.
                        // ResultsUpdateRunnable then either shows it as the whole list or appends
                        // it to the adapter.
                        fragment.products = new ArrayList<>();
                        for (int i = 0, size = jsonArray.length(); i < size; i++) {
                            JSONObject objectInArray = jsonArray.getJSONObject(i);

                            final Product yourClass = new Product();

                            String pk = objectInArray.getString("pk");
                            String is_available = objectInArray.getString("is_available");
                            String imgurl = objectInArray.getString("url");
                            String title = objectInArray.getString("title");
                            String price = objectInArray.getString("price");
                            String beforeOfferPrice = objectInArray.getString("before_offer_price");
                            String onOffer = objectInArray.getString("on_offer");
                            String uom = objectInArray.getString("uom");
                            String img;
                            // isNull is true for a missing key as well as a JSON null, and in that
                            // case the product gets no image URL.
                            if (!objectInArray.isNull("image_thumbnail")) {
                                JSONObject img_obj = objectInArray.getJSONObject("image_thumbnail");
                                img = img_obj.getString("url");
                                yourClass.setImageUrl(img);
                            }

                            // A missing or null rating is stored as "0".
                            if (!objectInArray.isNull("rating")) {
                                String  rating= objectInArray.getString("rating");
                                yourClass.setStarRating(rating);
                            }
                            else{
                                yourClass.setStarRating("0");
                            }
                            String min = objectInArray.getString("minimum_quantity");
                            String is_fav = objectInArray.getString("is_favourite");
                            String max = objectInArray.getString("maximum_quantity");
                            String hint = objectInArray.getString("hint");
                            String origin_country_code = objectInArray.getString("origin_country_code");
                            String is_organic = objectInArray.getString("is_organic");

                            // The quantity that SplashActivity.sharedInstance holds for this pk is
                            // copied onto the product, and the reply's favourite flag for the same
                            // pk is passed back to that instance.
                            String savedValue = SplashActivity.sharedInstance.getCartQuantity(objectInArray.getString("pk"));
                            SplashActivity.sharedInstance.setFavStatus(objectInArray.getString("is_favourite"), objectInArray.getString("pk"));

                            yourClass.setPk(pk);
                            yourClass.setIsAvailable(is_available);
                            yourClass.setUrl(imgurl);
                            yourClass.setName(title);
                            yourClass.setPriceNew(price);
                            yourClass.setPriceOld(beforeOfferPrice);
                            yourClass.setOnOffer(onOffer);
                            yourClass.setUom(uom);
                            if (!savedValue.equals("0")) {
                                yourClass.setQty(savedValue);
                            } else {
                                yourClass.setQty("0");
                            }
                            yourClass.setMinQty(min);
                            yourClass.setFavourite(is_fav);
                            yourClass.setMaxQty(max);
                            yourClass.setHint(hint);
                            yourClass.setOrigin(origin_country_code);
                            yourClass.setIsOrganic(is_organic);

                            // A product is kept only if none of these eight fields came back as
                            // the text "null", which is how getString renders a JSON null. For
                            // example, a result with "price": null is dropped. Rating and
                            // thumbnail are not checked here because they were handled above.
                            if(!yourClass.getPk().equals("null")&&!yourClass.getIsAvailable().equals("null")&&!yourClass.getUrl().equals("null")&&!yourClass.getName().equals("null")&&!yourClass.getPriceNew().equals("null")&&!yourClass.getPriceOld().equals("null")&&!yourClass.getOnOffer().equals("null")&&!yourClass.getUom().equals("null")) {
                                fragment.products.add(yourClass);
                            }
                        }

                        // Brand facets fill ProductSearchFragment.barcodes only while it is empty, so
                        // later pages keep the existing list and its checked states. Brands with
                        // empty names are skipped.
                        if (ProductSearchFragment.barcodes.size() == 0) {
                            if (brandArray.length() > 0) {
                                for (int i = 0, size = brandArray.length(); i < size; i++) {
                                    JSONObject objectInArray = brandArray.getJSONObject(i);
                                    BrandItem item = new BrandItem();
                                    item.setName(objectInArray.getString("name"));
                                    item.setCount(objectInArray.getString("count"));
                                    item.setSelected("false");
                                    if(!objectInArray.getString("name").equals("")) {
                                        ProductSearchFragment.barcodes.add(item);
                                    }
                                }
                            }
                        }

                        // Like the brands, categories are loaded only into an empty sections list.
                        // Unlike the brands, categories with empty names are kept.
                        if (ProductSearchFragment.sections.size() == 0) {
                            ProductSearchFragment.sections = new ArrayList<>();
                            for (int i = 0, size = categoryArray.length(); i < size; i++) {
                                JSONObject objectInArray = categoryArray.getJSONObject(i);
                                Category category = new Category();
                                category.setPk(objectInArray.getString("id"));
                                category.setName(objectInArray.getString("name"));
                                category.setCount(objectInArray.getString("count"));
                                category.setSelected("false");

                                ProductSearchFragment.sections.add(category);
                            }
                        }

                // The page has been parsed on the network thread, and drawing it is handed to the
                // UI thread. The handoff is skipped when the fragment no longer has an activity.
                if (fragment.activity != null) fragment.activity.runOnUiThread(new ResultsUpdateRunnable(this));

                    } catch (JSONException e) {
                        // A malformed reply is only logged, and no banner or UI update is posted.
                        Log.e("","error in getting response get request with query string okhttp");
                    }
                }
                else if (page == 1) {
                    // For any other status only page 1 reacts: it closes its dialog and shows a
                    // generic message. Later pages post nothing.
                    fragment.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SearchResultsFragment.progressDialog.getDialog().dismiss();
                        }
                    });
                    fragment.activity.runOnUiThread(new SuggestionBannerRunnable(this, "Something went wrong"));
                }
    }
}
