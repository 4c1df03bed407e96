/*
 * Handles the OkHttp response for one page of recipes requested by
 * RecipeListFragment3.loadRecipes. A 200 or 201 body is parsed into Recipe objects in the
 * fragment's items, and UpdateListTask is then posted to the UI thread to show them. Any other
 * status, a parse failure or a network failure is reported through ErrorSheetTask or
 * RecipeShowMessageTask. For page 1, each error path also dismisses the fragment's progress dialog
 * on the UI thread.
 */
package app.recipes;

import android.app.Activity;
import android.util.Log;

import models.Recipe;

import com.soltelio.choithramsnew.SplashActivity;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RecipeCallback implements Callback {

    final RecipeListFragment3 fragment;

    /**
     * The 1-based page number of this request. Page 1 decides whether the progress dialog is
     * dismissed here and whether UpdateListTask builds a new adapter or appends to the existing
     * one.
     */
    final int page;

    RecipeCallback(RecipeListFragment3 fragment, int page) {

        this.fragment = fragment;
        this.page = page;

    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {

        // OkHttp calls this off the main thread, so every UI change goes through runOnUiThread.
        // The body can be read only once, so it is kept as a string for both the error sheet and
        // the parser.
        String responseData = response.body().string();

        if (response.code() != 200 && response.code() != 201){
            if (page == 1){
                fragment.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fragment.progressDialog.getDialog().dismiss();
                    }
                });
            }
            fragment.activity.runOnUiThread(new ErrorSheetTask(this, responseData));

        } else {

            try {
                JSONObject json = new JSONObject(responseData);
                JSONArray resultArray = json.getJSONArray("results");
                // A fresh list is made per response, so items holds only this page, and
                // UpdateListTask appends it to the adapter.
                fragment.items = new ArrayList<>();
                // Any missing key throws JSONException, which drops the whole page, leaves the
                // list unchanged, shows the error sheet and clears loading.
                for(int i=0; i<resultArray.length(); i++){

                    JSONObject listobj = resultArray.getJSONObject(i);
                    Recipe dataobj=new Recipe();
                    dataobj.setPk(listobj.getString("pk"));
                    dataobj.setTitle(RecipeListFragment3.decodeTitle(listobj.getString("title")));
                    dataobj.setImage(listobj.getJSONObject("main_image_transparent").getString("url"));
                    dataobj.setCuisine(listobj.getJSONObject("cuisine").getString("name"));
                    dataobj.setCookTime(listobj.getString("cook_time"));
                    dataobj.setServing(listobj.getString("serving"));
                    dataobj.setShortDescription(listobj.getString("short_description"));
                    dataobj.setFavourite(listobj.getString("is_favourite"));
                    // The favourite flag for this pk is also recorded in the shared SplashActivity
                    // instance.
                    SplashActivity.sharedInstance.setRecipeFavourite(listobj.getString("is_favourite"), listobj.getString("pk"));
                    fragment.items.add(dataobj);
                }
                final Activity activity = fragment.activity;
                if (activity != null){

                activity.runOnUiThread(new UpdateListTask(this));

                }

            }
            catch(JSONException ex) {
                Log.e("", "error in getting response get request with query string okhttp");
                if (fragment.activity != null){
                    if (page == 1){
                        fragment.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fragment.progressDialog.getDialog().dismiss();
                            }
                        });
                    }
                    fragment.activity.runOnUiThread(new ErrorSheetTask(this, responseData));
                }
                // Cleared here because UpdateListTask, which clears it on success, is not posted
                // on this path.
                fragment.loading = false;
            }

        }

    }


    @Override
    public void onFailure(Call call, IOException e) {


        // String.valueOf turns a null exception message into "null", so the equals check below
        // cannot throw.
        String errMsg = String.valueOf(e.getMessage());
        if (page == 1){
            fragment.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fragment.progressDialog.getDialog().dismiss();
                }
            });
        }

        Log.w("failure Response", errMsg);
        fragment.activity.findViewById(android.R.id.content);
        // One exact host-resolution message is swapped for a connectivity hint; any other message
        // is shown as it is.
        if (errMsg.equals("Unable to resolve host \"www.store.example\": No address associated with hostname")){
            errMsg = "Check your internet connection";
        }

        fragment.activity.runOnUiThread(new RecipeShowMessageTask(this, errMsg));

    }

}
