/*
 * Applies a parsed results page to the fragment's views on the UI thread. Page 1 closes the
 * progress dialog and either builds a new grid adapter from the results or shows the empty-state
 * message. Later pages append their items to the existing adapter. In both cases the fragment's
 * loading flag is cleared so another page can be requested.
 */
package app.recipes;

import android.view.View;
import android.view.WindowManager;

import app.cart.RecipeListAdapter2;

class UpdateResultsTask implements Runnable {
    final SearchCallback callback;

    UpdateResultsTask(SearchCallback searchCallback) {
        callback = searchCallback;
    }

    @Override
    public void run() {
        SearchCallback searchCallback = callback;
        if (searchCallback.pageNumber == 1) {
            // This task already runs on the UI thread, so runOnUiThread runs the dismiss
            // immediately.
            searchCallback.fragment.viewPagerActivity.runOnUiThread(new DismissDialogTask(this));
        }
        SearchCallback searchCallback2 = callback;
        if (searchCallback2.pageNumber == 1) {
            if (searchCallback2.fragment.recipes.size() > 0) {
                callback.fragment.scrollContainer.setVisibility(View.VISIBLE);
                callback.fragment.emptyLayout.setVisibility(View.GONE);
                callback.fragment.emptyTextView.setText("");
                callback.fragment.recipes.size();
               // e.g. count 42 and keyword soup give We found 42 results for soup.
               SearchRecipeResultsFragment.subtitleView.setText("We found "

                       + callback.fragment.totalCount + " results for " + callback.fragment.keyword) ;

              callback.fragment.progressBar.setVisibility(View.INVISIBLE);
                callback.fragment.viewPagerActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


                // The new adapter is also kept statically so later pages can append to it.
                RecipeListAdapter2 adapter = SearchRecipeResultsFragment.recipeAdapter = new RecipeListAdapter2(callback.fragment.viewPagerActivity, callback.fragment.recipes, callback.fragment.viewPagerActivity);
                callback.fragment.gridView.setAdapter(adapter);


            } else {
                callback.fragment.scrollContainer.setVisibility(View.GONE);
                callback.fragment.emptyLayout.setVisibility(View.VISIBLE);
                callback.fragment.emptyTextView.setText("We couldn’t find any recipes with the name " + SearchRecipeResultsFragment.quote(callback.fragment.keyword));
                callback.fragment.viewPagerActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


            }
            callback.fragment.loading = false;
            return;
        }
        // Later pages add only their own items, since recipes was replaced by this response's
        // list.
        SearchRecipeResultsFragment.recipeAdapter.addRecipes(callback.fragment.recipes);
        SearchRecipeResultsFragment.recipeAdapter.notifyDataSetChanged();
        callback.fragment.recipes.size();
        SearchCallback searchCallback3 = callback;
        searchCallback3.fragment.loading = false;
        callback.fragment.progressBar.setVisibility(View.INVISIBLE);
    }
}
