/*
 * Shows a message in the activity's shared alert banner by sliding it up with the given text, then
 * schedules RecipeHideMessageTask to hide it 2000 ms later. new Handler() uses the current
 * thread's looper, so this must run on the UI thread.
 */
package app.recipes;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;

class RecipeShowMessageTask implements Runnable {

    final RecipeCallback callback;

    final String message;

    RecipeShowMessageTask(RecipeCallback callback, String message) {

        this.callback = callback;
        this.message = message;

    }

    @Override
    public void run() {

        Animation slideUp = AnimationUtils.loadAnimation(callback.fragment.activity, R.anim.slide_up);
        ViewPager_Activity.alertLayout.startAnimation(slideUp);
        ViewPager_Activity.alertSubText.setText(message);
        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new RecipeHideMessageTask(this), 2000);

    }

}
