/*
 * Puts a freshly parsed page on the grid, on the UI thread. Page one dismisses the loading dialog,
 * builds a new adapter from the page and then starts loadCategoryProducts; later pages append to
 * the existing adapter and refresh it. isLoading is cleared last, which lets the scroll listener
 * request the next page.
 */
package app.recipes;

import android.util.Log;

import app.cart.PromoListFragment;

import java.io.IOException;

class UpdateProductListRunnable implements Runnable {
    final ProductListResponseCallback callback;

    UpdateProductListRunnable(ProductListResponseCallback callback) {
        this.callback = callback;
    }

    public void run() {
        if (this.callback.page == 1)
            this.callback.fragment.activity.runOnUiThread(new DismissLoadingRunnable(this));
        if (this.callback.page == 1) {
            ProductListFragment2.productAdapter = new PromoListFragment(this.callback.fragment.getActivity(), this.callback.fragment.products, this.callback.fragment.activity);
            this.callback.fragment.gridView.setAdapter(ProductListFragment2.productAdapter);
            try {
                this.callback.fragment.loadCategoryProducts();
            } catch (IOException e) {
                Log.e("", "error in getting response get request with query string okhttp");
            }
        } else {
            ProductListFragment2.productAdapter.addCartItems(this.callback.fragment.products);
            ProductListFragment2.productAdapter.notifyDataSetChanged();
        }
        this.callback.fragment.isLoading = false;
    }
}
