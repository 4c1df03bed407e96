/*
 * Shows the activity's shared alert banner with the message from a failed recipe request by
 * sliding it up, then schedules CuisineHideBannerRunnable to slide it down.
 * RecipeResponseCallback.onFailure runs it on the UI thread.
 */
package app.recipes;

import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.View;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;

class CuisineShowBannerRunnable implements Runnable {
    final RecipeResponseCallback callback;
    final String message_;

    CuisineShowBannerRunnable(RecipeResponseCallback callback, String str) {
        this.callback = callback;
        this.message_ = str;
    }

    public void run() {
        Animation bottomUp = AnimationUtils.loadAnimation(this.callback.fragment.activity, R.anim.slide_up);
        ViewPager_Activity.alertLayout.startAnimation(bottomUp);
        ViewPager_Activity.alertSubText.setText(this.message_);
        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
        // A Handler built here binds to the current thread's looper, which is the UI thread, so
        // the hide also runs there 2000 ms later.
        new Handler().postDelayed(new CuisineHideBannerRunnable(this), 2000);
    }
}
