/*
 * Posted to the UI thread by ProductListResponseCallback.onFailure and uses the callback's
 * fragment activity as the animation context. The banner views are static fields of
 * ViewPager_Activity, the same ones loadCategoryProducts uses.
 */
package app.recipes;

import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.View;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;

/**
 * Slides in the alert banner with the failure text and schedules HideErrorRunnable after 2000 ms.
 */
class ShowErrorRunnable implements Runnable {
    final ProductListResponseCallback callback;

    final String message;

    ShowErrorRunnable(ProductListResponseCallback callback, String message) {
        this.callback = callback;
        this.message = message;
    }

    public void run() {
        Animation slide_up = AnimationUtils.loadAnimation(this.callback.fragment.activity, R.anim.slide_up);
        ViewPager_Activity.alertLayout.startAnimation(slide_up);
        ViewPager_Activity.alertSubText.setText(this.message);
        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
        // The Handler binds to the current thread's looper, so the hide also runs on the UI
        // thread.
        new Handler().postDelayed(new HideErrorRunnable(this), 2000L);
    }
}
