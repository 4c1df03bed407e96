/*
 * Receives one page of products from loadProducts on an OkHttp background thread. A 200 or 201
 * body is parsed into a new list in the fragment's products field, which is handed to
 * UpdateProductListRunnable on the UI thread. Other status codes show the body in a bottom sheet,
 * and network or parse failures show the alert banner. page tells page one, which owns the loading
 * dialog, apart from later pages.
 */
package app.recipes;

import android.util.Log;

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

class ProductListResponseCallback
        implements Callback {
    final ProductListFragment2 fragment;

    /**
     * The page number this response answers; 1 means the dialog must be dismissed and the adapter
     * built anew.
     */
    final int page;

    ProductListResponseCallback(ProductListFragment2 fragment, int page) {
        this.fragment = fragment;
        this.page = page;
    }

    public void onFailure(Call call, IOException e) {
        String failed = String.valueOf(e.getMessage());
        // Dismissed before the banner is shown, so a failed first page doesn't leave the dialog
        // up.
        dismissFirstPageDialog();
        Log.w("failure Response", failed);
        if (this.fragment.getActivity() != null)
            this.fragment.getActivity().findViewById(android.R.id.content);
        if (failed.equals("Unable to resolve host \"www.store.example\": No address associated with hostname"))
            failed = "Check your internet connection";
        String finalFailed = failed;
        this.fragment.activity.runOnUiThread(new ShowErrorRunnable(this, finalFailed));
    }

    public void onResponse(Call call, Response response) throws IOException {
        // Read once, before the status check, because both branches need the body and it can be
        // consumed only once.
        String respContant = (response.body()).string();
        if (response.code() == 200 || response
                .code() == 201) {
            try {
                JSONObject jsonObject = new JSONObject(respContant);
                JSONArray jsonArray = jsonObject.getJSONArray("results");
                // A fresh list for each page, holding only this page's items, which the runnable
                // then either sets or appends.
                this.fragment.products = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    Product product = new Product();
                    product.setPk(jsonObject1.getString("pk"));
                    product.setUrl(jsonObject1.getString("url"));
                    product.setIsAvailable(jsonObject1.getString("is_available"));
                    product.setName(jsonObject1.getString("title"));
                    product.setPriceNew(jsonObject1.getString("price"));
                    product.setPriceOld(jsonObject1.getString("before_offer_price"));
                    product.setOnOffer(jsonObject1.getString("on_offer"));
                    JSONObject imageObject = jsonObject1.getJSONObject("image_thumbnail");
                    product.setImageUrl(imageObject.getString("url"));
                    product.setUom(jsonObject1.getString("uom"));
                    imageObject = jsonObject1.getJSONObject("image");
                    // The full image URL overwrites the thumbnail URL set above, so the product
                    // ends up with the image URL.
                    product.setImageUrl(imageObject.getString("url"));
                    product.setMinQty(jsonObject1.getString("minimum_quantity"));
                    product.setMaxQty(jsonObject1.getString("maximum_quantity"));
                    product.setFavourite(jsonObject1.getString("is_favourite"));
                    // The server's minimum quantity, set above, is overwritten here with "1".
                    product.setMinQty("1");
                    // Read the stored value before storing the server's favourite flag
                    String favstring = SplashActivity.sharedInstance.getCartQuantity(jsonObject1.getString("pk"));
                    SplashActivity.sharedInstance.setFavStatus(jsonObject1.getString("is_favourite"), jsonObject1.getString("pk"));
                    // The quantity is the cart quantity stored for this pk, so items already in
                    // the cart show their count.
                    if (!favstring.equals("0")) {
                        product.setQty(favstring);
                    } else {
                        product.setQty("0");
                    }
                    this.fragment.products.add(product);
                }
                // The UI update is posted only while the fragment is attached.
                if (this.fragment.getActivity() != null)
                    this.fragment.activity.runOnUiThread(new UpdateProductListRunnable(this));
            } catch (JSONException e) {
                Log.e("", "error in getting response get request with query string okhttp");
                // Cleared so that scrolling can request again; onFailure then dismisses the
                // page-one dialog and shows "Unable to load products" in the banner.
                this.fragment.isLoading = false;
                onFailure(call, new IOException("Unable to load products"));
            }
        } else {
            dismissFirstPageDialog();
            this.fragment.activity.runOnUiThread(new ShowErrorSheetRunnable(this, respContant));
        }
    }

    /** Page 1 showed the loading dialog, so only page 1 dismisses it. */
    private void dismissFirstPageDialog() {
        if (this.page == 1) {
            this.fragment.activity.runOnUiThread(new Runnable() {
                public void run() {
                    ProductListFragment2.loadingDialog.getDialog().dismiss();
                }
            });
        }
    }
}
