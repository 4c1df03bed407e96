/*
 * Shows a coupon screen. On creation it hides the host's bottom navigation and asks the server
 * whether the fixed code "store20" applies, and the apply button posts whatever code is typed.
 * checkCoupon and applyCoupon build the same authenticated OkHttp POST to ApiUrls.couponUrl
 * followed by the code. Their callbacks run off the main thread, so they switch to the UI thread
 * through the hosting ViewPager_Activity to dismiss the static progress dialog and then update
 * couponLayout or the activity's shared alert banner. Both methods need onCreateView to have set
 * activity and the view fields before they run.
 */
package app.recipes;

import JavaClasses.ApiUrls;
import JavaClasses.ProgressDialogHelper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class CouponFragment extends Fragment {

    /**
     * Host activity, cast in onCreateView. Callbacks use it for runOnUiThread, for loading
     * animations and to reach the shared alert views, so it must be set before either request
     * method is called.
     */
    ViewPager_Activity activity;
    ImageView backImage;
    EditText couponInput;
    Button applyButton;
    SharedPreferences prefs;
    TextView couponValue;
    LinearLayout couponLayout;
    TextView backText;
    /**
     * Static and reassigned by each request method. Callbacks read this field when they run, so
     * they dismiss whichever dialog was created most recently.
     */
    private static ProgressDialogHelper progressDialog;

    /**
     * Shows or hides a view with an alpha fade. The listener is cleared because
     * ViewPropertyAnimator keeps it for later animations; otherwise a previous fade-out's end
     * listener would also run at the end of a fade-in and hide the view again. Showing sets
     * VISIBLE at once and fades alpha up from its current value to 1. Any other value fades to 0
     * and applies the requested visibility only when the fade ends.
     */
    public static void setVisibilityAnimated(final View view, final int visibility) {

        view.animate().cancel();
        view.animate().setListener(null);
        if (visibility == View.VISIBLE) {
            view.animate().alpha(1.0f).start();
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getActivity().invalidateOptionsMenu();
        this.setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without a parent, so the root is not attached to container and gets no layout
        // params from it.
        View v = this.getActivity().getLayoutInflater().inflate(R.layout.promocodes, null, false);
        // Throws ClassCastException if the fragment is hosted by any other activity type.
        activity = (ViewPager_Activity) this.getActivity();

        // The bottom navigation is a static view of the host activity. It fades out and becomes
        // GONE when the fade ends, and nothing in this class shows it again.
        setVisibilityAnimated(ViewPager_Activity.bottomNavigation,View.GONE);

        couponValue = (TextView) v.findViewById(R.id.couponvalue);
        couponLayout = (LinearLayout) v.findViewById(R.id.couponlayout);

        couponInput  = (EditText) v.findViewById(R.id.texts);
        applyButton = (Button) v.findViewById(R.id.apply);

        backImage = (ImageView) v.findViewById(R.id.img_back);

        backImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                FragmentManager manager = getFragmentManager();

                // Pops one back-stack entry when there is one. With an empty back stack the tap
                // only writes a log line and the screen stays as it is.
                if (manager.getBackStackEntryCount() > 0) {
                    Log.i("MainActivity", "popping backstack");
                    manager.popBackStack();
                } else {
                    Log.i("MainActivity", "nothing on backstack, calling super");
                }
            }
        });

        backText = (TextView) v.findViewById(R.id.backtext);

        // Same back-stack behaviour as the back arrow, with a different log tag.
        backText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                FragmentManager manager = getFragmentManager();

                if (manager.getBackStackEntryCount() > 0) {
                    Log.i("ViewPager_Activity", "popping backstack");
                    manager.popBackStack();
                } else {
                    Log.i("ViewPager_Activity", "nothing on backstack, calling super");
                }
            }
        });

        applyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Only an exactly empty field is skipped. The text is not trimmed, so a field of
                // spaces still sends a request, with the spaces percent-encoded in the path.
                if(!couponInput.getText().toString().equals("")) {
                    // applyCoupon only queues the call, so network errors arrive in the callback's
                    // onFailure rather than in this catch.
                    try {
                        applyCoupon(couponInput.getText().toString());
                    } catch (IOException e) {
                        Log.e("", "error in getting response get request with query string okhttp");
                    }
                }

            }
        });

        try {
            // Runs on every view creation. A 2xx answer or the exact already-added error shows
            // couponLayout, other error statuses hide it, and a network failure shows the alert
            // banner.
            checkCoupon("store20");
        } catch (IOException e) {
            Log.e("", "error in getting response get request with query string okhttp");
        }

        return v;
    }

    /**
     * Posts the typed code and reports the outcome in the host's alert banner for two seconds. The
     * method returns as soon as the call is queued, and the progress dialog stays up until a
     * callback dismisses it.
     */
    public void applyCoupon(String coupon) throws IOException {

        progressDialog = new ProgressDialogHelper();
        progressDialog.showProgressWithMessage(activity,"");

        // Set before the client is built because the interceptor reads this field each time a
        // request goes out, not when it is created.
        prefs =  getActivity().getSharedPreferences("MyPrefsFile",Context.MODE_PRIVATE);

        HttpUrl.Builder url  = HttpUrl.get(ApiUrls.couponUrl).newBuilder();
        // addPathSegments splits on "/", and the trailing slash adds an empty last segment, so the
        // code SAVE10 gives a URL ending in "SAVE10/". A "/" inside the code would split it into
        // extra segments; other reserved characters are percent-encoded.
        HttpUrl modifiedUrl = url.addPathSegments(coupon+"/").build();

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Adds the stored auth token to every request
        builder.addInterceptor(chain -> {
            // The copy keeps the original method and body. header() replaces any existing
            // Authorization value with "Token " plus the stored TOKEN, or "Token 0" when none is
            // stored.
            Request original = chain.request();
            Request.Builder requestBuilder = original.newBuilder()
                    .method(original.method(), original.body())
                    .header("Authorization", "Token "+prefs.getString("TOKEN", "0"));

            Request request = requestBuilder.build();
            return chain.proceed(request);
        });

        // Connecting, reading and writing may each take up to 30 seconds before the call fails
        // into onFailure.
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        OkHttpClient client =  builder.build();

        // The body is the empty JSON object "{}"; only the URL path identifies the coupon.
        JSONObject jsonObject  = new JSONObject();
        RequestBody body =  RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                jsonObject.toString());

        Request.Builder requestBuilder = new Request.Builder()
                .url(modifiedUrl)
                .method("POST",body)
                .header("Accept", "application/json")
                .header("Content-Type", "application/json");

        Request request = requestBuilder.build();
        // Callbacks run on an OkHttp worker thread, so every view change below goes through
        // activity.runOnUiThread.
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onResponse(Call call, Response chains) throws IOException {

                // Read in full before the status check because the error branch shows the body as
                // text; a ResponseBody can be consumed only once.
                String json = chains.body().string();
                // Only 200 and 201 count as success. Any other status, including other 2xx codes,
                // takes the error branch.
                if(chains.code() == 200 || chains.code() == 201) {

                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            progressDialog.getDialog().dismiss();
                            Animation animation = AnimationUtils.loadAnimation(activity,
                                    R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(animation);
                            ViewPager_Activity.alertSubText.setText("Coupon Applied Successfully");
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                            // The Handler is created inside a UI-thread runnable, so it posts to
                            // the main looper. After 2000 ms the banner slides down and is hidden,
                            // but only if it is still visible.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {

                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation animation = AnimationUtils.loadAnimation(activity,
                                                R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(animation);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);
                        }});

                } else{
                    String error = json;
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            progressDialog.getDialog().dismiss();
                            // Removes brackets, parentheses and braces but keeps quotes. A body of
                            // ["Invalid coupon"] is shown as "Invalid coupon", with its quotes.
                            String msg = error.replaceAll("[\\[\\](){}]", "");
                            Animation animation = AnimationUtils.loadAnimation(activity,
                                    R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(animation);
                            ViewPager_Activity.alertSubText.setText(msg);
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                            new Handler().postDelayed(new Runnable() {
                                public void run() {

                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation animation = AnimationUtils.loadAnimation(activity,
                                                R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(animation);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);
                        }});
                }
            }

            @Override
            public void onFailure(Call call, IOException e)  {

                // Falls back to toString() when the exception has no message, so the equals check
                // below never sees null.
                String message = e.getMessage() != null ? e.getMessage() : e.toString();
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        progressDialog.getDialog().dismiss();
                    }
                });
                Log.w("failure Response", message);
                View view =  activity.findViewById(android.R.id.content);

                // Only this exact DNS error text is replaced with a connection hint. Any other
                // failure text, such as a timeout message, is shown unchanged.
                if(message.equals("Unable to resolve host \"www.shop.example\": No address associated with hostname"))
                    message = "Check your internet connection";
                final String msg = message;
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Animation animation = AnimationUtils.loadAnimation(activity,
                                R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(animation);
                        ViewPager_Activity.alertSubText.setText(msg);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {

                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation animation = AnimationUtils.loadAnimation(activity,
                                            R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(animation);
                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000);

                    }});
            }

        });
    }

    /**
     * Sends the same request as applyCoupon, but the outcome drives the coupon row rather than the
     * banner. Only a network failure shows the alert banner here.
     */
    public void checkCoupon(String coupon) throws IOException{

        progressDialog = new ProgressDialogHelper();
        progressDialog.showProgressWithMessage(activity,"");

        prefs =  getActivity().getSharedPreferences("MyPrefsFile",Context.MODE_PRIVATE);

        HttpUrl.Builder url  = HttpUrl.get(ApiUrls.couponUrl).newBuilder();
        HttpUrl modifiedUrl = url.addPathSegments(coupon+"/").build();

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Adds the stored auth token to every request
        builder.addInterceptor(chain -> {
            Request original = chain.request();
            Request.Builder requestBuilder = original.newBuilder()
                    .method(original.method(), original.body())
                    .header("Authorization", "Token "+prefs.getString("TOKEN", "0"));

            Request request = requestBuilder.build();
            return chain.proceed(request);
        });

        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        OkHttpClient client =  builder.build();

        JSONObject jsonObject  = new JSONObject();
        RequestBody body =  RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                jsonObject.toString());

        Request.Builder requestBuilder = new Request.Builder()
                .url(modifiedUrl)
                .method("POST",body)
                .header("Accept", "application/json")
                .header("Content-Type", "application/json");

        Request request = requestBuilder.build();
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onResponse(Call call, Response chains) throws IOException {

                String json = chains.body().string();

                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Dismissed for every HTTP answer before the status is examined; the error
                        // branch dismisses it a second time.
                        progressDialog.getDialog().dismiss();
                    }
                });

                if(chains.code() == 200 || chains.code() == 201) {

                    View view = activity.findViewById(android.R.id.content);
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            couponLayout.setVisibility(View.VISIBLE);
                            // The description is fixed text; nothing from the response body is
                            // shown.
                            couponValue.setText("Store20 (AED 20 OFF for a minimum order of AED 100)");
                        }});

                } else{
                    String error = json;
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            progressDialog.getDialog().dismiss();
                            // The body must match this JSON array text exactly. Any difference in
                            // wording, case or spacing hides the row instead of showing it.
                            if(error.equals("[\"You have already added the 'STORE20' coupon to your cart\"]")){
                                couponLayout.setVisibility(View.VISIBLE);
                                couponValue.setText("Store20 (AED 20 OFF for a minimum order of AED 100)");
                            }
                            else
                                couponLayout.setVisibility(View.GONE);
                        }});
                }
            }

            @Override
            public void onFailure(Call call, IOException e)  {

                String message = e.getMessage() != null ? e.getMessage() : e.toString();
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        progressDialog.getDialog().dismiss();
                    }
                });
                Log.w("failure Response", message);
                View view =  activity.findViewById(android.R.id.content);

                if(message.equals("Unable to resolve host \"www.shop.example\": No address associated with hostname"))
                    message = "Check your internet connection";
                final String msg = message;
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        progressDialog.getDialog().dismiss();
                        Animation animation = AnimationUtils.loadAnimation(activity,
                                R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(animation);
                        ViewPager_Activity.alertSubText.setText(msg);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {

                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation animation = AnimationUtils.loadAnimation(activity,
                                            R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(animation);
                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000);

                    }});
            }

        });
    }
}
