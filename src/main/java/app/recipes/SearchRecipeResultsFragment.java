/*
 * Shows paged recipe search results for a keyword in a grid and wires its header buttons to
 * fragment navigation. onCreateView reads the keyword and starting page from the arguments and
 * fires the first searchRecipes request; the grid's scroll listener fires the following ones. Each
 * request is sent asynchronously with a SearchCallback, which fills recipes, totalCount and
 * hasMoreResults and hands off to UpdateResultsTask on the UI thread. The loading flag, set here
 * and cleared by those tasks, keeps one page request in flight at a time. The static views,
 * adapter and progress dialog are shared with those helper classes.
 */
package app.recipes;

import JavaClasses.ApiUrls;
import JavaClasses.ScrollEdgeCheck;
import JavaClasses.ProgressDialogHelper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.cart.RecipeListAdapter2;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;

import models.Recipe;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Call;
import okhttp3.HttpUrl;

import org.jsoup.Jsoup;

public class SearchRecipeResultsFragment extends Fragment implements ScrollEdgeCheck {

   /**
    * Static header views; onCreateView reassigns them each time a view is built, and
    * UpdateResultsTask writes subtitleView.
    */
   public static  TextView titleView;
    public static TextView subtitleView ;
    public static FrameLayout filterSortContainer ;
    GridView gridView;
    TextView backTextView;
    Toolbar toolbar;
    public static int searchCount;
    /**
     * Set from the last response's next field; false stops further page requests from scrolling.
     */
    boolean hasMoreResults = true;

    ProgressBar progressBar;
    /**
     * Total result count as the server's text, shown in the subtitle.
     */
    String totalCount;
    public static TextView badgesView;
    FrameLayout cartButton;
    ImageView menuButton;
    LinearLayout emptyLayout;
    ImageView filterButton;
    TextView emptyTextView;
    FrameLayout scrollContainer;
    Button newSearchButton;
    /**
     * Built from the first page's results and appended to for each later page.
     */
    public static RecipeListAdapter2 recipeAdapter;
    /**
     * Recipes from the most recent response only, since SearchCallback replaces the list on each
     * parse.
     */
    List<Recipe> recipes;
    ViewPager_Activity viewPagerActivity;
    SharedPreferences preferences;
    String keyword  = "";
    /**
     * Number of the last page requested; incremented before each request.
     */
    int page = 0;
    /**
     * True from searchRecipes until a response is handled, so scrolling does not start a second
     * request.
     */
    boolean loading = false;
    /**
     * Replaced on every searchRecipes call; only page 1 shows it, and only page 1 paths dismiss
     * it.
     */
    static ProgressDialogHelper progressDialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requests a menu rebuild and opts in, so onOptionsItemSelected receives the toolbar
        // items.
        getActivity().invalidateOptionsMenu();
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.search_recipe_results, null, false);
        viewPagerActivity = (ViewPager_Activity)getActivity();

        LinearLayout headerLayout = (LinearLayout) view.findViewById(R.id.header);
        newSearchButton = (Button)view.findViewById(R.id.newsearch) ;
        emptyLayout = (LinearLayout) view.findViewById(R.id.empty);
        filterButton = (ImageView) view.findViewById(R.id.img_filter);
        // Hides the activity's bottom navigation while results are shown; the back handlers below
        // repeat this after popping.
        fadeToVisibility(ViewPager_Activity.bottomNavigation,View.GONE);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        getArguments().getString("Title");
        filterSortContainer = view.findViewById(R.id.filtersort);
        titleView = (TextView)view.findViewById(R.id.title) ;
        subtitleView =  (TextView)view.findViewById(R.id.subtitle) ;
        keyword = getArguments().getString("keyword");
        getArguments().getString("catid");
        emptyTextView = (TextView)view.findViewById(R.id.emptytext) ;
        scrollContainer = (FrameLayout)view.findViewById(R.id.scrollv) ;
        // Drops focus from RecipeSearchFragment's shared search view before the keyboard is
        // hidden.
        RecipeSearchFragment.searchView.clearFocus() ;
        hideKeyboardFrom(viewPagerActivity);
        progressBar = (ProgressBar)view.findViewById(R.id.progressBar);

        // A missing Page argument reads as 0, so the increment before the first search makes that
        // request page 1.
        page = getArguments().getInt("Page") ;
        badgesView = view.findViewById(R.id.badges);
        preferences = viewPagerActivity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        // Cart count comes from preferences as text, defaulting to 0, and fills both badges.
        badgesView.setText(preferences.getString("cartcount", "0"));
        ViewPager_Activity.notificationBadge.setText(preferences.getString("cartcount", "0"));
        titleView.setText("Search Results for " + SearchRecipeResultsFragment.quote(keyword));
        gridView = (GridView) view.findViewById(R.id.gr_gridView);
        hideKeyboard();
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // The first test holds once the visible range reaches the end of the items. So once
                // 15 or more items are shown, scrolling to the end requests the next page unless a
                // request is in flight or the last response had no next page.
                if ((firstVisibleItem + visibleItemCount >= totalItemCount) && totalItemCount >= 15) {
                    if (!loading && hasMoreResults) {

                        try {
                            // Incremented before the call, so after page 1 is shown the next
                            // request asks for page 2. searchRecipes sets loading at once, so
                            // further scroll events skip until the reply is handled.
                            page++;
                            searchRecipes(keyword, page);
                        } catch (IOException e) {
                            Log.e("", "error in getting response get request with query string okhttp");
                        }

                    }
                }

            }
        });
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the filter screen only once the latest response held at least one recipe.
                if(recipes != null && recipes.size() > 0) {
                    Fragment fragact = new FilterOptionsFragment();
                    FragmentTransaction ftr = getFragmentManager().beginTransaction();
                    ftr.hide(viewPagerActivity.getSupportFragmentManager().findFragmentByTag("ProductListingFragment"));
                    ftr.add(R.id.frame_container, fragact, "Fragment_FilterbySearch");
                    ftr.addToBackStack( null);
                    ftr.commit();
                }
            }
        });
        cartButton  = (FrameLayout) view.findViewById(R.id.img_cart);
        menuButton = (ImageView) view.findViewById(R.id.img_menu);
        cartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Fragment fragact = new ShoppingCartFragment();
                // Adds the cart on top and hides the fragment found by this tag, so back returns
                // to the results.
                FragmentTransaction ftr = viewPagerActivity.getSupportFragmentManager().beginTransaction();
                ftr.hide(viewPagerActivity.getSupportFragmentManager().findFragmentByTag("SearchRecipeResultsFragment"));
                ftr.add(R.id.frame_container, fragact, "ShoppingCart_fragment");
                ftr.addToBackStack( null);
                ftr.commit();
            }

        });

        newSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // New search, the menu icon and the back text all pop one back-stack entry when
                // there is one, then hide the bottom navigation.
                FragmentManager fm = getFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    Log.i("ViewPager_Activity", "popping backstack");
                    fm.popBackStack();
                } else {
                    Log.i("ViewPager_Activity", "nothing on backstack, calling super");

                }
                SearchRecipeResultsFragment.fadeToVisibility(ViewPager_Activity.bottomNavigation,View.GONE);

            }
        });
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    Log.i("ViewPager_Activity", "popping backstack");
                    fm.popBackStack();
                } else {
                    Log.i("ViewPager_Activity", "nothing on backstack, calling super");

                }
                SearchRecipeResultsFragment.fadeToVisibility(ViewPager_Activity.bottomNavigation,View.GONE);

            }
        });
        backTextView = (TextView)view.findViewById(R.id.backtext) ;
        backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    Log.i("ViewPager_Activity", "popping backstack");
                    fm.popBackStack();
                } else {
                    Log.i("ViewPager_Activity", "nothing on backstack, calling super");

                }
                SearchRecipeResultsFragment.fadeToVisibility(ViewPager_Activity.bottomNavigation,View.GONE);
            }
        });
        // Starts page loading when the view is built, unless a request is already in flight.
        if (!loading) {
            try {
                page++;
                searchRecipes(keyword, page);
            } catch (IOException e) {
                Log.e("", "error in getting response get request with query string okhttp");
            }
        }

        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again, the bottom navigation and keyboard are hidden, as they
        // were when the view was created.
        if (!hidden) {
            fadeToVisibility(ViewPager_Activity.bottomNavigation,View.GONE);
            hideKeyboardFrom(viewPagerActivity);
        }
    }
    /**
     * Fades a view in or out. Any running animation and its listener are cleared first, so an
     * earlier fade-out cannot set GONE after a fade-in. VISIBLE is applied at once; other values
     * are applied only when the fade to zero alpha ends.
     */
    public static void  fadeToVisibility(final View view, final int visibility) {
        view.animate().cancel();
        view.animate().setListener(null);
        if (visibility == View.VISIBLE) {
            view.animate().alpha(1.0F).start();
            view.setVisibility(View.VISIBLE);
        } else {
            view.animate().setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(visibility);
                }
            }).alpha(0.0f).start();
        }
    }
    /**
     * Wraps text in double quotes, e.g. soup becomes "soup"; null text throws NullPointerException
     * from concat.
     */
    public static String quote(String text) {
        return "\"".concat(text).concat("\"");
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        // Home pops one back-stack entry and consumes the event; the sort item replaces the
        // container with the sort screen but returns false.
        if (itemId == android.R.id.home) {
            FragmentManager fm = getFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                Log.i("MainActivity", "popping backstack");
                fm.popBackStack();
            } else {
                Log.i("MainActivity", "nothing on backstack, calling super");

            }
            return true;
        } else if (itemId == R.id.action_sort) {
            Fragment fragact = new SortOptionsFragment();
            FragmentTransaction ftr = getFragmentManager().beginTransaction();
            ftr.replace(R.id.frame_container, fragact);
            ftr.addToBackStack( null);
            ftr.commit();
            return false;
        }
        return false;
    }

    /**
     * Hides the soft keyboard only when the activity has a focused view, since the window token
     * comes from that view.
     */
    public static void hideKeyboardFrom(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    void hideKeyboard() {

        InputMethodManager imm = (InputMethodManager) viewPagerActivity.getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        View view = viewPagerActivity.getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    /**
     * Treats reaching the edge as going back: it pops one entry if there is one, hides the bottom
     * navigation and always reports true.
     */
    @Override
    public boolean isAtEdge() {
        FragmentManager fm = getFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            Log.i("MainActivity", "popping backstack");
            fm.popBackStack();
        } else {
            Log.i("MainActivity", "nothing on backstack, calling super");

        }

        SearchRecipeResultsFragment.fadeToVisibility(ViewPager_Activity.bottomNavigation,View.GONE);
        return true;
    }
    /**
     * Sends one page request asynchronously; the reply goes to a SearchCallback for that page.
     * Sets loading before anything else so the scroll listener waits.
     */
    public void searchRecipes(String keyWord,int pageNumber) throws IOException {
        progressDialog = new ProgressDialogHelper();
        loading = true;
        if(pageNumber == 1) {
            // Only the first page shows the blocking dialog; later pages load beneath the existing
            // grid.
            viewPagerActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    progressDialog.showProgressWithMessage(viewPagerActivity, "");

                }
            });
        }
        // Query and page are added as URL parameters, e.g. keyword soup and page 2 give
        // query=soup&page=2.
        HttpUrl.Builder searchQueryUrl = HttpUrl.get(ApiUrls.SEARCH_RECIPES_URL).newBuilder();

        searchQueryUrl.addQueryParameter("query",keyWord) ;
        searchQueryUrl.addQueryParameter("page","" + pageNumber) ;
        HttpUrl searchURL = searchQueryUrl.build();
        OkHttpClient client = new OkHttpClient();
        OkHttpClient.Builder test = new OkHttpClient.Builder();
        test.addInterceptor(chain -> {
            Request original = chain.request();


            // Request customization: add request headers
            Request.Builder requestBuilder = original.newBuilder()
                    .method(original.method(), original.body());
            // Preferences are read for every request, so a token saved after the client was built
            // is still sent. The default 0 means no token, and then no Authorization header is
            // added.
            preferences = viewPagerActivity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
            if (!preferences.getString("TOKEN", "0").equals("0")) {
                requestBuilder.header("Authorization", "Token " + preferences.getString("TOKEN", "0"));
            }

            return chain.proceed(requestBuilder.build());

        });
        // Connect, read and write timeouts of 30 seconds each; an expired timeout arrives in
        // SearchCallback.onFailure.
        test.connectTimeout(30, TimeUnit.SECONDS);
        test.readTimeout(30, TimeUnit.SECONDS);
        test.writeTimeout(30, TimeUnit.SECONDS);
        client = test.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(searchURL);
        requestBuilder.header("Accept", "application/json");
        requestBuilder.header("Content-Type", "application/json");

        Request searchAllRequest = requestBuilder.build();
        Call searchSubCategories = client.newCall(searchAllRequest);
        // enqueue returns at once; SearchCallback runs later on a client thread.
        searchSubCategories.enqueue(new SearchCallback(this , pageNumber));

    }

    /**
     * Parses the text as HTML and returns its text content, so entities are decoded and tags
     * dropped, e.g. Mac &amp; Cheese becomes Mac & Cheese.
     */
    public static String unescapeHtml(String escaped){
        String unescaped = Jsoup.parse(escaped).text();
        return unescaped;
    }
}
