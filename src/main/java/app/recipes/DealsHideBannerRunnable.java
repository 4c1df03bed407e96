/*
 * Slides the shared error banner down and hides it, as the delayed second step after
 * ErrorBannerRunnable shows it. It first checks that the banner is still visible, so a banner that
 * is already hidden is not animated again. The animation context comes from the fragment's
 * activity, reached through the banner's callback.
 */
package app.recipes;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;

/**
 * Hides the error banner again by sliding it down, if it is still visible.
 */
final class DealsHideBannerRunnable implements Runnable {

    private final ErrorBannerRunnable banner;

    DealsHideBannerRunnable(ErrorBannerRunnable banner) {
        this.banner = banner;
    }

    @Override
    public void run() {
        if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
            Animation slideDown = AnimationUtils.loadAnimation(
                    banner.callback.fragment.activity, R.anim.slide_down);
            ViewPager_Activity.alertLayout.startAnimation(slideDown);
            ViewPager_Activity.alertLayout.setVisibility(View.GONE);
        }
    }
}
