package app.recipes;

import android.view.View;

/**
 * Clears the shimmer and placeholder on the UI thread after a status other than 200 or 201, or a
 * reply that cannot be parsed.
 */
class HideLoadingRunnable implements Runnable {
    ProductResponseCallback callback;  HideLoadingRunnable(ProductResponseCallback callback){
        this.callback=callback;
    }
    @Override
    public void run() {
        callback.fragment.shimmerView.stopShimmer();
        callback.fragment.contentLayout.setVisibility(View.GONE);
        callback.fragment.shimmerView.setVisibility(View.GONE);
    }
}
