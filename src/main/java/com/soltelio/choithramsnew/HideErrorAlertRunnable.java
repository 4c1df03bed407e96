/*
 * Slides down and hides the alert bar of a Forgot_Password_Sent screen, reaching the activity
 * through the ShowErrorAlertRunnable that posted it two seconds earlier; it does nothing if the
 * bar is already gone.
 */
package com.soltelio.choithramsnew;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

class HideErrorAlertRunnable implements Runnable {
    final ShowErrorAlertRunnable alertRunnable;

    HideErrorAlertRunnable(ShowErrorAlertRunnable alertRunnable) {
        this.alertRunnable = alertRunnable;
    }

    @Override
    public void run() {
        if (this.alertRunnable.runnable.callback.activity.alertLayout.getVisibility() == View.VISIBLE) {
            Animation aniSlide = AnimationUtils.loadAnimation(this.alertRunnable.runnable.callback.activity, R.anim.slide_down);
            this.alertRunnable.runnable.callback.activity.alertLayout.startAnimation(aniSlide);
            this.alertRunnable.runnable.callback.activity.alertLayout.setVisibility(View.GONE);
        }
    }
}
