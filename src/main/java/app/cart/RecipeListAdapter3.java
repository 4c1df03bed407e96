/*
 * Shows at most four recipes in list rows and lets a signed-in user save or unsave each one.
 * Tapping a row's image opens RecipeDetailFragment. The two heart icons, only one of which is
 * visible, send a POST through addFavourite or a DELETE through removeFavourite to a favourite
 * endpoint built from the recipe's Pk. Before each request the click handler flips the icons at
 * once and parks the row holder in favouriteHolder; the request method takes the holder and clears
 * the field, and on an error reply or network failure restoreFavouriteIcons flips the icons back.
 * Replies arrive on an OkHttp background thread, so the callbacks post icon and alert updates to
 * the activity's UI thread, and each outcome shows ViewPager_Activity's shared alert bar, which
 * slides away after 2000 ms.
 */
package app.cart;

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
import androidx.fragment.app.FragmentTransaction;

import com.soltelio.choithramsnew.Login_Activity;
import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.SplashActivity;
import com.soltelio.choithramsnew.ViewPager_Activity;

import recipes.RecipeDetailFragment;

import models.Recipe;

import com.bumptech.glide.Glide;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Call;
import okhttp3.Response;
import okhttp3.Callback;
import okhttp3.HttpUrl;

import org.json.JSONObject;

public class RecipeListAdapter3 extends BaseAdapter {
    /**
     * The caller's list, held without a copy; addRecipes appends into it, and the success
     * callbacks update the favourite flags in it.
     */
    List<Recipe> recipes;
    Activity activity;
    /**
     * Used for dialogs, preferences, runOnUiThread and alert animations. The third constructor
     * argument is not stored.
     */
    ViewPager_Activity pagerActivity;
    /**
     * Reassigned on each heart click and in removeFavourite. getClient's interceptor reads it when
     * a request goes out.
     */
    SharedPreferences preferences;
    private Context context;
    /**
     * Static, so each new adapter's constructor overwrites it and every instance inflates with the
     * latest one.
     */
    private static LayoutInflater inflater = null;
    /**
     * Static, so each add or remove call replaces it, and a callback dismisses whatever dialog the
     * field holds at the moment it runs.
     */
    private static ProgressDialogHelper loadingDialog;
    /**
     * Hand-off slot between a click handler and the request method it calls next. That method
     * copies it into a local and nulls it, so each reply knows which row was tapped.
     */
    private RecipeViewHolder favouriteHolder;
    public RecipeListAdapter3(ViewPager_Activity mainActivity,List<Recipe> tempValues, Activity productlistActivity){
        recipes = tempValues;
        context = mainActivity;
        inflater = (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.pagerActivity = mainActivity;
    }
    public class RecipeViewHolder {
        AppCompatImageView image;
        ImageView favBlack;
        ImageView favWhite;
        AppCompatTextView name;
        AppCompatTextView title;
        AppCompatTextView cookTime;
        AppCompatTextView serves;
    }

    @Override
    public int getCount() {
        // Caps the row count at four: 10 recipes give 4 rows, 2 recipes give 2, and an empty list
        // gives none.
        return Math.min(4, recipes.size());
    }

    @Override
    public Object getItem(int i) {
        // Returns the index itself rather than the Recipe, so anything needing the recipe reads
        // the recipes list directly.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        RecipeViewHolder holder = new RecipeViewHolder();
        View rowView;
        // Each call inflates a new row and ignores convertView, so the holder is built fresh every
        // time and the tag holds the position instead of the holder.
        rowView = inflater.inflate(R.layout.recipeslistitemnew, null);
        rowView.setTag(new Integer(position));
        holder.image = (AppCompatImageView) rowView.findViewById(R.id.imageView1);
        holder.name = (AppCompatTextView) rowView.findViewById(R.id.txt_product_name);
        holder.title = (AppCompatTextView) rowView.findViewById(R.id.txt_product_name);
        holder.favBlack = (ImageView) rowView.findViewById(R.id.favblack);
        holder.favWhite = (ImageView) rowView.findViewById(R.id.favwhite);
        holder.cookTime = (AppCompatTextView) rowView.findViewById(R.id.cooktime);
        holder.serves = (AppCompatTextView) rowView.findViewById(R.id.serves);
        // The image URL is ApiUrls.imageBaseUrl followed by the recipe's image path, and Glide
        // loads it asynchronously into the row.
        Glide.with(context).load(ApiUrls.imageBaseUrl+recipes.get(position).getImage()).into(holder.image);
        // The favourite flag is a string. Only the exact value "true" shows the filled black icon;
        // any other value shows the white outline icon.
        if (recipes.get(position).getFavourite().equals("true")){
            holder.favBlack.setVisibility(View.VISIBLE);
            holder.favWhite.setVisibility(View.GONE);
        }else{
            holder.favBlack.setVisibility(View.GONE);
            holder.favWhite.setVisibility(View.VISIBLE);
        }
        holder.title.setText(recipes.get(position).getTitle());
        holder.name.setText(recipes.get(position).getTitle());
        // A cook time of 25 reads "Cook time 25 Mins".
        holder.cookTime.setText("Cook time "+recipes.get(position).getCookTime()+" Mins");
        holder.serves.setText(recipes.get(position).getServing());
        holder.favBlack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                preferences = pagerActivity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                // A TOKEN that is missing or equal to "0" counts as signed out. SIGN IN opens
                // Login_Activity and finishes the pager activity; CANCEL only closes the dialog.
                if(preferences.getString("TOKEN","0").equals("0")){
                    AlertDialog.Builder builder= new AlertDialog.Builder(pagerActivity);
                    builder.setTitle("Sign in required");
                    builder.setMessage("Please sign in to add the products");
                    builder.setPositiveButton("SIGN IN", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(pagerActivity,
                                    Login_Activity.class);
                            pagerActivity.startActivity(intent);
                            pagerActivity.finish();
                        }
                    });
                    builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }else {
                    try {
                        if (false) {
                            throw new IOException();
                        }
                        // The icons swap before the server replies; an error reply or a failure
                        // sets them back.
                        holder.favBlack.setVisibility(View.GONE);
                        holder.favWhite.setVisibility(View.VISIBLE);
                        // Has to be set just before removeFavourite, which takes the holder and
                        // clears the field.
                        favouriteHolder = holder;
                        removeFavourite(recipes.get(position).getPk(),recipes.get(position).getTitle());
                    } catch (IOException e) {
                        Log.e("", "error in getting response get request with query string okhttp");
                    }
                }
            }
        });
        holder.favWhite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                preferences = pagerActivity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                // Same sign-in check as the black icon's handler.
                if(preferences.getString("TOKEN","0").equals("0")){
                    AlertDialog.Builder builder= new AlertDialog.Builder(pagerActivity);
                    builder.setTitle("Sign in required");
                    builder.setMessage("Please sign in to add the products");
                    builder.setPositiveButton("SIGN IN", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(pagerActivity,
                                    Login_Activity.class);
                            pagerActivity.startActivity(intent);
                            pagerActivity.finish();
                        }
                    });
                    builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }else {
                    try {
                        if (false) {
                            throw new IOException();
                        }
                        // Switches to the saved icon before the server answers; addFavourite's
                        // error and failure paths switch it back to the outline icon.
                        holder.favBlack.setVisibility(View.VISIBLE);
                        holder.favWhite.setVisibility(View.GONE);
                        favouriteHolder = holder;
                        addFavourite(recipes.get(position).getPk(), recipes.get(position).getTitle());
                    } catch (IOException e) {
                        Log.e("", "error in getting response get request with query string okhttp");
                    }
                }
            }
        });
        // Opens the detail screen with Title, Pk, ShortDesc, image and fav passed as string
        // arguments. It replaces frame_container and adds the change to the back stack.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = new RecipeDetailFragment();
                Bundle args = new Bundle();
                args.putString("Title",recipes.get(position).getTitle());
                args.putString("Pk",recipes.get(position).getPk());
                args.putString("ShortDesc",recipes.get(position).getShortDescription());
                args.putString("image",recipes.get(position).getImage());
                args.putString("fav",recipes.get(position).getFavourite());
                fragment.setArguments(args);
                AppCompatActivity activity = (AppCompatActivity) view.getContext();
                fragment.setArguments(args);
                FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frame_container,
                        fragment, "RecipeSingleFragment");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });
        return rowView;
    }
    /**
     * Sends a DELETE to removeFavouriteUrl with Pk plus "/" appended, so a Pk of 42 ends the URL
     * in "42/". The progress dialog opens first and is dismissed on the success, error-reply and
     * failure paths.
     */
    public void removeFavourite(String pk,String name) {
        // Copying into a final local before clearing the field ties this reply to the tapped row,
        // even if another tap refills favouriteHolder meanwhile.
        final RecipeViewHolder rowHolder = favouriteHolder;
        favouriteHolder = null;
        loadingDialog = new ProgressDialogHelper();
        loadingDialog.showProgressWithMessage(pagerActivity, "");
        // Assigned here because getClient's interceptor reads it when the call is sent.
        preferences = pagerActivity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        HttpUrl httpUrl = HttpUrl.parse(ApiUrls.removeFavouriteUrl);
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
        urlBuilder.addPathSegments(pk + "/");
        HttpUrl url = urlBuilder.build();
        OkHttpClient client = getClient();
        JSONObject jsonObject = new JSONObject();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, jsonObject.toString());
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.delete();
        builder.addHeader("Accept", "application/json");
        builder.addHeader("Content-Type", "application/json");
        Request request = builder.build();

        // enqueue runs the call off the main thread, and both callbacks also run on a background
        // thread, so the UI work below goes through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Read once here so the error branch can display it; an OkHttp response body can
                // be consumed only once.
                final String body = response.body().string();
                View contextView = pagerActivity.findViewById(android.R.id.content);
                // A status of 200, 201 or 204 counts as removed; any other status takes the error
                // branch.
                if (response.code() == 200||response.code() == 201||response.code() == 204) {
                    pagerActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            loadingDialog.getDialog().dismiss();
                            SplashActivity.sharedInstance.setRecipeFavourite("false",pk);
                            // Clears the flag on every list entry with this Pk, not only the
                            // tapped row, and on SplashActivity.sharedInstance, so rows built
                            // later show the outline icon.
                            for (Recipe recipe : recipes) {
                                if (recipe.getPk().equals(pk)) recipe.setFavourite("false");
                            }
                            Animation slideUp = AnimationUtils.loadAnimation(pagerActivity, R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(slideUp);
                            ViewPager_Activity.alertSubText.setText(name+" has been removed from your saved recipes list");
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                            // Hide the alert after a certain duration (in milliseconds)
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation slideDown = AnimationUtils.loadAnimation(pagerActivity, R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(slideDown);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);
                        }
                    });
                } else {
                    // Brings the filled icon back, undoing the switch made in the click handler.
                    restoreFavouriteIcons(rowHolder, true);
                    pagerActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            Animation slideUp = AnimationUtils.loadAnimation(pagerActivity, R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(slideUp);
                            // Strips square, round and curly brackets from the raw body, so ["Not
                            // found"] becomes "Not found" with its quotes kept.
                            ViewPager_Activity.alertSubText.setText(body.replaceAll("[\\[\\](){}]",""));
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation slideDown = AnimationUtils.loadAnimation(pagerActivity, R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(slideDown);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);
                        }
                    });
                    loadingDialog.getDialog().dismiss();
                }
            }
            @Override
            public void onFailure(Call call, IOException e) {
                restoreFavouriteIcons(rowHolder, true);
                String errorMessage = String.valueOf(e.getMessage());
                loadingDialog.getDialog().dismiss();
                Log.w("failure Response", errorMessage);
                View contextView = pagerActivity.findViewById(android.R.id.content);
                // A host-lookup failure with exactly this message becomes a connection hint. Any
                // other message is shown as it is, including "null" when the exception carries no
                // message.
                if(errorMessage.equals("Unable to resolve host \"www.store.example\": No address associated with hostname")){
                    errorMessage = "Check your internet connection";
                }
                final String displayMessage = errorMessage;
                pagerActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        Animation slideUp = AnimationUtils.loadAnimation(pagerActivity, R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(slideUp);
                        ViewPager_Activity.alertSubText.setText(displayMessage);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                        // Hide the alert after a certain duration (in milliseconds)
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation slideDown = AnimationUtils.loadAnimation(pagerActivity, R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(slideDown);
                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000);
                    }
                });
            }
        });
    }
    /**
     * Each call builds a new OkHttpClient. Every request sent through it carries "Token " plus the stored
     * TOKEN, so a stored "abc" gives "Token abc". The token is read from preferences at send time,
     * so preferences must already be assigned.
     */
    private OkHttpClient getClient() {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(chain -> {
            Request originalRequest = chain.request();
            Request.Builder requestBuilder = originalRequest.newBuilder();
            // Keeps the original method and body, so the Authorization header is the only change
            // to the request.
            requestBuilder.method(originalRequest.method(), originalRequest.body());
            requestBuilder.addHeader("Authorization", "Token "+preferences.getString("TOKEN","0"));
            Request newRequest = requestBuilder.build();
            return chain.proceed(newRequest);
        });
        // connection, read and write timeouts
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        return builder.build();
    }
    /**
     * Appends to the shared list and redraws; getCount still limits the display to four rows.
     */
    public void addRecipes(List<Recipe> tempValues) {
        recipes.addAll(tempValues);
        notifyDataSetChanged();
    }
    /**
     * true shows the filled icon and hides the outline; false does the reverse. A null holder,
     * meaning no pending tap, does nothing. The change is posted to the UI thread because callers
     * run on OkHttp's thread.
     */
    private void restoreFavouriteIcons(final RecipeViewHolder rowHolder, final boolean favourite) {
        if (rowHolder == null) {
            return;
        }
        pagerActivity.runOnUiThread(() -> {
            rowHolder.favBlack.setVisibility(favourite ? View.VISIBLE : View.GONE);
            rowHolder.favWhite.setVisibility(favourite ? View.GONE : View.VISIBLE);
        });
    }
    /**
     * Sends a POST with an empty JSON object to addFavouriteUrl, with Pk plus "/" appended. Unlike
     * removeFavourite it does not assign preferences itself; it relies on the favWhite handler
     * having set it before the call.
     */
    public void addFavourite(String pk,String name) {
        final RecipeViewHolder rowHolder = favouriteHolder;
        favouriteHolder = null;
        loadingDialog = new ProgressDialogHelper();
        loadingDialog.showProgressWithMessage(pagerActivity, "");
        HttpUrl httpUrl = HttpUrl.parse(ApiUrls.addFavouriteUrl);
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
        urlBuilder.addPathSegments(pk + "/");
        HttpUrl url = urlBuilder.build();
        OkHttpClient client = getClient();
        JSONObject jsonObject = new JSONObject();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, jsonObject.toString());
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.post(body);
        builder.addHeader("Accept", "application/json");
        builder.addHeader("Content-Type", "application/json");
        Request request = builder.build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body = response.body().string();
                // Only 200 and 204 count as saved; any other status restores the outline icon and
                // shows the stripped body.
                if (response.code() == 200 || response.code() == 204) {
                    pagerActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            loadingDialog.getDialog().dismiss();
                            SplashActivity.sharedInstance.setRecipeFavourite("true",pk);
                            // Sets the flag to "true" on every list entry with this Pk and on
                            // SplashActivity.sharedInstance, so rows built later show the filled
                            // icon.
                            for (Recipe recipe : recipes) {
                                if (recipe.getPk().equals(pk)) recipe.setFavourite("true");
                            }
                            Animation slideUp = AnimationUtils.loadAnimation(pagerActivity, R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(slideUp);
                            ViewPager_Activity.alertSubText.setText(name+" has been added to your saved recipes list");
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                            // Hide the alert after a certain duration (in milliseconds)
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation slideDown = AnimationUtils.loadAnimation(pagerActivity, R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(slideDown);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);
                        }
                    });
                } else {
                    // Brings the outline icon back, undoing the switch made in the favWhite
                    // handler.
                    restoreFavouriteIcons(rowHolder, false);
                    pagerActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            loadingDialog.getDialog().dismiss();
                            Animation slideUp = AnimationUtils.loadAnimation(pagerActivity, R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(slideUp);
                            ViewPager_Activity.alertSubText.setText(body.replaceAll("[\\[\\](){}]",""));
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation slideDown = AnimationUtils.loadAnimation(pagerActivity, R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(slideDown);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Reverts to the outline icon. The dialog dismissal is posted separately, ahead of
                // the alert.
                restoreFavouriteIcons(rowHolder, false);
                String errorMessage = String.valueOf(e.getMessage());
                pagerActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        loadingDialog.getDialog().dismiss();
                    }
                });
                Log.w("failure Response", errorMessage);
                View contextView = pagerActivity.findViewById(android.R.id.content);
                // Same host-lookup message mapping as in removeFavourite.
                if(errorMessage.equals("Unable to resolve host \"www.store.example\": No address associated with hostname")){
                    errorMessage = "Check your internet connection";
                }
                final String displayMessage = errorMessage;
                pagerActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        Animation slideUp = AnimationUtils.loadAnimation(pagerActivity, R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(slideUp);
                        ViewPager_Activity.alertSubText.setText(displayMessage);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                        // Hide the alert after a certain duration (in milliseconds)
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation slideDown = AnimationUtils.loadAnimation(pagerActivity, R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(slideDown);
                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000);
                    }
                });
            }
        });

    }

}
