/*
 * Shows the launch screen and decides where the user goes next. onCreate first creates the shared
 * database helper once per process, then checks connectivity. With no network it shows a blocking
 * dialog whose Retry relaunches this activity. Otherwise it starts a Firebase Remote Config fetch
 * and, after splashDelay milliseconds, compares the remote version code with the installed one. A
 * higher remote code shows a blocking update dialog; otherwise saved preferences route the user to
 * login, to location selection, or through presentActivity to the main pager.
 */
package com.soltelio.choithramsnew;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class SplashActivity extends AppCompatActivity {

    /**
     * Held in a static field so one helper serves the whole process; onCreate creates it only
     * while it is still null, so relaunching the splash keeps the existing instance.
     */
    public static JavaClasses.AppDatabaseHelper sharedInstance;
    /**
     * Milliseconds the splash waits before the version check and routing run; 1500 gives one and a
     * half seconds.
     */
    private static int splashDelay = 1500;
    /**
     * Assigned in the delayed routing code from the private preferences file MyPrefsFile, where
     * TOKEN, LOGOUT and address are read.
     */
    SharedPreferences prefs;
    private FirebaseRemoteConfig remoteConfig;



    /**
     * Returns true when the system reports an active network that is connected or still
     * connecting. With no active network getActiveNetworkInfo gives null and the result is false.
     * It does not test whether the internet is actually reachable.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Only forwards to the superclass; no request code is handled here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        super.onActivityResult(requestCode, resultCode, data);


    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (sharedInstance == null)
            sharedInstance = new JavaClasses.AppDatabaseHelper(this);

        // setStatusBarColor exists from API 21 and takes effect only when the window draws system
        // bar backgrounds and the translucent status flag is cleared, hence the two flag changes
        // first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor("#3D9939"));
        }
        // Without a network the dialog below is the only content: no layout is set, Remote Config
        // is not touched and no routing is scheduled.
        if (!isNetworkAvailable()) {
            final Dialog dialog = new Dialog(SplashActivity.this);
            // Neither back nor an outside tap closes the dialog, so Retry is the only way on.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(R.layout.updateapp);
            TextView header = (TextView) dialog.findViewById(R.id.wishlistname);
            header.setText("No Internet Connection");
            TextView yes = (TextView) dialog.findViewById(R.id.proceed);
            yes.setText("Retry");
            TextView cancel = (TextView) dialog.findViewById(R.id.nonusers);

            TextView users = (TextView) dialog.findViewById(R.id.users);
            users.setText("You are not connected to the internet. Make sure Wi-Fi is on, Airplane Mode is off and try again");

            // The updateapp layout is shared with the update prompt; hiding the nonusers view
            // leaves a single Retry action.
            cancel.setVisibility(View.GONE);
            yes.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Retry relaunches this same activity and finishes the current one, so the
                    // connectivity check runs again from a fresh onCreate.
                    Intent intenttransfer = new Intent(SplashActivity.this, SplashActivity.class);
                    startActivity(intenttransfer);
                    finish();


                }
            });

            dialog.show();
            // The size is set after show, stretching the dialog to full screen width with its
            // height fitted to its content.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        } else {
            FirebaseApp.initializeApp(this);
            remoteConfig = FirebaseRemoteConfig.getInstance();

            FirebaseRemoteConfigSettings.Builder configSettings = new FirebaseRemoteConfigSettings.Builder();
            // Fetches are throttled to at most one per 3600 seconds (one hour); within that window
            // fetchAndActivate activates the cached values instead of calling the server.
            configSettings.setMinimumFetchIntervalInSeconds(3600L);

            FirebaseRemoteConfigSettings remoteConfigSettings = configSettings.build();
            remoteConfig.setConfigSettings(remoteConfigSettings);

            // Passing the activity binds the listener to its lifecycle. The result only says
            // whether new values were activated and does not drive routing; the delayed task reads
            // the active values on its own.
            remoteConfig.fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                @Override
                public void onComplete(@NonNull Task<Boolean> task) {
                    if (task.isSuccessful()) {
                        boolean updated = task.getResult();


                    }
                }
            });
            setContentView(R.layout.activity_splash);
            // FROYO is API 8, so this holds on every device that reaches this branch. permitAll
            // lets disk and network work on the main thread pass without StrictMode reporting it.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                StrictMode.ThreadPolicy policy = new
                        StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);

            }

            final ImageView LogoView = (ImageView) findViewById(R.id.logo);


            // The Handler is created on the main thread, so the version check and routing below
            // run on it after splashDelay milliseconds.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Read when the delay ends, so if the fetch has not finished by then the
                    // previously activated or default value is used; a key with no value yields an
                    // empty string.
                    String check = FirebaseRemoteConfig.getInstance().getString("android_latest_version_code");


                    PackageInfo pInfo = null;
                    try {
                        pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                        int versionNumber = pInfo.versionCode;
                        // An empty remote value is replaced by the installed code, so the
                        // comparison below is equal and no update prompt appears.
                        if (check.equals("")) {
                            check = String.valueOf(versionNumber);
                        }
                        int check1 = Integer.valueOf(check);
                        // Example: remote 42 with installed 41 shows the update dialog; remote 41
                        // or 40 with installed 41 goes straight to routing.
                        if (check1 > versionNumber) {
                            final Dialog dialog = new Dialog(SplashActivity.this);
                            dialog.setCancelable(false);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setContentView(R.layout.updateapp);
                            TextView header = (TextView) dialog.findViewById(R.id.wishlistname);
                            header.setText("New version available");
                            TextView yes = (TextView) dialog.findViewById(R.id.proceed);
                            // R.id.cancel and R.id.nonusers are both hidden, leaving only the
                            // proceed button visible.
                            TextView cancel = (TextView) dialog.findViewById(R.id.cancel);

                            cancel.setVisibility(View.GONE);
                            TextView cancel1 = (TextView) dialog.findViewById(R.id.nonusers);
                            TextView users = (TextView) dialog.findViewById(R.id.users);
                            users.setText("There is a new version available for download! Please update the app by visiting the play store.");
                            cancel1.setVisibility(View.GONE);
                            yes.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                                    // The market scheme opens the Play Store app; if no installed
                                    // app can handle it, startActivity throws
                                    // ActivityNotFoundException and the same listing opens in a
                                    // browser instead.
                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                    } catch (android.content.ActivityNotFoundException anfe) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                    }



                                }
                            });
                            // Repeats the same preference-based routing as the no-update branch
                            // below.
                            cancel.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();


                                    prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);

                                    final String TOKEN = prefs.getString("TOKEN", "0");
                                    final String LOGOUT = prefs.getString("LOGOUT", "0");
                                    String address = prefs.getString("address", "0");

                                    if (TOKEN.equals("0")) {
                                        Intent intenttransfer = new Intent(SplashActivity.this, Login_Activity.class);
                                        startActivity(intenttransfer);
                                        finish();
                                    } else {
                                        if (LOGOUT.equals("1")) {

                                            Intent intenttransfer = new Intent(SplashActivity.this, Login_Activity.class);
                                            startActivity(intenttransfer);

                                            finish();
                                        } else {
                                            if (!address.equals("0")) {
                                                if (LOGOUT.equals("0")) {
                                                    if (!TOKEN.equals("0")) {
                                                        SharedPreferences settings = getSharedPreferences("MyPrefsFile",
                                                                MODE_PRIVATE);
                                                        long ONCE_A_DAY = 100 * 60 * 60;
                                                        SharedPreferences.Editor editor = settings.edit();
                                                        editor.putLong("ONCE_A_DAY",
                                                                ONCE_A_DAY);
                                                        editor.apply();
                                                        editor.commit();
                                                        View rootView = getWindow()
                                                                .getDecorView();
                                                        final View view = rootView
                                                                .findViewById(android.R.id.content);

                                                        presentActivity(view);
                                                    }
                                                }
                                            } else {
                                                Intent intenttransfer = new Intent(SplashActivity.this, Location_Activity.class);
                                                startActivity(intenttransfer);

                                                finish();
                                            }

                                        }
                                    }

                                }
                            });

                            dialog.show();
                            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);


                        } else {

                            prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);

                            final String TOKEN = prefs.getString("TOKEN", "0");
                            final String LOGOUT = prefs.getString("LOGOUT", "0");
                            String address = prefs.getString("address", "0");

                            // A TOKEN of "0" is the default getString returns when none is stored,
                            // so a user who never logged in goes to Login_Activity.
                            if (TOKEN.equals("0")) {
                                Intent intenttransfer = new Intent(SplashActivity.this, Login_Activity.class);
                                startActivity(intenttransfer);

                                finish();
                            } else {
                                // LOGOUT set to "1" means the stored token is ignored and login is
                                // shown again.
                                if (LOGOUT.equals("1")) {

                                    Intent intenttransfer = new Intent(SplashActivity.this, Login_Activity.class);
                                    startActivity(intenttransfer);

                                    finish();
                                } else {
                                    // With no saved address the user is sent to Location_Activity
                                    // to pick one before reaching the main screen; with an
                                    // address, a stored token and LOGOUT "0" the main screen
                                    // opens.
                                    if (!address.equals("0")) {
                                        if (LOGOUT.equals("0")) {
                                            if (!TOKEN.equals("0")) {
                                                SharedPreferences settings = getSharedPreferences("MyPrefsFile",
                                                        MODE_PRIVATE);
                                                // 100 * 60 * 60 is 360000, stored as a long under
                                                // ONCE_A_DAY before the main screen opens.
                                                long ONCE_A_DAY = 100 * 60 * 60;
                                                SharedPreferences.Editor editor = settings.edit();
                                                editor.putLong("ONCE_A_DAY",
                                                        ONCE_A_DAY);
                                                editor.apply();
                                                editor.commit();
                                                // The window's content view becomes the shared
                                                // element for the scene transition in
                                                // presentActivity.
                                                View rootView = getWindow()
                                                        .getDecorView();
                                                final View view = rootView
                                                        .findViewById(android.R.id.content);

                                                presentActivity(view);
                                            }
                                        }
                                    } else {
                                        Intent intenttransfer = new Intent(SplashActivity.this, Location_Activity.class);
                                        startActivity(intenttransfer);

                                        finish();
                                    }
                                }
                            }
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        // the app's own package is always installed
                    }
                }

            }, splashDelay);


        }


        Intent appLinkIntent = getIntent();
        String appLinkAction = appLinkIntent.getAction();
        Uri appLinkData = appLinkIntent.getData();


    }



    /**
     * Opens ViewPager_Activity with a scene transition that uses view as the shared element named
     * "transition". revealX and revealY are the view's centre: for a view at x 0 with width 1080,
     * revealX is 540.
     */
    public void presentActivity(final View view) {
        ActivityOptionsCompat options = ActivityOptionsCompat.
                makeSceneTransitionAnimation(this, view, "transition");
        int revealX = (int) (view.getX() + view.getWidth() / 2);

        int revealY = (int) (view.getY() + view.getHeight() / 2);

        Intent intent = new Intent(this, ViewPager_Activity.class);
        // The slide animations and finish are set before the new activity starts, so this splash
        // leaves the back stack and pressing back in the pager does not return here.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        finish();
        // ActivityCompat applies the options bundle only where the platform supports it and
        // otherwise starts the activity without the transition.
        ActivityCompat.startActivity(this, intent, options.toBundle());
    }





}
