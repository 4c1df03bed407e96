/*
 * Applies a parsed page to the grid on the UI thread and then clears loading. Page 1 builds a new
 * adapter over fragment.recipes, shows the empty view when that list has no items and closes the
 * progress dialog. Later pages append to the existing adapter, so page 1 must have created it
 * first.
 */
package app.recipes;

import android.view.View;

import app.cart.RecipeListAdapter;

class RecipeListUpdateListRunnable implements Runnable {
    final RecipeListCallback callback;

    RecipeListUpdateListRunnable(RecipeListCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback.page == 1) {
            if (callback.fragment.recipes.size() == 0)
                callback.fragment.emptyView.setVisibility(View.VISIBLE);
            RecipeListFragment.progressHelper.getDialog().dismiss();
        }
        if (callback.page == 1) {
            callback.fragment.adapter = new RecipeListAdapter(callback.fragment.activity, callback.fragment.recipes, callback.fragment.activity);
            callback.fragment.recipeGrid.setAdapter(callback.fragment.adapter);
        } else {
            callback.fragment.adapter.addRecipes(callback.fragment.recipes);
            callback.fragment.adapter.notifyDataSetChanged();
        }
        callback.fragment.loading = false;
    }
}
