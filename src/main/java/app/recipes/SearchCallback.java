/*
 * Handles the asynchronous recipe-search reply for one page on the HTTP client's background
 * thread. A 200 or 201 body is parsed into Recipe objects stored on the fragment, along with the
 * total count and whether a next page exists. UpdateResultsTask is then posted to the UI thread to
 * show them. Parse errors, other statuses and transport failures become a banner message through
 * ShowMessageTask, and for page 1 the progress dialog opened by searchRecipes is closed first.
 */
package app.recipes;

import android.util.Log;

import com.soltelio.choithramsnew.SplashActivity;

import models.Recipe;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.Callback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SearchCallback implements Callback {
    /**
     * Page this callback belongs to; 1 means the first page, which opened the progress dialog and
     * rebuilds the grid.
     */
    final int pageNumber;
    final SearchRecipeResultsFragment fragment;

    SearchCallback(SearchRecipeResultsFragment searchRecipeResultsFragment, int i) {
        fragment = searchRecipeResultsFragment;
        pageNumber = i;
    }

    @Override
    public void onResponse(Call httpCall, Response httpResponse) throws IOException {
        // The body is read before the status check, so it is consumed on every path.
        String string = httpResponse.body().string();

        // Only 200 and 201 are parsed. Any other status closes the first page's dialog and shows
        // the status code.
        if (httpResponse.code() == 200 || httpResponse.code() == 201) {
            try {
                JSONObject jSONObject = new JSONObject(string);
                // A fresh list per response: for later pages it holds only that page's items,
                // which UpdateResultsTask appends to the adapter.
                fragment.recipes = new ArrayList<>();
                JSONArray jSONArray = jSONObject.getJSONArray("results");
                fragment.totalCount = jSONObject.getString("count");
                String   nextPage =  jSONObject.getString("next");
                // An empty next value ends paging; the scroll listener checks hasMoreResults
                // before asking for another page.
                if (nextPage.equals("")) {
                    fragment.hasMoreResults = false ;
                } else {
                    fragment.hasMoreResults = true ;
                }
                // A missing field in any item throws JSONException. The whole page is then
                // dropped, the first page's dialog closed and the error shown.
                for (int i = 0; i < jSONArray.length(); i++) {
                    JSONObject jSONObject2 = jSONArray.getJSONObject(i);
                    Recipe recipe = new Recipe();
                    recipe.setPk(jSONObject2.getString("pk"));
                    recipe.setTitle( SearchRecipeResultsFragment.unescapeHtml(jSONObject2.getString("title")));
                    recipe.setImage(jSONObject2.getJSONObject("main_image").getString("url"));
                    JSONObject jSONObject3 = jSONObject2.getJSONObject("cuisine");
                    recipe.setCuisine(jSONObject3.getString("name"));
                    recipe.setCookTime(jSONObject2.getString("cook_time"));
                    recipe.setServing(jSONObject2.getString("serving"));
                    recipe.setShortDescription(jSONObject2.getString("short_description"));

                    recipe.setFavourite(jSONObject2.getString("is_favourite"));
                    // Passes each recipe's favourite flag, together with its pk, to the shared
                    // instance as it is parsed.
                    SplashActivity.sharedInstance.setRecipeFavourite(jSONObject2.getString("is_favourite"), jSONObject2.getString("pk"));

                    fragment.recipes.add(recipe);
                }
                // Results are posted only while the fragment holds an activity, and UI work must
                // run on the main thread rather than this callback thread.
                if (fragment.viewPagerActivity != null) {
                    fragment.viewPagerActivity.runOnUiThread(new UpdateResultsTask(this));
                }
            } catch (JSONException e) {
                Log.e("", "error in getting response get request with query string okhttp");
                if (fragment.viewPagerActivity != null) {
                    if (pageNumber == 1) {
                        fragment.viewPagerActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SearchRecipeResultsFragment.progressDialog.getDialog().dismiss();
                            }
                        });
                    }
                    fragment.viewPagerActivity.runOnUiThread(new ShowMessageTask(this, "Something went wrong"));
                }
                // Clears the in-flight flag so scrolling can request a page again after a parse
                // failure.
                fragment.loading = false;
            }
        } else if (fragment.viewPagerActivity != null) {
            final String message = "Request failed: " + httpResponse.code();
            if (pageNumber == 1) {
                fragment.viewPagerActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SearchRecipeResultsFragment.progressDialog.getDialog().dismiss();
                    }
                });
            }
            fragment.viewPagerActivity.runOnUiThread(new ShowMessageTask(this, message));
        }
    }

    @Override
    public void onFailure(Call httpCall, IOException iOException) {
        // String.valueOf turns a null message into the text null, so the comparison below cannot
        // throw.
        String oException = String.valueOf(iOException.getMessage());
        if (pageNumber == 1) {
            fragment.viewPagerActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SearchRecipeResultsFragment.progressDialog.getDialog().dismiss();
                }
            });
        }
        Log.w("failure Response", oException);
        fragment.viewPagerActivity.findViewById(android.R.id.content);
        // One specific host-resolution message is swapped for a connection hint; any other message
        // is shown as is.
        final String message = oException.equals("Unable to resolve host \"www.shop.example\": No address associated with hostname") ? "Check your internet connection" : oException;
        fragment.viewPagerActivity.runOnUiThread(new ShowMessageTask(this, message));
    }
}
