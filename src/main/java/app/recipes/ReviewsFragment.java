/*
 * Shows a product's average rating as one of six star images and loads the product's reviews from
 * the server into a RecyclerView. The fragment arguments supply "PK", the product key used in the
 * request path and passed on to ReviewFragment, and "ratings", the average shown as text.
 * onCreateView binds the views and picks the star, then calls loadReviews only when
 * isNetworkAvailable reports a connection. loadReviews runs an OkHttp request asynchronously and
 * switches to the UI thread to fill the list. Request failures and missing connectivity appear in
 * the host activity's static alert banner, which hides itself after two seconds.
 */
package app.recipes;

import JavaClasses.ApiUrls;
import JavaClasses.ProgressDialogHelper;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cart.ReviewAdapter;
import models.Review;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.button.MaterialButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReviewsFragment extends Fragment implements ScrollEdgeCheck{

    ViewPager_Activity activity;

    MaterialButton sendButton;
    TextView ratingsText, basedOnText;
    ImageView starEmpty, starOne, starTwo, starThree, starFour, starFive;
    ReviewAdapter adapter;
    RecyclerView recyclerView;
    LinearLayout contentLayout;
    /**
     * Replaced with a fresh list on each successful response, then handed to a new ReviewAdapter.
     */
    List<Review> reviews;
    SharedPreferences prefs;
    ImageView menuButton;
    /**
     * Created anew on each loadReviews call. It is dismissed on a 200 or 201 response before
     * parsing begins, on any other status, and in onFailure.
     */
    ProgressDialogHelper progressDialog;
    @Override
    public boolean isAtEdge() {
        menuButton.performClick();
        return true;
    }
    /**
     * Builds an authenticated GET request for this product's reviews and enqueues it. The method
     * returns at once; the list and the banner are updated later from the callbacks.
     */
    public void loadReviews() throws IOException {
        progressDialog = new ProgressDialogHelper();
        progressDialog.showProgressWithMessage(activity, "");
        // Read before the request is built because the interceptor reads TOKEN from it when the
        // request is sent; a missing token yields the header value "Token 0".
        prefs =  activity.getSharedPreferences("MyPrefsFile",
                ViewPager_Activity.MODE_PRIVATE);


        HttpUrl.Builder urlBuilder
                = HttpUrl.parse(ApiUrls.PRODUCTS_URL).newBuilder();
        // addPathSegments splits on the slash, so a PK of "42" appends two segments and the path
        // ends in "42/reviews". A missing "PK" argument, or absent arguments, makes this line
        // throw.
        urlBuilder.addPathSegments(getArguments().getString("PK")+"/reviews");
        HttpUrl url = urlBuilder.build();
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // Adds an Authorization header to every request sent through this client. Rebuilding with
        // the same method and body leaves the rest of the request unchanged.
        clientBuilder.addInterceptor(chain -> {
            Request originalRequest = chain.request();
            Request.Builder builder = originalRequest.newBuilder();
            builder.method(originalRequest.method(), originalRequest.body());
            builder.addHeader("Authorization", "Token "+prefs.getString("TOKEN", "0"));
            Request newRequest = builder.build();
            return chain.proceed(newRequest);
        });
        // Connect, write and read each time out after 30 seconds, and a timeout ends in onFailure.
        clientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(30, TimeUnit.SECONDS);
        clientBuilder.readTimeout(30, TimeUnit.SECONDS);
        OkHttpClient client = clientBuilder.build();
        final MediaType JSON  = MediaType.parse("application/json; charset=utf-8");
        Request.Builder build = new Request.Builder();
        build.url(url);
        build.addHeader("Accept", "application/json");
        build.addHeader("Content-Type", "application/json");
        Request request = build.build();
        // enqueue runs the call on an OkHttp background thread, so every view change below is
        // wrapped in runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonData = null;
                try {
                    // The body is read before the status check, so it is consumed whatever the
                    // response code.
                    jsonData = response.body().string();
                    // Only 200 and 201 are parsed. Any other status just closes the progress
                    // dialog and leaves the content hidden.
                    if (response.code()== 200 || response.code()== 201) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.getDialog().dismiss();
                            }
                        });
                        // Expects an object with a "results" array whose entries have
                        // user.first_name, user.last_name, score, title and body. A missing key
                        // throws JSONException, which is only logged, so the list stays unfilled.
                        // For first_name "Ana" and last_name "Lee", the name becomes "Ana Lee";
                        // the date is always set to an empty string.
                        JSONObject Jobject = new JSONObject(jsonData);
                        reviews = new ArrayList<>();
                        JSONArray resultsArray = Jobject.getJSONArray("results");
                        for(int i = 0; i<resultsArray.length(); i++){
                            Review review = new Review();
                            review.setName(resultsArray.getJSONObject(i).getJSONObject("user").getString("first_name")+
                                    " "+resultsArray.getJSONObject(i).getJSONObject("user").getString("last_name"));
                            review.setScore(resultsArray.getJSONObject(i).getString("score"));
                            review.setDate("");
                            review.setTitle(resultsArray.getJSONObject(i).getString("title"));
                            review.setBody(resultsArray.getJSONObject(i).getString("body"));
                            reviews.add(review);
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Both branches produce the same wording; for example 3 results
                                // give "Based on 3 reviews" and an empty array gives "Based on 0
                                // reviews".
                                if(resultsArray.length()>0){
                                    basedOnText.setText("Based on "+resultsArray.length()+" reviews");
                                }else{
                                    basedOnText.setText("Based on 0 reviews");
                                }

                                recyclerView.addItemDecoration(new DividerItemDecoration(activity,
                                        DividerItemDecoration.VERTICAL));
                                adapter = new ReviewAdapter(reviews, activity);
                                recyclerView.setAdapter(adapter);
                                recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
                                // The content section is made visible only here, after a
                                // successful parse.
                                contentLayout.setVisibility(View.VISIBLE);
                            }
                        });
                    }else{
                        progressDialog.getDialog().dismiss();
                    }
                }catch (JSONException jsonException) {
                    Log.e("", "error in getting response get request with query string okhttp");
                }
            }
            @Override
            public void onFailure(Call call, IOException e) {
                // String.valueOf turns a null message into the text "null", so the equals check
                // below cannot throw.
                String message = String.valueOf(e.getMessage());
                progressDialog.getDialog().dismiss();
                Log.w("failure Response", message);
                View view = activity.findViewById(android.R.id.content);
                // Only this exact unresolved-host message is swapped for friendlier text; any
                // other error message is shown as it is.
                if(message.equals("Unable to resolve host \"www.shop.example\": No address associated with hostname")){
                    message = "Check your internet connection";
                }
                final String errorText = message;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Slides the shared banner up with the error text, then after 2000 ms
                        // slides it down. The visibility check skips the slide-down if something
                        // already hid the banner.
                        Animation slide_up = AnimationUtils.loadAnimation(activity,
                                R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(slide_up);
                        ViewPager_Activity.alertSubText.setText(errorText);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                if(ViewPager_Activity.alertLayout.getVisibility()==View.VISIBLE){
                                    Animation slide_up = AnimationUtils.loadAnimation(activity,
                                            R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(slide_up);
                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000);
                    }
                });
            }
        });
    }
    /**
     * Checks Wi-Fi first, then mobile, then the active network, and returns true as soon as one of
     * them is connected. It returns false only when none is connected or none is reported.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            return true;
        }
        activeNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            return true;
        }
        activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            return true;
        }
        return false;
    }
    TextView backText;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks the activity to rebuild its options menu and marks this fragment as taking part in
        // it.
        getActivity().invalidateOptionsMenu();
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated with the activity's inflater and no parent; the fragment manager attaches the
        // returned view.
        View view = getActivity().getLayoutInflater().inflate(R.layout.readreviewdfragment, null, false);
        activity = (ViewPager_Activity)this.getActivity();
        TextView price = view.findViewById(R.id.price);
        sendButton = view.findViewById(R.id.send);
        contentLayout = view.findViewById(R.id.first);
        ratingsText = view.findViewById(R.id.ratings);
        TextView status = view.findViewById(R.id.status);
        basedOnText = view.findViewById(R.id.basedon);
        ImageView infoIview = view.findViewById(R.id.info);
        ShimmerFrameLayout container2 = (ShimmerFrameLayout) view.findViewById(R.id.shimmer_view_container);
        ConstraintLayout cart = view.findViewById(R.id.constraintlayout);
        starEmpty = view.findViewById(R.id.starempty);
        starOne = view.findViewById(R.id.starone);
        starTwo = view.findViewById(R.id.startwo);
        starThree = view.findViewById(R.id.starthree);
        starFour = view.findViewById(R.id.starfour);
        starFive = view.findViewById(R.id.starfive);
        recyclerView = view.findViewById(R.id.listorders);
        // Shows the raw argument over five, so "4.0" displays as "4.0/5".
        ratingsText.setText(getArguments().getString("ratings")+"/5");
        // Matches exact strings only: "0", "1.0", "2.0", "3.0", "4.0" and "5.0" each make exactly
        // one of the six star views visible. Any other value, such as "3.5" or "0.0", matches no
        // branch and keeps the visibilities from the layout.
        if(getArguments().getString("ratings").equals("0")){
            starEmpty.setVisibility(View.VISIBLE);
            starOne.setVisibility(View.GONE);
            starTwo.setVisibility(View.GONE);
            starThree.setVisibility(View.GONE);
            starFour.setVisibility(View.GONE);
            starFive.setVisibility(View.GONE);
        }else if(getArguments().getString("ratings").equals("1.0")){
            starEmpty.setVisibility(View.GONE);
            starOne.setVisibility(View.VISIBLE);
            starTwo.setVisibility(View.GONE);
            starThree.setVisibility(View.GONE);
            starFour.setVisibility(View.GONE);
            starFive.setVisibility(View.GONE);
        }else if(getArguments().getString("ratings").equals("2.0")){
            starEmpty.setVisibility(View.GONE);
            starOne.setVisibility(View.GONE);
            starTwo.setVisibility(View.VISIBLE);
            starThree.setVisibility(View.GONE);
            starFour.setVisibility(View.GONE);
            starFive.setVisibility(View.GONE);
        }else if(getArguments().getString("ratings").equals("3.0")){
            starEmpty.setVisibility(View.GONE);
            starOne.setVisibility(View.GONE);
            starTwo.setVisibility(View.GONE);
            starThree.setVisibility(View.VISIBLE);
            starFour.setVisibility(View.GONE);
            starFive.setVisibility(View.GONE);
        }else if(getArguments().getString("ratings").equals("4.0")){
            starEmpty.setVisibility(View.GONE);
            starOne.setVisibility(View.GONE);
            starTwo.setVisibility(View.GONE);
            starThree.setVisibility(View.GONE);
            starFour.setVisibility(View.VISIBLE);
            starFive.setVisibility(View.GONE);
        }else if(getArguments().getString("ratings").equals("5.0")){
            starEmpty.setVisibility(View.GONE);
            starOne.setVisibility(View.GONE);
            starTwo.setVisibility(View.GONE);
            starThree.setVisibility(View.GONE);
            starFour.setVisibility(View.GONE);
            starFive.setVisibility(View.VISIBLE);
        }
        // The request is made only when a connection is reported. The IOException catch just logs,
        // because enqueue reports network errors through onFailure rather than by throwing here.
        if (isNetworkAvailable()) {

            try {
                loadReviews();
            } catch (IOException jsonException) {
                Log.e("", "error in getting response get request with query string okhttp");
            }

        } else {
            // onCreateView runs on the main thread, so runOnUiThread runs this banner code at
            // once. It shows the same slide-up banner and two-second auto-hide as onFailure.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Animation slide_up = AnimationUtils.loadAnimation(activity,
                            R.anim.slide_up);
                    ViewPager_Activity.alertLayout.startAnimation(slide_up);
                    ViewPager_Activity.alertSubText.setText("No internet connection");
                    ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            if(ViewPager_Activity.alertLayout.getVisibility()==View.VISIBLE){
                                Animation slide_up = AnimationUtils.loadAnimation(activity,
                                        R.anim.slide_down);
                                ViewPager_Activity.alertLayout.startAnimation(slide_up);
                                ViewPager_Activity.alertLayout.setVisibility(View.GONE);

                            }
                        }
                    }, 2000);
                }
            });
        }
        // Assigned after loadReviews has started; isAtEdge depends on this assignment before it
        // can click the button.
        menuButton = view.findViewById(R.id.img_menu);
        // Opens ReviewFragment for the same PK in frame_container under the tag
        // "WriteAReviewFragment". Because the transaction is added to the back stack, popping
        // returns to this list.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("PK", getArguments().getString("PK"));
                Fragment fragment;
                fragment = new ReviewFragment();
                fragment.setArguments(bundle);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.frame_container, fragment, "WriteAReviewFragment");
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
        // Pops the back stack when it has entries; with an empty stack it only logs, and the
        // screen stays as it is.
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragManager = getFragmentManager();
                if (fragManager.getBackStackEntryCount() > 0) {
                    Log.i("MainActivity", "popping backstack");
                    fragManager.popBackStack();
                } else {
                    Log.i("MainActivity", "nothing on backstack, calling super");

                }
            }
        });
        backText = view.findViewById(R.id.backtext);
        // Behaves exactly like the menu button: it pops the back stack, or only logs when the
        // stack is empty.
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragManager = getFragmentManager();
                if (fragManager.getBackStackEntryCount() > 0) {
                    Log.i("ViewPager_Activity", "popping backstack");
                    fragManager.popBackStack();
                } else {
                    Log.i("ViewPager_Activity", "nothing on backstack, calling super");

                }
            }
        });
        return  view;
    }
}
