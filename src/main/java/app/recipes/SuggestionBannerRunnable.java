/*
 * Slides the shared alert banner in ViewPager_Activity up with the given message. It then
 * schedules ProductSearchHideBannerRunnable to slide it away two seconds later.
 */
package app.recipes;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;

class SuggestionBannerRunnable implements Runnable {
    final ProductSearchCallback callback;
    final String banner;

    @Override
    public void run() {
        Animation animSlide = AnimationUtils.loadAnimation(callback.fragment.activity, R.anim.slide_up);
        ViewPager_Activity.alertLayout.startAnimation(animSlide);
        ViewPager_Activity.alertSubText.setText(banner);
        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

        // new Handler() binds to the current thread's looper, so this must run on the UI thread,
        // which the callers ensure through runOnUiThread.
        new Handler().postDelayed(new ProductSearchHideBannerRunnable(this), 2000L);
    }

    SuggestionBannerRunnable(ProductSearchCallback ProductSearchCallback, String str) {
                callback = ProductSearchCallback;
        banner = str;
    }
}
