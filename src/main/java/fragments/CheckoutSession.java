/*
 * Shows the tip and charity step that comes before card payment, and keeps the chosen amounts and
 * reason in public static fields so they outlast the fragment instance and other classes can reach
 * them. onCreateView wires every button, loads shipping charges, and loads the cart and charity
 * reasons when a network is available. The plus and minus buttons for two fixed product ids send
 * requests, and the responses rewrite the quantity labels. Each network method builds its own
 * OkHttp client with an interceptor that adds a "Token" Authorization header read from shared
 * preferences, and posts view changes back through activity.runOnUiThread because callbacks arrive
 * on OkHttp worker threads. The activity field is set only in onCreateView, so every network
 * method depends on onCreateView having run first.
 */
package fragments;

import JavaClasses.ApiUrls;
import JavaClasses.ProgressDialogHelper;
import JavaClasses.ScrollEdgeCheck;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;

import app.recipes.CharityFragment;
import app.recipes.PayByCardFragment;

import models.CartItem;
import models.CharityReason;

import java.io.IOException;
import java.util.ArrayList;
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
 * Implements ScrollEdgeCheck so that an edge signal from the host acts exactly like a tap on the
 * back arrow.
 */
public class CheckoutSession extends Fragment implements ScrollEdgeCheck {
    Button checkoutButton;
    /**
     * The host, cast in onCreateView. Every network method and callback uses it to read
     * preferences, find views and post to the UI thread, so it is null, and those calls fail,
     * until onCreateView has run.
     */
    ViewPager_Activity activity;
    /**
     * Static, so all instances share one helper. Each loadCart call replaces it, and a callback
     * dismisses whatever helper the field holds when that callback runs, not necessarily the one
     * its own call showed.
     */
    private static ProgressDialogHelper progressHelper;
    /**
     * Holds a two-decimal string such as "5.00" once a tip option is tapped. An empty string means
     * no tip, and the skip action sets it back to that.
     */
    public static String tipAmount="";
    /**
     * Set by the charity options to one of "10.00", "20.00", "50.00" or "100.00". An empty string
     * means no donation, and skip clears it.
     */
    public static String charityAmount="";
    /**
     * None of the handlers shown here assign a reason. Skip resets it to an empty string.
     */
    public static String selectedReason="";
    public static LinearLayout charityReasonLayout;
    /**
     * This list object is never replaced. loadCharityReasons only clears and refills it on the UI
     * thread, so any code holding a reference sees the new contents, and its size decides whether
     * the reason picker opens.
     */
    public static ArrayList<CharityReason> selectedCharities = new ArrayList<CharityReason>();
    TextView skipText,aed3Text,aed5Text,aed10Text,aed15Text,aed20Text,charity5Text,charity10Text,charity15Text,charity20Text;
    public static TextView charityNameText,backText;
    TextView paperBagChargeText,iftarQtyText,ramadanQtyText;
    ImageView iftarPlusImage,ramadanPlusImage,iftarMinusImage,ramadanMinusImage;
    TextView titleText;
    AppCompatImageView backImage;
    /**
     * Only paperBagNote has an initializer. paperBagCharge stays null until loadShippingCharges
     * sets it to "0".
     */
    public static String paperBagCharge,paperBagNote="";
    /**
     * Each network method reassigns this before building its client. The interceptors read it when
     * the request runs, not when they are created.
     */
    SharedPreferences prefs;


    /**
     * Cancels any running animation and clears its listener first. Showing sets VISIBLE at once
     * and fades alpha to 1. Any other value fades alpha to 0 and applies the visibility only when
     * the fade ends, so the view stays visible while it fades. For example, GONE on the bottom
     * navigation fades it out and then removes it from layout.
     */
    public static void animateVisibility(final View view, final int visibility) {
        view.animate().cancel();
        // view.animate() returns the same animator each time for a given view. Without this, a
        // listener left by an earlier hide would fire when the fade-in ends and hide the view
        // again.
        view.animate().setListener(null);
        if (visibility == View.VISIBLE) {

            view.animate().alpha(1)
                    .start();
            view.setVisibility(View.VISIBLE);

        } else {
            view.animate()

                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {

                            view.setVisibility(visibility);
                        }
                    }).alpha(0).start()  ;
        }
    }
    /**
     * Always reports the edge as handled, after running the back arrow's click logic. backImage
     * must already be bound by onCreateView.
     */
    @Override
    public boolean isAtEdge() {
        backImage.performClick();
        return true;
    }

    /**
     * Shows a progress dialog, then GETs the cart. The dialog is dismissed on failure, on a 200 or
     * 201 response and on any other status. For a successful response, the quantities of the two
     * fixed products found in "lines" are written to their labels.
     */
    public void loadCart() {
        progressHelper = new ProgressDialogHelper();
        progressHelper.showProgressWithMessage(activity, "");
        // Must be assigned before the request runs, because the interceptor below reads this field
        // lazily.
        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        HttpUrl httpUrl = HttpUrl.get(ApiUrls.CART_URL).newBuilder().build();

        OkHttpClient client = new OkHttpClient();

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // Attach the stored auth token to every request
        builder.addInterceptor(chain -> {
            Request original = chain.request();

            Request.Builder requestBuilder = original.newBuilder()
                    .method(original.method(), original.body());

            // With no token stored, the default "0" is sent as "Token 0" rather than the header
            // being left out.
            requestBuilder.header("Authorization", "Token " + prefs.getString("TOKEN", "0"));

            Request new_request = requestBuilder.build();
            return chain.proceed(new_request);
        });
        // The same builder is built twice. Only the second client, which also carries the
        // 30-second connect, read and write timeouts, is used. Both clients include the
        // interceptor because it was added to the builder first.
        client = builder.build();
        client = builder.connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30,TimeUnit.SECONDS)
                .build();

        MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
        // No method is set, so this is a GET. It carries no body even though a Content-Type header
        // is sent.
        Request request = new Request.Builder()
                .url(httpUrl)
                .header("Accept","application/json")
                .header("Content-Type","application/json")
                .build();
        // enqueue returns at once and runs the callbacks on an OkHttp worker thread, so every view
        // change below is posted to the UI thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                // String.valueOf turns a null exception message into the text "null", so the log
                // call below always gets a string.
                String mMessage = String.valueOf(e.getMessage());
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        progressHelper.getDialog().dismiss();

                    }
                });
                Log.w("failure Response", mMessage);
                View view = activity.findViewById(android.R.id.content);
                mMessage.equals("Unable to resolve host \"www.store.example\": No address associated with hostname");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the worker thread before the status is checked. string()
                // consumes the body, so it can be read only this once.
                final String myResponse = response.body().string();
                // Only 200 and 201 count as success. Any other status just closes the dialog.
                if (response.code() == 200 || response.code() == 201) {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            progressHelper.getDialog().dismiss();

                        }
                    });

                    JSONObject json;
                    try {
                        json = new JSONObject(myResponse);
                        // If "lines" or "total_discounts" is missing, a JSONException skips the
                        // whole loop. A bad line partway through stops the loop, and labels
                        // already posted keep their new values.
                        JSONArray array = json.getJSONArray("lines");
                        String totalDiscount = json.getString("total_discounts");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            final CartItem cartItem = new CartItem();
                            // The subtotal comes from the top-level object, so every item gets the
                            // same value.
                            cartItem.setSubtotal(json.getString("subtotal_after_discounts"));
                            cartItem.setQuantity(object.getString("quantity"));
                            JSONObject jsonObject = object.getJSONObject("product");
                            cartItem.setProductId(jsonObject.getString("pk"));
                            cartItem.setFavourite(jsonObject.getString("is_favourite"));
                            // Lines whose product price is JSON null are skipped entirely, so
                            // their quantity is never shown even for the two fixed ids.
                            if (!jsonObject.isNull("price")) {
                                cartItem.setPrice(jsonObject.getString("price"));
                                // 754779 is the iftar product, 754778 the ramadan one
                                if (cartItem.getProductId().equals("754779")
                                        || cartItem.getProductId().equals("754778")) {
                                    if (cartItem.getProductId().equals("754779")) {
                                        // Each label update is posted separately. Labels are not
                                        // reset first here, so a product missing from the cart
                                        // keeps whatever text its label already had.
                                        activity.runOnUiThread(() -> iftarQtyText.setText(cartItem.getQuantity()));
                                    }
                                    if (cartItem.getProductId().equals("754778")) {
                                        activity.runOnUiThread(() -> ramadanQtyText.setText(cartItem.getQuantity()));
                                    }
                                }

                            }

                        }
                    } catch (JSONException e) {
                        // Parse errors are only logged. The dialog was already dismissed above.
                        Log.e("", "error in getting response get request with query string okhttp");
                    }

                } else {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            progressHelper.getDialog().dismiss();

                        }
                    });
                }
            }
        });


    }
    /**
     * Sends a DELETE for one product id and, on 200 or 201, rebuilds both quantity labels from the
     * cart returned in the response. A failure is only logged and a non-success status changes
     * nothing on screen.
     */
    public void decrementProduct(String id) {
        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        HttpUrl.Builder urlBuilder = HttpUrl.get(ApiUrls.DECREMENT_PRODUCT_URL).newBuilder();
        // The id and a trailing slash are appended as path segments, giving a path that ends in
        // "<id>/", for example ".../754779/".
        urlBuilder.addPathSegments(id + "/");

        HttpUrl httpUrl = urlBuilder.build();


        OkHttpClient client = new OkHttpClient();

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.addInterceptor(chain -> {
            Request original = chain.request();

            Request.Builder requestBuilder = original.newBuilder()
                    .method(original.method(), original.body());

            requestBuilder.header("Authorization", "Token " + prefs.getString("TOKEN", "0"));

            Request new_request = requestBuilder.build();
            return chain.proceed(new_request);
        });
        client = builder.build();

        client = builder.connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30,TimeUnit.SECONDS)
                .build();
        JSONObject jsonObject = new JSONObject();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());


        // delete() with no argument sends the request without a body.
        Request request = new Request.Builder()
                .url(httpUrl)
                .delete()
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .build();


        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String mMessage = String.valueOf(e.getMessage());
                Log.w("failure Response", mMessage);
                View view = activity.findViewById(android.R.id.content);
                mMessage.equals("Unable to resolve host \"www.store.example\": No address associated with hostname");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String myResponse = response.body().string();
                if (response.code() == 200 || response.code() == 201) {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Unlike loadCart, all parsing and label updates here run inside one
                            // UI-thread runnable.
                            JSONObject json;
                            try {
                                json = new JSONObject(myResponse);
                                JSONArray array = json.getJSONArray("lines");
                                String totalDiscount = json.getString("total_discounts");
                                // Both labels are reset to "0" before the loop, so a product the
                                // decrement removed from the cart, and which is therefore absent
                                // from "lines", ends up showing 0. For example, a quantity of 1
                                // decremented drops the line, and the label reads "0".
                                iftarQtyText.setText("0");
                                ramadanQtyText.setText("0");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.getJSONObject(i);
                                    final CartItem cartItem = new CartItem();
                                    cartItem.setSubtotal(json.getString("subtotal_after_discounts"));
                                    cartItem.setQuantity(object.getString("quantity"));
                                    JSONObject jsonObject = object.getJSONObject("product");
                                    cartItem.setProductId(jsonObject.getString("pk"));
                                    cartItem.setFavourite(jsonObject.getString("is_favourite"));
                                    if (!jsonObject.isNull("price")) {
                                        cartItem.setPrice(jsonObject.getString("price"));
                                        if (cartItem.getProductId().equals("754779")
                                                || cartItem.getProductId().equals("754778")) {
                                            if (cartItem.getProductId().equals("754779")) {
                                                iftarQtyText.setText(cartItem.getQuantity());
                                            }
                                            if (cartItem.getProductId().equals("754778")) {
                                                ramadanQtyText.setText(cartItem.getQuantity());
                                            }
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                Log.e("", "error in getting response get request with query string okhttp");
                            }
                        }
                    });

                } else {
                    // The runnable for a non-success status is empty, so the labels keep their
                    // previous text.
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                        }
                    });
                }
            }
        });

    }
    /**
     * POSTs an increment for one product id and, on 200 or 201, writes the returned quantities of
     * the two fixed products into their labels on the UI thread. Unlike decrementProduct, the
     * labels are not reset to "0" first.
     */
    public void incrementProduct(String id) {
        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        HttpUrl.Builder urlBuilder = HttpUrl.get(ApiUrls.INCREMENT_PRODUCT_URL).newBuilder();
        // Builds the same "<id>/" path form as decrementProduct, on the increment base URL.
        urlBuilder.addPathSegments(id + "/");

        HttpUrl httpUrl = urlBuilder.build();




        OkHttpClient client = new OkHttpClient();

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.addInterceptor(chain -> {
            Request original = chain.request();

            Request.Builder requestBuilder = original.newBuilder()
                    .method(original.method(), original.body());

            requestBuilder.header("Authorization", "Token " + prefs.getString("TOKEN", "0"));

            Request new_request = requestBuilder.build();
            return chain.proceed(new_request);
        });
        client = builder.build();

        client = builder.connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30,TimeUnit.SECONDS)
                .build();
        JSONObject jsonObject = new JSONObject();
        // OkHttp requires a body for POST, so an empty JSON object "{}" is sent.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());


        Request request = new Request.Builder()
                .url(httpUrl)
                .post(body)
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .build();


        // Failures are logged only. There is no banner or label change, so a failed tap leaves the
        // old quantity showing.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String mMessage = String.valueOf(e.getMessage());
                Log.w("failure Response", mMessage);
                View view = activity.findViewById(android.R.id.content);
                mMessage.equals("Unable to resolve host \"www.store.example\": No address associated with hostname");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String myResponse = response.body().string();
                if (response.code() == 200 || response.code() == 201) {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            JSONObject json;
                            try {
                                json = new JSONObject(myResponse);
                                JSONArray array = json.getJSONArray("lines");
                                String totalDiscount = json.getString("total_discounts");

                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.getJSONObject(i);
                                    final CartItem cartItem = new CartItem();
                                    cartItem.setSubtotal(json.getString("subtotal_after_discounts"));
                                    cartItem.setQuantity(object.getString("quantity"));
                                    JSONObject jsonObject = object.getJSONObject("product");
                                    cartItem.setProductId(jsonObject.getString("pk"));
                                    cartItem.setFavourite(jsonObject.getString("is_favourite"));
                                    if (!jsonObject.isNull("price")) {
                                        cartItem.setPrice(jsonObject.getString("price"));
                                        if (cartItem.getProductId().equals("754779")
                                                || cartItem.getProductId().equals("754778")) {
                                            if (cartItem.getProductId().equals("754779")) {
                                                iftarQtyText.setText(cartItem.getQuantity());
                                            }
                                            if (cartItem.getProductId().equals("754778")) {
                                                ramadanQtyText.setText(cartItem.getQuantity());
                                            }
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                Log.e("", "error in getting response get request with query string okhttp");
                            }
                        }
                    });

                } else {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                        }
                    });
                }
            }
        });

    }
    /**
     * GETs the shipping settings. On success it stores the minimum order amount and the
     * tax-inclusive shipping value in static fields of ViewPager_Activity and resets the paper bag
     * charge and note. On failure it shows the activity's alert banner for two seconds. A
     * non-200/201 response is ignored.
     */
    public void loadShippingCharges() {
        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        HttpUrl httpUrl = HttpUrl.get(ApiUrls.SHIPPING_CHARGES_URL).newBuilder().build();

        OkHttpClient client = new OkHttpClient();

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // Only send the token when the user is logged in
        builder.addInterceptor(chain -> {
            Request original = chain.request();

            Request.Builder requestBuilder = original.newBuilder()
                    .method(original.method(), original.body());
            // "0" is the default returned when no token is stored, so it doubles as the logged-out
            // marker here.
            if(!prefs.getString("TOKEN", "0").equals("0")) {
                requestBuilder.header("Authorization", "Token " + prefs.getString("TOKEN", "0"));
            }


            Request new_request = requestBuilder.build();
            return chain.proceed(new_request);
        });
        client = builder.build();

        client = builder.connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30,TimeUnit.SECONDS)
                .build();

        MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
        Request request = new Request.Builder()
                .url(httpUrl)
                .header("Accept","application/json")
                .header("Content-Type","application/json")
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String mMessage = String.valueOf(e.getMessage());
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                    }
                });
                Log.w("failure Response", mMessage);
                View view = activity.findViewById(android.R.id.content);
                // The raw exception message is shown unless it exactly matches the resolver
                // message for the store host. In that one case it is replaced with a friendlier
                // prompt.
                String message=mMessage;
                if (mMessage.equals("Unable to resolve host \"www.store.example\": No address associated with hostname"))
                    message="Check your internet connection";

                final String errorText = message;
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // Slides the shared alert layout in with the failure text. That layout is
                        // a static field on ViewPager_Activity, so this fragment and the offline
                        // branch of onCreateView drive the same banner.
                        final Animation myRotation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(myRotation);
                        ViewPager_Activity.alertSubText.setText(errorText);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        // The no-argument Handler binds to the current thread's looper. That is
                        // the main thread here, because this runs inside runOnUiThread.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Hide the alert again after 2 seconds
                                if(ViewPager_Activity.alertLayout.getVisibility()==View.VISIBLE) {
                                    final Animation myRotation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(myRotation);
                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000);


                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String myResponse = response.body().string();
                // Only 200 and 201 are handled. Any other status leaves the fields and the label
                // unchanged.
                if (response.code() == 200 || response.code() == 201) {

                    JSONObject json;
                    try {
                        json = new JSONObject(myResponse);
                        // The value is read as a string and parsed as a double. A non-numeric
                        // value raises NumberFormatException, which the JSONException catch below
                        // does not cover.
                        ViewPager_Activity.minimumOrderAmount= Double.valueOf(json.getString("SHIPPING_CHARGES_BELLOW"));
                        ViewPager_Activity.selectedLocation = json.getString("SHIPPING_INCL_TAX");
                        // Because the charge is set to "0" just before the UI runnable reads it,
                        // the else branch runs and the label is cleared. For example, "0" fails
                        // the second test, so the text becomes "".
                        paperBagCharge="0";
                        paperBagNote="";
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if(!paperBagCharge.equals("")&&!paperBagCharge.equals("0")) {
                                    paperBagChargeText.setText("AED " + paperBagCharge);

                                }else {

                                    paperBagChargeText.setText("");
                                }
                            }
                        });
                    } catch (JSONException e) {
                        Log.e("", "error in getting response get request with query string okhttp");
                    }

                }
            }
        });

    }
    /**
     * Fills selectedCharities, the reasons CharityFragment lists, from GET charityReasonsUrl
     * ([{id, name}]). Any other outcome leaves the list as it was.
     */
    public void loadCharityReasons() {
        // This client sets no timeouts, so OkHttp's default ten-second limits apply. Its
        // interceptor always adds the header, sending "Token 0" when no token is stored.
        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                .header("Authorization", "Token " + prefs.getString("TOKEN", "0")).build())).build();
        Request request = new Request.Builder().url(HttpUrl.get(ApiUrls.charityReasonsUrl))
                .header("Accept", "application/json").build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Prefixing "" keeps the log message non-null when the exception has no message.
                Log.w("failure Response", "" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body = response.body().string();
                // Unlike the other loaders, only 200 is accepted here. A 201 is ignored as well.
                if (response.code() != 200) {
                    return;
                }
                try {
                    JSONArray reasons = new JSONArray(body);
                    // Reasons are collected into a separate list off the UI thread. A missing "id"
                    // or "name" throws before the swap, so a partial result never reaches
                    // selectedCharities.
                    final ArrayList<CharityReason> loaded = new ArrayList<CharityReason>();
                    for (int i = 0; i < reasons.length(); i++) {
                        CharityReason reason = new CharityReason();
                        reason.setId(reasons.getJSONObject(i).getString("id"));
                        reason.setName(reasons.getJSONObject(i).getString("name"));
                        loaded.add(reason);
                    }
                    // The clear and addAll run together on the UI thread, so the click handler
                    // that reads the list's size never sees it half-filled.
                    activity.runOnUiThread(() -> {
                        selectedCharities.clear();
                        selectedCharities.addAll(loaded);
                    });
                } catch (JSONException e) {
                    Log.e("", "error in getting response get request with query string okhttp");
                }
            }
        });
    }

    /**
     * Returns true as soon as Wi-Fi, then mobile data, then the active network reports connected.
     * It returns false only when all three are absent or disconnected. The null checks cover
     * devices that have no network of that type.
     */
    public boolean isNetworkAvailable() {
        // Using ConnectivityManager to check for Network Connection
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiInfo != null && wifiInfo.isConnected()) {
            return true;
        }
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileInfo != null && mobileInfo.isConnected()) {
            return true;
        }
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        if (activeNetwork != null && activeNetwork.isConnected()) {
            return true;
        }
        return false;
    }
    /**
     * Declaring an options menu is what routes toolbar presses to onOptionsItemSelected below.
     * invalidateOptionsMenu asks the host to rebuild its menu for this fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().invalidateOptionsMenu();
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Binds every view, sets activity before any network call can use it, hides the bottom
     * navigation and starts the loads. Shipping charges are requested unconditionally, while the
     * cart and charity reasons are requested only when isNetworkAvailable returns true.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root element's layout parameters from the XML are
        // not applied, and the container argument is ignored.
        View view = getActivity().getLayoutInflater().inflate(
                R.layout.layout_tipsandcharity, null, false);
        // Throws ClassCastException if the host activity is not a ViewPager_Activity.
        activity = (ViewPager_Activity) getActivity();
        charityReasonLayout = view.findViewById(R.id.selectcharityreason);
        LinearLayout charityLayout = view.findViewById(R.id.charitylayout);
        charityNameText = view.findViewById(R.id.charityname);
        aed3Text = view.findViewById(R.id.selectaed3);
        aed5Text = view.findViewById(R.id.selectaed5);
        aed10Text = view.findViewById(R.id.selectaed10);
        aed15Text = view.findViewById(R.id.selectaed15);
        aed20Text = view.findViewById(R.id.selectaed20);
        charity5Text = view.findViewById(R.id.selectaed5forcharity);
        charity10Text = view.findViewById(R.id.selectaed10forcharity);
        charity15Text = view.findViewById(R.id.selectaed15forcharity);
        charity20Text = view.findViewById(R.id.selectaed20forcharity);
        // Static field on the activity. Its fade-out finishes after this method returns, because
        // the GONE visibility is applied only when the fade ends.
        animateVisibility(ViewPager_Activity.bottomNavigation,View.GONE);
        TextView abudhabiFreePaperBagsText=view.findViewById(R.id.abudhabi_layout_paperbags);
        paperBagChargeText=view.findViewById(R.id.abudhabi_layout_paperbagcharge);
        iftarQtyText=view.findViewById(R.id.iftar_qty);
        ramadanQtyText=view.findViewById(R.id.ramadan_qty);
        iftarPlusImage=view.findViewById(R.id.iftar_plus);
        ramadanPlusImage=view.findViewById(R.id.ramadan_plus);
        iftarMinusImage=view.findViewById(R.id.iftar_minus);
        ramadanMinusImage=view.findViewById(R.id.ramadan_minus);

        titleText=view.findViewById(R.id.title);
        titleText.setText("Tips");
        backImage=view.findViewById(R.id.img_back);
        try {
            if (false) throw new IOException();
            // Runs before the network check below, so when offline this request fails and can
            // raise its own banner.
            loadShippingCharges();
        } catch (IOException e) {
            Log.e("", "error in getting response get request with query string okhttp");
        }





        // Each tap sends one request immediately with no debouncing. With rapid taps, several
        // requests are in flight, and the labels show whichever response is processed last.
        iftarPlusImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    if (false) throw new IOException();
                    incrementProduct("754779");
                } catch (IOException e) {
                    Log.e("", "error in getting response get request with query string okhttp");
                }

            }
        });
        iftarMinusImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    if (false) throw new IOException();
                    decrementProduct("754779");
                } catch (IOException e) {
                    Log.e("", "error in getting response get request with query string okhttp");

                }

            }
        });
        ramadanPlusImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    if (false) throw new IOException();
                    incrementProduct("754778");
                } catch (IOException e) {
                    Log.e("", "error in getting response get request with query string okhttp");

                }




            }
        });
        ramadanMinusImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    if (false) throw new IOException();
                    decrementProduct("754778");
                } catch (IOException e) {
                    Log.e("", "error in getting response get request with query string okhttp");

                }

            }
        });

        // Clears the payment method chosen on the card screen if one is set, then pops the back
        // stack. With an empty back stack it only logs, and nothing happens on screen.
        backImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (PayByCardFragment.paymentMethod != null) {
                    PayByCardFragment.paymentMethod = "";
                }
                FragmentManager fm = getFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    Log.i("ViewPager_Activity", "popping backstack");
                    fm.popBackStack();
                } else {
                    Log.i("ViewPager_Activity", "nothing on backstack, calling super");
                }
            }
        });
        backText=view.findViewById(R.id.backtext);
        // Repeats the back arrow's logic, so the text and the arrow behave the same.
        backText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (PayByCardFragment.paymentMethod != null) {
                    PayByCardFragment.paymentMethod = "";
                }
                FragmentManager fm = getFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    Log.i("ViewPager_Activity", "popping backstack");
                    fm.popBackStack();
                } else {
                    Log.i("ViewPager_Activity", "nothing on backstack, calling super");
                }
            }
        });
        // Opens the reason dialog only after loadCharityReasons has filled the list. Before that,
        // or if the server returned no reasons, the tap does nothing.
        charityReasonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedCharities.size()>0){
                    CharityFragment charityFragment = new CharityFragment();
                    charityFragment.show(getChildFragmentManager(), "CharityDailogBoxFragment");
                }


            }
        });
        // Each tip option stores its amount and highlights itself with the green background and
        // white text, while resetting the other four to a gray border and black text. This keeps
        // exactly one tip highlighted. The stored values are "3.00", "5.00", "10.00", "15.00" and
        // "20.00".
        aed3Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipAmount="3.00";
                aed5Text.setBackgroundResource(R.drawable.gray_border);
                aed5Text.setTextColor(Color.parseColor("#000000"));
                aed10Text.setBackgroundResource(R.drawable.gray_border);
                aed10Text.setTextColor(Color.parseColor("#000000"));
                aed15Text.setBackgroundResource(R.drawable.gray_border);
                aed15Text.setTextColor(Color.parseColor("#000000"));
                aed20Text.setBackgroundResource(R.drawable.gray_border);
                aed20Text.setTextColor(Color.parseColor("#000000"));
                aed3Text.setBackgroundResource(R.drawable.greensnew);
                aed3Text.setTextColor(Color.parseColor("#ffffff"));
            }
        });
        // Same pattern as the handler above, storing "5.00" and highlighting this option.
        aed5Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipAmount="5.00";
                aed5Text.setBackgroundResource(R.drawable.greensnew);
                aed5Text.setTextColor(Color.parseColor("#ffffff"));
                aed10Text.setBackgroundResource(R.drawable.gray_border);
                aed10Text.setTextColor(Color.parseColor("#000000"));
                aed15Text.setBackgroundResource(R.drawable.gray_border);
                aed15Text.setTextColor(Color.parseColor("#000000"));
                aed20Text.setBackgroundResource(R.drawable.gray_border);
                aed20Text.setTextColor(Color.parseColor("#000000"));
                aed3Text.setBackgroundResource(R.drawable.gray_border);
                aed3Text.setTextColor(Color.parseColor("#000000"));
            }
        });
        // Handlers are registered in 15-then-10 order, but each sets only its own value, so the
        // order has no effect.
        aed15Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipAmount="15.00";
                aed15Text.setBackgroundResource(R.drawable.greensnew);
                aed15Text.setTextColor(Color.parseColor("#ffffff"));
                aed10Text.setBackgroundResource(R.drawable.gray_border);
                aed10Text.setTextColor(Color.parseColor("#000000"));
                aed5Text.setBackgroundResource(R.drawable.gray_border);
                aed5Text.setTextColor(Color.parseColor("#000000"));
                aed20Text.setBackgroundResource(R.drawable.gray_border);
                aed20Text.setTextColor(Color.parseColor("#000000"));
                aed3Text.setBackgroundResource(R.drawable.gray_border);
                aed3Text.setTextColor(Color.parseColor("#000000"));
            }
        });
        aed10Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipAmount="10.00";
                aed10Text.setBackgroundResource(R.drawable.greensnew);
                aed10Text.setTextColor(Color.parseColor("#ffffff"));
                aed15Text.setBackgroundResource(R.drawable.gray_border);
                aed15Text.setTextColor(Color.parseColor("#000000"));
                aed5Text.setBackgroundResource(R.drawable.gray_border);
                aed5Text.setTextColor(Color.parseColor("#000000"));
                aed20Text.setBackgroundResource(R.drawable.gray_border);
                aed20Text.setTextColor(Color.parseColor("#000000"));
                aed3Text.setBackgroundResource(R.drawable.gray_border);
                aed3Text.setTextColor(Color.parseColor("#000000"));
            }
        });
        aed20Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipAmount="20.00";
                aed20Text.setBackgroundResource(R.drawable.greensnew);
                aed20Text.setTextColor(Color.parseColor("#ffffff"));
                aed15Text.setBackgroundResource(R.drawable.gray_border);
                aed15Text.setTextColor(Color.parseColor("#000000"));
                aed5Text.setBackgroundResource(R.drawable.gray_border);
                aed5Text.setTextColor(Color.parseColor("#000000"));
                aed10Text.setBackgroundResource(R.drawable.gray_border);
                aed10Text.setTextColor(Color.parseColor("#000000"));
                aed3Text.setBackgroundResource(R.drawable.gray_border);
                aed3Text.setTextColor(Color.parseColor("#000000"));
            }
        });
        // Each charity option stores its amount and highlights only itself among the four. The
        // amounts are charity5Text "10.00", charity10Text "20.00", charity15Text "50.00" and
        // charity20Text "100.00". Choosing an amount does not touch the tip or the selected
        // reason.
        charity5Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                charityAmount="10.00";
                charity5Text.setBackgroundResource(R.drawable.greensnew);
                charity5Text.setTextColor(Color.parseColor("#ffffff"));
                charity15Text.setBackgroundResource(R.drawable.gray_border);
                charity15Text.setTextColor(Color.parseColor("#000000"));
                charity10Text.setBackgroundResource(R.drawable.gray_border);
                charity10Text.setTextColor(Color.parseColor("#000000"));
                charity20Text.setBackgroundResource(R.drawable.gray_border);
                charity20Text.setTextColor(Color.parseColor("#000000"));
            }
        });
        // Stores "50.00". The highlight resets cover the other three charity labels only, not the
        // tip labels.
        charity15Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                charityAmount="50.00";
                charity15Text.setBackgroundResource(R.drawable.greensnew);
                charity15Text.setTextColor(Color.parseColor("#ffffff"));
                charity5Text.setBackgroundResource(R.drawable.gray_border);
                charity5Text.setTextColor(Color.parseColor("#000000"));
                charity10Text.setBackgroundResource(R.drawable.gray_border);
                charity10Text.setTextColor(Color.parseColor("#000000"));
                charity20Text.setBackgroundResource(R.drawable.gray_border);
                charity20Text.setTextColor(Color.parseColor("#000000"));
            }
        });
        charity10Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                charityAmount="20.00";
                charity10Text.setBackgroundResource(R.drawable.greensnew);
                charity10Text.setTextColor(Color.parseColor("#ffffff"));
                charity5Text.setBackgroundResource(R.drawable.gray_border);
                charity5Text.setTextColor(Color.parseColor("#000000"));
                charity15Text.setBackgroundResource(R.drawable.gray_border);
                charity15Text.setTextColor(Color.parseColor("#000000"));
                charity20Text.setBackgroundResource(R.drawable.gray_border);
                charity20Text.setTextColor(Color.parseColor("#000000"));
            }
        });
        // Stores "100.00", the largest charity amount, and unhighlights the other three charity
        // options.
        charity20Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                charityAmount="100.00";
                charity20Text.setBackgroundResource(R.drawable.greensnew);
                charity20Text.setTextColor(Color.parseColor("#ffffff"));
                charity5Text.setBackgroundResource(R.drawable.gray_border);
                charity5Text.setTextColor(Color.parseColor("#000000"));
                charity15Text.setBackgroundResource(R.drawable.gray_border);
                charity15Text.setTextColor(Color.parseColor("#000000"));
                charity10Text.setBackgroundResource(R.drawable.gray_border);
                charity10Text.setTextColor(Color.parseColor("#000000"));
            }
        });

        checkoutButton=view.findViewById(R.id.checkout);
        skipText=view.findViewById(R.id.skip);
        // Clears the tip, charity amount and reason before moving on, so the payment screen sees
        // no selections. The highlighted labels are not reset because this view is replaced
        // anyway.
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                charityAmount="";
                tipAmount="";
                selectedReason="";
                // This local variable shadows the activity field. The cast to AppCompatActivity is
                // what provides getSupportFragmentManager.
                FragmentActivity activity = (AppCompatActivity) getActivity();
                PayByCardFragment payByCardFragment = new PayByCardFragment();
                FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.frame_container, payByCardFragment, "TipsAndCharityFragment");
                // Adding to the back stack is what lets the back arrow and the home item, through
                // popBackStack, return to this screen from the payment screen.
                ft.addToBackStack("PaybyCashorCard_Fragment");
                ft.commit();
            }
        });
        // Same navigation as skip, but the current tip, charity and reason selections are kept for
        // the payment screen.
        checkoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FragmentActivity activity = (AppCompatActivity) getActivity();
                PayByCardFragment payByCardFragment = new PayByCardFragment();
                FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.frame_container, payByCardFragment, "TipsAndCharityFragment");
                ft.addToBackStack("PaybyCashorCard_Fragment");
                ft.commit();
            }
        });
        // The cart and charity requests start only when some network is reported connected.
        // Otherwise the shared banner shows a fixed offline message.
        if(isNetworkAvailable()) {
            try {
                if (false) throw new IOException();
                loadCart();
                loadCharityReasons();
            } catch (IOException e) {
                Log.e("", "error in getting response get request with query string okhttp");
            }
        } else{
            // This already runs on the main thread, so runOnUiThread executes the runnable at once
            // rather than queueing it.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    final Animation myRotation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                    ViewPager_Activity.alertLayout.startAnimation(myRotation);
                    ViewPager_Activity.alertSubText.setText("No internet connection");
                    ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Hide the alert again after 2 seconds
                            if(ViewPager_Activity.alertLayout.getVisibility()==View.VISIBLE) {
                                final Animation myRotation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                ViewPager_Activity.alertLayout.startAnimation(myRotation);
                                ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                            }
                        }
                    }, 2000);


                }
            });
        }

        // The returned view is the one inflated above, with all listeners attached. The network
        // results fill it in later as their callbacks arrive.
        return view;
    }


    /**
     * The home item pops the back stack when it has entries and consumes the event in either case.
     * Unlike the back arrow, it does not clear the payment method. Other items return false so the
     * host can handle them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                FragmentManager fm = getFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    Log.i("MainActivity", "popping backstack");
                    fm.popBackStack();
                } else {
                    Log.i("MainActivity", "nothing on backstack, calling super");
                }
                return true;
            default:
                return false;
        }
    }
}
