package app.recipes;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;

class OrdersShowErrorRunnable implements Runnable {   // called in case of error to show the message in the alert bar at the top of the activity
    final OrderListCallback callback;
    final String message;

    OrdersShowErrorRunnable(OrderListCallback orderListCallback, String str) {
        this.callback = orderListCallback;
        this.message = str;
    }

    /**
     * The alert bar is static on ViewPager_Activity, so every error reuses the same bar and
     * replaces its text.
     */
    public void run() {
        Animation slideUp = AnimationUtils.loadAnimation(this.callback.fragment.activity, R.anim.slide_up);
        ViewPager_Activity.alertLayout.startAnimation(slideUp);
        ViewPager_Activity.alertSubText.setText(this.message);
        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
        // OrdersHideErrorRunnable slides the bar away 2000 ms later if it is still showing.
        new Handler().postDelayed(new OrdersHideErrorRunnable(this), 2000);
    }
}
