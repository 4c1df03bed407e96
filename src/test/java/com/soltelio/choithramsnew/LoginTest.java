/*
 * Drives password login from the splash screen under Robolectric. Both tests go through
 * loginScreen, which follows the splash activity to the login screen, fills a fixed email and the
 * given password, and taps login. The good-password test first sets up that account's basket with
 * requests through AppDriver.call, so it can check the main screen's badge against a known count.
 * It also compares the stored token with one fetched directly. The wrong-password test checks that
 * the alert shows, no activity starts and no token is stored.
 */
package com.soltelio.choithramsnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import JavaClasses.ApiUrls;

/** Password login, from the start. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.startBackend();
        // The static instance outlives a single test, so it is cleared to give each test a fresh
        // splash.
        SplashActivity.sharedInstance = null;
    }

    private static Activity loginScreen(String password) throws Exception {
        Activity login = AppDriver.follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
        ((EditText) login.findViewById(R.id.email)).setText("demo@shop.example");
        ((EditText) login.findViewById(R.id.password)).setText(password);
        // loginScreen only taps; callers follow the started activity or wait for the alert
        // themselves.
        login.findViewById(R.id.btlogin).performClick();
        return login;
    }

    @Test
    public void aGoodPasswordReachesTheMainScreenWithTheTokenAndTheBasketCount() throws Exception {
        String token = AppDriver.loginToken();
        // Clearing first makes the count independent of earlier tests: two distinct products are
        // then added, so the badge checked below reads "2".
        AppDriver.call("POST", ApiUrls.CLEAR_CART_URL, token, "{}");
        AppDriver.call("POST", ApiUrls.addToCartUrl + "1001/", token, "{}");
        AppDriver.call("POST", ApiUrls.addToCartUrl + "1014/", token, "{\"quantity\":\"1\"}");

        Activity login = loginScreen("demo12345");
        Activity main = AppDriver.follow(login);

        assertTrue(main instanceof ViewPager_Activity);
        // "0" is the fallback when no token was stored, which the wrong-password test expects.
        String stored = main.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getString("TOKEN", "0");
        assertEquals(token, stored);
        assertEquals("2", ViewPager_Activity.notificationBadge.getText().toString());
    }

    @Test
    public void aWrongPasswordShowsTheErrorAndStays() throws Exception {
        Activity login = loginScreen("wrong-password");
        View alert = login.findViewById(R.id.alert);

        assertTrue(AppDriver.waitUntil(() -> alert.getVisibility() == View.VISIBLE));
        assertTrue(((TextView) login.findViewById(R.id.alertsub)).getText().toString().contains("Unable to login with these credentials"));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertEquals("0", login.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getString("TOKEN", "0"));
    }
}
