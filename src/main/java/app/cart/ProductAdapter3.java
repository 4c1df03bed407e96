/*
 * Shows products as cards with a quantity badge and a favourite star, and turns taps on them into
 * cart and wishlist requests. A plus or minus tap copies the row into selectedProduct and calls
 * addToCart or refreshCart. The reply sets the row's quantity, replaceProductAt swaps the row in,
 * and the cart badges are redrawn. A star tap stores the row in
 * ViewPager_Activity.selectedCategory and opens a bottom sheet of wishlists, whose buttons create,
 * add or remove through the other request methods. Those methods read static fields such as
 * selectedProductId and baseUrl, so callers set them first, and each request posts its view
 * changes through runOnUiThread.
 */
package app.cart;

import JavaClasses.ApiUrls;
import JavaClasses.ProgressDialogHelper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import models.CartItem;
import models.Product;
import models.WishlistItem;
import app.recipes.HomeFragment;
import app.recipes.ProductDetailFragment;
import app.recipes.ProductGridFragment2;
import app.recipes.DealsFragment;
import app.recipes.ProductListFragment2;
import app.recipes.ProductListFragment3;
import app.recipes.SearchResultsFragment;
import app.recipes.WishlistFragment2;

import com.bumptech.glide.Glide;
import com.soltelio.choithramsnew.Login_Activity;
import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.SplashActivity;
import com.soltelio.choithramsnew.ViewPager_Activity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;

import de.hdodenhof.circleimageview.CircleImageView;

import com.github.florent37.viewanimator.AnimationBuilder;
import com.github.florent37.viewanimator.ViewAnimator;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several fields are static, so every instance shares the current product pk, wishlist pk, sheet
 * and progress helper, and the last adapter to set one of them wins.
 */
public class ProductAdapter3 extends RecyclerView.Adapter<ProductAdapter3.ProductViewHolder> {
    /**
     * Shared by all instances and replaced by each request that shows progress. Callbacks dismiss
     * whichever helper the field holds when they run, which is not always the one their own
     * request created.
     */
    private static ProgressDialogHelper progressDialog;
    /**
     * Row index of the last plus or minus tap; addToCart and refreshCart replace this row when
     * their reply arrives.
     */
    int selectedPosition;
    /**
     * Pk of the wishlist that the next wishlist call puts into its URL path, as <wishlist
     * pk>/products/<product pk>/. The sheet buttons set it just before each call.
     */
    public static String baseUrl;
    /**
     * Built by removeFromWishlist only when selectedSubCategoryId is 1; otherwise it keeps the URL
     * from the previous call, or null before the first one.
     */
    HttpUrl productUrl;
    /**
     * Rebuilt from each wishlist reply and handed to the list adapter of the sheet being built.
     */
    List<WishlistItem> wishlists;
    /**
     * List adapter of the add sheet, set by showWishlistsForAdd; createWishlist inserts the new
     * wishlist into it, so it must exist before that call.
     */
    WishlistAdapter wishlistAdapter;
    /**
     * List adapter of the removal sheet; removeFromWishlist compares its row count with the number
     * of chosen wishlists.
     */
    WishlistAdapter3 removeAdapter;
    /**
     * Pk of the product that the current cart or wishlist call is about. addProductsToWishlist
     * reads ProductAdapter3.selectedProductId for strips 1 and 5, so a tap in another instance
     * also changes what those branches use.
     */
    public static String selectedProductId = "";
    /**
     * Name used in the banner after either sheet's send button.
     */
    String selectedProductName = "";
    /**
     * The two icons of the add sheet: the add icon shows while the name field is empty, the create
     * icon while it holds text.
     */
    ImageView addWishImage, createWishImage;
    /**
     * Used as the back stack entry name when a detail screen is opened from a card.
     */
    public static final String TAG = HomeFragment.class.getSimpleName();
    /**
     * List inside whichever sheet was built last; its height is set to fit all of its rows.
     */
    ListView bottomSheetList;
    /**
     * One sheet shared across instances; the constructor replaces it, and each sheet builder
     * replaces it again before showing.
     */
    public static BottomSheetDialog bottomSheetDialog = null;
    List<CartItem> cartLines;
    MaterialButton sendButton, removeSendButton;
    /**
     * Holds the caller's list itself, not a copy, because the constructor assigns the reference,
     * so replaceProductAt changes the caller's list in place.
     */
    private List<Product> products = new ArrayList<>();
    EditText namesEdit;
    /**
     * Set by a plus or minus tap and cleared by that request's callbacks; while it is set, further
     * plus and minus taps are ignored.
     */
    boolean isRequestInProgress = false;
    /**
     * Switched to the MyPrefsFile store before each request. Its TOKEN goes into the Authorization
     * header, and the tap handlers treat the default "0" as signed out.
     */
    SharedPreferences prefs;
    private Context context;
    Activity activity;
    /**
     * Copy of the tapped row without its quantity; the cart reply fills in the quantity before the
     * copy replaces the row.
     */
    Product selectedProduct;

    /**
     * Starts prefs on the default store; the request methods later switch it to MyPrefsFile.
     * activity must be a live Activity because the sheets, dialogs, system services and
     * runOnUiThread all go through it.
     */
    public ProductAdapter3(Context context, List<Product> productList,Activity activity) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.products = productList;
        this.context = context;
        this.activity = activity;
        // Gives the shared sheet a fresh dialog bound to this activity, replacing any dialog left
        // by another instance.
        bottomSheetDialog = new BottomSheetDialog(activity);

    }

    /**
     * Makes the sheet as tall as the screen and opens it fully. Both sheet builders call it after
     * setContentView, once the design_bottom_sheet frame that holds their layout exists in the
     * dialog.
     */
    private void expandBottomSheet(BottomSheetDialog dialog) {
        FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);

        ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
        int windowHeight = getScreenHeight();
        // With layout params present, the frame's height becomes the full display height, and the
        // behaviour then expands the sheet to that height.
        if (layoutParams != null) {
            layoutParams.height = windowHeight;
        }
        bottomSheet.setLayoutParams(layoutParams);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Full display height in pixels, read from the activity's default display.
     */
    private int getScreenHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    /**
     * Splits the double's text at '.' and returns, as a string, how many characters its integer
     * part has, less one when that part starts with '0'. Examples: 12.0 gives "2", 150.0 gives
     * "3", 0.75 gives "0". NaN or infinity has no dot, so the second nextToken throws
     * NoSuchElementException.
     */
    public static String getDecimalLength(double d) {
        String temp = String.valueOf(d);
        StringTokenizer st = new StringTokenizer(temp, ".");
        String beforeDecimal = st.nextToken();
        String afterDecimal = st.nextToken();

        int lengthBeforeDot = beforeDecimal.length();
        int lengthAfterDot = afterDecimal.length();

        // A leading zero is not counted: 0.75 splits into "0", whose length of 1 drops to 0.
        if (beforeDecimal.charAt(0) == '0') {
            lengthBeforeDot = beforeDecimal.length() - 1;
        }

        if (lengthAfterDot != 1 && afterDecimal.charAt(afterDecimal.length() - 1) == '0') {
            lengthAfterDot = afterDecimal.length();
        }

        // onBindViewHolder cuts the quantity text to this many characters. For example, "12.00"
        // parses to 12.0, this returns "2", and "12" is shown.
        return String.valueOf(lengthBeforeDot);
    }

    /**
     * Sets a ListView's height to the total height of all its rows, so every row shows inside the
     * sheet without the list scrolling on its own. Returns early when no adapter is set.
     */
    public static void setListViewHeightToContent(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Each row is built with no recycled view, so every item is inflated once more just to
            // be measured.
            View listItem = listAdapter.getView(i, null, listView);
            // Both MeasureSpecs are 0, which is UNSPECIFIED mode with no size, so each row reports
            // its natural height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        // One divider is added between each pair of rows. Three rows of 100 px with a 2 px
        // divider give 300 + 2 * (3 - 1) = 304. With no rows the result is minus one divider
        // height.
        layoutParams.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(layoutParams);
        // The new params take effect on the next layout pass, which requestLayout asks for.
        listView.requestLayout();
    }

    /**
     * POSTs a new wishlist named after namesEdit's text and, on 200 or 201, puts it at the top of
     * the open add sheet. It runs from that sheet's create icon and relies on namesEdit,
     * wishlistAdapter, both icons and bottomSheetList, all of which showWishlistsForAdd sets.
     */
    public void createWishlist() throws IOException {
        progressDialog = new ProgressDialogHelper();
        // Shown at once; the failure and status branches below dismiss it.
        progressDialog.showProgressWithMessage(activity, "");
        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        HttpUrl url = HttpUrl.parse(ApiUrls.CREATE_WISHLIST_URL).newBuilder().build();
        OkHttpClient client = new OkHttpClient();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Adds the token header to each request this client sends and keeps the request's method
        // and body. The token is read from prefs when the request runs, not when the client is
        // built.
        builder.addInterceptor(chain -> {
            Request original = chain.request();
            Request.Builder requestBuilder = original.newBuilder();
            requestBuilder.method(original.method(), original.body());
            requestBuilder.addHeader("Authorization", "Token " + prefs.getString("TOKEN", "0"));
            Request request = requestBuilder.build();
            return chain.proceed(request);
        });
        // Connect, read and write each give up after 30 seconds, and a timeout ends in onFailure.
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        client = builder.build();
        JSONObject postdata = new JSONObject();
        try {

            // The create icon calls this only when the field holds text, so the name sent is never
            // empty from that path.
            postdata.put("name", namesEdit.getText().toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body is the JSON object, for example {"name":"Party"}.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postdata.toString());
        Request.Builder request = new Request.Builder();
        request.url(url);
        request.method("POST", body);
        request.post(body);
        request.addHeader("Accept", "application/json");
        request.addHeader("Content-Type", "application/json");
        // enqueue returns at once and both callbacks run on an OkHttp worker thread, which is why
        // each view change below goes through runOnUiThread.
        client.newCall(request.build()).enqueue(new Callback() {
            // Network-level failure such as no connection or a timeout: hides the progress dialog
            // and shows the error text in the shared alert banner.
            @Override
            public void onFailure(Call call, IOException e) {
                // String.valueOf turns a null message into the text "null", so the comparison
                // below never meets a null reference.
                String message = String.valueOf(e.getMessage());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.getDialog().dismiss();
                    }
                });
                Log.w("failure Response", message);
                activity.findViewById(android.R.id.content);
                // Only this exact host-resolution message is swapped for the friendlier text; any
                // other message is shown as it stands.
                if (message.equals("Unable to resolve host \"www.store.example\": No address associated with hostname")) {
                    message = "Check your internet connection";
                }
                // A copy that the Runnable can capture, because message is reassigned above and so
                // is not effectively final.
                String finalMessage = message;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The banner slides up with the message and, after 2000 ms, slides down
                        // again unless something has already hidden it.
                        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(animation);
                        ViewPager_Activity.alertSubText.setText(finalMessage);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Skips the exit animation when the banner is already gone, for
                                // example when another message's timer hid it first.
                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(animation);
                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000);
                    }
                });
            }

            // Every HTTP status arrives here. 200 and 201 count as created; any other status
            // closes the progress dialog, cancels the sheet and shows a generic error.
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body once; requireNonNull throws NullPointerException
                // if the response has no body.
                String responseString = Objects.requireNonNull(response.body()).string();
                activity.findViewById(android.R.id.content);
                if (response.code() == 200 || response.code() == 201) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.getDialog().dismiss();
                        }
                    });
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);


                        // The new list holds only the created wishlist, and its size gates the
                        // height refit below.
                        wishlists = new ArrayList<>();
                        WishlistItem wishlist = new WishlistItem();
                        wishlist.setPk(jsonObject.getString("pk"));
                        wishlist.setName(jsonObject.getString("name"));
                        wishlist.setProductsCount(jsonObject.getString("products_count"));
                        // The reply's other fields are not read; editability is set to "true"
                        // locally.
                        wishlist.setAllowedToEdit("true");

                        wishlists.add(wishlist);

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Index 0 makes the new wishlist appear at the top of the open
                                // sheet.
                                wishlistAdapter.insertItem(0, wishlist);
                                // Clearing the field also fires the text watcher, whose empty-text
                                // branch sets the same icon state as the next two lines.
                                namesEdit.setText("");
                                addWishImage.setVisibility(View.VISIBLE);
                                createWishImage.setVisibility(View.GONE);
                                // Refits the list to its new row count so that the added row is
                                // not cut off.
                                if (wishlists.size() > 0) {
                                    setListViewHeightToContent(bottomSheetList);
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
                            progressDialog.getDialog().dismiss();
                        }
                    });
                    // The sheet closes along with the error, so the user reopens it to try again.
                    bottomSheetDialog.cancel();

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(animation);
                            ViewPager_Activity.alertSubText.setText("Something went wrong!");
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(animation);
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
     * Sends a GET for the cart item of selectedProductId, which takes one step off it (a DELETE of
     * the cart item removes the whole line), and copies the returned quantity into
     * selectedProduct. It is triggered by the minus button; the response, not this method, decides
     * the new count.
     */
    public void refreshCart() throws IOException {
        // Replaces the shared helper without showing it; no progress dialog appears during this
        // request.
        progressDialog = new ProgressDialogHelper();
        prefs = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        HttpUrl.Builder urlBuilder = HttpUrl.parse(ApiUrls.CART_ITEM_URL).newBuilder();
        // addPathSegments splits on '/', so "17/" adds the segment 17 and a trailing slash.
        urlBuilder.addPathSegments(selectedProductId + "/");
        HttpUrl url = urlBuilder.build();
        OkHttpClient client = new OkHttpClient();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(chain -> {
            Request original = chain.request();
            Request.Builder requestBuilder = original.newBuilder();
            requestBuilder.method(original.method(), original.body());
            requestBuilder.addHeader("Authorization", "Token " + prefs.getString("TOKEN", "0"));
            Request request = requestBuilder.build();
            return chain.proceed(request);
        });
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        client = builder.build();
        JSONObject postdata = new JSONObject();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postdata.toString());
        Request.Builder request = new Request.Builder();
        request.url(url);
        request.get();
        request.addHeader("Accept", "application/json");
        request.addHeader("Content-Type", "application/json");
        // Replies come back on a worker thread; isRequestInProgress is changed through
        // runOnUiThread, the thread the tap handlers read it on.
        client.newCall(request.build()).enqueue(new Callback() {
            // Clears the busy flag so the next plus or minus tap can try again, then shows the
            // failure in the banner.
            @Override
            public void onFailure(Call call, IOException e) {
                String message = String.valueOf(e.getMessage());
                activity.runOnUiThread(() -> isRequestInProgress = false);
                Log.w("failure Response", message);
                activity.findViewById(android.R.id.content);
                if (message.equals("Unable to resolve host \"www.store.example\": No address associated with hostname")) {
                    message = "Check your internet connection";
                }
                String finalMessage = message;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(animation);
                        ViewPager_Activity.alertSubText.setText(finalMessage);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(animation);
                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000);
                    }
                });
            }

            // On 200 or 201 the body is the whole cart: "lines", each with a product pk and a
            // quantity, and "subtotal_after_discounts". Other statuses only clear the busy flag.
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseString = Objects.requireNonNull(response.body()).string();
                if (response.code() == 200 || response.code() == 201) {

                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        cartLines = new ArrayList<>();
                        JSONArray jsonArray = jsonObject.getJSONArray("lines");
                        // Read here on the worker thread as text and parsed as a double later on
                        // the UI thread.
                        String subtotal = Objects.requireNonNull(jsonObject.getString("subtotal_after_discounts"));
                        // Scans every line for the tapped product. Example: lines
                        // [{product:{pk:"17"}, quantity:"2"}] with selectedProductId "17" set the
                        // quantity to "2"; if that line is no longer in the cart, the quantity
                        // stays null.
                        for (int k = 0; k < jsonArray.length(); k++) {
                            JSONObject lineobj = jsonArray.getJSONObject(k);
                            JSONObject catobj = lineobj.getJSONObject("product");
                            String pk = catobj.getString("pk");
                            if (selectedProductId.equals(pk)) {
                                selectedProduct.setQty(lineobj.getString("quantity"));
                            }
                        }
                        // Every view and flag change for this reply happens in this one UI-thread
                        // block.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Below ViewPager_Activity.minimumOrderAmount the flag is cleared,
                                // the same threshold addToCart compares against.
                                if (Double.valueOf(subtotal) < ViewPager_Activity.minimumOrderAmount) {
                                    ViewPager_Activity.isFilterApplied = false;
                                }
                                isRequestInProgress = false;
                                // No matching line means the product has left the cart, so its
                                // quantity becomes "0" before it is stored and drawn.
                                if (selectedProduct.getQty() ==null) {
                                    selectedProduct.setQty("0");
                                }
                                // Keeps the app-wide quantity for this pk in step with the row.
                                SplashActivity.sharedInstance.setCartQuantity(selectedProductId, selectedProduct.getQty());
                                replaceProductAt(selectedPosition, selectedProduct);
                                Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                                // API 26 and later take a VibrationEffect, older versions a plain
                                // duration; both vibrate for 100 ms.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
                                } else {
                                    vibrator.vibrate(100);
                                }
                                SharedPreferences preferences = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = preferences.edit();
                                // Stores the number of distinct lines, not the sum of quantities:
                                // two of one item and one of another give "2".
                                editor.putString("cartcount", jsonArray.length() + "");
                                editor.apply();
                                // With lines present, all three badges show the same count; with
                                // an empty cart they are all hidden.
                                if (jsonArray.length() > 0) {
                                    ViewPager_Activity.notificationBadge.setVisibility(View.VISIBLE);
                                    ViewPager_Activity.notificationBadge.setText(jsonArray.length() + "");
                                    HomeFragment.cartBadge.setVisibility(View.VISIBLE);
                                    HomeFragment.cartBadge1.setVisibility(View.VISIBLE);
                                    HomeFragment.cartBadge.setText(jsonArray.length() + "");
                                    HomeFragment.cartBadge1.setText(jsonArray.length() + "");
                                } else {
                                    ViewPager_Activity.notificationBadge.setVisibility(View.GONE);
                                    HomeFragment.cartBadge.setVisibility(View.GONE);
                                    HomeFragment.cartBadge1.setVisibility(View.GONE);
                                }


                            }
                        });
                    } catch (JSONException e) {

                        Log.e("", "error in getting response get request with query string okhttp");

                    }

                } else {
                    // A non-2xx reply changes nothing but the busy flag, so the row keeps its old
                    // quantity.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isRequestInProgress = false;
                        }
                    });
                }
            }
        });
    }

    /**
     * Takes selectedProductId out of the wishlist whose pk is in baseUrl, then redraws the
     * favourite star of row selectedCategoryId. The removal sheet's send button calls it once per
     * chosen wishlist and sets selectedSubCategoryId to 1 and baseUrl before each call. No view
     * changes for any other subcategory.
     */
    public void removeFromWishlist() throws IOException {
        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        // The URL is built only for subcategory 1; the request below sends whatever productUrl
        // holds at that moment.
        if (ViewPager_Activity.selectedSubCategoryId == 1) {
            HttpUrl.Builder urlb = HttpUrl.parse(ApiUrls.WISHLIST_PRODUCT_URL).newBuilder();
            urlb.addPathSegments(baseUrl + "/products/" + selectedProductId + "/");
            productUrl = urlb.build();
        }
        OkHttpClient client = new OkHttpClient();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(chain -> {
            Request original = chain.request();
            Request.Builder requestBuilder = original.newBuilder();
            requestBuilder.method(original.method(), original.body());
            requestBuilder.addHeader("Authorization", "Token " + prefs.getString("TOKEN", "0"));
            Request request = requestBuilder.build();
            return chain.proceed(request);
        });
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        client = builder.build();
        JSONObject postdata = new JSONObject();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postdata.toString());
        Request.Builder request = new Request.Builder();
        request.url(productUrl);
        request.get();
        request.addHeader("Accept", "application/json");
        request.addHeader("Content-Type", "application/json");
        client.newCall(request.build()).enqueue(new Callback() {
            // Closes the progress dialog and shows the failure text in the banner.
            @Override
            public void onFailure(Call call, IOException e) {
                String message = String.valueOf(e.getMessage());
                progressDialog.getDialog().dismiss();
                Log.w("failure Response", message);
                activity.findViewById(android.R.id.content);
                if (message.equals("Unable to resolve host \"www.store.example\": No address associated with hostname")) {
                    message = "Check your internet connection";
                }
                String finalMessage = message;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(animation);
                        ViewPager_Activity.alertSubText.setText(finalMessage);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(animation);
                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000);
                    }
                });
            }

            // 200, 201 and 204 count as removed. Any other status shows the server body in the
            // banner and closes the progress dialog.
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseString = Objects.requireNonNull(response.body()).string();
                activity.findViewById(android.R.id.content);
                if (response.code() == 200 || response.code() == 201 || response.code() == 204) {

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Only subcategory 1 is handled; the success banner comes from the
                            // send button, not from this callback.
                            if (ViewPager_Activity.selectedSubCategoryId == 1) {
                                SplashActivity.sharedInstance.setFavStatus("false", ProductAdapter3.selectedProductId);
                                HomeFragment.offersAdapter.bottomSheetDialog.cancel();
                                replaceProductAt(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);

                                // Ticked count equal to the listed count means the product is now
                                // in none of the listed wishlists, so the star stays empty.
                                // Example: listed in 3 and 2 ticked gives 3 - 2 = 1, so the else
                                // branch sets favourite back to "true".
                                if ((removeAdapter.getCount() - WishlistAdapter3.selectedIds.size()) == 0) {
                                    bottomSheetDialog.cancel();
                                    replaceProductAt(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);

                                    SplashActivity.sharedInstance.setFavStatus("false", ProductAdapter3.selectedProductId);

                                } else {
                                    bottomSheetDialog.cancel();
                                    // The product is still in a wishlist that was not ticked, so
                                    // the row keeps a filled star.
                                    ViewPager_Activity.selectedCategory.setFavourite("true");

                                    replaceProductAt(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);
                                    SplashActivity.sharedInstance.setFavStatus("true", ProductAdapter3.selectedProductId);
                                }

                            }


                        }
                    });
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(animation);
                            // Brackets, braces and parentheses are stripped from the raw body, so
                            // {"detail":"Not found"} shows as "detail":"Not found".
                            ViewPager_Activity.alertSubText.setText(responseString.replaceAll("[\\[\\](){}]", ""));
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(animation);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);
                        }
                    });
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.getDialog().dismiss();
                        }
                    });
                }

            }
        });

    }


    /**
     * One card for each entry in the products list.
     */
    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * Puts newProduct at position in place of the old entry and redraws the list. position must be
     * between 0 and size - 1, or remove throws IndexOutOfBoundsException. notifyDataSetChanged
     * rebinds the visible cards, so their click listeners pick up fresh positions.
     */
    public void replaceProductAt(int position, Product newProduct) {
        products.remove(position);

        products.add(position, newProduct);

        notifyDataSetChanged();
    }

    /**
     * POSTs to add selectedProductId to the wishlist whose pk is in baseUrl, then redraws the
     * screen picked by selectedSubCategoryId. The add sheet's send button sets that id to its home
     * strip's (1, 2 or 5), and sets baseUrl, for each ticked wishlist before calling.
     */
    public void addProductsToWishlist() throws IOException {
        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        HttpUrl.Builder urlBuilder = HttpUrl.parse(ApiUrls.CART_PRODUCT_URL).newBuilder();
        // Same endpoint shape as addToWishlist: <wishlist pk>/products/<product pk>/ under
        // CART_PRODUCT_URL.
        urlBuilder.addPathSegments(baseUrl + "/products/" + selectedProductId + "/");
        HttpUrl url = urlBuilder.build();
        OkHttpClient client = new OkHttpClient();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(chain -> {
            Request original = chain.request();
            Request.Builder requestBuilder = original.newBuilder();
            requestBuilder.method(original.method(), original.body());
            requestBuilder.addHeader("Authorization", "Token " + prefs.getString("TOKEN", "0"));
            Request request = requestBuilder.build();
            return chain.proceed(request);
        });
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        client = builder.build();
        JSONObject postdata = new JSONObject();
        // The body is an empty JSON object, "{}"; the URL alone names the wishlist and the
        // product.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postdata.toString());
        Request.Builder request = new Request.Builder();
        request.url(url);
        request.method("POST", body);
        request.post(body);
        request.addHeader("Accept", "application/json");
        request.addHeader("Content-Type", "application/json");
        // Callbacks run on a worker thread; the success branch moves to the UI thread before it
        // touches any screen.
        client.newCall(request.build()).enqueue(new Callback() {


            // Shows the error in the banner. Nothing is dismissed here, because the send button
            // closes its helper right after queueing.
            @Override
            public void onFailure(Call call, IOException e) {
                String message = String.valueOf(e.getMessage());
                Log.w("failure Response", message);
                activity.findViewById(android.R.id.content);
                if (message.equals("Unable to resolve host \"www.store.example\": No address associated with hostname")) {
                    message = "Check your internet connection";
                }
                String finalMessage = message;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(animation);
                        ViewPager_Activity.alertSubText.setText(finalMessage);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(animation);
                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000);
                    }
                });
            }

            // Only 200 and 204 are handled. Any other status, 201 among them, leaves the UI as it
            // is.
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseString = Objects.requireNonNull(response.body()).string();
                activity.findViewById(android.R.id.content);
                if (response.code() == 200 || response.code() == 204) {

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // selectedSubCategoryId picks the screen that asked. Most branches
                            // mark the product as a favourite in the app-wide store under that
                            // screen's pk, close that screen's sheet and redraw row
                            // selectedCategoryId with selectedCategory. Branch 6 skips the store,
                            // branch 7 closes no sheet, and branch 33 only stores the flag and
                            // closes the detail screen's progress dialog.
                            if (ViewPager_Activity.selectedSubCategoryId == 3) {
                                SplashActivity.sharedInstance.setFavStatus("true", ProductListFragment3.productAdapter.productPk);
                                ProductListFragment3.productAdapter.bottomSheet.cancel();
                                ProductListFragment3.productAdapter.replaceItemAt(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);
                            } else if (ViewPager_Activity.selectedSubCategoryId == 4) {
                                SplashActivity.sharedInstance.setFavStatus("true", ProductListAdapter2.selectedPk);
                                ProductListAdapter2.bottomSheet.cancel();
                                SearchResultsFragment.resultsAdapter.replaceItemAt(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);
                            } else if (ViewPager_Activity.selectedSubCategoryId == 1) {
                                SplashActivity.sharedInstance.setFavStatus("true", ProductAdapter3.selectedProductId);
                                HomeFragment.offersAdapter.bottomSheetDialog.cancel();

                                HomeFragment.offersAdapter.replaceProductAt(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);
                            } else if (ViewPager_Activity.selectedSubCategoryId == 2) {
                                SplashActivity.sharedInstance.setFavStatus("true", HomeFragment.babyAdapter.selectedProductId);
                                HomeFragment.babyAdapter.bottomSheetDialog.cancel();

                                HomeFragment.babyAdapter.replaceProductAt(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);
                            } else if (ViewPager_Activity.selectedSubCategoryId == 5) {
                                SplashActivity.sharedInstance.setFavStatus("true", ProductAdapter3.selectedProductId);
                                HomeFragment.cookingAdapter.bottomSheetDialog.cancel();
                                HomeFragment.cookingAdapter.replaceProductAt(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);
                            } else if (ViewPager_Activity.selectedSubCategoryId == 6) {
                                WishlistFragment2.adapter.bottomSheet.cancel();
                                WishlistFragment2.adapter.updateProductAt(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);
                            } else if (ViewPager_Activity.selectedSubCategoryId == 7) {
                                SplashActivity.sharedInstance.setFavStatus("true", CartProductAdapter.selectedPk);
                                ProductDetailFragment.alternativesAdapter.updateItem(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);
                            } else if (ViewPager_Activity.selectedSubCategoryId == 8) {
                                SplashActivity.sharedInstance.setFavStatus("true", PromoListFragment.selectedProductPk);
                                ProductGridFragment2.productAdapter.bottomSheet.cancel();

                                ProductGridFragment2.productAdapter.replaceCartItem(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);
                            } else if (ViewPager_Activity.selectedSubCategoryId == 9) {
                                SplashActivity.sharedInstance.setFavStatus("true", CartAdapter2.selectedProductPk);
                                DealsFragment.productAdapter.bottomSheet.cancel();
                                DealsFragment.productAdapter.replaceItem(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);
                            } else if (ViewPager_Activity.selectedSubCategoryId == 10) {
                                SplashActivity.sharedInstance.setFavStatus("true", PromoListFragment.selectedProductPk);
                                ProductListFragment2.productAdapter.bottomSheet.cancel();

                                ProductListFragment2.productAdapter.replaceCartItem(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);
                            }else if (ViewPager_Activity.selectedSubCategoryId == 33) {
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
     * POSTs selectedProductId to the cart-add endpoint and redraws the tapped row from the cart
     * that the server returns. The plus tap calls it after setting isRequestInProgress,
     * selectedPosition, selectedProductId and selectedProduct.
     */
    public void addToCart() throws IOException {
        progressDialog = new ProgressDialogHelper();
        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        HttpUrl.Builder urlBuilder = HttpUrl.parse(ApiUrls.CART_ADD_URL).newBuilder();
        urlBuilder.addPathSegments(selectedProductId + "/");
        HttpUrl url = urlBuilder.build();
        OkHttpClient client = new OkHttpClient();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(chain -> {
            Request original = chain.request();
            Request.Builder requestBuilder = original.newBuilder();
            requestBuilder.method(original.method(), original.body());
            requestBuilder.addHeader("Authorization", "Token " + prefs.getString("TOKEN", "0"));
            Request request = requestBuilder.build();
            return chain.proceed(request);
        });
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        client = builder.build();
        JSONObject postdata = new JSONObject();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postdata.toString());
        Request.Builder request = new Request.Builder();
        request.url(url);

        // The body is an empty JSON object; the URL names the product.
        request.post(body);
        request.addHeader("Accept", "application/json");
        request.addHeader("Content-Type", "application/json");
        client.newCall(request.build()).enqueue(new Callback() {

            // Clears the busy flag so the plus tap works again, then shows the failure in the
            // banner.
            @Override
            public void onFailure(Call call, IOException e) {
                String message = String.valueOf(e.getMessage());
                activity.runOnUiThread(() -> isRequestInProgress = false);
                Log.w("failure Response", message);
                activity.findViewById(android.R.id.content);
                if (message.equals("Unable to resolve host \"www.store.example\": No address associated with hostname")) {
                    message = "Check your internet connection";
                }
                String finalMessage = message;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(animation);
                        ViewPager_Activity.alertSubText.setText(finalMessage);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(animation);
                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000);
                    }
                });
            }

            // On 200 or 201 the reply is the whole cart, read the same way as in refreshCart.
            // Other statuses clear the busy flag and show the stripped body.
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseString = Objects.requireNonNull(response.body()).string();
                if (response.code() == 200 || response.code() == 201) {

                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        cartLines = new ArrayList<>();
                        JSONArray jsonArray = jsonObject.getJSONArray("lines");
                        String subtotal = Objects.requireNonNull(jsonObject.getString("subtotal_after_discounts"));
                        for (int k = 0; k < jsonArray.length(); k++) {
                            JSONObject lineobj = jsonArray.getJSONObject(k);
                            JSONObject catobj = lineobj.getJSONObject("product");
                            String pk = catobj.getString("pk");
                            // A line whose pk matches sets the row's quantity. With no match,
                            // selectedProduct keeps a null quantity, because the tap copied every
                            // field except that one.
                            if (selectedProductId.equals(pk)) {
                                selectedProduct.setQty(lineobj.getString("quantity"));
                            }
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A JsonSyntaxException thrown anywhere in this block is dropped; the count and
                                // badge updates after it still run.
                                try {
                                    replaceProductAt(selectedPosition, selectedProduct);
                                    isRequestInProgress = false;
                                    SplashActivity.sharedInstance.setCartQuantity(selectedProductId, selectedProduct.getQty());
                                    Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
                                    } else {
                                        vibrator.vibrate(100);
                                    }
                                    // Banner rule around ViewPager_Activity.minimumOrderAmount,
                                    // where isFilterApplied records whether the last reply was at
                                    // or above it. Example with a minimum of 50: a subtotal of 40
                                    // sets false and shows the banner; then 55 sets true with no
                                    // banner; then 60 shows the banner again.
                                    if (Double.valueOf(subtotal) >= ViewPager_Activity.minimumOrderAmount) {
                                        if (!ViewPager_Activity.isFilterApplied) {
                                            ViewPager_Activity.isFilterApplied = true;
                                        } else {
                                            // This code already runs on the UI thread, so
                                            // runOnUiThread runs the Runnable at once instead of
                                            // queueing it.
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ViewPager_Activity.isFilterApplied = true;
                                                    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                                                    ViewPager_Activity.alertLayout.startAnimation(animation);
                                                    ViewPager_Activity.alertSubText.setText("Successfully added to cart");
                                                    ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                                                    new Handler().postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                                                ViewPager_Activity.alertLayout.startAnimation(animation);
                                                                ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                                            }
                                                        }
                                                    }, 2000);
                                                }
                                            });
                                        }
                                    } else {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ViewPager_Activity.isFilterApplied = false;
                                                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                                                ViewPager_Activity.alertLayout.startAnimation(animation);
                                                ViewPager_Activity.alertSubText.setText("Successfully added to cart");
                                                ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                                            ViewPager_Activity.alertLayout.startAnimation(animation);
                                                            ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                                        }
                                                    }
                                                }, 2000);
                                            }
                                        });
                                    }
                                } catch (JsonSyntaxException ignored) {

                                }

                                // Stored as text; the value is the number of distinct lines in the
                                // cart.
                                SharedPreferences preferences = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("cartcount", jsonArray.length() + "");
                                editor.apply();

                                // Animate the cart badge
                                AnimationBuilder builder = ViewAnimator.animate(HomeFragment.cartBadge1);
                                // Bounces the small cart badge for 500 ms before its text and
                                // visibility are updated below.
                                builder.bounce();
                                ViewAnimator animator = builder.accelerate();
                                animator.duration(500L);
                                animator.start();

                                // Same badge rule as refreshCart: the line count while lines
                                // exist, hidden when the cart is empty.
                                if (jsonArray.length() > 0) {
                                    HomeFragment.cartBadge.setVisibility(View.VISIBLE);
                                    HomeFragment.cartBadge1.setVisibility(View.VISIBLE);
                                    ViewPager_Activity.notificationBadge.setVisibility(View.VISIBLE);
                                    ViewPager_Activity.notificationBadge.setText(jsonArray.length() + "");
                                    HomeFragment.cartBadge.setText(jsonArray.length() + "");
                                    HomeFragment.cartBadge1.setText(jsonArray.length() + "");
                                } else {
                                    ViewPager_Activity.notificationBadge.setVisibility(View.GONE);
                                    HomeFragment.cartBadge.setVisibility(View.GONE);
                                    HomeFragment.cartBadge1.setVisibility(View.GONE);
                                }
                            }

                        });
                    } catch (JSONException e) {

                        Log.e("", "error in getting response get request with query string okhttp");

                    }

                } else {
                    // Clears the busy flag and shows the server's reply with brackets, braces and
                    // parentheses removed.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isRequestInProgress = false;
                            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(animation);
                            ViewPager_Activity.alertSubText.setText(responseString.replaceAll("[\\[\\](){}]", ""));
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(animation);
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
     * Adds selectedProductId to the one wishlist whose pk is in baseUrl, the entry chosen in the
     * add sheet, while the progress dialog shows. On 200 or 204 it closes the sheet and redraws
     * row selectedCategoryId from ViewPager_Activity.selectedCategory, which the star tap filled
     * with favourite "true".
     */
    public void addToWishlist() throws IOException {
        progressDialog = new ProgressDialogHelper();
        progressDialog.showProgressWithMessage(activity, "");
        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        HttpUrl.Builder urlBuilder = HttpUrl.parse(ApiUrls.CART_PRODUCT_URL).newBuilder();
        urlBuilder.addPathSegments(baseUrl + "/products/" + selectedProductId + "/");
        HttpUrl url = urlBuilder.build();
        OkHttpClient client = new OkHttpClient();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(chain -> {
            Request original = chain.request();
            Request.Builder requestBuilder = original.newBuilder();
            requestBuilder.method(original.method(), original.body());
            requestBuilder.addHeader("Authorization", "Token " + prefs.getString("TOKEN", "0"));
            Request request = requestBuilder.build();
            return chain.proceed(request);
        });
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        client = builder.build();
        JSONObject postdata = new JSONObject();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postdata.toString());
        Request.Builder request = new Request.Builder();
        request.url(url);
        request.method("POST", body);
        request.post(body);
        request.addHeader("Accept", "application/json");
        request.addHeader("Content-Type", "application/json");
        client.newCall(request.build()).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                String message = String.valueOf(e.getMessage());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.getDialog().dismiss();
                    }
                });
                Log.w("failure Response", message);
                activity.findViewById(android.R.id.content);
                if (message.equals("Unable to resolve host \"www.store.example\": No address associated with hostname")) {
                    message = "Check your internet connection";
                }
                String finalMessage = message;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(animation);
                        ViewPager_Activity.alertSubText.setText(finalMessage);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(animation);
                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseString = Objects.requireNonNull(response.body()).string();
                activity.findViewById(android.R.id.content);
                // Only 200 and 204 count as added; any other status, 201 included, takes the error
                // branch.
                if (response.code() == 200 || response.code() == 204) {

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            progressDialog.getDialog().dismiss();
                            bottomSheetDialog.cancel();
                            replaceProductAt(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);

                        }
                    });
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(animation);
                            ViewPager_Activity.alertSubText.setText("Successfully added!");
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(animation);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);
                        }
                    });

                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.getDialog().dismiss();
                        }
                    });
                    // The sheet closes on error too, before the generic banner appears.
                    bottomSheetDialog.cancel();

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(animation);
                            ViewPager_Activity.alertSubText.setText("Something went wrong!");
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(animation);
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
     * Fetches the first page of up to 10 wishlists for productId and opens a removal sheet listing
     * those that allow editing and already hold the product. If none qualify, a technical-error
     * banner shows instead of the sheet.
     */
    public void showWishlistsForRemoval(String productId) throws IOException {
        progressDialog = new ProgressDialogHelper();
        progressDialog.showProgressWithMessage(activity, "");
        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        HttpUrl.Builder urlBuilder = HttpUrl.parse(ApiUrls.USER_WISHLISTS_URL).newBuilder();
        // The builder keeps query parameters apart from the path, so adding page before the path
        // segments still gives <base>/<productId>/wishlists?page=1&page_size=10.
        urlBuilder.addQueryParameter("page", "1");
        urlBuilder.addPathSegments(productId + "/wishlists");
        urlBuilder.addQueryParameter("page_size", "10");
        HttpUrl url = urlBuilder.build();
        OkHttpClient client = new OkHttpClient();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(chain -> {
            Request original = chain.request();
            Request.Builder requestBuilder = original.newBuilder();
            requestBuilder.method(original.method(), original.body());
            requestBuilder.addHeader("Authorization", "Token " + prefs.getString("TOKEN", "0"));
            Request request = requestBuilder.build();
            return chain.proceed(request);
        });
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        client = builder.build();
        Request.Builder request = new Request.Builder();
        request.url(url);
        request.addHeader("Accept", "application/json");
        request.addHeader("Content-Type", "application/json");
        client.newCall(request.build()).enqueue(new Callback() {


            @Override
            public void onFailure(Call call, IOException e) {
                String message = String.valueOf(e.getMessage());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.getDialog().dismiss();
                    }
                });
                Log.w("failure Response", message);
                activity.findViewById(android.R.id.content);
                if (message.equals("Unable to resolve host \"www.store.example\": No address associated with hostname")) {
                    message = "Check your internet connection";
                }
                String finalMessage = message;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(animation);
                        ViewPager_Activity.alertSubText.setText(finalMessage);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(animation);
                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000);
                    }
                });
            }

            // On 200 or 201 the reply holds a "results" array; any other status only closes the
            // progress dialog.
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseString = Objects.requireNonNull(response.body()).string();
                if (response.code() == 200 || response.code() == 201) {

                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        JSONArray gadgetsArray = jsonObject.getJSONArray("results");


                        wishlists = new ArrayList<>();


                        for (int i = 0; i < gadgetsArray.length(); i++) {
                            JSONObject c = gadgetsArray.getJSONObject(i);
                            // is_allowed_to_edit must be exactly "true", while is_inside is
                            // compared ignoring case. A JSON boolean true reads back as "true"
                            // through getString.
                            if (c.getString("is_allowed_to_edit").equals("true") && c.getString("is_inside").equalsIgnoreCase("true")){
                                WishlistItem wishlist = new WishlistItem();
                                wishlist.setPk(c.getString("pk"));
                                wishlist.setName(c.getString("name"));
                                wishlist.setProductsCount(c.getString("products_count"));
                                wishlist.setIsInside(c.getString("is_inside"));
                                JSONArray participants = c.getJSONArray("participants");
                                wishlist.setAllowedToEdit(c.getString("is_allowed_to_edit"));
                                // Stored as the number of entries in the participants array, so
                                // two participants give "2".
                                wishlist.setParticipantsCount(participants.length() + "");
                                wishlists.add(wishlist);

                            }

                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Closed before deciding whether a sheet opens.
                                progressDialog.getDialog().dismiss();
                                if (wishlists.size() > 0) {
                                    // Each opening builds a new dialog into the shared field; the
                                    // removal callbacks later cancel whatever dialog that field
                                    // holds.
                                    bottomSheetDialog = new BottomSheetDialog(activity);
                                    bottomSheetDialog.setContentView(R.layout.wishremovelayout);

                                    addWishImage = bottomSheetDialog.findViewById(R.id.img_add_wish);
                                    prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

                                    removeSendButton = bottomSheetDialog.findViewById(R.id.send);

                                    // Queues one removeFromWishlist for each chosen wishlist, each
                                    // with subcategory 1 and its own baseUrl. It then closes the
                                    // sheet and shows the removed banner at once, before any reply
                                    // arrives.
                                    removeSendButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                            // WishlistAdapter3.selectedIds holds the wishlist pks
                                            // chosen in the sheet's list. With none chosen,
                                            // nothing is sent, but the banner below still shows.
                                            for (int i = 0; i < WishlistAdapter3.selectedIds.size(); i++) {
                                                try {

                                                    // A helper is shown for each wishlist and dismissed
                                                    // right after its request is queued, so it only
                                                    // flashes; the shared field ends up holding the last
                                                    // one.
                                                    progressDialog = new ProgressDialogHelper();
                                                    progressDialog.showProgressWithMessage(activity, "");
                                                    ViewPager_Activity.selectedSubCategoryId = 1;
                                                    // removeFromWishlist builds its URL from baseUrl
                                                    // before it returns, so the next pass can overwrite
                                                    // baseUrl without changing a request already queued.
                                                    baseUrl = (WishlistAdapter3.selectedIds.get(i)).toString();


                                                    removeFromWishlist();
                                                } catch (IOException e) {
                                                    Log.e("", "error in getting response get request with query string okhttp");
                                                }
                                                bottomSheetDialog.dismiss();
                                                progressDialog.getDialog().dismiss();


                                            }
                                            activity.findViewById(android.R.id.content);
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                                                    ViewPager_Activity.alertLayout.startAnimation(animation);
                                                    // Uses the product name saved by the star tap.
                                                    ViewPager_Activity.alertSubText.setText(selectedProductName + " has removed from your Wishlists");
                                                    ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                                                    new Handler().postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                                                ViewPager_Activity.alertLayout.startAnimation(animation);
                                                                ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                                            }
                                                        }
                                                    }, 2000);
                                                }
                                            });
                                        }
                                    });
                                    // The list uses WishlistAdapter3, whose row count
                                    // removeFromWishlist later compares with the chosen ids.
                                    bottomSheetList = (ListView) bottomSheetDialog.findViewById(R.id.listViewBtmSheet);
                                    removeAdapter = new WishlistAdapter3(activity, wishlists, activity);
                                    bottomSheetList.setAdapter(removeAdapter);
                                    // Sized to fit every row, then expanded to the full screen
                                    // height and shown.
                                    if (wishlists.size() > 0) {
                                        setListViewHeightToContent(bottomSheetList);
                                        expandBottomSheet(bottomSheetDialog);
                                        bottomSheetDialog.show();
                                    }

                                } else {
                                    // No editable wishlist holds the product, so no sheet opens
                                    // and only the error banner appears.
                                    activity.findViewById(android.R.id.content);
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                                            ViewPager_Activity.alertLayout.startAnimation(animation);
                                            ViewPager_Activity.alertSubText.setText("Sorry, cannot perform the requested action due to technical error!");
                                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                                        ViewPager_Activity.alertLayout.startAnimation(animation);
                                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                                    }
                                                }
                                            }, 2000);
                                        }
                                    });


                                }
                            }
                        });


                    } catch (JSONException e) {

                        Log.e("", "error in getting response get request with query string okhttp");

                    }

                } else {

                    // A non-2xx reply closes the progress dialog and opens no sheet.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.getDialog().dismiss();

                        }
                    });

                }

            }
        });

    }

    /**
     * Fetches the first page of up to 10 wishlists and opens the add sheet over them, even when
     * there are none. From the sheet the user can name and create a new wishlist, add the product
     * to the chosen entry, or send it to every ticked entry.
     */
    public void showWishlistsForAdd() throws IOException {
        progressDialog = new ProgressDialogHelper();
        progressDialog.showProgressWithMessage(activity, "");
        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        HttpUrl.Builder urlBuilder = HttpUrl.parse(ApiUrls.WISHLISTS_URL).newBuilder();
        urlBuilder.addQueryParameter("page", "1");
        urlBuilder.addQueryParameter("page_size", "10");
        HttpUrl url = urlBuilder.build();
        OkHttpClient client = new OkHttpClient();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(chain -> {
            Request original = chain.request();
            Request.Builder requestBuilder = original.newBuilder();
            requestBuilder.method(original.method(), original.body());
            requestBuilder.addHeader("Authorization", "Token " + prefs.getString("TOKEN", "0"));
            Request request = requestBuilder.build();
            return chain.proceed(request);
        });
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        client = builder.build();
        Request.Builder request = new Request.Builder();
        request.url(url);
        request.addHeader("Accept", "application/json");
        request.addHeader("Content-Type", "application/json");
        client.newCall(request.build()).enqueue(new Callback() {


            @Override
            public void onFailure(Call call, IOException e) {
                String message = String.valueOf(e.getMessage());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.getDialog().dismiss();
                    }
                });
                Log.w("failure Response", message);
                activity.findViewById(android.R.id.content);
                if (message.equals("Unable to resolve host \"www.store.example\": No address associated with hostname")) {
                    message = "Check your internet connection";
                }
                String finalMessage = message;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(animation);
                        ViewPager_Activity.alertSubText.setText(finalMessage);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(animation);
                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseString = Objects.requireNonNull(response.body()).string();
                if (response.code() == 200 || response.code() == 201) {

                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        JSONArray gadgetsArray = jsonObject.getJSONArray("results");


                        wishlists = new ArrayList<>();


                        // Unlike the removal list, every result is kept, and is_inside is not
                        // read.
                        for (int i = 0; i < gadgetsArray.length(); i++) {
                            JSONObject c = gadgetsArray.getJSONObject(i);
                            WishlistItem wishlist = new WishlistItem();
                            wishlist.setPk(c.getString("pk"));
                            wishlist.setName(c.getString("name"));
                            wishlist.setProductsCount(c.getString("products_count"));
                            wishlist.setAllowedToEdit(c.getString("is_allowed_to_edit"));
                            JSONArray participants = c.getJSONArray("participants");
                            wishlist.setParticipantsCount(participants.length() + "");
                            wishlists.add(wishlist);

                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.getDialog().dismiss();
                                // Uses wishlayout, while the removal sheet uses wishremovelayout;
                                // the views found below come from this layout.
                                bottomSheetDialog = new BottomSheetDialog(activity);
                                bottomSheetDialog.setContentView(R.layout.wishlayout);
                                createWishImage = bottomSheetDialog.findViewById(R.id.img_create_wish);
                                addWishImage = bottomSheetDialog.findViewById(R.id.img_add_wish);
                                sendButton = bottomSheetDialog.findViewById(R.id.send);
                                namesEdit = bottomSheetDialog.findViewById(R.id.edt_names);
                                prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                                // Typing in the name field swaps the add icon for the create icon;
                                // clearing the field swaps them back.
                                namesEdit.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                    }

                                    @Override
                                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                        if (charSequence.length() > 0) {
                                            addWishImage.setVisibility(View.GONE);
                                            createWishImage.setVisibility(View.VISIBLE);
                                        } else if (charSequence.length() == 0) {
                                            addWishImage.setVisibility(View.VISIBLE);
                                            createWishImage.setVisibility(View.GONE);
                                        }
                                    }

                                    @Override
                                    public void afterTextChanged(Editable editable) {

                                    }
                                });
                                // Creates a wishlist only when the field holds text;
                                // createWishlist then inserts the new entry into this same sheet.
                                createWishImage.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (namesEdit.getText().toString().length() > 0) {
                                            try {
                                                createWishlist();
                                            } catch (IOException e) {
                                                Log.e("", "error in getting response get request with query string okhttp");
                                            }
                                        }
                                    }
                                });
                                // Acts only when the name field is empty and WishlistAdapter's
                                // static list has entries, so the add and create icons never both
                                // act on one tap.
                                addWishImage.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (namesEdit.getText().toString().equals("") && !WishlistAdapter.wishlists.isEmpty()) {
                                            // The wishlist at WishlistAdapter.selectedPosition
                                            // becomes the target that addToWishlist puts into its
                                            // URL.
                                            baseUrl = (WishlistAdapter.wishlists.get(WishlistAdapter.selectedPosition).getPk());
                                            try {
                                                addToWishlist();
                                            } catch (IOException e) {
                                                Log.e("", "error in getting response get request with query string okhttp");
                                            }
                                        }

                                    }
                                });
                                sendButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Same queue-then-confirm order as the removal sheet. Each
                                        // ticked id is posted in turn, with the subcategory set to
                                        // this adapter's home strip (2 baby, 5 cooking, else 1
                                        // offers) and baseUrl set just before each call.
                                        for (int i = 0; i < WishlistAdapter.selectedIds.size(); i++) {
                                            try {

                                                // As in the removal sheet, a helper is shown for
                                                // each ticked wishlist and closed right after
                                                // queueing.
                                                progressDialog = new ProgressDialogHelper();
                                                progressDialog.showProgressWithMessage(activity, "");
                                                ViewPager_Activity.selectedSubCategoryId = ProductAdapter3.this == HomeFragment.babyAdapter ? 2 : ProductAdapter3.this == HomeFragment.cookingAdapter ? 5 : 1;
                                                baseUrl = (WishlistAdapter.selectedIds.get(i)).toString();


                                                // The URL is built synchronously inside this call,
                                                // so resetting baseUrl on the next pass does not
                                                // alter a request already queued.
                                                addProductsToWishlist();
                                            } catch (IOException e) {
                                                Log.e("", "error in getting response get request with query string okhttp");
                                            }
                                            // The sheet and the helper close straight after
                                            // queueing; results arrive later through
                                            // addProductsToWishlist's callback.
                                            bottomSheetDialog.dismiss();
                                            progressDialog.getDialog().dismiss();


                                        }
                                        activity.findViewById(android.R.id.content);
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                                                ViewPager_Activity.alertLayout.startAnimation(animation);
                                                // Shown straight after queueing, before the replies
                                                // come back.
                                                ViewPager_Activity.alertSubText.setText(selectedProductName + " has been added to your Wishlists");
                                                ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                                            ViewPager_Activity.alertLayout.startAnimation(animation);
                                                            ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                                        }
                                                    }
                                                }, 2000);
                                            }
                                        });
                                    }
                                });
                                // The list uses WishlistAdapter, whose static selection the add
                                // icon and the send button read.
                                bottomSheetList = (ListView) bottomSheetDialog.findViewById(R.id.listViewBtmSheet);
                                wishlistAdapter = new WishlistAdapter(activity, wishlists, activity);
                                bottomSheetList.setAdapter(wishlistAdapter);
                                if (wishlists.size() > 0) {
                                    setListViewHeightToContent(bottomSheetList);
                                }
                                // Expanded and shown whatever the list size, so a user with no
                                // wishlists still gets the name field and the create icon.
                                expandBottomSheet(bottomSheetDialog);
                                bottomSheetDialog.show();
                            }
                        });


                    } catch (JSONException e) {

                        Log.e("", "error in getting response get request with query string okhttp");

                    }

                } else {

                    // A non-2xx reply closes the progress dialog and opens no sheet.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.getDialog().dismiss();

                        }
                    });

                }

            }
        });

    }

    /**
     * Fills one card from products.get(position) and wires its taps. The quantity text is trimmed
     * first to drive the badge and then rewritten by unit. The star, plus, minus and detail taps
     * all capture this position.
     */
    @Override
    public void onBindViewHolder(@NonNull ProductViewHolder holder, final int position) {

        // OR-ing the flag adds the strike-through and keeps the view's other paint flags.
        holder.priceOldText.setPaintFlags(holder.priceOldText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        holder.descriptionText.setText(products.get(position).getName());
        // The rating is stored as text; Float.valueOf throws NumberFormatException if it is not a
        // number.
        holder.ratingBar.setRating(Float.valueOf(products.get(position).getStarRating()));
        String url = products.get(position).getImageUrl();


        // The unit code "ea" shows as "Each"; any other code is shown as it is.
        if (products.get(position).getUom().equals("ea")) {
            holder.uomText.setText("Each");
        } else {
            holder.uomText.setText(products.get(position).getUom());
        }


        // Compared as text, so only the exact string "true" shows the normal layout.
        if (products.get(position).getIsAvailable().equals("true")) {
            holder.normalLayout.setVisibility(View.VISIBLE);
            holder.outOfStockLayout.setVisibility(View.GONE);
        } else {
            holder.normalLayout.setVisibility(View.GONE);
            holder.outOfStockLayout.setVisibility(View.VISIBLE);
        }
        // INVISIBLE keeps the icon's space, so the card layout stays the same when there is no
        // hint.
        if (!products.get(position).getHint().equals("")) {
            holder.hintIcon.setVisibility(View.VISIBLE);
        } else {
            holder.hintIcon.setVisibility(View.INVISIBLE);
        }

        // Origin holds the text "null" when absent; otherwise it names a drawable in this app's
        // package, loaded through an android.resource URI.
        if (!products.get(position).getOrigin().equals("null")) {
            @SuppressLint("DiscouragedApi") Uri resourceUri =
                    Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + "com.soltelio.choithramsnew/drawable/" + products.get(position).getOrigin());
            holder.originImage.setVisibility(View.VISIBLE);
            // Clearing first makes the ImageView reload even when a recycled card already shows
            // the same URI.
            holder.originImage.setImageURI(null);
            holder.originImage.setImageURI(resourceUri);

        } else {
            holder.originImage.setVisibility(View.GONE);
        }

        if (products.get(position).getIsOrganic().equals("true")) {
            holder.organicImage.setVisibility(View.VISIBLE);
        } else {
            holder.organicImage.setVisibility(View.GONE);
        }
        // Image paths are relative; Glide loads IMAGE_BASE_URL plus the path into the card.
        Glide.with(context).load(ApiUrls.IMAGE_BASE_URL + url).into(holder.productImage);


        // A whole-number quantity is cut to as many characters as its integer part has. "12.00"
        // gives "12". "1234.0" gives "4", which falls to the last branch, so the text shows
        // unchanged. A fraction such as "0.5" skips the cut and shows as it is.
        if ((Double.valueOf(products.get(position).getQty())) % 1 == 0) {

            if (getDecimalLength(Double.valueOf(products.get(position).getQty())).equals("1")) {
                holder.qtyText.setText(products.get(position).getQty().substring(0, 1));
            } else if (getDecimalLength(Double.valueOf(products.get(position).getQty())).equals("2")) {
                holder.qtyText.setText(products.get(position).getQty().substring(0, 2));
            } else if (getDecimalLength(Double.valueOf(products.get(position).getQty())).equals("3")) {
                holder.qtyText.setText(products.get(position).getQty().substring(0, 3));
            } else {
                holder.qtyText.setText(products.get(position).getQty() + "");
            }
        } else {
            holder.qtyText.setText(products.get(position).getQty() + "");
        }

        // Locale.ENGLISH keeps '.' as the decimal mark, so "3.5" shows as "Was " plus the currency
        // symbol and " 3.50".
        holder.priceOldText.setText("Was " + ApiUrls.CURRENCY_SYMBOL + String.format(Locale.ENGLISH, " %.2f", Float.valueOf(products.get(position).getPriceOld())));
        holder.priceNewText.setText(ApiUrls.CURRENCY_SYMBOL + String.format(Locale.ENGLISH, " %.2f", Float.valueOf(products.get(position).getPriceNew())));

        // On offer, the new price takes the highlight colour and the old price shows. Otherwise
        // the new price is black and the old price is hidden but keeps its space.
        if (products.get(position).getOnOffer().equals("true")) {
            holder.priceNewText.setTextColor(Color.parseColor("#E8104A"));
            holder.priceOldText.setVisibility(View.VISIBLE);
        } else {
            holder.priceNewText.setTextColor(Color.parseColor("#000000"));
            holder.priceOldText.setVisibility(View.INVISIBLE);
        }


        // A non-zero quantity shows as the badge in place of the offer tag. The badge text shrinks
        // with length: 1 character gives size 12, 2 gives 11, 3 gives 10, 4 or 5 gives 9, and
        // longer gives 8.
        if (!holder.qtyText.getText().toString().equals("0") && !holder.qtyText.getText().toString().equals("0.0")) {


            if (holder.qtyText.getText().toString().length() == 1) {
                holder.badgesText.setTextSize(12.0f);
            } else if (holder.qtyText.getText().toString().length() == 2) {
                holder.badgesText.setTextSize(11.0f);
            } else if (holder.qtyText.getText().toString().length() == 3) {
                holder.badgesText.setTextSize(10.0f);
            } else if (holder.qtyText.getText().toString().length() == 4 || holder.qtyText.getText().toString().length() == 5) {
                holder.badgesText.setTextSize(9.0f);
            } else {
                holder.badgesText.setTextSize(8.0f);
            }
            holder.offerTag.setVisibility(View.GONE);
            holder.badgesText.setVisibility(View.VISIBLE);
            holder.badgesText.setText(holder.qtyText.getText().toString());
        } else {
            // With none of the product in the cart, the badge is hidden and the offer tag shows
            // only for products on offer.
            holder.badgesText.setVisibility(View.GONE);
            holder.offerTag.setVisibility(View.GONE);
            if (products.get(position).getOnOffer().equals("true")) {
                holder.offerTag.setVisibility(View.VISIBLE);
            } else {
                holder.offerTag.setVisibility(View.GONE);
            }
        }

        // Filled star for favourites and outline star otherwise; each star opens its own sheet
        // below.
        if (products.get(position).getFavourite().equals("true")) {
            holder.starBlackImage.setVisibility(View.VISIBLE);
            holder.starWhiteImage.setVisibility(View.GONE);
        } else {
            holder.starBlackImage.setVisibility(View.GONE);
            holder.starWhiteImage.setVisibility(View.VISIBLE);
        }


        // Second pass over the quantity, after the badge has used the trimmed text. "ea" items
        // show the raw text. Other units with a non-zero amount show two decimals in both badge
        // and field, so "1.5" becomes " 1.50".
        if (products.get(position).getUom().equals("ea")) {
            holder.qtyText.setText(products.get(position).getQty() + "");
        } else {

            if (products.get(position).getQty().equals("0") || products.get(position).getQty().equals("0.00") || products.get(position).getQty().equals("0.0")) {
                holder.qtyText.setText(products.get(position).getQty() + "");
            } else {


                holder.badgesText.setText(String.format(Locale.ENGLISH, " %.2f", Float.valueOf("" + products.get(position).getQty())));

                holder.qtyText.setText(String.format(Locale.ENGLISH, " %.2f", Float.valueOf("" + products.get(position).getQty())));

            }
        }


        // Shows the hint text for 3 seconds. The Timer fires on its own background thread, so
        // hiding goes through runOnUiThread, and cancel ends the timer after its single run.
        holder.hintIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.hintTitle.setVisibility(View.VISIBLE);
                holder.hintTitle.setText(products.get(position).getHint());
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                holder.hintTitle.setVisibility(View.INVISIBLE);
                            }
                        });

                    }
                }, 3000);
            }
        });
        // Plus tap: ignored while a cart request is running. A signed-out user (TOKEN missing,
        // read as "0") gets a sign-in prompt; anyone else sends a copy of the tapped row to
        // addToCart.
        holder.addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isRequestInProgress) {
                    isRequestInProgress = true;
                    selectedPosition = position;
                    prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                    if (prefs.getString("TOKEN", "0").equals("0")) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                        alertDialog.setTitle("Sign in required");
                        alertDialog.setMessage("Please sign in to add the products");
                        // PROCEED opens the sign-in screen and finishes the current activity, so
                        // Back does not return to it.
                        alertDialog.setPositiveButton("PROCEED TO SIGN IN", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(activity, Login_Activity.class);
                                activity.startActivity(intent);
                                activity.finish();
                            }
                        });
                        //on pressing cancel button
                        alertDialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialog.show();
                        // No request is sent for a guest, so the next tap may ask again.
                        isRequestInProgress = false;
                    } else {
                        // Copies the row field by field into a new Product and leaves qty unset,
                        // so the server reply is the copy's only source of quantity.
                        selectedProductId = products.get(position).getPk();
                        selectedProduct = new Product();
                        selectedProduct.setPk(products.get(position).getPk());

                        selectedProduct.setIsAvailable(products.get(position).getIsAvailable());
                        selectedProduct.setBrand(products.get(position).getBrand());
                        selectedProduct.setName(products.get(position).getName());
                        selectedProduct.setPriceNew(products.get(position).getPriceNew());
                        selectedProduct.setPriceOld(products.get(position).getPriceOld());
                        selectedProduct.setOnOffer(products.get(position).getOnOffer());
                        selectedProduct.setUom(products.get(position).getUom());
                        selectedProduct.setMaxQty(products.get(position).getMaxQty());
                        selectedProduct.setImageUrl(products.get(position).getImageUrl());
                        selectedProduct.setMinQty(products.get(position).getMinQty());
                        selectedProduct.setFavourite(products.get(position).getFavourite());
                        selectedProduct.setHint(products.get(position).getHint());
                        selectedProduct.setOrigin(products.get(position).getOrigin());
                        selectedProduct.setIsOrganic(products.get(position).getIsOrganic());
                        selectedProduct.setStarRating(products.get(position).getStarRating());
                        try {
                            addToCart();
                        } catch (IOException e) {
                            Log.e("", "error in getting response get request with query string okhttp");

                        }
                    }
                }


            }
        });
        // Minus tap: the same guard and sign-in check as the plus tap, then refreshCart with a
        // fresh copy of the row.
        holder.minusImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isRequestInProgress) {
                    isRequestInProgress = true;
                    selectedPosition = position;
                    prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                    if (prefs.getString("TOKEN", "0").equals("0")) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                        alertDialog.setTitle("Sign in required");
                        alertDialog.setMessage("Please sign in to add the products");
                        alertDialog.setPositiveButton("PROCEED TO SIGN IN", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(activity, Login_Activity.class);
                                activity.startActivity(intent);
                                activity.finish();
                            }
                        });
                        //on pressing cancel button
                        alertDialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialog.show();
                        // No request is sent for a guest, so the next tap may ask again.
                        isRequestInProgress = false;
                    } else {
                        selectedProductId = products.get(position).getPk();
                        selectedProduct = new Product();
                        selectedProduct.setPk(products.get(position).getPk());

                        selectedProduct.setIsAvailable(products.get(position).getIsAvailable());
                        selectedProduct.setBrand(products.get(position).getBrand());
                        selectedProduct.setName(products.get(position).getName());
                        selectedProduct.setPriceNew(products.get(position).getPriceNew());
                        selectedProduct.setPriceOld(products.get(position).getPriceOld());
                        selectedProduct.setOnOffer(products.get(position).getOnOffer());
                        selectedProduct.setUom(products.get(position).getUom());
                        selectedProduct.setImageUrl(products.get(position).getImageUrl());
                        selectedProduct.setMinQty(products.get(position).getMinQty());
                        selectedProduct.setMaxQty(products.get(position).getMaxQty());
                        selectedProduct.setFavourite(products.get(position).getFavourite());
                        selectedProduct.setHint(products.get(position).getHint());
                        selectedProduct.setOrigin(products.get(position).getOrigin());
                        selectedProduct.setIsOrganic(products.get(position).getIsOrganic());
                        selectedProduct.setStarRating(products.get(position).getStarRating());
                        try {
                            refreshCart();
                        } catch (IOException e) {
                            Log.e("", "error in getting response get request with query string okhttp");

                        }
                    }
                }


            }
        });
        holder.qtyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // Outline star: for a signed-in user the row is copied into
        // ViewPager_Activity.selectedCategory with favourite "true" and its index into
        // selectedCategoryId, then the add sheet opens. That copy is what the row shows once a
        // wishlist call succeeds.
        holder.starWhiteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                if (prefs.getString("TOKEN", "0").equals("0")) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                    alertDialog.setTitle("Sign in required");
                    alertDialog.setMessage("Please sign in to add the products");
                    alertDialog.setPositiveButton("PROCEED TO SIGN IN", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(activity, Login_Activity.class);
                            activity.startActivity(intent);
                            activity.finish();
                        }
                    });
                    //on pressing cancel button
                    alertDialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();
                } else {
                    // The add sheet's send button overwrites this with the adapter's strip id
                    // before addProductsToWishlist reads it; addToWishlist does not read it.
                    ViewPager_Activity.selectedSubCategoryId = 2;
                    ViewPager_Activity.selectedCategory = new Product();
                    ViewPager_Activity.selectedCategory.setPk(products.get(position).getPk());

                    ViewPager_Activity.selectedCategory.setIsAvailable(products.get(position).getIsAvailable());
                    ViewPager_Activity.selectedCategory.setBrand(products.get(position).getBrand());
                    ViewPager_Activity.selectedCategory.setName(products.get(position).getName());
                    ViewPager_Activity.selectedCategory.setPriceNew(products.get(position).getPriceNew());
                    ViewPager_Activity.selectedCategory.setPriceOld(products.get(position).getPriceOld());
                    ViewPager_Activity.selectedCategory.setOnOffer(products.get(position).getOnOffer());
                    ViewPager_Activity.selectedCategory.setUom(products.get(position).getUom());
                    ViewPager_Activity.selectedCategory.setMaxQty(products.get(position).getMaxQty());
                    ViewPager_Activity.selectedCategory.setImageUrl(products.get(position).getImageUrl());
                    // Takes the displayed text, so items in units other than "ea" carry the
                    // formatted value such as " 1.50" rather than the model's string.
                    ViewPager_Activity.selectedCategory.setQty(holder.qtyText.getText().toString());
                    ViewPager_Activity.selectedCategory.setFavourite("true");
                    ViewPager_Activity.selectedCategory.setMinQty(products.get(position).getMinQty());
                    ViewPager_Activity.selectedCategory.setMaxQty(products.get(position).getMaxQty());
                    ViewPager_Activity.selectedCategory.setHint(products.get(position).getHint());
                    ViewPager_Activity.selectedCategory.setOrigin(products.get(position).getOrigin());
                    ViewPager_Activity.selectedCategory.setIsOrganic(products.get(position).getIsOrganic());
                    ViewPager_Activity.selectedCategory.setStarRating(products.get(position).getStarRating());
                    // Row index that the wishlist callbacks pass to replaceProductAt.
                    ViewPager_Activity.selectedCategoryId = position;
                    try {

                        selectedProductName = products.get(position).getName();
                        selectedProductId = products.get(position).getPk();
                        showWishlistsForAdd();


                    } catch (IOException e) {
                        Log.e("", "error in getting response get request with query string okhttp");

                    }
                }

            }
        });


        // Filled star: the same copy with favourite "false", then the removal sheet for this
        // product. removeFromWishlist may set favourite back to "true" if the product stays in a
        // wishlist that was not ticked.
        holder.starBlackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                if (prefs.getString("TOKEN", "0").equals("0")) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                    alertDialog.setTitle("Sign in required");
                    alertDialog.setMessage("Please sign in to add the products");
                    alertDialog.setPositiveButton("PROCEED TO SIGN IN", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(activity, Login_Activity.class);
                            activity.startActivity(intent);
                            activity.finish();
                        }
                    });
                    //on pressing cancel button
                    alertDialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();
                } else {
                    // The removal sheet's send button sets this to 1 before each
                    // removeFromWishlist call.
                    ViewPager_Activity.selectedSubCategoryId = 2;
                    ViewPager_Activity.selectedCategory = new Product();
                    ViewPager_Activity.selectedCategory.setPk(products.get(position).getPk());

                    ViewPager_Activity.selectedCategory.setIsAvailable(products.get(position).getIsAvailable());
                    ViewPager_Activity.selectedCategory.setBrand(products.get(position).getBrand());
                    ViewPager_Activity.selectedCategory.setName(products.get(position).getName());
                    ViewPager_Activity.selectedCategory.setPriceNew(products.get(position).getPriceNew());
                    ViewPager_Activity.selectedCategory.setPriceOld(products.get(position).getPriceOld());
                    ViewPager_Activity.selectedCategory.setOnOffer(products.get(position).getOnOffer());
                    ViewPager_Activity.selectedCategory.setUom(products.get(position).getUom());
                    ViewPager_Activity.selectedCategory.setMaxQty(products.get(position).getMaxQty());
                    ViewPager_Activity.selectedCategory.setImageUrl(products.get(position).getImageUrl());
                    ViewPager_Activity.selectedCategory.setQty(holder.qtyText.getText().toString());
                    ViewPager_Activity.selectedCategory.setFavourite("false");
                    ViewPager_Activity.selectedCategory.setMinQty(products.get(position).getMinQty());
                    ViewPager_Activity.selectedCategory.setMaxQty(products.get(position).getMaxQty());
                    ViewPager_Activity.selectedCategory.setHint(products.get(position).getHint());
                    ViewPager_Activity.selectedCategory.setOrigin(products.get(position).getOrigin());
                    ViewPager_Activity.selectedCategory.setIsOrganic(products.get(position).getIsOrganic());
                    ViewPager_Activity.selectedCategory.setStarRating(products.get(position).getStarRating());
                    ViewPager_Activity.selectedCategoryId = position;
                    try {


                        selectedProductName = products.get(position).getName();
                        selectedProductId = products.get(position).getPk();
                        // Passes the pk just stored, so the wishlist query and the later removal
                        // calls name the same product.
                        showWishlistsForRemoval(selectedProductId);


                    } catch (IOException e) {
                        Log.e("", "error in getting response get request with query string okhttp");

                    }
                }

            }
        });


        // Opens the detail screen for this product. Every field goes as a string in the arguments
        // bundle, along with the row position and the adapter tag "OffersAdapter".
        holder.descriptionText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ViewPager_Activity.selectedCuisine = products.get(position).getPk();
                // This local variable shadows the activity field for the rest of the listener.
                AppCompatActivity activity = (AppCompatActivity) view.getContext();
                Fragment fragment = ProductDetailFragment.newInstance(ViewCompat.getTransitionName(holder.productImage));
                Bundle bundle = new Bundle();
                bundle.putString("Title", "");
                bundle.putString("Name", products.get(position).getName());
                bundle.putString("is_available", products.get(position).getIsAvailable());
                bundle.putString("price_New", products.get(position).getPriceNew());
                bundle.putString("price_Old", products.get(position).getPriceOld());
                bundle.putString("price_Uom", products.get(position).getUom());
                bundle.putString("Url", products.get(position).getImageUrl());
                bundle.putString("price_onoffer", products.get(position).getOnOffer());
                bundle.putString("transition_name", ViewCompat.getTransitionName(holder.productImage));
                bundle.putString("pk", products.get(position).getPk());
                bundle.putString("on_offer", products.get(position).getOnOffer());
                bundle.putString("Favourite", products.get(position).getFavourite());
                bundle.putString("qty", products.get(position).getQty());
                bundle.putString("min_qty", products.get(position).getMinQty());
                bundle.putString("max_qty", products.get(position).getMaxQty());
                bundle.putString("hint", products.get(position).getHint());
                bundle.putString("origin", products.get(position).getOrigin());
                bundle.putString("isorganic", products.get(position).getIsOrganic());
                bundle.putString("starrating", products.get(position).getStarRating());
                bundle.putString("uom", products.get(position).getUom());
                bundle.putString("Adapter", "OffersAdapter");
                bundle.putString("position", position + "");
                fragment.setArguments(bundle);

                FragmentTransaction ft = activity.getSupportFragmentManager()
                        .beginTransaction();
                // The product image is the shared element, matched to the detail screen through
                // its transition name.
                ft.addSharedElement(holder.productImage, ViewCompat.getTransitionName(holder.productImage));
                // Recorded on the back stack under TAG, so Back returns to this list.
                ft.addToBackStack(TAG);
                ft.replace(R.id.frame_container, fragment, "DepartmentProductDetailed_Fragment");
                ft.commit();
            }
        });
        // An image tap does exactly what the name tap does.
        holder.productImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ViewPager_Activity.selectedCuisine = products.get(position).getPk();
                AppCompatActivity activity = (AppCompatActivity) view.getContext();
                Fragment fragment = ProductDetailFragment.newInstance(ViewCompat.getTransitionName(holder.productImage));
                Bundle bundle = new Bundle();
                bundle.putString("Title", "");
                bundle.putString("Name", products.get(position).getName());
                bundle.putString("is_available", products.get(position).getIsAvailable());
                bundle.putString("price_New", products.get(position).getPriceNew());
                bundle.putString("price_Old", products.get(position).getPriceOld());
                bundle.putString("price_Uom", products.get(position).getUom());
                bundle.putString("Url", products.get(position).getImageUrl());
                bundle.putString("price_onoffer", products.get(position).getOnOffer());
                bundle.putString("transition_name", ViewCompat.getTransitionName(holder.productImage));
                bundle.putString("pk", products.get(position).getPk());
                bundle.putString("on_offer", products.get(position).getOnOffer());
                bundle.putString("Favourite", products.get(position).getFavourite());
                bundle.putString("qty", products.get(position).getQty());
                bundle.putString("min_qty", products.get(position).getMinQty());
                bundle.putString("max_qty", products.get(position).getMaxQty());
                bundle.putString("hint", products.get(position).getHint());
                bundle.putString("origin", products.get(position).getOrigin());
                bundle.putString("isorganic", products.get(position).getIsOrganic());
                bundle.putString("starrating", products.get(position).getStarRating());
                bundle.putString("uom", products.get(position).getUom());
                bundle.putString("Adapter", "OffersAdapter");
                bundle.putString("position", position + "");
                fragment.setArguments(bundle);

                FragmentTransaction ft = activity.getSupportFragmentManager()
                        .beginTransaction();
                ft.addSharedElement(holder.productImage, ViewCompat.getTransitionName(holder.productImage));
                ft.addToBackStack(TAG);
                ft.replace(R.id.frame_container, fragment, "DepartmentProductDetailed_Fragment");
                ft.commit();
            }
        });

    }

    /**
     * Inflates one recycleritem card; attachToRoot is false because RecyclerView attaches the view
     * itself.
     */
    @NonNull
    @Override
    public ProductViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleritem, parent, false);
        return new ProductViewHolder(view);
    }

    /**
     * Looks up each card's views once when the card is inflated, so binding reuses them instead of
     * searching the layout again.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView uomText;
        TextView badgesText, qtyText;
        TextView offerTag;
        AppCompatTextView descriptionText;
        AppCompatTextView priceNewText;
        AppCompatTextView priceOldText;
        AppCompatImageView productImage;
        AppCompatImageView addImage;
        AppCompatImageView minusImage;
        AppCompatImageView starWhiteImage, starBlackImage;
        CircleImageView originImage;
        CircleImageView organicImage;
        LinearLayout normalLayout, outOfStockLayout;
        AppCompatImageView hintIcon;
        AppCompatTextView hintTitle;
        MaterialRatingBar ratingBar;

        public ProductViewHolder(View view) {
            super(view);
            normalLayout = view.findViewById(R.id.normal);
            outOfStockLayout = view.findViewById(R.id.outofstock);
            LinearLayout qtyTextNew = view.findViewById(R.id.sss);
            qtyText = view.findViewById(R.id.edt_qty);
            offerTag = view.findViewById(R.id.offerstag);
            descriptionText = view.findViewById(R.id.txt_prd_desc);
            priceNewText = view.findViewById(R.id.txt_prd_price_new);
            priceOldText = view.findViewById(R.id.txt_prd_price_old);
            uomText = view.findViewById(R.id.uom);
            CardView card = view.findViewById(R.id.card);
            productImage = view.findViewById(R.id.img_prod);
            addImage = view.findViewById(R.id.img_prd_price_add);
            minusImage = view.findViewById(R.id.img_prd_price_minus);
            badgesText = view.findViewById(R.id.badges);
            starWhiteImage = view.findViewById(R.id.starwhite);
            starBlackImage = view.findViewById(R.id.starblack);
            originImage = view.findViewById(R.id.origin);
            organicImage = view.findViewById(R.id.organic);
            hintIcon = view.findViewById(R.id.hinticon);
            hintTitle = view.findViewById(R.id.hinttitle);
            ratingBar = view.findViewById(R.id.simpleRatingBar);

        }
    }
}
