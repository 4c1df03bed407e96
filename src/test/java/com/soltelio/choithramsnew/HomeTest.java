/*
 * Robolectric tests of the home tab in ViewPager_Activity against the backend. setUp registers an
 * account but stores nothing. mainScreen writes the token, LOGOUT "0" and address "1" to
 * MyPrefsFile, follows the splash screen to the main screen, and waits until the last section has
 * loaded. ONCE_A_DAY in the same preferences is the time of the last full load: the cache test
 * backdates it, and the @After step waits for it, or for LOGOUT "1", so one test's requests do not
 * run into the next. The other tests cover saving the featured recipe, the links out of the home
 * tab, and a revoked token.
 */
package com.soltelio.choithramsnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.recipes.HomeFragment;
import app.recipes.ProductListingFragment;
import recipes.RecipeDetailFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import JavaClasses.ApiUrls;

/** The home tab, its sections from the backend, its one-day cache and the featured recipe. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private String token;

    @Before
    public void setUp() throws Exception {
        AppDriver.startBackend();
        SplashActivity.sharedInstance = null;
        String reply = AppDriver.call("POST", ApiUrls.registerUrl, "", "{\"email\":\"home" + System.nanoTime()
                + "@shop.example\",\"password1\":\"secret123\",\"password2\":\"secret123\"}");
        token = new JSONObject(reply).getString("token");
    }

    /** The home tab's chain of requests runs on after a test's last step: let it end here. */
    @After
    public void letTheHomeTabFinish() throws Exception {
        // Ends once the home tab has stamped ONCE_A_DAY or logged out. The result is not asserted,
        // so a test that reached neither still finishes here; the extra second lets trailing
        // requests settle.
        AppDriver.waitUntil(() -> prefs().getLong("ONCE_A_DAY", 0) != 0 || "1".equals(prefs().getString("LOGOUT", "0")));
        AppDriver.pause(1000);
    }

    private ViewPager_Activity mainScreen() throws Exception {
        // commit writes at once, so the splash screen reads these values. Address "1" routes to
        // the main screen, which the cast below relies on.
        prefs().edit().putString("TOKEN", token).putString("LOGOUT", "0").putString("address", "1").commit();
        ViewPager_Activity main = (ViewPager_Activity) AppDriver.follow(
                Robolectric.buildActivity(SplashActivity.class).setup().get());
        waitForTheWholeHome(main);
        return main;
    }

    private static void waitForTheWholeHome(ViewPager_Activity main) throws Exception {
        // The Sunflower Oil section, with six items, is the one this file treats as the last to
        // load, so seeing it means the whole tab is filled.
        assertTrue(AppDriver.waitUntil(() -> home(main).contains("[list of 6, first: Sunflower Oil 1.5L")));
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
    }

    private static String home(ViewPager_Activity main) {
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        assertTrue(home instanceof HomeFragment);
        // AppDriver.texts flattens the fragment's views into one string that the tests search for
        // section markers.
        return AppDriver.texts(home.getView()).toString();
    }

    @Test
    public void theHomeTabShowsEverySectionFromTheBackend() throws Exception {
        String shown = home(mainScreen());
        // The cache stamp must have been written within the last minute, that is, by this load.
        assertTrue(prefs().getLong("ONCE_A_DAY", 0) > System.currentTimeMillis() - 60_000);

        assertTrue(shown, shown.contains("[list of 7, first: Fruits & Vegetables]"));
        assertTrue(shown, shown.contains("[list of 6, first: Bananas / AED 5.25 / Was AED 6.50 / kg / 0]"));
        assertTrue(shown, shown.contains("[list of 5, first: Rice Cereal Stage 1"));
        assertTrue(shown, shown.contains("[list of 4, first: Arabic]"));
        assertTrue(shown, shown.contains("[list of 5, first: Chickpea Hummus"));
        assertTrue(shown, shown.contains("[list of 6, first: Sunflower Oil 1.5L"));
        assertTrue(shown, shown.contains("Cheese Omelette, Cook time 10 Mins"));
        assertTrue(shown, shown.contains("Ramadan Offers, Special Offers, Fresh Deals, Pantry Savers"));
    }

    @Test
    public void theFeaturedRecipeIsSavedAndUnsavedWithABanner() throws Exception {
        ViewPager_Activity main = mainScreen();
        // Save and unsave are two views toggled by visibility; only one is shown at a time.
        View save = main.findViewById(R.id.singlefavwhite);
        View unsave = main.findViewById(R.id.singlefavblacks);

        save.performClick();
        // The banner is a static view on ViewPager_Activity, shown after the save reaches the
        // backend.
        assertTrue(AppDriver.waitUntil(() -> ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE));
        assertEquals("Cheese Omelette has been added to your saved recipes list",
                ViewPager_Activity.alertSubText.getText().toString());
        assertEquals(View.VISIBLE, unsave.getVisibility());
        assertEquals("Cheese Omelette", savedTitles().getJSONObject(0).getString("title"));
        // The banner hides itself; waiting for that keeps the next check from reading the first
        // message.
        assertTrue(AppDriver.waitUntil(() -> ViewPager_Activity.alertLayout.getVisibility() == View.GONE));

        unsave.performClick();
        assertTrue(AppDriver.waitUntil(() -> ((TextView) ViewPager_Activity.alertSubText).getText().toString()
                .equals("Cheese Omelette has been removed from your saved recipes list")));
        assertEquals(View.VISIBLE, save.getVisibility());
        assertEquals(0, savedTitles().length());
    }

    private JSONArray savedTitles() throws Exception {
        return new JSONObject(AppDriver.call("GET", ApiUrls.savedRecipesUrl, token, null)).getJSONArray("results");
    }

    @Test
    public void aHomeLoadedWithinADayIsShownFromTheCacheAndAnOlderOneIsFetchedAgain() throws Exception {
        ViewPager_Activity main = mainScreen();
        // Saves the first French recipe directly on the backend, bypassing the app, so the test
        // can tell cached data from fresh data.
        JSONObject featured = new JSONObject(AppDriver.call("GET", ApiUrls.recipesUrl + "?cuisine=French", token, null))
                .getJSONArray("results").getJSONObject(0);
        AppDriver.call("POST", ApiUrls.addFavouriteRecipeUrl + featured.getInt("pk") + "/", token, "{}");

        reopenHome(main);
        // The stamp is under a day old, so the tab is built from the cache: no shimmer, and the
        // save icon still ignores the backend change.
        assertEquals(View.GONE, main.findViewById(R.id.shimmer_view_container).getVisibility());
        assertTrue(home(main).contains("[list of 7, first: Fruits & Vegetables]"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.singlefavwhite).getVisibility());

        // 86,400,001 ms is one millisecond past a day (86,400,000), which makes the cache count as
        // stale.
        prefs().edit().putLong("ONCE_A_DAY", System.currentTimeMillis() - 86_400_001L).commit();
        reopenHome(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.shimmer_view_container).getVisibility());
        waitForTheWholeHome(main);
        // The fresh load reflects the recipe saved on the backend, so the unsave icon is now the
        // one shown.
        assertEquals(View.VISIBLE, main.findViewById(R.id.singlefavblacks).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.singlefavwhite).getVisibility());
    }

    @Test
    public void theHomeLinksOpenTheirScreens() throws Exception {
        ViewPager_Activity main = mainScreen();
        RecyclerView explore = main.findViewById(R.id.explorerecipe);
        explore.getChildAt(0).findViewById(R.id.imageView1).performClick();
        // Runs the pending fragment transaction at once so the new fragment can be read right
        // away.
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(shown(main) instanceof RecipeDetailFragment);
        assertEquals("Chickpea Hummus", shown(main).getArguments().getString("Title"));

        main.onBackPressed();
        main.getSupportFragmentManager().executePendingTransactions();
        // The tiles are the siblings of tvName; every child with id imageView1 among them gets
        // clicked.
        ViewGroup tiles = (ViewGroup) main.findViewById(R.id.tvName).getParent();
        for (int i = 0; i < tiles.getChildCount(); i++) {
            if (tiles.getChildAt(i).getId() == R.id.imageView1) {
                tiles.getChildAt(i).performClick();
            }
        }
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(shown(main) instanceof ProductListingFragment);
        // The listing loads asynchronously; the title carries the offer's name and its four
        // products.
        assertTrue(AppDriver.waitUntil(() -> ((TextView) shown(main).getView().findViewById(R.id.titles))
                .getText().toString().equals("Ramadan Offers(4)")));
    }

    @Test
    public void aTokenTheBackendNoLongerKnowsLogsOutToTheLogin() throws Exception {
        // A token the backend never issued, so the first authenticated request is refused.
        token = "revoked-token";
        prefs().edit().putString("TOKEN", token).putString("LOGOUT", "0").putString("address", "1").commit();
        ViewPager_Activity main = (ViewPager_Activity) AppDriver.follow(
                Robolectric.buildActivity(SplashActivity.class).setup().get());

        assertTrue(AppDriver.follow(main) instanceof Login_Activity);
        assertTrue(main.isFinishing());
        // The app records the logout as "1", which also ends the wait in the @After step.
        assertEquals("1", prefs().getString("LOGOUT", "0"));
    }

    private static Fragment shown(ViewPager_Activity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private static void reopenHome(ViewPager_Activity main) {
        // Switching away and back makes the home tab load again, either from the cache or from the
        // backend depending on the stamp.
        ViewPager_Activity.bottomNavigation.setSelectedItemId(R.id.navigation_reciepe);
        ViewPager_Activity.bottomNavigation.setSelectedItemId(R.id.navigation_home);
        main.getSupportFragmentManager().executePendingTransactions();
    }
}
