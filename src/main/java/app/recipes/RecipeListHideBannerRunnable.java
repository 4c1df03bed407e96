/*
 * Slides the activity's shared alert banner down and sets it GONE, loading slide_down through the
 * fragment's activity. The visibility check makes this do nothing when the banner is already
 * hidden.
 */
package app.recipes;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;

class RecipeListHideBannerRunnable implements Runnable {
    final ShowBannerRunnable showBanner;

    RecipeListHideBannerRunnable(ShowBannerRunnable showBanner) {
        this.showBanner = showBanner;
    }

    @Override
    public void run() {
        if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
            Animation slideDownAnimation = AnimationUtils.loadAnimation(showBanner.callback.fragment.activity, R.anim.slide_down);
            ViewPager_Activity.alertLayout.startAnimation(slideDownAnimation);
            ViewPager_Activity.alertLayout.setVisibility(View.GONE);
        }
    }
}
