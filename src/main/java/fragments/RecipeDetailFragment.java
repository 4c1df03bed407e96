/*
 * Shows a single recipe's detail screen and lets a signed-in user send its ingredients or the
 * whole recipe to the cart through a remote API. onCreateView binds the layout, builds four
 * category tabs, wires the buttons and then calls loadRecipe. loadRecipe fetches the recipe by the
 * "Pk" argument and fills the static strings and item lists; its "pk" field becomes recipeId,
 * which the two cart calls need in their URLs. Each network method shows the shared progress
 * dialog, and its callbacks dismiss it on the UI thread and report through the activity's sliding
 * alert banner or a bottom sheet. Most views and parsed values are static fields, so one set is
 * shared by every instance and each new view or load overwrites it.
 */
package fragments;

import JavaClasses.ApiUrls;
import JavaClasses.ProgressDialogHelper;
import JavaClasses.ScrollEdgeCheck;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.transition.TransitionInflater;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soltelio.choithramsnew.Login_Activity;
import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import models.CategoryItem;
import models.Recipe;
import models.RecipeItem;

import com.bumptech.glide.Glide;

import app.cart.CategoryTabAdapter;
import app.cart.IngredientsAdapter;

import java.io.IOException;
import java.util.ArrayList;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.recipes.HomeFragment;
import app.recipes.RecipesFragment;

public class RecipeDetailFragment extends Fragment implements ScrollEdgeCheck {
    /**
     * Built only in the JSON-error path of loadRecipe, from whatever ingredientItems holds at that
     * point; it is not attached to a list view here.
     */
    IngredientsAdapter ingredientsAdapter;

    public RecipeDetailFragment() {

    }


    /**
     * Reassigned before each authenticated request so the token interceptor reads the same
     * "MyPrefsFile" store; "TOKEN" set to "0", or absent, means signed out.
     */
    SharedPreferences preferences;
    /**
     * Filled from the "pk" field of the detail response in loadRecipe and used as the path segment
     * of both cart URLs, so the cart calls need a finished load first.
     */
    public static String recipeId;
    AppCompatImageView headerImage;
    AppCompatImageView itemImage;


    /**
     * Parsed recipe header values, written on the OkHttp callback thread and read in the UI
     * runnable queued right after.
     */
    public static String title;
    public static String imageUrl;
    public static String shortDescription;
    public static TextView titleView;
    public static TextView descView;
    public static TextView itemText;


    /**
     * Parallel to productPks: index i in both lists belongs to the same ingredient; both are
     * replaced by new empty lists in onCreateView.
     */
    public static ArrayList<String> productQuantities;


    public static TextView sheetMessage;
    /**
     * The checkout button only sends the ingredients request when this list is non-empty, that is,
     * once at least one ingredient has been parsed.
     */
    public static ArrayList<String> productPks;


    ViewPager_Activity viewPagerActivity;
    /**
     * Static and replaced by each request method, so the callbacks dismiss whichever dialog was
     * shown last.
     */
    private static ProgressDialogHelper progressDialog;

    /**
     * The four fixed tabs built in onCreateView, each tagged with recipePk as its id.
     */
    List<CategoryItem> categoryTabs;
    /**
     * Rebuilt as new lists at the start of each successful detail parse; the static fields are
     * shared with any code that reads them by class name.
     */
    public static List<RecipeItem> ingredientItems;
    public static List<RecipeItem> nutritionItems;
    public static List<RecipeItem> instructionItems;

    RecyclerView categoryRecycler;
    public static ListView ingredientsListView;
    public static ListView cookingListView;
    public static ListView nutritionListView;
    public static LinearLayout ingredientsLayout;
    public static LinearLayout basicLayout;

    public static LinearLayout infoLayout;
    public static LinearLayout nutritionLayout;
    public static LinearLayout cookingLayout;

    public static TextView createdByView;
    public static TextView servingView;
    public static TextView prepTimeView;
    public static TextView cookTimeView;
    public static TextView cuisineView;
    public static TextView difficultyView;
    public static Button checkoutButton;
    public static TextView applyButton;
    /**
     * Allocated during parsing but never filled in this class.
     */
    List<Recipe> cartItems;
    /**
     * The white icon starts the add-all request; a success hides it and shows the black one.
     */
    ImageView favoriteWhiteIcon;
    ImageView favoriteBlackIcon;


    /**
     * Read from the "Pk" fragment argument; it selects the recipe in the detail URL and is the id
     * of every category tab.
     */
    public static String recipePk;
    ImageView backButton;
    TextView backText;
    /**
     * Info values from the detail response; they are stored here but not written to the matching
     * TextViews in this class.
     */
    public static String credits;
    public static String serving;
    public static String prepareTime;
    public static String cookTime;
    public static String cuisine;
    public static String difficulty;


    @Override
    public boolean isAtEdge() {
        // Pops one back-stack entry when there is one and otherwise only logs; it returns true in
        // both branches, and the error bottom sheet calls it to leave the screen.
        FragmentManager fm = getFragmentManager();
        if(fm.getBackStackEntryCount() > 0) {
            Log.i("ViewPager_Activity", "popping backstack");
            fm.popBackStack();
        } else {
            Log.i("ViewPager_Activity", "nothing on backstack, calling super");
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //noinspection ConstantConditions
        getActivity().invalidateOptionsMenu();

        // Holds the enter transition; on API 21 and above the shared element uses the platform
        // fade transition.
        postponeEnterTransition();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setSharedElementEnterTransition(TransitionInflater.from(getActivity()).inflateTransition(
                    android.R.transition.fade));
        }

    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the menu from R.menu.filter; the home item is handled in onOptionsItemSelected.
        super.onCreateOptionsMenu(menu, inflater);

        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.filter, menu);

    }
    /**
     * Posts an empty JSON object to the ingredients cart URL for recipeId and, on success, updates
     * the stored cart count and the three cart badges. Called from the checkout button only when
     * signed in and productPks is non-empty.
     */
    public void addIngredientsToCart() throws IOException {

        progressDialog = new ProgressDialogHelper();
        progressDialog.showProgressWithMessage(viewPagerActivity, "");
        preferences = getActivity().getSharedPreferences("MyPrefsFile", getActivity().MODE_PRIVATE);


        // The recipe id plus a trailing slash is appended as path segments, so a recipeId of "12"
        // gives a path ending in "12/"; a null recipeId would add the text "null".
        HttpUrl parsed = HttpUrl.parse(ApiUrls.ADD_INGREDIENTS_URL);
        HttpUrl.Builder urlBuilder = parsed.newBuilder();
        urlBuilder.addPathSegments(recipeId + "/");

        HttpUrl builtUrl = urlBuilder.build();


        OkHttpClient httpClient = new OkHttpClient();

        OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();

        // copy each request and add the auth token header
        httpBuilder.addInterceptor(chain -> {

            Request original = chain.request();
            Request.Builder requestBuilder = original.newBuilder();
            requestBuilder.method(original.method(), original.body());
            // The token is read when the request is sent, not when the client is built, and goes
            // out as "Token " followed by the stored value, or "Token 0" with no stored token.
            String authToken = "Token " + preferences.getString("TOKEN", "0");
            requestBuilder.header("Authorization", authToken);
            return chain.proceed(requestBuilder.build());
        });

        // Connect, read and write each fail after 30 seconds, which ends up in onFailure.
        httpBuilder.connectTimeout(30L, TimeUnit.SECONDS);
        httpBuilder.readTimeout(30L, TimeUnit.SECONDS);
        httpBuilder.writeTimeout(30L, TimeUnit.SECONDS);

        OkHttpClient client = httpBuilder.build();

        // No fields are put in, so the body is the two characters "{}"; the server works from the
        // recipe id in the URL.
        JSONObject jsonObject = new JSONObject();


        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, jsonObject.toString());

        // create our request using request builder
        Request.Builder requestBuilder = new Request.Builder();

        // set the call url to requestBuilder
        requestBuilder.url(builtUrl);

        requestBuilder.post(body);

        // set header type to requestBuilder
        requestBuilder.header("Accept", "application/json");
        requestBuilder.header("Content-Type", "application/json");
        // create our request by passing to requestBuilder
        Request request = requestBuilder.build();

        // enqueue the call to the server
        Call listCall = client.newCall(request);
        // The callbacks run on an OkHttp background thread, so every view change below is posted
        // with runOnUiThread.
        listCall.enqueue(new Callback() {


            @Override
            public void onFailure(Call call, IOException e) {

                // String.valueOf turns a null exception message into the text "null" rather than
                // throwing.
                final String errorMessage = String.valueOf(e.getMessage());
                viewPagerActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        progressDialog.getDialog().dismiss();
                    }
                });
                Log.w("failure Response", errorMessage);

                View mainLayout = viewPagerActivity.findViewById(android.R.id.content);
                // Only an exact match of this host-resolution message is replaced with the
                // connection hint; any other failure text is shown as it is.
                String message = errorMessage.equals("Unable to resolve host \"www.shop.example\": No address associated with hostname") ?
                        "Check your internet connection" : errorMessage;

                viewPagerActivity.runOnUiThread(new Runnable() {
                    public void run() {

                        Animation slideUpAnimation = AnimationUtils.loadAnimation(viewPagerActivity, R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(slideUpAnimation);
                        ViewPager_Activity.alertSubText.setText(message);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        // After 2000 ms the banner slides down, but only if it is still visible,
                        // so a banner already hidden is not animated again.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation slideUpAnimation = AnimationUtils.loadAnimation(viewPagerActivity, R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(slideUpAnimation);
                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);

                                }
                            }
                        }, 2000);

                    }
                });

            }


            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // The body can be read only once, so it is kept as a string for both the success
                // and the error branches.
                final String data = response.body().string();

                // Only 200 and 201 count as success; every other status shows the generic error
                // banner.
                if (response.code() == 200 || response.code() == 201) {


                    try {
                        JSONObject jsonObject = new JSONObject(data.toString());
                        // The number of entries in "lines" is taken as the new cart count; a
                        // missing "lines" key throws and lands in the catch below.
                        final JSONArray lines = jsonObject.getJSONArray("lines");
                        viewPagerActivity.runOnUiThread(new Runnable() {
                            public void run() {


                                progressDialog.getDialog().dismiss();


                                Animation slideUpAnimation = AnimationUtils.loadAnimation(viewPagerActivity, R.anim.slide_up);
                                ViewPager_Activity.alertLayout.startAnimation(slideUpAnimation);
                                ViewPager_Activity.alertSubText.setText("Successfully added!");
                                ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                            Animation slideUpAnimation = AnimationUtils.loadAnimation(viewPagerActivity, R.anim.slide_down);
                                            ViewPager_Activity.alertLayout.startAnimation(slideUpAnimation);
                                            ViewPager_Activity.alertLayout.setVisibility(View.GONE);

                                        }
                                    }
                                }, 2000);

                                // store the cart count and update the badges
                                SharedPreferences.Editor editor = getActivity().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit();
                                // Stored as a string, so three lines give "3".
                                editor.putString("cartcount", lines.length() + "");
                                editor.apply();

                                // With a count above zero all three badges show the count; with
                                // zero all three are hidden.
                                if (lines.length() > 0) {
                                    HomeFragment.cartBadge.setVisibility(View.VISIBLE);
                                    HomeFragment.cartBadge1.setVisibility(View.VISIBLE);
                                    ViewPager_Activity.notificationBadge.setVisibility(View.VISIBLE);
                                    ViewPager_Activity.notificationBadge.setText(lines.length() + "");
                                    HomeFragment.cartBadge.setText(lines.length() + "");
                                    HomeFragment.cartBadge1.setText(lines.length() + "");

                                } else {
                                    ViewPager_Activity.notificationBadge.setVisibility(View.GONE);
                                    HomeFragment.cartBadge.setVisibility(View.GONE);
                                    HomeFragment.cartBadge1.setVisibility(View.GONE);
                                }
                            }
                        });


                    } catch (JSONException e) {
                        // The JSON-error path only logs; no UI runnable is queued for it.
                        Log.e("", "error in getting response get request with query string okhttp");
                    }
                } else {
                    // Dismisses the progress dialog and shows "Some errors occurred!" for any
                    // non-success status.
                    showErrorsOccurred();
                }


            }
        });

    }
    /**
     * Fetches the recipe by recipePk without an auth header, parses header, nutrition, ingredient
     * and direction data into the static fields, then sets the title, description and both images.
     * A non-success status shows the raw body in a bottom sheet whose button leaves the screen.
     */
    public void loadRecipe() throws IOException {

        progressDialog = new ProgressDialogHelper();
        progressDialog.showProgressWithMessage(viewPagerActivity, "");


        HttpUrl parsed = HttpUrl.parse(ApiUrls.RECIPE_DETAIL_URL);
        HttpUrl.Builder urlBuilder = parsed.newBuilder();

        // A recipePk of "5" gives a path ending in "5/"; a missing argument would add "null".
        urlBuilder.addPathSegments(recipePk+"/");

        HttpUrl builtUrl = urlBuilder.build();


        OkHttpClient httpClient = new OkHttpClient();

        OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();

        // The interceptor copies the request unchanged and adds no token, unlike the two cart
        // requests.
        httpBuilder.addInterceptor(chain -> {

            Request original = chain.request();
            Request.Builder requestBuilder = original.newBuilder();
            requestBuilder.method(original.method(), original.body());
            return chain.proceed(requestBuilder.build());
        });

        httpBuilder.connectTimeout(30L, TimeUnit.SECONDS);
        httpBuilder.readTimeout(30L, TimeUnit.SECONDS);
        httpBuilder.writeTimeout(30L, TimeUnit.SECONDS);

        OkHttpClient client = httpBuilder.build();



        // create our request using request builder
        Request.Builder requestBuilder = new Request.Builder();

        // set the call url to requestBuilder
        requestBuilder.url(builtUrl);

        // set header type to requestBuilder
        requestBuilder.header("Accept", "application/json");
        requestBuilder.header("Content-Type", "application/json");
        // create our request by passing to requestBuilder
        Request request = requestBuilder.build();

        // enqueue the call to the server
        Call listCall = client.newCall(request);
        // No method is set on the builder, so OkHttp sends a GET.
        listCall.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {

                final String errorMessage = String.valueOf(e.getMessage());
                // Unlike the other two failure handlers, this dismiss is called directly from the
                // callback thread.
                progressDialog.getDialog().dismiss();
                Log.w("failure Response", errorMessage);

                View mainLayout = viewPagerActivity.findViewById(android.R.id.content);
                String message = errorMessage.equals("Unable to resolve host \"www.shop.example\": No address associated with hostname") ?
                        "Check your internet connection" : errorMessage;

                viewPagerActivity.runOnUiThread(new Runnable() {
                    public void run() {

                        Animation slideUpAnimation = AnimationUtils.loadAnimation(viewPagerActivity, R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(slideUpAnimation);
                        ViewPager_Activity.alertSubText.setText(message);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation slideUpAnimation = AnimationUtils.loadAnimation(viewPagerActivity, R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(slideUpAnimation);
                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);

                                }
                            }
                        }, 2000);

                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                final String data = response.body().string();

                // Only 200 and 201 are parsed; other statuses go to the bottom sheet branch.
                if(response.code()==200||response.code()==201) {

                    // The dialog dismiss is queued before parsing, so it happens whether or not
                    // the JSON parse succeeds.
                    viewPagerActivity.runOnUiThread(new Runnable() {
                        public void run() {
                        progressDialog.getDialog().dismiss();
                        }
                            });

                    try {
                        // Both "ingredients" and "directions" must be arrays; if either is missing
                        // the parse stops here and the catch runs with no lists rebuilt in this
                        // call.
                        JSONObject jsonObject=new JSONObject(data.toString());
                        JSONArray ingredientsArray=jsonObject.getJSONArray("ingredients");
                        JSONArray directionsArray=jsonObject.getJSONArray("directions");




                        // New lists are created on every successful parse, so a reload does not
                        // keep items from an earlier load.
                        cartItems = new ArrayList<>();
                        ingredientItems= new ArrayList<>();
                        nutritionItems= new ArrayList<>();
                        instructionItems= new ArrayList<>();



                    JSONObject   object=new JSONObject(data.toString());
                        // Each getString throws on a missing key, which skips all later
                        // assignments and the UI update and goes to the catch.
                        credits=jsonObject.getString("credits");
                        serving =jsonObject.getString("serving");
                        prepareTime=jsonObject.getString("prepare_time");
                        cookTime=jsonObject.getString("cook_time");
                        cuisine=jsonObject.getString("cuisine");
                        difficulty=jsonObject.getString("difficulty");
                        title= jsonObject.getString("title") ;
                        imageUrl = jsonObject.getString("image_original");
                        shortDescription= jsonObject.getString("short_description") ;
                        // This value is the recipeId used by both cart URLs.
                        recipeId = jsonObject.getString("pk");

                        // Five nutrition rows are built in the fixed order calories, sugars,
                        // protein, carbs, fat.
                        JSONObject nutritionsObject=jsonObject.getJSONObject("nutritions");

                        cartItems = new ArrayList<>();

                            RecipeItem item = new RecipeItem();

                            item.setName("CALORIES");
                        // Calories take the bare value; the other four append their unit with no
                        // space, so sugars "12" with unit "g" shows "12g".
                        item.setQuantity(nutritionsObject.getString("calories"));
                            nutritionItems.add(item);

                        RecipeItem item1 = new RecipeItem();

                        item1.setName("SUGARS");
                        item1.setQuantity(nutritionsObject.getString("sugars")+nutritionsObject.getString("sugar_unit"));
                        nutritionItems.add(item1);

                        RecipeItem item2 = new RecipeItem();

                        item2.setName("PROTEIN");
                        item2.setQuantity(nutritionsObject.getString("protein")+nutritionsObject.getString("protein_unit"));
                        nutritionItems.add(item2);

                        RecipeItem item3 = new RecipeItem();

                        item3.setName("CARBS");
                        item3.setQuantity(nutritionsObject.getString("carbs")+nutritionsObject.getString("carbs_unit"));
                        nutritionItems.add(item3);

                        RecipeItem item4 = new RecipeItem();

                        item4.setName("FAT");
                        item4.setQuantity(nutritionsObject.getString("fat")+nutritionsObject.getString("fat_unit"));
                        nutritionItems.add(item4);




                        // For each ingredient the product pk and product quantity go into the
                        // parallel static lists at the same index. For example, an ingredient
                        // whose product has pk "7" and quantity "2" adds "7" to productPks and "2"
                        // to productQuantities. The name comes from the ingredient name and the
                        // amount from the ingredient's own quantity.
                        for (int i = 0; i < ingredientsArray.length(); i++) {

                        JSONObject object1=ingredientsArray.getJSONObject(i);
                            RecipeItem ingredientsItem = new RecipeItem();

                            ingredientsItem.setName(object1.getString("name"));
                            // The displayed amount is the product's quantity; the amount is the
                            // ingredient's own quantity, so the two can differ.
                            ingredientsItem.setDisplayAmount(object1.getJSONObject("product").getString("quantity"));
                            ingredientsItem.setAmount(object1.getString("quantity"));
                         ingredientsItem.setImage(object1.getJSONObject("product").getJSONObject("details").getString("image_original")+"");
                            ingredientsItem.setPk(object1.getJSONObject("product").getJSONObject("details").getString("pk")+"");
                            // Every ingredient starts checked.
                            ingredientsItem.setChecked("true");
                            productQuantities.add(object1.getJSONObject("product").getString("quantity"));
                            productPks.add(object1.getJSONObject("product").getJSONObject("details").getString("pk")+"");
                            ingredientItems.add(ingredientsItem);
                        }


                        // Each direction becomes one item whose name is the instruction text, with
                        // an empty quantity and its own image.
                        for (int i = 0; i < directionsArray.length(); i++) {

                            JSONObject object1=directionsArray.getJSONObject(i);
                            RecipeItem ingredientsItem = new RecipeItem();

                            ingredientsItem.setName(object1.getString("instruction"));

                            ingredientsItem.setQuantity("");
                            ingredientsItem.setImage(object1.getString("image_original")+"");

                            instructionItems.add(ingredientsItem);
                        }



                        // The parsed values are applied on the UI thread; the title goes to both
                        // the toolbar text and the title view.
                        viewPagerActivity.runOnUiThread(new Runnable() {
                            public void run() {


                                itemText.setText(title);
                                titleView.setText(title);
                                descView.setText(shortDescription);

                                // The image path from the response is joined to IMAGE_BASE_URL and
                                // loaded into both the header and the item image.
                                Glide.with(viewPagerActivity).
                                        load(ApiUrls.IMAGE_BASE_URL+imageUrl).into(headerImage);
                                Glide.with(viewPagerActivity).
                                        load(ApiUrls.IMAGE_BASE_URL+imageUrl).into(itemImage);


                            }
                        });


                    } catch (JSONException e) {
                        // This parse-failure path still dismisses the progress dialog and builds
                        // an adapter from whatever ingredients were parsed. The button count is
                        // the number of ingredients parsed.
                        viewPagerActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                progressDialog.getDialog().dismiss();

                                // Writes to the static sendButton and labelText-style fields of
                                // the RecipeDetailFragment class in the recipes package, so the
                                // label reflects this fragment's last parse; with no list yet the
                                // count is 0.
                                recipes.RecipeDetailFragment.sendButton.setText("ADD "+(ingredientItems == null ? 0 : ingredientItems.size())+" ITEMS TO CART");
                                ingredientsAdapter = new IngredientsAdapter(ingredientItems, viewPagerActivity, viewPagerActivity);

                            }
                        });
                        Log.e("", "error in getting response get request with query string okhttp");
                    }
                }else {
                    // For any non-success status the progress dialog is closed and the raw
                    // response body is shown as the sheet message.
                    viewPagerActivity.runOnUiThread(new Runnable() {
                        public void run() {

                            progressDialog.getDialog().dismiss();


                            final BottomSheetDialog dialog = new BottomSheetDialog(viewPagerActivity);
                            dialog.setContentView(R.layout.bootmsheet_dialog);


                            applyButton = (TextView) dialog.findViewById(R.id.apply);
                            sheetMessage = (TextView) dialog.findViewById(R.id.listViewBtmSheet);
                            sheetMessage.setText(data);
                            applyButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    dialog.dismiss();
                                    // Confirming the sheet pops the back stack through isAtEdge,
                                    // so the user leaves the detail screen that failed to load.
                                    isAtEdge();

                                }
                            });

                            dialog.show();
                        }
                    });

                }

            }
        });

        }
    /**
     * Posts an empty JSON object to the add-all URL for recipeId with the auth token and, on
     * success, switches the favorite icon from white to black. Called from the white favorite icon
     * when signed in.
     */
    public void addAllToCart() throws IOException {

        progressDialog = new ProgressDialogHelper();
        progressDialog.showProgressWithMessage(viewPagerActivity, "");
        preferences = getActivity().getSharedPreferences("MyPrefsFile", getActivity().MODE_PRIVATE);


        HttpUrl parsed = HttpUrl.parse(ApiUrls.ADD_ALL_URL);
        HttpUrl.Builder urlBuilder = parsed.newBuilder();
        // Uses the recipeId set by loadRecipe, so it depends on a finished detail load.
        urlBuilder.addPathSegments(recipeId + "/");

        HttpUrl builtUrl = urlBuilder.build();


        OkHttpClient httpClient = new OkHttpClient();

        OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();

        // copy each request and add the auth token header
        httpBuilder.addInterceptor(chain -> {

            Request original = chain.request();
            Request.Builder requestBuilder = original.newBuilder();
            requestBuilder.method(original.method(), original.body());
            // Same token rule as the ingredients request: the stored value or "0" follows "Token
            // ".
            String authToken = "Token " + preferences.getString("TOKEN", "0");
            requestBuilder.header("Authorization", authToken);
            return chain.proceed(requestBuilder.build());
        });

        httpBuilder.connectTimeout(30L, TimeUnit.SECONDS);
        httpBuilder.readTimeout(30L, TimeUnit.SECONDS);
        httpBuilder.writeTimeout(30L, TimeUnit.SECONDS);

        OkHttpClient client = httpBuilder.build();

        JSONObject jsonObject = new JSONObject();


        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        // The body is the empty object "{}".
        RequestBody body = RequestBody.create(JSON, jsonObject.toString());

        // create our request using request builder
        Request.Builder requestBuilder = new Request.Builder();

        // set the call url to requestBuilder
        requestBuilder.url(builtUrl);

        requestBuilder.post(body);

        // set header type to requestBuilder
        requestBuilder.header("Accept", "application/json");
        requestBuilder.header("Content-Type", "application/json");
        // create our request by passing to requestBuilder
        Request request = requestBuilder.build();

        // enqueue the call to the server
        Call listCall = client.newCall(request);
        listCall.enqueue(new Callback() {


            @Override
            public void onFailure(Call call, IOException e) {

                final String errorMessage = String.valueOf(e.getMessage());
                viewPagerActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        progressDialog.getDialog().dismiss();
                    }
                });
                Log.w("failure Response", errorMessage);

                View mainLayout = viewPagerActivity.findViewById(android.R.id.content);
                String message = errorMessage.equals("Unable to resolve host \"www.shop.example\": No address associated with hostname") ?
                        "Check your internet connection" : errorMessage;

                viewPagerActivity.runOnUiThread(new Runnable() {
                    public void run() {

                        Animation slideUpAnimation = AnimationUtils.loadAnimation(viewPagerActivity, R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(slideUpAnimation);
                        ViewPager_Activity.alertSubText.setText(message);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation slideUpAnimation = AnimationUtils.loadAnimation(viewPagerActivity, R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(slideUpAnimation);
                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);

                                }
                            }
                        }, 2000);

                    }
                });

            }


            @Override
            public void onResponse(Call call, Response response) throws IOException {

                final String data = response.body().string();

                // Success here is 200 or 204, unlike 200 or 201 for the ingredients request; the
                // body is read but not parsed.
                if (response.code() == 200 || response.code() == 204) {



                    viewPagerActivity.runOnUiThread(new Runnable() {
                        public void run() {

                            progressDialog.getDialog().dismiss();



                                // The icon swap is only visual; no preference or static field
                                // records it.
                                favoriteWhiteIcon.setVisibility(View.GONE);
                                favoriteBlackIcon.setVisibility(View.VISIBLE);

                            View mainLayout = viewPagerActivity.findViewById(android.R.id.content);

                            // This runnable is already on the UI thread, so the banner code runs
                            // right away.
                            viewPagerActivity.runOnUiThread(new Runnable() {
                                public void run() {



                                    Animation slideUpAnimation = AnimationUtils.loadAnimation(viewPagerActivity, R.anim.slide_up);
                                    ViewPager_Activity.alertLayout.startAnimation(slideUpAnimation);
                                    ViewPager_Activity.alertSubText.setText("Successfully added!");
                                    ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                Animation slideUpAnimation = AnimationUtils.loadAnimation(viewPagerActivity, R.anim.slide_down);
                                                ViewPager_Activity.alertLayout.startAnimation(slideUpAnimation);
                                                ViewPager_Activity.alertLayout.setVisibility(View.GONE);

                                            }
                                        }
                                    }, 2000);
                                }
                            });
                        }
                    });


                } else {
                    showErrorsOccurred();

                }

            }
        });

    }
    /** Closes the progress dialog and shows "Some errors occurred!" in the alert banner. */
    private void showErrorsOccurred() {
        // Shared by both cart requests for any non-success status; it dismisses the current
        // progress dialog and shows the banner for 2000 ms.
        viewPagerActivity.runOnUiThread(new Runnable() {
            public void run() {

                progressDialog.getDialog().dismiss();

                Animation slideUpAnimation = AnimationUtils.loadAnimation(viewPagerActivity, R.anim.slide_up);
                ViewPager_Activity.alertLayout.startAnimation(slideUpAnimation);
                ViewPager_Activity.alertSubText.setText("Some errors occurred!");
                ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                            Animation slideUpAnimation = AnimationUtils.loadAnimation(viewPagerActivity, R.anim.slide_down);
                            ViewPager_Activity.alertLayout.startAnimation(slideUpAnimation);
                            ViewPager_Activity.alertLayout.setVisibility(View.GONE);

                        }
                    }
                }, 2000);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item is handled; any other id returns false so other handlers can take it.
        switch (item.getItemId()) {
            case android.R.id.home:



                // Home replaces the frame_container content with a new recipe list instead of
                // popping the back stack.
                RecipesFragment fragment = new RecipesFragment();

                FragmentTransaction transaction =
                        getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frame_container, fragment);
                transaction.commit();

                // Checks the first bottom navigation item so the bar matches the recipe list
                // shown.
                ViewPager_Activity.bottomNavigation.getMenu().getItem(0).setChecked(true);

                break;
            default:
                return false;

        }
        return true;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with a null parent, so root layout parameters from the XML are not applied by a
        // container.
        View view = getActivity().getLayoutInflater().inflate(R.layout.recipes_single_new_fragment, null, false);

        titleView = (TextView) view.findViewById(R.id.title);
        descView = (TextView) view.findViewById(R.id.desc);
        // The parallel id and quantity lists are reset for each new view, before loadRecipe
        // refills them.
        productPks = new ArrayList<>();
        productQuantities = new ArrayList<>();

        ingredientsLayout = (LinearLayout) view.findViewById(R.id.ingredients);
        basicLayout = (LinearLayout) view.findViewById(R.id.basic);
        infoLayout = (LinearLayout) view.findViewById(R.id.info);
        nutritionLayout = (LinearLayout) view.findViewById(R.id.nutional);
        cookingLayout = (LinearLayout) view.findViewById(R.id.cooking);

        createdByView = (TextView) view.findViewById(R.id.cretedby);
        servingView = (TextView) view.findViewById(R.id.serving);
        prepTimeView = (TextView) view.findViewById(R.id.preptime);
        cookTimeView = (TextView) view.findViewById(R.id.cooktime);
        cuisineView = (TextView) view.findViewById(R.id.cusine);
        difficultyView = (TextView) view.findViewById(R.id.prepariondifficulty);
        itemText = (TextView) view.findViewById(R.id.item_txt);


        // Stores the ingredients title view in a static field of the RecipeDetailFragment class in
        // the recipes package, for code outside this class.
        recipes.RecipeDetailFragment.labelText=(TextView)view.findViewById(R.id.ingredientstitle);

        favoriteWhiteIcon = (ImageView)view.findViewById(R.id.img_fav_white);
        favoriteBlackIcon = (ImageView)view.findViewById(R.id.img_fav_black);

        // The host must be a ViewPager_Activity or this cast throws; every callback and dialog
        // uses this reference.
        viewPagerActivity=(ViewPager_Activity)getActivity();

        categoryRecycler=(RecyclerView)view.findViewById(R.id.categorys);
        ingredientsListView=(ListView)view.findViewById(R.id.categoryingredients);
        cookingListView=(ListView)view.findViewById(R.id.cookinglistview);
        nutritionListView=(ListView)view.findViewById(R.id.nutionallistview);
        descView = (TextView) view.findViewById(R.id.desc);

        headerImage = (AppCompatImageView) view.findViewById(R.id.imageView1);
        itemImage = (AppCompatImageView) view.findViewById(R.id.img_item);
        // Loaded here as well as in the request methods, so the interceptors have a store even if
        // a request starts elsewhere.
        preferences = getActivity().getSharedPreferences("MyPrefsFile", getActivity().MODE_PRIVATE);
        backButton=(ImageView)view.findViewById(R.id.img_back);

        // The fragment needs arguments with a "Pk" entry; with no arguments getArguments returns
        // null and this line throws.
        recipePk=getArguments().getString("Pk");

        // Four tabs in fixed order: Ingredients, Cooking Instructions, Info, Nutritional Facts.
        CategoryItem item=new CategoryItem();
        item.setName("Ingredients");
        item.setId(recipePk);
        categoryTabs= new ArrayList<>();
        categoryTabs.add(item);

        CategoryItem item1=new CategoryItem();
        item1.setName("Cooking Instructions");
        item1.setId(recipePk);
        categoryTabs.add(item1);

        CategoryItem item2=new CategoryItem();
        item2.setName("Info");
        item2.setId(recipePk);
        categoryTabs.add(item2);

        CategoryItem item3=new CategoryItem();
        item3.setName("Nutritional Facts");
        item3.setId(recipePk);
        categoryTabs.add(item3);

        // Tabs scroll horizontally; setHasFixedSize tells the list its size does not change with
        // its content.
        LinearLayoutManager layoutManager =new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        categoryRecycler.setLayoutManager(layoutManager);

        // CategoryTabAdapter gets the activity twice, once as a context and once as the
        // ViewPager_Activity.
        CategoryTabAdapter adapter=new CategoryTabAdapter(getActivity(),categoryTabs, viewPagerActivity);
        categoryRecycler.setAdapter(adapter);
        categoryRecycler.setHasFixedSize(true);


        checkoutButton=(Button)view.findViewById(R.id.txt_checkout);
        checkoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferences = viewPagerActivity.getSharedPreferences("MyPrefsFile", viewPagerActivity.MODE_PRIVATE);
                // A "0" token, stored or defaulted, means signed out, so a dialog offers sign-in
                // instead of making the request.
                if (preferences.getString("TOKEN", "0").equals("0")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(viewPagerActivity);
                    builder.setTitle("Sign in required");
                    builder.setMessage("Please sign in to add the products");
                    builder.setPositiveButton("PROCEED TO SIGN IN", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            Intent intent = new Intent(viewPagerActivity, Login_Activity.class);
                            viewPagerActivity.startActivity(intent);
                            // Signing in starts the login screen and finishes the host activity,
                            // so this screen is not returned to.
                            viewPagerActivity.finish();

                        }
                    });


                    builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    AlertDialog alertDialog = builder.show();
                } else {

                    try {
                        // The ingredients request is sent only once at least one ingredient pk has
                        // been parsed; otherwise the tap does nothing.
                        if (productPks.size()>0){
                            addIngredientsToCart();
                        }
                    } catch (IOException e) {
                        Log.e("", "error in getting response get request with query string okhttp");
                    }
                }
            }
        });


        favoriteWhiteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferences = viewPagerActivity.getSharedPreferences("MyPrefsFile", viewPagerActivity.MODE_PRIVATE);
                // Same sign-in check as the checkout button.
                if (preferences.getString("TOKEN", "0").equals("0")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(viewPagerActivity);
                    builder.setTitle("Sign in required");
                    builder.setMessage("Please sign in to add the products");
                    builder.setPositiveButton("PROCEED TO SIGN IN", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            Intent intent = new Intent(viewPagerActivity, Login_Activity.class);
                            viewPagerActivity.startActivity(intent);
                            viewPagerActivity.finish();

                        }
                    });


                    builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    AlertDialog alertDialog = builder.show();
                } else {

                    try {
                        // No ingredient-count check here, unlike checkout; the request still
                        // relies on recipeId from a finished load.
                        addAllToCart();
                    } catch (IOException e) {
                        Log.e("", "error in getting response get request with query string okhttp");
                    }
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The back arrow and the back text both pop one back-stack entry when there is
                // one, as isAtEdge does.
                FragmentManager fm = getFragmentManager();
                if(fm.getBackStackEntryCount() > 0) {
                    Log.i("ViewPager_Activity", "popping backstack");
                    fm.popBackStack();
                } else {
                    Log.i("ViewPager_Activity", "nothing on backstack, calling super");
                }

            }
        });

        backText=(TextView)view.findViewById(R.id.backtext);
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getFragmentManager();
                if(fm.getBackStackEntryCount() > 0) {
                    Log.i("ViewPager_Activity", "popping backstack");
                    fm.popBackStack();
                } else {
                    Log.i("ViewPager_Activity", "nothing on backstack, calling super");
                }
            }
        });

        try {
            // Called last so every view, the activity reference and the cleared lists exist before
            // the callbacks use them.
            loadRecipe();
        } catch (IOException e) {
            Log.e("", "error in getting response get request with query string okhttp");
        }


        return view;
    }



}
