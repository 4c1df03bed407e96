package app.cart;

import JavaClasses.ApiUrls;
import JavaClasses.ProgressDialogHelper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.soltelio.choithramsnew.Login_Activity;
import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.SplashActivity;
import com.soltelio.choithramsnew.ViewPager_Activity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;

import de.hdodenhof.circleimageview.CircleImageView;

import app.recipes.HomeFragment;
import app.recipes.ProductDetailFragment;
import app.recipes.ProductGridFragment2;
import app.recipes.DealsFragment;
import app.recipes.ProductListFragment2;
import app.recipes.ProductListFragment3;
import app.recipes.SearchResultsFragment;
import app.recipes.WishlistFragment2;

import androidx.core.view.ViewCompat;

import com.github.florent37.viewanimator.AnimationBuilder;
import com.github.florent37.viewanimator.ViewAnimator;

import com.bumptech.glide.Glide;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import models.CartItem;
import models.Product;
import models.WishlistItem;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Call;
import okhttp3.Response;
import okhttp3.Callback;
import okhttp3.HttpUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.content.Context.MODE_PRIVATE;
import static com.soltelio.choithramsnew.ViewPager_Activity.alertLayout;
import static com.soltelio.choithramsnew.ViewPager_Activity.alertSubText;
import static com.soltelio.choithramsnew.ViewPager_Activity.notificationBadge;
import static com.soltelio.choithramsnew.ViewPager_Activity.selectedCategory;
import static com.soltelio.choithramsnew.ViewPager_Activity.selectedCategoryId;
import static com.soltelio.choithramsnew.ViewPager_Activity.selectedSubCategoryId;
import static app.recipes.HomeFragment.cartBadge;
import static app.recipes.HomeFragment.cartBadge1;
import static app.recipes.ProductDetailFragment.badgeCount;
import static java.lang.Math.abs;

/**
 * Adapter over a caller-supplied list of Product rows. Each row's listeners capture the bound
 * position and act on productItems.get(position), so the list order must match what the
 * RecyclerView shows.
 */
public class CartProductAdapter extends RecyclerView.Adapter<CartProductAdapter.ProductViewHolder> {
    /**
     * Holds HomeFragment's simple class name rather than this class's. Its only use here is as the
     * back-stack entry name when a row opens the product detail screen.
     */
    public static final String LOG_TAG = HomeFragment.class.getSimpleName();
    /**
     * The constructor stores the caller's list itself, so updateItem's remove-and-insert changes
     * that same list object.
     */
    private List<Product> productItems = new ArrayList<>();
    private Context context;
    Activity activity;
    SharedPreferences prefs;
    /**
     * Scratch value for one plus or minus tap. Each tap resets it from the row's quantity, changes
     * it by the row's min quantity, and then rounds it for display.
     */
    double runningPrice = 0;
    /**
     * Static, so every adapter instance shares one progress helper. Each request method replaces
     * it, and callbacks dismiss whichever helper is stored when they run.
     */
    private static ProgressDialogHelper loadingDialog;
    /**
     * Set by removeFromWishlist when selectedSubCategoryId is 7 and used as that request's URL.
     * For any other value the previous URL stays in place.
     */
    HttpUrl cartUrl;
    /**
     * Reset to an empty list by loadCart before it parses a response.
     */
    List<CartItem> cartItems;
    /**
     * Built by addToWishlistSelected. createWishlist inserts into it and the add sheet's send
     * button reads its selectedIds, so both need that sheet to have been built first.
     */
    WishlistAdapter wishlistAddAdapter;
    /**
     * Built by showWishlistSheet. removeFromWishlist and the remove sheet's button read its count
     * and selectedIds.
     */
    WishlistAdapter3 wishlistRemoveAdapter;
    /**
     * Wishlist entries parsed from the last sheet response. createWishlist replaces it with a
     * one-entry list holding the new wishlist.
     */
    List<WishlistItem> wishlists;
    /**
     * Views of the bottom sheet built last. They are looked up again each time a sheet is built,
     * so they always refer to the newest sheet.
     */
    ImageView imgAddWish, imgCreateWish;
    EditText wishNameEdit;
    MaterialButton wishSendButton, wishRemoveButton;
    ListView bottomSheetList;
    /**
     * Static and public. The constructor and each sheet build replace it, and addToWishlist and
     * createWishlist cancel whatever dialog it refers to when their callbacks run.
     */
    public static BottomSheetDialog bottomSheetDialog = null;
    /**
     * Pk of the product row last acted on. loadCart, updateCartTotal, addToWishlist,
     * addProductToCart and removeFromWishlist put it in their URL paths, so it must be set before
     * those calls.
     */
    public static String selectedPk = "";
    /**
     * Name of the row whose star was tapped, used in the sheets' added and removed messages.
     */
    String productName = "";
    /**
     * Pk of the wishlist the next wishlist request targets. The sheet handlers set it once per
     * selected wishlist, just before each call.
     */
    public static String selectedProductId;

    /**
     * prefs starts as the default shared preferences. Each request method reassigns it to
     * MyPrefsFile before enqueueing, and the interceptors read the field when the request is sent,
     * so the token header comes from MyPrefsFile.
     */
    public CartProductAdapter(Context context, List<Product> productItems, Activity activity) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.productItems = productItems;
        this.context = context;
        this.activity = activity;
        // Writing through this still assigns the static field, so building another adapter
        // replaces the dialog that any earlier instance stored. activity must not be null here.
        this.bottomSheetDialog = new BottomSheetDialog(activity);

    }

    /**
     * Makes a bottom sheet open at full screen height instead of its collapsed peek height. The
     * dialog must already have its content view, because R.id.design_bottom_sheet is the Material
     * container created by setContentView. Callers run this just before show().
     */
    private void expandBottomSheet(BottomSheetDialog dialog) {
        FrameLayout frameLayout = dialog.findViewById(R.id.design_bottom_sheet);

        // BottomSheetBehavior.from throws unless the container carries a BottomSheetBehavior in
        // its layout params, so this relies on the standard Material sheet container being
        // present.
        BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(frameLayout);

        // The container's height is set from the display metrics, so it becomes as tall as the
        // screen. With STATE_EXPANDED the sheet then opens across the full display.
        ViewGroup.LayoutParams layoutParams = frameLayout.getLayoutParams();

        // Get the full height of the screen
        int screenHeight = getScreenHeight();

        if (layoutParams != null) {
            layoutParams.height = screenHeight;
        }

        frameLayout.setLayoutParams(layoutParams);

        // Set the behavior to expanded state
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Reads the default display's metrics through the activity's WindowManager and returns the
     * height in pixels. expandBottomSheet uses it as the sheet container's height.
     */
    private int getScreenHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    /**
     * Returns, as a string, the number of digits before the decimal point, minus one when the
     * integer part starts with 0. String.valueOf gives for example "12.0", which splits at '.'
     * into "12" and "0". So 12.0 gives "2", 5.0 gives "1", 125.0 gives "3" and 0.0 gives "0", and
     * the trailing term always adds 0. onBindViewHolder uses the count to cut a whole-number
     * quantity string back to its integer digits.
     */
    public static String countDecimals(double val) {
        String text = String.valueOf(val);
        StringTokenizer st = new StringTokenizer(text, ".");
        // The tokenizer splits on '.'. For values printed in exponent form, such as 1.0E7, the
        // second token is "0E7" and the count covers only "1".
        String num1 = st.nextToken();
        // NaN and Infinity print without a '.', so this second nextToken throws
        // NoSuchElementException for them. The input must be a finite number.
        String num2 = st.nextToken();
        return String.valueOf(num1.length() - (num1.charAt(0) == '0' ? 1 : 0) + (num2.length() != 1 && num2.charAt(num2.length() - 1) == '0' ? 0 : 0));

    }

    // Sizes the list so that all rows are shown without scrolling
    public static void setListViewHeight(ListView list) {
        ListAdapter listAdapter = list.getAdapter();
        if (listAdapter == null)
            return;
        // Running sum, in pixels, of the measured row heights.
        int totalht = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {

            // A null convertView makes the adapter build a fresh row for each index, so rows that
            // are not on screen are measured too.
            View listItem = listAdapter.getView(i, null, list);
            // measure(0, 0) passes UNSPECIFIED specs of size 0. Each row therefore reports the
            // height its content wants, unconstrained by the list's current size.
            listItem.measure(0, 0);
            totalht = totalht + listItem.getMeasuredHeight();

        }
        ViewGroup.LayoutParams par = list.getLayoutParams();
        // This sums the measured row heights and adds 2 * (divider * (count - 1)). For example, 3
        // rows of 120 px with a 2 px divider give 360 + 2 * (2 * 2) = 368. With zero rows and a
        // 1 px divider the result is -2, the value of WRAP_CONTENT.
        par.height = totalht + 2 * (list.getDividerHeight() * (listAdapter.getCount() - 1));
        // The new height takes effect on the next layout pass, which requestLayout schedules.
        list.setLayoutParams(par);
        list.requestLayout();

    }

    /**
     * Creates a wishlist named from wishNameEdit and adds it at the top of the add sheet. It reads
     * wishNameEdit and writes to wishlistAddAdapter, imgAddWish, imgCreateWish and
     * bottomSheetList, so it needs the sheet that addToWishlistSelected builds. That sheet's
     * create icon calls it only when the name is non-empty.
     */
    public void createWishlist() {
        loadingDialog = new ProgressDialogHelper();
        loadingDialog.showProgressWithMessage(activity, "");
        prefs = this.activity.getSharedPreferences(
                "MyPrefsFile", MODE_PRIVATE);
        // HttpUrl.parse returns null for a string that is not a valid http or https URL.
        // ApiUrls.createWishlistUrl must therefore be well formed, or newBuilder throws a
        // NullPointerException.
        HttpUrl result = HttpUrl.parse(ApiUrls.createWishlistUrl);
        HttpUrl cartUrl = result.newBuilder().build();

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        OkHttpClient client;
        // Each request passes through this interceptor, which copies the request and adds
        // "Authorization: Token <TOKEN>". With no stored token the header reads "Token 0". The
        // prefs field is read when the request is sent, not when the client is built.
        clientBuilder.addInterceptor(chain -> {
            Request ongoing = chain.request();
            Request.Builder requestBuilder1 = ongoing.newBuilder();
            requestBuilder1.method(ongoing.method(), ongoing.body());
            // The token is looked up on every send, so a sign-in that happens after this client
            // was built is still picked up.
            requestBuilder1.addHeader("Authorization", "Token " + prefs.getString("TOKEN", "0"));

            return chain.proceed((requestBuilder1.build()));
        });
        // Connect, read and write each give up after 30 seconds. A timeout reaches onFailure as an
        // IOException.
        clientBuilder.connectTimeout(30L, TimeUnit.SECONDS);
        clientBuilder.readTimeout(30L, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(30L, TimeUnit.SECONDS);
        client = clientBuilder.build();

        JSONObject jsonObject = new JSONObject();

        try {
            // The JSON body carries only the typed name, so a name of Weekly is sent as
            // {"name":"Weekly"}.
            jsonObject.put("name", wishNameEdit.getText().toString());

        } catch (
                JSONException e) {
            e.printStackTrace();
        }
        // The explicit utf-8 charset makes OkHttp encode the JSON text as UTF-8, so non-ASCII
        // wishlist names reach the server unchanged.
        RequestBody customerBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

        Request.Builder requestBuilder = (new Request.Builder());
        requestBuilder.url(cartUrl);
        requestBuilder.method("POST", customerBody);
        requestBuilder.post(customerBody);
        requestBuilder.addHeader("Accept", "application/json");
        requestBuilder.addHeader("Content-Type", "application/json");
        Request cartRequest = requestBuilder.build();
        // enqueue returns at once and runs the callbacks on an OkHttp worker thread. That is why
        // each view change below is posted with runOnUiThread.
        client.newCall(cartRequest).enqueue(new Callback() {


            @Override
            public void onFailure(Call cartRequest, IOException e) {
                // String.valueOf turns a null exception message into the text "null" instead of
                // throwing, so the equals call below never sees null.
                String errorString = String.valueOf(e.getMessage());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The progress dialog is dismissed first, on the UI thread, before the
                        // error text is prepared.
                        loadingDialog.getDialog().dismiss();
                    }
                });
                Log.w("failure Response", errorString);
                View v = activity.findViewById(android.R.id.content);

                // Only this exact resolver message for the API host is replaced with a plain
                // connection hint. Any other failure text is shown unchanged.
                if (errorString.equals("Unable to resolve host \"www.grocer.example\": No address associated with hostname")) {
                    errorString = "Check your internet connection";
                }
                // errorString is reassigned above, and anonymous classes can capture only
                // effectively final locals, so the text is copied into this one.
                String finalErrorString = errorString;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The alert bar slides in with the message. The delayed task hides it only
                        // if it is still visible, so a bar already hidden by another handler is
                        // not animated out twice.
                        Animation slideUpAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        alertLayout.startAnimation(slideUpAnimation);
                        alertSubText.setText(finalErrorString);
                        alertLayout.setVisibility(View.VISIBLE);
                        // new Handler() binds to the looper of the thread it is created on. This
                        // runnable runs on the UI thread, so the hide task is queued there.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation slideDownAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                    alertLayout.startAnimation(slideDownAnimation);
                                    alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000); // 2000 milliseconds = 2 seconds
                    }
                });
            }

            @Override
            public void onResponse(Call cartRequest, Response cartResponse) throws IOException {
                // body().string() reads the whole body and closes it. It can be read only once, so
                // the text is kept in a local for the parsing below.
                String responseData = cartResponse.body().string();
                View view = activity.findViewById(android.R.id.content);
                // Both 200 and 201 count as success for creation.
                if (cartResponse.code() == 200 || cartResponse.code() == 201) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.getDialog().dismiss();
                        }
                    });
                    try {
                        // The response must carry pk, name and products_count. A missing key
                        // throws JSONException, which is only logged; the progress dialog has
                        // already been dismissed.
                        final JSONObject jsonObj = new JSONObject(responseData);

                        // The field is replaced with a list holding only the new wishlist. The
                        // entry reaches the sheet's list through insertItem below.
                        wishlists = new ArrayList<>();

                        WishlistItem wishlistItem = new WishlistItem();
                        wishlistItem.setPk(jsonObj.getString("pk"));
                        wishlistItem.setName(jsonObj.getString("name"));
                        // Edit permission is set locally to "true" instead of being read from the
                        // response.
                        wishlistItem.setAllowedToEdit("true");
                        wishlistItem.setProductsCount(jsonObj.getString("products_count"));
                        wishlists.add(wishlistItem);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Inserting at index 0 puts the new wishlist first in the sheet.
                                // Clearing the name also fires the TextWatcher's empty-text
                                // branch, which shows the add icon again.
                                wishlistAddAdapter.insertItem(0, wishlistItem);
                                wishNameEdit.setText("");
                                imgAddWish.setVisibility(View.VISIBLE);
                                imgCreateWish.setVisibility(View.GONE);
                                // wishlists was just given one entry, so this check passes
                                // whenever parsing succeeded. The list height is then recomputed
                                // to include the extra row.
                                if (wishlists.size() > 0) {
                                    setListViewHeight(bottomSheetList);

                                }
                            }
                        });
                    } catch (
                            JSONException e) {
                        // JSON error
                        Log.e("", "error in getting response get request with query string okhttp");
                    }
                } else {
                    // Any status other than 200 or 201 closes the sheet and shows a generic
                    // message. The response body is not displayed.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.getDialog().dismiss();
                        }
                    });
                    bottomSheetDialog.cancel();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Animation slideUpAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                            alertLayout.startAnimation(slideUpAnimation);
                            alertSubText.setText("Something went wrong!");
                            alertLayout.setVisibility(View.VISIBLE);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation slideDownAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        alertLayout.startAnimation(slideDownAnimation);
                                        alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000); // 2000 milliseconds = 2 seconds
                        }
                    });

                }
            }
        });

    }

    /**
     * Sends a DELETE for the row in selectedPk to the remove-from-cart endpoint. It then uses the
     * returned cart to update the badges, the saved cart count and the minimum-order flag. The
     * minus button calls it after updateItem has already shown the lower quantity. No progress
     * dialog is shown, and non-success statuses are dropped silently.
     */
    public void loadCart() {
        loadingDialog = new ProgressDialogHelper();
        prefs = this.context.getSharedPreferences(
                "MyPrefsFile", MODE_PRIVATE);
        HttpUrl result = HttpUrl.parse(ApiUrls.removeFromCartUrl);
        HttpUrl.Builder urlBuilder = result.newBuilder();
        // addPathSegments splits on '/', so a pk of 42 adds the segments "42" and "", giving a URL
        // that ends in /42/.
        String pathSegments = selectedPk + "/";
        urlBuilder.addPathSegments(pathSegments);
        HttpUrl url = urlBuilder.build();

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        OkHttpClient client;
        clientBuilder.addInterceptor(chain -> {
            Request ongoing = chain.request();
            Request.Builder requestBuilder1 = ongoing.newBuilder();
            requestBuilder1.method(ongoing.method(), ongoing.body());
            requestBuilder1.addHeader("Authorization", "Token " + prefs.getString("TOKEN", "0"));

            return chain.proceed((requestBuilder1.build()));
        });
        clientBuilder.connectTimeout(30L, TimeUnit.SECONDS);
        clientBuilder.readTimeout(30L, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(30L, TimeUnit.SECONDS);
        client = clientBuilder.build();

        JSONObject jsonObject = new JSONObject();

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

        Request.Builder requestBuilder = (new Request.Builder());
        requestBuilder.url(url);
        // delete() with no argument sends a DELETE without a request body.
        requestBuilder.delete();

        requestBuilder.addHeader("Accept", "application/json");
        requestBuilder.addHeader("Content-Type", "application/json");
        Request cartRequest = requestBuilder.build();
        // The DELETE is enqueued, and both callbacks run on an OkHttp worker thread.
        client.newCall(cartRequest).enqueue(new Callback() {


            @Override
            public void onFailure(Call cartRequest, IOException e) {
                // Unlike createWishlist, there is no progress dialog to dismiss here; a failure
                // only reaches the alert bar.
                String errorString = String.valueOf(e.getMessage());
                Log.w("failure Response", errorString);
                View v = activity.findViewById(android.R.id.content);

                if (errorString.equals("Unable to resolve host \"www.grocer.example\": No address associated with hostname")) {
                    errorString = "Check your internet connection";
                }
                String finalErrorString = errorString;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Animation slideUpAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        alertLayout.startAnimation(slideUpAnimation);
                        alertSubText.setText(finalErrorString);
                        alertLayout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation slideDownAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                    alertLayout.startAnimation(slideDownAnimation);
                                    alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000); // 2000 milliseconds = 2 seconds
                    }
                });
            }

            @Override
            public void onResponse(Call cartRequest, Response cartResponse) throws IOException {
                String responseData = cartResponse.body().string();
                // Only 200 and 201 are handled. Any other status leaves the badges unchanged and
                // shows nothing.
                if (cartResponse.code() == 200 || cartResponse.code() == 201) {
                    try {
                        final JSONObject jsonObj = new JSONObject(responseData);

                        cartItems = new ArrayList<>();
                        // The subtotal is read as a string and parsed later with Double.valueOf on
                        // the UI thread. A non-numeric value would throw NumberFormatException
                        // there, outside this JSON catch.
                        String subtot = jsonObj.getString("subtotal_after_discounts");
                        final JSONArray lines = jsonObj.getJSONArray(
                                "lines");

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Falling below ViewPager_Activity.minimumOrderAmount clears
                                // isFilterApplied. In this class only updateCartTotal sets the
                                // flag back to true.
                                if (Double.valueOf(subtot).doubleValue() < ViewPager_Activity.minimumOrderAmount) {
                                    ViewPager_Activity.isFilterApplied = false;
                                }
                                // cartcount stores the number of cart lines, not the summed
                                // quantity: three lines of 2 each save "3".
                                SharedPreferences.Editor editor = activity.getSharedPreferences("MyPrefsFile", MODE_PRIVATE).edit();
                                editor.putString("cartcount", "" + lines.length());
                                editor.apply();


                                // The bounce runs on badgeCount for every successful response,
                                // before the visibility decision below.
                                AnimationBuilder animation = ViewAnimator.animate(badgeCount);
                                animation.bounce();
                                ViewAnimator animator = animation.accelerate();
                                animator.duration(500L);
                                animator.start();

                                // The four badge views come from other screens as static fields
                                // and are kept in step. Each shows the line count when the cart
                                // has lines, and all are hidden when it has none.
                                if (lines.length() > 0) {
                                    badgeCount.setVisibility(View.VISIBLE);
                                    notificationBadge.setVisibility(View.VISIBLE);
                                    cartBadge.setVisibility(View.VISIBLE);
                                    cartBadge1.setVisibility(View.VISIBLE);
                                    badgeCount.setText("" + lines.length());
                                    notificationBadge.setText("" + lines.length());
                                    cartBadge.setText("" + lines.length());
                                    cartBadge1.setText("" + lines.length());
                                } else {
                                    badgeCount.setVisibility(View.GONE);
                                    notificationBadge.setVisibility(View.GONE);
                                    cartBadge.setVisibility(View.GONE);
                                    cartBadge1.setVisibility(View.GONE);
                                }

                            }
                        });

                    } catch (
                            JSONException e) {
                        Log.e("", "error in getting response get request with query string okhttp");
                    }
                }
            }
        });
    }

    /**
     * Sends a DELETE that removes product selectedPk from wishlist selectedProductId. For removals
     * started from this adapter (selectedSubCategoryId 7), it also updates the row in the product
     * detail screen's alternatives adapter. The remove sheet's button calls it once per selected
     * wishlist.
     */
    public void removeFromWishlist() {
        prefs = this.activity.getSharedPreferences(
                "MyPrefsFile", MODE_PRIVATE);
        final OkHttpClient client;

        // Only the value 7 builds a fresh URL; other values reuse whatever cartUrl already holds.
        if (selectedSubCategoryId == 7) {
            HttpUrl result = HttpUrl.parse(ApiUrls.wishlistRemoveProductUrl);
            HttpUrl.Builder urlBuilder = result.newBuilder();
            // With wishlist 12 and product 42 the path becomes 12/products/42/, appended to
            // ApiUrls.wishlistRemoveProductUrl. The URL is built before the method returns, so
            // later changes to the static ids do not affect this request.
            String pathSegments = selectedProductId + "/products/" + selectedPk + "/";
            urlBuilder.addPathSegments(pathSegments);
            cartUrl = urlBuilder.build();
        }


        // Each call builds its own OkHttpClient with the token interceptor and 30-second timeouts,
        // as the other request methods here do.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.addInterceptor(chain -> {
            Request ongoing = chain.request();
            Request.Builder requestBuilder1 = ongoing.newBuilder();
            requestBuilder1.method(ongoing.method(), ongoing.body());
            requestBuilder1.addHeader("Authorization", "Token " + prefs.getString("TOKEN", "0"));

            return chain.proceed((requestBuilder1.build()));
        });
        clientBuilder.connectTimeout(30L, TimeUnit.SECONDS);
        clientBuilder.readTimeout(30L, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(30L, TimeUnit.SECONDS);
        client = clientBuilder.build();

        JSONObject jsonObject = new JSONObject();


        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

        Request.Builder requestBuilder = (new Request.Builder());
        // cartUrl is the field, so when selectedSubCategoryId is not 7 this DELETE goes to the URL
        // left by the previous removal.
        requestBuilder.url(cartUrl);
        requestBuilder.delete();
        requestBuilder.addHeader("Accept", "application/json");
        requestBuilder.addHeader("Content-Type", "application/json");

        Request cartRequest = requestBuilder.build();
        client.newCall(cartRequest).enqueue(new Callback() {


            @Override
            public void onFailure(Call cartRequest, IOException e) {
                String errorString = String.valueOf(e.getMessage());
                loadingDialog.getDialog().dismiss();
                Log.w("failure Response", errorString);
                View v = activity.findViewById(android.R.id.content);

                if (errorString.equals("Unable to resolve host \"www.grocer.example\": No address associated with hostname")) {
                    errorString = "Check your internet connection";
                }
                String finalErrorString = errorString;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Animation slideUpAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        alertLayout.startAnimation(slideUpAnimation);
                        alertSubText.setText(finalErrorString);
                        alertLayout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation slideDownAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                    alertLayout.startAnimation(slideDownAnimation);
                                    alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000); // 2000 milliseconds = 2 seconds
                    }
                });
            }

            @Override
            public void onResponse(Call cartRequest, Response cartResponse) throws IOException {
                String responseData = cartResponse.body().string();
                View view = activity.findViewById(android.R.id.content);

                // 204 is accepted too. Its body is empty and is used only in the error branch, so
                // nothing is parsed on success.
                if (cartResponse.code() == 200 || cartResponse.code() == 201 || cartResponse.code() == 204) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // The value is read again on the UI thread. A later tap that changed
                            // selectedSubCategoryId before this callback ran therefore changes
                            // which branch applies.
                            if (selectedSubCategoryId == 7) {
                                // The number of listed wishlists minus the number selected for
                                // removal tells whether any listed wishlist keeps the product.
                                // With 2 listed and 2 selected the result is 0, so the row is
                                // marked not favourite. With 3 listed and 1 selected the result is
                                // 2, so the row stays a favourite.
                                if (wishlistRemoveAdapter.getCount() - wishlistRemoveAdapter.selectedIds.size() == 0) {
                                    ProductDetailFragment.alternativesAdapter.bottomSheetDialog.cancel();
                                    ProductDetailFragment.alternativesAdapter.updateItem(selectedCategoryId, selectedCategory);
                                    SplashActivity.sharedInstance.setFavStatus("false", selectedPk);
                                } else {

                                    ProductDetailFragment.alternativesAdapter.bottomSheetDialog.cancel();
                                    // The filled-star tap built selectedCategory with favourite
                                    // "false", so it is switched back to "true" here before the
                                    // row is replaced.
                                    selectedCategory.setFavourite("true");
                                    ProductDetailFragment.alternativesAdapter.updateItem(selectedCategoryId, selectedCategory);
                                    SplashActivity.sharedInstance.setFavStatus("true", selectedPk);
                                }
                            }


                        }
                    });

                } else {
                    // On other statuses the progress dialog is dismissed and the server's text is
                    // shown in the alert bar.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.getDialog().dismiss();


                            Animation slideUpAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                            alertLayout.startAnimation(slideUpAnimation);
                            // Brackets, parentheses and braces are stripped, so a body such as
                            // {"detail":["Not found."]} is shown as "detail":"Not found.".
                            String errorMessage = responseData.replaceAll("[\\[\\](){}]", "");
                            alertSubText.setText(errorMessage);
                            alertLayout.setVisibility(View.VISIBLE);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation slideDownAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        alertLayout.startAnimation(slideDownAnimation);
                                        alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000); // 2000 milliseconds = 2 seconds

                        }
                    });
                }
            }
        });

    }

    /**
     * Inflates recycleritem with the parent passed and attachToRoot false. The row's XML layout
     * params then apply while the RecyclerView does the attaching, and ProductViewHolder looks up
     * the row's views once.
     */
    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the entry layout into a view.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycleritem, parent, false);
        return new ProductViewHolder(view);
    }

    /**
     * Fills one row from productItems.get(position) and attaches its click handlers. The quantity
     * text is set twice: the first pass decides the badge and the offer tag, and the block near
     * the end rewrites the quantity and badge text by unit. Each handler captures this position,
     * so it acts on the row that was bound here.
     */
    @Override
    public void onBindViewHolder(ProductViewHolder holder, final int position) {
        // Assign the view with data.
        holder.oldPriceText.setPaintFlags(holder.oldPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        // A relative image path, joined to ApiUrls.baseUrl when the image is loaded below.
        String imgURL = productItems.get(position).getImageUrl();
        holder.descText.setText(productItems.get(position).getName());
        // The star rating arrives as a string. A non-numeric value makes Float.valueOf throw
        // NumberFormatException during binding.
        holder.ratingBar.setRating(Float.valueOf(productItems.get(position).getStarRating()));

        // An empty hint hides the icon with INVISIBLE, which keeps its space so the row layout
        // does not shift.
        if (!productItems.get(position).getHint().equals("")) {
            holder.hintIcon.setVisibility(View.VISIBLE);
        } else {
            holder.hintIcon.setVisibility(View.INVISIBLE);
        }


        // The literal string "null" marks a product without an origin. Any other value is used as
        // the name of a drawable in the app's own package and shown through an android.resource
        // URI.
        if (!productItems.get(position).getOrigin().equals("null")) {
            Uri imageUri = Uri.parse("android.resource://com.soltelio.choithramsnew/drawable/"
                    + productItems.get(position).getOrigin());
            holder.originImage.setVisibility(View.VISIBLE);
            holder.originImage.setImageURI(imageUri);


        } else {

            holder.originImage.setVisibility(View.GONE);
        }

        // Organic and availability flags are compared with the exact string "true"; any other text
        // counts as false.
        if (productItems.get(position).getIsOrganic().equals("true")) {

            holder.organicImage.setVisibility(View.VISIBLE);
        } else {

            holder.organicImage.setVisibility(View.GONE);
        }

        // Available rows show the normal layout, and other rows show the out-of-stock layout
        // instead.
        if (productItems.get(position).getIsAvailable().equals("true")) {
            holder.normalLayout.setVisibility(View.VISIBLE);
            holder.outOfStockLayout.setVisibility(View.GONE);
        } else {
            holder.outOfStockLayout.setVisibility(View.VISIBLE);
            holder.normalLayout.setVisibility(View.GONE);
        }
        // The unit "ea" is shown as Each; any other unit code is shown as received.
        if (productItems.get(position).getUom().equals("ea")) {
            holder.uomText.setText("Each");
        } else {
            holder.uomText.setText(productItems.get(position).getUom());
        }
        // Glide loads the full URL into the image view asynchronously, scoped to the adapter's
        // context.
        Glide.with(context).load(ApiUrls.baseUrl + imgURL).into(holder.productImage);

        // Whole-number quantities are cut to their integer digits. For example, "12.000" parses to
        // 12.0, countDecimals gives "2", and substring(0, 2) yields "12". Fractional quantities
        // such as "1.5" are shown unchanged.
        if (Double.valueOf(productItems.get(position).getQty()).doubleValue() % 1 == 0) {
            // For quantity 0, countDecimals gives "0", so none of the three cases applies and the
            // raw text, such as "0.0", is shown. Integer parts longer than three digits are also
            // shown raw.
            if (countDecimals(Double.valueOf(productItems.get(position).getQty())).equals("1")) {
                holder.quantityText.setText(productItems.get(position).getQty().substring(0, 1));

            } else if (countDecimals(Double.valueOf(productItems.get(position).getQty())).equals("2")) {
                holder.quantityText.setText(productItems.get(position).getQty().substring(0, 2));

            } else if (countDecimals(Double.valueOf(productItems.get(position).getQty())).equals("3")) {
                holder.quantityText.setText(productItems.get(position).getQty().substring(0, 3));

            } else {
                holder.quantityText.setText(productItems.get(position).getQty() + "");

            }
        } else {
            holder.quantityText.setText(productItems.get(position).getQty() + "");

        }

        // Locale.ENGLISH keeps '.' as the decimal separator. A new price of "4.5" shows as the
        // currency symbol followed by " 4.50", and the old price gets a "Was " prefix.
        holder.oldPriceText.setText("Was " + ApiUrls.currencySymbol + String.format(Locale.ENGLISH, " %.2f", Float.valueOf(productItems.get(position).getPriceOld())));
        holder.newPriceText.setText(ApiUrls.currencySymbol + String.format(Locale.ENGLISH, " %.2f", Float.valueOf(productItems.get(position).getPriceNew())));
        // Offer rows colour the new price and show the struck-through old price. Other rows keep
        // the old price INVISIBLE, so the layout keeps its space.
        if (productItems.get(position).getOnOffer().equals("true")) {
            holder.newPriceText.setTextColor(Color.parseColor("#E8104A"));
            holder.oldPriceText.setVisibility(View.VISIBLE);
        } else {
            holder.newPriceText.setTextColor(Color.parseColor("#000000"));
            holder.oldPriceText.setVisibility(View.INVISIBLE);
        }
        // A zero quantity hides the quantity badge and shows the offer tag only for offer rows. A
        // non-zero quantity hides the offer tag and shows the badge.
        if (holder.quantityText.getText().toString().equals("0") || holder.quantityText.getText().toString().equals("0.0")) {
            holder.badgesText.setVisibility(View.GONE);
            holder.offerTag.setVisibility(View.GONE);
            if (productItems.get(position).getOnOffer().equals("true")) {
                holder.offerTag.setVisibility(View.VISIBLE);
            } else {
                holder.offerTag.setVisibility(View.GONE);
            }
        } else {

            // The badge font size shrinks with text length: "5" gets 12, "12" gets 11, "1.5" gets
            // 10, "12.50" gets 9, and anything longer gets 8.
            if (holder.quantityText.getText().toString().length() == 1) {

                holder.badgesText.setTextSize(12);

            } else if (holder.quantityText.getText().toString().length() == 2) {

                holder.badgesText.setTextSize(11);
            } else if (holder.quantityText.getText().toString().length() == 3) {

                holder.badgesText.setTextSize(10);
            } else if (holder.quantityText.getText().toString().length() == 4 || holder.quantityText.getText().toString().length() == 5) {

                holder.badgesText.setTextSize(9);
            } else {


                holder.badgesText.setTextSize(8);
            }

            holder.offerTag.setVisibility(View.GONE);
            holder.badgesText.setVisibility(View.VISIBLE);
            // The badge copies the first-pass text here; the block below rewrites it for most
            // units.
            holder.badgesText.setText(holder.quantityText.getText().toString());

        }

        // Favourite rows show the filled star and other rows the empty star. The two stars carry
        // different handlers below.
        if (productItems.get(position).getFavourite().equals("true")) {
            holder.starBlack.setVisibility(View.VISIBLE);
            holder.starWhite.setVisibility(View.GONE);
        } else {
            holder.starBlack.setVisibility(View.GONE);
            holder.starWhite.setVisibility(View.VISIBLE);
        }

        // Final formatting by unit. "ea" quantities are printed with no decimals, so "2.0" shows
        // as "2" in both views. Zero quantities keep their raw text. Other units get two decimals
        // with a leading space, so "1.5" becomes " 1.50".
        if (productItems.get(position).getUom().equals("ea")) {
            holder.quantityText.setText(String.format("%.0f", Float.valueOf("" + productItems.get(position).getQty())));
            holder.badgesText.setText(String.format("%.0f", Float.valueOf("" + productItems.get(position).getQty())));
        } else if (productItems.get(position).getQty().equals("0") || productItems.get(position).getQty().equals("0.00") || productItems.get(position).getQty().equals("0.0")) {
            holder.quantityText.setText("" + productItems.get(position).getQty());
        } else {
            holder.badgesText.setText(String.format(Locale.ENGLISH, " %.2f", Float.valueOf("" + productItems.get(position).getQty())));
            holder.quantityText.setText(String.format(Locale.ENGLISH, " %.2f", Float.valueOf("" + productItems.get(position).getQty())));
        }

        // Tapping the hint icon shows the hint text and starts a non-daemon Timer that hides it
        // after 3000 ms.
        holder.hintIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.hintTitle.setVisibility(View.VISIBLE);
                holder.hintTitle.setText(productItems.get(position).getHint());
                final Timer timer = new Timer(false);
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The timer cancels itself after its single run. It posts the hide to the
                        // UI thread, because a TimerTask runs on the timer's own thread.
                        timer.cancel();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // INVISIBLE keeps the hint's space, so the row does not jump when
                                // the hint disappears.
                                holder.hintTitle.setVisibility(View.INVISIBLE);

                            }
                        });


                    }
                }, 3000);
            }
        });
        // Add onBindViewHolder with OnClick Listener for the ADD button
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing TOKEN reads as "0", which is the signed-out case. A signed-out user
                // gets a dialog instead of a cart change.
                prefs = activity.getSharedPreferences(
                        "MyPrefsFile", MODE_PRIVATE);
                if ((prefs.getString("TOKEN", "0").equals("0"))) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Sign in required");
                    builder.setMessage("Please sign in to add the products");
                    builder.setPositiveButton("PROCEED TO SIGN IN", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            // Proceeding opens Login_Activity and finishes the current activity,
                            // so Back does not return to this screen.
                            Intent intent = new Intent(activity, Login_Activity.class);
                            activity.startActivity(intent);
                            activity.finish();
                        }
                    });
                    builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    // The returned dialog is not kept; the builder shows it and its buttons
                    // dismiss it.
                    AlertDialog alert = builder.show();
                } else {


                    runningPrice = 0;
                    selectedPk = productItems.get(position).getPk();
                    // BigDecimal.valueOf uses each double's shortest decimal text. So quantity 0.1
                    // plus step 0.2 compares as 0.3 against a maximum of 0.3 and is allowed,
                    // whereas plain double addition would give 0.30000000000000004.
                    runningPrice = Double.valueOf(productItems.get(position).getQty());
                    // The comparison uses the quantity after the step is added. For example,
                    // quantity 1.5 with step 0.5 and maximum 3 goes to 2.0.
                    if (BigDecimal.valueOf(runningPrice).add(BigDecimal.valueOf(Double.valueOf(productItems.get(position).getMinQty()))).compareTo(BigDecimal.valueOf(Double.valueOf(productItems.get(position).getMaxQty())))<=0) {
                        // The step is added with double arithmetic; the rounding below removes the
                        // binary error before display.
                        runningPrice += Double.valueOf(productItems.get(position).getMinQty());
                        Product product;
                        double number = Double.valueOf(productItems.get(position).getMinQty());
                        String doubleAsString = Double.toString(abs(number));
                        int indexOfDecimal = doubleAsString.indexOf('.');
                        // The number of digits after the decimal point in the step's
                        // Double.toString text picks the display precision. Step 0.5 gives 1, 0.25
                        // gives 2, 0.125 gives 3, and 1 ("1.0") gives 1.
                        int numberOfDigitsafterDecimal = doubleAsString.length() - indexOfDecimal - 1;
                        // When the step text has more than three decimals, as "1.0E-4" has four,
                        // none of the branches runs. d then stays 0 and the default format shows
                        // "0".
                        Double d = 0d;
                        DecimalFormat df = new DecimalFormat();
                        if (numberOfDigitsafterDecimal == 1) {

                            BigDecimal bd = new BigDecimal(runningPrice);
                            // Rounding through String.format fixes the sum to the step's
                            // precision: 0.1 + 0.2 is 0.30000000000000004, and "%.1f" turns it
                            // into 0.3.
                            d = BigDecimal.valueOf(Double.valueOf(String.format(Locale.ENGLISH, "%.1f", bd.doubleValue()))).doubleValue();
                            df = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.ENGLISH));

                        } else if (numberOfDigitsafterDecimal == 2) {
                            BigDecimal bd = new BigDecimal(runningPrice);

                            // The format adds a leading space. Double.valueOf ignores leading and
                            // trailing whitespace, so the parse still works.
                            d = BigDecimal.valueOf(Double.valueOf(String.format(Locale.ENGLISH, " %.2f", bd.doubleValue()))).doubleValue();
                            // The pattern keeps trailing zeros: quantity 1 plus step 0.25 shows as
                            // "1.25", and 1.75 plus 0.25 shows as "2.00".
                            df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
                        } else if (numberOfDigitsafterDecimal == 3) {
                            BigDecimal bd = new BigDecimal(runningPrice);
                            d = BigDecimal.valueOf(Double.valueOf(String.format(Locale.ENGLISH, "%.3f", bd.doubleValue()))).doubleValue();
                            df = new DecimalFormat("0.000", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
                        }
                        // The new quantity text, at the step's precision, is the value saved into
                        // the replacement Product below.
                        holder.quantityText.setText(df.format(d));
                        // A fresh Product copies every field of the row and takes the new quantity
                        // from the text just set. updateItem then swaps it in at the same
                        // position.
                        product = new Product();
                        product.setPk(productItems.get(position).getPk());
                        product.setIsAvailable(productItems.get(position).getIsAvailable());
                        product.setName(productItems.get(position).getName());
                        product.setName(productItems.get(position).getName());
                        product.setPriceNew(productItems.get(position).getPriceNew());
                        product.setPriceOld(productItems.get(position).getPriceOld());
                        product.setOnOffer(productItems.get(position).getOnOffer());
                        product.setUom(productItems.get(position).getUom());
                        product.setMaxQty(productItems.get(position).getMaxQty());
                        product.setImageUrl(productItems.get(position).getImageUrl());
                        product.setQty(holder.quantityText.getText().toString());
                        product.setMinQty(productItems.get(position).getMinQty());
                        product.setFavourite(productItems.get(position).getFavourite());
                        product.setHint(productItems.get(position).getHint());
                        product.setOrigin(productItems.get(position).getOrigin());
                        product.setIsOrganic(productItems.get(position).getIsOrganic());
                        product.setStarRating(productItems.get(position).getStarRating());
                        if (productItems.get(position).getQty().equals("0") || productItems.get(position).getQty().equals("0.0")) {
                            // The shared SplashActivity instance receives the product pk and the
                            // new quantity text.
                            SplashActivity.sharedInstance.setCartQuantity(productItems.get(position).getPk(), holder.quantityText.getText().toString());

                        } else {
                            SplashActivity.sharedInstance.setCartQuantity(productItems.get(position).getPk(), holder.quantityText.getText().toString());

                        }
                        // updateItem rebinds every row, so the new quantity passes through the
                        // display rules above. updateCartTotal then posts the change for
                        // selectedPk, which this tap just set.
                        updateItem(position, product);
                        updateCartTotal();
                    } else {
                        // When the step would pass the maximum, nothing changes and no request is
                        // sent; only the alert is shown.
                        View view = activity.findViewById(android.R.id.content);

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                Animation slideUpAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                                alertLayout.startAnimation(slideUpAnimation);
                                alertSubText.setText("Maximum allowed quantity added to your cart. Cannot add more.");
                                alertLayout.setVisibility(View.VISIBLE);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (alertLayout.getVisibility() == View.VISIBLE) {
                                            Animation slideDownAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                            alertLayout.startAnimation(slideDownAnimation);
                                            alertLayout.setVisibility(View.GONE);
                                        }
                                    }
                                }, 2000); // 2000 milliseconds = 2 seconds
                            }
                        });

                    }


                }
            }
        });
        // Add onBindViewHOlder with OnClickListener for the MINUS button
        holder.minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefs = activity.getSharedPreferences(
                        "MyPrefsFile", MODE_PRIVATE);
                if ((prefs.getString("TOKEN", "0").equals("0"))) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Sign in required");
                    builder.setMessage("Please sign in to add the products");
                    builder.setPositiveButton("PROCEED TO SIGN IN", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            Intent intent = new Intent(activity, Login_Activity.class);
                            activity.startActivity(intent);
                            activity.finish();
                        }
                    });
                    builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert = builder.show();
                } else {


                    Product product;
                    runningPrice = 0;
                    selectedPk = productItems.get(position).getPk();
                    runningPrice = Double.valueOf(productItems.get(position).getQty());
                    // A row at quantity 0 does nothing on minus, and no request is sent for it.
                    if (runningPrice > 0) {
                        // The row's min quantity is subtracted, so quantity 1.5 with step 0.5 goes
                        // to 1.0.
                        runningPrice -= Double.valueOf(productItems.get(position).getMinQty());
                        double number = Double.valueOf(productItems.get(position).getMinQty());
                        String doubleAsString = Double.toString(abs(number));
                        int indexOfDecimal = doubleAsString.indexOf('.');
                        int numberOfDigitsafterDecimal = doubleAsString.length() - indexOfDecimal - 1;
                        Double d = 0d;
                        DecimalFormat df = new DecimalFormat();
                        if (numberOfDigitsafterDecimal == 1) {

                            BigDecimal bd = new BigDecimal(runningPrice);
                            d = BigDecimal.valueOf(Double.valueOf(String.format(Locale.ENGLISH, "%.1f", bd.doubleValue()))).doubleValue();
                            df = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.ENGLISH));

                        } else if (numberOfDigitsafterDecimal == 2) {
                            BigDecimal bd = new BigDecimal(runningPrice);

                            d = BigDecimal.valueOf(Double.valueOf(String.format(Locale.ENGLISH, " %.2f", bd.doubleValue()))).doubleValue();
                            df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
                        } else if (numberOfDigitsafterDecimal == 3) {
                            BigDecimal bd = new BigDecimal(runningPrice);
                            d = BigDecimal.valueOf(Double.valueOf(String.format(Locale.ENGLISH, "%.3f", bd.doubleValue()))).doubleValue();
                            df = new DecimalFormat("0.000", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
                        }
                        // Any zero rendering, whatever its precision, is stored as "0", so the
                        // binding rules treat the row as empty and hide its badge.
                        if (df.format(d).equals("0") || df.format(d).equals("0.0") || df.format(d).equals("0.00") || df.format(d).equals("0.000")) {
                            holder.quantityText.setText("0");
                        } else {

                            holder.quantityText.setText(df.format(d));
                        }
                        // The same field copy as the plus button, carrying the lowered quantity.
                        product = new Product();
                        product.setPk(productItems.get(position).getPk());
                        product.setIsAvailable(productItems.get(position).getIsAvailable());
                        product.setName(productItems.get(position).getName());
                        product.setName(productItems.get(position).getName());
                        product.setPriceNew(productItems.get(position).getPriceNew());
                        product.setPriceOld(productItems.get(position).getPriceOld());
                        product.setOnOffer(productItems.get(position).getOnOffer());
                        product.setUom(productItems.get(position).getUom());
                        product.setImageUrl(productItems.get(position).getImageUrl());
                        product.setQty(holder.quantityText.getText().toString());
                        product.setMinQty(productItems.get(position).getMinQty());
                        product.setMaxQty(productItems.get(position).getMaxQty());
                        product.setFavourite(productItems.get(position).getFavourite());
                        product.setHint(productItems.get(position).getHint());
                        product.setOrigin(productItems.get(position).getOrigin());
                        product.setIsOrganic(productItems.get(position).getIsOrganic());
                        product.setStarRating(productItems.get(position).getStarRating());
                        // The new quantity is recorded and the row replaced. loadCart then sends
                        // the DELETE for selectedPk and refreshes the badges from the returned
                        // cart.
                        SplashActivity.sharedInstance.setCartQuantity(productItems.get(position).getPk(), holder.quantityText.getText().toString());
                        updateItem(position, product);
                        loadCart();

                    }

                }
            }
        });

        // Add onBindViewHOlder with OnClickListener for the quantity text
        holder.quantityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });
        // Add onBindViewHOlder with OnClickListener for the WISHLIST button
        holder.starWhite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefs = activity.getSharedPreferences(
                        "MyPrefsFile", MODE_PRIVATE);
                if ((prefs.getString("TOKEN", "0").equals("0"))) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Sign in required");
                    builder.setMessage("Please sign in to add the products");
                    builder.setPositiveButton("PROCEED TO SIGN IN", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            Intent intent = new Intent(activity, Login_Activity.class);
                            activity.startActivity(intent);
                            activity.finish();
                        }
                    });
                    builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert = builder.show();
                } else {
                    // The empty star sets selectedSubCategoryId to 7, which removeFromWishlist and
                    // addProductToCart check to route their results. It also builds
                    // selectedCategory, a copy of this row with favourite "true", which
                    // addToWishlist later swaps in.
                    selectedSubCategoryId = 7;
                    selectedCategory = new Product();
                    selectedCategory.setPk(productItems.get(position).getPk());
                    selectedCategory.setIsAvailable(productItems.get(position).getIsAvailable());
                    selectedCategory.setName(productItems.get(position).getName());
                    selectedCategory.setName(productItems.get(position).getName());
                    selectedCategory.setPriceNew(productItems.get(position).getPriceNew());
                    selectedCategory.setPriceOld(productItems.get(position).getPriceOld());
                    selectedCategory.setOnOffer(productItems.get(position).getOnOffer());
                    selectedCategory.setUom(productItems.get(position).getUom());
                    selectedCategory.setMaxQty(productItems.get(position).getMaxQty());
                    selectedCategory.setImageUrl(productItems.get(position).getImageUrl());
                    // The quantity comes from the displayed text, which may carry the leading
                    // space of the two-decimal format.
                    selectedCategory.setQty(holder.quantityText.getText().toString());
                    selectedCategory.setFavourite("true");
                    selectedCategory.setMinQty(productItems.get(position).getMinQty());
                    selectedCategory.setMaxQty(productItems.get(position).getMaxQty());
                    selectedCategory.setHint(productItems.get(position).getHint());
                    selectedCategory.setOrigin(productItems.get(position).getOrigin());
                    selectedCategory.setIsOrganic(productItems.get(position).getIsOrganic());
                    selectedCategory.setStarRating(productItems.get(position).getStarRating());


                    // selectedCategoryId stores this row's position, and addToWishlist passes it
                    // to updateItem to replace this row with selectedCategory.
                    selectedCategoryId = position;
                    productName = productItems.get(position).getName();
                    selectedPk = productItems.get(position).getPk();
                    // addToWishlistSelected fetches the user's wishlists and opens the add sheet.
                    addToWishlistSelected();
                }
            }
        });

        holder.starBlack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefs = activity.getSharedPreferences(
                        "MyPrefsFile", MODE_PRIVATE);
                if ((prefs.getString("TOKEN", "0").equals("0"))) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Sign in required");
                    builder.setMessage("Please sign in to add the products");
                    builder.setPositiveButton("PROCEED TO SIGN IN", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            Intent intent = new Intent(activity, Login_Activity.class);
                            activity.startActivity(intent);
                            activity.finish();
                        }
                    });
                    builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert = builder.show();
                } else {
                    // The filled star builds the same snapshot with favourite "false" and opens
                    // the remove sheet for this product pk. removeFromWishlist later decides
                    // whether the row stays a favourite.
                    selectedSubCategoryId = 7;
                    selectedCategory = new Product();
                    selectedCategory.setPk(productItems.get(position).getPk());
                    selectedCategory.setIsAvailable(productItems.get(position).getIsAvailable());
                    selectedCategory.setName(productItems.get(position).getName());
                    selectedCategory.setName(productItems.get(position).getName());
                    selectedCategory.setPriceNew(productItems.get(position).getPriceNew());
                    selectedCategory.setPriceOld(productItems.get(position).getPriceOld());
                    selectedCategory.setOnOffer(productItems.get(position).getOnOffer());
                    selectedCategory.setUom(productItems.get(position).getUom());
                    selectedCategory.setMaxQty(productItems.get(position).getMaxQty());
                    selectedCategory.setImageUrl(productItems.get(position).getImageUrl());
                    selectedCategory.setQty(holder.quantityText.getText().toString());
                    // Favourite starts as "false" here. removeFromWishlist flips it back to "true"
                    // if any listed wishlist keeps the product.
                    selectedCategory.setFavourite("false");
                    selectedCategory.setMinQty(productItems.get(position).getMinQty());
                    selectedCategory.setMaxQty(productItems.get(position).getMaxQty());
                    selectedCategory.setHint(productItems.get(position).getHint());
                    selectedCategory.setOrigin(productItems.get(position).getOrigin());
                    selectedCategory.setIsOrganic(productItems.get(position).getIsOrganic());
                    selectedCategory.setStarRating(productItems.get(position).getStarRating());


                    selectedCategoryId = position;
                    productName = productItems.get(position).getName();
                    selectedPk = productItems.get(position).getPk();
                    showWishlistSheet(productItems.get(position).getPk());

                }
            }
        });

        // Add onBindViewHOlder with OnClickListener for the Description

        holder.descText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prefs = activity.getSharedPreferences(
                        "MyPrefsFile", MODE_PRIVATE);
                if ((prefs.getString("TOKEN", "0").equals("0"))) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Sign in required");
                    builder.setMessage("Please sign in to add the products");
                    builder.setPositiveButton("PROCEED TO SIGN IN", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            Intent intent = new Intent(activity, Login_Activity.class);
                            activity.startActivity(intent);
                            activity.finish();
                        }
                    });
                    builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert = builder.show();
                } else {
                    // ViewPager_Activity.selectedCuisine receives the product pk before the detail
                    // screen opens.
                    ViewPager_Activity.selectedCuisine = productItems.get(position).getPk();
                    // This local shadows the activity field. It requires the row's context to be
                    // an AppCompatActivity, since the cast otherwise throws ClassCastException.
                    AppCompatActivity activity = (AppCompatActivity) view.getContext();
                    // The image's transition name is used both as the shared-element name and as
                    // an argument passed to the detail fragment.
                    final String transitionName = ViewCompat.getTransitionName(holder.productImage);
                    final Fragment departmentProductsFragment = ProductDetailFragment.newInstance(transitionName);
                    Bundle arguments = new Bundle();
                    // Every row value is passed as a string argument. Some appear under two keys,
                    // such as the unit under price_Uom and uom, and the position is sent as text.
                    arguments.putString("Title", "");
                    arguments.putString("Name", productItems.get(position).getName());
                    arguments.putString("is_available", productItems.get(position).getIsAvailable());
                    arguments.putString("price_New", productItems.get(position).getPriceNew());
                    arguments.putString("price_Old", productItems.get(position).getPriceOld());
                    arguments.putString("price_Uom", productItems.get(position).getUom());
                    arguments.putString("Url", productItems.get(position).getImageUrl());
                    arguments.putString("price_onoffer", productItems.get(position).getOnOffer());
                    arguments.putString("transition_name", transitionName);
                    arguments.putString("pk", productItems.get(position).getPk());
                    arguments.putString("on_offer", productItems.get(position).getOnOffer());
                    arguments.putString("Favourite", productItems.get(position).getFavourite());
                    arguments.putString("qty", productItems.get(position).getQty());
                    arguments.putString("min_qty", productItems.get(position).getMinQty());
                    arguments.putString("max_qty", productItems.get(position).getMaxQty());
                    arguments.putString("hint", productItems.get(position).getHint());
                    arguments.putString("origin", productItems.get(position).getOrigin());
                    arguments.putString("isorganic", productItems.get(position).getIsOrganic());
                    arguments.putString("starrating", productItems.get(position).getStarRating());
                    arguments.putString("uom", productItems.get(position).getUom());
                    // The "Adapter" value tells the detail screen which adapter the row came from.
                    arguments.putString("Adapter", "EasyAlternativesAdapter");
                    arguments.putString("position", "" + position);

                    departmentProductsFragment.setArguments(arguments);

                    // The detail fragment replaces frame_container, with the product image as a
                    // shared element. addToBackStack with LOG_TAG lets Back return to the list.
                    final FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                    transaction.addSharedElement(holder.productImage, ViewCompat.getTransitionName(holder.productImage));
                    transaction.addToBackStack(LOG_TAG);
                    // The tag DepartmentProductDetailed_Fragment lets the detail fragment be found
                    // later through findFragmentByTag.
                    transaction.replace(R.id.frame_container, departmentProductsFragment, "DepartmentProductDetailed_Fragment");
                    transaction.commit();

                }
            }
        });
        // The product image opens the same detail screen, with the same arguments, as the name
        // does.
        holder.productImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prefs = activity.getSharedPreferences(
                        "MyPrefsFile", MODE_PRIVATE);
                if ((prefs.getString("TOKEN", "0").equals("0"))) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Sign in required");
                    builder.setMessage("Please sign in to add the products");
                    builder.setPositiveButton("PROCEED TO SIGN IN", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            Intent intent = new Intent(activity, Login_Activity.class);
                            activity.startActivity(intent);
                            activity.finish();
                        }
                    });
                    builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert = builder.show();
                } else {
                    ViewPager_Activity.selectedCuisine = productItems.get(position).getPk();
                    AppCompatActivity activity = (AppCompatActivity) view.getContext();
                    final String transitionName = ViewCompat.getTransitionName(holder.productImage);
                    final Fragment departmentProductsFragment = ProductDetailFragment.newInstance(transitionName);
                    Bundle arguments = new Bundle();
                    arguments.putString("Title", "");
                    arguments.putString("Name", productItems.get(position).getName());
                    arguments.putString("is_available", productItems.get(position).getIsAvailable());
                    arguments.putString("price_New", productItems.get(position).getPriceNew());
                    arguments.putString("price_Old", productItems.get(position).getPriceOld());
                    arguments.putString("price_Uom", productItems.get(position).getUom());
                    arguments.putString("Url", productItems.get(position).getImageUrl());
                    arguments.putString("price_onoffer", productItems.get(position).getOnOffer());
                    arguments.putString("transition_name", transitionName);
                    arguments.putString("pk", productItems.get(position).getPk());
                    arguments.putString("on_offer", productItems.get(position).getOnOffer());
                    arguments.putString("Favourite", productItems.get(position).getFavourite());
                    arguments.putString("qty", productItems.get(position).getQty());
                    arguments.putString("min_qty", productItems.get(position).getMinQty());
                    arguments.putString("max_qty", productItems.get(position).getMaxQty());
                    arguments.putString("hint", productItems.get(position).getHint());
                    arguments.putString("origin", productItems.get(position).getOrigin());
                    arguments.putString("isorganic", productItems.get(position).getIsOrganic());
                    arguments.putString("starrating", productItems.get(position).getStarRating());
                    arguments.putString("uom", productItems.get(position).getUom());
                    arguments.putString("Adapter", "EasyAlternativesAdapter");
                    arguments.putString("position", "" + position);

                    departmentProductsFragment.setArguments(arguments);

                    final FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                    transaction.addSharedElement(holder.productImage, ViewCompat.getTransitionName(holder.productImage));
                    transaction.addToBackStack(LOG_TAG);
                    transaction.replace(R.id.frame_container, departmentProductsFragment, "DepartmentProductDetailed_Fragment");
                    transaction.commit();

                }

            }
        });

    } // End of onBindViewHolder

    //Method updates single item in list after any activity on item occurs
    public void updateItem(int position, Product item) {
        // Replacing through remove and then add keeps the index. An out-of-range position throws
        // IndexOutOfBoundsException.
        productItems.remove(position);
        productItems.add(position, item);
        // notifyDataSetChanged rebinds every visible row, which also re-creates their click
        // handlers over the updated list.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return productItems.size();
    }


    // Holds the views for adding it to image and text
    public class ProductViewHolder extends RecyclerView.ViewHolder {
        /**
         * The views are looked up once per holder and reused each time RecyclerView rebinds it.
         */
        AppCompatTextView descText, oldPriceText, newPriceText, uomText;
        LinearLayout normalLayout, outOfStockLayout;
        MaterialRatingBar ratingBar;
        TextView quantityText, badgesText, offerTag;
        AppCompatImageView starWhite, starBlack, productImage, addButton, minusButton, hintIcon;
        CircleImageView originImage, organicImage;
        AppCompatTextView hintTitle;

        public ProductViewHolder(View v) {
            super(v);
            normalLayout = (LinearLayout) v.findViewById(R.id.normal);
            outOfStockLayout = (LinearLayout) v.findViewById(R.id.outofstock);
            LinearLayout ss = (LinearLayout) v.findViewById(R.id.sss);
            quantityText = (TextView) v.findViewById(R.id.edt_qty);
            offerTag = (TextView) v.findViewById(R.id.offerstag);
            descText = (AppCompatTextView) v.findViewById(R.id.txt_prd_desc);
            newPriceText = (AppCompatTextView) v.findViewById(R.id.txt_prd_price_new);
            oldPriceText = (AppCompatTextView) v.findViewById(R.id.txt_prd_price_old);
            uomText = (AppCompatTextView) v.findViewById(R.id.uom);
            CardView card = (CardView) v.findViewById(R.id.card);
            productImage = (AppCompatImageView) v.findViewById(R.id.img_prod);
            addButton = (AppCompatImageView) v.findViewById(R.id.img_prd_price_add);
            minusButton = (AppCompatImageView) v.findViewById(R.id.img_prd_price_minus);
            badgesText = (TextView) v.findViewById(R.id.badges);
            starWhite = (AppCompatImageView) v.findViewById(R.id.starwhite);
            starBlack = (AppCompatImageView) v.findViewById(R.id.starblack);
            originImage = (CircleImageView) v.findViewById(R.id.origin);
            organicImage = (CircleImageView) v.findViewById(R.id.organic);
            hintIcon = (AppCompatImageView) v.findViewById(R.id.hinticon);
            hintTitle = (AppCompatTextView) v.findViewById(R.id.hinttitle);
            ratingBar = v.findViewById(R.id.simpleRatingBar);
        }
    }

    /**
     * POSTs an empty JSON object to the add-to-cart endpoint for selectedPk. From the returned
     * cart it vibrates briefly, updates the minimum-order flag and message, stores the line count
     * and refreshes the four badges. The plus button calls it after updateItem has shown the new
     * quantity, and non-success statuses are dropped silently.
     */
    public void updateCartTotal() {
        loadingDialog = new ProgressDialogHelper();
        prefs = this.activity.getSharedPreferences(
                "MyPrefsFile", MODE_PRIVATE);
        final OkHttpClient client;
        HttpUrl result = HttpUrl.parse(ApiUrls.addToCartUrl);
        HttpUrl.Builder urlBuilder = result.newBuilder();
        String pathSegments = selectedPk + "/";
        // The trailing slash is part of the segment string, so a pk of 42 gives a URL ending in
        // /42/.
        urlBuilder.addPathSegments(pathSegments);
        HttpUrl url = urlBuilder.build();

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.addInterceptor(chain -> {
            Request ongoing = chain.request();
            Request.Builder requestBuilder1 = ongoing.newBuilder();
            requestBuilder1.method(ongoing.method(), ongoing.body());
            requestBuilder1.addHeader("Authorization", "Token " + prefs.getString("TOKEN", "0"));

            return chain.proceed((requestBuilder1.build()));
        });
        clientBuilder.connectTimeout(30L, TimeUnit.SECONDS);
        clientBuilder.readTimeout(30L, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(30L, TimeUnit.SECONDS);
        client = clientBuilder.build();

        JSONObject jsonObject = new JSONObject();

        // An empty JSONObject prints as {}, and that is the whole body sent.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

        Request.Builder requestBuilder = (new Request.Builder());
        requestBuilder.url(url);
        requestBuilder.post(body);
        requestBuilder.addHeader("Accept", "application/json");
        requestBuilder.addHeader("Content-Type", "application/json");
        Request cartRequest = requestBuilder.build();
        client.newCall(cartRequest).enqueue(new Callback() {


            @Override
            public void onFailure(Call cartRequest, IOException e) {
                String errorString = String.valueOf(e.getMessage());
                Log.w("failure Response", errorString);
                View v = activity.findViewById(android.R.id.content);
                if (errorString.equals("Unable to resolve host \"www.grocer.example\": No address associated with hostname")) {
                    errorString = "Check your internet connection";
                }
                String finalErrorString = errorString;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Animation slideUpAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        alertLayout.startAnimation(slideUpAnimation);
                        alertSubText.setText(finalErrorString);
                        alertLayout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation slideDownAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                    alertLayout.startAnimation(slideDownAnimation);
                                    alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000); // 2000 milliseconds = 2 seconds
                    }
                });
            }

            @Override
            public void onResponse(Call cartRequest, Response cartResponse) throws IOException {
                String responseData = cartResponse.body().string();
                // Only 200 and 201 are handled. Other statuses show nothing and leave the badges
                // as they were.
                if (cartResponse.code() == 200 || cartResponse.code() == 201) {
                    try {
                        final JSONObject jsonObj = new JSONObject(responseData);

                        // The response must hold subtotal_after_discounts and lines, and each line
                        // must have quantity and product.pk. Otherwise a JSONException skips the
                        // UI update and is only logged.
                        String subtot = jsonObj.getString("subtotal_after_discounts");
                        JSONArray lines = jsonObj.getJSONArray("lines");
                        for (int i = 0; i < lines.length(); i++) {
                            JSONObject jsonObjLine = lines.getJSONObject(i);
                            CartItem cartItem = new CartItem();
                            cartItem.setQuantity(jsonObjLine.getString("quantity"));
                            JSONObject productObj = jsonObjLine.getJSONObject("product");
                            cartItem.setProductId(
                                    productObj.getString("pk"));


                        }
                        // The UI work is posted only after parsing, so a parse failure leaves the
                        // badges unchanged.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                                // API 26 and later take a VibrationEffect, and older versions use
                                // the duration-only call; both vibrate for 100 ms.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
                                } else {
                                    vibrator.vibrate(100);
                                }

                                // Crossing the minimum sets isFilterApplied without a message.
                                // Later adds above the minimum show the success message, and adds
                                // below it clear the flag and also show it. With a minimum of 50:
                                // subtotal 60 with the flag clear sets the flag silently, a later
                                // 70 shows the message, and 30 clears the flag and shows it.
                                if (Double.valueOf(subtot).doubleValue() >= ViewPager_Activity.minimumOrderAmount) {
                                    if (!ViewPager_Activity.isFilterApplied) {
                                        ViewPager_Activity.isFilterApplied = true;


                                    } else {
                                        // This code already runs on the UI thread, and in that
                                        // case runOnUiThread runs the task at once.
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ViewPager_Activity.isFilterApplied = true;


                                                Animation slideUpAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                                                alertLayout.startAnimation(slideUpAnimation);
                                                String errorMessage = "Successfully added to cart";
                                                alertSubText.setText(errorMessage);
                                                alertLayout.setVisibility(View.VISIBLE);
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (alertLayout.getVisibility() == View.VISIBLE) {
                                                            Animation slideDownAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                                            alertLayout.startAnimation(slideDownAnimation);
                                                            alertLayout.setVisibility(View.GONE);
                                                        }
                                                    }
                                                }, 2000); // 2000 milliseconds = 2 seconds
                                            }
                                        });
                                    }
                                } else {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ViewPager_Activity.isFilterApplied = false;


                                            Animation slideUpAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                                            alertLayout.startAnimation(slideUpAnimation);
                                            String errorMessage = "Successfully added to cart";
                                            alertSubText.setText(errorMessage);
                                            alertLayout.setVisibility(View.VISIBLE);
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (alertLayout.getVisibility() == View.VISIBLE) {
                                                        Animation slideDownAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                                        alertLayout.startAnimation(slideDownAnimation);
                                                        alertLayout.setVisibility(View.GONE);
                                                    }
                                                }
                                            }, 2000); // 2000 milliseconds = 2 seconds
                                        }
                                    });
                                }
                                // The same cart-count bookkeeping as loadCart, so both paths keep
                                // cartcount equal to the number of lines.
                                SharedPreferences.Editor editor = activity.getSharedPreferences("MyPrefsFile", MODE_PRIVATE).edit();
                                editor.putString("cartcount", "" + lines.length());
                                editor.apply();

                                // The badge set mirrors loadCart: visible with the count when
                                // lines exist, all hidden otherwise.
                                if (lines.length() > 0) {
                                    badgeCount.setVisibility(View.VISIBLE);
                                    cartBadge.setVisibility(View.VISIBLE);
                                    cartBadge1.setVisibility(View.VISIBLE);
                                    notificationBadge.setVisibility(View.VISIBLE);

                                    badgeCount.setText("" + lines.length());
                                    cartBadge.setText("" + lines.length());
                                    cartBadge1.setText("" + lines.length());
                                    notificationBadge.setText("" + lines.length());

                                } else {
                                    badgeCount.setVisibility(View.GONE);
                                    cartBadge.setVisibility(View.GONE);
                                    cartBadge1.setVisibility(View.GONE);
                                    notificationBadge.setVisibility(View.GONE);
                                }

                            }
                        });
                    } catch (
                            JSONException e) {
                        Log.e("", "error in getting response get request with query string okhttp");
                    }
                }
            }
        });
    }

    /**
     * POSTs product selectedPk into wishlist selectedProductId, which the add sheet's add icon
     * sets from WishlistAdapter's selected position. On 200 or 204 it closes the sheet and
     * replaces row selectedCategoryId with selectedCategory, the favourite copy made by the empty
     * star.
     */
    public void addToWishlist() {
        loadingDialog = new ProgressDialogHelper();
        loadingDialog.showProgressWithMessage(activity, "");
        prefs = this.activity.getSharedPreferences(
                "MyPrefsFile", MODE_PRIVATE);
        HttpUrl result = HttpUrl.parse(ApiUrls.wishlistAddProductUrl);
        HttpUrl.Builder urlBuilder = result.newBuilder();
        // The same path shape as removeFromWishlist: wishlist 12 and product 42 give
        // 12/products/42/.
        String pathSegments = selectedProductId + "/products/" + selectedPk + "/";
        urlBuilder.addPathSegments(pathSegments);
        HttpUrl cartUrl = urlBuilder.build();

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        OkHttpClient client;
        clientBuilder.addInterceptor(chain -> {
            Request ongoing = chain.request();
            Request.Builder requestBuilder1 = ongoing.newBuilder();
            requestBuilder1.method(ongoing.method(), ongoing.body());
            requestBuilder1.addHeader("Authorization", "Token " + prefs.getString("TOKEN", "0"));

            return chain.proceed((requestBuilder1.build()));
        });
        clientBuilder.connectTimeout(30L, TimeUnit.SECONDS);
        clientBuilder.readTimeout(30L, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(30L, TimeUnit.SECONDS);
        client = clientBuilder.build();

        JSONObject jsonObject = new JSONObject();


        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

        Request.Builder requestBuilder = (new Request.Builder());
        requestBuilder.url(cartUrl);
        requestBuilder.method("POST", body);
        requestBuilder.post(body);
        requestBuilder.addHeader("Accept", "application/json");
        requestBuilder.addHeader("Content-Type", "application/json");
        Request cartRequest = requestBuilder.build();
        client.newCall(cartRequest).enqueue(new Callback() {


            @Override
            public void onFailure(Call cartRequest, IOException e) {
                String errorString = String.valueOf(e.getMessage());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {


                        loadingDialog.getDialog().dismiss();
                    }
                });
                Log.w("failure Response", errorString);
                View v = activity.findViewById(android.R.id.content);

                if (errorString.equals("Unable to resolve host \"www.grocer.example\": No address associated with hostname")) {
                    errorString = "Check your internet connection";
                }
                String finalErrorString = errorString;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Animation slideUpAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        alertLayout.startAnimation(slideUpAnimation);
                        alertSubText.setText(finalErrorString);
                        alertLayout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation slideDownAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                    alertLayout.startAnimation(slideDownAnimation);
                                    alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000); // 2000 milliseconds = 2 seconds
                    }
                });
            }

            @Override
            public void onResponse(Call cartRequest, Response cartResponse) throws IOException {
                String responseData = cartResponse.body().string();
                View view = activity.findViewById(android.R.id.content);
                // Only 200 and 204 count as success here; 201 goes to the error branch.
                if (cartResponse.code() == 200 || cartResponse.code() == 204) {

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The two tasks are posted in order, so the sheet is cancelled and the
                            // row replaced before the success message slides in.
                            loadingDialog.getDialog().dismiss();
                            bottomSheetDialog.cancel();
                            updateItem(selectedCategoryId, selectedCategory);
                        }
                    });

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Animation slideUpAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                            alertLayout.startAnimation(slideUpAnimation);
                            String errorMessage = "Successfully added!";
                            alertSubText.setText(errorMessage);
                            alertLayout.setVisibility(View.VISIBLE);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation slideDownAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        alertLayout.startAnimation(slideDownAnimation);
                                        alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000); // 2000 milliseconds = 2 seconds
                        }
                    });
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.getDialog().dismiss();
                        }
                    });
                    // The sheet is closed on any other status, and a generic message is shown.
                    bottomSheetDialog.cancel();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Animation slideUpAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                            alertLayout.startAnimation(slideUpAnimation);
                            alertSubText.setText("Something went wrong!");
                            alertLayout.setVisibility(View.VISIBLE);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation slideDownAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        alertLayout.startAnimation(slideDownAnimation);
                                        alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000); // 2000 milliseconds = 2 seconds
                        }
                    });

                }
            }
        });

    }

    /**
     * Adds product selectedPk to wishlist selectedProductId with the same POST as addToWishlist,
     * but without a progress dialog. On 200 or 204 it refreshes the screen named by
     * selectedSubCategoryId. The add sheet's send button calls it once per checked wishlist with
     * the value 7, and other statuses are dropped silently.
     */
    public void addProductToCart() {
        prefs = this.activity.getSharedPreferences(
                "MyPrefsFile", MODE_PRIVATE);
        // Uses the wishlist add endpoint, not a cart endpoint, with wishlist selectedProductId and
        // product selectedPk in the path.
        HttpUrl result = HttpUrl.parse(ApiUrls.wishlistAddProductUrl);
        HttpUrl.Builder urlBuilder = result.newBuilder();
        String pathSegments = selectedProductId + "/products/" + selectedPk + "/";
        urlBuilder.addPathSegments(pathSegments);
        HttpUrl cartUrl = urlBuilder.build();


        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        OkHttpClient client;
        clientBuilder.addInterceptor(chain -> {
            Request ongoing = chain.request();
            Request.Builder requestBuilder1 = ongoing.newBuilder();
            requestBuilder1.method(ongoing.method(), ongoing.body());
            requestBuilder1.addHeader("Authorization", "Token " + prefs.getString("TOKEN", "0"));

            return chain.proceed((requestBuilder1.build()));
        });
        clientBuilder.connectTimeout(30L, TimeUnit.SECONDS);
        clientBuilder.readTimeout(30L, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(30L, TimeUnit.SECONDS);
        client = clientBuilder.build();

        JSONObject jsonObject = new JSONObject();


        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

        Request.Builder requestBuilder = (new Request.Builder());
        requestBuilder.url(cartUrl);
        requestBuilder.method("POST", body);
        requestBuilder.post(body);
        requestBuilder.addHeader("Accept", "application/json");
        requestBuilder.addHeader("Content-Type", "application/json");
        Request cartRequest = requestBuilder.build();
        client.newCall(cartRequest).enqueue(new Callback() {


            @Override
            public void onFailure(Call cartRequest, IOException e) {
                String errorString = String.valueOf(e.getMessage());
                Log.w("failure Response", errorString);
                View v = activity.findViewById(android.R.id.content);

                if (errorString.equals("Unable to resolve host \"www.grocer.example\": No address associated with hostname")) {
                    errorString = "Check your internet connection";
                }
                String finalErrorString = errorString;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Animation slideUpAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        alertLayout.startAnimation(slideUpAnimation);
                        alertSubText.setText(finalErrorString);
                        alertLayout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation slideDownAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                    alertLayout.startAnimation(slideDownAnimation);
                                    alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000); // 2000 milliseconds = 2 seconds
                    }
                });
            }

            @Override
            public void onResponse(Call cartRequest, Response cartResponse) throws IOException {
                String responseData = cartResponse.body().string();
                View view = activity.findViewById(android.R.id.content);
                if (cartResponse.code() == 200 || cartResponse.code() == 204) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Refresh the screen the wishlist action was started from
                            if (selectedSubCategoryId == 3) {
                                SplashActivity.sharedInstance.setFavStatus("true", SearchResultsFragment.resultsAdapter.selectedPk);
                                SearchResultsFragment.resultsAdapter.bottomSheet.cancel();
                                SearchResultsFragment.resultsAdapter.replaceItemAt(selectedCategoryId, selectedCategory);
                            } else if (selectedSubCategoryId == 4) {
                                SplashActivity.sharedInstance.setFavStatus("true", ProductListFragment3.productAdapter.productPk);
                                ProductListFragment3.productAdapter.bottomSheet.cancel();
                                ProductListFragment3.productAdapter.replaceItemAt(selectedCategoryId, selectedCategory);

                            } else if (selectedSubCategoryId == 1) {
                                SplashActivity.sharedInstance.setFavStatus("true", HomeFragment.offersAdapter.selectedProductId);
                                HomeFragment.offersAdapter.bottomSheetDialog.cancel();
                                HomeFragment.offersAdapter.replaceProductAt(selectedCategoryId, selectedCategory);

                            } else if (selectedSubCategoryId == 2) {
                                SplashActivity.sharedInstance.setFavStatus("true", HomeFragment.babyAdapter.selectedProductId);
                                HomeFragment.babyAdapter.bottomSheetDialog.cancel();
                                HomeFragment.babyAdapter.replaceProductAt(selectedCategoryId, selectedCategory);

                            } else if (selectedSubCategoryId == 5) {
                                SplashActivity.sharedInstance.setFavStatus("true", HomeFragment.cookingAdapter.selectedProductId);
                                HomeFragment.cookingAdapter.bottomSheetDialog.cancel();
                                HomeFragment.cookingAdapter.replaceProductAt(selectedCategoryId, selectedCategory);

                            } else if (selectedSubCategoryId == 6) {
                                WishlistFragment2.adapter.bottomSheet.cancel();
                                WishlistFragment2.adapter.updateProductAt(selectedCategoryId, selectedCategory);
                            } else if (selectedSubCategoryId == 7) {
                                SplashActivity.sharedInstance.setFavStatus("true", ProductDetailFragment.alternativesAdapter.selectedPk);
                                ProductDetailFragment.alternativesAdapter.updateItem(selectedCategoryId, selectedCategory);
                            } else if (selectedSubCategoryId == 8) {
                                SplashActivity.sharedInstance.setFavStatus("true", ProductGridFragment2.productAdapter.selectedProductPk);
                                ProductGridFragment2.productAdapter.bottomSheet.cancel();
                                ProductGridFragment2.productAdapter.replaceCartItem(selectedCategoryId, selectedCategory);
                            } else if (selectedSubCategoryId == 9) {
                                SplashActivity.sharedInstance.setFavStatus("true", DealsFragment.productAdapter.selectedProductPk);
                                DealsFragment.productAdapter.bottomSheet.cancel();
                                DealsFragment.productAdapter.replaceItem(selectedCategoryId, selectedCategory);
                            } else if (selectedSubCategoryId == 10) {
                                SplashActivity.sharedInstance.setFavStatus("true", ProductListFragment2.productAdapter.selectedProductPk);
                                ProductListFragment2.productAdapter.bottomSheet.cancel();
                                ProductListFragment2.productAdapter.replaceCartItem(selectedCategoryId, selectedCategory);
                            } else if (selectedSubCategoryId == 33) {
                                SplashActivity.sharedInstance.setFavStatus("true", ProductDetailFragment.productPk);
                                ProductDetailFragment.progressDialog.cancel();
                            }
                        }
                    });

                }
            }
        });

    }

    /**
     * Fetches the first page of wishlists for product prodId. When any of them are editable and
     * contain the product, it opens the remove sheet listing them, and the sheet's button then
     * calls removeFromWishlist once per selected wishlist.
     */
    public void showWishlistSheet(String prodId) {
        loadingDialog = new ProgressDialogHelper();
        loadingDialog.showProgressWithMessage(this.activity, "");
        prefs = this.activity.getSharedPreferences(
                "MyPrefsFile", MODE_PRIVATE);
        HttpUrl result = HttpUrl.parse(ApiUrls.productsUrl);
        HttpUrl.Builder urlBuilder = result.newBuilder();
        // HttpUrl keeps the query and the path separately, so adding the page parameter before the
        // path makes no difference: product 42 gives .../42/wishlists?page=1&page_size=10.
        urlBuilder.addQueryParameter("page", "1");
        urlBuilder.addPathSegments(prodId + "/" + "wishlists");
        urlBuilder.addQueryParameter("page_size", "10");
        HttpUrl url = urlBuilder.build();

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        OkHttpClient client;
        clientBuilder.addInterceptor(chain -> {
            Request ongoing = chain.request();
            Request.Builder requestBuilder1 = ongoing.newBuilder();
            requestBuilder1.method(ongoing.method(), ongoing.body());
            requestBuilder1.addHeader("Authorization", "Token " + prefs.getString("TOKEN", "0"));

            return chain.proceed((requestBuilder1.build()));
        });
        clientBuilder.connectTimeout(30L, TimeUnit.SECONDS);
        clientBuilder.readTimeout(30L, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(30L, TimeUnit.SECONDS);
        client = clientBuilder.build();

        Request.Builder requestBuilder = (new Request.Builder());
        requestBuilder.url(url);

        requestBuilder.addHeader("Accept", "application/json");
        requestBuilder.addHeader("Content-Type", "application/json");

        Request cartRequest = requestBuilder.build();
        client.newCall(cartRequest).enqueue(new Callback() {


            @Override
            public void onFailure(Call cartRequest, IOException e) {
                String errorString = String.valueOf(e.getMessage());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {


                        loadingDialog.getDialog().dismiss();
                    }
                });
                Log.w("failure Response", errorString);
                View v = activity.findViewById(android.R.id.content);

                if (errorString.equals("Unable to resolve host \"www.grocer.example\": No address associated with hostname")) {
                    errorString = "Check your internet connection";
                }
                String finalErrorString = errorString;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Animation slideUpAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        alertLayout.startAnimation(slideUpAnimation);
                        alertSubText.setText(finalErrorString);
                        alertLayout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation slideDownAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                    alertLayout.startAnimation(slideDownAnimation);
                                    alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000); // 2000 milliseconds = 2 seconds
                    }
                });
            }

            @Override
            public void onResponse(Call cartRequest, Response cartResponse) throws IOException {
                String responseData = cartResponse.body().string();
                if (cartResponse.code() == 200 || cartResponse.code() == 201) {
                    try {
                        final JSONObject jsonObj = new JSONObject(responseData);

                        final JSONArray lines = jsonObj.getJSONArray("results");
                        wishlists = new ArrayList<>();
                        for (int i = 0; i < lines.length(); i++) {
                            JSONObject jsonObjLine = lines.getJSONObject(i);
                            // Only entries that are editable and already contain the product are
                            // listed. is_inside is compared ignoring case, while
                            // is_allowed_to_edit must be exactly "true".
                            if (jsonObjLine.getString("is_allowed_to_edit").equals("true") && jsonObjLine.getString("is_inside").equalsIgnoreCase("true")) {
                                WishlistItem wishlistItem = new WishlistItem();
                                wishlistItem.setPk(jsonObjLine.getString("pk"));
                                wishlistItem.setName(jsonObjLine.getString("name"));
                                wishlistItem.setProductsCount(jsonObjLine.getString("products_count"));
                                wishlistItem.setIsInside(jsonObjLine.getString("is_inside"));
                                wishlistItem.setAllowedToEdit(jsonObjLine.getString("is_allowed_to_edit"));
                                JSONArray participantsArray = jsonObjLine.getJSONArray("participants");
                                // The participants count is the length of the participants array,
                                // stored as text.
                                wishlistItem.setParticipantsCount("" + participantsArray.length());
                                wishlists.add(wishlistItem);
                            }
                        }
                        // The sheet is built on the UI thread after parsing, and the progress
                        // dialog is closed first.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {


                                loadingDialog.getDialog().dismiss();
                                // An empty list means no editable wishlist holds the product, so
                                // only an error message is shown.
                                if (wishlists.size() > 0) {
                                    // A new dialog replaces the static one each time, so callbacks
                                    // that cancel bottomSheetDialog act on this sheet.
                                    bottomSheetDialog = new BottomSheetDialog(activity);
                                    bottomSheetDialog.setContentView(R.layout.wishremovelayout);
                                    imgAddWish = (ImageView) bottomSheetDialog.findViewById(R.id.img_add_wish);
                                    prefs = activity.getSharedPreferences(
                                            "MyPrefsFile", MODE_PRIVATE);
                                    wishRemoveButton = bottomSheetDialog.findViewById(R.id.send);
                                    // The remove sheet's send button removes the product from each
                                    // wishlist checked in WishlistAdapter3.
                                    wishRemoveButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Each selected wishlist gets its own removal request.
                                            // A progress dialog is shown and dismissed within the
                                            // same pass, and the sheet is dismissed on each pass.
                                            for (int i = 0; i < wishlistRemoveAdapter.selectedIds.size(); i++) {
                                                loadingDialog = new ProgressDialogHelper();
                                                loadingDialog.showProgressWithMessage(activity, "");
                                                selectedSubCategoryId = 7;
                                                // removeFromWishlist builds its URL from
                                                // selectedProductId before returning, so overwriting
                                                // the value on the next pass does not change earlier
                                                // requests.
                                                selectedProductId = wishlistRemoveAdapter.selectedIds.get(i).toString();
                                                removeFromWishlist();
                                                bottomSheetDialog.dismiss();
                                                loadingDialog.getDialog().dismiss();
                                            }
                                            // The removed message is shown right after the
                                            // requests are sent, before any response arrives. With
                                            // nothing selected the loop is skipped and the message
                                            // still appears.
                                            View v2 = activity.findViewById(android.R.id.content);
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {

                                                    Animation slideUpAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                                                    alertLayout.startAnimation(slideUpAnimation);
                                                    String errorMessage = productName + " has been removed from your Wishlists";
                                                    alertSubText.setText(errorMessage);
                                                    alertLayout.setVisibility(View.VISIBLE);
                                                    new Handler().postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (alertLayout.getVisibility() == View.VISIBLE) {
                                                                Animation slideDownAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                                                alertLayout.startAnimation(slideDownAnimation);
                                                                alertLayout.setVisibility(View.GONE);
                                                            }
                                                        }
                                                    }, 2000); // 2000 milliseconds = 2 seconds
                                                }
                                            });
                                        }
                                    });
                                    bottomSheetList = (ListView) bottomSheetDialog.findViewById(R.id.listViewBtmSheet);
                                    // WishlistAdapter3 shows the filtered list. Its selectedIds
                                    // drive the loop above and removeFromWishlist's favourite
                                    // decision.
                                    wishlistRemoveAdapter = new WishlistAdapter3(activity, wishlists, activity);

                                    bottomSheetList.setAdapter(wishlistRemoveAdapter);
                                    if (wishlists.size() > 0) {
                                        setListViewHeight(bottomSheetList);

                                    }
                                    // The list height is fixed, then the sheet is expanded to full
                                    // screen, then shown. expandBottomSheet needs the content view
                                    // already set.
                                    expandBottomSheet(bottomSheetDialog);
                                    bottomSheetDialog.show();
                                } else {
                                    View v = activity.findViewById(android.R.id.content);
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            Animation slideUpAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                                            alertLayout.startAnimation(slideUpAnimation);
                                            String errorMessage = "Sorry, cannot perform the requested action due to technical error!";
                                            alertSubText.setText(errorMessage);
                                            alertLayout.setVisibility(View.VISIBLE);
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (alertLayout.getVisibility() == View.VISIBLE) {
                                                        Animation slideDownAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                                        alertLayout.startAnimation(slideDownAnimation);
                                                        alertLayout.setVisibility(View.GONE);
                                                    }
                                                }
                                            }, 2000); // 2000 milliseconds = 2 seconds
                                        }
                                    });
                                }
                            }
                        });

                    } catch (
                            JSONException e) {
                        Log.e("", "error in getting response get request with query string okhttp");
                        // A parse failure only closes the progress dialog; no sheet or message
                        // appears.
                        activity.runOnUiThread(() -> loadingDialog.getDialog().dismiss());
                    }
                } else {
                    // Non-success statuses close the progress dialog without a message.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.getDialog().dismiss();
                        }
                    });
                }
            }
        });

    }

    /**
     * Fetches the first page of the user's wishlists and opens the add sheet. There the user can
     * create a wishlist, add the product to the highlighted one, or send it to all checked ones.
     * The empty star calls it after filling the static selection fields.
     */
    public void addToWishlistSelected() {
        loadingDialog = new ProgressDialogHelper();
        loadingDialog.showProgressWithMessage(this.activity, "");
        prefs = this.activity.getSharedPreferences(
                "MyPrefsFile", MODE_PRIVATE);
        // Requests the wishlists themselves rather than those tied to a product, so the sheet
        // shows every wishlist on the first page.
        HttpUrl result = HttpUrl.parse(ApiUrls.wishlistsUrl);
        HttpUrl.Builder urlBuilder = result.newBuilder();
        // Only the first page is requested, holding at most 10 wishlists.
        urlBuilder.addQueryParameter("page", "1");
        urlBuilder.addQueryParameter("page_size", "10");
        HttpUrl url = urlBuilder.build();

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        OkHttpClient client;
        clientBuilder.addInterceptor(chain -> {
            Request ongoing = chain.request();
            Request.Builder requestBuilder1 = ongoing.newBuilder();
            requestBuilder1.method(ongoing.method(), ongoing.body());
            requestBuilder1.addHeader("Authorization", "Token " + prefs.getString("TOKEN", "0"));

            return chain.proceed((requestBuilder1.build()));
        });
        clientBuilder.connectTimeout(30L, TimeUnit.SECONDS);
        clientBuilder.readTimeout(30L, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(30L, TimeUnit.SECONDS);
        client = clientBuilder.build();

        Request.Builder requestBuilder = (new Request.Builder());
        requestBuilder.url(url);

        requestBuilder.addHeader("Accept", "application/json");
        requestBuilder.addHeader("Content-Type", "application/json");

        Request cartRequest = requestBuilder.build();
        client.newCall(cartRequest).enqueue(new Callback() {


            @Override
            public void onFailure(Call cartRequest, IOException e) {
                String errorString = String.valueOf(e.getMessage());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {


                        loadingDialog.getDialog().dismiss();
                    }
                });
                Log.w("failure Response", errorString);
                View v = activity.findViewById(android.R.id.content);

                if (errorString.equals("Unable to resolve host \"www.grocer.example\": No address associated with hostname")) {
                    errorString = "Check your internet connection";
                }
                String finalErrorString = errorString;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Animation slideUpAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        alertLayout.startAnimation(slideUpAnimation);
                        alertSubText.setText(finalErrorString);
                        alertLayout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation slideDownAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                    alertLayout.startAnimation(slideDownAnimation);
                                    alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000); // 2000 milliseconds = 2 seconds
                    }
                });
            }

            @Override
            public void onResponse(Call cartRequest, Response cartResponse) throws IOException {
                String responseData = cartResponse.body().string();
                // 200 and 201 count as success, and the results array must be present.
                if (cartResponse.code() == 200 || cartResponse.code() == 201) {
                    try {
                        final JSONObject jsonObj = new JSONObject(responseData);

                        final JSONArray lines = jsonObj.getJSONArray("results");
                        // Unlike the remove sheet, every returned wishlist is listed, whether or
                        // not it already holds the product.
                        wishlists = new ArrayList<>();
                        for (int i = 0; i < lines.length(); i++) {
                            JSONObject jsonObjLine = lines.getJSONObject(i);
                            WishlistItem wishlistItem = new WishlistItem();
                            wishlistItem.setPk(jsonObjLine.getString("pk"));
                            wishlistItem.setName(jsonObjLine.getString("name"));
                            wishlistItem.setProductsCount(jsonObjLine.getString("products_count"));
                            wishlistItem.setAllowedToEdit(jsonObjLine.getString("is_allowed_to_edit"));
                            JSONArray participantsArray = jsonObjLine.getJSONArray("participants");
                            wishlistItem.setParticipantsCount("" + participantsArray.length());
                            wishlists.add(wishlistItem);
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                loadingDialog.getDialog().dismiss();

                                // A new dialog with wishlayout replaces the static one, so
                                // addToWishlist and createWishlist act on this sheet.
                                bottomSheetDialog = new BottomSheetDialog(activity);
                                bottomSheetDialog.setContentView(R.layout.wishlayout);
                                imgCreateWish = (ImageView) bottomSheetDialog.findViewById(R.id.img_create_wish);
                                imgAddWish = (ImageView) bottomSheetDialog.findViewById(R.id.img_add_wish);
                                wishSendButton = bottomSheetDialog.findViewById(R.id.send);
                                // wishNameEdit is the field createWishlist reads, so it must point
                                // at this sheet's field before a create is sent.
                                wishNameEdit = (EditText) bottomSheetDialog.findViewById(R.id.edt_names);
                                prefs = activity.getSharedPreferences(
                                        "MyPrefsFile", MODE_PRIVATE);
                                wishRemoveButton = bottomSheetDialog.findViewById(R.id.send);
                                wishRemoveButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        bottomSheetDialog.dismiss();
                                    }
                                });
                                // The text watcher swaps the two icons: any typed text shows the
                                // create icon, and an empty field shows the add icon.
                                wishNameEdit.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {


                                    }

                                    @Override
                                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                        if (charSequence.length() > 0) {


                                            imgAddWish.setVisibility(View.GONE);
                                            imgCreateWish.setVisibility(View.VISIBLE);

                                        }
                                        if (charSequence.length() == 0) {


                                            imgAddWish.setVisibility(View.VISIBLE);
                                            imgCreateWish.setVisibility(View.GONE);
                                        }
                                    }

                                    @Override
                                    public void afterTextChanged(Editable editable) {

                                    }
                                });
                                imgCreateWish.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // createWishlist runs only when a name is typed. Its
                                        // response inserts the new wishlist at the top of this
                                        // sheet.
                                        if (wishNameEdit.getText().toString().length() > 0) {
                                            createWishlist();
                                        }
                                    }
                                });
                                imgAddWish.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {


                                        // The add icon needs an empty name field and a non-empty
                                        // WishlistAdapter.wishlists. It takes the wishlist at
                                        // WishlistAdapter.selectedPosition; both are static fields
                                        // of that adapter.
                                        if (wishNameEdit.getText().toString().equals("") && !WishlistAdapter.wishlists.isEmpty()) {

                                            selectedProductId = WishlistAdapter.wishlists.get(WishlistAdapter.selectedPosition).getPk();

                                            addToWishlist();
                                        }
                                    }
                                });

                                wishSendButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // One request is sent per checked wishlist, each with
                                        // selectedSubCategoryId 7, so addProductToCart routes its
                                        // result to ProductDetailFragment.alternativesAdapter.
                                        for (int i = 0; i < wishlistAddAdapter.selectedIds.size(); i++) {
                                            loadingDialog = new ProgressDialogHelper();
                                            loadingDialog.showProgressWithMessage(activity, "");
                                            selectedSubCategoryId = 7;
                                            // addProductToCart builds its URL from this value
                                            // before returning, so the next pass can safely
                                            // overwrite it for its own request.
                                            selectedProductId = wishlistAddAdapter.selectedIds.get(i).toString();
                                            addProductToCart();
                                            bottomSheetDialog.dismiss();
                                            loadingDialog.getDialog().dismiss();
                                        }
                                        // The added message appears before any response arrives,
                                        // and also when nothing was checked.
                                        View v2 = activity.findViewById(android.R.id.content);
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                Animation slideUpAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                                                alertLayout.startAnimation(slideUpAnimation);
                                                String errorMessage = productName + " has been added to your Wishlists";
                                                alertSubText.setText(errorMessage);
                                                alertLayout.setVisibility(View.VISIBLE);
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (alertLayout.getVisibility() == View.VISIBLE) {
                                                            Animation slideDownAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                                            alertLayout.startAnimation(slideDownAnimation);
                                                            alertLayout.setVisibility(View.GONE);
                                                        }
                                                    }
                                                }, 2000); // 2000 milliseconds = 2 seconds
                                            }
                                        });
                                    }
                                });


                                // The list is shown through WishlistAdapter, whose static
                                // selection fields the add icon reads.
                                bottomSheetList = (ListView) bottomSheetDialog.findViewById(R.id.listViewBtmSheet);
                                wishlistAddAdapter = new WishlistAdapter(activity, wishlists, activity);

                                bottomSheetList.setAdapter(wishlistAddAdapter);
                                if (wishlists.size() > 0) {
                                    setListViewHeight(bottomSheetList);

                                }
                                expandBottomSheet(bottomSheetDialog);
                                bottomSheetDialog.show();
                            }
                        });
                    } catch (
                            JSONException e) {
                        // A parse failure only closes the progress dialog, and no sheet opens.
                        Log.e("", "error in getting response get request with query string okhttp");
                        activity.runOnUiThread(() -> loadingDialog.getDialog().dismiss());
                    }
                } else {
                    // Non-success statuses close the progress dialog without any message.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.getDialog().dismiss();
                        }
                    });
                }
            }
        });

    }


}
