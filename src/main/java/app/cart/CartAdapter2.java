/*
 * Shows cart products in a ListView, one row per Product, and runs the network calls that a tap on
 * a row starts. The plus and minus buttons step the quantity by the product's min quantity, swap
 * in a copy of the row, record the value through SplashActivity.sharedInstance, then post to the
 * cart-add or cart-remove endpoint; each reply rewrites the saved cart count and the badges on
 * several screens. The two star buttons open bottom sheets that add the product to wishlists,
 * create a wishlist or remove the product from wishlists. Much of the state is static and shared
 * with other screens: selectedProductPk, baseUrl and bottomSheet here, plus
 * ViewPager_Activity.selectedSubCategoryId, selectedCategoryId and selectedCategory, which must be
 * set before removeFromCart or addProductToCart runs because their success handlers branch on
 * them. Each request goes through an OkHttp client whose interceptor adds the token header, and
 * results are reported in ViewPager_Activity.alertLayout for two seconds.
 */
package app.cart;

import JavaClasses.ApiUrls;
import JavaClasses.ProgressDialogHelper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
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
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.SplashActivity;
import com.soltelio.choithramsnew.ViewPager_Activity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;

import app.recipes.HomeFragment;
import app.recipes.ProductDetailFragment;
import app.recipes.ProductGridFragment2;
import app.recipes.DealsFragment;
import app.recipes.ProductListFragment2;
import app.recipes.ProductListFragment3;
import app.recipes.SearchResultsFragment;
import app.recipes.WishlistFragment2;

import models.CartItem;
import models.Product;
import models.WishlistItem;

import androidx.core.view.ViewCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;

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
 * BaseAdapter over the List<Product> it is given, kept by reference and not copied, so
 * replaceItem, updateItem and appendItems change the caller's list in place. Rows are built in
 * getView. Everything else here is request code that the row buttons trigger, each call with its
 * own client and its own callbacks.
 */
public class CartAdapter2 extends BaseAdapter {
    /**
     * Static, so building a new adapter replaces the inflater used by every instance of this
     * class; it is set from the context in the constructor and read only in getView.
     */
    private static LayoutInflater inflater = null;
    Activity activity;
    List<Product> cartItems;
    /**
     * Replaced, never appended to, by each wishlist fetch and by createWishlist. The sheet
     * adapters are built on the list that is current when the sheet opens.
     */
    List<WishlistItem> wishlists;
    /**
     * Adapters of the add sheet and the removal sheet. createWishlist inserts its new list into
     * wishAdapter, so showWishlistSheet must have set it first.
     */
    WishlistAdapter wishAdapter;
    WishlistAdapter3 removeAdapter;
    /**
     * List inside whichever wishlist sheet opened last; createWishlist resizes it after inserting
     * a row.
     */
    ListView listView;
    private Context context;
    /**
     * Pk of the row last tapped by a star, plus or minus button. It is the path segment of the
     * cart-add and cart-remove calls, the product part of the wishlist-add URL, and the value that
     * removeFromCart and addProductToCart use when selectedSubCategoryId is 9.
     */
    public static String selectedProductPk="";
    List<CartItem> cartLines;
    public static String selectedProductName;
    /**
     * Working quantity for the plus and minus handlers. Each tap resets it and reloads it from the
     * row, so no value carries over from one tap to the next.
     */
    double currentQuantity=0;
    /**
     * Static and replaced by each method that shows a spinner. The callbacks dismiss whatever
     * instance the field holds when they run, so overlapping calls share one handle.
     */
    private static ProgressDialogHelper progressDialog;
    /**
     * Set again by each request method just before its client is built. The interceptor reads
     * TOKEN from it when the request is actually sent.
     */
    SharedPreferences prefs;
    /**
     * Only removeFromCart writes this field. The other request methods build their URL in a local
     * variable of the same name.
     */
    HttpUrl requestUrl;
    /**
     * Static pk of the wishlist that the next wishlist call targets. The add, send and remove
     * handlers set it just before they call addToCart, addProductToCart or removeFromCart.
     */
    public static String baseUrl;
    /**
     * Views of the add sheet, set in showWishlistSheet. createWishlist and the text watcher read
     * them later, so they must not be used before that sheet has opened.
     */
    EditText nameEditText;
    MaterialButton sendButton,removeSendButton;
    ImageView createWishButton,addWishButton;
    /**
     * Static so that removeFromCart and addProductToCart can close it through
     * CartAdapter2.bottomSheet when the id is 9. showWishlists and showWishlistSheet each replace
     * it with a new dialog.
     */
    public static BottomSheetDialog bottomSheet;
    private RequestManager imageLoader = null;

    /**
     * Uses the given list as the adapter's data and also stores it in
     * ViewPager_Activity.categories, so both names refer to one list. The activity is kept for
     * UI-thread posts, dialogs and fragment transactions; the context is used for the inflater,
     * the connectivity check and Glide. A first bottom sheet is created here, so bottomSheet is
     * not null before any star is tapped.
     */
    public CartAdapter2(Context context, List<Product> cartItems, Activity activity) {
        this.cartItems=cartItems;
        ViewPager_Activity.categories=cartItems;
        this.context = context;
        this.activity=activity;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        bottomSheet=new BottomSheetDialog(this.activity);
        if (imageLoader == null)
            imageLoader = Glide.with(this.context);
    }

    /**
     * Makes a sheet open at full display height. It finds the sheet's container by the material
     * design_bottom_sheet id, sets that container's height to getScreenHeight and forces the
     * expanded state. Both callers run it after setContentView, when the container exists inside
     * the dialog.
     */
    private void setupBottomSheet(BottomSheetDialog bottomSheetDialog) {
        FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
        ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();

        int screenHeight = getScreenHeight();

        // If the container has no layout params yet, its height stays as it is and the same null
        // params are set back.
        if (layoutParams != null) {
            layoutParams.height = screenHeight;
        }
        bottomSheet.setLayoutParams(layoutParams);
        // Opens the sheet fully instead of at its collapsed peek height.
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Height in pixels of the activity's default display, read with the older getMetrics call. For
     * example, a 1080 by 2340 portrait screen gives 2340.
     */
    private int getScreenHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    /**
     * Returns, as a string, the number of characters before the decimal point in
     * String.valueOf(d). For example, 12.0 gives "2" and 250.0 gives "3". A leading zero is not
     * counted, so 0.5 gives "0". A minus sign is counted, so -5.0 gives "2". Values printed in
     * exponent form, such as 1.0E7, give "1". NaN and infinity have no point, so the second
     * nextToken throws NoSuchElementException.
     */
    public static String decimalLength(double d){
        String temp = String.valueOf(d);
        StringTokenizer st = new StringTokenizer(temp, ".");
        String before_decimal = st.nextToken();
        String after_decimal = st.nextToken();
        int after_decimal_length;
        if(after_decimal.length() != 1 && (after_decimal.charAt(after_decimal.length()-1) == '0'))
            after_decimal_length = after_decimal.length()-1;
        else
            after_decimal_length = after_decimal.length();
        int before_decimal_length;

        // A leading 0 means there is no whole part, as in 0.25, so it is left out of the count.
        if(before_decimal.charAt(0) == '0')
            before_decimal_length=before_decimal.length()-1;
        else
            before_decimal_length = before_decimal.length();

        return String.valueOf(before_decimal_length);
    }

    /**
     * Sizes a ListView to show every row without scrolling, and is used for the bottom-sheet
     * lists. Each row is built with getView and measured with measure(0, 0), which leaves width
     * and height unconstrained. Example: three rows of 100 px with a 2 px divider give 300 + 2 *
     * (3 - 1) = 304. Nothing changes when the adapter is null.
     */
    public static void setListViewHeightToContent(ListView listView) {
        ListAdapter mAdapter = listView.getAdapter();

        if (mAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            // No view is passed for reuse, so each row is inflated again just to be measured.
            View listItem = mAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // With zero rows this gives 0 + divider * (0 - 1), a negative height. The
        // callers only call this method when their list has entries.
        params.height = totalHeight + (listView.getDividerHeight() * (mAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Posts a new wishlist named by the text in nameEditText while a spinner shows. On 200 or 201
     * it builds a WishlistItem from the reply's pk, name and products_count, puts it at the top of
     * wishAdapter, clears the name box and shows the add button again. Any other status closes the
     * sheet and shows an error. showWishlistSheet must have run first, because it sets
     * nameEditText, wishAdapter, listView and both buttons.
     */
    public void createWishlist(){
        progressDialog= new ProgressDialogHelper();
        progressDialog.showProgressWithMessage(activity, "");
        // prefs must be set before the call is enqueued, because the interceptor reads it later on
        // OkHttp's thread.
        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

        HttpUrl requestUrl = HttpUrl.parse(ApiUrls.WISHLIST_CREATE_URL).newBuilder().build();
        OkHttpClient client = new OkHttpClient();
        OkHttpClient.Builder newBuilder = new OkHttpClient.Builder();

        // Rebuilds each outgoing request with the same method and body and adds an Authorization
        // header of the form "Token " plus the stored TOKEN. The value is read when the request is
        // sent; if no TOKEN is stored, "0" is sent. Every request method in this class uses the
        // same interceptor.
        OkHttpClient.Builder newClient = newBuilder.addInterceptor(chain -> {
            Request newRequest = chain.request();
            Request.Builder realRequest = newRequest.newBuilder();
            realRequest.method(newRequest.method(), newRequest.body());
            realRequest.addHeader("Authorization", "Token "+prefs.getString("TOKEN", "0"));
            return chain.proceed(realRequest.build());
        });
        // Connect, read and write each time out after 30 seconds; a timeout ends the call in
        // onFailure.
        newClient.connectTimeout(30, TimeUnit.SECONDS);
        newClient.readTimeout(30, TimeUnit.SECONDS);
        newClient.writeTimeout(30, TimeUnit.SECONDS);

        OkHttpClient realClient = newClient.build();
        JSONObject inputJson = new JSONObject();
        try {
            inputJson.put("name", nameEditText.getText().toString());
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),inputJson.toString());
        // Both method("POST", body) and post(body) set the same method, so the request is a POST
        // with the JSON name as its body.
        Request.Builder requesBuilder = new Request.Builder()
                .url(requestUrl)
                .method("POST", body)
                .post(body)
                .addHeader("Accept", "application/json")
                .addHeader("Content-Type", "application/json");

        // enqueue runs the call on OkHttp's worker thread, and both callbacks arrive off the main
        // thread. That is why every view change below is wrapped in runOnUiThread.
        realClient.newCall(requesBuilder.build()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                View rootView = activity.findViewById(android.R.id.content);
                // A response body can be read only once, so it is read before the status check.
                // This also reads it on error replies.
                String jsonData=response.body().string();
                // Only 200 and 201 count as success here; any other code, 204 included, goes to
                // the error branch.
                if (response.code()==200||response.code()==201){
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.getDialog().dismiss();
                        }
                    });
                    try {
                        final JSONObject jsonObject = new JSONObject(jsonData);
                        // wishlists is replaced by a list that holds only the new entry, so the
                        // size test below passes on this path.
                        wishlists = new ArrayList<WishlistItem>();
                        WishlistItem wishlist= new WishlistItem();
                        wishlist.setPk(jsonObject.getString("pk"));
                        wishlist.setName(jsonObject.getString("name"));
                        wishlist.setProductsCount(jsonObject.getString("products_count"));
                        // A list the user has just created is marked editable without asking the
                        // server.
                        wishlist.setAllowedToEdit("true");
                        wishlists.add(wishlist);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The new list becomes the first row of the sheet. The ListView is
                                // then measured again so the taller sheet shows the added row.
                                wishAdapter.insertItem(0,wishlist);
                                nameEditText.setText("");
                                addWishButton.setVisibility(View.VISIBLE);
                                createWishButton.setVisibility(View.GONE);
                                if (wishlists.size()>0){
                                    setListViewHeightToContent(listView);
                                }
                            }
                        });
                    } catch (JSONException e) {
                        // A JSON error after a success status is only logged. The spinner is
                        // already closed and the sheet stays open.
                        Log.e("", "error in getting response get request with query string okhttp");
                    }
                }else{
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
                            // Slides the shared alert banner in, and 2000 ms later slides it out,
                            // but only if it is still visible, so a banner that was already hidden
                            // is not animated again. Every success and error message in this class
                            // uses this same banner pattern.
                            Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(slideUp);
                            ViewPager_Activity.alertSubText.setText("Something went wrong!");
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                            // Delay for 2 seconds (2000 milliseconds)
                            new android.os.Handler().postDelayed(
                                    new Runnable() {
                                        public void run() {
                                            if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                                ViewPager_Activity.alertLayout.startAnimation(slideDown);
                                                ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                            }
                                        }
                                    },
                                    2000);

                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // String.valueOf turns a null message into the text "null", so the equals test
                // below cannot throw.
                String errorMessage = String.valueOf(e.getMessage());
                activity.runOnUiThread(new Runnable() {

                    public void run() {
                        progressDialog.getDialog().dismiss();
                    }

                });
                Log.w("failure Response", errorMessage);
                View rootView = activity.findViewById(android.R.id.content);
                String message1="";
                // Only this one exact host-resolution message is replaced by a friendly text; any
                // other failure shows OkHttp's own message.
                if (errorMessage.equals("Unable to resolve host \"www.shop.example\": No address associated with hostname")){
                    message1="Check your internet connection";
                }else {
                    message1=errorMessage;
                }
                // Copied to a final local because message1 is assigned twice, and the anonymous
                // Runnable can capture only effectively final variables.
                String finalMessage = message1;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(slideUp);
                        ViewPager_Activity.alertSubText.setText(finalMessage);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        // Delay for 2 seconds (2000 milliseconds)
                        new android.os.Handler().postDelayed(
                                new Runnable() {
                                    public void run() {
                                        if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                            Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                            ViewPager_Activity.alertLayout.startAnimation(slideDown);
                                            ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                        }
                                    }
                                },
                                2000);

                    }
                });
            }
        });
    }

    /**
     * Sends a DELETE for selectedProductPk to the cart-remove endpoint; the minus button calls it.
     * On 200 or 201 it reads the reply's lines array, stores the line count as cartcount and shows
     * or hides the three cart badges, then shows "Successfully removed!". Other status codes give
     * no message, and this method shows no spinner.
     */
    public void removeItem(){
        prefs =context. getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

        HttpUrl.Builder urlBuilder = HttpUrl.parse(ApiUrls.CART_REMOVE_URL).newBuilder();
        // addPathSegments splits on slashes, so pk "42" plus "/" adds segment 42 and an empty last
        // segment, which gives the URL a trailing slash.
        urlBuilder.addPathSegments(selectedProductPk+"/");
        HttpUrl requestUrl = urlBuilder.build();
        OkHttpClient client = new OkHttpClient();
        OkHttpClient.Builder newBuilder = new OkHttpClient.Builder();

        OkHttpClient.Builder newClient = newBuilder.addInterceptor(chain -> {
            Request newRequest = chain.request();
            Request.Builder realRequest = newRequest.newBuilder();
            realRequest.method(newRequest.method(), newRequest.body());
            realRequest.addHeader("Authorization", "Token "+prefs.getString("TOKEN", "0"));
            return chain.proceed(realRequest.build());
        });
        newClient.connectTimeout(30, TimeUnit.SECONDS);
        newClient.readTimeout(30, TimeUnit.SECONDS);
        newClient.writeTimeout(30, TimeUnit.SECONDS);

        OkHttpClient realClient = newClient.build();
        JSONObject inputJson = new JSONObject();

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),inputJson.toString());
        Request.Builder requesBuilder = new Request.Builder()
                .url(requestUrl)
                .delete()
                .addHeader("Accept", "application/json")
                .addHeader("Content-Type", "application/json");
        realClient.newCall(requesBuilder.build()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonData=response.body().string();
                if (response.code()==200||response.code()==201){
                    try {
                        final JSONObject jsonObject = new JSONObject(jsonData);
                        cartLines= new ArrayList<CartItem>();
                        // getJSONArray throws if lines is missing. The catch only logs, so no
                        // badge, preference or banner changes then.
                        JSONArray jsonArray = jsonObject.getJSONArray("lines");
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Create reference to shared preferences
                                SharedPreferences preferences = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                                // Create editor to edit shared preferences file
                                SharedPreferences.Editor editor = preferences.edit();

                                // Edit shared preferences and save changes
                                editor.putString("cartcount", ""+jsonArray.length());
                                editor.apply();
                                // With zero lines all three badges are hidden and their old text
                                // is left as it was.
                                if (jsonArray.length()>0){
                                    // These are static views owned by ViewPager_Activity,
                                    // ProductDetailFragment and HomeFragment, and all three must
                                    // already be set when the reply arrives.
                                    ViewPager_Activity.notificationBadge.setVisibility(View.VISIBLE);
                                    ProductDetailFragment.badgeCount.setVisibility(View.VISIBLE);
                                    HomeFragment.cartBadge1.setVisibility(View.VISIBLE);
                                    ViewPager_Activity.notificationBadge.setText(""+jsonArray.length());
                                    ProductDetailFragment.badgeCount.setText(""+jsonArray.length());
                                    HomeFragment.cartBadge1.setText(""+jsonArray.length());
                                }else{
                                    ViewPager_Activity.notificationBadge.setVisibility(View.GONE);
                                    ProductDetailFragment.badgeCount.setVisibility(View.GONE);
                                    HomeFragment.cartBadge1.setVisibility(View.GONE);
                                }
                            }
                        });

                        View rootView = activity.findViewById(android.R.id.content);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                                ViewPager_Activity.alertLayout.startAnimation(slideUp);
                                ViewPager_Activity.alertSubText.setText("Successfully removed!");
                                ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                                // Delay for 2 seconds (2000 milliseconds)
                                new android.os.Handler().postDelayed(
                                        new Runnable() {
                                            public void run() {
                                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                    Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                                    ViewPager_Activity.alertLayout.startAnimation(slideDown);
                                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                                }
                                            }
                                        },
                                        2000);

                            }
                        });
                    } catch (JSONException e) {
                        Log.e("", "error in getting response get request with query string okhttp");
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                String errorMessage = String.valueOf(e.getMessage());
                Log.w("failure Response", errorMessage);
                View rootView = activity.findViewById(android.R.id.content);
                String message1="";
                if (errorMessage.equals("Unable to resolve host \"www.shop.example\": No address associated with hostname")){
                    message1="Check your internet connection";
                }else {
                    message1=errorMessage;
                }String finalMessage = message1;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(slideUp);
                        ViewPager_Activity.alertSubText.setText(finalMessage);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        // Delay for 2 seconds (2000 milliseconds)
                        new android.os.Handler().postDelayed(
                                new Runnable() {
                                    public void run() {
                                        if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                            Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                            ViewPager_Activity.alertLayout.startAnimation(slideDown);
                                            ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                        }
                                    }
                                },
                                2000);

                    }
                });
            }
        });
    }

    /**
     * Removes a product from the wishlist whose pk is in baseUrl. The product pk comes from the
     * static field of whichever screen set ViewPager_Activity.selectedSubCategoryId: 1
     * ProductAdapter3, 2 ProductListAdapter, 3 ProductListingAdapter, 4 ProductListAdapter2, 5
     * ProductAdapter, 6 WishlistAdapter2, 7 CartProductAdapter, 8 PromoListFragment, 9 this
     * class, 10 CartListAdapter. Example: baseUrl "7" and pk "42" give the path text
     * "7/products/42/" after WISHLIST_PRODUCT_REMOVE_URL.
     */
    public void removeFromCart(){
        prefs = activity. getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

        HttpUrl.Builder urlBuilder;
        // Ids 1, 2 and 5 all read ProductAdapter3.selectedProductId, and ids 8 and 10 both read
        // PromoListFragment.selectedProductPk; these ids differ only in which list the success
        // handler refreshes. For an id with no branch here, requestUrl keeps whatever URL an
        // earlier call built.
        if (ViewPager_Activity.selectedSubCategoryId == 3){
            urlBuilder = HttpUrl.parse(ApiUrls.WISHLIST_PRODUCT_REMOVE_URL).newBuilder();
            urlBuilder.addPathSegments(baseUrl + "/products/" + ProductListingAdapter.productPk + "/");
            requestUrl = urlBuilder.build();
        }else if(ViewPager_Activity.selectedSubCategoryId == 4){
            urlBuilder = HttpUrl.parse(ApiUrls.WISHLIST_PRODUCT_REMOVE_URL).newBuilder();
            urlBuilder.addPathSegments(baseUrl + "/products/" + ProductListAdapter2.selectedPk + "/");
            requestUrl = urlBuilder.build();
        }
        else if(ViewPager_Activity.selectedSubCategoryId == 1){
            urlBuilder = HttpUrl.parse(ApiUrls.WISHLIST_PRODUCT_REMOVE_URL).newBuilder();
            urlBuilder.addPathSegments(baseUrl + "/products/" + ProductAdapter3.selectedProductId + "/");
            requestUrl = urlBuilder.build();
        }
        else if(ViewPager_Activity.selectedSubCategoryId == 2){
            urlBuilder = HttpUrl.parse(ApiUrls.WISHLIST_PRODUCT_REMOVE_URL).newBuilder();
            urlBuilder.addPathSegments(baseUrl + "/products/" + ProductAdapter3.selectedProductId + "/");
            requestUrl = urlBuilder.build();
        }
        else if(ViewPager_Activity.selectedSubCategoryId == 5){
            urlBuilder = HttpUrl.parse(ApiUrls.WISHLIST_PRODUCT_REMOVE_URL).newBuilder();
            urlBuilder.addPathSegments(baseUrl + "/products/" + ProductAdapter3.selectedProductId + "/");
            requestUrl = urlBuilder.build();
        }
        else if(ViewPager_Activity.selectedSubCategoryId == 6){
            urlBuilder = HttpUrl.parse(ApiUrls.WISHLIST_PRODUCT_REMOVE_URL).newBuilder();
            urlBuilder.addPathSegments(baseUrl + "/products/" + WishlistAdapter2.currentProductId + "/");
            requestUrl = urlBuilder.build();
        }
        else if(ViewPager_Activity.selectedSubCategoryId == 7){
            urlBuilder = HttpUrl.parse(ApiUrls.WISHLIST_PRODUCT_REMOVE_URL).newBuilder();
            urlBuilder.addPathSegments(baseUrl + "/products/" + CartProductAdapter.selectedPk + "/");
            requestUrl = urlBuilder.build();
        }
        else if(ViewPager_Activity.selectedSubCategoryId == 8){
            urlBuilder = HttpUrl.parse(ApiUrls.WISHLIST_PRODUCT_REMOVE_URL).newBuilder();
            urlBuilder.addPathSegments(baseUrl + "/products/" + PromoListFragment.selectedProductPk + "/");
            requestUrl = urlBuilder.build();
        }
        else if(ViewPager_Activity.selectedSubCategoryId == 9){
            urlBuilder = HttpUrl.parse(ApiUrls.WISHLIST_PRODUCT_REMOVE_URL).newBuilder();
            urlBuilder.addPathSegments(baseUrl + "/products/" + CartAdapter2.selectedProductPk + "/");
            requestUrl = urlBuilder.build();
        }
        else if(ViewPager_Activity.selectedSubCategoryId == 10){
            urlBuilder = HttpUrl.parse(ApiUrls.WISHLIST_PRODUCT_REMOVE_URL).newBuilder();
            urlBuilder.addPathSegments(baseUrl + "/products/" + PromoListFragment.selectedProductPk + "/");
            requestUrl = urlBuilder.build();
        }


        OkHttpClient client = new OkHttpClient();
        OkHttpClient.Builder newBuilder = new OkHttpClient.Builder();

        OkHttpClient.Builder newClient = newBuilder.addInterceptor(chain -> {
            Request newRequest = chain.request();
            Request.Builder realRequest = newRequest.newBuilder();
            realRequest.method(newRequest.method(), newRequest.body());
            realRequest.addHeader("Authorization", "Token "+prefs.getString("TOKEN", "0"));
            return chain.proceed(realRequest.build());
        });
        newClient.connectTimeout(30, TimeUnit.SECONDS);
        newClient.readTimeout(30, TimeUnit.SECONDS);
        newClient.writeTimeout(30, TimeUnit.SECONDS);

        OkHttpClient realClient = newClient.build();
        JSONObject inputJson = new JSONObject();

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),inputJson.toString());
        Request.Builder requesBuilder = new Request.Builder()
                .url(requestUrl)
                .delete()
                .addHeader("Accept", "application/json")
                .addHeader("Content-Type", "application/json");
        realClient.newCall(requesBuilder.build()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonData=response.body().string();

                View rootView = activity.findViewById(android.R.id.content);
                // Unlike the cart calls, 204 also counts as success, since a DELETE reply can have
                // no content.
                if (response.code()==200||response.code()==201||response.code()==204){
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // For most ids this closes the sheet that started the removal, sets
                            // the product's favourite flag to "false" through
                            // SplashActivity.sharedInstance, and puts
                            // ViewPager_Activity.selectedCategory back at selectedCategoryId in
                            // the list that showed it. Id 6 instead removes that row from the
                            // wishlist screen. Id 7 closes no sheet, and id 33 only cancels the
                            // detail screen's progress dialog.
                            if (ViewPager_Activity.selectedSubCategoryId == 3) {
                                ProductListingAdapter.bottomSheet.cancel();
                                ProductListFragment3.productAdapter.updateItemAt(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);
                                SplashActivity.sharedInstance.setFavStatus("false", ProductListingAdapter.productPk);
                            } else if (ViewPager_Activity.selectedSubCategoryId == 4){
                                SearchResultsFragment.resultsAdapter.replaceItem(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);
                                ProductListAdapter2.bottomSheet.cancel();
                                SplashActivity.sharedInstance.setFavStatus("false", ProductListAdapter2.selectedPk);
                            }   else if (ViewPager_Activity.selectedSubCategoryId == 1){
                                SplashActivity.sharedInstance.setFavStatus("false", ProductAdapter3.selectedProductId);
                                ProductAdapter3.bottomSheetDialog.cancel();
                                HomeFragment.offersAdapter.replaceProductAt(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);
                            }  else if (ViewPager_Activity.selectedSubCategoryId == 2){
                                SplashActivity.sharedInstance.setFavStatus("false", ProductAdapter3.selectedProductId);
                                ProductAdapter3.bottomSheetDialog.cancel();
                                HomeFragment.babyAdapter.replaceProductAt(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);
                            }   else if (ViewPager_Activity.selectedSubCategoryId == 5){
                                SplashActivity.sharedInstance.setFavStatus("false", ProductAdapter3.selectedProductId);
                                ProductAdapter3.bottomSheetDialog.cancel();
                                HomeFragment.cookingAdapter.replaceProductAt(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);
                            }   else if (ViewPager_Activity.selectedSubCategoryId == 6){
                                SplashActivity.sharedInstance.setFavStatus("false", WishlistAdapter2.currentProductId);
                                WishlistAdapter2.bottomSheet.dismiss();
                                WishlistFragment2.recyclerView.setAdapter(WishlistFragment2.adapter);
                                WishlistFragment2.adapter.removeProductAt(ViewPager_Activity.selectedCategoryId);
                            }   else if (ViewPager_Activity.selectedSubCategoryId == 7){
                                SplashActivity.sharedInstance.setFavStatus("false", CartProductAdapter.selectedPk);
                                ProductDetailFragment.alternativesAdapter.updateItem(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);
                            }   else if (ViewPager_Activity.selectedSubCategoryId == 8){
                                SplashActivity.sharedInstance.setFavStatus("false", PromoListFragment.selectedProductPk);
                                PromoListFragment.bottomSheet.cancel();
                                ProductGridFragment2.productAdapter.replaceCartItem(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);
                            }   else if (ViewPager_Activity.selectedSubCategoryId == 9){
                                SplashActivity.sharedInstance.setFavStatus("false", CartAdapter2.selectedProductPk);
                                CartAdapter2.bottomSheet.cancel();
                                DealsFragment.productAdapter.replaceItem(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);
                            } else if (ViewPager_Activity.selectedSubCategoryId == 10){
                                SplashActivity.sharedInstance.setFavStatus("false", PromoListFragment.selectedProductPk);
                                PromoListFragment.bottomSheet.cancel();
                                ProductListFragment2.productAdapter.replaceCartItem(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);
                            }else if (ViewPager_Activity.selectedSubCategoryId == 33){
                                SplashActivity.sharedInstance.setFavStatus("false", ProductDetailFragment.productPk);
                                ProductDetailFragment.progressDialog.cancel();
                            }
                        }
                    });


                    // Posted as a second task after the list update, so the banner appears only
                    // once the lists have changed.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(slideUp);
                            ViewPager_Activity.alertSubText.setText("Successfully removed!");
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                            // Delay for 2 seconds (2000 milliseconds)
                            new android.os.Handler().postDelayed(
                                    new Runnable() {
                                        public void run() {
                                            if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                                ViewPager_Activity.alertLayout.startAnimation(slideDown);
                                                ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                            }
                                        }
                                    },
                                    2000);

                        }
                    });
                }else{
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(slideUp);
                            ViewPager_Activity.alertSubText.setText("Something went wrong!");
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                            // Delay for 2 seconds (2000 milliseconds)
                            new android.os.Handler().postDelayed(
                                    new Runnable() {
                                        public void run() {
                                            if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                                ViewPager_Activity.alertLayout.startAnimation(slideDown);
                                                ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                            }
                                        }
                                    },
                                    2000);

                        }
                    });
                    // The spinner is closed only on this error path. On success, the removal
                    // sheet's send handler closes its own spinner right after calling this method.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.getDialog().dismiss();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                String errorMessage = String.valueOf(e.getMessage());
                progressDialog.getDialog().dismiss();
                Log.w("failure Response", errorMessage);
                View rootView = activity.findViewById(android.R.id.content);
                String message1="";
                if (errorMessage.equals("Unable to resolve host \"www.shop.example\": No address associated with hostname")){
                    message1="Check your internet connection";
                }else {
                    message1=errorMessage;
                }
                String finalMessage = message1;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(slideUp);
                        ViewPager_Activity.alertSubText.setText(finalMessage);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        // Delay for 2 seconds (2000 milliseconds)
                        new android.os.Handler().postDelayed(
                                new Runnable() {
                                    public void run() {
                                        if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                            Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                            ViewPager_Activity.alertLayout.startAnimation(slideDown);
                                            ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                        }
                                    }
                                },
                                2000);

                    }
                });
            }
        });
    }


    /**
     * Swaps the product at position for newProduct and redraws the list; position must be between
     * 0 and size - 1, or remove throws. The plus handler calls it, and so does addToCart with the
     * copy held in ViewPager_Activity.selectedCategory.
     */
    public void replaceItem(int position, Product newProduct) {
        cartItems.remove(position);
        cartItems.add(position, newProduct);
        notifyDataSetChanged();
    }

    public int getCount() {
        return cartItems.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates a new row on every call and never uses convertView, so no row is recycled and all
     * listeners are attached again each time. The row's tag holds its position, which the image
     * handler reads back. The labels come from the Product at position: name, star, unit,
     * struck-through old price, new price and quantity. The buttons then change the quantity, open
     * the wishlist sheets or open the detail screen.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder = new ViewHolder();
        final View itemView = inflater.inflate(R.layout.cartitem, null);
        // The position is stored as a boxed Integer; the image handler turns it back into a number
        // with toString and parseInt.
        itemView.setTag(new Integer(position));

        holder.quantityText = (TextView) itemView.findViewById(R.id.edt_qty);
        holder.badgeText = itemView.findViewById(R.id.badges);
        holder.uomText=itemView.findViewById(R.id.uom);
        holder.descriptionText = (AppCompatTextView) itemView
                .findViewById(R.id.txt_prd_desc);
        holder.newPriceText = (AppCompatTextView) itemView
                .findViewById(R.id.txt_prd_price_new);
        holder.oldPriceText = (AppCompatTextView) itemView
                .findViewById(R.id.txt_prd_price_old);
        holder.productImage = (AppCompatImageView) itemView
                .findViewById(R.id.img_prod);
        holder.addButton = (AppCompatImageView) itemView
                .findViewById(R.id.img_prd_price_add);
        holder.minusButton = (AppCompatImageView) itemView
                .findViewById(R.id.img_prd_price_minus);
        holder.starWhiteView =(AppCompatImageView) itemView.findViewById(R.id.starwhite);
        holder.starBlackView =(AppCompatImageView) itemView.findViewById(R.id.starblack);
        // The strike-through flag is ORed onto the existing paint flags, so flags that are already
        // set, such as anti-aliasing, stay on.
        holder.oldPriceText
                .setPaintFlags(holder.oldPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        holder.descriptionText.setText(cartItems.get(position).getName());

        // Favourite is compared with the literal "true", so any other value, "True" included,
        // shows the empty star. Favourite, Uom and OnOffer must be non-null strings, because
        // equals is called on them.
        if (cartItems.get(position).getFavourite().equals("true")){
            holder.starBlackView.setVisibility(View.VISIBLE);
            holder.starWhiteView.setVisibility(View.GONE);
        }else{
            holder.starBlackView.setVisibility(View.GONE);
            holder.starWhiteView.setVisibility(View.VISIBLE);
        }
        // The unit code EA is shown as the word "each"; any other code is shown as it is.
        if (cartItems.get(position).getUom().equals("EA")){
            holder.uomText.setText("each");
        }else {
           holder.uomText.setText(cartItems.get(position).getUom());
        }
        // The old price is parsed as a Float and printed with two decimals after a space, in
        // English format so the decimal mark is a dot. For example, "12.5" shows as "Was", the
        // currency, then " 12.50". A price that is not a number throws NumberFormatException.
        holder.oldPriceText.setText("Was "+ ApiUrls.CURRENCY+ String.format(Locale.ENGLISH," %.2f",Float.valueOf(cartItems.get(position).getPriceOld())));
        // The new price is shown as its raw string with no formatting, unlike the old price.
        holder.newPriceText.setText(ApiUrls.CURRENCY+cartItems.get(position).getPriceNew());
        holder.quantityText.setText(""+cartItems.get(position).getQty());

        // Whole quantities keep only their integer digits: "3.0" becomes "3", "12.0" becomes "12"
        // and "150.0" becomes "150". Four or more digits, and zero (for which decimalLength gives
        // "0"), fall to the else branch and keep the raw text, so "0.0" stays "0.0". Fractional
        // quantities such as "1.5" are shown unchanged.
        if (Double.valueOf(cartItems.get(position).getQty())%1==0){
            if (decimalLength(Double.valueOf(cartItems.get(position).getQty())).equals("1")){
                holder.quantityText.setText((cartItems.get(position).getQty().substring(0,1)));
            }else if (decimalLength(Double.valueOf(cartItems.get(position).getQty())).equals("2")){
                holder.quantityText.setText((cartItems.get(position).getQty().substring(0,2)));
            }else if (decimalLength(Double.valueOf(cartItems.get(position).getQty())).equals("3")){
                holder.quantityText.setText((cartItems.get(position).getQty().substring(0,3)));
            }else{
                holder.quantityText.setText(cartItems.get(position).getQty()+"");
            }
        }else {
            holder.quantityText.setText(cartItems.get(position).getQty()+"");
        }

        // compares the quantity with the minimum step; the result is not used
        if (Double.valueOf(cartItems.get(position).getMinQty().toString())%1==0
                ? !(holder.quantityText.getText().toString()+".0").equals(cartItems.get(position).getMinQty())&&!holder.quantityText.getText().toString().equals("0")
                : !holder.quantityText.getText().toString().equals(cartItems.get(position).getMinQty())&&!holder.quantityText.getText().toString().equals("0")){
            holder.quantityText.getText().toString().equals("0.0");
        }

        // The minus button is made visible on every row; the badge below is what shows whether the
        // product has a quantity.
        holder.minusButton.setVisibility(View.VISIBLE);
        // Only the texts "0" and "0.0" count as empty. A zero written another way, such as "0.00",
        // passes through the trimming unchanged and gets a badge.
        if (holder.quantityText.getText().toString().equals("0")||holder.quantityText.getText().toString().equals("0.0")){
            holder.badgeText.setVisibility(View.GONE);
        }else {
            holder.badgeText.setVisibility(View.VISIBLE);
            holder.badgeText.setText(holder.quantityText.getText().toString());
        }
        // Glide loads the image off the main thread and sets it on the view when it is ready.
        Glide.with(context).load(cartItems.get(position).getUrl()).into(holder.productImage);
        // Rows not on offer hide the old price with INVISIBLE rather than GONE, so its space in
        // the layout is kept.
        if (cartItems.get(position).getOnOffer().equals("true")){
            holder.oldPriceText.setVisibility(View.VISIBLE);
        }else {
            holder.oldPriceText.setVisibility(View.INVISIBLE);
        }

        // Tapping the empty star starts the add-to-wishlist flow. It records id 9, the row
        // position and a copy of the row marked favourite "true" in ViewPager_Activity, so that
        // the success handler of addToCart or addProductToCart can put that copy back into a list.
        // Then it fetches all of the user's wishlists for the add sheet.
        holder.starWhiteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewPager_Activity.selectedSubCategoryId=9;
                //selectedCategoryId will hold the position of the Item and selectedCategory will hold the complete Object
                ViewPager_Activity.selectedCategory = new Product();
                ViewPager_Activity.selectedCategory.setPk(cartItems.get(position).getPk());
                ViewPager_Activity.selectedCategory.setVariant(cartItems.get(position).getVariant());
                ViewPager_Activity.selectedCategory.setIsAvailable(cartItems.get(position).getIsAvailable());
                ViewPager_Activity.selectedCategory.setName(cartItems.get(position).getName());
                ViewPager_Activity.selectedCategory.setPriceNew(cartItems.get(position).getPriceNew());
                ViewPager_Activity.selectedCategory.setPriceOld(cartItems.get(position).getPriceOld());
                ViewPager_Activity.selectedCategory.setOnOffer(cartItems.get(position).getOnOffer());
                ViewPager_Activity.selectedCategory.setUom(cartItems.get(position).getUom());
                ViewPager_Activity.selectedCategory.setMaxQty(cartItems.get(position).getMaxQty());
                ViewPager_Activity.selectedCategory.setUrl(cartItems.get(position).getUrl());
                // The copy takes its quantity from the row text, which may be the trimmed form,
                // such as "3" instead of the stored "3.0".
                ViewPager_Activity.selectedCategory.setQty(holder.quantityText.getText().toString());
                ViewPager_Activity.selectedCategory.setFavourite("true");
                ViewPager_Activity.selectedCategory.setMinQty(cartItems.get(position).getMinQty());
                ViewPager_Activity.selectedCategory.setMaxQty(cartItems.get(position).getMaxQty());
                ViewPager_Activity.selectedCategoryId=position;
                selectedProductPk=( cartItems.get(position).getPk());
                showWishlistSheet();
            }
        });

        // Tapping the filled star starts the removal flow. It stores the same copy with favourite
        // "false", and showWishlists then lists only the wishlists that already hold this product.
        holder.starBlackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewPager_Activity.selectedSubCategoryId=9;
                //selectedCategoryId will hold the position of the Item and selectedCategory will hold the complete Object
                ViewPager_Activity.selectedCategory = new Product();
                ViewPager_Activity.selectedCategory.setPk(cartItems.get(position).getPk());
                ViewPager_Activity.selectedCategory.setVariant(cartItems.get(position).getVariant());
                ViewPager_Activity.selectedCategory.setIsAvailable(cartItems.get(position).getIsAvailable());
                ViewPager_Activity.selectedCategory.setName(cartItems.get(position).getName());
                ViewPager_Activity.selectedCategory.setPriceNew(cartItems.get(position).getPriceNew());
                ViewPager_Activity.selectedCategory.setPriceOld(cartItems.get(position).getPriceOld());
                ViewPager_Activity.selectedCategory.setOnOffer(cartItems.get(position).getOnOffer());
                ViewPager_Activity.selectedCategory.setUom(cartItems.get(position).getUom());
                ViewPager_Activity.selectedCategory.setMaxQty(cartItems.get(position).getMaxQty());
                ViewPager_Activity.selectedCategory.setUrl(cartItems.get(position).getUrl());
                ViewPager_Activity.selectedCategory.setQty(holder.quantityText.getText().toString());
                ViewPager_Activity.selectedCategory.setFavourite("false");
                ViewPager_Activity.selectedCategory.setMinQty(cartItems.get(position).getMinQty());
                ViewPager_Activity.selectedCategory.setMaxQty(cartItems.get(position).getMaxQty());
                ViewPager_Activity.selectedCategoryId=position;
                selectedProductPk=( cartItems.get(position).getPk());
                showWishlists(selectedProductPk);
            }
        });

        // Raises the quantity by the product's min quantity, which works as the step, as long as
        // the result stays within max quantity. It shows the new value, swaps in a copy of the row
        // that carries it, records it with setCartQuantity and, when a network is up, calls
        // addToCartWithFeedback. The request sends only the pk in its URL, with an empty JSON
        // body.
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectedProductName=cartItems.get(position).getName();
                currentQuantity=0;
                selectedProductPk=cartItems.get(position).getPk();
                // Quantity, step and limit are strings on Product and are parsed on every tap;
                // text that is not a number throws NumberFormatException.
                currentQuantity = Double.valueOf(cartItems.get(position).getQty());

                // The limit is tested against the quantity after the step is added. Example: qty
                // 1.5, min step 0.5 and max 10 pass the test and become 2.0, shown as "2.0".
                if (BigDecimal.valueOf(currentQuantity).add(BigDecimal.valueOf(Double.valueOf(cartItems.get(position).getMinQty()))).compareTo(BigDecimal.valueOf(Double.valueOf(cartItems.get(position).getMaxQty())))<=0) {
                    // The addition is done in double, not BigDecimal, so binary error can enter
                    // here, and that is why the value is rounded below.
                    currentQuantity = currentQuantity + Double.valueOf(cartItems.get(position).getMinQty());
                    StringBuilder sb = new StringBuilder();
                    // The number of decimals in the step's Double text sets the display precision.
                    // For example, 0.5 prints "0.5", so one decimal; 0.25 gives two. A whole step
                    // such as 1.0 prints "1.0", which also gives one decimal, so whole quantities
                    // show as "3.0".
                    sb.append(Math.abs(Double.valueOf(cartItems.get(position).getMinQty())));
                    int IntegerPartLength = sb.indexOf(".");
                    int FractionPartLength = sb.length() - 1 - IntegerPartLength;

                    Double roundedQuantity =0.0;
                    DecimalFormat df= new DecimalFormat();
                    // Rounding through String.format and back removes binary error before display.
                    // For example, 0.1 + 0.2 is 0.30000000000000004 and shows as "0.3". Only steps
                    // with one, two or three decimals choose a format. Any other length leaves
                    // roundedQuantity at 0.0 with the default DecimalFormat.
                    if (FractionPartLength==1){
                        // new BigDecimal(double) holds the exact binary value and doubleValue
                        // returns the same double. String.format then rounds half-up to the chosen
                        // decimals, and parsing gives the nearest double. For example,
                        // 2.9999999999999996 formats as "3.0".
                        roundedQuantity = BigDecimal.valueOf(Double.valueOf(String.format(Locale.ENGLISH,"%.1f",Double.valueOf(new BigDecimal(currentQuantity).doubleValue())))).doubleValue();
                        // English symbols keep a dot as the decimal separator, so the text stored
                        // as Qty can be parsed again by Double.valueOf on the next tap.
                        df= new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
                    }else if (FractionPartLength==2){
                        // The two-decimal format has a leading space, " %.2f"; Double.valueOf
                        // trims whitespace before it parses.
                        roundedQuantity = BigDecimal.valueOf(Double.valueOf(String.format(Locale.ENGLISH," %.2f",Double.valueOf(new BigDecimal(currentQuantity).doubleValue())))).doubleValue();
                        df= new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
                    }else if (FractionPartLength==3){
                        roundedQuantity = BigDecimal.valueOf(Double.valueOf(String.format(Locale.ENGLISH,"%.3f",Double.valueOf(new BigDecimal(currentQuantity).doubleValue())))).doubleValue();
                        df= new DecimalFormat("0.000", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
                    }
                    // DecimalFormat pads to its pattern, so 2.5 with "0.00" becomes "2.50".
                    holder.quantityText.setText(df.format(roundedQuantity));


                    // A new Product is built instead of changing the stored one. Only the fields
                    // set here carry over, so other fields, such as the hint, origin, organic flag
                    // and star rating passed on by the image handler, stay at their defaults in
                    // the new row.
                    Product changedItem=new Product();
                    changedItem.setPk(cartItems.get(position).getPk());
                    changedItem.setVariant(cartItems.get(position).getVariant());
                    changedItem.setIsAvailable(cartItems.get(position).getIsAvailable());
                    changedItem.setName(cartItems.get(position).getName());
                    changedItem.setPriceNew(cartItems.get(position).getPriceNew());
                    changedItem.setPriceOld(cartItems.get(position).getPriceOld());
                    changedItem.setOnOffer(cartItems.get(position).getOnOffer());
                    changedItem.setUom(cartItems.get(position).getUom());
                    changedItem.setMaxQty(cartItems.get(position).getMaxQty());
                    changedItem.setUrl(cartItems.get(position).getUrl());
                    changedItem.setFavourite(cartItems.get(position).getFavourite());
                    changedItem.setQty(holder.quantityText.getText().toString());
                    changedItem.setMinQty(cartItems.get(position).getMinQty());
                    changedItem.setMaxQty(cartItems.get(position).getMaxQty());

                    if (cartItems.get(position).getQty().equals("0")||cartItems.get(position).getQty().equals("0.0")){
                        SplashActivity.sharedInstance.setCartQuantity(cartItems.get(position).getPk(),holder.quantityText.getText().toString());
                    }else{
                        SplashActivity.sharedInstance.setCartQuantity(cartItems.get(position).getPk(),holder.quantityText.getText().toString());
                    }

                    // notifyDataSetChanged rebuilds the rows through getView, so from now on the
                    // shown quantity comes from the copy's Qty text.
                    replaceItem(position, changedItem);

                    // The network check runs after the local change, so an offline tap keeps the
                    // new quantity on screen and in setCartQuantity and only shows a warning.
                    if (isNetworkAvailable()) {
                        addToCartWithFeedback();

                    } else{
                        View rootView = activity.findViewById(android.R.id.content);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                                ViewPager_Activity.alertLayout.startAnimation(slideUp);
                                ViewPager_Activity.alertSubText.setText("No internet connection");
                                ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                                // Delay for 2 seconds (2000 milliseconds)
                                new android.os.Handler().postDelayed(
                                        new Runnable() {
                                            public void run() {
                                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                    Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                                    ViewPager_Activity.alertLayout.startAnimation(slideDown);
                                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                                }
                                            }
                                        },
                                        2000);

                            }
                        });
                    }
                }else{
                    // At the limit nothing changes and only a banner shows. For example, with qty
                    // 10, step 1 and max 10, the sum 11 is over the limit and is refused.
                    View rootView = activity.findViewById(android.R.id.content);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(slideUp);
                            ViewPager_Activity.alertSubText.setText("Maximum allowed quantity added to your cart. Cannot add more.");
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                            // Delay for 2 seconds (2000 milliseconds)
                            new android.os.Handler().postDelayed(
                                    new Runnable() {
                                        public void run() {
                                            if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                                ViewPager_Activity.alertLayout.startAnimation(slideDown);
                                                ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                            }
                                        }
                                    },
                                    2000);

                        }
                    });
                }
            }
        });

        // Mirrors the plus button, but with no lower bound on the result and with removeItem as
        // the request; rounding and display work the same way. For example, qty 1 with step 1
        // gives 0, shown as "0.0". A quantity of 0 or less leaves everything as it is.
        holder.minusButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectedProductName=cartItems.get(position).getName();
                currentQuantity=0;
                selectedProductPk=cartItems.get(position).getPk();
                currentQuantity = Double.valueOf(cartItems.get(position).getQty());
                // The test uses the quantity before the step is subtracted.
                if (currentQuantity>0) {
                    currentQuantity = currentQuantity - Double.valueOf(cartItems.get(position).getMinQty());

                    StringBuilder sb = new StringBuilder();
                    sb.append(Math.abs(Double.valueOf(cartItems.get(position).getMinQty())));
                    int IntegerPartLength = sb.indexOf(".");
                    int FractionPartLength = sb.length() - 1 - IntegerPartLength;

                    Double roundedQuantity =0.0;
                    DecimalFormat df= new DecimalFormat();
                    if (FractionPartLength==1){
                        roundedQuantity = BigDecimal.valueOf(Double.valueOf(String.format(Locale.ENGLISH,"%.1f",Double.valueOf(new BigDecimal(currentQuantity).doubleValue())))).doubleValue();
                        df= new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
                    }else if (FractionPartLength==2){
                        roundedQuantity = BigDecimal.valueOf(Double.valueOf(String.format(Locale.ENGLISH," %.2f",Double.valueOf(new BigDecimal(currentQuantity).doubleValue())))).doubleValue();
                        df= new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
                    }else if (FractionPartLength==3){
                        roundedQuantity = BigDecimal.valueOf(Double.valueOf(String.format(Locale.ENGLISH,"%.3f",Double.valueOf(new BigDecimal(currentQuantity).doubleValue())))).doubleValue();
                        df= new DecimalFormat("0.000", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
                    }
                    holder.quantityText.setText(df.format(roundedQuantity));


                    Product changedItem=new Product();
                    changedItem.setPk(cartItems.get(position).getPk());
                    changedItem.setVariant(cartItems.get(position).getVariant());
                    changedItem.setName(cartItems.get(position).getName());
                    changedItem.setIsAvailable(cartItems.get(position).getIsAvailable());
                    changedItem.setPriceNew(cartItems.get(position).getPriceNew());
                    changedItem.setPriceOld(cartItems.get(position).getPriceOld());
                    changedItem.setOnOffer(cartItems.get(position).getOnOffer());
                    changedItem.setUom(cartItems.get(position).getUom());
                    changedItem.setMaxQty(cartItems.get(position).getMaxQty());
                    changedItem.setUrl(cartItems.get(position).getUrl());
                    changedItem.setFavourite(cartItems.get(position).getFavourite());
                    changedItem.setQty(holder.quantityText.getText().toString());
                    changedItem.setMinQty(cartItems.get(position).getMinQty());
                    changedItem.setMaxQty(cartItems.get(position).getMaxQty());
                    SplashActivity.sharedInstance.setCartQuantity(cartItems.get(position).getPk(),holder.quantityText.getText().toString());
                    // updateItem does the same remove-and-insert swap and redraw as replaceItem.
                    updateItem(position, changedItem);
                    if (isNetworkAvailable()) {
                        removeItem();
                    }else{
                        View rootView = activity.findViewById(android.R.id.content);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                                ViewPager_Activity.alertLayout.startAnimation(slideUp);
                                ViewPager_Activity.alertSubText.setText("No internet connection");
                                ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                                // Delay for 2 seconds (2000 milliseconds)
                                new android.os.Handler().postDelayed(
                                        new Runnable() {
                                            public void run() {
                                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                    Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                                    ViewPager_Activity.alertLayout.startAnimation(slideDown);
                                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                                }
                                            }
                                        },
                                        2000);

                            }
                        });

                    }

                }
            }
        });

        // Tapping the quantity only shows both buttons, records the product name and recolours the
        // text to black on white; no request is made.
        holder.quantityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.minusButton.setVisibility(View.VISIBLE);
                holder.addButton.setVisibility(View.VISIBLE);
                selectedProductName=cartItems.get(position).getName();
                holder.quantityText.setBackgroundColor(Color.parseColor("#ffffff"));
                holder.quantityText.setTextColor(Color.parseColor("#000000"));
            }
        });


        // Opens the product detail fragment on top of the listing. It reads the position back from
        // the row tag, stores the pk in ViewPager_Activity.selectedCuisine and passes the
        // product's fields as string arguments. It hides the fragment tagged
        // ProductListingFragment, adds the detail fragment to frame_container with a
        // shared-element transition on the image, and adds the change to the back stack so Back
        // returns to the list.
        holder.productImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Integer posn = Integer.parseInt(itemView.getTag().toString());
                ViewPager_Activity.selectedCuisine = cartItems.get(posn).getPk();
                // The view's context must be an AppCompatActivity, or the cast throws. This local
                // hides the activity field inside the handler.
                FragmentActivity activity = (AppCompatActivity) view.getContext();
                Bundle args = new Bundle();
                args.putString("Title", "");
                args.putString("Name", cartItems.get(position).getName());
                args.putString("is_available", cartItems.get(position).getIsAvailable());
                args.putString("price_New", cartItems.get(position).getPriceNew());
                args.putString("price_Old", cartItems.get(position).getPriceOld());
                args.putString("price_Uom", cartItems.get(position).getUom());
                args.putString("Url", cartItems.get(position).getUrl());
                args.putString("price_onoffer", cartItems.get(position).getOnOffer());
                // The same transition name is passed to addSharedElement below, which links the
                // row image to the detail screen's image during the transition.
                args.putString("transition_name", ViewCompat.getTransitionName(holder.productImage));
                args.putString("pk", cartItems.get(position).getPk());
                args.putString("on_offer", cartItems.get(position).getOnOffer());
                args.putString("Favourite", cartItems.get(position).getFavourite());
                args.putString("qty", cartItems.get(position).getQty());
                args.putString("min_qty", cartItems.get(position).getMinQty());
                args.putString("max_qty", cartItems.get(position).getMaxQty());
                args.putString("hint", cartItems.get(position).getHint());
                args.putString("origin", cartItems.get(position).getOrigin());
                args.putString("isorganic", cartItems.get(position).getIsOrganic());
                args.putString("starrating", cartItems.get(position).getStarRating());
                args.putString("uom", cartItems.get(position).getUom());
                args.putString("Adapter", "ViewMoreAdapter");
                // Every value goes in as a string, position included, so the receiving fragment
                // must parse it.
                args.putString("position", ""+position);

                Fragment fragment2 = ProductDetailFragment.newInstance(ViewCompat.getTransitionName(holder.productImage));

                fragment2.setArguments(args);
                androidx.fragment.app.FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                // The listing fragment is hidden rather than removed, so its state is kept while
                // the detail screen is on top.
                ft.hide(activity.getSupportFragmentManager().findFragmentByTag("ProductListingFragment"));
                ft.add(R.id.frame_container, fragment2,"DepartmentProductDetailed_Fragment");

                ft.addSharedElement(holder.productImage, ViewCompat.getTransitionName(holder.productImage));
                ft.addToBackStack(null);
                ft.commit();
            }
        });

        return itemView;
    }

    /**
     * Holds one row's views for the click handlers. getView makes a new one on each call and never
     * stores it on the row.
     */
    public class ViewHolder {
        TextView quantityText;
        TextView badgeText;
        AppCompatTextView oldPriceText,newPriceText,descriptionText;
        AppCompatTextView uomText;
        AppCompatImageView productImage,addButton,minusButton,starWhiteView,starBlackView;
    }

    /**
     * Adds the items to the end of the shared list and redraws. ViewPager_Activity.categories
     * refers to the same list, so it sees the new items too.
     */
    public void appendItems(List<Product> list){
        cartItems.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Posts to WISHLIST_PRODUCT_ADD_URL/<baseUrl>/products/<selectedProductPk>/ to put the product
     * into the wishlist named by baseUrl; the product part is always selectedProductPk. On 200 or
     * 204 it marks the product favourite, closes the sheet of the screen given by
     * selectedSubCategoryId and puts selectedCategory back into that screen's list. Otherwise it
     * closes the first open sheet it finds and shows an error.
     */
    public void addProductToCart(){
        prefs = activity. getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

        HttpUrl.Builder urlBuilder = HttpUrl.parse(ApiUrls.WISHLIST_PRODUCT_ADD_URL).newBuilder();
        urlBuilder.addPathSegments(baseUrl + "/products/" + selectedProductPk + "/");
        HttpUrl requestUrl = urlBuilder.build();
        OkHttpClient client = new OkHttpClient();
        OkHttpClient.Builder newBuilder = new OkHttpClient.Builder();

        OkHttpClient.Builder newClient = newBuilder.addInterceptor(chain -> {
            Request newRequest = chain.request();
            Request.Builder realRequest = newRequest.newBuilder();
            realRequest.method(newRequest.method(), newRequest.body());
            realRequest.addHeader("Authorization", "Token "+prefs.getString("TOKEN", "0"));
            return chain.proceed(realRequest.build());
        });
        newClient.connectTimeout(30, TimeUnit.SECONDS);
        newClient.readTimeout(30, TimeUnit.SECONDS);
        newClient.writeTimeout(30, TimeUnit.SECONDS);

        OkHttpClient realClient = newClient.build();
        JSONObject inputJson = new JSONObject();

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),inputJson.toString());

        Request.Builder requesBuilder = new Request.Builder()
                .url(requestUrl)
                .method("POST", body)
                .post(body)
                .addHeader("Accept", "application/json")
                .addHeader("Content-Type", "application/json");

        realClient.newCall(requesBuilder.build()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonData=response.body().string();
                View rootView = activity.findViewById(android.R.id.content);

                // Here 201 is not treated as success, unlike the cart calls.
                if (response.code()==200||response.code()==204){

                    activity.runOnUiThread(new Runnable() {

                        public void run() {
                            // The ids mirror removeFromCart with favourite "true". Two differ: id
                            // 3 calls replaceItemAt instead of updateItemAt, and id 6 closes the
                            // sheet and puts the row back without calling setFavStatus.
                            if (ViewPager_Activity.selectedSubCategoryId==3){
                                SplashActivity.sharedInstance.setFavStatus("true", ProductListingAdapter.productPk);
                                ProductListingAdapter.bottomSheet.cancel();
                                ProductListFragment3.productAdapter.replaceItemAt(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);
                            }else if (ViewPager_Activity.selectedSubCategoryId==4){
                                SplashActivity.sharedInstance.setFavStatus("true", ProductListAdapter2.selectedPk);
                                ProductListAdapter2.bottomSheet.cancel();
                                SearchResultsFragment.resultsAdapter.replaceItem(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);
                            }
                            else if (ViewPager_Activity.selectedSubCategoryId==1){
                                SplashActivity.sharedInstance.setFavStatus("true", ProductAdapter3.selectedProductId);
                                ProductAdapter3.bottomSheetDialog.cancel();
                                HomeFragment.offersAdapter.replaceProductAt(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);
                            }
                            else if (ViewPager_Activity.selectedSubCategoryId==2){
                                SplashActivity.sharedInstance.setFavStatus("true", ProductAdapter3.selectedProductId);
                                ProductAdapter3.bottomSheetDialog.cancel();
                                HomeFragment.babyAdapter.replaceProductAt(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);
                            }
                            else if (ViewPager_Activity.selectedSubCategoryId==5){
                                SplashActivity.sharedInstance.setFavStatus("true", ProductAdapter3.selectedProductId);
                                ProductAdapter3.bottomSheetDialog.cancel();
                                HomeFragment.cookingAdapter.replaceProductAt(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);
                            }
                            else if (ViewPager_Activity.selectedSubCategoryId==6){
                                WishlistAdapter2.bottomSheet.cancel();
                                WishlistFragment2.adapter.replaceProductAt(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);
                            }
                            else if (ViewPager_Activity.selectedSubCategoryId==7){
                                SplashActivity.sharedInstance.setFavStatus("true", CartProductAdapter.selectedPk);
                                ProductDetailFragment.alternativesAdapter.updateItem(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);
                            }
                            else if (ViewPager_Activity.selectedSubCategoryId==8){
                                SplashActivity.sharedInstance.setFavStatus("true", PromoListFragment.selectedProductPk);
                                PromoListFragment.bottomSheet.cancel();
                                ProductGridFragment2.productAdapter.replaceCartItem(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);

                            }
                            else if (ViewPager_Activity.selectedSubCategoryId==9){
                                SplashActivity.sharedInstance.setFavStatus("true", CartAdapter2.selectedProductPk);
                                CartAdapter2.bottomSheet.cancel();
                                DealsFragment.productAdapter.replaceItem(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);
                            }
                            else if (ViewPager_Activity.selectedSubCategoryId==10){
                                SplashActivity.sharedInstance.setFavStatus("true", PromoListFragment.selectedProductPk);
                                PromoListFragment.bottomSheet.cancel();
                                ProductListFragment2.productAdapter.replaceCartItem(ViewPager_Activity.selectedCategoryId, ViewPager_Activity.selectedCategory);
                            } else if (ViewPager_Activity.selectedSubCategoryId==33){
                                SplashActivity.sharedInstance.setFavStatus("true", ProductDetailFragment.productPk);
                                ProductDetailFragment.progressDialog.cancel();
                            }
                        }
                    });
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(slideUp);
                            ViewPager_Activity.alertSubText.setText("Successfully added!");
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                            // Delay for 2 seconds (2000 milliseconds)
                            new android.os.Handler().postDelayed(
                                    new Runnable() {
                                        public void run() {
                                            if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                                ViewPager_Activity.alertLayout.startAnimation(slideDown);
                                                ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                            }
                                        }
                                    },
                                    2000);

                        }
                    });
                }else{
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.getDialog().dismiss();
                        }
                    });
                    // Only the first non-null sheet, checked in this order, is cancelled.
                    if (ProductListingAdapter.bottomSheet!=null){
                        ProductListingAdapter.bottomSheet.cancel();

                    }else if (ProductListAdapter2.bottomSheet!=null){
                        ProductListAdapter2.bottomSheet.cancel();
                    }
                    else if (ProductAdapter3.bottomSheetDialog!=null){
                        ProductAdapter3.bottomSheetDialog.cancel();
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(slideUp);
                            ViewPager_Activity.alertSubText.setText("Something went wrong!");
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                            // Delay for 2 seconds (2000 milliseconds)
                            new android.os.Handler().postDelayed(
                                    new Runnable() {
                                        public void run() {
                                            if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                                ViewPager_Activity.alertLayout.startAnimation(slideDown);
                                                ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                            }
                                        }
                                    },
                                    2000);

                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                String errorMessage = String.valueOf(e.getMessage());

                activity.runOnUiThread(new Runnable() {

                    public void run() {
                        progressDialog.getDialog().dismiss();
                    }
                });
                Log.w("failure Response", errorMessage);
                View rootView = activity.findViewById(android.R.id.content);
                String message1="";
                if (errorMessage.equals("Unable to resolve host \"www.shop.example\": No address associated with hostname")){
                    message1="Check your internet connection";
                }else {
                    message1=errorMessage;
                }
                String finalMessage = message1;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(slideUp);
                        ViewPager_Activity.alertSubText.setText(finalMessage);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        // Delay for 2 seconds (2000 milliseconds)
                        new android.os.Handler().postDelayed(
                                new Runnable() {
                                    public void run() {
                                        if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                            Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                            ViewPager_Activity.alertLayout.startAnimation(slideDown);
                                            ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                        }
                                    }
                                },
                                2000);

                    }
                });
            }
        });
    }

    /**
     * Posts an empty JSON object to CART_ADD_URL/<selectedProductPk>/, so the server's reply
     * decides the new cart contents. On 200 or 201 it vibrates for 500 ms, stores the number of
     * cart lines as cartcount, updates the three badges and shows a success banner. Other status
     * codes and JSON errors show nothing.
     */
    public void addToCartWithFeedback (){
        prefs = activity. getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

        HttpUrl.Builder urlBuilder = HttpUrl.parse(ApiUrls.CART_ADD_URL).newBuilder();
        urlBuilder.addPathSegments(selectedProductPk + "/");
        HttpUrl requestUrl = urlBuilder.build();
        OkHttpClient client = new OkHttpClient();
        OkHttpClient.Builder newBuilder = new OkHttpClient.Builder();

        OkHttpClient.Builder newClient = newBuilder.addInterceptor(chain -> {
            Request newRequest = chain.request();
            Request.Builder realRequest = newRequest.newBuilder();
            realRequest.method(newRequest.method(), newRequest.body());
            realRequest.addHeader("Authorization", "Token "+prefs.getString("TOKEN", "0"));
            return chain.proceed(realRequest.build());
        });
        newClient.connectTimeout(30, TimeUnit.SECONDS);
        newClient.readTimeout(30, TimeUnit.SECONDS);
        newClient.writeTimeout(30, TimeUnit.SECONDS);

        OkHttpClient realClient = newClient.build();
        JSONObject inputJson = new JSONObject();

        RequestBody body =  RequestBody.create(MediaType.parse("application/json; charset=utf-8"),inputJson.toString());

        Request.Builder requesBuilder = new Request.Builder()
                .url(requestUrl)
                .post(body)
                .addHeader("Accept", "application/json")
                .addHeader("Content-Type", "application/json");
        realClient.newCall(requesBuilder.build()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonData=response.body().string();
                if (response.code()==200||response.code()==201){
                    try {
                        final JSONObject jsonObject = new JSONObject(jsonData);
                        cartLines= new ArrayList<CartItem>();
                        JSONArray jsonArray = jsonObject.getJSONArray("lines");
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Vibrate for 500 milliseconds
                                Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                                // VibrationEffect exists from API 26 (O); older systems use the
                                // older call that takes milliseconds.
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                    vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
                                } else {
                                    vibrator.vibrate(500);
                                }

                                // Create reference to shared preferences
                                SharedPreferences preferences = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                                // Create editor to edit shared preferences file
                                SharedPreferences.Editor editor = preferences.edit();

                                // Edit shared preferences and save changes
                                editor.putString("cartcount", ""+jsonArray.length());
                                editor.apply();
                                if (jsonArray.length()>0){
                                    ViewPager_Activity.notificationBadge.setVisibility(View.VISIBLE);
                                    ProductDetailFragment.badgeCount.setVisibility(View.VISIBLE);
                                    HomeFragment.cartBadge1.setVisibility(View.VISIBLE);
                                    ViewPager_Activity.notificationBadge.setText(""+jsonArray.length());
                                    ProductDetailFragment.badgeCount.setText(""+jsonArray.length());
                                    HomeFragment.cartBadge1.setText(""+jsonArray.length());
                                }else{
                                    ViewPager_Activity.notificationBadge.setVisibility(View.GONE);
                                    ProductDetailFragment.badgeCount.setVisibility(View.GONE);
                                    HomeFragment.cartBadge1.setVisibility(View.GONE);
                                }
                                // Posted again from code already running on the UI thread, so it
                                // runs after the current task, once the badges are set.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                                        ViewPager_Activity.alertLayout.startAnimation(slideUp);
                                        ViewPager_Activity.alertSubText.setText("Successfully added to cart");
                                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                                        // Delay for 2 seconds (2000 milliseconds)
                                        new android.os.Handler().postDelayed(
                                                new Runnable() {
                                                    public void run() {
                                                        if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                            Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                                            ViewPager_Activity.alertLayout.startAnimation(slideDown);
                                                            ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                                        }
                                                    }
                                                },
                                                2000);

                                    }
                                });
                            }
                        });
                    } catch (JSONException e) {
                        Log.e("", "error in getting response get request with query string okhttp");
                    }

                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                String errorMessage = String.valueOf(e.getMessage());
                Log.w("failure Response", errorMessage);
                View rootView = activity.findViewById(android.R.id.content);
                String message1="";
                if (errorMessage.equals("Unable to resolve host \"www.shop.example\": No address associated with hostname")){
                    message1="Check your internet connection";
                }else {
                    message1=errorMessage;
                }String finalMessage = message1;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(slideUp);
                        ViewPager_Activity.alertSubText.setText(finalMessage);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        // Delay for 2 seconds (2000 milliseconds)
                        new android.os.Handler().postDelayed(
                                new Runnable() {
                                    public void run() {
                                        if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                            Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                            ViewPager_Activity.alertLayout.startAnimation(slideDown);
                                            ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                        }
                                    }
                                },
                                2000);

                    }
                });
            }
        });
    }

    /**
     * Adds selectedProductPk to the wishlist in baseUrl while a spinner shows. On 200 or 204 it
     * closes this adapter's sheet and puts selectedCategory back into this adapter at
     * selectedCategoryId. In the shown code only the add button of showWishlistSheet calls it,
     * after taking baseUrl from the row selected in WishlistAdapter.
     */
    public void addToCart (){
        progressDialog= new ProgressDialogHelper();
        progressDialog.showProgressWithMessage(activity, "");
        prefs = activity. getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

        HttpUrl.Builder urlBuilder = HttpUrl.parse(ApiUrls.WISHLIST_PRODUCT_ADD_URL).newBuilder();
        urlBuilder.addPathSegments(baseUrl + "/products/" + selectedProductPk + "/");
        HttpUrl requestUrl = urlBuilder.build();
        OkHttpClient client = new OkHttpClient();
        OkHttpClient.Builder newBuilder = new OkHttpClient.Builder();

        OkHttpClient.Builder newClient = newBuilder.addInterceptor(chain -> {
            Request newRequest = chain.request();
            Request.Builder realRequest = newRequest.newBuilder();
            realRequest.method(newRequest.method(), newRequest.body());
            realRequest.addHeader("Authorization", "Token "+prefs.getString("TOKEN", "0"));
            return chain.proceed(realRequest.build());
        });
        newClient.connectTimeout(30, TimeUnit.SECONDS);
        newClient.readTimeout(30, TimeUnit.SECONDS);
        newClient.writeTimeout(30, TimeUnit.SECONDS);

        OkHttpClient realClient = newClient.build();
        JSONObject inputJson = new JSONObject();

        RequestBody body =  RequestBody.create(MediaType.parse("application/json; charset=utf-8"),inputJson.toString());

        Request.Builder requesBuilder = new Request.Builder()
                .url(requestUrl)
                .method("POST", body)
                .post(body)
                .addHeader("Accept", "application/json")
                .addHeader("Content-Type", "application/json");
        realClient.newCall(requesBuilder.build()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonData=response.body().string();
                View rootView = activity.findViewById(android.R.id.content);
                if (response.code()==200||response.code()==204){
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.getDialog().dismiss();
                            bottomSheet.cancel();
                            // The empty-star handler built selectedCategory with favourite "true",
                            // so redrawing with it shows the filled star on that row.
                            replaceItem(ViewPager_Activity.selectedCategoryId,ViewPager_Activity.selectedCategory);
                        }
                    });


                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(slideUp);
                            ViewPager_Activity.alertSubText.setText("Successfully added!");
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                            // Delay for 2 seconds (2000 milliseconds)
                            new android.os.Handler().postDelayed(
                                    new Runnable() {
                                        public void run() {
                                            if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                                ViewPager_Activity.alertLayout.startAnimation(slideDown);
                                                ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                            }
                                        }
                                    },
                                    2000);

                        }
                    });
                }else{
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
                            Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(slideUp);
                            ViewPager_Activity.alertSubText.setText("Something went wrong!");
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                            // Delay for 2 seconds (2000 milliseconds)
                            new android.os.Handler().postDelayed(
                                    new Runnable() {
                                        public void run() {
                                            if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                                ViewPager_Activity.alertLayout.startAnimation(slideDown);
                                                ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                            }
                                        }
                                    },
                                    2000);

                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                String errorMessage = String.valueOf(e.getMessage());
                activity.runOnUiThread(new Runnable() {

                    public void run() {
                        progressDialog.getDialog().dismiss();
                    }
                });
                Log.w("failure Response", errorMessage);
                View rootView = activity.findViewById(android.R.id.content);
                String message1="";
                if (errorMessage.equals("Unable to resolve host \"www.shop.example\": No address associated with hostname")){
                    message1="Check your internet connection";
                }else {
                    message1=errorMessage;
                }
                String finalMessage = message1;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(slideUp);
                        ViewPager_Activity.alertSubText.setText(finalMessage);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        // Delay for 2 seconds (2000 milliseconds)
                        new android.os.Handler().postDelayed(
                                new Runnable() {
                                    public void run() {
                                        if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                            Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                            ViewPager_Activity.alertLayout.startAnimation(slideDown);
                                            ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                        }
                                    }
                                },
                                2000);

                    }
                });
            }
        });
    }

    /**
     * Fetches the first page of up to 10 wishlists for productPk and keeps those whose is_inside
     * is "true" in any letter case. If any are left, it opens the removal sheet listing them
     * through WishlistAdapter3, and its send button calls removeFromCart once per checked
     * wishlist. If none are left, it shows an error banner instead of an empty sheet.
     */
    public void showWishlists(String productPk){
        progressDialog= new ProgressDialogHelper();
        progressDialog.showProgressWithMessage(activity, "");
        prefs = activity. getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

        HttpUrl.Builder urlBuilder = HttpUrl.parse(ApiUrls.PRODUCT_WISHLISTS_URL).newBuilder();
        // HttpUrl.Builder keeps query and path apart, so adding page before the path still gives
        // <base>/<productPk>/wishlists?page=1&page_size=10.
        urlBuilder.addQueryParameter("page", "1");
        urlBuilder.addPathSegments(productPk+"/wishlists");
        urlBuilder.addQueryParameter("page_size", "10");
        HttpUrl requestUrl = urlBuilder.build();
        OkHttpClient client = new OkHttpClient();
        OkHttpClient.Builder newBuilder = new OkHttpClient.Builder();

        OkHttpClient.Builder newClient = newBuilder.addInterceptor(chain -> {
            Request newRequest = chain.request();
            Request.Builder realRequest = newRequest.newBuilder();
            realRequest.method(newRequest.method(), newRequest.body());
            realRequest.addHeader("Authorization", "Token "+prefs.getString("TOKEN", "0"));
            return chain.proceed(realRequest.build());
        });
        newClient.connectTimeout(30, TimeUnit.SECONDS);
        newClient.readTimeout(30, TimeUnit.SECONDS);
        newClient.writeTimeout(30, TimeUnit.SECONDS);

        OkHttpClient realClient = newClient.build();

        Request.Builder requesBuilder = new Request.Builder()
                .url(requestUrl)
                .addHeader("Accept", "application/json")
                .addHeader("Content-Type", "application/json");
        realClient.newCall(requesBuilder.build()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonData=response.body().string();
                if (response.code()==200||response.code()==201){
                    try {
                        final JSONObject jsonObject = new JSONObject(jsonData);
                        JSONArray jsonArray = jsonObject.getJSONArray("results");
                        wishlists=new ArrayList<WishlistItem>();
                        for (int i =0;i<jsonArray.length();i++){
                            JSONObject jsonObject1=jsonArray.getJSONObject(i);
                            // Android's getString turns a JSON boolean true into "true", so both
                            // the boolean and the string form pass this test.
                            if (jsonObject1.getString("is_inside").equalsIgnoreCase("true")){
                                WishlistItem list=new WishlistItem();
                                list.setPk(jsonObject1.getString("pk"));
                                list.setName(jsonObject1.getString("name"));
                                list.setProductsCount(jsonObject1.getString("products_count"));
                                list.setIsInside(jsonObject1.getString("is_inside"));
                                // Only the number of participants is kept, as text; for example,
                                // three entries give "3".
                                list.setParticipantsCount(""+jsonObject1.getJSONArray("participants").length());
                                wishlists.add(list);
                            }
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.getDialog().dismiss();
                                if (wishlists.size()>0){
                                    // The new dialog replaces the static bottomSheet, so
                                    // removeFromCart's id 9 branch cancels this removal sheet.
                                    bottomSheet= new BottomSheetDialog(activity);
                                    bottomSheet.setContentView(R.layout.wishremovelayout);
                                    addWishButton =bottomSheet.findViewById(R.id.img_add_wish);
                                    prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                                    removeSendButton =bottomSheet.findViewById(R.id.send);

                                    removeSendButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // removeFromCart builds its URL from baseUrl before it
                                            // returns and then runs the request in the background,
                                            // so each pass of the loop sends one DELETE with its
                                            // own wishlist id and does not wait for the reply.
                                            for (int i=0;i<WishlistAdapter3.selectedIds.size();i++){
                                                progressDialog= new ProgressDialogHelper();
                                                progressDialog.showProgressWithMessage(activity, "");
                                                // Id 9 makes removeFromCart read
                                                // CartAdapter2.selectedProductPk and, on success,
                                                // refresh DealsFragment.productAdapter.
                                                ViewPager_Activity.selectedSubCategoryId=9;
                                                baseUrl=WishlistAdapter3.selectedIds.get(i).toString();
                                                removeFromCart();
                                                bottomSheet.dismiss();
                                                progressDialog.getDialog().dismiss();
                                            }
                                        }
                                    });

                                    listView=bottomSheet.findViewById(R.id.listViewBtmSheet);
                                    removeAdapter=new WishlistAdapter3(activity,wishlists,activity);
                                    listView.setAdapter(removeAdapter);
                                    if (wishlists.size()>0){
                                        setListViewHeightToContent(listView);
                                        setupBottomSheet(bottomSheet);
                                        bottomSheet.show();
                                    }
                                }else{
                                    View rootView = activity.findViewById(android.R.id.content);
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                                            ViewPager_Activity.alertLayout.startAnimation(slideUp);
                                            ViewPager_Activity.alertSubText.setText("Sorry, cannot perform the requested action due to technical error!");
                                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                                            // Delay for 2 seconds (2000 milliseconds)
                                            new android.os.Handler().postDelayed(
                                                    new Runnable() {
                                                        public void run() {
                                                            if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                                Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                                                ViewPager_Activity.alertLayout.startAnimation(slideDown);
                                                                ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                                            }
                                                        }
                                                    },
                                                    2000);

                                        }
                                    });

                                }
                            }
                        });
                    } catch (JSONException e) {
                        // A parse error closes the spinner and shows no message.
                        Log.e("", "error in getting response get request with query string okhttp");
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.getDialog().dismiss();
                            }
                        });
                    }
                }else{
                    // Any other status closes the spinner with no banner, unlike
                    // showWishlistSheet, which reports it.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.getDialog().dismiss();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                String errorMessage = String.valueOf(e.getMessage());

                activity.runOnUiThread(new Runnable() {

                    public void run() {
                        progressDialog.getDialog().dismiss();
                    }

                });
                Log.w("failure Response", errorMessage);
                View rootView = activity.findViewById(android.R.id.content);
                String message1="";
                if (errorMessage.equals("Unable to resolve host \"www.shop.example\": No address associated with hostname")){
                    message1="Check your internet connection";
                }else {
                    message1=errorMessage;
                }
                String finalMessage = message1;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(slideUp);
                        ViewPager_Activity.alertSubText.setText(finalMessage);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        // Delay for 2 seconds (2000 milliseconds)
                        new android.os.Handler().postDelayed(
                                new Runnable() {
                                    public void run() {
                                        if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                            Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                            ViewPager_Activity.alertLayout.startAnimation(slideDown);
                                            ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                        }
                                    }
                                },
                                2000);

                    }
                });
            }
        });
    }

    /**
     * Fetches the user's first 10 wishlists and opens the add sheet. In that sheet, typing a name
     * and tapping create calls createWishlist; tapping add with an empty name calls addToCart for
     * the list selected in WishlistAdapter; tapping send calls addProductToCart for each checked
     * list. The text watcher shows the create button while the name box has text and the add
     * button while it is empty.
     */
    public void showWishlistSheet (){
        progressDialog= new ProgressDialogHelper();
        progressDialog.showProgressWithMessage(activity, "");
        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

        HttpUrl.Builder urlBuilder = HttpUrl.parse(ApiUrls.WISHLISTS_URL).newBuilder();
        urlBuilder.addQueryParameter("page", "1");
        urlBuilder.addQueryParameter("page_size", "10");
        HttpUrl requestUrl = urlBuilder.build();
        OkHttpClient client = new OkHttpClient();
        OkHttpClient.Builder newBuilder = new OkHttpClient.Builder();

        OkHttpClient.Builder newClient = newBuilder.addInterceptor(chain -> {
            Request newRequest = chain.request();
            Request.Builder realRequest = newRequest.newBuilder();
            realRequest.method(newRequest.method(), newRequest.body());
            realRequest.addHeader("Authorization", "Token "+prefs.getString("TOKEN", "0"));
            return chain.proceed(realRequest.build());
        });
        newClient.connectTimeout(30, TimeUnit.SECONDS);
        newClient.readTimeout(30, TimeUnit.SECONDS);
        newClient.writeTimeout(30, TimeUnit.SECONDS);

        OkHttpClient realClient = newClient.build();

        Request.Builder requesBuilder = new Request.Builder()
                .url(requestUrl)
                .addHeader("Accept", "application/json")
                .addHeader("Content-Type", "application/json");
        realClient.newCall(requesBuilder.build()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonData=response.body().string();
                if (response.code()==200||response.code()==201){
                    try {
                        final JSONObject jsonObject = new JSONObject(jsonData);
                        JSONArray jsonArray = jsonObject.getJSONArray("results");
                        wishlists=new ArrayList<WishlistItem>();
                        for (int i =0;i<jsonArray.length();i++){
                            JSONObject jsonObject1=jsonArray.getJSONObject(i);
                            WishlistItem list=new WishlistItem();
                            list.setPk(jsonObject1.getString("pk"));
                            list.setName(jsonObject1.getString("name"));
                            list.setProductsCount(jsonObject1.getString("products_count"));
                            // Unlike showWishlists, every list is kept, whether or not it already
                            // holds the product.
                            list.setParticipantsCount(""+jsonObject1.getJSONArray("participants").length());
                            wishlists.add(list);
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.getDialog().dismiss();
                                // The new dialog replaces the static field, so addToCart and the
                                // id 9 branch of addProductToCart close this sheet.
                                bottomSheet= new BottomSheetDialog(activity);
                                bottomSheet.setContentView(R.layout.wishlayout);
                                createWishButton =bottomSheet.findViewById(R.id.img_create_wish);
                                addWishButton =bottomSheet.findViewById(R.id.img_add_wish);
                                prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                                // These views go into fields because createWishlist reads
                                // nameEditText and both buttons later, after its reply arrives.
                                sendButton =bottomSheet.findViewById(R.id.send);
                                nameEditText = bottomSheet.findViewById(R.id.edt_names);

                                nameEditText.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                    }

                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                                        if (s.length() > 0) {
                                            addWishButton.setVisibility(View.GONE);
                                            createWishButton.setVisibility(View.VISIBLE);
                                        }else if (s.length()==0){
                                            addWishButton.setVisibility(View.VISIBLE);
                                            createWishButton.setVisibility(View.GONE);
                                        }
                                    }

                                    @Override
                                    public void afterTextChanged(Editable editable) {

                                    }
                                });

                                createWishButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // createWishlist is never called with an empty name.
                                        if (nameEditText.getText().toString().length()>0){
                                            createWishlist();
                                        }

                                    }
                                });
                                addWishButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Runs only when the name box is empty and at least one
                                        // list exists. The target is the list at
                                        // WishlistAdapter.selectedPosition, a static value shared
                                        // with that adapter.
                                        if (nameEditText.getText().toString().equals("") && !WishlistAdapter.wishlists.isEmpty()){
                                            baseUrl=WishlistAdapter.wishlists.get(WishlistAdapter.selectedPosition).getPk();
                                            addToCart();
                                        }
                                    }
                                });

                                sendButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // As in the removal sheet, one POST per checked id is
                                        // started without waiting, and each one reads baseUrl
                                        // while its URL is built inside addProductToCart.
                                        for (int i=0;i<WishlistAdapter.selectedIds.size();i++){
                                            progressDialog= new ProgressDialogHelper();
                                            progressDialog.showProgressWithMessage(activity, "");
                                            // Id 9 makes addProductToCart mark
                                            // CartAdapter2.selectedProductPk as favourite and
                                            // refresh DealsFragment.productAdapter.
                                            ViewPager_Activity.selectedSubCategoryId=9;
                                            baseUrl=WishlistAdapter.selectedIds.get(i).toString();
                                            addProductToCart();
                                            bottomSheet.dismiss();
                                            progressDialog.getDialog().dismiss();
                                        }
                                    }
                                });

                                listView=bottomSheet.findViewById(R.id.listViewBtmSheet);
                                // Kept in the field because createWishlist inserts the new list
                                // into this adapter.
                                wishAdapter=new WishlistAdapter(activity,wishlists,activity);
                                listView.setAdapter(wishAdapter);
                                if (wishlists.size()>0){
                                    setListViewHeightToContent(listView);
                                }
                                // The sheet opens even with no lists, so the name box can still be
                                // used to create the first one.
                                setupBottomSheet(bottomSheet);

                                bottomSheet.show();
                            }
                        });


                    } catch (JSONException e) {
                        Log.e("", "error in getting response get request with query string okhttp");
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.getDialog().dismiss();
                            }
                        });
                    }
                }else{
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.getDialog().dismiss();
                            Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(slideUp);
                            ViewPager_Activity.alertSubText.setText("Something went wrong!");
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                            // Delay for 2 seconds (2000 milliseconds)
                            new android.os.Handler().postDelayed(
                                    new Runnable() {
                                        public void run() {
                                            if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                                ViewPager_Activity.alertLayout.startAnimation(slideDown);
                                                ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                            }
                                        }
                                    },
                                    2000);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                String errorMessage = String.valueOf(e.getMessage());
                activity.runOnUiThread(new Runnable() {

                    public void run() {
                        progressDialog.getDialog().dismiss();
                    }

                });
                Log.w("failure Response", errorMessage);
                View rootView = activity.findViewById(android.R.id.content);
                String message1="";
                if (errorMessage.equals("Unable to resolve host \"www.shop.example\": No address associated with hostname")){
                    message1="Check your internet connection";
                }else {
                    message1=errorMessage;
                }
                String finalMessage = message1;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(slideUp);
                        ViewPager_Activity.alertSubText.setText(finalMessage);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        // Delay for 2 seconds (2000 milliseconds)
                        new android.os.Handler().postDelayed(
                                new Runnable() {
                                    public void run() {
                                        if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                            Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                            ViewPager_Activity.alertLayout.startAnimation(slideDown);
                                            ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                        }
                                    }
                                },
                                2000);

                    }
                });
            }
        });
    }

    /**
     * Checks Wi-Fi, then mobile data, then the active network, and returns true on the first that
     * reports connected; it returns false when none does. It uses the older NetworkInfo calls,
     * which report link state, not whether a server can be reached.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager)  context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo != null && networkInfo.isConnected()) {
            //connected over Wi-Fi
            return true;
        }

        networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (networkInfo != null && networkInfo.isConnected()) {
            //connected to the mobile provider's data plan
            return true;
        }

        networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            //connected through any other active network
            return true;
        }

        return false;
    }

    /**
     * Same remove-and-insert swap and redraw as replaceItem; the minus handler calls it. position
     * must be between 0 and size - 1.
     */
    public void updateItem(int position,Product product){
        cartItems.remove(position);
        cartItems.add(position, product);
        notifyDataSetChanged();
    }
}
