package com.soltelio.choithramsnew;

import android.util.Log;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;

import n.f_2;
import n.g0;
import n.g_2;

/**
 * Handles the resend reply. 200 or 201 shows the success alert; any other status shows the
 * response body as an error alert.
 */
class ResendCallback implements g_2 {
    final Forgot_Password_Sent activity;

    ResendCallback(Forgot_Password_Sent activity) {
        this.activity = activity;
    }

    @Override
    public void a(f_2 call, g0 response) {
        // The body is read before anything is posted, so the error runnable can carry it.
        String responseBody = response.a().f();
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Forgot_Password_Sent.loadingDialog.getDialog().dismiss();
            }
        });
        // Only 200 and 201 count as success, the same rule as the first request.
        if (response.f() == 200 || response.f() == 201) {
            activity.runOnUiThread(new ShowSuccessRunnable(this));
        } else {
            activity.runOnUiThread(new ShowErrorRunnable(this, responseBody));
        }
    }

    @Override
    public void b(f_2 call, final IOException e) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Forgot_Password_Sent.loadingDialog.getDialog().dismiss();
            }
        });
        String message = e.getMessage().toString();
        Log.w("failure Response", message);
        // The failure message, stripped of brackets, braces and parentheses, goes into a snackbar
        // on the content view instead of the alert.
        Snackbar snackbar = Snackbar.X(this.activity.findViewById(android.R.id.content), message.replaceAll("[\\[\\](){}]", ""), -1);
        snackbar.Y("", new View.OnClickListener(){

            @Override
            public void onClick(View view) {
            }
        });
        snackbar.Z(this.activity.getResources().getColor(android.R.color.holo_red_light));
        snackbar.N();
    }
}
