/*
 * Walks the password reset flow from the login screen: the forgot-password link, an email entered
 * and sent. A good address leads to the sent screen, where the test checks the email extra and the
 * resend's alert. An address the reply refuses shows a toast, and no activity starts.
 */
package com.soltelio.choithramsnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Password reset from the login screen, and the resend. */
@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.startBackend();
        SplashActivity.sharedInstance = null;
    }

    private static Activity resetScreen(String email) throws Exception {
        Activity login = AppDriver.follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
        login.findViewById(R.id.etforgotpassword).performClick();
        // Following the login screen after the click yields the activity the click started, the
        // reset form.
        Activity forgot = AppDriver.follow(login);
        ((EditText) forgot.findViewById(R.id.email)).setText(email);
        forgot.findViewById(R.id.send).performClick();
        return forgot;
    }

    @Test
    public void aResetRequestOpensTheSentScreenWhoseResendConfirms() throws Exception {
        Activity sent = AppDriver.follow(resetScreen("demo@shop.example"));
        assertTrue(sent instanceof Forgot_Password_Sent);
        assertEquals("demo@shop.example", sent.getIntent().getStringExtra("email"));

        sent.findViewById(R.id.resentemail).performClick();

        // The resend's answer arrives later, so the test waits for the alert before reading its
        // text.
        assertTrue(AppDriver.waitUntil(() -> sent.findViewById(R.id.alert).getVisibility() == View.VISIBLE));
        assertEquals("Email sent, please check the email and follow the link to reset the password.",
                ((TextView) sent.findViewById(R.id.alertsub)).getText().toString());
    }

    @Test
    public void anAddressTheBackendRefusesStaysOnTheFormWithItsMessage() throws Exception {
        Activity forgot = resetScreen("not-an-address");

        // Waits for any toast first, since the reply comes later; its text is checked next.
        assertTrue(AppDriver.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Enter a valid email address."));
        // No started activity means the form stays open.
        assertEquals(null, shadowOf(forgot).getNextStartedActivity());
    }
}
