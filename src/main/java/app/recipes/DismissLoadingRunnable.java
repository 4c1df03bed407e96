/*
 * Closes the static loading dialog; it is posted once page one of the products has arrived.
 */
package app.recipes;

class DismissLoadingRunnable implements Runnable {
    DismissLoadingRunnable(UpdateProductListRunnable updateProductListRunnable) {
    }

    public void run() {
        ProductListFragment2.loadingDialog.getDialog().dismiss();
    }
}
