/*
 * Hides the message banner that MessageBannerRunnable shows: once run, it slides the shared alert
 * layout down and sets it to GONE, loading the animation through the fragment's activity.
 */
package app.recipes;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;

class HideBannerRunnable implements Runnable {
    final MessageBannerRunnable banner;
    HideBannerRunnable(MessageBannerRunnable banner){
        this.banner=banner;
    }
    @Override public void run() {
        // Does nothing when the banner is already hidden.
        if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
            Animation slideDown = AnimationUtils.loadAnimation(banner.callback.fragment.activity, R.anim.slide_down);
            ViewPager_Activity.alertLayout.startAnimation(slideDown);
            ViewPager_Activity.alertLayout.setVisibility(View.GONE);
        }
    }
}
