/*
 * Covers the welcome screen, reached by the login screen's back arrow; welcome asserts it is
 * StartingActivity. nextScreen polls the shadow for the next started intent that names a component
 * and returns its class name without starting it. One test follows log in, sign up and terms in
 * turn, building a fresh welcome screen each time; the other signs in with Facebook from the
 * welcome screen and checks the session and backend profile.
 */
package com.soltelio.choithramsnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The welcome screen (StartingActivity), reached from the login screen's back arrow. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeScreenTest {

    /**
     * The terms page address that the terms link must open.
     */
    private static final String TERMS = "https://www.shop.example/en/terms-and-conditions";

    @Before
    public void setUp() throws Exception {
        AppDriver.startBackend();
        SplashActivity.sharedInstance = null;
    }

    @After
    public void tearDown() {
        LoginManager.setDeviceAccount(null);
    }

    private static Activity welcome() throws Exception {
        Activity login = AppDriver.follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
        login.findViewById(R.id.back).performClick();
        Activity welcome = AppDriver.follow(login);
        assertTrue(welcome instanceof StartingActivity);
        return welcome;
    }

    /** The app screen that the activity starts next, by class name, without starting it. */
    private static String nextScreen(Activity from) throws Exception {
        Intent[] next = new Intent[1];
        assertTrue(AppDriver.waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null
                && next[0].getComponent() != null));
        return next[0].getComponent().getClassName();
    }

    @Test
    public void logInSignUpAndTermsLeadOnFromTheWelcomeScreen() throws Exception {
        Activity welcome = welcome();
        welcome.findViewById(R.id.login).performClick();
        assertEquals(Login_Activity.class.getName(), nextScreen(welcome));
        // Log in also finishes the welcome screen.
        assertTrue(welcome.isFinishing());

        welcome = welcome();
        welcome.findViewById(R.id.signup).performClick();
        assertTrue(AppDriver.follow(welcome) instanceof Register_Activity);

        // Gives the package manager an activity that resolves a VIEW intent for the terms address,
        // so the terms click has somewhere to send it.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Main";
        shadowOf(welcome.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(TERMS)), browser);
        welcome = welcome();
        welcome.findViewById(R.id.terms).performClick();
        Intent chooser = shadowOf(welcome).getNextStartedActivity();
        // The click wraps the VIEW intent in a chooser; the wrapped intent is read back from
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(TERMS, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
    }

    @Test
    public void facebookSignInOfANewAccountStoresItsKeyAndPushTokenAndAsksForTheDeliveryPoint() throws Exception {
        LoginManager.setDeviceAccount(new AccessToken("fb-token-lina-haddad", "app-1", "user-1"));
        Activity welcome = welcome();
        welcome.findViewById(R.id.signupfacebook).performClick();
        ShadowActivity.IntentForResult login = shadowOf(welcome).getNextStartedActivityForResult();
        // The request intent is fed back as an OK result, so the welcome screen's Facebook result
        // handling runs.
        shadowOf(welcome).receiveResult(login.intent, Activity.RESULT_OK, login.intent);

        assertEquals(Location_Activity.class.getName(), nextScreen(welcome));
        SharedPreferences prefs = welcome.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        assertEquals("yes", prefs.getString("NEWFCM", "no"));
        String token = prefs.getString("TOKEN", "0");
        // "0" is the default, so any other value means a key was stored.
        assertNotEquals("0", token);
        // The first name in the backend profile shows the account was created from the Facebook
        // data.
        assertTrue(AppDriver.call("GET", JavaClasses.ApiUrls.profileUrl, token, null).contains("\"first_name\":\"Lina\""));
    }
}
