/*
 * Runs the entry screen, where a user picks email sign-up, email login or Facebook or Google
 * sign-in. Facebook sign-in goes from the LoginButton callback to sendSocialLogin. Google sign-in
 * goes from startGoogleSignIn through onActivityResult and handleSignInResult to GoogleTokenTask,
 * and then to sendSocialLogin. A successful social login stores the server's auth key under
 * "TOKEN" in "MyPrefsFile", then loadCart and checkAddress run in turn, each sending that key
 * through an OkHttp interceptor. checkAddress picks the next screen, and progressDialog, prefs,
 * account and scope are fields shared between these steps.
 */
package com.soltelio.choithramsnew;

import JavaClasses.ApiUrls;
import JavaClasses.ProgressDialogHelper;

import android.accounts.Account;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Call;
import okhttp3.Response;
import okhttp3.Callback;
import okhttp3.HttpUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartingActivity extends AppCompatActivity implements View.OnClickListener  {
    /**
     * Despite its name, checkAddress adds the number of entries in the addresses response to this
     * field, and zero sends the user to Location_Activity.
     */
    int cartCount = 0;
    LinearLayout alertLayout;
    TextView alertSubText;
    /**
     * Shown by sendSocialLogin and checkAddress. loadCart, proceedWithoutCart and
     * dismissProgressOnUi only dismiss it, so they need one of those two to have run first.
     */
    private ProgressDialogHelper progressDialog;
    Button signUpButton;
    ImageView termsImage;
    TextView loginText;
    LoginButton facebookLoginButton;
    SignInButton googleSignInButton;
    com.google.android.gms.auth.api.signin.GoogleSignInClient googleSignInClient;
    GoogleSignInOptions gso;
    private static final String TAG = StartingActivity.class.getSimpleName();
    private CallbackManager callbackManager;
    /**
     * Set in handleSignInResult just before GoogleTokenTask starts, and read by its
     * doInBackground.
     */
    Account account;
    /**
     * Set together with account. GoogleAuthUtil.getToken takes it as the "oauth2:" scope string.
     */
    String scope;
    /**
     * Reassigned in loadCart and checkAddress. The interceptors read "TOKEN" from it when each
     * request runs, not when the client is built.
     */
    SharedPreferences prefs;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_starting);
        // Window.setStatusBarColor exists only from API 21. It takes effect only with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and translucent status cleared, which is why both
        // flags change first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.BLACK);
        }

        alertLayout = findViewById(R.id.alert);
        alertSubText = findViewById(R.id.alertsub);
        signUpButton = findViewById(R.id.signup);

        googleSignInButton = findViewById(R.id.login_button_gl);
        googleSignInButton.setSize(SignInButton.SIZE_STANDARD);
        googleSignInButton.setOnClickListener(this);
        // onClick handles these two; they are the visible social sign-in buttons.
        findViewById(R.id.signupgoogle).setOnClickListener(this);
        findViewById(R.id.signupfacebook).setOnClickListener(this);
        termsImage = findViewById(R.id.terms);
        loginText = findViewById(R.id.login);
        loginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() removes this screen, so Back from the login screen does not return
                // here.
                Intent intent = new Intent(StartingActivity.this, Login_Activity.class);
                startActivity(intent);
                finish();
            }
        });
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as login: the starting screen is finished so it leaves the back stack.
                Intent intent = new Intent(StartingActivity.this, Register_Activity.class);
                startActivity(intent);
                finish();
            }
        });
        // Must exist before registerCallback below. onActivityResult passes every result with a
        // request code other than 7 to it, which is how the Facebook callback gets called.
        callbackManager = CallbackManager.Factory.create();
        // Clears any Facebook session left from before, so every sign-in here goes through the
        // Facebook login flow again.
        LoginManager.getInstance().logOut();
        // The options ask Google for an ID token and the email. startGoogleSignIn builds its
        // client from gso, and handleSignInResult needs the email to build the Account.
        GoogleSignInOptions.Builder gso_email = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        gso_email.requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com");
        gso_email.requestEmail();
        gso = gso_email.build();
        facebookLoginButton = findViewById(R.id.login_button_fb);
        // These permissions are requested each time the Facebook LoginButton starts a login.
        facebookLoginButton.setReadPermissions("email", "public_profile", "user_friends");
        facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                // Nothing is sent when there is no current access token.
                if (AccessToken.getCurrentAccessToken() != null) {
                    String token_id = AccessToken.getCurrentAccessToken().getApplicationId();
                    String acces_token = AccessToken.getCurrentAccessToken().getToken();
                    String code = AccessToken.getCurrentAccessToken().getUserId();
                    try {
                        // Argument order maps getUserId() to "code", getToken() to "access_token"
                        // and getApplicationId() to "id_token" in the request body.
                        sendSocialLogin(code, acces_token, token_id, "facebook");
                    } catch (IOException e2) {
                        Log.e("", "error in getting response get request with query string okhttp");
                    }
                }
            }

            @Override
            public void onError(FacebookException exception) {
                exception.printStackTrace();
            }

            @Override
            public void onCancel() {

            }
        });

        termsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chooser wraps the VIEW intent. resolveActivity guards the start, so on a
                // device with no app for the link nothing happens and no ActivityNotFoundException
                // is thrown.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://www.shop.example/en/terms-and-conditions"));

                Intent shareIntent = Intent.createChooser(intent, "Open in");
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(shareIntent);
                }

            }
        });
    }


    @Override
    public void onClick(View v) {
        // Handles only the two visible sign-in buttons. Facebook works through the LoginButton's
        // own click, so its registered callback receives the result.
        switch (v.getId()) {
            case R.id.signupgoogle:
                startGoogleSignIn();
                break;
            case R.id.signupfacebook:
                facebookLoginButton.performClick();
                break;
        }
    }

    /**
     * signOut() clears the last chosen Google account, so the sign-in intent shows the account
     * picker again. Request code 7 is the value onActivityResult checks to send the result to
     * handleSignInResult.
     */
    private void startGoogleSignIn() {
        googleSignInClient = com.google.android.gms.auth.api.signin.GoogleSignIn.getClient(this, gso);
        googleSignInClient.signOut();

        Intent signInIntent = googleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, 7);
    }

    /**
     * GoogleAuthUtil.getToken blocks on network I/O and must not run on the main thread, so it
     * runs in doInBackground. onPostExecute runs on the UI thread and is where the login request
     * starts.
     */
    public class GoogleTokenTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Any caught exception falls through to return an empty string, which onPostExecute
            // does not send.
            String value;
            try {
                // Uses the account and scope fields that handleSignInResult set before execute().
                // The result is an OAuth2 access token, not the ID token from the sign-in result.
                value = com.google.android.gms.auth.GoogleAuthUtil.getToken(StartingActivity.this, account, scope);

                return value;
            } catch (IOException transientEx) {
                // Network or server error
                Log.e(TAG, transientEx.toString());

            } catch (com.google.android.gms.auth.UserRecoverableAuthException e) {
                Log.e(TAG, e.toString());
                // The consent screen must be started from the UI thread. This attempt still
                // returns the empty string, so no login is sent, and the user has to start Google
                // sign-in again after granting consent.
                final Intent consentIntent = e.getIntent();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(consentIntent);
                    }
                });

            } catch (com.google.android.gms.auth.GoogleAuthException e) {
                Log.e(TAG, e.toString());

            }
            return "";
        }

        @Override
        protected void onPostExecute(String token) {
            // An empty string means one of the caught exceptions above happened.
            if (token == null || token.isEmpty()) {
                Toast.makeText(StartingActivity.this, "Google sign-in failed", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                // The one OAuth token fills all three body fields, code, access_token and
                // id_token.
                sendSocialLogin(token, token, token, "google");
            } catch (IOException e2) {
                Log.e("", "error in getting response get request with query string okhttp");
            }
        }
    }
    /**
     * Runs on the UI thread with the result of the Google sign-in intent. Its only work is to fill
     * account and scope and start GoogleTokenTask, which calls sendSocialLogin.
     */
    private void handleSignInResult(com.google.android.gms.auth.api.signin.GoogleSignInResult completedTask) {
        String userName = null, userMail = null, userId = null;

        if (completedTask.isSuccess()) {


            // Token fetching starts only when isSuccess() is true and getIdToken() is non-null. Otherwise the
            // sign-in result is dropped silently.
            if (completedTask.getSignInAccount().getIdToken() != null) {
                userName = completedTask.getSignInAccount().getIdToken();
                userMail = completedTask.getSignInAccount().getIdToken();
                userId = completedTask.getSignInAccount().getIdToken();

                try {
                    // GoogleAuthUtil reads the "oauth2:" prefix as a request for an OAuth2 access
                    // token with the listed scopes, here profile.
                    scope = "oauth2:profile";

                    // GoogleAuthUtil expects an Account whose type is "com.google" and whose name
                    // is the signed-in email.
                    account = new Account(completedTask.getSignInAccount().getEmail(), "com.google");
                    new GoogleTokenTask().execute();

                } catch (Exception e) {
                    Log.e("", "error in getting response get request with query string okhttp");
                }
            }
        }
    }
    /**
     * Called from sendSocialLogin's response callback, on an OkHttp thread, after the new TOKEN is
     * saved. It fetches the server cart and puts its quantities into
     * SplashActivity.sharedInstance. On success it stores the line count and then calls
     * checkAddress. On error or a non-2xx reply, proceedWithoutCart still leads to checkAddress.
     */
    public void loadCart() {
        prefs = this.getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        OkHttpClient client;
        // ApiUrls.CART must be a valid http or https URL, because HttpUrl.parse returns null
        // otherwise and newBuilder() would throw.
        HttpUrl url = HttpUrl.parse(ApiUrls.CART).newBuilder().build();
        client = new OkHttpClient();

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // adds the stored auth token to every request
        builder.addInterceptor(chain -> {
            Request original = chain.request();
            Request.Builder requestBuilder = original.newBuilder();
            requestBuilder.method(original.method(), original.body());
            requestBuilder.header("Authorization", "Token " + prefs.getString("TOKEN", "0"));
            return chain.proceed(requestBuilder.build());
        });

        //takes connection timeout
        builder.connectTimeout(30, TimeUnit.SECONDS);
        //takes read connection time out
        builder.readTimeout(30, TimeUnit.SECONDS);
        //takes writing timeout
        builder.writeTimeout(30, TimeUnit.SECONDS);
        //finally creates the client
        client = builder.build();

        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        final Request.Builder views_request = new Request.Builder();
        views_request.url(url);
        views_request.header("Accept", "application/json");
        views_request.header("Content-Type", "application/json");




        // OkHttp calls these callbacks on a background thread, so all dialog and view work is
        // posted with runOnUiThread.
        client.newCall(views_request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String errorMsg = String.valueOf(e.getMessage());

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.getDialog().dismiss();
                    }
                });

                Log.w("failure Response", errorMsg);

                View view = findViewById(android.R.id.content);
                // Only this exact DNS failure message becomes the friendly text. Any other
                // exception message is shown unchanged.
                if (errorMsg.equals("Unable to resolve host \"www.shop.example\": No address associated with hostname"))
                    errorMsg = "Check your internet connection";

                final String finalErrorMsg = errorMsg;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The Handler is created inside the UI Runnable, so it posts to the main
                        // looper. After 2000 ms the alert slides down, but only if it is still
                        // visible.
                        Animation animation = AnimationUtils.loadAnimation(StartingActivity.this, R.anim.slide_up);
                        alertLayout.startAnimation(animation);
                        alertSubText.setText(finalErrorMsg);
                        alertLayout.setVisibility(View.VISIBLE);

                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation animation = AnimationUtils.loadAnimation(StartingActivity.this, R.anim.slide_down);
                                    alertLayout.startAnimation(animation);
                                    alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // string() reads and closes the whole body, and it can be read only once, so it is
                // kept in this local for the branches below.
                final String responseBody = response.body().string();
                // Only 200 or 201 parse the cart. A JSON error is logged, and the cart stays
                // cleared. Either way the address check follows.
                if (response.code() == 200 || response.code() == 201) {

                    // The shared cart is emptied before refilling, so products no longer on the
                    // server lose their quantity. If parsing fails below, the cart stays empty.
                    SplashActivity.sharedInstance.clearCart();
                    JSONArray dataArray;
                    try {
                        JSONObject obj = new JSONObject(responseBody);
                        dataArray = obj.getJSONArray("lines");
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject dataObj = dataArray.getJSONObject(i);
                            final models.CartItem cit = new models.CartItem();
                            cit.setQuantity(dataObj.getString("quantity"));
                            JSONObject productObj = dataObj.getJSONObject("product");
                            cit.setProductId(productObj.getString("pk"));

                            // Keys the quantity by the product's "pk", both as strings. For
                            // example, a line {"quantity":"2","product":{"pk":"15"}} becomes
                            // setCartQuantity("15","2").
                            SplashActivity.sharedInstance.setCartQuantity(productObj.getString("pk"), dataObj.getString("quantity"));
                        }

                        final JSONArray finalDataArray = dataArray;

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.getDialog().dismiss();
                                SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
                                SharedPreferences.Editor editor = prefs.edit();
                                // Counts cart lines, not units. Two lines with quantities 3 and 1
                                // store "2".
                                editor.putString("cartcount", "" + finalDataArray.length());
                                editor.apply();
                                try {
                                    // checkAddress shows a dialog, so it is called here inside the
                                    // UI-thread Runnable rather than from the network callback.
                                    checkAddress();
                                } catch (IOException e) {
                                    Log.e("", "error in getting response get request with query string okhttp");
                                }
                            }
                        });
                    } catch (JSONException e) {
                        Log.e("", "error in getting response get request with query string okhttp");
                        proceedWithoutCart();
                    }
                } else {
                    proceedWithoutCart();
                }
            }
        });
    }

    /**
     * GETs the user's addresses with the stored auth key. A 2xx JSON array of any length above
     * zero marks "address" as "1" and opens ViewPager_Activity, and an empty array opens
     * Location_Activity. A failure shows the sliding alert. Any other status only closes the
     * dialog and leaves the user here.
     */
    public void checkAddress() throws IOException {
        OkHttpClient client;
        // Each request replaces the shared dialog field. Later dismiss calls act on whichever
        // dialog was shown last.
        progressDialog = new ProgressDialogHelper();
        progressDialog.showProgressWithMessage(this, "");
        prefs = this.getSharedPreferences("MyPrefsFile", MODE_PRIVATE);

        // Same precondition as in loadCart: ApiUrls.ADDRESSES must parse as an http or https URL.
        HttpUrl url = HttpUrl.parse(ApiUrls.ADDRESSES).newBuilder().build();
        client = new OkHttpClient();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // adds the stored auth token to every request
        builder.addInterceptor(chain -> {
            Request original = chain.request();
            Request.Builder requestBuilder = original.newBuilder();
            requestBuilder.method(original.method(), original.body());
            requestBuilder.header("Authorization", "Token " + prefs.getString("TOKEN", "0"));
            return chain.proceed(requestBuilder.build());
        });

        // connect, read and write timeouts
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);

        client = builder.build();

        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        final Request.Builder views_request = new Request.Builder();
        views_request.url(url);
        views_request.header("Accept", "application/json");
        views_request.header("Content-Type", "application/json");


        client.newCall(views_request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String errorMsg = String.valueOf(e.getMessage());
                progressDialog.getDialog().dismiss();
                Log.w("failure Response", errorMsg);

                View view = findViewById(android.R.id.content);
                // As in loadCart, only the exact DNS failure text is replaced.
                if (errorMsg.equals("Unable to resolve host \"www.shop.example\": No address associated with hostname"))
                    errorMsg = "Check your internet connection";

                final String finalErrorMsg = errorMsg;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation animation = AnimationUtils.loadAnimation(StartingActivity.this, R.anim.slide_up);
                        alertLayout.startAnimation(animation);
                        alertSubText.setText(finalErrorMsg);
                        alertLayout.setVisibility(View.VISIBLE);

                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation animation = AnimationUtils.loadAnimation(StartingActivity.this, R.anim.slide_down);
                                    alertLayout.startAnimation(animation);
                                    alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                final String responseBody = response.body().string();
                if (response.code() == 200 || response.code() == 201) {
                    JSONArray dataArray;
                    try {
                        // The addresses reply must be a top-level JSON array. An object or any
                        // other non-array body throws JSONException, and the catch only closes the
                        // dialog.
                        dataArray = new JSONArray(responseBody);
                        // Adds the array length to cartCount, one per entry. Three addresses take
                        // it from 0 to 3.
                        for (int i = 0; i < dataArray.length(); i++) {
                            cartCount++;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.getDialog().dismiss();
                                if (cartCount == 0) {
                                    // finish() only marks this activity to close, so the
                                    // startActivity call after it still runs.
                                    Intent intent = new Intent(StartingActivity.this, Location_Activity.class);
                                    finish();
                                    startActivity(intent);
                                } else {
                                    progressDialog.getDialog().dismiss();
                                    SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
                                    SharedPreferences.Editor editor = prefs.edit();
                                    // commit() writes to disk synchronously, so the "address" flag
                                    // is saved before the next screen starts.
                                    editor.putString("address", "1");
                                    editor.commit();
                                    presentActivity(getWindow().getDecorView().findViewById(android.R.id.content));
                                }
                            }
                        });
                    } catch (JSONException e) {

                        Log.e("", "error in getting response get request with query string okhttp");
                        dismissProgressOnUi();
                    }
                } else {
                    progressDialog.getDialog().dismiss();

                }
            }
        });
    }

    /**
     * Posts {"code","access_token","id_token"} to the endpoint for social_type and shows the
     * shared dialog while it runs. A 2xx reply with a body must hold "key", which is saved as
     * TOKEN before loadCart runs. A 2xx reply with an empty body shows that body in the alert. Any
     * other status dismisses the dialog and shows a toast only for the duplicate-email error.
     */
    public void sendSocialLogin(String code, String token, String idToken, String social_type) throws IOException {
        // Replaces the shared dialog field, so the dismiss calls in loadCart and checkAddress
        // target the one shown by the most recent request.
        progressDialog = new ProgressDialogHelper();
        progressDialog.showProgressWithMessage(this, "");

        final MediaType JSON = MediaType.parse("application/json");

        String serverUrl = ApiUrls.FACEBOOK_LOGIN;

        // Only "facebook" picks the Facebook endpoint. Any other value, such as "google", posts to
        // GOOGLE_LOGIN.
        if (social_type.equals("facebook")) {
            serverUrl = ApiUrls.FACEBOOK_LOGIN;
        } else {
            serverUrl = ApiUrls.GOOGLE_LOGIN;
        }


        OkHttpClient httpClient;
        httpClient = new OkHttpClient();

        JSONObject sendObject = new JSONObject();
        RequestBody body;

        // With org.json, putting a null value removes the key, so a null argument leaves its field
        // out of the body instead of sending null.
        try {
            sendObject.put("code", code);
            sendObject.put("access_token", token);
            sendObject.put("id_token", idToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The media type has no charset, so OkHttp encodes the string as UTF-8.
        body = RequestBody.create(JSON, sendObject.toString());

        final Request.Builder views_request = new Request.Builder();


        views_request.url(serverUrl);
        views_request.post(body);
        views_request.header("Accept", "application/json");
        views_request.header("Content-Type", "application/json");


        httpClient.newCall(views_request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.getDialog().dismiss();
                    }
                });
                String errorMsg = String.valueOf(e.getMessage());

                Log.w("failure Response", errorMsg);

                View view = findViewById(android.R.id.content);


                final String finalErrorMsg = errorMsg;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation animation = AnimationUtils.loadAnimation(StartingActivity.this, R.anim.slide_up);
                        alertLayout.startAnimation(animation);
                        // Removes brackets, braces and parentheses before showing the message. For
                        // example, "Failed (timeout)" is shown as "Failed timeout".
                        alertSubText.setText(finalErrorMsg.replaceAll("[\\[\\](){}]", ""));
                        alertLayout.setVisibility(View.VISIBLE);

                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation animation = AnimationUtils.loadAnimation(StartingActivity.this, R.anim.slide_down);
                                    alertLayout.startAnimation(animation);
                                    alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                final String responseBody = response.body().string();
                if (response.code() == 200 || response.code() == 201) {
                    // Branches on whether the 2xx body has any content.
                    if (!responseBody.equals("")) {
                        SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        JSONObject obj = null;
                        try {
                            obj = new JSONObject(responseBody);
                            // get("key") throws JSONException if the field is absent, and the
                            // catch below then closes the dialog and shows "Login failed".
                            editor.putString("TOKEN", obj.get("key").toString());
                            editor.putString("Skip", "1");
                            long current = System.currentTimeMillis();
                            // 1 * 1000 * 60 * 60 is 3,600,000, which is one hour in milliseconds.
                            editor.putLong("ONCE_A_DAY", (1 * 1000 * 60 * 60));
                            editor.putString("LOGOUT", "0");
                            // As on the login screen: the home tab registers this push token.
                            editor.putString("FCMTOKEN", FirebaseInstanceId.getInstance().getToken());
                            editor.putString("NEWFCM", "yes");
                            editor.commit();
                            editor.apply();
                            // Runs on the OkHttp callback thread. loadCart only enqueues its
                            // request and posts its UI work, and the dialog stays open until that
                            // chain dismisses it.
                            loadCart();
                        } catch (JSONException e) {
                            Log.e("", "error in getting response get request with query string okhttp");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.getDialog().dismiss();
                                    Toast.makeText(StartingActivity.this, "Login failed", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    } else {
                        View view = findViewById(android.R.id.content);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.getDialog().dismiss();
                                Animation animation = AnimationUtils.loadAnimation(StartingActivity.this, R.anim.slide_up);
                                alertLayout.startAnimation(animation);
                                // The alert shows the raw 2xx body, with the same bracket
                                // stripping as the failure message.
                                alertSubText.setText(responseBody.replaceAll("[\\[\\](){}]", ""));
                                alertLayout.setVisibility(View.VISIBLE);

                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (alertLayout.getVisibility() == View.VISIBLE) {
                                            Animation animation = AnimationUtils.loadAnimation(StartingActivity.this, R.anim.slide_down);
                                            alertLayout.startAnimation(animation);
                                            alertLayout.setVisibility(View.GONE);
                                        }
                                    }
                                }, 2000);
                            }
                        });
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Matches this exact JSON text inside the body. Any other error body
                            // closes the dialog without a message.
                            if (responseBody.contains("{\"non_field_errors\":[\"User is already registered with this e-mail address.\"]}")) {
                                Toast.makeText(StartingActivity.this, "User is already registered with this e-mail address", Toast.LENGTH_LONG).show();
                            }
                            progressDialog.getDialog().dismiss();

                        }
                    });
                }
            }
        });
    }

    /**
     * The Google sign-in result comes back with request code 7. Every other result goes to the
     * Facebook CallbackManager, and skipping that call would mean the LoginButton callback never
     * runs.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 7) {
            // getSignInResultFromIntent turns the returned intent into a GoogleSignInResult, whose
            // isSuccess() handleSignInResult checks.
            handleSignInResult(com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInResultFromIntent(data));
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
            Log.i("tago", "geri geldi");
        }
    }
    /** As Login_Activity does, a cart that could not be read does not stop the address check. */
    private void proceedWithoutCart() {
        // Called from the OkHttp thread, so dismissal and checkAddress, which shows a new dialog,
        // run on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.getDialog().dismiss();
                try {
                    checkAddress();
                } catch (IOException e) {
                    Log.e("", "error in getting response get request with query string okhttp");
                }
            }
        });
    }

    /**
     * Used from network callbacks, where the dialog cannot be touched directly.
     */
    private void dismissProgressOnUi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.getDialog().dismiss();
            }
        });
    }

    /**
     * Starts ViewPager_Activity with a scene transition that shares the given view under the name
     * "transition", then finishes so Back does not return to this screen.
     */
    public void presentActivity(View view) {
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, view, "transition");
        int revealX = (int) (view.getX() + view.getWidth() / 2);
        int revealY = (int) (view.getY() + view.getHeight() / 2);

        Intent intent = new Intent(this, ViewPager_Activity.class);

        androidx.core.content.ContextCompat.startActivity(this, intent, options.toBundle());
        finish();
    }
}
