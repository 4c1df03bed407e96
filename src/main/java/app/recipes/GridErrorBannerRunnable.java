package app.recipes;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;

/**
 * Slides in the host activity's shared alert banner with the message and schedules
 * GridHideBannerRunnable after 2000 ms. It must run on the UI thread because it touches views.
 */
class GridErrorBannerRunnable implements Runnable{
    final String message;
    final GridProductsCallback callback;
    GridErrorBannerRunnable(GridProductsCallback callback, String message) {
        this.callback = callback;
        this.message = message;
    }
    @Override
    public void run() {
        Animation  animation = AnimationUtils.loadAnimation(callback.fragment.hostActivity,R.anim.slide_up);
        ViewPager_Activity.alertLayout.startAnimation(animation);
        ViewPager_Activity.alertSubText.setText(message);
        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new GridHideBannerRunnable(this), 2000);
    }
}
