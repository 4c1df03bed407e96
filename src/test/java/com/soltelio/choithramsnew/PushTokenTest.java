/*
 * One Robolectric test: logging in as the demo user leads on to the main screen, whose home tab
 * registers the stored push token. The test waits for NEWFCM to become "no" and then checks on the
 * backend that the token is held for the user.
 */
package com.soltelio.choithramsnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import JavaClasses.ApiUrls;

/** After a login the home tab registers the device's push token with the backend. */
@RunWith(RobolectricTestRunner.class)
public class PushTokenTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.startBackend();
        // The static splash instance is cleared so the splash screen starts with nothing left from
        // an earlier test.
        SplashActivity.sharedInstance = null;
    }

    @Test
    public void theHomeTabRegistersThePushTokenAfterALogin() throws Exception {
        // With no token stored, following the splash screen leads to the login screen.
        Activity login = AppDriver.follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
        ((EditText) login.findViewById(R.id.email)).setText("demo@shop.example");
        ((EditText) login.findViewById(R.id.password)).setText("demo12345");
        login.findViewById(R.id.btlogin).performClick();
        // A successful login leads on to the main screen, whose preferences are then read.
        Activity main = AppDriver.follow(login);
        SharedPreferences prefs = main.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        // "0" is the default when FCMTOKEN is unset, so the next assertion shows that a token was
        // stored.
        String pushToken = prefs.getString("FCMTOKEN", "0");
        assertNotEquals("0", pushToken);

        // The test waits until NEWFCM becomes "no" before asking the backend about the token.
        assertTrue(AppDriver.waitUntil(() -> prefs.getString("NEWFCM", "").equals("no")));
        // Deleting it succeeds (an empty reply) only when the backend holds it for this user.
        assertEquals("", AppDriver.call("DELETE", ApiUrls.DEVICE_TOKEN_URL + pushToken + "/", AppDriver.loginToken(), null));
    }
}
