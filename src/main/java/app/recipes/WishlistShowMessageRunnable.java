/*
 * Slides the activity's shared alert banner up with the given message and schedules
 * WishlistHideMessageRunnable to hide it 2000 ms later. The callback is kept only to reach the
 * activity used for loading the animations.
 */
package app.recipes;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;

class WishlistShowMessageRunnable implements Runnable {
        final WishlistProductsCallback productsCallback;
        final String message;
        WishlistShowMessageRunnable(WishlistProductsCallback productsCallback, String message){
                this.productsCallback = productsCallback;
                this.message = message;
        }

        @Override
        public void run() {


                Animation slide_up = AnimationUtils.loadAnimation(productsCallback.fragment.activity,
                        R.anim.slide_up);
                ViewPager_Activity.alertLayout.startAnimation(slide_up);
                ViewPager_Activity.alertSubText.setText(message);
                ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                // new Handler() binds to the looper of the current thread, so this must run on the
                // UI thread, as the runOnUiThread callers ensure.
                new Handler().postDelayed(new WishlistHideMessageRunnable(this), 2000L);

        }
}
