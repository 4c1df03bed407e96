/*
 * Runs the sign-in screen, where the user signs in with a user ID and password, or through
 * Facebook or Google. On success the server's token is saved in the "MyPrefsFile" preferences. The
 * server cart is then loaded into SplashActivity.sharedInstance, and the address list decides the
 * next screen: Location_Activity when there are no addresses, the pager screen otherwise. Control
 * runs login() or loginWithSocial(), then loadCart(), then checkAddressAndProceed(). Every request
 * is an OkHttp enqueue whose callback runs off the main thread, so view work is posted with
 * runOnUiThread. The stages share the loadingDialog, prefs, fcmToken and itemCount fields, so
 * their order matters.
 */
package com.soltelio.choithramsnew;

import JavaClasses.ApiUrls;
import JavaClasses.ProgressDialogHelper;

import android.Manifest;
import android.accounts.Account;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.github.florent37.viewanimator.AnimationBuilder;
import com.github.florent37.viewanimator.ViewAnimator;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import models.CartItem;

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

public class Login_Activity extends AppCompatActivity implements View.OnClickListener {

    EditText emailInput, passwordInput;
    SharedPreferences prefs;
    TextView registerText, forgotPasswordText, skipText;
    ImageView backButton;
    MaterialButton loginButton;
    LinearLayout alertLayout;
    TextView alertText;
    /**
     * Raised by one for each entry in the address-list reply; checkAddressAndProceed treats a
     * value of zero as an account with no saved address.
     */
    int itemCount = 0;
    SignInButton googleButton;
    LoginButton facebookButton;
    /**
     * Created in onCreate and registered with the Facebook LoginButton; onActivityResult forwards
     * every result whose request code is not 7 here so the Facebook callback can fire.
     */
    private CallbackManager callbackManager;
    private BroadcastReceiver receiver;
    /**
     * Read from preferences in onCreate with "0" as the default; the login paths treat "0" as no
     * stored token and fetch one from FirebaseInstanceId before saving it.
     */
    String fcmToken;
    GoogleSignInClient googleSignInClient;
    GoogleSignInOptions googleSignInOptions;
    /**
     * Set by handleSignInResult and read by GoogleTokenTask on its background thread, so it must
     * be assigned before the task starts.
     */
    Account googleAccount;
    /**
     * Holds the OAuth scope string passed to GoogleAuthUtil.getToken, not a token itself.
     */
    String googleToken;
    private static final String TAG = Login_Activity.class.getSimpleName();
    /**
     * Replaced by each method that starts a request; callbacks dismiss whichever instance the
     * field holds when they run, so loadCart closes the dialog that login or loginWithSocial
     * opened.
     */
    private ProgressDialogHelper loadingDialog;

    /**
     * Password login is gated on this check, which passes only when fine location has been
     * granted.
     */
    private boolean hasLocationPermission() {
        int permissionState = androidx.core.content.ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Goes on only when sign-in succeeded and the account carries an ID token, which onCreate asks
     * for with requestIdToken. A failed or cancelled sign-in ends here with no message. The
     * account's email becomes an Account that GoogleTokenTask turns into an access token off the
     * main thread.
     */
    private void handleSignInResult(GoogleSignInResult completedTask) {
        if (completedTask.isSuccess() && completedTask.getSignInAccount().getIdToken() != null) {
            try {
                // OAuth scope used when requesting the access token
                googleToken = "oauth2:profile";
                // "com.google" is the account type that GoogleAuthUtil.getToken uses to identify a
                // Google account.
                googleAccount = new Account(completedTask.getSignInAccount().getEmail(), "com.google");
                new GoogleTokenTask().execute();
            } catch (Exception e) {
                Log.e("", "error in getting response get request with query string okhttp");
            }
        }
    }

    private void requestLocationPermission() {
        // Request code 200 must match the check in onRequestPermissionsResult, or the answer is
        // ignored.
        ActivityCompat.requestPermissions(Login_Activity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 200);
    }


    /**
     * Changes window flags by read-modify-write, so bits outside the mask are kept. For example,
     * bits = FLAG_TRANSLUCENT_STATUS with on = false runs flags &= ~bits, which clears only that
     * bit. setAttributes is needed because edits to the params object only take effect once they
     * are pushed back to the window.
     */
    public static void setWindowFlag(Activity activity, final int bits, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /** A cart reply that cannot be read does not stop the login: the address check follows. */
    private void proceedWithoutCart() {
        // Cart callbacks run on an OkHttp thread, while dismissing the dialog and creating the
        // next one in checkAddressAndProceed must happen on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog.getDialog().dismiss();
                checkAddressAndProceed();
            }
        });
    }

    /** A login reply without a readable token closes the dialog and says so. */
    private void showLoginFailed() {
        // Called from an OkHttp callback, so the dialog and toast are posted to the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog.getDialog().dismiss();
                Toast.makeText(Login_Activity.this, "Unable to login, please try again", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The Cancel button has no listener, so it only closes the dialog; okListener runs only on OK.
     */
    private void showAlertDialog(String message, DialogInterface.OnClickListener okListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton("OK", okListener);
        builder.setNegativeButton("Cancel", null);
        builder.create().show();
    }

    private void signInWithGoogle() {
        // Built here instead of in onCreate because googleSignInOptions is only ready once
        // onCreate has finished building it.
        googleSignInClient = GoogleSignIn.getClient(this, googleSignInOptions);
        // Signing out first drops any cached account, so the account chooser appears on every
        // attempt.
        googleSignInClient.signOut();
        Intent signInIntent = googleSignInClient.getSignInIntent();
        // Request code 7 routes the result to handleSignInResult in onActivityResult.
        startActivityForResult(signInIntent, 7);
    }

    /**
     * Called from a login callback right after the new token is committed. It fetches the user's
     * server cart and rebuilds the local cart from it. Success dismisses the dialog, stores the
     * line count and moves on to checkAddressAndProceed. A non-2xx code or a JSON error skips the
     * cart and still moves on. A connection failure stops the flow with a banner.
     */
    public void loadCart() {
        prefs = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        HttpUrl httpurl = HttpUrl.parse(ApiUrls.cartUrl).newBuilder().build();
        OkHttpClient client;
        OkHttpClient.Builder httpClientbuilder = new OkHttpClient.Builder();
        // The interceptor reads TOKEN at send time, so it sees the value committed just before
        // this call; a missing key sends "Token 0".
        httpClientbuilder.addInterceptor(chain -> {
            Request request = chain.request();
            Request.Builder builder = request.newBuilder();
            builder.method(request.method(), request.body());
            builder.header("Authorization", "Token " + prefs.getString("TOKEN", "0"));
            return chain.proceed(builder.build());
        });
        httpClientbuilder.connectTimeout(30, TimeUnit.SECONDS);
        httpClientbuilder.readTimeout(30, TimeUnit.SECONDS);
        httpClientbuilder.writeTimeout(30, TimeUnit.SECONDS);
        client = httpClientbuilder.build();
        MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(httpurl);
        requestBuilder.header("Accept", "application/json");
        requestBuilder.header("Content-Type", "application/json");
        Call call = client.newCall(requestBuilder.build());
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is kept in text for both the status check
                // and the parse.
                final String text = response.body().string();
                // Both 200 and 201 count as success; any other code skips the cart and moves on to
                // the address check.
                if (response.code() == 200 || response.code() == 201) {

                    // The local cart is emptied before parsing so the server reply replaces it; if
                    // parsing fails partway, the lines already applied stay.
                    SplashActivity.sharedInstance.clearCart();
                    try {
                        JSONObject jsonObject1 = new JSONObject(text);
                        JSONArray lines = jsonObject1.getJSONArray("lines");
                        // Each line sets a quantity keyed by the product's pk. For example, a line
                        // {"quantity":"2","product":{"pk":"15"}} leads to setCartQuantity("15",
                        // "2").
                        for (int i = 0; i < lines.length(); i++) {
                            JSONObject childObj = lines.getJSONObject(i);
                            CartItem cartItem = new CartItem();
                            cartItem.setQuantity(childObj.getString("quantity"));
                            JSONObject object = childObj.getJSONObject("product");
                            cartItem.setProductId(object.getString("pk"));
                            SplashActivity.sharedInstance.setCartQuantity(object.getString("pk"), childObj.getString("quantity"));
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.getDialog().dismiss();
                                // Runs on the main thread after the loop, so lines is fully read
                                // before its length is stored.
                                SharedPreferences.Editor editor = Login_Activity.this.getSharedPreferences("MyPrefsFile", android.content.Context.MODE_PRIVATE).edit();
                                // Counts distinct cart lines, not units: two lines with quantities
                                // 2 and 3 store "2".
                                editor.putString("cartcount", "" + lines.length());
                                editor.apply();
                                checkAddressAndProceed();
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


            @Override
            public void onFailure(Call call, IOException e) {
                String text = String.valueOf(e.getMessage());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.getDialog().dismiss();
                    }
                });
                Log.w("failure Response", text);
                View view = findViewById(android.R.id.content);
                // Only this exact host-resolution message is swapped for friendlier text; any
                // other exception message is shown as it is.
                if (text.equals("Unable to resolve host \"www.examplemart.example\": No address associated with hostname")) {
                    text = "Check your internet connection";
                }
                String finalText = text;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation slideUp = AnimationUtils.loadAnimation(Login_Activity.this, R.anim.slide_up);
                        alertLayout.startAnimation(slideUp);
                        alertText.setText(finalText);
                        alertLayout.setVisibility(View.VISIBLE);
                        // After 2000 ms the banner slides away, but only if nothing has hidden it
                        // already.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation slideDown = AnimationUtils.loadAnimation(Login_Activity.this, R.anim.slide_down);
                                    alertLayout.startAnimation(slideDown);
                                    alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000);
                    }
                });

            }
        });

    }

    /**
     * The view's window token tells the input manager which window's keyboard to close.
     */
    public void hideKeyboard(View view) {

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Opens its own dialog, then fetches the saved addresses with the stored token; the reply must
     * be a JSON array. No addresses sends the user to Location_Activity. One or more sets
     * "address" to "1" and opens the pager screen. An unreadable reply or another status only
     * closes the dialog and leaves the user on this screen.
     */
    public void checkAddressAndProceed() {
        loadingDialog = new ProgressDialogHelper();
        loadingDialog.showProgressWithMessage(Login_Activity.this, "");
        prefs = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        HttpUrl httpurl = HttpUrl.parse(ApiUrls.addressListUrl).newBuilder().build();
        OkHttpClient client;
        OkHttpClient.Builder httpClientbuilder = new OkHttpClient.Builder();
        httpClientbuilder.addInterceptor(chain -> {
            Request request = chain.request();
            Request.Builder builder = request.newBuilder();
            builder.method(request.method(), request.body());
            builder.header("Authorization", "Token " + prefs.getString("TOKEN", "0"));
            return chain.proceed(builder.build());
        });
        httpClientbuilder.connectTimeout(30, TimeUnit.SECONDS);
        httpClientbuilder.readTimeout(30, TimeUnit.SECONDS);
        httpClientbuilder.writeTimeout(30, TimeUnit.SECONDS);
        client = httpClientbuilder.build();
        MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(httpurl);
        requestBuilder.header("Accept", "application/json");
        requestBuilder.header("Content-Type", "application/json");
        Call call = client.newCall(requestBuilder.build());
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String text = response.body().string();
                if (response.code() == 200 || response.code() == 201) {

                    try {
                        // A reply that is not a JSON array throws here and goes to the catch,
                        // which only closes the dialog.
                        JSONArray array = new JSONArray(text);
                        for (int i = 0; i < array.length(); i++) {

                            itemCount++;

                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.getDialog().dismiss();
                                // For example, an empty array [] leaves itemCount at 0 and leads
                                // to Location_Activity, while an array with two addresses takes
                                // the else branch.
                                if (itemCount == 0) {
                                    Intent intent = new Intent(Login_Activity.this, Location_Activity.class);
                                    // finish only marks this activity to close once the current
                                    // main-thread task ends, so startActivity on the next line
                                    // still runs.
                                    finish();
                                    Login_Activity.this.startActivity(intent);
                                } else {
                                    loadingDialog.getDialog().dismiss();
                                    SharedPreferences.Editor editor = getSharedPreferences("MyPrefsFile", MODE_PRIVATE).edit();
                                    editor.putString("address", "1");
                                    // commit writes the flag to disk at once, before the next
                                    // screen starts and reads it.
                                    editor.commit();
                                    presentActivity(getWindow().getDecorView().findViewById(android.R.id.content));
                                }
                            }
                        });

                    } catch (JSONException e) {
                        Log.e("", "error in getting response get request with query string okhttp");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.getDialog().dismiss();
                            }
                        });
                    }
                } else {
                    loadingDialog.getDialog().dismiss();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                String text = String.valueOf(e.getMessage());
                // Unlike the other stages, nothing here moves on after a failure; the user stays
                // on this screen with the banner.
                loadingDialog.getDialog().dismiss();
                Log.w("failure Response", text);
                View view = findViewById(android.R.id.content);
                if (text.equals("Unable to resolve host \"www.examplemart.example\": No address associated with hostname")) {
                    text = "Check your internet connection";
                }
                String finalText = text;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation slideUp = AnimationUtils.loadAnimation(Login_Activity.this, R.anim.slide_up);
                        alertLayout.startAnimation(slideUp);
                        alertText.setText(finalText);
                        alertLayout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation slideDown = AnimationUtils.loadAnimation(Login_Activity.this, R.anim.slide_down);
                                    alertLayout.startAnimation(slideDown);
                                    alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000);
                    }
                });

            }
        });

    }

    /**
     * GoogleAuthUtil.getToken blocks on the network, so it runs in doInBackground. Each caught
     * error is only logged, and the task then returns an empty string, which onPostExecute still
     * sends to the server.
     */
    public class GoogleTokenTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute(); // UI thread
        }

        @Override
        protected String doInBackground(String... params) {
            String token = "";
            try {
                // The scope in googleToken decides which access token comes back; the account must
                // be set before the task runs.
                token = GoogleAuthUtil.getToken(Login_Activity.this, googleAccount, googleToken);
            } catch (IOException transientEx) {
                // network or server error
                Log.e(TAG, transientEx.toString());
            } catch (UserRecoverableAuthException e) {
                Log.e(TAG, e.toString());
                e.getIntent();
            } catch (GoogleAuthException authEx) {
                Log.e(TAG, authEx.toString());
            }
            // Stays "" whenever any of the three catches ran.
            return token;
        }

        /**
         * Runs on the main thread with the access token, which fills the code, access_token and
         * id_token fields alike in loginWithSocial's request body.
         */
        @Override
        protected void onPostExecute(final String s) {
            // access token is available here on the UI thread
            loginWithSocial(s, s, s, "google");
        }
    }

    /**
     * Posts the user ID and password as JSON to loginUrl without an Authorization header. A 200
     * reply with a token wipes the stored preferences, stores the new session and continues into
     * loadCart. Any other status shakes both fields and shows a fixed credentials message. A
     * connection failure only closes the dialog and logs the error.
     */
    public void login() {
        loadingDialog = new ProgressDialogHelper();
        loadingDialog.showProgressWithMessage(Login_Activity.this, "");
        String httpurl = ApiUrls.loginUrl;
        prefs = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        OkHttpClient client;
        OkHttpClient.Builder httpClientbuilder = new OkHttpClient.Builder();
        httpClientbuilder.addInterceptor(chain -> {
            Request request = chain.request();
            Request.Builder builder = request.newBuilder();
            builder.method(request.method(), request.body());
            return chain.proceed(builder.build());
        });
        httpClientbuilder.connectTimeout(30, TimeUnit.SECONDS);
        httpClientbuilder.readTimeout(30, TimeUnit.SECONDS);
        httpClientbuilder.writeTimeout(30, TimeUnit.SECONDS);
        client = httpClientbuilder.build();
        JSONObject jsonObject = new JSONObject();
        try {
            // The email field's text is sent as the username exactly as typed, without trimming.
            jsonObject.put("username", emailInput.getText().toString());
            jsonObject.put("password", passwordInput.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(MEDIA_TYPE, jsonObject.toString());
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(httpurl);
        requestBuilder.post(body);
        requestBuilder.header("Accept", "application/json");
        requestBuilder.header("Content-Type", "application/json");
        Call call = client.newCall(requestBuilder.build());
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String text = response.body().string();
                // Only 200 counts as success here, while the cart, address and social calls also
                // accept 201.
                if (response.code() == 200) {
                    SharedPreferences preferences = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
                    // Clears every key in the file, FCMTOKEN included; the token still held in
                    // fcmToken since onCreate is written back below.
                    preferences.edit().clear().commit();
                    SplashActivity.sharedInstance.clearUserData();
                    if (!text.equals("")) {
                        SharedPreferences.Editor editor = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit();
                        try {
                            JSONObject jsonObject = new JSONObject(text);
                            // A reply without a "token" key throws JSONException, which leads to
                            // showLoginFailed.
                            editor.putString("TOKEN", jsonObject.get("token").toString());
                            editor.putString("EMAIL", emailInput.getText().toString());
                            editor.putString("Skip", "1");
                            long timem = System.currentTimeMillis();
                            // The value stored is the constant 3,600,000, one hour in
                            // milliseconds, not the current time; the skip link stores 1 under the
                            // same key.
                            long timehour = 3600 * 1000;
                            editor.putLong("ONCE_A_DAY", timehour);
                            // "0" is the default from onCreate, so a missing stored token is
                            // replaced with Firebase's current instance token before saving.
                            if (fcmToken.equals("0")) {
                                fcmToken = FirebaseInstanceId.getInstance().getToken();
                            }
                            editor.putString("FCMTOKEN", fcmToken);
                            editor.putString("NEWFCM", "yes");
                            editor.putString("LOGOUT", "0");
                            // commit writes synchronously, so TOKEN is on disk before loadCart's
                            // interceptor reads it.
                            editor.commit();
                            editor.apply();
                            loadCart();

                        } catch (JSONException e) {
                            Log.e("", "error in getting response get request with query string okhttp");
                            showLoginFailed();
                        }

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.getDialog().dismiss();
                            }
                        });
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Animation slideUp = AnimationUtils.loadAnimation(Login_Activity.this, R.anim.slide_up);
                                alertLayout.startAnimation(slideUp);
                                // Strips brackets, parentheses and braces so a JSON body reads as
                                // plain text; for example, {"detail":["x"]} becomes "detail":"x".
                                alertText.setText(text.replaceAll("[\\[\\](){}]", ""));
                                alertLayout.setVisibility(View.VISIBLE);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (alertLayout.getVisibility() == View.VISIBLE) {
                                            Animation slideDown = AnimationUtils.loadAnimation(Login_Activity.this, R.anim.slide_down);
                                            alertLayout.startAnimation(slideDown);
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
                            // Both input fields shake for 300 ms with an accelerating motion to
                            // show the credentials were rejected.
                            AnimationBuilder animator = ViewAnimator.animate(emailInput);
                            animator.shake();
                            ViewAnimator animationComposer = animator.accelerate();
                            animationComposer.duration(300);
                            animationComposer.start();
                            AnimationBuilder animator1 = ViewAnimator.animate(passwordInput);
                            animator1.shake();
                            ViewAnimator animationComposer1 = animator1.accelerate();
                            animationComposer1.duration(300);
                            animationComposer1.start();
                            loadingDialog.getDialog().dismiss();
                        }
                    });
                    View view = findViewById(android.R.id.content);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Animation slideUp = AnimationUtils.loadAnimation(Login_Activity.this, R.anim.slide_up);
                            alertLayout.startAnimation(slideUp);
                            // The same message appears for every non-200 status; the reply body is
                            // not shown.
                            alertText.setText("Unable to login with these credentials, please check it");
                            alertLayout.setVisibility(View.VISIBLE);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation slideDown = AnimationUtils.loadAnimation(Login_Activity.this, R.anim.slide_down);
                                        alertLayout.startAnimation(slideDown);
                                        alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // A connection failure only closes the dialog and logs the message, with no
                // banner, so the user sees nothing else.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.getDialog().dismiss();
                    }
                });
                Log.w("failure Response", String.valueOf(e.getMessage()));
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Google sign-in result; anything else goes to the Facebook SDK
        if (requestCode == 7) {
            GoogleSignInResult task = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(task);
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.signupfacebook:
                facebookButton.performClick();
                break;
            case R.id.signupgoogle:
                signInWithGoogle();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_signin);
        // From API 19 up to, but not including, API 21 the status bar is made translucent, because
        // setStatusBarColor needs API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Lets the layout draw under the status bar on API 19 and later.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21 the translucent flag is cleared again, so the solid color set below
            // shows.
            setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
            getWindow().setStatusBarColor(Color.parseColor("#3D9939"));
        }
        backButton = (ImageView) findViewById(R.id.back);
        emailInput = (EditText) findViewById(R.id.email);
        registerText = (TextView) findViewById(R.id.register);
        passwordInput = (EditText) findViewById(R.id.password);
        loginButton = (MaterialButton) findViewById(R.id.btlogin);
        alertLayout = (LinearLayout) findViewById(R.id.alert);
        alertText = (TextView) findViewById(R.id.alertsub);
        forgotPasswordText = (TextView) findViewById(R.id.etforgotpassword);
        skipText = (TextView) findViewById(R.id.skip);
        prefs = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        // Skip is set to "1" by a successful login, so users who have signed in before do not see
        // the skip link.
        String skip = prefs.getString("Skip", "0");
        if (skip.equals("1")) {
            skipText.setVisibility(View.GONE);
        }
        googleButton = findViewById(R.id.login_button_gl);
        // 0 is SignInButton.SIZE_STANDARD.
        googleButton.setSize(0);
        googleButton.setOnClickListener(this);
        // onClick handles these two; they are the visible social sign-in buttons.
        findViewById(R.id.signupgoogle).setOnClickListener(this);
        findViewById(R.id.signupfacebook).setOnClickListener(this);
        callbackManager = CallbackManager.Factory.create();
        // Read before any login can clear preferences, which is why the token survives the clear
        // in login's callback.
        fcmToken = prefs.getString("FCMTOKEN", "0");
        // Logging out of any earlier Facebook session makes sure the current AccessToken read in
        // onSuccess comes from this screen's login.
        LoginManager.getInstance().logOut();
        GoogleSignInOptions.Builder gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        // Without an ID token request, handleSignInResult would see a null ID token and never
        // start the token task.
        gso.requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com");
        gso.requestEmail();
        googleSignInOptions = gso.build();
        facebookButton = findViewById(R.id.login_button_fb);
        // Declares the profile permissions asked for when the Facebook button starts a login.
        facebookButton.setReadPermissions("email", "public_profile", "user_friends");
        facebookButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onError(FacebookException exception) {
                exception.printStackTrace();
            }

            @Override
            public void onSuccess(LoginResult result) {
                // The three values go into loginWithSocial's parameters in order: the user ID
                // becomes code, the token string becomes access_token, and the application ID
                // becomes id_token.
                if (AccessToken.getCurrentAccessToken() != null) {
                    String message = AccessToken.getCurrentAccessToken().getApplicationId();
                    String accesstoken = AccessToken.getCurrentAccessToken().getToken();
                    String socialid = AccessToken.getCurrentAccessToken().getUserId();
                    loginWithSocial(socialid, accesstoken, message, "facebook");
                }
            }

            @Override
            public void onCancel() {

            }
        });
        // Input is checked before permission. Without fine location, the button only asks for it,
        // and onRequestPermissionsResult clicks the button again once it is granted, so login runs
        // then.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(view);
                if (Login_Activity.this.validateInputs()) {
                    if (hasLocationPermission()) {
                        login();
                    } else {
                        requestLocationPermission();
                    }
                }
            }
        });
        forgotPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This screen closes after starting the next one, so Back from there does not come
                // back here.
                Intent intent = new Intent(Login_Activity.this, ForgotPassword_Activity.class);
                Login_Activity.this.startActivity(intent);
                finish();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Login_Activity.this, StartingActivity.class);
                Login_Activity.this.startActivity(intent);
                finish();
            }
        });
        // Goes to the pager screen without signing in and without storing a token, setting
        // ONCE_A_DAY to 1 where a login stores 3,600,000.
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit();
                editor.putLong("ONCE_A_DAY", 1);
                editor.commit();
                Login_Activity.this.presentActivity(Login_Activity.this.getWindow().getDecorView().findViewById(android.R.id.content));
            }
        });
        registerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Login_Activity.this, Register_Activity.class);
                Login_Activity.this.startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(this.receiver);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 200) {
            // An interrupted request can return empty results, which are ignored.
            if (grantResults.length > 0) {
                boolean locationAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (locationAccepted) {
                    loginButton.performClick();
                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                                showAlertDialog("You need to allow access location permission for using this app", (dialog, which) -> {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 200);
                                    }
                                });
                                // Returning here leaves the alert as the only response until the
                                // user picks OK or Cancel.
                                return;
                            }
                        }

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Dialog dialog = new Dialog(Login_Activity.this);
                                // Neither Back nor an outside tap closes this dialog; proceed is
                                // its only way out.
                                dialog.setCancelable(false);
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.setContentView(R.layout.wishlistlayout);
                                TextView wishlist = (TextView) dialog.findViewById(R.id.wishlistname);
                                wishlist.setText("Location permission denied");
                                TextView proceed = (TextView) dialog.findViewById(R.id.proceed);
                                TextView messageNonusers = (TextView) dialog.findViewById(R.id.nonusers);
                                TextView messageUsers = (TextView) dialog.findViewById(R.id.users);
                                messageUsers.setText("Examplemart app is using your location to deliver the items to your exact place, You cannot access this application without granting location permission");
                                messageNonusers.setText("Click settings to manually set permissions to use location");
                                proceed.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();

                                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        // The package URI opens the settings page of this app, not
                                        // the general settings list.
                                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                                        intent.setData(uri);
                                        startActivityForResult(intent, 1000);

                                    }
                                });
                                dialog.show();
                                Window window = dialog.getWindow();
                                // Stretches the dialog to full screen width, with its height
                                // wrapping the content.
                                window.setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                            }
                        });


                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Picks the Facebook endpoint only when providerType is "facebook" and the Google endpoint for
     * any other value. It posts code, access_token and id_token and reads the session token from
     * the reply's "key" field instead of "token". Unlike login, it neither clears preferences nor
     * stores EMAIL before continuing into loadCart.
     */
    public void loginWithSocial(String socialToken, String authToken, String socialid, String providerType) {
        loadingDialog = new ProgressDialogHelper();
        loadingDialog.showProgressWithMessage(Login_Activity.this, "");
        MediaType JSON = MediaType.parse("application/json");
        String url = "";
        if (providerType.equals("facebook")) {
            url = ApiUrls.facebookLoginUrl;
        } else {
            url = ApiUrls.googleLoginUrl;
        }
        // A default client with no interceptor, so no Authorization header is sent and OkHttp's
        // default timeouts apply instead of the 30-second ones used elsewhere.
        OkHttpClient client = new OkHttpClient();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", socialToken);
            jsonObject.put("access_token", authToken);
            jsonObject.put("id_token", socialid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(JSON, jsonObject.toString());
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.post(body);
        requestBuilder.header("Accept", "application/json");
        requestBuilder.header("Content-Type", "application/json");
        Call call = client.newCall(requestBuilder.build());
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String text = response.body().string();
                // 200 and 201 both count as success, for a returning user or a newly created
                // account alike.
                if (response.code() == 200 || response.code() == 201) {
                    if (!text.equals("")) {
                        SharedPreferences.Editor editor = getSharedPreferences("MyPrefsFile", android.content.Context.MODE_PRIVATE).edit();
                        try {
                            JSONObject jsonObject = new JSONObject(text);
                            // A reply without a "key" field throws JSONException, which leads to
                            // showLoginFailed.
                            editor.putString("TOKEN", jsonObject.get("key").toString());
                            editor.putString("Skip", "1");
                            long timem = System.currentTimeMillis();
                            long timehour = 3600 * 1000;
                            editor.putLong("ONCE_A_DAY", timehour);
                            editor.putString("LOGOUT", "0");
                            if (fcmToken.equals("0")) {
                                fcmToken = FirebaseInstanceId.getInstance().getToken();
                            }
                            editor.putString("FCMTOKEN", fcmToken);
                            editor.putString("NEWFCM", "yes");
                            editor.commit();
                            editor.apply();
                            loadCart();

                        } catch (JSONException e) {
                            Log.e("", "error in getting response get request with query string okhttp");
                            showLoginFailed();
                        }

                    } else {
                        View view = findViewById(android.R.id.content);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.getDialog().dismiss();
                                Animation slideUp = AnimationUtils.loadAnimation(Login_Activity.this, R.anim.slide_up);
                                alertLayout.startAnimation(slideUp);
                                alertText.setText(text.replaceAll("[\\[\\](){}]", ""));
                                alertLayout.setVisibility(View.VISIBLE);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (alertLayout.getVisibility() == View.VISIBLE) {
                                            Animation slideDown = AnimationUtils.loadAnimation(Login_Activity.this, R.anim.slide_down);
                                            alertLayout.startAnimation(slideDown);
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
                            // Only this exact server error body produces a toast; any other error
                            // status just closes the dialog.
                            if (text.contains("{\"non_field_errors\":[\"User is already registered with this e-mail address.\"]}")) {
                                Toast.makeText(Login_Activity.this, "User is already registered with this e-mail address", Toast.LENGTH_LONG).show();
                            }
                            loadingDialog.getDialog().dismiss();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.getDialog().dismiss();
                    }
                });
                final String text = String.valueOf(e.getMessage());
                Log.w("failure Response", text);
                View view = findViewById(android.R.id.content);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation slideUp = AnimationUtils.loadAnimation(Login_Activity.this, R.anim.slide_up);
                        alertLayout.startAnimation(slideUp);
                        // The exception message is shown with brackets, parentheses and braces
                        // removed, in the same way as the error bodies.
                        alertText.setText(text.replaceAll("[\\[\\](){}]", ""));
                        alertLayout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation slideDown = AnimationUtils.loadAnimation(Login_Activity.this, R.anim.slide_down);
                                    alertLayout.startAnimation(slideDown);
                                    alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000);
                    }
                });
            }
        });
    }

    /**
     * Opens the pager screen with a scene transition that shares the given view under the name
     * "transition", then finishes this screen so Back does not return to it.
     */
    public void presentActivity(View view) {
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, view, "transition");
        int revealX = (int) (view.getX() + (float) (view.getWidth() / 2));
        int revealY = (int) (view.getY() + (float) (view.getHeight() / 2));
        Intent intent = new Intent(this, ViewPager_Activity.class);
        androidx.core.content.ContextCompat.startActivity(this, intent, options.toBundle());
        finish();
    }

    /**
     * Checks only for empty text, and the email field first: when both are empty, only the email
     * field gets an error. Text made only of spaces counts as filled in and passes.
     */
    public boolean validateInputs() {
        if (emailInput.getText().toString().isEmpty()) {
            emailInput.setError("Enter User ID");
            return false;
        } else if (passwordInput.getText().toString().isEmpty()) {
            passwordInput.setError("Enter Password");
            return false;
        }
        return true;
    }
}
