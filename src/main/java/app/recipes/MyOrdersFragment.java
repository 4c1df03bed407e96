/*
 * Shows the signed-in user's orders page by page. onCreateView finds the views and loads page 1,
 * and a scroll listener asks for the next page whenever the scroll view reaches its bottom.
 * loadOrders sends an authorised OkHttp request and hands the reply to OrderListCallback, which
 * parses it on a background thread and posts UpdateOrdersRunnable, HideProgressRunnable or
 * OrdersShowErrorRunnable back to the UI thread. Those runnables write straight into this
 * fragment's package-private fields (orders, uniqueOrders, hasMoreOrders, isLoading, orderId,
 * adapter). isLoading stays true from the request until the update runnable clears it, so only one
 * page is fetched at a time.
 */
package app.recipes;

import JavaClasses.ApiUrls;
import JavaClasses.ScrollEdgeCheck;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import app.cart.OrderAdapter;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;
import com.facebook.shimmer.ShimmerFrameLayout;

import models.Order;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class MyOrdersFragment extends Fragment implements ScrollEdgeCheck {
    ViewPager_Activity activity;
    TextView orderIdText, dateText, priceText, statusText;
    CardView firstCard;
    ImageView backButton,statusIcon;
    LinearLayout secondCard, thirdCard, emptyView;
    String orderId;
    TextView backText;
    Button exploreButton;
    /**
     * Replaced with a fresh list by OrderListCallback for every successful response, so it only
     * ever holds the latest page.
     */
    List<Order> orders;
    List<Order> uniqueOrders;
    /**
     * Set from the response's "next" field; the scroll listener stops asking for pages once it is
     * false.
     */
    boolean hasMoreOrders = true;
    /**
     * Guard against overlapping requests: set in loadOrders and cleared at the end of
     * UpdateOrdersRunnable.run.
     */
    boolean isLoading = false;
    ConstraintLayout constraintLayout;
    /**
     * Page number of the last request; onCreateView sets it to 1 and the scroll listener adds one
     * per further page.
     */
    int currentPage = 0;
    boolean isRefreshing;
    SharedPreferences prefs;
    RecyclerView ordersList;
    OrderAdapter adapter;
    ScrollView scrollView;
    ProgressBar progressBar;
    ShimmerFrameLayout shimmerView;

    /**
     * Parses the text with the year-first pattern and formats it with the day-first pattern, so
     * the three dash-separated fields come back in reverse order. A null input or a parse failure
     * gives an empty string.
     */
    public static String formatDate(String st) {
        SimpleDateFormat desiredDateFormat  = new SimpleDateFormat("dd-mm-yyyy");
        SimpleDateFormat actualDateFormat = new SimpleDateFormat("yyyy-mm-dd");
        String desiredDate = "";

        if (st != null) {
            try {
                desiredDate = desiredDateFormat.format(actualDateFormat.parse(st));
            } catch (ParseException e) {
            }
        }

        return desiredDate;
    }

    /**
     * Drops the last three characters of strings longer than seven, e.g. "10:30:00" (8 chars)
     * becomes "10:30"; a string of seven or fewer characters gives an empty string.
     */
    static String trimSeconds(String st) {
        String str = "";
        if (st.length() > 7)
            str = st.substring(0, st.length() - 3);
        return str;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().invalidateOptionsMenu();

        setHasOptionsMenu(true);

    }

    @Override
    public boolean isAtEdge() {

        FragmentManager fm = getFragmentManager();
        int count = fm.getBackStackEntryCount();

        if (count > 0) {
            Log.i("ViewPager_Activity", "popping backstack");
            fm.popBackStack();
        } else {
            Log.i("ViewPager_Activity", "nothing on backstack, calling super");

        }
        return true;
    }


    /**
     * Page 1 shows the shimmer placeholder, which HideProgressRunnable or UpdateOrdersRunnable
     * hides later. The request asks for five orders per page and runs asynchronously, so this
     * returns before any data arrives.
     */
    public void loadOrders(final int page) throws IOException {
        if (page == 1) {
            constraintLayout.setVisibility(View.VISIBLE);
            shimmerView.startShimmer();

        }
        this.isLoading = true;
        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        HttpUrl.Builder urlBuilder1 = HttpUrl.get(ApiUrls.ORDERS_URL).newBuilder();
        urlBuilder1.addQueryParameter("page", page + "");
        urlBuilder1.addQueryParameter("page_size", "5");
        HttpUrl url1 = urlBuilder1.build();

        OkHttpClient client = new OkHttpClient();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // The interceptor reads the token at send time and adds it to every request from this
        // client as "Token <value>", falling back to "0" when no token is stored.
        builder.addInterceptor(chain -> {
            Request orginalRequest = chain.request();
            Request.Builder builder1 = orginalRequest.newBuilder();
            builder1.method(orginalRequest.method(), orginalRequest.body());
            builder1.header("Authorization", "Token " + prefs.getString("TOKEN", "0"));
            Request newRequest = builder1.build();
            return chain.proceed(newRequest);
        });

        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        client = builder.build();

        MediaType.parse("application/json; charset=utf-8");

        Request.Builder builder1 = new Request.Builder();
        builder1.url(url1);
        builder1.header("Accept", "application/json");
        builder1.header("Content-Type", "application/json");
        Request request = builder1.build();

        Call call = client.newCall(request);
        // The callback keeps the page number, so its runnables know whether to rebuild the list
        // (page 1) or append to it.
        call.enqueue(new OrderListCallback(this, page));

    }

    /**
     * Checks the Wi-Fi network first, then mobile, then whatever network is active, and returns
     * true as soon as any of them reports connected.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_myorders, null, false);
        activity = (ViewPager_Activity) getActivity();
        orderIdText = v.findViewById(R.id.orderid);
        dateText = v.findViewById(R.id.date);
        priceText = v.findViewById(R.id.price);
        firstCard = v.findViewById(R.id.first);
        secondCard = v.findViewById(R.id.second);
        thirdCard = v.findViewById(R.id.third);
        statusText = v.findViewById(R.id.status);
        statusIcon = v.findViewById(R.id.info);

        scrollView = v.findViewById(R.id.scroll);
        emptyView = v.findViewById(R.id.empty);
        progressBar = v.findViewById(R.id.progressBar);
        exploreButton = v.findViewById(R.id.exploreproducts);
        ordersList = v.findViewById(R.id.listorders);
        shimmerView = v.findViewById(R.id.shimmer_view_container);
        constraintLayout = v.findViewById(R.id.constraintlayout);
        // With a connection, page 1 is requested unless a load is already running; without one,
        // the shared alert bar slides up with a message and slides away after 2000 ms if it is
        // still visible.
        if (isNetworkAvailable()) {
            if (!isLoading)
                try {
                    // Resets the page count so that rebuilding the view always starts again from
                    // page 1.
                    currentPage = 0;
                    currentPage++;
                    loadOrders(currentPage);
                } catch (IOException e) {
                    Log.e("", "error in getting response get request with query string okhttp");
                }
        } else {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                    ViewPager_Activity.alertLayout.startAnimation(slideUp);
                    ViewPager_Activity.alertSubText.setText("No internet connection");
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


        backButton = v.findViewById(R.id.img_back);
        // orderId is filled in by UpdateOrdersRunnable for the first placed or pending order; the
        // tapped card opens that order in CurrentOrderFragment on the back stack.
        firstCard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Bundle args = new Bundle();
                args.putString("ID", orderId);
                Fragment fragment = new CurrentOrderFragment();
                fragment.setArguments(args);
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.frame_container,
                        fragment, "CurrentOrdersFragment");
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        exploreButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Fragment fragment = new ProductGridFragment();
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.frame_container,
                        fragment, "GridViewListView_Fragment");
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FragmentManager fm = getFragmentManager();
                int count = fm.getBackStackEntryCount();

                if (count > 0) {
                    Log.i("MainActivity", "popping backstack");
                    fm.popBackStack();
                } else {
                    Log.i("MainActivity", "nothing on backstack, calling super");

                }
            }
        });

        backText = v.findViewById(R.id.backtext);
        backText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FragmentManager fm = getFragmentManager();
                int count = fm.getBackStackEntryCount();

                if (count > 0) {
                    Log.i("ViewPager_Activity", "popping backstack");
                    fm.popBackStack();
                } else {
                    Log.i("ViewPager_Activity", "nothing on backstack, calling super");

                }
            }
        });
        // Fires on every scroll change, so the isLoading check stops repeated bottom-edge events
        // from sending duplicate requests.
        scrollView.getViewTreeObserver().

                addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {

                        // Bottom test: the content's bottom edge is at or above the visible
                        // bottom. For example, content bottom 1500, view height 800 and scrollY
                        // 700 gives 1500 <= 1500, so the next page loads.
                        if ((scrollView.getChildAt(0).getBottom() <= (scrollView.getHeight() + scrollView.getScrollY()))) {
                            //scroll view is at bottom
                            if (!isLoading && hasMoreOrders) {
                                try {
                                    progressBar.setVisibility(View.VISIBLE);
                                    currentPage++;
                                    loadOrders(currentPage);
                                } catch (IOException e) {
                                    Log.e("", "error in getting response get request with query string okhttp");
                                }
                            }
                        }
                    }
                });
        return v;
    }

    /**
     * Keeps the first order for each number, compared case-insensitively, and preserves the input
     * order. For example, numbers "A1", "a1", "B2" give "A1", "B2". It only removes duplicates
     * within the list it is given.
     */
    public List<Order> removeDuplicates(List<Order> l) {
        Set s = new TreeSet(new Comparator() {

            public int compare(Object o1, Object o2) {
                Order order1 = (Order) o1;
                Order order2 = (Order) o2;
                return order1.getNumber().compareToIgnoreCase(order2.getNumber());
            }
        });
        List<Order> result = new ArrayList<>();
        for (Order order : l) {
            if (s.add(order)) {
                result.add(order);
            }
        }
        return result;
    }
}
