/*
 * Closes the shared search progress dialog when run, which happens for first-page results.
 */
package app.recipes;

class DismissDialogTask implements Runnable {
    DismissDialogTask(UpdateResultsTask updateResultsTask) {
    }

    @Override
    public void run() {
        SearchRecipeResultsFragment.progressDialog.getDialog().dismiss();
    }
}
