/*
 * Lists the user's saved payment cards and adds a new card through the Gateway SDK and a 3-D
 * Secure page. The checkout button's hint doubles as screen state: "Add Card" means the card form
 * is open, and the back, menu and checkout handlers branch on it. Adding a card chains
 * asynchronous calls, each started from the previous callback: requestPaymentSession,
 * updateCardDetails, GatewayCallback, createCardSession, verifyCard, then ThreeDsWebViewClient,
 * which calls setDefaultCard before loadSavedCards refreshes the list. Static fields carry card
 * input, session id and the current progress dialog between steps. Any response other than 200 or
 * 201 resets the screen to the list view with an alert.
 */
package app.recipes;

import JavaClasses.ApiUrls;
import JavaClasses.ProgressDialogHelper;
import JavaClasses.ScrollEdgeCheck;

import MasterCard.GatewayConfig;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;
import com.mastercard.gateway.android.sdk.Gateway;
import com.mastercard.gateway.android.sdk.GatewayMap;

import app.cart.SavedCardsAdapter;
import models.SavedCard;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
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

public class SavedCardsFragment extends Fragment implements ScrollEdgeCheck {

    /**
     * Holds the server's "error" text from the last rejected createCardSession or verifyCard
     * response; that same text is what showAddCardError displays.
     */
    String cardError;

    /**
     * Host activity, cast in onCreateView. Network callbacks run on OkHttp's thread and post their
     * UI work through its runOnUiThread; its static alertLayout and alertSubText form the slide-in
     * banner used for connection messages.
     */
    ViewPager_Activity parentActivity;

    /**
     * Brand badges that the card-number watcher shows or hides from the first digit typed.
     */
    ImageView masterCardImage, visaImage;

    EditText cardNameInput, cardNumberInput, expiryInput, cvvInput;

    /**
     * Rebuilt from savedCards each time loadSavedCards receives a non-empty list.
     */
    SavedCardsAdapter cardAdapter;
    Toolbar toolbar;
    AppCompatImageView menuButton;

    /**
     * Replaced with a new list on each successful fetch. It is filled on the OkHttp thread, and
     * the UI thread reads it only in the runnable posted after the loop has finished.
     */
    List<SavedCard> savedCards;

    TextView backText, checkoutButton;

    RecyclerView cardsRecycler;

    /**
     * Becomes "Online" when the card form opens and is reset to an empty string by the add-card
     * error paths. Being static, it outlives this fragment instance.
     */
    public static String paymentMethod = "";

    /**
     * initialLayout is the saved-cards view and cardDetailsLayout the new-card form; handlers fade
     * one in while fading the other out, so only one is on screen at a time.
     */
    LinearLayout initialLayout, cardDetailsLayout;

    /**
     * Tapping it clears and opens the card form.
     */
    public static LinearLayout payNowLayout;

    /**
     * Card input copied from the form when checkout is tapped. The values are read later, on the
     * UI thread, when the payment-session response arrives and updateCardDetails sends them to the
     * gateway.
     */
    public static String cardHolderName, cardNumber, expiryMonth, expiryYear, cardCvv;

    /**
     * Challenge page markup taken from verifyCard's "html" field and loaded into webView.
     */
    String threeDsHtml = null;

    /**
     * Shared by the add-card steps. Each step replaces it with a new non-cancelable dialog, and
     * dismiss calls close whichever one is current at that moment, so the order in which steps
     * create and dismiss it matters.
     */
    public static ProgressDialog progressDialog;

    /**
     * Used only by loadSavedCards, apart from progressDialog, so a refresh started from
     * setDefaultCard can show its own loader while the add-card dialog is closed.
     */
    private static ProgressDialogHelper loadingDialog;

    /**
     * Hosts the 3-D Secure challenge page; it is hidden again whenever the screen resets to the
     * list.
     */
    private WebView webView;

    /**
     * Session id from requestPaymentSession and the API version passed with it to
     * Gateway.updateSession. createCardSession, verifyCard and setDefaultCard all post this same
     * session id as payment_card_session_id.
     */
    public static String paymentSessionId, apiVersion;
    /**
     * Created anew for each session response and configured with the merchant id and, when the
     * stored value matches, a region.
     */
    Gateway gateway;


    /**
     * Holds the auth token under "TOKEN". The request interceptors read it when each call runs,
     * and send "0" when the key is absent.
     */
    SharedPreferences preferences;

    /**
     * Overwritten in onCreateView with the device's Wi-Fi address and sent to the gateway as
     * device.ipAddress.
     */
    String ipAddress = "1.2.3.4.5.6.7";

    /**
     * Package name of the app that resolves an http link, or "android" when nothing resolves; sent
     * as device.browser.
     */
    String browserName = "android";

    /**
     * Process-wide singleton fetched in the constructor; its recordPayment receives the stored
     * merchant URL each time a session response arrives.
     */
    MasterCard.PaymentSingleton gatewayConfig;

    /**
     * Device details for the payer-authentication fields in updateCardDetails. All of them are set
     * in onCreateView, so screenWidth's initial value only lasts until the view is built.
     */
    int screenHeight, utcOffset, timeZoneOffset, screenWidth = 200;
    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; this one
     * only fetches the payment singleton.
     */
    public SavedCardsFragment() {
        this.gatewayConfig = MasterCard.PaymentSingleton.getInstance();
        List<SavedCard> cards = new ArrayList<>();
    }

    /**
     * Fades a view in or out. Showing sets the view visible at once and raises alpha to 1; hiding
     * lowers alpha to 0 and applies the requested visibility, GONE or INVISIBLE, only when the
     * fade ends, so the fade is seen before the view leaves the layout.
     */
    public static void animateVisibility(View view, int visibility) {
        view.animate().cancel();
        // The view's animator keeps its listener between animations, so without clearing it a
        // fade-in would end by running the previous fade-out's listener and hiding the view again.
        view.animate().setListener(null);
        if (visibility == View.VISIBLE) {
            view.animate().alpha(1.0F).start();
            view.setVisibility(View.VISIBLE);
        } else {
            view.animate().setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(visibility);
                }
            }).alpha(0.0F).start();
        }
    }

    /**
     * Opting in to options-menu callbacks is what lets onOptionsItemSelected receive the toolbar's
     * home button.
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
     * Builds the screen: binds views, gathers the device details that updateCardDetails sends
     * later, attaches input and click handlers, then fetches the saved cards if any network is
     * connected. The layout is inflated without a parent and returned for the fragment to attach.
     */
    @SuppressLint("JavascriptInterface")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = getActivity().getLayoutInflater().inflate(R.layout.fragement_savedcards, null, false);

        parentActivity = (ViewPager_Activity) getActivity();

        webView = rootView.findViewById(R.id.webView);

        // Routes navigations of the challenge page through ThreeDsWebViewClient, where the
        // redirect status decides whether the card is saved or an error is shown.
        webView.setWebViewClient(new ThreeDsWebViewClient());
        // Lets the loaded challenge page run scripts and open windows on its own.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Exposes an HtmlOutputBridge to page scripts under the name HTMLOUT.
        webView.addJavascriptInterface(new HtmlOutputBridge(), "HTMLOUT");



        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);


        cardsRecycler = rootView.findViewById(R.id.recycler);
        cardsRecycler.setNestedScrollingEnabled(false);

        initialLayout = rootView.findViewById(R.id.initial_layout);

        initialLayout = rootView.findViewById(R.id.initial_layout);

        cardDetailsLayout = rootView.findViewById(R.id.carddetails_layout);

        payNowLayout = rootView.findViewById(R.id.paynow);

        LinearLayout cardsLayout = rootView.findViewById(R.id.card_layout);

        preferences = parentActivity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

        menuButton = rootView.findViewById(R.id.img_menu);

        checkoutButton = rootView.findViewById(R.id.checkout);

        masterCardImage = rootView.findViewById(R.id.cardviewmas);

        visaImage = rootView.findViewById(R.id.cardviewvisa);

        cardNameInput = rootView.findViewById(R.id.cardname);
        cardNumberInput = rootView.findViewById(R.id.card_no);
        expiryInput = rootView.findViewById(R.id.expiry);
        cvvInput = rootView.findViewById(R.id.card_cvv);

        // Screen size in physical pixels of the default display, sent as the browser screen height
        // and width.
        DisplayMetrics screens = new DisplayMetrics();
        parentActivity.getWindowManager().getDefaultDisplay().getMetrics(screens);
        screenHeight = screens.heightPixels;
        screenWidth = screens.widthPixels;


        // default the browser name to android
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        // MATCH_ALL widens the lookup to every handler of a bare http link; the resolved
        // activity's package name is then sent as the browser name.
        ResolveInfo resolveInfo = parentActivity.getPackageManager().resolveActivity(browserIntent, PackageManager.MATCH_ALL);
        browserName = resolveInfo != null ? resolveInfo.activityInfo.packageName : "android";

        // get timezone offset
        String timezoneId = TimeZone.getDefault().getID();
        Date now = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault()).getTime();
        SimpleDateFormat timezoneFormat = new SimpleDateFormat("Z");
        // Local offset from UTC in minutes at the current instant, so daylight saving is included:
        // 3,600,000 ms for UTC+1 becomes 60.
        timeZoneOffset = TimeZone.getDefault().getOffset(new Date().getTime()) / 1000 / 60;
        // UTC's own offset is always 0, so the next line simply negates the local offset.
        utcOffset = TimeZone.getTimeZone("UTC").getOffset(new Date().getTime()) / 1000 / 60;
        // Minutes to add to local time to reach UTC, positive west of UTC: UTC+05:30 gives 0 - 330
        // = -330, and UTC-05:00 gives 0 - (-300) = 300.
        timeZoneOffset = utcOffset - timeZoneOffset;

        // Wi-Fi IP address of the device
        ipAddress = Formatter.formatIpAddress(((WifiManager)requireContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getIpAddress());


        // Picks a brand badge from the card number's leading digit as the user types.
        cardNumberInput.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                // Acts only when the change begins at index 0 and the whole text is then a single
                // digit. "5" shows masterCardImage and hides visaImage, "4" shows visaImage and
                // hides masterCardImage, and any other text hides both. Later digits start past 0,
                // so typing "4111" keeps visaImage shown.
                if (start == 0) {
                    if (s.toString().equals("5")) {
                        masterCardImage.setVisibility(View.VISIBLE);
                    } else if (s.toString().equals("4")) {
                        masterCardImage.setVisibility(View.GONE);
                        visaImage.setVisibility(View.VISIBLE);
                        // Returning here skips the visaImage hide that follows.
                        return;
                    } else {
                        masterCardImage.setVisibility(View.GONE);
                    }
                    // Reached for "5" and for any other text, so visaImage is hidden in both
                    // cases.
                    visaImage.setVisibility(View.GONE);
                }

            }
        });


        preferences = parentActivity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);


        // Delete clears the whole expiry, so backspace removes the auto-inserted slash and the
        // digits together. Returning false lets the key event continue to the field as usual.
        expiryInput.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL)
                    expiryInput.setText("");
                return false;
            }
        });

        expiryInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                // When the text reaches two characters, a slash is appended and the cursor placed
                // after it: typing "0" then "8" yields "08/" with the cursor at 3. The setText
                // call re-enters this watcher with length 3, which does nothing, so it does not
                // loop; pasting "0827" at once skips length 2 and gets no slash.
                if (s.length() == 2) {
                    expiryInput.setText(expiryInput.getText().toString() + "/");
                    expiryInput.setSelection(3);
                }

            }
        });

        // In form mode it fades back to the saved-cards view and clears the hint, so the next tap
        // leaves the screen. Otherwise it pops the fragment back stack, and with nothing to pop it
        // only writes a log line.
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(checkoutButton.getHint().equals("Add Card")){
                    animateVisibility(cardDetailsLayout, View.GONE);
                    animateVisibility(initialLayout, View.VISIBLE);
                    animateVisibility(checkoutButton, View.GONE);
                    checkoutButton.setHint("");
                }else {
                    final FragmentManager fragmentManager = getFragmentManager();
                    if (fragmentManager.getBackStackEntryCount() > 0) {
                        Log.i(ViewPager_Activity.class.getSimpleName(), "popping backstack");
                        fragmentManager.popBackStack();
                    } else {
                        Log.i(ViewPager_Activity.class.getSimpleName(), "nothing on backstack, calling super");
                    }
                }
            }
        });


        backText = rootView.findViewById(R.id.backtext);

        // Same behaviour as the menu button.
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(checkoutButton.getHint().equals("Add Card")){
                    animateVisibility(cardDetailsLayout, View.GONE);
                    animateVisibility(initialLayout, View.VISIBLE);
                    animateVisibility(checkoutButton, View.GONE);
                    checkoutButton.setHint("");
                }else{
                    final FragmentManager fragmentManager = getFragmentManager();
                    if (fragmentManager.getBackStackEntryCount() > 0) {
                        Log.i(ViewPager_Activity.class.getSimpleName(), "popping backstack");
                        fragmentManager.popBackStack();
                    } else {
                        Log.i(ViewPager_Activity.class.getSimpleName(), "nothing on backstack, calling super");
                    }
                }
            }
        });

        // Opens an empty card form, records "Online" as paymentMethod and enters form mode by
        // setting the checkout hint to "Add Card".
        payNowLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cardNameInput.setText("");
                cardNumberInput.setText("");
                expiryInput.setText("");
                expiryInput.setText("");
                cvvInput.setText("");
                paymentMethod = "Online";
                animateVisibility(cardDetailsLayout, View.VISIBLE);
                animateVisibility(initialLayout, View.GONE);
                animateVisibility(checkoutButton, View.VISIBLE);
                checkoutButton.setHint("Add Card");
            }
        });

        // Acts only in form mode. Valid input is copied into the static card fields before the
        // request, because the session callback reads them from there later; the dialog shown here
        // stays up until requestPaymentSession's callback closes it.
        checkoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkoutButton.getHint().equals("Add Card")){

                    if(validateCardFields()){
                        cardHolderName = cardNameInput.getText().toString();
                        cardNumber = cardNumberInput.getText().toString();
                        // Validation guarantees at least five characters, so the first two are the
                        // month: "08/27" gives "08".
                        expiryMonth = expiryInput.getText().toString().substring(0,2);
                        // The last two characters are the year, whatever the length: "08/27" and
                        // "08/2027" both give "27".
                        expiryYear = expiryInput.getText().toString().substring(expiryInput.getText().toString().length() - 2);
                        cardCvv = cvvInput.getText().toString();

                        if (isNetworkAvailable()) {

                            try {
                                progressDialog = new
                                        ProgressDialog(parentActivity);
                                progressDialog.setTitle("Adding new card");
                                progressDialog.setMessage("Please stay with us...");
                                progressDialog.setCancelable(false);
                                progressDialog.setCanceledOnTouchOutside(false);
                                progressDialog.show();

                                requestPaymentSession();
                            }  catch (IOException e) {
                                // requestPaymentSession declares IOException, but network errors
                                // from the queued call arrive in its onFailure instead of here.
                                Log.e("", "error in getting response get request with query string okhttp");
                            }
                        } else {
                            // Without a network the banner slides up with the message and slides
                            // down after 2000 ms if still shown. No dialog opens and the form
                            // keeps its input, so the user can tap again.
                            View toastView = parentActivity.findViewById(android.R.id.content);
                            String snackbarText = "No internet connection";
                            parentActivity.runOnUiThread(new Runnable() {
                                public void run() {
                                    Animation animation = AnimationUtils.loadAnimation(parentActivity, R.anim.slide_up);
                                    ViewPager_Activity.alertLayout.startAnimation(animation);
                                    ViewPager_Activity.alertSubText.setText(snackbarText);
                                    ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                                    new Handler().postDelayed(
                                            new Runnable() {
                                                public void run() {
                                                    // Checks first because another path may already have
                                                    // hidden the banner, and sliding it down again would
                                                    // replay the animation.
                                                    if(ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE){
                                                        Animation animation = AnimationUtils.loadAnimation(parentActivity, R.anim.slide_down);
                                                        ViewPager_Activity.alertLayout.startAnimation(animation);
                                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                                    }
                                                }
                                            },
                                            2000
                                    );
                                }
                            });
                        }
                    }
                }
            }
        });

        // Fetches the saved cards as soon as the view is created, or shows the offline banner
        // instead.
        if (isNetworkAvailable()) {

            try {
                loadSavedCards();
            } catch (IOException e) {
                Log.e("", "error in getting response get request with query string okhttp");
            }
        } else {
            View toastView = parentActivity.findViewById(android.R.id.content);
            String snackbarText = "No internet connection";
            parentActivity.runOnUiThread(new Runnable() {
                public void run() {
                    Animation animation = AnimationUtils.loadAnimation(parentActivity, R.anim.slide_up);
                    ViewPager_Activity.alertLayout.startAnimation(animation);
                    ViewPager_Activity.alertSubText.setText(snackbarText);
                    ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    if(ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE){
                                        Animation animation = AnimationUtils.loadAnimation(parentActivity, R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(animation);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            },
                            2000
                    );
                }
            });
        }

        return rootView;
    }

    /**
     * Treats reaching the edge as a back tap: replays the menu button's click, so the form closes
     * or the back stack pops, and reports true.
     */
    @Override
    public boolean isAtEdge() {
        menuButton.performClick();
        return true;
    }

    /**
     * First add-card step: a GET to the payment-session endpoint with the auth token. On 200 or
     * 201 it configures the gateway from the response and passes the stored card fields to
     * updateCardDetails on the UI thread. The caller must already have shown progressDialog, which
     * each of the four outcomes here dismisses.
     */
    public void requestPaymentSession() throws IOException {

        // Refreshed here because the interceptor below reads the token through this field when the
        // call runs.
        preferences = this.getActivity().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

        final HttpUrl url = HttpUrl.get(ApiUrls.paymentSessionUrl).newBuilder().build();

        final OkHttpClient client = new OkHttpClient();

        final OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // Copies each request with an Authorization header of "Token " plus the stored token.
        // Because the token is read when the call runs, a token saved after the client is built is
        // still sent.
        clientBuilder.addInterceptor(chain -> {
            Request originalRequest = chain.request();

            Request.Builder requestBuilder = originalRequest.newBuilder();

            // Keeps the original method and body, so the same interceptor serves GET and POST
            // calls.
            requestBuilder.method(originalRequest.method(), originalRequest.body());
            requestBuilder.header("Authorization", "Token " + preferences.getString("TOKEN", "0"));

            Request request = requestBuilder.build();
            return chain.proceed(request);
        });



        // Each connect, read or write phase may wait up to 30 seconds before the call fails into
        // onFailure.
        clientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        clientBuilder.readTimeout(30, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(30, TimeUnit.SECONDS);

        final OkHttpClient client1 = clientBuilder.build();


        MediaType JSON
                = MediaType.parse("application/json; charset=utf-8");

        // No method or body is set on this builder, so OkHttp sends a GET.
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.header("Accept", "application/json");
        requestBuilder.header("Content-Type", "application/json");

        // enqueue runs the call off the UI thread, and both callbacks run there too, so every view
        // change below is posted through runOnUiThread.
        client1.newCall(requestBuilder.build()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be consumed only once, so it is read into a string first and that
                // text is reused for parsing or for the error dialog.
                String responseStr = response.body().string();
                // Only 200 and 201 count as success; any other status, such as 204 or 400, shows
                // the raw body as an error.
                if (response.code() == 200 || response.code() == 201) {
                    try {
                        // Parsing happens here so malformed text goes to showAddCardError with the
                        // raw body; the field lookups run later on the UI thread.
                        JSONObject jsonObject = new JSONObject(responseStr);
                        parentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                try {

                                    // configure the Gateway SDK
                                    String sessionId = jsonObject.getString("payment_gateway_session_id");
                                    // A missing key ends this step at the catch below, before
                                    // updateCardDetails is called.
                                    String merchantId = jsonObject.getString("payment_gateway_merchant_id");
                                    SharedPreferences.Editor editor = parentActivity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit();

                                    // Stores the merchant id in the app's gateway configuration;
                                    // the next lines read it back from there for the Gateway.
                                    GatewayConfig.MERCHANT_ID.setValue(parentActivity, merchantId);

                                    paymentSessionId = sessionId;
                                    // Passed with the session id to Gateway.updateSession.
                                    apiVersion = "66";
                                    gatewayConfig.recordPayment(GatewayConfig.MERCHANT_URL.getValue(parentActivity));

                                    // initialize the Gateway SDK
                                    gateway = new Gateway();
                                    gateway.setMerchantId(GatewayConfig.MERCHANT_ID.getValue(parentActivity));

                                    try {
                                        // valueOf needs the stored text to match a Region
                                        // constant's name exactly. A mismatch or null throws, the
                                        // exception is ignored, and the gateway keeps its current
                                        // region.
                                        Gateway.Region region =  Gateway.Region.valueOf(GatewayConfig.REGION.getValue(parentActivity));
                                        gateway.setRegion(region);
                                    } catch (Exception e) {
                                    }

                                    // update the session with the input from the card form
                                    updateCardDetails(cardHolderName, cardNumber, expiryMonth, expiryYear, cardCvv);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });


                    } catch (final JSONException e) {
                        Log.e("", "error in getting response get request with query string okhttp");
                        showAddCardError(responseStr);
                    }
                } else {
                    // Error status: closes the dialog, returns to the list view and shows the
                    // response body in an alert.
                    parentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            checkoutButton.setHint("CONTINUE");
                            animateVisibility(cardDetailsLayout, View.GONE);
                            animateVisibility(webView, View.GONE);
                            animateVisibility(checkoutButton, View.GONE);
                            animateVisibility(initialLayout, View.VISIBLE);
                            AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
                            builder.setTitle("Error while adding card");
                            builder.setMessage(responseStr);
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                            builder.show();

                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // String.valueOf turns a null message into the text "null", so the comparison
                // below cannot throw.
                String mMessage = String.valueOf(e.getMessage());
                Log.w("failure Response", mMessage);
                final String newResponse = mMessage;
                View toastView = parentActivity.findViewById(android.R.id.content);
                String snackbarText = newResponse;
                // Only this one exact unresolved-host message is replaced with friendlier text;
                // every other message is shown as it came.
                if(newResponse.equals("Unable to resolve host \"www.store-one.example\": No address associated with hostname")){
                    snackbarText = "Check your internet connection";
                }
                String finalSnackbarText = snackbarText;
                parentActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        Animation animation = AnimationUtils.loadAnimation(parentActivity, R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(animation);
                        progressDialog.dismiss();
                        // Square brackets, parentheses and braces are stripped before display:
                        // "timeout (30s)" becomes "timeout 30s".
                        ViewPager_Activity.alertSubText.setText(finalSnackbarText.replaceAll("[\\[\\](){}]",""));
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        // The banner slides down after 2000 ms if nothing has hidden it by then.
                        new Handler().postDelayed(
                                new Runnable() {
                                    public void run() {
                                        if(ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE){
                                            Animation animation = AnimationUtils.loadAnimation(parentActivity, R.anim.slide_down);
                                            ViewPager_Activity.alertLayout.startAnimation(animation);
                                            ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                        }
                                    }
                                },
                                2000
                        );
                    }
                });
            }
        });
    }


    /**
     * GETs the saved cards with the auth token and fills the list. A non-empty result shows the
     * list view with a fresh adapter, an empty one hides the list, and an error status resets the
     * screen and shows the body in an alert.
     */
    public void loadSavedCards() throws IOException {

        // A new helper is made on each call, and the callbacks below dismiss this one through the
        // static field.
        loadingDialog = new ProgressDialogHelper();
        loadingDialog.showProgressWithMessage(parentActivity, "");

        preferences = this.getActivity().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

        final HttpUrl url = HttpUrl.get(ApiUrls.savedCardsUrl).newBuilder().build();

        final OkHttpClient client = new OkHttpClient();

        final OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.addInterceptor(chain -> {
            Request originalRequest = chain.request();

            Request.Builder requestBuilder = originalRequest.newBuilder();

            requestBuilder.method(originalRequest.method(), originalRequest.body());
            requestBuilder.header("Authorization", "Token " + preferences.getString("TOKEN", "0"));

            Request request = requestBuilder.build();
            return chain.proceed(request);
        });



        clientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        clientBuilder.readTimeout(30, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(30, TimeUnit.SECONDS);

        final OkHttpClient client1 = clientBuilder.build();


        MediaType JSON
                = MediaType.parse("application/json; charset=utf-8");

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.header("Accept", "application/json");
        requestBuilder.header("Content-Type", "application/json");

        client1.newCall(requestBuilder.build()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                if (response.code() == 200 || response.code() == 201) {

                    // A fresh list for each response, so a refresh replaces the old cards instead
                    // of appending to them.
                    savedCards = new ArrayList<>();

                    try {
                        JSONArray jsonArray = new JSONArray(responseStr);
                        // Each entry must have id, brand, last_digits and status. One missing key
                        // throws JSONException, so the whole list is dropped, a log line is
                        // written and the loading dialog is closed.
                        for(int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            SavedCard cardObj = new SavedCard();
                            cardObj.setId(jsonObject.getString("id"));
                            cardObj.setBrand(jsonObject.getString("brand"));
                            cardObj.setLastDigits(jsonObject.getString("last_digits"));
                            cardObj.setStatus(jsonObject.getString("status"));
                            // Every card starts unselected; the adapter receives the flag as a
                            // string.
                            cardObj.setSelected("false");
                            savedCards.add(cardObj);
                        }

                        parentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {


                                loadingDialog.getDialog().dismiss();
                                // A non-empty list ends form mode and shows the list view; an
                                // empty one only hides the list.
                                if(savedCards.size() > 0) {
                                    // Any hint other than "Add Card" makes back and menu leave the
                                    // screen instead of closing a form.
                                    checkoutButton.setHint("CONTINUE");
                                    animateVisibility(cardDetailsLayout, View.GONE);
                                    animateVisibility(webView, View.GONE);
                                    animateVisibility(checkoutButton, View.GONE);
                                    animateVisibility(initialLayout, View.VISIBLE);
                                    cardsRecycler.setVisibility(View.VISIBLE);
                                    cardAdapter = new SavedCardsAdapter(savedCards, parentActivity);
                                    cardsRecycler.setAdapter(cardAdapter);
                                    // A new layout manager and adapter are set on each load, so
                                    // the list always reflects the latest response.
                                    cardsRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                                    DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(cardsRecycler.getContext(),
                                            LinearLayoutManager.VERTICAL);
                                    // Two equal color stops make a flat band, and the 20-pixel
                                    // height sets the gap between rows.
                                    GradientDrawable divider = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xf7f7f7f7, 0xf7f7f7f7});
                                    divider.setSize(0, 20);
                                    dividerItemDecoration.setDrawable(divider);
                                    // Checked so repeated loads, such as the one after
                                    // setDefaultCard, do not stack extra dividers.
                                    if (cardsRecycler.getItemDecorationCount() == 0)
                                        cardsRecycler.addItemDecoration(dividerItemDecoration);
                                }else{
                                    cardsRecycler.setVisibility(View.GONE);
                                }
                            }
                        });
                    }catch(final JSONException e){
                        // Malformed data only closes the loader; the list keeps whatever it showed
                        // before.
                        Log.e("", "error in getting response get request with query string okhttp");
                        parentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.getDialog().dismiss();
                            }
                        });
                    }
                }else {
                    parentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.getDialog().dismiss();
                            // Any hint other than "Add Card" makes back and menu leave the screen
                            // instead of closing a form.
                            checkoutButton.setHint("Add");
                            animateVisibility(cardDetailsLayout, View.GONE);
                            animateVisibility(webView, View.GONE);
                            animateVisibility(checkoutButton, View.GONE);
                            animateVisibility(initialLayout, View.VISIBLE);

                            AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
                            builder.setTitle("Error on fetching cards");
                            builder.setMessage(responseStr);
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                            builder.show();

                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                String mMessage = String.valueOf(e.getMessage());
                // Closes the loader at once; the banner is then posted to the UI thread.
                loadingDialog.getDialog().dismiss();
                Log.w("failure Response", mMessage);
                final String newResponse = mMessage;
                View toastView = parentActivity.findViewById(android.R.id.content);
                String snackbarText = newResponse;
                if(newResponse.equals("Unable to resolve host \"www.store-one.example\": No address associated with hostname")){
                    snackbarText = "Check your internet connection";
                }
                String finalSnackbarText = snackbarText;
                parentActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        Animation animation = AnimationUtils.loadAnimation(parentActivity, R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(animation);
                        ViewPager_Activity.alertSubText.setText(finalSnackbarText.replaceAll("[\\[\\](){}]",""));
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(
                                new Runnable() {
                                    public void run() {
                                        if(ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE){
                                            Animation animation = AnimationUtils.loadAnimation(parentActivity, R.anim.slide_down);
                                            ViewPager_Activity.alertLayout.startAnimation(animation);
                                            ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                        }
                                    }
                                },
                                2000
                        );
                    }
                });
            }
        });
    }

    /**
     * Fourth add-card step: posts the session id to the verify endpoint. When the server answers
     * "proceed" with an "html" page, that page is shown in webView for the 3-D Secure challenge,
     * and redirects from it are handled by ThreeDsWebViewClient.
     */
    public void verifyCard(String paymentId) {
        progressDialog = new
                ProgressDialog(parentActivity);
        progressDialog.setTitle("Adding new card");
        progressDialog.setMessage("validating card details...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();


        // Each call builds its own client with the same token interceptor and timeouts as
        // requestPaymentSession.
        final HttpUrl url = HttpUrl.get(ApiUrls.verifyCardUrl).newBuilder().build();

        final OkHttpClient client = new OkHttpClient();

        final OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.addInterceptor(chain -> {
            Request originalRequest = chain.request();

            Request.Builder requestBuilder = originalRequest.newBuilder();

            requestBuilder.method(originalRequest.method(), originalRequest.body());

            requestBuilder.header("Authorization", "Token " + preferences.getString("TOKEN", "0"));

            Request request = requestBuilder.build();
            return chain.proceed(request);
        });



        clientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        clientBuilder.readTimeout(30, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(30, TimeUnit.SECONDS);

        final OkHttpClient client1 = clientBuilder.build();

        JSONObject jsonobj = new JSONObject();

        Hashtable<String, String> nameValuePairs = new Hashtable<>();

        try {
            jsonobj.put("payment_card_session_id", paymentSessionId);
        } catch (JSONException e) {
            Log.e("", "error in getting response get request with query string okhttp");
        }

        // BODY
        MediaType JSON
                = MediaType.parse("application/json; charset=utf-8");

        // The body is a one-key JSON object carrying payment_card_session_id.
        RequestBody body = RequestBody.create(JSON, jsonobj.toString());

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.post(body);
        requestBuilder.header("Accept", "application/json");
        requestBuilder.header("Content-Type", "application/json");

        client1.newCall(requestBuilder.build()).enqueue(new Callback() {
            @Override
            @SuppressLint("JavascriptInterface")
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                if (response.code() == 200 || response.code() == 201) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseStr);
                        // Any status other than "proceed" maps to DO_NOT_PROCEED. In that case the
                        // server's error text is kept in cardError and shown, and no page is loaded.
                        String threeDsEnrollmentStatus = jsonObject.getString("status").equals("proceed") ? "PROCEED" : "DO_NOT_PROCEED";
                        if(!"DO_NOT_PROCEED".equalsIgnoreCase(threeDsEnrollmentStatus)) {
                            threeDsHtml = jsonObject.getString("html");

                            // perform 3DS authentication
                            if (threeDsHtml != null) {
                                if (threeDsHtml != null) {
                                    parentActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressDialog.dismiss();
                                            animateVisibility(webView, View.VISIBLE);
                                            // Shown on the UI thread after the dialog closes; the
                                            // page is loaded from the string as UTF-8 HTML.
                                            webView.loadDataWithBaseURL(null, threeDsHtml, "text/html", "utf-8", null);
                                        }
                                    });
                                }
                            }
                        }else{
                            cardError = jsonObject.getString("error");
                            showAddCardError(cardError);
                        }
                    } catch (final JSONException e) {
                        Log.e("", "error in getting response get request with query string okhttp");
                        // Malformed JSON, or a missing "status", "html" or "error" key, lands here
                        // and shows the raw body.
                        showAddCardError(responseStr);
                    }
                }else {
                    progressDialog.dismiss();
                    parentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            animateVisibility(cardDetailsLayout, View.GONE);
                            animateVisibility(webView, View.GONE);
                            animateVisibility(initialLayout, View.VISIBLE);
                            checkoutButton.setHint("CONTINUE");
                            // The error status also clears paymentMethod and ends form mode, so
                            // back and menu then leave the screen.
                            paymentMethod = "";
                            AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
                            builder.setTitle("Error while adding card");
                            builder.setMessage(responseStr);
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                            builder.show();

                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                String mMessage = String.valueOf(e.getMessage());
                Log.w("failure Response", mMessage);
                final String newResponse = mMessage;
                String snackbarText = newResponse;
                // Same substitution as the other failure handlers, matched against its own
                // unresolved-host message.
                if (newResponse.equals("Unable to resolve host \"www.store-two.example\": No address associated with hostname")) {
                    snackbarText = "Check your internet connection";
                }
                // showAddCardError posts its work to the UI thread itself, so it can be called
                // from this callback.
                showAddCardError(snackbarText);
            }
        });
    }


    /**
     * The home button pops the fragment back stack when it has entries and is consumed either way;
     * other items return false so other handlers may take them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                final FragmentManager fragmentManager = getFragmentManager();
                if (fragmentManager.getBackStackEntryCount() > 0) {
                    Log.i("MainActivity", "popping backstack");
                    fragmentManager.popBackStack();
                } else {
                    Log.i("MainActivity", "nothing on backstack, calling super");
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Takes the first hyphen-separated group of a random UUID, always 8 hex characters:
     * "3f2a9c1e-7b4d-..." gives "3f2a9c1e". Any exception from createCardSession is printed rather
     * than thrown.
     */
    void initCardSession() {
        String sessionId = UUID.randomUUID().toString();
        sessionId = sessionId.substring(0, sessionId.indexOf('-'));
        try {
            createCardSession(sessionId);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the outcome of the 3-D Secure page from the URLs it navigates to: a processing status
     * saves the card, a failed status shows an alert, and other pages load normally.
     */
    public class ThreeDsWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Redirects carrying acsResult= are swallowed: nothing is loaded and no action is
            // taken.
            if (!url.contains("choithramsapp://3dsecure?acsResult=")){
                // Processing means the challenge passed, so the card is saved as the default while
                // a new dialog is shown.
                if(url.contains("choithramsapp://3dsecure?status=processing")){
                    if (isNetworkAvailable()) {

                        try {
                            progressDialog = new
                                    ProgressDialog(parentActivity);
                            progressDialog.setTitle("Adding new card");
                            progressDialog.setMessage("finishing the process...");
                            progressDialog.setCancelable(false);
                            progressDialog.setCanceledOnTouchOutside(false);
                            progressDialog.show();

                            // The dialog opened above is closed by setDefaultCard's callbacks.
                            setDefaultCard();

                        } catch (IOException e) {
                            Log.e("", "error in getting response get request with query string okhttp");
                        }

                    } else {
                        String snackbarText = "No internet connection";
                        parentActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                Animation animation = AnimationUtils.loadAnimation(parentActivity, R.anim.slide_up);
                                ViewPager_Activity.alertLayout.startAnimation(animation);
                                ViewPager_Activity.alertSubText.setText(snackbarText);
                                ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                                new Handler().postDelayed(
                                        new Runnable() {
                                            public void run() {
                                                if(ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE){
                                                    Animation animation = AnimationUtils.loadAnimation(parentActivity, R.anim.slide_down);
                                                    ViewPager_Activity.alertLayout.startAnimation(animation);
                                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                                }
                                            }
                                        },
                                        2000
                                );
                            }
                        });
                    }
                }else if(url.contains("choithramsapp://3dsecure?status=failed")) {
                    // Failed authentication returns to the list view, clears paymentMethod and
                    // ends form mode before the alert.
                    animateVisibility(cardDetailsLayout, View.GONE);
                    animateVisibility(webView, View.GONE);
                    checkoutButton.setHint("CONTINUE");
                    animateVisibility(initialLayout, View.VISIBLE);
                    paymentMethod = "";
                    AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
                    builder.setTitle("Error while adding card");
                    builder.setMessage("Card Authentication Failed");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }else{
                    // Any other URL is loaded into the same view by hand, because returning true
                    // below cancels the WebView's own navigation.
                    view.loadUrl(url);
                }
            }
            // Always true, so the WebView never navigates on its own.
            return true;
        }
    }

    /**
     * Last add-card step: posts the session id with is_default to the save endpoint. On success
     * the form is cleared and the list reloaded; an error status resets the screen, and a network
     * failure goes to showAddCardError.
     */
    public void setDefaultCard() throws IOException {
        preferences = parentActivity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

        final HttpUrl url = HttpUrl.get(ApiUrls.saveCardUrl).newBuilder().build();

        final OkHttpClient client = new OkHttpClient();

        final OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.addInterceptor(chain -> {
            Request originalRequest = chain.request();

            Request.Builder requestBuilder = originalRequest.newBuilder();


            requestBuilder.method(originalRequest.method(), originalRequest.body());
            requestBuilder.header("Authorization", "Token " + preferences.getString("TOKEN", "0"));

            Request request = requestBuilder.build();
            return chain.proceed(request);
        });



        clientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        clientBuilder.readTimeout(30, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(30, TimeUnit.SECONDS);

        final OkHttpClient client1 = clientBuilder.build();

        JSONObject jsonobj = new JSONObject();

        try {
            jsonobj.put("payment_card_session_id", paymentSessionId);
            // The flag is sent as the string "true", not a JSON boolean.
            jsonobj.put("is_default", "true");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // BODY
        MediaType JSON
                = MediaType.parse("application/json; charset=utf-8");

        RequestBody body = RequestBody.create(JSON, jsonobj.toString());

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.post(body);
        requestBuilder.header("Accept", "application/json");
        requestBuilder.header("Content-Type", "application/json");

        client1.newCall(requestBuilder.build()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                if (response.code() == 200 || response.code() == 201) {
                        // Success clears the form, starts a list refresh and closes the dialog
                        // opened for this step.
                        parentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cardNameInput.setText("");
                            cardNumberInput.setText("");
                            expiryInput.setText("");
                            expiryInput.setText("");
                            cvvInput.setText("");
                            try {
                                // loadSavedCards shows its own loader and, for a non-empty list,
                                // hides the form and web view.
                                loadSavedCards();
                            } catch (IOException e) {
                                Log.e("", "error in getting response get request with query string okhttp");
                            }
                            // The refresh is asynchronous, so this dismissal runs before its
                            // response arrives.
                            progressDialog.dismiss();
                        }
                    });
                }else {
                    parentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            animateVisibility(cardDetailsLayout, View.GONE);
                            animateVisibility(webView, View.GONE);
                            animateVisibility(checkoutButton, View.GONE);
                            animateVisibility(initialLayout, View.VISIBLE);
                            checkoutButton.setHint("CONTINUE");
                            AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
                            builder.setTitle("Error while adding card");
                            builder.setMessage(responseStr);
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                            builder.show();

                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                String mMessage = String.valueOf(e.getMessage());
                Log.w("failure Response", mMessage);
                final String newResponse = mMessage;
                String snackbarText = newResponse;
                if(newResponse.equals("Unable to resolve host \"www.store-one.example\": No address associated with hostname")){
                    snackbarText = "Check your internet connection";
                }
                showAddCardError(snackbarText);
            }
        });
    }

    /**
     * Third add-card step, reached from GatewayCallback.onSuccess: posts the session id to the
     * card-init endpoint. A "proceed" status hands over to verifyCard; any other status shows the
     * server's "error" text.
     */
    public void createCardSession(String sessionId) {
        progressDialog = new
                ProgressDialog(parentActivity);
        progressDialog.setTitle("Adding new card");
        progressDialog.setMessage("inititalizing card details...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        final HttpUrl url = HttpUrl.get(ApiUrls.initCardUrl).newBuilder().build();

        final OkHttpClient client = new OkHttpClient();

        final OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.addInterceptor(chain -> {
            Request originalRequest = chain.request();

            Request.Builder requestBuilder = originalRequest.newBuilder();


            requestBuilder.method(originalRequest.method(), originalRequest.body());
            requestBuilder.header("Authorization", "Token " + preferences.getString("TOKEN", "0"));

            Request request = requestBuilder.build();
            return chain.proceed(request);
        });



        clientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        clientBuilder.readTimeout(30, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(30, TimeUnit.SECONDS);

        final OkHttpClient client1 = clientBuilder.build();

        JSONObject jsonobj = new JSONObject();

        Hashtable<String, String> nameValuePairs = new Hashtable<>();

        try {
            jsonobj.put("payment_card_session_id", paymentSessionId);
        } catch (JSONException e) {
            Log.e("", "error in getting response get request with query string okhttp");
        }

        // BODY
        MediaType JSON
                = MediaType.parse("application/json; charset=utf-8");

        RequestBody body = RequestBody.create(JSON, jsonobj.toString());

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.post(body);
        requestBuilder.header("Accept", "application/json");
        requestBuilder.header("Content-Type", "application/json");

        client1.newCall(requestBuilder.build()).enqueue(new Callback() {
            @Override
            @SuppressLint("JavascriptInterface")
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                if (response.code() == 200 || response.code() == 201) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseStr);
                            String threeDsEnrollmentStatus;
                            // Only the exact text "proceed" continues; anything else is treated as
                            // a refusal.
                            if (jsonObject.getString("status").equals("proceed")) {
                                threeDsEnrollmentStatus = "PROCEED";
                            } else {
                                cardError = jsonObject.getString("error");
                                threeDsEnrollmentStatus = "DO_NOT_PROCEED";
                                // A missing "error" key throws JSONException instead, and the raw
                                // body is shown from the catch below.
                                showAddCardError(cardError);
                            }
                            if(!"DO_NOT_PROCEED".equalsIgnoreCase(threeDsEnrollmentStatus)) {
                            parentActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Dismissed before verifyCard runs, because verifyCard
                                    // replaces the shared dialog with a new one and a later
                                    // dismiss would close only that new one.
                                    progressDialog.dismiss();
                                    try {
                                        verifyCard(paymentSessionId);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            }
                    } catch (final JSONException e) {
                        Log.e("", "error in getting response get request with query string okhttp");
                        showAddCardError(responseStr);
                    }
                }else {
                    progressDialog.dismiss();
                    parentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            animateVisibility(cardDetailsLayout, View.GONE);
                            animateVisibility(webView, View.GONE);
                            animateVisibility(initialLayout, View.VISIBLE);
                            checkoutButton.setHint("CONTINUE");
                            paymentMethod = "";
                            AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
                            builder.setTitle("Error while adding card");
                            builder.setMessage(responseStr);
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                            builder.show();

                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                String mMessage = String.valueOf(e.getMessage());
                Log.w("failure Response", mMessage);
                final String newResponse = mMessage;
                String snackbarText = newResponse;
                if(newResponse.equals("Unable to resolve host \"www.store-two.example\": No address associated with hostname")){
                    snackbarText = "Check your internet connection";
                }
                showAddCardError(snackbarText);
            }
        });
    }

    /**
     * Returns the screen to the saved-cards view, ends form mode and shows the message in an alert
     * whose OK button only closes it. Callable from OkHttp threads because all of its work is
     * posted to the UI thread.
     */
    private void showAddCardError(final String message) {
        parentActivity.runOnUiThread(new Runnable() {
            public void run() {
                progressDialog.dismiss();
                animateVisibility(cardDetailsLayout, View.GONE);
                animateVisibility(webView, View.GONE);
                animateVisibility(checkoutButton, View.GONE);
                // Any hint other than "Add Card" makes back and menu leave the screen.
                checkoutButton.setHint("CONTINUE");
                paymentMethod = "";
                animateVisibility(initialLayout, View.VISIBLE);
                new AlertDialog.Builder(parentActivity).setTitle("Error while adding card")
                        .setMessage(message).setPositiveButton("OK", null).show();
            }
        });
    }

    /**
     * Returns true if Wi-Fi, mobile data or the active network reports connected, checked in that
     * order; false when all three are absent or disconnected.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager conManager = (ConnectivityManager) parentActivity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = conManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (network != null && network.isConnected()) {
            return true;
        }

        network = conManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (network != null && network.isConnected()) {
            return true;
        }

        network = conManager.getActiveNetworkInfo();
        if (network != null && network.isConnected()) {
            return true;
        }

        return false;
    }

    /**
     * Checks the form fields in order and stops at the first failure. The card number needs at
     * least 16 characters and the expiry at least 5, as in "08/27"; the name and CVV only need to
     * be non-empty.
     */
    private boolean validateCardFields() {
        EditText viewWithError;
        String errorMessage;

        if (cardNameInput.getText().toString().isEmpty()) {
            viewWithError = cardNameInput;
            errorMessage = "Enter Card Name";
        } else if (cardNumberInput.getText().toString().isEmpty() || cardNumberInput.getText().toString().length() < 16) {
            viewWithError = cardNumberInput;
            errorMessage = "Enter Card No";
        } else if (expiryInput.getText().toString().isEmpty() || expiryInput.getText().toString().length() < 2) {
            viewWithError = expiryInput;
            errorMessage = "Enter Expiry Month";
        } else if (expiryInput.getText().toString().isEmpty() || expiryInput.getText().toString().length() < 5) {
            viewWithError = expiryInput;
            errorMessage = "Enter Expiry Year (ex:20)";
        } else if (cvvInput.getText().toString().isEmpty()) {
            viewWithError = cvvInput;
            errorMessage = "Enter Card CVV";
        } else {
            return true;
        }

        // Set error on the EditText
        viewWithError.setError(errorMessage);
        // The error is set only on the first failing field; the others keep whatever state they
        // had.
        return false;
    }

    /**
     * Receives the result of Gateway.updateSession. Success moves on to createCardSession; an
     * error returns to the list view and shows the throwable's message.
     */
    class GatewayCallback implements com.mastercard.gateway.android.sdk.GatewayCallback {

        @Override
        public void onSuccess(GatewayMap results) {
            // Closes the "updating card details" dialog before initCardSession opens the next one.
            progressDialog.dismiss();
            initCardSession();
        }

        @Override
        public void onError(Throwable throwable) {
            parentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    parentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            checkoutButton.setHint("CONTINUE");
                            animateVisibility(cardDetailsLayout, View.GONE);
                            animateVisibility(webView, View.GONE);
                            animateVisibility(checkoutButton, View.GONE);
                            animateVisibility(initialLayout, View.VISIBLE);

                            AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
                            builder.setTitle("Error while adding card");
                            // The throwable's message becomes the alert text.
                            builder.setMessage(throwable.getMessage());
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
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

    /**
     * Registered on the challenge web view under the name HTMLOUT; it declares no members.
     */
    class HtmlOutputBridge {
    }

    /**
     * Second add-card step: sends the card details and browser details for payer authentication to
     * the gateway session, showing a dialog that GatewayCallback closes.
     */
    void updateCardDetails(String nameOnCard, String number, String expiryMonth, String expiryYear, String securityCode) {
        progressDialog = new
                ProgressDialog(parentActivity);
        progressDialog.setTitle("Adding new card");
        progressDialog.setMessage("updating card details...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        // update the session with the properties
        GatewayMap properties = new GatewayMap();
        // The dotted keys name nested fields of the session update, so the card data ends up under
        // sourceOfFunds.provided.card.
        properties.set("sourceOfFunds.provided.card.nameOnCard", nameOnCard);
        properties.set("sourceOfFunds.provided.card.number", number);
        properties.set("sourceOfFunds.provided.card.securityCode", securityCode);
        properties.set("sourceOfFunds.provided.card.expiry.month", expiryMonth);
        properties.set("sourceOfFunds.provided.card.expiry.year", expiryYear);

        // browser details for payer authentication
        properties.set("device.browserDetails.3DSecureChallengeWindowSize", "FULL_SCREEN");
        // Fixed values describe the client, while screen size, time zone, browser name and IP
        // address come from what onCreateView gathered.
        properties.set("device.browserDetails.acceptHeaders", "application/json");
        properties.set("device.browserDetails.colorDepth", "24");
        properties.set("device.browserDetails.javaEnabled", "true");
        properties.set("device.browserDetails.language", "en-US");
        properties.set("device.browserDetails.screenHeight", screenHeight);
        properties.set("device.browserDetails.screenWidth", screenWidth);
        // Minutes positive west of UTC, for example -330 for UTC+05:30.
        properties.set("device.browserDetails.timeZone", timeZoneOffset);
        properties.set("device.browser", browserName);
        properties.set("device.ipAddress", ipAddress);

        // Asynchronous: the result arrives in GatewayCallback, which either continues with
        // createCardSession or shows the error.
        gateway.updateSession(paymentSessionId, apiVersion, properties, new GatewayCallback());

    }
}
