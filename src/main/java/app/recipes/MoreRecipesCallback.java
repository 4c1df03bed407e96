/*
 * Receives the HTTP result for one page of the recipe list and turns it into fragment state. A 200
 * or 201 body is parsed into Recipe objects and a has-more flag, and UpdateListRunnable is posted
 * to the UI thread to show them. Bad bodies and other status codes post
 * MoreRecipesErrorSheetRunnable with the raw body, and network failures post
 * MessageBannerRunnable.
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

class MoreRecipesCallback implements  Callback {
    /**
     * The fragment whose recipes, hasMore and loading fields this callback writes from OkHttp's
     * background thread.
     */
    final MoreRecipesFragment fragment;
    final int page;
    MoreRecipesCallback(MoreRecipesFragment fragment,int page){
        this.fragment=fragment;
        this.page=page;
    }
    @Override public void onResponse(Call call, Response response) throws IOException {
        // An OkHttp body can be read only once, so it is kept as a string for both parsing and the
        // error sheet.
        final String respons = response.body().string();
        if(response.code()==200||response.code()==201){
            try {
                JSONObject mainObject = new JSONObject(respons);
                // An empty "next" field marks the last page, which makes the scroll listener stop
                // requesting more.
                if(mainObject.getString("next").equals("")){
                    fragment.hasMore=false;
                }
                else{
                    fragment.hasMore=true;
                }
                JSONArray array = mainObject.getJSONArray("results");
                // Replaced rather than appended, so the list holds only this page;
                // UpdateListRunnable adds it to the adapter.
                fragment.recipes=new ArrayList<Recipe>();
                for(int i=0;i<array.length();i++){
                    JSONObject object = array.getJSONObject(i);
                    Recipe recipe = new Recipe();
                    recipe.setPk(object.getString("pk"));
                    if(object.getString("pk").equals("71")){
                        recipe.setPk(object.getString("pk"));
                    }
                    // Any missing key throws JSONException. That drops the whole page, the error
                    // sheet is shown and "loading" is cleared.
                    recipe.setTitle(MoreRecipesFragment.sanitizeTitle(object.getString("title")));
                    recipe.setImage(object.getJSONObject("main_image_transparent").getString("url"));
                    recipe.setCuisine(object.getJSONObject("cuisine").getString("name"));
                    recipe.setCookTime(object.getString("cook_time"));
                    recipe.setServing(object.getString("serving"));
                    recipe.setShortDescription(object.getString("short_description"));
                    recipe.setFavourite(object.getString("is_favourite"));
                    // Mirrors each recipe's favourite flag into the shared SplashActivity
                    // instance, keyed by pk.
                    SplashActivity.sharedInstance.setRecipeFavourite(object.getString("is_favourite"), object.getString("pk"));


                    fragment.recipes.add(recipe);
                }



                if(fragment.activity!=null) {
                    fragment.activity.runOnUiThread(new UpdateListRunnable(this));
                }



            } catch (JSONException e){
                Log.e("","error in getting response get request with query string okhttp");
                if(fragment.activity!=null) {
                    fragment.activity.runOnUiThread(new MoreRecipesErrorSheetRunnable(this, respons));
                }
                fragment.loading=false;
            }


        }

        else{
            fragment.activity.runOnUiThread(new MoreRecipesErrorSheetRunnable(this, respons));
        }
    }
    @Override
    public void onFailure(Call call, IOException e) {
        // String.valueOf turns a null exception message into the text "null", so the comparison
        // below cannot throw.
        final String respons = String.valueOf(e.getMessage());
        Log.w("failure Response",respons);
        String message="";
        // Only the exact unresolved-host message for the store's host becomes a connection hint;
        // any other message is shown as it is.
        if(respons.equals("Unable to resolve host \"www.store.example\": No address associated with hostname")){
            message="Check your internet connection";
        }
        else{
            message=respons;
        }
        final String finalMessage = message;
        fragment.activity.runOnUiThread(new MessageBannerRunnable(this, finalMessage));
    }

}
