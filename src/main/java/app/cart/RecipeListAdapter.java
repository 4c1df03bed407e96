/*
 * Shows recipes as list rows with an image, title, cook time, servings and a favourite toggle, and
 * sends add or remove requests for saved recipes. getView inflates a fresh row on each call and
 * wires its taps. The filled or empty heart flips the local favourite flag and calls removeRecipe
 * or addRecipe, and the image opens RecipeDetailFragment. Both network methods show a loading
 * dialog held in a static field and send an authorised OkHttp call asynchronously. On reply they
 * report the outcome in the shared slide-up banner from ViewPager_Activity, while signed-out users
 * get a sign-in prompt instead of a request.
 */
package app.cart;

import static com.soltelio.choithramsnew.ViewPager_Activity.alertLayout;
import static com.soltelio.choithramsnew.ViewPager_Activity.alertSubText;

import JavaClasses.ApiUrls;
import JavaClasses.ProgressDialogHelper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import recipes.RecipeDetailFragment;

import com.soltelio.choithramsnew.Login_Activity;
import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.SplashActivity;
import com.soltelio.choithramsnew.ViewPager_Activity;

import models.Recipe;

import com.bumptech.glide.Glide;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class RecipeListAdapter extends BaseAdapter {
    private Context context;
    List<Recipe> recipes;
    /**
     * Static and reassigned by each constructor, so the last adapter built sets the inflater that
     * every instance uses.
     */
    private static LayoutInflater inflater=null;
    /**
     * Assigned by removeRecipe and by the heart taps. addRecipe reads it inside its interceptor
     * without loading it, so it relies on a heart tap having set it first.
     */
    SharedPreferences prefs;
    ViewPager_Activity activity;
    /**
     * Static and replaced at the start of each add or remove call. Each callback dismisses
     * whichever dialog the field holds when it runs.
     */
    private static ProgressDialogHelper loadingDialog;

    /**
     * mainActivity serves as the context, the inflater source, and the activity for dialogs,
     * banners and UI-thread posts. results is kept by reference, so addRecipes and replaceRecipes
     * also change the caller's list.
     */
    public RecipeListAdapter(ViewPager_Activity mainActivity, List<Recipe> results, Activity activity) {
        recipes = results;
        context = mainActivity;
        inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.activity = mainActivity;
    }

    /**
     * Removes a recipe from the saved list on the server. On success it marks the recipe not
     * favourite through SplashActivity.sharedInstance and shows a banner with its title.
     */
    public void removeRecipe(final String recipePk,final String recipeTitle) {
        loadingDialog = new ProgressDialogHelper();
        loadingDialog.showProgressWithMessage(activity,"");
        // Loaded before the client is built because the interceptor below reads prefs when the
        // call runs.
        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        HttpUrl.Builder urlBuilder = HttpUrl.parse(ApiUrls.REMOVE_RECIPE_URL).newBuilder();
        // addPathSegments splits on the slash, so pk 42 appends the segments 42 and an empty one,
        // and the URL ends in /42/.
        urlBuilder.addPathSegments(recipePk+"/");

        HttpUrl url = urlBuilder.build();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Sets Authorization to Token followed by the stored TOKEN, or to Token 0 when none is
        // saved. The original method and body are kept.
        builder.addInterceptor(chain -> {
            Request original = chain.request();
            Request.Builder requestBuilder = original.newBuilder();
            requestBuilder.method(original.method(), original.body());
            requestBuilder.header("Authorization","Token "+prefs.getString("TOKEN","0"));
            Request request = requestBuilder.build();
            return chain.proceed(request);
        });

        // Builds a fresh client for each call, with 30-second connect, write and read limits.
        OkHttpClient client = builder.connectTimeout(30, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();

        JSONObject queryParams = new JSONObject();

        // create a request body with the json object and the media type of application/json
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), queryParams.toString());

        Request.Builder request1 = new Request.Builder();
        request1.url(url);
        // Removal is sent as a GET to the remove URL.
        request1.get();
        request1.header("Accept", "application/json");
        request1.header("Content-Type", "application/json");
        Request request = request1.build();
        Call call = client.newCall(request);
        // enqueue runs the call off the main thread and its callbacks run on an OkHttp worker
        // thread, which is why banner work is posted with runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // handle the error
                String errorMessage = String.valueOf(e.getMessage());
                loadingDialog.getDialog().dismiss();
                Log.w("failure Response", errorMessage);
                View parentLayout = activity.findViewById(android.R.id.content);
                String displayMessage = "";
                // Only this exact host-resolution message is replaced by a prompt to check the
                // connection. Any other failure text is shown as is, and a null message shows as
                // null.
                if(errorMessage.equals("Unable to resolve host \"www.shop.example\": No address associated with hostname")){
                    displayMessage = "Check your internet connection";
                } else {
                    displayMessage = errorMessage;
                }
                String finalDisplayMessage = displayMessage;
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        alertLayout.startAnimation(slideUp);
                        alertSubText.setText(finalDisplayMessage);
                        alertLayout.setVisibility(View.VISIBLE);
                        // The Handler is created on the main thread inside runOnUiThread, so the
                        // hide step runs there 2000 ms later. It slides the banner down only if
                        // the banner is still visible.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                if (alertLayout.getVisibility()==View.VISIBLE){
                                    Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                    alertLayout.startAnimation(slideDown);
                                    alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reads the whole body before branching so its text is available for the error
                // banner.
                String resp = response.body().string();
                // 200, 201 and 204 count as removed. addRecipe accepts only 200 and 204.
                if(response.code() == 200 || response.code() == 201 || response.code() == 204){
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            loadingDialog.getDialog().dismiss();
                            SplashActivity.sharedInstance.setRecipeFavourite("false",recipePk);
                            Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                            alertLayout.startAnimation(slideUp);
                            alertSubText.setText(recipeTitle + " "+"has been removed from your saved recipes list");
                            alertLayout.setVisibility(View.VISIBLE);
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    if (alertLayout.getVisibility()==View.VISIBLE){
                                        Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        alertLayout.startAnimation(slideDown);
                                        alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);
                        }
                    });
                }else{
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                            alertLayout.startAnimation(slideUp);
                            // Strips every square, round and curly bracket from the raw reply,
                            // e.g. {"detail":["Not found."]} becomes "detail":"Not found.".
                            alertSubText.setText((resp.replaceAll("[\\[\\](){}]","")));
                            alertLayout.setVisibility(View.VISIBLE);
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    if (alertLayout.getVisibility()==View.VISIBLE){
                                        Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        alertLayout.startAnimation(slideDown);
                                        alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);
                        }
                    });
                    loadingDialog.getDialog().dismiss();
                }
            }
        });
    }

    /**
     * Appends to the list held by reference and redraws. replaceRecipes clears the list first.
     */
    public void addRecipes(List<Recipe> recipes) {
        this.recipes.addAll(recipes);
        this.notifyDataSetChanged();
    }

    /**
     * Saves a recipe on the server. On success it marks the recipe favourite through
     * SplashActivity.sharedInstance and shows a banner with its title.
     */
    public void addRecipe(final String recipePk,final String recipeTitle) {
        loadingDialog = new ProgressDialogHelper();
        loadingDialog.showProgressWithMessage(activity,"");
        // Build the URL with the recipe id as a path segment
        HttpUrl.Builder urlBuilder = HttpUrl.parse(ApiUrls.ADD_RECIPE_URL).newBuilder();
        urlBuilder.addPathSegments(recipePk+"/");

        HttpUrl url = urlBuilder.build();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(chain -> {
            Request original = chain.request();
            Request.Builder requestBuilder = original.newBuilder();
            requestBuilder.method(original.method(), original.body());
            // prefs is not loaded in this method, so it holds whatever the last heart tap or
            // removeRecipe set.
            requestBuilder.header("Authorization","Token "+prefs.getString("TOKEN","0"));
            Request request = requestBuilder.build();
            return chain.proceed(request);
        });

        OkHttpClient client = builder.connectTimeout(30, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();

        JSONObject queryParams = new JSONObject();

        // create a request body with the json object and the media type of application/json
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), queryParams.toString());

        Request.Builder request1 = new Request.Builder();
        request1.url(url);
        request1.post(requestBody);
        request1.header("Accept", "application/json");
        request1.header("Content-Type", "application/json");
        Request request = request1.build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // handle the error
                String errorMessage = String.valueOf(e.getMessage());
                // Here the dismiss is posted to the main thread before the banner is shown.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        loadingDialog.getDialog().dismiss();
                    }});
                Log.w("failure Response", errorMessage);
                View parentLayout = activity.findViewById(android.R.id.content);
                String displayMessage = "";
                if(errorMessage.equals("Unable to resolve host \"www.shop.example\": No address associated with hostname")){
                    displayMessage = "Check your internet connection";
                } else {
                    displayMessage = errorMessage;
                }
                String finalDisplayMessage = displayMessage;
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        alertLayout.startAnimation(slideUp);
                        alertSubText.setText(finalDisplayMessage);
                        alertLayout.setVisibility(View.VISIBLE);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                if (alertLayout.getVisibility()==View.VISIBLE){
                                    Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                    alertLayout.startAnimation(slideDown);
                                    alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resp = response.body().string();
                // Unlike removeRecipe, a 201 falls through to the error branch, and its body is
                // shown as the message.
                if(response.code() == 200 || response.code() == 204){
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            loadingDialog.getDialog().dismiss();
                            SplashActivity.sharedInstance.setRecipeFavourite("true",recipePk);
                            Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                            alertLayout.startAnimation(slideUp);
                            alertSubText.setText(recipeTitle + " "+"has been added to your saved recipes list");
                            alertLayout.setVisibility(View.VISIBLE);
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    if (alertLayout.getVisibility()==View.VISIBLE){
                                        Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        alertLayout.startAnimation(slideDown);
                                        alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);
                        }
                    });
                }else{
                   activity.runOnUiThread(new Runnable() {
                        public void run() {
                            loadingDialog.getDialog().dismiss();
                            Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                            alertLayout.startAnimation(slideUp);
                            alertSubText.setText((resp.replaceAll("[\\[\\](){}]","")));
                            alertLayout.setVisibility(View.VISIBLE);
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    if (alertLayout.getVisibility()==View.VISIBLE){
                                        Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        alertLayout.startAnimation(slideDown);
                                        alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);
                        }
                    });
                }
            }
        });
    }

    /**
     * Clears and then refills the same list object, so the caller's list passed to the constructor
     * changes too. Passing that same list in here empties it, because clear runs before addAll
     * reads it.
     */
    public void replaceRecipes(List<Recipe> recipes) {
        this.recipes.clear();
        this.recipes.addAll(recipes);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return recipes.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the Recipe. Callers must index recipes to get the data.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class RecipeViewHolder {
        AppCompatImageView image;
        AppCompatTextView nameText;
        AppCompatTextView titleText;
        ImageView favBlackIcon;
        ImageView favWhiteIcon;
        AppCompatTextView cookTimeText;
        AppCompatTextView servesText;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // A new holder and a newly inflated row are made on every call. convertView is never
        // reused, and the holder is not stored in the tag.
        final RecipeViewHolder holder = new RecipeViewHolder();

        View recipeItem;
        // Inflating with a null parent means the row layout's own root layout params are not
        // applied.
        recipeItem = inflater.inflate(R.layout.recipeslistitemnew, null);

        // The row tag holds the position as an Integer.
        recipeItem.setTag(new Integer(position));

        holder.image = recipeItem.findViewById(R.id.imageView1);
        holder.nameText = recipeItem.findViewById(R.id.txt_product_name);
        // nameText and titleText both point at txt_product_name, so both setText calls below write
        // the same title into one view.
        holder.titleText = recipeItem.findViewById(R.id.txt_product_name);
        holder.favBlackIcon = recipeItem.findViewById(R.id.favblack);
        holder.favWhiteIcon = recipeItem.findViewById(R.id.favwhite);
        holder.cookTimeText = recipeItem.findViewById(R.id.cooktime);
        holder.servesText = recipeItem.findViewById(R.id.serves);
        // The image URL is IMAGE_BASE_URL joined directly to the recipe's image path, with no
        // separator added.
        Glide.with(context).load(ApiUrls.IMAGE_BASE_URL+recipes.get(position).getImage()).into(holder.image);
        // Only the exact text true shows the filled heart. Any other value shows the empty one.
        if(recipes.get(position).getFavourite().equals("true")){
            holder.favBlackIcon.setVisibility(View.VISIBLE);
            holder.favWhiteIcon.setVisibility(View.GONE);
        } else {
            holder.favBlackIcon.setVisibility(View.GONE);
            holder.favWhiteIcon.setVisibility(View.VISIBLE);
        }

        holder.titleText.setText(recipes.get(position).getTitle());
        holder.nameText.setText(recipes.get(position).getTitle());
        // A cook time of 20 shows as Cook time 20 Mins.
        holder.cookTimeText.setText("Cook time "+recipes.get(position).getCookTime()+" Mins");
        holder.servesText.setText(recipes.get(position).getServing());
        holder.favBlackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TOKEN defaults to 0, so a missing token is treated as signed out and gets the
                // dialog instead of a request.
                prefs  = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                if(prefs.getString("TOKEN","0").equals("0")){
                    AlertDialog.Builder builder;
                    builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Sign in required");
                    builder.setMessage("Please sign in to add the products");
                    builder.setPositiveButton("SIGN IN", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // SIGN IN starts Login_Activity and finishes the current activity.
                            // CANCEL only closes the dialog.
                            Intent signIn = new Intent(activity, Login_Activity.class);
                            activity.startActivity(signIn);
                            activity.finish();
                        }
                    });
                    builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }else{
                    try {
                        // keeps the IOException handler below valid for the compiler
                        if (false) {
                            throw new IOException();
                        }
                        // The local flag and icons change before the server replies. The request
                        // then runs asynchronously, and its outcome does not reset the icons.
                        recipes.get(position).setFavourite("false");
                        RecipeListAdapter.this.notifyDataSetChanged();
                        holder.favBlackIcon.setVisibility(View.GONE);
                        holder.favWhiteIcon.setVisibility(View.VISIBLE);
                        // pk and title are read at click time, using the position captured when
                        // the row was bound.
                        removeRecipe(recipes.get(position).getPk(),recipes.get(position).getTitle());
                    } catch (IOException e) {
                        Log.e("", "error in getting response get request with query string okhttp");
                    }
                }
            }
        });
        holder.favWhiteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefs  = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                if(prefs.getString("TOKEN","0").equals("0")){
                    AlertDialog.Builder builder;
                    builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Sign in required");
                    builder.setMessage("Please sign in to add the products");
                    builder.setPositiveButton("SIGN IN", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent signIn = new Intent(activity, Login_Activity.class);
                            activity.startActivity(signIn);
                            activity.finish();
                        }
                    });
                    builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }else{
                    try {
                        // keeps the IOException handler below valid for the compiler
                        if (false) {
                            throw new IOException();
                        }
                        // Mirrors the filled-heart tap: it sets the flag to true, shows the filled
                        // heart, then calls addRecipe.
                        recipes.get(position).setFavourite("true");

                        RecipeListAdapter.this.notifyDataSetChanged();
                        holder.favBlackIcon.setVisibility(View.VISIBLE);
                        holder.favWhiteIcon.setVisibility(View.GONE);
                        addRecipe(recipes.get(position).getPk(),recipes.get(position).getTitle());
                    }catch (IOException e) {
                        Log.e("", "error in getting response get request with query string okhttp");
                    }
                }
            }
        });
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen receives Title, Pk, ShortDesc, image and fav as string
                // arguments.
                Fragment fragment = new RecipeDetailFragment();
                Bundle bundle = new Bundle();
                bundle.putString("Title", recipes.get(position).getTitle());
                bundle.putString("Pk", recipes.get(position).getPk());
                bundle.putString("ShortDesc", recipes.get(position).getShortDescription());
                bundle.putString("image", recipes.get(position).getImage());
                bundle.putString("fav", recipes.get(position).getFavourite());
                fragment.setArguments(bundle);
                FragmentActivity activity = (AppCompatActivity)v.getContext();
                fragment.setArguments(bundle);
                // Replaces frame_container under the tag RecipeSingleFragment and adds the change
                // to the back stack so Back returns to the list. The cast requires the image's
                // context to be an AppCompatActivity.
                FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frame_container, fragment, "RecipeSingleFragment");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });
        return recipeItem;
    }
}
