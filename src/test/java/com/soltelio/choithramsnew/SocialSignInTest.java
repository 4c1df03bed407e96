/*
 * Exercises the Google and Facebook buttons of the login screen through the backend. signIn clicks
 * a button, takes the activity started for a result, drains the plain-start queue, then feeds the
 * request's own intent back as an OK result so the login screen's result handling runs. The
 * accounts set on GoogleSignIn and LoginManager before the click decide what that result carries,
 * and tearDown clears both so none carries into another test.
 */
package com.soltelio.choithramsnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import JavaClasses.ApiUrls;

/** Google and Facebook sign-in on the login screen, through their stand-ins and the backend. */
@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.startBackend();
        SplashActivity.sharedInstance = null;
    }

    @After
    public void tearDown() {
        GoogleSignIn.setDeviceAccount(null);
        LoginManager.setDeviceAccount(null);
    }

    /** Clicks a social button of the login screen and hands the sign-in screen's answer back. */
    private static Activity signIn(int button) throws Exception {
        Activity login = AppDriver.follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
        login.findViewById(button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        // Takes the next plain start off the queue, so later getNextStartedActivity checks see
        // only what the result handling starts.
        shadowOf(login).getNextStartedActivity();
        // The request intent doubles as the result data.
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK, request.intent);
        return login;
    }

    @Test
    public void googleSignInOfAnAccountWithAnAddressReachesTheMainScreenWithItsNames() throws Exception {
        String idToken = "google-token-omar-farouk";
        // Signing in through the Google endpoint first with the same id token creates the account
        // and its key, so an address can be added before the app signs in and the stored key can
        // be compared.
        String key = new JSONObject(AppDriver.call("POST", ApiUrls.googleLoginUrl, "",
                "{\"access_token\":\"" + idToken + "\"}")).getString("key");
        AppDriver.call("POST", ApiUrls.ADDRESSES_URL, key, "{\"area\":11,\"first_name\":\"G\",\"last_name\":\"User\","
                + "\"line1\":\"Villa 1\",\"phone_number\":\"+971501111111\"}");
        GoogleSignIn.setDeviceAccount(new GoogleSignInAccount("g1", "omar.farouk@gmail.example", "Omar Farouk", idToken));

        Activity login = signIn(R.id.signupgoogle);

        ViewPager_Activity main = (ViewPager_Activity) AppDriver.follow(login);
        SharedPreferences prefs = login.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        assertEquals(key, prefs.getString("TOKEN", "0"));
        // "1" follows from the address added to this account above.
        assertEquals("1", prefs.getString("address", "0"));
        // the sign-in marked its push token new ("yes"), and the home tab has registered it since
        assertEquals("no", prefs.getString("NEWFCM", ""));
        ViewPager_Activity.bottomNavigation.setSelectedItemId(R.id.navigation_notifi);
        // Polls until the profile tab shows the initials and greeting built from the account's
        // display name.
        assertTrue(AppDriver.waitUntil(() -> AppDriver.texts(main.getSupportFragmentManager()
                .findFragmentById(R.id.frame_container).getView()).containsAll(List.of("OF", "Hi Omar Farouk"))));
    }

    @Test
    public void facebookSignInWithTheEmailOfAPasswordAccountIsRefused() throws Exception {
        LoginManager.setDeviceAccount(new AccessToken("fb-token-sara-khan", "app-1", "user-1"));

        Activity login = signIn(R.id.signupfacebook);

        // Only a toast shows the refusal; the stored token stays at its default and no screen is
        // started.
        assertTrue(AppDriver.waitUntil(() -> "User is already registered with this e-mail address"
                .equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("0", login.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getString("TOKEN", "0"));
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void facebookSignInWithATokenTheBackendDoesNotKnowIsRefused() throws Exception {
        LoginManager.setDeviceAccount(new AccessToken("fb-token-unknown", "app-1", "user-9"));

        Activity login = signIn(R.id.signupfacebook);

        // With a token the backend does not know, the only visible effect is the progress dialog
        // closing.
        assertTrue(AppDriver.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
        assertEquals("0", login.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getString("TOKEN", "0"));
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }
}
