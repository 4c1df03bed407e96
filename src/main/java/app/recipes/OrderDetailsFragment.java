/*
 * Shows one order's details, fetched from the server by the "ID" fragment argument, and lets the
 * user cancel the order or add it to the basket again. onCreateView binds every view field, wires
 * the back, cancel and reorder controls, and calls loadOrderDetails when a network is reported, so
 * the view fields must be bound before any request method runs. loadOrderDetails, cancelOrder and
 * reorder each build their own OkHttp client, whose interceptor adds a token header from shared
 * preferences. Each enqueues one call and posts its view changes back through the activity's UI
 * thread. All three use contentLayout with the shimmer as a loading view and report results
 * through the activity's static alert views, which slide in and then slide out after two seconds.
 */
package app.recipes;

import JavaClasses.ApiUrls;
import JavaClasses.ScrollEdgeCheck;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cart.CartItemAdapter;
import models.CartItem;
import models.Order;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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
 * Holds its view references in fields set by onCreateView, and holds the parsed reply in orders
 * and orderLines, which are filled on OkHttp's thread and then read in a task posted to the UI
 * thread.
 */
public class OrderDetailsFragment extends Fragment implements ScrollEdgeCheck {
    TextView backTextView;
    /**
     * Used as a loading view: each request makes it visible at its start and hides it again when
     * the reply or failure is handled.
     */
    androidx.constraintlayout.widget.ConstraintLayout contentLayout;
    RecyclerView itemsRecyclerView;

    /**
     * Host activity, cast in onCreateView; the requests use it for preferences, UI-thread posting
     * and fragment navigation, so it must be set before they run.
     */
    ViewPager_Activity activity;
    /**
     * Filled by loadOrderDetails with one Order per order line, each carrying the same order-level
     * values, so only index 0 is read for display.
     */
    java.util.List<Order> orders;
    /**
     * Items shown in the list; a line is added only when its product has a non-null price.
     */
    java.util.List<CartItem> orderLines;
    /**
     * These fields are static, so they point at the views of whichever instance last ran
     * onCreateView.
     */
    public static TextView totalPriceView,vatView,subtotalView,deliveryChargeView,paymentMethodView,charityAmountView,deliveryTipView;
    TextView loyaltyPriceView;
    /**
     * After a successful load, exactly one of this and the reorder button is visible, chosen by
     * the server's can_be_cancelled flag.
     */
    TextView cancelOrderButton;
    TextView addressView,orderDetailsView,titleView,orderIdView;
    TextView bookingDateView,statusView;
    TextView bookingTimeView;
    ImageView backButton,statusImageView,statusTickView;
    /**
     * Re-read at the start of each request; the header interceptors read the stored token from it
     * when the call goes out.
     */
    SharedPreferences prefs;
    /**
     * Started together with showing the loading view and stopped when that view is hidden.
     */
    private ShimmerFrameLayout shimmerView;
    /**
     * charityLayout and deliveryLayout are made visible on every successful load; loyaltyLayout is
     * made visible only when a loyalty value was used.
     */
    LinearLayout loyaltyLayout,deliveryLayout,charityLayout;
    Button reorderButton;



    /**
     * Always answers true after clicking the back button, so this screen pops the back stack when
     * it has entries.
     */
    @Override
    public boolean isAtEdge() {
        backButton.performClick();
        return true;
    }

    /**
     * Parses the text with the second pattern and prints it with the first, so for input in the
     * year-first form the three dash-separated numbers come out in reverse order. A null input, or
     * text whose start the parser can't read, gives an empty string rather than an exception.
     */
    public static String reformatDate(String date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-mm-yyyy");
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-mm-dd");

        if (date != null) {
            try {
                // parse(String) reads only as much of the start of the text as the pattern matches
                // and ignores any trailing text; it throws only when the beginning can't be
                // parsed.
                return simpleDateFormat.format(simpleDateFormat2.parse(date));
            } catch (ParseException e) {
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * Drops the last three characters when the text is longer than seven, so "10:30:00" becomes
     * "10:30". Text of seven characters or fewer gives an empty string, and a null text throws.
     */
    private static String trimSeconds (String text){
        String newText = "";
        if (text.length()>7){
            newText = text.substring(0, text.length() - 3);
        }
        return newText;
    }

    /**
     * Asks the server to cancel the order with this id. On success it shows a confirmation and
     * leaves the screen; on an error reply it shows the cleaned reply body; on a network failure
     * it shows the failure message.
     */
    public void cancelOrder(String id) {
        contentLayout.setVisibility(View.VISIBLE);
        shimmerView.startShimmer();
        // Read before the call is made so the interceptor sees the current preferences when the
        // request goes out.
        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        HttpUrl.Builder urlBuilder = (HttpUrl.get(ApiUrls.CANCEL_ORDER)).newBuilder();
        // addPathSegments splits on slashes, so an id of 42 appends the two segments 42 and cancel
        // to the base URL.
        urlBuilder.addPathSegments(id + "/cancel");
        HttpUrl url = urlBuilder.build();
        OkHttpClient client = new OkHttpClient();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Runs for every request made by this client and sets the Authorization header to "Token "
        // plus the saved token.
        builder.addInterceptor(chain -> {
            Request request = chain.request();
            Request.Builder builder1 = request.newBuilder();
            // Keeps the original method and body on the rebuilt request, so this step changes only
            // the header.
            builder1.method(request.method(), request.body());

            // Make some headers
            String user = "Token ";
            // With no token saved, the default "0" is used, giving the header value "Token 0".
            user = user + prefs.getString("TOKEN", "0");

            builder1.header("Authorization", user);

            // Build the request using the builder
            request = builder1.build();
            return chain.proceed(request);
        });
        // Each phase of the call (connect, read, write) may take up to 30 seconds; a timeout ends
        // in onFailure.
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        OkHttpClient okClient = builder.build();
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        // No method is set on this builder, so OkHttp sends a GET.
        Request.Builder request = new Request.Builder().url(url);
        request.header("Accept", "application/json");
        request.header("Content-Type", "application/json");
        // enqueue runs the call on OkHttp's own threads, and both callbacks below run off the UI
        // thread, so every view change is posted through runOnUiThread.
        okClient.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read once here, before the status check, because a response body can
                // be consumed only once and the error branch needs it as the alert text.
                final String body = response.body().string();
                // Only 200 and 201 count as success; any other status, including other 2xx codes,
                // takes the error branch.
                if (response.code() == 200 || response.code() == 201) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            contentLayout.setVisibility(View.GONE);
                            shimmerView.stopShimmer();
                            // The alert is raised by starting the slide-up animation on the
                            // activity's static alert layout, replacing its text and making it
                            // visible.
                            Animation animation2 = AnimationUtils.loadAnimation(activity,
                                    R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(animation2);
                            ViewPager_Activity.alertSubText.setText("Your order #"+id+" has been cancelled");
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                            // The Handler is created inside a UI-thread task, so it posts to the
                            // main thread; after 2000 ms it hides the banner with the slide-down
                            // animation, but only if the banner is still visible.
                            new android.os.Handler().postDelayed(
                                    new Runnable() {
                                        public void run() {
                                            if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                Animation animation1 = AnimationUtils.loadAnimation(activity,
                                                        R.anim.slide_down);
                                                ViewPager_Activity.alertLayout.startAnimation(animation1);
                                                ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                            }
                                        }
                                    },
                                    2000);

                            // After a successful cancel, the screen pops itself off the back
                            // stack. getFragmentManager can return null once the fragment is
                            // detached, hence the null check; with an empty back stack, only a log
                            // line is written.
                            FragmentManager fm = getFragmentManager();
                            if (fm != null && fm.getBackStackEntryCount() > 0) {
                                Log.i("ViewPager_Activity", "popping backstack");
                                fm.popBackStack();
                            } else {
                                Log.i("ViewPager_Activity", "nothing on backstack, calling super");
                            }

                        }
                    });


                }else {
                    // On an error reply the loading view is hidden first, then a second posted
                    // task raises the alert; tasks posted to the UI thread run in the order they
                    // were posted.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            contentLayout.setVisibility(View.GONE);
                            shimmerView.stopShimmer();
                        }
                    });
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            Animation animation2 = AnimationUtils.loadAnimation(activity,
                                    R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(animation2);
                            // Strips every bracket, brace and parenthesis from the raw body, so a
                            // reply of ["Order cannot be cancelled"] is shown as "Order cannot be
                            // cancelled" with its quotes kept.
                            ViewPager_Activity.alertSubText.setText(body.replaceAll("[\\[\\](){}]",""));
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                            new android.os.Handler().postDelayed(
                                    new Runnable() {
                                        public void run() {
                                            if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                Animation animation1 = AnimationUtils.loadAnimation(activity,
                                                        R.anim.slide_down);
                                                ViewPager_Activity.alertLayout.startAnimation(animation1);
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
                // String.valueOf turns a null message into the text "null", so the comparison
                // below never throws.
                final String jsonString = String.valueOf(e.getMessage());
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        contentLayout.setVisibility(View.GONE);
                        shimmerView.stopShimmer();
                    }
                });
                Log.w("failure Response", jsonString);
                View contentView = activity.findViewById(android.R.id.content);
                // Only this exact host-resolution message is replaced with a friendly text; any
                // other failure message, such as a timeout, is shown unchanged in the else branch.
                if (jsonString.equals("Unable to resolve host \"www.shop.example\": No address associated with hostname")) {
                    final String errortext = "Check your internet connection";
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            Animation animation2 = AnimationUtils.loadAnimation(activity,
                                    R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(animation2);
                            ViewPager_Activity.alertSubText.setText(errortext);
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                            new android.os.Handler().postDelayed(
                                    new Runnable() {
                                        public void run() {
                                            if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                Animation animation1 = AnimationUtils.loadAnimation(activity,
                                                        R.anim.slide_down);
                                                ViewPager_Activity.alertLayout.startAnimation(animation1);
                                                ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                            }
                                        }
                                    },
                                    2000);
                        }
                    });


                }else{
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            Animation animation2 = AnimationUtils.loadAnimation(activity,
                                    R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(animation2);
                            ViewPager_Activity.alertSubText.setText(jsonString);
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                            new android.os.Handler().postDelayed(
                                    new Runnable() {
                                        public void run() {
                                            if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                Animation animation1 = AnimationUtils.loadAnimation(activity,
                                                        R.anim.slide_down);
                                                ViewPager_Activity.alertLayout.startAnimation(animation1);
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
    }





    /**
     * Fetches the order with this id and fills every detail view from the reply. A success reply
     * is parsed on the network thread into orders and orderLines, and then one posted task renders
     * them. Parse errors, other statuses and network failures hide the loading view, and only
     * network failures raise an alert.
     */
    public void loadOrderDetails(String id) {
        // The loading view is shown and the shimmer started before the request; each handled
        // outcome below hides them again.
        contentLayout.setVisibility(View.VISIBLE);
        shimmerView.startShimmer();
        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        HttpUrl.Builder urlBuilder = (HttpUrl.get(ApiUrls.ORDER_DETAILS)).newBuilder();
        // The trailing slash yields a URL ending in the id followed by a slash, for example
        // .../42/.
        urlBuilder.addPathSegments(id + "/");
        HttpUrl url = urlBuilder.build();
        OkHttpClient client = new OkHttpClient();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(chain -> {
            Request request = chain.request();
            Request.Builder builder1 = request.newBuilder();
            builder1.method(request.method(), request.body());

            // Make some headers
            String user = "Token ";
            user = user + prefs.getString("TOKEN", "0");

            builder1.header("Authorization", user);

            // Build the request using the builder
            request = builder1.build();
            return chain.proceed(request);
        });
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        OkHttpClient okClient = builder.build();
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        Request.Builder request = new Request.Builder().url(url);
        request.header("Accept", "application/json");
        request.header("Content-Type", "application/json");
        // Same client setup and header rule as cancelOrder; this call is a GET, since no method is
        // set.
        okClient.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String body = response.body().string();
                // Only 200 and 201 are handled. Any other status only hides the loading view
                // shown at the start.
                if (response.code() == 200 || response.code() == 201) {
                    try {
                        // A missing key or wrong type anywhere in the parsing below throws
                        // JSONException and lands in the catch branch; since rendering is posted
                        // only after the loop, nothing is shown in part.
                        JSONObject jsonObject1 = new JSONObject(body);
                        orders = new ArrayList<Order>();
                        orderLines = new ArrayList<CartItem>();
                        // Each element of lines is one ordered product, read both for its product
                        // data and for its quantity.
                        JSONArray jsonarray = jsonObject1.getJSONArray("lines");

                                        // The loop builds one Order and at most one CartItem per
                                        // line. The order-level fields are read again from the
                                        // top-level object on each pass, so every Order in the
                                        // list holds the same values.
                                        for (int i = 0; i < jsonarray.length(); i++) {
                                            JSONObject jsonObject4 = jsonarray.getJSONObject(i);
                                            Order order = new Order();
                                            order.setNumber(jsonObject1.getString("number"));
                                            order.setCurrency(jsonObject1.getString("currency"));
                                            order.setTotalInclTax(jsonObject1.getString("total_incl_tax"));
                                            order.setTotalTax(jsonObject1.getString("total_tax"));
                                            order.setTotalExclTax(jsonObject1.getString("total_excl_tax"));
                                            order.setShippingExclTax(jsonObject1.getString("shipping_excl_tax"));
                                            order.setShippingInclTax(jsonObject1.getString("shipping_incl_tax"));
                                            order.setCharityAmount(jsonObject1.getString("charity_amount"));
                                            order.setDeliveryTipAmount(jsonObject1.getString("delivery_tip_amount"));
                                            order.setStatus(jsonObject1.getString("status"));
                                            order.setBasketTotal(jsonObject1.getString("basket_total"));
                                            order.setDatePlaced(jsonObject1.getString("date_placed"));
                                            order.setShippingDate(jsonObject1.getString("shipping_date"));
                                            order.setShippingFrom(jsonObject1.getString("shipping_from"));
                                            order.setShippingTo(jsonObject1.getString("shipping_to"));
                                            order.setPayment(jsonObject1.getString("payment"));
                                            order.setSubstitutions(jsonObject1.getString("substitutions"));
                                            // Read as a number, unlike the string fields above,
                                            // because it is later compared with zero and
                                            // subtracted from the total.
                                            order.setLoyaltyValueUsed(jsonObject1.getDouble("loyalty_value_used"));
                                            // Joins the address parts as first name, a space and
                                            // last name, then line1, line3, line4 and line2,
                                            // separated by commas, for example "A B,L1,L3,L4,L2".
                                            order.setShippingAddress(jsonObject1.getJSONObject("shipping_address").getString("first_name")+" "+
                                            jsonObject1.getJSONObject("shipping_address").getString("last_name")+","+
                                            jsonObject1.getJSONObject("shipping_address").getString("line1")+","+
                                            jsonObject1.getJSONObject("shipping_address").getString("line3")+","+
                                            jsonObject1.getJSONObject("shipping_address").getString("line4")+","+
                                            jsonObject1.getJSONObject("shipping_address").getString("line2"));
                                            // These fields are not read from the reply and are set
                                            // to empty text.
                                            order.setDeliveryNote("");
                                            order.setTrackingNumber("");
                                            // Counts every line, including lines later left out of
                                            // orderLines for lack of a price.
                                            order.setNumberOfItems(jsonarray.length()+"");
                                            order.setReference("");
                                            orders.add(order);


                                            JSONObject jsonObject3 = jsonObject4.getJSONObject("product");
                                            CartItem productModel = new CartItem();
                                            productModel.setProductId(jsonObject3.getString("pk"));
                                            productModel.setName(jsonObject3.getString("title"));
                                            productModel.setComparePrice(jsonObject3.getString("before_offer_price"));
                                            productModel.setOnOffer(jsonObject3.getString("on_offer"));
                                            productModel.setUom(jsonObject3.getString("uom"));
                                            // The image is optional; when image_original is null,
                                            // setImage is skipped for this item.
                                            if (!jsonObject3.isNull("image_original")) {
                                                productModel.setImage(jsonObject3.getJSONObject("image_original").getString("url"));
                                            }
                                            productModel.setMinQty(jsonObject3.getString("minimum_quantity"));
                                            productModel.setMaxQty(jsonObject3.getString("maximum_quantity"));
                                            // Reads the quantity from the same line as
                                            // jsonObject4, reached again through the top-level
                                            // array.
                                            productModel.setQuantity(jsonObject1.getJSONArray("lines").getJSONObject(i).getString("quantity"));
                                            // Set on each pass from the same top-level flag, so
                                            // every Order carries the same value.
                                            order.setCanBeCancelled(jsonObject1.getString("can_be_cancelled"));
                                            // Only products with a non-null price reach the list;
                                            // the rest still count in the order's number of items.
                                            if (!jsonObject3.isNull("price")) {
                                                productModel.setPrice(jsonObject3.getString("price"));
                                                orderLines.add(productModel);
                                            }
                                        }

                        // All display work happens in this one UI-thread task after parsing has
                        // finished. It reads orders.get(0) throughout, so it needs orders to hold
                        // at least one entry, which takes a non-empty lines array.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // The charity text is set only when the amount is neither empty
                                // nor "0.000"; otherwise the view keeps its layout text, while the
                                // charity row is made visible either way.
                                if (!orders.get(0).getCharityAmount().equals("") && !orders.get(0).getCharityAmount().equals("0.000")) {
                                    // The format string carries its own leading space, so an
                                    // amount of "2.5" shows as the currency, two spaces and
                                    // "2.50".
                                    charityAmountView.setText(ApiUrls.CURRENCY+" "+String.format(Locale.ENGLISH, " %.2f", Float.valueOf(orders.get(0).getCharityAmount())));
                                }
                                charityLayout.setVisibility(View.VISIBLE);
                                // The delivery tip follows the same rule and format as the charity
                                // amount.
                                if (!orders.get(0).getDeliveryTipAmount().equals("") && !orders.get(0).getDeliveryTipAmount().equals("0.000")) {
                                    deliveryTipView.setText(ApiUrls.CURRENCY+" "+String.format(Locale.ENGLISH, " %.2f", Float.valueOf(orders.get(0).getDeliveryTipAmount())));
                                }
                                deliveryLayout.setVisibility(View.VISIBLE);
                                // The title is the raw status from the server with an exclamation
                                // mark appended.
                                titleView.setText(orders.get(0).getStatus()+"!");
                                contentLayout.setVisibility(View.GONE);
                                shimmerView.stopShimmer();
                                // can_be_cancelled is compared as text, ignoring case; any value
                                // other than "true" shows the reorder button instead.
                                if (orders.get(0).getCanBeCancelled().equalsIgnoreCase("true")){
                                    reorderButton.setVisibility(View.GONE);
                                    cancelOrderButton.setVisibility(View.VISIBLE);
                                }else{
                                    reorderButton.setVisibility(View.VISIBLE);
                                    cancelOrderButton.setVisibility(View.GONE);
                                }


                                // The tax is shown as received, right after the currency with no
                                // space and no rounding.
                                vatView.setText(ApiUrls.CURRENCY+orders.get(0).getTotalTax());
                                // basket_total must be numeric text for Float.valueOf; "12.5"
                                // shows as the currency, two spaces and "12.50".
                                subtotalView.setText(ApiUrls.CURRENCY+" "+String.format(Locale.ENGLISH, " %.2f", Float.valueOf(orders.get(0).getBasketTotal())));
                                // The loyalty row is shown only for a positive value and is hidden
                                // for zero or less.
                                if (orders.get(0).getLoyaltyValueUsed() > 0){
                                    // Groups thousands and keeps two decimals, so 1234.5 becomes
                                    // "1,234.50"; the separators follow the device's default
                                    // locale, unlike the fixed English locale used for the other
                                    // amounts.
                                    DecimalFormat formatter = new DecimalFormat("#,##0.00");
                                    String f = formatter.format(orders.get(0).getLoyaltyValueUsed());
                                    loyaltyPriceView.setText(ApiUrls.CURRENCY+" "+f);
                                    loyaltyLayout.setVisibility(View.VISIBLE);
                                }else{
                                    loyaltyLayout.setVisibility(View.GONE);
                                }
                                orderIdView.setText("Your order reference number is #"+orders.get(0).getNumber());
                                // Shows the shipping charge including tax, in the same two-decimal
                                // format as the subtotal.
                                deliveryChargeView.setText(ApiUrls.CURRENCY+" "+String.format(Locale.ENGLISH, " %.2f", Float.valueOf(orders.get(0).getShippingInclTax())));
                                // Only "card" and "cash", in any case, map to the pay-on-delivery
                                // texts; every other payment value, including empty, is shown as
                                // Online.
                                if (orders.get(0).getPayment().equalsIgnoreCase("card")){
                                    paymentMethodView.setText("Card on delivery");
                                }else if (orders.get(0).getPayment().equalsIgnoreCase("cash")){
                                    paymentMethodView.setText("Cash on delivery");
                                }else{
                                    paymentMethodView.setText("Online");
                                }
                                statusView.setText("Delivered");
                                // date_placed is passed through reformatDate, which returns empty
                                // text when it can't be parsed.
                                bookingDateView.setText(reformatDate(orders.get(0).getDatePlaced()));
                                // The delivery slot is shown as start and end times with their
                                // last three characters trimmed, so "10:00:00" and "12:00:00" give
                                // "10:00-12:00".
                                bookingTimeView.setText(trimSeconds(orders.get(0).getShippingFrom()) + "-" + trimSeconds(orders.get(0).getShippingTo() ));
                                addressView.setText(orders.get(0).getShippingAddress());
                                // The total shown is total_incl_tax minus the loyalty value used;
                                // for example, 50.000 minus 5.0 shows as the currency, two spaces
                                // and "45.00".
                                totalPriceView.setText(ApiUrls.CURRENCY+" "+String.format(Locale.ENGLISH, " %.2f", (Float.parseFloat(orders.get(0).getTotalInclTax()) - (orders.get(0).getLoyaltyValueUsed()))));
                                // The list is built only from orderLines, so unpriced lines never
                                // appear even though they count in the number of items.
                                CartItemAdapter plantAdapter = new CartItemAdapter(activity, orderLines, activity);
                                itemsRecyclerView.setAdapter(plantAdapter);
                                // The layout manager is set on each load and gives a vertical,
                                // non-reversed list.
                                itemsRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));

                                // Only the statuses Delivered, Order placed, Order pending and
                                // Cancelled, matched ignoring case, change the message and icons;
                                // any other status leaves them as they are in the layout.
                                if (orders.get(0).getStatus().equalsIgnoreCase("Delivered")) {
                                    orderDetailsView.setText("Your order has been delivered ");
                                    statusTickView.setImageResource(R.drawable.stickhalf);
                                    statusImageView.setImageResource(R.drawable.ordertickok);
                                } else if (orders.get(0).getStatus().equalsIgnoreCase("Order placed") || orders.get(0).getStatus().equalsIgnoreCase("Order pending")) {
                                    orderDetailsView.setText("Your order has been placed and a confirmation email has been sent ");
                                    statusTickView.setImageResource(R.drawable.orderstick);
                                    statusImageView.setImageResource(R.drawable.ordertiknotok);
                                } else if (orders.get(0).getStatus().equalsIgnoreCase("Cancelled")) {
                                    orderDetailsView.setText("Your order has been cancelled ");
                                    statusTickView.setImageResource(R.drawable.orderstick);
                                    statusImageView.setImageResource(R.drawable.ordercancelled);
                                }
                            }
                        });


                    } catch (JSONException e) {
                        // A parse error is logged and the loading view is hidden. The fields keep
                        // their layout defaults.
                        Log.e("", "error in getting response get request with query string okhttp");
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                contentLayout.setVisibility(View.GONE);
                                shimmerView.stopShimmer();
                            }
                        });
                    }
                } else {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            contentLayout.setVisibility(View.GONE);
                            shimmerView.stopShimmer();
                        }
                    });
                }
            }

            // Failure handling matches cancelOrder: hide the loading view, log the message, then
            // show either the connectivity text or the raw message.
            @Override
            public void onFailure(Call call, IOException e) {
                final String jsonString = String.valueOf(e.getMessage());
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        contentLayout.setVisibility(View.GONE);
                        shimmerView.stopShimmer();
                    }
                });
                Log.w("failure Response", jsonString);
                View contentView = activity.findViewById(android.R.id.content);
                if (jsonString.equals("Unable to resolve host \"www.shop.example\": No address associated with hostname")) {
                    final String errortext = "Check your internet connection";
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            Animation animation2 = AnimationUtils.loadAnimation(activity,
                                    R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(animation2);
                            ViewPager_Activity.alertSubText.setText(errortext);
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                            new android.os.Handler().postDelayed(
                                    new Runnable() {
                                        public void run() {
                                            if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                Animation animation1 = AnimationUtils.loadAnimation(activity,
                                                        R.anim.slide_down);
                                                ViewPager_Activity.alertLayout.startAnimation(animation1);
                                                ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                            }
                                        }
                                    },
                                    2000);
                        }
                    });


                }else{
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            Animation animation2 = AnimationUtils.loadAnimation(activity,
                                    R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(animation2);
                            ViewPager_Activity.alertSubText.setText(jsonString);
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                            new android.os.Handler().postDelayed(
                                    new Runnable() {
                                        public void run() {
                                            if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                Animation animation1 = AnimationUtils.loadAnimation(activity,
                                                        R.anim.slide_down);
                                                ViewPager_Activity.alertLayout.startAnimation(animation1);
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


    }

    /**
     * POSTs to the reorder URL with this id. On success it shows a notice and replaces the current
     * screen with the shopping cart. Other replies only hide the loading view, and network
     * failures raise an alert as in the other requests.
     */
    public void reorder(String id) {
        // Shows the loading view and starts the shimmer; the callbacks below hide them again.
        contentLayout.setVisibility(View.VISIBLE);
        shimmerView.startShimmer();
        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        HttpUrl.Builder urlBuilder = (HttpUrl.get(ApiUrls.REORDER)).newBuilder();
        urlBuilder.addPathSegments(id+"/");
        HttpUrl url = urlBuilder.build();
        OkHttpClient client = new OkHttpClient();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(chain -> {
            Request request = chain.request();
            Request.Builder builder1 = request.newBuilder();
            builder1.method(request.method(), request.body());

            // Make some headers
            String user = "Token ";
            user = user + prefs.getString("TOKEN", "0");

            builder1.header("Authorization", user);

            // Build the request using the builder
            request = builder1.build();
            return chain.proceed(request);
        });
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        OkHttpClient okClient = builder.build();
        // The request body is always {"quantity":"1"}; the catch only prints a stack trace and the
        // request is still sent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("quantity", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Request.Builder request = new Request.Builder().url(url);
        // post sets the method to POST, and the interceptor keeps this method and body when it
        // adds the header.
        request.post(body);
        request.header("Accept", "application/json");
        request.header("Content-Type", "application/json");
        okClient.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String body = response.body().string();
                // Non-200/201 replies show nothing and only hide the loading view.
                if (response.code() == 200 || response.code() == 201) {
                    try {
                        // The reply must parse as a JSON object; its contents are not read, but a
                        // body that is not an object goes to the catch branch, so neither the
                        // notice nor the navigation happens.
                        JSONObject jsonObject1 = new JSONObject(body);
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                contentLayout.setVisibility(View.GONE);
                                shimmerView.stopShimmer();
                                Animation animation2 = AnimationUtils.loadAnimation(activity,
                                        R.anim.slide_up);
                                ViewPager_Activity.alertLayout.startAnimation(animation2);
                                // The notice is raised just before the screen change; its
                                // two-second timer runs on the activity's banner, so it still
                                // hides after this fragment is replaced.
                                ViewPager_Activity.alertSubText.setText("Done, Please proceed from basket");
                                ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                                new android.os.Handler().postDelayed(
                                        new Runnable() {
                                            public void run() {
                                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                    Animation animation1 = AnimationUtils.loadAnimation(activity,
                                                            R.anim.slide_down);
                                                    ViewPager_Activity.alertLayout.startAnimation(animation1);
                                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                                }
                                            }
                                        },
                                        2000);
                                // Replaces whatever is in frame_container with a new cart screen
                                // tagged "ShoppingCart_fragment"; the transaction is not added to
                                // the back stack.
                                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager
                                        .beginTransaction();
                                ShoppingCartFragment prodcatfr = new ShoppingCartFragment();
                                fragmentTransaction.replace(R.id.frame_container, prodcatfr,
                                        "ShoppingCart_fragment");
                                fragmentTransaction.commit();


                            }
                        });

                    } catch (JSONException e) {
                        Log.e("", "error in getting response get request with query string okhttp");
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                contentLayout.setVisibility(View.GONE);
                                shimmerView.stopShimmer();
                            }
                        });
                    }
                } else {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            contentLayout.setVisibility(View.GONE);
                            shimmerView.stopShimmer();
                        }
                    });
                }
            }

            // Failure handling matches the other two requests: hide the loading view, then alert
            // with either the connectivity text or the raw message.
            @Override
            public void onFailure(Call call, IOException e) {
                final String jsonString = String.valueOf(e.getMessage());
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        contentLayout.setVisibility(View.GONE);
                        shimmerView.stopShimmer();
                    }
                });
                Log.w("failure Response", jsonString);
                View contentView = activity.findViewById(android.R.id.content);
                if (jsonString.equals("Unable to resolve host \"www.shop.example\": No address associated with hostname")) {
                    final String errortext = "Check your internet connection";
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            Animation animation2 = AnimationUtils.loadAnimation(activity,
                                    R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(animation2);
                            ViewPager_Activity.alertSubText.setText(errortext);
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                            new android.os.Handler().postDelayed(
                                    new Runnable() {
                                        public void run() {
                                            if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                Animation animation1 = AnimationUtils.loadAnimation(activity,
                                                        R.anim.slide_down);
                                                ViewPager_Activity.alertLayout.startAnimation(animation1);
                                                ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                            }
                                        }
                                    },
                                    2000);
                        }
                    });


                }else{
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            Animation animation2 = AnimationUtils.loadAnimation(activity,
                                    R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(animation2);
                            ViewPager_Activity.alertSubText.setText(jsonString);
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                            new android.os.Handler().postDelayed(
                                    new Runnable() {
                                        public void run() {
                                            if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                Animation animation1 = AnimationUtils.loadAnimation(activity,
                                                        R.anim.slide_down);
                                                ViewPager_Activity.alertLayout.startAnimation(animation1);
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
    }

    /**
     * Reports true if Wi-Fi is connected, else if mobile data is connected, else if the active
     * network is connected; each lookup may return null, and null counts as not connected.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetwork != null && wifiNetwork.isConnected()) {
            return true;
        }

        NetworkInfo mobileNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileNetwork != null && mobileNetwork.isConnected()) {
            return true;
        }

        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Asks the host to rebuild its options menu and marks this fragment as contributing menu
        // items.
        this.getActivity().invalidateOptionsMenu();
        this.setHasOptionsMenu(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated through the activity's inflater with no parent, so the root's layout parameters
        // are not resolved against a container.
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.previousorderfragment,
                null, false);
        // The host must be a ViewPager_Activity or this cast throws; the request methods and
        // alerts depend on it.
        activity = (ViewPager_Activity) getActivity();

        reorderButton = (Button) rootView.findViewById(R.id.reorder);
        cancelOrderButton= (TextView) rootView.findViewById(R.id.cancelorder);
        orderDetailsView = (TextView) rootView.findViewById(R.id.orderdetails);
        ListView listView = (ListView)rootView.findViewById(R.id.listm);
        TextView noOfItems = (TextView)rootView.findViewById(R.id.noofitems);
        vatView = (TextView)rootView.findViewById(R.id.vat);
        bookingTimeView = (TextView)rootView.findViewById(R.id.bookingtimedetails);
        bookingDateView = (TextView)rootView.findViewById(R.id.bookingdatedetails);
        addressView = (TextView)rootView.findViewById(R.id.addressdetails);
        itemsRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
        // Turns off the list's own nested scrolling, so its scrolling parent handles scrolling.
        itemsRecyclerView.setNestedScrollingEnabled(false);
        shimmerView = (ShimmerFrameLayout) rootView.findViewById(R.id.shimmer_view_container);
        contentLayout = (androidx.constraintlayout.widget.ConstraintLayout)rootView.findViewById(R.id.constraintlayout);
        orderIdView = (TextView)rootView.findViewById(R.id.orderid);
        titleView = (TextView) rootView.findViewById(R.id.title);
        paymentMethodView = (TextView)rootView.findViewById(R.id.paymentmethod);
        subtotalView = (TextView)rootView.findViewById(R.id.subtotal);
        loyaltyLayout = (LinearLayout) rootView.findViewById(R.id.loyalty_layout);
        loyaltyPriceView = (TextView)rootView.findViewById(R.id.loyaltyprice);
        statusTickView = (ImageView)rootView.findViewById(R.id.statustick);
        statusImageView = (ImageView)rootView.findViewById(R.id.statusimage);
        deliveryChargeView = (TextView)rootView.findViewById(R.id.delcharge);
        totalPriceView = (TextView)rootView.findViewById(R.id.totalprice);
        statusView = (TextView) rootView.findViewById(R.id.status);
        charityLayout = (LinearLayout)rootView.findViewById(R.id.charity);
        charityAmountView = (TextView)rootView.findViewById(R.id.charityamount);
        deliveryTipView = (TextView)rootView.findViewById(R.id.deliverytip);
        deliveryLayout = (LinearLayout)rootView.findViewById(R.id.delivery);
        backButton = (ImageView) rootView.findViewById(R.id.img_back);
        // The back arrow and the back text follow the same rule: pop the back stack when it has
        // entries, otherwise only log. isAtEdge reaches this handler through performClick.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    Log.i("ViewPager_Activity", "popping backstack");
                    fm.popBackStack();
                } else {
                    Log.i("ViewPager_Activity", "nothing on backstack, calling super");

                }
            }
        });
        backTextView = (TextView) rootView.findViewById(R.id.backtext);
        backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    Log.i("ViewPager_Activity", "popping backstack");
                    fm.popBackStack();
                } else {
                    Log.i("ViewPager_Activity", "nothing on backstack, calling super");

                }
            }
        });
        // The order is loaded only when a network is reported; otherwise an alert says so and the
        // views keep their layout contents.
        if (isNetworkAvailable()) {
            // The fragment must be created with arguments holding the order id under "ID"; the
            // cancel and reorder buttons reuse the same id.
            loadOrderDetails(getArguments().getString("ID"));
        } else {
            // onCreateView runs on the UI thread, so runOnUiThread executes this task at once.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Animation animation2 = AnimationUtils.loadAnimation(activity,
                            R.anim.slide_up);
                    ViewPager_Activity.alertLayout.startAnimation(animation2);
                    ViewPager_Activity.alertSubText.setText("No internet connection");
                    ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                    new android.os.Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation animation1 = AnimationUtils.loadAnimation(activity,
                                                R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(animation1);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            },
                            2000);
                }
            });

        }
        // Connectivity is checked again at click time before the cancel is sent; without a
        // network, the same two-second alert is shown.
        cancelOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isNetworkAvailable()) {
                    cancelOrder(getArguments().getString("ID"));
                } else {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            Animation animation2 = AnimationUtils.loadAnimation(activity,
                                    R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(animation2);
                            ViewPager_Activity.alertSubText.setText("No internet connection");
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                            new android.os.Handler().postDelayed(
                                    new Runnable() {
                                        public void run() {
                                            if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                Animation animation1 = AnimationUtils.loadAnimation(activity,
                                                        R.anim.slide_down);
                                                ViewPager_Activity.alertLayout.startAnimation(animation1);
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
        // Same click-time connectivity check before reorder is sent, with the same alert when no
        // network is reported.
        reorderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isNetworkAvailable()) {
                    reorder(getArguments().getString("ID"));
                } else {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            Animation animation2 = AnimationUtils.loadAnimation(activity,
                                    R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(animation2);
                            ViewPager_Activity.alertSubText.setText("No internet connection");
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                            new android.os.Handler().postDelayed(
                                    new Runnable() {
                                        public void run() {
                                            if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                Animation animation1 = AnimationUtils.loadAnimation(activity,
                                                        R.anim.slide_down);
                                                ViewPager_Activity.alertLayout.startAnimation(animation1);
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


        return rootView;
    }
}
