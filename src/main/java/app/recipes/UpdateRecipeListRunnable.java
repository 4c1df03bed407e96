/*
 * Applies a parsed recipe page to the grid on the UI thread, after RecipeResponseCallback has
 * posted it following a successful parse. Page 1 dismisses the progress dialog and installs a new
 * RecipeListAdapter3 over that page's list. Later pages are appended to the existing adapter, so
 * page 1 must have created it first.
 */
package app.recipes;

import app.cart.RecipeListAdapter3;

class UpdateRecipeListRunnable implements Runnable {
    final RecipeResponseCallback callback;

    UpdateRecipeListRunnable(RecipeResponseCallback recipeResponseCallback) {
        this.callback = recipeResponseCallback;
    }

    public void run() {
        if (this.callback.page == 1) {
            ViewMoreRecipesFragment2.loadingHelper.getDialog().dismiss();
        }
        if (this.callback.page == 1) {
            RecipeResponseCallback recipeResponseCallback = this.callback;
            recipeResponseCallback.fragment.recipeAdapter = new RecipeListAdapter3(recipeResponseCallback.fragment.activity, this.callback.fragment.recipes, this.callback.fragment.activity);
            RecipeResponseCallback recipeResponseCallback2 = this.callback;
            recipeResponseCallback2.fragment.gridView.setAdapter(recipeResponseCallback2.fragment.recipeAdapter);
        } else {
            RecipeResponseCallback recipeResponseCallback3 = this.callback;
            recipeResponseCallback3.fragment.recipeAdapter.addRecipes(recipeResponseCallback3.fragment.recipes);
            RecipeResponseCallback recipeResponseCallback4 = this.callback;
            recipeResponseCallback4.fragment.recipeAdapter.notifyDataSetChanged();
        }
        // Clearing loading last lets the grid's scroll listener request the next page.
        this.callback.fragment.loading = false;
    }
}
