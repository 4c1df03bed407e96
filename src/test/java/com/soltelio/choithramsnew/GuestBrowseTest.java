/*
 * One Robolectric test of browsing as a guest. setUp only starts the backend and clears the splash
 * screen's static instance; no session is stored. The test goes from the splash screen to the
 * login screen, skips to ViewPager_Activity with no token, and taps the add button on the first
 * home offer twice. The first dialog is dismissed; the second sends the user to Login_Activity and
 * closes the main screen.
 */
package com.soltelio.choithramsnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Browsing as a guest (the login screen's skip); a gated action asks to sign in. */
@RunWith(RobolectricTestRunner.class)
public class GuestBrowseTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.startBackend();
        SplashActivity.sharedInstance = null;
    }

    @Test
    public void aGuestBrowsesTheHomeTabAndIsAskedToSignInToAddAProduct() throws Exception {
        // With no session stored, the splash screen leads to the login screen, whose skip button
        // is clicked next.
        Activity login = AppDriver.follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
        login.findViewById(R.id.skip).performClick();
        ViewPager_Activity main = (ViewPager_Activity) AppDriver.follow(login);
        // Skipping stores no token, so the preference still reads the default "0".
        assertEquals("0", main.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getString("TOKEN", "0"));
        RecyclerView offers = main.findViewById(R.id.categoryoffers);
        assertTrue(AppDriver.waitUntil(() -> offers.getAdapter() != null && offers.getAdapter().getItemCount() > 0));
        // The list is measured and laid out at 1080 by 1920; without a layout pass the
        // RecyclerView has no child views and getChildAt(0) has nothing to return.
        offers.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        offers.layout(0, 0, 1080, 1920);
        View add = offers.getChildAt(0).findViewById(R.id.img_prd_price_add);

        add.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please sign in to add the products",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The negative button only closes the dialog; the test then waits for it to be dismissed
        // before tapping add again.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(AppDriver.waitUntil(() -> !dialog.isShowing()));

        add.performClick();
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        // A second tap builds a new dialog rather than showing the old one again.
        assertNotSame(dialog, again);
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button opens the login screen and finishes the main screen.
        assertTrue(AppDriver.follow(main) instanceof Login_Activity);
        assertTrue(main.isFinishing());
    }
}
