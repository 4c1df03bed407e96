/*
 * Walks through the categories tab. A freshly registered user reaches the main screen through the
 * splash; the grid is opened and an offers tile is tapped, then, after going back, a category
 * tile, then one of that category's sub-categories. Each step is checked by the fragment type
 * shown and by the title, which carries the item count in brackets. Rows are found by their texts
 * after an explicit layout at phone size, because under Robolectric the views are not laid out
 * otherwise.
 */
package com.soltelio.choithramsnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.recipes.ProductGridFragment;
import app.recipes.ProductListFragment3;
import app.recipes.ProductListingFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import JavaClasses.ApiUrls;

/** The category grid (the categories tab) and a category's sub-categories. */
@RunWith(RobolectricTestRunner.class)
public class CategoryGridTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.startBackend();
        // Clears the static instance left by an earlier test, so this test's splash sets up state
        // for its own user.
        SplashActivity.sharedInstance = null;
    }

    /** The home tab's chain of requests runs on after a test's last step: let it end here. */
    @After
    public void letTheHomeTabFinish() throws Exception {
        // Waits until the ONCE_A_DAY preference is written, then lets another second pass, so the
        // home tab's requests don't run into the next test.
        AppDriver.letTheHomeTabFinish();
    }

    /**
     * Registers without names; storing the session with has-address flag "1" makes the splash open
     * the main screen, which follow() waits for.
     */
    private static ViewPager_Activity mainScreen() throws Exception {
        String reply = AppDriver.call("POST", ApiUrls.registerUrl, "", "{\"email\":\"grid" + System.nanoTime()
                + "@shop.example\",\"password1\":\"secret123\",\"password2\":\"secret123\"}");
        AppDriver.storeSession(new JSONObject(reply).getString("token"), "1");
        ViewPager_Activity main = (ViewPager_Activity) AppDriver.follow(
                Robolectric.buildActivity(SplashActivity.class).setup().get());
        // Waits until the offers hold 11 entries, the same count the grid's adapter is checked
        // for.
        assertTrue(AppDriver.waitUntil(() -> SplashActivity.sharedInstance.getOffers().size() == 11));
        return main;
    }

    private static Fragment shown(ViewPager_Activity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** The row of a grid or list that shows the given name, laid out as on a phone screen. */
    private static View row(ViewGroup list, String name) {
        // Lays the list out at 1080x1920 so it has child views, then matches the name exactly
        // against each child's texts.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppDriver.texts(list.getChildAt(i)).contains(name)) {
                return list.getChildAt(i);
            }
        }
        // The failure message lists every text shown, so a renamed or missing entry is visible in
        // the report.
        throw new AssertionError(name + " not in " + AppDriver.texts(list));
    }

    private static void waitForTitle(ViewPager_Activity main, String title) throws Exception {
        assertTrue(AppDriver.waitUntil(() -> {
            // Null-safe because the shown fragment is replaced while waiting and may not have a
            // view yet.
            TextView shownTitle = shown(main).getView() == null ? null : shown(main).getView().findViewById(R.id.titles);
            return shownTitle != null && shownTitle.getText().toString().equals(title);
        }));
    }

    @Test
    public void theGridOpensOffersAndCategoriesAndACategoryItsSubCategories() throws Exception {
        ViewPager_Activity main = mainScreen();
        ViewPager_Activity.bottomNavigation.setSelectedItemId(R.id.navigation_reciepe);
        // Runs the tab's transaction at once, so the fragment check that follows sees the grid
        // fragment.
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(shown(main) instanceof ProductGridFragment);
        GridView grid = main.findViewById(R.id.gr_gridView);
        assertEquals(11, grid.getAdapter().getCount());

        row(grid, "Fresh Deals").performClick();
        // The title is the name followed by the count in brackets: "Fresh Deals(3)".
        waitForTitle(main, "Fresh Deals(3)");
        assertTrue(shown(main) instanceof ProductListingFragment);

        main.onBackPressed();
        // The grid is looked up again after going back, because the fragment's view is built anew.
        main.getSupportFragmentManager().executePendingTransactions();
        row(main.findViewById(R.id.gr_gridView), "Fruits & Vegetables").performClick();
        waitForTitle(main, "Fruits & Vegetables(16)");
        assertTrue(shown(main) instanceof ProductListFragment3);
        RecyclerView subCategories = main.findViewById(R.id.category);
        assertTrue(AppDriver.waitUntil(() -> subCategories.getAdapter() != null));
        // Three sub-category entries, the first being "All products".
        assertEquals("[[list of 3, first: All products]]", AppDriver.texts(subCategories).toString());

        row(subCategories, "Vegetables").performClick();
        waitForTitle(main, "Vegetables(12)");
        String shown = AppDriver.texts(main.findViewById(R.id.recycler)).toString();
        // The shown texts serve as the assertion message, so a different first product or count
        // appears in the failure.
        assertTrue(shown, shown.startsWith("[[list of 12, first: Tomatoes"));
    }
}
