/*
 * Lists recipes, each row with a Glide-loaded image, title, subname, cook time, servings and a
 * filled or empty favourite icon. Tapping a favourite icon reads the TOKEN preference: "0" shows a
 * sign-in dialog, anything else flips the icons at once and calls addSavedRecipe (POST) or
 * removeSavedRecipe (DELETE) on the saved-recipe endpoint, sending a Token header. Callbacks run
 * on an OkHttp thread and post UI work through runOnUiThread. There they dismiss the progress
 * dialog, update SplashActivity.sharedInstance and matching items, and slide ViewPager_Activity's
 * shared alert bar in for 2 seconds. Tapping the image opens RecipeDetailFragment over the list
 * fragment.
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

import models.Recipe;
import recipes.RecipeDetailFragment;

import com.soltelio.choithramsnew.Login_Activity;
import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.SplashActivity;
import com.soltelio.choithramsnew.ViewPager_Activity;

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

public class RecipeListAdapter6 extends BaseAdapter {
    private Context context;
    /**
     * Shared with addItems and with the success callbacks, which set the favourite flag on
     * matching recipes.
     */
    List<Recipe> items;
    /**
     * Static, so every adapter instance uses the inflater set by the most recent constructor call.
     */
    private static LayoutInflater inflater;
    ViewPager_Activity pagerActivity;
    Activity activity;
    /**
     * Filled on each favourite tap; the request interceptors read TOKEN from this field when the
     * request is sent.
     */
    SharedPreferences prefs;
    /**
     * Static holder for the progress dialog of the latest add or remove request; the callbacks
     * dismiss whatever dialog it holds when they run.
     */
    private static ProgressDialogHelper loadingDialog;


    /**
     * The one context argument is stored twice: as a plain Context for Glide, and as pagerActivity
     * for preferences, dialogs, the UI thread and fragment transactions.
     */
    public RecipeListAdapter6(ViewPager_Activity context, List<Recipe> items, Activity activity) {
        this.items = items;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.pagerActivity = context;
    }

    public class RecipeViewHolder {
        AppCompatTextView nameText;
        AppCompatTextView nameTextCopy;
        AppCompatTextView subnameText;
        AppCompatTextView cookTimeText;
        AppCompatTextView servesText;
        AppCompatImageView image;
        ImageView favBlackIcon;
        ImageView favWhiteIcon;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Returns the position itself, boxed as an Integer, not the Recipe at that position.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each call inflates a fresh row and builds a new holder, so any recycled convertView is
     * replaced rather than reused. The row's tag is set to its position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final RecipeViewHolder holder = new RecipeViewHolder();
        convertView = inflater.inflate(R.layout.recipedetailitem, null);
        convertView.setTag(new Integer(position));
        holder.image = (AppCompatImageView) convertView.findViewById(R.id.imageView1);
        holder.nameText = (AppCompatTextView) convertView.findViewById(R.id.txt_product_name);
        holder.nameTextCopy = (AppCompatTextView) convertView.findViewById(R.id.txt_product_name);
        holder.favBlackIcon = (ImageView) convertView.findViewById(R.id.favblack);
        holder.favWhiteIcon = (ImageView) convertView.findViewById(R.id.favwhite);
        holder.subnameText = (AppCompatTextView) convertView.findViewById(R.id.txt_product_subname);
        holder.cookTimeText = (AppCompatTextView) convertView.findViewById(R.id.cooktime);
        holder.servesText = (AppCompatTextView) convertView.findViewById(R.id.serves);

        // The URL is plain concatenation, so base and image path must already join correctly, with
        // no separator added here.
        Glide.with(context).load(ApiUrls.imageBaseUrl + items.get(position).getImage()).into(holder.image);

        // The favourite flag is a string: only "true" shows the filled icon, and every other value
        // shows the empty one.
        if (items.get(position).getFavourite().equals("true")) {
            holder.favBlackIcon.setVisibility(View.VISIBLE);
            holder.favWhiteIcon.setVisibility(View.GONE);
        } else {
            holder.favBlackIcon.setVisibility(View.GONE);
            holder.favWhiteIcon.setVisibility(View.VISIBLE);
        }

        holder.nameTextCopy.setText(items.get(position).getTitle());
        holder.subnameText.setText(items.get(position).getSubName());
        holder.nameText.setText(items.get(position).getTitle());

        // E.g. a cook time of 25 shows as "Cook time 25 Mins".
        holder.cookTimeText.setText("Cook time " + items.get(position).getCookTime() + " Mins");
        holder.servesText.setText(items.get(position).getServing());

        // The filled icon is visible only for favourites, so tapping it means remove.
        holder.favBlackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Loaded here on every tap, so the token check and the later Authorization header
                // both see the current stored value.
                prefs = pagerActivity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

                // "0" is also the default for a missing key, so no stored token and a stored "0"
                // both count as signed out.
                if(prefs.getString("TOKEN", "0").equals("0"))
                {
                    AlertDialog.Builder
                            builder
                            = new AlertDialog.Builder(pagerActivity);

                    builder.setTitle("Sign in required");
                    builder.setMessage("Please sign in to add the products");

                    builder
                            .setPositiveButton(
                                    "SIGN IN",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which)
                                        {
                                            dialog.dismiss();

                                            // Signing in opens Login_Activity and finishes the
                                            // pager activity, leaving this list behind.
                                            Intent intent = new Intent(pagerActivity, Login_Activity.class);
                                            pagerActivity.startActivity(intent);
                                            pagerActivity.finish();

                                        }
                                    });

                    builder
                            .setNegativeButton(
                                    "CANCEL",
                                    new DialogInterface
                                            .OnClickListener() {

                                                 @Override
                                                 public void onClick(DialogInterface dialog,
                                                                     int which)
                                                 {
                                                     dialog.dismiss();
                                                 }
                                             });

                    // Show the sign-in dialog
                    builder.show();
                }
            else
                {
                    // The icons flip before the server answers; the item's favourite flag changes
                    // only in the success callback.
                    holder.favBlackIcon.setVisibility(View.GONE);
                    holder.favWhiteIcon.setVisibility(View.VISIBLE);

                    removeSavedRecipe(items.get(position).getPk(), items.get(position).getTitle());
                }
            }
        });

        // The empty icon is visible for non-favourites, so tapping it means add.
        holder.favWhiteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                prefs = pagerActivity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

                if(prefs.getString("TOKEN", "0").equals("0"))
                {
                    AlertDialog.Builder
                            builder
                            = new AlertDialog.Builder(pagerActivity);

                    builder.setTitle("Sign in required");
                    builder.setMessage("Please sign in to add the products");

                    builder
                            .setPositiveButton(
                                    "SIGN IN",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which)
                                        {
                                            dialog.dismiss();

                                            Intent intent = new Intent(pagerActivity, Login_Activity.class);
                                            pagerActivity.startActivity(intent);
                                            pagerActivity.finish();

                                        }
                                    });

                    builder
                            .setNegativeButton(
                                    "CANCEL",
                                    new DialogInterface
                                            .OnClickListener() {

                                                 @Override
                                                 public void onClick(DialogInterface dialog,
                                                                     int which)
                                                 {
                                                     dialog.dismiss();
                                                 }
                                             });

                    // Show the sign-in dialog
                    builder.show();
                }
                else
                {
                    holder.favBlackIcon.setVisibility(View.VISIBLE);
                    holder.favWhiteIcon.setVisibility(View.GONE);

                    // title is passed along only to build the confirmation text in the alert bar.
                    addSavedRecipe(items.get(position).getPk(), items.get(position).getTitle());
                }
            }
        });


        // Opens the recipe detail, passing title, pk, short description, image and favourite flag
        // as string arguments.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Works only when the row's view context is an AppCompatActivity.
                AppCompatActivity activity = (AppCompatActivity) view.getContext();
                Fragment myFragment = new RecipeDetailFragment();

                Bundle args = new Bundle();
                args.putString("Title", items.get(position).getTitle());
                args.putString("Pk", items.get(position).getPk());
                args.putString("ShortDesc", items.get(position).getShortDescription());
                args.putString("image", items.get(position).getImage());
                args.putString("fav", items.get(position).getFavourite());

                myFragment.setArguments(args);
                androidx.fragment.app.FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                // The fragment tagged ViewMoreRecipesFragment must exist, since hide is called on
                // it directly. Hiding instead of replacing keeps it in the manager, so Back
                // restores it as it was.
                Fragment fragment =  activity.getSupportFragmentManager().findFragmentByTag("ViewMoreRecipesFragment");
                ft.hide(fragment);

                ft.add(R.id.frame_container, myFragment, "RecipeSingleFragment");
                // Adding to the back stack lets Back undo both the add and the hide in one step.
                ft.addToBackStack(null);
                ft.setTransition(androidx.fragment.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.commit();

            }
        });

        return convertView;
    }

    /**
     * Appends to the shared list and redraws, so new rows follow the existing ones.
     */
    public void addItems(List<Recipe> li) {
        items.addAll(li);
        notifyDataSetChanged();
    }

    /**
     * Saves a recipe for the signed-in user. It does not load prefs itself; the interceptor reads
     * the prefs field, so that field must already be loaded, as the favourite tap handler does
     * before calling here.
     */
    public void addSavedRecipe(String pk, String title) {
        loadingDialog = new ProgressDialogHelper();
        loadingDialog.showProgressWithMessage(pagerActivity, "");
        HttpUrl.Builder urlBuilder = HttpUrl.parse(ApiUrls.saveRecipeUrl).newBuilder();
        // The path gains the pk plus a trailing slash, e.g. pk "42" makes the URL end in "/42/".
        urlBuilder.addPathSegments(pk + "/");

        HttpUrl url = urlBuilder.build();

        OkHttpClient httpClient = new OkHttpClient();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // Adds "Authorization: Token <TOKEN>" at send time, reading prefs when the request goes
        // out rather than when it is built.
        builder.addInterceptor(chain -> {
                    Request original = chain.request();

// Request customization: add TOKEN.
                    Request.Builder requestBuilder = original.newBuilder();

                    requestBuilder.method(original.method(), original.body());
                    requestBuilder.addHeader("Authorization", "Token " + prefs.getString("TOKEN", "0"));

                    original = requestBuilder.build();

                    return chain.proceed(original);

                });

        // Connect, read and write timeouts are each 30 seconds; going past one ends in onFailure.
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        OkHttpClient client = builder.build();

        //build the requestParams
        JSONObject jsonObject = new JSONObject();
        // An empty JSON object, "{}", serves as the POST body because OkHttp requires a body for
        // POST.
        String requestBody = jsonObject.toString();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestBody);

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.post(body);
        requestBuilder.addHeader("Accept", "application/json");
        requestBuilder.addHeader("Content-Type", "application/json");
        Request request = requestBuilder.build();

        // enqueue returns at once. The callbacks arrive on an OkHttp worker thread, hence every
        // view change is posted with runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                // String.valueOf turns a null message into "null", so the equals check below
                // cannot throw.
                String failureResponse = String.valueOf(e.getMessage());
                pagerActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.getDialog().dismiss();
                    }
                });
                Log.w("failure Response", failureResponse);

                View parentLayout = pagerActivity.findViewById(android.R.id.content);
                String textToShow = failureResponse;
                // Only this exact host-resolution message is swapped for a friendlier text; any
                // other failure shows its raw message.
                if(failureResponse.equals("Unable to resolve host \"www.shop.example\": No address associated with hostname"))
                {
                    textToShow = "Check your internet connection";
                }
                String finalTextToShow = textToShow;
                pagerActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        Animation animSlideUp = AnimationUtils.loadAnimation(pagerActivity, R.anim.slide_up);

                        // alertLayout and alertSubText are static views on ViewPager_Activity,
                        // shared by every screen that shows this bar.
                        ViewPager_Activity.alertLayout.startAnimation(animSlideUp);

                        ViewPager_Activity.alertSubText.setText(finalTextToShow);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                        // The Handler is created inside the UI-thread runnable, so it posts to the
                        // main looper. After 2000 ms it slides the bar out, but only if it is
                        // still visible.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation animSlideUp = AnimationUtils.loadAnimation(pagerActivity, R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(animSlideUp);
                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000);
                    }
                });


            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once, before branching, because string() consumes it and the
                // error branch needs the text.
                String resp = response.body().string();
                // Only 200 and 204 count as success here.
                if(response.code() == 200 || response.code() == 204)
                {
                    pagerActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.getDialog().dismiss();
                            // Updates the app-wide favourite state and then every list item with
                            // this pk, so duplicates of the same recipe change together.
                            SplashActivity.sharedInstance.setRecipeFavourite("true", pk);
                            for (Recipe recipe : items) {
                                if (recipe.getPk().equals(pk)) recipe.setFavourite("true");
                            }
                            Animation animSlideUp = AnimationUtils.loadAnimation(pagerActivity, R.anim.slide_up);

                            ViewPager_Activity.alertLayout.startAnimation(animSlideUp);

                            ViewPager_Activity.alertSubText.setText(title + " has been added to your saved recipes list");
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation animSlideUp = AnimationUtils.loadAnimation(pagerActivity, R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(animSlideUp);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);
                        }
                    });
                }
                else {

                    // Show the error message in the alert bar
                    pagerActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            loadingDialog.getDialog().dismiss();
                            Animation animSlideUp = AnimationUtils.loadAnimation(pagerActivity, R.anim.slide_up);

                            ViewPager_Activity.alertLayout.startAnimation(animSlideUp);

                            // Strips brackets, braces and parentheses from the raw body, e.g.
                            // {"detail":"x"} becomes "detail":"x". The quotes are kept.
                            ViewPager_Activity.alertSubText.setText(resp.replaceAll("[\\[\\](){}]",""));
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation animSlideUp = AnimationUtils.loadAnimation(pagerActivity, R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(animSlideUp);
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
     * Unsaves a recipe. Unlike addSavedRecipe it loads prefs itself, so the interceptor has a
     * token even when this is called without a prior tap.
     */
    public void removeSavedRecipe(String pk, String title) {

        loadingDialog = new ProgressDialogHelper();
        loadingDialog.showProgressWithMessage(pagerActivity, "");
        prefs = pagerActivity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        HttpUrl.Builder urlBuilder = HttpUrl.parse(ApiUrls.removeSavedRecipeUrl).newBuilder();
        urlBuilder.addPathSegments(pk + "/");
        HttpUrl url = urlBuilder.build();

        OkHttpClient httpClient = new OkHttpClient();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.addInterceptor(chain -> {
                    Request original = chain.request();

// Request customization: add TOKEN.
                    Request.Builder requestBuilder = original.newBuilder();

                    requestBuilder.method(original.method(), original.body());
                    requestBuilder.addHeader("Authorization", "Token " + prefs.getString("TOKEN", "0"));

                    original = requestBuilder.build();

                    return chain.proceed(original);

                });

        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        OkHttpClient client = builder.build();

        //build the requestParams
        JSONObject jsonObject = new JSONObject();
        String requestBody = jsonObject.toString();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestBody);

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        // Sent as DELETE with no body.
        requestBuilder.delete();
        requestBuilder.addHeader("Accept", "application/json");
        requestBuilder.addHeader("Content-Type", "application/json");
        Request request = requestBuilder.build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                String failureResponse = String.valueOf(e.getMessage());
                loadingDialog.getDialog().dismiss();
                Log.w("failure Response", failureResponse);

                View parentLayout = pagerActivity.findViewById(android.R.id.content);
                String textToShow = failureResponse;
                if(failureResponse.equals("Unable to resolve host \"www.shop.example\": No address associated with hostname"))
                {
                    textToShow = "Check your internet connection";
                }
                String finalTextToShow = textToShow;
                pagerActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        Animation animSlideUp = AnimationUtils.loadAnimation(pagerActivity, R.anim.slide_up);

                        ViewPager_Activity.alertLayout.startAnimation(animSlideUp);

                        ViewPager_Activity.alertSubText.setText(finalTextToShow);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation animSlideUp = AnimationUtils.loadAnimation(pagerActivity, R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(animSlideUp);
                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000);
                    }
                });


            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resp = response.body().string();
                View parentLayout = pagerActivity.findViewById(android.R.id.content);

                // 200, 201 and 204 all count as success here.
                if(response.code() == 200 || response.code() == 201 ||  response.code() == 204)
                {
                    pagerActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.getDialog().dismiss();
                            // Updates the app-wide state and matching list items to "false",
                            // mirroring the add path.
                            SplashActivity.sharedInstance.setRecipeFavourite("false", pk);
                            for (Recipe recipe : items) {
                                if (recipe.getPk().equals(pk)) recipe.setFavourite("false");
                            }
                            Animation animSlideUp = AnimationUtils.loadAnimation(pagerActivity, R.anim.slide_up);

                            ViewPager_Activity.alertLayout.startAnimation(animSlideUp);

                            ViewPager_Activity.alertSubText.setText(title + " has been removed from your saved recipes list");
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation animSlideUp = AnimationUtils.loadAnimation(pagerActivity, R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(animSlideUp);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);
                        }
                    });
                    // Posted after the alert runnable, so it runs after it. Detaching and
                    // reattaching rebuilds the list fragment's view; if no fragment has that tag,
                    // nothing happens.
                    pagerActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Fragment fragment =  pagerActivity.getSupportFragmentManager().findFragmentByTag("ViewMoreRecipesFragment");
                            if (fragment != null) {
                                androidx.fragment.app.FragmentTransaction ft = pagerActivity.getSupportFragmentManager().beginTransaction();
                                ft.detach(fragment);
                                ft.attach(fragment);
                                ft.commit();
                            }
                        }
                    });

                }
                else{
                    pagerActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            Animation animSlideUp = AnimationUtils.loadAnimation(pagerActivity, R.anim.slide_up);

                            ViewPager_Activity.alertLayout.startAnimation(animSlideUp);

                            // The server error body goes to the alert bar with brackets, braces
                            // and parentheses removed, the same as in the add path.
                            ViewPager_Activity.alertSubText.setText(resp.replaceAll("[\\[\\](){}]",""));
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation animSlideUp = AnimationUtils.loadAnimation(pagerActivity, R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(animSlideUp);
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




}
