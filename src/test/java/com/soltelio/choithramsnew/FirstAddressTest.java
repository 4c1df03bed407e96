/*
 * Robolectric tests of AddNewAddressActivity, opened with the extras the map screen sends,
 * checking what the backend then holds. setUp registers a fresh account and stores its session
 * with "0" as the second value. form() first runs the app from the splash screen to
 * Location_Activity, which loads the cities and the first city's areas. It then builds the form
 * with fixed Marina Walk extras and waits for the area list. One test fills in every field and
 * expects one saved address and the main screen; the other works through the checks from first
 * name to area and expects nothing saved.
 */
package com.soltelio.choithramsnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import JavaClasses.ApiUrls;

/** The first address, on the form that the map screen opens. */
@RunWith(RobolectricTestRunner.class)
public class FirstAddressTest {

    /**
     * Kept so the tests can read this account's saved addresses straight from the backend.
     */
    private String token;

    @Before
    public void setUp() throws Exception {
        AppDriver.startBackend();
        SplashActivity.sharedInstance = null;
        String email = "first" + System.nanoTime() + "@shop.example";
        token = new JSONObject(AppDriver.call("POST", ApiUrls.registerUrl, "",
                "{\"email\":\"" + email + "\",\"password1\":\"secret123\",\"password2\":\"secret123\"}")).getString("token");
        AppDriver.storeSession(token, "0");
    }

    /**
     * The form as Location_Activity opens it after the app's start, once the cities and the first
     * city's areas are in.
     */
    private static Activity form() throws Exception {
        // The assertion makes sure the cities and areas were fetched on the way to the map screen
        // before the form is built.
        assertTrue(AppDriver.follow(Robolectric.buildActivity(SplashActivity.class).setup().get()) instanceof Location_Activity);
        // These extras match what DeliveryPointTest sees the map screen send for Marina Walk,
        // leading spaces included.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddNewAddressActivity.class)
                .putExtra("address", "Marina Walk ").putExtra("lat", " 25.08060000").putExtra("lon", " 55.14010000");
        Activity form = Robolectric.buildActivity(AddNewAddressActivity.class, intent).setup().get();
        Spinner area = form.findViewById(R.id.area);
        // Five entries means the blank first entry plus Dubai's four areas; the list fills
        // asynchronously, hence the wait.
        assertTrue(AppDriver.waitUntil(() -> area.getCount() == 5)); // "" and Dubai's four areas
        return form;
    }

    private static void type(Activity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    @Test
    public void aFilledFormSavesTheAddressAndOpensTheMainScreen() throws Exception {
        Activity form = form();
        // The pin label shows the address extra; trimming drops the trailing space the map screen
        // adds.
        assertEquals("Marina Walk", ((TextView) form.findViewById(R.id.pinid)).getText().toString().trim());
        type(form, R.id.firstname, "Nour");
        type(form, R.id.lastname, "Haddad");
        type(form, R.id.phone, "501112233");
        type(form, R.id.addresslineone, "Flat 4, Tower B");
        ((Spinner) form.findViewById(R.id.area)).setSelection(2);
        // Choosing office is what makes the saved tag "work", as asserted below.
        form.findViewById(R.id.office).performClick();
        form.findViewById(R.id.send).performClick();

        assertTrue(AppDriver.follow(form) instanceof ViewPager_Activity);
        // After saving, the "address" preference becomes "1", the value HomeTest stores to mark a
        // user who has an address.
        assertEquals("1", form.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getString("address", "0"));
        JSONArray saved = new JSONArray(AppDriver.call("GET", ApiUrls.ADDRESSES_URL, token, null));
        assertEquals(1, saved.length());
        JSONObject address = saved.getJSONObject(0);
        // Spinner index 2 is Jumeirah, since index 0 is the blank entry; the city Dubai is stored
        // in line4.
        assertEquals("Jumeirah", address.getJSONObject("area").getString("name"));
        assertEquals("Dubai", address.getString("line4"));
        // The nine typed digits are saved with the +971 prefix: "501112233" becomes
        // "+971501112233".
        assertEquals("+971501112233", address.getString("phone_number"));
        assertEquals("work", address.getString("tag"));
        // The latitude is stored without the leading space of the extra: " 25.08060000" becomes
        // "25.08060000".
        assertEquals("25.08060000", address.getString("latitude"));
        assertTrue(address.getBoolean("is_default_for_shipping"));
    }

    @Test
    public void theFormStopsAtTheFirstMissingFieldAndAsksForAnArea() throws Exception {
        Activity form = form();
        form.findViewById(R.id.send).performClick();
        // On an empty form the first field checked, first name, is the one that gets the error.
        assertEquals("Enter First Name", ((EditText) form.findViewById(R.id.firstname)).getError().toString());

        type(form, R.id.firstname, "Nour");
        type(form, R.id.lastname, "Haddad");
        // Seven digits fail the phone check; the nine-digit number used below passes it.
        type(form, R.id.phone, "5011122");
        form.findViewById(R.id.send).performClick();
        assertTrue(((EditText) form.findViewById(R.id.phone)).getError().toString().startsWith("Invalid telephone number."));

        type(form, R.id.phone, "501112233");
        type(form, R.id.addresslineone, "Flat 4, Tower B");
        // With every text field valid, only the blank area is left, and it raises the alert rather
        // than a field error.
        form.findViewById(R.id.send).performClick(); // the area is still the blank first entry
        assertEquals(View.VISIBLE, form.findViewById(R.id.alert).getVisibility());
        assertEquals("Please select your area from the list", ((TextView) form.findViewById(R.id.alertsub)).getText().toString().trim());

        // Another city rebinds the areas; with none picked, the blank entry still asks for one.
        Spinner area = form.findViewById(R.id.area);
        ((Spinner) form.findViewById(R.id.city)).setSelection(1);
        // City index 1 rebinds the list to three entries: the blank one and Sharjah's two areas.
        assertTrue(AppDriver.waitUntil(() -> area.getCount() == 3)); // "" and Sharjah's two areas
        // The alert is hidden first, so seeing it shown again proves the second Send raised it
        // anew.
        form.findViewById(R.id.alert).setVisibility(View.GONE);
        form.findViewById(R.id.send).performClick();
        assertEquals(View.VISIBLE, form.findViewById(R.id.alert).getVisibility());

        // The pause gives any late save or navigation time to happen before the checks that none
        // did.
        AppDriver.pause(500);
        assertNull(shadowOf(form).getNextStartedActivity());
        assertEquals(0, new JSONArray(AppDriver.call("GET", ApiUrls.ADDRESSES_URL, token, null)).length());
    }
}
