/*
 * Hides the alert banner that ShowMessageRunnable raised, two seconds after it was shown. If the
 * shared static alertLayout is still visible, it plays the slide-down animation and sets the
 * layout to GONE. A banner that is already hidden is left alone.
 */
package app.recipes;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;

class HideMessageRunnable implements Runnable {
    ShowMessageRunnable showMessage;  HideMessageRunnable(ShowMessageRunnable showMessage){
        this.showMessage=showMessage;
    }
    @Override
    public void run() {
        if (ViewPager_Activity.alertLayout.getVisibility()==View.VISIBLE){
            Animation slidedown = AnimationUtils.loadAnimation(showMessage.callback.fragment.activity, R.anim.slide_down);
            ViewPager_Activity.alertLayout.startAnimation(slidedown);
            ViewPager_Activity.alertLayout.setVisibility(View.GONE);
        }
    }
}
