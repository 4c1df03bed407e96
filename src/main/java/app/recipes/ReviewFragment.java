/*
 * Shows a product review form, fetches the signed-in user's first and last name as soon as the
 * view is built, and posts the rating, title, comment and those names as JSON when the submit
 * button is tapped. Both requests use an OkHttp client whose interceptor adds a token read from
 * shared preferences. The shared progress dialog is shown before each call and dismissed in the
 * callback branches. firstName and lastName are written by the profile callback and read by
 * submitReview, so a submit before that response arrives sends whatever the fields hold at that
 * moment, null at first. Failures appear in the host's sliding alert banner, and both back
 * controls pop the fragment back stack.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Call;
import okhttp3.Response;
import okhttp3.Callback;
import okhttp3.HttpUrl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for writing a product review. It loads the user's name first, then posts rating, title
 * and comment. The host activity must be a ViewPager_Activity, because its static alertLayout and
 * alertSubText show every error banner.
 */
public class ReviewFragment extends Fragment implements ScrollEdgeCheck {
    Button checkoutButton;
    MaterialRatingBar ratingBar;
    EditText titleField;
    EditText commentField;
    /**
     * Written on the UI thread by the profile response, and null until that response is parsed.
     */
    String firstName;
    String lastName;
    /**
     * Static and replaced by each request method before it is shown; callbacks read this field
     * when they run rather than keeping their own reference.
     */
    private static ProgressDialogHelper loadingDialog;
    TextView backText;
    ImageView menuImage;
    /**
     * Assigned in each request method before the call is enqueued, because the interceptor reads
     * the token from it only when the request is actually sent.
     */
    SharedPreferences prefs;
    /**
     * Set in onCreateView before loadUserProfile runs, since both request methods and all banner
     * code dereference it.
     */
    ViewPager_Activity activity;

    /**
     * Treats reaching the edge as a back gesture by simulating a tap on the menu icon, whose
     * listener pops the back stack; the method always reports true.
     */
    @Override
    public boolean isAtEdge() {
        menuImage.performClick();
        return true;
    }

    /**
     * Sends an authenticated GET for the user profile and stores first_name and last_name for a
     * later submitReview; the actual network work happens asynchronously after this method
     * returns.
     */
    public void loadUserProfile() throws IOException {
        loadingDialog = new ProgressDialogHelper();
        loadingDialog.showProgressWithMessage(activity, "");
        // Mode 0 is Context.MODE_PRIVATE; the same file name is used in submitReview so both read
        // the same token.
        prefs = activity.getSharedPreferences(
                "MyPrefsFile", 0);
        HttpUrl.Builder urlBuilder = HttpUrl.parse(ApiUrls.USER_PROFILE).newBuilder();
        HttpUrl url = urlBuilder.build();
        OkHttpClient.Builder client1 = new OkHttpClient.Builder();
        // Adds the stored auth token to every request
        client1.addInterceptor(chain -> {
            Request original = chain.request();
            Request.Builder requestBuilder = original.newBuilder()
                    .method(original.method(), original.body());
            // The token is read at send time, so a token saved after this client is built is still
            // used; with no stored token the literal default "0" is sent after the "Token "
            // prefix.
            requestBuilder.header("Authorization", "Token " + prefs.getString("TOKEN", "0"));
            Request request = requestBuilder.build();
            return chain.proceed(request);
        });
        client1.build();
        client1.connectTimeout(30, TimeUnit.SECONDS);
        client1.readTimeout(30, TimeUnit.SECONDS);
        client1.writeTimeout(30, TimeUnit.SECONDS);
        // Only the client built here carries the 30-second connect, read and write timeouts set
        // just above.
        OkHttpClient client = client1.build();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        Request.Builder builder = new Request.Builder();
        builder.url(url);
        // These headers are set on the outgoing request; the interceptor copies them into its
        // rebuilt request and adds Authorization on top.
        builder.header("Accept", "application/json");
        builder.header("Content-Type", "application/json");
        Request request = builder.build();
        Call call = client.newCall(request);


        // OkHttp runs these callbacks on a background thread, which is why every view or dialog
        // change below is posted through runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once, before the status check, so the success branch can parse
                // it and the error branch can show it.
                final String myResponse = response.body().string();

                // Only 200 and 201 count as success; any other status, for example 401 or 500, is
                // treated as an error and its body text is shown.
                if (response.code() == 200 || response.code() == 201) {

                    JSONObject object;


                    try {
                        // Parsing happens off the UI thread; malformed JSON lands in the outer
                        // catch, which still dismisses the dialog.
                        object = new JSONObject(myResponse);


                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                try {

                                    // Dismissing first means the dialog closes even if a key is
                                    // missing; if only last_name is absent, firstName is set and
                                    // lastName keeps its previous value.
                                    loadingDialog.getDialog().dismiss();
                                    firstName = object.getString("first_name");
                                    lastName = object.getString("last_name");

                                } catch (JSONException e) {
                                    Log.e("", "error in getting response get request with query string okhttp");

                                }


                            }

                        });

                    } catch (JSONException e) {

                        Log.e("", "error in getting response get request with query string okhttp");
                        activity.runOnUiThread(() -> loadingDialog.getDialog().dismiss());

                    }


                } else {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            loadingDialog.getDialog().dismiss();
                        }

                    });
                    View rootView = activity.findViewById(android.R.id.content);
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {


                            Animation slideUp = AnimationUtils.loadAnimation(activity,
                                    R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(slideUp);

                            // Removes every bracket, parenthesis and brace but keeps quotes and
                            // colons, so a body of {"detail":"Invalid token."} is shown as
                            // "detail":"Invalid token.".
                            final String Error = myResponse.replaceAll("[\\[\\](){}]", "");

                            ViewPager_Activity.alertSubText.setText(Error);
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                            // The Handler is created inside runOnUiThread, so it binds to the main
                            // looper and the hide step runs there after 2000 ms.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Hiding only a still-visible banner avoids replaying the
                                    // slide-down if the banner was already closed.
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation slideDown = AnimationUtils.loadAnimation(activity,
                                                R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(slideDown);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);


                        }

                    });
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // String.valueOf turns a null message into the text "null", so the equals check
                // below cannot throw.
                final String fail = String.valueOf(e.getMessage());


                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        loadingDialog.getDialog().dismiss();
                    }

                });


                Log.w("failure Response", fail);

                View rootView = activity.findViewById(android.R.id.content);
                String Error;
                // This is an exact text match on one host-resolution message; any other failure
                // text, such as a timeout message, is shown as it is.
                if (fail.equals("Unable to resolve host \"www.shop.example\": No address associated with hostname")) {
                    Error = "Check your internet connection";
                } else {
                    Error = fail;
                }

                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Animation slideUp = AnimationUtils.loadAnimation(activity,
                                R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(slideUp);
                        ViewPager_Activity.alertSubText.setText(Error);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation slideDown = AnimationUtils.loadAnimation(activity,
                                            R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(slideDown);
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
     * Posts the review for the product whose key is in the fragment arguments; it needs the view
     * fields from onCreateView and reuses the names loaded by loadUserProfile.
     */
    public void submitReview() throws IOException {
        loadingDialog = new ProgressDialogHelper();
        loadingDialog.showProgressWithMessage(activity, "");
        prefs = activity.getSharedPreferences(
                "MyPrefsFile", 0);
        HttpUrl.Builder urlBuilder = HttpUrl.parse(ApiUrls.PRODUCT).newBuilder();
        // With PK "42" the segments 42, reviews and an empty one are appended, giving a URL ending
        // in /42/reviews/; arguments without PK yield the segment "null", and null arguments throw
        // here.
        urlBuilder.addPathSegments(getArguments().getString("PK") +"/reviews/");
        HttpUrl url = urlBuilder.build();
        OkHttpClient.Builder client1 = new OkHttpClient.Builder();
        // Adds the stored auth token to every request
        client1.addInterceptor(chain -> {
            Request original = chain.request();
            Request.Builder requestBuilder = original.newBuilder()
                    .method(original.method(), original.body());
            requestBuilder.header("Authorization", "Token " + prefs.getString("TOKEN", "0"));
            Request request = requestBuilder.build();
            return chain.proceed(request);
        });
        client1.build();
        client1.connectTimeout(30, TimeUnit.SECONDS);
        client1.readTimeout(30, TimeUnit.SECONDS);
        client1.writeTimeout(30, TimeUnit.SECONDS);
        OkHttpClient client = client1.build();
        JSONObject postdata = new JSONObject();
        try {
            postdata.put("first_name", firstName);
            postdata.put("last_name", lastName);
            // getRating returns a float, so the score is sent as a JSON number such as 3.5.
            postdata.put("score", ratingBar.getRating());
            postdata.put("title", titleField.getText().toString());
            postdata.put("body", commentField.getText().toString());

        } catch (JSONException e) {
            // On an exception the partially filled object is still sent, carrying only the keys
            // added before the failing put.
            e.printStackTrace();
        }
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        // The body is the serialized JSON object encoded as UTF-8, matching the Content-Type
        // header set below.
        RequestBody formBody = RequestBody.create(JSON, postdata.toString());
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.post(formBody);
        builder.header("Accept", "application/json");
        builder.header("Content-Type", "application/json");

        Request request = builder.build();
        Call call = client.newCall(request);


        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Read before the status check so the error branch can show the server's own
                // message.
                final String myResponse = response.body().string();

                if (response.code() == 200 || response.code() == 201) {

                    // On success the loading dialog is closed and a confirmation sheet replaces
                    // it.
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            loadingDialog.getDialog().dismiss();


                            final com.google.android.material.bottomsheet.BottomSheetDialog dialog;

                            dialog = new com.google.android.material.bottomsheet.BottomSheetDialog(activity);
                            dialog.setContentView(R.layout.diakol);
                            // The sheet cannot be dismissed by tapping outside or pressing back,
                            // and cancel is hidden, so proceed is the only way out.
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setCancelable(false);

                            final TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
                            cancel.setVisibility(View.GONE);
                            final TextView proceed = (TextView) dialog.findViewById(R.id.proceed);
                            TextView sub = (TextView) dialog.findViewById(R.id.sub);
                            cancel.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();

                                }
                            });
                            proceed.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    androidx.appcompat.app.AppCompatActivity activity = (androidx.appcompat.app.AppCompatActivity) getActivity();
                                    FragmentManager fm = getFragmentManager();
                                    // Pops only when an entry exists; with an empty back stack the
                                    // sheet is closed but the fragment stays on screen.
                                    if (fm.getBackStackEntryCount() > 0) {
                                        Log.i("MainActivity", "popping backstack");

                                        fm.popBackStack();
                                    } else {

                                        Log.i("MainActivity", "nothing on backstack, calling super");

                                    }

                                }
                            });

                            dialog.show();


                        }

                    });


                } else {
                    View rootView = activity.findViewById(android.R.id.content);
                    loadingDialog.getDialog().dismiss();
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {


                            Animation slideUp = AnimationUtils.loadAnimation(activity,
                                    R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(slideUp);

                            // Same stripping as in the profile error path, so server validation
                            // errors show without JSON brackets.
                            final String Error = myResponse.replaceAll("[\\[\\](){}]", "");

                            ViewPager_Activity.alertSubText.setText(Error);
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation slideDown = AnimationUtils.loadAnimation(activity,
                                                R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(slideDown);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);


                        }

                    });
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                final String fail = String.valueOf(e.getMessage());


                loadingDialog.getDialog().dismiss();


                Log.w("failure Response", fail);

                View rootView = activity.findViewById(android.R.id.content);
                String Error;

                // Same exact-text check as in loadUserProfile; every other failure message is
                // shown unchanged.
                if (fail.equals("Unable to resolve host \"www.shop.example\": No address associated with hostname")) {
                    Error = "Check your internet connection";
                } else {


                    Error = fail;
                }

                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Animation slideUp = AnimationUtils.loadAnimation(activity,
                                R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(slideUp);
                        ViewPager_Activity.alertSubText.setText(Error);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        // Banner stays up for 2000 ms and then slides down if it is still visible.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation slideDown = AnimationUtils.loadAnimation(activity,
                                            R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(slideDown);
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
     * Checks Wi-Fi, then mobile, then the active network, returning true at the first one that
     * reports connected; it returns false only when all three are absent or disconnected.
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
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Asks the host to rebuild its options menu and marks this fragment as adding items to it.
        getActivity().invalidateOptionsMenu();
        setHasOptionsMenu(true);


    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent; the fragment framework attaches the returned view to the
        // container itself.
        View rootView = getActivity().getLayoutInflater().inflate(
                R.layout.writeareviewfragment, null, false);
        // The cast throws if the host is not a ViewPager_Activity, and must run before
        // loadUserProfile, which uses this field.
        activity = (ViewPager_Activity) getActivity();

        checkoutButton = (Button) rootView.findViewById(R.id.checkout);
        menuImage = (ImageView) rootView.findViewById(R.id.img_menu);
        titleField = (EditText) rootView.findViewById(R.id.title);
        commentField = (EditText) rootView.findViewById(R.id.comment);
        ratingBar = (MaterialRatingBar) rootView.findViewById(R.id.simpleRatingBar);
        try {
            // Runs on every view creation, including a return from the back stack, so the names
            // are fetched again each time.
            loadUserProfile();
        } catch (IOException e) {
            Log.e("", "error in getting response get request with query string okhttp");

        }

        // The menu icon and the back text both pop the back stack; isAtEdge reuses this listener
        // by simulating a tap on it.
        menuImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                FragmentManager fm = getFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    Log.i("MainActivity", "popping backstack");

                    fm.popBackStack();
                } else {

                    Log.i("MainActivity", "nothing on backstack, calling super");

                }

            }
        });

        backText = (TextView) rootView.findViewById(R.id.backtext);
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

            }
        });

        checkoutButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Connectivity is checked before validation, so offline users see the banner even
                // with an empty comment.
                if (isNetworkAvailable()) {
                    try {
                        // Only the comment is required; an empty title and a zero rating are both
                        // sent as they are.
                        if(commentField.getText().toString().isEmpty())
                        {
                            // Shows an inline error on the field and sends no request.
                            commentField.setError("Enter your comment ");
                        }
                        else {
                            submitReview();
                        }
                    } catch (IOException e) {

                        Log.e("", "error in getting response get request with query string okhttp");

                    }

                } else {


                    // The click already runs on the UI thread, so this Runnable runs immediately
                    // rather than being queued.
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Animation slideUp = AnimationUtils.loadAnimation(activity,
                                    R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(slideUp);
                            ViewPager_Activity.alertSubText.setText("No internet connection");
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation slideDown = AnimationUtils.loadAnimation(activity,
                                                R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(slideDown);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);


                        }

                    });


                }

            }
        });

        // The listeners above are attached before this view is returned, so the controls work as
        // soon as the view is shown.
        return rootView;

    }


}
