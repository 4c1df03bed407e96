/*
 * Checks where SplashActivity sends the user at start: offline shows a retry dialog, no stored
 * token opens the login, a stored token with an address opens the main screen. Each test builds a
 * fresh splash, and AppDriver.follow returns the activity it started.
 */
package com.soltelio.choithramsnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The start's routing, from SplashActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartRoutingTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.startBackend();
        SplashActivity.sharedInstance = null;
    }

    @Test
    public void offlineShowsTheRetryDialogWhichStartsTheSplashAgain() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network makes the splash see no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("No Internet Connection", ((TextView) dialog.findViewById(R.id.wishlistname)).getText().toString());
        TextView retry = dialog.findViewById(R.id.proceed);
        assertEquals("Retry", retry.getText().toString());
        // The hidden cancel button leaves Retry as the only way out of the dialog.
        assertEquals(View.GONE, dialog.findViewById(R.id.cancel).getVisibility());
        retry.performClick();
        // Retry starts a new splash and finishes the current one.
        assertTrue(AppDriver.follow(splash) instanceof SplashActivity);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void noStoredTokenOpensTheLogin() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertTrue(AppDriver.follow(splash) instanceof Login_Activity);
    }

    @Test
    public void aStoredTokenWithAnAddressOpensTheMainScreen() throws Exception {
        // loginToken gives a token of an existing account, and "1" marks an address, so the splash
        // skips the login.
        AppDriver.storeSession(AppDriver.loginToken(), "1");
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertTrue(AppDriver.follow(splash) instanceof ViewPager_Activity);
    }
}
