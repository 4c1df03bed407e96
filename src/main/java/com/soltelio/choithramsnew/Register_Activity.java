/*
 * Checks the four sign-up fields on the UI thread, then sends them as a JSON POST through OkHttp
 * and handles the reply on a background thread. Every view change from the callback, whether
 * dismissing the progress dialog, switching screens or showing the alert bar, is posted back with
 * runOnUiThread. The progress dialog is created for each request and kept in a field so the
 * callback can dismiss it. Server errors, parse errors and network failures all end in the same
 * two-second alert bar.
 */
package com.soltelio.choithramsnew;

import JavaClasses.ApiUrls;
import JavaClasses.ProgressDialogHelper;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-up screen, started by Login_Activity ("register") and StartingActivity ("signup"). Posts
 * first name, last name, email and password to the registration URL. On success the session is
 * stored as a login stores it, and a new account, which has no address yet, goes on to
 * Location_Activity.
 */
public class Register_Activity extends AppCompatActivity {

    /**
     * Replaced by each register call; the callback dismisses whichever dialog this field holds
     * when it runs.
     */
    private ProgressDialogHelper loadingDialog;
    EditText firstNameField;
    EditText lastNameField;
    EditText emailField;
    EditText passwordField;
    Button signUpButton;
    TextView loginText;
    ImageView backButton;
    LinearLayout alertLayout;
    TextView alertSubText;

    /**
     * Checks every field instead of stopping at the first, so each empty field shows its own error
     * at once. Trimming makes a field holding only spaces count as empty, and nothing but
     * emptiness is checked here.
     */
    private boolean validate() {
        boolean valid = true;
        EditText[] fields = {firstNameField, lastNameField, emailField, passwordField};
        for (EditText field : fields) {
            if (field.getText().toString().trim().isEmpty()) {
                field.setError("This field is required");
                valid = false;
            }
        }
        return valid;
    }

    /**
     * Called only after validate passes. The dialog is shown before the request is queued, and
     * both callback paths dismiss it.
     */
    public void register() {
        loadingDialog = new ProgressDialogHelper();
        loadingDialog.showProgressWithMessage(this, "");
        JSONObject postdata = new JSONObject();
        try {
            // Names and email are trimmed but the password is not, so spaces at its ends are sent
            // as typed.
            postdata.put("first_name", firstNameField.getText().toString().trim());
            postdata.put("last_name", lastNameField.getText().toString().trim());
            postdata.put("email", emailField.getText().toString().trim());
            // Both password entries are read from the same field, so the confirmation always
            // matches.
            postdata.put("password1", passwordField.getText().toString());
            postdata.put("password2", passwordField.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), postdata.toString());
        Request.Builder builder = new Request.Builder();
        builder.url(ApiUrls.registerUrl);
        builder.post(body);
        builder.header("Accept", "application/json");
        builder.header("Content-Type", "application/json");

        // enqueue runs the callback on an OkHttp worker thread, so every view change below goes
        // through runOnUiThread.
        new OkHttpClient().newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String text = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.getDialog().dismiss();
                    }
                });
                // Any other code, such as 400, shows the raw body in the alert.
                if (response.code() == 200 || response.code() == 201) {
                    try {
                        JSONObject obj = new JSONObject(text);
                        // As a login does: nothing of an earlier user's session stays.
                        getSharedPreferences("MyPrefsFile", MODE_PRIVATE).edit().clear().commit();
                        SplashActivity.sharedInstance.clearUserData();
                        SharedPreferences.Editor editor = getSharedPreferences("MyPrefsFile", MODE_PRIVATE).edit();
                        // Uses token when the key is present, otherwise key; if neither exists,
                        // getString throws and the body is shown as an alert.
                        editor.putString("TOKEN", obj.has("token") ? obj.getString("token") : obj.getString("key"));
                        editor.putString("EMAIL", emailField.getText().toString().trim());
                        editor.putString("Skip", "1");
                        // 3600 * 1000 ms is 3,600,000 ms, which is one hour.
                        editor.putLong("ONCE_A_DAY", 3600 * 1000);
                        editor.putString("LOGOUT", "0");
                        // The home tab registers this push token with the backend (NEWFCM).
                        editor.putString("FCMTOKEN", FirebaseInstanceId.getInstance().getToken());
                        editor.putString("NEWFCM", "yes");
                        // commit writes synchronously, so the values are saved before
                        // Location_Activity starts.
                        editor.commit();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                startActivity(new Intent(Register_Activity.this, Location_Activity.class));
                                // Finishing removes sign-up from the back stack, so going back
                                // from Location_Activity does not return here.
                                finish();
                            }
                        });
                    } catch (JSONException e) {
                        showAlert(text);
                    }
                } else {
                    showAlert(text);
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
                // String.valueOf turns a null message into the text null, so an exception with no
                // message shows null.
                Log.w("failure Response", String.valueOf(e.getMessage()));
                showAlert(String.valueOf(e.getMessage()));
            }
        });
    }

    /**
     * Shows the message in the alert bar for two seconds, with brackets, braces and parentheses
     * stripped as the login screen does.
     */
    private void showAlert(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alertLayout.startAnimation(AnimationUtils.loadAnimation(Register_Activity.this, R.anim.slide_up));
                // For example, {"email":["Taken."]} becomes "email":"Taken." because quotes and
                // colons are kept.
                alertSubText.setText(message.replaceAll("[\\[\\](){}]", ""));
                alertLayout.setVisibility(View.VISIBLE);
                // The Handler is created inside the UI-thread runnable, so it binds to the main
                // looper and the hide step runs on the UI thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The check looks only at visibility, so a second alert shown within two
                        // seconds is hidden by the first alert's timer.
                        if (alertLayout.getVisibility() == View.VISIBLE) {
                            Animation slideDown = AnimationUtils.loadAnimation(Register_Activity.this, R.anim.slide_down);
                            alertLayout.startAnimation(slideDown);
                            alertLayout.setVisibility(View.GONE);
                        }
                    }
                }, 2000);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The default back behaviour finishes this activity, and Login_Activity is then started
        // explicitly, so back always leads to login and not to whichever screen opened sign-up.
        super.onBackPressed();
        startActivity(new Intent(this, Login_Activity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        firstNameField = findViewById(R.id.firstname);
        lastNameField = findViewById(R.id.lastname);
        emailField = findViewById(R.id.email);
        passwordField = findViewById(R.id.password);
        signUpButton = findViewById(R.id.signup);
        loginText = findViewById(R.id.login);
        backButton = findViewById(R.id.back);
        alertLayout = findViewById(R.id.alert);
        alertSubText = findViewById(R.id.alertsub);
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validate()) {
                    register();
                }
            }
        });
        // One listener serves both the login text and the back arrow, so both take the same path
        // as the system back key.
        View.OnClickListener toLogin = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        };
        loginText.setOnClickListener(toLogin);
        backButton.setOnClickListener(toLogin);
    }
}
