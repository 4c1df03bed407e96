/*
 * Ends the first-page loading placeholder on the UI thread: it stops the shimmer, then hides both
 * the placeholder container and the shimmer view of the callback's fragment.
 */
package app.recipes;

import android.view.View;

class PageHideLoadingRunnable implements Runnable {
    final ProductPageCallback callback;

    PageHideLoadingRunnable(ProductPageCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.fragment.shimmerLayout.stopShimmer();
        callback.fragment.contentLayout.setVisibility(View.GONE);
        callback.fragment.shimmerLayout.setVisibility(View.GONE);
    }
}
