/*
 * Turns one reply of the list-products request into Product objects and parallel static entries on
 * WishlistFragment2, then posts the UI work. Success posts WishlistUpdateListRunnable; a network
 * or parse failure posts WishlistShowMessageRunnable; any other status posts
 * WishlistErrorSheetRunnable. OkHttp calls these methods on a background thread, so every view
 * change is sent through runOnUiThread. The page-1 paths also dismiss the loading dialog that
 * loadProducts showed.
 */
package app.recipes;

import android.util.Log;

import com.soltelio.choithramsnew.SplashActivity;

import models.Product;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.Callback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the response for one page of list products. A pageNumber of 1 decides whether the dialog
 * is dismissed, and whether WishlistUpdateListRunnable builds a new adapter or appends to the existing
 * one.
 */
class WishlistProductsCallback implements Callback {
        final WishlistFragment2 fragment;
        /**
         * The page number given to loadProducts; only the value 1 changes behaviour here and in
         * WishlistUpdateListRunnable.
         */
        final int pageNumber;
        WishlistProductsCallback(WishlistFragment2 fragment,int page){
                this.fragment = fragment;
                pageNumber = page;
        }

        @Override
        public void onFailure(Call call, IOException e) {
                // String.valueOf turns a null exception message into the text "null", so the
                // equals check below cannot throw.
                final String myResponse = String.valueOf(e.getMessage());
                if (pageNumber == 1) {
                        fragment.activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                        WishlistFragment2.loadingDialog.getDialog().dismiss();


                                }
                        });
                }

                Log.w("failure Response", myResponse);

                String message = myResponse;

                // One exact host-resolution message becomes a connection hint; every other failure
                // text is shown as it is.
                if (myResponse.equals("Unable to resolve host \"www.shop.example\": No address associated with hostname")) {

                        message = "Check your internet connection";

                } else {
                        message = myResponse;

                }


                fragment.activity.runOnUiThread(new WishlistShowMessageRunnable(this, message));


        }


        @Override
        public void onResponse(Call call, final Response response) throws IOException {
                // The body is read once, before the status check, because the error sheet also
                // needs it.
                final String myResponse = response.body().string();

                // Only 200 and 201 are parsed; any other status shows the raw body in a bottom
                // sheet.
                if (response.code() == HttpURLConnection.HTTP_OK || response.code() == HttpURLConnection.HTTP_CREATED) {
                        try {
                                JSONObject jsonObject = new JSONObject(myResponse);

                                // Only an empty next string ends paging; any other value, such as
                                // a URL, keeps hasNextPage true. A missing key throws and takes
                                // the parse-error path.
                                if (jsonObject.getString("next").equals("")) {
                                        fragment.hasNextPage = false;
                                } else {
                                        fragment.hasNextPage = true;
                                }
                                JSONArray jsonArray = jsonObject.getJSONArray("results");
                                // products is replaced on every reply, so on later pages it holds
                                // only that reply's items, which WishlistUpdateListRunnable then
                                // appends.
                                fragment.products = new ArrayList<>();
                                // The shared instance is cleared before this reply's favourite
                                // states are recorded through setFavStatus, one call per result.
                                SplashActivity.sharedInstance.clearCart();
                                for (int i = 0; i < jsonArray.length(); i++) {

                                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                        Product Products = new Product();
                                        // Each result wraps a product object plus the list entry's
                                        // own quantity, which is read from the outer object.
                                        JSONObject jsonObject2 = jsonObject1.getJSONObject("product");
                                        Products.setPk(jsonObject2.getString("pk"));
                                        Products.setIsAvailable(jsonObject2.getString("is_available"));
                                        Products.setUrl(jsonObject2.getString("url"));
                                        Products.setName(jsonObject2.getString("title"));
                                        Products.setPriceOld(jsonObject2.getString("before_offer_price"));
                                        Products.setOnOffer(jsonObject2.getString("on_offer"));
                                        Products.setUom(jsonObject2.getString("uom"));
                                        // The image is optional; a null image_original leaves the
                                        // product's image URL unset.
                                        if (!jsonObject2.isNull("image_original")) {
                                                JSONObject jsonObject3 = jsonObject2.getJSONObject("image_original");

                                                Products.setImageUrl(jsonObject3.getString("url"));
                                        }

                                        Products.setMinQty(jsonObject2.getString("minimum_quantity"));
                                        Products.setMaxQty(jsonObject2.getString("maximum_quantity"));
                                        Products.setFavourite(jsonObject2.getString("is_favourite"));


                                        // The list quantity becomes the product's quantity, and
                                        // every product starts selected, so a send includes it
                                        // unless it is deselected.
                                        Products.setQty(jsonObject1.getString("quantity"));
                                        Products.setIsSelected("true");


                                        // The parallel lists get one entry for every result, with
                                        // an empty string when there is no image. This keeps the
                                        // same index pointing at the same product in each list.
                                        WishlistFragment2.quantities.add(jsonObject1.getString("quantity"));
                                        WishlistFragment2.productIds.add(jsonObject2.getString("pk"));
                                        if (!jsonObject2.isNull("image_original")) {
                                                WishlistFragment2.imageUrls.add(jsonObject2.getJSONObject("image_original").getString("url"));
                                        } else {
                                                WishlistFragment2.imageUrls.add("");
                                        }

                                        WishlistFragment2.titles.add(jsonObject2.getString("title"));
                                        WishlistFragment2.listQuantities.add(jsonObject1.getString("quantity"));
                                        WishlistFragment2.favourites.add(jsonObject2.getString("is_favourite"));
                                        WishlistFragment2.basketQuantities.add(jsonObject1.getString("quantity"));
                                        WishlistFragment2.prices.add(jsonObject2.getString("price"));
                                        SplashActivity.sharedInstance.setFavStatus(jsonObject2.getString("is_favourite"), jsonObject2.getString("pk"));

                                        if (Products.getIsSelected().equals("false")) {
                                        }
                                        // Only products with a non-null price reach the adapter
                                        // list. For example, three results with one null price
                                        // give parallel lists of size 3 but a products list of
                                        // size 2.
                                        if (!jsonObject2.isNull("price")) {
                                                Products.setPriceNew(jsonObject2.getString("price"));
                                                fragment.products.add(Products);
                                        }
                                }
                                // The UI update is skipped when the fragment has no activity set.
                                if (fragment.activity != null) {
                                        fragment.activity.runOnUiThread(new WishlistUpdateListRunnable(this));
                                }


                        } catch (JSONException e) {
                                // A parse error is logged, the page 1 dialog is dismissed, a
                                // message is shown and loading is cleared.
                                Log.e("", "error in getting response get request with query string okhttp");
                                if (fragment.activity != null) {
                                        if (pageNumber == 1) {
                                                fragment.activity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                                WishlistFragment2.loadingDialog.getDialog().dismiss();
                                                        }
                                                });
                                        }
                                        fragment.activity.runOnUiThread(new WishlistShowMessageRunnable(this, "Something went wrong"));
                                }
                                // loading is cleared after a parse error so that scrolling can
                                // request again.
                                fragment.loading = false;
                        }
                } else {
                        if (pageNumber == 1) {
                                fragment.activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                                WishlistFragment2.loadingDialog.getDialog().dismiss();
                                        }
                                });
                        }
                        // The raw body of the failed reply becomes the sheet's text.
                        fragment.activity.runOnUiThread(new WishlistErrorSheetRunnable(this, myResponse));
                }
        }
}
