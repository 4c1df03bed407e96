package app.recipes;

import JavaClasses.ApiUrls;
import JavaClasses.ScrollEdgeCheck;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import app.cart.CartAdapter2;
import app.cart.CartListAdapter;
import app.cart.CartProductAdapter;
import app.cart.ProductAdapter;
import app.cart.ProductAdapter3;
import app.cart.ProductListAdapter;
import app.cart.ProductListAdapter2;
import app.cart.ProductListingAdapter;
import app.cart.WishlistAdapter2;
import app.cart.WishlistAdapter3;
import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.SplashActivity;
import com.soltelio.choithramsnew.ViewPager_Activity;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.concurrent.TimeUnit;

import n.a0;
import n.c0;
import n.e0;
import n.f0;
import n.f_2;
import n.g0;
import n.g_2;
import n.y;
import org.json.JSONObject;

/**
 * This fragment shows one product's details and posts favourite changes. It reports results
 * through the shared alert banner on ViewPager_Activity.
 */
public class DepartmentProductDetailFragment extends Fragment implements ScrollEdgeCheck {

    /**
     * productPk is static, so every instance shares it. Both request methods read it at call time,
     * so it must be set before either is called.
     */
    public static String productPk = "";

    y apiService;
    /**
     * progressDialog is static and is cancelled on the id 33 success paths, so it must be created
     * before those requests finish.
     */
    public static BottomSheetDialog progressDialog;
    public static String baseUrl;

    double zeroTotal = 0.0;

    // Request code of the barcode scan
    private int pageIndex = 1;
    String baseUrl2 = "";
    SharedPreferences preferences;

    ImageView createIcon, searchIcon, cartIcon, shareIcon, addIcon, helpIcon, closeIcon, closeIcon2;
    ImageView emptyIcon, favouriteOffIcon, addWishIcon;
     TextView badgeText, caloriesText, descriptionText;
    EditText quantityInput_old;
    String cartQuantity = "";
    String selectedOption = "";
    DecimalFormat priceFormat;

    /**
     * alternativesAdapter is static and is refreshed by the id 7 branch of sendProductAction, so
     * it must exist whenever that id is active.
     */
    public static CartProductAdapter alternativesAdapter;
    ViewPager_Activity activity;
    LinearLayout ingredientsLayout;

    WishlistAdapter3 cartRepository;
    String categoryLabel, productLabel, categoryName, promoText, categoryPk ="", protein, nutrition;

    String priceUom;

    String sugarsUnit, proteinUnit, cholesterolUnit, transFatUnit, saturatedFatPercentage;
    String imageUrl;
    double maxQuantity;
    Double price;
    String[] images;

    String cachedLabel;

    String rating = "0";


    /**
     * This sends a request for productPk through wishlistRemoveUrl. On success with id 33 it
     * updates the favourite status and the empty-state icons.
     */
    public void fetchProductDetails() {


        // The preferences are reloaded on each call, so the interceptor below sees the current
        // token file.
        preferences = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);


        // The request URL is built only when selectedSubCategoryId is 33. For any other id the
        // apiService field keeps whatever it last held, so this method depends on an earlier call
        // having set it.
        if (ViewPager_Activity.selectedSubCategoryId == 33) {

            y.a ProductBuilder = y.l(ApiUrls.wishlistRemoveUrl).j();
            // For productPk "42" the path ends in "/products/42/". The trailing slash is part of
            // the route.
            ProductBuilder.b(baseUrl + "/products/" + productPk +   "/");

                    apiService = ProductBuilder.h();

        }


        c0 client = new c0();
        c0.a clientBuilder = new c0.a();
        // The interceptor adds "Token <TOKEN>" to every request. It reads preferences when the
        // request runs, so a token saved after the client was built is still sent. With no TOKEN
        // stored it sends "Token 0".
        clientBuilder.a(chain -> {
            e0 originalRequest = chain.b();

            e0.a requestBuilder = originalRequest.h();
            requestBuilder.i(originalRequest.g(), originalRequest.a());

            requestBuilder.g("Authorization", "Token " + preferences.getString("TOKEN", "0"));


            e0 request = requestBuilder.b();
            return chain.a(request);
        });

        clientBuilder.b();


        // All three of these calls get 30 seconds.
        clientBuilder.d(30, TimeUnit.SECONDS);
        clientBuilder.I(30, TimeUnit.SECONDS);
        clientBuilder.J(30, TimeUnit.SECONDS);

        client = clientBuilder.b();


        JSONObject parameter = new JSONObject();

        a0 MEDIA_TYPE = a0.f("application/json; charset=utf-8");
        f0 body = f0.d(MEDIA_TYPE, parameter.toString());
        e0.a requestBuilder = new e0.a();
        requestBuilder.o(apiService);
        requestBuilder.d();
        requestBuilder.g("Accept", "application/json");
        requestBuilder.g("Content-Type", "application/json");

        e0 request = requestBuilder.b();


        client.G(request).L(new g_2() {
            @Override
            public void b(f_2 call, IOException e) {

                String responseMessage = e.getMessage().toString();
                Log.w("failure Response", responseMessage);
                View parentLayout = activity.findViewById(android.R.id.content);
                // This is an exact string match on one host-lookup message. Any other wording, or
                // a different host, falls to the else branch and shows the raw exception text
                // instead.
                if (responseMessage.equals("Unable to resolve host \"www.store.example\": No address associated with hostname")) {
                    responseMessage = "Check your internet connection";

                    final String finalMessage = responseMessage;

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Animation slideUpAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);

                            ViewPager_Activity.alertLayout.startAnimation(slideUpAnimation);
                            ViewPager_Activity.alertSubText.setText(finalMessage);
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                            // Hide alertLayout after 2 seconds with slide down animation
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The visibility check keeps the slide-down from replaying on
                                    // a banner that is already gone.
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation slideDownAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(slideDownAnimation);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);
                        }
                    });


                } else {

                    final String finalMessage = responseMessage;

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Animation slideUpAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);

                            ViewPager_Activity.alertLayout.startAnimation(slideUpAnimation);
                            ViewPager_Activity.alertSubText.setText(finalMessage);
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                            // Hide alertLayout after 2 seconds with slide down animation
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation slideDownAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(slideDownAnimation);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);
                        }
                    });

                }
            }

            @Override
            public void a(f_2 call, g0 response) throws IOException {
                // The body is read once, before branching, and held in a final local so the
                // UI-thread runnables can use it.
                final String responseMessage = response.a().f();


                final String finalMessage = responseMessage;
                View parentLayout = activity.findViewById(android.R.id.content);

                // 200, 201 and 204 are treated as success. Any other status shows the response
                // body in the alert banner.
                if (response.f() == 200 || response.f() == 201 || response.f() == 204) {

                    // Views are touched only inside runOnUiThread, because these callbacks are not
                    // assumed to run on the main thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Only id 33 changes the UI on success. For other ids the response is
                            // dropped silently.
                            if(ViewPager_Activity.selectedSubCategoryId==33){

                                SplashActivity.sharedInstance.setFavStatus("false",productPk);
                                progressDialog.cancel();

                                    // The screen counts as empty when every entry in
                                    // cartRepository is in selectedIds. For example, a count of 3
                                    // with 3 selected gives 0, which shows emptyIcon and stores
                                    // "false". Any remainder shows favouriteOffIcon and stores
                                    // "true".
                                    if(cartRepository.getCount() - cartRepository.selectedIds.size() == 0){
                                        progressDialog.cancel();
                                        SplashActivity.sharedInstance.setFavStatus("false",productPk);
                                        favouriteOffIcon.setVisibility(View.GONE);
                                        emptyIcon.setVisibility(View.VISIBLE);
                                    }else{
                                        favouriteOffIcon.setVisibility(View.VISIBLE);
                                        emptyIcon.setVisibility(View.GONE);
                                        progressDialog.cancel();
                                        SplashActivity.sharedInstance.setFavStatus("true",productPk);
                                    }

                            }
                        }
                    });

                } else {

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Animation slideUpAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);

                            ViewPager_Activity.alertLayout.startAnimation(slideUpAnimation);
                            // Brackets, braces and parentheses are stripped from the raw body. For
                            // example, {"detail":["Not found."]} becomes "detail":"Not found.".
                            ViewPager_Activity.alertSubText.setText(finalMessage.replaceAll("[\\[\\](){}]", ""));
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                            // Hide alertLayout after 2 seconds with slide down animation
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation slideDownAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(slideDownAnimation);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);

                        }
                    });

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });

                }
            }
        });
    }


    /**
     * This adds productPk through wishlistAddUrl. On success it updates whichever screen matches
     * selectedSubCategoryId; on failure it closes an open sheet and shows the message.
     */
    public void sendProductAction() {

        preferences = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);


        y.a cartBuilder = y.l(ApiUrls.wishlistAddUrl).j();

        // This builds the same "/products/<pk>/" path as fetchProductDetails, for example
        // "/products/42/".
        cartBuilder.b(baseUrl + "/products/" + productPk + "/");

        y apiService = cartBuilder.h();

        c0 client = new c0();
        c0.a clientBuilder = new c0.a();
        // This is the same token header as in fetchProductDetails, falling back to "0" when no
        // TOKEN is saved.
        clientBuilder.a(chain -> {
            e0 originalRequest = chain.b();

            e0.a requestBuilder = originalRequest.h();
            requestBuilder.i(originalRequest.g(), originalRequest.a());

            requestBuilder.g("Authorization", "Token " + preferences.getString("TOKEN", "0"));



            e0 request = requestBuilder.b();
            return chain.a(request);
        });

        clientBuilder.b();


        clientBuilder.d(30, TimeUnit.SECONDS);
        clientBuilder.I(30, TimeUnit.SECONDS);
        clientBuilder.J(30, TimeUnit.SECONDS);

        client = clientBuilder.b();


        // An empty JSONObject serialises to "{}", so the request carries an empty JSON object as
        // its body.
        JSONObject parameter = new JSONObject();

        a0 MEDIA_TYPE = a0.f("application/json; charset=utf-8");
        f0 body = f0.d(MEDIA_TYPE, parameter.toString());
        e0.a requestBuilder = new e0.a();
        requestBuilder.o(apiService);

        requestBuilder.i("POST", body);
        requestBuilder.k(body);
        requestBuilder.g("Accept", "application/json");
        requestBuilder.g("Content-Type", "application/json");

        e0 request = requestBuilder.b();

        client.G(request).L(new g_2() {
            @Override
            public void b(f_2 call, IOException e) {

                String responseMessage = e.getMessage().toString();
                Log.w("failure Response", responseMessage);
                View parentLayout = activity.findViewById(android.R.id.content);
                if (responseMessage.equals("Unable to resolve host \"www.store.example\": No address associated with hostname")) {
                    responseMessage = "Check your internet connection";

                    final String finalMessage = responseMessage;

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Animation slideUpAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);

                            ViewPager_Activity.alertLayout.startAnimation(slideUpAnimation);
                            ViewPager_Activity.alertSubText.setText(finalMessage);
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                            // Hide alertLayout after 2 seconds with slide down animation
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation slideDownAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(slideDownAnimation);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);
                        }
                    });


                } else {

                    final String finalMessage = responseMessage;

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Animation slideUpAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);

                            ViewPager_Activity.alertLayout.startAnimation(slideUpAnimation);
                            ViewPager_Activity.alertSubText.setText(finalMessage);
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                            // Hide alertLayout after 2 seconds with slide down animation
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation slideDownAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(slideDownAnimation);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);
                        }
                    });

                }
            }

            @Override
            public void a(f_2 call, g0 response) throws IOException {
                final String responseMessage = response.a().f();


                final String finalMessage = responseMessage;
                View parentLayout = activity.findViewById(android.R.id.content);

                // Only 200 and 204 count as success here, so a 201 takes the failure path, unlike
                // in fetchProductDetails.
                if (response.f() == 200 || response.f() == 204) {

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // selectedSubCategoryId tells which screen opened this action. Each
                            // branch marks that screen's selected product, closes its sheet and
                            // refreshes the item at selectedCategoryId with selectedCategory. Ids
                            // with no branch do nothing on success.
                            if (ViewPager_Activity.selectedSubCategoryId == 3) {

                                SplashActivity.sharedInstance.setFavStatus("true", ProductListingAdapter.productPk);
                                ProductListingAdapter.bottomSheet.cancel();
                                ProductListingFragment.instance.replaceItemAt(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);

                            } else if (ViewPager_Activity.selectedSubCategoryId == 4) {

                                SplashActivity.sharedInstance.setFavStatus("true", ProductListAdapter2.selectedPk);
                                ProductListAdapter2.bottomSheet.cancel();
                                SearchResultsHelper.instance.updateItemAt(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);

                            } else if (ViewPager_Activity.selectedSubCategoryId == 1) {


                                SplashActivity.sharedInstance.setFavStatus("true", ProductAdapter3.selectedProductId);
                                ProductAdapter3.bottomSheetDialog.cancel();
                                HomeFragment.offersAdapter.replaceProductAt(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);

                            } else if (ViewPager_Activity.selectedSubCategoryId == 2) {

                                SplashActivity.sharedInstance.setFavStatus("true", ProductListAdapter.selectedProductId);
                                ProductListAdapter.bottomSheetDialog.cancel();
                                HomeFragment.babyAdapter.replaceProductAt(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);

                            } else if (ViewPager_Activity.selectedSubCategoryId == 5) {

                                SplashActivity.sharedInstance.setFavStatus("true", ProductAdapter.selectedProductId);
                                ProductAdapter.bottomSheetDialog.cancel();
                                HomeFragment.cookingAdapter.replaceProductAt(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);

                            } else if (ViewPager_Activity.selectedSubCategoryId == 6) {

                                // This branch closes the sheet and refreshes the item but never
                                // calls setFavStatus.
                                WishlistAdapter2.bottomSheet.cancel();
                                WishlistFragment2.adapter.updateProductAt(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);


                            } else if(ViewPager_Activity.selectedSubCategoryId==7){

                                SplashActivity.sharedInstance.setFavStatus("true", CartProductAdapter.selectedPk);
                                DepartmentProductDetailFragment.alternativesAdapter.updateItem(ViewPager_Activity.selectedCategoryId,ViewPager_Activity.selectedCategory);

                            } else if (ViewPager_Activity.selectedSubCategoryId == 8) {

                                SplashActivity.sharedInstance.setFavStatus("true", CartListAdapter.selectedProductPk);
                                ProductGridFragment2.productAdapter.bottomSheet.cancel();
                                ProductGridFragment2.productAdapter.replaceCartItem(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);

                            } else if (ViewPager_Activity.selectedSubCategoryId == 9) {

                                SplashActivity.sharedInstance.setFavStatus("true", CartAdapter2.selectedProductPk);
                                CartAdapter2.bottomSheet.cancel();
                                DealsFragment.instance.replaceItem(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);

                            } else if (ViewPager_Activity.selectedSubCategoryId == 10) {

                                SplashActivity.sharedInstance.setFavStatus("true", CartListAdapter.selectedProductPk);
                                CartListAdapter.bottomSheet.cancel();
                                ClearanceFragment.instance.replaceCartItem(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);

                            } else if (ViewPager_Activity.selectedSubCategoryId == 33) {

                                // This is the same favourite update as the detail screen's own
                                // path, with the dialog closed afterwards.
                                SplashActivity.sharedInstance.setFavStatus("true", productPk);
                                progressDialog.cancel();

                            }

                        }
                    });

                } else {

                    // Only the first non-null sheet in this order is cancelled. Any later non-null
                    // sheet stays open.
                    if (ProductListingAdapter.bottomSheet != null) {

                        ProductListingAdapter.bottomSheet.cancel();

                    } else if (ProductListAdapter2.bottomSheet != null) {

                        ProductListAdapter2.bottomSheet.cancel();

                    } else if (ProductAdapter3.bottomSheetDialog != null) {

                        ProductAdapter3.bottomSheetDialog.cancel();


                    }

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Animation slideUpAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);

                            ViewPager_Activity.alertLayout.startAnimation(slideUpAnimation);
                            ViewPager_Activity.alertSubText.setText(responseMessage.replaceAll("[\\[\\](){}]", ""));
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                            // Hide alertLayout after 2 seconds with slide down animation
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation slideDownAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(slideDownAnimation);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);

                        }
                    });

                }
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);

        // The scan must be started with pageIndex as its request code. Changing pageIndex changes
        // which results reach this branch, and all other codes go to the superclass.
        if(requestCode == pageIndex){
            if(resultCode == CommonStatusCodes.SUCCESS){
                // A successful result with no data shows a toast instead of navigating.
                if(data != null){
                    i.d.a.c.l.f.a barcode = data.getParcelableExtra("Barcode");

                    if(barcode.d.contains("recipes")){
                        Bundle args = new Bundle();
                        // The Pk is the text after the first "recipes/", trimmed, with its last
                        // character dropped, which assumes a trailing slash. For example, text
                        // ending in "recipes/57/" gives "57". If "recipes" appears without the
                        // slash, indexOf returns -1 and the cut starts at index 7.
                        args.putString("Pk", barcode.d.substring(barcode.d.indexOf("recipes/")+8).trim().substring(0, barcode.d.substring(barcode.d.indexOf("recipes/")+8).trim().length()-1));
                        Fragment fragment = new RecipeSingleFragment();

                        FragmentTransaction ftt = getFragmentManager().m();
                        fragment.setArguments(args);
                        // The tag lets the fragment be found later by name, so it must stay in
                        // step with lookups elsewhere.
                        ftt.t(R.id.frame_container, fragment,"RecipeSingleFragment");
                        ftt.h(null);
                        ftt.j();

                    }else{
                        // Any scan without "recipes" opens a fresh product detail screen. The
                        // scanned text goes in "Title" and "Url" is left empty.
                        Bundle args = new Bundle();
                        args.putString("Title", barcode.d);
                        args.putString("Url", "");
                        Fragment fragment = new DepartmentProductDetailFragment();

                        FragmentTransaction ftt = getFragmentManager().m();
                        fragment.setArguments(args);
                        ftt.t(R.id.frame_container, fragment,"DepartmentProductDetailed_Fragment");
                        ftt.h(null);
                        ftt.j();
                    }
                }else {
                    Toast.makeText(getActivity(), R.string.no_barcode_captured , Toast.LENGTH_SHORT).show();
                }
            }else {
                Log.e("", String.format(getString(R.string.barcode_error_format),
                        CommonStatusCodes.getStatusCodeString(resultCode)));
            }
        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Invalidating here makes the activity rebuild its options menu for this fragment.
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }
}
