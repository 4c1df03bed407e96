/*
 * Handles the OkHttp result for one page of the product grid, started by
 * ProductGridFragment2.loadProducts and called on an OkHttp thread rather than the UI thread. A
 * 200 or 201 body is parsed into a new Product list stored in the fragment's products field, and
 * ProductsLoadedRunnable then puts that list into the grid on the UI thread. Other statuses show
 * the raw body in a bottom sheet via ShowSheetRunnable. Network failures show the shared alert
 * banner via GridErrorBannerRunnable. The page number decides whether the page-1 progress dialog
 * must be dismissed on an error path.
 */
package app.recipes;

import android.util.Log;

import models.Product;

import com.soltelio.choithramsnew.SplashActivity;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GridProductsCallback implements Callback {
    /**
     * Page this response belongs to. Page 1 is the only one that showed the progress dialog, and
     * the only one for which ProductsLoadedRunnable creates the adapter.
     */
    final int page;
    final ProductGridFragment2 fragment;
    GridProductsCallback(ProductGridFragment2 fragment, int page){
        this.fragment= fragment;
        this.page = page;
    }

    @Override
    public void onResponse(Call httpCall, Response response) throws IOException {
        // The body is read once, before the status check, so both the JSON path and the error
        // sheet use the same string.
        final String mMessage = response.body().string();
        if(response.code() == 200 || response.code() == 201) {
            try {
                JSONObject jobj = new JSONObject(mMessage);
                JSONArray jarrresults = jobj.getJSONArray("results");
                // A new list replaces the previous page's products, so the field holds only the
                // page parsed here; ProductsLoadedRunnable appends it to the adapter for pages
                // after 1.
                fragment.products = new ArrayList<>();
                for(int i = 0; jarrresults.length()>i;i++){
                    JSONObject jobjresults = jarrresults.getJSONObject(i);
                    // Every key read below must be present, and "image" and "image_thumbnail" must
                    // be objects. Otherwise JSONException drops the whole page.
                    Product category = new Product();
                    category.setPk(jobjresults.getString("pk"));
                    category.setUrl(jobjresults.getString("url"));
                    category.setIsAvailable(jobjresults.getString("is_available"));
                    category.setName(jobjresults.getString("title"));
                    category.setPriceNew(jobjresults.getString("price"));
                    category.setPriceOld(jobjresults.getString("before_offer_price"));
                    category.setOnOffer(jobjresults.getString("on_offer"));
                    category.setImageUrl(jobjresults.getJSONObject("image_thumbnail").getString("url"));
                    category.setUom(jobjresults.getString("uom"));
                    // This overwrites the thumbnail URL set a few lines above, so the product ends
                    // up with the "image" URL.
                    category.setImageUrl(jobjresults.getJSONObject("image").getString("url"));
                    category.setMinQty(jobjresults.getString("minimum_quantity"));
                    category.setMaxQty(jobjresults.getString("maximum_quantity"));
                    category.setFavourite(jobjresults.getString("is_favourite"));
                    // The minimum_quantity read above is replaced with "1", so every product
                    // parsed here stores a minimum of 1.
                    category.setMinQty("1");
                    // The card's quantity comes from the cart quantity looked up by pk; for
                    // example, a returned "3" gives qty "3". The next line also records the
                    // server's favourite flag for this pk in the same shared instance.
                    String qtys = SplashActivity.sharedInstance.getCartQuantity(jobjresults.getString("pk"));
                    SplashActivity.sharedInstance.setFavStatus(jobjresults.getString("is_favourite"),jobjresults.getString("pk"));
                    if(!qtys.equals("0")){
                        category.setQty(qtys);
                    }else{
                        category.setQty("0");
                    }
                    fragment.products.add(category);
                }
                // When the fragment is detached, getActivity() is null and the UI update is
                // skipped; the parsed list stays in products.
                if(fragment.getActivity()!=null) {
                    fragment.hostActivity.runOnUiThread(new ProductsLoadedRunnable(this));
                }

            }catch (JSONException e){
                Log.e("","error in getting response get request with query string okhttp");
                // Only page 1 opened the progress dialog in loadProducts, so only a page-1 parse
                // failure dismisses it.
                if(page == 1) {
                    fragment.hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fragment.loadingDialog.getDialog().dismiss();
                        }
                    });
                }
            }
        }else
        {
            // Any status other than 200 or 201, for example 204 or 500, shows the raw response
            // text to the user.
            fragment.hostActivity.runOnUiThread(new ShowSheetRunnable(this, mMessage));
        }

    }

    @Override
    public void onFailure(Call httpCall, IOException e) {
        // String.valueOf turns a null exception message into "null", so the equals check below
        // cannot throw.
        String mMessage = String.valueOf(e.getMessage());
        if(GridProductsCallback.this.page == 1) {
            fragment.hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fragment.loadingDialog.getDialog().dismiss();
                }
            });

        }
        Log.w("failure Response", mMessage);
        if(fragment.getActivity()!=null) fragment.getActivity().findViewById(android.R.id.content);
        String msg ="";
        // Only this exact unresolved-host message is replaced with friendlier text; any other
        // failure message is shown as it is.
        if(mMessage.equals("Unable to resolve host \"www.store.example\": No address associated with hostname")) {
            msg ="Check your internet connection";
        }else{
            msg = mMessage;
        }
        // The banner runnable shows the message and schedules its own hide 2000 ms later.
        fragment.hostActivity.runOnUiThread(new GridErrorBannerRunnable(this, msg));
    }
}
