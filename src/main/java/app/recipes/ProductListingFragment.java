/*
 * Shows a scrolling list of products for one category, seasonal offer or special offer, fetched
 * page by page from the product API with 15 items per page. onCreateView reads the title, slug,
 * starting page and offer slug from the arguments, wires the toolbar, cart, search and filter
 * controls, and requests the first page; a scroll listener requests each further page.
 * loadProducts builds the query from this fragment's fields and from brand and sort selections
 * held statically in ViewPager_Activity, then enqueues a call whose ProductResponseCallback parses
 * the reply and updates the list on the UI thread. The static filterOpen flag is set when a
 * request starts and cleared once its page is shown, so scrolling does not start another request
 * while one is pending; hasNextPage, set from each reply, stops paging at the last page.
 */
package app.recipes;

import JavaClasses.ApiUrls;
import JavaClasses.ScrollEdgeCheck;
import JavaClasses.ScrollingLinearLayoutManager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cart.BrandItemAdapter;
import app.cart.ProductAdapter4;
import models.Product;

import com.soltelio.choithramsnew.Login_Activity;
import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;
import com.facebook.shimmer.ShimmerFrameLayout;

import androidx.core.view.ViewCompat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class ProductListingFragment extends Fragment implements ScrollEdgeCheck {
    /**
     * Static so UpdateProductsRunnable can attach the layout manager and adapter to it; each new
     * listing instance replaces it with its own view.
     */
    public static RecyclerView productRecycler;
    /**
     * Replaced by ProductResponseCallback with a new list holding only the latest page, which
     * UpdateProductsRunnable then hands to the adapter.
     */
    List<Product> products;
    LinearLayout sortLayout;
    /**
     * Static and overwritten by every new instance from its "Title" argument;
     * UpdateProductsRunnable rebuilds the title from it, and the filter dialog's apply passes it
     * on.
     */
    public static String pageTitle = "";
    /**
     * Static and overwritten from the "Slug" argument; the values "seasonal" and "special" pick
     * their own query in loadProducts and make ProductResponseCallback collect brand facets.
     */
    public static String slug = "";
    TextView titleText;
    public static FrameLayout cartLayout;
    TextView backText;
    ViewPager_Activity activity;
    SharedPreferences prefs;
    /**
     * Cleared by UpdateProductsRunnable after each page is displayed.
     */
    boolean loading;
    // true while a page request is in flight
    public static boolean filterOpen;
    public static int pageSize;
    /**
     * Placeholder shimmer, started by loadProducts for page 1 and stopped by whichever runnable
     * handles the outcome of that page.
     */
    ShimmerFrameLayout shimmerView;
    ConstraintLayout contentLayout;
    /**
     * Number of the last page requested. It starts at the "Page" argument and is incremented
     * before each request, so a "Page" of 0 makes the first request page 1; it is not decremented
     * when a request fails.
     */
    int currentPage = 0;
    public static TextView badgeText;
    /**
     * URL built by the most recent loadProducts call; each call overwrites it before creating its
     * request.
     */
    HttpUrl request;
    ArrayList<String> selectdBrandid = new ArrayList<>();
    ArrayList<String> sorted = new ArrayList<>();
    /**
     * From the "message" argument; sent as dynamic_offer_slug only when the slug is neither
     * "seasonal" nor "special", and handed on by the filter dialog's apply.
     */
    String offerSlug = "";
    /**
     * Set by ProductResponseCallback from each reply's "next" field; once a reply's "next" is the
     * empty string, the scroll listener requests no more pages.
     */
    boolean hasNextPage = true;
    /**
     * Created in onCreateView but set on productRecycler only by UpdateProductsRunnable when page
     * 1 arrives; the scroll listener reads the first visible position from it.
     */
    ScrollingLinearLayoutManager layoutManager;
    /**
     * Static adapter created by UpdateProductsRunnable when page 1 arrives; every later page is
     * appended to this same adapter.
     */
    public static ProductAdapter4 productAdapter;
    TextView categoryName;
    /**
     * Filter and sort bar, faded out when the list is scrolled away from its first item and faded
     * back in at the top.
     */
    public static FrameLayout filterSortLayout;
    /**
     * The "count" string from the latest successful reply, shown in brackets after the title.
     */
    public static String totalCount;

    RecyclerView categoryRecycler;

    ImageView iconView;
    ImageView menuIcon;


    /**
     * Fades view in or out through its property animator. Any running animation is cancelled and
     * its listener removed before the new one starts, so an earlier fade-out's listener does not
     * fire after this call returns. Showing sets the visibility at once and animates alpha to 1.
     * Hiding animates alpha to 0 and sets the target visibility only when that animation ends, so
     * the view keeps its place until then.
     */
    public static void animateVisibility(final View view, int toVisibility) {
        view.animate().cancel();
        view.animate().setListener(null);
        if (toVisibility == View.VISIBLE) {
            view.animate().alpha(1.0f).start();
            view.setVisibility(toVisibility);
        } else {
            view.animate().setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(toVisibility);
                }
            }).alpha(0f).start();
        }
    }
    /**
     * Hides the soft keyboard using the window token of the activity's focused view; when no view
     * has focus there is no token and nothing is hidden.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        if (view != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }


    /**
     * Full-screen dialog listing brand facets from the shared ViewPager_Activity.cartItems. It is
     * shown through the listing's child fragment manager, which lets apply reach the listing
     * through getParentFragment(). Back closes it; apply closes it and replaces the listing with a
     * fresh instance that starts from page 1.
     */
    public static class FilterDialogFragment extends DialogFragment implements ScrollEdgeCheck {
        BrandItemAdapter filterAdapter;
        RecyclerView filterList;
        ViewPager_Activity activity;
        Button applyButton;
        LinearLayout sortByLayout;
        ImageView backIcon;
        Dialog dialog;

        /**
         * Clears the static filterOpen flag, which re-enables page loading on scroll, and
         * dismisses the dialog if onStart has already captured it; it always reports true.
         */
        @Override
        public boolean isAtEdge() {
            filterOpen = false;
            if(dialog!=null) {
                dialog.dismiss();
            }
            return true;
        }
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflated without a parent, so the dialog's size comes from the window layout set in
            // onStart.
            View view = getActivity().getLayoutInflater().inflate(R.layout.filterby, null, false);
            activity = (ViewPager_Activity) getActivity();
            applyButton = view.findViewById(R.id.btn_apply);
            filterList = view.findViewById(R.id.listm);
            activity = (ViewPager_Activity) getActivity();

            // The adapter works directly on the shared cartItems list. ProductResponseCallback
            // fills that list with brand facets only for special and seasonal listings, and only
            // while it is empty; for other listings the dialog shows whatever the list already
            // holds.
            filterAdapter = new BrandItemAdapter(ViewPager_Activity.cartItems, activity, activity);
            filterList.setAdapter(filterAdapter);
            filterList.setLayoutManager(new LinearLayoutManager(activity,LinearLayoutManager.VERTICAL,false));
            sortByLayout = (LinearLayout)view.findViewById(R.id.sortby);
            backIcon = view.findViewById(R.id.img_back);

            backIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isAtEdge();
                }
            });

            sortByLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            // Apply restarts the listing as a new fragment with "Page" 0, so the first request is
            // page 1. It keeps the current static title and slug, and the listing's own "message"
            // (the dynamic offer's slug).
            applyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(dialog!=null) {
                        dialog.dismiss();
                    }

                    Bundle args = new Bundle();
                    // The cast holds because the dialog was shown with the listing's child
                    // fragment manager, so its parent is the listing that opened it.
                    args.putString("message", ((ProductListingFragment) getParentFragment()).offerSlug);
                    args.putString("Title", pageTitle);
                    args.putString("Slug", slug);
                    args.putInt("Page", 0);
                    Fragment fragment = new ProductListingFragment();
                    FragmentTransaction fragmentTransaction =
                            ((AppCompatActivity) view.getContext()).getSupportFragmentManager().beginTransaction();
                    // Replacing with the same tag keeps the "ProductListingFragment" lookups in
                    // the cart and search handlers pointing at the new instance.
                    fragmentTransaction.replace(R.id.frame_container, fragment, "ProductListingFragment");
                    fragmentTransaction.commit();
                    // commit() only schedules the transaction, so these arguments are set before
                    // the new fragment's onCreateView reads them.
                    fragment.setArguments(args);

                }
            });
            return view;
        }

        @Override
        public void onStart() {
            super.onStart();
            // Captured here so isAtEdge and apply can dismiss it. getDialog() is null when the
            // fragment is not shown as a dialog, and both handlers then skip the dismissal.
            dialog = getDialog();
            if (dialog != null)
            {

                dialog.getWindow().setBackgroundDrawableResource(android.R.color.white);
                // Sizing the window to match its parent in both directions makes the dialog cover
                // the screen.
                dialog.getWindow().setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);

            }
        }
    }
    /**
     * Clears filterOpen and, if the back stack has an entry, pops it at once; with an empty back
     * stack it only logs. It always returns true. The back text and menu icon click handlers
     * repeat the same steps.
     */
    @Override
    public boolean isAtEdge() {

        filterOpen = false;
        FragmentManager fm = this.getFragmentManager();
        if ( fm.getBackStackEntryCount() > 0 ){
            Log.i("ViewPager_Activity", "popping backstack");
            fm.popBackStackImmediate();
        } else {
            Log.i("ViewPager_Activity", "nothing on backstack, calling super");
        }
        return true;
    }
    /**
     * Requires arguments holding "Title", "Slug", "Page" and "message"; getArguments() must not be
     * null. Ends by requesting the first page.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent; the returned view becomes the fragment's root in its
        // container.
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_gridandlinear_layout, null, false);

        shimmerView = (ShimmerFrameLayout) view.findViewById(R.id.shimmer_view_container);
        contentLayout = (ConstraintLayout)view.findViewById(R.id.constraintlayout);
        activity = (ViewPager_Activity) getActivity();
        RelativeLayout titlesRelative = (RelativeLayout) view.findViewById(R.id.relt);
        categoryName = (TextView) view.findViewById(R.id.catname);

        titleText = (TextView) view.findViewById(R.id.titles);
        filterSortLayout = (FrameLayout)view.findViewById(R.id.filtersort);


        // MyPrefsFile holds the cart count shown on the badge and the sign-in TOKEN, which the
        // code treats as absent when it reads "0".
        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

        categoryRecycler = (RecyclerView) view.findViewById(R.id.category);
        categoryRecycler.setVisibility(View.GONE);

        // Fades the activity's shared bottom navigation in, since this screen always shows it.
        animateVisibility(ViewPager_Activity.bottomNavigation, View.VISIBLE);
        activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        badgeText = (TextView) view.findViewById(R.id.badges);
        // Badge text is the stored cart count, or "0" when none is stored.
        badgeText.setText(prefs.getString("cartcount","0"));

        // The static title and slug are overwritten here, so they always describe the most
        // recently created listing.
        pageTitle = getArguments().getString("Title");
        slug = getArguments().getString("Slug");
        // With 0, the pre-increment below makes the first request page 1, the only page number
        // that shows the placeholder and builds a new adapter.
        currentPage = getArguments().getInt("Page");
        offerSlug = getArguments().getString("message");

        categoryName.setText(pageTitle);
        titleText.setText(pageTitle);


        iconView = (ImageView) view.findViewById(R.id.img_icon);
        menuIcon = (ImageView) view.findViewById(R.id.img_menu);
        cartLayout = (FrameLayout)view.findViewById(R.id.img_cart);
        sortLayout = (LinearLayout)view.findViewById(R.id.sort);
        sortLayout.setVisibility(View.VISIBLE);
        backText = (TextView) view.findViewById(R.id.backtext) ;
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterOpen = false;
                FragmentManager fm = getFragmentManager();
                if ( fm.getBackStackEntryCount() > 0 ){
                    Log.i("ViewPager_Activity", "popping backstack");
                    fm.popBackStackImmediate();
                } else {
                    Log.i("ViewPager_Activity", "nothing on backstack, calling super");
                }
            }
        });
        sortLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            FilterDialogFragment filterDailog = new FilterDialogFragment();
            filterDailog.show(getChildFragmentManager(),"FilterByDailog");
            }
        });


        cartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                // A missing TOKEN reads as "0", so signed-out users get a sign-in prompt instead
                // of the cart.
                if (prefs.getString("TOKEN","0").equals("0")){
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Sign in required");
                    builder.setMessage("Please sign in to view the products");
                    builder.setPositiveButton("PROCEED TO SIGN IN", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Proceeding opens the login screen and finishes this activity.
                            Intent in = new Intent(activity, Login_Activity.class);
                            activity.startActivity(in);
                            activity.finish();
                        }
                    });
                    builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();

                }
                else{
                    ShoppingCartFragment fragment = new ShoppingCartFragment();
                    FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                    // The fragment tagged "ProductListingFragment" is removed and the cart is
                    // added in one transaction; because it goes on the back stack, a pop reverses
                    // both steps and brings the listing back.
                    fragmentTransaction.remove(activity.getSupportFragmentManager().findFragmentByTag("ProductListingFragment"));
                    fragmentTransaction.add(R.id.frame_container, fragment, "ShoppingCart_fragment");
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            }
        });

        productRecycler = (RecyclerView) view.findViewById(R.id.recycler);
        productRecycler.setNestedScrollingEnabled(false);
        productRecycler.setItemViewCacheSize(10);
        productRecycler.setDrawingCacheEnabled(true);
        productRecycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // Fixed size is switched off again by UpdateProductsRunnable when the first page's adapter
        // is attached, since later pages grow the list.
        productRecycler.setHasFixedSize(true);
        ViewCompat.setNestedScrollingEnabled(productRecycler, false);
        // Attached to the recycler only by UpdateProductsRunnable, when page 1 arrives.
        layoutManager = new ScrollingLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false,1000);


        // Runs on every scroll callback. Any first visible position other than 0 hides the filter
        // bar. If no request is pending and more pages exist, it also requests the next page, so
        // loading starts as soon as the top item leaves view rather than near the bottom. Example:
        // with page 1 shown and filterOpen cleared, scrolling down requests page 2. Further scroll
        // events see filterOpen set by loadProducts and do nothing until page 2 is displayed.
        productRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
              @Override
              public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                  super.onScrolled(recyclerView, dx, dy);
                  int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                  if (pastVisiblesItems != 0) {
                      animateVisibility(filterSortLayout,View.GONE);

                      // load the next page while scrolled away from the top
                      if (!filterOpen){
                          if (hasNextPage) {
                              try{
                                  // currentPage is incremented before the call and kept even if
                                  // the request fails, so the next attempt asks for the following
                                  // page.
                                  loadProducts(++currentPage);
                              }
                              catch (IOException e){
                                  Log.e("","error in getting response get request with query string okhttp");
                              }
                          }

                      }
                  }else{

                      // Back at the first item, the filter and sort bar fades in again.
                      animateVisibility(filterSortLayout,View.VISIBLE);

                  }
                  }


            });


        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search replaces the listing the same way as the cart: the tagged listing is
                // removed and the search screen is added on the back stack.
                ProductSearchFragment searchfrag = new ProductSearchFragment();
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.remove(activity.getSupportFragmentManager().findFragmentByTag("ProductListingFragment"));
                fragmentTransaction.add(R.id.frame_container, searchfrag);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });


        menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                filterOpen = false;
                FragmentManager fm = getFragmentManager();
                if ( fm.getBackStackEntryCount() > 0 ){
                    Log.i("ViewPager_Activity", "popping backstack");
                    fm.popBackStackImmediate();
                } else {
                    Log.i("ViewPager_Activity", "nothing on backstack, calling super");
                }

            }
        });



            // filterOpen is static, so a request still marked in flight by an earlier instance
            // is not allowed to hold back this listing's first load.
            filterOpen = false;
            if (!filterOpen){
                try{
                    // First request of this instance; with a "Page" argument of 0 this is page 1,
                    // which starts the shimmer and later builds the list's adapter.
                    loadProducts(++currentPage);
                }
                catch (IOException e){
                    Log.e("","error in getting response get request with query string okhttp");
                }
            }


        return view;
    }




    /**
     * Starts one page request and returns at once; ProductResponseCallback handles the reply on
     * OkHttp's worker thread. filterOpen is set first, so the scroll listener makes no second
     * request in the meantime. There are six URL variants: with or without a brand filter, for a
     * seasonal, special or other slug. Example: slug "special", selected brands A and B, and page
     * 2 give offer_type=normal, page=2, brand=A,B, sort_by with the first sort option, and
     * page_size=15. Every variant reads ViewPager_Activity.sortOptions.get(0), so that list must
     * not be empty.
     */
    public void loadProducts(int page) throws IOException {
        filterOpen = true;
            // Without braces, only the placeholder runnable below depends on page being 1.
            if (page==1)
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    contentLayout.setVisibility(View.VISIBLE);
                    shimmerView.startShimmer();
                }
            });

            if (ViewPager_Activity.selectedBrands.size()>0) {

                // The selected brands become one comma-separated value, such as "A,B" for A and B.
                String listselectbrand = TextUtils.join(",", ViewPager_Activity.selectedBrands); //selected brands built

                // The seasonal listing asks for offer_type=seasonal and does not send the dynamic
                // offer slug.
                if (slug.equals("seasonal")) {
                    HttpUrl.Builder urlBuilder = HttpUrl.parse(ApiUrls.productUrl).newBuilder();
                    urlBuilder.addQueryParameter("offer_type", "seasonal");
                    urlBuilder.addQueryParameter("page", page + "");
                    urlBuilder.addQueryParameter("brand",listselectbrand);
                    urlBuilder.addQueryParameter("sort_by", ViewPager_Activity.sortOptions.get(0).toString());
                    urlBuilder.addQueryParameter("page_size", "15");

                    request = urlBuilder.build();
                }
                else if (slug.equals("special")){

                    // The special listing asks for offer_type=normal, without a dynamic offer
                    // slug.
                    HttpUrl.Builder urlBuilder = HttpUrl.parse(ApiUrls.productUrl).newBuilder();
                    urlBuilder.addQueryParameter("offer_type","normal");
                    urlBuilder.addQueryParameter("page",page+"");
                    urlBuilder.addQueryParameter("brand",listselectbrand);
                    urlBuilder.addQueryParameter("sort_by", ViewPager_Activity.sortOptions.get(0).toString());
                    urlBuilder.addQueryParameter("page_size", "15");

                    request= urlBuilder.build();

                }//special products



                else{

                    // Any other slug is filtered by the dynamic offer slug from the "message"
                    // argument instead of by an offer type.
                    HttpUrl.Builder urlBuilder = HttpUrl.parse(ApiUrls.productUrl).newBuilder();
                    urlBuilder.addQueryParameter("page",page+"");
                    urlBuilder.addQueryParameter("brand",listselectbrand);
                    urlBuilder.addQueryParameter("dynamic_offer_slug",offerSlug);
                    urlBuilder.addQueryParameter("sort_by", ViewPager_Activity.sortOptions.get(0).toString());
                    urlBuilder.addQueryParameter("page_size", "15");


                    request= urlBuilder.build();

                }//not seasonal and not special


            }
            else{
                // The same three variants as above, without the brand parameter.
                if (slug.equals("seasonal")) {
                    HttpUrl.Builder urlBuilder = HttpUrl.parse(ApiUrls.productUrl).newBuilder();
                    urlBuilder.addQueryParameter("offer_type", "seasonal");
                    urlBuilder.addQueryParameter("page", page + "");
                    urlBuilder.addQueryParameter("sort_by", ViewPager_Activity.sortOptions.get(0).toString());
                    urlBuilder.addQueryParameter("page_size", "15");

                    request = urlBuilder.build();
                }
                else if (slug.equals("special")){

                    HttpUrl.Builder urlBuilder = HttpUrl.parse(ApiUrls.productUrl).newBuilder();
                    urlBuilder.addQueryParameter("offer_type","normal");
                    urlBuilder.addQueryParameter("page",page+"");
                    urlBuilder.addQueryParameter("sort_by", ViewPager_Activity.sortOptions.get(0).toString());
                    urlBuilder.addQueryParameter("page_size", "15");

                    request= urlBuilder.build();

                }//special products



                else{

                    HttpUrl.Builder urlBuilder = HttpUrl.parse(ApiUrls.productUrl).newBuilder();
                    urlBuilder.addQueryParameter("page",page+"");
                    urlBuilder.addQueryParameter("dynamic_offer_slug",offerSlug);
                    urlBuilder.addQueryParameter("sort_by", ViewPager_Activity.sortOptions.get(0).toString());
                    urlBuilder.addQueryParameter("page_size", "15");


                    request= urlBuilder.build();

                }//not seasonal and not special
            }

            // A new client is built for every page request.
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            // The interceptor reads TOKEN when the request is sent, not when it is built. It adds
            // an Authorization header of "Token " followed by the token unless the stored value is
            // "0".
            httpClient.addInterceptor(chain -> {
                Request originalRequest = chain.request();
                Request.Builder builder = originalRequest.newBuilder();
                builder.method(originalRequest.method(), originalRequest.body());
                prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                if (!prefs.getString("TOKEN","0").equals("0")){
                    builder.header("Authorization", "Token " + prefs.getString("TOKEN","0"));
                }
                return chain.proceed(builder.build());
            })
                    .build();
            // The client from the build() that ends the interceptor statement is not kept; the
            // builder itself, with these 30-second connect, read and write timeouts added,
            // produces the client used below.
            httpClient.connectTimeout(30, TimeUnit.SECONDS);
            httpClient.readTimeout(30, TimeUnit.SECONDS);
            httpClient.writeTimeout(30, TimeUnit.SECONDS);
            OkHttpClient client = httpClient.build();
            Request.Builder requestIs = new Request.Builder();
            requestIs.url(request);
            // No method is set on this builder, so the request is sent as a GET.
            requestIs.header("Accept", "application/json");
            requestIs.header("Content-Type", "application/json");

            Request fall = requestIs.build();
            Call call = client.newCall(fall);
            // The callback keeps this fragment and the page number, which decide whether the reply
            // replaces or extends the list.
            call.enqueue(new ProductResponseCallback(this,page));

    }


    /**
     * When the fragment is shown again after being hidden, it fades the bottom navigation back in
     * and hides the keyboard; hiding the fragment changes nothing here.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            animateVisibility(ViewPager_Activity.bottomNavigation, View.VISIBLE);
            hideKeyboard(activity);
        }
    }
}
