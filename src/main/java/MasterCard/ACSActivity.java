/*
 * Runs the card 3-D Secure step. The HTML from the "html" extra is shown in a JavaScript-enabled
 * WebView, and every navigation is routed through AcsWebViewClient. A shopapp acsResult with a
 * PROCEED recommendation, or a processing status, clears the cart and opens ThanksOrderActivity
 * with totals copied from ReviewOrderFragment's static views. A DO_NOT_PROCEED result, a failed
 * status, or a confirmed back press calls submitOrder instead. That call posts to the order
 * endpoint, updates the stored cart count and badges from the returned basket, and ends in a
 * payment error alert that returns to ViewPager_Activity. The static prefs and progressHelper are
 * shared with the network callbacks.
 */
package MasterCard;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.SplashActivity;
import com.soltelio.choithramsnew.ThanksOrderActivity;
import com.soltelio.choithramsnew.ViewPager_Activity;
import com.google.android.material.snackbar.Snackbar;

import JavaClasses.ApiUrls;
import JavaClasses.ProgressDialogHelper;

import app.recipes.HomeFragment;
import app.recipes.ReviewOrderFragment;

import models.CartItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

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

public class ACSActivity extends AppCompatActivity {

    private WebView webView;
    /**
     * Static so the OkHttp interceptor can read TOKEN. It is assigned in onCreate before any page
     * navigation and assigned again in submitOrder.
     */
    public static SharedPreferences prefs;
    /**
     * Static holder of the spinner that the asynchronous callbacks dismiss. Each submitOrder call
     * replaces it.
     */
    private static ProgressDialogHelper progressHelper;
    /**
     * Replaced with a new empty list on each successful order response.
     */
    private List<CartItem> cartLines;


    /**
     * Replaces every occurrence, not just the first. Example: removeSubstring("a?x=1", "?x=")
     * returns "a1".
     */
    public static String removeSubstring(String str, String substring) {
        return str.replace(substring, "");
    }

    /**
     * Registered under the name HTMLOUT in onCreate; it declares no methods for page script to
     * call.
     */
    class JsInterface {
        JsInterface() {
        }


    }

    /**
     * Every branch returns true, so the WebView never follows a link on its own. Non-shopapp URLs
     * are reloaded explicitly below.
     */
    public class AcsWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String data) {

             if (data.contains("shopapp://3dsecure?acsResult=")){
                try {
                    String val = data.toString();
                    // Leaves only the JSON text that follows the prefix.
                    String finalData = ACSActivity.removeSubstring(val, "shopapp://3dsecure?acsResult=");
                    int maxLen = Integer.valueOf("66");

                    // Expected shape is an object with an optional "3DSecure" object and a
                    // required "response" string that holds JSON.
                    JSONObject json_main = new JSONObject(finalData);
                    JSONObject json_obc = json_main.optJSONObject("3DSecure");
                    // An empty object keeps the optString and optJSONObject lookups below from
                    // failing when "3DSecure" is absent.
                    if (json_obc == null) json_obc = new JSONObject();

                    String veResEnrolled = json_obc.optString("veResEnrolled");
                    String xId = json_obc.optString("xid");
                    JSONObject json_ar = json_obc.optJSONObject("authenticationRedirect");
                    JSONObject json_simple = json_ar != null ? json_ar.optJSONObject("simple") : null;
                    // Empty when the authenticationRedirect or simple object is missing.
                    String htmlBody = json_simple != null ? json_simple.optString("htmlBodyContent") : "";
                    // getString throws if "response" is missing. That lands in the JSONException
                    // branch, which stays on the current page.
                    String response = json_main.getString("response");
                    // "response" is parsed a second time as its own JSON object. Any value other
                    // than exactly PROCEED, including a missing one, becomes DO_NOT_PROCEED.
                    String checkRecomm = "PROCEED".equals(new JSONObject(response).optString("gatewayRecommendation")) ? "PROCEED" : "DO_NOT_PROCEED";

                    // Gateway recommendation decides between restoring the basket and completing the order
                    if ("DO_NOT_PROCEED".equalsIgnoreCase(checkRecomm)) {
                        try {
                            // "0" is sent as the order id when none is stored.
                            submitOrder(prefs.getString("orderid", "0"));
                        }catch (IOException e){
                            Log.e("", "error in getting response get request with query string okhttp");
                        }
                        // Returning true keeps the WebView from trying to load the shopapp URL.
                        return true;
                    } else {

                        Intent myIntent = new Intent(ACSActivity.this, ThanksOrderActivity.class);
                        Bundle b = new Bundle();
                        // The cart is cleared before the totals are read. The totals come from
                        // ReviewOrderFragment's static text views, which must still exist at this
                        // point.
                        SplashActivity.sharedInstance.clearCart();
                        b.putString("grandtotal", ReviewOrderFragment.grandTotalText.getText().toString());
                        b.putString("subtotal", ReviewOrderFragment.subtotalText.getText().toString());
                        b.putString("delvercharge", ReviewOrderFragment.deliveryChargeText.getText().toString());
                        b.putString("vat", ReviewOrderFragment.vatText.getText().toString());
                        b.putString("taxableamt", ReviewOrderFragment.taxableAmountText.getText().toString());
                        b.putString("discount", ReviewOrderFragment.discountText.getText().toString());
                        b.putString("charity", ReviewOrderFragment.charityAmountText.getText().toString());
                        // itemCount is already a String and is passed as is.
                        b.putString("noofitems", ReviewOrderFragment.itemCount);
                        b.putString("tip", ReviewOrderFragment.deliveryTipText.getText().toString());
                        myIntent.putExtras(b);
                        ACSActivity.this.startActivity(myIntent);
                        // Finishing removes this screen, so back from the thanks screen does not
                        // return to the ACS page.
                        ACSActivity.this.finish();
                        return true;
                    }

                } catch (JSONException e) {
                    // A parse failure is only logged; the user stays on the ACS page.
                    Log.e("", "error in getting response get request with query string okhttp");
                    return true;
                }
            }else if(data.contains("shopapp://3dsecure?status=processing")){
                 Intent myIntent = new Intent(ACSActivity.this, ThanksOrderActivity.class);
                 Bundle b = new Bundle();
                 SplashActivity.sharedInstance.clearCart();
                 b.putString("grandtotal", ReviewOrderFragment.grandTotalText.getText().toString());
                 b.putString("subtotal", ReviewOrderFragment.subtotalText.getText().toString());
                 b.putString("delvercharge", ReviewOrderFragment.deliveryChargeText.getText().toString());
                 b.putString("vat", ReviewOrderFragment.vatText.getText().toString());
                 b.putString("taxableamt", ReviewOrderFragment.taxableAmountText.getText().toString());
                 b.putString("discount", ReviewOrderFragment.discountText.getText().toString());
                 b.putString("charity", ReviewOrderFragment.charityAmountText.getText().toString());
                 b.putString("noofitems", ReviewOrderFragment.itemCount);
                 b.putString("tip", ReviewOrderFragment.deliveryTipText.getText().toString());

                 myIntent.putExtras(b);
                 ACSActivity.this.startActivity(myIntent);
                 ACSActivity.this.finish();
                 return true;
             } else if (data.contains("shopapp://3dsecure?status=failed")){
                 try {
                     submitOrder(prefs.getString("orderid", "0"));
                 }catch (IOException e){
                     Log.e("", "error in getting response get request with query string okhttp");
                 }
                     return true;
            }else {

                // Any other URL is loaded in this same WebView, so the ACS flow stays inside the
                // activity.
                view.loadUrl(data);
                 return true;
            }
        }
    }
    /**
     * Sends an asynchronous POST with body {"quantity":"1"} to ORDERS_URL plus the order id. On a
     * 200 or 201 response it reads basket.lines, stores the line count, resets orderid to "0" and
     * updates the cart badges. Every outcome that reaches a response ends in the payment error
     * alert.
     */
    public void submitOrder(String orderId) throws IOException {

        progressHelper = new ProgressDialogHelper();
        // Shown with an empty message and not cancelable until a callback dismisses it.
        progressHelper.showProgressWithMessage(ACSActivity.this, "");

        // Reloaded here so the interceptor and later code read the current TOKEN and orderid.
        prefs =  ACSActivity.this.getSharedPreferences(
                "MyPrefsFile", ACSActivity.this.MODE_PRIVATE);


        HttpUrl.Builder httpBuilder = HttpUrl.parse(ApiUrls.ORDERS_URL).newBuilder();
        // The trailing slash adds an empty final segment. Example: order id 42 makes the path end
        // in /42/.
        httpBuilder.addPathSegments(orderId + "/");

        HttpUrl requestURL = httpBuilder.build();

        OkHttpClient.Builder client = new OkHttpClient.Builder();

        // Every request made through this client gets an Authorization header of "Token " plus the
        // stored TOKEN, or "Token 0" when none is stored.
        client.addInterceptor( new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();

                // Request customization: add request headers
                Request.Builder requestBuilder = original.newBuilder();
                // Keeps the original method and body, so only the header changes.
                requestBuilder.method(original.method(), original.body());
                requestBuilder.header("Authorization", "Token " + MasterCard.ACSActivity.prefs.getString("TOKEN", "0"));

                Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        });


        // Connect, read and write each time out after 30 seconds and then reach onFailure.
        client.connectTimeout(30L, TimeUnit.SECONDS);
        client.readTimeout(30L, TimeUnit.SECONDS);
        client.writeTimeout(30L, TimeUnit.SECONDS);

        OkHttpClient okHttpClient = client.build();

        JSONObject requestObj = new JSONObject();

        try {

            requestObj.put("quantity", "1");


        } catch (JSONException e) {
            e.printStackTrace();
        }

        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        // The JSON object becomes a UTF-8 body whose content is {"quantity":"1"}.
        RequestBody body = RequestBody.create(JSON, requestObj.toString());

        Request.Builder builder = new Request.Builder();
        builder.url(requestURL);
        builder.post(body);
        builder.header("Accept", "application/json");
        builder.header("Content-Type", "application/json");


        // enqueue runs these callbacks on an OkHttp background thread, so view work is posted with
        // runOnUiThread.
        okHttpClient.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                // String.valueOf turns a null exception message into the text "null" instead of
                // throwing.
                final String errorMessage = String.valueOf(e.getMessage());

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressHelper.getDialog().dismiss();
                    }
                });

                Log.w("failure Response", errorMessage);

                // This Snackbar code runs on the callback thread, outside the runOnUiThread block
                // above.
                View contextView = findViewById(android.R.id.content);
                String msg = "";
                // Only this exact host-resolution message is replaced with friendlier text. Any
                // other message is shown verbatim.
                if (errorMessage.equals("Unable to resolve host \"www.shop.example\": No address associated with hostname")) {
                    msg = "Check your internet connection";
                } else {
                    msg = errorMessage;
                }
                Snackbar errorSnackBar = Snackbar.make(contextView, msg, Snackbar.LENGTH_SHORT);
                // The action has an empty label and a click handler that does nothing.
                errorSnackBar.setAction("", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                errorSnackBar.setActionTextColor(ACSActivity.this.getResources().getColor(android.R.color.holo_red_light));
                errorSnackBar.show();
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {

                // The body is read fully here, and it can be read only once.
                final String mMessage = response.body().string();

                // Only 200 and 201 count as success; any other code shows the failure alert.
                if (response.code() == 200 || response.code() == 201) {
                    try {

                        JSONObject responseObj = new JSONObject(mMessage);


                        cartLines = new ArrayList<>();
                        // Throws JSONException if "basket" or "lines" is missing, which leads to
                        // showPaymentFailure.
                        final JSONArray array = responseObj.getJSONObject("basket").getJSONArray("lines");

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On the UI thread: the spinner is closed first, then the stored
                                // values and badges are updated.
                                progressHelper.getDialog().dismiss();
                                SharedPreferences prefs = getSharedPreferences(
                                        "MyPrefsFile", MODE_PRIVATE);

                                SharedPreferences.Editor editor = prefs.edit();

                                // The line count is stored as text. Example: 3 lines stores "3".
                                editor.putString("cartcount", ""+ array.length());
                                // Resetting to "0" drops this order id, so later calls send "0"
                                // unless a new id is stored.
                                editor.putString("orderid", "0");
                                editor.apply();

                                // With at least one line, all three badges show the count. With
                                // zero lines they are hidden. All three static views must be
                                // non-null here.
                                if (array.length() > 0){
                                    ViewPager_Activity.notificationBadge.setVisibility(View.VISIBLE);
                                    HomeFragment.cartBadge.setVisibility(View.VISIBLE);
                                    HomeFragment.cartBadge1.setVisibility(View.VISIBLE);
                                    ViewPager_Activity.notificationBadge.setText(""+array.length());
                                    HomeFragment.cartBadge.setText(""+array.length());
                                    HomeFragment.cartBadge1.setText(""+array.length());
                                } else {
                                    ViewPager_Activity.notificationBadge.setVisibility(View.GONE);
                                    HomeFragment.cartBadge.setVisibility(View.GONE);
                                    HomeFragment.cartBadge1.setVisibility(View.GONE);
                                }
                                // Even after the basket is read successfully, the user sees the
                                // payment error alert.
                                showPaymentErrorAlert();
                            }
                        });

                    }catch (JSONException e) {
                        Log.e("", "error in getting response get request with query string okhttp");
                        showPaymentFailure();
                    }
                } else {
                    showPaymentFailure();
                }
            }
        });

    }

    /**
     * Used for non-2xx codes and parse failures. It moves to the UI thread, closes the spinner and
     * then shows the alert.
     */
    private void showPaymentFailure() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressHelper.getDialog().dismiss();
                showPaymentErrorAlert();
            }
        });
    }

    /** The payment error alert; its OK returns to the main screen and closes this one. */
    private void showPaymentErrorAlert() {
        AlertDialog.Builder alert = new AlertDialog.Builder(ACSActivity.this);
        alert.setTitle("Payment error");
        // Not cancelable, so OK is the only way out, and it always leaves this screen.
        alert.setCancelable(false);
        alert.setMessage("Payment was unsuccessfull, please try again");
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogg, int which) {
                dialogg.dismiss();

                // Opens ViewPager_Activity and finishes this activity, so the user cannot return
                // to the ACS page with back.
                Intent myIntent = new Intent(ACSActivity.this, ViewPager_Activity.class);
                ACSActivity.this.startActivity(myIntent);
                ACSActivity.this.finish();
            }
        });
        // Showing Alert Message
        alert.show();
    }

    /**
     * Back never simply leaves. It asks for confirmation: Cancel keeps the payment page, and Yes
     * runs the same submitOrder path as a failed payment.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder alert = new AlertDialog.Builder(ACSActivity.this);
        alert.setTitle("Exit payment");
        alert.setMessage("Are you sure you want to cancel this payment transaction?");
        alert.setCancelable(false);
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing but close the dialog
                dialog.dismiss();
            }
        });

        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogg, int which) {

                dialogg.dismiss();
                try {
                    submitOrder(prefs.getString("orderid", "0"));
                }catch (IOException e){
                    Log.e("", "error in getting response get request with query string okhttp");
                }

            }
        });
        alert.show();
    }

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays empty when no extras were passed, so the WebView loads an empty page.
        String htmlContent="";
        setContentView(R.layout.acslayout);

        // Set before the page loads, because the URL handler and the interceptor read it.
        prefs =  this.getSharedPreferences(
                "MyPrefsFile", this.MODE_PRIVATE);

        final Bundle extras = getIntent().getExtras();

        if (extras != null) {
            htmlContent = extras.getString("html");

        }

        webView = (WebView) findViewById(R.id.webView);
        // The client must be attached before the load so shopapp redirects are caught from the
        // first navigation.
        webView.setWebViewClient(new AcsWebViewClient());

        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        // Page script is allowed to open windows without a user gesture.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.addJavascriptInterface(new JsInterface(), "HTMLOUT");

        //load the acsview
        webView.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);

    }
}
