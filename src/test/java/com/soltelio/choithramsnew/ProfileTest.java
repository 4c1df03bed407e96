/*
 * Robolectric tests of the profile tab, each with a newly registered user whose names, title,
 * nationality and date of birth are known. Each test then opens the main screen with that user's
 * token and picks the profile tab from the bottom navigation. Edits are made through the details
 * screen's fields and its send button, and each result is checked in two places. On screen that
 * means the alert banner or a field's error; on the backend it means the profile endpoint or a
 * fresh login. Logging out is followed through the confirm dialog to the login screen and to the
 * next start.
 */
package com.soltelio.choithramsnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.recipes.ProfileDetailsFragment;
import app.recipes.ProfileFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import JavaClasses.ApiUrls;

/** The profile tab, its details (edit, change password) and logging out. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private String email;
    private String token;
    private ViewPager_Activity main;

    @Before
    public void setUp() throws Exception {
        AppDriver.startBackend();
        SplashActivity.sharedInstance = null;
        // The nanosecond clock makes the address new for each run, so registering does not collide
        // with an earlier user.
        email = "prof" + System.nanoTime() + "@shop.example";
        token = new JSONObject(AppDriver.call("POST", ApiUrls.registerUrl, "", "{\"email\":\"" + email
                + "\",\"password1\":\"secret123\",\"password2\":\"secret123\",\"first_name\":\"Nour\",\"last_name\":\"Haddad\",\"title\":\"Ms\",\"nationality\":\"AE\",\"date_of_birth\":\"1990-03-05\"}"))
                .getString("token");
        main = AppDriver.openMainScreen(token);
        // The item id navigation_notifi is the one that leads to the profile screen here, as the
        // greeting checked in the tests shows.
        ViewPager_Activity.bottomNavigation.setSelectedItemId(R.id.navigation_notifi);
        AppDriver.pause(500);
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private View view(int id) {
        return shown().getView().findViewById(id);
    }

    private void openDetails() throws Exception {
        view(R.id.txt_profiledetails).performClick();
        // The details screen is ready once the birth date 1990-03-05 appears, shown day first as
        // 05/03/1990.
        assertTrue(AppDriver.waitUntil(() -> shown() instanceof ProfileDetailsFragment
                && AppDriver.texts(shown().getView()).contains("05/03/1990")));
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private String login(String password) throws Exception {
        return AppDriver.call("POST", ApiUrls.loginUrl, "", "{\"username\":\"" + email + "\",\"password\":\"" + password + "\"}");
    }

    @Test
    public void theDetailsAreEditedThePasswordChangedAndTheGreetingFollows() throws Exception {
        assertTrue(AppDriver.texts(shown().getView()).contains("Hi Nour Haddad"));
        openDetails();
        // The list is every text on the details screen in order, so any field added or moved
        // changes it.
        assertEquals("[Back, Ms, Nour, Haddad, " + email + ", 05/03/1990, AE  +971, United Arab Emirates (UAE), Save]",
                AppDriver.texts(shown().getView()).toString());

        type(R.id.firstname, "Noura");
        view(R.id.send).performClick();
        // The prefix is matched exactly as the app spells it; the backend is then asked directly
        // to confirm that the name was saved.
        assertTrue(AppDriver.waitUntil(() -> ViewPager_Activity.alertSubText.getText().toString().startsWith("Successsfully updated")));
        assertEquals("Noura", new JSONObject(AppDriver.call("GET", ApiUrls.PROFILE_URL, token, null)).getString("first_name"));

        // The banner is cleared so that the next wait cannot pass on the message from the name
        // change.
        ViewPager_Activity.alertSubText.setText("");
        type(R.id.oldpassword, "secret123");
        type(R.id.newpassword, "secret456");
        type(R.id.repeatnewpassword, "secret456");
        view(R.id.send).performClick();
        assertTrue(AppDriver.waitUntil(() -> ViewPager_Activity.alertSubText.getText().toString().startsWith("Successsfully updated")));
        // A login with the new password returning a token shows that the change reached the
        // backend.
        assertTrue(login("secret456").contains("\"token\""));

        // Back on the profile screen the greeting is rebuilt with the new first name.
        main.onBackPressed();
        assertTrue(AppDriver.waitUntil(() -> shown() instanceof ProfileFragment
                && AppDriver.texts(shown().getView()).contains("Hi Noura Haddad")));
    }

    @Test
    public void nothingChangedOrABadPasswordSendsNothing() throws Exception {
        openDetails();
        // With no field changed, pressing send only shows a banner.
        view(R.id.send).performClick();
        assertEquals("Please modify the items", ViewPager_Activity.alertSubText.getText().toString());

        // Seven characters are one short of the eight required, so the error lands on the
        // old-password field.
        type(R.id.oldpassword, "secret1");
        view(R.id.send).performClick();
        assertEquals("Password must be min 8 characters", ((EditText) view(R.id.oldpassword)).getError().toString());
        type(R.id.oldpassword, "secret123");
        type(R.id.newpassword, "secret456");
        type(R.id.repeatnewpassword, "secret457");
        view(R.id.send).performClick();
        assertEquals("Password not matching", ((EditText) view(R.id.repeatnewpassword)).getError().toString());
        // A changed name together with an empty repeat password is still stopped at the repeat
        // field, so the name is not sent either.
        type(R.id.firstname, "Noura");
        type(R.id.repeatnewpassword, "");
        view(R.id.send).performClick();
        assertEquals("Enter repeat password to confirm", ((EditText) view(R.id.repeatnewpassword)).getError().toString());

        // The pause gives any request time to arrive before the backend shows that both the
        // password and the name are unchanged.
        AppDriver.pause(500);
        assertTrue(login("secret123").contains("\"token\""));
        assertEquals("Nour", new JSONObject(AppDriver.call("GET", ApiUrls.PROFILE_URL, token, null)).getString("first_name"));
    }

    @Test
    public void loggingOutAsksThenOpensTheLoginAndTheNextStartToo() throws Exception {
        view(R.id.logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(AppDriver.follow(main) instanceof Login_Activity);
        assertTrue(main.isFinishing());
        // The stored LOGOUT flag is "1" after logging out; it defaults to "0" when unset.
        assertEquals("1", main.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getString("LOGOUT", "0"));
        // A new splash screen started afterwards also leads to the login screen.
        assertTrue(AppDriver.follow(Robolectric.buildActivity(SplashActivity.class).setup().get()) instanceof Login_Activity);
    }
}
