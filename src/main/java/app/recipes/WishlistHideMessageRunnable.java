/*
 * Hides the activity's shared alert banner once WishlistShowMessageRunnable's two-second delay
 * ends, and sliding it down only when it is still visible. It reaches the activity it needs for
 * loading the animation through the show runnable's callback and that callback's fragment.
 */
package app.recipes;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;

class WishlistHideMessageRunnable implements Runnable {
        final WishlistShowMessageRunnable showMessageRunnable;
        WishlistHideMessageRunnable(WishlistShowMessageRunnable showMessageRunnable){
                this.showMessageRunnable =showMessageRunnable;

        }
        @Override
        public void run() {
                // A banner already hidden by some other path is left alone, so no second
                // slide-down plays.
                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                        Animation slide_down = AnimationUtils.loadAnimation(showMessageRunnable.productsCallback.fragment.activity,
                                R.anim.slide_down);
                        ViewPager_Activity.alertLayout.startAnimation(slide_down);
                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                }

        }
}
