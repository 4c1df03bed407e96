/*
 * Checks the main screen's bottom navigation, cart badge and back handling. mainScreen writes a
 * token, a logout flag, an address and a cart count into the shared preferences, then starts from
 * the splash and takes the activity it leads to as the main screen. The badge is expected to show
 * the stored count. After each test, AppDriver lets the home tab's pending requests end. One test
 * walks the other four tabs and backs out one step. The other presses back on home, declines the
 * exit dialog and checks that the app stays.
 */
package com.soltelio.choithramsnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.recipes.HomeFragment;
import app.recipes.ProductGridFragment;
import app.recipes.ProfileFragment;
import app.recipes.RecipesFragment;
import app.recipes.ShoppingCartFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The main screen's five tabs, its cart badge and its back handling. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.startBackend();
        SplashActivity.sharedInstance = null;
    }

    /** The home tab's chain of requests runs on after a test's last step: let it end here. */
    @After
    public void letTheHomeTabFinish() throws Exception {
        AppDriver.letTheHomeTabFinish();
    }

    private static ViewPager_Activity mainScreen(String cartCount) throws Exception {
        // commit writes synchronously, so the values are in place before the splash activity is
        // built.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit()
                .putString("TOKEN", AppDriver.loginToken()).putString("LOGOUT", "0").putString("address", "1")
                .putString("cartcount", cartCount).commit();
        ViewPager_Activity main = (ViewPager_Activity) AppDriver.follow(
                Robolectric.buildActivity(SplashActivity.class).setup().get());
        // Lets the home tab's first load settle before the assertions.
        AppDriver.pause(500);
        return main;
    }

    private static Fragment shown(ViewPager_Activity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    @Test
    public void eachTabOpensItsScreenAndBackReturnsToThePreviousTab() throws Exception {
        ViewPager_Activity main = mainScreen("3");
        assertTrue(shown(main) instanceof HomeFragment);
        assertEquals("3", ViewPager_Activity.notificationBadge.getText().toString());
        assertEquals(View.VISIBLE, ViewPager_Activity.notificationBadge.getVisibility());

        // The two arrays pair by index: tab i must show screens[i], so adding a tab means adding
        // to both at the same position.
        int[] tabs = {R.id.navigation_reciepe, R.id.navigation_cart, R.id.navigation_stores, R.id.navigation_notifi};
        Class<?>[] screens = {ProductGridFragment.class, ShoppingCartFragment.class, RecipesFragment.class, ProfileFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            ViewPager_Activity.bottomNavigation.setSelectedItemId(tabs[i]);
            AppDriver.pause(300);
            assertSame(screens[i], shown(main).getClass());
        }

        // Back from the profile tab must return to the tab opened just before, the stores tab with
        // RecipesFragment, not to home.
        main.onBackPressed();
        AppDriver.pause(300);
        assertSame(RecipesFragment.class, shown(main).getClass());
    }

    @Test
    public void backOnHomeAsksBeforeLeavingAndNoStays() throws Exception {
        ViewPager_Activity main = mainScreen("0");
        // A count of "0" hides the badge instead of showing a zero.
        assertEquals(View.GONE, ViewPager_Activity.notificationBadge.getVisibility());

        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        String asked = AppDriver.texts(exit.getWindow().getDecorView()).toString();
        assertTrue(asked, asked.contains("Exit Storefront?"));
        ((TextView) exit.findViewById(android.R.id.button2)).performClick();
        AppDriver.pause(300);

        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());
        assertTrue(shown(main) instanceof HomeFragment);
    }
}
