/*
 * Links a loyalty phone number by OTP from the profile tab, then unlinks it. Setup fixes the
 * accepted OTP in a system property and registers a fresh user. It opens the main screen with that
 * user's token, switches to the profile tab and taps the loyalty entry. Teardown clears the
 * property so later tests don't inherit it. The test follows the screen through the texts of
 * whichever fragment fills the frame, and checks the account's is_active flag through
 * AppDriver.call after each change.
 */
package com.soltelio.choithramsnew;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import app.recipes.LoyaltyFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import JavaClasses.ApiUrls;
import JavaClasses.Constants;

/** Loyalty, from the profile tab: linking a phone number by OTP, and unlinking it. */
@RunWith(RobolectricTestRunner.class)
public class LoyaltyTest {

    private ViewPager_Activity main;
    private String token;

    @Before
    public void setUp() throws Exception {
        AppDriver.startBackend();
        SplashActivity.sharedInstance = null;
        System.setProperty("backend.otp", "482913"); // the code the stand-in "sends"
        // nanoTime makes the address differ per run, so registration doesn't collide with an
        // earlier test's account.
        String email = "loyal" + System.nanoTime() + "@shop.example";
        token = new JSONObject(AppDriver.call("POST", ApiUrls.registerUrl, "", "{\"email\":\"" + email
                + "\",\"password1\":\"secret123\",\"password2\":\"secret123\",\"first_name\":\"Nour\",\"last_name\":\"Haddad\"}")).getString("token");
        main = AppDriver.openMainScreen(token);
        ViewPager_Activity.bottomNavigation.setSelectedItemId(R.id.navigation_notifi);
        // Gives the tab switch time to replace the fragment before the loyalty entry is looked up
        // inside it.
        AppDriver.pause(300);
        view(R.id.myloyalty).performClick();
    }

    @After
    public void tearDown() {
        System.clearProperty("backend.otp");
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /**
     * Looks inside the fragment currently in frame_container, so after each transition it finds
     * the new screen's views.
     */
    private View view(int id) {
        return shown().getView().findViewById(id);
    }

    private String texts() {
        return AppDriver.texts(shown().getView()).toString();
    }

    private void enterOtp(String otp) {
        ((EditText) view(R.id.et_otp_loyaltyFragment)).setText(otp);
        view(R.id.mb_otp_proceed_loyaltyFragment).performClick();
    }

    @Test
    public void aPhoneIsLinkedByOtpAndUnlinkedTheSameWay() throws Exception {
        // The exact text list pins the start state: the country prefix and no linked account.
        assertTrue(AppDriver.waitUntil(() -> shown() instanceof LoyaltyFragment && texts().equals("[Loyalty, AE  +971, Activate]")));
        ((EditText) view(R.id.et_phone_loyaltyFragment)).setText("501112233");
        view(R.id.mb_activate_loyaltyFragment).performClick();
        assertTrue(AppDriver.waitUntil(() -> texts().contains("Please enter the OTP sent to your phone number +971501112233")));

        // A code other than the one set in setUp must be refused with the alert, and the
        // activation screen must stay.
        enterOtp("111111");
        assertTrue(AppDriver.waitUntil(() -> ViewPager_Activity.alertSubText.getText().toString().equals("\"Invalid OTP.\"")));
        assertTrue(texts().startsWith("[Activate Loyalty"));

        enterOtp("482913");
        assertTrue(AppDriver.waitUntil(() -> texts().equals(
                "[Loyalty, You have 0.00 BOUNZ in your account, equivalent to 0.00 AED., Deactivate]")));
        // Checks the account itself, not just the screen.
        assertTrue(new JSONObject(AppDriver.call("GET", Constants.GetLoyalty, token, null)).getBoolean("is_active"));

        view(R.id.mb_deactivate_loyaltyFragment).performClick();
        assertTrue(AppDriver.waitUntil(() -> texts().contains("Please enter the OTP sent to your linked phone number")));
        enterOtp("482913");
        // After unlinking, the screen returns to the phone entry form seen at the start.
        assertTrue(AppDriver.waitUntil(() -> texts().startsWith("[Loyalty, AE  +971")));
        assertFalse(new JSONObject(AppDriver.call("GET", Constants.GetLoyalty, token, null)).getBoolean("is_active"));
    }
}
