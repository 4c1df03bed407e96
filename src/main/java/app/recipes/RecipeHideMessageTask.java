/*
 * Slides the static ViewPager_Activity alert bar down and sets it to GONE, loading the animation
 * with the activity reached through the show task's callback.
 */
package app.recipes;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;

/**
 * Hides the alert bar two seconds after RecipeShowMessageTask shows it.
 */
class RecipeHideMessageTask implements Runnable {

    final RecipeShowMessageTask showTask;

    RecipeHideMessageTask(RecipeShowMessageTask showTask){

        this.showTask = showTask;

    }

    @Override
    public void run() {

        // The animation is skipped when the bar is already not visible, so a bar hidden earlier
        // does not slide down again.
        if (ViewPager_Activity.alertLayout.getVisibility() ==  View.VISIBLE) {

            Animation slideDown = AnimationUtils.loadAnimation(showTask.callback.fragment.activity, R.anim.slide_down);
            ViewPager_Activity.alertLayout.startAnimation(slideDown);
            ViewPager_Activity.alertLayout.setVisibility(View.GONE);

        }

    }

}
