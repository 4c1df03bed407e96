/*
 * Shows a paged grid of products for one category, with a horizontal strip of subcategories, a
 * search box, sort and cart buttons, and a filter/sort bar that fades while scrolling.
 * onCreateView reads the category path, title and starting page from the arguments, wires the
 * buttons and requests the next page; scrolling to the end of a grid of 15 or more items requests
 * another. Each page is fetched by loadProducts and handled by GridProductsCallback, which hands
 * parsed products to ProductsLoadedRunnable; after page 1 that runnable calls loadCategories,
 * whose response fills the category strip. The loading flag, set in loadProducts and cleared by
 * ProductsLoadedRunnable, stops scrolling from starting a page request while one is pending.
 * Several fields are static so the helper runnables in this package can reach the dialog, adapter
 * and category list.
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
import models.Category;
import models.Product;

import com.soltelio.choithramsnew.Login_Activity;
import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;
import com.google.android.material.bottomsheet.BottomSheetDialog;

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

public class ProductGridFragment2 extends Fragment {
    /**
     * Path segments appended to the categories URL in loadCategories; onCreateView sets it from
     * the "message" argument.
     */
    public static String queryString = "";
    /**
     * Set from the "Title" argument and shown in both title views. loadCategories also uses it to
     * label the first category entry, so a title of "Dairy" gives "All Dairy Products".
     */
    public static String categoryTitle = "";
    /**
     * A new helper is made on every loadProducts call, but only page 1 shows it;
     * GridDismissDialogRunnable and the page-1 error paths dismiss it through this field.
     */
    static ProgressDialogHelper loadingDialog;
    public static TextView cartBadge;
    /**
     * ProductsLoadedRunnable creates the adapter for page 1 and appends later pages to it, so any
     * page above 1 depends on page 1 having loaded first.
     */
    public static PromoListFragment productAdapter;
    /**
     * Holds only the page most recently parsed by GridProductsCallback, not every product in the
     * grid.
     */
    List<Product> products;
    TextView titleText,sheetText;
    /**
     * Filled by loadCategories: first a leading "All ... Products" entry with an empty pk, then
     * one entry per result.
     */
    public static List<Category> categories;
    RecyclerView categoryRecycler;
    TextView applyButton;
    TextView backText;
    AppCompatImageView menuButton;
    AppCompatImageView sortButton;
    FrameLayout cartButton;
    EditText searchInput;
    TextView categoryNameText;
    Toolbar toolbar;
    /**
     * Passed to ProductListAdapter5 along with the categories; this class never adds to it itself.
     */
    private ArrayList<String> selectedFilters = new ArrayList<>();
    ViewPager_Activity hostActivity;
    GridView gridView;
    boolean canLoadMore = true;
    /**
     * Last page requested. loadProducts is always called with ++page, so a starting argument of 0,
     * which is also what a missing "Page" key reads as, makes the first request page 1.
     */
    int page = 0;
    /**
     * True from the moment loadProducts starts until ProductsLoadedRunnable finishes; while it is
     * true, onScroll does not request another page.
     */
    boolean loading = false;
    LinearLayout filterSortLayout;
    /**
     * First visible grid position seen by the previous onScroll call; comparing it with the
     * current position tells the scroll direction.
     */
    int lastFirstVisible;
    HttpUrl requestUrl;
    OkHttpClient httpClient;
    Request request;
    SharedPreferences preferences;
    /**
     * Fades a view in or out. Cancelling the animation and clearing the listener first stops an
     * earlier fade-out's end listener from hiding a view that is now being shown. Showing sets
     * VISIBLE at once and fades alpha up to 1. Hiding fades alpha down to 0 and applies the given
     * visibility, such as GONE, only when that animation ends.
     */
    public static void animateVisibility(final View view, final int visibility) {
        view.animate().cancel();
        view.animate().setListener(null);
        if (visibility == View.VISIBLE) {
            view.animate().alpha(1f).start();
            view.setVisibility(View.VISIBLE);
        } else {
            view.animate().setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    view.setVisibility(visibility);
                }
            }).alpha(0f).start();
        }
    }

    /**
     * Requests one page of 15 products asynchronously; the result arrives in GridProductsCallback,
     * carrying this page number.
     */
    public void loadProducts(int page) throws IOException{
        loadingDialog = new ProgressDialogHelper();
            // Set before the request goes out, so scroll events during the request cannot start a
            // second one.
            loading = true;
            if(page == 1) {
                loadingDialog.showProgressWithMessage(hostActivity,"");
            }
            HttpUrl.Builder builder = HttpUrl.parse(ApiUrls.productsUrl).newBuilder();
            // For page 2 this yields the query page=2&page_size=15 on the products URL.
            builder.addQueryParameter("page",""
                    + page);
            // This size matches the 15-item threshold in onScroll, so a grid shorter than one full
            // page never asks for more.
            builder.addQueryParameter("page_size", "15");
            HttpUrl url =builder.build();
            OkHttpClient.Builder httpbuilder = new OkHttpClient.Builder();
            // The interceptor rebuilds each request with its own method and body and passes it on,
            // so the request goes out as built below.
            httpbuilder.addInterceptor(chain -> {
                Request original = chain.request();
                Request.Builder requestBuilder = original.newBuilder();
                requestBuilder
                        .method(original.method(), original.body());
                return chain.proceed(requestBuilder.build());
            }).build();
            httpbuilder.connectTimeout(30, TimeUnit.SECONDS);
            httpbuilder.readTimeout(30,TimeUnit.SECONDS);
            httpbuilder.writeTimeout(30, TimeUnit.SECONDS);
            // A new client, with 30-second connect, read and write timeouts, is built for each
            // page request.
            OkHttpClient client = httpbuilder.build();
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            requestBuilder.header("Accept", "application/json");
            requestBuilder.header("Content-Type", "application/json");
            Request request = requestBuilder.build();
            client.newCall(request).enqueue(new GridProductsCallback(this, page));

    }
    /**
     * Fetches the first 20 subcategories under queryString and shows them in the horizontal
     * category strip. ProductsLoadedRunnable calls it once page 1 has loaded. The client, URL and
     * request are kept in fields rather than locals.
     */
    public void loadCategories() throws IOException{
        /** Http Call **/
        httpClient = new OkHttpClient();
        OkHttpClient.Builder httpbuilder = new OkHttpClient.Builder();
        httpbuilder.addInterceptor(chain -> {
            Request original = chain.request();
            Request.Builder requestBuilder = original.newBuilder();
            requestBuilder
                    .method(original.method(), original.body());
            return chain.proceed(requestBuilder.build());
        });
        httpbuilder.connectTimeout(30, TimeUnit.SECONDS);
        httpbuilder.readTimeout(30,TimeUnit.SECONDS);
        httpbuilder.writeTimeout(30, TimeUnit.SECONDS);
        httpClient = httpbuilder.build();
        HttpUrl.Builder urlBuilder = HttpUrl.parse(ApiUrls.categoriesUrl).newBuilder();
        urlBuilder.addQueryParameter("page",""
                + 1);
        urlBuilder.addQueryParameter("page_size", "20");
        // addPathSegments splits on '/', so a queryString of "a/b" adds two path segments; the
        // page query parameters still come after the path in the built URL.
        urlBuilder.addPathSegments(queryString);
        requestUrl =urlBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(requestUrl);
        requestBuilder.header("Accept", "application/json");
        requestBuilder.header("Content-Type", "application/json");
        request = requestBuilder.build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call httpCall, IOException e) {
                String mMessage = String.valueOf(e.getMessage());
                Log.w("failure Response", mMessage);
                View rootView = hostActivity.findViewById(android.R.id.content);
                String msg ="";
                // Same host-resolution message swap as GridProductsCallback.onFailure: only this
                // exact text becomes "Check your internet connection".
                if(mMessage.equals("Unable to resolve host \"www.store.example\": No address associated with hostname")) {
                    msg ="Check your internet connection";
                }else{
                    msg = mMessage;
                }
                String finalMsg = msg;
                // Shows the alert banner and hides it after 2000 ms, the same sequence
                // GridErrorBannerRunnable and GridHideBannerRunnable run for product failures.
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation animation = AnimationUtils.loadAnimation(hostActivity, R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(animation);
                        ViewPager_Activity.alertSubText.setText(finalMsg);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation animation = AnimationUtils.loadAnimation(hostActivity, R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(animation);
                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);

                                }
                            }
                        }, 2000);
                    }
                });
            }

            @Override
            public void onResponse(Call httpCall, Response response) throws IOException {
                final String mMessage = response.body().string();
                if(response.code() == 200 || response.code() == 201) {
                    // A new list is assigned before parsing, so a JSON error leaves it holding
                    // only the entries added before the failure, and the strip is not updated.
                    categories = new ArrayList<>();
                    try {
                        JSONObject jobj = new JSONObject(mMessage);
                        JSONArray jarrresults = jobj.getJSONArray("results");
                        // The leading entry with an empty pk stands for all products of the
                        // current category.
                        Category category = new Category();
                        category.setPk("");
                        category.setName("All " + categoryTitle + " Products");
                        categories.add(category);
                        for(int i = 0; jarrresults.length()>i;i++){
                            JSONObject jobjresults = jarrresults.getJSONObject(i);
                            Category category1 = new Category();
                            category1.setPk(jobjresults.getString("pk"));
                            category1.setName(jobjresults.getString("name"));
                            categories.add(category1);
                        }
                        // When the fragment is detached, getActivity() is null, and neither the
                        // adapter nor the layout manager can be built, so the UI step is skipped.
                        if(getActivity()!=null) {
                            hostActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Lays the category strip out horizontally, left to right.
                                    LinearLayoutManager verticalLayoutManager
                                            = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                                    categoryRecycler.setLayoutManager(verticalLayoutManager);
                                    ProductListAdapter5 categoryListAdapter = new ProductListAdapter5(getActivity(), ProductGridFragment2.categories,selectedFilters);
                                    categoryRecycler.setAdapter(categoryListAdapter);
                                    categoryRecycler.setHasFixedSize(true);
                                }
                            });
                        }

                    }catch (JSONException e){
                        Log.e("","error in getting response get request with query string okhttp");
                    }
                }else
                {
                    // Any status other than 200 or 201 shows the raw response body in a bottom
                    // sheet, the same layout ShowSheetRunnable uses for product errors.
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final BottomSheetDialog dialog = new BottomSheetDialog(getActivity());
                            dialog.setContentView(R.layout.bootmsheet_dialog);
                            applyButton = (TextView) dialog.findViewById(R.id.apply);
                            sheetText = (TextView) dialog.findViewById(R.id.listViewBtmSheet);
                            sheetText.setText(mMessage);
                            applyButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();

                        }
                    });
                }

            }
        });
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().invalidateOptionsMenu();
        // Without this call, menu selections would not reach onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

      View rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_gridandlinear_layout, null, false);
      // The cast requires the host to be ViewPager_Activity; the network callbacks and banner code
      // all reach the activity through this field.
      hostActivity = (ViewPager_Activity) getActivity();

      ListView content = rootView.findViewById(R.id.lv_listm);
      categoryNameText =  rootView.findViewById(R.id.catname);
      titleText =  rootView.findViewById(R.id.titles);
      categoryRecycler= rootView.findViewById(R.id.category);
      categoryRecycler.setVisibility(View.VISIBLE);

      ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
      // getArguments() must be non-null and carry "message", "Title" and "Page"; getInt returns 0
      // for a missing "Page".
      queryString = getArguments().getString("message");
      categoryTitle = getArguments().getString("Title");
      page = getArguments().getInt("Page");
      categoryNameText.setText(categoryTitle);
      titleText.setText(categoryTitle);

      cartBadge = (TextView)rootView.findViewById(R.id.badges);
      preferences = getActivity().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
      // The badge starts from the stored "cartcount" value and reads "0" when none is stored.
      cartBadge.setText(preferences.getString("cartcount","0"));
      gridView = (GridView) rootView.findViewById(R.id.gr_gridView);
      preferences = getActivity().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
      menuButton = (AppCompatImageView) rootView.findViewById(R.id.img_menu);
      cartButton =  rootView.findViewById(R.id.img_cart);
      searchInput = rootView.findViewById(R.id.inputSearch);
      sortButton = rootView.findViewById(R.id.sort);
      filterSortLayout = rootView.findViewById(R.id.filtersort);
      // Removes the fragment tagged "ViemMore_Fragment" and adds SortOptionsFragment in one
      // back-stack transaction, so popping it restores the removed fragment.
      sortButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          SortOptionsFragment lf = new SortOptionsFragment();
          FragmentTransaction ft = getFragmentManager().beginTransaction();
          ft.remove(hostActivity.getSupportFragmentManager().findFragmentByTag("ViemMore_Fragment"));
          ft.add(R.id.frame_container, lf, "Fragment_SortBy");
          ft.addToBackStack(null);
          ft.commit();
        }
      });

      /** Shopping Cart **/
      cartButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          preferences = hostActivity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
          // A TOKEN of "0", which is also the default when none is stored, counts as signed out
          // and shows the sign-in prompt instead of the cart.
          String current_token = preferences.getString("TOKEN", "0");
          if (current_token.equals("0")) {
            // loginfirst
            AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
            builder.setTitle("Sign in required");
            builder.setMessage("Please sign in to view the products");
            builder.setPositiveButton("PROCEED TO SIGN IN", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                Intent intent = new Intent(hostActivity, Login_Activity.class);
                hostActivity.startActivity(intent);
                // The host activity is closed after Login_Activity starts, so returning from
                // sign-in does not come back to this screen.
                hostActivity.finish();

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
            //loggedIn
            ShoppingCartFragment lf = new ShoppingCartFragment();
            FragmentTransaction ft = hostActivity.getSupportFragmentManager().beginTransaction();
            ft.remove(hostActivity.getSupportFragmentManager().findFragmentByTag("ViemMore_Fragment"));
            ft.add(R.id.frame_container, lf, "ShoppingCart_fragment");
            ft.addToBackStack(null);
            ft.commit();
          }
        }
      });

      // Both the menu icon and the back text pop one back-stack entry; with an empty back stack
      // they only log.
      menuButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          FragmentManager fragmentManager = getFragmentManager();
          if (fragmentManager.getBackStackEntryCount() > 0) {
            Log.i("ViewPager_Activity", "popping backstack");
            fragmentManager.popBackStack();
          } else {
            Log.i("ViewPager_Activity", "nothing on backstack, calling super");
          }
        }
      });

      backText = rootView.findViewById(R.id.backtext);
      backText.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {

          FragmentManager fragmentManager = getFragmentManager();
          if (fragmentManager.getBackStackEntryCount() > 0) {
            Log.i("ViewPager_Activity", "popping backstack");
            fragmentManager.popBackStack();
          } else {
            Log.i("ViewPager_Activity", "nothing on backstack, calling super");
          }
        }
      });

      // Lifting a touch on the search box opens ProductSearchFragment. Returning false leaves the
      // event to the EditText as well.
      searchInput.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
          if (motionEvent.getAction() != MotionEvent.ACTION_UP) return false;

          Fragment lf = new ProductSearchFragment();
          FragmentTransaction ft = getFragmentManager().beginTransaction();
          ft.remove(hostActivity.getSupportFragmentManager().findFragmentByTag("ProductListingFragment"));
          ft.add(R.id.frame_container, lf);
          ft.addToBackStack(null);
          ft.commit();
          return false;
        }
      });
      /** Scroll View **/
      gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {

        }
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
          // The filter/sort bar hides when the first visible position moves down past 0 and
          // reappears only on returning to the top; for example, 0 then 3 hides it, and 4 then 0
          // shows it.
          final int currentFirstVisible = view.getFirstVisiblePosition();
          if (currentFirstVisible > lastFirstVisible && currentFirstVisible > 0) {
            animateVisibility(filterSortLayout, View.GONE);
          }
          if (currentFirstVisible < lastFirstVisible && currentFirstVisible == 0) {
            animateVisibility(filterSortLayout, View.VISIBLE);
          }
          lastFirstVisible = currentFirstVisible;

          // More products load only when the last item is visible, the grid holds at least one
          // full page of 15, and no request is pending. For example, first 10 plus 5 visible
          // equals a total of 15, which passes the first two checks.
          if(firstVisibleItem + visibleItemCount < totalItemCount) return;
          if(totalItemCount < 15) return;
          if(loading) return;

          if(canLoadMore) {
              try {
                  // The pre-increment stores the new page number in the field before loadProducts
                  // runs, so the next scroll asks for the page after it.
                  ProductGridFragment2.this.loadProducts(++ProductGridFragment2.this.page);//Here we should load more from server using the http request
              }catch (IOException e){
                  Log.e("","error in getting response get request with query string okhttp");
              }
          }
        }
      });

        // Initial load when the view is created. The flag is a field, so a request still pending
        // from an earlier view of this fragment blocks it.
        if(!loading) {
            try {
                ProductGridFragment2.this.loadProducts(++ProductGridFragment2.this.page);//Here we should load more from server using the http request

            }catch (IOException e){
                Log.e("","error in getting response get request with query string okhttp");
            }
        }
    return rootView;
  }

    /**
     * Sort replaces the whole container and breaks to return false; home pops one back-stack entry
     * and returns true to mark the event handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case R.id.action_sort: {
                SortOptionsFragment lf = new SortOptionsFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.frame_container, lf);
                ft.addToBackStack(null);
                ft.commit();
                break;
            }
            case android.R.id.home:{
                FragmentManager fragmentManager = getFragmentManager();
                if (fragmentManager.getBackStackEntryCount() > 0) {
                    Log.i("ViewPager_Activity", "popping backstack");
                    fragmentManager.popBackStack();
                } else {
                    Log.i("ViewPager_Activity", "nothing on backstack, calling super");
                }
                return true;
            }
        }
        return false;
    }
}
