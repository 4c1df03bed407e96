/*
 * Dismisses the progress dialog held in ProductGridFragment2's static loadingDialog field, which
 * only page 1 shows.
 */
package app.recipes;

class GridDismissDialogRunnable implements Runnable{
    GridDismissDialogRunnable(ProductsLoadedRunnable loadedRunnable){

    }
    @Override
    public void run() {
        ProductGridFragment2.loadingDialog.getDialog().dismiss();
    }
}
