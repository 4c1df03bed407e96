/*
 * Shows a list of Recipe objects as cards and lets a signed-in user save or unsave each recipe on
 * the server. onBindViewHolder fills each card, opens RecipeDetailFragment when the image is
 * tapped, and sends heart taps to addRecipe or removeRecipe. Those methods make an OkHttp call
 * with the stored token, update the Recipe entries and SplashActivity.sharedInstance when the call
 * succeeds, and show the result in the host activity's static alert banner for two seconds.
 * addRecipe reads the prefs field without setting it, so a tap handler must assign prefs before
 * calling it.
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import recipes.RecipeDetailFragment;

import com.soltelio.choithramsnew.Login_Activity;
import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.SplashActivity;
import com.soltelio.choithramsnew.ViewPager_Activity;

import models.Recipe;

import androidx.core.view.ViewCompat;

import com.bumptech.glide.Glide;

import java.io.IOException;
import java.util.ArrayList;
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

public class RecipeListAdapter4 extends RecyclerView.Adapter<RecipeListAdapter4.RecipeViewHolder> {
    /**
     * Host activity: supplies the UI thread for callbacks, the SharedPreferences, the dialogs and
     * the fragment manager used by the tap handlers.
     */
    ViewPager_Activity activity;
    /**
     * Same object as activity, kept as a Context for Glide image loading.
     */
    private Context context;
    /**
     * Holds the caller's list itself, not a copy. Network callbacks change favourite flags on
     * these entries in place, and no notify call is made here, so rows show the new flag only when
     * they are bound again.
     */
    private List<Recipe> recipes = new ArrayList<>();
    /**
     * Static, so one dialog is shared by every adapter instance. Each add or remove call replaces
     * it, and callbacks dismiss whichever dialog was created last.
     */
    private static ProgressDialogHelper progressDialog;
    /**
     * Assigned by the heart tap handlers and by removeRecipe, and read later by the Authorization
     * interceptor when a request is sent.
     */
    SharedPreferences prefs;



    /**
     * The one activity reference is stored twice: once as the typed host and once as a plain
     * Context.
     */
    public RecipeListAdapter4(ViewPager_Activity activity, List<Recipe> recipes) {
        this.recipes = recipes;
        context = activity;
        this.activity=activity;
    }

    /**
     * Caches the card's child views so binding does not look them up again. favBlack and favWhite
     * are two stacked icons, and exactly one is shown at a time to mark saved or unsaved.
     */
    public class RecipeViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView image;
        ImageView favBlack;
        ImageView favWhite;
        AppCompatTextView productName;
        AppCompatTextView cookTime;
        AppCompatTextView serves;

        public RecipeViewHolder(View itemView) {
            super(itemView);
            image = (AppCompatImageView) itemView.findViewById(R.id.imageView1);
            favBlack = (ImageView) itemView.findViewById(R.id.favblack);
            favWhite = (ImageView) itemView.findViewById(R.id.favwhite);
            productName = (AppCompatTextView) itemView.findViewById(R.id.txt_product_name);
            cookTime = (AppCompatTextView) itemView.findViewById(R.id.cooktime);
            serves = (AppCompatTextView) itemView.findViewById(R.id.serves);
            LinearLayout llll = (LinearLayout)itemView.findViewById(R.id.sss);

        }
    }

    /**
     * Sends an authenticated GET to the remove endpoint for recipe pk. On a 200, 201 or 204 reply
     * it marks every matching Recipe as "false" and shows "<title> has been removed from your
     * saved recipes list". Any other code shows the response body, and a network failure shows the
     * error message.
     */
    public void removeRecipe(String pk, String title){


        // The dialog is shown before the request starts, and every callback branch below dismisses
        // it.
        progressDialog = new ProgressDialogHelper();
        progressDialog.showProgressWithMessage(activity, "");

        // Loads prefs here, before the client is built, so the interceptor can read the token when
        // the call runs.
        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        // HttpUrl.parse returns null for a malformed base URL, so newBuilder would then throw.
        // With pk "42", addPathSegments("42/") adds the segment "42" and then an empty segment,
        // which gives the URL a trailing slash.
        HttpUrl.Builder httpBuilder = HttpUrl.parse(ApiUrls.removeRecipeUrl).newBuilder();
        httpBuilder.addPathSegments(pk + "/");
        HttpUrl url = httpBuilder.build();

        // The interceptor and the timeouts are both set on this one Builder, so client1, built
        // from it below, carries the Authorization interceptor and the 30-second timeouts
        // together.
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        OkHttpClient builder = client
                .addInterceptor(chain -> {
                    Request originalRequest = chain.request();
                    Request.Builder requestBuilder = originalRequest.newBuilder();
                    requestBuilder.method(originalRequest.method(),originalRequest.body());
                    // With no stored token this sends "Token 0". The tap handlers only reach this
                    // method once a token other than "0" is stored.
                    requestBuilder.addHeader("Authorization", "Token " + prefs.getString("TOKEN","0"));
                    Request newRequest = requestBuilder.build();
                    return chain.proceed(newRequest);
                })
                .build();
        OkHttpClient client1= client
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS).build();


        JSONObject requestObject=new JSONObject();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        String JSONBody = requestObject.toString();
        RequestBody.create(JSON,JSONBody);

        Request.Builder newRequestBuilder = new Request.Builder();
        newRequestBuilder.url(url);
        // The remove request is sent as a GET with no body, and the JSON headers are sent anyway.
        newRequestBuilder.get();
        newRequestBuilder.addHeader("Accept", "application/json");
        newRequestBuilder.addHeader("Content-Type","application/json");
        Request request1=newRequestBuilder.build();
        Call call = client1.newCall(request1);
        // enqueue runs the call on an OkHttp worker thread, so every view change in these
        // callbacks is posted through runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Some IOExceptions have a null message, so the exception's toString is used
                // instead to keep errorStr non-null for the equals test below.
                String errorStr = e.getMessage() != null ? e.getMessage() : e.toString();
                progressDialog.getDialog().dismiss();
                Log.w("failure Response", errorStr);

                String newErrorStr="";
                // The exact DNS-failure message for the store host becomes a connection hint. Any
                // other message, such as a timeout text, is shown unchanged.
                if (errorStr.equals("Unable to resolve host \"www.store.example\": No address associated with hostname")){
                    newErrorStr = "Check your internet connection";
                } else {
                    newErrorStr = errorStr;
                }
                String finalNewErrorStr = newErrorStr;

                // The shared banner slides up with the message, stays visible, and is slid away by
                // the delayed task below.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up); // context being the Activity pointer
                        ViewPager_Activity.alertLayout.startAnimation(animation);
                        ViewPager_Activity.alertSubText.setText(finalNewErrorStr);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                        // The Handler is created on the UI thread, so the hide task runs there
                        // after 2000 ms.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The hide animation only plays if the banner is still showing. If
                                // something else has already hidden it, nothing happens.
                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation animation1 =
                                            AnimationUtils.loadAnimation(activity, R.anim.slide_down); // context being the Activity pointer
                                    ViewPager_Activity.alertLayout.startAnimation(animation1);
                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000);

                    }
                });
            }
            // Runs on the OkHttp thread for any HTTP reply, including error codes. Only transport
            // failures go to onFailure.
            @Override public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is read before the branch. The UI runnable
                // then uses the saved text.
                String responseBodyStr =  response.body().string();

                // Remove treats 201 as success as well as 200 and 204. addRecipe accepts only 200
                // and 204.
                if(response.code() == 200 || response.code() == 201 || response.code() == 204) {
                    // The saved flag is cleared in SplashActivity.sharedInstance and in this
                    // adapter's list. Both updates run on the OkHttp thread here, unlike in
                    // addRecipe, where they run on the UI thread.
                    SplashActivity.sharedInstance.setRecipeFavourite("false", pk);
                    // Compares every entry, so duplicate rows with the same pk are all unmarked.
                    for (Recipe recipe : recipes) {
                        if (recipe.getPk().equals(pk)) recipe.setFavourite("false");
                    }

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.getDialog().dismiss();
                            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up); // context being the Activity pointer
                            ViewPager_Activity.alertLayout.startAnimation(animation);
                            ViewPager_Activity.alertSubText.setText(title + " has been removed from your saved recipes list");
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation animation1 =
                                                AnimationUtils.loadAnimation(activity, R.anim.slide_down); // context being the Activity pointer
                                        ViewPager_Activity.alertLayout.startAnimation(animation1);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);
                        }
                    });



                } else {
                    // Any other status code lands here, for example 401 for a token the server no
                    // longer accepts.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.getDialog().dismiss();
                            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up); // context being the Activity pointer
                            ViewPager_Activity.alertLayout.startAnimation(animation);
                            // Brackets, parentheses and braces are removed from the raw body
                            // before it is shown. For example, {"detail":"Not found."} is shown as
                            // "detail":"Not found.".
                            ViewPager_Activity.alertSubText.setText(responseBodyStr.replaceAll("[\\[\\](){}]",""));
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation animation1 =
                                                AnimationUtils.loadAnimation(activity, R.anim.slide_down); // context being the Activity pointer
                                        ViewPager_Activity.alertLayout.startAnimation(animation1);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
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
     * Sends an authenticated POST with an empty JSON object "{}" to the add endpoint for recipe
     * pk. On 200 or 204 it marks matching Recipe entries and SplashActivity.sharedInstance as
     * "true" and shows "<title> has been added to your saved recipes list". Other codes and
     * failures show the body or error in the banner, as removeRecipe does.
     */
    public void addRecipe(String pk, String title){

        progressDialog = new ProgressDialogHelper();
        progressDialog.showProgressWithMessage(activity, "");

        // The URL is built as in removeRecipe: pk "42" becomes the add endpoint followed by "42/".
        HttpUrl.Builder httpBuilder = HttpUrl.parse(ApiUrls.addRecipeUrl).newBuilder();
        httpBuilder.addPathSegments(pk + "/");
        HttpUrl url = httpBuilder.build();


        // This method does not assign prefs. The interceptor uses whatever prefs the caller set,
        // and the favWhite tap handler loads it just before calling here.
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        OkHttpClient builder = client
                .addInterceptor(chain -> {
                    Request originalRequest = chain.request();
                    Request.Builder requestBuilder = originalRequest.newBuilder();
                    requestBuilder.method(originalRequest.method(),originalRequest.body());
                    requestBuilder.addHeader("Authorization", "Token " + prefs.getString("TOKEN","0"));
                    Request newRequest = requestBuilder.build();
                    return chain.proceed(newRequest);
                })
                .build();
        OkHttpClient client1= client
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS).build();
        JSONObject requestObject=new JSONObject();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        String JSONBody = requestObject.toString();
        // RequestBody.create with an empty JSONObject gives the two-byte body "{}", which is
        // posted below.
        RequestBody formData = RequestBody.create(JSON,JSONBody);

        Request.Builder newRequestBuilder = new Request.Builder();
        newRequestBuilder.url(url);
        newRequestBuilder.post(formData);
        newRequestBuilder.addHeader("Accept", "application/json");
        newRequestBuilder.addHeader("Content-Type","application/json");
        Request request1=newRequestBuilder.build();
        Call call = client1.newCall(request1);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Same null-message fallback as in removeRecipe, so the equals test below cannot
                // hit null.
                String errorStr = e.getMessage() != null ? e.getMessage() : e.toString();
                // The dialog is dismissed in its own UI-thread post, ahead of the post that shows
                // the banner, so the two run in that order on the main thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.getDialog().dismiss();
                    }
                });
                Log.w("failure Response", errorStr);

                String newErrorStr="";
                // Same DNS-failure mapping as in removeRecipe. Every other message is shown as it
                // is.
                if (errorStr.equals("Unable to resolve host \"www.store.example\": No address associated with hostname")){
                    newErrorStr = "Check your internet connection";
                } else {
                    newErrorStr = errorStr;
                }
                String finalNewErrorStr = newErrorStr;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up); // context being the Activity pointer
                        ViewPager_Activity.alertLayout.startAnimation(animation);
                        ViewPager_Activity.alertSubText.setText(finalNewErrorStr);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation animation1 =
                                            AnimationUtils.loadAnimation(activity, R.anim.slide_down); // context being the Activity pointer
                                    ViewPager_Activity.alertLayout.startAnimation(animation1);
                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000);

                    }
                });
            }
            // The success and error branches below both run their UI work through runOnUiThread,
            // because this callback runs on an OkHttp thread.
            @Override public void onResponse(Call call, Response response) throws IOException {
                String responseBodyStr =  response.body().string();

                // A 201 reply is not accepted here, so it shows the response body as an error even
                // though removeRecipe treats 201 as success.
                if(response.code() == 200 || response.code() == 204) {

                    // Here the favourite flags are updated inside the UI runnable, so the list
                    // entries change on the main thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.getDialog().dismiss();
                            // Records the saved state through SplashActivity.sharedInstance, using
                            // the same call removeRecipe makes with "false".
                            SplashActivity.sharedInstance.setRecipeFavourite("true", pk);
                            for (Recipe recipe : recipes) {
                                if (recipe.getPk().equals(pk)) recipe.setFavourite("true");
                            }
                            // This code already runs on the UI thread, and runOnUiThread runs the
                            // block at once when called from the UI thread, so the banner appears
                            // straight after the flags are set.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up); // context being the Activity pointer
                                    ViewPager_Activity.alertLayout.startAnimation(animation);
                                    ViewPager_Activity.alertSubText.setText(title + " has been added to your saved recipes list");
                                    ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                Animation animation1 =
                                                        AnimationUtils.loadAnimation(activity, R.anim.slide_down); // context being the Activity pointer
                                                ViewPager_Activity.alertLayout.startAnimation(animation1);
                                                ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                            }
                                        }
                                    }, 2000);
                                }
                            });
                        }
                    });

                } else {
                    // Any non-200/204 code shows the cleaned body in the banner and leaves the
                    // favourite flags unchanged. The heart icon stays as the tap set it.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.getDialog().dismiss();
                            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up); // context being the Activity pointer
                            ViewPager_Activity.alertLayout.startAnimation(animation);
                            // Uses the same bracket-stripping cleanup of the body as removeRecipe.
                            ViewPager_Activity.alertSubText.setText(responseBodyStr.replaceAll("[\\[\\](){}]",""));
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation animation1 =
                                                AnimationUtils.loadAnimation(activity, R.anim.slide_down); // context being the Activity pointer
                                        ViewPager_Activity.alertLayout.startAnimation(animation1);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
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
     * Inflates one recipes_list_items card without attaching it. attachToRoot is false because
     * RecyclerView adds the view itself.
     */
    @Override
    public RecipeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = null;

        // Using parent's context lets the inflated view pick up the surrounding theme.
        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recipes_list_items, parent, false);

        return new RecipeViewHolder(itemView);
    }

    /**
     * Fills a card from recipes[position] and sets three tap handlers. Each handler captures this
     * position, so it acts on whichever recipe is at that index when it is tapped.
     */
    @Override
    public void onBindViewHolder(RecipeViewHolder myViewHolder,
                                 final int position) {
        // Get the image path of the recipe at this position.
        String imageName = recipes.get(position).getImage();

        // The path is joined to imageBaseUrl as it is. For example, image "media/r1.jpg" loads
        // imageBaseUrl + "media/r1.jpg". A null image would throw at split.
        String[] imageArray = imageName.split("/");
        // set the image in the view holder
        Glide.with(context).load((ApiUrls.imageBaseUrl + imageName)).into(myViewHolder.image);

        // Only the exact string "true" shows the saved icon. "false", "True" or any other value
        // shows the unsaved icon.
        if (recipes.get(position).getFavourite().equals("true")){
            myViewHolder.favBlack.setVisibility(View.VISIBLE);
            myViewHolder.favWhite.setVisibility(View.GONE);
        } else {
            myViewHolder.favBlack.setVisibility(View.GONE);
            myViewHolder.favWhite.setVisibility(View.VISIBLE);
        }

        myViewHolder.productName.setText(recipes.get(position).getTitle());
        // For example, cook time "30" is shown as "Cook time 30 Mins".
        myViewHolder.cookTime.setText("Cook time " + recipes.get(position).getCookTime() + " Mins");
        myViewHolder.serves.setText(recipes.get(position).getServing());

        // Tapping the image opens the recipe detail in frame_container, with the image as a
        // shared-element transition.
        myViewHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The cast assumes the card's context is an AppCompatActivity, which holds when
                // the card is inflated from the host activity.
                FragmentActivity activity = (AppCompatActivity) v.getContext();
                // The image's transition name goes both into the fragment and into
                // addSharedElement below, so the two views pair up in the transition.
                Fragment fragment = new RecipeDetailFragment().newInstance(ViewCompat.getTransitionName(myViewHolder.image));
                Bundle data = new Bundle();
                // The detail fragment reads these Bundle keys, so the names must match its own
                // keys exactly.
                data.putString("Title", recipes.get(position).getTitle());
                data.putString("Pk", recipes.get(position).getPk());
                data.putString("ShortDesc", recipes.get(position).getShortDescription());
                data.putString("image", recipes.get(position).getImage());
                data.putString("fav", recipes.get(position).getFavourite());
                fragment.setArguments(data);

                FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                // replace swaps out whatever fragment is in frame_container. The tag
                // "RecipeSingleFragment" lets others find the detail fragment later.
                ft.replace(R.id.frame_container, fragment, "RecipeSingleFragment");
                ft.addSharedElement(myViewHolder.image, ViewCompat.getTransitionName(myViewHolder.image));

                // Putting the transaction on the back stack means Back returns to this list
                // instead of leaving the screen.
                ft.addToBackStack(null);
                ft.commit();

            }
        });

        // The filled heart unsaves the recipe. A signed-out user is asked to sign in instead.
        myViewHolder.favBlack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loads prefs into the field here, so the token check below and the interceptor in
                // removeRecipe read the same preferences.
                prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                // A missing TOKEN defaults to "0", so "0" means no user is signed in.
                if (prefs.getString("TOKEN", "0").equals("0")) {
                    // now no user . . .
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Sign in required");
                    builder.setMessage("Please sign in to add the products");
                    // SIGN IN opens Login_Activity and finishes the host, so this list screen is
                    // closed rather than returned to.
                    builder.setPositiveButton("SIGN IN", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(activity, Login_Activity.class);
                            activity.startActivity(intent);
                            activity.finish();
                        }
                    });
                    builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                    // Nothing is sent and the icons stay as they were while the dialog is open.
                    return;
                } else {
                    // recipe is saved: unmark it and remove it from the saved list
                    myViewHolder.favBlack.setVisibility(View.GONE);
                    myViewHolder.favWhite.setVisibility(View.VISIBLE);
                    // The icons switch at once, before the server answers. The stored favourite
                    // flag changes only when removeRecipe gets a success reply.
                    removeRecipe(recipes.get(position).getPk(), recipes.get(position).getTitle());

                }
            }
        });

        // The empty heart saves the recipe, using the same sign-in check as favBlack.
        myViewHolder.favWhite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This assignment is what addRecipe's interceptor relies on, since addRecipe never
                // sets prefs itself.
                prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                if (prefs.getString("TOKEN", "0").equals("0")) {
                    // now no user . . .
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Sign in required");
                    builder.setMessage("Please sign in to add the products");
                    builder.setPositiveButton("SIGN IN", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(activity, Login_Activity.class);
                            activity.startActivity(intent);
                            activity.finish();
                        }
                    });
                    builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                    return;
                } else {
                    // recipe is not saved yet: mark it and add it to the saved list
                    myViewHolder.favBlack.setVisibility(View.VISIBLE);
                    myViewHolder.favWhite.setVisibility(View.GONE);
                    // The saved icon is shown at once. Only a 200 or 204 reply in addRecipe stores
                    // "true" on the Recipe entries.
                    addRecipe(recipes.get(position).getPk(), recipes.get(position).getTitle());

                }
            }

        });

    }

    /**
     * The row count follows the shared list directly, so the size changes only if the caller adds
     * or removes entries.
     */
    @Override
    public int getItemCount() {
        return recipes.size();
    }
}
