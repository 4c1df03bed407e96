/*
 * Receives the outcome of a resend request on an OkHttp worker thread and forwards each view
 * change to the Forgot_Password_Sent UI thread. Statuses 200 and 201 lead to the fixed success
 * alert, any other status leads to an alert showing the raw response body, and a network failure
 * leads to a short snackbar.
 */
package com.soltelio.choithramsnew;

import android.util.Log;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.Callback;

class ResendCallback implements Callback {
    final Forgot_Password_Sent activity;

    ResendCallback(Forgot_Password_Sent activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body is read here on the worker thread because reading it is network I/O, which the
        // main thread must not do.
        String responseBody = response.body().string();
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dismisses whichever dialog the most recent resend stored in the activity.
                activity.loadingDialog.getDialog().dismiss();
            }
        });
        if (response.code() == 200 || response.code() == 201) {
            activity.runOnUiThread(new ShowSuccessRunnable(this));
        } else {
            activity.runOnUiThread(new ShowErrorRunnable(this, responseBody));
        }
    }

    @Override
    public void onFailure(Call call, final IOException e) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.loadingDialog.getDialog().dismiss();
            }
        });
        String message = String.valueOf(e.getMessage());
        Log.w("failure Response", message);
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Duration -1 is Snackbar.LENGTH_SHORT; square brackets, parentheses and braces
                // are stripped from the message, so "[timeout]" shows as "timeout".
                Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), message.replaceAll("[\\[\\](){}]", ""), -1);
                snackbar.setAction("", new View.OnClickListener(){

                    @Override
                    public void onClick(View view) {
                    }
                });
                snackbar.setActionTextColor(activity.getResources().getColor(android.R.color.holo_red_light));
                snackbar.show();
            }
        });
    }
}
