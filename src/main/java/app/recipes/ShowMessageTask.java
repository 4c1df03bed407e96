/*
 * Slides the activity's alert banner up with a message, then schedules HideMessageTask two seconds
 * later.
 */
package app.recipes;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;

class ShowMessageTask implements Runnable {
    final SearchCallback callback;
    final String message;

    ShowMessageTask(SearchCallback callback2, String message2) {
        callback = callback2;
        message = message2;
    }

    @Override
    public void run() {
        Animation animation = AnimationUtils.loadAnimation(callback.fragment.viewPagerActivity, R.anim.slide_up);
        ViewPager_Activity.alertLayout.startAnimation(animation);
        ViewPager_Activity.alertSubText.setText(message);
        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
        // The Handler binds to the current thread's looper; this task is posted via runOnUiThread,
        // so the hide also runs on the UI thread.
        new Handler().postDelayed(new HideMessageTask(this), 2000);
    }
}
