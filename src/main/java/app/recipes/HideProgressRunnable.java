package app.recipes;

import android.view.View;

class HideProgressRunnable implements Runnable {  // when loading the first page fails, hides the loading placeholder and stops the shimmer
    final OrderListCallback callback;

    HideProgressRunnable(OrderListCallback orderListCallback) {
        this.callback = orderListCallback;
    }

    /**
     * Only queued for page 1, the only page that shows the placeholder.
     */
    public void run() {
        this.callback.fragment.constraintLayout.setVisibility(View.GONE);
        this.callback.fragment.shimmerView.stopShimmer();

    }
}
