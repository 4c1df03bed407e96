/*
 * Binds a list of Product rows with prices, a quantity stepper and favourite stars, and sends the
 * cart and wishlist requests those rows trigger. Plus and minus clicks change the quantity by the
 * product's min_qty step, rebind the row, then call addToCart or removeFromCart, whose responses
 * refresh the cart badges on other screens. The white star opens the sheet built by loadWishlists,
 * whose actions run createWishlist, addToWishlist or addToWishlistFromSheet; the black star opens
 * showWishlistPicker, whose send button runs removeFromWishlist. Requests read static state set
 * just before them: selectedProductPk, wishlistPk, and ViewPager_Activity's selectedSubCategoryId,
 * selectedCategory and selectedCategoryId.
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
 * Each row's click handlers close over that row's position and holder. Every network method posts
 * its view changes back with activity.runOnUiThread, because OkHttp delivers enqueue callbacks on
 * a background thread. Several fields are static, so the values a click leaves in them (the
 * product pk, the open sheet, the progress dialog) are shared by every instance of this class and
 * are what later callbacks, in this class and in other screens, read when they run.
 */
public class PromoListFragment extends BaseAdapter {

    /**
     * Backing list for getCount and getView. The constructor keeps the caller's reference and also
     * hands it to ViewPager_Activity.categories, so replaceCartItem, updateCartEntry and
     * addCartItems change the list seen through both names.
     */
    List<Product> cartItems;
    private Context context;
    /**
     * Static and reassigned by each constructor call, so all instances inflate rows with the
     * inflater taken from the most recently constructed adapter's context.
     */
    private static LayoutInflater inflater;
    /**
     * Pk of the product last acted on from a row. It becomes a path segment in addToCart,
     * removeFromCart, addToWishlist and addToWishlistFromSheet, and removeFromWishlist uses it for
     * screen ids 8 and 10. URLs are built synchronously when those methods run, so a later click
     * only changes what the callbacks read afterwards, such as the pk passed to setFavStatus in
     * the id 10 branches.
     */
    public static String selectedProductPk = "";
    public static String selectedProductName;
    /**
     * List inside whichever wishlist sheet was built last; createWishlist remeasures it after
     * inserting a new row so the sheet grows to fit.
     */
    ListView sheetListView;
    List<WishlistItem> wishlists;
    /**
     * Static and replaced by loadWishlists and showWishlistPicker with a fresh dialog each time.
     * The constructor creates one up front, so the cancel() calls in createWishlist and
     * addToWishlist have an object even before any sheet was built. removeFromWishlist and
     * addToWishlistFromSheet cancel it by class name for screen ids 8 and 10.
     */
    public static BottomSheetDialog bottomSheet;
    Activity activity;
    /**
     * Target wishlist pk, the first path segment for addToWishlist, addToWishlistFromSheet and
     * removeFromWishlist. The add icon sets it from WishlistAdapter.selectedPosition; the send
     * loops set it from each selected id just before each request is built.
     */
    public static String wishlistPk;
    private RequestManager imageLoader = null;
    /**
     * The name field and wishlistAdapter below are assigned only when loadWishlists builds its
     * sheet. createWishlist reads the name from the field and inserts into the adapter, so it
     * depends on that sheet having been built first.
     */
    EditText wishNameField;
    WishlistAdapter wishlistAdapter;
    SharedPreferences prefs;
    /**
     * Static; each method that shows progress replaces it, and callbacks dismiss whatever instance
     * it holds when they run. The send loops replace it once per selected wishlist and dismiss it
     * right after each request is queued.
     */
    private static ProgressDialogHelper loadingDialog;
    /**
     * DELETE target built in removeFromWishlist; only screen ids 1 to 10 assign it there, and the
     * request then uses whatever it holds.
     */
    HttpUrl productsUrl;
    MaterialButton sendButton;
    WishlistAdapter3 wishSheetAdapter;
    MaterialButton sendWishlistButton;
    /**
     * Scratch value shared by the plus and minus handlers: each click resets it and reads the
     * model's qty again, so nothing carries over between clicks.
     */
    double quantity=0.0;
    List<CartItem> cartLines;
    ImageView addWishImage;
    ImageView createWishImage;
    /**
     * Stores the list by reference and publishes it to ViewPager_Activity.categories, resets the
     * shared inflater, and creates a bottom sheet on the activity so bottomSheet is non-null from
     * construction on. imageLoader is null for every new instance, so the check always builds a
     * Glide manager for this context; getView itself loads images through Glide.with(context).
     */
    public PromoListFragment(Context context, List<Product> cartItems,Activity activity) {
        this.cartItems = cartItems;
        ViewPager_Activity.categories = cartItems;
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        bottomSheet = new BottomSheetDialog(activity);

        if (imageLoader == null)
            imageLoader = Glide.with(this.context);
    }
    /**
     * Opens a sheet at full screen height. It looks up the Material library's design_bottom_sheet
     * frame inside the dialog, sets its layout height to getScreenHeight() and moves its behaviour
     * to state 3, BottomSheetBehavior.STATE_EXPANDED, so the sheet opens expanded instead of at
     * its collapsed peek height. Both sheet builders call it after setContentView and
     * setListViewHeight and before show(), when the frame already holds the content.
     */
    private void expandBottomSheet(BottomSheetDialog b) {
        FrameLayout bottomSheetFrameLayout = b.findViewById(com.soltelio.choithramsnew.R.id.design_bottom_sheet);
        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetFrameLayout);
        ViewGroup.LayoutParams layoutParams = bottomSheetFrameLayout.getLayoutParams();
        int height = getScreenHeight();
        if (layoutParams != null) {
            layoutParams.height = height;
        }
        bottomSheetFrameLayout.setLayoutParams(layoutParams);
        bottomSheetBehavior.setState(3);
    }
    /**
     * Reads heightPixels from the activity's default display. On a display reporting 2400 by 1080
     * pixels, the sheet frame gets a height of 2400 px.
     */
    private int getScreenHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        return height;
    }
    // Returns the number of digits before the decimal point; a leading zero is not counted.
    public static String countDecimalPlaces(double number)
    {
        String afterDecimal;

        // String.valueOf(double) gives a plain form such as "12.0" or "0.5", always with a dot,
        // for values from 0.001 up to below 10,000,000. At 10,000,000 and above it switches to
        // forms like "1.0E7", so the part before the dot is just "1" and the result is "1".
        String num = String.valueOf(number);

        StringTokenizer str = new StringTokenizer(num, ".");

        String beforeDecimal = str.nextToken();
        // NaN and Infinity print without a dot, so this second nextToken throws
        // NoSuchElementException for them.
        afterDecimal = str.nextToken();

        int count_before = beforeDecimal.length();
        int count_after = afterDecimal.length();

        // Examples: 250.0 gives "250" and the length 3; 7.0 gives "1"; 0.5 splits into "0" and
        // "5", and the leading-zero case returns "0". A minus sign is counted as a character, so
        // -5.0 gives "2".
        if(beforeDecimal.charAt(0)=='0'){
            int a = beforeDecimal.length()-1;
            beforeDecimal = a+"";
        }else{
            beforeDecimal = count_before+"";

        }
        if(count_after != 1) {
            if(afterDecimal.charAt(afterDecimal.length()-1)=='0'){
                int b = afterDecimal.length()-1;
                afterDecimal = b+"";

            }else{
                afterDecimal = count_after+"";

            }
        }else {
            afterDecimal = count_after+"";

        }

        return beforeDecimal;
    }
    /**
     * Sizes a ListView so every row is shown at once. Each row is built by calling the adapter's
     * getView with no recycled view and measured with measure(0, 0), which passes UNSPECIFIED
     * specs so the row reports its natural height; the heights are summed and the dividers added.
     * Every row is inflated once more for this, so the cost grows with the row count. A list with
     * no adapter is left unchanged.
     */
    public static void setListViewHeight(ListView listView){
        ListAdapter listAdapter=listView.getAdapter();
        if(listAdapter==null)
        {
            return;
        }
        int totalHeight=0;
        for(int i=0;i<listAdapter.getCount();i++)
        {
            View listItem=listAdapter.getView(i,null,listView);
            listItem.measure(0,0);
            totalHeight +=listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params=listView.getLayoutParams();
        // One divider is added between each pair of rows. For example, 3 rows of 100 px with a
        // 2 px divider give 300 + 2*(3 - 1) = 304. With no rows the height becomes negative, so
        // callers check for a non-empty list first.
        params.height = totalHeight+(listView.getDividerHeight()*(listAdapter.getCount()-1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }
    /**
     * Creates a wishlist named after the sheet's text field and adds it to the open sheet. Only
     * the create icon in the sheet built by loadWishlists calls it, after checking the field is
     * not empty, so the field, the adapter, the list view and both icons are already set. A 200 or
     * 201 reply is parsed for pk, name and products_count; the item is marked editable and
     * inserted first. Any other status closes the sheet with a generic alert.
     */
    public void createWishlist() throws IOException {
        // Progress is shown first; each outcome dismisses this dialog, and on success it is
        // dismissed before the body is parsed.
        loadingDialog = new ProgressDialogHelper();
        loadingDialog.showProgressWithMessage(activity, "");
        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        // HttpUrl.parse returns null for a string it cannot parse, so the endpoint constant must
        // be an absolute http or https URL or newBuilder() throws NullPointerException. The same
        // holds for every endpoint below.
        HttpUrl.Builder CategoryUrlBuilder = HttpUrl.parse(ApiUrls.CREATE_WISHLIST_URL).newBuilder();
        HttpUrl CategoryUrl = CategoryUrlBuilder.build();
        // A client is built for each call: the builder adds the token interceptor and 30-second
        // timeouts, and its result replaces the plain client created on this line.
        OkHttpClient client = new OkHttpClient();
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // Adds "Authorization: Token <TOKEN>" to every request this client sends, with the token
        // read from the MyPrefsFile preferences at send time; a missing token is sent as "Token
        // 0". Rebuilding the request with its own method and body keeps the POST, GET or DELETE
        // unchanged.
        clientBuilder.addInterceptor(chain -> {
            Request newRequest = chain.request()
                    .newBuilder()
                    .method(chain.request().method(), chain.request().body())
                    .addHeader("Authorization", "Token " + prefs.getString("TOKEN", "0"))
                    .build();
            return chain.proceed(newRequest);
        });
        // A connect, read or write that takes longer than 30 seconds fails the call and reaches
        // onFailure, which shows the exception message in the alert.
        clientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        clientBuilder.readTimeout(30, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(30, TimeUnit.SECONDS);
        client = clientBuilder.build();
        // The body is {"name": <field text>}, for example {"name":"Weekend"}; JSONObject escapes
        // any quotes the user typed in the name.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", wishNameField.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(CategoryUrl);
        // The request ends up a POST carrying that JSON, with Accept and Content-Type both
        // declaring JSON.
        requestBuilder.method("POST",body);
        requestBuilder.post(body);
        requestBuilder.addHeader("Accept", "application/json");
        requestBuilder.addHeader("Content-Type", "application/json");
        // enqueue returns at once and runs the callback on an OkHttp worker thread, which is why
        // every view change below is posted with runOnUiThread.
        client.newCall(requestBuilder.build()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A response body can be read only once, so it is kept as a string before the
                // status is checked.
                final String myResponse = response.body().string();
                activity.findViewById(android.R.id.content);
                // Only 200 and 201 count as success here. Parsing then needs "pk", "name" and
                // "products_count"; a missing key ends in the JSONException log and the sheet
                // stays as it was.
                if (response.code() == 200 || response.code() == 201) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.getDialog().dismiss();
                        }
                    });
                    try {
                        JSONObject jsonObject = new JSONObject(myResponse);
                        // wishlists is replaced by a one-element list holding the new entry; the
                        // sheet's rows come from wishlistAdapter, which receives the entry through
                        // insertItem.
                        wishlists = new ArrayList<>();
                            final WishlistItem wishlistItem = new WishlistItem();
                                wishlistItem.setPk(jsonObject.getString("pk"));
                              wishlistItem.setName(jsonObject.getString("name"));
                              wishlistItem.setProductsCount(jsonObject.getString("products_count"));
                              wishlistItem.setAllowedToEdit("true");
                              wishlists.add(wishlistItem);
                              activity.runOnUiThread(new Runnable() {
                                  @Override
                                  public void run() {
                                      // Inserting at index 0 puts the new wishlist at the top.
                                      // Clearing the field fires the text watcher, and the icons
                                      // are then set explicitly so the add icon shows again. The
                                      // list is remeasured so the sheet grows by one row.
                                      wishlistAdapter.insertItem(0,wishlistItem);
                                      wishNameField.setText("");
                                      addWishImage.setVisibility(View.VISIBLE);
                                      createWishImage.setVisibility(View.GONE);
                                      if(wishlists.size()>0){
                                          setListViewHeight(sheetListView);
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
                    // On an error status the sheet is cancelled as well, so the user starts again
                    // from the star.
                    bottomSheet.cancel();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Every alert in this class uses the shared
                            // ViewPager_Activity.alertLayout: the text is set, the layout slides
                            // up, and a Handler created on the main thread slides it down after
                            // 2000 ms. The visibility check skips the slide-down when the layout
                            // is already gone, so the animation is not replayed on a hidden view.
                            Animation slide_up = AnimationUtils.loadAnimation(activity,
                                    R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(slide_up);
                            ViewPager_Activity.alertSubText.setText("Something went wrong!");
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation slide_down = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(slide_down);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // String.valueOf turns a null exception message into the text "null", so the
                // equals check below cannot throw.
                final String message = String.valueOf(e.getMessage());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.getDialog().dismiss();
                    }
                });
                Log.w("failure Response", message);
                activity.findViewById(android.R.id.content);
                final String alertMessage;
                // Only this exact resolver message for the store host becomes the friendly text;
                // every other message, such as a timeout or a refused connection, is shown as
                // raised.
                if (message.equals("Unable to resolve host \"www.store.example\": No address associated with hostname")) {
                    alertMessage = "Check your internet connection";
                } else {
                    alertMessage = message;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation slide_up = AnimationUtils.loadAnimation(activity,
                                R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(slide_up);
                        ViewPager_Activity.alertSubText.setText(alertMessage);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation slide_down = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(slide_down);
                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000);
                    }
                });
            }
        });
    }
    /**
     * Sends a DELETE for selectedProductPk to the remove-from-cart endpoint; only the minus click
     * calls it, after the row already shows the lower quantity. On 200 or 201 the reply's "lines"
     * array gives the cart count, which is saved and shown on three badges, followed by a
     * "Successfully removed!" alert. Other status codes produce no alert and leave the row as it
     * is; a network failure shows the exception message.
     */
    public void removeFromCart() throws IOException {
        prefs = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        HttpUrl.Builder CategoryUrlBuilder = HttpUrl.parse(ApiUrls.REMOVE_FROM_CART_URL).newBuilder();
        // addPathSegments splits on "/", so "42/" adds the segment 42 plus an empty one and the
        // URL ends in ".../42/".
        CategoryUrlBuilder.addPathSegments(selectedProductPk+"/");
        HttpUrl CategoryUrl = CategoryUrlBuilder.build();
        OkHttpClient client = new OkHttpClient();
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.addInterceptor(chain -> {
            Request newRequest = chain.request()
                    .newBuilder()
                    .method(chain.request().method(), chain.request().body())
                    .addHeader("Authorization", "Token " + prefs.getString("TOKEN", "0"))
                    .build();
            return chain.proceed(newRequest);
        });
        clientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        clientBuilder.readTimeout(30, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(30, TimeUnit.SECONDS);
        client = clientBuilder.build();
        JSONObject jsonObject = new JSONObject();
        RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(CategoryUrl);
        requestBuilder.delete();
        requestBuilder.addHeader("Accept", "application/json");
        requestBuilder.addHeader("Content-Type", "application/json");
        client.newCall(requestBuilder.build()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String myResponse = response.body().string();
                if (response.code() == 200 || response.code() == 201) {
                    try {
                        JSONObject jsonObject = new JSONObject(myResponse);
                        cartLines = new ArrayList<>();
                        // A reply without a "lines" array throws here, so neither the badges nor
                        // the alert change and only the log line is written.
                        final JSONArray jsonArray = jsonObject.getJSONArray("lines");
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SharedPreferences prefs = activity.getSharedPreferences("MyPrefsFile",Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = prefs.edit();
                                // The count is stored as text, for example "3" for three entries
                                // in lines; it counts entries, not the quantities inside them.
                                editor.putString("cartcount",""+jsonArray.length());
                                editor.apply();
                                // With an empty cart the badges are hidden instead of showing 0.
                                // The three badge views are static fields of other screens and
                                // must already exist when this runs.
                                if(jsonArray.length() > 0) {
                                    ViewPager_Activity.notificationBadge.setVisibility(View.VISIBLE);
                                    ProductDetailFragment.badgeCount.setVisibility(View.VISIBLE);
                                    HomeFragment.cartBadge1.setVisibility(View.VISIBLE);
                                    ViewPager_Activity.notificationBadge.setText(jsonArray.length()+"");
                                    ProductDetailFragment.badgeCount.setText(jsonArray.length()+"");
                                    HomeFragment.cartBadge1.setText(jsonArray.length()+"");
                                }else{
                                    ViewPager_Activity.notificationBadge.setVisibility(View.GONE);
                                    ProductDetailFragment.badgeCount.setVisibility(View.GONE);
                                    HomeFragment.cartBadge1.setVisibility(View.GONE);
                                }

                            }
                        });

                    // Both runnables are posted from the same worker thread, so the badges update
                    // before the alert appears.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Animation slide_up = AnimationUtils.loadAnimation(activity,
                                    R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(slide_up);
                            ViewPager_Activity.alertSubText.setText("Successfully removed!");
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation slide_down = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(slide_down);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);
                        }
                    });
                    } catch (JSONException e) {
                        Log.e("", "error in getting response get request with query string okhttp");
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                final String message = String.valueOf(e.getMessage());
                Log.w("failure Response", message);
                activity.findViewById(android.R.id.content);
                final String alertMessage;
                if (message.equals("Unable to resolve host \"www.store.example\": No address associated with hostname")) {
                    alertMessage = "Check your internet connection";
                } else {
                    alertMessage = message;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation slide_up = AnimationUtils.loadAnimation(activity,
                                R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(slide_up);
                        ViewPager_Activity.alertSubText.setText(alertMessage);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation slide_down = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(slide_down);
                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000);
                    }
                });
            }
        });
    }

    /**
     * Removes the selected product from wishlistPk. The screen id in
     * ViewPager_Activity.selectedSubCategoryId picks which adapter's static pk goes into the URL
     * and, on a 200, 201 or 204 reply, which dialog closes, which row is rewritten from
     * selectedCategory at selectedCategoryId and which pk setFavStatus marks "false". An error
     * status dismisses loadingDialog, so a caller must have created one. This class's picker calls
     * it with id 10.
     */
    public void removeFromWishlist() throws IOException {
        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        // Each screen id selects the adapter whose product is taken out of the wishlist
        if(ViewPager_Activity.selectedSubCategoryId==3){
            HttpUrl.Builder ProductUrlBuilder = HttpUrl.parse(ApiUrls.REMOVE_FROM_WISHLIST_URL).newBuilder();
            // URL shape: for wishlist 7 and product 42 the segments "7/products/42/" give
            // <REMOVE_FROM_WISHLIST_URL>/7/products/42/.
            ProductUrlBuilder.addPathSegments(wishlistPk+"/products/"+ProductListingAdapter.productPk+"/");
            productsUrl = ProductUrlBuilder.build();
        }else if(ViewPager_Activity.selectedSubCategoryId==4){
            HttpUrl.Builder ProductUrlBuilder = HttpUrl.parse(ApiUrls.REMOVE_FROM_WISHLIST_URL).newBuilder();
            ProductUrlBuilder.addPathSegments(wishlistPk+"/products/"+ProductListAdapter2.selectedPk+"/");
            productsUrl = ProductUrlBuilder.build();
        }else if(ViewPager_Activity.selectedSubCategoryId==1){
            // Ids 1, 2 and 5 all read ProductAdapter3.selectedProductId; they differ only in which
            // home list the success branch refreshes: offers, baby or cooking.
            HttpUrl.Builder ProductUrlBuilder = HttpUrl.parse(ApiUrls.REMOVE_FROM_WISHLIST_URL).newBuilder();
            ProductUrlBuilder.addPathSegments(wishlistPk+"/products/"+ProductAdapter3.selectedProductId+"/");
            productsUrl = ProductUrlBuilder.build();
        }else if(ViewPager_Activity.selectedSubCategoryId==2){
            HttpUrl.Builder ProductUrlBuilder = HttpUrl.parse(ApiUrls.REMOVE_FROM_WISHLIST_URL).newBuilder();
            ProductUrlBuilder.addPathSegments(wishlistPk+"/products/"+ProductAdapter3.selectedProductId+"/");
            productsUrl = ProductUrlBuilder.build();
        }else if(ViewPager_Activity.selectedSubCategoryId==5){
            HttpUrl.Builder ProductUrlBuilder = HttpUrl.parse(ApiUrls.REMOVE_FROM_WISHLIST_URL).newBuilder();
            ProductUrlBuilder.addPathSegments(wishlistPk+"/products/"+ProductAdapter3.selectedProductId+"/");
            productsUrl = ProductUrlBuilder.build();
        }else if(ViewPager_Activity.selectedSubCategoryId==6){
            HttpUrl.Builder ProductUrlBuilder = HttpUrl.parse(ApiUrls.REMOVE_FROM_WISHLIST_URL).newBuilder();
            ProductUrlBuilder.addPathSegments(wishlistPk+"/products/"+WishlistAdapter2.currentProductId+"/");
            productsUrl = ProductUrlBuilder.build();
        }else if(ViewPager_Activity.selectedSubCategoryId==7){
            HttpUrl.Builder ProductUrlBuilder = HttpUrl.parse(ApiUrls.REMOVE_FROM_WISHLIST_URL).newBuilder();
            ProductUrlBuilder.addPathSegments(wishlistPk+"/products/"+CartProductAdapter.selectedPk+"/");
            productsUrl = ProductUrlBuilder.build();
        }else if(ViewPager_Activity.selectedSubCategoryId==8){
            // Ids 8 and 10 both read this class's selectedProductPk; the success branch then
            // refreshes ProductGridFragment2's adapter for 8 and ProductListFragment2's for 10.
            HttpUrl.Builder ProductUrlBuilder = HttpUrl.parse(ApiUrls.REMOVE_FROM_WISHLIST_URL).newBuilder();
            ProductUrlBuilder.addPathSegments(wishlistPk+"/products/"+PromoListFragment.selectedProductPk+"/");
            productsUrl = ProductUrlBuilder.build();
        }else if(ViewPager_Activity.selectedSubCategoryId==9){
            HttpUrl.Builder ProductUrlBuilder = HttpUrl.parse(ApiUrls.REMOVE_FROM_WISHLIST_URL).newBuilder();
            ProductUrlBuilder.addPathSegments(wishlistPk+"/products/"+CartAdapter2.selectedProductPk+"/");
            productsUrl = ProductUrlBuilder.build();
        }else if(ViewPager_Activity.selectedSubCategoryId==10){
            HttpUrl.Builder ProductUrlBuilder = HttpUrl.parse(ApiUrls.REMOVE_FROM_WISHLIST_URL).newBuilder();
            ProductUrlBuilder.addPathSegments(wishlistPk+"/products/"+PromoListFragment.selectedProductPk+"/");
            productsUrl = ProductUrlBuilder.build();
        }
        OkHttpClient client = new OkHttpClient();
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.addInterceptor(chain -> {
            Request newRequest = chain.request()
                    .newBuilder()
                    .method(chain.request().method(), chain.request().body())
                    .addHeader("Authorization", "Token " + prefs.getString("TOKEN", "0"))
                    .build();
            return chain.proceed(newRequest);
        });
        clientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        clientBuilder.readTimeout(30, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(30, TimeUnit.SECONDS);
        client = clientBuilder.build();
        JSONObject jsonObject = new JSONObject();
        RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(productsUrl);
        requestBuilder.delete();
        requestBuilder.addHeader("Accept", "application/json");
        requestBuilder.addHeader("Content-Type", "application/json");
        client.newCall(requestBuilder.build()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read and dropped since only the status matters; here 204 No Content
                // also counts as success.
                response.body().string();
                activity.findViewById(android.R.id.content);
                if (response.code() == 200 || response.code() == 201 || response.code()==204) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(ViewPager_Activity.selectedSubCategoryId==3) {
                                ProductListingAdapter.bottomSheet.cancel();
                                ProductListFragment3.productAdapter.updateItemAt(ViewPager_Activity.selectedCategoryId,ViewPager_Activity.selectedCategory);
                                SplashActivity.sharedInstance.setFavStatus("false", ProductListingAdapter.productPk);
                            }else if(ViewPager_Activity.selectedSubCategoryId==4){
                                SearchResultsFragment.resultsAdapter.replaceItem(ViewPager_Activity.selectedCategoryId,ViewPager_Activity.selectedCategory);
                                ProductListAdapter2.bottomSheet.cancel();
                                SplashActivity.sharedInstance.setFavStatus("false", ProductListAdapter2.selectedPk);
                            }else if(ViewPager_Activity.selectedSubCategoryId==1){
                                SplashActivity.sharedInstance.setFavStatus("false", ProductAdapter3.selectedProductId);
                                ProductAdapter3.bottomSheetDialog.cancel();
                                HomeFragment.offersAdapter.replaceProductAt(ViewPager_Activity.selectedCategoryId,ViewPager_Activity.selectedCategory);
                            }else if(ViewPager_Activity.selectedSubCategoryId==2){
                                SplashActivity.sharedInstance.setFavStatus("false", ProductAdapter3.selectedProductId);
                                ProductAdapter3.bottomSheetDialog.cancel();
                                HomeFragment.babyAdapter.replaceProductAt(ViewPager_Activity.selectedCategoryId,ViewPager_Activity.selectedCategory);
                            }else if(ViewPager_Activity.selectedSubCategoryId==5){
                                SplashActivity.sharedInstance.setFavStatus("false", ProductAdapter3.selectedProductId);
                                ProductAdapter3.bottomSheetDialog.cancel();
                                HomeFragment.cookingAdapter.replaceProductAt(ViewPager_Activity.selectedCategoryId,ViewPager_Activity.selectedCategory);
                            }else if(ViewPager_Activity.selectedSubCategoryId==6){
                                // For id 6 the wishlist screen drops the row at selectedCategoryId
                                // instead of rewriting it, after setting its adapter on the
                                // recycler again; its sheet is dismissed rather than cancelled.
                                SplashActivity.sharedInstance.setFavStatus("false", WishlistAdapter2.currentProductId);
                                WishlistAdapter2.bottomSheet.dismiss();
                                WishlistFragment2.recyclerView.setAdapter(WishlistFragment2.adapter);
                                WishlistFragment2.adapter.removeProductAt(ViewPager_Activity.selectedCategoryId);
                            }else if(ViewPager_Activity.selectedSubCategoryId==7){
                                // Id 7 closes no sheet; only the alternatives row on the product
                                // detail screen is rewritten.
                                SplashActivity.sharedInstance.setFavStatus("false", CartProductAdapter.selectedPk);
                                ProductDetailFragment.alternativesAdapter.updateItem(ViewPager_Activity.selectedCategoryId,ViewPager_Activity.selectedCategory);
                            }else if(ViewPager_Activity.selectedSubCategoryId==8){
                                // Id 8 builds its URL from this class's selectedProductPk, and the
                                // local favourite flag is cleared for the same product.
                                SplashActivity.sharedInstance.setFavStatus("false", PromoListFragment.selectedProductPk);
                                PromoListFragment.bottomSheet.cancel();
                                ProductGridFragment2.productAdapter.replaceCartItem(ViewPager_Activity.selectedCategoryId,ViewPager_Activity.selectedCategory);
                            }else if(ViewPager_Activity.selectedSubCategoryId==9){
                                SplashActivity.sharedInstance.setFavStatus("false", CartAdapter2.selectedProductPk);
                                CartAdapter2.bottomSheet.cancel();
                                DealsFragment.productAdapter.replaceItem(ViewPager_Activity.selectedCategoryId,ViewPager_Activity.selectedCategory);
                            }else if(ViewPager_Activity.selectedSubCategoryId==10){
                                SplashActivity.sharedInstance.setFavStatus("false", PromoListFragment.selectedProductPk);
                                PromoListFragment.bottomSheet.cancel();
                                ProductListFragment2.productAdapter.replaceCartItem(ViewPager_Activity.selectedCategoryId,ViewPager_Activity.selectedCategory);
                            }else if(ViewPager_Activity.selectedSubCategoryId==33){
                                // Id 33 has no list row to rewrite; it records the detail screen's
                                // product as not favourite and cancels that screen's progress
                                // dialog.
                                SplashActivity.sharedInstance.setFavStatus("false", ProductDetailFragment.productPk);
                                ProductDetailFragment.progressDialog.cancel();
                            }
                        }
                    });

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Animation slide_up = AnimationUtils.loadAnimation(activity,
                                    R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(slide_up);
                            ViewPager_Activity.alertSubText.setText("Successfully removed!");
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation slide_down = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(slide_down);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);
                        }
                    });
                }else{
                    // On an error status the alert appears and the progress dialog is dismissed;
                    // on success this method leaves loadingDialog to its caller.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Animation slide_up = AnimationUtils.loadAnimation(activity,
                                    R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(slide_up);
                            ViewPager_Activity.alertSubText.setText("Something went wrong!");
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation slide_down = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(slide_down);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);
                        }
                    });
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
                final String message = String.valueOf(e.getMessage());
                loadingDialog.getDialog().dismiss();
                Log.w("failure Response", message);
                activity.findViewById(android.R.id.content);
                final String alertMessage;
                if (message.equals("Unable to resolve host \"www.store.example\": No address associated with hostname")) {
                    alertMessage = "Check your internet connection";
                } else {
                    alertMessage = message;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation slide_up = AnimationUtils.loadAnimation(activity,
                                R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(slide_up);
                        ViewPager_Activity.alertSubText.setText(alertMessage);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation slide_down = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(slide_down);
                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000);
                    }
                });
            }
        });
    }
    /**
     * Swaps the element at position in place and notifies the list, which rebinds rows through
     * getView. position must be within 0 to size minus 1, or remove throws
     * IndexOutOfBoundsException. The plus handler passes its own row position; addToWishlist
     * passes ViewPager_Activity.selectedCategoryId, which the star handlers set to the clicked
     * row's position.
     */
    public void replaceCartItem(int position, Product Product){
        cartItems.remove(position);
        cartItems.add(position,Product);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cartItems.size();
    }

    /**
     * Returns the position boxed as an Integer, not the Product; code that needs the product reads
     * cartItems directly.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        CartViewHolder holder = new CartViewHolder();
        View rowView;
        rowView = inflater.inflate(R.layout.cartitem, null);
        rowView.setTag(new Integer(position));
        holder.quantityText = (TextView) rowView.findViewById(R.id.edt_qty);
        holder.badgeText = (TextView) rowView.findViewById(R.id.badges);
        holder.uomText = rowView.findViewById(R.id.uom);

        holder.descriptionText =
                (AppCompatTextView) rowView.findViewById(R.id.txt_prd_desc);
        holder.newPriceText = (AppCompatTextView) rowView.findViewById(R.id.txt_prd_price_new);
        holder.oldPriceText =
                (AppCompatTextView) rowView.findViewById(R.id.txt_prd_price_old);
        holder.productImage =
                (AppCompatImageView) rowView.findViewById(R.id.img_prod);
        holder.addImage =
                (AppCompatImageView) rowView.findViewById(R.id.img_prd_price_add);
        holder.minusImage =
                (AppCompatImageView) rowView.findViewById(R.id.img_prd_price_minus);
        holder.starWhiteImage =
                (AppCompatImageView) rowView.findViewById(R.id.starwhite);
        holder.starBlackImage =
                (AppCompatImageView) rowView.findViewById(R.id.starblack);
        // OR-ing STRIKE_THRU_TEXT_FLAG keeps the view's existing paint flags, such as
        // anti-aliasing, while striking through the old price.
        holder.oldPriceText.setPaintFlags(holder.oldPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        holder.descriptionText.setText(cartItems.get(position).getName());
        // The favourite flag is a string; only the exact, case-sensitive "true" shows the black
        // star, and any other value shows the white one.
        if(cartItems.get(position).getFavourite().equals("true")){
            holder.starBlackImage.setVisibility(View.VISIBLE);
            holder.starWhiteImage.setVisibility(View.GONE);
        }else{
            holder.starBlackImage.setVisibility(View.GONE);
            holder.starWhiteImage.setVisibility(View.VISIBLE);
        }
        // Unit "EA" is shown as "each"; any other unit code, for example "KG", is shown as
        // received.
        if(cartItems.get(position).getUom().equals("EA")) {
            holder.uomText.setText("each");
        }else{
            holder.uomText.setText(cartItems.get(position).getUom());
        }
        // The old price is parsed as a Float and printed with two decimals in the English locale
        // after a space, so "12.5" shows as "Was <CURRENCY> 12.50"; the new price is shown exactly
        // as received, with no space. Float.valueOf throws NumberFormatException for text that is
        // not a number.
        holder.oldPriceText.setText("Was "+ApiUrls.CURRENCY + String.format(Locale.ENGLISH," %.2f",Float.valueOf(cartItems.get(position).getPriceOld())));
        holder.newPriceText.setText(ApiUrls.CURRENCY +cartItems.get(position).getPriceNew());
        holder.quantityText.setText(""+cartItems.get(position).getQty());
        // Whole quantities are trimmed to their integer digits: countDecimalPlaces counts those
        // digits and the raw text is cut to that length, so "5.0" becomes "5", "12.0" becomes "12"
        // and "250.000" becomes "250". Four or more digits, as in "1500.0", and "0.0", whose count
        // is 0, keep the raw text, as do fractional values like "1.5".
        if(Double.valueOf(cartItems.get(position).getQty())%1==0) {
            if(countDecimalPlaces(Double.valueOf(cartItems.get(position).getQty())).equals("1")) {
                holder.quantityText.setText("" + cartItems.get(position).getQty().substring(0, 1));
            }else if(countDecimalPlaces(Double.valueOf(cartItems.get(position).getQty())).equals("2")){
                holder.quantityText.setText("" + cartItems.get(position).getQty().substring(0, 2));

            }else if(countDecimalPlaces(Double.valueOf(cartItems.get(position).getQty())).equals("3")){
                holder.quantityText.setText("" + cartItems.get(position).getQty().substring(0, 3));

            }else{
                holder.quantityText.setText("" + cartItems.get(position).getQty());
            }
        }else{
            holder.quantityText.setText("" + cartItems.get(position).getQty());

        }

        if(Double.valueOf(cartItems.get(position).getMinQty().toString())%1==0) {
            if (!(holder.quantityText.getText().toString()+".0").equals(cartItems.get(position).getMinQty()) && !holder.quantityText.getText().toString().equals("0")) {
                holder.minusImage.setVisibility(View.VISIBLE);
            }else if(holder.quantityText.getText().toString().equals("0.0")){
                holder.minusImage.setVisibility(View.VISIBLE);
            }else {
                holder.minusImage.setVisibility(View.VISIBLE);

            }
        }else{
            if (!holder.quantityText.getText().toString().equals(cartItems.get(position).getMinQty()) && !holder.quantityText.getText().toString().equals("0")) {
                holder.minusImage.setVisibility(View.VISIBLE);
            }else if(holder.quantityText.getText().toString().equals("0.0")){
                holder.minusImage.setVisibility(View.VISIBLE);
            }else {
                holder.minusImage.setVisibility(View.VISIBLE);
            }
        }


        // The badge copies the displayed quantity and is hidden only for the exact texts "0" and
        // "0.0".
        if((!holder.quantityText.getText().toString().equals("0"))&&(!holder.quantityText.getText().toString().equals("0.0"))){
            holder.badgeText.setVisibility(View.VISIBLE);
            holder.badgeText.setText(holder.quantityText.getText().toString());
        }else{
            holder.badgeText.setVisibility(View.GONE);
        }
        // The product's image path is appended to ApiUrls.IMAGE_BASE_URL and Glide loads it into
        // the row's image.
        Glide.with(context).load(ApiUrls.IMAGE_BASE_URL+cartItems.get(position).getImageUrl()).into(holder.productImage);
        // The old price shows only when the offer flag is exactly "true"; INVISIBLE keeps its
        // space in the layout, so the row does not shift between offer and non-offer products.
        if(cartItems.get(position).getOnOffer().equals("true")) {
            holder.oldPriceText.setVisibility(View.VISIBLE);
        }else {
            holder.oldPriceText.setVisibility(View.INVISIBLE);
        }
        // Adding to a wishlist starts here. The handler sets screen id 10, copies the row into
        // ViewPager_Activity.selectedCategory with favourite "true" and the displayed quantity,
        // records the position, stores the pk and calls loadWishlists. When addToWishlist succeeds
        // it writes that copy back with replaceCartItem, so the row rebinds with the black star.
        holder.starWhiteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewPager_Activity.selectedSubCategoryId = 10;
                ViewPager_Activity.selectedCategory=new Product();
                ViewPager_Activity.selectedCategory.setPk(cartItems.get(position).getPk());
                ViewPager_Activity.selectedCategory.setLabel(cartItems.get(position).getLabel());
                ViewPager_Activity.selectedCategory.setIsAvailable(cartItems.get(position).getIsAvailable());
                ViewPager_Activity.selectedCategory.setName(cartItems.get(position).getName());
                ViewPager_Activity.selectedCategory.setPriceNew(cartItems.get(position).getPriceNew());
                ViewPager_Activity.selectedCategory.setPriceOld(cartItems.get(position).getPriceOld());
                ViewPager_Activity.selectedCategory.setOnOffer(cartItems.get(position).getOnOffer());
                ViewPager_Activity.selectedCategory.setUom(cartItems.get(position).getUom());
                ViewPager_Activity.selectedCategory.setMaxQty(cartItems.get(position).getMaxQty());
                ViewPager_Activity.selectedCategory.setImageUrl(cartItems.get(position).getImageUrl());
                // Quantity comes from the displayed text, so a whole "5.0" is copied as "5".
                ViewPager_Activity.selectedCategory.setQty(holder.quantityText.getText().toString());
                ViewPager_Activity.selectedCategory.setFavourite("true");
                ViewPager_Activity.selectedCategory.setMinQty(cartItems.get(position).getMinQty());
                ViewPager_Activity.selectedCategory.setMaxQty(cartItems.get(position).getMaxQty());
                ViewPager_Activity.selectedCategoryId=position;
                try {
                    selectedProductPk=cartItems.get(position).getPk();
                    // loadWishlists only queues its request; network errors arrive in its
                    // onFailure callback, not in this catch.
                    loadWishlists();
                }catch(IOException e){
                    Log.e("", "error in getting response get request with query string okhttp");
                }

            }
        });
        // Removing from wishlists starts here. The copy gets favourite "false" with the same
        // screen id 10 and position, and showWishlistPicker lists only the wishlists that already
        // contain this product; its send button then runs removeFromWishlist, whose id 10 branch
        // writes the copy into ProductListFragment2's adapter.
        holder.starBlackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewPager_Activity.selectedSubCategoryId = 10;
                ViewPager_Activity.selectedCategory=new Product();
                ViewPager_Activity.selectedCategory.setPk(cartItems.get(position).getPk());
                ViewPager_Activity.selectedCategory.setLabel(cartItems.get(position).getLabel());
                ViewPager_Activity.selectedCategory.setIsAvailable(cartItems.get(position).getIsAvailable());
                ViewPager_Activity.selectedCategory.setName(cartItems.get(position).getName());
                ViewPager_Activity.selectedCategory.setPriceNew(cartItems.get(position).getPriceNew());
                ViewPager_Activity.selectedCategory.setPriceOld(cartItems.get(position).getPriceOld());
                ViewPager_Activity.selectedCategory.setOnOffer(cartItems.get(position).getOnOffer());
                ViewPager_Activity.selectedCategory.setUom(cartItems.get(position).getUom());
                ViewPager_Activity.selectedCategory.setMaxQty(cartItems.get(position).getMaxQty());
                ViewPager_Activity.selectedCategory.setImageUrl(cartItems.get(position).getImageUrl());
                ViewPager_Activity.selectedCategory.setQty(holder.quantityText.getText().toString());
                ViewPager_Activity.selectedCategory.setFavourite("false");
                ViewPager_Activity.selectedCategory.setMinQty(cartItems.get(position).getMinQty());
                ViewPager_Activity.selectedCategory.setMaxQty(cartItems.get(position).getMaxQty());
                ViewPager_Activity.selectedCategoryId=position;

                try {
                    selectedProductPk = cartItems.get(position).getPk();
                    showWishlistPicker(selectedProductPk);
                } catch (IOException e) {
                    Log.e("", "error in getting response get request with query string okhttp");
                }
            }
        });
        // Raises the quantity by one min_qty step, up to max_qty. The step is added to the model's
        // qty, not to the displayed text; the sum is rounded to the step's decimals, shown, passed
        // to setCartQuantity and written back with replaceCartItem, and then addToCart runs when a
        // network is available.
        holder.addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedProductName = cartItems.get(position).getName();
                quantity=0.0;
                selectedProductPk = cartItems.get(position).getPk();
                // The limit check that follows compares through BigDecimal.valueOf, which uses
                // each double's shortest decimal string, so 0.2 plus a 0.1 step equals a 0.3
                // maximum exactly and is allowed; plain double addition would give
                // 0.30000000000000004 and exceed it.
                quantity=Double.valueOf(cartItems.get(position).getQty());
                // The quantity after the step is added is compared with the maximum. For
                // example, 9 with a maximum of 10 and a step of 2 stays 9.
                if(BigDecimal.valueOf(quantity).add(BigDecimal.valueOf(Double.valueOf(cartItems.get(position).getMinQty()))).compareTo(BigDecimal.valueOf(Double.valueOf(cartItems.get(position).getMaxQty())))<=0){

                    // The sum itself is done in double, so 0.2 plus 0.1 is 0.30000000000000004
                    // until the rounding below trims it.
                    quantity+=Double.valueOf(cartItems.get(position).getMinQty());
                    // Decimal places of the step come from its Double.toString form: "0.25" gives
                    // 4 - 1 - 1 = 2, "0.5" gives 1, and a whole step such as 1 prints as "1.0" and
                    // also gives 1. Only one, two or three places have a branch below.
                    String temp = Double.toString(Math.abs(Double.valueOf(cartItems.get(position).getMinQty())));
                    int decimalPlaces = temp.length() - temp.indexOf('.') - 1;
                    Double value=0.0;
                    DecimalFormat df =new DecimalFormat();
                    // Each branch rounds through String.format with the English locale, so the
                    // decimal separator is always "." and Double.valueOf can parse it whatever the
                    // device locale; Double.valueOf also trims the leading space from " %.2f". The
                    // fixed pattern then prints exactly that many places: step 0.25 from 0.5 gives
                    // "0.75", and step 1 from 4 gives "5.0".
                    if(decimalPlaces==1){
                        value=new BigDecimal(quantity).doubleValue();
                        value = BigDecimal.valueOf(Double.valueOf(String.format(Locale.ENGLISH,"%.1f",value))).doubleValue();
                        df = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
                    }else if(decimalPlaces==2){
                        value=new BigDecimal(quantity).doubleValue();
                        value = BigDecimal.valueOf(Double.valueOf(String.format(Locale.ENGLISH," %.2f",value))).doubleValue();
                        df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
                    }else if(decimalPlaces==3){
                        value=new BigDecimal(quantity).doubleValue();
                        value = BigDecimal.valueOf(Double.valueOf(String.format(Locale.ENGLISH,"%.3f",value))).doubleValue();
                        df = new DecimalFormat("0.000", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
                    }
                    // The text written here becomes the model's qty; after replaceCartItem rebinds
                    // the row, getView trims a whole "5.0" back to "5".
                    holder.quantityText.setText(df.format(value));
                    // A fresh Product carries the row's fields with the new quantity. Only the
                    // fields set here are carried over; hint, origin, organic flag and star rating
                    // are not set on it.
                    final Product Product=new Product();
                    Product.setPk(cartItems.get(position).getPk());
                    Product.setLabel(cartItems.get(position).getLabel());
                    Product.setIsAvailable(cartItems.get(position).getIsAvailable());
                    Product.setName(cartItems.get(position).getName());
                    Product.setPriceNew(cartItems.get(position).getPriceNew());
                    Product.setPriceOld(cartItems.get(position).getPriceOld());
                    Product.setOnOffer(cartItems.get(position).getOnOffer());
                    Product.setUom(cartItems.get(position).getUom());
                    Product.setMaxQty(cartItems.get(position).getMaxQty());
                    Product.setImageUrl(cartItems.get(position).getImageUrl());
                    Product.setFavourite(cartItems.get(position).getFavourite());
                    Product.setQty(holder.quantityText.getText().toString());
                    Product.setMinQty(cartItems.get(position).getMinQty());
                    Product.setMaxQty(cartItems.get(position).getMaxQty());
                    if((!cartItems.get(position).getQty().equals("0"))&&(!cartItems.get(position).getQty().equals("0.0"))){
                        SplashActivity.sharedInstance.setCartQuantity(cartItems.get(position).getPk(),holder.quantityText.getText().toString());
                    }else{
                        SplashActivity.sharedInstance.setCartQuantity(cartItems.get(position).getPk(),holder.quantityText.getText().toString());
                    }
                    replaceCartItem(position,Product);
                    // Offline, the row and the stored quantity keep the new value but no request
                    // is sent; only the "No internet connection" alert appears.
                    if(isNetworkAvailable()){
                        try{
                            addToCart();
                        }catch (IOException e){
                            Log.e("", "error in getting response get request with query string okhttp");
                        }
                    }else{
                        activity.findViewById(android.R.id.content);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Animation slide_up = AnimationUtils.loadAnimation(activity,
                                        R.anim.slide_up);
                                ViewPager_Activity.alertLayout.startAnimation(slide_up);
                                ViewPager_Activity.alertSubText.setText("No internet connection");
                                ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                            Animation slide_down = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                            ViewPager_Activity.alertLayout.startAnimation(slide_down);
                                            ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                        }
                                    }
                                }, 2000);
                            }
                        });
                    }
                }else {
                    // At the limit the row, the model and the server stay unchanged and only the
                    // maximum-quantity alert appears.
                    activity.findViewById(android.R.id.content);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Animation slide_up = AnimationUtils.loadAnimation(activity,
                                    R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(slide_up);
                            ViewPager_Activity.alertSubText.setText("Maximum allowed quantity added to your cart. Cannot add more.");
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation slide_down = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(slide_down);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);
                        }
                    });


                }

            }
        });
        // Lowers the quantity by one min_qty step when the model's qty is above 0; 0 or less
        // ignores the click. Rounding and display follow the plus handler, then updateCartEntry
        // rewrites the row and removeFromCart sends the DELETE when a network is available.
        // Example: qty 1.5 with step 0.5 becomes 1.0, shown as "1.0" and rebound as "1".
        holder.minusImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedProductName = cartItems.get(position).getName();
                quantity=0.0;
                selectedProductPk = cartItems.get(position).getPk();

                quantity=Double.valueOf(cartItems.get(position).getQty());
                if(quantity > 0){
                    quantity-=Double.valueOf(cartItems.get(position).getMinQty());
                    String temp = Double.toString(Math.abs(Double.valueOf(cartItems.get(position).getMinQty())));
                    int decimalPlaces = temp.length() - temp.indexOf('.') - 1;
                    Double value=0.0;
                    DecimalFormat df =new DecimalFormat();
                    if(decimalPlaces==1){
                        value=new BigDecimal(quantity).doubleValue();
                        value = BigDecimal.valueOf(Double.valueOf(String.format(Locale.ENGLISH,"%.1f",value))).doubleValue();
                        df = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
                    }else if(decimalPlaces==2){
                        value=new BigDecimal(quantity).doubleValue();
                        value = BigDecimal.valueOf(Double.valueOf(String.format(Locale.ENGLISH," %.2f",value))).doubleValue();
                        df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
                    }else if(decimalPlaces==3){
                        value=new BigDecimal(quantity).doubleValue();
                        value = BigDecimal.valueOf(Double.valueOf(String.format(Locale.ENGLISH,"%.3f",value))).doubleValue();
                        df = new DecimalFormat("0.000", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
                    }
                    holder.quantityText.setText(df.format(value));
                    final Product Product=new Product();
                    Product.setPk(cartItems.get(position).getPk());
                    Product.setLabel(cartItems.get(position).getLabel());
                    Product.setIsAvailable(cartItems.get(position).getIsAvailable());
                    Product.setName(cartItems.get(position).getName());
                    Product.setPriceNew(cartItems.get(position).getPriceNew());
                    Product.setPriceOld(cartItems.get(position).getPriceOld());
                    Product.setOnOffer(cartItems.get(position).getOnOffer());
                    Product.setUom(cartItems.get(position).getUom());
                    Product.setMaxQty(cartItems.get(position).getMaxQty());
                    Product.setImageUrl(cartItems.get(position).getImageUrl());
                    Product.setFavourite(cartItems.get(position).getFavourite());
                    Product.setQty(holder.quantityText.getText().toString());
                    Product.setMinQty(cartItems.get(position).getMinQty());
                    Product.setMaxQty(cartItems.get(position).getMaxQty());
                    SplashActivity.sharedInstance.setCartQuantity(cartItems.get(position).getPk(),holder.quantityText.getText().toString());
                    // updateCartEntry does the same remove-and-insert as replaceCartItem, so the
                    // row rebinds from the new Product.
                    updateCartEntry(position,Product);
                    if(isNetworkAvailable()){
                        try {
                            removeFromCart();
                        }catch (IOException e){
                            Log.e("", "error in getting response get request with query string okhttp");
                        }
                    }else{
                        activity.findViewById(android.R.id.content);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Animation slide_up = AnimationUtils.loadAnimation(activity,
                                        R.anim.slide_up);
                                ViewPager_Activity.alertLayout.startAnimation(slide_up);
                                ViewPager_Activity.alertSubText.setText("No internet connection");
                                ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                            Animation slide_down = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                            ViewPager_Activity.alertLayout.startAnimation(slide_down);
                                            ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                        }
                                    }
                                }, 2000);
                            }
                        });
                    }
                }
            }
        });
        // Tapping the quantity shows both step icons and gives the quantity a white background
        // with black text; it changes no value.
        holder.quantityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.minusImage.setVisibility(View.VISIBLE);
                holder.addImage.setVisibility(View.VISIBLE);
                selectedProductName = cartItems.get(position).getName();
                holder.quantityText.setBackgroundColor(Color.parseColor("#ffffff"));
                holder.quantityText.setTextColor(Color.parseColor("#000000"));

            }
        });
        // Opens the product detail screen for this row. The pk is stored in
        // ViewPager_Activity.selectedCuisine and the row's fields go into the argument bundle,
        // with "Adapter" set to "ViewMoreAdapter" and the position as text. The fragment tagged
        // "ProductListingFragment" is hidden rather than removed, the detail fragment is added to
        // frame_container with the image as a shared element, and the back stack entry lets Back
        // pop the detail and show the list again.
        holder.productImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag holds the same position the listener already captured, boxed as an
                // Integer and parsed back from its text.
                int tagPosition = Integer.parseInt(rowView.getTag().toString());
                ViewPager_Activity.selectedCuisine = cartItems.get(tagPosition).getPk();
                // The view's context must be an AppCompatActivity; the cast throws
                // ClassCastException otherwise.
                FragmentActivity activity = (AppCompatActivity) view.getContext();
                Bundle bundle = new Bundle();
                bundle.putString("Title", "");
                bundle.putString("Name", cartItems.get(position).getName());
                bundle.putString("is_available",cartItems.get(position).getIsAvailable());
                bundle.putString("price_New", cartItems.get(position).getPriceNew());
                bundle.putString("price_Old", cartItems.get(position).getPriceOld());
                bundle.putString("price_Uom", cartItems.get(position).getUom());
                bundle.putString("Url", cartItems.get(position).getImageUrl());
                bundle.putString("price_onoffer",cartItems.get(position).getOnOffer());
                bundle.putString("transition_name", ViewCompat.getTransitionName(holder.productImage));
                bundle.putString("pk", cartItems.get(position).getPk());
                bundle.putString("on_offer", cartItems.get(position).getOnOffer());
                bundle.putString("Favourite", cartItems.get(position).getFavourite());
                bundle.putString("qty", cartItems.get(position).getQty());
                bundle.putString("min_qty", cartItems.get(position).getMinQty());
                bundle.putString("max_qty", cartItems.get(position).getMaxQty());
                bundle.putString("hint",cartItems.get(position).getHint());
                bundle.putString("origin",cartItems.get(position).getOrigin());
                bundle.putString("isorganic", cartItems.get(position).getIsOrganic());
                bundle.putString("starrating",cartItems.get(position).getStarRating());
                bundle.putString("uom", cartItems.get(position).getUom());
                bundle.putString("Adapter","ViewMoreAdapter");
                bundle.putString("position", ""+position);
                Fragment fragment = ProductDetailFragment.newInstance(ViewCompat.getTransitionName(holder.productImage));
                fragment.setArguments(bundle);
                FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("ProductListingFragment");
                fragmentTransaction.hide(prev);
                fragmentTransaction.add(R.id.frame_container, fragment,"DepartmentProductDetailed_Fragment");
                fragmentTransaction.addSharedElement(holder.productImage, ViewCompat.getTransitionName(holder.productImage));
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });
        return rowView;
    }


    /**
     * Plain references to one row's views; getView makes a new holder for each row, kept alive by
     * that row's listeners.
     */
    public class CartViewHolder {
        TextView quantityText;
        TextView badgeText;
        AppCompatTextView descriptionText;
        AppCompatTextView uomText;
        AppCompatTextView newPriceText;
        AppCompatTextView oldPriceText;

        AppCompatImageView productImage;
        AppCompatImageView addImage;
        AppCompatImageView minusImage;
        AppCompatImageView starWhiteImage;
        AppCompatImageView starBlackImage;
    }
    /**
     * Appends products after the current ones and refreshes the list; entries are not checked for
     * duplicates.
     */
    public void addCartItems(List<Product> newCartItems) {
        cartItems.addAll(newCartItems);
        notifyDataSetChanged();
    }
    /**
     * Adds selectedProductPk to wishlistPk; the sheet's send loop calls it once per selected
     * wishlist. The body is an empty JSON object, as the path names both ids. Only 200 or 204
     * counts as success, so a 201 takes the error path: the dialog is dismissed, one other
     * screen's sheet is cancelled and a generic alert shows. On success the screen id picks the
     * sheet to close, the row to rewrite and the pk setFavStatus marks "true".
     */
    public void addToWishlistFromSheet() throws IOException {

        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

        HttpUrl.Builder CategoryUrlBuilder = HttpUrl.parse(ApiUrls.ADD_TO_WISHLIST_URL).newBuilder();
        CategoryUrlBuilder.addPathSegments(wishlistPk+"/products/"+selectedProductPk+"/");
        HttpUrl CategoryUrl = CategoryUrlBuilder.build();

        OkHttpClient client = new OkHttpClient();
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.addInterceptor(chain -> {
            Request newRequest = chain.request()
                    .newBuilder()
                    .method(chain.request().method(), chain.request().body())
                    .addHeader("Authorization", "Token " + prefs.getString("TOKEN", "0"))
                    .build();
            return chain.proceed(newRequest);
        });
        clientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        clientBuilder.readTimeout(30, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(30, TimeUnit.SECONDS);
        client = clientBuilder.build();
        JSONObject jsonObject = new JSONObject();
        RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(CategoryUrl);
        requestBuilder.method("POST",body);
        requestBuilder.post(body);
        requestBuilder.addHeader("Accept", "application/json");
        requestBuilder.addHeader("Content-Type", "application/json");
        client.newCall(requestBuilder.build()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.body().string();
                activity.findViewById(android.R.id.content);
                if (response.code() != 200 && response.code() != 204) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.getDialog().dismiss();
                        }
                    });
                    // These are else-if checks, so only the first non-null of the three sheets is
                    // cancelled.
                    if(ProductListingAdapter.bottomSheet != null){
                        ProductListingAdapter.bottomSheet.cancel();
                    }else if(ProductListAdapter2.bottomSheet != null){
                        ProductListAdapter2.bottomSheet.cancel();
                    }else if(ProductAdapter3.bottomSheetDialog !=null){
                        ProductAdapter3.bottomSheetDialog.cancel();
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Animation slide_up = AnimationUtils.loadAnimation(activity,
                                    R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(slide_up);
                            ViewPager_Activity.alertSubText.setText("Something went wrong!");
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation slide_down = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(slide_down);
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
                            // Each screen id selects the adapter whose product was added to the wishlist
                            if(ViewPager_Activity.selectedSubCategoryId==3){
                                SplashActivity.sharedInstance.setFavStatus("true", ProductListingAdapter.productPk);
                                ProductListingAdapter.bottomSheet.cancel();
                                ProductListFragment3.productAdapter.replaceItemAt(ViewPager_Activity.selectedCategoryId,ViewPager_Activity.selectedCategory);

                            }else if(ViewPager_Activity.selectedSubCategoryId==4){
                                SplashActivity.sharedInstance.setFavStatus("true", ProductListAdapter2.selectedPk);
                                ProductListAdapter2.bottomSheet.cancel();
                                SearchResultsFragment.resultsAdapter.replaceItemAt(ViewPager_Activity.selectedCategoryId,ViewPager_Activity.selectedCategory);

                            }else if(ViewPager_Activity.selectedSubCategoryId==1){
                                SplashActivity.sharedInstance.setFavStatus("true", ProductAdapter3.selectedProductId);
                                ProductAdapter3.bottomSheetDialog.cancel();
                                HomeFragment.offersAdapter.replaceProductAt(ViewPager_Activity.selectedCategoryId,ViewPager_Activity.selectedCategory);
                            }else if(ViewPager_Activity.selectedSubCategoryId==2){
                                SplashActivity.sharedInstance.setFavStatus("true", ProductAdapter3.selectedProductId);
                                ProductAdapter3.bottomSheetDialog.cancel();
                                HomeFragment.babyAdapter.replaceProductAt(ViewPager_Activity.selectedCategoryId,ViewPager_Activity.selectedCategory);
                            }else if(ViewPager_Activity.selectedSubCategoryId==5){
                                SplashActivity.sharedInstance.setFavStatus("true", ProductAdapter3.selectedProductId);
                                ProductAdapter3.bottomSheetDialog.cancel();
                                HomeFragment.cookingAdapter.replaceProductAt(ViewPager_Activity.selectedCategoryId,ViewPager_Activity.selectedCategory);
                            }else if(ViewPager_Activity.selectedSubCategoryId==6){
                                // Id 6 closes the wishlist screen's sheet and rewrites its row
                                // without touching the stored favourite status.
                                WishlistAdapter2.bottomSheet.cancel();
                                WishlistFragment2.adapter.replaceProductAt(ViewPager_Activity.selectedCategoryId,ViewPager_Activity.selectedCategory);
                            }else if(ViewPager_Activity.selectedSubCategoryId==7){
                                SplashActivity.sharedInstance.setFavStatus("true", CartProductAdapter.selectedPk);
                                ProductDetailFragment.alternativesAdapter.updateItem(ViewPager_Activity.selectedCategoryId,ViewPager_Activity.selectedCategory);
                            }else if(ViewPager_Activity.selectedSubCategoryId==8){
                                // Here selectedProductPk is this class's static field, the same
                                // value the id 10 branch reads by class name.
                                SplashActivity.sharedInstance.setFavStatus("true", selectedProductPk);
                                PromoListFragment.bottomSheet.cancel();
                                ProductGridFragment2.productAdapter.replaceCartItem(ViewPager_Activity.selectedCategoryId,ViewPager_Activity.selectedCategory);
                            }else if(ViewPager_Activity.selectedSubCategoryId==9){
                                SplashActivity.sharedInstance.setFavStatus("true", CartAdapter2.selectedProductPk);
                                CartAdapter2.bottomSheet.cancel();
                                DealsFragment.productAdapter.replaceItem(ViewPager_Activity.selectedCategoryId,ViewPager_Activity.selectedCategory);
                            }else if(ViewPager_Activity.selectedSubCategoryId==10){
                                SplashActivity.sharedInstance.setFavStatus("true", PromoListFragment.selectedProductPk);
                                PromoListFragment.bottomSheet.cancel();
                                ProductListFragment2.productAdapter.replaceCartItem(ViewPager_Activity.selectedCategoryId,ViewPager_Activity.selectedCategory);
                            }else if(ViewPager_Activity.selectedSubCategoryId==33){
                                SplashActivity.sharedInstance.setFavStatus("true", ProductDetailFragment.productPk);
                                ProductDetailFragment.progressDialog.cancel();
                            }
                        }
                    });
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Animation slide_up = AnimationUtils.loadAnimation(activity,
                                    R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(slide_up);
                            ViewPager_Activity.alertSubText.setText("Successfully added!");
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation slide_down = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(slide_down);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                final String message = String.valueOf(e.getMessage());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.getDialog().dismiss();
                    }
                });
                Log.w("failure Response", message);
                activity.findViewById(android.R.id.content);
                final String alertMessage;
                if (message.equals("Unable to resolve host \"www.store.example\": No address associated with hostname")) {
                    alertMessage = "Check your internet connection";
                } else {
                    alertMessage = message;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation slide_up = AnimationUtils.loadAnimation(activity,
                                R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(slide_up);
                        ViewPager_Activity.alertSubText.setText(alertMessage);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation slide_down = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(slide_down);
                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000);
                    }
                });
            }
        });
    }
    /**
     * Posts selectedProductPk to the add-to-cart endpoint with an empty JSON body, so the product
     * is named only in the path. On 200 or 201 the reply's "lines" array gives the cart count: the
     * phone vibrates for 500 ms, the count is stored as "cartcount", the three badges update and a
     * success alert follows. Other status codes change nothing on screen; a network failure shows
     * the exception message.
     */
    public void addToCart() throws IOException {

        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        HttpUrl.Builder CategoryUrlBuilder = HttpUrl.parse(ApiUrls.ADD_TO_CART_URL).newBuilder();
        CategoryUrlBuilder.addPathSegments(selectedProductPk+"/");
        HttpUrl CategoryUrl = CategoryUrlBuilder.build();
        OkHttpClient client = new OkHttpClient();
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.addInterceptor(chain -> {
            Request newRequest = chain.request()
                    .newBuilder()
                    .method(chain.request().method(), chain.request().body())
                    .addHeader("Authorization", "Token " + prefs.getString("TOKEN", "0"))
                    .build();
            return chain.proceed(newRequest);
        });

        clientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        clientBuilder.readTimeout(30, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(30, TimeUnit.SECONDS);
        client = clientBuilder.build();
        JSONObject jsonObject = new JSONObject();

        RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(CategoryUrl);
        requestBuilder.post(body);
        requestBuilder.addHeader("Accept", "application/json");
        requestBuilder.addHeader("Content-Type", "application/json");

        client.newCall(requestBuilder.build()).enqueue(new Callback() {

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                final String myResponse = response.body().string();
                if (response.code() == 200 || response.code() == 201) {

                    try {
                        JSONObject jsonObject = new JSONObject(myResponse);
                        cartLines = new ArrayList<>();
                        final JSONArray jsonArray = jsonObject.getJSONArray("lines");

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                                // VibrationEffect exists from API 26 (Android O); older devices
                                // use the plain vibrate(long) call with the same 500 ms.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
                                } else {
                                    //deprecated in API 26
                                    vibrator.vibrate(500);
                                }
                                SharedPreferences prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("cartcount", "" + jsonArray.length());
                                editor.apply();
                                if (jsonArray.length() > 0) {
                                    ViewPager_Activity.notificationBadge.setVisibility(View.VISIBLE);
                                    ProductDetailFragment.badgeCount.setVisibility(View.VISIBLE);
                                    HomeFragment.cartBadge1.setVisibility(View.VISIBLE);

                                    ViewPager_Activity.notificationBadge.setText(jsonArray.length() + "");
                                    ProductDetailFragment.badgeCount.setText(jsonArray.length() + "");
                                    HomeFragment.cartBadge1.setText(jsonArray.length() + "");
                                } else {
                                    ViewPager_Activity.notificationBadge.setVisibility(View.GONE);
                                    ProductDetailFragment.badgeCount.setVisibility(View.GONE);
                                    HomeFragment.cartBadge1.setVisibility(View.GONE);
                                }
                                // This already runs on the UI thread, so runOnUiThread executes
                                // the alert immediately, right after the badges are updated.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Animation slide_up = AnimationUtils.loadAnimation(activity,
                                                R.anim.slide_up);
                                        ViewPager_Activity.alertLayout.startAnimation(slide_up);
                                        ViewPager_Activity.alertSubText.setText("Successfully added to cart");
                                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                    Animation slide_down = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                                    ViewPager_Activity.alertLayout.startAnimation(slide_down);
                                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                                }
                                            }
                                        }, 2000);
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
                final String message = String.valueOf(e.getMessage());
                Log.w("failure Response", message);
                activity.findViewById(android.R.id.content);
                final String alertMessage;
                if (message.equals("Unable to resolve host \"www.store.example\": No address associated with hostname")) {
                    alertMessage = "Check your internet connection";
                } else {
                    alertMessage = message;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation slide_up = AnimationUtils.loadAnimation(activity,
                                R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(slide_up);
                        ViewPager_Activity.alertSubText.setText(alertMessage);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation slide_down = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(slide_down);
                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000);
                    }
                });
            }
        });
    }
    /**
     * Adds selectedProductPk to the one wishlist chosen with the add icon in the sheet built by
     * loadWishlists. On 200 or 204 it closes progress and sheet and writes
     * ViewPager_Activity.selectedCategory, the copy the white star built with favourite "true",
     * back at selectedCategoryId, so the row rebinds with the black star. Any other status closes
     * the sheet with a generic alert.
     */
    public void addToWishlist() throws IOException {

        loadingDialog = new ProgressDialogHelper();
        loadingDialog.showProgressWithMessage(activity, "");
        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        HttpUrl.Builder CategoryUrlBuilder = HttpUrl.parse(ApiUrls.ADD_TO_WISHLIST_URL).newBuilder();
        CategoryUrlBuilder.addPathSegments(wishlistPk+"/products/"+selectedProductPk+"/");
        HttpUrl CategoryUrl = CategoryUrlBuilder.build();
        OkHttpClient client = new OkHttpClient();
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.addInterceptor(chain -> {
            Request newRequest = chain.request()
                    .newBuilder()
                    .method(chain.request().method(), chain.request().body())
                    .addHeader("Authorization", "Token " + prefs.getString("TOKEN", "0"))
                    .build();
            return chain.proceed(newRequest);
        });
        clientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        clientBuilder.readTimeout(30, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(30, TimeUnit.SECONDS);
        client = clientBuilder.build();
        JSONObject jsonObject = new JSONObject();
        RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(CategoryUrl);
        requestBuilder.method("POST",body);
        requestBuilder.post(body);
        requestBuilder.addHeader("Accept", "application/json");
        requestBuilder.addHeader("Content-Type", "application/json");
        client.newCall(requestBuilder.build()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.body().string();
                activity.findViewById(android.R.id.content);
                // Success is 200 or 204 here, so a 201 reply is handled as an error.
                if (response.code() == 200 || response.code() == 204) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.getDialog().dismiss();
                            bottomSheet.cancel();
                            // selectedCategoryId must still be a valid index in this adapter's
                            // list when the reply arrives, since replaceCartItem removes at that
                            // index.
                            replaceCartItem(ViewPager_Activity.selectedCategoryId,ViewPager_Activity.selectedCategory);
                        }
                    });
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Animation slide_up = AnimationUtils.loadAnimation(activity,
                                    R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(slide_up);
                            ViewPager_Activity.alertSubText.setText("Successfully added!");
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation slide_down = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(slide_down);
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
                            loadingDialog.getDialog().dismiss();
                        }
                    });

                    bottomSheet.cancel();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Animation slide_up = AnimationUtils.loadAnimation(activity,
                                    R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(slide_up);
                            ViewPager_Activity.alertSubText.setText("Something went wrong!");
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation slide_down = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(slide_down);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                final String message = String.valueOf(e.getMessage());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.getDialog().dismiss();
                    }
                });
                Log.w("failure Response", message);
                activity.findViewById(android.R.id.content);
                final String alertMessage;
                if (message.equals("Unable to resolve host \"www.store.example\": No address associated with hostname")) {
                    alertMessage = "Check your internet connection";
                } else {
                    alertMessage = message;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation slide_up = AnimationUtils.loadAnimation(activity,
                                R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(slide_up);
                        ViewPager_Activity.alertSubText.setText(alertMessage);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation slide_down = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(slide_down);
                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000);
                    }
                });
            }
        });
    }
    /**
     * Fetches the wishlists for productPk and shows a sheet of those that contain it, for removal.
     * Only entries whose "is_inside" is true are kept, each with pk, name, products count, the
     * flag and a participant count. With at least one, the wishremovelayout sheet lists them in a
     * WishlistAdapter3, sized and expanded; its send button removes the product from each selected
     * wishlist. With none, no sheet opens and an error alert appears.
     */
    public void showWishlistPicker(String productPk) throws IOException {

        loadingDialog = new ProgressDialogHelper();
        loadingDialog.showProgressWithMessage(activity, "");
        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        HttpUrl.Builder CategoryUrlBuilder = HttpUrl.parse(ApiUrls.PRODUCT_WISHLISTS_URL).newBuilder();
        // The builder keeps query parameters apart from path segments, so for product 42 the URL
        // is <PRODUCT_WISHLISTS_URL>/42/wishlists?page=1&page_size=10. Only this first page of ten
        // is requested, so a product in more than ten wishlists is offered only in those on that
        // page.
        CategoryUrlBuilder.addQueryParameter("page","1");
        CategoryUrlBuilder.addPathSegments(productPk+"/wishlists");
        CategoryUrlBuilder.addQueryParameter("page_size","10");
        HttpUrl CategoryUrl = CategoryUrlBuilder.build();

        OkHttpClient client = new OkHttpClient();
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.addInterceptor(chain -> {
            Request newRequest = chain.request()
                    .newBuilder()
                    .method(chain.request().method(), chain.request().body())
                    .addHeader("Authorization", "Token " + prefs.getString("TOKEN", "0"))
                    .build();
            return chain.proceed(newRequest);
        });
        clientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        clientBuilder.readTimeout(30, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(30, TimeUnit.SECONDS);
        client = clientBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(CategoryUrl);
        requestBuilder.addHeader("Accept", "application/json");
        requestBuilder.addHeader("Content-Type", "application/json");

        client.newCall(requestBuilder.build()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String myResponse = response.body().string();

                // Only 200 or 201 is parsed, and the body must hold a "results" array; any other
                // status dismisses progress and shows a generic alert.
                if (response.code() == 200 || response.code() == 201) {
                    try {
                        JSONObject jsonObject = new JSONObject(myResponse);
                        final JSONArray jsonArray = jsonObject.getJSONArray("results");
                        wishlists = new ArrayList<>();

                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject obj = jsonArray.getJSONObject(i);
                            // equalsIgnoreCase accepts "true" in any letter case; org.json's
                            // getString also returns a JSON boolean true as the text "true".
                            if(obj.getString("is_inside").equalsIgnoreCase("true")) {

                                WishlistItem wish = new WishlistItem();
                                wish.setPk(obj.getString("pk"));
                                wish.setName(obj.getString("name"));
                                wish.setProductsCount(obj.getString("products_count"));
                                wish.setIsInside(obj.getString("is_inside"));
                                // The participant count is the length of the "participants" array
                                // kept as text, for example "2" for two entries.
                                wish.setParticipantsCount(obj.getJSONArray("participants").length()+"");

                                wishlists.add(wish);
                            }
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.getDialog().dismiss();
                                if(wishlists.size()>0) {
                                    // A new dialog replaces the static bottomSheet each time, so
                                    // the id 8 and 10 branches in removeFromWishlist cancel this
                                    // latest sheet.
                                    bottomSheet = new BottomSheetDialog(activity);
                                    bottomSheet.setContentView(R.layout.wishremovelayout);
                                    addWishImage=bottomSheet.findViewById(R.id.img_add_wish);
                                    prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                                    sendWishlistButton = bottomSheet.findViewById(R.id.send);
                                    sendWishlistButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // One removeFromWishlist per selected id. Each call
                                            // builds its URL before returning, so overwriting
                                            // wishlistPk in the next pass does not affect requests
                                            // already queued. The sheet and the new progress
                                            // dialog are dismissed right after each request is
                                            // queued, not when its reply arrives. With nothing
                                            // selected the loop does not run and the sheet stays
                                            // open.
                                            for(int i=0; i<WishlistAdapter3.selectedIds.size(); i++){
                                                try{
                                                    loadingDialog = new ProgressDialogHelper();
                                                    loadingDialog.showProgressWithMessage(activity, "");
                                                    ViewPager_Activity.selectedSubCategoryId=10;
                                                    wishlistPk=WishlistAdapter3.selectedIds.get(i).toString();
                                                    removeFromWishlist();

                                                } catch (IOException e) {
                                                    Log.e("", "error in getting response get request with query string okhttp");

                                                }
                                                bottomSheet.dismiss();
                                                loadingDialog.getDialog().dismiss();
                                            }
                                        }
                                    });
                                    sheetListView = (ListView) bottomSheet.findViewById(R.id.listViewBtmSheet);
                                    wishSheetAdapter = new WishlistAdapter3(activity, wishlists, activity);
                                    sheetListView.setAdapter(wishSheetAdapter);
                                    if(wishlists.size()>0){
                                        setListViewHeight(sheetListView);
                                        expandBottomSheet(bottomSheet);
                                        bottomSheet.show();
                                    }
                                }else{

                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Animation slide_up = AnimationUtils.loadAnimation(activity,
                                                    R.anim.slide_up);
                                            ViewPager_Activity.alertLayout.startAnimation(slide_up);
                                            ViewPager_Activity.alertSubText.setText("Sorry, cannot perform the requested action due to technical error!");
                                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                        Animation slide_down = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                                        ViewPager_Activity.alertLayout.startAnimation(slide_down);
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
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.getDialog().dismiss();
                            Animation slide_up = AnimationUtils.loadAnimation(activity,
                                    R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(slide_up);
                            ViewPager_Activity.alertSubText.setText("Something went wrong!");
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation slide_down = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(slide_down);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                final String message = String.valueOf(e.getMessage());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.getDialog().dismiss();
                    }
                });
                Log.w("failure Response", message);
                activity.findViewById(android.R.id.content);
                final String alertMessage;
                if (message.equals("Unable to resolve host \"www.store.example\": No address associated with hostname")) {
                    alertMessage = "Check your internet connection";
                } else {
                    alertMessage = message;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation slide_up = AnimationUtils.loadAnimation(activity,
                                R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(slide_up);
                        ViewPager_Activity.alertSubText.setText(alertMessage);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation slide_down = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(slide_down);
                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000);
                    }
                });
            }
        });
    }

    /**
     * Fetches the first page of wishlists and builds the wishlayout sheet for adding the current
     * product. Typing a name swaps the add icon for the create icon, which runs createWishlist;
     * the add icon, with the field empty, runs addToWishlist for WishlistAdapter.selectedPosition;
     * the send button runs addToWishlistFromSheet for each id in WishlistAdapter.selectedIds.
     * Unlike the picker, this sheet opens even with no wishlists, so a first one can be created.
     */
    public void loadWishlists() throws IOException {

        loadingDialog = new ProgressDialogHelper();
        loadingDialog.showProgressWithMessage(activity, "");
        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

        HttpUrl.Builder CategoryUrlBuilder = HttpUrl.parse(ApiUrls.WISHLISTS_URL).newBuilder();
        // Same paging as the picker, ?page=1&page_size=10, so at most ten wishlists appear in the
        // sheet.
        CategoryUrlBuilder.addQueryParameter("page","1");
        CategoryUrlBuilder.addQueryParameter("page_size","10");
        HttpUrl CategoryUrl = CategoryUrlBuilder.build();
        OkHttpClient client = new OkHttpClient();
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.addInterceptor(chain -> {
            Request newRequest = chain.request()
                    .newBuilder()
                    .method(chain.request().method(), chain.request().body())
                    .addHeader("Authorization", "Token " + prefs.getString("TOKEN", "0"))
                    .build();
            return chain.proceed(newRequest);
        });

        clientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        clientBuilder.readTimeout(30, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(30, TimeUnit.SECONDS);
        client = clientBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(CategoryUrl);
        requestBuilder.addHeader("Accept", "application/json");
        requestBuilder.addHeader("Content-Type", "application/json");

        client.newCall(requestBuilder.build()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String myResponse = response.body().string();

                if (response.code() == 200 || response.code() == 201) {
                    try {
                        JSONObject jsonObject = new JSONObject(myResponse);
                        final JSONArray jsonArray = jsonObject.getJSONArray("results");
                        wishlists = new ArrayList<>();
                        // Every result is kept here; there is no is_inside filter, and the
                        // is_inside flag is not set on these items.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                                WishlistItem wish = new WishlistItem();
                                wish.setPk(obj.getString("pk"));
                                wish.setName(obj.getString("name"));
                                wish.setProductsCount(obj.getString("products_count"));
                                wish.setParticipantsCount(obj.getJSONArray("participants").length()+"");
                                wishlists.add(wish);
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.getDialog().dismiss();
                                // Each call builds a new sheet and reassigns the shared name
                                // field, icons, button and list, so createWishlist always works on
                                // the most recently opened sheet.
                                bottomSheet = new BottomSheetDialog(activity);
                                bottomSheet.setContentView(R.layout.wishlayout);
                                createWishImage = bottomSheet.findViewById(R.id.img_create_wish);
                                addWishImage=bottomSheet.findViewById(R.id.img_add_wish);
                                sendButton = bottomSheet.findViewById(R.id.send);
                                wishNameField = bottomSheet.findViewById(R.id.edt_names);
                                prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                                wishNameField.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                    }
                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                                        // Only one action icon is visible at a time: any text
                                        // shows the create icon, an empty field shows the add
                                        // icon.
                                        if(s.length() > 0){
                                            addWishImage.setVisibility(View.GONE);
                                            createWishImage.setVisibility(View.VISIBLE);
                                        }else if(s.length() ==0){
                                            addWishImage.setVisibility(View.VISIBLE);
                                            createWishImage.setVisibility(View.GONE);
                                        }
                                    }
                                    @Override
                                    public void afterTextChanged(Editable s) {

                                    }
                                });
                                createWishImage.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if(wishNameField.getText().toString().length() > 0){
                                            try {
                                                createWishlist();
                                            } catch (IOException e) {
                                                Log.e("", "error in getting response get request with query string okhttp");
                                            }
                                        }
                                    }
                                });
                                addWishImage.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The add icon acts only with an empty field and a
                                        // non-empty static WishlistAdapter.wishlists; the pk is
                                        // read at WishlistAdapter.selectedPosition.
                                        if(wishNameField.getText().toString().equals("") && !WishlistAdapter.wishlists.isEmpty()){
                                            wishlistPk =  WishlistAdapter.wishlists.get(WishlistAdapter.selectedPosition).getPk();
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
                                    public void onClick(View v) {
                                        // Same loop shape as the picker's send button, over
                                        // WishlistAdapter.selectedIds with addToWishlistFromSheet;
                                        // each request takes its wishlistPk when its URL is built.
                                        for(int i=0; i<WishlistAdapter.selectedIds.size(); i++){
                                            try{

                                                loadingDialog = new ProgressDialogHelper();
                                                loadingDialog.showProgressWithMessage(activity, "");
                                                ViewPager_Activity.selectedSubCategoryId=10;
                                                wishlistPk=WishlistAdapter.selectedIds.get(i).toString();
                                                addToWishlistFromSheet();

                                            } catch (IOException e) {
                                                Log.e("", "error in getting response get request with query string okhttp");

                                            }
                                            bottomSheet.dismiss();
                                            loadingDialog.getDialog().dismiss();

                                        }



                                    }
                                });
                                // sheetListView now points at this sheet's list, the one
                                // createWishlist remeasures after an insert.
                                sheetListView = (ListView) bottomSheet.findViewById(R.id.listViewBtmSheet);

                                // wishlistAdapter is built over the wishlists list just parsed;
                                // createWishlist later inserts new entries through it.
                                wishlistAdapter = new WishlistAdapter(activity, wishlists,activity);

                                sheetListView.setAdapter(wishlistAdapter);

                                // Rows are measured only when there are any; with no wishlists the
                                // sheet still expands and shows the name field.
                                if(wishlists.size()>0){
                                    setListViewHeight(sheetListView);
                                }
                                expandBottomSheet(bottomSheet);
                                bottomSheet.show();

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
                            Animation slide_up = AnimationUtils.loadAnimation(activity,
                                    R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(slide_up);
                            ViewPager_Activity.alertSubText.setText("Something went wrong!");
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation slide_down = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(slide_down);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                final String message = String.valueOf(e.getMessage());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.getDialog().dismiss();
                    }
                });
                Log.w("failure Response", message);
                activity.findViewById(android.R.id.content);
                final String alertMessage;
                if (message.equals("Unable to resolve host \"www.store.example\": No address associated with hostname")) {
                    alertMessage = "Check your internet connection";
                } else {
                    alertMessage = message;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation slide_up = AnimationUtils.loadAnimation(activity,
                                R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(slide_up);
                        ViewPager_Activity.alertSubText.setText(alertMessage);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation slide_down = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(slide_down);
                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000);
                    }
                });
            }
        });
    }
    /**
     * Returns true when the Wi-Fi network, the mobile network or the active network reports
     * connected; all three are checked and null network info is skipped. With Wi-Fi off and mobile
     * data connected, the second check sets the flag and the result is true. A connected network
     * does not mean the server answers; failures then arrive in the request's onFailure.
     */
    public boolean isNetworkAvailable() {
        int connectivityResult = 0;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile_info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mobile_info != null) {
            if (mobile_info.isConnected()) {
                connectivityResult = 1;
            }
        }
        mobile_info = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobile_info != null) {
            if (mobile_info.isConnected()) {
                connectivityResult = 1;
            }
        }
        mobile_info = manager.getActiveNetworkInfo();
        if (mobile_info != null) {
            if (mobile_info.isConnected()) {
                connectivityResult = 1;
            }
        }
        if (connectivityResult == 0) {
            return false;
        }
        return true;
    }
    /**
     * Same remove-and-insert as replaceCartItem, with the same index rule; the minus handler uses
     * this name.
     */
    public void updateCartEntry(int position, Product Product) {
        cartItems.remove(position);
        cartItems.add(position,Product);
        notifyDataSetChanged();

    }
}
