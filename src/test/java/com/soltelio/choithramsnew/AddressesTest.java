/*
 * Runs the saved-addresses screen end to end under Robolectric. Each test registers a fresh user
 * on the backend, posts two addresses ("Villa 1", then "Office 9") and opens the main screen. It
 * then reaches the address list from the bottom navigation. Steps act on whichever fragment is in
 * the frame container, looked up again each time through shown() because navigation replaces it.
 * Results are checked both on screen and against the server's own list from saved(). Every UI
 * action is followed by AppDriver.waitUntil or pause, which run the main looper while answers
 * arrive on OkHttp's threads; reading a result without such a wait sees the old state.
 */
package com.soltelio.choithramsnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.recipes.AddressEditFragment;
import app.recipes.AddressFormFragment;
import app.recipes.AddressFragment;
import app.recipes.MapLocationFragment;
import app.recipes.ShoppingCartFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import JavaClasses.ApiUrls;

/** My addresses, from the profile tab: the list, the default, add (map pick and form), edit, delete. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeliveryPointTest.DubaiGeocoder.class, DeliveryPointTest.WorkerFilter.class})
public class AddressesTest {

    // The new user's auth token, used both for the app's stored session and for the tests' direct
    // backend calls.
    private String token;
    private ViewPager_Activity main;

    @Before
    public void setUp() throws Exception {
        // Runs first so that calls still running from an earlier test are drained, and their
        // posted work dropped, before this user is registered.
        AppDriver.startBackend();
        // Clears the static instance an earlier test in this JVM left behind, so the splash sets
        // up state for this user.
        SplashActivity.sharedInstance = null;
        // A spinner reports a selection on its next layout, as on a device, not from within setSelection.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // System.nanoTime() makes the email unique, so registration never meets an account that
        // already exists.
        String email = "addr" + System.nanoTime() + "@shop.example";
        token = new JSONObject(AppDriver.call("POST", ApiUrls.registerUrl, "", "{\"email\":\"" + email
                + "\",\"password1\":\"secret123\",\"password2\":\"secret123\",\"first_name\":\"Nour\",\"last_name\":\"Haddad\"}"))
                .getString("token");
        // The tests rely on saved() and the on-screen list keeping this order: index or row 0 is
        // "Villa 1" and index or row 1 is "Office 9".
        for (String line1 : new String[] {"Villa 1", "Office 9"}) {
            AppDriver.call("POST", ApiUrls.ADDRESSES_URL, token, "{\"country\":\"AE\",\"title\":\"Ms\",\"first_name\":\"Nour\","
                    + "\"last_name\":\"Haddad\",\"area\":11,\"line1\":\"" + line1 + "\",\"line2\":\"Marina Walk\",\"phone_number\":\"+971501112233\","
                    + "\"latitude\":\"25.08\",\"longitude\":\"55.14\"}");
        }
        // openMainScreen stores the session with the has-address flag "1" and follows the splash
        // to ViewPager_Activity.
        main = AppDriver.openMainScreen(token);
        // Selects the bottom-navigation item navigation_notifi, whose screen holds the
        // txt_myaddress entry clicked below.
        ViewPager_Activity.bottomNavigation.setSelectedItemId(R.id.navigation_notifi);
        // Lets the tab's fragment transaction run, so view() finds txt_myaddress in the new
        // fragment.
        AppDriver.pause(300);
        view(R.id.txt_myaddress).performClick();
        // AppDriver.texts renders a RecyclerView as "[list of N, first: ...]". This check
        // therefore proves that both addresses loaded and that "Villa 1" heads the list, not only
        // that the fragment appeared.
        assertTrue(AppDriver.waitUntil(() -> shown() instanceof AddressFragment
                && AppDriver.texts(shown().getView()).toString().contains("[list of 2, first: Ms Nour Haddad / Villa 1")));
    }

    @After
    public void tearDown() {
        // Clears the property so the real spinner selection mode does not carry over to other test
        // classes in the same JVM.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    // Throws a NullPointerException if the current fragment has no view yet, so callers first wait
    // for the fragment type.
    private View view(int id) {
        return shown().getView().findViewById(id);
    }

    // The position is a child index among the laid-out rows, not an adapter position. It matches
    // the address order only while every row is on screen, which holds for the two or three
    // addresses used here.
    private View row(int position) {
        RecyclerView list = (RecyclerView) view(R.id.listaddress);
        // The call is made for its side effect: texts measures and lays out the list at 1080x1920,
        // without which getChildAt may find no rows.
        AppDriver.texts(list); // lays the rows out
        return list.getChildAt(position);
    }

    // Feeds a location to the app as a network-provider fix through the shadow LocationManager, as
    // a device's location service would.
    private void fix(double latitude, double longitude) throws Exception {
        AppDriver.pause(300); // the map and the location client get ready
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    // Reads the addresses straight from the backend, giving the server's state independently of
    // what the screen shows.
    private JSONArray saved() throws Exception {
        return new JSONArray(AppDriver.call("GET", ApiUrls.ADDRESSES_URL, token, null));
    }

    @Test
    public void choosingAnotherAddressMakesItTheDefaultAndOpensTheCart() throws Exception {
        // Before any row is picked, choosing just reports that the current address is already
        // selected; alertSubText is a static TextView on ViewPager_Activity.
        view(R.id.btn_choose).performClick();
        assertEquals("The selected address is your current address!", ViewPager_Activity.alertSubText.getText().toString());

        row(1).performClick();
        view(R.id.btn_choose).performClick();
        // Choosing another address first asks for confirmation; proceed makes the server change
        // the default and opens the cart.
        ShadowDialog.getLatestDialog().findViewById(R.id.proceed).performClick();

        assertTrue(AppDriver.waitUntil(() -> shown() instanceof ShoppingCartFragment));
        // The default flag has moved from Villa 1 (index 0) to Office 9 (index 1).
        assertFalse(saved().getJSONObject(0).getBoolean("is_default_for_shipping"));
        assertTrue(saved().getJSONObject(1).getBoolean("is_default_for_shipping"));
    }

    @Test
    public void anAddressPickedOnTheMapAndFilledInIsAddedToTheList() throws Exception {
        // The add button opens a dialog first; only its proceed button leads on to the map.
        view(R.id.img_add).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.proceed).performClick();
        assertTrue(AppDriver.waitUntil(() -> shown() instanceof MapLocationFragment));
        // The DubaiGeocoder shadow named in @Config turns this fix into the place label awaited
        // next.
        fix(25.1971, 55.2795);
        assertTrue(AppDriver.waitUntil(() -> AppDriver.texts(shown().getView()).contains("Dubai Mall - Dubai - United Arab Emirates")));

        view(R.id.send).performClick();
        // Waits until the area spinner holds its 5 entries. A selection set before the adapter is
        // filled would have nothing to select.
        assertTrue(AppDriver.waitUntil(() -> shown() instanceof AddressFormFragment && ((Spinner) view(R.id.area)).getCount() == 5));
        ((EditText) view(R.id.phone)).setText("501112233");
        ((EditText) view(R.id.addresslineone)).setText("Shop 5");
        ((Spinner) view(R.id.area)).setSelection(3);
        // With the real spinner selection mode set in setUp, the selection is reported on the next
        // layout, so the looper must run before send reads it.
        AppDriver.pause(100);
        view(R.id.send).performClick();

        assertTrue(AppDriver.waitUntil(() -> shown() instanceof AddressFragment
                && AppDriver.texts(shown().getView()).toString().contains("[list of 3")));
        // Index 2 is the new address, appended after the two seeded in setUp.
        JSONObject added = saved().getJSONObject(2);
        assertEquals("Shop 5", added.getString("line1"));
        // line2 holds the place name from the geocoded label, compared after trim because
        // surrounding whitespace may be stored with it.
        assertEquals("Dubai Mall", added.getString("line2").trim());
        // Spinner position 3, chosen above, is stored as the area named Dubai Marina.
        assertEquals("Dubai Marina", added.getJSONObject("area").getString("name"));
        // The first name was never typed in the form, yet it is stored as Nour, the name this user
        // registered with.
        assertEquals("Nour", added.getString("first_name"));
        // The server keeps eight decimals: the fix's 25.1971 is stored as "25.19710000".
        assertEquals("25.19710000", added.getString("latitude"));
    }

    @Test
    public void leavingTheMapBeforeAnyFixReturnsToTheListForGood() throws Exception {
        view(R.id.img_add).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.proceed).performClick();
        assertTrue(AppDriver.waitUntil(() -> shown() instanceof MapLocationFragment));
        AppDriver.pause(1000); // no fix comes
        view(R.id.cancel).performClick();
        assertTrue(AppDriver.waitUntil(() -> shown() instanceof AddressFragment));

        // Real time passes here, so any delayed work left by the map can run; the list must still
        // be showing afterwards.
        AppDriver.pause(8000); // past the map's wait for a fix
        // This is checked once, without waitUntil, because it is the state left after the whole
        // wait that matters.
        assertTrue(shown() instanceof AddressFragment);
    }

    @Test
    public void anAddressIsEditedAndThenDeleted() throws Exception {
        // Row 1 is "Office 9"; its edit icon opens the edit screen loaded with that address.
        row(1).findViewById(R.id.edit).performClick();
        assertTrue(AppDriver.waitUntil(() -> shown() instanceof AddressEditFragment
                && AppDriver.texts(shown().getView()).contains("Office 9")));
        view(R.id.pinloc).performClick(); // a new pin, found by name on the map
        assertTrue(AppDriver.waitUntil(() -> shown() instanceof MapLocationFragment));
        // A fix near Marina Walk first puts a pin there; the place search below then replaces it.
        fix(25.0806, 55.1401);
        assertTrue(AppDriver.waitUntil(() -> AppDriver.texts(shown().getView()).contains("Marina Walk - Dubai - United Arab Emirates")));
        ((EditText) view(R.id.autocomplete_location)).setText("dubai mall");
        RecyclerView places = (RecyclerView) view(R.id.places_recycler_view);
        // Typing into the search field fills the suggestions list; the wait ends when its first
        // row is the Dubai Mall suggestion.
        assertTrue(AppDriver.waitUntil(() -> AppDriver.texts(places).toString().contains("first: Dubai Mall")));
        places.getChildAt(0).performClick();
        assertTrue(AppDriver.waitUntil(() -> AppDriver.texts(shown().getView()).contains("Dubai Mall - Dubai - United Arab Emirates")));
        view(R.id.send).performClick();
        // Also waits for the area spinner to have a selection, so that the save sends an area.
        assertTrue(AppDriver.waitUntil(() -> shown() instanceof AddressEditFragment
                && AppDriver.texts(shown().getView()).contains("Dubai Mall") && ((Spinner) view(R.id.area)).getSelectedItem() != null));

        ((EditText) view(R.id.addresslineone)).setText("Office 10");
        // On the edit screen, txt_checkout is the save button.
        view(R.id.txt_checkout).performClick();
        assertTrue(AppDriver.waitUntil(() -> shown() instanceof AddressFragment));
        assertEquals("Address updated successfully", ViewPager_Activity.alertSubText.getText().toString());
        JSONObject edited = saved().getJSONObject(1);
        assertEquals("Office 10", edited.getString("line1"));
        assertEquals("Dubai Mall", edited.getString("line2").trim());
        // "25.19720000" differs from both the Marina Walk fix (25.0806) and the add test's Dubai
        // Mall fix (25.1971), which shows that the coordinates came from the picked suggestion.
        assertEquals("25.19720000", edited.getString("latitude"));

        // The list reloads after the save; row(1) needs both rows laid out before it looks up the
        // edit icon.
        assertTrue(AppDriver.waitUntil(() -> AppDriver.texts(shown().getView()).toString().contains("[list of 2")));
        row(1).findViewById(R.id.edit).performClick();
        assertTrue(AppDriver.waitUntil(() -> shown() instanceof AddressEditFragment
                && AppDriver.texts(shown().getView()).contains("Office 10")));
        view(R.id.delete).performClick();
        assertTrue(AppDriver.waitUntil(() -> shown() instanceof AddressFragment));
        assertEquals("Address has been removed", ViewPager_Activity.alertSubText.getText().toString());
        // Only Villa 1 remains on the server.
        assertEquals(1, saved().length());
    }

    @Test
    public void cancellingTheDefaultAddresssAreaChangePutsTheAreaBack() throws Exception {
        // Row 0 is Villa 1, the address posted first.
        row(0).findViewById(R.id.edit).performClick();
        assertTrue(AppDriver.waitUntil(() -> shown() instanceof AddressEditFragment));
        Spinner area = (Spinner) view(R.id.area);
        // Waits until the areas are loaded and one is selected, since changing the selection
        // before then would have nothing to compare with.
        assertTrue(AppDriver.waitUntil(() -> area.getCount() > 1 && area.getSelectedItem() != null));
        // Lets the spinner's own first selection, reported on layout, pass before the test makes a
        // change of its own.
        AppDriver.pause(300);
        int before = area.getSelectedItemPosition();
        // Picks any position other than the current one: 0 becomes 1, anything else becomes 0.
        area.setSelection(before == 0 ? 1 : 0);
        // The area change opens a dialog; the wait also needs its cancel button, so an unrelated
        // dialog does not satisfy it.
        assertTrue(AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.cancel) != null));
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertTrue(AppDriver.waitUntil(() -> area.getSelectedItemPosition() == before));
    }

    @Test
    public void anAddressGoneFromTheServerEndsTheLoadingWithAMessage() throws Exception {
        // Deletes Office 9 on the server behind the app's back, while the list still shows it.
        AppDriver.call("DELETE", ApiUrls.ADDRESSES_URL + saved().getJSONObject(1).getString("pk") + "/", token, null);
        row(1).findViewById(R.id.edit).performClick();
        assertTrue(AppDriver.waitUntil(() -> shown() instanceof AddressEditFragment
                && "Something went wrong!".equals(ViewPager_Activity.alertSubText.getText().toString())));
        // The view with id constraintlayout is hidden once the failed load ends, so no loading
        // state stays on screen.
        assertEquals(View.GONE, view(R.id.constraintlayout).getVisibility());
    }
}
