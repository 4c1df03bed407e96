/*
 * Runs on the UI thread to slide the activity's shared alert banner down and hide it, and does
 * nothing when the banner is not visible. It gets the Context for the animation through the
 * show-error task it was built from.
 */
package app.recipes;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;

class PageHideErrorRunnable implements Runnable {
    final PageShowErrorRunnable showErrorRunnable;

    PageHideErrorRunnable(PageShowErrorRunnable showErrorRunnable) {
        this.showErrorRunnable = showErrorRunnable;
    }

    @Override
    public void run() {
        if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
            Animation slideDown = AnimationUtils.loadAnimation(showErrorRunnable.callback.fragment.activity, R.anim.slide_down);
            ViewPager_Activity.alertLayout.startAnimation(slideDown);
            ViewPager_Activity.alertLayout.setVisibility(View.GONE);
        }
    }
}
