package app.recipes;

import android.util.Log;

import app.cart.CartAdapter2;

import java.io.IOException;

/**
 * Shows a parsed products page on the main thread.
 *
 * For page 1 it creates the CartAdapter2 and starts loading the categories;
 * for later pages it passes the new items to the existing adapter. In both cases
 * it resets the {@code isLoading} flag.
 */
final class ShowProductsRunnable implements Runnable {

    private final ProductsCallback callback;

    ShowProductsRunnable(ProductsCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback.page == 1) {
            DealsFragment.loadingDialog.getDialog().dismiss();
        }

        // Page 1 creates a new static adapter over the products. Categories start loading only
        // after this has happened.
        if (callback.page == 1) {
            DealsFragment.productAdapter = new CartAdapter2(
                    callback.fragment.getActivity(),
                    callback.fragment.products,
                    callback.fragment.activity);
            callback.fragment.gridView.setAdapter(DealsFragment.productAdapter);
            try {
                callback.fragment.loadSearchResults();
            } catch (IOException ex) {
                Log.e("", "error in getting response get request with query string okhttp");
            }
        } else {
            // Later pages rely on the adapter created for page 1. At this point products holds
            // only the newest page.
            DealsFragment.productAdapter.appendItems(callback.fragment.products);
            DealsFragment.productAdapter.notifyDataSetChanged();
        }

        // Cleared last, which lets the scroll listener request the next page.
        callback.fragment.isLoading = false;
    }
}
