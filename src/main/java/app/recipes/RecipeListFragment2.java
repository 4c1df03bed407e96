/*
 * Lists recipes for one category in a grid, with an optional horizontal strip of related
 * categories that re-runs the search. onCreateView binds the header views, picks the strip's
 * source list from ViewPager_Activity.cuisineType and starts fetchRecipes; choosing a strip entry
 * calls fetchRecipesByQuery, which refills the same adapter. Both fetches send an OkHttp GET,
 * parse the results on a worker thread, and switch to the UI thread to bind the grid, to show a
 * non-success body in a bottom sheet, or to slide the activity's alert bar in for two seconds on a
 * network failure. The preferences field must be set before either fetch runs, because their
 * interceptors read the sign-in token from it at request time. Barcode scan results and camera
 * permission answers lead to recipe or product detail screens, or to a camera prompt.
 */
package app.recipes;

import JavaClasses.ApiUrls;
import JavaClasses.ScrollEdgeCheck;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cart.CategoryAdapter;
import app.cart.RecipeListAdapter;

import com.soltelio.choithramsnew.Login_Activity;
import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.SplashActivity;
import com.soltelio.choithramsnew.ViewPager_Activity;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import models.Recipe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.jsoup.Jsoup;
import com.github.florent37.viewanimator.ViewAnimator;
import com.github.florent37.viewanimator.AnimationBuilder;
import com.google.android.gms.vision.barcode.Barcode;
import fragments.RecipeDetailFragment;

/**
 * Implements ScrollEdgeCheck so the host can ask it to step back, and the category listener so a
 * tap in the strip can re-query the grid.
 */
public class RecipeListFragment2 extends Fragment implements ScrollEdgeCheck, CategoryAdapter.OnCategorySelectedListener {
    /**
     * Host activity, cast in onCreateView before fetchRecipes starts; the network callbacks use it
     * for runOnUiThread, dialogs and animations, so it must be assigned before any request is
     * sent.
     */
    ViewPager_Activity activity;
    RecyclerView recipeRecycler,categoryRecycler;
    RecipeListAdapter recipeAdapter;
    FrameLayout cartFrame;
    /**
     * Static, so it points at the badge view of the most recently created instance; onCreateView
     * seeds it with the stored cart count, which defaults to "0".
     */
    public static  TextView badgeView;
    public static TextView backTextView;
    ImageView menuIcon,searchIcon;
    SharedPreferences preferences;
    TextView titleView,sheetTextView,applyButton;
    /**
     * Each onCreateView overwrites this with its own Title argument, so it holds the title of the
     * latest instance rather than of a particular one.
     */
    public static String title;
    GridView gridView;
    /**
     * Result list of fetchRecipes, replaced on each successful response; fetchRecipesByQuery
     * builds a local list instead and leaves this field as it was.
     */
    List<Recipe> recipes;
    /**
     * Request code that onActivityResult compares against to treat a result as a barcode scan;
     * results with any other code go to the superclass.
     */
    private int barcodeRequestCode = 1;
    /**
     * The result is whatever Jsoup.parse(desc).text() returns. The empty initial value is always
     * overwritten.
     */
    public static String cleanTitle(String desc) {
        String cleaned = "";
        // Jsoup.parse reads the input as an HTML document and text() returns its visible text, so
        // "<b>Pasta</b> &amp; Sauce" becomes "Pasta & Sauce".
        cleaned = Jsoup.parse(desc).text();
        return cleaned;
    }
    /**
     * Stores one boolean in the private camera_pref file; commit writes synchronously, so the
     * value is saved when the method returns. A null value fails when it is unboxed for
     * putBoolean.
     */
    public static void setCameraPref(Context context, String key, Boolean value) {
        SharedPreferences preferences = context.getSharedPreferences("camera_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
    private void showCameraPermissionAlert() {

        // The buttons are set on the created dialog itself rather than through the builder, which
        // is why they are addressed by numeric slot.
        AlertDialog.Builder _builder = new AlertDialog.Builder(activity);
        final AlertDialog alert = _builder.create();
        alert.setTitle("Alert");
        alert.setMessage("App needs to access the Camera.");
        // Slot -2 is DialogInterface.BUTTON_NEGATIVE; declining finishes the whole host activity,
        // not just this screen.
        alert.setButton(-2, "DONT ALLOW", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alert.dismiss();
                activity.finish();
            }
        });
        // Slot -1 is BUTTON_POSITIVE; request code 100 has to match the case in
        // onRequestPermissionsResult, which can show this alert again if the user declines while a
        // rationale is still due.
        alert.setButton(-1, "ALLOW", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alert.dismiss();
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 100);
            }
        });

        alert.show();

    }

    /**
     * Always returns true, after popping one back stack entry when there is one; with an empty
     * stack it only logs. selectedIndex is reset to 0 first in both cases, the same as the menu
     * and back-text handlers do.
     */
    @Override
    public boolean isAtEdge() {
        HomeFragment.selectedIndex =0;
        FragmentManager fm =getFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            Log.i("ViewPager_Activity", "popping backstack");
            fm.popBackStack();
        } else {
            Log.i("ViewPager_Activity", "nothing on backstack, calling super");

        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setHasOptionsMenu(true) is what makes onCreateOptionsMenu and onOptionsItemSelected get
        // called for this fragment; invalidateOptionsMenu asks the activity to rebuild its menu.
        super.onCreate(savedInstanceState);

        getActivity().invalidateOptionsMenu();
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the filter menu's items to the host menu after whatever the superclass contributes.
        inflater.inflate(R.menu.filter, menu);

    }
    @Override
    public  View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Requires a "Title" argument: it becomes the header text, is copied to the static title
        // and is sent as the first query value. Views and preferences are bound before
        // fetchRecipes starts, since its callbacks and interceptor use activity, gridView and
        // preferences.
        final LayoutInflater flater = getActivity().getLayoutInflater();

        // Inflating with a null parent means the root's layout params are not resolved against
        // container; the fragment manager still attaches the returned view.
        @SuppressLint("InflateParams") View view = flater.inflate(R.layout.fragment_ingredients_detail, null, false);
        categoryRecycler = view.findViewById(R.id.subcategory);
        titleView= view.findViewById(R.id.title);
        menuIcon =view.findViewById(R.id.img_menu);
        gridView = view.findViewById(R.id.gr_gridView);
        activity =(ViewPager_Activity) getActivity();
        cartFrame = view.findViewById(R.id.img_cart);
        badgeView = view.findViewById(R.id.badges);

        // Same file that the cart handler and both fetch interceptors read TOKEN from; cartcount
        // is stored as a string, so a missing entry shows "0".
        preferences = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        badgeView.setText(preferences.getString("cartcount","0"));

        titleView.setText(getArguments().getString("Title"));
        title =getArguments().getString("Title");
        searchIcon =view.findViewById(R.id.img_icon);
        // Keeps the soft keyboard hidden whenever this window takes focus.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
       // cuisineType selects the strip source: "cuisine" uses HomeFragment.worldRecipes, "course"
       // uses CategoryFragment.courses, "occassions" (spelled so) uses CategoryFragment.occasions,
       // and any other value hides the strip. The same value is the query parameter name in both
       // fetches, and it must be non-null or equals throws.
       if(ViewPager_Activity.cuisineType.equals("cuisine")) {
           LinearLayoutManager llm4 = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
           categoryRecycler.setLayoutManager(llm4);
           CategoryAdapter categoryAdapter = new CategoryAdapter(activity, HomeFragment.worldRecipes);
           categoryRecycler.setAdapter(categoryAdapter);
           // Registering this fragment routes a tap in the strip to onCategorySelected.
           categoryAdapter.setListener(this);
           categoryRecycler.setHasFixedSize(true);
       }
       else if(ViewPager_Activity.cuisineType.equals("course"))
       {
           LinearLayoutManager llm4 = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
           categoryRecycler.setLayoutManager(llm4);
           CategoryAdapter categoryAdapter = new CategoryAdapter(activity, CategoryFragment.courses);
           categoryRecycler.setAdapter(categoryAdapter);
           categoryAdapter.setListener(this);
           categoryRecycler.setHasFixedSize(true);
       }
       else if(ViewPager_Activity.cuisineType.equals("occassions"))
       {
           LinearLayoutManager llm4 = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
           categoryRecycler.setLayoutManager(llm4);
           CategoryAdapter categoryAdapter = new CategoryAdapter(activity, CategoryFragment.occasions);
           categoryRecycler.setAdapter(categoryAdapter);
           categoryAdapter.setListener(this);
           categoryRecycler.setHasFixedSize(true);
       }
       else {
           // GONE takes the strip out of the layout, so only the header and the grid use space.
           categoryRecycler.setVisibility(View.GONE);
       }
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search screen replaces this one in frame_container with a back stack entry;
                // returning rebuilds this view through onCreateView, which fetches the first page
                // again.
                FragmentManager manager = getFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                RecipeSearchFragment recipeSearchFragment = new RecipeSearchFragment();
                transaction.replace(R.id.frame_container,recipeSearchFragment,
                        "SearchRecipesFragment").addToBackStack(null).commit();
            }
        });

        cartFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Re-reads preferences at click time so a sign-in made after the view was built is
                // seen; "0", the default, means no TOKEN is stored.
                preferences =activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                if(preferences.getString("TOKEN","0").equals("0")){
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Sign in required");
                    builder.setMessage("Please sign in to view the products");

                    builder.setPositiveButton("PROCEED TO SIGN IN", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            // Login is started and the host activity is finished, so this screen
                            // is gone rather than waiting behind the login screen.
                            Intent intent =new Intent(activity,Login_Activity.class);
                            activity.startActivity(intent);
                            activity.finish();
                        }
                    });
                    builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
                else {

                    // Uses the activity's support manager; the cart screen replaces this one in
                    // frame_container with a back stack entry, so back returns here.
                    FragmentManager manager =activity.getSupportFragmentManager();
                    FragmentTransaction transaction = manager.beginTransaction();
                    ShoppingCartFragment cartFragment = new ShoppingCartFragment();
                    transaction.replace(R.id.frame_container, cartFragment, "ShoppingCart_fragment");
                    transaction.addToBackStack(null).commit();
                }
            }

        });


        menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as isAtEdge: reset selectedIndex, pop one back stack entry if any,
                // otherwise only log.
                HomeFragment.selectedIndex =0;
                FragmentManager fm =getFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    Log.i("ViewPager_Activity", "popping backstack");
                    fm.popBackStack();
                } else {
                    Log.i("ViewPager_Activity", "nothing on backstack, calling super");

                }
            }
        });

        // Kept in a static field, so it refers to the back text of the latest instance; its click
        // handler matches the menu icon's.
        backTextView =view.findViewById(R.id.backtext);
        backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeFragment.selectedIndex =0;
                FragmentManager fm =getFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    Log.i("ViewPager_Activity", "popping backstack");
                    fm.popBackStack();
                } else {
                    Log.i("ViewPager_Activity", "nothing on backstack, calling super");

                }
            }
        });
        String Pk = getArguments().getString("Pk");

        try {
            // The request is enqueued, so network errors come back through the callback's
            // onFailure rather than through this catch.
            fetchRecipes();
        } catch (IOException e) {
            Log.e("","error in getting response get request with query string okhttp");
        }
        return  view;
    }





    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home replaces this screen with RecipesFragment without a back stack entry and checks the
        // first bottom navigation item to match; any other item returns false so the activity or
        // other fragments can handle it.
        switch (item.getItemId()) {
            case android.R.id.home:
                RecipesFragment fragmant = new RecipesFragment();
                FragmentManager fm = activity.getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.frame_container,fragmant);
                ft.commit();
                ViewPager_Activity.bottomNavigation.getMenu().getItem(0).setChecked(true);
                return true;
        }

        return false;
    }
    @Override
    public void onCategorySelected(String parent, String child) {


        try {

            // The header shows the chosen child name at once, before the request finishes; child
            // is sent as the value under the cuisineType parameter name.
            titleView.setText(child);
            fetchRecipesByQuery(parent, child);

        } catch (IOException e) {

            Log.e("","error in getting response get request with query string okhttp");
        }
    }

    public void fetchRecipes() throws  IOException{
        // HttpUrl.parse returns null for a string it cannot parse, and newBuilder on that null
        // would throw, so recipesUrl must be a complete http or https URL.
        HttpUrl parsedUrl = HttpUrl.parse(ApiUrls.recipesUrl);
        HttpUrl.Builder urlBuilder = parsedUrl.newBuilder();
        urlBuilder.addQueryParameter("page","1");
        urlBuilder.addQueryParameter("page_size","10");
        // With cuisineType "course" and Title "Dessert" the query becomes
        // page=1&page_size=10&course=Dessert; only the first ten results are ever requested.
        urlBuilder.addQueryParameter(ViewPager_Activity.cuisineType,getArguments().getString("Title"));
        HttpUrl url = urlBuilder.build();
        OkHttpClient client = new OkHttpClient();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // Intercept all requests and add the header
        builder.addInterceptor(chain -> {
            Request original = chain.request();

            Request.Builder requestBuilder = original.newBuilder()
                    .method(original.method(),
                            original.body());
            // The token is read per request, not when the client is built; a stored "0" or no
            // entry sends no Authorization header, otherwise the header is "Token " followed by
            // the stored value.
            if(!preferences.getString("TOKEN","0").equals("0")){
                String token = "Token "+ preferences.getString("TOKEN","0");
                requestBuilder.header("Authorization",token);
            }
            return chain.proceed(requestBuilder.build());
        });

        // Timeouts
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);

        // Each fetch builds its own client, so the interceptor and the 30-second timeouts apply to
        // this request alone.
        client = builder.build();

        Request.Builder requestbuilder = new Request.Builder();
        requestbuilder.url(url);
        requestbuilder.header("Accept", "application/json");
        requestbuilder.header("Content-Type", "application/json");
// Create the Call object
        Call call = client.newCall(requestbuilder.build());
// Enqueue the request to be executed asynchronously. The callback will
// be notified when the network response is processed.
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on an OkHttp worker thread. The body is read in full before the status
                // check so that error responses can be shown as text; string() also closes the
                // body.
                String jsonData = response.body().string();
                // Only 200 and 201 count as success; any other status, other 2xx codes included,
                // shows the raw body in a bottom sheet.
                if(response.code() == 200 || response.code() == 201 ) {
                    try {
                        JSONObject object = new JSONObject(jsonData);
                        JSONArray results = object.getJSONArray("results");
                        // A fresh list for each response; it is filled on the worker thread and
                        // then handed to a new adapter on the UI thread.
                        recipes = new ArrayList<Recipe>();
                        for (int i = 0; i < results.length(); i++) {
                            JSONObject obj = results.getJSONObject(i);
                            Recipe recipe = new Recipe();
                            // getString and getJSONObject throw JSONException on a missing key,
                            // which leaves the loop before runOnUiThread, so one malformed entry
                            // means the grid is not updated at all for this response.
                            recipe.setPk(obj.getString("pk"));
                            recipe.setTitle(cleanTitle(obj.getString("title")));
                            // A recipe with a null main_image is kept and simply gets no image URL.
                            if (!obj.isNull("main_image")) {
                                JSONObject object1 =obj.getJSONObject("main_image");
                                recipe.setImage(object1.getString("url"));
                            }
                            recipe.setShortDescription(obj.getString("short_description"));
                            JSONObject object2 =obj.getJSONObject("cuisine");
                            recipe.setCuisine(object2.getString("name"));
                            recipe.setCookTime(obj.getString("cook_time"));
                            recipe.setServing(obj.getString("serving"));
                            recipe.setShortDescription(obj.getString("short_description"));
                            recipe.setFavourite(obj.getString("is_favourite"));
                            // Each recipe's favourite flag is also recorded, keyed by pk, through
                            // SplashActivity.sharedInstance.
                            SplashActivity.sharedInstance.setRecipeFavourite(obj.getString("is_favourite"), obj.getString("pk"));
                            recipes.add(recipe);
                        }
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                // A new adapter is bound on every successful response, replacing
                                // any earlier one; this is the adapter fetchRecipesByQuery later
                                // refills.
                                recipeAdapter = new RecipeListAdapter(activity, recipes,activity);
                                gridView.setAdapter(recipeAdapter);
                                // Play the entry animation on the grid
                                AnimationBuilder composer = ViewAnimator.animate(gridView);
                                composer.fadeIn();
                                ViewAnimator enter = composer.accelerate();
                                // The fade-in lasts 300 ms with an accelerating curve.
                                enter.duration(300L);
                                enter.start();
                            }
                        });
                    } catch (JSONException e) {
                        // Parse errors are only logged; the grid keeps whatever it showed before.
                        Log.e("","error in getting response get request with query string okhttp");
                    }
                }
                else {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {

                            // The sheet shows the raw response text, and its apply button only
                            // dismisses it; applyButton and sheetTextView are reassigned to the
                            // new sheet's views each time.
                            final BottomSheetDialog sheetDialog=new BottomSheetDialog(activity);
                            sheetDialog.setContentView(R.layout.bootmsheet_dialog);
                            applyButton =sheetDialog.findViewById(R.id.apply);
                            sheetTextView = sheetDialog.findViewById(R.id.listViewBtmSheet);
                            sheetTextView.setText(jsonData);

                            applyButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    sheetDialog.dismiss();
                                }
                            });
                            sheetDialog.show();
                        }
                    });
                }
            }
            @Override
            public void onFailure(Call call, IOException e){
                // String.valueOf turns a null message into the text "null", so neither the
                // comparison below nor the alert text gets a null.
                String message = String.valueOf(e.getMessage());
                Log.w("failure Response", message);
                View contextView = activity.findViewById(android.R.id.content);

                // Only this one exact host-resolution message is replaced with a plain hint; any
                // other message, timeouts included, is shown as it came.
                if ("Unable to resolve host \"www.shop.example\": No address associated with hostname".equals(message)) {

                    message = "Check your internet connection";

                }
                final String text = message;

                activity.runOnUiThread(new Runnable() {



                    public void run() {
                        /*
                         * Slide `alertLayout` up with the message and
                         * slide it down again after a delay.
                         */

                        Animation slide_up = AnimationUtils.loadAnimation(activity,
                                R.anim.slide_up);

                        ViewPager_Activity.alertLayout.startAnimation(slide_up);

                        ViewPager_Activity.alertSubText.setText(text);

                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        // The Handler is created inside the UI-thread runnable, so it binds to the
                        // main looper and the hide step also runs on the UI thread.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {

                                // The check skips the slide-down when the bar was already hidden
                                // during the 2000 ms; if two failures arrive within that time, the
                                // first timer hides the bar while the second message is showing.
                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {

                                    Animation slide_down = AnimationUtils.loadAnimation(activity,
                                            R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(slide_down);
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
     * Same request as fetchRecipes with value in place of the Title argument: with cuisineType
     * "cuisine" and value "Italian" it asks for cuisine=Italian, page 1, 10 results. It keeps its
     * results in a local list and refills the bound adapter when one exists.
     */
    public void fetchRecipesByQuery(String key, String value) throws  IOException{
        HttpUrl parsedUrl = HttpUrl.parse(ApiUrls.recipesUrl);
        HttpUrl.Builder urlBuilder = parsedUrl.newBuilder();
        urlBuilder.addQueryParameter("page","1");
        urlBuilder.addQueryParameter("page_size","10");
        urlBuilder.addQueryParameter(ViewPager_Activity.cuisineType,value);
        HttpUrl url = urlBuilder.build();
        OkHttpClient client = new OkHttpClient();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // Intercept all requests and add the header
        builder.addInterceptor(chain -> {
            Request original = chain.request();

            Request.Builder requestBuilder = original.newBuilder()
                    .method(original.method(),
                            original.body());
            // Same token rule as fetchRecipes; preferences is set in onCreateView, before the
            // strip exists, so it is assigned by the time a tap reaches here.
            if(!preferences.getString("TOKEN","0").equals("0")){
                String token = "Token "+ preferences.getString("TOKEN","0");
                requestBuilder.header("Authorization",token);
            }
            return chain.proceed(requestBuilder.build());
        });

        // Timeouts
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);

        client = builder.build();

        Request.Builder requestbuilder = new Request.Builder();
        requestbuilder.url(url);
        requestbuilder.header("Accept", "application/json");
        requestbuilder.header("Content-Type", "application/json");
// Create the Call object
        Call call = client.newCall(requestbuilder.build());
// Enqueue the request to be executed asynchronously. The callback will
// be notified when the network response is processed.
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonData = response.body().string();
                if(response.code() == 200 || response.code() == 201 ) {
                    try {
                        JSONObject object = new JSONObject(jsonData);
                        JSONArray results = object.getJSONArray("results");
                        // Local and final so the UI runnable can capture it; the recipes field
                        // keeps the last fetchRecipes result.
                        final List<Recipe> recipes = new ArrayList<Recipe>();
                        for (int i = 0; i < results.length(); i++) {
                            JSONObject obj = results.getJSONObject(i);
                            Recipe recipe = new Recipe();
                            recipe.setPk(obj.getString("pk"));
                            recipe.setTitle(cleanTitle(obj.getString("title")));

                            // As in fetchRecipes, a recipe with a null main_image is kept here
                            // and simply gets no image URL.
                            if (!obj.isNull("main_image") ) {
                                JSONObject object1 = obj.getJSONObject("main_image");
                                recipe.setImage(object1.getString("url"));
                            }
                            recipe.setShortDescription(obj.getString("short_description"));
                            JSONObject object2 =obj.getJSONObject("cuisine");
                            recipe.setCuisine(object2.getString("name"));
                            recipe.setCookTime(obj.getString("cook_time"));
                            recipe.setServing(obj.getString("serving"));
                            recipe.setShortDescription(obj.getString("short_description"));
                            recipe.setFavourite(obj.getString("is_favourite"));
                            SplashActivity.sharedInstance.setRecipeFavourite(obj.getString("is_favourite"), obj.getString("pk"));
                            recipes.add(recipe);
                        }
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                // recipeAdapter is normally created by a successful fetchRecipes.
                                // If a category query returns before that, there is no adapter to
                                // refill, so a new one is created here over the query results.
                                if (recipeAdapter != null ) { //Checking for null
                                    // The refill goes through replaceRecipes, and
                                    // notifyDataSetChanged makes the grid redraw with the new
                                    // items.
                                    recipeAdapter.replaceRecipes(recipes);


                                    recipeAdapter.notifyDataSetChanged();
                                    // Play the entry animation on the grid
                                    AnimationBuilder composer = ViewAnimator.animate(gridView);
                                    composer.fadeIn();
                                    ViewAnimator enter = composer.accelerate();
                                    enter.duration(300L);
                                    enter.start();
                                }
                                else{
                                    // This path binds the grid without the fade-in that the refill
                                    // path plays.
                                    recipeAdapter = new RecipeListAdapter(activity, recipes,activity);
                                    gridView.setAdapter(recipeAdapter);
                                }
                            }
                        });
                    } catch (JSONException e) {
                        // As in fetchRecipes, a missing key in any entry drops the whole response
                        // and is only logged.
                        Log.e("","error in getting response get request with query string okhttp");
                    }
                }
                else {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            // Non-success handling matches fetchRecipes: the raw body in a bottom
                            // sheet that the apply button dismisses.
                            final BottomSheetDialog sheetDialog=new BottomSheetDialog(activity);
                            sheetDialog.setContentView(R.layout.bootmsheet_dialog);
                            applyButton =sheetDialog.findViewById(R.id.apply);
                            sheetTextView = sheetDialog.findViewById(R.id.listViewBtmSheet);
                            sheetTextView.setText(jsonData);

                            applyButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    sheetDialog.dismiss();
                                }
                            });
                            sheetDialog.show();
                        }
                    });
                }
            }
            @Override
            public void onFailure(Call call, IOException e){

                // Failure handling repeats fetchRecipes: the same message rewrite and the same
                // two-second alert bar.
                String message = String.valueOf(e.getMessage());
                Log.w("failure Response", message);
                View contextView = activity.findViewById(android.R.id.content);

                if ("Unable to resolve host \"www.shop.example\": No address associated with hostname".equals(message)) {

                    message = "Check your internet connection";

                }
                final String text = message;

                activity.runOnUiThread(new Runnable() {



                    public void run() {
                        /*
                         * Slide `alertLayout` up with the message and
                         * slide it down again after a delay.
                         */

                        Animation slide_up = AnimationUtils.loadAnimation(activity,
                                R.anim.slide_up);

                        ViewPager_Activity.alertLayout.startAnimation(slide_up);

                        ViewPager_Activity.alertSubText.setText(text);

                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {

                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {

                                    Animation slide_down = AnimationUtils.loadAnimation(activity,
                                            R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(slide_down);
                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                }
                            }

                        }, 2000);


                    }
                });

            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);


        // Only barcodeRequestCode results are handled here. A success with data opens a recipe or
        // product detail screen in frame_container with a back stack entry; success without data
        // shows a toast; any other result code is logged under its CommonStatusCodes name.
        if (requestCode == barcodeRequestCode) {
            if (resultCode == CommonStatusCodes.SUCCESS) {
                if (data != null) {

                    // The result intent must carry a Barcode under the "Barcode" extra, since
                    // displayValue is read with no null check.
                    Barcode mResultBarCode = data.getParcelableExtra("Barcode");
                    // Scanned text containing "recipes/" opens a single recipe. Any other text is
                    // passed as the Title of a product detail screen, with an empty Url.
                    if(mResultBarCode.displayValue.contains("recipes/")) {
                        Bundle bundle = new Bundle();
                        // The offset 8 is the length of "recipes/", so the Pk starts right after
                        // that segment. The next step drops a trailing slash: "…/recipes/42/"
                        // gives "42/" and then "42".
                        String subringStart1 = mResultBarCode.displayValue.substring(mResultBarCode.displayValue.indexOf("recipes/") + 8).trim();
                        if (subringStart1.endsWith("/"))
                            subringStart1 = subringStart1.substring(0, subringStart1.length() - 1);

                        // Only one trailing slash is dropped and anything after the Pk stays in
                        // the value: "recipes/42?x=1" gives "42?x=1".
                        bundle.putString("Pk", subringStart1);

                        Fragment fragment = new RecipeDetailFragment();

                        FragmentManager fm = getFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        fragment.setArguments(bundle);
                        // The two targets are added under different tags, RecipeSingleFragment
                        // here and DepartmentProductDetailed_Fragment below, so findFragmentByTag
                        // can tell them apart.
                        ft.replace(R.id.frame_container, fragment, "RecipeSingleFragment");
                        ft.addToBackStack(null).commit();

                    }
                    else{

                        Bundle bundle1 =new Bundle();

                        bundle1.putString("Title",mResultBarCode.displayValue);
                        bundle1.putString("Url","");
                        Fragment fragment1 =new ProductDetailFragment();
                        FragmentManager fm1 =getFragmentManager();
                        FragmentTransaction ft1 =fm1.beginTransaction();
                        fragment1.setArguments(bundle1);
                        ft1.replace(R.id.frame_container, fragment1, "DepartmentProductDetailed_Fragment");
                        ft1.addToBackStack(null).commit();
                    }

                } else {
                    Toast.makeText(activity, R.string.no_barcode_captured, Toast.LENGTH_SHORT).show();
                }
            } else {
                // getStatusCodeString gives the code a readable name, which is inserted into the
                // barcode_error_format string for the log line.
                Log.e("",String.format(getString(R.string.barcode_error_format),
                        CommonStatusCodes.getStatusCodeString(resultCode)));
            }
        } else{
            super.onActivityResult(requestCode, resultCode, data);
        }
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Handles code 100 from showCameraPermissionAlert; each denied permission is checked on
        // its own. When the system would still show a rationale the alert appears again, which can
        // repeat the cycle; when it would not, ALLOWED=true is written to camera_pref. Granted
        // entries and other request codes do nothing.
        switch (requestCode) {
            case 100: {
                // permissions and grantResults are parallel arrays, so index i pairs a permission
                // with its result; an empty array, as after an interrupted request, runs no
                // iterations.
                for (int i = 0, len = permissions.length; i < len; i++) {
                    String permission = permissions[i];

                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        boolean
                                showRationale =
                                ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
                        if (showRationale) {

                            showCameraPermissionAlert();

                        } else if (!showRationale) {

                            setCameraPref(activity, "ALLOWED", true);

                        }
                    }
                }
            }
        }
    }
}
