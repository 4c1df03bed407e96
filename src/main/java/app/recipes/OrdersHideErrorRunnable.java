/*
 * OrdersShowErrorRunnable posts this 2000 ms after showing its message, and it slides
 * ViewPager_Activity's shared bar down and hides it. The held show runnable is used only to reach
 * the fragment's activity for loading the animation.
 */
package app.recipes;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;

class OrdersHideErrorRunnable implements Runnable {
    final OrdersShowErrorRunnable showErrorRunnable;

    OrdersHideErrorRunnable(OrdersShowErrorRunnable showErrorRunnable) {
        this.showErrorRunnable = showErrorRunnable;
    }

    /**
     * Another path may already have hidden the bar, so it is only animated out while still
     * visible.
     */
    public void run() {
        if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
            Animation slideDown = AnimationUtils.loadAnimation(this.showErrorRunnable.callback.fragment.activity, R.anim.slide_down);
            ViewPager_Activity.alertLayout.startAnimation(slideDown);
            ViewPager_Activity.alertLayout.setVisibility(View.GONE);
        }
    }
}
