/*
 * Shows a list of products as cards and lets the user change cart quantities and wishlist
 * membership from each card. onBindViewHolder fills a card from the shared Product list and wires
 * its taps. Plus and minus taps copy the product into selectedItem and call addToCart or
 * removeFromCart, and the busy flag keeps one cart request in flight at a time. Star taps copy the
 * product into the static selectedCategory and open a wishlist sheet, whose buttons call
 * createWishlist, addWishlistItem, addProductToWishlist or removeFromWishlist. Each request builds
 * its own OkHttpClient with a token header, and its callbacks update the rows, badges and alerts
 * on the UI thread.
 */
package app.cart;

import static JavaClasses.Constants.API_URLImage_PRODUCT_PREFIX;
import static JavaClasses.Constants.API_URL_CART_ADD;
import static JavaClasses.Constants.API_URL_CART_ITEM;
import static JavaClasses.Constants.API_URL_PRODUCT_DETAILED;
import static JavaClasses.Constants.API_URL_WISHLIST;
import static JavaClasses.Constants.API_URL_WISHLIST_ADDPRODUCT;
import static JavaClasses.Constants.API_URL_WISHLIST_CREATE;
import static JavaClasses.Constants.API_URL_WISHLIST_REMOVEPRODUCT;
import static JavaClasses.Constants.currencyName;
import static com.soltelio.choithramsnew.ViewPager_Activity.alertLayout;
import static com.soltelio.choithramsnew.ViewPager_Activity.alertSubText;
import static com.soltelio.choithramsnew.ViewPager_Activity.isFilterApplied;
import static com.soltelio.choithramsnew.ViewPager_Activity.minimumOrderAmount;
import static com.soltelio.choithramsnew.ViewPager_Activity.notificationBadge;
import static com.soltelio.choithramsnew.ViewPager_Activity.selectedCategory;
import static com.soltelio.choithramsnew.ViewPager_Activity.selectedCategoryId;
import static com.soltelio.choithramsnew.ViewPager_Activity.selectedCuisine;
import static com.soltelio.choithramsnew.ViewPager_Activity.selectedSubCategoryId;
import static app.recipes.HomeFragment.cartBadge;
import static app.recipes.HomeFragment.cartBadge1;
import static app.recipes.SearchResultsFragment.badgeText;
import static app.recipes.SearchResultsFragment.filterSortContainer;
import static app.recipes.SearchResultsFragment.totalPages;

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

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.soltelio.choithramsnew.Login_Activity;
import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.SplashActivity;
import com.soltelio.choithramsnew.ViewPager_Activity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;

import app.recipes.ProductListFragment3;
import app.recipes.HomeFragment;
import app.recipes.ProductDetailFragment;
import app.recipes.ProductGridFragment2;
import app.recipes.DealsFragment;
import app.recipes.ProductListFragment2;
import app.recipes.SearchResultsFragment;
import app.recipes.WishlistFragment2;

import de.hdodenhof.circleimageview.CircleImageView;

import models.CartItem;
import models.Product;
import models.WishlistItem;

import androidx.core.view.ViewCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.florent37.viewanimator.AnimationBuilder;
import com.github.florent37.viewanimator.ViewAnimator;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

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
 * Static fields here (inflater, progressDialog, selectedPk, bottomSheet, wishlistPk) are shared by
 * every instance of the adapter, so the newest instance or the newest request overwrites what
 * earlier ones set. The click handlers write the selection fields before any request starts,
 * because the request methods take no arguments and read those fields to build their URLs.
 */
public class ProductListAdapter2 extends RecyclerView.Adapter<ProductListAdapter2.ProductViewHolder> {

    /**
     * Set by each constructor call and read only in onCreateViewHolder. Since it is static, every
     * instance inflates rows with the inflater from the most recently passed context.
     */
    private static LayoutInflater inflater;

    /**
     * Replaced each time a wishlist request starts. The callbacks dismiss whatever instance the
     * field holds when they run, which is not necessarily the dialog that their own request
     * opened.
     */
    private static ProgressDialogHelper progressDialog;

    /**
     * Name of the product whose star was tapped. It is used only to build the "added to" and
     * "removed from your Wishlists" alert texts.
     */
    String selectedName = "";
    /**
     * Target of the DELETE sent by removeFromWishlist. It is reassigned there only when
     * selectedSubCategoryId is 4, and in every other case it keeps the URL built by the previous
     * call.
     */
    HttpUrl productRequest;
    double cartTotal;
    /**
     * Primary key of the product the last plus, minus or star tap was aimed at. It becomes a path
     * segment of every cart and wishlist URL, and the cart responses use it to find the matching
     * line in "lines".
     */
    public static String selectedPk = "";

    /**
     * The wishlist sheet currently open, built fresh by showWishlistSheet or
     * showRemoveFromWishlist. Success and error callbacks cancel it, so it must be built before
     * any wishlist request that touches it.
     */
    public static BottomSheetDialog bottomSheet;

    /**
     * Wishlist id used as the path segment in the add and remove URLs. The sheet buttons set it
     * immediately before each request call, and the request method reads it synchronously while it
     * builds its URL.
     */
    public static String wishlistPk;

    /**
     * The caller's list itself, not a copy. replaceItem, replaceItemAt and appendItems therefore
     * also change the list the caller passed to the constructor.
     */
    List<Product> items;
    /**
     * Rebuilt from the response of every wishlist fetch. After createWishlist succeeds it holds
     * only the newly created wishlist.
     */
    List<WishlistItem> wishlists;
    List<CartItem> cartLines;

    /**
     * Holds the views of one R.layout.cartitem card, so that binding does not need to search the
     * view tree each time.
     */
    class ProductViewHolder extends RecyclerView.ViewHolder {
        TextView badgesText;
        TextView offersTag;
        AppCompatTextView descText;
        AppCompatTextView priceOldText;
        AppCompatTextView priceNewText;
        AppCompatTextView uomText;
        TextView qtyText;
        AppCompatImageView productImage;
        AppCompatImageView addIcon;
        AppCompatImageView minusIcon;
        AppCompatImageView starWhiteIcon;
        AppCompatImageView starBlackIcon;
        AppCompatImageView hintIcon;

        LinearLayout normalLayout;
        LinearLayout outOfStockLayout;

        AppCompatTextView hintTitle;

        CircleImageView originImage;
        CircleImageView organicImage;

        MaterialRatingBar ratingBar;
        CardView card;

        public ProductViewHolder(View itemView) {
            super(itemView);

            normalLayout = itemView.findViewById(R.id.normal);
            outOfStockLayout = itemView.findViewById(R.id.outofstock);

            qtyText = itemView.findViewById(R.id.edt_qty);
            badgesText = itemView.findViewById(R.id.badges);
            uomText = itemView.findViewById(R.id.uom);
            card = itemView.findViewById(R.id.card);
            descText = itemView.findViewById(R.id.txt_prd_desc);
            priceNewText = itemView.findViewById(R.id.txt_prd_price_new);
            priceOldText = itemView.findViewById(R.id.txt_prd_price_old);
            productImage = itemView.findViewById(R.id.img_prod);
            addIcon = itemView.findViewById(R.id.img_prd_price_add);
            minusIcon = itemView.findViewById(R.id.img_prd_price_minus);
            starWhiteIcon = itemView.findViewById(R.id.starwhite);
            starBlackIcon = itemView.findViewById(R.id.starblack);

            offersTag = itemView.findViewById(R.id.offerstag);

            LinearLayout parent =(LinearLayout) itemView.findViewById(R.id.parent);

            originImage = itemView.findViewById(R.id.origin);
            organicImage = itemView.findViewById(R.id.organic);

            hintIcon = itemView.findViewById(R.id.hinticon);
            hintTitle = itemView.findViewById(R.id.hinttitle);

            ratingBar = itemView.findViewById(R.id.simpleRatingBar);

        }

    }

    /**
     * Name field inside the sheet built by showWishlistSheet. createWishlist reads it, so it must
     * run after that sheet exists.
     */
    EditText wishNameEdit;

    /**
     * Adapter of the add sheet's list. createWishlist inserts new wishlists into it at the top.
     */
    WishlistAdapter wishlistAdapter;
    /**
     * Adapter of the remove sheet's list. removeFromWishlist compares its row count with the
     * number of ids selected in the sheet.
     */
    WishlistAdapter3 removeAdapter;

    /**
     * Copy of the tapped product, made without a quantity. The cart response sets its quantity,
     * and the copy then replaces the row at selectedPosition.
     */
    Product selectedItem;
    /**
     * Adapter position of the last plus or minus tap. The cart callbacks replace this row when the
     * response arrives.
     */
    int selectedPosition;

    /**
     * Two icons in the add sheet. The text watcher shows exactly one of them: the create icon
     * while the name field has text, the add icon while it is empty.
     */
    ImageView createWishIcon;
    ImageView addWishIcon;

    SharedPreferences prefs;

    /**
     * Guard for plus and minus taps. A tap sets it to true. The UI thread clears it after a
     * failure, a non-success status or a successful update, and taps arriving while it is true are
     * ignored.
     */
    boolean busy = false;
    MaterialButton createButton;
    MaterialButton removeButton;

    /**
     * The ListView inside whichever wishlist sheet was built last. fixListHeight resizes it to fit
     * its rows.
     */
    ListView bottomSheetList;

    /**
     * Source of SharedPreferences, system services, the fragment manager and the UI thread for
     * every callback. It must be an AppCompatActivity, because the detail navigation casts it.
     */
    Activity activity;
    /**
     * Stores the given list by reference and creates the static inflater from the context.
     */
    public ProductListAdapter2(Context context, List<Product> data, Activity activity) {
        inflater = LayoutInflater.from(context);
        this.items = data;
        this.activity = activity;
    }

    /**
     * Sends a DELETE for the selected product's cart line. On 200 or 201 it reads the product's
     * new quantity from the returned cart, replaces the row, persists the line count, refreshes
     * four badges, shows an alert and vibrates. It expects the minus handler to have set
     * selectedPk, selectedItem and selectedPosition first.
     */
    public void removeFromCart() {
        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

        HttpUrl.Builder builder = HttpUrl.parse(API_URL_CART_ITEM).newBuilder();
        // The trailing slash adds an empty final segment, so the URL ends in "/". For example, pk
        // "42" gives ".../42/". A pk that contains "/" is split into several segments.
        builder.addPathSegments(selectedPk+"/");
        HttpUrl url = builder.build();

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();

                // Request customization: add request headers
                Request.Builder requestBuilder = original.newBuilder();
                requestBuilder.method(original.method(), original.body());
                // The token is read from prefs when the request goes out, not when the client is
                // built. With no TOKEN stored, getString falls back to "0" and the header becomes
                // "Token 0".
                requestBuilder.addHeader("Authorization", "Token " + prefs.getString("TOKEN", "0"));
                Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        });

        // Connecting, reading and writing each give up after 30 seconds, and a timeout reaches
        // onFailure as an IOException.
        clientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        clientBuilder.readTimeout(30, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(30, TimeUnit.SECONDS);

        OkHttpClient client = clientBuilder.build();

        JSONObject postdata = new JSONObject();

        //Creating the RequestBody object
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),postdata.toString());

        //Passing url and RequestBody to the request builder
        Request.Builder builder4 = new Request.Builder();
        builder4.url(url);
        // delete() with no argument makes this a DELETE request. The only inputs are the path, the
        // token header and the two JSON headers.
        builder4.delete();
        builder4.addHeader("Accept", "application/json");
        builder4.addHeader("Content-Type", "application/json");

        //Preparing Call instance for callback
        client.newCall(builder4.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // String.valueOf turns a null exception message into the text "null", so the
                // equals check below cannot throw.
                String mMessage = String.valueOf(e.getMessage());
                Log.w("failure Response", mMessage);
                View coordinatorLayout = activity.findViewById(android.R.id.content);
                // Only this one exact resolver message for a single host is swapped for the
                // friendlier text. Every other failure message is shown to the user as it arrived.
                if(mMessage.equals("Unable to resolve host \"www.market.example\": No address associated with hostname")) {
                    mMessage = "Check your internet connection";
                }
                final String finalMessage = mMessage;
                // OkHttp runs callbacks on a background thread, so the busy flag and the views are
                // changed through runOnUiThread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        busy = false;
                    }
                });
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The shared alert banner slides up with the message. Two seconds later it
                        // slides down, but only if it is still visible, so a banner that another
                        // step already hid is not animated again.
                        Animation slideUp = AnimationUtils.loadAnimation(activity,R.anim.slide_up);
                        alertLayout.startAnimation(slideUp);
                        alertSubText.setText(finalMessage);
                        alertLayout.setVisibility(View.VISIBLE);

                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (alertLayout.getVisibility() == View.VISIBLE) {

                                    Animation slideDown = AnimationUtils.loadAnimation(activity,R.anim.slide_down);
                                    alertLayout.startAnimation(slideDown);
                                    alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response r) throws IOException {
                // Reads the whole body as a string. A body can be read only once, so every later
                // branch works from this one copy.
                String mMessage = r.body().string();

                // Only 200 and 201 are parsed. Any other status only clears busy, without showing
                // a message.
                if (r.code() == 200 ||r.code() == 201) {
                    try {
                        JSONObject jObj = new JSONObject(mMessage);

                        cartLines = new ArrayList<>();

                        JSONArray cartItems = jObj.getJSONArray("lines");
                        // Subtotal is kept as a string and parsed on the UI thread, where it is
                        // compared with minimumOrderAmount.
                        String subTotal = jObj.getString("subtotal_after_discounts");

                        // Each cart line is checked against the selected pk. When the product no
                        // longer has a line, selectedItem keeps the quantity it was created with.
                        for (int j = 0; j < cartItems.length(); j++) {

                            JSONObject cIndex = cartItems.getJSONObject(j);
                            JSONObject productsIndex1 = cIndex.getJSONObject("product");

                            // Product keys are compared as strings, so "42" and "042" do not
                            // match.
                            if(selectedPk.equals(productsIndex1.getString("pk"))) {
                                selectedItem.setQty(cIndex.getString("quantity"));
                            }
                        }


                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Clears the minimum-order flag when the subtotal left after
                                // removal drops below minimumOrderAmount.
                                if(Double.valueOf(subTotal) < minimumOrderAmount) {
                                    isFilterApplied = false;
                                }
                                busy = false;
                                // A product with no remaining cart line may still have a null
                                // quantity here. It becomes "0" so that setCartQuantity and
                                // binding receive a number string.
                                if(selectedItem.getQty() == null) {
                                    selectedItem.setQty("0");
                                }
                                // Passes the new quantity for this pk to the shared SplashActivity
                                // instance before the row is redrawn.
                                SplashActivity.sharedInstance.setCartQuantity(selectedPk,selectedItem.getQty() );
                                // Replaces the row with selectedItem, which now carries the
                                // server's quantity, and rebinds every row.
                                replaceItemAt(selectedPosition,selectedItem);
                                SharedPreferences pre = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = pre.edit();
                                // The stored count is the number of cart lines, not of units.
                                // Three lines of two items each are saved as "3".
                                editor.putString("cartcount",""+cartItems.length());
                                editor.apply();

                                badgeText.setText(""+cartItems.length());
                                notificationBadge.setText(""+cartItems.length());
                                cartBadge.setText(""+cartItems.length());
                                cartBadge1.setText(""+cartItems.length());
                                // The same visibility goes to all four badges, which belong to
                                // other screens and are reached through static fields. An empty
                                // cart hides all four.
                                int badgeVisibility = cartItems.length() > 0 ? View.VISIBLE : View.GONE;
                                badgeText.setVisibility(badgeVisibility);
                                notificationBadge.setVisibility(badgeVisibility);
                                cartBadge.setVisibility(badgeVisibility);
                                cartBadge1.setVisibility(badgeVisibility);

                                // This already runs on the UI thread, so runOnUiThread executes
                                // the block immediately rather than queuing it.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Animation slideUp = AnimationUtils.loadAnimation(activity,R.anim.slide_up);
                                        alertLayout.startAnimation(slideUp);
                                        alertSubText.setText("Successfully removed from cart");
                                        alertLayout.setVisibility(View.VISIBLE);

                                        new Handler().postDelayed(new Runnable() {

                                            @Override
                                            public void run() {
                                                if (alertLayout.getVisibility() == View.VISIBLE) {

                                                    Animation slideDown = AnimationUtils.loadAnimation(activity,R.anim.slide_down);
                                                    alertLayout.startAnimation(slideDown);
                                                    alertLayout.setVisibility(View.GONE);
                                                }
                                            }
                                        }, 2000);
                                    }
                                });

                                // Vibrates for 100 ms. From API 26 this uses a one-shot
                                // VibrationEffect; older devices use the plain duration overload.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    ((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
                                }else{
                                    //deprecated in API 26
                                    ((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
                                }
                            }
                        });
                        View coordinatorLayout = activity.findViewById(android.R.id.content);
                    } catch (JSONException e) {
                        // JSON error
                        Log.e("", "error in getting response get request with query string okhttp");
                    }

                } else {
                    // Non-success status: busy is cleared so the user can tap again, and nothing
                    // else changes.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            busy = false;
                        }
                    });
                }
            }
        });
    }

    /**
     * Changes margins only when the view's layout params support them, and otherwise does nothing.
     * requestLayout makes the new margins take effect.
     */
    private void setViewMargins(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    /**
     * Sizes a ListView to the total height of its rows, so that a list placed in a bottom sheet
     * shows every row instead of scrolling within a small area. It returns with nothing changed
     * when no adapter is set.
     */
    public static void fixListHeight(ListView list) {
        ListAdapter listAdapter = list.getAdapter();
        if (listAdapter == null) return;

        int totalHeight = 0;
        for (int index = 0; index < listAdapter.getCount(); index++) {
            // Each row is created fresh with a null convertView and measured with unspecified
            // width and height (measure(0, 0)), so the sum is of unconstrained natural heights.
            // With no rows the formula gives minus one divider height, and the callers call it
            // only when the list has rows.
            View listItem = listAdapter.getView(index, null, list);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = list.getLayoutParams();
        // Sums the measured row heights plus the divider term. For three 48px rows with a 2px
        // divider: 144 + 2*(3 - 1) = 148.
        params.height = totalHeight + (list.getDividerHeight() * (listAdapter.getCount() - 1));

        list.setLayoutParams(params);
        list.requestLayout();
    }

    /**
     * Makes a sheet open at full screen height. It stretches the dialog's design_bottom_sheet
     * frame to the screen height and sets the behavior to expanded, so the sheet does not stop at
     * its peek height.
     */
    private void expandBottomSheet(BottomSheetDialog dialog) {
        FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
        ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
        int windowHeight = getScreenHeight();
        if (layoutParams != null) {
            // The height is only written when layout params exist. The same object is set back
            // below either way.
            layoutParams.height = windowHeight;
        }
        bottomSheet.setLayoutParams(layoutParams);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Returns the default display's height in pixels, read through the activity's window manager.
     */
    private int getScreenHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    // Number of digits before the decimal point, a leading zero not counted
    public static String integerDigits(double val) {
        // Builds on String.valueOf(double), which always includes a decimal point for ordinary
        // values. 12.0 becomes "12.0", which splits into "12" and "0" and returns "2".
        String s = String.valueOf(val);

        // Splits at the decimal point. 0.5 gives "0" and "5", and the leading zero rule then gives
        // "0". A value of 1e7 or more prints as, for example, "1.0E7", which splits into "1" and
        // "0E7" and returns "1". A negative value counts its minus sign.
        StringTokenizer st = new StringTokenizer(s, ".");
        String str1 = st.nextToken();
        String str2 = st.nextToken();

        int len1 = str1.length();
        int len2 = str2.length();

        // Only a single leading zero is subtracted, which covers the "0" that String.valueOf
        // writes before the point for values under one.
        if(str1.charAt(0) == '0'){
            len1 = str1.length()-1;
        }
        if(len2 != 1 && str2.charAt(str2.length()-1) == '0') {
            len2 = str2.length();
        }
        // The result is a digit count as a string. onBindViewHolder compares it with "1", "2" and
        // "3".
        return String.valueOf(len1);
    }

    /**
     * Swaps the element at position for newItem and rebinds every row. Position must be a valid
     * index of items, otherwise the list throws IndexOutOfBoundsException. removeFromCart uses
     * this method.
     */
    public void replaceItemAt(int position, Product newItem) {
        items.remove(position);
        items.add(position, newItem);
        notifyDataSetChanged();
    }

    /**
     * Creates a wishlist named by the text in the add sheet's name field. On 200 or 201 it adds
     * the new wishlist at the top of the sheet's list and resets the field. It depends on
     * showWishlistSheet having built wishNameEdit, wishlistAdapter, createWishIcon, addWishIcon
     * and bottomSheetList.
     */
    public void createWishlist() {

        //create a progressbar
        progressDialog = new ProgressDialogHelper();
        // A new progress dialog replaces the static one. Every path of the callback dismisses it.
        progressDialog.showProgressWithMessage(activity,"");
        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

        // The create endpoint is used without changes. The body sent below is {"name": <text of
        // the field>}.
        HttpUrl url = HttpUrl.parse(API_URL_WISHLIST_CREATE).newBuilder().build();

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();

                // Request customization: add request headers
                Request.Builder requestBuilder = original.newBuilder();
                requestBuilder.method(original.method(), original.body());
                requestBuilder.addHeader("Authorization", "Token " + prefs.getString("TOKEN", "0"));
                Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        });

        clientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        clientBuilder.readTimeout(30, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(30, TimeUnit.SECONDS);

        OkHttpClient client = clientBuilder.build();

        JSONObject postdata = new JSONObject();

        try {
            // put can throw only for invalid keys or values. The fixed key and string value here
            // are valid, so the catch just prints a trace.
            postdata.put("name", wishNameEdit.getText().toString());
        } catch (JSONException e ) {
            e.printStackTrace();
        }

        //Creating the RequestBody object
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),postdata.toString());


        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.method("POST", requestBody);
        builder.post(requestBody);
        builder.addHeader("Accept", "application/json");
        builder.addHeader("Content-Type", "application/json");

        // Error paths dismiss the progress dialog and show an alert. The success path adds to the
        // list and leaves the sheet open.
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String mMessage = String.valueOf(e.getMessage());

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // onFailure runs off the UI thread, so the dismissal is posted through
                        // runOnUiThread.
                        progressDialog.getDialog().dismiss();
                    }
                });
                Log.w("failure Response", mMessage);
                View coordinatorLayout = activity.findViewById(android.R.id.content);

                if(mMessage.equals("Unable to resolve host \"www.grocer.example\": No address associated with hostname")) {
                    mMessage = "Check your internet connection";
                }

                final String finalMessage = mMessage;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation slideUp = AnimationUtils.loadAnimation(activity,R.anim.slide_up);
                        alertLayout.startAnimation(slideUp);
                        alertSubText.setText(finalMessage);
                        alertLayout.setVisibility(View.VISIBLE);

                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (alertLayout.getVisibility() == View.VISIBLE) {

                                    Animation slideDown = AnimationUtils.loadAnimation(activity,R.anim.slide_down);
                                    alertLayout.startAnimation(slideDown);
                                    alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response r) throws IOException {
                final String mMessage = r.body().string();
                final View coordinatorLayout = activity.findViewById(android.R.id.content);

                // 200 and 201 are success. Other statuses close the sheet and show "Something went
                // wrong!".
                if (r.code() == 200 ||r.code() == 201) {
                    //end progress bar
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.getDialog().dismiss();
                        }
                    });
                    try {

                        JSONObject jObj = new JSONObject(mMessage);


                        // The field becomes a one-element list with the new wishlist, so the size
                        // check below always passes on this path.
                        wishlists = new ArrayList<>();

                        WishlistItem wishlistItem = new WishlistItem();

                        wishlistItem.setPk(jObj.getString("pk"));
                        wishlistItem.setName(jObj.getString("name"));
                        // The new wishlist is marked editable without reading that flag from the
                        // response. Name, pk and products_count come from the response, and a
                        // missing field throws JSONException, which is only logged.
                        wishlistItem.setAllowedToEdit("true");
                        wishlistItem.setProductsCount(jObj.getString("products_count"));

                        wishlists.add(wishlistItem);


                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Inserts at the top of the sheet's list. Clearing the text then
                                // brings back the add icon, as the text watcher does for an empty
                                // field.
                                wishlistAdapter.insertItem(0, wishlistItem);
                                wishNameEdit.setText("");
                                addWishIcon.setVisibility(View.VISIBLE);
                                createWishIcon.setVisibility(View.GONE);
                                // The list gained a row, so its fixed height must be recomputed or
                                // the new row would be clipped.
                                if(wishlists.size() > 0){
                                    //adjust list height in bottomsheet dialog
                                    fixListHeight(bottomSheetList);
                                }
                            }
                        });

                    } catch (JSONException e) {
                        // JSON error
                        Log.e("", "error in getting response get request with query string okhttp");
                    }

                } else {
                    // Dismisses the progress dialog on the UI thread, then closes the wishlist
                    // sheet.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.getDialog().dismiss();
                        }
                    });
                    bottomSheet.cancel();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Animation slideUp = AnimationUtils.loadAnimation(activity,R.anim.slide_up);
                            alertLayout.startAnimation(slideUp);
                            alertSubText.setText("Something went wrong!");
                            alertLayout.setVisibility(View.VISIBLE);

                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    if (alertLayout.getVisibility() == View.VISIBLE) {

                                        Animation slideDown = AnimationUtils.loadAnimation(activity,R.anim.slide_down);
                                        alertLayout.startAnimation(slideDown);
                                        alertLayout.setVisibility(View.GONE);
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
     * Sends a DELETE that removes the selected product from the wishlist named by wishlistPk. On
     * success, when selectedSubCategoryId is 4, it closes the sheet and puts the product's new
     * favourite state into the search results adapter and SplashActivity. The remove sheet's
     * button calls it once per selected wishlist id.
     */
    public void removeFromWishlist() {
        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

        // A new URL is built only for id 4, which the remove sheet sets just before calling. Any
        // other id reuses productRequest from the previous call.
        if (selectedSubCategoryId == 4) {
            HttpUrl.Builder builder = HttpUrl.parse(API_URL_WISHLIST_REMOVEPRODUCT).newBuilder();
            // Path "<wishlistPk>/products/<selectedPk>/". For example, wishlist "7" and product
            // "42" give ".../7/products/42/".
            builder.addPathSegments(wishlistPk + "/products/" + selectedPk+"/");
            productRequest = builder.build();
        }

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();

                // Request customization: add request headers
                Request.Builder requestBuilder = original.newBuilder();
                requestBuilder.method(original.method(), original.body());
                requestBuilder.addHeader("Authorization", "Token " + prefs.getString("TOKEN", "0"));
                Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        });

        clientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        clientBuilder.readTimeout(30, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(30, TimeUnit.SECONDS);

        OkHttpClient client = clientBuilder.build();

        JSONObject postdata = new JSONObject();

        //Creating the RequestBody object
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),postdata.toString());

        //Passing url and RequestBody to the request builder
        Request.Builder builder4 = new Request.Builder();
        // productRequest is read here, on the calling thread, so each call in the remove loop
        // sends its own URL even though wishlistPk changes right after.
        builder4.url(productRequest);
        builder4.delete();
        builder4.addHeader("Accept", "application/json");
        builder4.addHeader("Content-Type", "application/json");

        //Preparing Call instance for callback
        client.newCall(builder4.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String mMessage = String.valueOf(e.getMessage());
                progressDialog.getDialog().dismiss();
                Log.w("failure Response", mMessage);
                View coordinatorLayout = activity.findViewById(android.R.id.content);
                if(mMessage.equals("Unable to resolve host \"www.grocer.example\": No address associated with hostname")) {
                    mMessage = "Check your internet connection";
                }

                final String finalMessage = mMessage;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation slideUp = AnimationUtils.loadAnimation(activity,R.anim.slide_up);
                        alertLayout.startAnimation(slideUp);
                        alertSubText.setText(finalMessage);
                        alertLayout.setVisibility(View.VISIBLE);

                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (alertLayout.getVisibility() == View.VISIBLE) {

                                    Animation slideDown = AnimationUtils.loadAnimation(activity,R.anim.slide_down);
                                    alertLayout.startAnimation(slideDown);
                                    alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response r) throws IOException {
                String mMessage = r.body().string();
                View coordinatorLayout = activity.findViewById(android.R.id.content);

                // 204 also counts as success here, unlike in the cart methods.
                if (r.code() == 200 ||r.code() == 201 ||r.code() == 204) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (selectedSubCategoryId == 4) {

                                // Compares the number of listed wishlists with the number the user
                                // ticked. With 3 listed and 3 ticked the result is 0: the product
                                // is in no wishlist any more, and its favourite status becomes
                                // "false". With 3 listed and 1 ticked the result is 2, and the
                                // star stays filled.
                                if((removeAdapter.getCount() - WishlistAdapter3.selectedIds.size()) == 0) {
                                    bottomSheet.cancel();
                                    SearchResultsFragment.resultsAdapter.replaceItem(selectedCategoryId,selectedCategory);
                                    SplashActivity.sharedInstance.setFavStatus("false",selectedPk);
                                }else {
                                    bottomSheet.cancel();
                                    // selectedCategory was built with favourite "false" by the
                                    // black-star tap. Here it is set back to "true" because the
                                    // product remains in at least one wishlist.
                                    selectedCategory.setFavourite("true");
                                    SearchResultsFragment.resultsAdapter.replaceItem(selectedCategoryId,selectedCategory);
                                    SplashActivity.sharedInstance.setFavStatus("true",selectedPk);
                                }
                            }
                        }
                    });
                }else {
                    // Brackets, braces and parentheses are stripped from the error body before it
                    // is shown. {"detail":["Not found"]} becomes "detail":"Not found", with the
                    // quotes kept.
                    final String finalMessage = mMessage.replaceAll("[\\[\\](){}]","");
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.getDialog().dismiss();
                            Animation slideUp = AnimationUtils.loadAnimation(activity,R.anim.slide_up);
                            alertLayout.startAnimation(slideUp);
                            alertSubText.setText(finalMessage);
                            alertLayout.setVisibility(View.VISIBLE);

                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    if (alertLayout.getVisibility() == View.VISIBLE) {

                                        Animation slideDown = AnimationUtils.loadAnimation(activity,R.anim.slide_down);
                                        alertLayout.startAnimation(slideDown);
                                        alertLayout.setVisibility(View.GONE);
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
     * Same remove-then-insert and full rebind as replaceItemAt. addToCart and addWishlistItem use
     * this method.
     */
    public void replaceItem(int position, Product newItem) {
        items.remove(position);
        items.add(position, newItem);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Appends to the end of the shared list and rebinds everything, including rows that were
     * already shown.
     */
    public void appendItems(List<Product> newItems) {
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    /**
     * Adds the selected product to the wishlist named by wishlistPk. On 200 or 204 it updates
     * whichever screen started the flow, chosen by the static selectedSubCategoryId. Other
     * statuses get no UI response.
     */
    public void addProductToWishlist() {
        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

        HttpUrl.Builder builder = HttpUrl.parse(API_URL_WISHLIST_ADDPRODUCT).newBuilder();
        // Same path shape as in removeFromWishlist ("<wishlistPk>/products/<selectedPk>/"), but on
        // the add endpoint and sent as a POST with an empty JSON object.
        builder.addPathSegments(wishlistPk + "/products/" + selectedPk+"/");
        HttpUrl url = builder.build();

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();

                // Request customization: add request headers
                Request.Builder requestBuilder = original.newBuilder();
                requestBuilder.method(original.method(), original.body());
                requestBuilder.addHeader("Authorization", "Token " + prefs.getString("TOKEN", "0"));
                Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        });

        clientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        clientBuilder.readTimeout(30, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(30, TimeUnit.SECONDS);

        OkHttpClient client = clientBuilder.build();


        JSONObject postdata = new JSONObject();

        //Creating the RequestBody object
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),postdata.toString());

        Request.Builder builder4 = new Request.Builder();
        builder4.url(url);
        builder4.method("POST", requestBody);
        builder4.post(requestBody);
        builder4.addHeader("Accept", "application/json");
        builder4.addHeader("Content-Type", "application/json");

        //Preparing Call instance for callback
        client.newCall(builder4.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String mMessage = String.valueOf(e.getMessage());
                Log.w("failure Response", mMessage);
                View coordinatorLayout = activity.findViewById(android.R.id.content);

                if(mMessage.equals("Unable to resolve host \"www.grocer.example\": No address associated with hostname")) {
                    mMessage = "Check your internet connection";
                }

                final String finalMessage = mMessage;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation slideUp = AnimationUtils.loadAnimation(activity,R.anim.slide_up);
                        alertLayout.startAnimation(slideUp);
                        alertSubText.setText(finalMessage);
                        alertLayout.setVisibility(View.VISIBLE);

                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (alertLayout.getVisibility() == View.VISIBLE) {

                                    Animation slideDown = AnimationUtils.loadAnimation(activity,R.anim.slide_down);
                                    alertLayout.startAnimation(slideDown);
                                    alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response r) throws IOException {
                String mMessage = r.body().string();
                View coordinatorLayout = activity.findViewById(android.R.id.content);

                // 201 is not treated as success here, unlike in createWishlist and the cart calls.
                if (r.code() == 200 ||r.code() == 204) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Each branch handles one screen. It marks the product as favourite
                            // for that screen's pk, closes that screen's sheet or dialog, and
                            // replaces the row at selectedCategoryId in that screen's adapter with
                            // selectedCategory. The sheet in this class sets id 4, which routes
                            // the result to the search results adapter.
                            if (selectedSubCategoryId == 3) {
                                SplashActivity.sharedInstance.setFavStatus("true",ProductListingAdapter.productPk);
                                ProductListingAdapter.bottomSheet.cancel();
                                ProductListFragment3.productAdapter.replaceItemAt(selectedCategoryId,selectedCategory);
                            }else if (selectedSubCategoryId == 4) {
                                SplashActivity.sharedInstance.setFavStatus("true",selectedPk);
                                bottomSheet.cancel();
                                SearchResultsFragment.resultsAdapter.replaceItem(selectedCategoryId,selectedCategory);
                            }else if (selectedSubCategoryId == 1) {
                                SplashActivity.sharedInstance.setFavStatus("true",ProductAdapter3.selectedProductId);
                                ProductAdapter3.bottomSheetDialog.cancel();
                                HomeFragment.offersAdapter.replaceProductAt(selectedCategoryId,selectedCategory);
                            }else if (selectedSubCategoryId == 2) {
                                SplashActivity.sharedInstance.setFavStatus("true",ProductAdapter3.selectedProductId);
                                ProductAdapter3.bottomSheetDialog.cancel();
                                HomeFragment.babyAdapter.replaceProductAt(selectedCategoryId,selectedCategory);
                            } else if (selectedSubCategoryId == 5) {
                                SplashActivity.sharedInstance.setFavStatus("true",ProductAdapter3.selectedProductId);
                                ProductAdapter3.bottomSheetDialog.cancel();
                                HomeFragment.cookingAdapter.replaceProductAt(selectedCategoryId,selectedCategory);
                            } else if (selectedSubCategoryId == 6) {
                                // Id 6 replaces the row in the wishlist screen's adapter but calls
                                // no setFavStatus.
                                WishlistFragment2.adapter.bottomSheet.cancel();
                                WishlistFragment2.adapter.updateProductAt(selectedCategoryId,selectedCategory);
                            } else if (selectedSubCategoryId == 7) {
                                SplashActivity.sharedInstance.setFavStatus("true",CartProductAdapter.selectedPk);
                                ProductDetailFragment.alternativesAdapter.updateItem(selectedCategoryId,selectedCategory);
                            } else if (selectedSubCategoryId == 8) {
                                SplashActivity.sharedInstance.setFavStatus("true",PromoListFragment.selectedProductPk);
                                PromoListFragment.bottomSheet.cancel();
                                ProductGridFragment2.productAdapter.replaceCartItem(selectedCategoryId,selectedCategory);
                            } else if (selectedSubCategoryId == 9) {
                                SplashActivity.sharedInstance.setFavStatus("true",CartAdapter2.selectedProductPk);
                                CartAdapter2.bottomSheet.cancel();
                                DealsFragment.productAdapter.replaceItem(selectedCategoryId,selectedCategory);
                            } else if (selectedSubCategoryId == 10) {
                                SplashActivity.sharedInstance.setFavStatus("true",PromoListFragment.selectedProductPk);
                                PromoListFragment.bottomSheet.cancel();
                                ProductListFragment2.productAdapter.replaceCartItem(selectedCategoryId,selectedCategory);
                            } else if (selectedSubCategoryId == 33) {
                                SplashActivity.sharedInstance.setFavStatus("true",ProductDetailFragment.productPk);
                                ProductDetailFragment.progressDialog.cancel();
                            }
                        }
                    });


                }
            }
        });
    }

    /**
     * Fills one card from items at position and attaches all click handlers. The handlers keep the
     * position from bind time. That stays correct because every list change here calls
     * notifyDataSetChanged, which binds each visible row again.
     */
    @Override
    public void onBindViewHolder(final ProductViewHolder holder, final int position) {

        // OR-ing the flag keeps the view's existing paint flags and adds the strike-through for
        // the old price.
        holder.priceOldText.setPaintFlags( holder.priceOldText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        holder.descText.setText(items.get(position).getName());
        // The first card is pushed down by the measured height of the filter and sort container,
        // so that it starts below it. The same height is also written to the static totalPages.
        if(position == 0) {
            int height = filterSortContainer.getMeasuredHeight();
            totalPages = height;
            setViewMargins(holder.card, 0, height, 0, 0);
        }else {
            // Recycled holders can come from position 0, so every other row resets its top margin
            // to 0. Without this a recycled first-row card would keep the offset.
            setViewMargins(holder.card, 0, 0, 0, 0);
        }

        // The rating is stored as a string and parsed as a Float. For example, "4.5" fills four
        // and a half stars.
        holder.ratingBar.setRating(Float.valueOf(items.get(position).getStarRating()));
        if(!items.get(position).getHint().equals("")) {
            holder.hintIcon.setVisibility(View.VISIBLE);
        } else {
            holder.hintIcon.setVisibility(View.INVISIBLE);
        }

        // Origin is compared with the literal text "null". Any other value is used as the name of
        // a drawable in an android.resource URI under the app package, so origin "uk" loads the
        // drawable named uk.
        if(!items.get(position).getOrigin().equals("null")) {
            Uri uri = Uri.parse("android.resource://com.soltelio.choithramsnew/drawable/"+items.get(position).getOrigin());
            holder.originImage.setVisibility(View.VISIBLE);
            holder.originImage.setImageURI(uri);
        } else {
            holder.originImage.setVisibility(View.GONE);
        }

        // The organic icon is shown only for the exact string "true". Any other value, including
        // "True", hides it.
        if(items.get(position).getIsOrganic().equals("true")) {
            holder.organicImage.setVisibility(View.VISIBLE);
        } else {
            holder.organicImage.setVisibility(View.GONE);
        }

        // A favourite shows the filled star and hides the outline, and a non-favourite the
        // reverse. A tap on the outline starts the add flow, and a tap on the filled star starts
        // the remove flow.
        if(items.get(position).getFavourite().equals("true")) {
            holder.starBlackIcon.setVisibility(View.VISIBLE);
            holder.starWhiteIcon.setVisibility(View.GONE);
        } else {
            holder.starBlackIcon.setVisibility(View.GONE);
            holder.starWhiteIcon.setVisibility(View.VISIBLE);
        }

        // The card shows exactly one of its two layouts: the normal layout for an available
        // product, the out-of-stock layout for any other value.
        if(items.get(position).getIsAvailable().equals("true")) {
            holder.normalLayout.setVisibility(View.VISIBLE);
            holder.outOfStockLayout.setVisibility(View.GONE);
        }else {
            holder.outOfStockLayout.setVisibility(View.VISIBLE);
            holder.normalLayout.setVisibility(View.GONE);
        }

        // The unit "ea" is displayed as "Each". Any other unit is shown as stored.
        if(items.get(position).getUom().equals("ea")) {
            holder.uomText.setText("Each");
        }else {
            holder.uomText.setText(items.get(position).getUom());
        }
        // Prices are parsed as Floats and formatted with two decimals and Locale.ENGLISH, so the
        // separator is always a point. A new price of "3.5" shows as currencyName + " 3.50", and
        // the old price gets "Was " in front.
        holder.priceOldText.setText("Was "+currencyName+ String.format(Locale.ENGLISH," %.2f", Float.valueOf(items.get(position).getPriceOld())));
        holder.priceNewText.setText(currencyName+ String.format(Locale.ENGLISH," %.2f", Float.valueOf(items.get(position).getPriceNew())));


        // Starts from the raw quantity string. The branches below shorten it for whole numbers.
        holder.qtyText.setText(""+items.get(position).getQty());

        // Whole quantities are cut to their integer digits. "2.000" parses to 2.0, integerDigits
        // gives "1", and the text becomes "2". "12.0" gives "12". "1000.0" has four digits and
        // keeps the raw text, and "0.0" gives "0" digits and also keeps the raw text. Fractional
        // values such as "1.5" are not changed.
        if(Double.valueOf(items.get(position).getQty())%1 == 0) {
            if(integerDigits(Double.valueOf(items.get(position).getQty())).equals("1")) {
                holder.qtyText.setText(items.get(position).getQty().substring(0,1));
            }else if(integerDigits(Double.valueOf(items.get(position).getQty())).equals("2")){
                holder.qtyText.setText(items.get(position).getQty().substring(0,2));
            }else if(integerDigits(Double.valueOf(items.get(position).getQty())).equals("3")){
                holder.qtyText.setText(items.get(position).getQty().substring(0,3));
            }else {
                holder.qtyText.setText(""+items.get(position).getQty());
            }
        }else {
            holder.qtyText.setText(""+items.get(position).getQty());
        }


        if(Double.valueOf(items.get(position).getMinQty().toString())%1 == 0) {
            if (!(holder.qtyText.getText().toString() + ".0").equals(items.get(position).getMinQty()) && !holder.qtyText.getText().toString().equals("0")) {

            } else if (holder.qtyText.getText().toString().equals(items.get(position).getMinQty())) {

            } else if (holder.qtyText.getText().toString().equals("0")) {

            }
        }else {
            if (!holder.qtyText.getText().toString().equals(items.get(position).getMinQty()) && !holder.qtyText.getText().toString().equals("0")) {

            } else if (holder.qtyText.getText().toString().equals(items.get(position).getMinQty())) {

            } else if (holder.qtyText.getText().toString().equals("0")) {

            }  else if (holder.qtyText.getText().toString().equals("0.0")) {

            }
        }

        // The minus icon is visible on every card, whatever the quantity.
        holder.minusIcon.setVisibility(View.VISIBLE);

        // Only the exact zero texts "0", "0.0" and "0.00" count as an empty cart line. For those
        // the badge is hidden and the offers tag shows if the product is on offer; for any other
        // text the badge shows the quantity and the offers tag is hidden.
        if(holder.qtyText.getText().toString().equals("0") || holder.qtyText.getText().toString().equals("0.0") || holder.qtyText.getText().toString().equals("0.00")){
            holder.offersTag.setVisibility(View.GONE);
            holder.badgesText.setVisibility(View.GONE);

            if(items.get(position).getOnOffer().equals("true")) {
                holder.offersTag.setVisibility(View.VISIBLE);
            }else {
                holder.offersTag.setVisibility(View.GONE);
            }
        }else {
            // The badge font shrinks with the length of the text: 1 character 12sp, 2 characters
            // 11sp, 3 characters 10sp, 4 or 5 characters 9sp, anything longer 8sp. For example,
            // "12" is shown at 11sp.
            if(holder.qtyText.getText().toString().length() == 1) {
                holder.badgesText.setTextSize(12f);
            }else if(holder.qtyText.getText().toString().length() == 2) {
                holder.badgesText.setTextSize(11f);
            } else if(holder.qtyText.getText().toString().length() == 3){
                holder.badgesText.setTextSize(10f);
            } else if(holder.qtyText.getText().toString().length() == 4 || holder.qtyText.getText().toString().length() == 5){
                holder.badgesText.setTextSize(9f);
            }else {
                holder.badgesText.setTextSize(8f);
            }
            holder.offersTag.setVisibility(View.GONE);
            holder.badgesText.setVisibility(View.VISIBLE);
            holder.badgesText.setText(holder.qtyText.getText().toString());
        }

        RequestOptions options = new RequestOptions()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        RequestOptions options1 = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

        // Loads the image from the product URL prefix plus the row's relative URL, center-cropped,
        // with both source and result cached on disk. dontAnimate turns off Glide's fade-in.
        Glide.with(activity)
                .load(API_URLImage_PRODUCT_PREFIX+items.get(position).getUrl())
                .apply(options)
                .dontAnimate()
                .into(holder.productImage);

        // Products on offer show the new price in red with the struck old price beside it. Other
        // products show it in black, with the old price INVISIBLE so the layout keeps its space.
        if(items.get(position).getOnOffer().equals("true")){
            holder.priceNewText.setTextColor(Color.parseColor("#E8104A"));
            holder.priceOldText.setVisibility(View.VISIBLE);
        } else {
            holder.priceNewText.setTextColor(Color.parseColor("#000000"));
            holder.priceOldText.setVisibility(View.INVISIBLE);
        }

        // Runs after the badge text was set. For "ea" units and for zero quantities, qtyText goes
        // back to the raw string while the badge keeps the shortened text from above.
        if(items.get(position).getUom().equals("ea")) {
            holder.qtyText.setText(""+items.get(position).getQty()+"");
        }else if(items.get(position).getQty().equals("0") || items.get(position).getQty().equals("0.00") || items.get(position).getQty().equals("0.0")) {
            holder.qtyText.setText(""+items.get(position).getQty()+"");
        }else {
            // Other units with a non-zero quantity get two decimals with a leading space in both
            // views. For example, "1.5" becomes " 1.50", which is 5 characters long, while the
            // badge font size was chosen from the shorter text.
            holder.badgesText.setText(String.format(Locale.ENGLISH," %.2f", Float.valueOf("" + items.get(position).getQty())));
            holder.qtyText.setText(String.format(Locale.ENGLISH," %.2f", Float.valueOf("" + items.get(position).getQty())));
        }

        // Shows the row's hint text under the icon when tapped. The text is read from items at the
        // bind-time position when the tap happens.
        holder.hintIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                holder.hintTitle.setVisibility(View.VISIBLE);
                holder.hintTitle.setText(items.get(position).getHint());
                // Each tap starts a non-daemon Timer that hides the hint after 3000 ms and then
                // cancels itself, ending its thread. TimerTask runs on that timer thread, so the
                // view change is posted back to the UI thread.
                Timer t0 = new Timer(false );
                TimerTask mTasks = new TimerTask() {
                    public void run() {
                        t0.cancel();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                holder.hintTitle.setVisibility(View.INVISIBLE);
                            }
                        });
                    }

                };
                t0.schedule(mTasks , 3000);
            }
        });

        // Opens the product detail screen. It stores the pk in the static selectedCuisine and
        // passes every product field as a string in the fragment's arguments.
        holder.descText.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                selectedCuisine = items.get(position).getPk();

                // The cast needs the activity to be an AppCompatActivity, otherwise it throws
                // ClassCastException.
                FragmentActivity fragmentActivity = (AppCompatActivity) activity;

                // Every value is a string, including "position". "Adapter" tells the detail screen
                // which list opened it.
                Bundle bundle = new Bundle();

                bundle.putString("Title", "");
                bundle.putString("Name", items.get(position).getName());
                bundle.putString("is_available", items.get(position).getIsAvailable());
                bundle.putString("price_New", items.get(position).getPriceNew());
                bundle.putString("price_Old", items.get(position).getPriceOld());
                bundle.putString("price_Uom", items.get(position).getUom());
                bundle.putString("Url", items.get(position).getUrl());
                bundle.putString("price_onoffer", items.get(position).getOnOffer());
                bundle.putString("transition_name", ViewCompat.getTransitionName(holder.productImage));
                bundle.putString("pk", items.get(position).getPk());
                bundle.putString("on_offer", items.get(position).getOnOffer());
                bundle.putString("Favourite", items.get(position).getFavourite());
                bundle.putString("qty", items.get(position).getQty());
                bundle.putString("min_qty", items.get(position).getMinQty());
                bundle.putString("max_qty", items.get(position).getMaxQty());
                bundle.putString("hint", items.get(position).getHint());
                bundle.putString("origin", items.get(position).getOrigin());
                bundle.putString("isorganic", items.get(position).getIsOrganic());
                bundle.putString("starrating", items.get(position).getStarRating());
                bundle.putString("uom", items.get(position).getUom());
                // The detail fragment reads these keys, so a renamed key here must also be renamed
                // where the fragment reads it.
                bundle.putString("Adapter", "SearchResultsAdapter");
                bundle.putString("position","" + position);

                final Fragment fragment = ProductDetailFragment.newInstance(ViewCompat.getTransitionName(holder.productImage));

                // set Fragmentclass Arguments
                fragment.setArguments(bundle);

                // Hides the listing fragment found by tag instead of replacing it, so the list
                // keeps its state. The detail fragment is added on top and put on the back stack,
                // so Back returns to the list.
                FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
                ft.hide(fragmentActivity.getSupportFragmentManager().findFragmentByTag("ProductListingFragment"));
                ft.add(R.id.frame_container, fragment,"DepartmentProductDetailed_Fragment");
                // The product image is the shared element of the transition, matched by its
                // transition name, which is also passed in the arguments.
                ft.addSharedElement(holder.productImage, ViewCompat.getTransitionName(holder.productImage));
                ft.addToBackStack(null);
                ft.commit();

            }
        });

        // Outline star: starts adding the product to a wishlist. Without a token it asks the user
        // to sign in first.
        holder.starWhiteIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                String userName = prefs.getString("TOKEN", "0");

                // getString returns the default "0" when no token is stored, so "0" means the user
                // is not signed in.
                if (userName.equals("0")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Sign in required");
                    builder.setMessage("Please sign in to add the products");
                    builder.setPositiveButton("PROCEED TO SIGN IN", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            // Signing in starts the login activity and finishes this one, so the
                            // user does not come back to this list.
                            Intent i = new Intent(activity, Login_Activity.class);
                            activity.startActivity(i);
                            activity.finish();
                        }
                    });
                    builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }else {
                    // Id 4 routes the later wishlist callbacks to the search-results branch.
                    selectedSubCategoryId = 4;
                    // A field-by-field copy of the row goes into the static selectedCategory. It
                    // is already marked favourite so that it can replace the row once the add
                    // succeeds.
                    selectedCategory = new Product();
                    selectedCategory.setPk(items.get(position).getPk());
                    selectedCategory.setIsAvailable(items.get(position).getIsAvailable());
                    selectedCategory.setDetails(items.get(position).getDetails());
                    selectedCategory.setName(items.get(position).getName());
                    selectedCategory.setPriceNew(items.get(position).getPriceNew());
                    selectedCategory.setPriceOld(items.get(position).getPriceOld());
                    selectedCategory.setOnOffer(items.get(position).getOnOffer());
                    selectedCategory.setUom(items.get(position).getUom());
                    selectedCategory.setMaxQty(items.get(position).getMaxQty());
                    selectedCategory.setUrl(items.get(position).getUrl());
                    // The quantity comes from the displayed text, not from the model. A formatted
                    // text such as " 1.50" is stored exactly like that.
                    selectedCategory.setQty(holder.qtyText.getText().toString());
                    selectedCategory.setFavourite("true");
                    selectedCategory.setMinQty(items.get(position).getMinQty());
                    selectedCategory.setMaxQty(items.get(position).getMaxQty());
                    selectedCategory.setHint(items.get(position).getHint());
                    selectedCategory.setOrigin(items.get(position).getOrigin());
                    selectedCategory.setIsOrganic(items.get(position).getIsOrganic());
                    selectedCategory.setStarRating(items.get(position).getStarRating());

                    // These fields tell the callbacks which row to replace, which name to show and
                    // which product to send.
                    selectedCategoryId = position;
                    selectedName = items.get(position).getName();
                    selectedPk = items.get(position).getPk();
                    showWishlistSheet();
                }
            }
        });

        // Filled star: starts removing the product from wishlists. It builds the same copy with
        // favourite "false".
        holder.starBlackIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                String userName = prefs.getString("TOKEN", "0");

                if (userName.equals("0")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Sign in required");
                    builder.setMessage("Please sign in to add the products");
                    builder.setPositiveButton("PROCEED TO SIGN IN", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            Intent i = new Intent(activity, Login_Activity.class);
                            activity.startActivity(i);
                            activity.finish();
                        }
                    });
                    builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }else {
                    selectedSubCategoryId = 4;
                    selectedCategory = new Product();
                    selectedCategory.setPk(items.get(position).getPk());
                    selectedCategory.setDetails(items.get(position).getDetails());
                    selectedCategory.setIsAvailable(items.get(position).getIsAvailable());
                    selectedCategory.setName(items.get(position).getName());
                    selectedCategory.setPriceNew(items.get(position).getPriceNew());
                    selectedCategory.setPriceOld(items.get(position).getPriceOld());
                    selectedCategory.setOnOffer(items.get(position).getOnOffer());
                    selectedCategory.setUom(items.get(position).getUom());
                    selectedCategory.setMaxQty(items.get(position).getMaxQty());
                    selectedCategory.setUrl(items.get(position).getUrl());
                    selectedCategory.setQty(holder.qtyText.getText().toString());
                    selectedCategory.setFavourite("false");
                    selectedCategory.setMinQty(items.get(position).getMinQty());
                    selectedCategory.setMaxQty(items.get(position).getMaxQty());
                    selectedCategory.setHint(items.get(position).getHint());
                    selectedCategory.setOrigin(items.get(position).getOrigin());
                    selectedCategory.setIsOrganic(items.get(position).getIsOrganic());
                    selectedCategory.setStarRating(items.get(position).getStarRating());

                    selectedCategoryId = position;

                    selectedName = items.get(position).getName();
                    selectedPk = items.get(position).getPk();
                    // Fetches the wishlists that contain this product and opens the remove sheet.
                    showRemoveFromWishlist(selectedPk);
                }
            }
        });

        // Plus icon: adds one unit through addToCart once the user is signed in and a network is
        // available. busy turns away further plus or minus taps until this one finishes.
        holder.addIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // busy is set before anything else, so a double tap sends only one request. Every
                // early exit below sets it back to false.
                if(!busy) {
                    busy = true;
                    selectedPosition = position;

                    prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                    String userName = prefs.getString("TOKEN", "0");

                    if (userName.equals("0")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle("Sign in required");
                        builder.setMessage("Please sign in to add the products");
                        builder.setPositiveButton("PROCEED TO SIGN IN", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                Intent i = new Intent(activity, Login_Activity.class);
                                activity.startActivity(i);
                                activity.finish();
                            }
                        });
                        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                        // Cleared after the sign-in dialog opens, because no request will follow.
                        busy = false;

                    }else {
                        cartTotal = 0;

                        //set the selected
                        selectedPk = items.get(position).getPk();
                        // The copy leaves out the quantity. addToCart fills it in from the
                        // server's cart response.
                        selectedItem = new Product();
                        selectedItem.setPk(items.get(position).getPk());
                        selectedItem.setIsAvailable(items.get(position).getIsAvailable());
                        selectedItem.setDetails(items.get(position).getDetails());
                        selectedItem.setName(items.get(position).getName());
                        selectedItem.setPriceNew(items.get(position).getPriceNew());
                        selectedItem.setPriceOld(items.get(position).getPriceOld());
                        selectedItem.setOnOffer(items.get(position).getOnOffer());
                        selectedItem.setUom(items.get(position).getUom());
                        selectedItem.setMaxQty(items.get(position).getMaxQty());
                        selectedItem.setUrl(items.get(position).getUrl());
                        selectedItem.setFavourite(items.get(position).getFavourite());
                        selectedItem.setMinQty(items.get(position).getMinQty());
                        selectedItem.setMaxQty(items.get(position).getMaxQty());
                        selectedItem.setHint(items.get(position).getHint());
                        selectedItem.setOrigin(items.get(position).getOrigin());
                        selectedItem.setIsOrganic(items.get(position).getIsOrganic());
                        selectedItem.setStarRating(items.get(position).getStarRating());

                        // isNetworkAvailable runs first, so an offline tap shows an alert instead
                        // of waiting for the 30-second timeouts.
                        if (isNetworkAvailable()) {

                            addToCart();

                        } else {
                            busy = false;
                            View coordinatorLayout = activity.findViewById(android.R.id.content);
                            final String finalM = "No internet connection";
                            // This is the click handler, already on the UI thread, so the block
                            // runs at once.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Animation slideUp = AnimationUtils.loadAnimation(activity,R.anim.slide_up);
                                    alertLayout.startAnimation(slideUp);
                                    alertSubText.setText(finalM);
                                    alertLayout.setVisibility(View.VISIBLE);

                                    new Handler().postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            if (alertLayout.getVisibility() == View.VISIBLE) {

                                                Animation slideDown = AnimationUtils.loadAnimation(activity,R.anim.slide_down);
                                                alertLayout.startAnimation(slideDown);
                                                alertLayout.setVisibility(View.GONE);
                                            }
                                        }
                                    }, 2000);
                                }
                            });
                        }
                    }
                }
            }
        });

        // Minus icon: the same guard, sign-in check and product copy as the plus icon, but it
        // calls removeFromCart.
        holder.minusIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(!busy) {
                    busy = true;
                    selectedPosition = position;

                    prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                    String userName = prefs.getString("TOKEN", "0");

                    if (userName.equals("0")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle("Sign in required");
                        builder.setMessage("Please sign in to add the products");
                        builder.setPositiveButton("PROCEED TO SIGN IN", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                Intent i = new Intent(activity, Login_Activity.class);
                                activity.startActivity(i);
                                activity.finish();
                            }
                        });
                        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                        busy = false;
                    }else {
                        // The copy leaves out the quantity. removeFromCart fills it from the
                        // response, or sets it to "0" if no line comes back.
                        selectedPk = items.get(position).getPk();
                        selectedItem = new Product();
                        selectedItem.setPk(items.get(position).getPk());
                        selectedItem.setIsAvailable(items.get(position).getIsAvailable());
                        selectedItem.setDetails(items.get(position).getDetails());
                        selectedItem.setName(items.get(position).getName());
                        selectedItem.setPriceNew(items.get(position).getPriceNew());
                        selectedItem.setPriceOld(items.get(position).getPriceOld());
                        selectedItem.setOnOffer(items.get(position).getOnOffer());
                        selectedItem.setUom(items.get(position).getUom());
                        selectedItem.setMaxQty(items.get(position).getMaxQty());
                        selectedItem.setUrl(items.get(position).getUrl());
                        selectedItem.setFavourite(items.get(position).getFavourite());
                        selectedItem.setMinQty(items.get(position).getMinQty());
                        selectedItem.setMaxQty(items.get(position).getMaxQty());
                        selectedItem.setHint(items.get(position).getHint());
                        selectedItem.setOrigin(items.get(position).getOrigin());
                        selectedItem.setIsOrganic(items.get(position).getIsOrganic());
                        selectedItem.setStarRating(items.get(position).getStarRating());

                        if (isNetworkAvailable()) {

                            removeFromCart();

                        } else {
                            busy = false;
                            View coordinatorLayout = activity.findViewById(android.R.id.content);
                            final String finalM = "No internet connection";
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Animation slideUp = AnimationUtils.loadAnimation(activity,R.anim.slide_up);
                                    alertLayout.startAnimation(slideUp);
                                    alertSubText.setText(finalM);
                                    alertLayout.setVisibility(View.VISIBLE);

                                    new Handler().postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            if (alertLayout.getVisibility() == View.VISIBLE) {

                                                Animation slideDown = AnimationUtils.loadAnimation(activity,R.anim.slide_down);
                                                alertLayout.startAnimation(slideDown);
                                                alertLayout.setVisibility(View.GONE);
                                            }
                                        }
                                    }, 2000);
                                }
                            });
                        }
                    }
                }
            }
        });

        holder.qtyText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            }
        });

        // Image taps open the detail screen in the same way as name taps, with the image as the
        // shared element.
        holder.productImage.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                selectedCuisine = items.get(position).getPk();

                FragmentActivity fragmentActivity = (AppCompatActivity) activity;

                Bundle bundle = new Bundle();

                bundle.putString("Title", "");
                bundle.putString("Name", items.get(position).getName());
                bundle.putString("is_available", items.get(position).getIsAvailable());
                bundle.putString("price_New", items.get(position).getPriceNew());
                bundle.putString("price_Old", items.get(position).getPriceOld());
                bundle.putString("price_Uom", items.get(position).getUom());
                bundle.putString("Url", items.get(position).getUrl());
                bundle.putString("price_onoffer", items.get(position).getOnOffer());
                bundle.putString("transition_name", ViewCompat.getTransitionName(holder.productImage));
                bundle.putString("pk", items.get(position).getPk());
                bundle.putString("on_offer", items.get(position).getOnOffer());
                bundle.putString("Favourite", items.get(position).getFavourite());
                bundle.putString("qty", items.get(position).getQty());
                bundle.putString("min_qty", items.get(position).getMinQty());
                bundle.putString("max_qty", items.get(position).getMaxQty());
                bundle.putString("hint", items.get(position).getHint());
                bundle.putString("origin", items.get(position).getOrigin());
                bundle.putString("isorganic", items.get(position).getIsOrganic());
                bundle.putString("starrating", items.get(position).getStarRating());
                bundle.putString("uom", items.get(position).getUom());
                bundle.putString("Adapter", "SearchResultsAdapter");
                bundle.putString("position","" + position);

                final Fragment fragment = ProductDetailFragment.newInstance(ViewCompat.getTransitionName(holder.productImage));

                // set Fragmentclass Arguments
                fragment.setArguments(bundle);

                FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
                ft.hide(fragmentActivity.getSupportFragmentManager().findFragmentByTag("ProductListingFragment"));
                ft.add(R.id.frame_container, fragment,"DepartmentProductDetailed_Fragment");
                ft.addSharedElement(holder.productImage, ViewCompat.getTransitionName(holder.productImage));
                ft.addToBackStack(null);
                ft.commit();

            }
        });

    }

    /**
     * Sends a POST with an empty JSON object for the selected product to the cart-add URL. On 200
     * or 201 it reads the product's new quantity and the subtotal from the returned cart, replaces
     * the row, clears busy and refreshes the badges. Other statuses clear busy and show the
     * server's message.
     */
    public void addToCart() {

        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

        HttpUrl.Builder builder = HttpUrl.parse(API_URL_CART_ADD).newBuilder();
        // Builds "<pk>/" as in removeFromCart, so the URL ends in a slash.
        builder.addPathSegments(selectedPk+"/");
        HttpUrl url = builder.build();

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();

                // Request customization: add request headers
                Request.Builder requestBuilder = original.newBuilder();
                requestBuilder.method(original.method(), original.body());
                requestBuilder.addHeader("Authorization", "Token " + prefs.getString("TOKEN", "0"));
                Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        });

        clientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        clientBuilder.readTimeout(30, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(30, TimeUnit.SECONDS);

        OkHttpClient client = clientBuilder.build();


        JSONObject postdata = new JSONObject();

        //Creating the RequestBody object
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),postdata.toString());

        Request.Builder builder4 = new Request.Builder();
        builder4.url(url);
        // post() with the empty JSON body. The server's reply, not the request, decides the new
        // quantity.
        builder4.post(requestBody);
        builder4.addHeader("Accept", "application/json");
        builder4.addHeader("Content-Type", "application/json");

        //Preparing Call instance for callback
        client.newCall(builder4.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String mMessage = String.valueOf(e.getMessage());
                Log.w("failure Response", mMessage);
                View coordinatorLayout = activity.findViewById(android.R.id.content);
                if(mMessage.equals("Unable to resolve host \"www.market.example\": No address associated with hostname")) {
                    mMessage = "Check your internet connection";
                }

                final String finalMessage = mMessage;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        busy = false;
                    }
                });
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation slideUp = AnimationUtils.loadAnimation(activity,R.anim.slide_up);
                        alertLayout.startAnimation(slideUp);
                        alertSubText.setText(finalMessage);
                        alertLayout.setVisibility(View.VISIBLE);

                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (alertLayout.getVisibility() == View.VISIBLE) {

                                    Animation slideDown = AnimationUtils.loadAnimation(activity,R.anim.slide_down);
                                    alertLayout.startAnimation(slideDown);
                                    alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response r) throws IOException {
                String mMessage = r.body().string();
                // Only 200 and 201 are parsed. Other statuses go to the alert at the end.
                if (r.code() == 200 || r.code() == 201) {

                    try {

                        JSONObject jObj = new JSONObject(mMessage);

                        cartLines = new ArrayList<>();

                        JSONArray cartItems = jObj.getJSONArray("lines");
                        String subTotal = jObj.getString("subtotal_after_discounts");
                        for (int j = 0; j < cartItems.length(); j++) {

                            JSONObject cIndex = cartItems.getJSONObject(j);
                            JSONObject productsIndex1 = cIndex.getJSONObject("product");

                            // The matching line's "quantity" string is copied into selectedItem.
                            // Other lines only affect the line count used for the badges.
                            if(selectedPk.equals(productsIndex1.getString("pk"))) {
                                selectedItem.setQty(cIndex.getString("quantity"));
                            }
                        }

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The row is replaced before busy is cleared, so a quick
                                    // second tap already sees the updated model.
                                    replaceItem(selectedPosition, selectedItem);

                                    busy = false;
                                SplashActivity.sharedInstance.setCartQuantity(selectedPk, selectedItem.getQty());
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    ((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
                                } else {
                                    //deprecated in API 26
                                    ((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
                                }

                                SplashActivity.sharedInstance.setCartQuantity(selectedPk, selectedItem.getQty());
                                // minimumOrderAmount is the threshold. With a minimum of 50, the
                                // add that first takes the subtotal from 45 to 52 only sets the
                                // flag, and shows no alert. A later add at 52 or more finds the
                                // flag set and shows the success alert. Any add that leaves the
                                // subtotal below 50 clears the flag and shows the alert.
                                if (Double.valueOf(subTotal) >= minimumOrderAmount) {
                                    if (!isFilterApplied) {
                                        isFilterApplied = true;
                                    } else {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                isFilterApplied = true;
                                                Animation slideUp = AnimationUtils.loadAnimation(activity,R.anim.slide_up);
                                                alertLayout.startAnimation(slideUp);
                                                alertSubText.setText("Successfully added to cart");
                                                alertLayout.setVisibility(View.VISIBLE);

                                                new Handler().postDelayed(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        if (alertLayout.getVisibility() == View.VISIBLE) {

                                                            Animation slideDown = AnimationUtils.loadAnimation(activity,R.anim.slide_down);
                                                            alertLayout.startAnimation(slideDown);
                                                            alertLayout.setVisibility(View.GONE);
                                                        }
                                                    }
                                                }, 2000);
                                            }
                                        });
                                    }
                                } else {
                                    // Below the minimum the flag is cleared, and the success alert
                                    // is shown on every add.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            isFilterApplied = false;
                                            Animation slideUp = AnimationUtils.loadAnimation(activity,R.anim.slide_up);
                                            alertLayout.startAnimation(slideUp);
                                            alertSubText.setText("Successfully added to cart");
                                            alertLayout.setVisibility(View.VISIBLE);

                                            new Handler().postDelayed(new Runnable() {

                                                @Override
                                                public void run() {
                                                    if (alertLayout.getVisibility() == View.VISIBLE) {

                                                        Animation slideDown = AnimationUtils.loadAnimation(activity,R.anim.slide_down);
                                                        alertLayout.startAnimation(slideDown);
                                                        alertLayout.setVisibility(View.GONE);
                                                    }
                                                }
                                            }, 2000);
                                        }
                                    });
                                }
                                } catch (JsonSyntaxException m) {}
                                // The line count is saved under "cartcount" in the same prefs file
                                // that removeFromCart writes.
                                SharedPreferences pre = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = pre.edit();
                                editor.putString("cartcount", "" + cartItems.length());
                                editor.apply();

                                // Bounces the home cart badge for 500 ms with an accelerating
                                // interpolator, to show that the count changed.
                                final AnimationBuilder builder = ViewAnimator.animate(cartBadge1);
                                builder.bounce();
                                final ViewAnimator animatorSet = builder.accelerate();
                                animatorSet.duration(500);
                                animatorSet.start();


                                // With at least one line, all four badges show the line count. An
                                // empty cart hides the search and notification badges.
                                if(cartItems.length() > 0) {
                                    badgeText.setText("" + cartItems.length());
                                    badgeText.setVisibility(View.VISIBLE);

                                    notificationBadge.setVisibility(View.VISIBLE);
                                    cartBadge.setVisibility(View.VISIBLE);
                                    cartBadge1.setVisibility(View.VISIBLE);
                                    notificationBadge.setText("" + cartItems.length());

                                    cartBadge.setText("" + cartItems.length());
                                    cartBadge1.setText("" + cartItems.length());


                                } else {
                                    badgeText.setVisibility(View.GONE);
                                    notificationBadge.setVisibility(View.GONE);
                                    cartBadge.setVisibility(View.VISIBLE);
                                    cartBadge1.setVisibility(View.VISIBLE);
                                }
                            }
                        });

                    } catch (JSONException e) {
                        // JSON error
                        Log.e("", "error in getting response get request with query string okhttp");
                    }

                } else {
                    // The failure body is shown after the brackets are stripped, as in
                    // removeFromWishlist. busy is cleared first so the user can retry.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            busy = false;
                            Animation slideUp = AnimationUtils.loadAnimation(activity,R.anim.slide_up);
                            alertLayout.startAnimation(slideUp);
                            // For example, ["Out of stock"] is shown as "Out of stock" with its
                            // quotes.
                            alertSubText.setText(mMessage.replaceAll("[\\[\\](){}]",""));
                            alertLayout.setVisibility(View.VISIBLE);

                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    if (alertLayout.getVisibility() == View.VISIBLE) {

                                        Animation slideDown = AnimationUtils.loadAnimation(activity,R.anim.slide_down);
                                        alertLayout.startAnimation(slideDown);
                                        alertLayout.setVisibility(View.GONE);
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
     * Adds the selected product to the wishlist picked in the add sheet, through a POST to the
     * same add endpoint as addProductToWishlist. On 200 or 204 it closes the sheet and replaces
     * the row with selectedCategory, which carries favourite "true", so the star turns filled.
     */
    public void addWishlistItem() {

        progressDialog = new ProgressDialogHelper();
        progressDialog.showProgressWithMessage(activity,"");
        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

        HttpUrl.Builder builder = HttpUrl.parse(API_URL_WISHLIST_ADDPRODUCT).newBuilder();
        // wishlistPk was set just before this call by the add icon's handler, from the
        // WishlistAdapter entry at WishlistAdapter.selectedPosition.
        builder.addPathSegments(wishlistPk + "/products/" + selectedPk+"/");
        HttpUrl url = builder.build();

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();

                // Request customization: add request headers
                Request.Builder requestBuilder = original.newBuilder();
                requestBuilder.method(original.method(), original.body());
                requestBuilder.addHeader("Authorization", "Token " + prefs.getString("TOKEN", "0"));
                Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        });

        clientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        clientBuilder.readTimeout(30, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(30, TimeUnit.SECONDS);

        OkHttpClient client = clientBuilder.build();


        JSONObject postdata = new JSONObject();

        //Creating the RequestBody object
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),postdata.toString());

        Request.Builder builder4 = new Request.Builder();
        builder4.url(url);
        builder4.method("POST", requestBody);
        builder4.post(requestBody);
        builder4.addHeader("Accept", "application/json");
        builder4.addHeader("Content-Type", "application/json");

        //Preparing Call instance for callback
        client.newCall(builder4.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String mMessage = String.valueOf(e.getMessage());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.getDialog().dismiss();
                    }
                });
                Log.w("failure Response", mMessage);
                View coordinatorLayout = activity.findViewById(android.R.id.content);
                if(mMessage.equals("Unable to resolve host \"www.grocer.example\": No address associated with hostname")) {
                    mMessage = "Check your internet connection";
                }

                final String finalMessage = mMessage;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation slideUp = AnimationUtils.loadAnimation(activity,R.anim.slide_up);
                        alertLayout.startAnimation(slideUp);
                        alertSubText.setText(finalMessage);
                        alertLayout.setVisibility(View.VISIBLE);

                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (alertLayout.getVisibility() == View.VISIBLE) {

                                    Animation slideDown = AnimationUtils.loadAnimation(activity,R.anim.slide_down);
                                    alertLayout.startAnimation(slideDown);
                                    alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response r) throws IOException {
                String mMessage = r.body().string();
                View coordinatorLayout = activity.findViewById(android.R.id.content);
                // 201 is not treated as success here.
                if (r.code() == 200 || r.code() == 204) {

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.getDialog().dismiss();
                            bottomSheet.cancel();
                            // Uses the row and copy stored in the ViewPager_Activity statics by
                            // the star tap.
                            replaceItem(ViewPager_Activity.selectedCategoryId,ViewPager_Activity.selectedCategory);

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Animation slideUp = AnimationUtils.loadAnimation(activity,R.anim.slide_up);
                                    alertLayout.startAnimation(slideUp);
                                    alertSubText.setText("Successfully added to cart");
                                    alertLayout.setVisibility(View.VISIBLE);

                                    new Handler().postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            if (alertLayout.getVisibility() == View.VISIBLE) {

                                                Animation slideDown = AnimationUtils.loadAnimation(activity,R.anim.slide_down);
                                                alertLayout.startAnimation(slideDown);
                                                alertLayout.setVisibility(View.GONE);
                                            }
                                        }
                                    }, 2000);
                                }
                            });
                        }
                    });

                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.getDialog().dismiss();
                        }
                    });
                    // Non-success statuses close the sheet and show "Something went wrong!".
                    bottomSheet.cancel();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Animation slideUp = AnimationUtils.loadAnimation(activity,R.anim.slide_up);
                            alertLayout.startAnimation(slideUp);
                            alertSubText.setText("Something went wrong!");
                            alertLayout.setVisibility(View.VISIBLE);

                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    if (alertLayout.getVisibility() == View.VISIBLE) {

                                        Animation slideDown = AnimationUtils.loadAnimation(activity,R.anim.slide_down);
                                        alertLayout.startAnimation(slideDown);
                                        alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);
                        }
                    });
                }
            }
        });
    }

    //Wishlist fetching

    public void showRemoveFromWishlist(String arrayPosition) {
        // Opens the remove sheet. It fetches the first page of up to 10 wishlists for the product
        // whose pk is given, keeps the ones that are editable and contain it, and shows them with
        // WishlistAdapter3. If none qualify, it shows an error alert instead.
        progressDialog = new ProgressDialogHelper();
        progressDialog.showProgressWithMessage(activity,"");
        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        HttpUrl.Builder builder = HttpUrl.parse(API_URL_PRODUCT_DETAILED).newBuilder();
        // OkHttp keeps path and query apart, so adding the query before the path still gives
        // ".../<pk>/wishlists?page=1&page_size=10".
        builder.addQueryParameter("page", "1");
        builder.addPathSegments(arrayPosition+"/wishlists");
        builder.addQueryParameter("page_size", "10");

        HttpUrl url = builder.build();

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();

                // Request customization: add request headers
                Request.Builder requestBuilder = original.newBuilder();
                requestBuilder.method(original.method(), original.body());
                requestBuilder.addHeader("Authorization", "Token " + prefs.getString("TOKEN", "0"));
                Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        });

        clientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        clientBuilder.readTimeout(30, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(30, TimeUnit.SECONDS);

        OkHttpClient client = clientBuilder.build();

        Request.Builder builder4 = new Request.Builder();
        builder4.url(url);
        builder4.addHeader("Accept", "application/json");
        builder4.addHeader("Content-Type", "application/json");

        //Preparing Call instance for callback
        client.newCall(builder4.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String mMessage = String.valueOf(e.getMessage());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.getDialog().dismiss();
                    }
                });
                Log.w("failure Response", mMessage);
                View coordinatorLayout = activity.findViewById(android.R.id.content);

                if(mMessage.equals("Unable to resolve host \"www.grocer.example\": No address associated with hostname")) {
                    mMessage = "Check your internet connection";
                }

                final String finalMessage = mMessage;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation slideUp = AnimationUtils.loadAnimation(activity,R.anim.slide_up);
                        alertLayout.startAnimation(slideUp);
                        alertSubText.setText(finalMessage);
                        alertLayout.setVisibility(View.VISIBLE);

                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (alertLayout.getVisibility() == View.VISIBLE) {

                                    Animation slideDown = AnimationUtils.loadAnimation(activity,R.anim.slide_down);
                                    alertLayout.startAnimation(slideDown);
                                    alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response r) throws IOException {
                String mMessage = r.body().string();
                // 200 and 201 count as success. Other statuses dismiss the progress dialog and
                // show a generic error.
                if (r.code() == 200 || r.code() == 201) {
                    try {

                        JSONObject jObj = new JSONObject(mMessage);
                        JSONArray books = jObj.getJSONArray("results");

                        wishlists = new ArrayList<>();

                        for (int i = 0; i < books.length(); i++) {
                            JSONObject listIndex = books.getJSONObject(i);
                            // is_allowed_to_edit must be exactly "true", while is_inside is
                            // compared ignoring case. Wishlists that fail either test are left out
                            // of the sheet.
                            if(listIndex.getString("is_allowed_to_edit").equals("true")) {
                                if(listIndex.getString("is_inside").equalsIgnoreCase("true")) {
                                    WishlistItem wishlistItem = new WishlistItem();

                                    wishlistItem.setPk(listIndex.getString("pk"));
                                    wishlistItem.setName(listIndex.getString("name"));
                                    wishlistItem.setProductsCount(listIndex.getString("products_count"));
                                    wishlistItem.setIsInside(listIndex.getString("is_inside"));
                                    wishlistItem.setAllowedToEdit(listIndex.getString("is_allowed_to_edit"));
                                    // The participant count is the length of the "participants"
                                    // array, stored as a string.
                                    wishlistItem.setParticipantsCount("" + listIndex.getJSONArray("participants").length());

                                    wishlists.add(wishlistItem);
                                }
                            }
                        }

                        // Built on the UI thread because it creates a dialog and views.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.getDialog().dismiss();
                                // If no editable wishlist contains the product, no sheet opens and
                                // the technical-error alert is shown.
                                if(wishlists.size() > 0) {
                                    bottomSheet = new BottomSheetDialog(activity);
                                    bottomSheet.setContentView(R.layout.wishremovelayout);
                                    addWishIcon = (ImageView) bottomSheet.findViewById(R.id.img_add_wish);

                                    prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

                                    removeButton = (MaterialButton) bottomSheet.findViewById(R.id.send);
                                    // The remove button sends one removeFromWishlist request per
                                    // ticked id, each with its own wishlistPk, and then shows a
                                    // single "removed" alert.
                                    removeButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            for(int i=0 ; i<WishlistAdapter3.selectedIds.size() ; i++ ){
                                                progressDialog = new ProgressDialogHelper();
                                                progressDialog.showProgressWithMessage(activity,"");
                                                selectedSubCategoryId = 4;
                                                // Set right before the call. removeFromWishlist
                                                // builds its URL before it returns, so the next loop
                                                // pass can overwrite the field safely.
                                                wishlistPk = WishlistAdapter3.selectedIds.get(i).toString();
                                                removeFromWishlist();

                                                bottomSheet.dismiss();
                                                progressDialog.getDialog().dismiss();
                                            }
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {

                                                    Animation slideUp = AnimationUtils.loadAnimation(activity,R.anim.slide_up);
                                                    alertLayout.startAnimation(slideUp);
                                                    alertSubText.setText(selectedName+" has been removed from your Wishlists");
                                                    alertLayout.setVisibility(View.VISIBLE);

                                                    new Handler().postDelayed(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            if (alertLayout.getVisibility() == View.VISIBLE) {

                                                                Animation slideDown = AnimationUtils.loadAnimation(activity,R.anim.slide_down);
                                                                alertLayout.startAnimation(slideDown);
                                                                alertLayout.setVisibility(View.GONE);
                                                            }
                                                        }
                                                    }, 2000);
                                                }
                                            });

                                        }
                                    });

                                    bottomSheetList = (ListView) bottomSheet.findViewById(R.id.listViewBtmSheet);

                                    // removeFromWishlist compares this adapter's count with
                                    // WishlistAdapter3.selectedIds to decide whether the product
                                    // stays favourite.
                                    removeAdapter = new WishlistAdapter3(activity, wishlists,activity);
                                    bottomSheetList.setAdapter(removeAdapter);
                                    if(wishlists.size() > 0) {
                                        //adjust list height in bottomsheet dialog
                                        fixListHeight(bottomSheetList);
                                        // The sheet is resized, expanded to full height and only
                                        // then shown, so it opens fully.
                                        expandBottomSheet(bottomSheet);
                                        bottomSheet.show();
                                    }

                                } else {
                                    activity.findViewById(android.R.id.content);
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Animation slideUp = AnimationUtils.loadAnimation(activity,R.anim.slide_up);
                                            alertLayout.startAnimation(slideUp);
                                            alertSubText.setText("Sorry, cannot perform the requested action due to technical error!");
                                            alertLayout.setVisibility(View.VISIBLE);

                                            new Handler().postDelayed(new Runnable() {

                                                @Override
                                                public void run() {
                                                    if (alertLayout.getVisibility() == View.VISIBLE) {

                                                        Animation slideDown = AnimationUtils.loadAnimation(activity,R.anim.slide_down);
                                                        alertLayout.startAnimation(slideDown);
                                                        alertLayout.setVisibility(View.GONE);
                                                    }
                                                }
                                            }, 2000);
                                        }
                                    });
                                }
                            }
                        });

                    } catch (JSONException e) {
                        // JSON error
                        Log.e("", "error in getting response get request with query string okhttp");
                    }

                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.getDialog().dismiss();
                            Animation slideUp = AnimationUtils.loadAnimation(activity,R.anim.slide_up);
                            alertLayout.startAnimation(slideUp);
                            alertSubText.setText("Something went wrong!");
                            alertLayout.setVisibility(View.VISIBLE);

                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    if (alertLayout.getVisibility() == View.VISIBLE) {

                                        Animation slideDown = AnimationUtils.loadAnimation(activity,R.anim.slide_down);
                                        alertLayout.startAnimation(slideDown);
                                        alertLayout.setVisibility(View.GONE);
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
     * Opens the add sheet. It fetches the first page of up to 10 of the user's wishlists and lists
     * them with WishlistAdapter. The sheet lets the user create a wishlist, add the product to the
     * highlighted one, or add it to every ticked one.
     */
    public void showWishlistSheet() {
        progressDialog = new ProgressDialogHelper();
        progressDialog.showProgressWithMessage(activity,"");
        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

        // Unlike the remove flow, the list is not filtered by the product, and every returned
        // wishlist is shown.
        HttpUrl.Builder builder = HttpUrl.parse(API_URL_WISHLIST).newBuilder();
        builder.addQueryParameter("page", "1");
        builder.addQueryParameter("page_size", "10");

        HttpUrl url = builder.build();

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();

                // Request customization: add request headers
                Request.Builder requestBuilder = original.newBuilder();
                requestBuilder.method(original.method(), original.body());
                requestBuilder.addHeader("Authorization", "Token " + prefs.getString("TOKEN", "0"));
                Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        });

        clientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        clientBuilder.readTimeout(30, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(30, TimeUnit.SECONDS);

        OkHttpClient client = clientBuilder.build();

        Request.Builder builder4 = new Request.Builder();
        builder4.url(url);
        builder4.addHeader("Accept", "application/json");
        builder4.addHeader("Content-Type", "application/json");

        //Preparing Call instance for callback
        client.newCall(builder4.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String mMessage = String.valueOf(e.getMessage());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.getDialog().dismiss();
                    }
                });
                Log.w("failure Response", mMessage);
                View coordinatorLayout = activity.findViewById(android.R.id.content);

                if(mMessage.equals("Unable to resolve host \"www.grocer.example\": No address associated with hostname")) {
                    mMessage = "Check your internet connection";
                }

                final String finalMessage = mMessage;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation slideUp = AnimationUtils.loadAnimation(activity,R.anim.slide_up);
                        alertLayout.startAnimation(slideUp);
                        alertSubText.setText(finalMessage);
                        alertLayout.setVisibility(View.VISIBLE);

                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (alertLayout.getVisibility() == View.VISIBLE) {

                                    Animation slideDown = AnimationUtils.loadAnimation(activity,R.anim.slide_down);
                                    alertLayout.startAnimation(slideDown);
                                    alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response r) throws IOException {
                String mMessage = r.body().string();
                // Only 200 and 201 count as success. Any non-success status only dismisses the
                // progress dialog.
                if (r.code() == 200 || r.code() == 201) {
                    try {

                        JSONObject jObj = new JSONObject(mMessage);
                        JSONArray books = jObj.getJSONArray("results");

                        wishlists = new ArrayList<>();

                        // Every result becomes a row. pk, name, products_count, is_allowed_to_edit
                        // and participants are read from each, and a missing field throws
                        // JSONException, which is only logged, so the progress dialog stays open.
                        for (int i = 0; i < books.length(); i++) {
                            JSONObject listIndex = books.getJSONObject(i);

                            WishlistItem wishlistItem = new WishlistItem();

                            wishlistItem.setPk(listIndex.getString("pk"));
                            wishlistItem.setName(listIndex.getString("name"));
                            wishlistItem.setProductsCount(listIndex.getString("products_count"));
                            wishlistItem.setAllowedToEdit(listIndex.getString("is_allowed_to_edit"));
                            wishlistItem.setParticipantsCount(""+listIndex.getJSONArray("participants").length());

                            wishlists.add(wishlistItem);
                        }

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The sheet is recreated each time, replacing the static
                                // bottomSheet and all the view fields taken from it below.
                                progressDialog.getDialog().dismiss();
                                bottomSheet = new BottomSheetDialog(activity);
                                bottomSheet.setContentView(R.layout.wishlayout);
                                createWishIcon = (ImageView) bottomSheet.findViewById(R.id.img_create_wish);
                                addWishIcon = (ImageView) bottomSheet.findViewById(R.id.img_add_wish);
                                createButton = (MaterialButton) bottomSheet.findViewById(R.id.send);
                                wishNameEdit = (EditText) bottomSheet.findViewById(R.id.edt_names);

                                prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

                                // The text watcher and the two icon handlers decide between
                                // creating and adding: typed text leads to createWishlist, an
                                // empty field leads to addWishlistItem.
                                wishNameEdit.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                    }

                                    @Override
                                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                        // Any text shows the create icon, and an empty field shows
                                        // the add icon. For example, typing "a" swaps the add icon
                                        // for the create icon.
                                        if (charSequence.length() > 0) {

                                            addWishIcon.setVisibility(View.GONE);
                                            createWishIcon.setVisibility(View.VISIBLE);

                                        } else if(charSequence.length() == 0) {
                                            addWishIcon.setVisibility(View.VISIBLE);
                                            createWishIcon.setVisibility(View.GONE);
                                        }
                                    }

                                    @Override
                                    public void afterTextChanged(Editable editable) {

                                    }
                                });

                                // The length check stops an empty name from being sent, even if
                                // the icon is still visible.
                                createWishIcon.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if(wishNameEdit.getText().toString().length()>0) {
                                            createWishlist();
                                        }
                                    }
                                });

                                // Adds to the highlighted wishlist only when the name field is
                                // empty and WishlistAdapter has at least one wishlist. Otherwise
                                // the tap does nothing.
                                addWishIcon.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if(wishNameEdit.getText().toString().equals("") && !WishlistAdapter.wishlists.isEmpty()) {
                                            wishlistPk = WishlistAdapter.wishlists.get(WishlistAdapter.selectedPosition).getPk();
                                            addWishlistItem();
                                        }
                                    }
                                });

                                // The send button calls addProductToWishlist once for each
                                // wishlist ticked in WishlistAdapter.selectedIds, then shows one
                                // "added" alert.
                                createButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        for(int i=0 ; i<WishlistAdapter.selectedIds.size() ; i++ ){
                                            progressDialog = new ProgressDialogHelper();
                                            progressDialog.showProgressWithMessage(activity,"");
                                            selectedSubCategoryId = 4;
                                            // Set right before each call. addProductToWishlist
                                            // builds its URL synchronously, so each request keeps
                                            // its own id.
                                            wishlistPk = WishlistAdapter.selectedIds.get(i).toString();
                                            addProductToWishlist();

                                            bottomSheet.dismiss();
                                            progressDialog.getDialog().dismiss();
                                        }

                                        activity.findViewById(android.R.id.content);
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                    Animation slideUp = AnimationUtils.loadAnimation(activity,R.anim.slide_up);
                                                    alertLayout.startAnimation(slideUp);
                                                    alertSubText.setText(selectedName+" has been added to your Wishlists");
                                                    alertLayout.setVisibility(View.VISIBLE);

                                                    new Handler().postDelayed(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            if (alertLayout.getVisibility() == View.VISIBLE) {

                                                                Animation slideDown = AnimationUtils.loadAnimation(activity,R.anim.slide_down);
                                                                alertLayout.startAnimation(slideDown);
                                                                alertLayout.setVisibility(View.GONE);
                                                            }
                                                        }
                                                    }, 2000);

                                            }
                                        });

                                    }
                                });

                                bottomSheetList = (ListView) bottomSheet.findViewById(R.id.listViewBtmSheet);

                                // The adapter gets the freshly built list. The add icon's handler
                                // reads WishlistAdapter.wishlists and
                                // WishlistAdapter.selectedPosition, which are static.
                                wishlistAdapter = new WishlistAdapter(activity, wishlists,activity);
                                bottomSheetList.setAdapter(wishlistAdapter);
                                // Resized only when there are rows. The sheet is expanded and
                                // shown either way.
                                if(wishlists.size() > 0) {
                                    //adjust list height in bottomsheet dialog
                                    fixListHeight(bottomSheetList);
                                }
                                expandBottomSheet(bottomSheet);
                                bottomSheet.show();
                            }
                        });

                    } catch (JSONException e) {
                        // JSON error
                        Log.e("", "error in getting response get request with query string okhttp");
                    }

                } else {
                    // A non-success status only dismisses the progress dialog, and no sheet or
                    // alert appears.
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
     * Returns true as soon as Wi-Fi, mobile or the active network reports connected, checked in
     * that order, and false if none does.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) activity.getSystemService(Activity.CONNECTIVITY_SERVICE);

        // getNetworkInfo can return null, for example on a device without that radio, so each
        // result is null-checked before it is used.
        NetworkInfo networkInfoWiFi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfoWiFi != null && networkInfoWiFi.isConnected()) {
            return true;
        }

        NetworkInfo networkInfoMobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (networkInfoMobile != null && networkInfoMobile.isConnected()) {
            return true;
        }

        // The active network covers transports other than Wi-Fi and mobile, such as Ethernet.
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Every row uses the same card layout, so viewType is not used.
     */
    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Passing parent gives the card correct layout params. attachToRoot is false because
        // RecyclerView attaches the view itself.
        View view = inflater.inflate(R.layout.cartitem, parent, false);
        ProductViewHolder holder = new ProductViewHolder(view);

        return holder;

    }
}
