/*
 * Closes the shared search progress dialog once page 1's results are ready to be shown.
 */
package app.recipes;

class DismissDialogRunnable implements Runnable {
    @Override
    public void run() {
                SearchResultsFragment.progressDialog.getDialog().dismiss();

    }

    DismissDialogRunnable(ResultsUpdateRunnable ResultsUpdateRunnable) {
            }
}
