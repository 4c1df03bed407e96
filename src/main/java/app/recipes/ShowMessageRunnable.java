/*
 * On the UI thread, slides up the activity's shared static alert banner, sets its text to the
 * failure message and makes it visible. It then posts a HideMessageRunnable two seconds later. The
 * no-argument Handler binds to the current thread's looper, the UI thread here, so the hide also
 * runs there.
 */
package app.recipes;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;

class ShowMessageRunnable implements Runnable {
    ProductResponseCallback callback;  String message;

    ShowMessageRunnable(ProductResponseCallback callback, String message){
        this.callback=callback;
        this.message=message;
    }
    @Override
    public void run() {

        Animation slideup = AnimationUtils.loadAnimation(callback.fragment.activity, R.anim.slide_up);
        ViewPager_Activity.alertLayout.startAnimation(slideup);
        ViewPager_Activity.alertSubText.setText(message);
        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
        Handler handler = new Handler();
        handler.postDelayed(new HideMessageRunnable(this), 2000);

    }
}
