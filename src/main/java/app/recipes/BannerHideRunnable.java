/*
 * Hides the alert banner shown by BannerShowRunnable. If the shared alert layout is still visible,
 * it plays the slide-down animation and sets the layout to GONE; if the layout is already hidden,
 * it does nothing.
 */
package app.recipes;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;

class BannerHideRunnable implements Runnable {
    /**
     * Held only to reach the activity, through the callback's fragment, for loading the animation.
     */
    final BannerShowRunnable showRunnable;

    BannerHideRunnable(BannerShowRunnable showRunnable) {
        this.showRunnable = showRunnable;
    }

    @Override
    public void run() {
        if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
            Animation slideDownAnimation = AnimationUtils.loadAnimation(showRunnable.callback.fragment.activity, R.anim.slide_down);
            ViewPager_Activity.alertLayout.startAnimation(slideDownAnimation);
            ViewPager_Activity.alertLayout.setVisibility(View.GONE);
        }
    }
}
