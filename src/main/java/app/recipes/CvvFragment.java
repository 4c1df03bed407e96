/*
 * Takes a card's security code at checkout and drives the card payment from it. Pay Now with a
 * non-empty code first POSTs the checkout choices to create an order, which returns an order id
 * and a gateway session. The code is then written into that session through the gateway SDK, and
 * on success the order is placed, which leads to a 3-D Secure page or the thank-you screen.
 * orderId and pendingSessionId keep the created order across retries, so a later Pay Now skips
 * creation. Back, Cancel and the ten-minute timer release a created order through
 * sendQuantityAndReturn and restart ViewPager_Activity. All three requests add a token header from
 * the "MyPrefsFile" preferences, and a network failure in any of them raises ViewPager_Activity's
 * slide-up alert banner.
 */
package app.recipes;

import JavaClasses.ApiUrls;
import JavaClasses.ProgressDialogHelper;
import JavaClasses.ScrollEdgeCheck;

import MasterCard.ACSActivity;
import MasterCard.PaymentSingleton;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.SplashActivity;
import com.soltelio.choithramsnew.ThanksOrderActivity;
import com.soltelio.choithramsnew.ViewPager_Activity;
import com.mastercard.gateway.android.sdk.Gateway;
import com.mastercard.gateway.android.sdk.GatewayCallback;
import com.mastercard.gateway.android.sdk.GatewayMap;

import fragments.CheckoutSession;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by ViewPager_Activity, because onCreateView casts getActivity() to it and the
 * callbacks use that activity's static alert views.
 */
public class CvvFragment extends Fragment implements ScrollEdgeCheck {
    Button payNowButton;
    Button cancelButton;
    ImageView backButton;
    TextView cardLabel,timerText;
    EditText cvvInput;
    /**
     * Set just before every updateCardCode call, which passes both values to
     * gateway.updateSession.
     */
    public static String gatewaySessionId;
    public static String apiVersion;
    /**
     * Shared PaymentSingleton that is handed the merchant URL before each new Gateway is
     * configured.
     */
    PaymentSingleton gatewayHelper = PaymentSingleton.getInstance();
    SharedPreferences prefs;
    /**
     * Built fresh on each payment attempt, either after createOrder succeeds or on a retried Pay
     * Now, and must exist before updateCardCode runs.
     */
    Gateway gateway;
    ViewPager_Activity activity;
    /**
     * Static so SessionUpdateCallback can dismiss the dialog that updateCardCode showed.
     */
    public static ProgressDialog progressDialog;
    /**
     * Replaced at the start of placeOrder and createOrder, and their callbacks dismiss whichever
     * loader is current.
     */
    private static ProgressDialogHelper loader;
    /**
     * Empty until createOrder succeeds. A non-empty value makes Pay Now reuse the order and
     * session, and makes Back release the order instead of just popping the screen.
     */
    String orderId="";
    /**
     * Gateway session id from the createOrder reply, kept so a retry updates the same session.
     */
    String pendingSessionId="";
    /**
     * The 10-minute CVV window; stopped when the view goes, so it cannot fire on a screen that has
     * been left.
     */
    CountDownTimer timer;
    /**
     * Answers every edge check by clicking Back and always returns true, so the screen is either
     * popped or its order released. The timer's onFinish reuses this.
     */
    @Override
    public boolean isAtEdge()
    {
        backButton.performClick();
        return true;
    }
    /**
     * Second step of payment, reached from SessionUpdateCallback.onSuccess once the code is in the
     * session. It needs orderId already set by createOrder, because that id is the only thing
     * naming the order in the request. A 200 or 201 JSON reply goes to 3-D Secure or the thank-you
     * screen. Any other status clears the cart and offers to release the order.
     */
    public void placeOrder() {

        loader = new ProgressDialogHelper();
        loader.showProgressWithMessage(activity, "");
        // Re-read here because the interceptor below reads the prefs field each time a request
        // runs.
        prefs = activity.getSharedPreferences(
                "MyPrefsFile", Context.MODE_PRIVATE);
        HttpUrl.Builder urlBuilder = HttpUrl.get(ApiUrls.placeOrderUrl).newBuilder();
        // Appends the id with a trailing slash, so an orderId of 123 yields placeOrderUrl followed
        // by 123/.
        urlBuilder.addPathSegments(orderId+"/");
        HttpUrl url = urlBuilder.build();
        OkHttpClient httpClient = new OkHttpClient();
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        // Adds the stored login token to every request this client sends. With no TOKEN saved, the
        // header becomes "Token 0".
        httpClientBuilder.addInterceptor(chain -> {
            Request original = chain.request();
            Request.Builder requestBuilder = original.newBuilder();
            requestBuilder.method(original.method(), original.body());
            requestBuilder.header("Authorization","Token " + prefs.getString("TOKEN","0"));
            return chain.proceed(requestBuilder.build());
        });
        // Connect, read and write each get 30 seconds, after which onFailure fires with the
        // timeout exception.
        httpClientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        httpClientBuilder.readTimeout(30, TimeUnit.SECONDS);
        httpClientBuilder.writeTimeout(30, TimeUnit.SECONDS);
        OkHttpClient client = httpClientBuilder.build();


        JSONObject jsonObject = new JSONObject();


        // The body is the empty object {}, and the order to place is named only by the path.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.post(body);
        requestBuilder.header("Accept", "application/json");
        requestBuilder.header("Content-Type", "application/json");
        Request request = requestBuilder.build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once, before branching, so the same text can feed the success
                // parse and either error dialog.
                final String resp = response.body().string();
                if(response.code()==200||response.code()==201) {
                    try {
                        // A 2xx body that is not a JSON object lands in the catch below, which
                        // shows the raw body in an error dialog.
                        final JSONObject jsonRootObject = new JSONObject(resp);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loader.getDialog().dismiss();
                                // A card that asks for 3-D Secure answers with the issuer's page:
                                // ACSActivity shows it and ends in ThanksOrderActivity or restores
                                // the basket of the stored "orderid".
                                if (!jsonRootObject.optString("html").equals("")) {
                                    Intent acsIntent = new Intent(activity, ACSActivity.class);
                                    acsIntent.putExtra("html", jsonRootObject.optString("html"));
                                    startActivity(acsIntent);
                                    // Finishing the host after starting the next screen keeps the
                                    // checkout activity out of the back stack.
                                    activity.finish();
                                    return;
                                }
                                Intent thanksorderIntent = new Intent(activity, ThanksOrderActivity.class);
                                Bundle datapass = new Bundle();
                                SplashActivity.sharedInstance.clearCart();
                                // Each bundle value is the text currently shown in
                                // ReviewOrderFragment's static views, and the keys are the names
                                // ThanksOrderActivity receives.
                                datapass.putString("grandtotal",ReviewOrderFragment.grandTotalText.getText().toString());
                                datapass.putString("subtotal",ReviewOrderFragment.subtotalText.getText().toString());
                                datapass.putString("delvercharge",ReviewOrderFragment.deliveryChargeText.getText().toString());
                                datapass.putString("vat",ReviewOrderFragment.vatText.getText().toString());
                                datapass.putString("taxableamt",ReviewOrderFragment.taxableAmountText.getText().toString());
                                datapass.putString("discount",ReviewOrderFragment.discountText.getText().toString());
                                datapass.putString("charity",ReviewOrderFragment.charityAmountText.getText().toString());
                                datapass.putString("tip",ReviewOrderFragment.deliveryTipText.getText().toString());
                                // itemCount is already a string, so it is passed without reading a
                                // view.
                                datapass.putString("noofitems",ReviewOrderFragment.itemCount);
                                thanksorderIntent.putExtras(datapass);
                                startActivity(thanksorderIntent);
                                activity.finish();
                            }
                        });//run
                    } catch (JSONException e) {
                        Log.e("", "error in getting response get request with query string okhttp");
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loader.getDialog().dismiss();
                                new AlertDialog.Builder(activity).setTitle("Error").setMessage(resp).setPositiveButton("OK", null).show();
                            }
                        });
                    }
                }
                else
                {
                    // Runs on the OkHttp callback thread before the dialog is posted, and empties
                    // the cart on every non-2xx status, just as the success path does.
                    SplashActivity.sharedInstance.clearCart();
                    View view =activity.findViewById(android.R.id.content);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loader.getDialog().dismiss();

                            AlertDialog.Builder builder
                                    = new AlertDialog.Builder(activity);

                            builder.setTitle("Error");
                            // Not cancelable, so the only way out is OK, which is where the order
                            // release is offered.
                            builder.setCancelable(false);

                            // Strips brackets, parentheses and braces from the server text, e.g.
                            // {"detail":["Declined"]} becomes "detail":"Declined".
                            builder.setMessage(resp.replaceAll("[\\[\\](){}]",""));

                            builder.setPositiveButton(
                                    "OK",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.dismiss();

                                            // Releasing the order needs a connection. Without one,
                                            // OK only closes the dialog and the user stays here
                                            // with orderId still set.
                                            if (isNetworkAvailable()) {
                                                sendQuantityAndReturn(orderId);
                                            }
                                        }
                                    });
                            AlertDialog alertDialog
                                    = builder.show();
                        }

                    });
                }

            }

            @Override public void onFailure(Call httpCall, IOException e) {
                // String.valueOf turns a null exception message into the text "null" instead of
                // throwing.
                String message = String.valueOf(e.getMessage());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loader.getDialog().dismiss();
                    }
                });
                Log.w("failure Response", message);
                View view =activity.findViewById(android.R.id.content);
                String errormsg =message;


                // Only this exact host-lookup failure text is swapped for a connection hint. Any
                // other message, such as a timeout, is shown as it came.
                if(message.equals("Unable to resolve host \"www.store.example\": No address associated with hostname"))
                { errormsg = "Check your internet connection";}

                final String finalErrormsg = errormsg;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation slideUpAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(slideUpAnimation);
                        ViewPager_Activity.alertSubText.setText(finalErrormsg);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        // Hides the banner after 2000 ms, unless it is already hidden.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(ViewPager_Activity.alertLayout.getVisibility()==View.VISIBLE) {
                                    Animation animtion = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(animtion);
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
     * First step of payment, run by Pay Now while orderId is empty. It POSTs the checkout choices
     * to createOrderUrl. A 2xx reply supplies the order id and gateway session, configures a new
     * Gateway and sends the typed code through updateCardCode. A non-2xx reply or a network
     * failure only shows the banner.
     */
    public void createOrder() {

        loader = new ProgressDialogHelper();
        loader.showProgressWithMessage(activity, "");
        prefs = activity.getSharedPreferences(
                "MyPrefsFile", Context.MODE_PRIVATE);
        HttpUrl.Builder urlBuilder = HttpUrl.get(ApiUrls.createOrderUrl).newBuilder();
        HttpUrl url = urlBuilder.build();
        OkHttpClient httpClient = new OkHttpClient();
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        httpClientBuilder.addInterceptor(chain -> {
            Request original = chain.request();
            Request.Builder requestBuilder = original.newBuilder();
            requestBuilder.method(original.method(), original.body());
            requestBuilder.header("Authorization","Token " + prefs.getString("TOKEN","0"));
            return chain.proceed(requestBuilder.build());
        });
        httpClientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        httpClientBuilder.readTimeout(30, TimeUnit.SECONDS);
        httpClientBuilder.writeTimeout(30, TimeUnit.SECONDS);
        OkHttpClient client = httpClientBuilder.build();


        final JSONObject jsonObject = new JSONObject();

        try {
            SharedPreferences prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
            // The timeslot key and date come from preferences saved earlier in checkout, and
            // either one is sent as the string "0" when missing.
            jsonObject.put("timeslot",prefs.getString("dateslotpk","0"));
            jsonObject.put("timeslot_date",prefs.getString("datetext", "0"));
            // The three known payment names map to lowercase values, and only online also sends
            // the saved card token. Any other name leaves payment_method out of the body.
            if (PayByCardFragment.paymentMethod.equals("Cash")) {
                jsonObject.put("payment_method","cash");
            }
            else  if (PayByCardFragment.paymentMethod.equals("Card")) {
                jsonObject.put("payment_method","card");
            }
            else  if (PayByCardFragment.paymentMethod.equals("Online")) {
                jsonObject.put("payment_method","online");
                jsonObject.put("payment_card_token",prefs.getString("SAVEDCARD_ID", "0"));
            }     jsonObject.put("substitutions", ReviewOrderFragment.substitutions);
            jsonObject.put("user_notes", PayByCardFragment.userNote);
            if (!CheckoutSession.charityAmount.equals("")) {
                jsonObject.put("charity",CheckoutSession.selectedReason);
            jsonObject.put("charity_amount", CheckoutSession.charityAmount);}
            if (!CheckoutSession.tipAmount.equals("")) {
                jsonObject.put("delivery_tip_amount", CheckoutSession.tipAmount);
            }

        } catch (JSONException e) {
            // A failed put is only printed, and the request still goes out with whatever keys were
            // added before it.
            e.printStackTrace();
        }


        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.post(body);
        requestBuilder.header("Accept", "application/json");
        requestBuilder.header("Content-Type", "application/json");
        Request request = requestBuilder.build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String resp = response.body().string();
                if(response.code()==200||response.code()==201) {
                    try {
                        // A 2xx body that is not a JSON object is only logged here.
                        final JSONObject jsonRootObject = new JSONObject(resp);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loader.getDialog().dismiss();



                                try {
                                    // Both keys are required. If either is missing, the catch
                                    // below prints the error, and orderId and the session stay
                                    // unchanged.
                                    final String gatewaySessionId = jsonRootObject.getString("payment_gateway_session_id");

                                    // Saving both lets a retried Pay Now skip createOrder and
                                    // reuse this order and session.
                                    orderId =  jsonRootObject.getString("order");
                                    pendingSessionId= gatewaySessionId;

                                    SharedPreferences.Editor editor = activity.getSharedPreferences(
                                            "MyPrefsFile", Context.MODE_PRIVATE).edit();
                                    // Persisted under "orderid" for the later 3-D Secure step.
                                    editor.putString("orderid", jsonRootObject.getString("order"));
                                    editor.apply();

                                    // updateCardCode reads these statics, so they must be set
                                    // before it is called.
                                    CvvFragment.gatewaySessionId = gatewaySessionId;
                                    CvvFragment.apiVersion = "66";


                                    // Merchant URL, merchant id and region are read through
                                    // GatewayConfig with the activity as context.
                                    gatewayHelper.recordPayment(MasterCard.GatewayConfig.MERCHANT_URL.getValue(activity));
                                    gateway = new Gateway();
                                    gateway.setMerchantId(MasterCard.GatewayConfig.MERCHANT_ID.getValue(activity));
                                    try {
                                        Gateway.Region region = Gateway.Region.valueOf(MasterCard.GatewayConfig.REGION.getValue(activity));
                                        gateway.setRegion(region);
                                    } catch (Exception ex) {
                                        // leave the region unspecified
                                    }

                                    // The code is read from the field when the reply arrives, not
                                    // when Pay Now was pressed.
                                    updateCardCode(cvvInput.getText().toString());

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });//run
                    } catch (JSONException e) {
                        Log.e("", "error in getting response get request with query string okhttp");
                    }
                }
                else
                {
                    // No order was created, so the cart stays, orderId stays empty and the next
                    // Pay Now calls createOrder again.
                    View view =activity.findViewById(android.R.id.content);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loader.getDialog().dismiss();
                        }
                    });

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Animation slideUpAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(slideUpAnimation);
                            ViewPager_Activity.alertSubText.setText(resp.replaceAll("[\\[\\](){}]",""));
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(ViewPager_Activity.alertLayout.getVisibility()==View.VISIBLE) {
                                        Animation animtion = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(animtion);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);
                    }

                    });
                }

            }

            @Override public void onFailure(Call httpCall, IOException e) {
                String message = String.valueOf(e.getMessage());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loader.getDialog().dismiss();
                    }
                });
                Log.w("failure Response", message);
                View view =activity.findViewById(android.R.id.content);
                String errormsg =message;
                if(message.equals("Unable to resolve host \"www.store.example\": No address associated with hostname"))
                { errormsg = "Check your internet connection";}

                final String errormsg2= errormsg;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation slideUpAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(slideUpAnimation);
                        ViewPager_Activity.alertSubText.setText(errormsg2);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(ViewPager_Activity.alertLayout.getVisibility()==View.VISIBLE) {
                                    Animation animtion = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(animtion);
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
     * Releases a created but unpaid order and leaves checkout. It POSTs a quantity of one to
     * orderQuantityUrl plus the order id, then starts ViewPager_Activity afresh and finishes this
     * one on a 2xx JSON reply or on any other status. Back, Cancel, the timer and the placeOrder
     * error dialog all lead here. No loader is shown, and only a network failure keeps the user on
     * this screen, with the banner.
     */
    public void sendQuantityAndReturn(String orderid) {

        prefs = activity.getSharedPreferences(
                "MyPrefsFile", Context.MODE_PRIVATE);
        HttpUrl.Builder urlBuilder = HttpUrl.get(ApiUrls.orderQuantityUrl).newBuilder();
        urlBuilder.addPathSegments(orderid+"/");
        HttpUrl url = urlBuilder.build();
        OkHttpClient httpClient = new OkHttpClient();
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        httpClientBuilder.addInterceptor(chain -> {
            Request original = chain.request();
            Request.Builder requestBuilder = original.newBuilder();
            requestBuilder.method(original.method(), original.body());
            requestBuilder.header("Authorization","Token " + prefs.getString("TOKEN","0"));
            return chain.proceed(requestBuilder.build());
        });
        httpClientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        httpClientBuilder.readTimeout(30, TimeUnit.SECONDS);
        httpClientBuilder.writeTimeout(30, TimeUnit.SECONDS);
        OkHttpClient client = httpClientBuilder.build();


        final JSONObject jsonObject = new JSONObject();

        try {
            // The quantity is sent as the string "1", not as a number.
            jsonObject.put("quantity","1");


        } catch (JSONException e) {
            e.printStackTrace();
        }


        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.post(body);
        requestBuilder.header("Accept", "application/json");
        requestBuilder.header("Content-Type", "application/json");
        Request request = requestBuilder.build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String resp = response.body().string();
                if(response.code()==200||response.code()==201) {
                    try {
                        final JSONObject jsonRootObject = new JSONObject(resp);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {


                                Intent thanksorderIntent = new Intent(activity, ViewPager_Activity.class);

                                startActivity(thanksorderIntent);
                                activity.finish();



                            }
                        });//run
                    } catch (JSONException e) {
                        Log.e("", "error in getting response get request with query string okhttp");
                    }
                }
                else
                {
                    // A non-2xx status leaves checkout the same way a success does.
                    Intent thanksorderIntent = new Intent(activity, ViewPager_Activity.class);

                    startActivity(thanksorderIntent);
                    activity.finish();
                }

            }

            @Override public void onFailure(Call httpCall, IOException e) {
                String message = String.valueOf(e.getMessage());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
                Log.w("failure Response", message);
                View view =activity.findViewById(android.R.id.content);
                String errormsg =message;


                if(message.equals("Unable to resolve host \"www.store.example\": No address associated with hostname"))
                { errormsg = "Check your internet connection";}
                final String errormsg2 = errormsg;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation slideUpAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(slideUpAnimation);
                        ViewPager_Activity.alertSubText.setText(errormsg2);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(ViewPager_Activity.alertLayout.getVisibility()==View.VISIBLE) {
                                    Animation animtion = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(animtion);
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
     * Checks Wi-Fi, then mobile, then whatever network is active, and returns true at the first
     * one that reports connected. A null NetworkInfo, as on a device without that network type,
     * counts as not connected.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            return true;
        }
        activeNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            return true;
        }
        activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            return true;
        }
        return false;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks the host to rebuild its options menu and marks this fragment as adding menu items.
        getActivity().invalidateOptionsMenu();
        setHasOptionsMenu(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent, so the container plays no part in the root's layout params.
        View view = getActivity().getLayoutInflater().inflate(R.layout.cvv_fragment, null, false);
        // Fails with a ClassCastException under any other host. All later callbacks use this field
        // rather than getActivity().
        activity = (ViewPager_Activity) getActivity();
        prefs = activity.getSharedPreferences(
                "MyPrefsFile", Context.MODE_PRIVATE);

        payNowButton = (Button) view.findViewById(R.id.paynow);
        cancelButton = (Button) view.findViewById(R.id.cancel);
        backButton = (ImageView) view.findViewById(R.id.back);

        cardLabel = (TextView) view.findViewById(R.id.cardname);
        timerText = (TextView) view.findViewById(R.id.time);
        cvvInput = (EditText) view.findViewById(R.id.cvv);

        // Shows the saved brand followed by " card ending " and the saved digits, with "0" for
        // either value when missing.
        cardLabel.setText(prefs.getString("CARDBRAND","0") + " card ending " +prefs.getString("PAYMENT_DEFAULT","0"));


        // 600000 ms is ten minutes, ticking once a second. At 125000 ms left, min is 2 and second
        // is 5, so the text reads "Time Remaining 02:05".
        long count = 600000;
        timer = new CountDownTimer(count, 1000) {
            NumberFormat f;
            long min;
            @Override
            public void onTick(long millisUntilFinished) {
                DecimalFormat formatter = new DecimalFormat("00");
                f = formatter;
                // calculate the numbers of min
                min = (millisUntilFinished / (60 * 1000)) % 60;
                // calculate the numbers of second
                long second = (millisUntilFinished / 1000) % 60;
                timerText.setText("Time Remaining " + f.format(min) + ":" + f.format(second));

            }

            @Override
            public void onFinish() {
                // Expiry acts like pressing Back, so a created order is released.
                isAtEdge();
            }
        }.start();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no order yet, this only pops the fragment back stack, or only logs when the
                // stack is empty. Once createOrder has set orderId, leaving releases that order
                // instead.
                if(orderId.equals("")) {
                    FragmentManager fm = getFragmentManager();
                    if (fm.getBackStackEntryCount() > 0) {
                        Log.i("MainActivity", "popping backstack");
                        fm.popBackStack();
                    } else {
                        Log.i("MainActivity", "nothing on backstack, calling super");
                    }
                }
                else {
                    sendQuantityAndReturn(orderId);
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel shares Back's logic, including the release of a created order.
                backButton.performClick();
            }
        });

        payNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty code does nothing. Otherwise the first press creates the order, and a
                // press after an order exists goes straight to the session update.
                if(!cvvInput.getText().toString().equals("")) {
                    if(orderId.equals("")) {
                        createOrder();
                    }
                    else
                    {
                        SharedPreferences.Editor editor = activity.getSharedPreferences(
                                "MyPrefsFile", Context.MODE_PRIVATE).edit();

                        // Points the statics back at this fragment's saved session, so the retry
                        // updates the same session as the first attempt.
                        CvvFragment.gatewaySessionId = pendingSessionId;
                        CvvFragment.apiVersion = "66";


                        gatewayHelper.recordPayment(MasterCard.GatewayConfig.MERCHANT_URL.getValue(activity));
                        gateway = new Gateway();
                        gateway.setMerchantId(MasterCard.GatewayConfig.MERCHANT_ID.getValue(activity));
                        try {
                            Gateway.Region region = Gateway.Region.valueOf(MasterCard.GatewayConfig.REGION.getValue(activity));
                            gateway.setRegion(region);
                        } catch (Exception ex) {
                            // leave the region unspecified
                        }

                        updateCardCode(cvvInput.getText().toString());
                    }
                }
            }
        });

        return view;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        timer.cancel();
    }
    /**
     * Writes the security code, and only that field, into the gateway session named by the
     * gatewaySessionId and apiVersion statics. Both callers build gateway just before calling,
     * which this method needs. The result arrives in SessionUpdateCallback.
     */
    void updateCardCode(String cardCode) {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle("Please wait");
        progressDialog.setMessage("updating card details...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // Non-cancelable, so the user cannot press Pay Now again while the update is pending.
        progressDialog.show();

        // create a gateway map request
        GatewayMap updateSessionRequest = new GatewayMap();

        // add the card details
        updateSessionRequest.set("sourceOfFunds.provided.card.securityCode", cardCode);

        // update the session
        gateway.updateSession(gatewaySessionId, apiVersion, updateSessionRequest, new SessionUpdateCallback());
    }
    /**
     * Routes the gateway's answer back into this fragment. Success moves on to placeOrder, and an
     * error leaves orderId set, so the next Pay Now retries only the session update.
     */
    class SessionUpdateCallback implements GatewayCallback {


        @Override
        public void onSuccess(GatewayMap response) {
            // Dismissed before placeOrder, which raises its own loader.
            progressDialog.dismiss();

            placeOrder();
        }

        @Override
        public void onError(final Throwable throwable) {
            // some error occurred
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();

                            AlertDialog.Builder builder
                                    = new AlertDialog.Builder(activity);

                            builder.setTitle("Error while validating card");

                            // The dialog shows the throwable's message, and OK only closes it,
                            // leaving the user on this screen to re-enter the code.
                            builder.setMessage(throwable.getMessage());

                            builder.setPositiveButton(
                                    "OK",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.dismiss();

                                        }
                                    });
                            AlertDialog alertDialog
                                    = builder.show();

                        }
                    });
                }
            });
        }
    }



}
