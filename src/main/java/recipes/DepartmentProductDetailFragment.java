package recipes;

import JavaClasses.ApiUrls;
import JavaClasses.ProgressDialogHelper;
import JavaClasses.ScrollEdgeCheck;

import app.cart.CartProductAdapter;
import app.cart.WishlistAdapter3;
import adapters.WishlistNamesAdapter;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.SplashActivity;
import com.soltelio.choithramsnew.ViewPager_Activity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;

import models.Product;
import models.ProductEntry;
import models.WishlistItem;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import n.a0;
import n.c0;
import n.e0;
import n.f0;
import n.f_2;
import n.g0;
import n.g_2;
import n.y;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Product detail screen. Several fields are static, so every instance shares them, and other
 * screens read and write them directly (productPk, badgeCount, progressDialog). Network results
 * come back off the main thread, and all view updates go through runOnUiThread.
 */
public class DepartmentProductDetailFragment extends Fragment implements ScrollEdgeCheck {

    public static String selectedValue;
    public static BottomSheetDialog progressDialog;
    public static CartProductAdapter alternativesAdapter;
    public static TextView badgeCount;
    /**
     * Replaced each time addProductByName runs. Its callbacks dismiss whichever helper the field
     * holds at that moment.
     */
    private static ProgressDialogHelper loadingDialog;
    /**
     * Used as a URL path segment when removing a cart line. With the default "", the path gets
     * only a trailing "/" added.
     */
    public static String productPk ="";
    public static  String defaultQuantity ="1";
    ViewPager_Activity activity;
    List<WishlistItem> resultList;
    WishlistAdapter3 cartRepository;
    WishlistNamesAdapter adapterView;
    List<Product> alternatives;
    Product cartLine;
    List<ProductEntry> productEntries;
    LinearLayout footerLayout, outOfStockLayout, availableLayout, nutritionLayout, aboutLayout, ingredientsLayout;
    String hint,adapterPosition,adapterName,offerId,baseUrlValue = "",nutrition,categoryLabel,promoText, couponText,  onOffer,guidePk,productCode,categoryPk = "", countryCode,favourite,cachedValue = "0";
    String mrp,price,priceUom, imageUrl, extraInfo, brandCode, allergiesText, descriptionText,brand,upc,baseUrl,baseUrl2 = "",category,categoryName,categoryName2,  brandName,  displayMrp,currency,storageText,flavor;
    TextView quantityText, titleText, newPriceText, oldPriceText, overviewText, ingredientsText, caloriesText, amountPerServingText, fatValueView, carbohydratesView, sodium, proteinText, allergenText, brandLabel, aboutText, barcodeText, expiryLabel, unitPriceText, cartControllerText, quantityLabel, backText, confirmText, emptyText, badgeText;
    ImageView shareIcon, favoriteIcon, favouriteOffIcon, errorImage, closeIcon, helpIcon, emptyIcon, fourStar, buySubQty, addSubQty, cartIcon, createIcon, searchIcon, addWishIcon;
    ListView listView;
    FrameLayout cartLayout;
    RecyclerView recyclerView;
    AppCompatImageView productImage, settingsIcon;
    EditText quantityInput;
    MaterialButton addButton, confirmButton;
    y apiService;
    DecimalFormat priceFormat;
    String cartQuantity = "";
    List<String> quantityOptions;
    double maxQuantity, totalQuantity = 0.0,zeroTotal =0.0;
    Double failedOffer;
    SharedPreferences preferences;
    String servingSize,servingSizeUnit,servingsPerContainer,calories,fat,fatUnit,fatPercentage,saturatedFat,saturatedFatUnit,saturatedFatPercentage,transFat,transFatUnit,
            cholesterol,cholesterolUnit,sodiumUnit,sodiumPercentage,carbohydratesUnit,carbohydratesPercentage,dietaryFiber,dietaryFiberUnit,sugars,sugarsUnit,sugarsPercentage,proteinUnit,proteinPercentage,vitaminD,vitaminDUnit,calcium,calciumUnit;
    private int pageIndex = 1;
    String[] images;

    public DepartmentProductDetailFragment() {
        // Required public no-argument constructor
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new Matrix();
        new Matrix();
        new PointF();
        new PointF();
    }

    /**
     * The transition name is stored under "transition_name". Whoever reads it back must use the
     * same key.
     */
    public static DepartmentProductDetailFragment newInstance(String transitionName) {
        DepartmentProductDetailFragment fragment = new DepartmentProductDetailFragment();
        Bundle args = new Bundle();
        args.putString("transition_name", transitionName);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * commit() writes synchronously and blocks the calling thread until the write is done. Mode 0
     * is MODE_PRIVATE. A null value throws when it is unboxed to boolean.
     */
    public static void saveCameraPreference(Context context, String key, Boolean value) {
        SharedPreferences prefs = context.getSharedPreferences("camera_pref", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    // Sizes the list view to the summed height of all its rows.
    public static void setListViewHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        // With no adapter there is nothing to measure, and the height is left as it was.
        if (listAdapter == null) { return;}
        int desiredWidth = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Each row is inflated without a recycled view and measured with 0,0 (UNSPECIFIED), so
            // it reports its natural height. The cost grows with the row count.
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            desiredWidth += listItem.getMeasuredHeight();}

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = desiredWidth + (listView.getDividerHeight() * listAdapter.getCount() - 1);
        listView.setLayoutParams(params);
        listView.requestLayout();}

    /**
     * Makes the sheet as tall as the screen. Needs activity to be set, because getScreenHeight
     * reads its window. If lp is null, no height is applied and the null params are set back.
     */
    private void setupBottomSheet(BottomSheetDialog dialog) {
        FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior<FrameLayout> bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);

        ViewGroup.LayoutParams lp = bottomSheet.getLayoutParams();
        int windowHeight = getScreenHeight();
        if (lp != null) {
            lp.height = windowHeight;
        }
        bottomSheet.setLayoutParams(lp);
        bottomSheetBehavior.g0(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Explains why the camera is needed before asking for the permission.
     */
    private void showCameraPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        AlertDialog dialog = builder.a();
        dialog.setTitle("Alert");
        dialog.setMessage("App needs to access the Camera.");

        // Refusing closes the whole host activity, not just this dialog.
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "DONT ALLOW", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                getActivity().finish();
            }
        });

        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "ALLOW", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // The result is delivered to the activity with request code 100. Any handler must
                // check for that same code.
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 100);
            }
        });

        dialog.show();
    }
    /**
     * Fades a view in or out. Only the fade-out waits for the animation to end before changing
     * visibility.
     */
    public static void animateVisibility(final View view, final int visibility) {
        // Cancels any running fade and drops its end listener first. Otherwise a pending fade-out
        // could hide a view that was just made visible.
        view.animate().cancel();
        view.animate().setListener(null);
        // Showing sets VISIBLE at once so the fade-in can be seen. Hiding sets the requested
        // visibility only in onAnimationEnd.
        if (visibility == View.VISIBLE) {
            view.animate().alpha(1.0f).start();
            view.setVisibility(View.VISIBLE);
        } else {
            view.animate().setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(visibility);
                }
            }).alpha(0.0f).start();
        }
    }
    /**
     * Full display height in pixels, from the activity's default display.
     */
    private int getScreenHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // With no focused view there is no window token, and nothing is hidden.
        if (view != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    public static String formatText(String input) {
        return p.a.a.a(input).S0();
    }
    /**
     * Returns true on both paths. The log line only records whether the back stack had entries.
     */
    @Override
    public boolean isAtEdge() {
          String TAG="ViewPager_Activity";
        FragmentManager fm = getFragmentManager();
        if (fm.m0() > 0) {
            Log.i(TAG, "popping backstack");
            fm.U0();
        } else {
            Log.i(TAG, "nothing on backstack, calling super");
        }
        return true;
    }
    /**
     * Creates a wishlist named by the text in quantityInput. On success the new list is added to
     * the top of the names list.
     */
    public void addProductByName() {

        loadingDialog = new ProgressDialogHelper();
        loadingDialog.showProgressWithMessage(activity, "");
        // The token is read inside the request lambda, so each request uses the value stored at
        // send time.
        preferences = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        y LOGIN_API_BASE_URL = y.l(ApiUrls.wishlistsUrl).j().h();

        c0 client = new c0();
        c0.a clientBuilder = new c0.a();
        clientBuilder.a(chain -> {
            e0 request = chain.b();
            e0.a builder = request.h();
            builder.i(request.g(), request.a());
            // With no stored TOKEN, the header value becomes "Token 0".
            builder.g("Authorization", "Token " + preferences.getString("TOKEN", "0"));

            return chain.a(builder.b());
        });
        clientBuilder.b();
        clientBuilder.d(30L, TimeUnit.SECONDS);
        clientBuilder.I(30L, TimeUnit.SECONDS);
        clientBuilder.J(30L, TimeUnit.SECONDS);
        client = clientBuilder.b();


        JSONObject jsonObjectBody = new JSONObject();
        try {
            jsonObjectBody.put("name", quantityInput.getText().toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        f0 body = f0.d(a0.f("application/json; charset=utf-8"), jsonObjectBody.toString());

        e0.a requestBuilder = new e0.a();
        requestBuilder.o(LOGIN_API_BASE_URL);
        requestBuilder.i("POST", body);
        requestBuilder.k(body);
        requestBuilder.g("Accept", "application/json");
        requestBuilder.g("Content-Type", "application/json");
        e0 postRequest = requestBuilder.b();
        client.G(postRequest).L(new g_2() {
            @Override
            public void a(f_2 call, final g0 response) {
                final String serverResponse = response.a().f();
                int contentId = android.R.id.content;
                View view = activity.findViewById(contentId);
                // Only 200 and 201 count as success. Any other status goes to the alert branch
                // below.
                if (response.f() == 200 || response.f() == 201) {

                    // The loading dialog is dismissed before parsing, so it closes even if the
                    // JSON is bad.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.getDialog().dismiss();

                        }
                    });

                    try {
                        JSONObject jsn = new JSONObject(serverResponse);
                        resultList = new ArrayList<>();
                        // Needs "pk", "name" and "products_count" in the response. A missing key
                        // jumps to the catch, which only logs. The new list is marked selected as
                        // "true".
                        WishlistItem wishlist = new WishlistItem();

                        wishlist.setPk(jsn.getString("pk"));
                        wishlist.setName(jsn.getString("name"));
                        wishlist.setProductsCount(jsn.getString("products_count"));
                        wishlist.setSelected("true");
                        resultList.add(wishlist);

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Inserted at position 0 so the new list appears first. The input
                                // is cleared for the next name.
                                adapterView.insertItem(0,wishlist);
                                quantityInput.setText("");
                                addWishIcon.setVisibility(View.VISIBLE);
                                cartIcon.setVisibility(View.GONE);

                                if(resultList.size() > 0){
                                    // The list view is sized to its content, so its height has to
                                    // be recomputed after the insert.
                                    setListViewHeight(listView);
                                }

                            }
                        });
                    } catch (JSONException e) {
                        Log.e("", "error in getting response get request with query string okhttp");
                    }

                } else {

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.getDialog().dismiss();
                        }
                    });

                    // On a non-success status the shared sheet dialog is closed too.
                    // progressDialog must already exist here.
                    progressDialog.cancel();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(slideDown);
                            // Strips brackets, parentheses and braces from the server text. For
                            // example, {"name":["x"]} becomes "name":"x".
                            ViewPager_Activity.alertSubText.setText(serverResponse.replaceAll("[\\[\\](){}]",""));
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                            // Auto-hides after 2000 ms, but only if the alert is still visible.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation slideUp =
                                                AnimationUtils.loadAnimation(activity,R.anim.slide_down);

                                        ViewPager_Activity.alertLayout.startAnimation(slideUp);

                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            },2000);
                        }
                    });



                }
            }

            @Override
            public void b(f_2 call, IOException e) {
                final String errorMessage = e.getMessage().toString();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.getDialog().dismiss();
                    }
                });
                Log.w("failure Response", errorMessage);
                int contentId = android.R.id.content;
                View view = activity.findViewById(contentId);
                // Only this exact resolver message is replaced by a connectivity hint. Any other
                // message is shown as it is.
                if (errorMessage.equals("Unable to resolve host \"www.store.example\": No address associated with hostname")){
                    final String errorText = errorMessage.replace("Unable to resolve host \"www.store.example\": No address associated with hostname", "Check your internet connection");
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(slideDown);
                            ViewPager_Activity.alertSubText.setText(errorText);
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation slideUp =
                                                AnimationUtils.loadAnimation(activity,R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(slideUp);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            },2000);
                        }
                    });
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(slideDown);
                            ViewPager_Activity.alertSubText.setText(e.getMessage().toString());
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation slideUp =
                                                AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(slideUp);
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
    /**
     * Removes the line for productPk from the cart. From the returned cart it then updates the
     * quantity, the badges, the stored count and the row of the list that opened this screen.
     */
    public void removeFromCart() {
       preferences = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

        y.a urlBuilder = y.l(ApiUrls.cartLinesUrl).j();
        // The cart line URL is the base URL plus productPk plus "/".
        urlBuilder.b(productPk + "/");
        y LOGIN_API_BASE_URL = urlBuilder.h();

        c0 client = new c0();
        c0.a clientBuilder = new c0.a();
        clientBuilder.a(chain -> {
            e0 request = chain.b();
            e0.a builder = request.h();
            builder.i(request.g(), request.a());
            builder.g("Authorization", "Token " + preferences.getString("TOKEN", "0"));

            return chain.a(builder.b());
        });
        clientBuilder.b();
        clientBuilder.d(30L, TimeUnit.SECONDS);
        clientBuilder.I(30L, TimeUnit.SECONDS);
        clientBuilder.J(30L, TimeUnit.SECONDS);
        client = clientBuilder.b();


        JSONObject jsonObjectBody = new JSONObject();
        f0 body = f0.d(a0.f("application/json; charset=utf-8"), jsonObjectBody.toString());
        e0.a requestBuilder = new e0.a();
        requestBuilder.o(LOGIN_API_BASE_URL);
        requestBuilder.d();
        requestBuilder.g("Accept", "application/json");
        requestBuilder.g("Content-Type", "application/json");
        e0 postRequest = requestBuilder.b();
        client.G(postRequest).L(new g_2() {
            @Override
            public void a(f_2 call, final g0 response) {
                final String serverResponse = response.a().f();
                // A status other than 200 or 201 shows no UI at all.
                if (response.f() == 200 || response.f() == 201) {

                    try {
                        JSONObject jsn = new JSONObject(serverResponse);
                        alternatives = new ArrayList<>();
                        // Needs "lines" and "subtotal_after_discounts". A missing key ends in the
                        // catch with only a log line, so no UI is updated.
                        JSONArray cartItems = jsn.getJSONArray("lines");
                        final String subTotal = jsn.getString("subtotal_after_discounts");

                        if(cartItems.length()>0){

                            for (int i = 0; i < cartItems.length(); i++) {
                                JSONObject cartItem = cartItems.getJSONObject(i);
                                JSONObject productList = cartItem.getJSONObject("product");
                                if(productPk.equals(productList.getString("pk"))){
                                    cartQuantity = cartItem.getString("quantity");
                                } else {
                                    cartQuantity = "0";
                                }

                            }

                        } else {
                            cartQuantity = "0";
                        }

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // subtotal_after_discounts must be a numeric string. A value below
                                // 100 resets ViewPager_Activity.isFilterApplied to false.
                                if (Double.valueOf(subTotal)<100){
                                    ViewPager_Activity.isFilterApplied = false;
                                }

                                // Keeps the shared cart quantity cache in step with the value
                                // shown here.
                                SplashActivity.sharedInstance.setCartQuantity(productPk, cartQuantity);

                                // For "ea" or a zero quantity, the text is shown as it is. Any
                                // other quantity is shown with two decimals and a leading space,
                                // so "1.5" shows as " 1.50". It must parse as a float.
                                if(priceUom.equals("ea") || cartQuantity.equals("0") || cartQuantity.equals("0.00") || cartQuantity.equals("0.0"))
                                    quantityText.setText(cartQuantity);
                                else
                                    quantityText.setText(String.format(Locale.ENGLISH," %.2f",Float.valueOf(cartQuantity)));

                                SharedPreferences.Editor editor = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit();
                                // Stores the number of cart lines, not the sum of quantities.
                                // Three lines with any quantities store "3".
                                editor.putString("cartcount", ""+cartItems.length());
                                editor.apply();

                                // The badges show the same line count as the stored cartcount.
                                // With no lines they are hidden.
                                if(cartItems.length()>0){
                                    badgeCount.setVisibility(View.VISIBLE);
                                    HomeFragment.cartBadge1.setVisibility(View.VISIBLE);
                                    ViewPager_Activity.notificationBadge.setVisibility(View.VISIBLE);
                                    ViewPager_Activity.notificationBadge.setText("" + cartItems.length());
                                    badgeCount.setText(""+cartItems.length());
                                    HomeFragment.cartBadge1.setText(""+cartItems.length());
                                    badgeCount.setVisibility(View.VISIBLE);
                                    badgeCount.setText(""+cartItems.length());


                                }
                                else {
                                    ViewPager_Activity.notificationBadge.setVisibility(View.GONE);
                                    badgeCount.setVisibility(View.GONE);
                                    HomeFragment.cartBadge1.setVisibility(View.GONE);
                                    badgeCount.setVisibility(View.GONE);
                                }
                                // Already on the UI thread, so this runs immediately. The success
                                // alert is shown before the row refresh below.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                                        ViewPager_Activity.alertLayout.startAnimation(slideUp);
                                        ViewPager_Activity.alertSubText.setText("Successfully removed from cart");
                                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                    Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                                    ViewPager_Activity.alertLayout.startAnimation(slideDown);
                                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                                }
                                            }
                                        }, 2000);
                                    }
                                });

                                // Rebuilt from this screen's fields. The quantity is read from
                                // quantityText after it was updated above.
                                cartLine = new Product();
                                cartLine.setOfferId(offerId);
                                cartLine.setProductCode(productCode);
                                cartLine.setImageUrl(baseUrl2);
                                cartLine.setBrand(brand);
                                cartLine.setCategory(category);
                                cartLine.setOnOffer(onOffer);
                                cartLine.setBrandName( brandName);
                                cartLine.setSku(productCode);
                                cartLine.setOrigin(countryCode);
                                cartLine.setCategoryLabel(categoryLabel);
                                cartLine.setFavourite(favourite);
                                cartLine.setDescription(descriptionText);
                                cartLine.setHint(hint);
                                cartLine.setNutrition(nutrition);
                                cartLine.setCurrency(currency);
                                cartLine.setQty(quantityText.getText().toString());
                                // setImageUrl runs twice, and the later value, extraInfo, is the
                                // one kept.
                                cartLine.setImageUrl(extraInfo);
                                cartLine.setFlavor(flavor);

                                // Refresh the row in the list that opened this product.
                                if (adapterName.equals("ProductListingAdapter")) {
                                    // adapterName must be non-null, and adapterPosition must parse
                                    // as an int. A name not listed here refreshes nothing.
                                    ProductListFragment3.productAdapter.updateItemAt(Integer.valueOf(adapterPosition), cartLine);
                                } else if (adapterName.equals("ViewMoreOffersAdapter")) {
                                    ProductListingFragment.productAdapter.replaceItem(Integer.valueOf(adapterPosition), cartLine);
                                } else if (adapterName.equals("HouseHolderAdapter")) {
                                    HomeFragment.cookingAdapter.replaceProductAt(Integer.valueOf(adapterPosition), cartLine);
                                } else if (adapterName.equals("CartsAdapter")) {
                                    // Nothing to refresh for this list.
                                } else if (adapterName.equals("SearchResultsAdapter")) {
                                    SearchResultsFragment.resultsAdapter.replaceItem(Integer.valueOf(adapterPosition), cartLine);
                                } else if (adapterName.equals("FullWishListItemsAdapter")) {
                                    // Nothing to refresh for this list.
                                } else if (adapterName.equals("OffersAdapter")) {
                                    HomeFragment.offersAdapter.replaceProductAt(Integer.valueOf(adapterPosition), cartLine);
                                } else if (adapterName.equals("FeatureProductsAdapter")) {
                                    HomeFragment.babyAdapter.replaceProductAt(Integer.valueOf(adapterPosition), cartLine);
                                } else if (adapterName.equals("HomeBakingAdapter")) {
                                    RecipesFragment.secondCategoryAdapter.replaceProductAt(Integer.valueOf(adapterPosition), cartLine);
                                } else if (adapterName.equals("PopularIngredientAdapter")) {
                                    RecipesFragment.firstCategoryAdapter.replaceProductAt(Integer.valueOf(adapterPosition), cartLine);
                                }

                            }
                        });

                        // A 100 ms buzz confirms the removal. It runs on the callback thread,
                        // separate from the UI runnable.
                        Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                        // VibrationEffect exists only from API 26 (O). Older devices use
                        // vibrate(long).
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
                        } else {
                            v.vibrate(100);
                        }
                        int contentId = android.R.id.content;
                        View view = activity.findViewById(contentId);

                    } catch (JSONException e) {
                        Log.e("", "error in getting response get request with query string okhttp");
                    }

                }
            }

            @Override
            public void b(f_2 call, IOException e) {
                final String errorMessage = e.getMessage().toString();
                Log.w("failure Response", errorMessage);
                int contentId = android.R.id.content;
                View view = activity.findViewById(contentId);
                if (errorMessage.equals("Unable to resolve host \"www.store.example\": No address associated with hostname")){
                    final String errorText = errorMessage.replace("Unable to resolve host \"www.store.example\": No address associated with hostname", "Check your internet connection");
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(slideDown);
                            ViewPager_Activity.alertSubText.setText(errorText);
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation slideUp =
                                                AnimationUtils.loadAnimation(activity,R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(slideUp);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            },2000);
                        }
                    });
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(slideDown);
                            ViewPager_Activity.alertSubText.setText(e.getMessage().toString());
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation slideUp =
                                                AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(slideUp);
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


}
