/*
 * Binds a list of Recipe entries to card rows and lets the user save or unsave a recipe from its
 * row. getView inflates each row, gives the first two cards a top margin equal to the height of
 * SearchRecipeResultsFragment.filterSortContainer, and wires the two favourite icons and the
 * image. Tapping an icon first checks for a stored token. It then flips the entry's flag and calls
 * addToSaved or removeFromSaved, which send an authorised POST or DELETE through OkHttp. Their
 * callbacks move to the UI thread, show a sliding alert on the host activity, and on failure call
 * setFavouriteByPk to put the flag back. The prefs field and the static loadingDialog are shared
 * between the listeners and these request methods.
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
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.soltelio.choithramsnew.Login_Activity;
import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.SplashActivity;
import com.soltelio.choithramsnew.ViewPager_Activity;

import recipes.RecipeDetailFragment;
import app.recipes.SearchRecipeResultsFragment;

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

/**
 * Adapter for a list of recipes. Each row shows the image, name, cook time, serves and a favourite
 * toggle, and tapping the image opens RecipeDetailFragment.
 */
public class RecipeListAdapter2 extends BaseAdapter {

    private Context context;
    /**
     * Backing list, held as the same object the caller passed in. addRecipes appends to it in
     * place, and the click handlers and setFavouriteByPk change the favourite flags of its
     * entries.
     */
    List<Recipe> recipes;
    Activity activity;
    ViewPager_Activity viewPagerActivity;
    /**
     * Loaded from MyPrefsFile by both icon listeners and by removeFromSaved. The interceptor in
     * addToSaved reads it when the request is sent, but addToSaved does not load it itself, so it
     * must already be set. The favouriteOff listener sets it just before calling addToSaved.
     */
    SharedPreferences prefs;
    private LayoutInflater inflater = null;
    /**
     * Static, so one dialog reference is shared by every adapter instance. Each request replaces
     * it, and the callbacks read the field when they run, not when their request started.
     */
    private static ProgressDialogHelper loadingDialog;


    public RecipeListAdapter2( ViewPager_Activity viewPager_activity, List<Recipe> recipeList, Activity activity) {
        this.recipes = recipeList;
        this.context = viewPager_activity;
        // The inflater comes from the activity passed in and is used by getView to build every
        // row.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.viewPagerActivity = viewPager_activity;
    }


    /**
     * Appends in place and redraws, so the list given to the constructor must support addAll.
     * Entries already shown keep their positions, and new ones follow them.
     */
    public void addRecipes(List<Recipe> moreRecipes) {

        this.recipes.addAll(moreRecipes);
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        return recipes.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the Recipe. Code that needs the entry reads
        // recipes.get(position) instead.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // convertView is ignored. Each call inflates a new row and makes a new holder, and the
        // click listeners below capture that holder and the final position.
        ViewHolder holder = new ViewHolder();

        final View rowView = inflater.inflate(R.layout.llayout, null);
        rowView.setTag(new Integer(position));
        holder.image = (AppCompatImageView) rowView.findViewById(R.id.imageView1);
        holder.productName = (AppCompatTextView) rowView.findViewById(R.id.txt_product_name);
        holder.productTitle = (AppCompatTextView) rowView.findViewById(R.id.txt_product_name);
        holder.favoriteOn = rowView.findViewById(R.id.favblack);
        holder.favoriteOff = rowView.findViewById(R.id.favwhite);
        holder.card=rowView.findViewById(R.id.card);
        holder.cookTime = rowView.findViewById(R.id.cooktime);
        holder.serves = rowView.findViewById(R.id.serves);
        // Only the first two positions get a top margin equal to the measured height of the filter
        // and sort container, which is also stored in searchCount. For example, with a height of
        // 120 px, cards 0 and 1 get a top margin of 120 and every other card gets 0. The container
        // must already have been measured, or the height reads as 0.
        if (position==0||position==1){
            int searchCountHeight=SearchRecipeResultsFragment.filterSortContainer.getMeasuredHeight();
            SearchRecipeResultsFragment.searchCount = searchCountHeight;
            setViewMargins(holder.card,0, searchCountHeight,0,0);
        }
        else
            setViewMargins(holder.card,0,0,0,0);
        // The image URL is IMAGE_BASE_URL with the recipe's image path appended directly, with no
        // separator added.
        Glide.with(context).load(ApiUrls.IMAGE_BASE_URL + recipes.get(position).getImage()).into(holder.image);
        // The flag is a string. Only the exact value "true" shows the filled icon; any other value
        // shows the empty one. getFavourite must not return null, or this call throws.
        if (recipes.get(position).getFavourite().equals("true")) {
            holder.favoriteOn.setVisibility(View.VISIBLE);
            holder.favoriteOff.setVisibility(View.GONE);
        } else {
            holder.favoriteOn.setVisibility(View.GONE);
            holder.favoriteOff.setVisibility(View.VISIBLE);
        }

        holder.productTitle.setText(recipes.get(position).getTitle());
        holder.productName.setText(recipes.get(position).getTitle());
        // For example, a cook time of "25" is shown as "Cook time 25 Mins".
        holder.cookTime.setText("Cook time "+recipes.get(position).getCookTime() + " Mins");
        holder.serves.setText(recipes.get(position).getServing());

        holder.favoriteOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Preferences are reloaded on every tap. A TOKEN equal to "0", which is the
                // default when none is stored, takes the sign-in dialog branch.
                prefs = viewPagerActivity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                String token = prefs.getString("TOKEN", "0");
                if (token.equals("0")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(viewPagerActivity); builder.setTitle("Sign in required");
                    builder.setMessage("Please sign in to add the products");
                    builder.setPositiveButton("SIGN IN", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // if this button is clicked, close
                            dialog.dismiss();
                            // Starts Login_Activity and finishes the host activity, so pressing
                            // back does not return to this list.
                            Intent intent = new Intent(viewPagerActivity, Login_Activity.class);
                            viewPagerActivity.startActivity(intent);
                            viewPagerActivity.finish();
                        }
                    });
                    builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // if this button is clicked, just close
                            // the dialog box and do nothing
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                } else {
                    try {
                        if (false) {
                            throw (IOException) null;
                        }
                        // The list entry and the icons are switched before the server answers.
                        // A failed request switches the list entry back.
                        recipes.get(position).setFavourite("false");
                        notifyDataSetChanged();
                        holder.favoriteOn.setVisibility(View.GONE);
                        holder.favoriteOff.setVisibility(View.VISIBLE);
                        // Passes pk and title so the callbacks can restore the flag by pk and name
                        // the recipe in the alert.
                        removeFromSaved(recipes.get(position).getPk(), recipes.get(position).getTitle());
                    } catch (IOException e) {
                        Log.e("", "error in getting response get request with query string okhttp");
                    }
                }

            }
        });
        holder.favoriteOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same token check as the filled icon. This assignment also leaves prefs
                // loaded for the interceptor that addToSaved builds.
                prefs = viewPagerActivity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                String token = prefs.getString("TOKEN", "0");
                if (token.equals("0")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(viewPagerActivity); builder.setTitle("Sign in required");
                    builder.setMessage("Please sign in to add the products");
                    builder.setPositiveButton("SIGN IN", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // if this button is clicked, close
                            dialog.dismiss();
                            Intent intent = new Intent(viewPagerActivity, Login_Activity.class);
                            viewPagerActivity.startActivity(intent);
                            viewPagerActivity.finish();
                        }
                    });
                    builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // if this button is clicked, just close
                            // the dialog box and do nothing
                            dialog.dismiss();
                        }
                    });
                    builder.show();

                } else {
                    try {
                        if (false) {
                            throw (IOException) null;
                        }
                        // The entry is marked saved first, so the row redraws as saved at once. A
                        // failed request clears this flag again.
                        recipes.get(position).setFavourite("true");
                        notifyDataSetChanged();
                        holder.favoriteOn.setVisibility(View.VISIBLE);
                        holder.favoriteOff.setVisibility(View.GONE);
                        // addToSaved shows a progress dialog and returns at once. The server's
                        // answer arrives later in its callbacks.
                        addToSaved(recipes.get(position).getPk(), recipes.get(position).getTitle());
                    } catch (IOException e) {
                        Log.e("", "error in getting response get request with query string okhttp");
                    }
                }
            }
        });

        // Opens the detail screen for this row. The title, pk, short description, image path and
        // current favourite flag are passed as string arguments.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment;
                fragment = new RecipeDetailFragment();
                Bundle bundle = new Bundle();
                bundle.putString("Title", recipes.get(position).getTitle());
                bundle.putString("Pk", recipes.get(position).getPk());
                bundle.putString("ShortDesc", recipes.get(position).getShortDescription());
                bundle.putString("image", recipes.get(position).getImage());
                bundle.putString("fav", recipes.get(position).getFavourite());
                fragment.setArguments(bundle);
                // The row's context must be an AppCompatActivity whose layout holds
                // frame_container; otherwise this cast throws ClassCastException.
                FragmentActivity fragmentActivity = (AppCompatActivity) view.getContext();
                fragment.setArguments(bundle);
                FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.frame_container, fragment, "RecipeSingleFragment");
                // Adding the transaction to the back stack lets back return to this list instead
                // of leaving the screen.
                ft.addToBackStack(null);
                ft.commit();
            }
        });

        return rowView;
    }


    /**
     * Sets the favourite flag of every entry with this pk and redraws the rows.
     */
    private void setFavouriteByPk(String pk, String favourite) {
        for (Recipe recipe : recipes) {
            // Matching by pk rather than by position keeps the restore correct even if addRecipes
            // grew the list while the request was in flight. It also updates every entry that
            // shares the pk.
            if (pk.equals(recipe.getPk())) {
                recipe.setFavourite(favourite);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Changes only views whose layout params are MarginLayoutParams; any other view is left as it
     * is.
     */
    private void setViewMargins(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            // Changing the params object in place does not trigger a new layout, so the new
            // margins take effect only after requestLayout.
            view.requestLayout();
        }
    }


    public void addToSaved(String pk, final String myResponseTitle) {
        // A new dialog is created and shown for each call, replacing the shared static reference
        // that the callbacks later dismiss.
        loadingDialog = new ProgressDialogHelper();
        loadingDialog.showProgressWithMessage(viewPagerActivity,"");


        OkHttpClient client = new OkHttpClient();

        HttpUrl.Builder urlBuilder = HttpUrl.parse(ApiUrls.SAVE_RECIPE_URL).newBuilder();
        // addPathSegments splits on "/", so a pk of "42" gives SAVE_RECIPE_URL followed by "42/",
        // keeping the trailing slash.
        urlBuilder.addPathSegments(pk + "/");
        HttpUrl url = urlBuilder.build();

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // adds the stored auth token to every request
        builder.addInterceptor(chain -> {
            Request original = chain.request();
            Request.Builder requestBuilder = original.newBuilder();
            requestBuilder.method(original.method(), original.body());
            // The token is read from prefs when the request is actually sent. If none is stored,
            // the header becomes "Token 0".
            requestBuilder.addHeader("Authorization", "Token " + prefs.getString("TOKEN", "0"));
            Request request = requestBuilder.build();
            return chain.proceed(request);
        });

        // Connect, read and write each time out after 30 seconds, so onFailure can take up to that
        // long to arrive.
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        client = builder.build();

        // An empty JSONObject serialises to "{}", which is sent as the POST body.
        JSONObject postdata = new JSONObject();


        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postdata.toString());
        final Request request = new Request.Builder()
                .url(url)
                .post(body)
                .addHeader("Accept", "application/json")
                .addHeader("Content-Type", "application/json")
                .build();

        // enqueue runs the call on an OkHttp worker thread. Every view change in the callbacks is
        // therefore posted with runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                final String myResponseMsg = String.valueOf(e.getMessage());
                // Dismisses the dialog and clears the flag that the favouriteOff listener set, so
                // the row shows as unsaved again.
                viewPagerActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.getDialog().dismiss();
                        setFavouriteByPk(pk, "false");
                    }
                });
                Log.w("failure Response", myResponseMsg);

                View parentLayout = viewPagerActivity.findViewById(android.R.id.content);
                final String displayString;
                // Only this exact resolver message is replaced by the connection hint. Every other
                // failure message is shown as it is.
                if (myResponseMsg.equals("Unable to resolve host \"www.shop.example\": No address associated with hostname")) {
                    displayString="Check your internet connection";

                } else {
                    displayString=myResponseMsg;
                }
                viewPagerActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation animSlideDown = AnimationUtils.loadAnimation(viewPagerActivity,
                                R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(animSlideDown);
                        ViewPager_Activity.alertSubText.setText(displayString);

                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        // Hides the alert after 2000 ms, but only if it is still visible, so an
                        // alert that was already closed is not animated again.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation animSlideDown = AnimationUtils.loadAnimation(viewPagerActivity,
                                            R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(animSlideDown);
                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000);

                    }
                });

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {


                // The body can be read only once, so it is captured here before branching. Both
                // branches use it from the UI thread.
                final String myResponseMsg = response.body().string();

                // Only 200 and 204 count as saved. Any other code shows the body as an error and
                // clears the flag.
                if (response.code() == 200 || response.code() == 204) {
                    viewPagerActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.getDialog().dismiss();
                            // The shared favourite state is updated only on success.
                            SplashActivity.sharedInstance.setRecipeFavourite("true",pk);
                            Animation animSlideDown = AnimationUtils.loadAnimation(viewPagerActivity,
                                    R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(animSlideDown);
                            ViewPager_Activity.alertSubText.setText(myResponseTitle+" has been added to your saved recipes list");

                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation animSlideDown = AnimationUtils.loadAnimation(viewPagerActivity,
                                                R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(animSlideDown);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);

                        }
                    });


                } else {

                    viewPagerActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.getDialog().dismiss();




                            Animation animSlideDown = AnimationUtils.loadAnimation(viewPagerActivity,
                                    R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(animSlideDown);
                            // Brackets, braces and parentheses are stripped from the raw body. For
                            // example, {"detail":["x"]} becomes "detail":"x".
                            ViewPager_Activity.alertSubText.setText(myResponseMsg.replaceAll("[\\[\\](){}]",""));
                            setFavouriteByPk(pk, "false");

                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation animSlideDown = AnimationUtils.loadAnimation(viewPagerActivity,
                                                R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(animSlideDown);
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

    public void removeFromSaved(String pk,final String myResponseTitle) {
        loadingDialog = new ProgressDialogHelper();
        loadingDialog.showProgressWithMessage(viewPagerActivity,"");
        // This client is replaced below by the one built with the interceptor and timeouts.
        OkHttpClient client = new OkHttpClient();

        // prefs is loaded here so the interceptor has a token source even when no listener loaded
        // it first.
        prefs = viewPagerActivity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);


        HttpUrl.Builder urlBuilder = HttpUrl.parse(ApiUrls.UNSAVE_RECIPE_URL).newBuilder();
        urlBuilder.addPathSegments(pk + "/");
        HttpUrl url = urlBuilder.build();

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // adds the stored auth token to every request
        builder.addInterceptor(chain -> {
            Request original = chain.request();
            Request.Builder requestBuilder = original.newBuilder();
            requestBuilder.method(original.method(), original.body());
            requestBuilder.addHeader("Authorization", "Token " + prefs.getString("TOKEN", "0"));
            Request request = requestBuilder.build();
            return chain.proceed(request);
        });

        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        client = builder.build();

        JSONObject postdata = new JSONObject();


        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postdata.toString());
        // Sent as a DELETE with no body, to UNSAVE_RECIPE_URL followed by pk and "/".
        final Request request = new Request.Builder()
                .url(url)
                .delete()
                .addHeader("Accept", "application/json")
                .addHeader("Content-Type", "application/json")
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                final String myResponseMsg = String.valueOf(e.getMessage());
                loadingDialog.getDialog().dismiss();
                Log.w("failure Response", myResponseMsg);

                View parentLayout = viewPagerActivity.findViewById(android.R.id.content);
                final String displayString;
                if (myResponseMsg.equals("Unable to resolve host \"www.shop.example\": No address associated with hostname")) {
                    displayString="Check your internet connection";

                } else {
                    displayString=myResponseMsg;
                }
                viewPagerActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation animSlideDown = AnimationUtils.loadAnimation(viewPagerActivity,
                                R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(animSlideDown);
                        ViewPager_Activity.alertSubText.setText(displayString);

                        // Any network failure puts the entry back to saved, undoing the change the
                        // favouriteOn listener made.
                        setFavouriteByPk(pk, "true");
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation animSlideDown = AnimationUtils.loadAnimation(viewPagerActivity,
                                            R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(animSlideDown);
                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000);

                    }
                });

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String myResponseMsg = response.body().string();
                View parentLayout = viewPagerActivity.findViewById(android.R.id.content);

                // Unlike addToSaved, 201 is also accepted as success here.
                if (response.code() == 200 || response.code() == 204 || response.code() == 201) {

                    viewPagerActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            loadingDialog.getDialog().dismiss();
                            // Only a successful removal updates the shared favourite state, to
                            // "false" for this pk.
                            SplashActivity.sharedInstance.setRecipeFavourite("false",pk);
                            Animation animSlideDown = AnimationUtils.loadAnimation(viewPagerActivity,
                                    R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(animSlideDown);
                            ViewPager_Activity.alertSubText.setText(myResponseTitle+" has been removed from your saved recipes list");

                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation animSlideDown = AnimationUtils.loadAnimation(viewPagerActivity,
                                                R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(animSlideDown);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);

                        }
                    });


                } else {
                    viewPagerActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Animation animSlideDown = AnimationUtils.loadAnimation(viewPagerActivity,
                                    R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(animSlideDown);
                            ViewPager_Activity.alertSubText.setText(myResponseMsg.replaceAll("[\\[\\](){}]",""));
                            // Any other status puts the flag back to "true", so the row shows as
                            // saved again.
                            setFavouriteByPk(pk, "true");

                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation animSlideDown = AnimationUtils.loadAnimation(viewPagerActivity,
                                                R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(animSlideDown);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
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
     * Holds the views of one row. Because a new holder is made on every getView call, it lives
     * only as long as the listeners that capture it.
     */
    public class ViewHolder {
        AppCompatImageView image;
        /**
         * productName and productTitle are looked up from the same id, txt_product_name, and
         * getView sets both to the recipe title.
         */
        AppCompatTextView productName;
        AppCompatTextView productTitle;
        ImageView favoriteOn;
        ImageView favoriteOff;
        AppCompatTextView cookTime;
        AppCompatTextView serves;
        CardView card;
    }
}
