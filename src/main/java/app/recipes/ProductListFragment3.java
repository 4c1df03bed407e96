/*
 * Shows one category's products as a paged vertical list, with a horizontal strip of subcategories
 * above it, inside the hosting pager activity. onCreateView reads the category id, title and
 * starting page from the arguments, wires the header buttons and a scroll listener, and asks for
 * the first page through loadProducts. Each response goes to ProductPageCallback, which parses it
 * on the network thread and posts runnables that fill or extend the list. After page 1 those
 * runnables call loadCategories for the strip. Many views and values are static so the callback,
 * the runnables and other screens can reach them directly, and the isFetching and hasMorePages
 * flags decide when further pages are requested.
 */
package app.recipes;

import JavaClasses.ApiUrls;
import JavaClasses.ScrollEdgeCheck;
import JavaClasses.ScrollingLinearLayoutManager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soltelio.choithramsnew.Login_Activity;
import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;
import com.facebook.shimmer.ShimmerFrameLayout;

import models.Category;
import models.Product;

import androidx.core.view.ViewCompat;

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
import com.github.florent37.viewanimator.ViewAnimator;
import com.github.florent37.viewanimator.AnimationBuilder;

public class ProductListFragment3 extends Fragment implements ScrollEdgeCheck {

    /**
     * Static so the runnables and other screens can read the category now shown. It is replaced
     * from the arguments each time a view is created.
     */
    public static String categoryId ="";
    public static RecyclerView productList;
    public static app.cart.ProductListingAdapter productAdapter;

    /**
     * Holds only the latest parsed page, because the callback assigns a new list for each response
     * before it posts the UI update.
     */
    List<Product> products;
    app.cart.ProductListAdapter5 categoryAdapter;

    RecyclerView categoryList;
    /**
     * Subcategories from the last categories response, with a synthetic "All products" entry
     * first.
     */
    public static List<Category> categories;
    /**
     * Passed to each category adapter when one is built.
     */
    private ArrayList<String> selectedFilters = new ArrayList<>();

    ViewPager_Activity activity;
    ShimmerFrameLayout shimmerLayout;
    public static FrameLayout filterSortLayout, cartLayout;
    SharedPreferences prefs;
    OkHttpClient httpClient;
    HttpUrl request;
    Request builtRequest;
    ConstraintLayout contentLayout;
    TextView titleText, categoryName, backText;
    public static TextView badgeCount;
    /**
     * totalCount is the count string from the latest products response. categoryTitle is the plain
     * title without the count suffix; later pages use it to rewrite the heading.
     */
    public static String totalCount, categoryTitle="";
    public static int itemTotal;
    ImageView iconView, menuIcon;
    ScrollingLinearLayoutManager layoutManager;
    /**
     * The callback clears hasMorePages when a response's next field is empty. isFetching is set by
     * loadProducts and cleared on the UI thread once a page is shown; the scroll listener asks for
     * a page only while it is false.
     */
    boolean hasMorePages = true, isFetching = false, isRefreshing;
    /**
     * Holds the last page number requested. It is incremented before each request, so a starting
     * argument of 0 makes the first request page 1.
     */
    int currentPage = 0;
    LinearLayout sortLayout;


    /**
     * Fades a view in or out with its ViewPropertyAnimator after cancelling any running fade. The
     * animator keeps its listener across animations, so the listener is cleared first; otherwise a
     * fade-in's end would run an earlier fade-out's listener and hide the view again. A fade-in
     * makes the view visible at once while alpha rises to 1. A fade-out keeps the view laid out
     * until alpha reaches 0, then applies the requested visibility, such as GONE.
     */
    public static void fadeView(final View v, final int visibility) {
        v.animate().cancel();
        v.animate().setListener(null);

        if (visibility == View.VISIBLE) {
            v.animate().alpha(1.0F).start();
            v.setVisibility(View.VISIBLE);
        } else {
            v.animate().setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    v.setVisibility(visibility);
                }
            }).alpha(0.0F).start();

        }
    }

    /**
     * Hides the soft keyboard using the focused view's window token, and does nothing when no view
     * has focus. HIDE_NOT_ALWAYS leaves open a keyboard that was shown with a forced show request.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager)  activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View currentFocusedView = activity.getCurrentFocus();
        if (currentFocusedView != null) {
            inputMethodManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Pops the top back-stack entry when the stack is not empty and returns true either way; with
     * an empty stack it only logs.
     */
    @Override
    public boolean isAtEdge() {
        final FragmentManager fm = getFragmentManager();

        if (fm.getBackStackEntryCount() > 0) {
            Log.i("ViewPager_Activity", "popping backstack");
            fm.popBackStack();
        } else {
            Log.i("ViewPager_Activity", "nothing on backstack, calling super");
        }
        return true;
    }

    /**
     * Starts an asynchronous request for one page of the given category and returns at once. The
     * result arrives in a ProductPageCallback bound to this fragment and page number, and network
     * errors go to that callback's onFailure, not to this method. isFetching is set first, so the
     * scroll listener does not ask again while the call is pending.
     */
    public void loadProducts(String categoryId, final int pageNumber) throws IOException {

        isFetching = true;
        // Only page 1 shows the shimmer placeholder; later pages load behind the existing list.
        // ProductPageCallback hides the placeholder again on success, parse error, bad status or
        // failure.
        if (pageNumber == 1) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                contentLayout.setVisibility(View.VISIBLE);
                    shimmerLayout.startShimmer();
                }

            });

        }

        // When brands are picked in the activity, the query also carries a brand parameter with
        // their names joined by commas: brands A and B give brand=A,B. Otherwise the same request
        // is sent without it.
        if (activity.selectedBrands.size()>0){
            String termsString = TextUtils.join(",", activity.selectedBrands);
            HttpUrl.Builder urlBuilder = HttpUrl.parse(ApiUrls.productsUrl).newBuilder();
            urlBuilder.addQueryParameter("category_id", categoryId);
            urlBuilder.addQueryParameter("page", "" + pageNumber);
            urlBuilder.addQueryParameter("brand", "" + termsString);
            // Only the first of the activity's sort options is sent, and page_size fixes 15
            // products per page.
            urlBuilder.addQueryParameter("sort_by", activity.sortOptions.get(0).toString());
            urlBuilder.addQueryParameter("page_size", "15");
            request = urlBuilder.build();

            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            // The interceptor runs when the request is sent, so the token is read from preferences
            // for each request rather than when the client is built. The Authorization header is
            // added only when a token other than the "0" default is stored.
            clientBuilder.addInterceptor(chain -> {

                Request originalRequest = chain.request();
                Request.Builder requestBuilder = originalRequest.newBuilder();

                // Reuses the original method and body, so the rebuilt request differs only by the
                // added header.
                requestBuilder.method(originalRequest.method(), originalRequest.body());

                prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

                if (!prefs.getString("TOKEN", "0").equals("0")){
                    String token = prefs.getString("TOKEN", "0");
                    requestBuilder.header("Authorization", "Token " + token);
                }


                Request newRequest = requestBuilder.build();
                return chain.proceed(newRequest);
            });

            // Connect, read and write each get a 30-second limit; a timeout reaches the callback's
            // onFailure.
            clientBuilder.connectTimeout(30L, TimeUnit.SECONDS);
            clientBuilder.readTimeout(30L, TimeUnit.SECONDS);
            clientBuilder.writeTimeout(30L, TimeUnit.SECONDS);
            OkHttpClient client = clientBuilder.build();

            Request.Builder builder = new Request.Builder();
            builder.url(request);
            builder.header("Accept", "application/json");
            builder.header("Content-Type", "application/json");
            Request builtRequest = builder.build();


            // enqueue runs the call on OkHttp's background threads, so the callback must post all
            // view work back to the UI thread.
            Call response = client.newCall(builtRequest);
            response.enqueue(new ProductPageCallback(this, pageNumber));


        } else {
            // The same request as above, without the brand parameter.
            HttpUrl.Builder urlBuilder = HttpUrl.parse(ApiUrls.productsUrl).newBuilder();
            urlBuilder.addQueryParameter("category_id", categoryId);
            urlBuilder.addQueryParameter("page", "" + pageNumber);
            urlBuilder.addQueryParameter("sort_by", activity.sortOptions.get(0).toString());
            urlBuilder.addQueryParameter("page_size", "15");
            request = urlBuilder.build();

            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            clientBuilder.addInterceptor(chain -> {

                Request originalRequest = chain.request();
                Request.Builder requestBuilder = originalRequest.newBuilder();

                requestBuilder.method(originalRequest.method(), originalRequest.body());

                prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

                if (!prefs.getString("TOKEN", "0").equals("0")){
                    String token = prefs.getString("TOKEN", "0");
                    requestBuilder.header("Authorization", "Token " + token);
                }

                Request newRequest = requestBuilder.build();
                return chain.proceed(newRequest);
            });

            clientBuilder.connectTimeout(30L, TimeUnit.SECONDS);
            clientBuilder.readTimeout(30L, TimeUnit.SECONDS);
            clientBuilder.writeTimeout(30L, TimeUnit.SECONDS);
            OkHttpClient client = clientBuilder.build();

            Request.Builder builder = new Request.Builder();
            builder.url(request);
            builder.header("Accept", "application/json");
            builder.header("Content-Type", "application/json");
            Request builtRequest = builder.build();

            Call response = client.newCall(builtRequest);
            response.enqueue(new ProductPageCallback(this, pageNumber));


        }




    }

    /**
     * Fetches the first 20 subcategories under categoryId and fills the horizontal category strip.
     * PageUpdateProductsRunnable calls it after page 1 is shown. The response is parsed on
     * OkHttp's thread into the static categories list, then the adapter is built on the UI thread.
     * Requests from this client carry no Authorization header.
     */
    public void loadCategories() throws IOException {

        httpClient = new OkHttpClient();
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // This interceptor rebuilds the request with its own method and body and adds nothing to
        // it.
        clientBuilder.addInterceptor(chain -> {
            Request originalRequest = chain.request();
            Request.Builder requestBuilder = originalRequest.newBuilder();

            requestBuilder.method(originalRequest.method(), originalRequest.body());

            Request newRequest = requestBuilder.build();
            return chain.proceed(newRequest);
        });

        clientBuilder.connectTimeout(30L, TimeUnit.SECONDS);
        clientBuilder.readTimeout(30L, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(30L, TimeUnit.SECONDS);
        httpClient = clientBuilder.build();

        HttpUrl.Builder urlBuilder = HttpUrl.parse(ApiUrls.categoriesUrl).newBuilder();
        urlBuilder.addQueryParameter("page", "1");
        urlBuilder.addQueryParameter("page_size", "20");
        // addPathSegments splits the id on '/' and appends each piece after the base path; the
        // page and page_size query stays in place.
        urlBuilder.addPathSegments(categoryId);
        request = urlBuilder.build();

        Request.Builder builder = new Request.Builder();
        builder.url(request);
        builder.header("Accept", "application/json");
        builder.header("Content-Type", "application/json");
        builtRequest = builder.build();

        Call response = httpClient.newCall(builtRequest);
        response.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // The body is read once before the status check, because a response body can only
                // be consumed once.
                String mMessage = response.body().string();

                // Only 200 and 201 are parsed. Any other status posts an empty runnable and leaves
                // the strip as it was.
                if (response.code() == 200 || response.code() == 201){

                    // A new list is assigned before parsing, so a JSON error partway through
                    // leaves only the entries read up to that point.
                    categories = new ArrayList<>();

                    try {
                        JSONObject jsonObject = new JSONObject(mMessage);
                        JSONArray jsonArray = jsonObject.getJSONArray("results");

                        // The synthetic first entry uses the activity's current search query as
                        // its pk, not a server id.
                        Category category2 = new Category();
                        category2.setPk(activity.searchQuery);
                        category2.setName("All products");
                        categories.add(category2);

                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject category = jsonArray.getJSONObject(i);

                            Category category1 = new Category();
                            category1.setPk(category.getString("pk"));
                            category1.setName(category.getString("name"));

                            categories.add(category1);

                        }

                        if (activity!=null){
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // More than one entry means the server sent at least one real
                                    // subcategory, so the strip shows the new list and
                                    // activity.banners is set to it. With only the synthetic
                                    // entry, the strip shows whatever activity.banners already
                                    // holds.
                                    if (categories.size()>1){
                                        activity.banners = new ArrayList<>();
                                        LinearLayoutManager categoryLayoutManager =
                                                new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
                                        categoryList.setLayoutManager(categoryLayoutManager);
                                        categoryAdapter = new app.cart.ProductListAdapter5(activity, categories, selectedFilters);
                                        categoryList.setAdapter(categoryAdapter);
                                        categoryList.setHasFixedSize(true);

                                        activity.banners = categories;
                                    } else {
                                        LinearLayoutManager categoryLayoutManager =
                                                new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
                                        categoryList.setLayoutManager(categoryLayoutManager);
                                        categoryAdapter = new app.cart.ProductListAdapter5(activity, activity.banners, selectedFilters);
                                        categoryList.setAdapter(categoryAdapter);
                                        categoryList.setHasFixedSize(true);


                                    }

                                    // The strip fades in over 100 ms each time it is rebuilt.
                                    AnimationBuilder builder = ViewAnimator.animate(categoryList);
                                    builder.fadeIn();
                                    ViewAnimator animator = builder.accelerate();
                                    animator.duration(100L);
                                    animator.start();

                                }
                            });
                        }



                    } catch (JSONException e) {
                        Log.e("", "error in getting response get request with query string okhttp");
                    }

                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {


                        }
                    });


                }
            }

            @Override
            public void onFailure(Call call, IOException e) {

                // String.valueOf turns a null message into the text "null", so the equals check
                // below cannot throw.
                final String mMessage = String.valueOf(e.getMessage());
                final String failureResponse = mMessage;
                Log.w("failure Response", mMessage);
                final View view = activity.findViewById(android.R.id.content);

                String errorText = failureResponse;

                // One exact host-resolution message is replaced with a connectivity hint; any
                // other text is shown as is.
                if (mMessage.equals("Unable to resolve host \"www.shop.example\": No address associated with hostname")){
                    errorText = "Check your internet connection";
                }



                final String finalErrorText = errorText;
                // Slides the alert banner up with the error text. After 2000 ms it slides the
                // banner down again, but only if the banner is still visible, so nothing happens
                // if it was already hidden.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        activity.alertLayout.startAnimation(slideUp);
                        activity.alertSubText.setText(finalErrorText);

                        activity.alertLayout.setVisibility(View.VISIBLE);



                        // new Handler() binds to the UI thread's looper, because this runnable
                        // runs on that thread.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                if (activity.alertLayout.getVisibility()==View.VISIBLE){
                                    Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                    activity.alertLayout.startAnimation(slideDown);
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
     * Inflates the list layout, binds the header views and their click handlers, sets up the
     * product list and its paging scroll listener, and starts the first page request. It needs the
     * arguments message (the category id), Title and Page.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        // Inflating with a null parent means the root's XML layout parameters are not applied at
        // this point.
        final View view = layoutInflater.inflate(R.layout.fragment_gridandlinear_layout, null, false);

        shimmerLayout =  view.findViewById(R.id.shimmer_view_container);
        contentLayout = view.findViewById(R.id.constraintlayout);

        activity = (ViewPager_Activity) getActivity();

        RelativeLayout layout = view.findViewById(R.id.relt);

        categoryName = view.findViewById(R.id.catname);
        titleText = view.findViewById(R.id.titles);
        filterSortLayout = view.findViewById(R.id.filtersort);

        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

        categoryList = view.findViewById(R.id.category);

        // Each time this view is created, the bottom navigation fades back in and the soft
        // keyboard is kept hidden.
        fadeView(activity.bottomNavigation, View.VISIBLE);
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        badgeCount = view.findViewById(R.id.badges);
        // The cart badge starts from the count cached in preferences, or "0" when none is stored.
        badgeCount.setText(prefs.getString("cartcount", "0"));
        categoryId = getArguments().getString("message");
        categoryTitle = getArguments().getString("Title");
        currentPage = getArguments().getInt("Page");
        categoryName.setText(categoryTitle);
        titleText.setText(categoryTitle);
        iconView = view.findViewById(R.id.img_icon);
        menuIcon = view.findViewById(R.id.img_menu);
        cartLayout = view.findViewById(R.id.img_cart);
        sortLayout = view.findViewById(R.id.sort);

        backText = view.findViewById(R.id.backtext);
        // The back text, the menu icon and isAtEdge use the same back-stack logic: pop one entry
        // if there is one, otherwise only log.
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final FragmentManager fm = getFragmentManager();

                if (fm.getBackStackEntryCount() > 0) {
                    Log.i("ViewPager_Activity", "popping backstack");
                    fm.popBackStack();
                } else {
                    Log.i("ViewPager_Activity", "nothing on backstack, calling super");
                }
            }
        });

        // Swaps this screen for the filter screen: the transaction removes the fragment tagged
        // ProductListingFragment and adds the filter fragment. addToBackStack lets one back press
        // undo both.
        sortLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                        FilterByFragment fragment = new FilterByFragment();
                        final FragmentManager fm = getFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                         ft.remove(activity.getSupportFragmentManager().findFragmentByTag("ProductListingFragment"));
                        ft.add(R.id.frame_container, fragment, "Fragment_FilterBy");
                        ft.addToBackStack(null);
                        ft.commit();


            }
        });

        // Opening the cart needs a stored token. With the "0" default, a dialog appears whose
        // positive button opens the login screen and finishes this activity.
        cartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

                if (prefs.getString("TOKEN", "0").equals("0")){

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);

                    alertDialog.setTitle("Sign in required");
                    alertDialog.setMessage("Please sign in to view the products");

                    alertDialog.setPositiveButton("PROCEED TO SIGN IN", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            Intent intent = new Intent(activity, Login_Activity.class);
                            activity.startActivity(intent);
                            // Finishing removes this activity from the task, so leaving the login
                            // screen does not come back to this list.
                            activity.finish();
                        }
                    });

                    alertDialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();

                } else {

                    // Uses the same remove-and-add pattern as the filter button, adding the cart
                    // fragment with the tag ShoppingCart_fragment.
                    ShoppingCartFragment fragment = new ShoppingCartFragment();
                    FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                    ft.remove(activity.getSupportFragmentManager().findFragmentByTag("ProductListingFragment"));
                    ft.add(R.id.frame_container, fragment, "ShoppingCart_fragment");
                    ft.addToBackStack(null);
                    ft.commit();

                }


            }
        });

        productList = view.findViewById(R.id.recycler);

        productList.setNestedScrollingEnabled(false);
        // Keeps up to ten off-screen rows cached, so short scrolls back can reuse them without
        // rebinding.
        productList.setItemViewCacheSize(10);
        productList.setDrawingCacheEnabled(true);
        productList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // Page 1 sets this back to false when it installs its adapter.
        productList.setHasFixedSize(true);

        ViewCompat.setNestedScrollingEnabled(productList, false);

        layoutManager = new ScrollingLinearLayoutManager(activity,
                LinearLayoutManager.VERTICAL, false, 1000);
        // Drives both the filter bar and paging. While the first visible row is not row 0, the
        // filter bar fades out and the page check below runs. Scrolling back to row 0 fades the
        // bar in again.
        productList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The page check sits inside this branch, so it runs only while row 0 is off
                // screen.
                int counter = layoutManager.findFirstVisibleItemPosition();
                if (counter != 0) {
                    if (counter != 0) {
                        fadeView(filterSortLayout, View.GONE);

                        // These checks keep only one request in flight, stop requests once the
                        // last page has been loaded, and ask only once the last row shows.
                        if (!isFetching && hasMorePages
                                && layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 1) {
                            try {
                                // With 15 rows loaded, row 14 becoming visible (14 >= 15 - 1)
                                // raises currentPage from 1 to 2 and requests page 2.
                                int pageNumber = ++currentPage;
                                loadProducts(categoryId, pageNumber);
                            } catch (IOException e) {
                                Log.e("", "error in getting response get request with query string okhttp");
                            }
                        }

                    }
                } else {
                    fadeView(filterSortLayout, View.VISIBLE);
                }

            }


        });

        // The search icon swaps this screen for the search fragment the same way, but adds it
        // without a tag.
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ProductSearchFragment fragment = new ProductSearchFragment();
                final FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.remove(activity.getSupportFragmentManager().findFragmentByTag("ProductListingFragment"));
                ft.add(R.id.frame_container, fragment);
                ft.addToBackStack(null);
                ft.commit();

            }
        });

        menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final FragmentManager fm = getFragmentManager();

                if (fm.getBackStackEntryCount() > 0) {
                    Log.i("ViewPager_Activity", "popping backstack");
                    fm.popBackStack();
                } else {
                    Log.i("ViewPager_Activity", "nothing on backstack, calling super");
                }
            }
        });

        // On a new instance isFetching is false, so the first page is requested here. If the view
        // is recreated while this instance still has a request pending, this is skipped.
        if (!isFetching) {
            try {
                int pageNumber = ++currentPage;
                loadProducts(categoryId, pageNumber);
            } catch (IOException e) {
                Log.e("", "error in getting response get request with query string okhttp");
            }
        }

        return view;
    }

    /**
     * Runs when this fragment's hidden state changes. When it becomes visible again, it restores
     * the bottom navigation and closes any open keyboard.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            fadeView(activity.bottomNavigation, View.VISIBLE);
            hideKeyboard(activity);
        }
    }

}
