/*
 * On the UI thread, stops the shimmer and hides both the placeholder layout and the shimmer view
 * after a first-page request fails outright.
 */
package app.recipes;

import android.view.View;

class HideLoadingOnFailureRunnable implements Runnable {
    ProductResponseCallback callback;  HideLoadingOnFailureRunnable(ProductResponseCallback callback){
        this.callback=callback;
    }
    @Override
    public void run() {
        callback.fragment.shimmerView.stopShimmer();
        callback.fragment.contentLayout.setVisibility(View.GONE);
        callback.fragment.shimmerView.setVisibility(View.GONE);
    }
}
