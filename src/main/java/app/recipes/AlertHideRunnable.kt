/*
 * Hides the pager activity's shared alert banner with a slide-down animation, and does nothing
 * when the banner is already not visible at the moment the runnable runs.
 */
package app.recipes

import android.view.View
import android.view.animation.AnimationUtils
import com.soltelio.choithramsnew.R
import com.soltelio.choithramsnew.ViewPager_Activity

class AlertHideRunnable(private val activity: ViewPager_Activity) : Runnable {

    override fun run() {
        if (ViewPager_Activity.alertLayout.visibility == View.VISIBLE) {
            ViewPager_Activity.alertLayout.startAnimation(
                AnimationUtils.loadAnimation(activity, R.anim.slide_down)
            )
            ViewPager_Activity.alertLayout.visibility = View.GONE
        }
    }
}
