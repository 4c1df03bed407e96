/*
 * Shows a message in the activity's shared alert banner with a slide-up animation, then schedules
 * BannerHideRunnable to hide the banner 2000 ms later.
 */
package app.recipes;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;

class BannerShowRunnable implements Runnable {
    final RecipesCallback callback;
    final String message;

    BannerShowRunnable(RecipesCallback callback, String message) {
        this.callback = callback;
        this.message = message;
    }

    @Override
    public void run() {
        Animation slideUpAnimation = AnimationUtils.loadAnimation(callback.fragment.activity, R.anim.slide_up);
        ViewPager_Activity.alertLayout.startAnimation(slideUpAnimation);
        ViewPager_Activity.alertSubText.setText(message);
        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
        // A no-argument Handler binds to the current thread's looper. RecipesCallback posts this
        // runnable with runOnUiThread, so the hide also runs on the UI thread.
        new Handler().postDelayed(new BannerHideRunnable(this), 2000);
    }
}
