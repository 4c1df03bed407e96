/*
 * Shows paged search results for the keyword passed in the fragment arguments and drives the whole
 * search flow. onCreateView binds the views, wires up navigation and scrolling, and requests the
 * first page. search builds the request URL from the filter lists in ProductSearchFragment and
 * enqueues it with a ProductSearchCallback, which parses the reply and posts ResultsUpdateRunnable
 * to draw it. The flag loading is set in search and cleared by that runnable, and together with
 * hasMorePages and currentPage it limits the scroll listener to one request at a time and stops it
 * after the last page. Only page 1 opens the static progress dialog.
 */
package app.recipes;

import JavaClasses.ScrollingLinearLayoutManager;
import JavaClasses.ApiUrls;
import JavaClasses.ProgressDialogHelper;
import JavaClasses.ScrollEdgeCheck;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cart.ProductListAdapter2;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;

import models.Product;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Search results screen. It pages through the search API using the brand, sort and category
 * filters held in ProductSearchFragment. Several views, the adapter and the progress dialog are static
 * so SearchCallback and the runnables can reach them, and each new instance overwrites them.
 */
public class SearchResultsFragment extends Fragment implements ScrollEdgeCheck {
    ImageView filterImage;
    public static int totalPages;
    Button newSearchButton;
    RecyclerView resultsList;
    ScrollingLinearLayoutManager layoutManager;
    ViewPager_Activity activity;
    SharedPreferences preferences;
    public static TextView resultsText;
    Toolbar toolbar;
    public static TextView titleText, badgeText;
    FrameLayout scrollView;
    /**
     * Shared with ResultsUpdateRunnable, which replaces it on page 1 and appends to it on later
     * pages.
     */
    public static ProductListAdapter2 resultsAdapter;
    LinearLayout emptyLayout,suggestedLayout;
    TextView emptyText,categoryName;
    public static FrameLayout cartContainer, filterSortContainer;
    ProgressBar progressBar;
    /**
     * Set from the reply's next field by ProductSearchCallback, and reset to true when a
     * suggestion restarts the search.
     */
    boolean hasMorePages = true;
    /**
     * True from the start of search until ResultsUpdateRunnable draws the reply. No page is
     * requested by the scroll listener or onCreateView while it is set.
     */
    boolean loading;
    /**
     * Each parsed reply replaces this list, so it holds the latest page only. The filter button
     * opens the filter screen only while it is non-empty.
     */
    List<Product> products; //create a list to store products
    String query = "";
    /**
     * The last page requested. One is added to it before each further request.
     */
    int currentPage = 0;
    TextView backText,suggestedText;
    ImageView menuImage;
    /**
     * A new helper is made on every call to search, and the callback side dismisses whichever
     * instance is current at that moment.
     */
    static ProgressDialogHelper progressDialog;
    /**
     * Text taken from the reply: totalCount goes into the results heading, and suggestion becomes
     * the empty-state link.
     */
    String totalCount,suggestion;

    public SearchResultsFragment() {
    }

    /**
     * Fades a view in or out. Running animations and listeners are cancelled first, so an earlier
     * fade-out cannot hide the view after it has been shown again. A fade-in makes the view
     * visible at once, while a fade-out applies the target visibility only when the alpha
     * animation ends.
     */
    public static void animateVisibility(final View viewToAnimate, final int visibility) {
        viewToAnimate.animate().cancel();
        viewToAnimate.animate().setListener(null);
        if (visibility == View.VISIBLE) {
            viewToAnimate.animate().alpha(1f).start();
            viewToAnimate.setVisibility(View.VISIBLE);
        } else {
            viewToAnimate.animate().setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    viewToAnimate.setVisibility(visibility);
                }
            }).alpha(0f).start();
        }
    }

    /**
     * Wraps the keyword in double quotes; for example, milk becomes "milk". A null keyword makes
     * concat throw.
     */
    public static String quote(String keyword) {
        return "\"".concat(keyword).concat("\"");

    }

    /**
     * Hides the soft keyboard for whichever view in the given activity has focus, and does nothing
     * when no view has focus.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        //If no view is focused, an NPE will be thrown
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Back handling for ScrollEdgeCheck. It pops one back-stack entry when there is one, keeps the
     * bottom navigation hidden, and always returns true.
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
        animateVisibility(ViewPager_Activity.bottomNavigation, View.GONE);
        return true;
    }


    /**
     * Requests one page of results. It clears suggestion, sets loading, and replaces the progress
     * dialog, showing it only for page 1. It then builds the URL from the current filters and
     * enqueues an asynchronous call. Network failures reach ProductSearchCallback.onFailure and
     * are not thrown from here.
     */
    public void search(String query, final int page) throws IOException {
        progressDialog = new ProgressDialogHelper();
        suggestion = "";
        loading = true;
        // The branches below test filter combinations from most to least specific. Each adds query
        // and page plus only the filters present. Only the first sort key and the first category
        // id are sent, while all brand titles are joined with commas, e.g. titles [A, B] give
        // brand=A,B. With no filter held, the search sends the query and page alone.
        HttpUrl url = HttpUrl.get(ApiUrls.SEARCH_URL).newBuilder().addQueryParameter("query", query)
                .addQueryParameter("page", page + "").build();
        // search is also called from click and scroll listeners, so showing the dialog is posted
        // to the UI thread.
        if (page == 1) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.showProgressWithMessage(activity,"");

                }
            });
        }

        // Build the search URL from the selected brand, sort and category filters
        if (ProductSearchFragment.titles.size() > 0 && ProductSearchFragment.sortKeys.size() > 0 && ProductSearchFragment.keywords.size() > 0) {
            // All three filters are present, so brand, sort_by and category_id are all sent.
            String joined = TextUtils.join(",", ProductSearchFragment.titles);

            HttpUrl.Builder urlBuilder = HttpUrl.get(ApiUrls.SEARCH_URL).newBuilder();
            urlBuilder.addQueryParameter("query", query);
            urlBuilder.addQueryParameter("page", page + "");
            urlBuilder.addQueryParameter("brand", joined);
            urlBuilder.addQueryParameter("sort_by", ProductSearchFragment.sortKeys.get(0).toString());
            urlBuilder.addQueryParameter("category_id", ProductSearchFragment.keywords.get(0).toString());
            url = urlBuilder.build();
        } else {

            // Brands and a sort key are selected but no category.
            if (ProductSearchFragment.titles.size() > 0 && ProductSearchFragment.sortKeys.size() > 0 && ProductSearchFragment.keywords.size() <= 0) {
                String joined = TextUtils.join(",", ProductSearchFragment.titles);

                HttpUrl.Builder urlBuilder = HttpUrl.get(ApiUrls.SEARCH_URL).newBuilder();
                urlBuilder.addQueryParameter("query", query);
                urlBuilder.addQueryParameter("page", page + "");
                urlBuilder.addQueryParameter("brand", joined);
                urlBuilder.addQueryParameter("sort_by", ProductSearchFragment.sortKeys.get(0).toString());
                url = urlBuilder.build();

            } else {

                // Brands and a category are selected. The sort list must be empty here, because
                // any brand-plus-sort case was caught by the first two branches.
                if (ProductSearchFragment.titles.size() > 0 && ProductSearchFragment.keywords.size() > 0) {
                    String joined = TextUtils.join(",", ProductSearchFragment.titles);

                    HttpUrl.Builder urlBuilder = HttpUrl.get(ApiUrls.SEARCH_URL).newBuilder();
                    urlBuilder.addQueryParameter("query", query);
                    urlBuilder.addQueryParameter("page", page + "");
                    urlBuilder.addQueryParameter("brand", joined);
                    urlBuilder.addQueryParameter("category_id", ProductSearchFragment.keywords.get(0).toString());
                    url = urlBuilder.build();
                } else {
                    // A category and a sort key are selected. titles is always empty when this
                    // branch runs, so no brand parameter is added.
                    if (ProductSearchFragment.keywords.size() > 0 && ProductSearchFragment.sortKeys.size() > 0) {
                        String joined2 = TextUtils.join(",", ProductSearchFragment.titles);

                        HttpUrl.Builder urlBuilder = HttpUrl.get(ApiUrls.SEARCH_URL).newBuilder();
                        urlBuilder.addQueryParameter("query", query);
                        urlBuilder.addQueryParameter("page", page + "");
                        urlBuilder.addQueryParameter("category_id", ProductSearchFragment.keywords.get(0).toString());
                        urlBuilder.addQueryParameter("sort_by", ProductSearchFragment.sortKeys.get(0).toString());
                        url = urlBuilder.build();
                    } else {
                        // Brands only: by this point both the sort list and the category list are
                        // empty.
                        if (ProductSearchFragment.titles.size() > 0) {
                            String joined = TextUtils.join(",", ProductSearchFragment.titles);

                            HttpUrl.Builder urlBuilder = HttpUrl.get(ApiUrls.SEARCH_URL).newBuilder();
                            urlBuilder.addQueryParameter("query", query);
                            urlBuilder.addQueryParameter("page", page + "");
                            urlBuilder.addQueryParameter("brand", joined);
                            url = urlBuilder.build();
                        } else {
                            // A sort key only. Both titles and keywords are empty here, since any
                            // category-plus-sort case matched the branch above.
                            if (ProductSearchFragment.sortKeys.size() > 0) {
                                String joined2 = TextUtils.join(",", ProductSearchFragment.titles);

                                HttpUrl.Builder urlBuilder = HttpUrl.get(ApiUrls.SEARCH_URL).newBuilder();
                                urlBuilder.addQueryParameter("query", query);
                                urlBuilder.addQueryParameter("page", page + "");
                                urlBuilder.addQueryParameter("sort_by", ProductSearchFragment.sortKeys.get(0).toString());
                                url = urlBuilder.build();

                            } else {

                                // A category only. When no filter is held, none of these branches
                                // match and the default URL built above is used.
                                if (ProductSearchFragment.keywords.size() > 0) {
                                    String joined2 = TextUtils.join(",", ProductSearchFragment.titles);

                                    HttpUrl.Builder urlBuilder = HttpUrl.get(ApiUrls.SEARCH_URL).newBuilder();
                                    urlBuilder.addQueryParameter("query", query);
                                    urlBuilder.addQueryParameter("page", page + "");
                                    urlBuilder.addQueryParameter("category_id", ProductSearchFragment.keywords.get(0).toString());
                                    url = urlBuilder.build();
                                }
                            }
                        }
                    }

                }
            }
        }

        // Each call builds a new client. Its interceptor reads the saved token each time a request
        // is sent and adds an Authorization header, except when preferences return the default "0"
        // because no token is stored.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request originalRequest = chain.request();

                // Adding Authorization token
                Request.Builder requestBuilder = originalRequest.newBuilder();
                requestBuilder.method(originalRequest.method(), originalRequest.body());

                preferences = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                if(!preferences.getString("TOKEN","0").equals("0"))
                {
                    requestBuilder.addHeader("Authorization","Token " + preferences.getString("TOKEN","0"));
                }

                return chain.proceed(requestBuilder.build());
            }
        });
        // Connecting, reading and writing each time out after 30 seconds, and a timeout arrives in
        // onFailure.
        OkHttpClient client = clientBuilder.connectTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS).build();
        final Request request = new Request.Builder().url(url).addHeader("Accept", "application/json").addHeader("Content-Type", "application/json").build();
        // enqueue returns at once. The callback is given the page number so it can choose between
        // replacing and appending.
        client.newCall(request).enqueue(new ProductSearchCallback(this, page));

    }
    /**
     * Hides the keyboard the same way as hideKeyboard, but uses this fragment's activity field, so
     * activity must already be set in onCreateView.
     */
    void dismissKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        //If no view is focused, an NPE will be thrown
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.search_results_fragment, null, false);
        // activity must be set before the steps below that use it, including hiding the keyboard,
        // reading preferences and the first search.
        activity = (ViewPager_Activity) getActivity();
        LinearLayout header = (LinearLayout) v.findViewById(R.id.header);
        newSearchButton = (Button) v.findViewById(R.id.newsearch);
        emptyLayout = v.findViewById(R.id.empty);
        categoryName = v.findViewById(R.id.catname);
        filterImage = (ImageView) v.findViewById(R.id.img_filter);
        // The bottom navigation is faded out whenever this screen is created, shown again, or left
        // through one of the back actions.
        animateVisibility(ViewPager_Activity.bottomNavigation, View.GONE);

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        String title = getArguments().getString("Title");
        filterSortContainer = v.findViewById(R.id.filtersort);

        titleText = (TextView) v.findViewById(R.id.title);
        resultsText = (TextView) v.findViewById(R.id.subtitle);
        // The keyword argument is required. It becomes the query for every page and is quoted in
        // the title below.
        query = getArguments().getString("keyword");
        String categoryid = getArguments().getString("catid");
        emptyText = (TextView) v.findViewById(R.id.emptytext);
        scrollView = v.findViewById(R.id.scrollv);
        // ProductSearchFragment.searchView must already exist. Focus is cleared before hiding the
        // keyboard so the search box does not reopen it.
        ProductSearchFragment.searchView.clearFocus();
        hideKeyboard(activity);
        emptyText = (TextView) v.findViewById(R.id.emptytext);
        suggestedText = (TextView) v.findViewById(R.id.textsuggested);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        // The Page argument is the page just before the first one loaded, because one is added
        // before the first search. For example, Page 0 loads page 1.
        currentPage = getArguments().getInt("Page");
        badgeText = (TextView) v.findViewById(R.id.badges);
        preferences = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        // The cart badge starts from the count saved in preferences, or "0" when nothing is saved.
        badgeText.setText(preferences.getString("cartcount", "0"));
        //Setting heading for products list activity
        String head = "Search Results for " + quote(query);
        titleText.setText(head);
        //products list view, which is done by recycler view
        resultsList = (RecyclerView) v.findViewById(R.id.recycler);
        layoutManager = new ScrollingLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false, 1000);
        dismissKeyboard();

        suggestedLayout = v.findViewById(R.id.suggestedlayout);
        //methofd to search again if the product is not available in list
        suggestedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The suggestion restarts the search at page 1 with the suggested text and writes
                // it back to ProductSearchFragment.query, which later searches from there use.
                emptyLayout.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
                try {
                    query = suggestedText.getText().toString();
                    titleText.setText("Search Results for " + quote(query));
                    //calling method to search again when data is not available in listview
                    ProductSearchFragment.query = query;
                    // currentPage and hasMorePages are reset so that scrolling continues from page
                    // 2 of the new query.
                    currentPage = 1;
                    hasMorePages = true;
                    search(query, 1);
                } catch (IOException e) {
                    Log.e("","error in getting response get request with query string okhttp");
                }
            }
        });
        categoryName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Each scroll event checks the first visible row. At row 0 the filter bar fades in. At any
        // other row it fades out, and if no request is in flight and the last reply reported a
        // next page, the next page is requested. So once the first row is off screen, paging moves
        // forward one page per completed reply.
        resultsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                // At the top of the list the filter bar is shown; further down it is hidden and the next page is loaded
                if (firstVisibleItemPosition == 0 || firstVisibleItemPosition == 0) {
                    animateVisibility(filterSortContainer, View.VISIBLE);

                } else {
                    animateVisibility(filterSortContainer, View.GONE);

                    if (!loading)
                    {
                        if (hasMorePages) {
                            try {

                                // currentPage is advanced before search, so it always names the
                                // page that is in flight.
                                currentPage = currentPage + 1;
                                search(query, currentPage);

                            } catch (IOException e) {
                                Log.e("","error in getting response get request with query string okhttp");
                            }
                        }
                    }
                }
            }
        });
        /**filter image click to open filter fragment*/
        filterImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The filter screen opens only when results exist. This screen is hidden rather
                // than removed, so its list and scroll position survive the back step.
                if (products != null && products.size() > 0) {
                    FilterOptionsFragment fragment1 = new FilterOptionsFragment();
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    ft.hide(activity.getSupportFragmentManager().findFragmentByTag("SearchResultsFragment"));
                    ft.add(R.id.frame_container, fragment1, "Fragment_FilterbySearch");
                    ft.addToBackStack(null);
                    ft.commit();
                }
            }
        });
        cartContainer = (FrameLayout) v.findViewById(R.id.img_cart);
        menuImage = (ImageView) v.findViewById(R.id.img_menu);
        cartContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cart screen is added on top of the hidden results screen and put on the back
                // stack, so going back shows this screen again and triggers onHiddenChanged.
                ShoppingCartFragment fragment = new ShoppingCartFragment();
                FragmentManager fm = activity.getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.hide(activity.getSupportFragmentManager().findFragmentByTag("SearchResultsFragment"));
                ft.add(R.id.frame_container, fragment, "ShoppingCart_fragment");
                ft.addToBackStack(null);
                ft.commit();

            }
        });
        // Pops one back-stack entry when there is one, the same as isAtEdge, and keeps the bottom
        // navigation hidden.
        newSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fm = getFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    Log.i("ViewPager_Activity", "popping backstack");
                    fm.popBackStack();
                } else {
                    Log.i("ViewPager_Activity", "nothing on backstack, calling super");
                }
                animateVisibility(ViewPager_Activity.bottomNavigation, View.GONE);

            }
        });

        // The menu icon takes the same back step as the new search button.
        menuImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    Log.i("ViewPager_Activity", "popping backstack");
                    fm.popBackStack();
                } else {
                    Log.i("ViewPager_Activity", "nothing on backstack, calling super");
                }
                animateVisibility(ViewPager_Activity.bottomNavigation, View.GONE);

            }
        });
        backText = (TextView) v.findViewById(R.id.backtext);
        // The back text takes the same back step as well.
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    Log.i("ViewPager_Activity", "popping backstack");
                    fm.popBackStack();
                } else {
                    Log.i("ViewPager_Activity", "nothing on backstack, calling super");
                }
                animateVisibility(ViewPager_Activity.bottomNavigation, View.GONE);
            }

        });

        try {
            // Loads the first page unless this instance already has a request loading. currentPage
            // is advanced before the call.
            if (!loading) {
                currentPage = currentPage + 1;
                search(query, currentPage);
            }
        } catch (IOException e) {
            Log.e("","error in getting response get request with query string okhttp");
        }
        return v;
    }

    @Override
    public void onHiddenChanged(boolean funny) {
        super.onHiddenChanged(funny);
        // When the screen becomes visible again, such as after the filter or cart screen above it
        // is popped, the bottom navigation is hidden again and the keyboard is closed.
        if (!funny) {
            animateVisibility(ViewPager_Activity.bottomNavigation, View.GONE);
            hideKeyboard(activity);
        }
    }
}
