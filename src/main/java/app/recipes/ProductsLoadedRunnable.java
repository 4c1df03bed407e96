/*
 * Runs on the UI thread to put a freshly parsed page of products into the grid. For page 1 it
 * dismisses the progress dialog, creates the adapter and starts the category request. Later pages
 * are appended to the existing adapter. Clearing loading at the end lets scrolling request the
 * next page.
 */
package app.recipes;

import android.util.Log;

import app.cart.PromoListFragment;

import java.io.IOException;

class ProductsLoadedRunnable implements Runnable{
    final GridProductsCallback callback;
    ProductsLoadedRunnable(GridProductsCallback callback){
        this.callback = callback;
    }
    @Override
    public void run() {
        if(callback.page == 1) {
            // This already runs on the UI thread, so runOnUiThread executes the dismissal
            // immediately.
            callback.fragment.hostActivity.runOnUiThread(new GridDismissDialogRunnable(this));
        }
        if (callback.page == 1) {
            ProductGridFragment2.productAdapter = new PromoListFragment(callback.fragment.getActivity(), callback.fragment.products, callback.fragment.hostActivity);
            callback.fragment.gridView.setAdapter(ProductGridFragment2.productAdapter);
            try {
                callback.fragment.loadCategories();
            }catch (IOException e){
                Log.e("","error in getting response get request with query string okhttp");
            }
        } else {
            ProductGridFragment2.productAdapter.addCartItems(callback.fragment.products);
            ProductGridFragment2.productAdapter.notifyDataSetChanged();
        }
        callback.fragment.loading = false;
    }
}
