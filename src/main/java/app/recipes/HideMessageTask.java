/*
 * Slides the activity's alert banner down and hides it, two seconds after a message task has shown
 * it.
 */
package app.recipes;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;

class HideMessageTask implements Runnable {
    final ShowMessageTask showTask;

    HideMessageTask(ShowMessageTask showMessageTask) {
        showTask = showMessageTask;
    }

    @Override
    public void run() {
        // The banner may already be gone, so the slide-down runs only while it is still visible.
        if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
            Animation loadAnimation = AnimationUtils.loadAnimation(showTask.callback.fragment.viewPagerActivity, R.anim.slide_down);
            ViewPager_Activity.alertLayout.startAnimation(loadAnimation);
            ViewPager_Activity.alertLayout.setVisibility(View.GONE);
        }
    }
}
