/*
 * Draws one parsed page of search results on the UI thread after ProductSearchCallback has filled
 * the fragment. For page 1 it either installs a new ProductListAdapter2 over the products, or
 * shows the empty state with an optional suggestion when nothing came back. For later pages it
 * appends to the existing static adapter. Every path clears the fragment's loading flag, which
 * lets the scroll listener request the next page.
 */
package app.recipes;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.WindowManager;

import androidx.recyclerview.widget.DividerItemDecoration;

import app.cart.ProductListAdapter2;

class ResultsUpdateRunnable implements Runnable {
    /**
     * Supplies the page number and the fragment whose fields hold the parsed reply.
     */
    final ProductSearchCallback callback;

    @Override
    public void run() {
        // Page 1 is the only request that opened the progress dialog.
        if (callback.page == 1) {
            callback.fragment.activity.runOnUiThread(new DismissDialogRunnable(this));
        }
        if (callback.page == 1) {
            if (callback.fragment.products.size() > 0) {
                callback.fragment.scrollView.setVisibility(View.VISIBLE);
                callback.fragment.emptyLayout.setVisibility(View.GONE);
                callback.fragment.emptyText.setText("");
                int recordcount = callback.fragment.products.size();
                int totalPages = callback.page;
                SearchResultsFragment.resultsText.setText("We found " + callback.fragment.totalCount + " results for " + callback.fragment.query);
                callback.fragment.progressBar.setVisibility(View.INVISIBLE);
                callback.fragment.activity.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                //set dividers
                callback.fragment.resultsList.setLayoutManager(callback.fragment.layoutManager);
                callback.fragment.resultsList.getItemAnimator().setChangeDuration(0);
                // A new adapter replaces the static one, so a fresh search starts from this page's
                // products rather than adding to the old list. Later pages rely on this adapter
                // existing.
                SearchResultsFragment.resultsAdapter = new ProductListAdapter2(callback.fragment.activity, callback.fragment.products, callback.fragment.activity);
                callback.fragment.resultsList.setAdapter(SearchResultsFragment.resultsAdapter);
                callback.fragment.resultsList.setHasFixedSize(false);
                DividerItemDecoration verticalDecoration = new DividerItemDecoration(callback.fragment.resultsList.getContext(),
                        callback.fragment.layoutManager.getOrientation());
                GradientDrawable verticalDivider = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                        new int[]{0xfff2f2f2, 0xfff2f2f2});
                verticalDivider.setSize(0, 25);
                verticalDecoration.setDrawable(verticalDivider);
                // The decoration is added only once. Without this check, every new search would
                // stack another 25-pixel divider between rows.
                if (callback.fragment.resultsList.getItemDecorationCount() == 0) {
                    callback.fragment.resultsList.addItemDecoration(verticalDecoration);
                }
            } else {
                callback.fragment.scrollView.setVisibility(View.GONE);
                callback.fragment.emptyLayout.setVisibility(View.VISIBLE);

                // search clears suggestion before each request and the reply sets it, so an empty
                // value hides the suggestion row.
                if(!callback.fragment.suggestion.equals("")){
                    callback.fragment.suggestedLayout.setVisibility(View.VISIBLE);
                    callback.fragment.suggestedText.setText(callback.fragment.suggestion);
                } else {
                    callback.fragment.suggestedLayout.setVisibility(View.GONE);
                }

                callback.fragment.emptyText.setText("We couldn\u2019t find any products with the name " + SearchResultsFragment.quote(callback.fragment.query));
                callback.fragment.activity.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            }
            callback.fragment.loading = false;
        } else {

            // Later pages expect page 1 to have created resultsAdapter already. appendItems adds
            // this page's list, and notifyDataSetChanged rebinds all rows.
            SearchResultsFragment.resultsAdapter.appendItems(callback.fragment.products);
            SearchResultsFragment.resultsAdapter.notifyDataSetChanged();
            int recordcount = callback.fragment.products.size();
            int totalPages = callback.page;
            callback.fragment.loading = false;
            callback.fragment.progressBar.setVisibility(View.INVISIBLE);
        }
    }

    ResultsUpdateRunnable(ProductSearchCallback ProductSearchCallback) {
                callback = ProductSearchCallback;
    }
}
