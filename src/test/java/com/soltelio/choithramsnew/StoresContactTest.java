/*
 * Opens the contact screen from the profile tab and checks its store list and a store's map
 * dialog. setUp registers a new user, opens the main screen with its token and waits until the
 * splash's weekly recipes are loaded. storeRow lays the list out at a fixed size so its rows exist
 * as children. The test opens the first store's map, checks its texts and camera target, closes
 * it, then clicks the third store, which has no location.
 */
package com.soltelio.choithramsnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.recipes.ContactUsFragment;
import app.recipes.StoreMapFragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import JavaClasses.ApiUrls;

/** The stores on the contact screen (from the profile tab) and a store's map. */
@RunWith(RobolectricTestRunner.class)
public class StoresContactTest {

    private ViewPager_Activity main;

    @Before
    public void setUp() throws Exception {
        AppDriver.startBackend();
        SplashActivity.sharedInstance = null;
        String token = new JSONObject(AppDriver.call("POST", ApiUrls.registerUrl, "", "{\"email\":\"stores" + System.nanoTime()
                + "@shop.example\",\"password1\":\"secret123\",\"password2\":\"secret123\",\"first_name\":\"Sam\",\"last_name\":\"Shore\"}"))
                .getString("token");
        main = AppDriver.openMainScreen(token);
        // Non-empty weekly recipes mean the home screen's loads have come in before the tabs are
        // used.
        assertTrue(AppDriver.waitUntil(() -> !SplashActivity.sharedInstance.getWeeklyRecipes().isEmpty()));
    }

    /** Lets the screens' requests still under way answer within this test, not in the next one. */
    @After
    public void settle() throws Exception {
        AppDriver.pause(1000);
    }

    private Fragment current() {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private View storeRow(ListView stores, int index) {
        // A ListView creates child rows only on measure and layout, so the list is laid out at
        // 1080 by 1920; getChildAt counts only rows on screen, so index must fall within them.
        AppDriver.texts(stores);
        stores.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        stores.layout(0, 0, 1080, 1920);
        return stores.getChildAt(index).findViewById(R.id.parent);
    }

    @Test
    public void theContactScreenListsTheStoresAndAStoreOpensOnTheMap() throws Exception {
        main.findViewById(R.id.navigation_notifi).performClick();
        // The fragment swap is asynchronous, so the wait also needs the contactus button present
        // in the new view.
        assertTrue(AppDriver.waitUntil(() -> current() != null && current().getView() != null
                && current().getView().findViewById(R.id.contactus) != null));
        current().getView().findViewById(R.id.contactus).performClick();
        assertTrue(AppDriver.waitUntil(() -> current() instanceof ContactUsFragment
                && AppDriver.texts(current().getView()).toString().contains("Al Barsha Store, Jumeirah Store, Al Majaz Store")));
        ListView stores = current().getView().findViewById(R.id.storelist);

        storeRow(stores, 0).performClick();
        // The map is a dialog fragment found by its tag, and its dialog is non-null only once
        // created.
        assertTrue(AppDriver.waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("MapDialogFragment") != null
                && ((StoreMapFragment) main.getSupportFragmentManager().findFragmentByTag("MapDialogFragment")).getDialog() != null));
        StoreMapFragment page = (StoreMapFragment) main.getSupportFragmentManager().findFragmentByTag("MapDialogFragment");
        Dialog store = page.getDialog();
        assertTrue(store.isShowing());
        assertEquals("[Al Barsha Store, Shop 3, Al Barsha Mall Al Barsha 1 Dubai, +97143000001, Daily 08:00 - 23:00, Close]",
                AppDriver.texts(store.getWindow().getDecorView()).toString());
        // A one-element array carries the map out of the async callback.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) store.findViewById(R.id.storemap)).getMapAsync(ready -> map[0] = ready);
        assertTrue(AppDriver.waitUntil(() -> map[0] != null));
        LatLng shown = map[0].getCameraPosition().target;
        // The tolerance of 1e-9 means the camera must sit exactly on the store's coordinates.
        assertEquals(25.1120, shown.latitude, 1e-9);
        assertEquals(55.2005, shown.longitude, 1e-9);

        store.findViewById(R.id.close).performClick();
        assertTrue(AppDriver.waitUntil(() -> !store.isShowing()));
        // Index 2 is the third store; it shows a toast instead of a map, and the tag still finds
        // the first page, so no new dialog fragment was added.
        storeRow(stores, 2).performClick();
        assertEquals("Location not available", ShadowToast.getTextOfLatestToast());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("MapDialogFragment") == page);
    }
}
