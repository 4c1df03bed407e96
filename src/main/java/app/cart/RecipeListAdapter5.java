/*
 * Shows a list of recipes as rows with an image, title, cook time, servings and a two-icon
 * favourite toggle, and lets the user open a recipe or change its saved state. Tapping the image
 * swaps in a RecipeDetailFragment with a shared-element transition. Tapping a favourite icon
 * checks for a stored token, asks the user to sign in if there is none, and otherwise flips the
 * icons at once and calls addFavourite or removeFavourite. Those send an authenticated POST or
 * DELETE and, on the UI thread, dismiss the shared progress dialog, update the favourite flag and
 * show the activity's alert banner for two seconds.
 */
package app.cart;

import JavaClasses.ApiUrls;
import JavaClasses.ProgressDialogHelper;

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
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import recipes.RecipeDetailFragment;

import com.bumptech.glide.Glide;
import com.soltelio.choithramsnew.Login_Activity;
import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.SplashActivity;
import com.soltelio.choithramsnew.ViewPager_Activity;

import models.Recipe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Keeps the caller's list by reference, so favourite flags set here change the same Recipe objects
 * the caller holds. The activity passed in supplies the preferences, the banner views and the UI
 * thread.
 */
public class RecipeListAdapter5 extends RecyclerView.Adapter<RecipeListAdapter5.RecipeViewHolder> {


    /**
     * The empty ArrayList is replaced in the constructor, so getItemCount and binding use the
     * caller's list, and changes the caller makes to it appear here once the adapter is notified.
     */
    private List<Recipe> recipes = new ArrayList<>();
    private Context context;
    /**
     * The same activity is stored twice: as a Context for Glide, and as a ViewPager_Activity for
     * its alertLayout and alertSubText fields, its preferences and runOnUiThread.
     */
    public RecipeListAdapter5(ViewPager_Activity context, List<Recipe> recipes){
        this.recipes=recipes;
        this.context=context;
        activity=context;
    }

    /**
     * Static, so one dialog slot is shared by every adapter instance; each add or remove call
     * overwrites it, and the callbacks dismiss whichever dialog was created last.
     */
    private static ProgressDialogHelper progressDialog;

    /**
     * Read by the request interceptors when a request is actually sent. removeFavourite and both
     * icon listeners assign it; addFavourite does not, so it relies on a listener having set it
     * first.
     */
    SharedPreferences sharedPrefs;
    ViewPager_Activity activity;

    /**
     * Sends a DELETE for one recipe pk with the stored token. On 200, 201 or 204 it marks that
     * recipe as not favourite everywhere and shows a confirmation; on any other status the raw
     * response body becomes the banner text.
     */
    public void removeFavourite(String recipesPk,String title) {
         progressDialog=new ProgressDialogHelper();
        progressDialog.showProgressWithMessage(activity, "");
        sharedPrefs = activity.getSharedPreferences(
                "MyPrefsFile", Context.MODE_PRIVATE);

        HttpUrl.Builder httpBuider= HttpUrl.parse(ApiUrls.REMOVE_FAVOURITE_RECIPE_URL).newBuilder();
        // addPathSegments splits on slashes, so a pk such as 42 becomes the segment 42 followed by
        // an empty one, and the URL ends in 42/.
        httpBuider.addPathSegments(recipesPk+"/");
        HttpUrl customerURL =httpBuider.build();

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Adds the stored auth token to every request
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                // Runs on OkHttp's thread at send time, so the token is read then rather than when
                // the client is built.
                Request request = chain.request();

                Request.Builder requestBuilder = request.newBuilder();

                // Keeps the original method and body, so the DELETE or POST passes through
                // unchanged apart from the added header.
                requestBuilder.method(request.method(), request.body());

                // With no stored token the header would carry the default "0"; the icon listeners
                // call this method only when the token is not "0".
                requestBuilder.addHeader("Authorization", "Token " + sharedPrefs.getString("TOKEN", "0"));

                Request newRequest = requestBuilder.build();
                return chain.proceed(newRequest);
            }
        });


        OkHttpClient customerInterceptor = builder.build();
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        // The client that sends the request is built here, after the timeouts are set, so it
        // carries both the interceptor and 30-second connect, read and write limits.
        OkHttpClient customerClient = builder.build();
        JSONObject jsonBody = new JSONObject();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonBody.toString());
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(customerURL);
        // The DELETE is sent without a body; only the Accept and Content-Type headers are added
        // here, and Authorization comes from the interceptor.
        requestBuilder.delete();
        requestBuilder.addHeader("Accept", "application/json");
        requestBuilder.addHeader("Content-Type", "application/json");
        Request request = requestBuilder.build();

        // enqueue returns at once and the callbacks run on a background thread, which is why every
        // view change below is wrapped in runOnUiThread.
        customerClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads and closes the body, so it can be consumed only once; the text is
                // kept for the error branch.
                String myResponse = response.body().string();

                final String finalMyResponse = myResponse;
                View rootView = activity.findViewById(android.R.id.content);

                // Any status other than 200, 201 or 204 falls to the else branch; a 404, for
                // example, shows whatever body the server sent as the banner text.
                if (response.code() == 200 || response.code() == 201||response.code() == 204) {

                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            progressDialog.getDialog().dismiss();


                            // Updates the app-wide favourite store first, then every list entry
                            // with the same pk, so duplicates in the list also change. The adapter
                            // is not notified, because the clicked row's icons were already
                            // flipped before the request.
                            SplashActivity.sharedInstance.setRecipeFavourite("false", recipesPk);
                            for (Recipe recipe : recipes) {
                                if (recipe.getPk().equals(recipesPk)) recipe.setFavourite("false");
                            }
                            // The banner slides up with the recipe title in its text and becomes
                            // visible; the delayed task below slides it away again.
                            Animation slide_up = AnimationUtils.loadAnimation(activity,
                                    R.anim.slide_up);
                            activity.alertLayout.startAnimation(slide_up);
                            activity.alertSubText.setText(title+" "+"has been removed from your saved recipes list");

                            activity.alertLayout.setVisibility(View.VISIBLE);

                            // Created inside runOnUiThread, so the no-argument Handler uses the
                            // main looper. After 2000 ms it hides the banner only if it is still
                            // visible, so a banner that was already hidden is not animated again.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (activity.alertLayout.getVisibility()== View.VISIBLE) {
                                        Animation slide_down = AnimationUtils.loadAnimation(activity,
                                                R.anim.slide_down);
                                        activity.alertLayout.startAnimation(slide_down);
                                        activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);
                        }


                    });
                }
                else{

                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // The dialog is dismissed on the error path too, so the spinner never
                            // outlives the request.
                            progressDialog.getDialog().dismiss();
                            Animation slide_up = AnimationUtils.loadAnimation(activity,
                                    R.anim.slide_up);
                            activity.alertLayout.startAnimation(slide_up);
                            activity.alertSubText.setText( finalMyResponse);

                            activity.alertLayout.setVisibility(View.VISIBLE);

                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (activity.alertLayout.getVisibility()== View.VISIBLE) {
                                        Animation slide_down = AnimationUtils.loadAnimation(activity,
                                                R.anim.slide_down);
                                        activity.alertLayout.startAnimation(slide_down);
                                        activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);
                        }

                    });

                }

            }

            @Override
            public void onFailure(Call call, IOException error) {
                // String.valueOf turns a null message into "null", so the equals check below
                // cannot throw.
                String mMessage = String.valueOf(error.getMessage());
                progressDialog.getDialog().dismiss();
                Log.w("failure Response", mMessage);

                String ERRORMSG=mMessage;
                View rootView = activity.findViewById(android.R.id.content);

                // Only this exact DNS failure text is replaced with the friendly connection
                // message; any other failure message is shown to the user as it is.
                if (mMessage.equals("Unable to resolve host \"www.grocery-store.example\": No address associated with hostname")) {

                    ERRORMSG="Check your internet connection";

                }

                final String finalError = ERRORMSG;
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Animation slide_up = AnimationUtils.loadAnimation(activity,
                                R.anim.slide_up);
                        activity.alertLayout.startAnimation(slide_up);
                        activity.alertSubText.setText(finalError);
                        activity.alertLayout.setVisibility(View.VISIBLE);

                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (activity.alertLayout.getVisibility()== View.VISIBLE) {
                                    Animation slide_down = AnimationUtils.loadAnimation(activity,
                                            R.anim.slide_down);
                                    activity.alertLayout.startAnimation(slide_down);
                                    activity.alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000);
                    }
                });

            }
        });

    }

    /**
     * Sends a POST for one recipe pk. Unlike removeFavourite, only 200 and 204 count as success
     * here, so a 201 response goes to the else branch and its body is shown as the banner text.
     */
    public void addFavourite(String recipesPk,String title) {
        progressDialog=new ProgressDialogHelper();
        progressDialog.showProgressWithMessage(activity, "");


        HttpUrl.Builder httpBuider= HttpUrl.parse(ApiUrls.ADD_FAVOURITE_RECIPE_URL).newBuilder();
        // Builds the URL the same way as removeFavourite: the pk followed by an empty segment, so
        // the path ends with a slash.
        httpBuider.addPathSegments(recipesPk+"/");
        HttpUrl customerURL =httpBuider.build();

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Adds the stored auth token to every request
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request request = chain.request();

                Request.Builder requestBuilder = request.newBuilder();

                requestBuilder.method(request.method(), request.body());

                // sharedPrefs here is the field last assigned by a click listener or by
                // removeFavourite, read when the POST is sent.
                requestBuilder.addHeader("Authorization", "Token " + sharedPrefs.getString("TOKEN", "0"));

                Request newRequest = requestBuilder.build();
                return chain.proceed(newRequest);
            }
        });

        OkHttpClient customerInterceptor = builder.build();
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        OkHttpClient customerClient = builder.build();
        JSONObject jsonBody = new JSONObject();
        // The JSON object is empty, so the POST body is the two characters {} with a JSON media
        // type.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonBody.toString());
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(customerURL);
        requestBuilder.post(body);
        requestBuilder.addHeader("Accept","application/json");
        requestBuilder.addHeader("Content-Type","application/json");
        Request request = requestBuilder.build();


        customerClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onResponse(Call call, Response response) throws IOException
                    {
                String myResponse = response.body().string();

                final String finalMyResponse = myResponse;

                // Only 200 and 204 mark the recipe as a favourite and show the added message;
                // every other status shows the response body.
                if(response.code() == 200||response.code()==204){

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.getDialog().dismiss();
                            // The stored status is a string, "true" or "false", matching the
                            // equals("true") check in onBindViewHolder, and this list's Recipe
                            // objects with this pk get the same flag.
                            SplashActivity.sharedInstance.setRecipeFavourite("true",recipesPk);
                            for (Recipe recipe : recipes) {
                                // Sets the flag on every list entry with this pk, so a later bind
                                // or a detail screen opened from this list sees "true".
                                if (recipe.getPk().equals(recipesPk)) recipe.setFavourite("true");
                            }
                            Animation slide_up = AnimationUtils.loadAnimation(activity,
                                    R.anim.slide_up);
                            activity.alertLayout.startAnimation(slide_up);
                            // The title is joined with a space and fixed text; for "Pasta" the
                            // banner reads "Pasta has been added to your saved recipes list".
                            activity.alertSubText.setText( title+" "+"has been added to your saved recipes list");

                            activity.alertLayout.setVisibility(View.VISIBLE);

                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (activity.alertLayout.getVisibility()== View.VISIBLE) {
                                        Animation slide_down = AnimationUtils.loadAnimation(activity,
                                                R.anim.slide_down);
                                        activity.alertLayout.startAnimation(slide_down);
                                        activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);

                        }
                    });


                }
                else{

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Dismissed before the banner is shown so the spinner does not cover
                            // the error text.
                            progressDialog.getDialog().dismiss();
                            Animation slide_up = AnimationUtils.loadAnimation(activity,
                                    R.anim.slide_up);
                            activity.alertLayout.startAnimation(slide_up);
                            activity.alertSubText.setText( finalMyResponse);

                            activity.alertLayout.setVisibility(View.VISIBLE);

                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (activity.alertLayout.getVisibility()== View.VISIBLE) {
                                        Animation slide_down = AnimationUtils.loadAnimation(activity,
                                                R.anim.slide_down);
                                        activity.alertLayout.startAnimation(slide_down);
                                        activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);
                        }


                    });

                }



            }


            @Override
            public void onFailure(Call call, IOException error) {
                String mMessage = String.valueOf(error.getMessage());

                // Dismissal is posted to the UI thread on its own, ahead of the banner runnable
                // queued below.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                      progressDialog.getDialog().dismiss();
                    }
                });
                Log.w("failure Response", mMessage);

                String ERRORMSG=mMessage;
                View rootView = activity.findViewById(android.R.id.content);

                // Same mapping as in removeFavourite: one exact DNS failure message becomes the
                // connection hint, anything else is shown unchanged.
                if (mMessage.equals("Unable to resolve host \"www.grocery-store.example\": No address associated with hostname")) {

                    ERRORMSG="Check your internet connection";

                }

                final String finalError = ERRORMSG;
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Animation slide_up = AnimationUtils.loadAnimation(activity,
                                R.anim.slide_up);
                        activity.alertLayout.startAnimation(slide_up);
                        activity.alertSubText.setText(finalError);
                        activity.alertLayout.setVisibility(View.VISIBLE);

                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (activity.alertLayout.getVisibility()== View.VISIBLE) {
                                    Animation slide_down = AnimationUtils.loadAnimation(activity,
                                            R.anim.slide_down);
                                    activity.alertLayout.startAnimation(slide_down);
                                    activity.alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000);
                    }
                });
            }

        });

    }

    @Override
    public void onBindViewHolder(final RecipeViewHolder holder, int position) {
        // The stored image value is a path appended straight onto IMAGE_BASE_URL; "media/a.jpg"
        // loads IMAGE_BASE_URL followed by "media/a.jpg". A null image throws at split.
        String images=recipes.get(position).getImage();
        String[] parsedimage=images.split("/");
        String imageSaved= ApiUrls.IMAGE_BASE_URL+images;

        // Glide loads asynchronously into the row's image view, tied to the activity's lifecycle
        // through the context.
        Glide.with(context)
                .load(imageSaved)
                .into(holder.image);


        // getFavourite must not be null. Only the exact string "true" shows the black icon; any other
        // value shows the white one.
        if(recipes.get(position).getFavourite().equals("true")){
            holder.favBlackIcon.setVisibility(View.VISIBLE);
            holder.favWhiteIcon.setVisibility(View.GONE);


        }
        else {
            holder.favBlackIcon.setVisibility(View.GONE);
            holder.favWhiteIcon.setVisibility(View.VISIBLE);
        }


        holder.title.setText(recipes.get(position).getTitle());
        // Builds the label around the raw cook time; a value of 20 shows "Cook time 20 Mins".
        holder.cookTime.setText("Cook time "+recipes.get(position).getCookTime()+" Mins");
        holder.serves.setText(recipes.get(position).getServing());

    // Opening a recipe replaces whatever is in frame_container, adds the transaction to the back
    // stack so Back returns to the list, and links the row image to the detail screen by its
    // transition name.
    holder.image.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The view's context must be an AppCompatActivity for the support fragment manager to
            // be reached; this cast throws otherwise.
            AppCompatActivity compatActivity =(AppCompatActivity) v.getContext();
            Fragment myFragment = new RecipeDetailFragment().newInstance(  ViewCompat.getTransitionName ( holder.image ) );
            Bundle args = new Bundle();
            args.putString("Title", recipes.get(position).getTitle());
            args.putString("Pk", recipes.get(position).getPk());
            args.putString("ShortDesc", recipes.get(position).getShortDescription());
            args.putString("image", recipes.get(position).getImage());
            // The favourite flag is passed as its current string, which add and remove update in
            // place, so the detail screen sees the latest server-confirmed value.
            args.putString("fav", recipes.get(position).getFavourite());
            myFragment.setArguments(args);

            FragmentTransaction fragmentTransaction =  compatActivity.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.frame_container, myFragment, "RecipeSingleFragment");
            fragmentTransaction .addSharedElement( holder.image, ViewCompat.getTransitionName( holder.image ) );
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();



        }
    });
        holder.favBlackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The token is looked up on each tap, so signing in or out takes effect without
                // rebinding. "0" is the default, so a missing token and a stored "0" both count as
                // signed out.
                sharedPrefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                if(sharedPrefs.getString("TOKEN", "0").equals("0")){

                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                    builder.setTitle("Sign in required");
                    builder.setMessage("Please sign in to add the products");
                    builder.setPositiveButton("SIGN IN", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(activity, Login_Activity.class);
                            activity.startActivity(intent);
                            // Finishing the activity after starting the login screen removes this
                            // screen from the task, so Back from login does not return here.
                            activity.finish();
                        }
                    });
                    builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    androidx.appcompat.app.AlertDialog alertDialog = builder.show();
                }
                else{
                    // The icons change at once, before the server answers; removeFavourite then
                    // updates the stored flag when the DELETE succeeds.
                    holder.favBlackIcon.setVisibility(View.GONE);
                    holder.favWhiteIcon.setVisibility(View.VISIBLE);
                    removeFavourite(recipes.get(position).getPk(),recipes.get(position).getTitle());
                }}});

        holder.favWhiteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharedPrefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                // Same sign-in check as the black icon: without a token the dialog is shown and no
                // request is sent.
                if(sharedPrefs.getString("TOKEN", "0").equals("0")){

                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                    builder.setTitle("Sign in required");
                    builder.setMessage("Please sign in to add the products");
                    builder.setPositiveButton("SIGN IN", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(activity, Login_Activity.class);
                            activity.startActivity(intent);
                            activity.finish();
                        }
                    });
                    builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    androidx.appcompat.app.AlertDialog alertDialog = builder.show();
                }
                else{
                    // Shows the black icon at once, before the POST completes; addFavourite sets
                    // the stored flag only on a 200 or 204 response.
                    holder.favBlackIcon.setVisibility(View.VISIBLE);
                    holder.favWhiteIcon.setVisibility(View.GONE);
                    addFavourite(recipes.get(position).getPk(),recipes.get(position).getTitle());
                }}});
    }

    @Override
    public int getItemCount() {
        // Follows the shared list's size directly, so whoever changes that list must notify the
        // adapter before the next layout pass.
        return recipes.size();
    }

    @Override
    public RecipeViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recipes_list_items, parent, false);
        return new RecipeViewHolder(view);
    }

    /**
     * Looks up each row's views once when the row is inflated, so binding a recycled row only sets
     * values and listeners.
     */
    public class RecipeViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView image;
        AppCompatTextView title;
        AppCompatTextView cookTime;
        AppCompatTextView serves;

        ImageView favBlackIcon,favWhiteIcon;

        public RecipeViewHolder(View itemView) {
            super(itemView);
            // The casts must match the view types declared in recipes_list_items; a mismatch
            // throws ClassCastException when the row is created.
            image = (AppCompatImageView) itemView.findViewById(R.id.imageView1);
            favBlackIcon=(ImageView)itemView.findViewById(R.id.favblack);
            favWhiteIcon=(ImageView)itemView.findViewById(R.id.favwhite);
            title = (AppCompatTextView) itemView.findViewById(R.id.txt_product_name);
            cookTime = (AppCompatTextView) itemView.findViewById(R.id.cooktime);
            serves = (AppCompatTextView) itemView.findViewById(R.id.serves);
            LinearLayout ll = (LinearLayout) itemView.findViewById(R.id.sss);
        }
    }


}
