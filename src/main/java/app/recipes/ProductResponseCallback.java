/*
 * Handles the reply to one page request made by loadProducts, on OkHttp's background thread. For
 * status 200 or 201 it parses the JSON. It stores "count" in the static totalCount and turns
 * "next" into hasNextPage. For special and seasonal listings it collects brand facets into
 * ViewPager_Activity.cartItems. It builds one Product per result in a fresh fragment.products
 * list, then posts UpdateProductsRunnable to the UI thread. A JSON error or any other status posts
 * HideLoadingRunnable. A transport failure hides the first-page placeholder and posts a
 * ShowMessageRunnable banner.
 */
package app.recipes;

import android.util.Log;

import models.BrandItem;
import models.Product;

import com.soltelio.choithramsnew.SplashActivity;
import com.soltelio.choithramsnew.ViewPager_Activity;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ProductResponseCallback implements Callback {
    ProductListingFragment fragment;

    /**
     * Page number of the request this callback answers; 1 means the reply starts a new list.
     */
    int page;  ProductResponseCallback(ProductListingFragment fragment,int  page){
        this.fragment=fragment;
        this.page=page;
    }
    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Read once into a string here, as OkHttp allows only one read of a response body.
        String jsonData = response.body().string();
        if (response.code() == 200 || response.code() == 201) {// only a successful response from the server is parsed
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(jsonData);
                ProductListingFragment.totalCount = jsonObject.getString("count");
                // Only an exact empty string in "next" ends paging; any other value keeps
                // hasNextPage true.
                if (jsonObject.getString("next").equals("")) {
                    //next page not availible, set has next page as false
                    fragment.hasNextPage = false;
                }
                else{
                    fragment.hasNextPage = true;
                }
                JSONArray resultArray = jsonObject.getJSONArray("results");
                if (ProductListingFragment.slug.equals("special") || ProductListingFragment.slug.equals("seasonal")) {
                    JSONArray brand = jsonObject.getJSONObject("facets").getJSONArray("brand");
                    // Brand facets are added only while cartItems is empty, so the first parsed
                    // reply fills the filter list and later pages add no duplicates; entries with
                    // an empty name are skipped.
                    if (ViewPager_Activity.cartItems.size() == 0) {
                        if (brand.length() > 0) {
                            for (int j = 0; j < brand.length(); j++) {
                                JSONObject ms = brand.getJSONObject(j);
                                BrandItem brandItem = new BrandItem();
                                brandItem.setName(ms.getString("name"));
                                brandItem.setCount(ms.getString("count"));
                                brandItem.setSelected("false");

                                if (!ms.getString("name").equals(""))
                                    ViewPager_Activity.cartItems.add(brandItem);
                            }


                        }
                    }


                }

                // A fresh list for each reply holds only this page's products.
                fragment.products = new ArrayList<>();
                for (int i = 0; i < resultArray.length(); i++) {

                    JSONObject jsonObjectTitle = resultArray.getJSONObject(i);

                    Product productlinear = new Product();
                    productlinear.setPk(jsonObjectTitle.getString("pk"));
                    productlinear.setIsAvailable(jsonObjectTitle.getString("is_available"));
                    productlinear.setUrl(jsonObjectTitle.getString("url"));
                    productlinear.setName(jsonObjectTitle.getString("title"));
                    productlinear.setPriceOld(jsonObjectTitle.getString("before_offer_price"));
                    productlinear.setOnOffer(jsonObjectTitle.getString("on_offer"));
                    if (!jsonObjectTitle.isNull("image")) {
                        JSONObject jsonobject = jsonObjectTitle.getJSONObject("image");
                        productlinear.setImageUrl(jsonobject.getString("url"));
                    }
                    if (!jsonObjectTitle.isNull("rating")) {
                        productlinear.setStarRating(jsonObjectTitle.getString("rating"));
                    } else {
                        productlinear.setStarRating("0");
                    }
                    productlinear.setUom(jsonObjectTitle.getString("uom"));
                    productlinear.setMinQty(jsonObjectTitle.getString("minimum_quantity"));
                    productlinear.setMaxQty(jsonObjectTitle.getString("maximum_quantity"));
                    productlinear.setFavourite(jsonObjectTitle.getString("is_favourite"));
                    productlinear.setHint(jsonObjectTitle.getString("hint"));
                    productlinear.setOrigin(jsonObjectTitle.getString("origin_country_code"));
                    productlinear.setIsOrganic(jsonObjectTitle.getString("is_organic"));
                    if(!jsonObjectTitle.isNull("offer_title")){
                        // Brackets, parentheses and braces are removed and only the text before
                        // the first comma is kept; for example "[X, Y]" becomes "X".
                        String value=jsonObjectTitle.getString("offer_title").toString().replaceAll("[\\[\\](){}]","");
                        if (value.contains(",")) {
                            value = (jsonObjectTitle.getString("offer_title").toString().replaceAll("[\\[\\](){}]","")).split(",")[0].toString();
                            productlinear.setOfferLabel(value);
                        } else {
                            value = jsonObjectTitle.getString("offer_title").toString().replaceAll("[\\[\\](){}]", "");
                            productlinear.setOfferLabel(value);

                        }
                    }
                    else
                        productlinear.setOfferLabel("");



                    // Quantity comes from the stored cart for this pk, so rows show what is
                    // already in the cart.
                    String cartQimage = SplashActivity.sharedInstance.getCartQuantity(jsonObjectTitle.getString("pk"));
                    if (!cartQimage.equals("0")) {
                        productlinear.setQty(cartQimage);
                    } else {
                        productlinear.setQty("0");
                    }

                    // Products whose price is null are left out of the page and their favourite
                    // status is not stored, so a page can hold fewer rows than its results.
                    if (!jsonObjectTitle.isNull("price")) {
                        productlinear.setPriceNew(jsonObjectTitle.getString("price"));

                        fragment.products.add(productlinear);

                        SplashActivity.sharedInstance.setFavStatus(jsonObjectTitle.getString("is_favourite"), jsonObjectTitle.getString("pk"));

                    }

                }

                if (fragment.activity != null) {
                    fragment.activity.runOnUiThread(new UpdateProductsRunnable(this));
                }

            } catch (JSONException e) {

                // A missing or mistyped field ends the parse and clears the loading placeholder;
                // the products parsed so far are not shown, and filterOpen stays set.
                Log.e("", "error in getting response get request with query string okhttp");
                if (fragment.activity != null) {
                    fragment.activity.runOnUiThread(new HideLoadingRunnable(this));
                }

            }


        } else {
            fragment.activity.runOnUiThread(new HideLoadingRunnable(this));
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        String error = String.valueOf(e.getMessage());

        // Only page 1 shows the placeholder, so only its failure needs to hide it.
        if (page == 1) {
            fragment.activity.runOnUiThread(new HideLoadingOnFailureRunnable(this));
        }

        Log.w("failure Response", error);
        fragment.activity.findViewById(android.R.id.content);
       String alerttest=error;
        // This exact host-resolution message is replaced with a connectivity hint; any other
        // message is shown as it is.
        if ((error).equals("Unable to resolve host \"www.store.example\": No address associated with hostname")){

            alerttest="Check your internet connection";

        }

        fragment.activity.runOnUiThread(new ShowMessageRunnable(this, alerttest));

    }
}
