/*
 * Robolectric tests of product search, started from the home screen's search box against the
 * backend and a demo user's login token. search opens the search screen, submits a query and hands
 * over to results. results waits for an expected text in the results screen and returns all its
 * texts. choose goes from the results through the filter screen to one choice list, ticks a row
 * and applies it. The expected strings are built from AppDriver.texts, so they follow its format,
 * for example "[list of 4, first: ...".
 */
package com.soltelio.choithramsnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.recipes.FilterByDepartmentFragment;
import app.recipes.FilterOptionsFragment;
import app.recipes.ProductSearchFragment;
import app.recipes.SearchResultsFragment;
import app.recipes.SortByFragment;

/** Product search from the home screen's search box: results, suggestion, sort and brand filter. */
@RunWith(RobolectricTestRunner.class)
public class ProductSearchTest {

    private ViewPager_Activity main;

    @Before
    public void setUp() throws Exception {
        // Each test gets a running backend and a cleared static splash instance before the main
        // screen opens.
        AppDriver.startBackend();
        SplashActivity.sharedInstance = null;
        main = AppDriver.openMainScreen(AppDriver.loginToken());
    }

    /** The home tab's chain of requests runs on after a test's last step: let it end here. */
    @After
    public void letTheHomeTabFinish() throws Exception {
        AppDriver.letTheHomeTabFinish();
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** Types the query into the home screen's search box and waits for the results' first page. */
    private String search(String query, String expected) throws Exception {
        assertTrue(AppDriver.waitUntil(() -> shown() != null && shown().getView() != null));
        // The touch's down and event times are taken from the uptime clock, and both are the same
        // instant.
        long t = SystemClock.uptimeMillis();
        shown().getView().findViewById(R.id.inputsearch).dispatchTouchEvent(
                MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(AppDriver.waitUntil(() -> shown() instanceof ProductSearchFragment));
        // true submits the query, which leads on to the results screen.
        ProductSearchFragment.searchView.setQuery(query, true);
        return results(expected);
    }

    /** The texts of the results screen once they hold the expected text (asserted). */
    private String results(String expected) throws Exception {
        // The wait's outcome is not asserted here; the texts are read again and asserted just
        // below, so a failure message holds everything that was shown.
        AppDriver.waitUntil(() -> shown() instanceof SearchResultsFragment
                && AppDriver.texts(shown().getView()).toString().contains(expected));
        String shown = AppDriver.texts(shown().getView()).toString();
        assertTrue(shown, shown.contains(expected));
        return shown;
    }

    /** Opens the filter screen and in it the given choice list, and ticks its row. */
    private void choose(int entry, Class<?> screen, int list, int row) throws Exception {
        shown().getView().findViewById(R.id.img_filter).performClick();
        assertTrue(AppDriver.waitUntil(() -> shown() instanceof FilterOptionsFragment));
        shown().getView().findViewById(entry).performClick();
        assertTrue(AppDriver.waitUntil(() -> screen.isInstance(shown())));
        RecyclerView rows = shown().getView().findViewById(list);
        // The rows' texts are read once before getChildAt, as elsewhere in these tests before a
        // list's children are used.
        AppDriver.texts(rows);
        rows.getChildAt(row).performClick();
        // Applying opens a fresh results screen; the back-navigation tests below count on one per
        // apply.
        shown().getView().findViewById(R.id.btn_apply).performClick();
    }

    @Test
    public void aQueryShowsTheProductsThatMatchIt() throws Exception {
        String shown = search("rice", "We found 4 results for rice");

        assertTrue(shown, shown.contains("Search Results for \"rice\""));
        assertTrue(shown, shown.contains("[list of 4, first: Basmati Rice 5kg / AED 45.00"));
    }

    @Test
    public void aMisspeltQueryOffersTheSuggestionWhichSearchesAgain() throws Exception {
        search("rce", "We couldn\u2019t find any products with the name \"rce\"");

        TextView suggestion = shown().getView().findViewById(R.id.textsuggested);
        assertEquals("rice", suggestion.getText().toString());
        suggestion.performClick();
        // Tapping the suggestion runs the search again with it; the static query then holds
        // "rice".
        assertTrue(AppDriver.waitUntil(() -> AppDriver.texts(shown().getView()).toString().contains("We found 4 results for rice")));
        assertEquals("rice", ProductSearchFragment.query);
    }

    @Test
    public void theSortTheBrandFilterAndTheCategoryFacetOrderAndNarrowTheResults() throws Exception {
        search("rice", "We found 4 results for rice, 0, [list of 4, first: Basmati Rice 5kg");

        // Row 3 of the sort list is Price Low to High, after which the cheapest of the four, Red
        // Lentils at AED 7.25, comes first.
        choose(R.id.sortby, SortByFragment.class, R.id.listm, 3); // Price Low to High
        results("We found 4 results for rice, 0, [list of 4, first: Red Lentils 1kg / AED 7.25");

        // Row 0 of the brand list, Spice Route with 3 products, narrows the 4 results to 3 and
        // keeps the price order.
        choose(R.id.departmentby, FilterByDepartmentFragment.class, R.id.department, 0); // Spice Route (3)
        results("We found 3 results for rice, 0, [list of 3, first: Red Lentils 1kg");

        // Reopened after a brand filter, the filter screen's list shows the category facets of the
        // narrowed results with their counts.
        shown().getView().findViewById(R.id.img_filter).performClick(); // the category facets
        assertTrue(AppDriver.waitUntil(() -> shown() instanceof FilterOptionsFragment));
        RecyclerView categories = shown().getView().findViewById(R.id.listm);
        assertEquals("[[list of 2, first: Rice & Pulses (3)]]", AppDriver.texts(categories).toString());
        assertEquals("[Baby Food (1)]", AppDriver.texts(categories.getChildAt(1)).toString());
        // Tapping a facet filters at once, with no Apply, leaving the one Baby Food product.
        categories.getChildAt(1).performClick();
        results("We found 1 results for rice, 0, [list of 1, first: Rice Cereal Stage 1");
    }

    @Test
    public void scrollingPastTheFirstPageAppendsTheNext() throws Exception {
        // A page holds 20 rows, and "a" matches more products than that, so a second page exists.
        search("a", "[list of 20, first:"); // a page holds 20; the catalogue has more products with an "a"
        RecyclerView rows = shown().getView().findViewById(R.id.recycler);
        // Jumping to row 15 and then scrolling 200 pixels further takes the list near the end of
        // the first page, which must load the next; the wait passes once there are more than 20
        // rows.
        rows.scrollToPosition(15);
        AppDriver.texts(rows);
        rows.scrollBy(0, 200);

        assertTrue(AppDriver.waitUntil(() -> rows.getAdapter().getItemCount() > 20));
    }

    @Test
    public void backFromTheFilterAndTheResultsLeadsHome() throws Exception {
        search("rice", "We found 4 results for rice");
        shown().getView().findViewById(R.id.img_filter).performClick();
        assertTrue(AppDriver.waitUntil(() -> shown() instanceof FilterOptionsFragment));
        // Back from the filter screen returns to the same results, with no new search.
        main.onBackPressed();
        results("We found 4 results for rice");

        // Up to four more backs, 300 ms apart, stop as soon as home is shown; the cap keeps the
        // loop finite, and the assert prints whichever fragment was shown if home never came.
        for (int i = 0; i < 4 && !(shown() instanceof app.recipes.HomeFragment); i++) {
            main.onBackPressed();
            AppDriver.pause(300);
        }
        assertTrue(String.valueOf(shown()), shown() instanceof app.recipes.HomeFragment);
    }

    @Test
    public void backAfterTwoFilterAppliesLeadsThroughTheScreensHome() throws Exception {
        search("rice", "We found 4 results for rice");
        choose(R.id.sortby, SortByFragment.class, R.id.listm, 3);
        results("first: Red Lentils 1kg");
        choose(R.id.departmentby, FilterByDepartmentFragment.class, R.id.department, 0);
        results("We found 3 results for rice");

        // Each of the two applies added a results screen, so the first two backs still show
        // results.
        main.onBackPressed();
        results("[list of");
        main.onBackPressed();
        results("[list of");
        // The third back returns to the search screen, and the fourth to home.
        main.onBackPressed();
        assertTrue(AppDriver.waitUntil(() -> shown() instanceof ProductSearchFragment));
        main.onBackPressed();
        assertTrue(AppDriver.waitUntil(() -> shown() instanceof app.recipes.HomeFragment));
    }
}
