/*
 * Checks the register screen reached from the login screen's register link. signUp builds the
 * splash, follows it to login, clicks register, follows to the register activity, fills the four
 * fields and submits, then returns the register activity for the assertions. One test signs up a
 * new account and checks the session it leaves and the backend profile; the other checks local
 * validation and a refusal from the backend.
 */
package com.soltelio.choithramsnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import JavaClasses.ApiUrls;

/** Sign up (Register_Activity), from the login screen's register link. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.startBackend();
        SplashActivity.sharedInstance = null;
    }

    private static Activity signUp(String first, String email, String password) throws Exception {
        Activity login = AppDriver.follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
        login.findViewById(R.id.register).performClick();
        Activity register = AppDriver.follow(login);
        ((EditText) register.findViewById(R.id.firstname)).setText(first);
        ((EditText) register.findViewById(R.id.lastname)).setText("Newcomer");
        ((EditText) register.findViewById(R.id.email)).setText(email);
        ((EditText) register.findViewById(R.id.password)).setText(password);
        register.findViewById(R.id.signup).performClick();
        return register;
    }

    @Test
    public void aNewAccountIsSignedInAndAskedForItsDeliveryPoint() throws Exception {
        String email = "new" + System.nanoTime() + "@shop.example";
        // Values of an earlier user, so the assertions below show that signing up resets them
        // rather than merely reading defaults.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit()
                .putString("FIRST_NAME", "Sara").putString("cartcount", "3").commit(); // an earlier user's
        Activity register = signUp("Nora", email, "secret123");

        assertTrue(AppDriver.waitUntil(() -> register.isFinishing()));
        assertEquals(Location_Activity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences prefs = register.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        assertEquals("yes", prefs.getString("NEWFCM", "no"));
        // "0" is also the default here, so this holds whether the key was written as "0" or
        // removed.
        assertEquals("0", prefs.getString("FIRST_NAME", "0"));
        assertEquals("0", prefs.getString("cartcount", "0"));
        // The token is read back from the preferences and used to fetch the profile, proving the
        // stored token is the one the backend issued for this email.
        String token = prefs.getString("TOKEN", "0");
        JSONObject profile = new JSONObject(AppDriver.call("GET", ApiUrls.profileUrl, token, null));
        assertEquals(email, profile.getString("email"));
        assertEquals("Nora", profile.getString("first_name"));
    }

    @Test
    public void emptyFieldsSendNothingAndATakenEmailShowsTheBackendsMessage() throws Exception {
        Activity empty = signUp("", "x@shop.example", "secret123");
        assertEquals("This field is required", ((EditText) empty.findViewById(R.id.firstname)).getError().toString());
        // Gives any request time to start an activity, so the null check below is not met only
        // because nothing had run yet.
        AppDriver.pause(500);
        assertEquals(null, shadowOf(empty).getNextStartedActivity());

        // Relies on the backend already holding this address.
        Activity taken = signUp("Sara", "demo@shop.example", "secret123");
        assertTrue(AppDriver.waitUntil(() -> taken.findViewById(R.id.alert).getVisibility() == View.VISIBLE));
        assertTrue(((TextView) taken.findViewById(R.id.alertsub)).getText().toString()
                .contains("A user is already registered with this e-mail address."));
        assertEquals(null, shadowOf(taken).getNextStartedActivity());
    }
}
