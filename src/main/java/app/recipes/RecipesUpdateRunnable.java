/*
 * On the UI thread, shows the page RecipesCallback just parsed: page 1 gets a new adapter set on
 * the grid, and later pages are appended to the existing adapter. It then clears loading so the
 * next scroll to the end may fetch again.
 */
package app.recipes;

import app.cart.RecipeListAdapter6;

class RecipesUpdateRunnable implements Runnable {
    final RecipesCallback callback;

    RecipesUpdateRunnable(RecipesCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback.page == 1) {
            callback.fragment.adapter = new RecipeListAdapter6(callback.fragment.activity, callback.fragment.recipes, callback.fragment.activity);
            callback.fragment.recipeGrid.setAdapter(callback.fragment.adapter);
        } else {
            callback.fragment.adapter.addItems(callback.fragment.recipes);
            callback.fragment.adapter.notifyDataSetChanged();
        }
        callback.fragment.loading = false;
    }
}
