/*
 * Runs through runOnUiThread, so new Handler() binds to the main looper and the hide also runs
 * there. The message is set before the banner becomes visible. Each show schedules its own hide,
 * so a second banner shown 1500 ms after the first is hidden 500 ms later by the first one's hide.
 */
package app.recipes;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;

/**
 * Slides the activity's shared alert banner up with the message. RecipeListHideBannerRunnable is scheduled
 * 2000 ms later on this thread's handler.
 */
class ShowBannerRunnable implements Runnable {
    final RecipeListCallback callback;
    final String message;

    ShowBannerRunnable(RecipeListCallback callback, String message) {
        this.callback = callback;
        this.message = message;
    }

    @Override
    public void run() {
        Animation slideUpAnimation = AnimationUtils.loadAnimation(callback.fragment.activity, R.anim.slide_up);
        ViewPager_Activity.alertLayout.startAnimation(slideUpAnimation);
        ViewPager_Activity.alertSubText.setText(message);
        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new RecipeListHideBannerRunnable(this), 2000);
    }
}
