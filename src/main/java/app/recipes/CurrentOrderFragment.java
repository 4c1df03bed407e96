/*
 * Shows one placed order's details and lets the user cancel it or reorder it. onCreateView binds
 * the views and, when a connection is reported, calls loadOrder with the "ID" fragment argument;
 * the reorder button and the cancel text call reorder and cancelOrder with that same ID. Each
 * request method first shows the shared progress dialog. It then builds an OkHttp client whose
 * interceptor adds a token header read from the "MyPrefsFile" preferences, and enqueues the call.
 * Callbacks arrive on OkHttp's background thread, so they post their view changes through
 * activity.runOnUiThread. Outcomes are reported in the host activity's static slide-in alert bar,
 * which hides itself after two seconds.
 */
package app.recipes;

import JavaClasses.ApiUrls;
import JavaClasses.ProgressDialogHelper;
import JavaClasses.ScrollEdgeCheck;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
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

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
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

public class CurrentOrderFragment extends Fragment implements ScrollEdgeCheck {

    /**
     * Host activity, cast from getActivity() in onCreateView. The request methods, the alert
     * helper and isNetworkAvailable all read it, so none of them can run before onCreateView has
     * set it.
     */
    ViewPager_Activity activity;
    Button reorderButton;
    TextView cancelOrderText;
    /**
     * Public static, so code outside this instance can reach these views. Each onCreateView call
     * overwrites them with the newest instance's views, so they always point at the most recently
     * created screen.
     */
    public static TextView subtotalText;
    public static TextView deliveryChargeText;
    public static TextView totalPriceText;
    public static TextView paymentMethodText;
    public static TextView titleText;
    TextView orderIdText;
    public static TextView vatText;
    TextView loyaltyPriceText;
    /**
     * Rebuilt on each successful loadOrder parse, with one Order per entry of the response's
     * "lines" array. Every entry carries the same order-level fields, and the screen reads only
     * index 0.
     */
    List<Order> orderLines;
    /**
     * Cart items handed to the recycler adapter. Only lines whose product has a non-null price are
     * added, so this list can be shorter than orderLines and than the item count stored on each
     * Order.
     */
    List<CartItem> products;
    /**
     * Reassigned before every request. The interceptor lambdas read this field when the call
     * executes, so the token they send is whatever "TOKEN" holds at send time, not at build time.
     */
    SharedPreferences prefs;
    /**
     * Static and replaced at the start of each request method. Every callback dismisses whichever
     * dialog the most recent request created, not necessarily the one its own request opened.
     */
    private static ProgressDialogHelper loadingDialog;
    TextView backText;
    TextView charityAmountText;
    TextView deliveryTipText;
    LinearLayout charityLayout;
    LinearLayout deliveryLayout;
    LinearLayout loyaltyLayout;
    ImageView backImage;

    RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // invalidateOptionsMenu asks the host to rebuild its menu. setHasOptionsMenu then makes
        // this fragment take part in that menu.
        super.onCreate(savedInstanceState);
        getActivity().invalidateOptionsMenu();
        setHasOptionsMenu(true); // this line will call onCreateOptionsMenu of this fragment
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated with no parent and attachToRoot false. The returned root becomes this
        // fragment's view once onCreateView returns it.
        View view = getActivity().getLayoutInflater().inflate(R.layout.currentorderfragment, null, false);
        // The cast throws ClassCastException under any other host activity type. The alert bar
        // code below also relies on ViewPager_Activity's static alertLayout and alertSubText.
        activity = (ViewPager_Activity) getActivity();

        reorderButton = (Button) view.findViewById(R.id.reorder);
        cancelOrderText = (TextView) view.findViewById(R.id.cancelorder);
        TextView listText = (TextView) view.findViewById(R.id.noofitems);
        titleText = (TextView) view.findViewById(R.id.title);
        TextView bookingDetails = (TextView) view.findViewById(R.id.bookingdatedetails);
        TextView bookingtimedetails = (TextView) view.findViewById(R.id.bookingtimedetails);
        TextView addressDetails = (TextView) view.findViewById(R.id.addressdetails);
        orderIdText = (TextView) view.findViewById(R.id.orderid);
        // Loaded here so prefs is non-null even before any request method reassigns it.
        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

        ListView list = (ListView) view.findViewById(R.id.listm);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        // With nested scrolling off, the recycler does not take nested scroll events itself, so a
        // scrolling parent moves the whole screen.
        recyclerView.setNestedScrollingEnabled(false);

        backImage = (ImageView) view.findViewById(R.id.img_back);
        backText = (TextView) view.findViewById(R.id.backtext);

        charityLayout = (LinearLayout) view.findViewById(R.id.charity);
        charityAmountText = (TextView) view.findViewById(R.id.charityamount);
        deliveryTipText = (TextView) view.findViewById(R.id.deliverytip);

        vatText = (TextView) view.findViewById (R.id.vat);

        deliveryLayout = (LinearLayout) view.findViewById(R.id.delivery);
        paymentMethodText = (TextView) view.findViewById (R.id.paymentmethod);
        subtotalText = (TextView) view.findViewById (R.id.subtotal);
        loyaltyLayout = (LinearLayout) view.findViewById(R.id.loyalty_layout);
        loyaltyPriceText = (TextView) view.findViewById (R.id.loyaltyprice);
        deliveryChargeText = (TextView) view.findViewById(R.id.delcharge);
        totalPriceText = (TextView) view.findViewById(R.id.totalprice);

        // Both back controls share one rule. They pop the fragment back stack when it has an
        // entry; with an empty stack they only log, and the screen stays in place.
        backImage.setOnClickListener(new View.OnClickListener() {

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

        backText.setOnClickListener(new View.OnClickListener() {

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

        // The order is fetched once per view creation. With no connection, the alert bar reports
        // it and every field keeps its layout default, because loadOrder never runs.
        if (isNetworkAvailable()) {

            try {
                // getArguments() must hold the order ID under "ID". Without an arguments bundle,
                // getString is called on null and throws NullPointerException here.
                loadOrder(getArguments().getString("ID"));
            } catch (IOException e) {
                // Network failures from enqueue arrive in the callback's onFailure, not in this
                // catch.
                Log.e("", "error in getting response get request with query string okhttp");
            }
        }else {

            // Alert pattern used throughout: slide the activity's alert bar up with a message.
            // After 2000 ms, slide it down and set it GONE, but only if it is still visible. That
            // way a bar already hidden by another path is not animated again.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Animation slide_up = AnimationUtils.loadAnimation(activity,R.anim.slide_up);
                    ViewPager_Activity.alertLayout.startAnimation(slide_up);
                    ViewPager_Activity.alertSubText.setText("No internet connection");
                    ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {

                            if (ViewPager_Activity.alertLayout.getVisibility()==View.VISIBLE){
                                Animation slide_down = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                ViewPager_Activity.alertLayout.startAnimation(slide_down);
                                ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                            }


                        }
                    },2000);

                }
            });
        }

        // Reorder posts to the server using the same "ID" argument the screen was loaded with.
        reorderButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Connectivity is rechecked on every tap rather than reusing the result from view
                // creation. A dropped connection is therefore reported before any dialog is shown.
                if (isNetworkAvailable()) {
                    try {
                        reorder(getArguments().getString("ID"));
                    } catch (IOException e) {
                        Log.e("", "error in getting response get request with query string okhttp");
                    }
                }else {

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Animation slide_up = AnimationUtils.loadAnimation(activity,R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(slide_up);
                            ViewPager_Activity.alertSubText.setText("No internet connection");
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {

                                    if (ViewPager_Activity.alertLayout.getVisibility()==View.VISIBLE){
                                        Animation slide_down = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(slide_down);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }


                                }
                            },2000);

                        }
                    });
                }

            }
        });

        // Cancel is only visible when the loaded order reported it could be cancelled; see the
        // visibility switch in loadOrder.
        cancelOrderText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (isNetworkAvailable()) {
                    try {
                        cancelOrder(getArguments().getString("ID"));
                    } catch (IOException e) {
                        Log.e("", "error in getting response get request with query string okhttp");
                    }
                }else {

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Animation slide_up = AnimationUtils.loadAnimation(activity,R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(slide_up);
                            ViewPager_Activity.alertSubText.setText("No internet connection");
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {

                                    if (ViewPager_Activity.alertLayout.getVisibility()==View.VISIBLE){
                                        Animation slide_down = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(slide_down);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }


                                }
                            },2000);

                        }
                    });
                }

            }
        });

        return view;
    }

    /**
     * This always returns true, whichever branch fm.getBackStackEntryCount() selects.
     */
    @Override
    public boolean isAtEdge() {

        // popBackStack is asynchronous, so the fragment is still attached when this returns.
        // Reaching this method therefore also navigates back whenever the stack has an entry.
        FragmentManager fm = getFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            Log.i("MainActivity", "popping backstack");
            fm.popBackStack();
        } else {
            Log.i("MainActivity", "nothing on backstack, calling super");
        }

        return true;
    }

    /**
     * Cancels the given order with a progress dialog shown. On 200 or 201 it announces the
     * cancellation, then runs the same fm.getBackStackEntryCount() check used by the back controls.
     */
    public void cancelOrder(String id) throws IOException {

        // A new dialog replaces the shared one before the request is built. The callbacks below
        // dismiss it unless another request replaces it first.
        loadingDialog = new ProgressDialogHelper();
        loadingDialog.showProgressWithMessage(activity, "");

        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

        HttpUrl.Builder cancelOrderBuilder = HttpUrl.get(ApiUrls.cancelOrderUrl).newBuilder();

        // addPathSegments splits on "/". An ID of 1042 therefore appends the two segments 1042 and
        // cancel to the base cancel URL's path.
        cancelOrderBuilder.addPathSegments(id + "/cancel");

        HttpUrl url = cancelOrderBuilder.build();

        OkHttpClient client = new OkHttpClient();

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // The interceptor rebuilds each outgoing request with its own method and body, then sets
        // Authorization to "Token " plus the stored TOKEN. If no token is stored it sends "Token
        // 0", so the header is present on every call from this client.
        clientBuilder.addInterceptor(chain -> {
            Request original = chain.request();

            // Request customization: add request headers
            Request.Builder requestBuilder = original.newBuilder();
            requestBuilder.method(original.method(), original.body());
            requestBuilder.header("Authorization", "Token " + prefs.getString("TOKEN", "0"));

            Request request = requestBuilder.build();
            return chain.proceed(request);
        });

        // Connect, read and write timeouts are 30 seconds each. Exceeding any of them ends the
        // call in onFailure with the timeout's message.
        clientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        clientBuilder.readTimeout(30, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(30, TimeUnit.SECONDS);
        client = clientBuilder.build();

        final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

        // No method is set, so the builder's default GET is used. The cancel action is carried
        // only by the URL path.
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.header("Accept", "application/json");
        requestBuilder.header("Content-Type", "application/json");

        Request request = requestBuilder.build();
        // enqueue returns at once. The callbacks run later on OkHttp's thread, after cancelOrder
        // itself has already returned.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {

                // String.valueOf turns a null exception message into the text "null", so the
                // equals check below cannot throw.
                String error = String.valueOf(e.getMessage());
                loadingDialog.getDialog().dismiss();

                Log.w("failure Response", error);
                View rootView = activity.findViewById(android.R.id.content);

                // Only this exact unresolved-host message is swapped for a friendlier text. Any
                // other failure message, such as a timeout, is shown as it came.
                if (error.equals("Unable to resolve host \"www.shop.example\": No address associated with hostname"))
                {
                    error = "Check your internet connection";

                }

                final String finalError = error;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Animation slide_up = AnimationUtils.loadAnimation(activity,R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(slide_up);
                        ViewPager_Activity.alertSubText.setText(finalError);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {

                                if (ViewPager_Activity.alertLayout.getVisibility()==View.VISIBLE){
                                    Animation slide_down = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(slide_down);
                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                }


                            }
                        },2000);

                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // The body is read exactly once here, because an OkHttp response body can be
                // consumed only once. Both branches then use this string.
                final String myResponse = response.body().string();
                // Any status other than 200 or 201 counts as a refusal, and the server's body
                // becomes the alert text.
                if (!(response.code() == 200 || response.code() == 201)) {

                    Log.w("failure Response", myResponse);
                    View rootView = activity.findViewById(android.R.id.content);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            loadingDialog.getDialog().dismiss();

                            Animation slide_up = AnimationUtils.loadAnimation(activity,R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(slide_up);

                            // Square brackets, parentheses and braces are stripped. A body of
                            // ["Order cannot be cancelled"] is therefore shown as "Order cannot be
                            // cancelled", with its quotes kept.
                            ViewPager_Activity.alertSubText.setText(myResponse.replaceAll("[\\[\\](){}]", ""));
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {

                                    if (ViewPager_Activity.alertLayout.getVisibility()==View.VISIBLE){
                                        Animation slide_down = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(slide_down);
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

                            loadingDialog.getDialog().dismiss();
                            View rootView = activity.findViewById(android.R.id.content);

                            Animation slide_up = AnimationUtils.loadAnimation(activity,R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(slide_up);

                            // The message uses the id passed in, not anything from the response
                            // body.
                            ViewPager_Activity.alertSubText.setText("Your order #" + id + " has been cancelled");
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {

                                    if (ViewPager_Activity.alertLayout.getVisibility()==View.VISIBLE){
                                        Animation slide_down = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(slide_down);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }


                                }
                            },2000);

                            // After a successful cancel, the screen is left with the same
                            // pop-or-log rule as the back controls. The alert stays on screen
                            // because it lives in the activity, not in this fragment.
                            FragmentManager fm = getFragmentManager();
                            if (fm.getBackStackEntryCount() > 0) {
                                Log.i("ViewPager_Activity", "popping backstack");
                                fm.popBackStack();
                            } else {
                                Log.i("ViewPager_Activity", "nothing on backstack, calling super");
                            }

                        }
                    });

                }


            }

        });
    }


    /**
     * Fetches the order detail for id and fills the status, totals, payment, cancel/reorder
     * controls and item list from it. In this class it is called only from onCreateView, so the ID
     * comes from the fragment arguments.
     */
    public void loadOrder(String id) throws IOException {

        loadingDialog = new ProgressDialogHelper();
        loadingDialog.showProgressWithMessage(activity, "");

        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

        HttpUrl.Builder loadOrderBuilder = HttpUrl.get(ApiUrls.orderDetailUrl).newBuilder();

        // The trailing slash adds an empty last segment. ID 1042 therefore yields a path ending in
        // 1042/.
        loadOrderBuilder.addPathSegments(id + "/");

        HttpUrl url = loadOrderBuilder.build();

        OkHttpClient client = new OkHttpClient();

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.addInterceptor(chain -> {
            Request original = chain.request();

            // Request customization: add request headers
            Request.Builder requestBuilder = original.newBuilder();
            requestBuilder.method(original.method(), original.body());
            requestBuilder.header("Authorization", "Token " +prefs.getString("TOKEN", "0"));

            Request request = requestBuilder.build();
            return chain.proceed(request);
        });

        clientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        clientBuilder.readTimeout(30, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(30, TimeUnit.SECONDS);
        client = clientBuilder.build();

        final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.header("Accept", "application/json");
        requestBuilder.header("Content-Type", "application/json");

        Request request = requestBuilder.build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {

                String error = String.valueOf(e.getMessage());
                loadingDialog.getDialog().dismiss();

                Log.w("failure Response", error);
                View rootView = activity.findViewById(android.R.id.content);

                // Same unresolved-host substitution as in cancelOrder. Other failure texts pass
                // through unchanged.
                if (error.equals("Unable to resolve host \"www.shop.example\": No address associated with hostname"))
                {
                    error = "Check your internet connection";

                }

                final String finalError = error;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Animation slide_up = AnimationUtils.loadAnimation(activity,R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(slide_up);
                        ViewPager_Activity.alertSubText.setText(finalError);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {

                                if (ViewPager_Activity.alertLayout.getVisibility()==View.VISIBLE){
                                    Animation slide_down = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(slide_down);
                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                }


                            }
                        },2000);

                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // Read once, then either parsed or shown as the error text below.
                final String myResponse = response.body().string();


                // Only 200 and 201 are parsed. Other statuses dismiss the dialog and show the
                // body as a message.
                if (response.code() == 200 || response.code() == 201) {

                    // A missing key or wrong type anywhere aborts the whole parse; the catch then
                    // dismisses the dialog with a message.
                    try {

                        JSONObject json = new JSONObject(myResponse);
                        JSONArray jsonarray = null;

                        orderLines = new ArrayList<>();
                        products = new ArrayList<>();

                        // getJSONArray throws JSONException when "lines" is absent or not an
                        // array. That sends the whole response to the catch below.
                        jsonarray = json.getJSONArray("lines");

                        // Each line yields one Order and at most one CartItem. The UI step reads
                        // orderLines.get(0), so it relies on "lines" having at least one entry.
                        for (int i = 0; i < jsonarray.length(); i++) {

                            JSONObject line = jsonarray.getJSONObject(i);

                            // Each Order is filled from the top-level object, not from the line.
                            // All entries in orderLines therefore carry identical order fields,
                            // and only the product and quantity differ between lines.
                            Order order = new Order();
                            order.setNumber(json.getString("number"));
                            order.setCurrency(json.getString("currency"));
                            order.setTotalInclTax(json.getString("total_incl_tax"));
                            order.setTotalTax(json.getString("total_tax"));
                            order.setTotalExclTax(json.getString("total_excl_tax"));
                            order.setShippingExclTax(json.getString("shipping_excl_tax"));
                            order.setShippingInclTax(json.getString("shipping_incl_tax"));
                            order.setCharityAmount(json.getString("charity_amount"));
                            order.setDeliveryTipAmount(json.getString("delivery_tip_amount"));
                            order.setStatus(json.getString("status"));
                            order.setBasketTotal(json.getString("basket_total"));
                            order.setDatePlaced(json.getString("date_placed"));
                            order.setShippingDate(json.getString("shipping_date"));
                            order.setShippingFrom(json.getString("shipping_from"));
                            order.setShippingTo(json.getString("shipping_to"));
                            order.setPayment(json.getString("payment"));
                            order.setSubstitutions(json.getString("substitutions"));
                            // getDouble accepts a JSON number or a numeric string. Loyalty is kept
                            // as a double, while the other money fields stay as strings and are
                            // parsed in the UI step.
                            order.setLoyaltyValueUsed(json.getDouble("loyalty_value_used"));
                            // Address parts are joined as first and last name, then line1, line3,
                            // line4, line2, separated by commas. For example, A, B, L1, L2, L3, L4
                            // becomes "A B,L1,L3,L4,L2".
                            order.setShippingAddress(json.getJSONObject("shipping_address").getString("first_name")
                                    + " " + json.getJSONObject("shipping_address").getString("last_name") + ","
                                    + json.getJSONObject("shipping_address").getString("line1") + ","
                                    + json.getJSONObject("shipping_address").getString("line3") + ","
                                    + json.getJSONObject("shipping_address").getString("line4") + ","
                                    + json.getJSONObject("shipping_address").getString("line2"));
                            // These fields are not in the response, so they are set to empty
                            // strings rather than left unset.
                            order.setDiscount("");
                            order.setInvoiceUrl("");
                            // Counts every line, including any that are left out of products later
                            // for lacking a price.
                            order.setNumberOfItems(""+ jsonarray.length());
                            order.setDeliveryNote("");

                            orderLines.add(order);

                            JSONObject productjson = line.getJSONObject("product");
                            CartItem cartitem = new CartItem();

                            cartitem.setProductId(productjson.getString("pk"));
                            cartitem.setName(productjson.getString("title"));
                            cartitem.setComparePrice(productjson.getString("before_offer_price"));
                            cartitem.setOnOffer(productjson.getString("on_offer"));
                            cartitem.setUom(productjson.getString("uom"));

                            // A null image leaves the item's image unset instead of failing the
                            // whole parse.
                            if (!productjson.isNull("image_original")) {

                                cartitem.setImage(productjson.getJSONObject("image_original").getString("url"));
                            }

                            cartitem.setMinQty(productjson.getString("minimum_quantity"));
                            cartitem.setMaxQty(productjson.getString("maximum_quantity"));
                            // Reads the same entry as line, by index i, so the quantity always
                            // matches the product just read.
                            cartitem.setQuantity(json.getJSONArray("lines").getJSONObject(i).getString("quantity"));

                            // Stored as a string and later compared case-insensitively to "true"
                            // to choose between the cancel and reorder controls.
                            order.setCanBeCancelled(json.getString("can_be_cancelled"));

                            // A line whose product price is null still adds its Order but
                            // contributes no CartItem, so it is not shown in the item list.
                            if (!productjson.isNull("price")) {

                                cartitem.setPrice(productjson.getString("price"));
                                products.add(cartitem);
                            }

                        }

                        // All view updates happen in one UI post, after the loop has finished
                        // without a JSON error.
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                loadingDialog.getDialog().dismiss();
                                // When the amount is empty or exactly "0.000", the charity text
                                // keeps its layout default. Any other value is parsed and shown
                                // with two decimals: "2.5" becomes currency, a space, then "
                                // 2.50", since the format adds its own leading space. A value
                                // written as "0.00" is not caught by the check and is shown as
                                // 0.00.
                                if (!orderLines.get(0).getCharityAmount().equals("") && !orderLines.get(0).getCharityAmount().equals("0.000")){

                                    charityAmountText.setText(ApiUrls.currency + " " + String.format(Locale.ENGLISH," %.2f", Float.parseFloat(orderLines.get(0).getCharityAmount())));

                                }
                                
                                // The charity row is made visible whatever the amount, including
                                // when its text was left unchanged above.
                                charityLayout.setVisibility(View.VISIBLE);

                                // Same empty and "0.000" rule as charity, applied to the delivery
                                // tip.
                                if (!orderLines.get(0).getDeliveryTipAmount().equals("") && !orderLines.get(0).getDeliveryTipAmount().equals("0.000")){

                                    deliveryTipText.setText(ApiUrls.currency + " " + String.format(Locale.ENGLISH," %.2f", Float.parseFloat(orderLines.get(0).getDeliveryTipAmount())));

                                }

                                deliveryLayout.setVisibility(View.VISIBLE);

                                titleText.setText(orderLines.get(0).getStatus() + "!");

                                // When the server reports the order can still be cancelled, only
                                // the cancel text shows; otherwise only the reorder button shows.
                                // This method never leaves both visible.
                                if (orderLines.get(0).getCanBeCancelled().equalsIgnoreCase("true")) {

                                    reorderButton.setVisibility(View.GONE);
                                    cancelOrderText.setVisibility(View.VISIBLE);

                                } else {

                                    reorderButton.setVisibility(View.VISIBLE);
                                    cancelOrderText.setVisibility(View.GONE);
                                }

                                // VAT is the currency joined directly to the raw total_tax string,
                                // with no space and no rounding.
                                vatText.setText(ApiUrls.currency + orderLines.get(0).getTotalTax());
                                // The paid total is total_incl_tax minus loyalty used. For
                                // example, "25.500" parses to 25.5f, and subtracting 5.0 gives
                                // 20.5 after the float is widened to double. The string round trip
                                // keeps 20.5, which formats as " 20.50", so the text is currency,
                                // two spaces, then 20.50.
                                totalPriceText.setText(ApiUrls.currency + " " + String.format(Locale.ENGLISH," %.2f", Double.parseDouble(String.valueOf(Float.parseFloat(orderLines.get(0).getTotalInclTax()) - (orderLines.get(0).getLoyaltyValueUsed())))));
                                // The subtotal comes from basket_total, not from summing the item
                                // prices.
                                subtotalText.setText(ApiUrls.currency + " " + String.format(Locale.ENGLISH," %.2f",  Float.parseFloat(orderLines.get(0).getBasketTotal())));

                                // Only a positive loyalty amount shows the row. "#,##0.00" groups
                                // thousands, so 1234.5 prints as 1,234.50, while zero or a
                                // negative amount hides the row.
                                if (orderLines.get(0).getLoyaltyValueUsed() > 0) {

                                    DecimalFormat df = new DecimalFormat("#,##0.00");
                                    loyaltyPriceText.setText(ApiUrls.currency + " " + df.format(Double.parseDouble(String.valueOf(orderLines.get(0).getLoyaltyValueUsed()))));
                                    loyaltyLayout.setVisibility(View.VISIBLE);

                                } else {

                                    loyaltyLayout.setVisibility(View.GONE);
                                }

                                orderIdText.setText("Your order reference number is #" + orderLines.get(0).getNumber());
                                // The delivery charge uses the tax-inclusive shipping figure,
                                // formatted like the totals above.
                                deliveryChargeText.setText(ApiUrls.currency + " " + String.format(Locale.ENGLISH," %.2f",  Float.parseFloat(orderLines.get(0).getShippingInclTax())));

                                // Case-insensitive mapping: "card" gives card on delivery and
                                // "cash" gives cash on delivery. Every other value, including an
                                // empty string, is labelled Online.
                                if (orderLines.get(0).getPayment().equalsIgnoreCase("card")) {

                                    paymentMethodText.setText("Card on delivery");

                                }else if (orderLines.get(0).getPayment().equalsIgnoreCase("cash")) {

                                    paymentMethodText.setText("Cash on delivery");

                                } else {

                                    paymentMethodText.setText("Online");
                                }

                                // The adapter gets only the priced items collected above; the
                                // vertical layout manager is attached right after it.
                                CartItemAdapter adapter = new CartItemAdapter(activity, products, activity);
                                recyclerView.setAdapter(adapter);

                                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
                                recyclerView.setLayoutManager(layoutManager);

                            }
                        });


                    } catch (final JSONException e) {

                        Log.e("", "error in getting response get request with query string okhttp");
                        dismissWithMessage("Unable to load order details");

                    }

                } else {

                    // A non-success body is shown after stripping brackets, parentheses and
                    // braces, as in cancelOrder.
                    dismissWithMessage(myResponse.replaceAll("[\\[\\](){}]", ""));
                }


            }

        });
    }

    /**
     * Posts the order ID to the reorder endpoint, then on success shows a prompt to use the basket
     * and swaps the main container to the shopping cart. Refusals and transport failures are
     * reported in the alert bar instead.
     */
    public void reorder(String id) throws IOException {

        loadingDialog = new ProgressDialogHelper();
        loadingDialog.showProgressWithMessage(activity, "");

        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

        HttpUrl.Builder reorderBuilder = HttpUrl.get(ApiUrls.reorderUrl).newBuilder();

        // As in loadOrder, the trailing slash makes the path end in the ID followed by "/".
        reorderBuilder.addPathSegments(id + "/");

        HttpUrl url = reorderBuilder.build();

        OkHttpClient client = new OkHttpClient();

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.addInterceptor(chain -> {
            Request original = chain.request();

            // Request customization: add request headers
            Request.Builder requestBuilder = original.newBuilder();
            requestBuilder.method(original.method(), original.body());
            requestBuilder.header("Authorization", "Token " +prefs.getString("TOKEN", "0"));

            Request request = requestBuilder.build();
            return chain.proceed(request);
        });

        clientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        clientBuilder.readTimeout(30, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(30, TimeUnit.SECONDS);
        client = clientBuilder.build();

        JSONObject postjson = new JSONObject();

        try {

            // The body holds only this field, with quantity sent as the string "1", not as a
            // number.
            postjson.put("quantity", "1");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The JSON text is encoded as UTF-8 per the media type's charset.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postjson.toString());

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        // post switches the method to POST. The interceptor keeps that method and body when it
        // adds the token header.
        requestBuilder.post(body);
        requestBuilder.header("Accept", "application/json");
        requestBuilder.header("Content-Type", "application/json");

        Request request = requestBuilder.build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {

                String error = String.valueOf(e.getMessage());

                // The dialog is dismissed in its own UI post, before the alert text is prepared.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        loadingDialog.getDialog().dismiss();
                    }
                });


                Log.w("failure Response", error);
                View rootView = activity.findViewById(android.R.id.content);

                // Same unresolved-host substitution as the other request methods.
                if (error.equals("Unable to resolve host \"www.shop.example\": No address associated with hostname"))
                {
                    error = "Check your internet connection";

                }

                final String finalError = error;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Animation slide_up = AnimationUtils.loadAnimation(activity,R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(slide_up);
                        ViewPager_Activity.alertSubText.setText(finalError);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {

                                if (ViewPager_Activity.alertLayout.getVisibility()==View.VISIBLE){
                                    Animation slide_down = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(slide_down);
                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                }


                            }
                        },2000);

                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                final String myResponse = response.body().string();


                // Only 200 and 201 move on to the basket; any other status shows the stripped body
                // via dismissWithMessage.
                if (response.code() == 200 || response.code() == 201) {

                    try {

                        // The body is parsed only to check that it is JSON. A non-JSON body with
                        // status 200 or 201 dismisses the dialog and points to the basket instead
                        // of opening the cart.
                        JSONObject json = new JSONObject(myResponse);

                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                loadingDialog.getDialog().dismiss();

                                Animation slide_up = AnimationUtils.loadAnimation(activity,R.anim.slide_up);
                                ViewPager_Activity.alertLayout.startAnimation(slide_up);
                                ViewPager_Activity.alertSubText.setText("Done, Please proceed from basket");
                                ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {

                                        if (ViewPager_Activity.alertLayout.getVisibility()==View.VISIBLE){
                                            Animation slide_down = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                            ViewPager_Activity.alertLayout.startAnimation(slide_down);
                                            ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                        }


                                    }
                                },2000);

                                // Replaces whatever is in frame_container with a new cart fragment
                                // under the tag "ShoppingCart_fragment". The transaction is not
                                // added to the back stack, so pressing back does not undo it.
                                ShoppingCartFragment fragment = new ShoppingCartFragment();
                                FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                                ft.replace(R.id.frame_container, fragment, "ShoppingCart_fragment");
                                ft.commit();


                            }
                        });


                    } catch (final JSONException e) {

                        Log.e("", "error in getting response get request with query string okhttp");
                        dismissWithMessage("Done, Please proceed from basket");

                    }

                } else {

                    dismissWithMessage(myResponse.replaceAll("[\\[\\](){}]", ""));
                }


            }

        });

    }

    /**
     * Shared end state for the failure paths of loadOrder and reorder and for reorder's non-JSON
     * success. It dismisses the shared dialog and shows message in the alert bar for two seconds.
     * Everything is posted to the UI thread, so it can be called straight from OkHttp's callback
     * thread.
     */
    private void dismissWithMessage(final String message) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                loadingDialog.getDialog().dismiss();

                Animation slide_up = AnimationUtils.loadAnimation(activity,R.anim.slide_up);
                ViewPager_Activity.alertLayout.startAnimation(slide_up);
                ViewPager_Activity.alertSubText.setText(message);
                ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {

                        if (ViewPager_Activity.alertLayout.getVisibility()==View.VISIBLE){
                            Animation slide_down = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                            ViewPager_Activity.alertLayout.startAnimation(slide_down);
                            ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                        }
                    }
                },2000);
            }
        });
    }

    /**
     * Returns true as soon as Wi-Fi, then mobile, then the active network reports connected; it
     * returns false only when none of the three does. It reflects a connected link, not a
     * reachable server, so requests can still end in onFailure.
     */
    public boolean isNetworkAvailable() {

        // Uses the activity field, so it can only be called after onCreateView has set it.
        ConnectivityManager connectivityManager = (ConnectivityManager) this.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {

            return true;
        }

        NetworkInfo activeNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if (activeNetwork != null && activeNetwork.isConnected()) {

            return true;
        }

        // Covers network types other than Wi-Fi and mobile, which the two type-specific lookups
        // above would miss.
        NetworkInfo activeNetworks = connectivityManager.getActiveNetworkInfo();

        if (activeNetworks != null && activeNetworks.isConnected()) {

            return true;

        } else {
            return false;
        }

    }
}
