/*
 * Shows a paged grid of products and a horizontal strip of categories, both loaded over HTTP with
 * OkHttp. onCreateView reads the fragment arguments, wires the buttons and requests the first page
 * through loadPage. ProductsCallback parses each page and ShowProductsRunnable displays it; after
 * page 1 it also calls loadSearchResults to fill the category strip. The grid's scroll listener
 * asks for the next page once the last item is visible, guarded by isLoading and hasMorePages. The
 * static fields (query, title, productAdapter, loadingDialog, cartBadge) are how these callbacks
 * and other classes reach shared state.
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

import app.cart.CartAdapter2;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DealsFragment extends Fragment
 {
     TextView categoryLabel,applyButton,titleView,backText;
     EditText searchInput;

     AppCompatImageView menuButton,sortButton,menuIcon;

     LinearLayout filterSortBar;
     OkHttpClient httpClient;
    private ArrayList<String> selectedFilters = new ArrayList<>();
   /**
    * Rebuilt on each successful category response. The first entry is always a synthetic "All
    * <title> Products" item with an empty pk, followed by one entry per result.
    */
   public static List<Category> categoryItems;

    /**
     * Created by ShowProductsRunnable for page 1 and reused for later pages, which are appended to
     * it rather than replacing it.
     */
    public static CartAdapter2 productAdapter;
    /**
     * Replaced on every loadPage call but only shown for page 1, so later pages load without a
     * blocking dialog. The callbacks dismiss it only when the page is 1.
     */
    static ProgressDialogHelper loadingDialog;
     RecyclerView categoryRecycler;
     /**
      * ProductsCallback replaces this with the items of the latest page only. The grid's full
      * contents accumulate in productAdapter.
      */
     List<Product> products;

     SharedPreferences prefs;
     ViewPager_Activity activity;
     GridView gridView;
     Toolbar toolbar;
     TextView sheetMessage;
     /**
      * URL of the most recent category request, built in loadSearchResults.
      */
     HttpUrl request;
     FrameLayout cartButton;
    /**
     * Taken from the "message" argument and appended to the categories URL as path segments.
     */
    public static String query = "";
    public static String title = "";

    // Infinite Scrolling
    int firstVisibleItem;
    /**
     * Checked by the scroll listener; while false, no further pages are requested.
     */
    boolean hasMorePages = true;
    /**
     * Starts from the "Page" argument and is pre-incremented before each loadPage call, so an
     * argument of 0 makes the first request page 1.
     */
    int currentPage = 0;
    /**
     * Set true by loadPage and reset by ShowProductsRunnable once the page is shown. This keeps
     * repeated scroll events from starting overlapping requests for the same page.
     */
    boolean isLoading = false;
    Request lastRequest;
    /**
     * Static so other screens can update the cart count shown on this fragment.
     */
    public static TextView cartBadge;

    /**
     * Cancelling the running animation and clearing its listener first means an earlier fade-out
     * cannot set the view GONE after it has been made visible again. Showing sets VISIBLE at once
     * and fades alpha up to 1. Hiding fades to 0 and applies the requested visibility only when
     * that animation ends.
     */
    public static void fadeAndSetVisibility(final View view, final int visibility) {
        view.animate().cancel();
        view.animate().setListener(null);
        if (visibility == View.VISIBLE) {
            view.animate().alpha(1.0f).start();
            view.setVisibility(View.VISIBLE);
        } else {
            view.animate()
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(final Animator animation) {
                            view.setVisibility(visibility);
                        }
                    })
                    .alpha(0.0f)
                    .start();
        }
    }
// On Loading Any page
    public void loadPage(int page) throws IOException {
        // A fresh helper is made per call and stored statically, so the callbacks dismiss the
        // dialog of the latest request.
        loadingDialog = new ProgressDialogHelper();
         // Set before the request is enqueued so the scroll listener does not start a second
         // request while this one is in flight.
         isLoading = true;
        if(page==1){
            loadingDialog.showProgressWithMessage(activity,"");
        }
        // Update With API URL
         HttpUrl.Builder url = HttpUrl.parse(ApiUrls.productsUrl).newBuilder();
        // For example, page 3 produces ?page=3&page_size=15. The size of 15 matches the minimum
        // item count the scroll listener requires before paging.
        url.addQueryParameter("page", page+"");
        url.addQueryParameter("page_size", "15");
       HttpUrl url1= url.build();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // Rebuilds each request with the same method and body and passes it on unchanged.
        builder.addInterceptor(chain -> {
            // Get the request from the chain.
            Request original = chain.request();

            Request.Builder requestBuilder = original.newBuilder();
            requestBuilder.method(original.method(), original.body());

            Request request = requestBuilder.build();
            return chain.proceed(request);
        });

        // Set timeout values
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);

        // A new client with 30-second connect, read and write timeouts is built for every page
        // request.
        OkHttpClient okHttpClient1 = builder.build();
        Request.Builder rb = new Request.Builder();
        rb.url(url1);
        rb.header("Accept", "application/json");
        rb.header("Content-Type", "application/json");


        Call call = okHttpClient1.newCall(rb.build());

        // Runs asynchronously. The callback receives this fragment and the page number, which
        // decide whether to dismiss the dialog and whether to create or append to the adapter.
        call.enqueue(new ProductsCallback(this,page));

     }

// On Load Search Results
    public void loadSearchResults() throws IOException {
        // This first client is overwritten below by the one built with the interceptor and
        // timeouts.
        httpClient = new OkHttpClient();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.addInterceptor(chain -> {
            // Get the request from the chain.
            Request original = chain.request();

            Request.Builder requestBuilder = original.newBuilder();
            requestBuilder.method(original.method(), original.body());
            Request request = requestBuilder.build();
            return chain.proceed(request);
        });

        // Set timeout values
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
       httpClient = builder.build();
        // Requests the first 20 categories. addPathSegments splits query on '/', so a query of
        // "a/b" adds two path segments.
        HttpUrl.Builder url = HttpUrl.parse(ApiUrls.categoriesUrl).newBuilder();
        url.addQueryParameter("page", "1");
        url.addQueryParameter("page_size", "20");
        url.addPathSegments(query);

        request=url.build();

        Request.Builder rb = new Request.Builder();
        rb.url(request);
        rb.header("Accept", "application/json");
        rb.header("Content-Type", "application/json");

        // Kept in a field so the last category request stays available after this method returns.
        lastRequest = rb.build();


        Call call = httpClient.newCall(lastRequest);
        // OkHttp calls these methods on a background thread, so every view change is posted with
        // runOnUiThread.
        call.enqueue(new Callback () {
            @Override
            public void onFailure(Call call, IOException e) {
                final String message = String.valueOf(e.getMessage());
                Log.w("failure Response", message);
                // A detached fragment has no activity to show the banner in, so the failure is
                // only logged.
                if (getActivity() == null) return;
                View view = getActivity().findViewById(android.R.id.content);

                // One specific host-resolution message is swapped for a friendlier text; every
                // other message is shown as received.
                final String text = message.equals("Unable to resolve host \"www.store.example\": No address associated with hostname") ? "Check your internet connection" : message;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Slides the shared banner up with the message. Two seconds later it
                        // slides it down, but only if it is still visible.
                        Animation slide = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(slide);
                        ViewPager_Activity.alertSubText.setText(text);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation slide = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(slide);
                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000);
                    }

                });
            }
            @Override
            public void onResponse(Call call, final Response response) throws IOException{
                // The body can be read only once, so it is kept as a string for both parsing and
                // the error sheet.
                String Message = response.body().string();
                if ((response.code() == 200) || (response.code() == 201)) {


                  // Replaced rather than cleared, so the adapter from an earlier response keeps
                  // its own list.
                  categoryItems=new ArrayList<>();
                    final String finalResponse = Message;
                    try {
                        JSONObject obj = new JSONObject(finalResponse);


                        JSONArray levelArray = obj.getJSONArray("results");
                        Category category1= new Category();
                        category1.setPk("");
                        // For example, a title of "Deals" produces "All Deals Products".
                        category1.setName("All "+title+" Products");
                        categoryItems.add(category1);
                        for (int i = 0; i < levelArray.length(); i++) {
                            JSONObject l1Object = levelArray.getJSONObject(i);
                            Category category= new Category();
                            category.setPk(l1Object.getString("pk"));
                            category.setName(l1Object.getString("name"));
                            categoryItems.add(category);
                        }


                        // The list is parsed even when the fragment is detached; it is only shown
                        // when an activity is present.
                        if (getActivity() != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {


                                    LinearLayoutManager layoutManager=new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                                    categoryRecycler.setLayoutManager(layoutManager);
                                    // The adapter receives the same selectedFilters list instance,
                                    // so selections made in the strip land in this fragment's
                                    // field.
                                    ProductListAdapter5 adapter=new ProductListAdapter5(getActivity(),categoryItems,selectedFilters);
                                    categoryRecycler.setAdapter(adapter);


                                    categoryRecycler.setHasFixedSize(true);


                                }
                            });
                        }
                    } catch (JSONException ex) {
                        // Malformed JSON is only logged; the category strip keeps its previous
                        // state.
                        Log.e("", "error in getting response get request with query string okhttp");
                    }
                }else{
                    // Any status other than 200 or 201 shows the raw response body in a bottom
                    // sheet whose apply button only dismisses it.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(getActivity());
                        mBottomSheetDialog.setContentView(R.layout.bootmsheet_dialog);
                        applyButton = mBottomSheetDialog.findViewById(R.id.apply);
                        sheetMessage = mBottomSheetDialog.findViewById(R.id.listViewBtmSheet);

                        sheetMessage.setText(Message);
                        applyButton.setOnClickListener(new View.OnClickListener() {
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
    // Makes the activity rebuild its options menu so the items handled in onOptionsItemSelected
    // apply to this fragment.
    getActivity().invalidateOptionsMenu();
    setHasOptionsMenu(true);

    }
// Create View as fragement's view inflates.
@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_gridandlinear_layout, null, false);

    // The host must be a ViewPager_Activity, since the callbacks and banners reach its members
    // through this field.
    activity=(ViewPager_Activity)getActivity();
    ListView listView = view.findViewById(R.id.lv_listm);
    categoryRecycler =  view.findViewById(R.id.category);
    categoryLabel= view.findViewById(R.id.catname);
    filterSortBar=view.findViewById(R.id.filtersort);
    menuButton=view.findViewById(R.id.img_menu);
    categoryRecycler.setVisibility(View.VISIBLE);
    ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
    categoryLabel=(TextView)view.findViewById(R.id.catname);

    titleView=(TextView)view.findViewById(R.id.titles);
    categoryRecycler =  (RecyclerView)view.findViewById(R.id.category);
    categoryRecycler.setVisibility(View.VISIBLE);
    ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
    // The arguments must carry "message", "Title" and "Page"; they set the category path, both
    // title labels and the starting page.
    query = getArguments().getString("message");
    title = getArguments().getString("Title");
    currentPage = getArguments().getInt("Page");

    categoryLabel.setText(title);
    titleView.setText(title);
    cartBadge = (TextView) view.findViewById(R.id.badges);
    prefs = getActivity().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
    // The cart count is stored as a string under "cartcount", with "0" when nothing is saved yet.
    String cartnumber = prefs.getString("cartcount", "0");
    cartBadge.setText(cartnumber);

    gridView = (GridView) view.findViewById(R.id.gr_gridView);
    prefs = getActivity().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);


    searchInput = view.findViewById(R.id.inputSearch);
    menuIcon = view.findViewById(R.id.img_menu);
    cartButton= view.findViewById(R.id.img_cart);


      sortButton = view.findViewById(R.id.sort);
            sortButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // Removes the fragment tagged "ViemMore_Fragment" and adds the sort screen on the back
            // stack, so pressing back returns to the previous state.
            SortOptionsFragment addFragment=new SortOptionsFragment();
            FragmentTransaction fr=getFragmentManager().beginTransaction();
             fr.remove(activity.getSupportFragmentManager().findFragmentByTag("ViemMore_Fragment"));
                fr.add(R.id.frame_container,addFragment,"Fragment_SortBy");
            fr.addToBackStack(null);
                fr.commit();

          }
      });

      // On Cart Button Click
    cartButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
            // A missing TOKEN reads as "0" and is treated as signed out. Signed-out users get a
            // sign-in prompt; everyone else opens the cart.
            if(prefs.getString("TOKEN", "0").equals("0")){
                AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                dialog.setTitle("Sign in required");
                dialog.setMessage("Please sign in to view the products");
                dialog.setPositiveButton("PROCEED TO SIGN IN",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent i = new Intent(activity, Login_Activity.class);
                        activity.startActivity(i);
                        // The current activity is finished, so after signing in the user does not
                        // return to this screen by pressing back.
                        activity.finish();
                    }
                });
                dialog.setNegativeButton("CANCEL",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }else{
                ShoppingCartFragment keyFragment=new ShoppingCartFragment();
                FragmentTransaction ft=activity.getSupportFragmentManager().beginTransaction();
                // Same swap as the sort button: removes the tagged fragment and adds the cart on
                // the back stack.
                ft.remove(activity.getSupportFragmentManager().findFragmentByTag("ViemMore_Fragment"));
                ft.add(R.id.frame_container,keyFragment,"ShoppingCart_fragment");
                ft.addToBackStack(null);
                ft.commit();
            }
    }});

    // menuIcon and menuButton are the same img_menu view, so the listener set later on menuButton
    // replaces this one.
    menuIcon.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            FragmentManager fm = getFragmentManager();
            // Pops only when there is a back-stack entry; otherwise it just logs.
            if (fm.getBackStackEntryCount() > 0) {
                Log.i("ViewPager_Activity", "popping backstack");
                fm.popBackStack();
            } else {
                Log.i("ViewPager_Activity", "nothing on backstack, calling super");
            }
        }
    });
    backText= (TextView) view.findViewById(R.id.backtext);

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
    // Opens the product search screen when the finger lifts. Returning false lets the EditText
    // handle the touch as usual.
    searchInput.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            ProductSearchFragment searchFragment = new ProductSearchFragment();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.remove(activity.getSupportFragmentManager().findFragmentByTag("ViemMore_Fragment"));
            ft.add(R.id.frame_container,searchFragment);
            ft.addToBackStack(null);
            ft.commit();
            }
      return false;
        }
    });
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
      }
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

          // Compares against the previous first visible position. Moving down past the top hides
          // the filter/sort bar, and returning to position 0 shows it again.
          int currentFirstVisibleItem = view.getFirstVisiblePosition();
            if (currentFirstVisibleItem > DealsFragment.this.firstVisibleItem && currentFirstVisibleItem > 0) {
              fadeAndSetVisibility(filterSortBar, View.GONE);
            }

            if (currentFirstVisibleItem < DealsFragment.this.firstVisibleItem && currentFirstVisibleItem == 0) {
              fadeAndSetVisibility(filterSortBar, View.VISIBLE);
            }

            DealsFragment.this.firstVisibleItem = currentFirstVisibleItem;

             // This uses the callback's firstVisibleItem parameter, not the field. For example,
             // first 10, visible 5 and total 15 reach the end of the list and go on to the next
             // checks.
             if (firstVisibleItem + visibleItemCount < totalItemCount) return;
              // Only page once at least a full page of items is listed
              if (totalItemCount < 15) return;
                // Check if we just made a request
                if (isLoading) return;
                // The checks run in order: the end must be reached, at least 15 items must be
                // listed, no request may be in flight, and more pages must remain.
                if (!hasMorePages) return; // No more items
              // The page number is advanced before the request. A failed page is not retried by
              // scrolling, because the next trigger asks for the page after it.
              try {
                //LoadPage for correct page
                  loadPage(++currentPage);
                  // On Error
              } catch (IOException e) {
                  Log.e("", "error in getting response get request with query string okhttp");
              }
           }
         });

     //LoadPage For First Page
      if (!isLoading) {
          // Loads the first page as soon as the view is built, unless a request is already
          // running.
          try {
              //LoadPage for correct page
              loadPage(++currentPage);
          } catch (IOException e) {
              Log.e("", "error in getting response get request with query string okhttp");
          }
      }
      // On Menu Bar Click
      menuButton.setOnClickListener(new View.OnClickListener(){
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

    // The view is inflated without a parent and returned, so the fragment manager attaches it to
    // the container.
    return view;

}
// On Back Click
@Override
public boolean onOptionsItemSelected(MenuItem item) {
    // Home pops the back stack and reports the item as handled. The sort item replaces the
    // container's contents with the sort screen on the back stack.
    switch (item.getItemId()) {
        case android.R.id.home:
            FragmentManager fm = getFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                Log.i("ViewPager_Activity", "popping backstack");
                fm.popBackStack();
            } else {
                Log.i("ViewPager_Activity", "nothing on backstack, calling super");
            }
            return true;
        case R.id.action_sort:
            SortOptionsFragment sortFragment=new SortOptionsFragment();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.frame_container,sortFragment);
            ft.addToBackStack(null);
            ft.commit();
        default:
            break;
    }
    // Returning false lets the activity or other fragments handle the item too.
    return false;
}
 }
