/*
 * Slides in the Forgot_Password_Sent alert bar with the unfiltered server response text, then
 * posts a HideErrorAlertRunnable to remove it after 2000 ms. The Handler uses the current thread's
 * looper, which is the UI thread here, and the views are reached through ShowErrorRunnable and
 * ResendCallback.
 */
package com.soltelio.choithramsnew;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

class ShowErrorAlertRunnable implements Runnable {
    final ShowErrorRunnable runnable;

    ShowErrorAlertRunnable(ShowErrorRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        Animation aniSlide = AnimationUtils.loadAnimation(this.runnable.callback.activity, R.anim.slide_up);
        this.runnable.callback.activity.alertLayout.startAnimation(aniSlide);
        this.runnable.callback.activity.alertSubText.setText(this.runnable.message);
        this.runnable.callback.activity.alertLayout.setVisibility(View.VISIBLE);

        new Handler().postDelayed(new HideErrorAlertRunnable(this), 2000L);

    }
}
