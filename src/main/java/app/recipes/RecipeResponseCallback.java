/*
 * Receives the OkHttp result for one page of recipes and turns it into UI work. A 200 or 201 body
 * is parsed into Recipe objects and stored in the fragment's recipes field, and then
 * UpdateRecipeListRunnable shows them. A parse error or any other status hands the raw body to
 * CuisineShowErrorSheetRunnable, and a transport failure shows the banner through
 * CuisineShowBannerRunnable. OkHttp calls back on a background thread, so view work is posted with
 * runOnUiThread. Only page 1 opened the progress dialog, so only page 1 dismisses it.
 */
package app.recipes;

import android.util.Log;

import com.soltelio.choithramsnew.SplashActivity;

import models.Recipe;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RecipeResponseCallback implements Callback {
    final ViewMoreRecipesFragment2 fragment;
    /**
     * The page number this request asked for; 1 means a fresh list with an open progress dialog.
     */
    final int page;

    RecipeResponseCallback(ViewMoreRecipesFragment2 searchResultsFragment, int i) {
        this.fragment = searchResultsFragment;
        this.page = i;
    }

    @Override
    public void onResponse(Call call, Response httpResponse) throws IOException {
        // The body is read once, before the status check, so both branches can use the same text;
        // an OkHttp response body can only be consumed once.
        String responseBody = httpResponse.body().string();
        if (httpResponse.code() == 200 || httpResponse.code() == 201) {
            try {
                // Any missing key throws JSONException, and then the whole page is dropped, the
                // error sheet is shown and loading is cleared.
                JSONArray jsonArray = new JSONObject(responseBody).getJSONArray("results");
                // The list is replaced rather than appended, so it holds only this page;
                // UpdateRecipeListRunnable decides whether to start a new adapter or add to the
                // current one.
                this.fragment.recipes = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Recipe recipe = new Recipe();
                    recipe.setPk(jsonObject.getString("pk"));
                    recipe.setTitle(ViewMoreRecipesFragment2.cleanText(jsonObject.getString("title")));
                    recipe.setImage(jsonObject.getJSONObject("main_image_transparent").getString("url"));
                    recipe.setCuisine(jsonObject.getJSONObject("cuisine").getString("name"));
                    recipe.setCookTime(jsonObject.getString("cook_time"));
                    recipe.setServing(jsonObject.getString("serving"));
                    recipe.setShortDescription(jsonObject.getString("short_description"));
                    recipe.setFavourite(jsonObject.getString("is_favourite"));
                    // Also records the favourite flag for this pk on
                    // SplashActivity.sharedInstance, keyed by pk.
                    SplashActivity.sharedInstance.setRecipeFavourite(jsonObject.getString("is_favourite"), jsonObject.getString("pk"));
                    this.fragment.recipes.add(recipe);
                }
                // If the fragment has no activity, the parsed page is not posted to the grid.
                if (this.fragment.activity != null) {
                    this.fragment.activity.runOnUiThread(new UpdateRecipeListRunnable(this));
                }
            } catch (JSONException e) {
                Log.e("", "error in getting response get request with query string okhttp");
                if (this.fragment.activity != null) {
                    if (this.page == 1) {
                        this.fragment.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ViewMoreRecipesFragment2.loadingHelper.getDialog().dismiss();
                            }
                        });
                    }
                    this.fragment.activity.runOnUiThread(new CuisineShowErrorSheetRunnable(this, responseBody));
                }
                this.fragment.loading = false;
            }
        } else {
            // Any status other than 200 or 201 skips parsing and shows the raw body as an error,
            // dismissing the dialog first when this was page 1.
            if (this.page == 1) {
                this.fragment.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ViewMoreRecipesFragment2.loadingHelper.getDialog().dismiss();
                    }
                });
            }
            this.fragment.activity.runOnUiThread(new CuisineShowErrorSheetRunnable(this, responseBody));
        }
    }

    @Override
    public void onFailure(Call call, final IOException exception) {
        // String.valueOf turns a null message into the text "null", so the equals check below
        // cannot throw.
        String message = String.valueOf(exception.getMessage());
        if (this.page == 1) {
            this.fragment.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ViewMoreRecipesFragment2.loadingHelper.getDialog().dismiss();
                }
            });
        }
        Log.w("failure Response", message);
        this.fragment.activity.findViewById(android.R.id.content);
        // Only this exact unresolved-host message for the store host is replaced with a connection
        // hint; any other message is shown as it is.
        if (message.equals("Unable to resolve host \"www.store.example\": No address associated with hostname")) {
            message = "Check your internet connection";
        }
        // The message goes to the sliding banner rather than the error sheet used for server
        // responses.
        this.fragment.activity.runOnUiThread(new CuisineShowBannerRunnable(this, message));
    }
}
