package app.recipes;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.View;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;

class HideErrorRunnable implements Runnable {
    final ShowErrorRunnable showErrorRunnable;

    HideErrorRunnable(ShowErrorRunnable showErrorRunnable) {
        this.showErrorRunnable = showErrorRunnable;
    }

    public void run() {
        // Hides the banner only if it is still visible, so a banner already hidden isn't animated
        // out again.
        if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
            Animation slide_down = AnimationUtils.loadAnimation(this.showErrorRunnable.callback.fragment.activity, R.anim.slide_down);
            ViewPager_Activity.alertLayout.startAnimation(slide_down);
            ViewPager_Activity.alertLayout.setVisibility(View.GONE);
        }
    }
}
