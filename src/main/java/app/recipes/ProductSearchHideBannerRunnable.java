/*
 * Slides the shared alert banner in ViewPager_Activity down and hides it. SuggestionBannerRunnable
 * schedules this to run two seconds after it shows the banner.
 */
package app.recipes;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;

class ProductSearchHideBannerRunnable implements Runnable {
    final SuggestionBannerRunnable bannerRunnable;

    @Override
    public void run() {

        // Because visibility is checked first, a banner that is already gone is not animated
        // again.
        if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
            // The activity that loads the animation is reached through the banner runnable's
            // callback and fragment.
            Animation animSlide = AnimationUtils.loadAnimation(bannerRunnable.callback.fragment.activity, R.anim.slide_down);
            ViewPager_Activity.alertLayout.startAnimation(animSlide);
            ViewPager_Activity.alertLayout.setVisibility(View.GONE);

        }
    }

    ProductSearchHideBannerRunnable(SuggestionBannerRunnable SuggestionBannerRunnable) {
                bannerRunnable = SuggestionBannerRunnable;
    }
}
