/*
 * Shows a category's products in a paged grid, with a horizontal strip of subcategories and
 * buttons for sort, cart, search and back. onCreateView reads the category from the fragment
 * arguments and requests the first page. ProductListResponseCallback parses each page on an OkHttp
 * thread, and UpdateProductListRunnable puts it on the grid; after page one it also calls
 * loadCategoryProducts to fill the subcategory strip. The grid's scroll listener requests further
 * pages and fades the filter bar in and out. Several fields are static so that the callback and
 * the runnables can reach the dialog, the adapter and the badge.
 */
package app.recipes;

import JavaClasses.ApiUrls;
import JavaClasses.ProgressDialogHelper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cart.PromoListFragment;
import app.cart.ProductListAdapter5;

import com.soltelio.choithramsnew.Login_Activity;
import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import models.Category;
import models.Product;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Call;
import okhttp3.Response;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductListFragment2 extends Fragment {

    /**
     * Fragments need a public no-argument constructor so the system can recreate them, which is
     * why the category arrives through the arguments Bundle instead.
     */
    public ProductListFragment2() {
    }

    TextView backText;
    GridView gridView;
    EditText searchInput;
    Toolbar toolbar;
    FrameLayout cartButton;
    AppCompatImageView menuButton, sortButton;

    // First visible item position in the grid
    int firstVisiblePosition;

    // Whether there are more items or not
    boolean canLoadMore = true;

    // Current page number
    int pageNumber = 0;

    // Records whether a page is being loaded currently or not
    boolean isLoading = false;
    /**
     * Path segments appended to the subcategories URL, set from the "message" argument in
     * onCreateView; because the field is static, the fragment that ran onCreateView most recently
     * sets it for every instance.
     */
    public static String categoryMessage = "";

    SharedPreferences preferences;
    /**
     * Together with httpClient and httpRequest, this holds the state of the most recent
     * loadCategoryProducts call; loadProducts builds its own local client and request.
     */
    HttpUrl requestUrl;
    OkHttpClient httpClient;
    Request httpRequest;
    /**
     * Holds only the most recently parsed page, not the whole list: the callback replaces it for
     * each page, and the adapter is either built from it or has it appended.
     */
    List<Product> products;
    /**
     * Handed to the subcategory adapter together with categoryList.
     */
    private ArrayList<String> filterValues = new ArrayList<>();
    /**
     * The grid adapter, created on page one and appended to on later pages; it is static so that
     * UpdateProductListRunnable can reach it.
     */
    public static PromoListFragment productAdapter;
    /**
     * Shows the cart count stored in MyPrefsFile; it is public and static, so other classes can
     * reach it.
     */
    public static TextView cartBadge;
    TextView categoryNameText, titleText, applyText;
    RecyclerView categoryRecycler;
    LinearLayout filterSortLayout;
    /**
     * Rebuilt on each successful subcategory response, with the synthetic "All ... Products" entry
     * first.
     */
    public static List<Category> categoryList;
    TextView messageText;
    /**
     * The host activity, cast in onCreateView; the callbacks post UI work through it, so it must
     * be set before any request is made.
     */
    ViewPager_Activity activity;
    /**
     * Category name shown in both headers and used to build the "All ... Products" entry.
     */
    public static String categoryTitle = "";
    /**
     * Replaced on each loadProducts call; the page-one callback paths dismiss it through this
     * static field.
     */
    static ProgressDialogHelper loadingDialog;

    /**
     * Cancelling the running animation and clearing its listener first stops an earlier hide's end
     * listener from setting the view GONE after a later show. Showing sets VISIBLE at once and
     * fades alpha up to 1; hiding fades alpha to 0 and applies the new visibility only when the
     * fade ends, so the view stays laid out while it fades.
     */
    public static void setVisibilityAnimated(final View view, final int visibility) {
        view.animate().cancel();
        view.animate().setListener(null);
        if (visibility == View.VISIBLE) {
            view.animate().alpha(1f).start();
            view.setVisibility(View.VISIBLE);
        } else {
            view.animate()
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            view.setVisibility(visibility);
                        }
                    })
                    .alpha(0f)
                    .start();
        }
    }

    /**
     * Requests one page asynchronously, with the result arriving in ProductListResponseCallback.
     * isLoading is set before the call returns, so the scroll listener won't start another page;
     * UpdateProductListRunnable, or the callback's parse-error path, clears it. Only page one
     * shows the loading dialog.
     */
    public void loadProducts(int pageNumber) throws IOException {
        ProgressDialogHelper loadingdialog = new ProgressDialogHelper();
        // Published statically so that the callback and DismissLoadingRunnable can dismiss it.
        loadingDialog = loadingdialog;
        isLoading = true;
        if (pageNumber == 1) {
            loadingdialog.showProgressWithMessage(activity, "");
        }
        // Rebuilds every request with its own method and body
        Interceptor headerAuthorizationInterceptor = chain -> {

            Request request = chain.request();

            Request.Builder builder = request.newBuilder();
            builder.method(request.method(), request.body());


            Request newRequest = builder.build();
            return chain.proceed(newRequest);
        };

        //make a GET request with the page query parameters
        HttpUrl.Builder urlbuilder2 = HttpUrl.parse(ApiUrls.productsUrl).newBuilder();
        urlbuilder2.addQueryParameter("page", "" + pageNumber);
        // The page size of 15 must match the 15 in the scroll listener's load-more check; page 2,
        // for example, requests page=2&page_size=15.
        urlbuilder2.addQueryParameter("page_size", "" + 15);

        HttpUrl urlAddedQueries = urlbuilder2.build();


        //add interceptor to client builder.
        OkHttpClient.Builder updatedHttpClient = new OkHttpClient.Builder();
        updatedHttpClient.addInterceptor(headerAuthorizationInterceptor);
        // Each call builds a new client with 30-second connect, read and write timeouts.
        updatedHttpClient.connectTimeout(30, TimeUnit.SECONDS);
        updatedHttpClient.readTimeout(30, TimeUnit.SECONDS);
        updatedHttpClient.writeTimeout(30, TimeUnit.SECONDS);
        // create the client which applies that interceptor to all requests.
        OkHttpClient client = updatedHttpClient.build();
        Request.Builder builder = new Request.Builder();
        builder.url(urlAddedQueries);
        builder.header("Accept", "application/json");
        builder.header("Content-Type", "application/json");
        Request request = builder.build();
        // enqueue returns at once; the callback receives pageNumber so it can tell page one (build
        // the adapter, dismiss the dialog) from later pages (append).
        client.newCall(request).enqueue(new ProductListResponseCallback(this, pageNumber));
    }

    /**
     * Fetches the first 20 subcategories under categoryMessage and shows them in the horizontal
     * strip, and is called from UpdateProductListRunnable after page one is shown. A network
     * failure shows the timed alert banner; a reply other than 200 or 201 shows the raw body in a
     * bottom sheet.
     */
    public void loadCategoryProducts() throws IOException {
        // This plain client is replaced below by one that carries the interceptor and the
        // timeouts.
        httpClient = new OkHttpClient();
        // Rebuilds every request with its own method and body
        Interceptor headerAuthorizationInterceptor = chain -> {

            Request request = chain.request();

            Request.Builder builder = request.newBuilder();
            builder.method(request.method(), request.body());


            Request newRequest = builder.build();
            return chain.proceed(newRequest);
        };


        //add interceptor to client builder.
        OkHttpClient.Builder updatedHttpClient = new OkHttpClient.Builder();
        updatedHttpClient.addInterceptor(headerAuthorizationInterceptor);
        updatedHttpClient.connectTimeout(30, TimeUnit.SECONDS);
        updatedHttpClient.readTimeout(30, TimeUnit.SECONDS);
        updatedHttpClient.writeTimeout(30, TimeUnit.SECONDS);
        // create the client which applies that interceptor to all requests.
        httpClient = updatedHttpClient.build();
        HttpUrl.Builder urlbuilder = HttpUrl.parse(ApiUrls.subCategoriesUrl).newBuilder();
        urlbuilder.addQueryParameter("page", "1");
        urlbuilder.addQueryParameter("page_size", "" + 20);
        // addPathSegments splits categoryMessage on '/', so a value such as "12/items" adds two
        // segments; the query parameters still follow the path, whatever the call order.
        urlbuilder.addPathSegments(categoryMessage);

        requestUrl = urlbuilder.build();
        Request.Builder builder = new Request.Builder();
        builder.url(requestUrl);
        builder.header("Accept", "application/json");
        builder.header("Content-Type", "application/json");
        httpRequest = builder.build();
        //make a GET request
        httpClient.newCall(httpRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String failed = String.valueOf(e.getMessage());
                Log.w("failure Response", failed);
                // The fragment may be detached by the time the request fails, in which case there
                // is no banner to update.
                if (getActivity() == null) {
                    return;
                }
                getActivity().findViewById(android.R.id.content);
                // Only this exact unresolved-host message is swapped for a plainer hint; any other
                // message is shown as it is.
                if (failed.equals("Unable to resolve host \"www.store.example\": No address associated with hostname")) {
                    failed = "Check your internet connection";
                }
                String finalFailed = failed;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation slide_up = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(slide_up);
                        ViewPager_Activity.alertSubText.setText(finalFailed);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        // The Handler is created on the UI thread, so the hide also runs there
                        // after 2000 ms, and it animates out only if the banner is still visible
                        // at that point.
                        new Handler().postDelayed(new Runnable() {
                            @Override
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

            @Override
            public void onResponse(Call call, Response response) throws IOException{
                // The body is read once, before the status check, because an OkHttp body can be
                // consumed only once and both branches need it.
                String respContant = response.body().string();
                // Only 200 and 201 count as success; any other code, such as 404, shows the body
                // in a bottom sheet.
                if (response.code() == 200 ||
                        response.code() == 201) {
                    // A fresh list is made on each response, so repeated calls don't pile up
                    // entries.
                    categoryList = new ArrayList<>();
                    try {
                        JSONObject jsonObject = new JSONObject(respContant);
                        JSONArray jsonArray = jsonObject.getJSONArray("results");
                        // First entry stands for all products of the category
                        Category category = new Category();
                        // An empty pk marks the "All" entry; a title of "Fruits" with two results,
                        // for example, gives three entries: "All Fruits Products" followed by the
                        // two subcategories.
                        category.setPk("");
                        category.setName("All " + categoryTitle + " Products");
                        categoryList.add(category);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            category = new Category();
                            category.setPk(jsonObject1.getString("pk"));
                            category.setName(jsonObject1.getString("name"));
                            categoryList.add(category);
                        }
                        // UI work is posted only while the fragment is attached; getActivity()
                        // inside the runnable then supplies the context for the layout manager and
                        // the adapter.
                        if (getActivity() != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // UI code goes here
                                    LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                                    categoryRecycler.setLayoutManager(manager);
                                    ProductListAdapter5 category_adapter = new ProductListAdapter5(getActivity(),
                                            categoryList, filterValues);
                                    categoryRecycler.setAdapter(category_adapter);
                                    categoryRecycler.setHasFixedSize(true);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        // A malformed body or a missing key leaves categoryList holding the
                        // entries added before the error, and the strip is not updated.
                        Log.e("", "error in getting response get request with query string okhttp");
                    }
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The fragment can detach between posting and running, and a dialog
                            // needs an activity context.
                            if (getActivity() == null) {
                                return;
                            }
                            final BottomSheetDialog mBottomSheetDialog = new
                                    BottomSheetDialog(getActivity());
                            mBottomSheetDialog.setContentView(R.layout.bootmsheet_dialog);
                            // The sheet's views are stored in fragment fields;
                            // ShowErrorSheetRunnable writes to the same fields.
                            applyText = mBottomSheetDialog.findViewById(R.id.apply);
                            messageText = mBottomSheetDialog.findViewById(R.id.listViewBtmSheet);
                            messageText.setText(respContant);
                            applyText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mBottomSheetDialog.dismiss();
                                }
                            });
                            mBottomSheetDialog.show();
                        }
                    });

                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Together with setHasOptionsMenu this rebuilds the activity's menu with this fragment's
        // items, so that onOptionsItemSelected receives their clicks.
        getActivity().invalidateOptionsMenu();
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's XML layout params are not resolved against the
        // container.
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_gridandlinear_layout, null, false);
        // Must be set before loadProducts below, because the callbacks post through this field.
        activity = (ViewPager_Activity) getActivity();
        ListView liststyle = view.findViewById(R.id.lv_listm);
        categoryNameText = view.findViewById(R.id.catname);
        titleText = view.findViewById(R.id.titles);
        categoryRecycler = view.findViewById(R.id.category);
        categoryRecycler.setVisibility(View.VISIBLE);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // getArguments() must be non-null and carry "message", "Title" and "Page"; a missing
        // "Page" reads as 0, so the first load below asks for page 1.
        categoryMessage = getArguments().getString("message");
        categoryTitle = getArguments().getString("Title");
        pageNumber = getArguments().getInt("Page");
        categoryNameText.setText(categoryTitle);
        titleText.setText(categoryTitle);
        cartBadge = view.findViewById(R.id.badges);
        preferences = getActivity().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        // The cart count is read from MyPrefsFile under "cartcount", defaulting to "0".
        cartBadge.setText(preferences.getString("cartcount", "0"));
        gridView = view.findViewById(R.id.gr_gridView);
        preferences = getActivity().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        menuButton = view.findViewById(R.id.img_menu);
        cartButton = view.findViewById(R.id.img_cart);
        searchInput = view.findViewById(R.id.inputSearch);
        sortButton = view.findViewById(R.id.sort);
        filterSortLayout = view.findViewById(R.id.filtersort);
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = new SortOptionsFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                // Removes the fragment tagged ViemMore_Fragment and adds the sort screen in a
                // single back-stack transaction, so Back undoes both changes.
                ft.remove(activity.getSupportFragmentManager().findFragmentByTag("ViemMore_Fragment"));
                ft.add(R.id.frame_container, fragment, "Fragment_SortBy");
                ft.addToBackStack(null);
                ft.commit();
            }
        });
        cartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                preferences = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                // "0" is the default when no TOKEN is stored, and it is treated as signed out.
                String token = preferences.getString("TOKEN", "0");
                if (token.equals("0")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Sign in required");
                    builder.setMessage("Please sign in to view the products");
                    builder.setPositiveButton("PROCEED TO SIGN IN", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            Intent intent = new Intent(activity, Login_Activity.class);
                            activity.startActivity(intent);
                            // The activity is finished after login is launched, so Back from the
                            // login screen doesn't come back here.
                            activity.finish();
                        }
                    });
                    builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();

                        }
                    });
                    builder.show();
                } else {
                    Fragment fragment = new ShoppingCartFragment();
                    // The cart screen takes the place of the ViemMore_Fragment fragment through
                    // one back-stack transaction.
                    FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                    ft.remove(activity.getSupportFragmentManager().findFragmentByTag("ViemMore_Fragment"));
                    ft.add(R.id.frame_container, fragment, "ShoppingCart_fragment");
                    ft.addToBackStack(null);
                    ft.commit();
                }

            }
        });

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fm = getFragmentManager();
                // Pops one back-stack entry if there is one; with an empty stack it only logs.
                if (fm.getBackStackEntryCount() > 0) {
                    Log.i("ViewPager_Activity", "popping backstack");
                    fm.popBackStack();
                } else {
                    Log.i("ViewPager_Activity", "nothing on backstack, calling super");
                }
            }
        });

        backText = view.findViewById(R.id.backtext);
        // Behaves the same as the menu button: it pops one entry, or only logs when the stack is
        // empty.
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fm = getFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    Log.i("ViewPager_Activity", "popping backstack");
                    fm.popBackStack();
                } else {
                    Log.i("ViewPager_Activity", "nothing on backstack, calling super");
                }
            }
        });

        searchInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acting only on ACTION_UP opens search once per tap instead of on every touch
                // event; returning false leaves the event to the EditText.
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                Fragment fragment = new ProductSearchFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                // Here the fragment removed is the one tagged ProductListingFragment, not
                // ViemMore_Fragment as in the other buttons.
                ft.remove(activity.getSupportFragmentManager().findFragmentByTag("ProductListingFragment"));
                ft.add(R.id.frame_container, fragment);
                ft.addToBackStack(null);
                ft.commit();
                return false;
            }
        });

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // The comparison is with the position from the previous call: going from 0 to 3
                // hides the filter bar, going from 5 to 3 leaves it as it is, and it reappears
                // only when the grid returns to position 0.
                int currentFirstVisible = view.getFirstVisiblePosition();

                // swiping scrolls up
                if (currentFirstVisible > firstVisiblePosition && currentFirstVisible > 0) {

                    // Animation for hiding the view
                    ProductListFragment2.setVisibilityAnimated(filterSortLayout, View.GONE);
                }

                // swiping scrolls down, removing this will remove the animation
                if (currentFirstVisible < firstVisiblePosition && currentFirstVisible == 0) {

                    // Animation for showing the view
                    ProductListFragment2.setVisibilityAnimated(filterSortLayout, View.VISIBLE);
                }

                // Updating the first visible item position
                firstVisiblePosition = currentFirstVisible;

                // Load more items - 15 is a page size. Change this if your server uses a different one
                if (firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount >= 15 && !isLoading && canLoadMore) {
                    // Loads the next page once the last item is visible: with 15 items, first
                    // visible 9 and 6 visible, 9 + 6 >= 15 requests page 2. The minimum of 15
                    // stops a short first page from asking for more, and isLoading blocks repeats
                    // while a page is pending.
                    try {
                        // Increment current page
                        loadProducts(++pageNumber);
                    } catch (IOException e) {
                        // On this path pageNumber has already been incremented, and the failure is
                        // only logged.
                        Log.e("", "error in getting response get request with query string okhttp");
                    }
                }
            }
        });
        // Initial load: pageNumber from the arguments is incremented first, so a "Page" of 0
        // requests page 1, together with its loading dialog; the load is skipped if a page is
        // already pending on this instance.
        if (!isLoading) {
            try {
                loadProducts(++pageNumber);
            } catch (IOException e) {

                Log.e("", "error in getting response get request with query string okhttp");
            }
        }
        return view;
    }

    /**
     * Home pops one back-stack entry and returns true. The sort item replaces the container with
     * the sort screen, and every item other than Home, sort included, returns false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId != android.R.id.home) {
            if (itemId == R.id.action_sort) {
                Fragment fragment = new SortOptionsFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.frame_container, fragment);
                ft.addToBackStack(null);
                ft.commit();
            }
            return false;
        }

        FragmentManager fm = getFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            Log.i("ViewPager_Activity", "popping backstack");
            fm.popBackStack();
        } else {
            Log.i("ViewPager_Activity", "nothing on backstack, calling super");

        }
        return true;
    }
}
