/*
 * Shows a search screen for recipes that sends a server query on every keystroke and lists the
 * parsed results. Typing reaches onQueryChanged, which records the text length in
 * pendingQueryLength and calls searchRecipes. searchRecipes sends an asynchronous OkHttp GET and,
 * on a 200 or 201 answer for the latest length, parses the JSON into Recipe objects and installs a
 * fresh RecipeSearchAdapter on the UI thread. Submitting swaps this fragment for a results
 * fragment on the back stack. Cancel and isAtEdge pop the back stack and bring the host's bottom
 * navigation back.
 */
package app.recipes;

import JavaClasses.ApiUrls;
import JavaClasses.ScrollEdgeCheck;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.cart.RecipeSearchAdapter;
import models.Recipe;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.SplashActivity;
import com.soltelio.choithramsnew.ViewPager_Activity;
import com.facebook.FacebookSdk;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.jsoup.Jsoup;

public class RecipeSearchFragment extends Fragment implements ScrollEdgeCheck {
    /**
     * resultTitle and title are hidden whenever a search starts or the box is emptied.
     */
    TextView title, resultTitle, cancelButton;
    ListView recipeList;
    /**
     * Static so other code can reach the box; each onCreateView replaces it with the newly
     * inflated view.
     */
    public static SearchView searchView;
    List<Object> items;
    /**
     * Last list parsed from a response, duplicates included; it is shown again when the query is
     * cleared.
     */
    List<Recipe> recipes = new ArrayList<>();
    /**
     * pendingQueryLength holds the length of the newest non-empty text typed and is set before
     * each request, so a late response can be matched against it.
     */
    int pendingQueryLength, currentQueryLength=0;
    List<Object> filteredItems;
    SharedPreferences prefs;
    /**
     * Last non-empty text sent to the server; the submit handler passes it on as the keyword.
     */
    public static String lastQuery;

    private static RecipeSearchAdapter adapter;
    ViewPager_Activity activity;

    /**
     * Fades a view in or out and sets its visibility to match. The listener is cleared first
     * because a ViewPropertyAnimator keeps its listener for later animations, so a pending hide
     * listener would otherwise set GONE at the end of a following fade-in.
     */
    public static void setVisibilityAnimated(final View view, final int visibility) {
        view.animate().cancel();
        view.animate().setListener(null);
        if (visibility == View.VISIBLE) {
            view.animate().alpha(1f).start();
            // Showing makes the view visible at once and lets the alpha rise to 1, while hiding
            // waits for the fade to finish before applying the visibility.
            view.setVisibility(View.VISIBLE);
        } else {
            view.animate().setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(visibility);
                }
            }).alpha(0f).start();
        }
    }

    /**
     * Closes the soft keyboard through the focused view's window token; with no focused view it
     * does nothing.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Reduces HTML to its visible text, e.g. "<b>Pasta</b> &amp; Sauce" becomes "Pasta & Sauce".
     */
    public static String stripHtml(String wHtml) {
        return Jsoup.parse(wHtml).text();
    }

    /**
     * Handles the scroll-edge signal like the Cancel button: drops focus and the keyboard, pops
     * one back stack entry if there is one, and shows the bottom navigation again; it always
     * reports the event as handled.
     */
    @Override
    public boolean isAtEdge() {
        searchView.clearFocus();
        hideKeyboard(activity);
        FragmentManager fm = this.getFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            Log.i("ViewPager_Activity", "popping backstack");
            fm.popBackStack();
        } else {
            Log.i("ViewPager_Activity", "nothing on backstack, calling super");
        }

        setVisibilityAnimated(ViewPager_Activity.bottomNavigation, View.VISIBLE);
        return true;
    }

    /**
     * Starts one asynchronous search for the given text and returns at once; results arrive in the
     * callbacks on an OkHttp worker thread, which is why every view change inside them goes
     * through runOnUiThread.
     */
    public void searchRecipes(String query) throws IOException {
        title.setVisibility(View.GONE);
        resultTitle.setVisibility(View.GONE);
        lastQuery = query;

        // The query is added as an encoded "query" parameter, so spaces and symbols in typed text
        // are escaped.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(ApiUrls.SEARCH_RECIPES).newBuilder();
        urlBuilder.addQueryParameter("query", query);

        HttpUrl url = urlBuilder.build();

        OkHttpClient client = new OkHttpClient();
        OkHttpClient.Builder b = new OkHttpClient.Builder();

        // Adds an Authorization header to each request only when the stored TOKEN differs from the
        // default "0", so signed-out users search without it.
        b.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request original = chain.request();
                Request.Builder requestBuilder = original.newBuilder();

                requestBuilder.method(original.method(), original.body());

                if (!prefs.getString("TOKEN", "0").equals("0")) {
                    requestBuilder.addHeader("Authorization", "Token " + prefs.getString("TOKEN", "0"));
                }

                Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        });

        // Connect, read and write each get 30 seconds before onFailure is called.
        b.connectTimeout(30, TimeUnit.SECONDS);
        b.readTimeout(30, TimeUnit.SECONDS);
        b.writeTimeout(30, TimeUnit.SECONDS);
        client = b.build();

        MediaType.parse("application/json; charset=utf-8");

        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.addHeader("Accept", "application/json");
        builder.addHeader("Content-Type", "application/json");
        Request request = builder.build();


        // Captures the length this request was made for; the response compares it with
        // pendingQueryLength, which later keystrokes may have changed.
        final int requestQueryLength = currentQueryLength = query.length();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // String.valueOf turns a null exception message into the text "null", so the
                // comparison below never meets a null.
                String error = String.valueOf(e.getMessage());
                Log.w("failure Response", error);

                activity.findViewById(android.R.id.content);
                // One specific host-resolution message is replaced with a friendlier hint; any
                // other message is shown as it is.
                if (error.equals("Unable to resolve host \"www.store.example\": No address associated with hostname"))
                    error = "Check your internet connection";

                final String errorText = error;

                // Slides the host's alert bar up with the text, then after 2000 ms slides it down
                // only if it is still visible.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(slideUp);
                        ViewPager_Activity.alertSubText.setText(errorText);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(slideDown);
                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000);
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body can be read only once, so it is read into a string here before the
                // status is checked.
                final String responseText = response.body().string();
                final int resposneStatusCode = response.code();

                // Any status other than 200 or 201 shows the generic alert and leaves the list
                // untouched.
                if (resposneStatusCode == 200 || resposneStatusCode == 201) {
                    // only the answer to the latest typed query is shown
                    if (pendingQueryLength == requestQueryLength) {
                        // Only lengths are compared, so when typing "pas" then "past", the answer
                        // for "pas" (length 3) is dropped once pending is 4, while two different
                        // queries of equal length both pass.
                        try {
                            JSONObject json = new JSONObject(responseText);

                            //initialising arraylists for listview
                            items = new ArrayList<>();
                            // The list is built locally and handed to recipes on the UI thread
                            // only after parsing. If a missing key throws part way through,
                            // neither the view nor recipes is updated.
                            final List<Recipe> parsed = new ArrayList<>();

                            JSONArray results_array = json.getJSONArray("results");
                            // These lookups keep no value; a missing "facets" object or "results"
                            // array throws JSONException, so the response is discarded without
                            // touching the list.
                            json.getJSONObject("facets");
                            json.getJSONArray("results");

                            // An empty result set replaces the current rows with an empty list.
                            if (results_array.length() > 0) {
                                // Every field is read with a throwing getter, so one result
                                // lacking a key such as "cook_time" ends parsing for the whole
                                // response.
                                for (int i = 0; i < results_array.length(); i++) {
                                    Recipe recipe = new Recipe();
                                    JSONObject recipeObject = results_array.getJSONObject(i);
                                    recipe.setPk(recipeObject.getString("pk"));
                                    recipe.setTitle(stripHtml(recipeObject.getString("title")));
                                    recipe.setImage(recipeObject.getJSONObject("main_image").getString("url"));
                                    recipe.setCuisine(recipeObject.getJSONObject("cuisine").getString("name"));
                                    recipe.setCookTime(recipeObject.getString("cook_time"));
                                    recipe.setServing(recipeObject.getString("serving"));
                                    recipe.setShortDescription(recipeObject.getString("short_description"));
                                    recipe.setFavourite(recipeObject.getString("is_favourite"));
                                    // Favourite state goes to the shared instance as each recipe
                                    // is parsed, so entries before a failing one are recorded even
                                    // though the list is not shown.
                                    SplashActivity.sharedInstance.setRecipeFavourite(recipeObject.getString("is_favourite"), recipeObject.getString("pk"));
                                    parsed.add(recipe);
                                }

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // recipes keeps the full parsed list, while the adapter
                                        // gets the deduplicated and title-sorted copy.
                                        resultTitle.setVisibility(View.GONE);
                                        resultTitle.setText("Recipes");
                                        recipes = parsed;
                                        adapter = new RecipeSearchAdapter(removeDuplicates(parsed), activity);
                                        recipeList.setAdapter(adapter);
                                    }
                                });
                            } else {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // With no results the adapter gets the empty list, which
                                        // clears the rows shown for the previous query.
                                        recipes = parsed;
                                        adapter = new RecipeSearchAdapter(parsed, activity);
                                        recipeList.setAdapter(adapter);
                                    }
                                });
                            }

                        } catch (JSONException ex) {
                            // A parse failure is only logged; the screen keeps the rows of the
                            // previous successful search.
                            Log.e("", "error in getting response get request with query string okhttp");
                        }

                    }
                } else {
                    // The same slide-up alert as onFailure, with a fixed message and the same 2000
                    // ms delayed slide-down.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(slideUp);
                            ViewPager_Activity.alertSubText.setText("Something went wrong, please try later");
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(slideDown);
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks the host to rebuild its options menu and marks this fragment as adding items to it.
        getActivity().invalidateOptionsMenu();
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = getActivity().getLayoutInflater().inflate(R.layout.search_recipe, null, false);
        // The host is cast to ViewPager_Activity, so this fragment can only live inside that
        // activity; its preferences file supplies the TOKEN read by the interceptor.
        FacebookSdk.sdkInitialize(getActivity());

        activity = (ViewPager_Activity) getActivity();
        prefs = this.activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

        recipeList = (ListView) view.findViewById(R.id.listmproducts);
        title = (TextView) view.findViewById(R.id.title);
        resultTitle = (TextView) view.findViewById(R.id.title_prod);
        cancelButton = (TextView) view.findViewById(R.id.cancel);

        // The bottom navigation is hidden while search is on screen; Cancel, isAtEdge and the
        // fragment being hidden and shown again control it afterwards.
        setVisibilityAnimated(ViewPager_Activity.bottomNavigation, View.GONE);

        searchView = (SearchView) view.findViewById(R.id.inputSearch);

        View searchPlate = searchView.findViewById(R.id.search_plate);
        searchPlate.setBackgroundColor(Color.parseColor("#ffffff"));
        searchView.setQueryHint("Search recipe");
        // The search box starts expanded and focused so typing can begin at once.
        searchView.onActionViewExpanded();
        searchView.setIconified(false);
        searchView.requestFocus();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {

                // Every change, including each keystroke, goes through onQueryChanged, so each
                // non-empty edit sends a request.
                onQueryChanged(newText);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Drops focus and hides the keyboard before leaving the screen.
                searchView.clearFocus();
                searchView.setFocusable(false);
                InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                hideKeyboard(activity);
                Bundle data = new Bundle();
                data.putString("Title", "Search Results");
                // lastQuery is the last non-empty text searched, so clearing the box and
                // submitting passes the previous keyword.
                data.putString("keyword", lastQuery);
                data.putString("catid", "0");
                data.putInt("Page", 0);
                Fragment pfrag = new SearchRecipeResultsFragment();
                pfrag.setArguments(data);
                FragmentTransaction mFragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                // The lookup finds this screen only if it was added under the tag
                // "SearchRecipesFragment"; the transaction then removes it, adds the results
                // fragment and records the swap on the back stack so Back can undo it.
                Fragment f1 = activity.getSupportFragmentManager().findFragmentByTag("SearchRecipesFragment");
                mFragmentTransaction.remove(f1);
                mFragmentTransaction.add(R.id.frame_container, pfrag, "SearchRecipeResultsFragment");
                mFragmentTransaction.addToBackStack(null);
                mFragmentTransaction.commit();

                return true;
            }

            public void onQueryChanged(String query) {
                try {
                    // An empty box sends no request; it redisplays the last parsed recipes,
                    // duplicates included, or leaves the list as it is when none were parsed.
                    if (query.length() == 0) {
                        title.setVisibility(View.GONE);
                        resultTitle.setVisibility(View.GONE);
                        // Search is empty. Clear everything
                        items = new ArrayList<>();
                        filteredItems = new ArrayList<>();

                        if (recipes.size() > 0) {
                            adapter = new RecipeSearchAdapter(recipes, activity);
                            recipeList.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }
                    } else if (query.length() >= 0) {
                        // pendingQueryLength must be updated before the request is sent, so the
                        // response guard sees the newest length.
                        pendingQueryLength = query.length();
                        searchRecipes(query);
                    }
                } catch (IOException exception) {
                    Log.e("", "error in getting response get request with query string okhttp");
                }
            }
        });

        // Does the same as isAtEdge: pops one back stack entry if present and restores the bottom
        // navigation.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.clearFocus();
                hideKeyboard(activity);
                FragmentManager fm = getFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    Log.i("MainActivity", "popping backstack");
                    fm.popBackStack();
                } else {
                    Log.i("MainActivity", "nothing on backstack, calling super");
                }

                setVisibilityAnimated(ViewPager_Activity.bottomNavigation, View.VISIBLE);
            }
        });
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When this fragment is hidden and shown again, the bottom navigation is hidden once more
        // and the keyboard closed.
        if (!hidden) {
            setVisibilityAnimated(ViewPager_Activity.bottomNavigation, View.GONE);
            hideKeyboard(activity);
        }
    }

    /**
     * Builds a new list with one recipe for each title, ignoring case, sorted by title. A TreeSet
     * keeps the first of equal elements, so ["Pasta", "apple pie", "PASTA"] becomes ["apple pie",
     * "Pasta"]. The input list is not changed.
     */
    public List<Recipe> removeDuplicates(List<Recipe> list) {

        // Create a new TreeSet; recipes whose titles match ignoring case count as one
        Set<Recipe> set = new TreeSet<Recipe>(new Comparator<Recipe>() {
            @Override
            public int compare(Recipe o1, Recipe o2) {
                return o1.getTitle().compareToIgnoreCase(o2.getTitle());
            }
        });

        // Add the elements to set
        set.addAll(list);

        // return the list
        return new ArrayList<Recipe>(set);
    }
}
