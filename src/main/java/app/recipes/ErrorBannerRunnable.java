package app.recipes;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;

/**
 * Shows the error banner with the given message after a failed products request
 * and hides it again two seconds later.
 */
final class ErrorBannerRunnable implements Runnable {

    final ProductsCallback callback;
    final String message;

    ErrorBannerRunnable(ProductsCallback callback, String message) {
        this.callback = callback;
        this.message  = message;
    }

    /**
     * Must run on the main thread because it changes views. new Handler() below binds to this
     * thread's looper, so the hide also runs on the main thread.
     */
    @Override
    public void run() {
        // Show the error banner by sliding it up from the bottom of the screen
        Animation slideUp = AnimationUtils.loadAnimation(
                callback.fragment.activity, R.anim.slide_up);
        ViewPager_Activity.alertLayout.startAnimation(slideUp);
        ViewPager_Activity.alertSubText.setText(this.message);
        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

        // Auto-hide after 2 seconds
        new Handler().postDelayed(new DealsHideBannerRunnable(this), 2000);
    }
}
