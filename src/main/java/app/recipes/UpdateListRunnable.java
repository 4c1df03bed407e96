/*
 * Shows a parsed page on the UI thread: page 1 gets a fresh adapter over the new list, plus the
 * empty view if no recipes came back, and later pages are appended to the existing adapter.
 * Clearing loading last lets the scroll listener ask for the next page.
 */
package app.recipes;

import android.view.View;

import app.cart.RecipeListAdapter;

class UpdateListRunnable implements Runnable {
    final MoreRecipesCallback callback;
    UpdateListRunnable(MoreRecipesCallback callback) {
        this.callback = callback;
    }
    @Override public void run() {
        if(callback.page==1){

            if(callback.fragment.recipes.size()==0){
                callback.fragment.emptyView.setVisibility(View.VISIBLE);
            }
            callback.fragment.adapter=new RecipeListAdapter(callback.fragment.activity, callback.fragment.recipes,callback.fragment.activity);
            callback.fragment.recipeGrid.setAdapter(callback.fragment.adapter);
        }else{

            callback.fragment.adapter.addRecipes(callback.fragment.recipes);
            callback.fragment.adapter.notifyDataSetChanged();
        }
        callback.fragment.loading = false;
    }
}
