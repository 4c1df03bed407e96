/*
 * Slides the host activity's shared alert banner out of view; GridErrorBannerRunnable posts it
 * 2000 ms after showing the banner. The errorBanner reference is kept only to reach the fragment's
 * host activity, which loads the slide-down animation.
 */
package app.recipes;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;

class GridHideBannerRunnable implements Runnable{
    final GridErrorBannerRunnable errorBanner;
    GridHideBannerRunnable(GridErrorBannerRunnable errorBanner){
        this.errorBanner = errorBanner;
    }
    public void run() {
        // The visibility check skips the slide-down when the banner is already gone, so a second
        // hide does not replay the animation.
        if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
            Animation  animation = AnimationUtils.loadAnimation(errorBanner.callback.fragment.hostActivity,R.anim.slide_down);
            ViewPager_Activity.alertLayout.startAnimation(animation);
            ViewPager_Activity.alertLayout.setVisibility(View.GONE);
        }
    }
}
