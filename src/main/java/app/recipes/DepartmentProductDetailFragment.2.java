package app.recipes;

import JavaClasses.ApiUrls;
import JavaClasses.ProgressDialogHelper;
import JavaClasses.ScrollEdgeCheck;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.cart.WishlistAdapter10;
import app.cart.WishlistAdapter3;
import models.Product;
import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.SplashActivity;
import com.soltelio.choithramsnew.ViewPager_Activity;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Product detail screen that adds or removes the displayed product in the cart and mirrors the
 * result into the listing that opened it. The static productPk, defaultQuantity, baseUrl,
 * progressDialog and badgeCount are read by the request methods and must be set before those
 * methods run.
 */
public class DepartmentProductDetailFragment extends Fragment implements ScrollEdgeCheck {

    public static String baseUrl;
    public static BottomSheetDialog progressDialog;
    public static TextView badgeCount;
    private static ProgressDialogHelper loadingDialog;
    /**
     * Used as the request path segment, and compared with each cart line's product pk to pick the
     * returned quantity.
     */
    public static String productPk = "";
    /**
     * Sent as a string in the add request's "quantity" field.
     */
    public static String defaultQuantity = "1";
    WishlistAdapter10 adapterView;
    String adapterPosition;
    String brand;
    List<String> stringList;
    String category;
    double amount;
    String brandName;
    String extraInfo;
    LinearLayout aboutLayout;
    String flavor;
    String transFatUnit;
    String priceUom;
    List<Product> alternatives;
    String vitaminDUnit;
    Product cartLine;
    String protein;
    TextView badgeText;
    ViewPager_Activity activity;
    LinearLayout nutritionLayout;
    SharedPreferences preferences;
    ImageView searchIcon;
    RecyclerView recyclerView;
    String sugarsUnit;
    String[] images;
    String cholesterolUnit;
    String proteinUnit;
    TextView storageText;
    String productName;
    ImageView cartIcon;
    Double price;
    LinearLayout ingredientsLayout;
    ImageView shareIcon;
    ImageView addWishIcon;
    TextView quantityText;
    ImageView closeIcon;
    ImageView closeIcon2;
    ImageView createIcon;
    String offerId;
    ListView listView;
    String productSize;
    String onOffer;
    String favourite;
    String productOrigin;
    String categoryLabel;
    ImageView addIcon;
    String productUnit;
    String descriptionText;
    ImageView addButton2;
    String productCode;
    ImageView helpIcon;
    String productWeight;
    String hint;
    ImageView favoriteIcon;
    String nutrition;
    EditText quantityInput;
    String currency;
    String countryCode;
    WishlistAdapter3 cartRepository;
    String adapterName;
    String cachedValue = "";
    String cachedLabel = "";
    String cartQuantity = "";
    String rating = "0";
    double totalQuantity = 0.0;
    double totalAmount = 0.0;
    private int counter = 1;
    String imageUrl = "";

    /**
     * Each time the fragment becomes visible again, the bottom navigation is hidden and the
     * keyboard is dismissed. Hiding the fragment does nothing here.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            animateVisibility(ViewPager_Activity.bottomNavigation, View.GONE);
            hideKeyboard(activity);

        }

    }
    /**
     * Only request code 100 is handled. permissions and grantResults are walked in parallel, and
     * granted entries are ignored. A denial shows the explanation dialog when the system asks for
     * a rationale; otherwise the preference is recorded instead.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == 100) {
            for (int i = 0, len = permissions.length; i < len; i++) {
                String permission = permissions[i];
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(
                            getActivity(), permission);
                    if (showRationale) {
                        showCameraPermissionDialog();
                    } else if (!showRationale) {
                        saveCameraPreference(getActivity(), "ALLOWED", true);
                    }
                }
            }
        }
    }

    /**
     * Posts defaultQuantity for productPk to the add-to-cart endpoint. On success it updates the
     * quantity label, vibration, badges and the originating listing row. The method returns before
     * the response arrives, and the callbacks run off the UI thread, so all view work is wrapped
     * in runOnUiThread.
     */
    public void addToCart() {
        // The interceptor reads TOKEN only when the request is sent. Without a stored token the
        // header becomes "Token 0".
        preferences = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

        HttpUrl.Builder urlBuilder = HttpUrl.parse(ApiUrls.addToCartUrl).newBuilder();
        urlBuilder.addPathSegment( productPk + "/");
        HttpUrl url = urlBuilder.build();

        // Every request made through this client gets the Authorization header, in the form "Token
        // <TOKEN>".
        Interceptor interceptor = chain -> {
            Request original = chain.request();
            Request.Builder requestBuilder = original.newBuilder()
                    .method(original.method(), original.body());

            requestBuilder.addHeader("Authorization", "Token " + preferences.getString("TOKEN", "0"));

            Request request = requestBuilder.build();
            return chain.proceed(request);
        };
        new OkHttpClient();
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        okHttpClientBuilder.addInterceptor(interceptor);
        okHttpClientBuilder.build();
        // The timeouts must be set before the build on the following lines, because a built client
        // keeps the settings the builder had at that moment.
        okHttpClientBuilder
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS);

        OkHttpClient client = okHttpClientBuilder.build();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("quantity", defaultQuantity);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // With the default quantity the body is {"quantity":"1"}.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .addHeader("Accept", "application/json")
                .addHeader("Content-Type", "application/json")
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                String errorMessage = e.getMessage().toString();
                activity.runOnUiThread(() -> {

                });

                Log.w("failure Response", errorMessage);
                activity.findViewById(android.R.id.content);

                // The message is compared by exact equality. Only this one host-resolution text is
                // replaced with the friendlier wording; every other failure message is shown as
                // is.
                if (errorMessage.equals( "Unable to resolve host \"www.store.example\": No address associated with hostname" )){
                    errorMessage = "Check your internet connection";
                }

                final String responseBody =  errorMessage ;
                activity.runOnUiThread(() -> {
                    Animation animation12 = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                    ViewPager_Activity.alertLayout.startAnimation(animation12);
                    ViewPager_Activity.alertSubText.setText(responseBody);
                    ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                    // The Handler is created inside a UI-thread block, so it posts to the main
                    // looper. The banner hides after 2000 ms, but only if it is still visible
                    // then.
                    Handler handler = new Handler();
                    handler.postDelayed(() -> {
                        if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                            Animation animation121 = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                            ViewPager_Activity.alertLayout.startAnimation(animation121);
                            ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                        }
                    }, 2000);

                });

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {

                // string() consumes the body, so it is read exactly once. It is read before the
                // status check so the error text is available to the banner.
                final String responseBody = response.body().string();
                // Only 200 and 201 count as success. Any other status shows the raw body with
                // brackets, braces and parentheses removed, so {"detail":"x"} is shown as
                // "detail":"x".
                if (response.code() != 200 && response.code() != 201) {
                    activity.findViewById(android.R.id.content);

                    activity.runOnUiThread(() -> {
                        Animation animation1 = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(animation1);
                        ViewPager_Activity.alertSubText.setText(responseBody.replaceAll("[\\[\\](){}]", ""));
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        Handler handler = new Handler();
                        handler.postDelayed(() -> {
                            if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                Animation animation12 = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                ViewPager_Activity.alertLayout.startAnimation(animation12);
                                ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                            }
                        }, 2000);


                    });
                } else {
                    try {
                        JSONObject jsonObjects = new JSONObject(responseBody);
                        alternatives = new ArrayList<>();


                        // cartQuantity is a field that starts as "" and is never reset here. If
                        // the product is not among the returned lines, it keeps the value from an
                        // earlier call. If several lines carry the same pk, the last match wins.
                        JSONArray jlinearray = jsonObjects.getJSONArray("lines");
                        String subtotal = jsonObjects.getString("subtotal_after_discounts");
                        for (int k = 0; k < jlinearray.length(); k++) {
                            JSONObject jobject = jlinearray.getJSONObject(k);
                            JSONObject productObject = jobject.getJSONObject("product");
                            if (productPk.equals(productObject.getString("pk"))) {
                                cartQuantity = jobject.getString("quantity");
                            }

                        }

                        activity.runOnUiThread(() -> {
                            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);

                            // From API 26 the VibrationEffect form is used. Both branches vibrate
                            // for 100 ms.
                            if (Build.VERSION.SDK_INT >= 26) {
                                vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE) );

                            } else {
                                // Deprecated in API 26
                                vibrator.vibrate( 100);
                            }
                            // The shared cart entry is updated with the server quantity before the
                            // label is reformatted.
                            SplashActivity.sharedInstance.setCartQuantity(productPk, cartQuantity);

                            if (priceUom.equals("ea")){
                                quantityText.setText(cartQuantity);
                            }else {
                                // For anything not sold by "ea", the quantity is shown with two
                                // decimals and a leading space. Locale.ENGLISH keeps the decimal
                                // point regardless of device locale, so "1.5" becomes " 1.50".
                                quantityText.setText(String.format(Locale.ENGLISH," %.2f",Float.valueOf(cartQuantity)));

                            }
                            // The first add that reaches the minimum order amount only sets the flag;
                            // every other add shows the confirmation
                            if (Double.valueOf(subtotal) >= ViewPager_Activity.minimumOrderAmount) {

                                if (!ViewPager_Activity.isFilterApplied) {
                                    ViewPager_Activity.isFilterApplied = true;
                                } else {
                                    // This already runs on the UI thread, where runOnUiThread
                                    // executes the block at once rather than posting it.
                                    activity.runOnUiThread(() -> {
                                        ViewPager_Activity.isFilterApplied = true;

                                        Animation animation12 = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                                        ViewPager_Activity.alertLayout.startAnimation(animation12);
                                        ViewPager_Activity.alertSubText.setText("Successfully added to cart");
                                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                                        Handler handler = new Handler();
                                        handler.postDelayed(() -> {
                                            if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                Animation animation121 = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                                ViewPager_Activity.alertLayout.startAnimation(animation121);
                                                ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                            }
                                        }, 2000);


                                    });
                                }
                            } else {
                                activity.runOnUiThread(() -> {
                                    // Dropping below the minimum clears the flag. The next add
                                    // that crosses the minimum again will only set it and show no
                                    // banner.
                                    ViewPager_Activity.isFilterApplied = false;

                                    Animation animation12 = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                                    ViewPager_Activity.alertLayout.startAnimation(animation12);
                                    ViewPager_Activity.alertSubText.setText("Successfully added to cart");
                                    ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                                    Handler handler = new Handler();
                                    handler.postDelayed(() -> {
                                        if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                            Animation animation121 = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                            ViewPager_Activity.alertLayout.startAnimation(animation121);
                                            ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                        }
                                    }, 2000);


                                });
                            }


                            cartLine = new Product();
                            cartLine.setOfferId(offerId);
                            cartLine.setProductCode(productCode);
                            cartLine.setImageUrl(imageUrl);
                            cartLine.setBrand(brand);
                            cartLine.setCategory(category);
                            cartLine.setOnOffer(onOffer);
                            cartLine.setBrandName(brandName);
                            cartLine.setSku(productCode);
                            cartLine.setOrigin(countryCode);
                            cartLine.setCategoryLabel(categoryLabel);
                            cartLine.setFavourite(favourite);
                            cartLine.setDescription(descriptionText);
                            cartLine.setHint(hint);
                            cartLine.setNutrition(nutrition);
                            cartLine.setCurrency(currency);
                            // The quantity is copied from the label after formatting, so a
                            // weighted item carries the padded text, such as " 1.50", not the raw
                            // server value.
                            cartLine.setQty(quantityText.getText().toString());
                            cartLine.setImageUrl(extraInfo);
                            cartLine.setFlavor(flavor);


                            // adapterName selects which listing gets the refreshed row at
                            // adapterPosition, which is parsed as an int. CartsAdapter,
                            // FullWishListItemsAdapter and any unlisted name update no list.
                            if (adapterName.equals("ProductListingAdapter")) {
                                ProductListFragment3.productAdapter.updateItemAt(Integer.valueOf(adapterPosition), cartLine);
                            } else if (adapterName.equals("ViewMoreOffersAdapter")) {
                                ProductListingFragment.productAdapter.replaceItem(Integer.valueOf(adapterPosition), cartLine);
                            } else if (adapterName.equals("HouseHolderAdapter")) {
                                // For these listings, a price of "0" or "0.0" goes through
                                // addCartItem; any other price goes through updateCartItem. Both
                                // comparisons are on the exact strings.
                                HomeFragment.cookingAdapter.replaceProductAt(Integer.valueOf(adapterPosition), cartLine);
                                if (cartLine.getPriceNew().equals("0") || cartLine.getPriceNew().equals("0.0")){
                                    SplashActivity.sharedInstance.setCartQuantity(cartLine.getPk(),quantityText.getText().toString());

                                }else {
                                    SplashActivity.sharedInstance.setCartQuantity(cartLine.getPk(),quantityText.getText().toString());

                                }
                            } else if (adapterName.equals("CartsAdapter")){

                            } else if (adapterName.equals("SearchResultsAdapter")){
                                SearchResultsFragment.resultsAdapter.replaceItem(Integer.valueOf(adapterPosition), cartLine);
                            }
                            else if (adapterName.equals("FullWishListItemsAdapter")){

                            } else if (adapterName.equals("OffersAdapter")){
                                HomeFragment.offersAdapter.replaceProductAt(Integer.valueOf(adapterPosition), cartLine);
                                if (cartLine.getPriceNew().equals("0") || cartLine.getPriceNew().equals("0.0")){
                                    SplashActivity.sharedInstance.setCartQuantity(cartLine.getPk(),quantityText.getText().toString());

                                }else {
                                    SplashActivity.sharedInstance.setCartQuantity(cartLine.getPk(),quantityText.getText().toString());

                                }

                            } else if (adapterName.equals("FeatureProductsAdapter")){
                                HomeFragment.babyAdapter.replaceProductAt(Integer.valueOf(adapterPosition), cartLine);
                                if (cartLine.getPriceNew().equals("0") || cartLine.getPriceNew().equals("0.0")){
                                    SplashActivity.sharedInstance.setCartQuantity(cartLine.getPk(),quantityText.getText().toString());

                                }else {
                                    SplashActivity.sharedInstance.setCartQuantity(cartLine.getPk(),quantityText.getText().toString());

                                }

                            } else if (adapterName.equals("PopularIngredientAdapter")){
                                RecipesFragment.firstCategoryAdapter.replaceProductAt(Integer.valueOf(adapterPosition), cartLine);
                                if (cartLine.getPriceNew().equals("0") || cartLine.getPriceNew().equals("0.0")){
                                    SplashActivity.sharedInstance.setCartQuantity(cartLine.getPk(),quantityText.getText().toString());

                                }else {
                                    SplashActivity.sharedInstance.setCartQuantity(cartLine.getPk(),quantityText.getText().toString());

                                }

                            } else if (adapterName.equals("HomeBakingAdapter")){
                                RecipesFragment.secondCategoryAdapter.replaceProductAt(Integer.valueOf(adapterPosition), cartLine);
                                if (cartLine.getPriceNew().equals("0") || cartLine.getPriceNew().equals("0.0")){
                                    SplashActivity.sharedInstance.setCartQuantity(cartLine.getPk(),quantityText.getText().toString());

                                }else {
                                    SplashActivity.sharedInstance.setCartQuantity(cartLine.getPk(),quantityText.getText().toString());

                                }

                            }


                            SharedPreferences preferences = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            // The stored cart count is the number of cart lines, not the summed
                            // quantities. Three lines with quantities 2, 1 and 5 store "3".
                            editor.putString("cartcount",""+jlinearray.length());
                            editor.apply();
                            // The badges are shown and filled only when the cart has at least one
                            // line; an empty cart hides all three.
                            if(jlinearray.length() > 0) {
                                badgeCount.setVisibility(View.VISIBLE);
                                HomeFragment.cartBadge1.setVisibility(View.VISIBLE);
                                ViewPager_Activity.notificationBadge.setVisibility(View.VISIBLE);
                                ViewPager_Activity.notificationBadge.setText(""+jlinearray.length());
                                badgeCount.setText(""+jlinearray.length());
                                HomeFragment.cartBadge1.setText(""+jlinearray.length());
                                badgeCount.setVisibility(View.VISIBLE);
                                badgeCount.setText(""+jlinearray.length());
                            }else{
                                ViewPager_Activity.notificationBadge.setVisibility(View.GONE);
                                badgeCount.setVisibility(View.GONE);
                                HomeFragment.cartBadge1.setVisibility(View.GONE);
                                badgeCount.setVisibility(View.GONE);

                            }

                            i.c.a.a.a animationBuilder = i.c.a.a.d_2.h(badgeCount);
                            animationBuilder.c();
                            i.c.a.a.d_2 viewAnimator = animationBuilder.a();
                            viewAnimator.j(500);
                            viewAnimator.l();


                        });

                    } catch (JSONException e) {
                        // JSON errors are only logged. No banner, badge, quantity or listing
                        // update happens for a malformed success body.
                        Log.e("", "error in getting response get request with query string okhttp");
                    }


                }
            }
        });
    }

    /**
     * Shows a loading dialog, then posts an empty JSON object to a path built from baseUrl and
     * productPk. Both dialogs are closed on every outcome except a transport failure, which closes
     * only the loading dialog.
     */
    public void removeFromCart2() {

        // The static loadingDialog is replaced on each call. The callbacks dismiss whichever
        // instance is current when they run.
        loadingDialog = new ProgressDialogHelper();

        loadingDialog.showProgressWithMessage(activity,"");

        preferences = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

        HttpUrl.Builder urlBuilder = HttpUrl.parse(ApiUrls.apiBaseUrl).newBuilder();

        urlBuilder.addPathSegment(  baseUrl+"/products/"+productPk + "/");
        HttpUrl url = urlBuilder.build();
        Interceptor interceptor = chain -> {
            Request original = chain.request();
            Request.Builder requestBuilder = original.newBuilder()
                    .method(original.method(), original.body());

            requestBuilder.addHeader("Authorization", "Token " + preferences.getString("TOKEN", "0"));

            Request request = requestBuilder.build();
            return chain.proceed(request);
        };
        new OkHttpClient();
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        okHttpClientBuilder.addInterceptor(interceptor);
        okHttpClientBuilder.build();
        okHttpClientBuilder
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS);

        OkHttpClient client = okHttpClientBuilder.build();
        // The body is always the empty object "{}".
        JSONObject jsonObject = new JSONObject();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Request request = new Request.Builder()
                .url(url)
                .method("POST", body)
                .post(body)
                .addHeader("Accept", "application/json")
                .addHeader("Content-Type", "application/json")
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                String errorMessage = e.getMessage().toString();
                activity.runOnUiThread(() -> {
                    loadingDialog.getDialog().dismiss();

                });
                Log.w("failure Response", errorMessage);
                activity.findViewById(android.R.id.content);

                if (errorMessage.equals( "Unable to resolve host \"www.store.example\": No address associated with hostname" )){
                    errorMessage = "Check your internet connection";
                }

                final String responseBody =  errorMessage ;
                activity.runOnUiThread(() -> {
                    Animation animation12 = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                    ViewPager_Activity.alertLayout.startAnimation(animation12);
                    ViewPager_Activity.alertSubText.setText(responseBody);
                    ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                    Handler handler = new Handler();
                    handler.postDelayed(() -> {
                        if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                            Animation animation121 = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                            ViewPager_Activity.alertLayout.startAnimation(animation121);

                            ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                        }
                    }, 2000);

                });

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String responseBody = response.body().string();
                activity.findViewById(android.R.id.content);
                // Success here is 200 or 204, unlike the add request, which accepts 200 or 201.
                if (response.code() != 200 && response.code() != 204) {

                    activity.runOnUiThread(() -> {
                        loadingDialog.getDialog().dismiss();

                    });

                    // progressDialog is static and must already be set, since it is cancelled on
                    // this path.
                    progressDialog.cancel();

                    activity.runOnUiThread(() -> {
                        Animation animation1 = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(animation1);
                        ViewPager_Activity.alertSubText.setText(responseBody.replaceAll("[\\[\\](){}]", ""));
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        Handler handler = new Handler();
                        handler.postDelayed(() -> {
                            if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                Animation animation12 = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                ViewPager_Activity.alertLayout.startAnimation(animation12);
                                ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                            }
                        }, 2000);

                    });

                } else {

                    // On success only the dialogs are closed. No badge, quantity or listing is
                    // refreshed here.
                    activity.runOnUiThread(() -> {
                        loadingDialog.getDialog().dismiss();
                        progressDialog.cancel();
                    });

                }
            }
        });
    }

}
