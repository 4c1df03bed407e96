/*
 * Shows the account screen inside ViewPager_Activity: a greeting with the user's initials, the app
 * version, and rows that open account sub-screens, web pages, or a sign-out flow. onCreateView
 * must run first, because it sets the activity field that loadProfile, logout and every click
 * handler use. Whether the user is signed in is checked on each use by reading the TOKEN entry of
 * the "MyPrefsFile" preferences, where a missing entry or the value "0" means signed out. Profile
 * names are fetched over OkHttp only while FIRST_NAME is not cached. Logout deletes the device
 * token on the server before handing the user to Login_Activity.
 */
package app.recipes;

import JavaClasses.ApiUrls;
import JavaClasses.ProgressDialogHelper;
import JavaClasses.ScrollEdgeCheck;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.github.florent37.viewanimator.AnimationBuilder;
import com.github.florent37.viewanimator.ViewAnimator;
import com.soltelio.choithramsnew.Login_Activity;
import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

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
 * isAtEdge, required by ScrollEdgeCheck, is implemented here as navigation to the home tab and
 * always returns false.
 */
public class ProfileFragment extends Fragment implements ScrollEdgeCheck {
    AppCompatImageView menuImage;
    /**
     * Handle to the "MyPrefsFile" preferences; it is fetched again before most uses, and the auth
     * interceptors read it when each request is sent, not when the client is built.
     */
    SharedPreferences prefs;
    TextView titleText;
    /**
     * Menu rows; all nine are faded in together in onCreateView, and each one checks for a stored
     * TOKEN before opening anything.
     */
    LinearLayout addressLayout, profileLayout, ordersLayout, loyaltyLayout, promoLayout, logoutLayout,
            wishlistLayout, savedCardsLayout, favRecipesLayout;
    /**
     * Holds the first letter of the first name followed by the first letter of the last name, or
     * nothing when signed out.
     */
    TextView initialsText;
    TextView backText;
    TextView versionText;
    TextView madeByText;
    /**
     * Host activity, assigned in onCreateView by casting getActivity(); a host of any other type
     * throws ClassCastException there, and anything that runs before onCreateView finds this field
     * null.
     */
    ViewPager_Activity activity;
    /**
     * Start empty so initialOf can run on them; loadProfile overwrites them from the server reply.
     */
    String firstName = "", lastName = "";
    TextView creditText;

    /**
     * Static, so one dialog slot is shared by all instances of this fragment; each loadProfile
     * call stores a fresh dialog here, and its callbacks dismiss whichever dialog the field holds
     * when they run.
     */
    private static ProgressDialogHelper progressDialog;

    /**
     * Fades a view in or out. The running animation is cancelled and its listener cleared first
     * because a ViewPropertyAnimator keeps its listener between animations. Without the reset, the
     * end of a later fade-in would run the old fade-out listener and hide the view again.
     */
    public static void setVisibilityAnimated(final View view, final int visibility) {
        view.animate().cancel();
        view.animate().setListener(null);
        // Showing: visibility is set at once so the fade from the current alpha up to 1 is
        // visible. After an earlier fade-out the view starts at alpha 0 and fades back in.
        if (visibility == View.VISIBLE) {
            view.animate()
                    .alpha(1f)
                    .start();
            view.setVisibility(View.VISIBLE);
        } else {
            // Hiding: the view stays laid out while alpha drops to 0, and the requested visibility
            // (GONE or INVISIBLE) is applied only when the fade ends.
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
     * Same navigation as the menu icon and the back text. It checks the first bottom-navigation
     * item and replaces frame_container with a new HomeFragment without a back-stack entry. Then
     * it shows the bottom bar at once, with no fade.
     */
    @Override
    public boolean isAtEdge() {
        ViewPager_Activity.bottomNavigation.getMenu().getItem(0).setChecked(true);
        HomeFragment fragment = new HomeFragment();
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_container, fragment);
        fragmentTransaction.commit();
        ViewPager_Activity.bottomNavigation.setVisibility(View.VISIBLE);
        return false;
    }

    /**
     * Signs the device out on the server and then locally. The DELETE targets the device-token URL
     * with the stored FCM token as a path segment. Only a network failure keeps the user on this
     * screen, because every HTTP reply, success or not, leads to the same local sign-out and the
     * login screen.
     */
    public void logout() {

        // Also refreshes the field that the interceptor below reads when the request is actually
        // sent.
        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

        HttpUrl.Builder urlBuilder = HttpUrl.parse(ApiUrls.DEVICE_TOKEN_URL).newBuilder();
        // addPathSegments splits on "/", so the appended slash leaves the URL ending in a slash. A
        // stored token abc adds abc/ to the path, and with no token stored the segment is 0.
        urlBuilder.addPathSegments(prefs.getString("FCMTOKEN", "0") + "/");
        HttpUrl url = urlBuilder.build();

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // Adds the auth token to every request
        clientBuilder.addInterceptor(chain -> {
            Request original = chain.request();

            Request.Builder requestBuilder = original.newBuilder();
            requestBuilder.method(original.method(), original.body());
            // Header value is "Token " plus the stored TOKEN, read at send time; with no token
            // stored it becomes "Token 0".
            requestBuilder.header("Authorization", "Token " +  prefs.getString("TOKEN", "0"));
            Request request = requestBuilder.build();
            return chain.proceed(request);
        });
        // Connecting, reading and writing may each wait up to 30 seconds; a timeout reaches
        // onFailure as an IOException.
        clientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        clientBuilder.readTimeout(30, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(30, TimeUnit.SECONDS);
        OkHttpClient client = clientBuilder.build();

        JSONObject postData = new JSONObject();


        RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postData.toString());
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        // delete() with no argument sends a DELETE that carries an empty request body.
        builder.delete();
        builder.header("Accept", "application/json");
        builder.header("Content-Type", "application/json");

        Call call = client.newCall(builder.build());
        // enqueue runs the call on OkHttp's worker threads, so both callbacks run off the main
        // thread and pass every view or activity change through runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call httpCall, IOException e) {
                final String errorText;
                errorText = String.valueOf(e.getMessage());
                Log.w("failure Response", errorText);
                View view = activity.findViewById(android.R.id.content);
                String errorDisp;
                // The exact text of a host-resolution failure for the shop host is swapped for a
                // friendlier message. Any other text is shown as it is, including "null" when the
                // exception carries no message, since String.valueOf turns a null message into
                // that word.
                if (errorText.equals("Unable to resolve host \"www.shop.example\": No address associated with hostname")){
                    errorDisp= "Check your internet connection";
                }
                else errorDisp = errorText;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        // The error banner lives on the host activity as static views; it slides
                        // up holding the message and is made visible.
                        ViewPager_Activity.alertLayout.startAnimation(slideUp);
                        ViewPager_Activity.alertSubText.setText(errorDisp);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                        // Created on the main thread inside this runnable, so the Handler posts to
                        // the main looper.
                        Handler handler = new Handler();
                        Runnable delayrunnable = new Runnable() {
                            @Override
                            public void run() {
                                // After 2000 ms the banner slides down and is hidden, but only if
                                // it is still visible at that moment.
                                if (ViewPager_Activity.alertLayout.getVisibility()==View.VISIBLE){
                                    Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(slideDown);
                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                }

                            }
                        };
                        handler.postDelayed(delayrunnable, 2000);
                    }
                });
            }

            @Override
            public void onResponse(Call httpCall, Response response) throws IOException {
                // Reads the whole body, which also closes it; a response body can be consumed only
                // once.
                String json = response.body().string();

                // Both branches below do the same thing, so any status code, whether 200, 204 or
                // an error, ends in the local sign-out.
                if (response.code() == 200 || response.code() == 204){
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            // LOGOUT is set to "1" and NEWFCM to "yes" before the login screen
                            // opens.
                            SharedPreferences.Editor editor = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit();
                            editor.putString("LOGOUT", "1");
                            editor.putString("NEWFCM", "yes");
                            editor.apply();
                            editor.commit();

                            // Starts Login_Activity and finishes the host, so pressing back from
                            // the login screen does not return to these screens.
                            Intent intent = new Intent(activity, Login_Activity.class);
                            startActivity(intent);
                            activity.finish();
                        }
                    });

                }
                else{
                    // Non-success replies take the same local sign-out path as 200 and 204.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            SharedPreferences.Editor editor = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit();
                            editor.putString("LOGOUT", "1");
                            editor.putString("NEWFCM", "yes");
                            editor.apply();
                            editor.commit();

                            Intent intent = new Intent(activity, Login_Activity.class);
                            startActivity(intent);
                            activity.finish();
                        }
                    });

                }
            }
        });
    }

    /**
     * Fetches the signed-in user's profile and caches the names. The progress dialog is shown
     * before the request and dismissed on a network failure or any reply.
     */
    public void loadProfile() {


        // Shown with an empty message. The dialog is kept in the static field so the callbacks can
        // reach it from OkHttp's threads.
        progressDialog = new ProgressDialogHelper();
        progressDialog.showProgressWithMessage(activity, "");

        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

        // The profile URL is used as given, with no extra path or query; the request is a GET
        // because no other method is set on the builder.
        HttpUrl url = HttpUrl.parse(ApiUrls.PROFILE_URL).newBuilder().build();

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // Adds the auth token to every request
        clientBuilder.addInterceptor(chain -> {
            Request original = chain.request();

            Request.Builder requestBuilder = original.newBuilder();
            requestBuilder.method(original.method(), original.body());
            // Same token header as in logout, read from prefs when the request is sent.
            requestBuilder.header("Authorization", "Token " +  prefs.getString("TOKEN", "0"));
            Request request = requestBuilder.build();
            return chain.proceed(request);
        });
        clientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        clientBuilder.readTimeout(30, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(30, TimeUnit.SECONDS);
        OkHttpClient client = clientBuilder.build();

        MediaType.parse("application/json; charset=utf-8");
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.header("Accept", "application/json");
        builder.header("Content-Type", "application/json");

        Call call = client.newCall(builder.build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call httpCall, IOException e) {
                final String errorText;
                errorText = String.valueOf(e.getMessage());
                // The spinner is dismissed on the main thread first, then the same error banner as
                // in logout is shown.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        progressDialog.getDialog().dismiss();
                    }
                });
                Log.w("failure Response", errorText);
                View view = activity.findViewById(android.R.id.content);
                String errorDisp;
                // Same friendly-message mapping as in logout; a timeout or refused connection
                // shows its raw exception text.
                if (errorText.equals("Unable to resolve host \"www.shop.example\": No address associated with hostname")){
                    errorDisp= "Check your internet connection";
                }
                else errorDisp = errorText;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(slideUp);
                        ViewPager_Activity.alertSubText.setText(errorDisp);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                        Handler handler = new Handler();
                        Runnable delayrunnable = new Runnable() {
                            @Override
                            public void run() {
                                if (ViewPager_Activity.alertLayout.getVisibility()==View.VISIBLE){
                                    Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(slideDown);
                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                }

                            }
                        };
                        // As in logout, the banner hides itself after 2000 ms if it is still
                        // visible.
                        handler.postDelayed(delayrunnable, 2000);
                    }
                });

            }

            @Override
            public void onResponse(Call httpCall, Response response) throws IOException {
                String json = response.body().string();

                // Here 200 and 201 count as success, while logout accepts 200 and 204.
                if (response.code() == 200 || response.code() == 201){
//                            Response Success
                    try {
                        // Create a new JSONObject from the response string
                        final JSONObject obj = new JSONObject(json);
                        // Parsing into a JSONObject happens on the worker thread; only the field
                        // updates, preference writes and view changes run on the main thread.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                try{
                                    // Dismissed before any key is read, so a reply with missing
                                    // keys still leaves no spinner on screen.
                                    progressDialog.getDialog().dismiss();
                                    // getString throws JSONException for a missing key. The names
                                    // are written to the fields first, so a reply lacking only
                                    // title updates firstName and lastName. In that case nothing
                                    // is saved and the greeting stays unchanged, because the
                                    // exception fires before apply and setText.
                                    firstName = obj.getString("first_name");
                                    lastName = obj.getString("last_name");

                                    SharedPreferences.Editor editor = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit();
                                    // Caching the names lets onCreateView skip this request next
                                    // time, since it calls loadProfile only while FIRST_NAME is
                                    // missing or "0".
                                    editor.putString("FIRST_NAME", firstName);
                                    editor.putString("LAST_NAME", lastName);
                                    editor.putString("TITLE", obj.getString("title"));

                                    editor.apply();
                                    editor.commit();

                                    // With first_name Ann and last_name Lee this shows "Hi Ann
                                    // Lee" and the initials "AL".
                                    titleText.setText("Hi " + firstName + " " + lastName);
                                    initialsText.setText(initialOf(firstName)+initialOf(lastName));

                                }catch (JSONException e) {
                                    Log.e("", "error in getting response get request with query string okhttp");
                                }

                            }
                        });

                    }
                    catch (JSONException e) {
                        // The body was not a JSON object. The spinner is still dismissed on the
                        // main thread, and nothing is cached or shown.
                        Log.e("", "error in getting response get request with query string okhttp");
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                progressDialog.getDialog().dismiss();
                            }
                        });
                    }
                }
                else {
                    // Any other status only closes the spinner, with no banner and no cache
                    // update.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            progressDialog.getDialog().dismiss();
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns the first char of the name, or an empty string for an empty name so substring(0, 1)
     * cannot throw. For example, "Lee" gives "L" and "" gives "".
     */
    private static String initialOf(String name) {
        return name.isEmpty() ? "" : name.substring(0, 1);
    }

    /**
     * Fragments need a public no-argument constructor, because the framework re-creates them by
     * reflection after configuration changes or process death.
     */
    public ProfileFragment() {

    }

    /**
     * Asks the host to rebuild its options menu and declares that this fragment contributes menu
     * items.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().invalidateOptionsMenu();
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent, so the layout's root parameters are not resolved against the
        // container at this point.
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_profile, null, false);
        // Must happen before loadProfile or any click handler runs, because all of them use this
        // field.
        activity = ((ViewPager_Activity) getActivity());

        // Index 3 of the bottom navigation is marked as the current tab, and the bar is faded in.
        // The sub-screen routes below hide the bar before leaving, and this view is rebuilt when
        // back returns here.
        ViewPager_Activity.bottomNavigation.getMenu().getItem(3).setChecked(true);
        setVisibilityAnimated(ViewPager_Activity.bottomNavigation, View.VISIBLE);
        this.getActivity().getWindow();

        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        // The cart badge takes the cached cartcount. A count of "0", or no entry at all, hides the
        // badge; any other value is shown as text.
        ViewPager_Activity.notificationBadge.setText(prefs.getString("cartcount", "0"));

        if (!prefs.getString("cartcount", "0").equals("0"))ViewPager_Activity.notificationBadge.setText(prefs.getString("cartcount", "0"));
        else ViewPager_Activity.notificationBadge.setVisibility(View.GONE);

        wishlistLayout = (LinearLayout) view.findViewById(R.id.txt_wislist);
        titleText = (TextView) view.findViewById(R.id.title);
        initialsText = (TextView) view.findViewById(R.id.twotext);
        menuImage = (AppCompatImageView) view.findViewById(R.id.img_menu);
        madeByText = (TextView) view.findViewById(R.id.madeby);
        addressLayout = (LinearLayout) view.findViewById(R.id.txt_myaddress);
        profileLayout = (LinearLayout) view.findViewById(R.id.txt_profiledetails);
        ordersLayout = (LinearLayout) view.findViewById(R.id.myorders);
        loyaltyLayout = (LinearLayout) view.findViewById(R.id.myloyalty);
        favRecipesLayout = (LinearLayout)  view.findViewById(R.id.txt_fav_recp);
        savedCardsLayout = (LinearLayout) view.findViewById(R.id.txt_savedcards);
        promoLayout = (LinearLayout) view.findViewById(R.id.promocode);
        logoutLayout = (LinearLayout) view.findViewById(R.id.logout);
        versionText = (TextView) view.findViewById(R.id.version);
        creditText = (TextView) view.findViewById(R.id.cr);

        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

        // All nine menu rows fade in together over 200 ms with an accelerating curve.
        AnimationBuilder animationBuilder = ViewAnimator.animate(
                wishlistLayout,
                addressLayout,
                profileLayout,
                ordersLayout,
                loyaltyLayout,
                favRecipesLayout,
                promoLayout,
                logoutLayout,
                savedCardsLayout);

        animationBuilder.fadeIn();

        ViewAnimator animator = animationBuilder.accelerate();

        animator.duration(200);
        animator.start();
        // The greeting is blank when signed out. When signed in with no FIRST_NAME cached, it is
        // fetched through loadProfile; otherwise it is built at once from the cached first and
        // last names.
        if (prefs.getString("TOKEN", "0").equals("0")) {
            titleText.setText("");
            initialsText.setText("");
        }else {
        if (prefs.getString("FIRST_NAME", "0").equals("0")) {
            loadProfile();
        }else {
            titleText.setText("Hi " + prefs.getString("FIRST_NAME", "0") + " " + prefs.getString("LAST_NAME", "0"));
            initialsText.setText(initialOf(prefs.getString("FIRST_NAME", "0")) + initialOf(prefs.getString("LAST_NAME", "0")));
        }}

        try {
            // The version label comes from this app's own package info; if the lookup throws, the
            // label keeps its layout text.
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            versionText.setText("Version "+ pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        madeByText.setText("App Studio");
        // Each gated row below repeats one pattern. With no TOKEN, a sign-in dialog lets the user
        // open Login_Activity, which also finishes the host, or cancel. Otherwise the bottom bar
        // is hidden and frame_container is replaced by the target screen, added to the back stack
        // so back returns here.
        wishlistLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                if (prefs.getString("TOKEN", "0").equals("0")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Sign in required");
                    builder.setMessage("Please sign in to view the products");
                    builder.setPositiveButton("SIGN IN", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(activity, Login_Activity.class);
                            activity.startActivity(intent);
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
                } else {

                    setVisibilityAnimated(ViewPager_Activity.bottomNavigation, View.GONE);
                    WishlistFragment backFragment = new WishlistFragment();
                    FragmentTransaction backTransaction = getFragmentManager().beginTransaction();
                    // The tag lets the fragment manager find this screen later with
                    // findFragmentByTag.
                    backTransaction.replace(R.id.frame_container, backFragment, "WishlistFragment");
                    backTransaction.addToBackStack(null);
                    backTransaction.commit();
                }
            }
        });
        creditText.setText("Credit & Coupons");

        // Opens an external web page through a chooser, and only when some activity can handle the
        // VIEW intent. On a device with no such handler the tap does nothing instead of throwing
        // ActivityNotFoundException.
        madeByText.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.app-studio.example/"));
                Intent chooser = Intent.createChooser(browserIntent, "Open in");
                if (browserIntent.resolveActivity(activity.getPackageManager()) != null) {
                    startActivity(chooser);
                }
            }
        });
    // Same gated pattern; on success it opens SavedCardsFragment with a back-stack entry.
    savedCardsLayout.setOnClickListener(new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

            if (prefs.getString("TOKEN", "0").equals("0")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("Sign in required");
                builder.setMessage("Please sign in to view the products");
                builder.setPositiveButton("SIGN IN", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(activity, Login_Activity.class);
                        activity.startActivity(intent);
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
            }else{
                setVisibilityAnimated(ViewPager_Activity.bottomNavigation, View.GONE);
                SavedCardsFragment backFragment = new SavedCardsFragment();
                FragmentTransaction backTransaction = getFragmentManager().beginTransaction();
                backTransaction.replace(R.id.frame_container, backFragment, "SavedCardsFragment");
                backTransaction.addToBackStack(null);
                backTransaction.commit();
            }
        }
    });
        // Same gated pattern; on success it opens RecipeListFragment under the tag
        // "RecipeDetailFragment".
        favRecipesLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

                if (prefs.getString("TOKEN", "0").equals("0")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Sign in required");
                    builder.setMessage("Please sign in to view the products");
                    builder.setPositiveButton("SIGN IN", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(activity, Login_Activity.class);
                            activity.startActivity(intent);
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
                }else{
                    setVisibilityAnimated(ViewPager_Activity.bottomNavigation, View.GONE);
                    RecipeListFragment backFragment = new RecipeListFragment();
                    FragmentTransaction backTransaction = getFragmentManager().beginTransaction();
                    backTransaction.replace(R.id.frame_container, backFragment, "RecipeDetailFragment");
                    backTransaction.addToBackStack(null);
                    backTransaction.commit();
                }
            }
        });

        // Same gated pattern; on success it opens AddressFragment under the tag
        // "MyAddress_Fragment".
        addressLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

                if (prefs.getString("TOKEN", "0").equals("0")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Sign in required");
                    builder.setMessage("Please sign in to view the products");
                    builder.setPositiveButton("SIGN IN", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(activity, Login_Activity.class);
                            activity.startActivity(intent);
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
                }else{
                    setVisibilityAnimated(ViewPager_Activity.bottomNavigation, View.GONE);
                    AddressFragment backFragment = new AddressFragment();
                    FragmentTransaction backTransaction = getFragmentManager().beginTransaction();
                    backTransaction.replace(R.id.frame_container, backFragment, "MyAddress_Fragment");
                    backTransaction.addToBackStack(null);
                    backTransaction.commit();
                }
            }
        });
        // The menu icon returns to the home tab exactly like isAtEdge, with no back-stack entry,
        // the first bottom item checked, and the bottom bar shown at once without a fade.
        menuImage.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                ViewPager_Activity.bottomNavigation.getMenu().getItem(0).setChecked(true);
                HomeFragment fragment = new HomeFragment();
                FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frame_container, fragment);
                fragmentTransaction.commit();
                ViewPager_Activity.bottomNavigation.setVisibility(View.VISIBLE);
            }
        });
        backText = (TextView) view.findViewById(R.id.backtext);
        // The back text behaves exactly like the menu icon.
        backText.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                ViewPager_Activity.bottomNavigation.getMenu().getItem(0).setChecked(true);
                HomeFragment fragment = new HomeFragment();
                FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frame_container, fragment);
                fragmentTransaction.commit();
                ViewPager_Activity.bottomNavigation.setVisibility(View.VISIBLE);
            }
        });
        // Same gated pattern; on success it opens ProfileDetailsFragment under the tag
        // "ProfileDetailFragment".
        profileLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

                if (prefs.getString("TOKEN", "0").equals("0")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Sign in required");
                    builder.setMessage("Please sign in to view the products");
                    builder.setPositiveButton("SIGN IN", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(activity, Login_Activity.class);
                            activity.startActivity(intent);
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
                }else{

                setVisibilityAnimated(ViewPager_Activity.bottomNavigation, View.GONE);
                ProfileDetailsFragment backFragment = new ProfileDetailsFragment();
                FragmentTransaction backTransaction = getFragmentManager().beginTransaction();
                backTransaction.replace(R.id.frame_container, backFragment, "ProfileDetailFragment");
                backTransaction.addToBackStack(null);
                backTransaction.commit();
            }}
        });


        // Lambda form of the gated pattern. Inside a lambda, this refers to the fragment, and that
        // is what both dialog listener classes receive. The LoyaltyFragment transaction has no
        // tag.
        loyaltyLayout.setOnClickListener(v -> {
            prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

            if (prefs.getString("TOKEN", "0").equals("0")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("Sign in required");
                builder.setMessage("Please sign in to view the products");
                builder.setPositiveButton("SIGN IN", new SignInRedirectListener(this));
                builder.setNegativeButton("CANCEL", new DismissClickListener(this));

                builder.show();
            } else {
                setVisibilityAnimated(ViewPager_Activity.bottomNavigation, View.GONE);
                LoyaltyFragment backFragment = new LoyaltyFragment();
                FragmentTransaction backTransaction = getFragmentManager().beginTransaction();
                backTransaction.replace(R.id.frame_container, backFragment);
                backTransaction.addToBackStack(null);
                backTransaction.commit();
            }
        });

        // Same gated pattern; on success it opens MyOrdersFragment with a back-stack entry and no
        // tag.
        ordersLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

                if (prefs.getString("TOKEN", "0").equals("0")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Sign in required");
                    builder.setMessage("Please sign in to view the products");
                    builder.setPositiveButton("SIGN IN", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(activity, Login_Activity.class);
                            activity.startActivity(intent);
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
                }else{
                setVisibilityAnimated(ViewPager_Activity.bottomNavigation, View.GONE);
                MyOrdersFragment backFragment = new MyOrdersFragment();
                FragmentTransaction backTransaction = getFragmentManager().beginTransaction();
                backTransaction.replace(R.id.frame_container, backFragment);
                backTransaction.addToBackStack(null);
                backTransaction.commit();
            }}
        });

        TextView legalText = (TextView) view.findViewById(R.id.legal);
        LinearLayout contactUsLayout = (LinearLayout) view.findViewById(R.id.contactus);

        // The terms page opens like the madeBy text: through a chooser, and only when a handler
        // exists.
        legalText.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.shop.example/terms-conditions/"));
                Intent chooser = Intent.createChooser(browserIntent, "Open in");
                if (browserIntent.resolveActivity(activity.getPackageManager()) != null) {
                    startActivity(chooser);
                }
            }
        });

        // The contact row is gated on TOKEN like the others, with a "PROCEED TO SIGN IN" button.
        // On success it opens ContactUsFragment but leaves the bottom bar as it is.
        contactUsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

                if (prefs.getString("TOKEN", "0").equals("0")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Sign in required");
                    builder.setMessage("Please sign in to view the products");
                    builder.setPositiveButton("PROCEED TO SIGN IN", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(activity, Login_Activity.class);
                            activity.startActivity(intent);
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
                }else{
            ContactUsFragment backFragment = new ContactUsFragment();
            FragmentTransaction backTransaction = getFragmentManager().beginTransaction();
            backTransaction.replace(R.id.frame_container, backFragment);
            backTransaction.addToBackStack(null);
            backTransaction.commit();}
            }
        });
        // The coupon row follows the contact row: it is gated, its button reads "PROCEED TO SIGN
        // IN", and on success it opens CouponFragment with the bottom bar left as it is.
        promoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

                if (prefs.getString("TOKEN", "0").equals("0")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Sign in required");
                    builder.setMessage("Please sign in to view the products");
                    builder.setPositiveButton("PROCEED TO SIGN IN", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(activity, Login_Activity.class);
                            activity.startActivity(intent);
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
                }else{
            CouponFragment backFragment = new CouponFragment();
            FragmentTransaction backTransaction = getFragmentManager().beginTransaction();
            backTransaction.replace(R.id.frame_container, backFragment);
            backTransaction.addToBackStack(null);
            backTransaction.commit();}
            }
        });
        // Signed-out users get the sign-in dialog. Signed-in users must confirm first, and only
        // YES calls logout(), which makes the network call and switches to Login_Activity.
        logoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                    if (prefs.getString("TOKEN", "0").equals("0")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle("Sign in required");
                        builder.setMessage("Please sign in to view the products");
                        builder.setPositiveButton("SIGN IN", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(activity, Login_Activity.class);
                                activity.startActivity(intent);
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
                    }else{
                // Built from getContext(); while the fragment is attached this is the same host as
                // the activity field.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                alertDialogBuilder.setTitle("Confirm Logout?");
                alertDialogBuilder.setMessage("Are you sure you want to log out from this account?");
                alertDialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        logout();
                    }
                });

                alertDialogBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

                alertDialogBuilder.show();
            }}
        });

        // Returned to the fragment manager, which places it in the container it was created for.
        return view;
    }
}
