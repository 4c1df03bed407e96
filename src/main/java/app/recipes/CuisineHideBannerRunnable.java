/*
 * Hides the recipe-list alert banner some time after CuisineShowBannerRunnable has shown it,
 * because that runnable posts it with a 2000 ms delay. It loads the slide-down animation using the
 * activity reached through the show runnable's callback and fragment.
 */
package app.recipes;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.View;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;

class CuisineHideBannerRunnable implements Runnable {
    final CuisineShowBannerRunnable showRunnable;

    CuisineHideBannerRunnable(CuisineShowBannerRunnable showBannerRunnable) {
        this.showRunnable = showBannerRunnable;
    }

    public void run() {
        // The check stops the slide-down from playing on a banner that is already hidden.
        if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
            // The context for the animation is the activity held by the fragment that started the
            // request.
            Animation bottomDown = AnimationUtils.loadAnimation(this.showRunnable.callback.fragment.activity, R.anim.slide_down);
            ViewPager_Activity.alertLayout.startAnimation(bottomDown);
            ViewPager_Activity.alertLayout.setVisibility(View.GONE);
        }
    }
}
