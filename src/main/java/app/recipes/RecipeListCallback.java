/*
 * Turns the OkHttp response for one page of saved recipes into Recipe models and hands the result
 * to the UI thread. The fragment and page number fixed at construction decide what each outcome
 * does, and only page 1 dismisses the progress dialog. A success sets fragment.hasMore from
 * "next", replaces fragment.recipes with this page and posts RecipeListUpdateListRunnable. A bad
 * status or a parse error posts RecipeListErrorSheetRunnable with the raw body, and a network
 * failure posts ShowBannerRunnable.
 */
package app.recipes;

import android.util.Log;

import com.soltelio.choithramsnew.SplashActivity;

import models.Recipe;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.Callback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RecipeListCallback implements Callback {
    final RecipeListFragment fragment;
    final int page;

    RecipeListCallback(RecipeListFragment fragment, int page) {
        this.fragment = fragment;
        this.page = page;
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body can be read only once, so it is taken as a string before the status check; both
        // branches use it, and the error sheet shows it as its message.
        final String myResponse = response.body().string();
        // Only 200 and 201 count as success. Any other status closes page 1's progress dialog and
        // shows the body in a bottom sheet.
        if (response.code() != HttpURLConnection.HTTP_OK && response.code() != HttpURLConnection.HTTP_CREATED) {
            if (page == 1)
                fragment.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RecipeListFragment.progressHelper.getDialog().dismiss();
                    }
                });
            fragment.activity.runOnUiThread(new RecipeListErrorSheetRunnable(this, myResponse));
        } else {
            try {
                JSONObject json = new JSONObject(myResponse);
                // An empty "next" marks the last page and stops the scroll listener from asking
                // for more; any other value keeps paging on. A missing "next" key throws and lands
                // in the catch below.
                if (json.getString("next").equals(""))
                    fragment.hasMore = false;
                else
                    fragment.hasMore = true;
                JSONArray jsonArray = json.getJSONArray("results");
                // Holds only this page. After page 1, RecipeListUpdateListRunnable appends it to the
                // adapter, so this list never holds the full set.
                fragment.recipes = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject recipeObject = jsonArray.getJSONObject(i);
                    Recipe model = new Recipe();
                    model.setPk(recipeObject.getString("pk"));
                    if(recipeObject.getString("pk").equals("71"))
                        model.setPk(recipeObject.getString("pk"));
                    // Every field is required. One missing key throws JSONException, which drops
                    // the whole page, shows the error sheet and clears loading.
                    model.setTitle(RecipeListFragment.cleanTitle(recipeObject.getString("title")));
                    model.setImage(recipeObject.getJSONObject("main_image_transparent").getString("url"));
                    model.setCuisine(recipeObject.getJSONObject("cuisine").getString("name"));
                    model.setCookTime(recipeObject.getString("cook_time"));
                    model.setServing(recipeObject.getString("serving"));
                    model.setShortDescription(recipeObject.getString("short_description"));
                    model.setFavourite(recipeObject.getString("is_favourite"));
                    // Each recipe's favourite flag is also recorded by pk on the shared
                    // SplashActivity instance.
                    SplashActivity.sharedInstance.setRecipeFavourite(recipeObject.getString("is_favourite"), recipeObject.getString("pk"));
                    fragment.recipes.add(model);
                }
                // OkHttp calls back on a background thread, so the adapter update is posted to the
                // UI thread, and only while an activity is set.
                if (fragment.activity != null)
                    fragment.activity.runOnUiThread(new RecipeListUpdateListRunnable(this));
            } catch (JSONException e) {
                Log.e("", "error in getting response get request with query string okhttp");
                if (fragment.activity != null) {
                    if (page == 1)
                        fragment.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                RecipeListFragment.progressHelper.getDialog().dismiss();
                            }
                        });
                    fragment.activity.runOnUiThread(new RecipeListErrorSheetRunnable(this, myResponse));
                }
                // Cleared so the scroll listener may request again; it then asks for pageNumber +
                // 1, the page after this one.
                fragment.loading = false;
            }
        }
    }

    @Override
    public void onFailure(Call call, final IOException e) {
        // String.valueOf turns a null message into the text "null", so the equals call below
        // cannot throw.
        String message = String.valueOf(e.getMessage());
        if (page == 1)
            fragment.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RecipeListFragment.progressHelper.getDialog().dismiss();
                }
            });
        Log.w("failure Response", message);
        fragment.activity.findViewById(android.R.id.content);
        // One exact host-resolution message is swapped for a plain hint about the connection;
        // every other failure text is shown as it is.
        String bannerText = message.equals("Unable to resolve host \"www.store.example\": No address associated with hostname") ? "Check your internet connection" : message;
        fragment.activity.runOnUiThread(new ShowBannerRunnable(this, bannerText));
    }
}
