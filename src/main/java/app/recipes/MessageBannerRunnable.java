/*
 * Shows a failure message in the activity's shared alert banner, sliding it up with the given
 * text, then schedules HideBannerRunnable to slide it away two seconds later.
 */
package app.recipes;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;

class MessageBannerRunnable implements Runnable {
    final MoreRecipesCallback callback;
    final String message;
    MessageBannerRunnable(MoreRecipesCallback callback, String message){
        this.callback=callback;
        this.message=message;
    }
    @Override public void run() {
        Animation slideUp = AnimationUtils.loadAnimation(callback.fragment.activity, R.anim.slide_up);
        ViewPager_Activity.alertLayout.startAnimation(slideUp);
        ViewPager_Activity.alertSubText.setText(message);
        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
        // A Handler made without a looper binds to the current thread's looper, so this must run
        // on the UI thread, as onFailure arranges through runOnUiThread.
        Handler handler = new Handler();
        handler.postDelayed(new HideBannerRunnable(this), 2000);
    }
}
