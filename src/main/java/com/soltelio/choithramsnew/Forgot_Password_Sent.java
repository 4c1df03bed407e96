/*
 * Shows the confirmation screen after a reset email was requested, keeping the address received in
 * the "email" extra. The resend control repeats the same JSON POST to ApiUrls.forgotPasswordUrl
 * and hands the response to a ResendCallback. That callback dismisses loadingDialog and then shows
 * a success or error alert in alertLayout through the Show…Runnable classes, or a snackbar on
 * network failure. The send button, login text, back arrow and back press all return to
 * Login_Activity.
 */
package com.soltelio.choithramsnew;

import JavaClasses.ApiUrls;
import JavaClasses.ProgressDialogHelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class Forgot_Password_Sent extends androidx.appcompat.app.AppCompatActivity {

    ImageView resendButton;
    Button sendButton;
    ImageView backButton;
    TextView loginText;
    /**
     * These fields are package-visible because the alert runnables reach them through the
     * callback's activity reference.
     */
    LinearLayout alertLayout;
    TextView alertSubText;
    /**
     * Stays null when the activity was started without extras.
     */
    String email;
    /**
     * ResendCallback dismisses it through its activity; each resend replaces it.
     */
    ProgressDialogHelper loadingDialog;


    /**
     * Works like sendResetRequest on the previous screen, but it sends the stored email rather
     * than a field's text, so the address cannot be changed here.
     */
    public void resendResetEmail(){
        loadingDialog = new ProgressDialogHelper();
        loadingDialog.showProgressWithMessage(this, "");
        final MediaType MEDIA_TYPE = MediaType.parse("application/json");
        String URL = ApiUrls.forgotPasswordUrl;

        OkHttpClient client = new OkHttpClient();

        JSONObject postdata = new JSONObject();
        try {
            // If email is null, org.json's put removes the key, so the body goes out as an empty
            // object.
            postdata.put("email", email);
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
        // ResendCallback holds this activity, and the alert runnables reach its views through that
        // reference.
        client.newCall(request).enqueue(new ResendCallback(this));
    }

    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager =(InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this screen, and Login_Activity is then started, so back
        // leads to login rather than to the request screen, which already finished itself.
        super.onBackPressed();
        Intent intent = new Intent(Forgot_Password_Sent.this, Login_Activity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgotpassword_two);

        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            email = extras.getString("email");
        }
        // The view is cast to AppCompatImageView but stored in an ImageView field; this holds
        // because AppCompatImageView extends ImageView.
        this.resendButton = (AppCompatImageView)this.findViewById(R.id.resentemail);
        this.backButton = (AppCompatImageView) this.findViewById(R.id.back);
        this.loginText = (TextView) this.findViewById(R.id.login);
        alertLayout = findViewById(R.id.alert);
        alertSubText = (TextView)findViewById(R.id.alertsub);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        this.sendButton = (Button) this.findViewById(R.id.send);

        //Resend button
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception thrown while building or enqueuing the resend is caught here, and
                // nothing further happens.
                try {
                    resendResetEmail();
                } catch (Exception e){

                }
            }
        });

        //Go to Login
        this.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Forgot_Password_Sent.this, Login_Activity.class);
                startActivity(intent);
                finish();
            }
        });


        this.loginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Forgot_Password_Sent.this, Login_Activity.class);
                startActivity(intent);
                finish();
            }
        });

    }

}
