/*
 * Slides in the Forgot_Password_Sent alert bar with a fixed confirmation message, then schedules
 * HideSuccessAlertRunnable after 2000 ms. The Handler is bound to the current thread's looper,
 * which is the UI thread because this runs through runOnUiThread.
 */
package com.soltelio.choithramsnew;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

class ShowSuccessAlertRunnable implements Runnable {
    final ShowSuccessRunnable runnable;

    ShowSuccessAlertRunnable(ShowSuccessRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        Animation aniSlide = AnimationUtils.loadAnimation(this.runnable.callback.activity, R.anim.slide_up);
        this.runnable.callback.activity.alertLayout.startAnimation(aniSlide);
        this.runnable.callback.activity.alertSubText.setText("Email sent, please check the email and follow the link to reset the password.");
        this.runnable.callback.activity.alertLayout.setVisibility(View.VISIBLE);

        new Handler().postDelayed(new HideSuccessAlertRunnable(this), 2000L);
    }
}
