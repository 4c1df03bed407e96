/*
 * Receives the asynchronous reply for one page of recipes requested by
 * ViewMoreRecipesFragment.loadRecipes. On a 200 or 201 reply it parses the JSON, sets the
 * fragment's hasMore from "next", and fills fragment.recipes with this page's items. It then posts
 * RecipesUpdateRunnable to the UI thread to show them. A parse error or any other status shows the
 * body in ErrorSheetRunnable, and a network failure shows a banner through BannerShowRunnable.
 * OkHttp runs these methods off the UI thread, so all view work is posted back to it.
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

class RecipesCallback implements Callback {
    final ViewMoreRecipesFragment fragment;
    /**
     * Page number of the request; RecipesUpdateRunnable treats 1 as a fresh list needing a new
     * adapter.
     */
    final int page;

    RecipesCallback(ViewMoreRecipesFragment fragment, int page) {
        this.fragment = fragment;
        this.page = page;
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // A response body can be read only once, so it is kept as a string for both parsing and
        // the error sheet.
        String messageString = response.body().string();
        if (response.code() == 200 || response.code() == 201) {
            try {
                JSONObject jsonObject = new JSONObject(messageString);
                String nullValueCheck = (jsonObject.getString("next"));
                // An empty "next" marks the last page and stops later scroll loads. A missing key
                // makes getString throw, which lands in the catch below.
                if (nullValueCheck.equals("")) {
                    fragment.hasMore = false;
                } else {
                    fragment.hasMore = true;
                }
                JSONArray recipeArray = jsonObject.getJSONArray("results");
                // Each reply starts a new list; the adapter either takes it whole on page 1 or
                // appends it.
                fragment.recipes = new ArrayList<>();
                for (int i = 0; i < recipeArray.length(); i++) {
                    JSONObject recipeObject = recipeArray.getJSONObject(i);
                    Recipe recipe = new Recipe();
                    recipe.setPk(recipeObject.getString("pk"));
                    if (recipeObject.getString("pk").equals("71")) {
                        recipe.setPk(recipeObject.getString("pk"));
                    }
                    recipe.setTitle(ViewMoreRecipesFragment.decodeTitle(recipeObject.getString("title")));
                    recipe.setImage(recipeObject.getJSONObject("main_image_transparent").getString("url"));
                    recipe.setCuisine(recipeObject.getJSONObject("cuisine").getString("name"));
                    recipe.setCookTime(recipeObject.getString("cook_time"));
                    recipe.setServing(recipeObject.getString("serving"));
                    recipe.setShortDescription(recipeObject.getString("short_description"));
                    recipe.setFavourite(recipeObject.getString("is_favourite"));
                    // Also records each recipe's favourite flag by pk in the shared SplashActivity
                    // instance.
                    SplashActivity.sharedInstance.setRecipeFavourite(recipeObject.getString("is_favourite"), recipeObject.getString("pk"));
                    fragment.recipes.add(recipe);
                }
                if (fragment.activity != null) {
                    fragment.activity.runOnUiThread(new RecipesUpdateRunnable(this));
                }
            } catch (JSONException e) {
                Log.e("", "error in getting response get request with query string okhttp");
                if (fragment.activity != null) {
                    fragment.activity.runOnUiThread(new ErrorSheetRunnable(this, messageString));
                }
                // Cleared here because RecipesUpdateRunnable, which normally clears it, is not
                // posted after a parse error.
                fragment.loading = false;
            }
        }else {
            fragment.activity.runOnUiThread(new ErrorSheetRunnable(this, messageString));
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        String failureResponse = String.valueOf(e.getMessage());
        Log.w("failure Response", failureResponse);

        fragment.activity.findViewById(android.R.id.content);
        if (failureResponse.equals("Unable to resolve host \"www.shop.example\": No address associated with hostname")) {
            failureResponse = "Check your internet connection";
        }

        final String message = failureResponse;
        fragment.activity.runOnUiThread(new BannerShowRunnable(this, message)) ;
    }
}
