/*
 * Runs the payment-method step of checkout: the user picks cash on delivery, card on delivery or a
 * saved card, or enters a new card, and the checkout button then opens the order review. A new
 * card goes through a chain of asynchronous calls. First a GET fetches a gateway session, then a
 * Mastercard Gateway session update sends the card and device details, then a POST initialises the
 * card. A second POST adds it and returns HTML that is shown in the WebView, and its "processing"
 * redirect triggers a POST that marks the card default, after which the saved-card list reloads.
 * Static fields hold the chosen method, card data, change amount, note and session id between
 * these steps, and the checkout button's hint doubles as the screen mode: "ADD CARD" while the
 * card form shows, "CONTINUE" or "Save" otherwise. OkHttp callbacks run off the main thread, so
 * their view changes are posted with runOnUiThread, and most failures return the screen to the
 * option list with an error dialog.
 */
package app.recipes;

import JavaClasses.ApiUrls;
import JavaClasses.ProgressDialogHelper;
import JavaClasses.ScrollEdgeCheck;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cart.SavedCardAdapter;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;
import com.mastercard.gateway.android.sdk.Gateway;
import com.mastercard.gateway.android.sdk.GatewayCallback;
import com.mastercard.gateway.android.sdk.GatewayMap;
import com.github.florent37.viewanimator.AnimationBuilder;
import com.github.florent37.viewanimator.ViewAnimator;

import models.SavedCard;

import MasterCard.GatewayConfig;
import MasterCard.PaymentSingleton;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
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
 * isAtEdge always answers true after routing to the back control. Most state here is static, so
 * values set by one instance outlive it and are seen by any later instance.
 */
public class PayByCardFragment extends Fragment implements ScrollEdgeCheck {

    Toolbar toolbar;
    private WebView webView;
    /**
     * The new-card form inputs plus the change and note fields that the checkout button reads; the
     * form inputs are emptied by the pay-now option and after a card is made default.
     */
    EditText cardNumberInput,cardNameInput,cvvInput,expiryInput,changeInput,noteInput;
    /**
     * initialLayout holds the payment options and saved-card list, cardDetailsLayout holds the
     * new-card form; the flows below show one and hide the other through setViewVisibility.
     */
    LinearLayout initialLayout,cardDetailsLayout;
    /**
     * Its hint is the screen's mode flag: "ADD CARD" means the form is open and a click submits
     * it; any other hint ("CONTINUE", or "Save" after some server errors) means a click goes to
     * review. The back controls compare against the same string, so changing the text changes
     * behaviour.
     */
    public static TextView checkoutButton;
    TextView backText;
    ImageView visaIcon, masterCardIcon;
    /**
     * Option rows for a new card, cash on delivery and card on delivery; the last two set
     * paymentMethod and PAYMENT_DEFAULT when clicked, and loadSavedCards clicks them with
     * performClick to restore the stored choice.
     */
    public static LinearLayout payNowLayout,cashOnDeliveryLayout,cardOnDeliveryLayout;
    AppCompatImageView backButton;
    /**
     * Tick icons for the two delivery options; a selection gives one the green tick and the other
     * the gold mark, and pay-now sets both to gold.
     */
    public static ImageView cashSelectedIcon,cardSelectedIcon;
    /**
     * The host activity, cast in onCreateView; every network callback posts its view work through
     * it.
     */
    ViewPager_Activity activity;
    /**
     * Shared by every step of the add-card chain: each step replaces it with a new dialog, and a
     * later callback dismisses whichever dialog the field holds at that moment.
     */
    public static ProgressDialog progressDialog;
    Gateway gateway;
    /**
     * Process-wide payment singleton taken in the constructor; requestCardSession records the
     * merchant URL on it.
     */
    PaymentSingleton merchantConfig;
    /**
     * Gateway API version passed to updateSession; set in requestCardSession before the update
     * runs.
     */
    public static String apiVersion;
    /**
     * Chosen method: "" for none, "Cash", "Card", or "Online" for a saved card. The checkout
     * button moves to review only when it is non-empty.
     */
    public static String paymentMethod = "";
    /**
     * Copied from changeInput at checkout only when that field is non-empty, so a blank field
     * keeps the value from an earlier visit.
     */
    public static String changeAmount = "";
    /**
     * New-card values captured from the form when it is submitted and passed to updateCardDetails
     * once the session arrives; expiryMonth and expiryYear are the two characters before and after
     * the slash. Only userNote gets the empty-string initialiser; the other four start null.
     */
    public static String cardName,cardNumber,expiryMonth,expiryYear,cardCvv,userNote = "";
    /**
     * Static adapter over the saved cards; the option-row listeners clear its default flags, and
     * loadSavedCards replaces it whenever a non-empty list arrives.
     */
    public static SavedCardAdapter cardAdapter;
    RecyclerView recyclerView;
    /**
     * Cards parsed from the last saved-cards response; rebuilt from scratch on every load.
     */
    List<SavedCard> cardList;
    /**
     * The "MyPrefsFile" preferences. The request interceptors read TOKEN from this field when each
     * request is sent, not when the client is built.
     */
    SharedPreferences prefs;
    /**
     * utcOffset is the UTC zone's own offset in minutes and timezoneOffsetDiff is UTC minus local
     * time in minutes, both set in onCreateView; timezoneOffsetDiff is the one sent to the
     * gateway.
     */
    int utcOffset,timezoneOffsetDiff;
    /**
     * Display size in pixels from onCreateView, sent as the browser screen size; the 200 width
     * applies only until onCreateView runs.
     */
    int screenHeight,screenWidth=200;
    /**
     * Replaced in onCreateView by the device's Wi-Fi address, which is sent as the device IP in
     * the session update.
     */
    String ipAddress = "1.2.3.4.5.6.7";
    /**
     * Package name of the app that resolves an http view intent, sent as the device browser; stays
     * "android" when nothing resolves.
     */
    String browserName = "android";
    /**
     * Gateway session id from requestCardSession; every later step of the add-card chain sends it
     * to the server or the gateway.
     */
    public static String paymentSessionId;
    /**
     * Loading dialog for the saved-cards request; static, and replaced on each load.
     */
    private static ProgressDialogHelper loadingDialog;

    /**
     * Takes only the payment singleton; views and device details are set up in onCreateView.
     */
    public PayByCardFragment() {
        merchantConfig = PaymentSingleton.getInstance();
    }

    /**
     * Fades a view in or out. Showing sets the visibility at once while alpha rises to 1; hiding
     * waits until alpha reaches 0 before applying the visibility, so a GONE view fades out before
     * it stops taking space.
     */
    public static void setViewVisibility(final View view, final int visibility) {

        view.animate().cancel(); // if an animation is already running, end it
        // The view's animator keeps its listener across animations, so without this a listener
        // left by an earlier hide would run at the end of a show and hide the view again.
        view.animate().setListener(null); //remove listener from previous animation (just in case)

        if (visibility == View.VISIBLE) { // view is invisible but we want to show it
            view.animate().alpha(1f).start(); // start animation immediately
            view.setVisibility(visibility);
        }
        else
            // view is visible but we want to hide it
            view.animate().setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(visibility);
                }
            }).alpha(0f).start(); // start this animation immediately

    }

    /**
     * Checks the form top to bottom and marks only the first bad field. The two expiry checks
     * split by length: under 2 characters asks for the month, 2 to 4 asks for the year, so "12/25"
     * passes and "12/2" fails on the year. A card number passes at 16 or more characters; the CVV
     * only has to be non-empty.
     */
    private boolean validateCardFields() {
        if (cardNameInput.getText().toString().isEmpty()) {
            cardNameInput.setError("Enter Card Name");
            return false;
        }
        else if (cardNumberInput.getText().toString().isEmpty() || cardNumberInput.getText().toString().length() < 16) {
            cardNumberInput.setError("Enter Card No");
            return false;
        }
        else if (expiryInput.getText().toString().isEmpty() || expiryInput.getText().toString().length() < 2) {
            expiryInput.setError("Enter Expiry Month");
            return false;
        }
        else if (expiryInput.getText().toString().isEmpty() || expiryInput.getText().toString().length() < 5) {
            expiryInput.setError("Enter Expiry Year (ex:20)");
            return false;
        }
        else if (cvvInput.getText().toString().isEmpty()) {
            cvvInput.setError("Enter Card CVV");
            return false;
        }
        else
            return true;
    }

    /**
     * Presses the back control, which closes the card form or pops the back stack, then always
     * reports true.
     */
    @Override
    public boolean isAtEdge() {
        backButton.performClick();
        return true;
    }

    /**
     * HTML from the add-card response, kept in a field so the UI-thread runnable can load it into
     * the web view.
     */
    String htmlContent = null;

    /**
     * First network step of adding a card: GETs a gateway session for the signed-in user. On
     * success it stores the session and merchant ids, builds the Gateway and hands the captured
     * form values to updateCardDetails. The caller must already have set the static card fields
     * and shown progressDialog, which every branch dismisses.
     */
    public void requestCardSession() {
        prefs = getActivity().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        HttpUrl urlBuilder =
                HttpUrl.get(ApiUrls.CARD_SESSION_URL).newBuilder().build();

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // Adds the token header to each request; the value is built per request from the prefs
        // field.
        clientBuilder.addInterceptor(chain -> {
            Request original = chain.request();
            // Customize the request
            Request.Builder requestBuilder = original.newBuilder();
            requestBuilder.method(original.method(),
                    original.body());
            // A missing TOKEN is sent as "Token 0".
            requestBuilder.header("Authorization", "Token "+prefs.getString("TOKEN", "0"));
            Request request = requestBuilder.build();

            Response response = chain.proceed(request);

            return response;
        });
        // Connect, read and write each time out after 30 seconds, which ends in onFailure.
        clientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        clientBuilder.readTimeout(30, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(30, TimeUnit.SECONDS);
        OkHttpClient client = clientBuilder.build();
        MediaType.parse("application/json; charset=utf-8");

        // A GET with no body; only the interceptor's token identifies the user.
        Request request = new Request.Builder()
                .url(urlBuilder)
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .build();

        // To asynchronously execute
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String dataBack = String.valueOf(e.getMessage());
                Log.w("failure Response", dataBack);
                activity.findViewById(android.R.id.content);
                // One exact host-resolution message is swapped for a plainer text; any other
                // message is shown as it is.
                if(dataBack.equals("Unable to resolve host \"www.grocer.example\": No address associated with hostname")){
                    dataBack = "Check your internet connection";
                }
                final String fdataBack = dataBack;
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // The activity's alert banner slides up with the message and is hidden by
                        // the delayed runnable below.
                        Animation slideUpAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(slideUpAnimation);
                        progressDialog.dismiss();
                        // Brackets, braces and parentheses are stripped before display, e.g.
                        // "timeout (30s)" becomes "timeout 30s".
                        ViewPager_Activity.alertSubText.setText(fdataBack.replaceAll("[\\[\\](){}]",""));
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        // Hides the banner after 2000 ms unless something already hid it.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                if(ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation slideDownAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(slideDownAnimation);
                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is read before branching and reused as the
                // dialog text.
                String dataBack = response.body().string();

                // Only 200 and 201 count as success; any other status returns the screen to the
                // option list with no method chosen and shows the raw body.
                if (!(response.code() == 200 || response.code() == 201)) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            progressDialog.dismiss();
                            setViewVisibility(cardDetailsLayout,View.GONE);
                            setViewVisibility(webView,View.GONE);
                            checkoutButton.setHint("CONTINUE");
                            paymentMethod = "";
                            setViewVisibility(initialLayout, View.VISIBLE);
                            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                            builder.setTitle("Error while adding card");
                            builder.setMessage(dataBack);
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.show();
                        }
                    });
                } else {
                    try {
                        // Parsed on the worker thread; a parse failure goes to showAddCardError
                        // with the raw body.
                        JSONObject obj = new JSONObject(dataBack);
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                progressDialog.dismiss();
                                try {
                                    // A missing key throws here on the UI thread; the dialog is
                                    // already dismissed and the flow stops after the stack trace
                                    // is printed.
                                    final String sessionId = obj.getString("payment_gateway_session_id");
                                    final String merchantId = obj.getString("payment_gateway_merchant_id");

                                    activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit();
                                    // The merchant id is stored through GatewayConfig and read
                                    // back just below to configure the Gateway.
                                    GatewayConfig.MERCHANT_ID.setValue(activity,merchantId);


                                    paymentSessionId  = sessionId;
                                    apiVersion = "66";
                                    // Records the merchant URL from GatewayConfig on the shared
                                    // payment singleton.
                                    merchantConfig.recordPayment(GatewayConfig.MERCHANT_URL.getValue(activity));
                                    gateway = new Gateway();
                                    gateway.setMerchantId(GatewayConfig.MERCHANT_ID.getValue(activity));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    return;
                                }
                                try {
                                    // valueOf throws for a null or unknown region name; either way
                                    // the exception is swallowed, no region is set and the flow
                                    // continues.
                                    Gateway.Region region = Gateway.Region.valueOf(GatewayConfig.REGION.getValue(activity));
                                    gateway.setRegion(region);
                                } catch (Exception e) {
                                    // an invalid or missing region is ignored
                                }
                                // Continues the chain with the values captured when the form was
                                // submitted, not the current field contents.
                                updateCardDetails(cardName, cardNumber, expiryMonth, expiryYear, cardCvv);

                            }
                        });
                    } catch (final JSONException e) {
                        Log.e("", "error in getting response get request with query string okhttp");
                        showAddCardError(dataBack); }
                }
            }

        });

    }


    /**
     * Fetches the user's saved cards, rebuilds the list, then restores the choice stored under
     * PAYMENT_DEFAULT by clicking the matching option row. Runs when the view is created with a
     * network and again after a new card is made default. Each outcome dismisses the loading
     * dialog.
     */
    public void loadSavedCards() {

        loadingDialog = new ProgressDialogHelper();
        loadingDialog.showProgressWithMessage(activity, "");
        prefs = getActivity().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

        HttpUrl urlBuilder =
                HttpUrl.get(ApiUrls.SAVED_CARDS_URL).newBuilder().build();

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // Same token interceptor as in requestCardSession.
        clientBuilder.addInterceptor(chain -> {
            Request original = chain.request();
            // Customize the request
            Request.Builder requestBuilder = original.newBuilder();
            requestBuilder.method(original.method(),
                    original.body());
            requestBuilder.header("Authorization", "Token "+prefs.getString("TOKEN", "0"));
            Request request = requestBuilder.build();

            Response response = chain.proceed(request);

            return response;
        });

        clientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        clientBuilder.readTimeout(30, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(30, TimeUnit.SECONDS);
        OkHttpClient client = clientBuilder.build();
        MediaType.parse("application/json; charset=utf-8");

        Request request = new Request.Builder()
                .url(urlBuilder)
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .build();

        // To asynchronously execute
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String dataBack = String.valueOf(e.getMessage());
                loadingDialog.getDialog().dismiss();
                Log.w("failure Response", dataBack);
                activity.findViewById(android.R.id.content);
                if(dataBack.equals("Unable to resolve host \"www.grocer.example\": No address associated with hostname")){
                    dataBack = "Check your internet connection";
                }
                final String fdataBack = dataBack;
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Animation slideUpAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(slideUpAnimation);
                        ViewPager_Activity.alertSubText.setText(fdataBack.replaceAll("[\\[\\](){}]",""));
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                if(ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation slideDownAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(slideDownAnimation);
                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String dataBack = response.body().string();

                // On a server error the list stays as it was; the card-on-delivery row is selected
                // when PAYMENT_DEFAULT is absent or says card on delivery, and any other stored
                // choice leaves no method selected.
                if (!(response.code() == 200 || response.code() == 201)) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            paymentMethod = "";
                            loadingDialog.getDialog().dismiss();
                            checkoutButton.setHint("CONTINUE");
                            setViewVisibility(webView,View.GONE);
                            setViewVisibility(cardDetailsLayout,View.GONE);
                            setViewVisibility(initialLayout, View.VISIBLE);

                            if (prefs.getString("PAYMENT_DEFAULT", "Card_on_delivery").equals("Card_on_delivery")) {
                                cardOnDeliveryLayout.performClick();
                            }                            }
                    });


                } else {
                    // A fresh list each time, so a reload never duplicates cards.
                    cardList = new ArrayList<>();
                    try {
                        JSONArray array = new JSONArray(dataBack);
                        for (int i = 0; i < array.length(); i++) {
                            // getString throws on any missing field, which abandons the whole list
                            // and falls to the catch below.
                            JSONObject obj = array.getJSONObject(i);
                            SavedCard af = new SavedCard();
                            af.setId(obj.getString("id"));
                            af.setBrand(obj.getString("brand"));
                            af.setLastDigits(obj.getString("last_digits"));
                            af.setStatus(obj.getString("status"));
                            // When card on delivery is the stored choice every card is marked not
                            // default; otherwise the server's is_default decides, and only the
                            // exact string "true" counts. This lookup defaults to "", so with
                            // nothing stored the server's flags are kept.
                            if(prefs.getString("PAYMENT_DEFAULT", "").equals("Card_on_delivery")){
                                af.setIsDefault("false");
                            } else {
                                if (obj.getString("is_default").equals("true")) {
                                    af.setIsDefault("true");
                                }
                                else {
                                    af.setIsDefault("false");
                                }
                            }
                            cardList.add(af);
                        }

                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                loadingDialog.getDialog().dismiss();
                                // A non-empty list restores the stored choice: card on delivery,
                                // also used when nothing is stored, clicks its row; cash on
                                // delivery clicks that row; any other stored value means a saved
                                // card, so paymentMethod becomes "Online".
                                if (cardList.size() > 0 ) {
                                    loadingDialog.getDialog().dismiss();
                                    if (prefs.getString("PAYMENT_DEFAULT", "Card_on_delivery").equals("Card_on_delivery")) {
                                        // The click runs before the new adapter is assigned below,
                                        // so its default-clearing loop acts on the adapter from
                                        // the previous load, if any, not on cardList, whose flags
                                        // were already set in the parse loop.
                                        cardOnDeliveryLayout.performClick();
                                    } else if (prefs.getString("PAYMENT_DEFAULT", "").equals("Cash_on_delivery")) {
                                        cashOnDeliveryLayout.performClick();
                                    } else {
                                        paymentMethod = "Online";
                                    }
                                    // A new adapter per load, built over cardList.
                                    cardAdapter = new SavedCardAdapter(cardList, activity );
                                    recyclerView.setAdapter(cardAdapter);
                                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                                    DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                                            LinearLayoutManager.VERTICAL);
                                    // A 10-pixel-high solid drawable used as the divider; the
                                    // vertical decoration takes the divider's height from the
                                    // drawable's intrinsic size.
                                    GradientDrawable gradientDrawable = new GradientDrawable(
                                            GradientDrawable.Orientation.TOP_BOTTOM,
                                            new int[]{0xf7f7f7f7, 0xf7f7f7f7});
                                    gradientDrawable.setSize(0, 10);
                                    dividerItemDecoration.setDrawable(gradientDrawable);
                                    // Reloads reuse the same RecyclerView, so the divider is added
                                    // only once instead of stacking one per load.
                                    if (recyclerView.getItemDecorationCount() == 0)
                                        recyclerView.addItemDecoration(dividerItemDecoration);
                                    setViewVisibility(webView,View.GONE);
                                    setViewVisibility(cardDetailsLayout,View.GONE);
                                    setViewVisibility(initialLayout, View.VISIBLE);
                                    checkoutButton.setHint("CONTINUE");
                                }
                                else {
                                    // With no saved cards the stored choice is restored the same
                                    // way; any other stored value falls back to card on delivery
                                    // and the option list.
                                    if (prefs.getString("PAYMENT_DEFAULT", "Card_on_delivery").equals("Card_on_delivery")) {
                                        cardOnDeliveryLayout.performClick();
                                    } else if (prefs.getString("PAYMENT_DEFAULT", "").equals("Cash_on_delivery")) {
                                        cashOnDeliveryLayout.performClick();
                                    } else {
                                        cardOnDeliveryLayout.performClick();
                                        paymentMethod = "Card";
                                        checkoutButton.setHint("CONTINUE");
                                        setViewVisibility(webView,View.GONE);
                                        setViewVisibility(cardDetailsLayout,View.GONE);
                                        setViewVisibility(initialLayout, View.VISIBLE);
                                    }
                                }
                            }
                        });
                    } catch (final JSONException e) {
                        Log.e("", "error in getting response get request with query string okhttp");
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                loadingDialog.getDialog().dismiss();
                                if (prefs.getString("PAYMENT_DEFAULT", "").equals("Cash_on_delivery")) {
                                    cashOnDeliveryLayout.performClick();
                                } else if (prefs.getString("PAYMENT_DEFAULT", "Card_on_delivery").equals("Card_on_delivery")) {
                                    cardOnDeliveryLayout.performClick();
                                }
                            }
                        });
                    }
                }
            }

        });

    }

    /**
     * Fourth step: POSTs the session id to register the card. A "proceed" status carries an HTML
     * page that is shown in the web view, whose in-app redirects ThreeDsWebViewClient handles; any
     * other status, a missing field, a server error or a network failure ends in the error dialog.
     */
    public void addCardToSession(String AddCardToSessionId) {

        // Replaces the static dialog; initCardSession dismisses its own dialog before calling
        // here, so this new one is the dialog later callbacks close.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle("Adding new card");
        progressDialog.setMessage("validating card details...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        HttpUrl urlBuilder =
                HttpUrl.get(ApiUrls.ADD_CARD_URL).newBuilder().build();

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.addInterceptor(chain -> {
            Request original = chain.request();
            // Customize the request
            Request.Builder requestBuilder = original.newBuilder();
            requestBuilder.method(original.method(),
                    original.body());
            requestBuilder.header("Authorization", "Token "+prefs.getString("TOKEN", "0"));
            Request request = requestBuilder.build();

            Response response = chain.proceed(request);

            return response;
        });
        clientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        clientBuilder.readTimeout(30, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(30, TimeUnit.SECONDS);
        OkHttpClient client = clientBuilder.build();
        JSONObject postData = new JSONObject();
        try {
            postData.put("payment_card_session_id",paymentSessionId);

        } catch (JSONException e) {
            Log.e("", "error in getting response get request with query string okhttp"); }
        // The body holds only the static session id from requestCardSession.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postData.toString());

        Request request = new Request.Builder()
                .url(urlBuilder)
                .post(requestBody)
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .build();


        // Network failure goes straight to the shared error path, which posts to the UI thread
        // itself.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                String dataBack = String.valueOf(e.getMessage());
                Log.w("failure Response", dataBack);
                dataBack.equals("Unable to resolve host \"www.market.example\": No address associated with hostname");
                showAddCardError(dataBack);
            }

            @Override
            @SuppressLint("JavascriptInterface")
            public void onResponse(Call call, final Response response) throws IOException {
                String dataBack = response.body().string();

                // Other statuses reset the screen and set the hint to "Save"; the back and
                // checkout controls treat any hint other than "ADD CARD" the same way.
                if (!(response.code() == 200 || response.code() == 201 )) {
                    progressDialog.dismiss();
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            progressDialog.dismiss();
                            setViewVisibility(cardDetailsLayout,View.GONE);
                            setViewVisibility(webView,View.GONE);
                            setViewVisibility(initialLayout, View.VISIBLE);
                            checkoutButton.setHint("Save");
                            paymentMethod = "";

                            new AlertDialog.Builder(activity).setTitle("Error while adding card")
                                    .setMessage(dataBack).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                        }
                    });

                } else {
                    try {
                        // getString throws when status, error or html is missing; the catch below
                        // then shows the raw body.
                        JSONObject obj = new JSONObject(dataBack);
                        String httpResponse = null;
                        // Any status other than "proceed" stores the server's error text in
                        // errorMessage, shows it and goes no further.
                        if (obj.getString("status").equals("proceed")) {
                            httpResponse = "PROCEED";

                        } else {
                            errorMessage = obj.getString("error");
                            httpResponse = "DO_NOT_PROCEED";
                            // The server's own error text becomes the dialog message.
                            showAddCardError(errorMessage);

                        }

                        if (!"DO_NOT_PROCEED".equalsIgnoreCase(httpResponse)){
                            // httpResponse only carries the branch decision to this check.
                            htmlContent = obj.getString("html");

                            if (htmlContent != null) {
                                if (htmlContent != null) {

                                    activity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            progressDialog.dismiss();
                                            setViewVisibility(webView,View.VISIBLE);
                                            // With a null base URL the page loads as about:blank;
                                            // its redirects then reach ThreeDsWebViewClient.
                                            webView.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);
                                        }
                                    });
                                }

                            }
                        }
                    } catch (final JSONException e) {
                        Log.e("", "error in getting response get request with query string okhttp");
                        showAddCardError(dataBack);
                    }


                }
            }


        });
    }

    /**
     * Requests an options-menu pass so onOptionsItemSelected receives the home button while this
     * fragment is shown.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().invalidateOptionsMenu();

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent and returned unattached; the fragment manager adds it to the
        // container.
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.paybycard, null, false);

        // The host must be a ViewPager_Activity; any other host throws ClassCastException here.
        activity = (ViewPager_Activity) getActivity();

        webView = (WebView) rootView.findViewById(R.id.webView);

        // All navigation goes through ThreeDsWebViewClient, which watches for the in-app redirects
        // that end card authentication.
        webView.setWebViewClient(new ThreeDsWebViewClient());
        // The page from the add-card call gets scripting and may open windows; HTMLOUT exposes an
        // HtmlOutBridge that has no methods.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.addJavascriptInterface( new HtmlOutBridge(), "HTMLOUT");
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);

        checkoutButton = rootView.findViewById(R.id.checkout);
        payNowLayout = rootView.findViewById(R.id.paynow);
        cashOnDeliveryLayout = rootView.findViewById(R.id.rd_paycashondelivery);
        cardOnDeliveryLayout = rootView.findViewById(R.id.cardondelivery);
        // The activity's bottom navigation is hidden while this screen is shown.
        setViewVisibility(ViewPager_Activity.bottomNavigation,View.GONE);
        initialLayout = rootView.findViewById(R.id.initial_layout);
        cardDetailsLayout = rootView.findViewById(R.id.carddetails_layout);
        noteInput = rootView.findViewById(R.id.usernote);
        LinearLayout headerLayout = rootView.findViewById(R.id.card_layout);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
        // Nested scrolling is off so the list does not scroll on its own inside its parent.
        recyclerView.setNestedScrollingEnabled(false);

        cashSelectedIcon = rootView.findViewById(R.id.cashselected);
        cardSelectedIcon = rootView.findViewById(R.id.cardselected);
        changeInput = rootView.findViewById(R.id.change);

        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

        backButton = rootView.findViewById(R.id.img_back);

        masterCardIcon =rootView.findViewById(R.id.cardviewmas);
        visaIcon = rootView.findViewById(R.id.cardviewvisa);

        cardNameInput = rootView.findViewById(R.id.cardname);
        cardNumberInput = rootView.findViewById(R.id.card_no);
        expiryInput = rootView.findViewById(R.id.expiry);
        cvvInput = rootView.findViewById(R.id.card_cvv);

        // Real display size in pixels, later sent to the gateway as the browser screen size.
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;

        // Resolves which app would open an http link and uses that activity's package name as the
        // browser name.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        ResolveInfo resolveInfo = activity.getPackageManager().resolveActivity(browserIntent, PackageManager.MATCH_ALL);
        String currentDefaultBrowser = "android";
        if (resolveInfo != null) {
            currentDefaultBrowser = resolveInfo.activityInfo.packageName;
        }
        browserName = currentDefaultBrowser;

        String format = "Z";
        String TimeZoneId = TimeZone.getDefault().getID();
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
        Date currenttime = calendar.getTime();
        SimpleDateFormat formatter = new SimpleDateFormat(format);

        TimeZone tz = TimeZone.getDefault();
        Date now = new Date();
        // Local offset from UTC at the current instant, so daylight saving is included; e.g. UTC+4
        // gives 14,400,000 ms and 240 minutes.
        long offsetInMillis = tz.getOffset(now.getTime());
        int minutes = (int) (offsetInMillis / (1000 * 60));

        int gmtMin = 0;
        int localMin = minutes;

        // The UTC zone's offset is always 0, so gmtMin is 0 and minutes becomes the negated local
        // offset: 0 - 240 = -240 for UTC+4, +300 for UTC-5. This is UTC minus local, the same sign
        // as JavaScript's Date.getTimezoneOffset.
        TimeZone gmtTz = TimeZone.getTimeZone("UTC");
        long gmtOffsetInMillis = gmtTz.getOffset(now.getTime());

        int gmtMinutes = (int) (gmtOffsetInMillis / (1000 * 60));

        gmtMin = gmtMinutes;
        minutes = gmtMin-localMin;

        timezoneOffsetDiff = minutes;
        utcOffset = gmtMin;

        WifiManager wm = (WifiManager) requireContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String ip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
        ipAddress = ip;
        // When Call_Back_Preference_Payment is "YES" the checkout button starts hidden; the same
        // check runs again when the form is submitted.
        if(prefs.getString("Call_Back_Preference_Payment", "").equals("YES")){
            checkoutButton.setVisibility(View.GONE);
        } else {
            checkoutButton.setVisibility(View.VISIBLE);
        }
        cardNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Acts only on changes starting at position 0: a lone "5" shows the Mastercard
                // icon and hides Visa, a lone "4" shows Visa and hides Mastercard, and any other
                // text hides both. Digits typed later leave the icons as they are.
                if (start == 0) {
                    if(s.toString().equals("5")){
                        masterCardIcon.setVisibility(View.VISIBLE);
                    }
                    else if(s.toString().equals("4")){
                        masterCardIcon.setVisibility(View.GONE);
                        visaIcon.setVisibility(View.VISIBLE);
                        // The return skips the line below that would hide Visa.
                        return;
                    }
                    else{
                        masterCardIcon.setVisibility(View.GONE);
                    }
                    visaIcon.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });

        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

        // Any key event with code 67, down or up, empties the whole expiry field; returning false
        // still passes the event on to default handling.
        expiryInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(keyCode == 67){
                    expiryInput.setText("");
                }
                return false;
            }
        });

        expiryInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // After the second character a slash is appended and the cursor moved past it,
                // e.g. "1" then "12" becomes "12/". The setText call fires this watcher again with
                // length 3, so it does not loop; a full entry looks like "12/25".
                if (s.length() == 2) {
                    expiryInput.setText(expiryInput.getText().toString() + "/");
                    expiryInput.setSelection(3);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });

        // While the card form is open (hint "ADD CARD") back closes it and returns to the options;
        // otherwise it pops the parent fragment manager's back stack, and does nothing when that
        // stack is empty.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkoutButton.getHint().equals("ADD CARD")){
                    setViewVisibility(cardDetailsLayout,View.GONE);
                    setViewVisibility(initialLayout, View.VISIBLE);
                    checkoutButton.setHint("CONTINUE");
                }
                else{
                    FragmentManager fm = getFragmentManager();
                    if (fm.getBackStackEntryCount() > 0) {
                        Log.i("ViewPager_Activity", "popping backstack");
                        fm.popBackStack();
                    } else {
                        Log.i("ViewPager_Activity", "nothing on backstack, calling super");

                    }
                }
            }
        });

        backText = rootView.findViewById(R.id.backtext);
        // Same behaviour as the back arrow, for the text beside it.
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkoutButton.getHint().equals("ADD CARD")){
                    setViewVisibility(cardDetailsLayout,View.GONE);
                    setViewVisibility(initialLayout, View.VISIBLE);
                    checkoutButton.setHint("CONTINUE");
                }
                else{
                    FragmentManager fm = getFragmentManager();
                    if (fm.getBackStackEntryCount() > 0) {
                        Log.i("ViewPager_Activity", "popping backstack");
                        fm.popBackStack();
                    } else {
                        Log.i("ViewPager_Activity", "nothing on backstack, calling super");

                    }
                }
            }
        });

        // Both options start unselected; loadSavedCards later clicks the stored one.
        cardSelectedIcon.setBackgroundResource(R.drawable.notokgold);
        cashSelectedIcon.setBackgroundResource(R.drawable.notokgold);


        // Selecting cash on delivery clears every saved card's default flag so no card stays
        // marked default, and stores the choice for loadSavedCards to restore on the next visit.
        cashOnDeliveryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paymentMethod = "Cash";
                cashSelectedIcon.setBackgroundResource(R.drawable.tickgreen);
                cardSelectedIcon.setBackgroundResource(R.drawable.notokgold);
                checkoutButton.setHint("CONTINUE");
                if (cardAdapter != null && cardAdapter.savedCards.size() > 0) {
                    for (int i = 0; i < cardAdapter.savedCards.size(); i++) {
                        if (cardAdapter.savedCards.get(i).getIsDefault().equals("true")) {
                            cardAdapter.savedCards.get(i).setIsDefault("false");
                        }
                    }
                    cardAdapter.notifyDataSetChanged();
                }

                SharedPreferences.Editor editor = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit();
                editor.putString("PAYMENT_DEFAULT", "Cash_on_delivery");
                editor.apply();
                editor.commit();
            }
        });

        // Same as the cash row but for card on delivery; both persist PAYMENT_DEFAULT.
        cardOnDeliveryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paymentMethod = "Card";
                cashSelectedIcon.setBackgroundResource(R.drawable.notokgold);
                cardSelectedIcon.setBackgroundResource(R.drawable.tickgreen);
                checkoutButton.setHint("CONTINUE");
                if (cardAdapter != null && cardAdapter.savedCards.size() > 0) {
                    for (int i = 0; i < cardAdapter.savedCards.size(); i++) {
                        if (cardAdapter.savedCards.get(i).getIsDefault().equals("true")) {
                            cardAdapter.savedCards.get(i).setIsDefault("false");
                        }
                    }
                    cardAdapter.notifyDataSetChanged();
                }

                SharedPreferences.Editor editor = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit();
                editor.putString("PAYMENT_DEFAULT", "Card_on_delivery");
                editor.apply();
                editor.commit();
            }
        });

        // Opens an empty new-card form: clears any selection and saved-card default, empties the
        // inputs and sets the hint to "ADD CARD" so the checkout button submits the form. The
        // button is made visible here even when the callback preference hid it.
        payNowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cardAdapter != null && cardAdapter.savedCards.size() > 0) {
                    for (int i = 0; i < cardAdapter.savedCards.size(); i++) {
                        if (cardAdapter.savedCards.get(i).getIsDefault().equals("true")) {
                            cardAdapter.savedCards.get(i).setIsDefault("false");
                        }
                    }
                    cardAdapter.notifyDataSetChanged();
                }
                paymentMethod = "";
                cardNameInput.setText("");
                cardNumberInput.setText("");
                expiryInput.setText("");
                expiryInput.setText("");
                cvvInput.setText("");
                cashSelectedIcon.setBackgroundResource(R.drawable.notokgold);
                cardSelectedIcon.setBackgroundResource(R.drawable.notokgold);
                setViewVisibility(cardDetailsLayout,View.VISIBLE);
                setViewVisibility(initialLayout, View.GONE);
                checkoutButton.setVisibility(View.VISIBLE);
                checkoutButton.setHint("ADD CARD");
            }
        });

        // Starts in option-list mode.
        checkoutButton.setHint("CONTINUE");
        checkoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In form mode the click validates the form and starts the add-card chain; in any
                // other mode it goes to order review once a method is chosen.
                if(checkoutButton.getHint().equals("ADD CARD")) {
                    if (!validateCardFields()) {
                        return;
                    }
                    else {
                        if(prefs.getString("Call_Back_Preference_Payment", "").equals("YES")){
                            checkoutButton.setVisibility(View.GONE);
                        } else {
                            checkoutButton.setVisibility(View.VISIBLE);
                        }

                        // Captured into statics now because the chain reaches updateCardDetails
                        // only after the session request returns; e.g. "12/25" gives month "12"
                        // and year "25".
                        cardName = cardNameInput.getText().toString();
                        cardNumber = cardNumberInput.getText().toString();
                        expiryMonth = expiryInput.getText().toString().substring(0, 2);
                        expiryYear = expiryInput.getText().toString().substring(expiryInput.getText().toString().length() - 2);
                        cardCvv = cvvInput.getText().toString();

                        // The dialog shown here is dismissed by requestCardSession's callbacks.
                        if(isNetworkAvailable()){
                            progressDialog = new ProgressDialog(activity);
                            progressDialog.setTitle("Adding new card");
                            progressDialog.setMessage("Please stay with us...");
                            progressDialog.setCancelable(false);
                            progressDialog.setCanceledOnTouchOutside(false);
                            progressDialog.show();
                            requestCardSession();
                        }
                        else {
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    Animation slideUpAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                                    ViewPager_Activity.alertLayout.startAnimation(slideUpAnimation);
                                    ViewPager_Activity.alertSubText.setText("No internet connection");
                                    ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            if(ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                Animation slideDownAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                                ViewPager_Activity.alertLayout.startAnimation(slideDownAnimation);
                                                ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                            }
                                        }
                                    }, 2000);
                                }
                            });
                        }
                    }
                }
                else {
                    // A chosen method moves on to ReviewOrderFragment;
                    // Call_Back_Preference_Substitute is cleared first.
                    if(!paymentMethod.equals("")){
                        SharedPreferences.Editor editor = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit();
                        editor.putString("Call_Back_Preference_Substitute","");
                        editor.commit();
                        // Blank fields leave the earlier static values in place.
                        if(!changeInput.getText().toString().equals(""))
                            changeAmount = changeInput.getText().toString();
                        if(!noteInput.getText().toString().equals(""))
                            userNote = noteInput.getText().toString();
                        AppCompatActivity cx = (AppCompatActivity) getActivity();
                        ReviewOrderFragment someFragment = new ReviewOrderFragment();
                        // Replacing the fragment in frame_container and adding to the back stack
                        // lets back return to this screen.
                        FragmentTransaction transaction = cx.getSupportFragmentManager().beginTransaction(); // begin of transaction
                        transaction.replace(R.id.frame_container, someFragment, "PaybyCashorCard_Fragment");
                        transaction.addToBackStack("ReviewOrder_Fragment");
                        transaction.commit(); // commit
                    }
                    else{
                        // shake both payment options to draw attention to them
                        AnimationBuilder cardShake = ViewAnimator.animate(cardOnDeliveryLayout);
                        // Both the card-on-delivery and new-card rows shake for 300 ms while the
                        // banner asks for a choice.
                        cardShake.shake();
                        ViewAnimator cardAnimator = cardShake.accelerate();
                        cardAnimator.duration(300L);
                        cardAnimator.start();
                        AnimationBuilder payNowShake = ViewAnimator.animate(payNowLayout);
                        payNowShake.shake();
                        ViewAnimator payNowAnimator = payNowShake.accelerate();
                        payNowAnimator.duration(300L);
                        payNowAnimator.start();

                        activity.findViewById(android.R.id.content);
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                Animation slideUpAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                                ViewPager_Activity.alertLayout.startAnimation(slideUpAnimation);
                                ViewPager_Activity.alertSubText.setText("Please select an option to proceed");
                                ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        if(ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                            Animation slideDownAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                            ViewPager_Activity.alertLayout.startAnimation(slideDownAnimation);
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

        // Saved cards load only when a network is connected; otherwise only the banner shows and
        // the options stay unselected.
        if(isNetworkAvailable()){
            loadSavedCards();
        }
        else {
            activity.findViewById(android.R.id.content);
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Animation slideUpAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                    ViewPager_Activity.alertLayout.startAnimation(slideUpAnimation);
                    ViewPager_Activity.alertSubText.setText("No internet connection");
                    ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if(ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                Animation slideDownAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                ViewPager_Activity.alertLayout.startAnimation(slideDownAnimation);
                                ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                            }
                        }
                    }, 2000);
                }
            });
        }
        return rootView;
    }


    /**
     * Intercepts every navigation in the web view and always returns true, loading other URLs
     * itself with loadUrl so they stay in this view. The in-app redirects are matched by substring
     * in order: the ACS result redirect is ignored, "processing" makes the card default, "failed"
     * returns to the options with an error. Runs on the UI thread, so views are changed directly.
     */
    public class ThreeDsWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {



            if (url.contains("shopapp://3dsecure?acsResult=")){
                // ACS result redirects are neither loaded nor handled
            }
            else if (url.contains("shopapp://3dsecure?status=processing")) {
                // setDefaultCard dismisses this dialog when its request finishes.
                if(isNetworkAvailable()){
                    progressDialog = new ProgressDialog(activity);
                    progressDialog.setTitle("Adding new card");
                    progressDialog.setMessage("finishing the process...");
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                    setDefaultCard();
                }
                else{
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            Animation slideUpAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(slideUpAnimation);
                            ViewPager_Activity.alertSubText.setText("No internet connection");
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    if(ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation slideDownAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(slideDownAnimation);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);
                        }
                    });
                }
            }
            else if (url.contains("shopapp://3dsecure?status=failed")){
                // A failed authentication leaves no method selected and shows the option list
                // again.
                setViewVisibility(cardDetailsLayout,View.GONE);
                setViewVisibility(webView,View.GONE);
                checkoutButton.setHint("CONTINUE");
                setViewVisibility(initialLayout, View.VISIBLE);
                paymentMethod = "";


                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                builder.setTitle("Error while adding card");
                builder.setMessage("Card Authentication Failed");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }

            else {
                view.loadUrl(url);
            }
            return true;
        }
    }


    /**
     * Handles the toolbar home button like the back arrow, without the form check; other items are
     * left unhandled by returning false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
        {
            FragmentManager fm = getFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                Log.i("MainActivity", "popping backstack");
                fm.popBackStack();
            } else {
                Log.i("MainActivity", "nothing on backstack, calling super");

            }
            return true;
        }
        return false;
    }

    /**
     * Builds an 8-character id from the first group of a random UUID, e.g. "3f2a9c1e-..." gives
     * "3f2a9c1e", and starts initCardSession with it; any exception from starting the request is
     * printed and swallowed.
     */
    void createSessionId() {

        UUID uuid = UUID.randomUUID();
        String myRandom = uuid.toString();
        String sessionId = myRandom.substring(0, myRandom.indexOf('-'));

        try {

            initCardSession(sessionId);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Last error text from an init or add-card response whose status was not "proceed".
     */
    String errorMessage;

    /**
     * Final step, after the authentication page redirects with status processing: POSTs the
     * session id with is_default. On success it empties the form and calls loadSavedCards, which
     * reloads the list and restores the stored choice; on failure it shows the error dialog.
     */
    public void setDefaultCard() {
        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);


        HttpUrl urlBuilder =
                HttpUrl.get(ApiUrls.DEFAULT_CARD_URL).newBuilder().build();

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.addInterceptor(chain -> {
            Request original = chain.request();
            // Customize the request
            Request.Builder requestBuilder = original.newBuilder();
            requestBuilder.method(original.method(),
                    original.body());
            requestBuilder.header("Authorization", "Token "+prefs.getString("TOKEN", "0"));
            Request request = requestBuilder.build();

            Response response = chain.proceed(request);

            return response;
        });

        clientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        clientBuilder.readTimeout(30, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(30, TimeUnit.SECONDS);
        OkHttpClient client = clientBuilder.build();

        JSONObject postData = new JSONObject();
        try {

            postData.put("payment_card_session_id", paymentSessionId);
            // The flag is sent as the string "true", not a JSON boolean.
            postData.put("is_default","true");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postData.toString());

        Request request = new Request.Builder()
                .url(urlBuilder)
                .post(requestBody)
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String dataBack = String.valueOf(e.getMessage());
                Log.w("failure Response", dataBack);
                dataBack.equals("Unable to resolve host \"www.grocer.example\": No address associated with hostname");
                // Network failure goes to the shared error path, which dismisses the processing
                // dialog.
                showAddCardError(dataBack);

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String dataBack = response.body().string();

                // Same handling as addCardToSession's server error, including the "Save" hint.
                if (!(response.code() == 200 || response.code() == 201)) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            progressDialog.dismiss();
                            setViewVisibility(cardDetailsLayout,View.GONE);
                            setViewVisibility(webView,View.GONE);
                            checkoutButton.setHint("Save");
                            setViewVisibility(initialLayout, View.VISIBLE);
                            paymentMethod = "";

                            new AlertDialog.Builder(activity).setTitle("Error while adding card")
                                    .setMessage(dataBack).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                        }
                    });


                } else {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            cardNameInput.setText("");
                            cardNumberInput.setText("");
                            expiryInput.setText("");
                            expiryInput.setText("");
                            cvvInput.setText("");

                            // The reload shows its own loading dialog; progressDialog is still the
                            // one from the processing redirect.
                            loadSavedCards();

                            progressDialog.dismiss();
                        }
                    });
                }
            }


        });
    }

    /**
     * Third step, run after the gateway accepted the card details: POSTs the session id to
     * initialise the card. A "proceed" status continues to addCardToSession; any other status, a
     * missing field, a server error or a network failure shows the error dialog.
     */
    public void initCardSession(String ss) {

        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle("Adding new card");
        progressDialog.setMessage("inititalizing card details...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        HttpUrl urlBuilder =
                HttpUrl.get(ApiUrls.INIT_CARD_URL).newBuilder().build();

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.addInterceptor(chain -> {
            Request original = chain.request();
            // Customize the request
            Request.Builder requestBuilder = original.newBuilder();
            requestBuilder.method(original.method(),
                    original.body());
            requestBuilder.header("Authorization", "Token "+prefs.getString("TOKEN", "0"));
            Request request = requestBuilder.build();

            Response response = chain.proceed(request);

            return response;
        });
        clientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        clientBuilder.readTimeout(30, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(30, TimeUnit.SECONDS);
        OkHttpClient client = clientBuilder.build();

        JSONObject postData = new JSONObject();
        try {
            postData.put("payment_card_session_id",paymentSessionId);

        } catch (JSONException e) {
            Log.e("", "error in getting response get request with query string okhttp"); }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postData.toString());

        Request request = new Request.Builder()
                .url(urlBuilder)
                .post(requestBody)
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .build();



        // Callbacks follow the same pattern as addCardToSession, with addCardToSession as the next
        // step.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                String dataBack = String.valueOf(e.getMessage());
                Log.w("failure Response", dataBack);
                dataBack.equals("Unable to resolve host \"www.market.example\": No address associated with hostname");
                showAddCardError(dataBack);
            }

            @Override
            @SuppressLint("JavascriptInterface")
            public void onResponse(Call call, final Response response) throws IOException {
                String dataBack = response.body().string();
                if (!(response.code() == 200 || response.code() == 201 )) {
                    progressDialog.dismiss();
                    activity.runOnUiThread(new Runnable() {
                        public void run() {

                            progressDialog.dismiss();
                            setViewVisibility(cardDetailsLayout,View.GONE);
                            setViewVisibility(webView,View.GONE);
                            setViewVisibility(initialLayout, View.VISIBLE);
                            checkoutButton.setHint("Save");
                            paymentMethod = "";

                            new AlertDialog.Builder(activity).setTitle("Error while adding card")
                                    .setMessage(dataBack).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                        }
                    });

                } else {
                    try {
                        JSONObject obj = new JSONObject(dataBack);
                        String httpResponse = null;
                        // Any status other than "proceed" stores the server's error text, shows it
                        // and stops the chain.
                        if (obj.getString("status").equals("proceed")) {
                            httpResponse = "PROCEED";

                        } else {
                            errorMessage = obj.getString("error");
                            httpResponse = "DO_NOT_PROCEED";
                            showAddCardError(errorMessage);

                        }
                        // This step's dialog is dismissed before addCardToSession replaces the
                        // static field; in the other order the new dialog would be dismissed and
                        // this one would stay on screen.
                        if (!"DO_NOT_PROCEED".equalsIgnoreCase(httpResponse))
                            activity.runOnUiThread(new Runnable() {
                            public void run() {

                                progressDialog.dismiss();
                                try {
                                    addCardToSession(paymentSessionId);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                        });
                    } catch (final JSONException e) {
                        // Malformed JSON or a missing status shows the raw body.
                        Log.e("", "error in getting response get request with query string okhttp");
                        showAddCardError(dataBack); }
                }
            }


        });
    }



    /**
     * Shared error path for the chain: it posts to the UI thread, so worker-thread callers can
     * call it directly. It closes the current progress dialog, returns to the option list with no
     * method chosen and shows the message. The OK button has no listener; the dialog closes by
     * default.
     */
    private void showAddCardError(final String message) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                progressDialog.dismiss();
                setViewVisibility(cardDetailsLayout,View.GONE);
                setViewVisibility(webView,View.GONE);
                checkoutButton.setHint("CONTINUE");
                paymentMethod = "";
                setViewVisibility(initialLayout, View.VISIBLE);
                new AlertDialog.Builder(activity).setTitle("Error while adding card")
                        .setMessage(message).setPositiveButton("OK", null).show();
            }
        });
    }

    /**
     * Returns true when Wi-Fi or mobile data is connected, else falls back to whatever network is
     * active, and false when none is. It checks connection state only, not whether the server can
     * be reached.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnected();
    }

    /**
     * Receives the result of gateway.updateSession from updateCardDetails. Success closes the
     * update dialog and continues through createSessionId to initCardSession; an error returns to
     * the option list and shows the throwable's message.
     */
    class SessionUpdateCallback implements GatewayCallback {
        @Override
        public void onSuccess(GatewayMap result) {

            progressDialog.dismiss();
            createSessionId();



        }

        @Override
        public void onError(final Throwable throwable) {
            activity.runOnUiThread(new Runnable() {
                public void run() {

                    progressDialog.dismiss();
                    activity.runOnUiThread(new Runnable() {
                        public void run() {

                            progressDialog.dismiss();
                            setViewVisibility(cardDetailsLayout,View.GONE);
                            setViewVisibility(webView,View.GONE);
                            checkoutButton.setHint("CONTINUE");
                            paymentMethod = "";
                            setViewVisibility(initialLayout, View.VISIBLE);
                            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                            builder.setTitle("Error while adding card");
                            builder.setMessage(throwable.getMessage());
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.show();

                        }
                    });

                }
            });
        }
    }

    // Registered with the web view under the name HTMLOUT
    class HtmlOutBridge {
    }

    /**
     * Second step: shows a dialog, packs the card and device details into a GatewayMap and sends
     * them to the gateway session with updateSession; SessionUpdateCallback carries on from there.
     * It needs gateway, apiVersion and paymentSessionId from requestCardSession and the screen,
     * time-zone, browser and IP values from onCreateView.
     */
    void updateCardDetails(String name, String cardNo, String month, String year, String cvv) {

        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle("Adding new card");
        progressDialog.setMessage("updating card details...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        GatewayMap cardDetails = new GatewayMap();
        // GatewayMap treats the dots in these keys as nesting, so each value lands at that path in
        // the update request.
        cardDetails.set("sourceOfFunds.provided.card.nameOnCard", name);
        cardDetails.set("sourceOfFunds.provided.card.number", cardNo);
        cardDetails.set("sourceOfFunds.provided.card.securityCode", cvv);
        cardDetails.set("sourceOfFunds.provided.card.expiry.month", month);
        cardDetails.set("sourceOfFunds.provided.card.expiry.year", year);
        // Fixed browser details for the challenge: a full-screen window, a colour depth of 24 and
        // the en-US language.
        cardDetails.set("device.browserDetails.3DSecureChallengeWindowSize", "FULL_SCREEN");
        cardDetails.set("device.browserDetails.acceptHeaders", "application/json");
        cardDetails.set("device.browserDetails.colorDepth", "24");
        cardDetails.set("device.browserDetails.javaEnabled", "true");
        cardDetails.set("device.browserDetails.language", "en-US");
        // Screen size in pixels and the UTC-minus-local offset in minutes, e.g. -240 for UTC+4.
        cardDetails.set("device.browserDetails.screenHeight", screenHeight);
        cardDetails.set("device.browserDetails.screenWidth", screenWidth);
        cardDetails.set("device.browserDetails.timeZone", timezoneOffsetDiff);

        // browserName is the package name of the default http handler.
        cardDetails.set("device.browser",browserName);
        cardDetails.set("device.ipAddress", ipAddress);

        // The callback is a new SessionUpdateCallback per update, so each attempt reports through
        // its own instance.
        gateway.updateSession(paymentSessionId, apiVersion, cardDetails, new SessionUpdateCallback());
    }

}
