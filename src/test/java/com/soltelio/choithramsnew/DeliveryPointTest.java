/*
 * Robolectric tests that drive the two map screens to AddNewAddressActivity and check the extras
 * its intent carries. Two shadows are installed: a geocoder that answers from a fixed pair of
 * Dubai places, and a filter that runs its filtering on a worker thread and posts the result to
 * the main looper. setUp starts the backend through AppDriver, registers a fresh account and
 * stores its token as the session. The first test feeds a location fix through the shadow
 * LocationManager and waits for the reverse-geocoded label. The second searches by name, picks the
 * result, and checks that Send moves on only after that.
 */
package com.soltelio.choithramsnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import JavaClasses.ApiUrls;

/** The delivery point, by the device's fix or by a place search, handed to the address form. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeliveryPointTest.DubaiGeocoder.class, DeliveryPointTest.WorkerFilter.class})
public class DeliveryPointTest {

    /** A geocoder that knows two places in Dubai: a point gets the nearest, a name the places it is in. */
    @Implements(Geocoder.class)
    public static class DubaiGeocoder {
        /**
         * The two places are roughly 0.12 degrees of latitude and 0.14 of longitude apart, so any
         * point close to one of them resolves to that one.
         */
        static final Address[] PLACES = {place("Marina Walk", 25.0805, 55.1403), place("Dubai Mall", 25.1972, 55.2796)};

        /**
         * Reporting a geocoder as present lets code that checks for one go on to call the methods
         * below.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // Starts from the first place and replaces it only on a strictly smaller distance, so
            // a tie keeps the earlier entry. max is ignored and the list always holds exactly one
            // place. Example: the fix 25.0806, 55.1401 is about 0.0002 from Marina Walk and about
            // 0.18 from Dubai Mall, so Marina Walk is returned.
            Address nearest = PLACES[0];
            for (Address a : PLACES) {
                // The distance is Math.hypot over raw degree differences, not a distance on the
                // globe; that is enough to tell two far-apart points apart.
                if (Math.hypot(a.getLatitude() - latitude, a.getLongitude() - longitude)
                        < Math.hypot(nearest.getLatitude() - latitude, nearest.getLongitude() - longitude)) {
                    nearest = a;
                }
            }
            List<Address> out = new ArrayList<>();
            out.add(nearest);
            return out;
        }

        @Implementation
        protected void getFromLocationName(String name, int max, Geocoder.GeocodeListener listener) {
            List<Address> out = new ArrayList<>();
            for (Address a : PLACES) {
                // A case-insensitive substring test on the feature name under Locale.US: "dubai
                // mall" matches only Dubai Mall, while a name that matches nothing gives an empty
                // list. max is ignored here too.
                if (a.getFeatureName().toLowerCase(Locale.US).contains(name.toLowerCase(Locale.US))) {
                    out.add(a);
                }
            }
            // The listener is called at once on the caller's thread, before this method returns.
            listener.onGeocode(out);
        }

        private static Address place(String name, double latitude, double longitude) {
            Address a = new Address(Locale.US);
            a.setFeatureName(name);
            a.setAddressLine(0, name + " - Dubai - United Arab Emirates");
            a.setCountryName("United Arab Emirates");
            a.setCountryCode("AE");
            a.setLatitude(latitude);
            a.setLongitude(longitude);
            return a;
        }
    }

    /** Filters off the main thread and publishes on it, as Android does (Robolectric filters in place). */
    @Implements(Filter.class)
    public static class WorkerFilter {
        /**
         * Robolectric injects the Filter being shadowed here, so its protected methods can be
         * called by reflection.
         */
        @RealObject
        private Filter filter;

        @Implementation
        @SuppressWarnings({"unchecked", "rawtypes"})
        protected void filter(CharSequence constraint, Filter.FilterListener listener) {
            // The handler is bound to the main looper before the worker starts, so the publishing
            // step always lands on the main thread.
            Handler main = new Handler(Looper.getMainLooper());
            new Thread(() -> {
                // performFiltering runs on the new thread, so adapter code that touches views
                // there fails the way it would on a device.
                Object results = ReflectionHelpers.callInstanceMethod(filter, "performFiltering",
                        ReflectionHelpers.ClassParameter.from(CharSequence.class, constraint));
                // publishResults is posted, not run directly, so rows appear only once the main
                // looper runs; that is why the tests wait for them.
                main.post(() -> ReflectionHelpers.callInstanceMethod(filter, "publishResults",
                        ReflectionHelpers.ClassParameter.from(CharSequence.class, constraint),
                        new ReflectionHelpers.ClassParameter(results.getClass(), results)));
            }).start();
        }
    }

    @Before
    public void setUp() throws Exception {
        AppDriver.startBackend();
        // Clears the static instance so that one left by an earlier test does not carry over into
        // this one.
        SplashActivity.sharedInstance = null;
        // A nanoTime suffix keeps each registered email unique across tests that share one
        // backend.
        String email = "point" + System.nanoTime() + "@shop.example";
        String token = new JSONObject(AppDriver.call("POST", ApiUrls.registerUrl, "",
                "{\"email\":\"" + email + "\",\"password1\":\"secret123\",\"password2\":\"secret123\"}")).getString("token");
        // The session holds the new token with "0" as its second value; with that, the splash
        // screen routes to Location_Activity, as the first test asserts.
        AppDriver.storeSession(token, "0");
    }

    @Test
    public void aUserWithoutAddressSendsTheDevicesFixToTheAddressForm() throws Exception {
        Activity map = AppDriver.follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertTrue(map instanceof Location_Activity);
        // Leaves time for the map and the location client to get ready before a fix is fed in; a
        // fix sent earlier could be missed.
        AppDriver.pause(300); // the map and the location client get ready
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(25.0806);
        fix.setLongitude(55.1401);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        TextView label = map.findViewById(R.id.text);
        assertTrue(AppDriver.waitUntil(() -> label.getText().toString().equals("Marina Walk - Dubai - United Arab Emirates")));

        map.findViewById(R.id.send).performClick();
        Activity form = AppDriver.follow(map);

        assertTrue(form instanceof AddNewAddressActivity);
        Bundle sent = form.getIntent().getExtras();
        // The address is the feature name plus a trailing space. Latitude and longitude carry a
        // leading space and eight decimals, so 25.0806 becomes " 25.08060000". These are the fix's
        // own coordinates, not Marina Walk's 25.0805.
        assertEquals("Marina Walk ", sent.getString("address"));
        assertEquals(" 25.08060000", sent.getString("lat"));
        assertEquals(" 55.14010000", sent.getString("lon"));
    }

    @Test
    public void aPlaceFoundBySearchIsSentOnlyOnceTheMapShowsAnAddressInTheEmirates() throws Exception {
        // Built directly rather than reached through the splash screen, so no fix is ever supplied
        // here.
        Activity map = Robolectric.buildActivity(New_Location_Activity.class).setup().get();
        map.findViewById(R.id.send).performClick();
        AppDriver.pause(500);
        // Sending before any place is found must start nothing; the pause gives a late start time
        // to show up.
        assertNull(shadowOf(map).getNextStartedActivity()); // nothing found yet: Send waits

        ((EditText) map.findViewById(R.id.autocomplete_location)).setText("dubai mall");
        RecyclerView places = map.findViewById(R.id.places_recycler_view);
        // The rows come from WorkerFilter calling getFromLocationName. "dubai mall" matches one
        // place, shown as its feature name and then its address line.
        assertTrue(AppDriver.waitUntil(() -> AppDriver.texts(places).toString()
                .equals("[[list of 1, first: Dubai Mall / Dubai Mall - Dubai - United Arab Emirates]]")));
        places.getChildAt(0).performClick();
        TextView label = map.findViewById(R.id.text);
        assertTrue(AppDriver.waitUntil(() -> label.getText().toString().startsWith("Dubai Mall")));

        map.findViewById(R.id.send).performClick();
        Activity form = AppDriver.follow(map);

        assertTrue(form instanceof AddNewAddressActivity);
        Bundle sent = form.getIntent().getExtras();
        assertEquals("Dubai Mall ", sent.getString("address"));
        // Here the coordinates are the place's own, 25.1972 and 55.2796, formatted like the fix in
        // the first test.
        assertEquals(" 25.19720000", sent.getString("lat"));
        assertEquals(" 55.27960000", sent.getString("lon"));
        assertNotNull(sent.getByteArray("snapshot"));
    }
}
