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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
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
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.soltelio.choithramsnew.Login_Activity;
import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.SplashActivity;
import com.soltelio.choithramsnew.ViewPager_Activity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.recipes.HomeFragment;
import app.recipes.ProductDetailFragment;
import app.recipes.ProductGridFragment2;
import app.recipes.DealsFragment;
import app.recipes.ProductListFragment2;
import app.recipes.ProductListFragment3;
import app.recipes.SearchResultsFragment;
import app.recipes.WishlistFragment2;

import de.hdodenhof.circleimageview.CircleImageView;

import models.CartItem;
import models.Product;
import models.WishlistItem;

import androidx.core.view.ViewCompat;

import com.github.florent37.viewanimator.AnimationBuilder;
import com.github.florent37.viewanimator.ViewAnimator;
import com.google.gson.JsonSyntaxException;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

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

/**
 * The plus and minus icons share one request slot per adapter: busy is raised by the tap and
 * lowered on the response, failure, offline and guest paths, and while it is up the fields
 * position, productPk and cartItem describe that one request. The wishlist fields further down are
 * reassigned each time loadWishlists or showWishlistSheet builds a sheet, and createWishlist and
 * addProductFromWishlist read them later, so those two methods expect a sheet built by this
 * adapter to exist.
 */
public class ProductListingAdapter extends RecyclerView.Adapter<ProductListingAdapter.ProductViewHolder> {


    /**
     * Static, so it is shared by every instance of this adapter. Each method that shows a progress
     * dialog stores a new helper here, and its callbacks dismiss whatever helper the field holds
     * at the moment they run, which is the most recently created one.
     */
    private static ProgressDialogHelper loadingDialog;
    /**
     * Static and public, so a value set from one adapter instance is seen by all of them and by
     * code that reads it through ProductListFragment3.productAdapter. listPk has no initializer
     * and starts null; only productPk starts as the empty string. The request methods concatenate
     * both into URL paths at call time, so they must be set before the call.
     */
    public static String listPk, productPk = "";
    /**
     * The ListView inside the bottom sheet currently open. loadWishlists and showWishlistSheet
     * assign it, and createWishlist resizes it after inserting a new wishlist.
     */
    ListView listView;


    /**
     * Views from the wishlist sheet layouts. They are looked up again each time a sheet is built,
     * so they refer to the newest sheet.
     */
    MaterialButton addToWishlistButton, removeFromWishlistButton;
    EditText wishlistNameInput;
    ImageView addWishIcon, createWishlistIcon;
    WishlistAdapter wishlistAdapter;
    WishlistAdapter3 removeWishlistAdapter;

    /**
     * Parsed wishlists from the latest response. loadWishlists and showWishlistSheet fill it and
     * hand it to the sheet adapters; createWishlist replaces it with a one-element list.
     */
    List<WishlistItem> wishlists;
    List<CartItem> cartLines;
    /**
     * Static and public; other classes close it through
     * ProductListFragment3.productAdapter.bottomSheet. It holds the sheet most recently built by
     * any instance.
     */
    public static BottomSheetDialog bottomSheet;
    /**
     * Static and reassigned by every constructor call, so all instances inflate rows with the
     * inflater of the most recently constructed adapter.
     */
    private static LayoutInflater inflater = null;
    /**
     * Snapshot of the row tapped with plus or minus. The click handlers copy every displayed field
     * except the quantity, and the cart response handlers fill the quantity from the server before
     * writing the object back into products.
     */
    Product cartItem;
    /**
     * The list shown by the adapter; row index equals list index.
     */
    List<Product> products;
    Activity activity;
    String productName = "";
    /**
     * Holds the login token under "TOKEN"; the request interceptors read it when the request is
     * sent.
     */
    SharedPreferences prefs;
    /**
     * Kept across calls of removeProductFromList, so a source id with no URL branch reuses the URL
     * built by the previous call.
     */
    HttpUrl productRequestUrl;
    /**
     * Row index of the pending plus or minus request. It is a field, not a parameter, because the
     * asynchronous response handlers need it long after the click handler returns.
     */
    int position;
    /**
     * Raised by the plus and minus handlers before any request and checked at their start, so taps
     * that arrive while a cart request is pending are ignored. It is read and written on the UI
     * thread only: every reset in the callbacks is inside a runOnUiThread block.
     */
    boolean busy = false;

    /**
     * context supplies the row inflater, activity supplies dialogs, system services, the UI thread
     * and the preferences file.
     */
    public ProductListingAdapter(final Context context, final List<Product> products, final Activity activity) {

        this.products = new ArrayList<>();
        inflater = LayoutInflater.from(context);
        // Stores the caller's list itself, so addItems, replaceItemAt and updateItemAt change that
        // same list object.
        this.products = products;
        this.activity = activity;
        // "MyPrefsFile" in private mode is the file every method here reads the token and cart
        // count from.
        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

    }



    /**
     * Gives a ListView a fixed height equal to the sum of its rows plus the dividers between them,
     * computed by inflating and measuring every row through the adapter. Example: three rows
     * measuring 120 px each with a 2 px divider give 360 + 2 × 2 = 364 px. All callers in this
     * class call it only when their wishlist list is non-empty.
     */
    public static void setListViewHeightToContent(ListView listView) {
        // Without an adapter there is nothing to measure, so the current height is left alone.
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return;

        int totalHeight = 0;
        // getView is called with no view to recycle, so each row is freshly inflated just for
        // measuring; the cost grows with the row count, which the requests here cap at a page of
        // 10.
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View item = listAdapter.getView(i, null, listView);
            // A measure spec of 0 means UNSPECIFIED with size 0, so each row reports its natural
            // height without a width constraint.
            item.measure(0, 0);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // n rows have n − 1 dividers between them, hence the count minus one.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // requestLayout makes the new height take effect on the next layout pass.
        listView.setLayoutParams(params);
        listView.requestLayout();
    }



    /**
     * Only views whose parent gives them MarginLayoutParams can take margins; for any other kind
     * of layout params the call does nothing.
     */
    private void setViewMargins(View view, int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            layoutParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
            view.requestLayout();
        }
    }

    /**
     * Makes a sheet open at full screen height instead of its default collapsed peek.
     * design_bottom_sheet is the container id the Material BottomSheetDialog uses for its content,
     * so setContentView must already have run; both callers call this before show().
     */
    private void expandBottomSheet(BottomSheetDialog dialog) {
        FrameLayout bottomSheetView = (FrameLayout) dialog.findViewById(R.id.design_bottom_sheet);
        // BottomSheetBehavior.from throws IllegalArgumentException if the view has no
        // BottomSheetBehavior attached, so the view must be the dialog's own sheet container.
        BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheetView);
        ViewGroup.LayoutParams layoutParams = bottomSheetView.getLayoutParams();
        // The screen height in pixels becomes the sheet's height, so the expanded sheet covers the
        // whole display.
        int screenHeight = getScreenHeight();
        if (layoutParams != null) {
            layoutParams.height = screenHeight;
        }

        bottomSheetView.setLayoutParams(layoutParams);
        // STATE_EXPANDED opens the sheet fully when it is shown.
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Reads the default display's metrics through the activity's WindowManager. heightPixels is
     * the usable height reported by getMetrics, which can be smaller than the physical panel when
     * system bars take space.
     */
    private int getScreenHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }




    /**
     * Creates a new wishlist named after the text in the sheet's name field by POSTing {"name":
     * text} to createWishlistUrl. It reads wishlistNameInput, wishlistAdapter, listView and the
     * two icons, so it depends on loadWishlists having built the sheet first. On 200 or 201 the
     * created wishlist is parsed and inserted at the top of the sheet; any other status closes the
     * sheet with "Something went wrong!", and a transport failure shows the exception message.
     */
    public void createWishlist() throws IOException {
        // A new helper is stored in the static field, and the callbacks below dismiss it through
        // that field.
        loadingDialog = new ProgressDialogHelper();
        loadingDialog.showProgressWithMessage(activity, "");
        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        // HttpUrl.parse returns null for a string that is not a valid http or https URL, so
        // ApiUrls.createWishlistUrl must be one.
        HttpUrl.Builder builder = HttpUrl.parse(ApiUrls.createWishlistUrl).newBuilder();
        HttpUrl requestUrl = builder.build();
        OkHttpClient okHttpClient = new OkHttpClient();
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        // The interceptor adds "Authorization: Token <token>" to every request made by this
        // client. The token is read from prefs when the request is sent; with none stored,
        // getString returns the default "0", which is what the click handlers treat as a guest.
        okHttpClientBuilder.addInterceptor(chain -> {
            Request originalRequest = chain.request();
            Request.Builder requestBuilder = originalRequest.newBuilder();
            requestBuilder.method(originalRequest.method(), originalRequest.body());
            requestBuilder.addHeader("Authorization", "Token " + prefs.getString("TOKEN", "0"));
            Request request = requestBuilder.build();
            return chain.proceed(request);
        });
        // Connect, read and write each time out after 30 seconds; a timeout reaches onFailure as
        // an IOException.
        okHttpClientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        okHttpClientBuilder.readTimeout(30, TimeUnit.SECONDS);
        okHttpClientBuilder.writeTimeout(30, TimeUnit.SECONDS);
        okHttpClient = okHttpClientBuilder.build();
        // The body carries the typed name only; the createWishlistIcon handler calls this method
        // only when that text is non-empty.
        JSONObject bodyObject = new JSONObject();

        try {
            bodyObject.put("name", wishlistNameInput.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This OkHttp 3 form of RequestBody.create takes the media type first and encodes the
        // string as UTF-8.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), bodyObject.toString());
        Request.Builder authReqBuilder = new Request.Builder();
        authReqBuilder.url(requestUrl);
        authReqBuilder.method("POST", body);
        authReqBuilder.post(body);
        // Accept and Content-Type are added per request, while Authorization comes from the
        // interceptor.
        authReqBuilder.addHeader("Accept", "application/json");
        authReqBuilder.addHeader("Content-Type", "application/json");


        Request authreq = authReqBuilder.build();
        // enqueue returns at once; OkHttp runs the callback on its own worker thread, which is why
        // every view change below goes through runOnUiThread.
        okHttpClient.newCall(authreq).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body and closes it, so the body can be read only this
                // once.
                final String myResponse = response.body().string();
                final View view = activity.findViewById(android.R.id.content);
                // 200 and 201 both count as a created wishlist.
                if (response.code() == 200 || response.code() == 201) {

                    // The progress dialog is dismissed in its own posted task; the list update
                    // below is posted later, and the UI thread runs the two in that order.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.getDialog().dismiss();
                        }
                    });
                    try {
                        // The response is expected to be the created wishlist with pk, name and
                        // products_count. A missing key throws JSONException, which skips the list
                        // update and only logs.
                        final JSONObject jsonObject = new JSONObject(myResponse);
                        // The field is replaced by a list holding just the new wishlist; the rows
                        // in the sheet change through wishlistAdapter.insertItem, not through this
                        // list.
                        wishlists = new ArrayList<>();


                        final WishlistItem item = new WishlistItem();
                        item.setPk(jsonObject.getString("pk"));
                        item.setName(jsonObject.getString("name"));
                        // The editable flag is set locally to "true" instead of being read from
                        // the response.
                        item.setAllowedToEdit("true");
                        item.setProductsCount(jsonObject.getString("products_count"));
                        wishlists.add(item);

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // insertItem(0, …) puts the new wishlist at the top of the sheet.
                                // Clearing the input fires the TextWatcher with an empty text,
                                // which already shows addWishIcon and hides createWishlistIcon;
                                // the two explicit calls set the same state.
                                wishlistAdapter.insertItem(0, item);
                                wishlistNameInput.setText("");
                                addWishIcon.setVisibility(View.VISIBLE);
                                createWishlistIcon.setVisibility(View.GONE);
                                // The list was just given one element, so this resize runs after
                                // every successful creation and makes the ListView tall enough for
                                // the added row.
                                if (wishlists.size() > 0) {
                                    setListViewHeightToContent(listView);

                                }
                            }
                        });
                    } catch (JSONException err) {
                        // A malformed success body is only logged; the progress dialog was already
                        // dismissed and the sheet stays as it was.
                        Log.e("", "error in getting response get request with query string okhttp");
                    }
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.getDialog().dismiss();
                        }
                    });
                    // A rejected creation closes the whole sheet, so the user reopens it to try
                    // again.
                    bottomSheet.cancel();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // The banner pattern used throughout: slide the shared alert view in,
                            // set its text, make it visible, then after 2000 ms slide it out if it
                            // is still visible. ViewPager_Activity must have created alertLayout
                            // and alertSubText before any of these handlers run.
                            final Animation animationSlideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(animationSlideUp);
                            ViewPager_Activity.alertSubText.setText("Something went wrong!");
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                            // new Handler() binds to the Looper of the current thread, which here
                            // is the UI thread because this code runs inside runOnUiThread.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                // Using handler with postDelayed called runnable run method
                                @Override
                                public void run() {
                                    // The check only looks at visibility, so a banner shown by a
                                    // later call within those 2 seconds is also hidden by this
                                    // earlier timer.
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        final Animation animationSlideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(animationSlideDown);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2 * 1000);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // String.valueOf turns a null exception message into the text "null", so the
                // string comparisons below never see null.
                String mMessage = String.valueOf(e.getMessage());

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.getDialog().dismiss();
                    }
                });


                Log.w("failure Response", mMessage);
                final View view = activity.findViewById(android.R.id.content);

                // Only this exact resolver message for the shop host is replaced with a friendlier
                // text; any other failure message is shown as the exception reported it.
                if (mMessage.equals("Unable to resolve host \"www.shop.example\": No address associated with hostname")) {
                    mMessage = "Check your internet connection";
                }
                final String finalMMessage = mMessage;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final Animation animationSlideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(animationSlideUp);
                        ViewPager_Activity.alertSubText.setText(finalMMessage);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                    final Animation animationSlideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(animationSlideDown);
                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                }

                            }
                        }, 2 * 1000);

                    }
                });
            }
        });
    }




    /**
     * Removes one unit of productPk from the cart with a DELETE to removeFromCartUrl/<productPk>/.
     * The response is the whole cart: the quantity of the matching line is copied into cartItem,
     * the row at position is replaced, the product's quantity and the cart line count are
     * published to shared state and the badges, and the phone vibrates. The minus click handler
     * sets productPk, cartItem and position and raises busy before calling this, and the UI-thread
     * part of the response lowers busy again.
     */
    public void removeFromCart() throws IOException {
        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        HttpUrl.Builder builder = HttpUrl.parse(ApiUrls.removeFromCartUrl).newBuilder();
        // addPathSegments splits on "/", so productPk "123" appends the segments "123" and "",
        // which gives the URL a trailing slash.
        builder.addPathSegments(productPk + "/");
        HttpUrl requestUrl = builder.build();


        OkHttpClient okHttpClient = new OkHttpClient();
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        okHttpClientBuilder.addInterceptor(chain -> {
            Request originalRequest = chain.request();
            Request.Builder requestBuilder = originalRequest.newBuilder();
            requestBuilder.method(originalRequest.method(), originalRequest.body());
            requestBuilder.addHeader("Authorization", "Token " + prefs.getString("TOKEN", "0"));
            Request request = requestBuilder.build();
            return chain.proceed(request);
        });


        okHttpClientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        okHttpClientBuilder.readTimeout(30, TimeUnit.SECONDS);
        okHttpClientBuilder.writeTimeout(30, TimeUnit.SECONDS);
        okHttpClient = okHttpClientBuilder.build();
        JSONObject bodyObject = new JSONObject();

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), bodyObject.toString());


        Request.Builder authReqBuilder = new Request.Builder();
        authReqBuilder.url(requestUrl);
        // delete() with no argument sends DELETE with an empty body; the JSON body built above is
        // not attached to this request.
        authReqBuilder.delete();
        authReqBuilder.addHeader("Accept", "application/json");
        authReqBuilder.addHeader("Content-Type", "application/json");

        Request authreq = authReqBuilder.build();
        okHttpClient.newCall(authreq).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String myResponse = response.body().string();

                // Any other status only lowers busy, so a rejected removal leaves the row
                // unchanged and shows no message.
                if (response.code() == 200 || response.code() == 201) {
                    try {
                        final JSONObject jsonObject = new JSONObject(myResponse);
                        // The cart response carries the subtotal and the list of lines; each line
                        // has a product object with its pk and a quantity.
                        cartLines = new ArrayList<CartItem>();

                        // The subtotal is kept as text and parsed with Double.valueOf on the UI
                        // thread below.
                        final String subTotal = jsonObject.getString("subtotal_after_discounts");


                        // Walks every line and copies the quantity of the one whose product pk
                        // equals productPk. Example: lines [{product:{pk:"7"}, quantity:"2"}] with
                        // productPk "7" set cartItem's quantity to "2". When the last unit was
                        // removed the product has no line, so the quantity keeps what a new
                        // Product holds.
                        final JSONArray data_arr = jsonObject.getJSONArray("lines");
                        for (int i = 0; i < data_arr.length(); i++) {
                            JSONObject productObj = data_arr.getJSONObject(i);

                            JSONObject objects = productObj.getJSONObject("product");
                            if (productPk.equals(objects.getString("pk"))) {
                                cartItem.setQty(productObj.getString("quantity"));
                            }
                        }


                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The subtotal arrives as text and Double.valueOf throws
                                // NumberFormatException on a non-numeric value. This path clears
                                // ViewPager_Activity.isFilterApplied once the subtotal is below
                                // ViewPager_Activity.minimumOrderAmount.
                                if (Double.valueOf(subTotal) < ViewPager_Activity.minimumOrderAmount) {
                                    ViewPager_Activity.isFilterApplied = false;
                                }
                                busy = false;
                                // A product with no remaining line leaves the quantity null; "0"
                                // makes the row show zero and hides its count badge on the next
                                // bind.
                                if (cartItem.getQty() == null) {
                                    cartItem.setQty("0");
                                }
                                // Publishes the new quantity for productPk through
                                // SplashActivity.sharedInstance so other screens can read it.
                                SplashActivity.sharedInstance.setCartQuantity(productPk, cartItem.getQty());
                                // Replaces the tapped row with cartItem; since cartItem copies the
                                // row's fields, only the quantity changes in effect.
                                updateItemAt(position, cartItem);
                                final SharedPreferences prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                                final SharedPreferences.Editor edit = prefs.edit();
                                // The stored count is the number of cart lines, not the number of
                                // units: 2 of one product plus 1 of another store "2".
                                edit.putString("cartcount", data_arr.length() + "");
                                edit.apply();

                                // With lines left, all four badges show the line count. With an
                                // empty cart the ViewPager and ProductListFragment3 badges are
                                // hidden, while HomeFragment's two badges are set visible in both
                                // branches and get new text only in the first.
                                if (data_arr.length() > 0) {
                                    ViewPager_Activity.notificationBadge.setVisibility(View.VISIBLE);
                                    HomeFragment.cartBadge.setVisibility(View.VISIBLE);
                                    HomeFragment.cartBadge1.setVisibility(View.VISIBLE);
                                    ViewPager_Activity.notificationBadge.setText(data_arr.length() + "");
                                    HomeFragment.cartBadge.setText(data_arr.length() + "");
                                    HomeFragment.cartBadge1.setText(data_arr.length() + "");

                                    ProductListFragment3.badgeCount.setVisibility(View.VISIBLE);
                                    ProductListFragment3.badgeCount.setText(data_arr.length() + "");
                                } else {
                                    ProductListFragment3.badgeCount.setVisibility(View.GONE);
                                    ViewPager_Activity.notificationBadge.setVisibility(View.GONE);
                                    HomeFragment.cartBadge.setVisibility(View.VISIBLE);
                                    HomeFragment.cartBadge1.setVisibility(View.VISIBLE);
                                }
                                // This runs already on the UI thread, and Activity.runOnUiThread
                                // executes the runnable immediately in that case, so the banner
                                // appears within the same task.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        final Animation animationSlideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                                        ViewPager_Activity.alertLayout.startAnimation(animationSlideUp);
                                        ViewPager_Activity.alertSubText.setText("Successfully removed from cart");
                                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            // Using handler with postDelayed called runnable run method
                                            @Override
                                            public void run() {
                                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                    final Animation animationSlideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                                    ViewPager_Activity.alertLayout.startAnimation(animationSlideDown);
                                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                                }
                                            }
                                        }, 2 * 1000);
                                    }
                                });


                                // A 100 ms buzz confirms the change. API 26 and later use
                                // VibrationEffect with the default amplitude; older versions use
                                // vibrate(long).
                                Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
                                } else {
                                    v.vibrate(100);
                                }


                            }
                        });
                        final View view = activity.findViewById(android.R.id.content);
                    } catch (JSONException err) {
                        Log.e("", "error in getting response get request with query string okhttp");
                    }
                } else {

                    // A non-success status only lowers busy; no banner is shown for it.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            busy = false;
                        }
                    });
                }
            }

            // A transport failure lowers busy on the UI thread and shows the mapped message,
            // leaving the row untouched.
            @Override
            public void onFailure(Call call, IOException e) {
                String mMessage = String.valueOf(e.getMessage());
                Log.w("failure Response", mMessage);

                final View view = activity.findViewById(android.R.id.content);

                if (mMessage.equals("Unable to resolve host \"www.shop.example\": No address associated with hostname")) {
                    mMessage = "Check your internet connection";
                }
                final String finalMMessage = mMessage;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        busy = false;
                        final Animation animationSlideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(animationSlideUp);
                        ViewPager_Activity.alertSubText.setText(finalMMessage);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            // Using handler with postDelayed called runnable run method
                            @Override
                            public void run() {
                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                    final Animation animationSlideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(animationSlideDown);
                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2 * 1000);
                    }
                });
            }
        });
    }



    /**
     * Removes one product from the wishlist in listPk. The product id is chosen by
     * ViewPager_Activity.selectedSubCategoryId, and on success the screen that opened the sheet is updated.
     */
    public void removeProductFromList() throws IOException {


        // The removal targets the wishlist in listPk; the caller sets it, and
        // ViewPager_Activity.selectedSubCategoryId, just before calling.
        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        // Stays null when selectedSubCategoryId matches none of the branches, which leaves
        // productRequestUrl as it was.
        HttpUrl.Builder builder = null;
        // selectedSubCategoryId selects whose selected product id goes into the path. Each branch builds
        // listPk + "/products/" + id + "/" under removeWishlistProductUrl, so listPk "12" and id
        // "345" give "12/products/345/". Type 3 is this adapter and uses productPk.
        if (ViewPager_Activity.selectedSubCategoryId == 3) {
            builder = HttpUrl.parse(ApiUrls.removeWishlistProductUrl).newBuilder();
            builder.addPathSegments(listPk + "/products/" + productPk + "/");
        } else if (ViewPager_Activity.selectedSubCategoryId == 4) {
            builder = HttpUrl.parse(ApiUrls.removeWishlistProductUrl).newBuilder();
            builder.addPathSegments(listPk + "/products/" + SearchResultsFragment.resultsAdapter.selectedPk + "/");
        } else if (ViewPager_Activity.selectedSubCategoryId == 1) {
            builder = HttpUrl.parse(ApiUrls.removeWishlistProductUrl).newBuilder();
            builder.addPathSegments(listPk + "/products/" + HomeFragment.offersAdapter.selectedProductId + "/");
        } else if (ViewPager_Activity.selectedSubCategoryId == 2) {
            builder = HttpUrl.parse(ApiUrls.removeWishlistProductUrl).newBuilder();
            builder.addPathSegments(listPk + "/products/" + HomeFragment.babyAdapter.selectedProductId + "/");
        } else if (ViewPager_Activity.selectedSubCategoryId == 5) {
            builder = HttpUrl.parse(ApiUrls.removeWishlistProductUrl).newBuilder();
            builder.addPathSegments(listPk + "/products/" + HomeFragment.cookingAdapter.selectedProductId + "/");
        } else if (ViewPager_Activity.selectedSubCategoryId == 6) {
            builder = HttpUrl.parse(ApiUrls.removeWishlistProductUrl).newBuilder();
            builder.addPathSegments(listPk + "/products/" + WishlistFragment2.adapter.currentProductId + "/");
        } else if (ViewPager_Activity.selectedSubCategoryId == 7) {
            builder = HttpUrl.parse(ApiUrls.removeWishlistProductUrl).newBuilder();
            builder.addPathSegments(listPk + "/products/" + ProductDetailFragment.alternativesAdapter.selectedPk + "/");
        } else if (ViewPager_Activity.selectedSubCategoryId == 8) {
            builder = HttpUrl.parse(ApiUrls.removeWishlistProductUrl).newBuilder();
            // Source 8 takes the product id from QueryHolderAdapter.query, while its success
            // branch below updates ProductGridFragment2.productAdapter.
            builder.addPathSegments(listPk + "/products/" + QueryHolderAdapter.query + "/");
        } else if (ViewPager_Activity.selectedSubCategoryId == 9) {
            builder = HttpUrl.parse(ApiUrls.removeWishlistProductUrl).newBuilder();
            builder.addPathSegments(listPk + "/products/" + DealsFragment.productAdapter.selectedProductPk + "/");
        } else if (ViewPager_Activity.selectedSubCategoryId == 10) {
            builder = HttpUrl.parse(ApiUrls.removeWishlistProductUrl).newBuilder();
            builder.addPathSegments(listPk + "/products/" + ProductListFragment2.productAdapter.selectedProductPk + "/");
        }

        // An unknown source keeps the previously built URL
        if (builder != null) {
            // Source 33 has a case in the success handler below but no branch here, so its request
            // goes to whatever URL the previous call stored.
            productRequestUrl = builder.build();
        }
        OkHttpClient okHttpClient = new OkHttpClient();
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        okHttpClientBuilder.addInterceptor(chain -> {
            Request originalRequest = chain.request();
            Request.Builder requestBuilder = originalRequest.newBuilder();
            requestBuilder.method(originalRequest.method(), originalRequest.body());
            requestBuilder.addHeader("Authorization", "Token " + prefs.getString("TOKEN", "0"));
            Request request = requestBuilder.build();
            return chain.proceed(request);
        });


        okHttpClientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        okHttpClientBuilder.readTimeout(30, TimeUnit.SECONDS);
        okHttpClientBuilder.writeTimeout(30, TimeUnit.SECONDS);
        okHttpClient = okHttpClientBuilder.build();
        JSONObject bodyObject = new JSONObject();

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), bodyObject.toString());


        Request.Builder authReqBuilder = new Request.Builder();
        // The URL comes from the field, not a local, which is what lets a source without a branch
        // reuse the previous one.
        authReqBuilder.url(productRequestUrl);
        authReqBuilder.delete();
        authReqBuilder.addHeader("Accept", "application/json");
        authReqBuilder.addHeader("Content-Type", "application/json");


        Request authreq = authReqBuilder.build();
        // Nothing here parses the body; success depends on the status code alone.
        okHttpClient.newCall(authreq).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read so that it is consumed and closed; on failure statuses it
                // becomes the banner text below.
                final String myResponse = response.body().string();

                final View view = activity.findViewById(android.R.id.content);
                // 204 counts as success here, unlike the cart methods, since a removal may answer
                // with no content.
                if (response.code() == 200 || response.code() == 201 || response.code() == 204) {


                    // The screen to update is chosen when the response arrives, from the
                    // selectedSubCategoryId value at that moment, not from the value used to build
                    // the URL.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (ViewPager_Activity.selectedSubCategoryId == 3) {

                                // showWishlistSheet lists only the wishlists that already contain
                                // the product, so sheet rows minus selected ids is the number of
                                // lists that still hold it after these removals. Example: 3 rows
                                // with 3 selected gives 0, so the product is marked not favourite;
                                // 3 rows with 1 selected gives 2, so it stays favourite. The check
                                // runs again for every response in a multi-list removal.
                                if (removeWishlistAdapter.getCount() - removeWishlistAdapter.selectedIds.size() == 0) {
                                    ProductListFragment3.productAdapter.bottomSheet.cancel();
                                    // selectedCategory was built by the filled-star handler with
                                    // favourite "false", so this branch writes the row back as not
                                    // favourite.
                                    ProductListFragment3.productAdapter.updateItemAt(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);
                                    SplashActivity.sharedInstance.setFavStatus("false", ProductListFragment3.productAdapter.productPk);

                                } else {
                                    // Some lists still contain the product, so the stored copy is
                                    // flipped back to favourite before it replaces the row.
                                    ProductListFragment3.productAdapter.bottomSheet.cancel();
                                    ViewPager_Activity.selectedCategory.setFavourite("true");
                                    ProductListFragment3.productAdapter.updateItemAt(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);
                                    SplashActivity.sharedInstance.setFavStatus("true", ProductListFragment3.productAdapter.productPk);

                                }


                            } else if (ViewPager_Activity.selectedSubCategoryId == 4) {
                                // Each remaining branch closes the sheet of the screen that opened
                                // it, replaces that screen's row at selectedCategoryId with
                                // selectedCategory, and passes "false" and a product id to
                                // setFavStatus. The id passed here comes from
                                // ProductListAdapter2.selectedPk, and sources 1, 2 and 5 below
                                // pass ProductAdapter3.selectedProductId.
                                SearchResultsFragment.resultsAdapter.replaceItemAt(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);
                                SearchResultsFragment.resultsAdapter.bottomSheet.cancel();
                                SplashActivity.sharedInstance.setFavStatus("false", ProductListAdapter2.selectedPk);
                            } else if (ViewPager_Activity.selectedSubCategoryId == 1) {
                                SplashActivity.sharedInstance.setFavStatus("false", ProductAdapter3.selectedProductId);
                                HomeFragment.offersAdapter.bottomSheetDialog.cancel();
                                HomeFragment.offersAdapter.replaceProductAt(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);
                            } else if (ViewPager_Activity.selectedSubCategoryId == 2) {
                                SplashActivity.sharedInstance.setFavStatus("false", ProductAdapter3.selectedProductId);
                                HomeFragment.babyAdapter.bottomSheetDialog.cancel();
                                HomeFragment.babyAdapter.replaceProductAt(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);
                            } else if (ViewPager_Activity.selectedSubCategoryId == 5) {
                                SplashActivity.sharedInstance.setFavStatus("false", ProductAdapter3.selectedProductId);
                                HomeFragment.cookingAdapter.bottomSheetDialog.cancel();
                                HomeFragment.cookingAdapter.replaceProductAt(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);
                            } else if (ViewPager_Activity.selectedSubCategoryId == 6) {
                                // The wishlist screen drops the row entirely instead of replacing
                                // it.
                                SplashActivity.sharedInstance.setFavStatus("false", WishlistFragment2.adapter.currentProductId);
                                WishlistFragment2.adapter.bottomSheet.dismiss();
                                // The adapter is attached to WishlistFragment2.recyclerView again
                                // before the row at selectedCategoryId is removed from it.
                                WishlistFragment2.recyclerView.setAdapter(WishlistFragment2.adapter);
                                WishlistFragment2.adapter.removeProductAt(ViewPager_Activity.selectedCategoryId);
                            } else if (ViewPager_Activity.selectedSubCategoryId == 7) {
                                SplashActivity.sharedInstance.setFavStatus("false", ProductDetailFragment.alternativesAdapter.selectedPk);
                                ProductDetailFragment.alternativesAdapter.updateItem(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);
                            } else if (ViewPager_Activity.selectedSubCategoryId == 8) {
                                SplashActivity.sharedInstance.setFavStatus("false", ProductGridFragment2.productAdapter.selectedProductPk);
                                ProductGridFragment2.productAdapter.bottomSheet.cancel();
                                ProductGridFragment2.productAdapter.replaceCartItem(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);
                            } else if (ViewPager_Activity.selectedSubCategoryId == 9) {
                                SplashActivity.sharedInstance.setFavStatus("false", DealsFragment.productAdapter.selectedProductPk);
                                DealsFragment.productAdapter.bottomSheet.cancel();
                                DealsFragment.productAdapter.replaceItem(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);
                            } else if (ViewPager_Activity.selectedSubCategoryId == 10) {
                                SplashActivity.sharedInstance.setFavStatus("false", ProductListFragment2.productAdapter.selectedProductPk);
                                ProductListFragment2.productAdapter.bottomSheet.cancel();
                                ProductListFragment2.productAdapter.replaceCartItem(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);
                            } else if (ViewPager_Activity.selectedSubCategoryId == 33) {
                                SplashActivity.sharedInstance.setFavStatus("false", ProductDetailFragment.productPk);
                                ProductDetailFragment.progressDialog.cancel();
                            }

                        }
                    });


                } else {
                    // On a rejected removal the raw response body becomes the banner text, and the
                    // current static progress helper is dismissed.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.getDialog().dismiss();
                            final Animation animationSlideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(animationSlideUp);
                            ViewPager_Activity.alertSubText.setText(myResponse);
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        final Animation animationSlideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(animationSlideDown);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2 * 1000);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                String mMessage = String.valueOf(e.getMessage());
                // Unlike the other handlers here, this dismiss is called directly in the callback
                // instead of inside a runOnUiThread block.
                loadingDialog.getDialog().dismiss();
                Log.w("failure Response", mMessage);
                final View view = activity.findViewById(android.R.id.content);

                if (mMessage.equals("Unable to resolve host \"www.shop.example\": No address associated with hostname")) {
                    mMessage = "Check your internet connection";
                }
                final String finalMMessage1 = mMessage;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final Animation animationSlideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(animationSlideUp);
                        ViewPager_Activity.alertSubText.setText(finalMMessage1);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                    final Animation animationSlideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(animationSlideDown);
                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2 * 1000);

                    }
                });
            }
        });
    }

    /**
     * Remove plus add at the same index replaces the element; an index outside 0 to size − 1
     * throws IndexOutOfBoundsException. notifyDataSetChanged rebinds every visible row, which also
     * refreshes the positions captured by the click listeners.
     */
    public void replaceItemAt(int position, Product product) {
        products.remove(position);
        products.add(position, product);
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        // One row per element of products.
        return products.size();
    }

    /**
     * Appends to the end of the current list and rebinds every row, so the captured positions of
     * existing rows stay valid.
     */
    public void addItems(List<Product> items) {

        products.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Adds productPk to the wishlist in listPk by POSTing an empty JSON object to
     * addWishlistProductUrl/<listPk>/products/<productPk>/. The send button in the loadWishlists
     * sheet calls it once per selected wishlist, setting listPk and selectedSubCategoryId just
     * before. On 200 or 204 the screen named by selectedSubCategoryId is updated; other statuses
     * are dropped without any message.
     */
    public void addProductToList() throws IOException {

        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        HttpUrl.Builder builder = HttpUrl.parse(ApiUrls.addWishlistProductUrl).newBuilder();
        // Example: listPk "12" and productPk "345" append "12/products/345/", ending in an empty
        // segment that gives the trailing slash.
        builder.addPathSegments(listPk + "/products/" + productPk + "/");
        HttpUrl requestUrl = builder.build();


        OkHttpClient okHttpClient = new OkHttpClient();
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        okHttpClientBuilder.addInterceptor(chain -> {
            Request originalRequest = chain.request();
            Request.Builder requestBuilder = originalRequest.newBuilder();
            requestBuilder.method(originalRequest.method(), originalRequest.body());
            requestBuilder.addHeader("Authorization", "Token " + prefs.getString("TOKEN", "0"));
            Request request = requestBuilder.build();
            return chain.proceed(request);
        });


        okHttpClientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        okHttpClientBuilder.readTimeout(30, TimeUnit.SECONDS);
        okHttpClientBuilder.writeTimeout(30, TimeUnit.SECONDS);
        okHttpClient = okHttpClientBuilder.build();
        JSONObject bodyObject = new JSONObject();


        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), bodyObject.toString());


        Request.Builder authReqBuilder = new Request.Builder();
        authReqBuilder.url(requestUrl);
        authReqBuilder.method("POST", body);
        authReqBuilder.post(body);
        authReqBuilder.addHeader("Accept", "application/json");
        authReqBuilder.addHeader("Content-Type", "application/json");


        Request authreq = authReqBuilder.build();
        // The loop that calls this method dismisses its progress dialog right away, so nothing
        // here dismisses one.
        okHttpClient.newCall(authreq).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read only to consume and close it; its content is not used.
                response.body().string();

                final View view = activity.findViewById(android.R.id.content);
                // 201 is not in this list, so a 201 answer falls through like a failure status and
                // nothing happens.
                if (response.code() == 200 || response.code() == 204) {


                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Source 3 is this adapter's star; selectedCategory already carries
                            // favourite "true" from the outlined-star handler, so replacing the
                            // row shows it as favourite.
                            if (ViewPager_Activity.selectedSubCategoryId == 3) {
                                SplashActivity.sharedInstance.setFavStatus("true", ProductListFragment3.productAdapter.productPk);
                                ProductListFragment3.productAdapter.bottomSheet.cancel();
                                ProductListFragment3.productAdapter.replaceItemAt(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);

                            } else if (ViewPager_Activity.selectedSubCategoryId == 4) {
                                SplashActivity.sharedInstance.setFavStatus("true", ProductListAdapter2.selectedPk);
                                SearchResultsFragment.resultsAdapter.bottomSheet.cancel();
                                SearchResultsFragment.resultsAdapter.replaceItemAt(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);

                            } else if (ViewPager_Activity.selectedSubCategoryId == 1) {
                                SplashActivity.sharedInstance.setFavStatus("true", ProductAdapter3.selectedProductId);
                                HomeFragment.offersAdapter.bottomSheetDialog.cancel();
                                HomeFragment.offersAdapter.replaceProductAt(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);
                            } else if (ViewPager_Activity.selectedSubCategoryId == 2) {
                                SplashActivity.sharedInstance.setFavStatus("true", ProductAdapter3.selectedProductId);
                                HomeFragment.babyAdapter.bottomSheetDialog.cancel();
                                HomeFragment.babyAdapter.replaceProductAt(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);
                            } else if (ViewPager_Activity.selectedSubCategoryId == 5) {
                                SplashActivity.sharedInstance.setFavStatus("true", ProductAdapter3.selectedProductId);
                                HomeFragment.cookingAdapter.bottomSheetDialog.cancel();
                                HomeFragment.cookingAdapter.replaceProductAt(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);
                            } else if (ViewPager_Activity.selectedSubCategoryId == 6) {
                                // The wishlist screen closes its sheet and updates its row but
                                // does not call setFavStatus.
                                WishlistFragment2.adapter.bottomSheet.cancel();
                                WishlistFragment2.adapter.updateProductAt(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);
                            } else if (ViewPager_Activity.selectedSubCategoryId == 7) {
                                SplashActivity.sharedInstance.setFavStatus("true", ProductDetailFragment.alternativesAdapter.selectedPk);
                                ProductDetailFragment.alternativesAdapter.updateItem(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);
                            } else if (ViewPager_Activity.selectedSubCategoryId == 8) {
                                SplashActivity.sharedInstance.setFavStatus("true", ProductGridFragment2.productAdapter.selectedProductPk);
                                ProductGridFragment2.productAdapter.bottomSheet.cancel();
                                ProductGridFragment2.productAdapter.replaceCartItem(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);
                            } else if (ViewPager_Activity.selectedSubCategoryId == 9) {
                                SplashActivity.sharedInstance.setFavStatus("true", DealsFragment.productAdapter.selectedProductPk);
                                DealsFragment.productAdapter.bottomSheet.cancel();
                                DealsFragment.productAdapter.replaceItem(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);
                            } else if (ViewPager_Activity.selectedSubCategoryId == 10) {
                                SplashActivity.sharedInstance.setFavStatus("true", ProductListFragment2.productAdapter.selectedProductPk);
                                ProductListFragment2.productAdapter.bottomSheet.cancel();
                                ProductListFragment2.productAdapter.replaceCartItem(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);
                            } else if (ViewPager_Activity.selectedSubCategoryId == 33) {
                                SplashActivity.sharedInstance.setFavStatus("true", ProductDetailFragment.productPk);
                                ProductDetailFragment.progressDialog.cancel();
                            }


                        }
                    });
                }
            }

            // A transport failure shows the mapped message; the sheet was already dismissed by the
            // calling loop.
            @Override
            public void onFailure(Call call, IOException e) {
                String mMessage = String.valueOf(e.getMessage());
                Log.w("failure Response", mMessage);
                final View view = activity.findViewById(android.R.id.content);

                if (mMessage.equals("Unable to resolve host \"www.shop.example\": No address associated with hostname")) {
                    mMessage = "Check your internet connection";
                }
                final String finalMMessage1 = mMessage;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        final Animation animationSlideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(animationSlideUp);
                        ViewPager_Activity.alertSubText.setText(finalMMessage1);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);


                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            // Using handler with postDelayed called runnable run method
                            @Override
                            public void run() {
                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                    final Animation animationSlideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(animationSlideDown);
                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                }

                            }
                        }, 2 * 1000);
                    }
                });
            }
        });
    }

    /**
     * Adds one unit of productPk to the cart with a POST to addToCartUrl/<productPk>/. The body is
     * an empty JSON object, so the request names no amount; the new quantity is read back from the
     * returned cart lines. On success the row at position is replaced, the quantity and cart line
     * count are published, the badges are updated and bounced, and the minimum-order state decides
     * whether to show a banner.
     */
    public void addToCart() throws IOException {

        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        HttpUrl.Builder builder = HttpUrl.parse(ApiUrls.addToCartUrl).newBuilder();
        builder.addPathSegments(productPk + "/");
        HttpUrl requestUrl = builder.build();

        OkHttpClient okHttpClient = new OkHttpClient();
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        okHttpClientBuilder.addInterceptor(chain -> {
            Request originalRequest = chain.request();
            Request.Builder requestBuilder = originalRequest.newBuilder();
            requestBuilder.method(originalRequest.method(), originalRequest.body());
            requestBuilder.addHeader("Authorization", "Token " + prefs.getString("TOKEN", "0"));
            Request request = requestBuilder.build();
            return chain.proceed(request);
        });


        okHttpClientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        okHttpClientBuilder.readTimeout(30, TimeUnit.SECONDS);
        okHttpClientBuilder.writeTimeout(30, TimeUnit.SECONDS);
        okHttpClient = okHttpClientBuilder.build();
        JSONObject bodyObject = new JSONObject();


        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), bodyObject.toString());


        Request.Builder authReqBuilder = new Request.Builder();
        authReqBuilder.url(requestUrl);
        // post(body) sets the method to POST with the "{}" body.
        authReqBuilder.post(body);
        authReqBuilder.addHeader("Accept", "application/json");
        authReqBuilder.addHeader("Content-Type", "application/json");


        Request authreq = authReqBuilder.build();

        okHttpClient.newCall(authreq).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Read before the status check because the failure branch shows this same text.
                final String myResponse = response.body().string();
                if (response.code() == 200 || response.code() == 201) {


                    try {
                        final JSONObject jsonObject = new JSONObject(myResponse);
                        cartLines = new ArrayList<CartItem>();

                        // A missing "lines" or "subtotal_after_discounts" key throws
                        // JSONException, which is only logged.
                        final JSONArray data_arr = jsonObject.getJSONArray("lines");
                        final String subTotal = jsonObject.getString("subtotal_after_discounts");

                        // Finds the line for productPk and copies its quantity into cartItem.
                        // Example: after adding to a product already at 1, the line for it reads
                        // quantity "2", so the row will show 2.
                        for (int i = 0; i < data_arr.length(); i++) {
                            JSONObject productObj = data_arr.getJSONObject(i);

                            JSONObject objects = productObj.getJSONObject("product");
                            if (productPk.equals(objects.getString("pk"))) {
                                cartItem.setQty(productObj.getString("quantity"));
                            }


                        }


                        // All row, badge and flag updates happen on the UI thread; the JSONArray
                        // is read there too, after this callback has returned.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    // Writes cartItem back at the position saved by the click
                                    // handler; every visible row is rebound.
                                    replaceItemAt(position, cartItem);
                                    busy = false;
                                    SplashActivity.sharedInstance.setCartQuantity(productPk, cartItem.getQty());

                                    Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
                                    } else {
                                        v.vibrate(100);
                                    }


                                    SplashActivity.sharedInstance.setCartQuantity(productPk, cartItem.getQty());
                                    // The minimum-order rule: when the subtotal reaches
                                    // ViewPager_Activity.minimumOrderAmount, isFilterApplied
                                    // becomes true, and only an add made while it was already true
                                    // shows "Successfully added to cart". Example with a minimum
                                    // of 50: going from 45 to 55 with the flag false only sets it,
                                    // and the next add to 60 shows the banner. Below the minimum
                                    // the flag is cleared and the banner is shown.
                                    if (Double.valueOf(subTotal) >= ViewPager_Activity.minimumOrderAmount) {
                                        if (!ViewPager_Activity.isFilterApplied) {
                                            ViewPager_Activity.isFilterApplied = true;

                                        } else {
                                            // Already on the UI thread, so runOnUiThread runs this
                                            // immediately.
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ViewPager_Activity.isFilterApplied = true;

                                                    final Animation animationSlideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                                                    ViewPager_Activity.alertLayout.startAnimation(animationSlideUp);
                                                    ViewPager_Activity.alertSubText.setText("Successfully added to cart");
                                                    ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                                                    Handler handler = new Handler();
                                                    handler.postDelayed(new Runnable() {
                                                        // Using handler with postDelayed called runnable run method
                                                        @Override
                                                        public void run() {
                                                            if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                                final Animation animationSlideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                                                ViewPager_Activity.alertLayout.startAnimation(animationSlideDown);
                                                                ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                                            }
                                                        }
                                                    }, 2 * 1000);
                                                }
                                            });

                                        }
                                    } else {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ViewPager_Activity.isFilterApplied = false;

                                                final Animation animationSlideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                                                ViewPager_Activity.alertLayout.startAnimation(animationSlideUp);
                                                ViewPager_Activity.alertSubText.setText("Successfully added to cart");
                                                ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                                                Handler handler = new Handler();
                                                handler.postDelayed(new Runnable() {
                                                    // Using handler with postDelayed called runnable run method
                                                    @Override
                                                    public void run() {

                                                        if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                            final Animation animationSlideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                                            ViewPager_Activity.alertLayout.startAnimation(animationSlideDown);
                                                            ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                                        }
                                                    }
                                                }, 2 * 1000);

                                            }
                                        });
                                    }
                                } catch (JsonSyntaxException s) {
                                }
                                // Stores the number of cart lines as text, the same count the
                                // badges show.
                                final SharedPreferences prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                                final SharedPreferences.Editor edit = prefs.edit();
                                edit.putString("cartcount", data_arr.length() + "");
                                edit.apply();

                                // The HomeFragment badge bounces with an accelerating interpolator
                                // over 500 ms after every successful add.
                                final AnimationBuilder count = ViewAnimator.animate(HomeFragment.cartBadge1);
                                count.bounce();
                                ViewAnimator countAnimation = count.accelerate();
                                countAnimation.duration(500);
                                countAnimation.start();


                                // Same badge rules as removeFromCart: line count on all four
                                // badges when the cart has lines, and HomeFragment's two badges
                                // left visible when it is empty.
                                if (data_arr.length() > 0) {
                                    ViewPager_Activity.notificationBadge.setVisibility(View.VISIBLE);
                                    HomeFragment.cartBadge.setVisibility(View.VISIBLE);
                                    HomeFragment.cartBadge1.setVisibility(View.VISIBLE);
                                    ViewPager_Activity.notificationBadge.setText(data_arr.length() + "");
                                    HomeFragment.cartBadge.setText(data_arr.length() + "");
                                    HomeFragment.cartBadge1.setText(data_arr.length() + "");

                                    ProductListFragment3.badgeCount.setVisibility(View.VISIBLE);
                                    ProductListFragment3.badgeCount.setText(data_arr.length() + "");
                                } else {
                                    ProductListFragment3.badgeCount.setVisibility(View.GONE);
                                    ViewPager_Activity.notificationBadge.setVisibility(View.GONE);
                                    HomeFragment.cartBadge.setVisibility(View.VISIBLE);
                                    HomeFragment.cartBadge1.setVisibility(View.VISIBLE);
                                }


                            }
                        });


                    } catch (JSONException err) {
                        Log.e("", "error in getting response get request with query string okhttp");
                    }
                } else {


                    // A rejected add lowers busy and shows the server's message instead of
                    // changing the row.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            busy = false;
                            final Animation animationSlideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(animationSlideUp);
                            // Strips square brackets, parentheses and curly braces from the body.
                            // Example: ["Out of stock"] becomes "Out of stock", quotes included,
                            // since quotes are not in the character class.
                            ViewPager_Activity.alertSubText.setText(myResponse.replaceAll("[\\[\\](){}]", ""));
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                // Using handler with postDelayed called runnable run method
                                @Override
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        final Animation animationSlideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(animationSlideDown);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2 * 1000);

                        }
                    });
                }
            }

            // busy is lowered so the user can try again after a transport failure.
            @Override
            public void onFailure(Call call, IOException e) {
                String mMessage = String.valueOf(e.getMessage());
                Log.w("failure Response", mMessage);
                final View view = activity.findViewById(android.R.id.content);

                if (mMessage.equals("Unable to resolve host \"www.shop.example\": No address associated with hostname")) {
                    mMessage = "Check your internet connection";
                }
                final String finalMMessage = mMessage;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        busy = false;
                        final Animation animationSlideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(animationSlideUp);
                        ViewPager_Activity.alertSubText.setText(finalMMessage);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            // Using handler with postDelayed called runnable run method
                            @Override
                            public void run() {
                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                    final Animation animationSlideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(animationSlideDown);
                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2 * 1000);

                    }
                });
            }
        });
    }



    /**
     * Posts to the same endpoint and path as addProductToList. On success it updates this
     * adapter's row and sheet instead of dispatching on selectedSubCategoryId.
     */
    public void addProductFromWishlist() throws IOException {


        // This variant shows its own progress dialog and keeps it up until the response.
        loadingDialog = new ProgressDialogHelper();
        loadingDialog.showProgressWithMessage(activity, "");
        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        // Example: listPk "12" and productPk "345" append "12/products/345/".
        HttpUrl.Builder builder = HttpUrl.parse(ApiUrls.addWishlistProductUrl).newBuilder();
        builder.addPathSegments(listPk + "/products/" + productPk + "/");
        HttpUrl requestUrl = builder.build();


        OkHttpClient okHttpClient = new OkHttpClient();
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        okHttpClientBuilder.addInterceptor(chain -> {
            Request originalRequest = chain.request();
            Request.Builder requestBuilder = originalRequest.newBuilder();
            requestBuilder.method(originalRequest.method(), originalRequest.body());
            requestBuilder.addHeader("Authorization", "Token " + prefs.getString("TOKEN", "0"));
            Request request = requestBuilder.build();
            return chain.proceed(request);
        });


        okHttpClientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        okHttpClientBuilder.readTimeout(30, TimeUnit.SECONDS);
        okHttpClientBuilder.writeTimeout(30, TimeUnit.SECONDS);
        okHttpClient = okHttpClientBuilder.build();
        JSONObject bodyObject = new JSONObject();


        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), bodyObject.toString());


        Request.Builder authReqBuilder = new Request.Builder();
        authReqBuilder.url(requestUrl);
        authReqBuilder.method("POST", body);
        authReqBuilder.post(body);
        authReqBuilder.addHeader("Accept", "application/json");
        authReqBuilder.addHeader("Content-Type", "application/json");


        Request authreq = authReqBuilder.build();
        // The addWishIcon handler sets listPk from WishlistAdapter.selectedPosition just before
        // this call.
        okHttpClient.newCall(authreq).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is consumed and closed but not parsed.
                response.body().string();

                final View view = activity.findViewById(android.R.id.content);
                // As in addProductToList, 201 is handled like a failure status.
                if (response.code() == 200 || response.code() == 204) {


                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The sheet closes and the row is replaced before the banner slides
                            // in.
                            loadingDialog.getDialog().dismiss();
                            bottomSheet.cancel();
                            // selectedCategoryId and selectedCategory were set by the
                            // outlined-star handler of this adapter, with favourite "true", so the
                            // tapped row shows as favourite.
                            replaceItemAt(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);
                            // Already on the UI thread, so this runnable executes immediately.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    final Animation animationSlideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                                    ViewPager_Activity.alertLayout.startAnimation(animationSlideUp);
                                    ViewPager_Activity.alertSubText.setText("Successfully added to cart");
                                    ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        // Using handler with postDelayed called runnable run method
                                        @Override
                                        public void run() {
                                            if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                final Animation animationSlideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                                ViewPager_Activity.alertLayout.startAnimation(animationSlideDown);
                                                ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                            }
                                        }
                                    }, 2 * 1000);
                                }
                            });

                        }
                    });
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.getDialog().dismiss();
                        }
                    });
                    // A rejected add closes the sheet and shows "Something went wrong!".
                    bottomSheet.cancel();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            final Animation animationSlideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(animationSlideUp);
                            ViewPager_Activity.alertSubText.setText("Something went wrong!");
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                // Using handler with postDelayed called runnable run method
                                @Override
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        final Animation animationSlideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(animationSlideDown);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2 * 1000);
                        }
                    });

                }
            }

            // A transport failure leaves the sheet open and shows the mapped message.
            @Override
            public void onFailure(Call call, IOException e) {
                String mMessage = String.valueOf(e.getMessage());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.getDialog().dismiss();
                    }
                });
                Log.w("failure Response", mMessage);
                final View view = activity.findViewById(android.R.id.content);

                if (mMessage.equals("Unable to resolve host \"www.shop.example\": No address associated with hostname")) {
                    mMessage = "Check your internet connection";
                }
                final String finalMMessage = mMessage;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        final Animation animationSlideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(animationSlideUp);
                        ViewPager_Activity.alertSubText.setText(finalMMessage);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            // Using handler with postDelayed called runnable run method
                            @Override
                            public void run() {
                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                    final Animation animationSlideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(animationSlideDown);
                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2 * 1000);
                    }
                });
            }
        });
    }

    /**
     * Opens the removal sheet for product pk. It fetches the first page of up to 10 wishlists
     * related to the product, keeps those the user may edit and that already contain it, and lists
     * them with WishlistAdapter3. The send button then calls removeProductFromList once per
     * selected list. With no matching list the sheet is not built and a technical-error banner
     * appears instead.
     */
    public void showWishlistSheet(final String pk) throws IOException {
        loadingDialog = new ProgressDialogHelper();
        loadingDialog.showProgressWithMessage(activity, "");

        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        HttpUrl.Builder builder = HttpUrl.parse(ApiUrls.productWishlistsUrl).newBuilder();
        // HttpUrl.Builder keeps query parameters apart from path segments, so adding "page" before
        // the path still yields …/<pk>/wishlists?page=1&page_size=10.
        builder.addQueryParameter("page", "1");
        builder.addPathSegments(pk + "/wishlists");
        // Only the first 10 wishlists are ever considered; later pages are not requested.
        builder.addQueryParameter("page_size", "10");
        HttpUrl requestUrl = builder.build();


        OkHttpClient okHttpClient = new OkHttpClient();
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        okHttpClientBuilder.addInterceptor(chain -> {
            Request originalRequest = chain.request();
            Request.Builder requestBuilder = originalRequest.newBuilder();
            requestBuilder.method(originalRequest.method(), originalRequest.body());
            requestBuilder.addHeader("Authorization", "Token " + prefs.getString("TOKEN", "0"));
            Request request = requestBuilder.build();
            return chain.proceed(request);
        });


        okHttpClientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        okHttpClientBuilder.readTimeout(30, TimeUnit.SECONDS);
        okHttpClientBuilder.writeTimeout(30, TimeUnit.SECONDS);
        okHttpClient = okHttpClientBuilder.build();


        Request.Builder authReqBuilder = new Request.Builder();
        authReqBuilder.url(requestUrl);


        authReqBuilder.addHeader("Accept", "application/json");
        authReqBuilder.addHeader("Content-Type", "application/json");


        // A GET, since no method is set on the builder.
        Request authreq = authReqBuilder.build();
        okHttpClient.newCall(authreq).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String myResponse = response.body().string();

                // Any status other than 200 or 201 only dismisses the progress dialog.
                if (response.code() == 200 || response.code() == 201) {

                    try {
                        final JSONObject jsonObject = new JSONObject(myResponse);
                        // "results" is the page of wishlists; a missing key throws JSONException
                        // and leaves the progress dialog showing.
                        JSONArray data_arr = jsonObject.getJSONArray("results");
                        wishlists = new ArrayList<>();

                        for (int i = 0; i < data_arr.length(); i++) {
                            JSONObject productObj = data_arr.getJSONObject(i);
                            // JSONObject.getString returns a JSON boolean as the text "true" or
                            // "false". is_allowed_to_edit must match "true" exactly, while
                            // is_inside accepts any case.
                            if (productObj.getString("is_allowed_to_edit").equals("true")
                                    && productObj.getString("is_inside").equalsIgnoreCase("true")) {
                                final WishlistItem item = new WishlistItem();
                                item.setPk(productObj.getString("pk"));
                                item.setName(productObj.getString("name"));
                                item.setProductsCount(productObj.getString("products_count"));
                                item.setIsInside(productObj.getString("is_inside"));
                                item.setAllowedToEdit(productObj.getString("is_allowed_to_edit"));
                                // Stores how many participants the wishlist has, as text.
                                item.setParticipantsCount(productObj.getJSONArray("participants").length() + "");
                                wishlists.add(item);
                            }
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The dialog is dismissed before the sheet is built, whether or
                                // not any list matched.
                                loadingDialog.getDialog().dismiss();
                                if (wishlists.size() > 0) {
                                    // A new sheet replaces the static reference, so later cancel
                                    // calls reach this one.
                                    bottomSheet = new BottomSheetDialog(activity);
                                    bottomSheet.setContentView(R.layout.wishremovelayout);
                                    addWishIcon = (ImageView) bottomSheet.findViewById(R.id.img_add_wish);

                                    prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);


                                    // The send button of the removal layout triggers the removals.
                                    removeFromWishlistButton = (MaterialButton) bottomSheet.findViewById(R.id.send);
                                    removeFromWishlistButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                            // One removal request per selected wishlist id, all
                                            // sent without waiting for each other. With no
                                            // selection the loop does nothing and the sheet stays
                                            // open, yet the banner below still reports a removal.
                                            // The sheet and each iteration's progress dialog are
                                            // dismissed right away, and the banner is shown before
                                            // any response arrives.
                                            for (int i = 0; i < WishlistAdapter3.selectedIds.size(); i++) {
                                                try {
                                                    loadingDialog = new ProgressDialogHelper();
                                                    loadingDialog.showProgressWithMessage(activity, "");
                                                    // selectedSubCategoryId is set again on each pass because the
                                                    // response handler reads it only when the response
                                                    // arrives to decide which screen to update. Another
                                                    // screen changing it in between redirects that
                                                    // update.
                                                    ViewPager_Activity.selectedSubCategoryId = 3;
                                                    listPk = WishlistAdapter3.selectedIds.get(i).toString();
                                                    removeProductFromList();
                                                } catch (IOException e) {
                                                    Log.e("", "error in getting response get request with query string okhttp");
                                                }
                                                // Dismissing an already dismissed dialog does
                                                // nothing, so repeating this on later iterations has
                                                // no further effect.
                                                bottomSheet.dismiss();
                                                loadingDialog.getDialog().dismiss();
                                            }
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    final Animation animationSlideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                                                    ViewPager_Activity.alertLayout.startAnimation(animationSlideUp);
                                                    // productName was set by the filled-star handler
                                                    // before this sheet opened.
                                                    ViewPager_Activity.alertSubText.setText(productName + " has been removed from your Wishlists");
                                                    ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                                                    Handler handler = new Handler();
                                                    handler.postDelayed(new Runnable() {
                                                        // Using handler with postDelayed called runnable run method
                                                        @Override
                                                        public void run() {
                                                            if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                                final Animation animationSlideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                                                ViewPager_Activity.alertLayout.startAnimation(animationSlideDown);
                                                                ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                                            }
                                                        }
                                                    }, 2 * 1000);
                                                }
                                            });


                                        }
                                    });

                                    // The list view of the removal layout shows the editable lists
                                    // that contain the product.
                                    listView = (ListView) bottomSheet.findViewById(R.id.listViewBtmSheet);
                                    // The button above reads WishlistAdapter3.selectedIds, a
                                    // static list of that class, and the response handler compares
                                    // its size with this adapter's count.
                                    removeWishlistAdapter = new WishlistAdapter3(activity, wishlists, activity);
                                    listView.setAdapter(removeWishlistAdapter);
                                    if (wishlists.size() > 0) {
                                        setListViewHeightToContent(listView);
                                        expandBottomSheet(bottomSheet);
                                        bottomSheet.show();

                                    }
                                } else {
                                    // Reached when no wishlist qualifies, for example when the
                                    // product is in none of the user's editable lists.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            final Animation animationSlideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                                            ViewPager_Activity.alertLayout.startAnimation(animationSlideUp);
                                            ViewPager_Activity.alertSubText.setText("Sorry, cannot perform the requested action due to technical error!");
                                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                                            Handler handler = new Handler();
                                            handler.postDelayed(new Runnable() {
                                                // Using handler with postDelayed called runnable run method
                                                @Override
                                                public void run() {
                                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                        final Animation animationSlideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                                        ViewPager_Activity.alertLayout.startAnimation(animationSlideDown);
                                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                                    }
                                                }
                                            }, 2 * 1000);
                                        }
                                    });
                                }

                            }
                        });
                    } catch (JSONException err) {
                        Log.e("", "error in getting response get request with query string okhttp");
                    }
                } else {
                    // A non-success status ends silently apart from dismissing the progress
                    // dialog.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.getDialog().dismiss();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                String mMessage = String.valueOf(e.getMessage());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.getDialog().dismiss();
                    }
                });
                Log.w("failure Response", mMessage);
                final View view = activity.findViewById(android.R.id.content);

                if (mMessage.equals("Unable to resolve host \"www.shop.example\": No address associated with hostname")) {
                    mMessage = "Check your internet connection";
                }
                final String finalMMessage = mMessage;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        final Animation animationSlideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(animationSlideUp);
                        ViewPager_Activity.alertSubText.setText(finalMMessage);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            // Using handler with postDelayed called runnable run method
                            @Override
                            public void run() {
                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                    final Animation animationSlideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(animationSlideDown);
                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2 * 1000);
                    }
                });
            }
        });
    }

    /**
     * Opens the add-to-wishlist sheet. It fetches the first page of up to 10 of the user's
     * wishlists with no filtering and builds a sheet with a name field, a create icon, an add
     * icon, a send button and the list. The sheet opens even when the user has no wishlists, so a
     * new one can be created from it. The outlined-star handler sets productName, productPk and
     * the shared selection before calling this.
     */
    public void loadWishlists() throws IOException {
        loadingDialog = new ProgressDialogHelper();
        loadingDialog.showProgressWithMessage(activity, "");

        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        HttpUrl.Builder builder = HttpUrl.parse(ApiUrls.wishlistsUrl).newBuilder();
        // Only the first page of 10 wishlists is requested.
        builder.addQueryParameter("page", "1");
        builder.addQueryParameter("page_size", "10");
        HttpUrl requestUrl = builder.build();


        OkHttpClient okHttpClient = new OkHttpClient();
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        okHttpClientBuilder.addInterceptor(chain -> {
            Request originalRequest = chain.request();
            Request.Builder requestBuilder = originalRequest.newBuilder();
            requestBuilder.method(originalRequest.method(), originalRequest.body());
            requestBuilder.addHeader("Authorization", "Token " + prefs.getString("TOKEN", "0"));
            Request request = requestBuilder.build();
            return chain.proceed(request);
        });


        okHttpClientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        okHttpClientBuilder.readTimeout(30, TimeUnit.SECONDS);
        okHttpClientBuilder.writeTimeout(30, TimeUnit.SECONDS);
        okHttpClient = okHttpClientBuilder.build();


        Request.Builder authReqBuilder = new Request.Builder();
        authReqBuilder.url(requestUrl);


        authReqBuilder.addHeader("Accept", "application/json");
        authReqBuilder.addHeader("Content-Type", "application/json");


        Request authreq = authReqBuilder.build();
        okHttpClient.newCall(authreq).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String myResponse = response.body().string();

                if (response.code() == 200 || response.code() == 201) {

                    try {
                        final JSONObject jsonObject = new JSONObject(myResponse);
                        JSONArray data_arr = jsonObject.getJSONArray("results");
                        wishlists = new ArrayList<>();

                        // Every returned wishlist is kept here, unlike showWishlistSheet, which
                        // filters.
                        for (int i = 0; i < data_arr.length(); i++) {
                            JSONObject productObj = data_arr.getJSONObject(i);

                            final WishlistItem item = new WishlistItem();
                            item.setPk(productObj.getString("pk"));
                            item.setName(productObj.getString("name"));
                            item.setProductsCount(productObj.getString("products_count"));

                            item.setAllowedToEdit(productObj.getString("is_allowed_to_edit"));

                            // Participant count is the length of the participants array, stored as
                            // text.
                            item.setParticipantsCount(productObj.getJSONArray("participants").length() + "");
                            wishlists.add(item);

                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.getDialog().dismiss();
                                {
                                    // A fresh sheet replaces the static reference, so a cancel
                                    // from createWishlist or addProductFromWishlist reaches this
                                    // one.
                                    bottomSheet = new BottomSheetDialog(activity);
                                    bottomSheet.setContentView(R.layout.wishlayout);
                                    createWishlistIcon = (ImageView) bottomSheet.findViewById(R.id.img_create_wish);

                                    addWishIcon = (ImageView) bottomSheet.findViewById(R.id.img_add_wish);


                                    addToWishlistButton = (MaterialButton) bottomSheet.findViewById(R.id.send);
                                    wishlistNameInput = (EditText) bottomSheet.findViewById(R.id.edt_names);
                                    prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                                    // Typing swaps the icons: any text shows the create icon and
                                    // hides the add icon; clearing the field restores the add
                                    // icon.
                                    wishlistNameInput.addTextChangedListener(new TextWatcher() {
                                        @Override
                                        public void beforeTextChanged(final CharSequence s, int start, int count, int after) {
                                        }

                                        @Override
                                        public void onTextChanged(final CharSequence s, int start, int before, final int count) {
                                            // A CharSequence length is never negative, so the
                                            // second test covers exactly the empty case.
                                            if (s.length() > 0) {
                                                addWishIcon.setVisibility(View.GONE);
                                                createWishlistIcon.setVisibility(View.VISIBLE);

                                            } else if (s.length() == 0) {
                                                addWishIcon.setVisibility(View.VISIBLE);
                                                createWishlistIcon.setVisibility(View.GONE);
                                            }
                                        }

                                        @Override
                                        public void afterTextChanged(Editable s) {

                                        }
                                    });

                                    // Creation needs a non-empty name; with an empty field the tap
                                    // does nothing.
                                    createWishlistIcon.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if (wishlistNameInput.getText().toString().length() > 0) {
                                                try {
                                                    createWishlist();
                                                } catch (IOException e) {
                                                    Log.e("", "error in getting response get request with query string okhttp");
                                                }
                                            }

                                        }
                                    });
                                    // The add icon adds the product to the wishlist chosen in the
                                    // list, but only while the name field is empty and the sheet's
                                    // list has entries.
                                    addWishIcon.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if (wishlistNameInput.getText().toString().equals("") && !WishlistAdapter.wishlists.isEmpty()) {
                                                // WishlistAdapter.wishlists and selectedPosition are
                                                // static members of that class; the selected
                                                // position must be a valid index of that list.
                                                listPk = WishlistAdapter.wishlists.get(WishlistAdapter.selectedPosition).getPk();

                                                try {
                                                    addProductFromWishlist();
                                                } catch (IOException e) {
                                                    Log.e("", "error in getting response get request with query string okhttp");
                                                }
                                            }

                                        }
                                    });

                                    // The send button adds the product to every wishlist id in
                                    // WishlistAdapter.selectedIds.
                                    addToWishlistButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // This follows the removal loop. For each selected
                                            // wishlist id, selectedSubCategoryId and listPk are set just
                                            // before addProductToList builds its URL. The sheet
                                            // and that iteration's progress dialog are dismissed
                                            // without waiting for the response.
                                            for (int i = 0; i < WishlistAdapter.selectedIds.size(); i++) {
                                                try {
                                                    loadingDialog = new ProgressDialogHelper();
                                                    loadingDialog.showProgressWithMessage(activity, "");
                                                    ViewPager_Activity.selectedSubCategoryId = 3;
                                                    listPk = WishlistAdapter.selectedIds.get(i).toString();
                                                    addProductToList();
                                                } catch (IOException e) {
                                                    Log.e("", "error in getting response get request with query string okhttp");
                                                }
                                                // Closing the sheet and the progress dialog here,
                                                // before the responses, is why addProductToList
                                                // never dismisses a dialog itself.
                                                bottomSheet.dismiss();
                                                loadingDialog.getDialog().dismiss();
                                            }
                                            activity.findViewById(android.R.id.content);

                                            // Already on the UI thread, so the banner appears at
                                            // once, before any add request has answered.
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    final Animation animationSlideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                                                    ViewPager_Activity.alertLayout.startAnimation(animationSlideUp);
                                                    ViewPager_Activity.alertSubText.setText(productName + " has been added to your Wishlists");
                                                    ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                                                    Handler handler = new Handler();
                                                    handler.postDelayed(new Runnable() {
                                                        // Using handler with postDelayed called runnable run method
                                                        @Override
                                                        public void run() {
                                                            if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                                final Animation animationSlideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                                                ViewPager_Activity.alertLayout.startAnimation(animationSlideDown);
                                                                ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                                            }
                                                        }
                                                    }, 2 * 1000);
                                                }
                                            });


                                        }
                                    });

                                    listView = (ListView) bottomSheet.findViewById(R.id.listViewBtmSheet);
                                    // createWishlist later inserts new wishlists through this
                                    // field.
                                    wishlistAdapter = new WishlistAdapter(activity, wishlists, activity);
                                    listView.setAdapter(wishlistAdapter);
                                    if (wishlists.size() > 0) {
                                        setListViewHeightToContent(listView);
                                    }

                                    // Expanded and shown even when the list is empty.
                                    expandBottomSheet(bottomSheet);
                                    bottomSheet.show();
                                }


                            }
                        });
                    } catch (JSONException err) {
                        Log.e("", "error in getting response get request with query string okhttp");
                    }
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.getDialog().dismiss();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                String mMessage = String.valueOf(e.getMessage());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.getDialog().dismiss();
                    }
                });
                Log.w("failure Response", mMessage);
                final View view = activity.findViewById(android.R.id.content);

                if (mMessage.equals("Unable to resolve host \"www.shop.example\": No address associated with hostname")) {
                    mMessage = "Check your internet connection";
                }
                final String finalMMessage = mMessage;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        final Animation animationSlideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(animationSlideUp);
                        ViewPager_Activity.alertSubText.setText(finalMMessage);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            // Using handler with postDelayed called runnable run method
                            @Override
                            public void run() {
                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                    final Animation animationSlideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(animationSlideDown);
                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2 * 1000);
                    }
                });
            }
        });
    }


    /**
     * Reports whether Wi-Fi, mobile data or the active network is connected, checked in that
     * order, using the older NetworkInfo API. A true result does not guarantee the request will
     * reach the server; that case still ends in onFailure.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getNetworkInfo returns null when the device has no network of that type, hence the null
        // checks.
        NetworkInfo wifiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetwork != null && wifiNetwork.isConnected()) {
            return true;
        }

        NetworkInfo mobileNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileNetwork != null && mobileNetwork.isConnected()) {
            return true;
        }

        // The active network covers transports other than Wi-Fi and mobile.
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }


    /**
     * Fills one row from products at position and attaches its listeners. The listeners capture
     * position, and every change to products in this class calls notifyDataSetChanged, which
     * rebinds all rows and keeps those captured positions current.
     */
    @Override
    public void onBindViewHolder(final ProductViewHolder holder, final int position) {

        // Adds the strike-through bit to the old-price text; ORing it in again on a recycled
        // holder changes nothing.
        holder.priceOldText.setPaintFlags(holder.priceOldText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        holder.descText.setText(products.get(position).getName());
        int margin = 0;
        // The first card is pushed down by the measured height of
        // ProductListFragment3.filterSortLayout, which is also stored in
        // ProductListFragment3.itemTotal. That layout must have been measured already, or the
        // margin is 0.
        if (position == 0) {
            margin = ProductListFragment3.filterSortLayout.getMeasuredHeight();
            ProductListFragment3.itemTotal = margin;
            setViewMargins(holder.cardView, 0, margin, 0, 0);

        } else {

            // Other rows get a zero top margin, which clears the first row's margin from a
            // recycled holder.
            setViewMargins(holder.cardView, 0, margin, 0, 0);
        }
        if (products.get(position).getStarRating() != null && !products.get(position).getStarRating().equals("null")) {
            // The rating text is parsed as a float, so "4.5" shows four and a half stars.
            holder.ratingBar.setRating(Float.valueOf(products.get(position).getStarRating()));

        }

        // A favourite row shows the filled star and hides the outlined one; each star's click
        // handler below starts the opposite action.
        if (products.get(position).getFavourite().equals("true")) {
            holder.starBlackIcon.setVisibility(View.VISIBLE);
            holder.starWhiteIcon.setVisibility(View.GONE);
        } else {
            holder.starBlackIcon.setVisibility(View.GONE);
            holder.starWhiteIcon.setVisibility(View.VISIBLE);

        }


        // Available products show the normal price layout and controls; others show only the
        // out-of-stock layout.
        if (products.get(position).getIsAvailable().equals("true")) {
            holder.normalLayout.setVisibility(View.VISIBLE);
            holder.outOfStockLayout.setVisibility(View.GONE);
        } else {
            holder.outOfStockLayout.setVisibility(View.VISIBLE);
            holder.normalLayout.setVisibility(View.GONE);
        }

        // The unit "ea" is shown as "Each"; any other unit, such as "kg", is shown as received.
        if (products.get(position).getUom().equals("ea")) {
            holder.uomText.setText("Each");
        } else {
            holder.uomText.setText(products.get(position).getUom());
        }

        if (products.get(position).getPriceOld() != null && !products.get(position).getPriceOld().equals("null")) {
            // Locale.ENGLISH fixes the decimal point, and " %.2f" adds a leading space and two
            // decimals: price "12.5" shows as "Was " + currency + " 12.50".
            holder.priceOldText.setText("Was " + ApiUrls.currency + String.format(Locale.ENGLISH, " %.2f", Float.valueOf(products.get(position).getPriceOld())));

        }


        if (products.get(position).getPriceNew() != null && !products.get(position).getPriceNew().equals("null")) {
            holder.priceNewText.setText(ApiUrls.currency + String.format(Locale.ENGLISH, " %.2f", Float.valueOf(products.get(position).getPriceNew())));

        }


        // A missing quantity, null or the text "null", shows as "0".
        if (products.get(position).getQty() != null && !products.get(position).getQty().equals("null")) {
            holder.qtyText.setText(products.get(position).getQty() + "");
        } else {

            holder.qtyText.setText("0");
        }

        // Zero in any of three spellings means the product is not in the cart: the count badge is
        // hidden and the offer tag shows for products on offer. Otherwise the badge shows the
        // quantity and the tag is hidden.
        if (holder.qtyText.getText().toString().equals("0") || holder.qtyText.getText().toString().equals("0.0") || holder.qtyText.getText().toString().equals("0.00")) {
            holder.offerTag.setVisibility(View.GONE);
            holder.badgesText.setVisibility(View.GONE);

            if (products.get(position).getOnOffer().equals("true")) {
                holder.offerTag.setVisibility(View.VISIBLE);
            } else {
                holder.offerTag.setVisibility(View.GONE);
            }
        } else {

            // The badge font shrinks as the quantity text grows: 1 character 12 sp, 2 gives 11, 3
            // gives 10, 4 or 5 give 9, longer gives 8. Example: "2.50" has 4 characters and gets 9
            // sp. The size is chosen from this text even when the badge is later reformatted
            // below.
            if (holder.qtyText.getText().toString().length() == 1) {
                holder.badgesText.setTextSize(12);
            } else if (holder.qtyText.getText().toString().length() == 2) {
                holder.badgesText.setTextSize(11);
            } else if (holder.qtyText.getText().toString().length() == 3) {
                holder.badgesText.setTextSize(10);
            } else if (holder.qtyText.getText().toString().length() == 4 || holder.qtyText.getText().toString().length() == 5) {
                holder.badgesText.setTextSize(9);
            } else {
                holder.badgesText.setTextSize(8);
            }
            holder.offerTag.setVisibility(View.GONE);
            holder.badgesText.setVisibility(View.VISIBLE);
            holder.badgesText.setText(holder.qtyText.getText().toString());
        }


        // The hint icon is INVISIBLE rather than GONE when there is no hint, so it keeps its space
        // in the row.
        if (!products.get(position).getHint().equals("")) {
            holder.hintIcon.setVisibility(View.VISIBLE);

        } else {
            holder.hintIcon.setVisibility(View.INVISIBLE);
        }
        // The origin value names a drawable resource in the app package and is loaded through an
        // android.resource URI; the text "null" hides the image.
        if (!products.get(position).getOrigin().equals("null")) {
            final Uri uri = Uri.parse("android.resource://com.soltelio.choithramsnew/drawable/" + products.get(position).getOrigin());
            // ImageView skips setImageURI when the URI equals the one it already holds, so
            // clearing it first makes a recycled holder load the drawable again.
            holder.originImage.setImageURI(null);
            holder.originImage.setImageURI(uri);
            holder.originImage.setVisibility(View.VISIBLE);
        } else {

            holder.originImage.setVisibility(View.GONE);
        }

        if (products.get(position).getIsOrganic().equals("true")) {
            holder.organicImage.setVisibility(View.VISIBLE);

        } else {
            holder.organicImage.setVisibility(View.GONE);
        }

        // centerCrop fills the image view, and DiskCacheStrategy.ALL caches both the downloaded
        // and the transformed image.
        RequestOptions requestOptions = new RequestOptions()
                .centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL);

        // Image paths are relative and prefixed with ApiUrls.imageBaseUrl; dontAnimate shows the
        // image without Glide's default transition.
        Glide.with(activity).load(ApiUrls.imageBaseUrl + products.get(position).getUrl()).apply(requestOptions).dontAnimate().into(holder.productImage);


        // Offer prices use the offer colour with the struck-through old price visible; other
        // prices are black and the old price is INVISIBLE, keeping its space.
        if (products.get(position).getOnOffer().equals("true")) {
            holder.priceNewText.setTextColor(Color.parseColor("#E8104A"));
            holder.priceOldText.setVisibility(View.VISIBLE);
        } else {
            holder.priceNewText.setTextColor(Color.parseColor("#000000"));
            holder.priceOldText.setVisibility(View.INVISIBLE);
        }

        // Counted items show the quantity as received; weighed items switch to two decimals with a
        // leading space. Example: "1.5" shows as " 1.50" in both the quantity text and the badge,
        // while the badge size was picked from "1.5" (3 characters, 10 sp).
        if (products.get(position).getUom().equals("ea")) {
            holder.qtyText.setText(products.get(position).getQty() + "");
        } else {
            // A null quantity and the same three spellings of zero keep the text set above. A zero
            // weighed quantity therefore stays "0" and never gets the leading-space form.
            if (products.get(position).getQty() == null || products.get(position).getQty().equals("null") || products.get(position).getQty().equals("0") || products.get(position).getQty().equals("0.00") || products.get(position).getQty().equals("0.0")) {
                holder.qtyText.setText(holder.qtyText.getText().toString());

            } else {
                // The quantity is parsed as a float and formatted like the prices, with
                // Locale.ENGLISH fixing the decimal point.
                holder.qtyText.setText(String.format(Locale.ENGLISH, " %.2f", Float.valueOf(products.get(position).getQty() + "")));
                holder.badgesText.setText(String.format(Locale.ENGLISH, " %.2f", Float.valueOf(products.get(position).getQty() + "")));

            }
        }


        // The hint shows for 3000 ms. Each tap starts its own Timer, which cancels itself (ending
        // its thread) when it fires; the hide is posted back to the UI thread.
        holder.hintIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.hintTitle.setVisibility(View.VISIBLE);
                // The text is read from products at tap time, so it reflects the list as last
                // bound.
                holder.hintTitle.setText(products.get(position).getHint());

                Timer timer = new Timer(false);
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
                }, 3 * 1000);

            }
        });


        // Opens the product detail screen for this row. The row's fields travel in a Bundle, the
        // listing fragment is hidden, and the detail fragment is added on top with the product
        // image as a shared element.
        holder.descText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Records the tapped product's name in the Crashlytics log, so it appears with any
                // later crash report.
                FirebaseCrashlytics.getInstance().log("holder.txt_prd_desc.setOnClickListener" + products.get(position).getName());

                // The product pk is also published in ViewPager_Activity.selectedCuisine,
                // alongside the Bundle.
                ViewPager_Activity.selectedCuisine = products.get(position).getPk();
                // The activity must be an AppCompatActivity, or this cast throws
                // ClassCastException.
                final FragmentActivity homeActivity = (AppCompatActivity) activity;
                // Every value is passed as a string, including the position of the row.
                Bundle args = new Bundle();
                args.putString("Title", "");
                args.putString("Name", products.get(position).getName());
                args.putString("is_available", products.get(position).getIsAvailable());
                args.putString("price_New", products.get(position).getPriceNew());
                args.putString("price_Old", products.get(position).getPriceOld());
                args.putString("price_Uom", products.get(position).getUom());
                args.putString("Url", products.get(position).getUrl());
                args.putString("price_onoffer", products.get(position).getOnOffer());
                args.putString("transition_name", ViewCompat.getTransitionName(holder.productImage));
                args.putString("pk", products.get(position).getPk());
                args.putString("on_offer", products.get(position).getOnOffer());
                args.putString("Favourite", products.get(position).getFavourite());
                args.putString("qty", products.get(position).getQty());
                args.putString("min_qty", products.get(position).getMinQty());
                args.putString("max_qty", products.get(position).getMaxQty());
                args.putString("hint", products.get(position).getHint());
                args.putString("origin", products.get(position).getOrigin());
                args.putString("isorganic", products.get(position).getIsOrganic());
                args.putString("starrating", products.get(position).getStarRating());
                args.putString("uom", products.get(position).getUom());
                args.putString("Adapter", "ProductListingAdapter");
                // "Adapter" and "position" identify the row this detail came from.
                args.putString("position", position + "");
                ProductDetailFragment fragment = new ProductDetailFragment();
                // setArguments replaces the fragment's argument Bundle, so anything newInstance
                // stored there is replaced by this Bundle, which carries the transition name under
                // "transition_name".
                Fragment catFragment = ProductDetailFragment.newInstance(ViewCompat.getTransitionName(holder.productImage));
                catFragment.setArguments(args);
                FragmentTransaction transaction = homeActivity.getSupportFragmentManager().beginTransaction();
                // hide needs a fragment tagged "ProductListingFragment" in this activity's support
                // fragment manager; with none, findFragmentByTag returns null.
                transaction.hide(homeActivity.getSupportFragmentManager().findFragmentByTag("ProductListingFragment"));
                // add rather than replace keeps the listing fragment and its scroll state
                // underneath.
                transaction.add(R.id.frame_container, catFragment, "DepartmentProductDetailed_Fragment");
                // The shared-element pair uses the image's transition name, which the detail
                // fragment received through newInstance.
                transaction.addSharedElement(holder.productImage, ViewCompat.getTransitionName(holder.productImage));
                // Back pops this transaction, removing the detail screen and showing the listing
                // again.
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        // The outlined star starts adding the product to wishlists. Guests are asked to sign in;
        // signed-in users have the row copied into ViewPager_Activity.selectedCategory with
        // favourite "true", selectedSubCategoryId set to 3 and the row index stored, and then
        // loadWishlists opens the sheet.
        holder.starWhiteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No stored token returns the default "0", which marks a guest.
                if (prefs.getString("TOKEN", "0").equals("0")) {
                    final AlertDialog.Builder logoutDialog = new AlertDialog.Builder(activity);


                    logoutDialog.setTitle("Sign in required");
                    logoutDialog.setMessage("Please sign in to add the products");
                    logoutDialog.setPositiveButton("PROCEED TO SIGN IN", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            // Signing in starts the login screen and finishes the current
                            // activity, so the user does not return to this list with Back.
                            Intent registerIntent = new Intent(activity, Login_Activity.class);
                            activity.startActivity(registerIntent);
                            activity.finish();
                        }
                    });
                    logoutDialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

                    logoutDialog.show();
                } else {

                    // Source 3 tells the wishlist response handlers to update
                    // ProductListFragment3's adapter row.
                    ViewPager_Activity.selectedSubCategoryId = 3;
                    // A new Product is filled so the row itself stays unchanged until a response
                    // writes this copy back.
                    ViewPager_Activity.selectedCategory = new Product();
                    ViewPager_Activity.selectedCategory.setPk(products.get(position).getPk());
                    ViewPager_Activity.selectedCategory.setSku(products.get(position).getSku());
                    ViewPager_Activity.selectedCategory.setIsAvailable(products.get(position).getIsAvailable());
                    ViewPager_Activity.selectedCategory.setName(products.get(position).getName());
                    ViewPager_Activity.selectedCategory.setPriceNew(products.get(position).getPriceNew());
                    ViewPager_Activity.selectedCategory.setPriceOld(products.get(position).getPriceOld());
                    ViewPager_Activity.selectedCategory.setOnOffer(products.get(position).getOnOffer());
                    ViewPager_Activity.selectedCategory.setUom(products.get(position).getUom());
                    ViewPager_Activity.selectedCategory.setMaxQty(products.get(position).getMaxQty());
                    ViewPager_Activity.selectedCategory.setUrl(products.get(position).getUrl());
                    // The quantity comes from the displayed text, so a weighed item stores the
                    // formatted form such as " 1.50".
                    ViewPager_Activity.selectedCategory.setQty(holder.qtyText.getText().toString());
                    // favourite "true" is the state the row takes once an add succeeds.
                    ViewPager_Activity.selectedCategory.setFavourite("true");
                    ViewPager_Activity.selectedCategory.setMinQty(products.get(position).getMinQty());
                    ViewPager_Activity.selectedCategory.setMaxQty(products.get(position).getMaxQty());
                    ViewPager_Activity.selectedCategory.setHint(products.get(position).getHint());

                    ViewPager_Activity.selectedCategory.setOrigin(products.get(position).getOrigin());
                    ViewPager_Activity.selectedCategory.setIsOrganic(products.get(position).getIsOrganic());
                    ViewPager_Activity.selectedCategory.setStarRating(products.get(position).getStarRating());
                    // The row index the response handlers pass to replaceItemAt.
                    ViewPager_Activity.selectedCategoryId = position;

                    try {
                        // productName feeds the banner text and productPk the request URL.
                        productName = products.get(position).getName();
                        productPk = products.get(position).getPk();
                        loadWishlists();
                    } catch (IOException e) {
                        Log.e("", "error in getting response get request with query string okhttp");
                    }
                }

            }
        });

        // The filled star starts removing the product from wishlists, with the same guest check
        // and selection copy as the outlined star, but favourite "false" and the removal sheet.
        holder.starBlackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // prefs is reloaded here from the same "MyPrefsFile".
                prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

                if (prefs.getString("TOKEN", "0").equals("0")) {
                    final AlertDialog.Builder logoutDialog = new AlertDialog.Builder(activity);


                    logoutDialog.setTitle("Sign in required");
                    logoutDialog.setMessage("Please sign in to add the products");
                    logoutDialog.setPositiveButton("PROCEED TO SIGN IN", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            Intent registerIntent = new Intent(activity, Login_Activity.class);
                            activity.startActivity(registerIntent);
                            activity.finish();
                        }
                    });
                    logoutDialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

                    logoutDialog.show();
                } else {
                    ViewPager_Activity.selectedSubCategoryId = 3;
                    ViewPager_Activity.selectedCategory = new Product();
                    ViewPager_Activity.selectedCategory.setPk(products.get(position).getPk());
                    ViewPager_Activity.selectedCategory.setSku(products.get(position).getSku());
                    ViewPager_Activity.selectedCategory.setIsAvailable(products.get(position).getIsAvailable());
                    ViewPager_Activity.selectedCategory.setName(products.get(position).getName());
                    ViewPager_Activity.selectedCategory.setPriceNew(products.get(position).getPriceNew());
                    ViewPager_Activity.selectedCategory.setPriceOld(products.get(position).getPriceOld());
                    ViewPager_Activity.selectedCategory.setOnOffer(products.get(position).getOnOffer());
                    ViewPager_Activity.selectedCategory.setUom(products.get(position).getUom());
                    ViewPager_Activity.selectedCategory.setMaxQty(products.get(position).getMaxQty());
                    ViewPager_Activity.selectedCategory.setUrl(products.get(position).getUrl());
                    ViewPager_Activity.selectedCategory.setQty(holder.qtyText.getText().toString());
                    // favourite "false" is what the removal handler writes back when no listed
                    // wishlist is left holding the product.
                    ViewPager_Activity.selectedCategory.setFavourite("false");
                    ViewPager_Activity.selectedCategory.setMinQty(products.get(position).getMinQty());
                    ViewPager_Activity.selectedCategory.setMaxQty(products.get(position).getMaxQty());
                    ViewPager_Activity.selectedCategory.setHint(products.get(position).getHint());

                    ViewPager_Activity.selectedCategory.setOrigin(products.get(position).getOrigin());
                    ViewPager_Activity.selectedCategory.setIsOrganic(products.get(position).getIsOrganic());
                    ViewPager_Activity.selectedCategory.setStarRating(products.get(position).getStarRating());
                    ViewPager_Activity.selectedCategoryId = position;

                    try {
                        productName = products.get(position).getName();
                        productPk = products.get(position).getPk();
                        // The removal sheet lists only the wishlists that contain productPk.
                        showWishlistSheet(productPk);
                    } catch (IOException e) {
                        Log.e("", "error in getting response get request with query string okhttp");
                    }
                }
            }
        });

        // The plus icon adds one unit to the cart. busy blocks further plus and minus taps on this
        // adapter until the request settles.
        holder.addIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap while busy is true is ignored without any message.
                if (!busy) {
                    busy = true;
                    // Qualified with the class name because the position parameter shadows the
                    // field; the response handler replaces the row at this index.
                    ProductListingAdapter.this.position = position;
                    prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

                    // The guest check comes after busy was raised, so that branch lowers busy
                    // again.
                    if (prefs.getString("TOKEN", "0").equals("0")) {
                        final AlertDialog.Builder logoutDialog = new AlertDialog.Builder(activity);


                        logoutDialog.setTitle("Sign in required");
                        logoutDialog.setMessage("Please sign in to add the products");
                        logoutDialog.setPositiveButton("PROCEED TO SIGN IN", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                Intent registerIntent = new Intent(activity, Login_Activity.class);
                                activity.startActivity(registerIntent);
                                activity.finish();
                            }
                        });
                        logoutDialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

                        logoutDialog.show();
                        // No request is sent for a guest, so the next tap may ask again.
                        busy = false;
                    } else {
                        // Static, so it changes productPk for every instance of this adapter.
                        productPk = products.get(position).getPk();
                        // The quantity is not copied, so addToCart takes it from the server's cart
                        // line.
                        cartItem = new Product();
                        cartItem.setPk(products.get(position).getPk());
                        cartItem.setIsAvailable(products.get(position).getIsAvailable());
                        cartItem.setSku(products.get(position).getSku());
                        cartItem.setName(products.get(position).getName());
                        cartItem.setPriceNew(products.get(position).getPriceNew());
                        cartItem.setPriceOld(products.get(position).getPriceOld());
                        cartItem.setOnOffer(products.get(position).getOnOffer());
                        cartItem.setUom(products.get(position).getUom());
                        cartItem.setMaxQty(products.get(position).getMaxQty());
                        cartItem.setUrl(products.get(position).getUrl());
                        cartItem.setFavourite(products.get(position).getFavourite());
                        cartItem.setMinQty(products.get(position).getMinQty());
                        cartItem.setMaxQty(products.get(position).getMaxQty());
                        cartItem.setHint(products.get(position).getHint());

                        cartItem.setOrigin(products.get(position).getOrigin());
                        cartItem.setIsOrganic(products.get(position).getIsOrganic());
                        cartItem.setStarRating(products.get(position).getStarRating());

                        // Without a connection no request is sent; busy is lowered and a banner
                        // explains why.
                        if (isNetworkAvailable()) {
                            try {
                                addToCart();
                            } catch (IOException e) {
                                Log.e("", "error in getting response get request with query string okhttp");
                            }
                        } else {
                            busy = false;
                            final View contentView = activity.findViewById(android.R.id.content);
                            // Click handlers run on the UI thread, so this runnable executes
                            // immediately.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    final Animation animationSlideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                                    ViewPager_Activity.alertLayout.startAnimation(animationSlideUp);
                                    ViewPager_Activity.alertSubText.setText("No internet connection");
                                    ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        // Using handler with postDelayed called runnable run method
                                        @Override
                                        public void run() {
                                            if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                final Animation animationSlideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                                ViewPager_Activity.alertLayout.startAnimation(animationSlideDown);
                                                ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                            }
                                        }
                                    }, 2 * 1000);
                                }
                            });
                        }
                    }
                }

            }
        });

        // The minus icon removes one unit from the cart through removeFromCart, with the same busy
        // gate, guest check and row copy as the plus icon.
        holder.minusIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!busy) {

                    busy = true;
                    ProductListingAdapter.this.position = position;
                    prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

                    if (prefs.getString("TOKEN", "0").equals("0")) {
                        final AlertDialog.Builder logoutDialog = new AlertDialog.Builder(activity);


                        logoutDialog.setTitle("Sign in required");
                        logoutDialog.setMessage("Please sign in to add the products");
                        logoutDialog.setPositiveButton("PROCEED TO SIGN IN", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                Intent registerIntent = new Intent(activity, Login_Activity.class);
                                activity.startActivity(registerIntent);
                                activity.finish();
                            }
                        });
                        logoutDialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                        logoutDialog.show();
                        // No request is sent for a guest, so the next tap may ask again.
                        busy = false;
                    } else {
                        // Static, shared with every instance of this adapter and read by
                        // removeFromCart to build its URL.
                        productPk = products.get(position).getPk();
                        cartItem = new Product();
                        cartItem.setPk(products.get(position).getPk());
                        cartItem.setIsAvailable(products.get(position).getIsAvailable());
                        cartItem.setSku(products.get(position).getSku());
                        cartItem.setName(products.get(position).getName());
                        cartItem.setPriceNew(products.get(position).getPriceNew());
                        cartItem.setPriceOld(products.get(position).getPriceOld());
                        cartItem.setOnOffer(products.get(position).getOnOffer());
                        cartItem.setUom(products.get(position).getUom());
                        cartItem.setMaxQty(products.get(position).getMaxQty());
                        cartItem.setUrl(products.get(position).getUrl());
                        cartItem.setFavourite(products.get(position).getFavourite());
                        cartItem.setMinQty(products.get(position).getMinQty());
                        cartItem.setMaxQty(products.get(position).getMaxQty());

                        cartItem.setOrigin(products.get(position).getOrigin());
                        cartItem.setIsOrganic(products.get(position).getIsOrganic());
                        cartItem.setStarRating(products.get(position).getStarRating());


                        cartItem.setHint(products.get(position).getHint());

                        // Same offline handling as the plus icon: no request, busy lowered, banner
                        // shown.
                        if (isNetworkAvailable()) {
                            try {
                                removeFromCart();
                            } catch (IOException e) {
                                Log.e("", "error in getting response get request with query string okhttp");
                            }
                        } else {
                            busy = false;
                            final View contentView = activity.findViewById(android.R.id.content);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    final Animation animationSlideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                                    ViewPager_Activity.alertLayout.startAnimation(animationSlideUp);
                                    ViewPager_Activity.alertSubText.setText("No internet connection");
                                    ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        // Using handler with postDelayed called runnable run method
                                        @Override
                                        public void run() {
                                            if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                final Animation animationSlideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                                ViewPager_Activity.alertLayout.startAnimation(animationSlideDown);
                                                ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                            }
                                        }
                                    }, 2 * 1000);
                                }
                            });
                        }
                    }
                }

            }
        });

        // Setting a listener makes the quantity text clickable, so taps on it are consumed by this
        // empty handler and do not reach the views behind it.
        holder.qtyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });


        // Tapping the image opens the same detail screen as tapping the name, without the
        // Crashlytics log entry.
        holder.productImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewPager_Activity.selectedCuisine = products.get(position).getPk();
                final FragmentActivity homeActivity = (AppCompatActivity) activity;
                Bundle args = new Bundle();
                args.putString("Title", "");
                args.putString("Name", products.get(position).getName());
                args.putString("is_available", products.get(position).getIsAvailable());
                args.putString("price_New", products.get(position).getPriceNew());
                args.putString("price_Old", products.get(position).getPriceOld());
                args.putString("price_Uom", products.get(position).getUom());
                args.putString("Url", products.get(position).getUrl());
                args.putString("price_onoffer", products.get(position).getOnOffer());
                args.putString("transition_name", ViewCompat.getTransitionName(holder.productImage));
                args.putString("pk", products.get(position).getPk());
                args.putString("on_offer", products.get(position).getOnOffer());
                args.putString("Favourite", products.get(position).getFavourite());
                args.putString("qty", products.get(position).getQty());
                args.putString("min_qty", products.get(position).getMinQty());
                args.putString("max_qty", products.get(position).getMaxQty());
                args.putString("hint", products.get(position).getHint());
                args.putString("origin", products.get(position).getOrigin());
                args.putString("isorganic", products.get(position).getIsOrganic());
                args.putString("starrating", products.get(position).getStarRating());
                args.putString("uom", products.get(position).getUom());
                args.putString("Adapter", "ProductListingAdapter");
                args.putString("position", position + "");
                ProductDetailFragment fragment = new ProductDetailFragment();
                Fragment catFragment = ProductDetailFragment.newInstance(ViewCompat.getTransitionName(holder.productImage));
                catFragment.setArguments(args);
                FragmentTransaction transaction = homeActivity.getSupportFragmentManager().beginTransaction();
                transaction.hide(homeActivity.getSupportFragmentManager().findFragmentByTag("ProductListingFragment"));
                transaction.add(R.id.frame_container, catFragment, "DepartmentProductDetailed_Fragment");
                transaction.addSharedElement(holder.productImage, ViewCompat.getTransitionName(holder.productImage));
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

    }

    /**
     * Every row uses the cartitem layout; viewType is not used to choose another.
     */
    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup viewGroup, final int viewType) {
        // Inflating against the parent gives the row correct layout params, and attachToRoot is
        // false because RecyclerView attaches the view itself.
        View view = inflater.inflate(R.layout.cartitem, viewGroup, false);

        return new ProductViewHolder(view);
    }

    /**
     * Same effect as replaceItemAt: the element at position is replaced and every row is rebound.
     * removeFromCart uses this one, addToCart uses replaceItemAt.
     */
    public void updateItemAt(int position, Product cartItem) {
        products.remove(position);
        products.add(position, cartItem);
        notifyDataSetChanged();
    }

    /**
     * Looks up every view of a row once when the holder is created, so onBindViewHolder can fill
     * recycled rows without searching the layout again.
     */
    class ProductViewHolder extends RecyclerView.ViewHolder {

        AppCompatTextView descText;
        AppCompatImageView addIcon, minusIcon;
        TextView qtyText, badgesText, offerTag;
        AppCompatTextView priceNewText, priceOldText, uomText, hintTitle;
        LinearLayout outOfStockLayout, normalLayout;
        MaterialRatingBar ratingBar;
        AppCompatImageView productImage, starWhiteIcon, starBlackIcon, hintIcon;
        CircleImageView originImage, organicImage;
        CardView cardView;


        public ProductViewHolder(View convertView) {
            super(convertView);
            normalLayout = (LinearLayout) convertView.findViewById(R.id.normal);
            outOfStockLayout = (LinearLayout) convertView.findViewById(R.id.outofstock);
            // The quantity text; onBindViewHolder also reads it back to decide on the badge and to
            // copy the quantity into the selection.
            qtyText = (TextView) convertView.findViewById(R.id.edt_qty);
            badgesText = (TextView) convertView.findViewById(R.id.badges);
            uomText = (AppCompatTextView) convertView.findViewById(R.id.uom);
            cardView = (CardView) convertView.findViewById(R.id.card);
            descText = (AppCompatTextView) convertView.findViewById(R.id.txt_prd_desc);
            priceNewText = (AppCompatTextView) convertView.findViewById(R.id.txt_prd_price_new);
            priceOldText = (AppCompatTextView) convertView.findViewById(R.id.txt_prd_price_old);
            offerTag = (TextView) convertView.findViewById(R.id.offerstag);
            productImage = (AppCompatImageView) convertView.findViewById(R.id.img_prod);
            addIcon = (AppCompatImageView) convertView.findViewById(R.id.img_prd_price_add);
            minusIcon = (AppCompatImageView) convertView.findViewById(R.id.img_prd_price_minus);
            starWhiteIcon = (AppCompatImageView) convertView.findViewById(R.id.starwhite);
            starBlackIcon = (AppCompatImageView) convertView.findViewById(R.id.starblack);
            originImage = (CircleImageView) convertView.findViewById(R.id.origin);
            organicImage = (CircleImageView) convertView.findViewById(R.id.organic);
            hintIcon = (AppCompatImageView) convertView.findViewById(R.id.hinticon);
            hintTitle = (AppCompatTextView) convertView.findViewById(R.id.hinttitle);
            LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.parent);
            // The star rating bar that onBindViewHolder fills from the product's rating text.
            ratingBar = (MaterialRatingBar) convertView.findViewById(R.id.simpleRatingBar);


        }
    }


}
