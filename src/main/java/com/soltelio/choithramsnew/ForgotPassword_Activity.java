/*
 * Runs the forgot-password screen. The send button first checks that the email field is not empty,
 * then sendResetRequest posts the address as JSON to ApiUrls.forgotPasswordUrl on an OkHttp
 * background thread while a progress dialog shows. The callback moves every view change onto the
 * UI thread: it dismisses the dialog, and on status 200 or 201 it opens Forgot_Password_Sent with
 * the typed email as the "email" extra and closes this screen, otherwise it toasts the response
 * body. A network failure instead slides in the alert bar with the exception message for two
 * seconds. Back, the back arrow, the back text and the login link all lead to Login_Activity.
 */
package com.soltelio.choithramsnew;

import JavaClasses.ApiUrls;
import JavaClasses.ProgressDialogHelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Call;
import okhttp3.Response;
import okhttp3.Callback;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassword_Activity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Held by the activity so callbacks can reach it; each request replaces it with a new dialog.
     */
    private ProgressDialogHelper loadingDialog;
    TextView loginText;
    Button sendButton;
    EditText emailField;
    TextView backText;
    AppCompatImageView backButton;
    /**
     * The alert bar is shown only after a network failure, and alertSubText holds its message.
     */
    LinearLayout alertLayout;
    TextView alertSubText;

    /**
     * Only emptiness is checked, so any non-empty text passes, including spaces alone; on failure
     * the error marker appears on the field and no request is sent.
     */
    private boolean validateEmail(){
        if(this.emailField.getText().toString().isEmpty()) {
            this.emailField.setError("Enter your email");
            return false;
        }
        return true;
    }

    /**
     * Must be called on the UI thread because it shows a dialog; it returns at once and the
     * outcome arrives later through the enqueued callback.
     */
    public void sendResetRequest(){
        loadingDialog = new ProgressDialogHelper();
        loadingDialog.showProgressWithMessage(this, "");
            final MediaType MEDIA_TYPE = MediaType.parse("application/json");
            String URL = ApiUrls.forgotPasswordUrl;

            OkHttpClient client = new OkHttpClient();

            JSONObject postdata = new JSONObject();
            try {
                // The text is read here, when the request is built; the success path reads the
                // field again later for the extra.
                postdata.put("email", emailField.getText().toString());
            } catch(JSONException e){
                e.printStackTrace();
            }
            RequestBody body = RequestBody.create(MEDIA_TYPE, postdata.toString());

            Request.Builder builder = new Request.Builder();
            builder.url(URL);
            builder.post(body);
            builder.header("Accept", "application/json");
            builder.header("Content-Type", "application/json");

            Request request = builder.build();
            // enqueue runs the callback on an OkHttp worker thread, which is why each view change
            // below goes through runOnUiThread.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read here on the worker thread because reading it is network
                    // I/O, which the main thread must not do; it is kept final so the toast
                    // runnable can use it.
                    final String responseBody = response.body().string();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // This reads loadingDialog when it runs, so it dismisses whichever
                            // dialog the latest request created.
                            loadingDialog.getDialog().dismiss();
                        }
                    });
                    // Only 200 and 201 count as success; any other status, such as 400 or 500,
                    // falls through to the toast with the raw server body.
                    if(response.code() == 200 || response.code() == 201){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                               Intent intent = new Intent(ForgotPassword_Activity.this, Forgot_Password_Sent.class);
                               // Forgot_Password_Sent reads this "email" extra to build its resend
                               // requests.
                               intent.putExtra("email", emailField.getText().toString());
                               startActivity(intent);
                               // finish drops this screen from the back stack once the
                               // confirmation screen is started.
                               finish();
                            }
                        });
                    }
                    else{
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ForgotPassword_Activity.this,responseBody, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }

                @Override
                public void onFailure(Call call, final IOException e) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.getDialog().dismiss();
                            }
                        });

                    // String.valueOf turns a null message into the text "null", so the later
                    // replaceAll cannot fail on null.
                    final String message = String.valueOf(e.getMessage());

                    Log.w("failure Response", message);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Animation aniSlide = AnimationUtils.loadAnimation(ForgotPassword_Activity.this,R.anim.slide_up);
                            alertLayout.startAnimation(aniSlide);
                            // Strips square brackets, parentheses and braces, so "[timeout] (5s)"
                            // is shown as "timeout 5s".
                            alertSubText.setText(message.replaceAll("[\\[\\](){}]",""));
                            alertLayout.setVisibility(View.VISIBLE);

                            // Hide the alert again after two seconds
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // A delayed hide from an earlier failure may already have
                                    // removed the bar; the check avoids replaying the slide-down
                                    // on a hidden view.
                                    if(alertLayout.getVisibility()==View.VISIBLE){
                                        Animation aniSlide = AnimationUtils.loadAnimation(ForgotPassword_Activity.this,R.anim.slide_down);
                                        alertLayout.startAnimation(aniSlide);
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
     * The view's window token tells the input method which window's keyboard to close, so the view
     * must be attached to a window.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager =(InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onBackPressed() {
        // By default super.onBackPressed finishes this activity; Login_Activity is then started
        // explicitly so back leads to login.
        super.onBackPressed();
        Intent intent = new Intent(ForgotPassword_Activity.this, Login_Activity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgotpassword);

        this.emailField = (EditText) this.findViewById(R.id.email);

        //Send button
        this.sendButton = (Button) this.findViewById(R.id.send);
        this.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any exception thrown while building or enqueuing the request is caught here, and
                // nothing further happens.
                if(validateEmail()) {
                    try{
                        sendResetRequest();
                    } catch (Exception e){

                    }
                }
            }
        });

        // The failure callback of sendResetRequest writes into these two views.
        alertLayout = findViewById(R.id.alert);
        alertSubText = (TextView)findViewById(R.id.alertsub);

        this.backText = (TextView) this.findViewById(R.id.backtext);
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //Back button
        this.backButton = (AppCompatImageView)this.findViewById(R.id.back);
        //Login link
        this.loginText = (TextView) this.findViewById(R.id.login);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        emailField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Hides the soft keyboard once the email field loses focus, for example when the
                // user taps elsewhere.
                if(hasFocus == false) {
                    hideKeyboard(v);
                }
            }
        });

        this.loginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike back, this skips super.onBackPressed and only starts Login_Activity
                // before finishing.
                Intent intent = new Intent(ForgotPassword_Activity.this, Login_Activity.class);
                startActivity(intent);
                finish();
            }
        });

    }



}
