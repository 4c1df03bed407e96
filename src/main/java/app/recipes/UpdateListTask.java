/*
 * Runs on the UI thread after RecipeCallback has filled fragment.items with one page. Page 1 gets
 * a new RecipeListAdapter3 on the grid, while later pages are appended to the existing adapter. It
 * then clears loading so the next page may be requested.
 */
package app.recipes;

import app.cart.RecipeListAdapter3;

class UpdateListTask implements Runnable {

    final RecipeCallback callback;

    UpdateListTask(RecipeCallback callback){

        this.callback = callback;

    }

    @Override
    public void run() {

        if (callback.page == 1){
            callback.fragment.progressDialog.getDialog().dismiss();
        }

        if (callback.page == 1) {

            callback.fragment.adapter = new RecipeListAdapter3( callback.fragment.activity, callback.fragment.items, callback.fragment.activity);
            callback.fragment.gridView.setAdapter(callback.fragment.adapter);

        } else {

            // Relies on page 1 having created the adapter, since later pages are requested only
            // once the grid shows at least 15 items.
            callback.fragment.adapter.addRecipes(callback.fragment.items);
            callback.fragment.adapter.notifyDataSetChanged();

        }

        callback.fragment.loading = false;

    }

}
