/*
 * Shows the signed-in user's shopping cart, loaded from the server, and lets the user delete
 * single lines by swiping, clear the whole cart, or go on to checkout. onCreateView binds the
 * views and listeners, then calls loadCart when a network is up and a TOKEN is stored. A
 * successful loadCart fills the RecyclerView through CartAdapter3, writes the total label and then
 * calls loadDeliveryCharges, which fetches the minimum order total and draws the progress toward
 * it. removeItem, clearCart and checkMinimumOrder redraw the same static views, and the shared
 * static progressDialog is replaced by each request that shows one. Each request adds an
 * Authorization header built from TOKEN in the "MyPrefsFile" preferences, and each callback posts
 * its view changes to the UI thread.
 */
package app.recipes;

import static android.content.Context.MODE_PRIVATE;
import static com.soltelio.choithramsnew.ViewPager_Activity.alertLayout;
import static com.soltelio.choithramsnew.ViewPager_Activity.alertSubText;
import static com.soltelio.choithramsnew.ViewPager_Activity.bottomNavigation;
import static com.soltelio.choithramsnew.ViewPager_Activity.notificationBadge;
import static JavaClasses.ApiUrls.CURRENCY;

import JavaClasses.ApiUrls;
import JavaClasses.ProgressDialogHelper;
import JavaClasses.ScrollEdgeCheck;
import JavaClasses.SwipeItemCallbackAlt;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cart.CartAdapter3;
import models.Address;
import models.CartItem;

import com.github.florent37.viewanimator.AnimationBuilder;
import com.github.florent37.viewanimator.ViewAnimator;
import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.SplashActivity;
import com.soltelio.choithramsnew.ViewPager_Activity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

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
 * The fragment acts as the swipe listener for its own list through onItemSwiped and as the
 * back-press target through isAtEdge. Its static views and values are shared by every instance and
 * reachable from other classes, and each onCreateView call rebinds the views to the newest layout.
 */
public class ShoppingCartFragment extends Fragment implements SwipeItemCallbackAlt.SwipeAltListener, ScrollEdgeCheck {
    /**
     * Built again on each successful loadCart from the new cartItems. removeItem removes rows
     * through this adapter, so it must exist before any swipe can be handled.
     */
    public static CartAdapter3 cartAdapter;
    /**
     * Loaded lines are shown here. The view is hidden when the server reports no lines, and a left
     * swipe on a row starts removeItem.
     */
    public static RecyclerView cartList;
    RecyclerView.LayoutManager layoutManager;
    /**
     * emptyLayout and cartList are always toggled as a pair, so one of them is visible and the
     * other gone. checkLayout is made visible in every branch. voucherLayout is shown only when a
     * discount or a voucher name is present.
     */
    public static LinearLayout emptyLayout,checkLayout,voucherLayout;
    /**
     * The text of totalText is always CURRENCY followed by a number, and loadDeliveryCharges,
     * checkMinimumOrder and removeItem read the total back by stripping CURRENCY from it. Any
     * change to this label's format must keep it parseable by Double.valueOf.
     */
    public static TextView totalText,clearCartText,backText;
    public static TextView couponText,progressText;
    Button checkoutButton;
    /**
     * Replaced with a new list on each successful loadCart. The swipe pk lookup, the checkout
     * guard and removeItem's index search all read it, so it must match the rows the adapter
     * shows.
     */
    List<CartItem> cartItems=new ArrayList<CartItem>();
    /**
     * minimumOrderTotal stays null until a shipping-settings response arrives. cartTotal holds the
     * label's number without the currency, with a leading space, for example " 12.50".
     */
    public static String cartTotal,minimumOrderTotal;
    /**
     * cartAmount is "0" whenever the cart is known to be empty, and the clear and checkout guards
     * compare against exactly that string. After a load it holds the raw subtotal text from the
     * server.
     */
    String shippingCost="",cartAmount="0",shippingCharge,shippingNote;
    SharedPreferences prefs;
    /**
     * Its max and progress are whole currency units, taken from the integer part of the minimum
     * order total and of the cart total.
     */
    public static ProgressBar cartProgressBar;
    List<Address> deliveryOptions;
    List<CartItem> refreshedItems;
    /**
     * Static and shared: loadCart, loadDeliveryCharges, clearCart and checkMinimumOrder each
     * replace it before sending. A callback therefore dismisses whatever dialog the field points
     * to when the callback runs.
     */
    private static ProgressDialogHelper progressDialog;
    AppCompatImageView menuIcon;
    /**
     * Set in onCreateView. Every request and callback uses it for preferences, UI-thread posting
     * and animations, so none of those methods may run before the view is created.
     */
    ViewPager_Activity activity;
    /**
     * Fades a view in or out. When showing, the visibility is set at once. When hiding, it changes
     * only after the fade to alpha 0 ends.
     */
    public static void fadeView(final View view, final int visibility) {
        // A view's ViewPropertyAnimator keeps its listener across starts. Clearing the listener
        // here stops a previous hide's onAnimationEnd from changing the visibility after a later
        // show.
        view.animate().cancel();
        view.animate().setListener(null);

        // When showing, alpha animates toward 1 while the view is made visible at once, so it is
        // laid out and can be touched right away.
        if (visibility == View.VISIBLE) {
            view.animate().alpha(1).start();
            view.setVisibility(View.VISIBLE);
        } else {
            // When hiding, the view stays laid out while alpha goes to 0, and only onAnimationEnd
            // applies the requested visibility, such as GONE.
            view.animate().setListener(
                    new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            view.setVisibility(visibility);
                        }
                    })
                    .alpha(0)
                    .start();

        }
    }

    /**
     * Fetches the cart with a GET. On 200 or 201 it rebuilds cartItems and the adapter, writes the
     * total, the discount and the cartamount and cartcount preferences, and calls
     * loadDeliveryCharges when lines exist. Any other status dismisses the dialog and shows a
     * toast.
     */
    public void loadCart(){

        // The list layout is shown before the response arrives. The callback switches to the empty
        // layout if no lines come back.
        cartList.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        voucherLayout.setVisibility(View.GONE);
        checkLayout.setVisibility(View.VISIBLE);
        // A new dialog replaces the shared static one, and the callbacks below dismiss this
        // instance.
        progressDialog= new ProgressDialogHelper();
        progressDialog.showProgressWithMessage(activity,"");
        prefs = activity.getSharedPreferences("MyPrefsFile", MODE_PRIVATE);

        HttpUrl.Builder httpBuilder =
                HttpUrl.get(ApiUrls.CART_URL)
                        .newBuilder();

        HttpUrl queryUrl = httpBuilder.build();
        OkHttpClient client = new OkHttpClient();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // The interceptor copies each outgoing request and sets "Authorization: Token <TOKEN>".
        // TOKEN is read from prefs when the request is sent, and "0" is used if no token is
        // stored.
        builder.addInterceptor(chain -> {
            Request request2 = chain.request();
            Request.Builder builder1 = request2.newBuilder();
            builder1.method(request2.method(), request2.body());

            builder1.header("Authorization", "Token "+prefs.getString("TOKEN","0"));
            Request request = builder1.build();
            return chain.proceed(request);
        });
        // Connect, read and write each time out after 30 seconds. A timeout reaches onFailure as
        // an IOException.
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        client = builder.build();


        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        // No method is set, so OkHttp sends a GET to ApiUrls.CART_URL with JSON Accept and
        // Content-Type headers.
        Request.Builder builder2 = new Request.Builder();
        builder2.url(queryUrl);
        builder2.header("Accept", "application/json");
        builder2.header("Content-Type", "application/json");
        Request request = builder2.build();

        // enqueue runs the call on an OkHttp background thread. Because of that, every view change
        // in the callbacks is posted through activity.runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // String.valueOf turns a null exception message into the text "null", so the
                // comparison below never meets a null.
                String mo = String.valueOf(e.getMessage());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.getDialog().dismiss();

                    }
                });
                Log.w("failure Response", mo);

                View contextView = activity.findViewById(android.R.id.content);
                String alertMessage="";
                // Only this exact host-resolution message is replaced with a friendlier text. Any
                // other failure message is shown to the user as it is.
                if(mo.equals("Unable to resolve host \"www.store.example\": No address associated with hostname")){
                    alertMessage="Check your internet connection";
                }
                else{
                    alertMessage=mo;
                }

                final String finalAlertMessage = alertMessage;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Slides the shared alert bar in with the message. The delayed task below
                        // slides it out after 2000 ms, but only if the bar is still visible then.
                        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        alertLayout.startAnimation(animation);
                        alertSubText.setText(finalAlertMessage);
                        alertLayout.setVisibility(View.VISIBLE);
                        Handler handler = new Handler();
                        // new Handler() is created inside a runOnUiThread block, so it is bound to
                        // the main looper and the hide runs on the UI thread.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                    alertLayout.startAnimation(animation);
                                    alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000);
                    }
                });

            }
            @Override
            public void onResponse(Call call, final Response response) throws IOException {

                // The body can be read only once, so it is read before the status check.
                String mMessage = response.body().string();
                // Only 200 and 201 are parsed.
                if (response.code() == 200 || response.code() == 201) {

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.getDialog().dismiss();

                        }
                    });
                    // Runs on the background thread before parsing. Every stored cart quantity is
                    // cleared first, and the loop below sets them again only for the lines it
                    // keeps.
                    SplashActivity.sharedInstance.clearCart();
                    try {
                        JSONObject jsonObject = new JSONObject(mMessage);
                        /* * GET CART ITEMS*/
                        cartItems=new ArrayList<CartItem>();
                        // getJSONArray and getString throw if a key is missing. The catch below
                        // then only logs, and the list stays in whatever state it had before.
                        JSONArray jsonCartItemArray = jsonObject.getJSONArray("lines");
                        String couponCode = jsonObject.getString("total_discounts");
                        String subtotal = jsonObject.getString("subtotal_after_discounts");

                        for (int i = 0; i < jsonCartItemArray.length(); i++) {

                            JSONObject jo_inside = jsonCartItemArray.getJSONObject(i);

                            CartItem cartItem=new CartItem();
                            // Each item gets the whole cart's subtotal_after_discounts, not a
                            // per-line amount.
                            cartItem.setSubtotal(jsonObject.getString("subtotal_after_discounts"));
                            cartItem.setQuantity(jo_inside.getString("quantity"));
                            JSONObject productObject = jo_inside.getJSONObject("product");
                            cartItem.setProductId(productObject.getString("pk"));
                            cartItem.setName(productObject.getString("title"));
                            cartItem.setComparePrice(productObject.getString("before_offer_price"));
                            cartItem.setOnOffer(productObject.getString("on_offer"));

                            // A null image_thumbnail gives an empty image string instead of a JSON
                            // error.
                            if(!productObject.isNull("image_thumbnail")) {
                                JSONObject thumbnail = productObject.getJSONObject("image_thumbnail");
                                cartItem.setImage(thumbnail.getString("url"));
                            }
                            else{
                                cartItem.setImage("");
                            }
                            cartItem.setKeywords(productObject.getString("keywords"));
                            cartItem.setUom(productObject.getString("uom"));
                            cartItem.setMinQty(productObject.getString("minimum_quantity"));
                            cartItem.setMaxQty(productObject.getString("maximum_quantity"));
                            cartItem.setFavourite(productObject.getString("is_favourite"));
                            // A line whose product price is null is left out of cartItems and gets
                            // no stored quantity. A line whose pk is 754779 or 754778 is left out
                            // the same way, even when it has a price.
                            if(!productObject.isNull("price")) {

                                cartItem.setPrice(productObject.getString("price"));
                                if (!cartItem.getProductId().equals("754779") && !cartItem.getProductId().equals("754778")) {
                                    cartItems.add(cartItem);
                                    SplashActivity.sharedInstance.
                                            setCartQuantity(productObject.getString("pk"), jo_inside.getString("quantity"));
                                }
                            }

                        }

                        // All view changes happen in this runnable. By this time cartItems already
                        // holds the parsed lines from the background thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.getDialog().dismiss();
                                // A new adapter wraps the new cartItems list on each load, and the
                                // activity is passed in both of the adapter's context arguments.
                                cartAdapter=new CartAdapter3(activity,cartItems,activity);
                                cartList.setItemAnimator(new DefaultItemAnimator());
                                DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(cartList.getContext(),
                                        LinearLayoutManager.VERTICAL);
                                dividerItemDecoration.setDrawable(ContextCompat.getDrawable(activity, R.drawable.line));
                                cartList.addItemDecoration(dividerItemDecoration);
                                cartList.setAdapter(cartAdapter);
                                cartList.setHasFixedSize(true);
                                // The list fades in over 300 ms with an accelerating curve.
                                AnimationBuilder animationBuilder = ViewAnimator.animate(cartList);
                                animationBuilder.fadeIn();
                                ViewAnimator viewAnimator = animationBuilder.accelerate();
                                viewAnimator.duration(300L);
                                viewAnimator.start();

                                // The layout manager is attached after the adapter. Rows are drawn
                                // once both are set.
                                layoutManager = new LinearLayoutManager(activity);
                                cartList.setLayoutManager(layoutManager);

                                SharedPreferences.Editor editor = activity.
                                        getSharedPreferences("MyPrefsFile", MODE_PRIVATE).edit();

                                // The branch follows the count of kept items. When the server
                                // returns only skipped lines, it goes to the empty layout even
                                // though jsonCartItemArray has entries.
                                if(cartItems.size()>0){
                                    cartList.setVisibility(View.VISIBLE);
                                    emptyLayout.setVisibility(View.GONE);
                                    checkLayout.setVisibility(View.VISIBLE);
                                    // cartAmount and the shown total both come from the cart's
                                    // subtotal after discounts. For example, "12.5" shows CURRENCY
                                    // + " 12.50".
                                    cartAmount = subtotal;
                                    totalText.setText(CURRENCY +
                                            String.format(Locale.ENGLISH," %.2f",Double.valueOf(subtotal)));

                                    // cartamount is saved in the same " %.2f" form as the label,
                                    // with its leading space. For example, "12.5" is saved as "
                                    // 12.50".
                                    editor.putString("cartamount", String.
                                            format(Locale.ENGLISH," %.2f",Double.valueOf(subtotal)));

                                    // total_discounts counts as no discount when it is "null",
                                    // empty or "0.000". Otherwise, for example "5.5", the voucher
                                    // row shows "AED  5.50", with the space that " %.2f" adds.
                                    if(couponCode.equals("null") || couponCode.equals("")|| couponCode.equals("0.000")){

                                        voucherLayout.setVisibility(View.GONE);

                                    }
                                    else{

                                        couponText.setText("AED "+ String.
                                                format(Locale.ENGLISH," %.2f",Double.valueOf(couponCode)));

                                        voucherLayout.setVisibility(View.VISIBLE);
                                    }

                                    // Called only after totalText holds the new total, because
                                    // loadDeliveryCharges reads the total back from that label.
                                    loadDeliveryCharges();

                                }

                                else{
                                    // No usable lines: cartAmount goes back to the "0" sentinel,
                                    // which turns off the clear-cart and checkout actions.
                                    cartList.setVisibility(View.GONE);
                                    emptyLayout.setVisibility(View.VISIBLE);
                                    voucherLayout.setVisibility(View.GONE);
                                    checkLayout.setVisibility(View.VISIBLE);
                                    cartAmount="0";
                                    totalText.setText(CURRENCY+" 0.00");
                                    editor.putString("cartamount", "0.00");
                                }

                                // cartcount is the server's raw line count, including skipped
                                // lines. For example, three lines with one null price give
                                // cartcount "3" but only two rows.
                                editor.putString("cartcount", jsonCartItemArray.length()+"");
                                editor.apply();


                            }
                        });
                    } catch (JSONException e) {
                        // A parse error is only logged. The progress dialog was already dismissed
                        // by the runnable posted before parsing.
                        Log.e("", "error in getting response get request with query string okhttp");
                    }
                }
                else {
                    // Any status other than 200 or 201 dismisses the dialog and shows a short
                    // "Could not load the cart" toast.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.getDialog().dismiss();
                            Toast.makeText(activity, "Could not load the cart", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }
        });
    }


    /**
     * Fetches the shipping settings and uses MINIMUM_ORDER_TOTAL_INCL_TAX to show how far the
     * current total is from the minimum order. Only 200 and 201 responses are acted on. A JSON
     * error only dismisses the dialog.
     */
    public void loadDeliveryCharges() {
        progressDialog= new ProgressDialogHelper();
        progressDialog.showProgressWithMessage(activity,"");
        prefs = activity.getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        HttpUrl.Builder httpBuilder =
                HttpUrl.get(ApiUrls.SHIPPING_SETTINGS_URL)
                        .newBuilder();

        HttpUrl queryUrl = httpBuilder.build();

        OkHttpClient client = new OkHttpClient();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(chain -> {
            Request request2 = chain.request();
            Request.Builder builder1 = request2.newBuilder();
            builder1.method(request2.method(), request2.body());
            builder1.header("Authorization", "Token "+prefs.getString("TOKEN","0"));
            Request request = builder1.build();
            return chain.proceed(request);
        });
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        client = builder.build();

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        Request.Builder builder2 = new Request.Builder();
        builder2.url(queryUrl);
        builder2.header("Accept", "application/json");
        builder2.header("Content-Type", "application/json");
        Request request = builder2.build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String mo = String.valueOf(e.getMessage());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.getDialog().dismiss();

                    }
                });
                Log.w("failure Response", mo);

                View contextView = activity.findViewById(android.R.id.content);
                String alertMessage="";
                if(mo.equals("Unable to resolve host \"www.store.example\": No address associated with hostname")){
                    alertMessage="Check your internet connection";
                }
                else{
                    alertMessage=mo;
                }

                final String finalAlertMessage = alertMessage;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        alertLayout.startAnimation(animation);
                        alertSubText.setText(finalAlertMessage);
                        alertLayout.setVisibility(View.VISIBLE);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                    alertLayout.startAnimation(animation);
                                    alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000);
                    }
                });

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String mMessage = response.body().string();
                if (response.code() == 200 || response.code() == 201) {

                    try {

                        JSONObject jsonObject1 = new JSONObject(mMessage);
                        deliveryOptions=new ArrayList<>();
                        // Stored in the static field, so a later removeItem or checkMinimumOrder
                        // can reuse it without another fetch.
                        minimumOrderTotal = jsonObject1.getString("MINIMUM_ORDER_TOTAL_INCL_TAX");



                        // getString throws if SHIPPING_CHARGES_BELLOW is missing, and the whole
                        // update then falls to the JSONException branch.
                        String shippingCharges = jsonObject1.getString("SHIPPING_CHARGES_BELLOW");

                        // shippingCharge and shippingNote are reset on every response, before the
                        // shipping value is parsed.
                        shippingCharge="0";
                        shippingNote="";
                        try
                        {
                            // SHIPPING_INCL_TAX is read as a double and its text is split at the
                            // dot to keep the integer part. For example, "10" becomes 10.0, then
                            // "10.0", then "10". A value that is not a number leaves shippingCost
                            // as it was.
                            double duration = Double.valueOf(jsonObject1.getString("SHIPPING_INCL_TAX"));
                            ArrayList<String> elephantList
                                    = new ArrayList<String>(
                                    Arrays.asList(String.valueOf(duration)
                                            .split("\\.")));
                            shippingCost = elephantList.get(0).toString();

                        }
                        catch(NumberFormatException ex){
                        }

                        // Runs on the UI thread, because totalText is read and the progress views
                        // are changed.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.getDialog().dismiss();
                                if (shippingCost != null && shippingCharges != null) {
                                    if (!shippingCharges.equals("") && !shippingCost.equals(""))
                                    {

                                    }
                                }

                                // Removing CURRENCY from a label such as CURRENCY + " 12.50"
                                // leaves " 12.50". Double.valueOf accepts the surrounding
                                // whitespace.
                                String valueString = totalText.getText().toString().replace(CURRENCY,"");

                                cartTotal=valueString;


                                // The progress views are shown first and hidden again below if the
                                // minimum is already met.
                                cartProgressBar.setVisibility(View.VISIBLE);
                                progressText.setVisibility(View.VISIBLE);


                                Double total =  Double.valueOf(cartTotal);
                                Double minimumOrder =  Double.valueOf(minimumOrderTotal);

                                // A total equal to the minimum counts as met, and then both
                                // progress views are hidden.
                                if(total >= minimumOrder){
                                    cartProgressBar.setVisibility(View.GONE);
                                    progressText.setVisibility(View.GONE);
                                }

                                else {
                                    int currentValue = 0;
                                    int maxValue = 0;

                                    try {
                                        // Only the integer part before the dot is used, with
                                        // spaces removed. For example, " 12.50" gives 12 and
                                        // "50.00" gives 50. If either value fails to parse, the
                                        // one already assigned is kept and the other stays 0.
                                        currentValue = Integer.valueOf(cartTotal.substring(0, cartTotal.indexOf(".")).
                                                replace(" ", ""));
                                        maxValue = Integer.valueOf(minimumOrderTotal.substring(0, minimumOrderTotal.indexOf(".")).
                                                replace(" ", ""));

                                    } catch (NumberFormatException nfe) {
                                        System.out.println("Could not parse " + nfe);
                                    }
                                    // Max is set before progress because ProgressBar clamps
                                    // progress to the current max.
                                    cartProgressBar.setMax(maxValue);
                                    cartProgressBar.setProgress(currentValue);

                                    // The shortfall is minimum minus total, for example 50.00 -
                                    // 12.50 = 37.50. The text then reads "ADD  37.50 TO MEET THE
                                    // 50.00 <CURRENCY> MINIMUM".
                                    Double sum = Double.valueOf(minimumOrderTotal) - Double.valueOf(cartTotal);
                                    View contextView = activity.findViewById(android.R.id.content);
                                    progressText.setText("ADD " + String.
                                            format(Locale.ENGLISH," %.2f",Double.valueOf(sum)) + " TO MEET THE " + minimumOrderTotal+" "+CURRENCY+" MINIMUM");
                                }

                            }
                        });

                    }

                    catch (JSONException e) {
                        // The dialog is still dismissed on the UI thread, so a malformed settings
                        // body does not leave it showing.
                        Log.e("", "error in getting response get request with query string okhttp");
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.getDialog().dismiss();
                            }
                        });
                    }
                }


            }
        });
    }
    /**
     * Empties the whole cart on the server with a DELETE to CLEAR_CART_URL. On 200 or 201 it
     * clears the shared quantities, switches to the empty layout and resets the cartamount and
     * cartcount preferences and the badge. Other statuses are not acted on.
     */
    public void clearCart(){
        progressDialog= new ProgressDialogHelper();
        progressDialog.showProgressWithMessage(activity,"");
        prefs = activity.getSharedPreferences("MyPrefsFile", MODE_PRIVATE);

        HttpUrl.Builder httpBuilder =
                HttpUrl.get(ApiUrls.CLEAR_CART_URL)
                        .newBuilder();

        HttpUrl queryUrl = httpBuilder.build();
        OkHttpClient client = new OkHttpClient();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(chain -> {
            Request request2 = chain.request();
            Request.Builder builder1 = request2.newBuilder();
            builder1.method(request2.method(), request2.body());
            // This interceptor also forces DELETE on the outgoing request, in addition to the
            // Authorization header.
            builder1.delete();
            builder1.header("Authorization", "Token "+prefs.getString("TOKEN","0"));
            Request request = builder1.build();
            return chain.proceed(request);
        });
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        client = builder.build();

        JSONObject postdata = new JSONObject();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody formbody = RequestBody.create(JSON, postdata.toString());

        Request.Builder builder2 = new Request.Builder();
        builder2.url(queryUrl);
        // Sent as a body-less DELETE. postdata and formbody are built above but not attached.
        builder2.delete();
        builder2.header("Accept", "application/json");
        builder2.header("Content-Type", "application/json");
        Request request = builder2.build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String mo = String.valueOf(e.getMessage());

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.getDialog().dismiss();

                    }
                });
                Log.w("failure Response", mo);

                View contextView = activity.findViewById(android.R.id.content);
                String alertMessage="";
                if(mo.equals("Unable to resolve host \"www.store.example\": No address associated with hostname")){
                    alertMessage="Check your internet connection";
                }
                else{
                    alertMessage=mo;
                }

                final String finalAlertMessage = alertMessage;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        alertLayout.startAnimation(animation);
                        alertSubText.setText(finalAlertMessage);
                        alertLayout.setVisibility(View.VISIBLE);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                    alertLayout.startAnimation(animation);
                                    alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000);
                    }
                });

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String mMessage = response.body().string();

                if (response.code() == 200 || response.code() == 201) {
                    // The shared quantities are cleared on the background thread before the UI is
                    // reset.
                    SplashActivity.sharedInstance.clearCart();

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.getDialog().dismiss();

                            cartList.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                            voucherLayout.setVisibility(View.GONE);
                            checkLayout.setVisibility(View.VISIBLE);
                            cartAmount="0";
                            // This label has no space after CURRENCY, for example CURRENCY +
                            // "0.00". It still parses after CURRENCY is stripped.
                            totalText.setText(CURRENCY+"0.00");
                            cartProgressBar.setVisibility(View.GONE);
                            progressText.setVisibility(View.GONE);


                            SharedPreferences.Editor editor = activity.
                                    getSharedPreferences("MyPrefsFile", MODE_PRIVATE).edit();
                            // cartamount is set to "0" here, while the other empty paths write
                            // "0.00".
                            editor.putString("cartamount","0");
                            editor.putString("cartcount","0");
                            editor.apply();
                            // The activity's cart badge is hidden together with the cleared list.
                            notificationBadge.setVisibility(View.GONE);
                        }
                    });
                }

            }
        });
    }
    /**
     * Called by SwipeItemCallbackAlt when a row is swiped left. It looks up the pk and starts the
     * server-side removal.
     */
    @Override
    public void onItemSwiped(RecyclerView.ViewHolder viewHolder, int direction,int position) {
        // Only cart rows are handled, and a swipe on any other holder type is ignored.
        if(viewHolder instanceof CartAdapter3.CartViewHolder){

            // The index is read from the holder at swipe time and used for the pk lookup. The
            // removal after the response finds the row again by pk.
            int position1= viewHolder.getAdapterPosition();
            String pk=cartItems.get(position1).getProductId();
            removeItem(pk,position1);

        }
    }

    /**
     * Deletes one line on the server by pk. Once confirmed, it removes the row for itemPk from
     * the adapter and refreshes the total, minimum-order progress and cartcount from the response.
     * No progress dialog is used here, so a failure only shows the alert.
     */
    public void removeItem(String itemPk,int position)  {

        // prefs is refreshed so the interceptor reads the current TOKEN.
        prefs = activity.getSharedPreferences(
                "MyPrefsFile", MODE_PRIVATE);



        HttpUrl.Builder httpBuilder =
                HttpUrl.get(ApiUrls.CART_ITEM_URL)
                        .newBuilder();
        // addPathSegments splits on "/", so the trailing slash adds an empty last segment. For
        // example, pk "42" becomes CART_ITEM_URL followed by "42/".
        httpBuilder.addPathSegments(itemPk+"/");
        HttpUrl queryUrl = httpBuilder.build();
        OkHttpClient client = new OkHttpClient();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(chain -> {
            Request request2 = chain.request();
            Request.Builder builder1 = request2.newBuilder();
            builder1.method(request2.method(), request2.body());
            builder1.header("Authorization", "Token "+prefs.getString("TOKEN","0"));
            Request request = builder1.build();
            return chain.proceed(request);
        });
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        client = builder.build();


        JSONObject postdata = new JSONObject();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody formbody = RequestBody.create(JSON, postdata.toString());

        Request.Builder builder2 = new Request.Builder();
        builder2.url(queryUrl);
        // Sent as a body-less DELETE to the line's URL.
        builder2.delete();
        builder2.header("Accept", "application/json");
        builder2.header("Content-Type", "application/json");
        Request request = builder2.build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // No dialog is open for this request, so a failure only logs and shows the alert.
                // The row stays in the list.
                String mo = String.valueOf(e.getMessage());
                Log.w("failure Response", mo);

                View contextView = activity.findViewById(android.R.id.content);
                String alertMessage="";
                if(mo.equals("Unable to resolve host \"www.store.example\": No address associated with hostname")){
                    alertMessage="Check your internet connection";
                }
                else{
                    alertMessage=mo;
                }

                final String finalAlertMessage = alertMessage;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        alertLayout.startAnimation(animation);
                        alertSubText.setText(finalAlertMessage);
                        alertLayout.setVisibility(View.VISIBLE);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                    alertLayout.startAnimation(animation);
                                    alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000);
                    }
                });

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String mMessage = response.body().string();
                if (response.code() == 200 || response.code() == 201) {

                    try {

                        JSONObject jsonObject = new JSONObject(mMessage);

                        // refreshedItems is given a new list but is not filled from this response.
                        refreshedItems=new ArrayList<CartItem>();

                        // A missing "lines", "subtotal_after_discounts" or "vouchers" key throws
                        // before the UI runnable is posted. In that case the row stays and nothing
                        // is shown.
                        final JSONArray jsonCartItemArray = jsonObject.getJSONArray("lines");

                        /* * GET CART TOTAL*/
                        final String cartSubtotal = jsonObject.getString("subtotal_after_discounts");
                        JSONArray couponArray = jsonObject.getJSONArray("vouchers");

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // The row leaves the adapter only after a 200 or 201 response. It
                                // is found by pk, as earlier removals may have shifted its index.
                                int index = -1;
                                for (int i = 0; i < cartItems.size(); i++) {
                                    if (cartItems.get(i).getProductId().equals(itemPk)) {
                                        index = i;
                                        break;
                                    }
                                }
                                if (index >= 0) {
                                    cartAdapter.removeItemAt(index);
                                }

                                // The toast appears after every successful response, even if the
                                // pk was no longer in cartItems.
                                Toast.makeText(activity,
                                        "Item deleted from cart", Toast.LENGTH_SHORT).show();

                                // The branch follows the server's remaining line count, not the
                                // local list.
                                if (jsonCartItemArray.length() > 0) {

                                    cartList.setVisibility(View.VISIBLE);
                                    emptyLayout.setVisibility(View.GONE);
                                    // voucherLayout is hidden here and can be shown again by the
                                    // voucher check below.
                                    voucherLayout.setVisibility(View.GONE);
                                    checkLayout.setVisibility(View.VISIBLE);

                                    // The label is rebuilt from the returned subtotal in the same
                                    // CURRENCY + " %.2f" form. For example, "30" gives CURRENCY +
                                    // " 30.00".
                                    totalText.setText(CURRENCY +
                                            String.format(Locale.ENGLISH," %.2f",Double.valueOf(cartSubtotal)));
                                    // The number is read back from the label, so cartTotal gets
                                    // the formatted value with its leading space.
                                    final String valueString =
                                            totalText.getText().toString().replace(CURRENCY,"");
                                    cartTotal=valueString;

                                    cartProgressBar.setVisibility(View.VISIBLE);
                                    progressText.setVisibility(View.VISIBLE);


                                    Double total =  Double.valueOf(cartTotal);
                                    // Without minimumOrderTotal from an earlier shipping-settings
                                    // response, the bar and text are hidden.
                                    Double minimumOrder = minimumOrderTotal == null ? total : Double.valueOf(minimumOrderTotal);

                                    if(total >= minimumOrder){
                                        cartProgressBar.setVisibility(View.GONE);
                                        progressText.setVisibility(View.GONE);
                                    }

                                    else {
                                        // The integer parts feed the bar in the same way as in
                                        // loadDeliveryCharges. For example, " 30.00" and "50.00"
                                        // give progress 30 of 50.
                                        int currentValue = 0;
                                        int maxValue = 0;

                                        try {
                                            currentValue = Integer.valueOf(cartTotal.substring(0, cartTotal.indexOf(".")).
                                                    replace(" ", ""));
                                            maxValue = Integer.valueOf(minimumOrderTotal.substring(0, minimumOrderTotal.indexOf(".")).
                                                    replace(" ", ""));

                                        } catch (NumberFormatException nfe) {
                                            System.out.println("Could not parse " + nfe);
                                        }
                                        // Max is set before progress so the new progress is not
                                        // clamped to an older, smaller max.
                                        cartProgressBar.setMax(maxValue);
                                        cartProgressBar.setProgress(currentValue);
                                        Double sum = Double.valueOf(minimumOrderTotal) - Double.valueOf(cartTotal);
                                        View contextView = activity.findViewById(android.R.id.content);
                                        progressText.setText("ADD " + String.
                                                format(Locale.ENGLISH," %.2f",Double.valueOf(sum)) + " TO MEET THE " + minimumOrderTotal+" "+CURRENCY+" MINIMUM");
                                    }

                                    try {


                                        voucherLayout.setVisibility(View.GONE);

                                        // isNull(0) is true both for an empty vouchers array and
                                        // for a null first entry, so the voucher row stays hidden
                                        // in both cases.
                                        if(!couponArray.isNull(0)){
                                            JSONObject cartArray = couponArray.getJSONObject(0);
                                            String couponCode  = cartArray.getString("name");
                                            if(!couponCode.equals("")){
                                                // The first voucher's discount is shown as the
                                                // server sent it, without %.2f formatting.
                                                couponText.setText("AED "+ cartArray.getString("discount"));
                                                voucherLayout.setVisibility(View.VISIBLE);
                                            }
                                        }

                                    } catch (JSONException e) {
                                        Log.e("", "error in getting response get request with query string okhttp");
                                    }

                                }
                                else {
                                    // No lines remain, so the empty layout is shown, the sentinel
                                    // is reset and the shared quantities are cleared. The progress
                                    // views keep their previous visibility.
                                    cartList.setVisibility(View.GONE);
                                    emptyLayout.setVisibility(View.VISIBLE);
                                    voucherLayout.setVisibility(View.GONE);
                                    checkLayout.setVisibility(View.VISIBLE);
                                    totalText.setText(CURRENCY+" 0.00 ");
                                    cartAmount="0";
                                    SplashActivity.sharedInstance.clearCart();


                                }

                                // cartcount follows the server's line count.
                                SharedPreferences.Editor editor = activity.
                                        getSharedPreferences("MyPrefsFile", MODE_PRIVATE).edit();
                                // cartcount follows the server's remaining line count. cartamount
                                // and cartAmount are reset here only when no lines remain.
                                editor.putString("cartcount",jsonCartItemArray.length()+"");
                                if (jsonCartItemArray.length() == 0) {
                                    editor.putString("cartamount", "0.00");
                                }
                                editor.apply();
                            }

                        });
                    }
                    catch (JSONException e) {
                        Log.e("", "error in getting response get request with query string okhttp");
                    }
                }
            }


        });
    }



    /**
     * Runs when checkout is pressed. It fetches the minimum order total again and compares it with
     * the total label. If the total is high enough it opens DeliveryAddressFragment. Otherwise it
     * updates the progress bar and text and shows an alert with the minimum. Only 200 and 201
     * responses are acted on.
     */
    public void checkMinimumOrder(){
        progressDialog= new ProgressDialogHelper();
        progressDialog.showProgressWithMessage(activity,"");
        prefs = activity.getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        HttpUrl.Builder httpBuilder =
                HttpUrl.get(ApiUrls.SHIPPING_SETTINGS_URL)
                        .newBuilder();

        HttpUrl queryUrl = httpBuilder.build();

        OkHttpClient client = new OkHttpClient();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(chain -> {
            Request request2 = chain.request();
            Request.Builder builder1 = request2.newBuilder();
            builder1.method(request2.method(), request2.body());
            builder1.header("Authorization", "Token "+prefs.getString("TOKEN","0"));
            Request request = builder1.build();
            return chain.proceed(request);
        });
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        client = builder.build();

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        Request.Builder builder2 = new Request.Builder();
        builder2.url(queryUrl);
        builder2.header("Accept", "application/json");
        builder2.header("Content-Type", "application/json");
        Request request = builder2.build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String mo = String.valueOf(e.getMessage());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.getDialog().dismiss();

                    }
                });
                Log.w("failure Response", mo);

                View contextView = activity.findViewById(android.R.id.content);
                String alertMessage="";
                if(mo.equals("Unable to resolve host \"www.store.example\": No address associated with hostname")){
                    alertMessage="Check your internet connection";
                }
                else{
                    alertMessage=mo;
                }

                final String finalAlertMessage = alertMessage;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        alertLayout.startAnimation(animation);
                        alertSubText.setText(finalAlertMessage);
                        alertLayout.setVisibility(View.VISIBLE);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                    alertLayout.startAnimation(animation);
                                    alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000);
                    }
                });

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String mMessage = response.body().string();
                if (response.code() == 200 || response.code() == 201) {

                    try {

                        JSONObject jsonObject1 = new JSONObject(mMessage);
                        deliveryOptions = new ArrayList<>();
                        // The static minimumOrderTotal is refreshed, so later removeItem calls use
                        // this value.
                        minimumOrderTotal = jsonObject1.getString("MINIMUM_ORDER_TOTAL_INCL_TAX");

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.getDialog().dismiss();

                                // This local cartTotal hides the static field, and the static
                                // field is not updated here.
                                String cartTotal = totalText.getText().toString().replace(CURRENCY, "");

                                Double total = Double.valueOf(cartTotal);
                                Double minimumOrder = Double.valueOf(minimumOrderTotal);

                                // If the total reaches the minimum, the flow goes on to delivery.
                                // For example, total 50.00 with minimum 50.00 passes.
                                if(total >= minimumOrder){

                                    // The cart is replaced inside frame_container and the
                                    // transaction is pushed on the back stack as
                                    // "Delivery_Fragment", so Back returns to the cart. The new
                                    // fragment gets the tag "ShoppingCart_fragment".
                                    DeliveryAddressFragment fragmentName = new DeliveryAddressFragment();
                                    FragmentManager fragmentManager = ((AppCompatActivity) getActivity()).getSupportFragmentManager();
                                    Fragment fragment = fragmentName;

                                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                                    transaction.replace(R.id.frame_container, fragment, "ShoppingCart_fragment");
                                    transaction.addToBackStack("Delivery_Fragment");
                                    transaction.commit();
                                }

                                else {
                                    // Below the minimum, the bar's max and progress and the
                                    // shortfall text are updated. The bar's visibility is not
                                    // changed here.
                                    int currentValue = 0;
                                    int maxValue = 0;

                                    try {
                                        currentValue = Integer.valueOf(cartTotal.substring(0, cartTotal.indexOf(".")).
                                                replace(" ", ""));
                                        maxValue = Integer.valueOf(minimumOrderTotal.substring(0, minimumOrderTotal.indexOf(".")).
                                                replace(" ", ""));

                                    } catch (NumberFormatException nfe) {
                                        System.out.println("Could not parse " + nfe);
                                    }
                                    cartProgressBar.setMax(maxValue);
                                    cartProgressBar.setProgress(currentValue);

                                    Double sum = Double.valueOf(minimumOrderTotal) - Double.valueOf(cartTotal);
                                    View contextView = activity.findViewById(android.R.id.content);
                                    progressText.setText("ADD " + String.
                                            format(Locale.ENGLISH, " %.2f", Double.valueOf(sum)) + " TO MEET THE " + minimumOrderTotal + " " + CURRENCY + " MINIMUM");


                                    // This runs on the UI thread already, so runOnUiThread runs
                                    // the block at once.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                                            alertLayout.startAnimation(animation);
                                            // No space is added between the amount and the
                                            // currency. For example, "50.00" shows as "Minimum
                                            // order amount is 50.00" followed directly by
                                            // CURRENCY.
                                            alertSubText.setText("Minimum order amount is "+minimumOrderTotal+CURRENCY);
                                            alertLayout.setVisibility(View.VISIBLE);
                                            Handler handler = new Handler();
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if(alertLayout.getVisibility() == View.VISIBLE) {
                                                        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                                        alertLayout.startAnimation(animation);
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
                        Log.e("", "error in getting response get request with query string okhttp");
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.getDialog().dismiss();
                            }
                        });
                    }
                }


            }
        });



    }


    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public ShoppingCartFragment() {
    }

    /**
     * setHasOptionsMenu(true) makes the host call onCreateOptionsMenu and onOptionsItemSelected
     * for this fragment. invalidateOptionsMenu asks the activity to rebuild the menu.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        getActivity().invalidateOptionsMenu();
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the cart menu, including action_clearall, to whatever the activity has already
        // inflated.
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.shoppingcart, menu);



    }



    /**
     * Binds the static views and the listeners, attaches left-swipe deletion, hides the bottom
     * navigation and loads the cart when possible. The host activity must be a ViewPager_Activity,
     * or the cast below throws.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated with no parent and not attached. The container argument is not
        // used.
        View rootView= getActivity().getLayoutInflater().inflate(R.layout.fragment_carts,null,false);

        cartList =rootView.findViewById(R.id.listm);

        // activity must be set before fadeView, prefs or loadCart run below, because all of them
        // use it.
        activity = (ViewPager_Activity)getActivity();
        clearCartText=rootView.findViewById(R.id.clearcart);
        progressText=rootView.findViewById(R.id.progresstext);
        TextView deliveryInfoText=rootView.findViewById(R.id.delinfo);
        cartProgressBar=rootView.findViewById(R.id.cart_progressbar);
        // The bottom navigation is hidden while the cart is shown. The back, menu and Up handlers
        // fade it in again.
        fadeView(bottomNavigation,View.GONE);
        prefs = activity.getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        checkoutButton = rootView.findViewById(R.id.txt_checkout);
        couponText = rootView.findViewById(R.id.couponcode);
        emptyLayout = rootView.findViewById(R.id.empty);
        checkLayout = rootView.findViewById(R.id.check);
        voucherLayout = rootView.findViewById(R.id.ll_voucher);
        totalText = rootView.findViewById(R.id.totalcart);

        menuIcon = rootView.findViewById(R.id.img_menu);
        // Both progress views start hidden. Only loadDeliveryCharges and removeItem make them
        // visible.
        cartProgressBar.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);

        // Swiping an item to the left removes it from the cart through onItemSwiped.
        SwipeItemCallbackAlt swipeItemCallbackAlt
                = new SwipeItemCallbackAlt(0, ItemTouchHelper.LEFT, this);

        // Binds the left-swipe callback to cartList so onItemSwiped receives each swiped holder.
        new ItemTouchHelper(swipeItemCallbackAlt).attachToRecyclerView(cartList);


        // Asks for confirmation before clearing the cart. The dialog appears only while cartAmount
        // is not the "0" sentinel, so a loaded subtotal of "0.00" still shows it.
        clearCartText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!cartAmount.equals("0")){
                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Clear shopping cart?")
                        .setMessage("Are you sure you want to clear all items from the basket?")
                        .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Connectivity is checked again after confirmation. Without a
                                // network, only the "No internet connection" alert is shown.
                                if(isNetworkAvailable()){
                                    clearCart();
                                }
                                else{
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                                            alertLayout.startAnimation(animation);
                                            alertSubText.setText("No internet connection");
                                            alertLayout.setVisibility(View.VISIBLE);
                                            Handler handler = new Handler();
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if(alertLayout.getVisibility() == View.VISIBLE) {
                                                        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                                        alertLayout.startAnimation(animation);
                                                        alertLayout.setVisibility(View.GONE);
                                                    }
                                                }
                                            }, 2000);
                                        }
                                    });

                                }

                            }
                        })
                        .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
                }
            }
        });


        // With exactly one back-stack entry, HomeFragment is pushed in place of the cart. With
        // more entries, the top entry is popped. With none, only a log line is written. The bottom
        // navigation fades back in every case.
        menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getFragmentManager();
                if (fragmentManager.getBackStackEntryCount() == 1 ) {
                    Fragment fragment = new HomeFragment();
                    FragmentManager fragmentManager1 = getFragmentManager();
                    FragmentTransaction ft = fragmentManager1.beginTransaction();
                    ft.replace(R.id.frame_container, fragment);
                    ft.addToBackStack(null);
                    ft.commit();
                } else {

                    if (fragmentManager.getBackStackEntryCount() > 0) {

                        Log.i("ViewPager_Activity", "popping backstack");
                        fragmentManager.popBackStack();
                    } else {
                        Log.i("ViewPager_Activity", "nothing on backstack, calling super");

                    }

                }

                fadeView(bottomNavigation,View.VISIBLE);
            }
        });

        backText = rootView.findViewById(R.id.backtext);
        // Behaves exactly like the menu icon: same back-stack rule, then the bottom navigation
        // fades in.
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FragmentManager fragmentManager = getFragmentManager();
                if (fragmentManager.getBackStackEntryCount() == 1) {
                    Fragment fragment = new HomeFragment();
                    FragmentManager fragmentManager1 = getFragmentManager();
                    FragmentTransaction ft = fragmentManager1.beginTransaction();
                    ft.replace(R.id.frame_container, fragment);
                    ft.addToBackStack(null);
                    ft.commit();
                } else {

                    if (fragmentManager.getBackStackEntryCount() > 0) {

                        Log.i("ViewPager_Activity", "popping backstack");
                        fragmentManager.popBackStack();
                    } else {
                        Log.i("ViewPager_Activity", "nothing on backstack, calling super");

                    }

                }

                fadeView(bottomNavigation,View.VISIBLE);

            }
        });
        // The cart is requested only when a network is up and a TOKEN other than the "0" default
        // is stored. Otherwise the views stay as the layout defines them and cartAmount remains
        // "0".
        if(isNetworkAvailable()){
            prefs = activity.getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
            String token = prefs.getString("TOKEN", "0");
            if (!token.equals("0")) {
                loadCart();
            }

        }
        else{
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                    alertLayout.startAnimation(animation);
                    alertSubText.setText("No internet connection");
                    alertLayout.setVisibility(View.VISIBLE);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(alertLayout.getVisibility() == View.VISIBLE) {
                                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                alertLayout.startAnimation(animation);
                                alertLayout.setVisibility(View.GONE);
                            }
                        }
                    }, 2000);
                }
            });

        }

        // Tapping the discount text opens CouponFragment on the back stack.
        couponText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CouponFragment fragment = new CouponFragment();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.replace(R.id.frame_container, fragment);
                ft.addToBackStack(null);
                ft.commit();
            }
        });

        // Checkout needs at least one loaded item, cartAmount other than "0" and a network. Only
        // then does checkMinimumOrder decide whether to move on.
        checkoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both checks are needed: cartItems can still hold rows after removeItem, while
                // cartAmount marks whether the cart is known to be empty.
                if(cartItems.size()>0 && !cartAmount.equals("0")){
                    if(isNetworkAvailable()){
                        checkMinimumOrder();
                    }
                    else{
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                                alertLayout.startAnimation(animation);
                                alertSubText.setText("No internet connection");
                                alertLayout.setVisibility(View.VISIBLE);
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(alertLayout.getVisibility() == View.VISIBLE) {
                                            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                            alertLayout.startAnimation(animation);
                                            alertLayout.setVisibility(View.GONE);
                                        }
                                    }
                                }, 2000);
                            }
                        });

                    }

                }
                else {

                    // An empty cart gets the "Please add items to the cart" alert instead of a
                    // request.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                            alertLayout.startAnimation(animation);
                            alertSubText.setText("Please add items to the cart");
                            alertLayout.setVisibility(View.VISIBLE);
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        alertLayout.startAnimation(animation);
                                        alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);
                        }
                    });
                }
            }
        });
        return rootView;

    }


    //method definition for back button listener
    @Override
    public boolean isAtEdge(){

        // Back press uses the same back-stack rule as the menu icon and back text, and it always
        // returns true, so the caller treats the press as handled.
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager.getBackStackEntryCount() == 1 ) {
            Fragment fragment = new HomeFragment();
            FragmentManager fragmentManager1 = getFragmentManager();
            FragmentTransaction ft = fragmentManager1.beginTransaction();
            ft.replace(R.id.frame_container, fragment);
            ft.addToBackStack(null);
            ft.commit();
        } else {

            if (fragmentManager.getBackStackEntryCount() > 0) {

                Log.i("ViewPager_Activity", "popping backstack");
                fragmentManager.popBackStack();
            } else {
                Log.i("ViewPager_Activity", "nothing on backstack, calling super");

            }

        }

        fadeView(bottomNavigation,View.VISIBLE);
        return true;
    }

    @Override
    public void onHiddenChanged(boolean hidden){

        // When the fragment is shown again, the bottom navigation is hidden once more. Hiding the
        // fragment leaves it alone.
        super.onHiddenChanged(hidden);
        if (!hidden) {
            fadeView(bottomNavigation,View.GONE);
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handles the Up button and the clear-all item. Any other item returns false, so other
        // handlers can take it.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up replaces the cart with HomeFragment without adding to the back stack.
                Fragment homeFragment = new HomeFragment();
                FragmentManager hmFragmentManager = activity.getSupportFragmentManager();
                FragmentTransaction hmTransaction = hmFragmentManager.beginTransaction();
                hmTransaction.replace(R.id.frame_container, homeFragment);
                hmTransaction.commit();
                // Marks the first bottom-navigation item as checked to match the home screen.
                bottomNavigation.getMenu().getItem(0).setChecked(true);
                return true;
            case R.id.action_clearall:
                // The same guard and confirmation flow as the clear-cart text. true is returned
                // even when the guard skips the dialog.
                if(!cartAmount.equals("0")){
                     AlertDialog.Builder builder;
                    builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("Clear shopping cart?")
                            .setMessage("Are you sure you want to clear all items from the basket?")
                            .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if(isNetworkAvailable()){
                                        clearCart();
                                    }
                                    else{

                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                                                alertLayout.startAnimation(animation);
                                                alertSubText.setText("No internet connection");
                                                alertLayout.setVisibility(View.VISIBLE);
                                                Handler handler = new Handler();
                                                handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if(alertLayout.getVisibility() == View.VISIBLE) {
                                                            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                                            alertLayout.startAnimation(animation);
                                                            alertLayout.setVisibility(View.GONE);
                                                        }
                                                    }
                                                }, 2000);
                                            }
                                        });

                                    }

                                }
                            })
                            .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
                return true;
            default:
                return false;

        }
    }

    @Override
    public void onResume() {

        // Nothing is reloaded on resume. The cart is fetched only from onCreateView.
        super.onResume();

    }

    /**
     * Returns true as soon as one check finds a connected network: Wi-Fi first, then mobile, then
     * the active network. If no check finds one, it returns false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) this.activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo;
        if ((networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)) != null && networkInfo.isConnected())
            return true;
        if ((networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)) != null && networkInfo.isConnected())
            return true;
        if ((networkInfo = cm.getActiveNetworkInfo()) != null && networkInfo.isConnected())
            return true;

        return false;
    }

}
