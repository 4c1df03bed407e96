/*
 * Slides up the activity-wide alert bar held in static fields of ViewPager_Activity, puts the
 * message in its subtext, then schedules PageHideErrorRunnable for 2000 ms later.
 */
package app.recipes;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;

class PageShowErrorRunnable implements Runnable {
    final ProductPageCallback callback;
    final String message;

    PageShowErrorRunnable(ProductPageCallback callback, String message) {
        this.callback = callback;
        this.message = message;
    }

    @Override
    public void run() {
        Animation slideUp = AnimationUtils.loadAnimation(callback.fragment.activity, R.anim.slide_up);
        ViewPager_Activity.alertLayout.startAnimation(slideUp);
        ViewPager_Activity.alertSubText.setText(message);
        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

        // new Handler() binds to the looper of the thread running this task, so the delayed task
        // runs on that same thread.
        Handler handler = new Handler();
        Runnable hideTask = new PageHideErrorRunnable(this);
        handler.postDelayed(hideTask, 2000);
    }
}
