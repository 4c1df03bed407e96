/*
 * Robolectric tests that tap a product row's plus and minus buttons against the started backend
 * and check four things: the quantity the row shows, the cart lines the backend returns, the cart
 * badge and the alert banner. Each test registers a user of its own, opens the main screen with
 * that token and waits until the frame container holds a fragment with a view. searchRows then
 * goes from the home search box to the results and keeps their RecyclerView in rows. step and
 * cartLines then work on rows and the same token. The badge, banner and minimum order are read
 * from static fields of the screens.
 */
package com.soltelio.choithramsnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import JavaClasses.ApiUrls;
import app.recipes.ProductSearchFragment;
import app.recipes.SearchResultsFragment;

/** The cart quantity from a product row (the search results' rows): add, reduce, remove, badge, minimum order. */
@RunWith(RobolectricTestRunner.class)
public class ProductRowCartTest {

    /**
     * The main screen opened for this test's token; shown() reads its frame container.
     */
    private ViewPager_Activity main;
    private String token;
    /**
     * Set by searchRows, or directly by a test, before any call to step, which always taps the
     * first child of this list.
     */
    private RecyclerView rows;

    @Before
    public void setUp() throws Exception {
        AppDriver.startBackend();
        // The static instance is cleared before each main screen opens, so what an earlier test
        // left in it is not carried into this one.
        SplashActivity.sharedInstance = null;
        // A user of this test's own, so that no other test's cart is touched.
        token = new JSONObject(AppDriver.call("POST", ApiUrls.registerUrl, "", "{\"email\":\"rows" + System.nanoTime()
                + "@shop.example\",\"password1\":\"secret123\",\"password2\":\"secret123\"}")).getString("token");
        main = AppDriver.openMainScreen(token);
        assertTrue(AppDriver.waitUntil(() -> shown() != null && shown().getView() != null));
    }

    /** The home tab's chain of requests runs on after a test's last step: let it end here. */
    @After
    public void letTheHomeTabFinish() throws Exception {
        AppDriver.letTheHomeTabFinish();
    }

    /** The search results' rows for "basmati", from the home screen's search box. */
    private void searchRows() throws Exception {
        // A single ACTION_DOWN at (1, 1) is dispatched rather than a click; the wait below checks
        // that it led to the search screen.
        shown().getView().findViewById(R.id.inputsearch).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(AppDriver.waitUntil(() -> shown() instanceof ProductSearchFragment));
        // Passing true submits the query as well as setting it.
        ProductSearchFragment.searchView.setQuery("basmati", true);
        // Waiting for "first: Basmati Rice 5kg" makes the row that step taps that product.
        assertTrue(AppDriver.waitUntil(() -> shown() instanceof SearchResultsFragment
                && AppDriver.texts(shown().getView()).toString().contains("first: Basmati Rice 5kg")));
        rows = shown().getView().findViewById(R.id.recycler);
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** Taps the row's step button and waits until the row shows the cart's new quantity. */
    private void step(int button, String quantity) throws Exception {
        rows.getChildAt(0).findViewById(button).performClick();
        // texts(rows) runs on every poll before the child is read, as elsewhere in these tests
        // before reading a list's children; the quantity is trimmed and must equal the text given
        // exactly, so "1" and "1.00" differ.
        boolean shown = AppDriver.waitUntil(() -> {
            AppDriver.texts(rows);
            return ((TextView) rows.getChildAt(0).findViewById(R.id.edt_qty)).getText().toString().trim().equals(quantity);
        });
        // On failure the message carries the rows' texts and the backend's cart lines, so both
        // sides of a mismatch can be seen.
        assertTrue(AppDriver.texts(rows) + " " + cartLines(), shown);
    }

    private String cartLines() throws Exception {
        // The lines array is returned as JSON text, and the tests match substrings of it, so the
        // quantity is compared as a string, for example "quantity":"2".
        return new JSONObject(AppDriver.call("GET", ApiUrls.BASE + "api/cart/", token, null)).getJSONArray("lines").toString();
    }

    @Test
    public void theRowsStepsAddReduceAndRemoveTheLineAndTheBadgeCountsTheLines() throws Exception {
        searchRows();
        TextView badge = SearchResultsFragment.badgeText; // the results screen's cart badge
        step(R.id.img_prd_price_add, "1");
        step(R.id.img_prd_price_add, "2");
        // Two taps on plus leave one line for product 1014 with quantity "2".
        assertTrue(cartLines(), cartLines().contains("\"id\":1014,\"quantity\":\"2\""));
        // The badge shows 1 while the quantity is 2: it counts lines, not units.
        assertEquals("1", badge.getText().toString());
        assertEquals("Successfully added to cart", ViewPager_Activity.alertSubText.getText().toString());

        step(R.id.img_prd_price_minus, "1");
        assertTrue(cartLines(), cartLines().contains("\"id\":1014,\"quantity\":\"1\""));
        assertEquals("Successfully removed from cart", ViewPager_Activity.alertSubText.getText().toString());
        // Going from 1 to 0 removes the line altogether, so the cart's lines become "[]", and the
        // badge and the stored cartcount both read "0".
        step(R.id.img_prd_price_minus, "0");
        assertEquals("[]", cartLines());
        assertEquals("0", badge.getText().toString());
        assertEquals("0", main.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getString("cartcount", ""));
    }

    @Test
    public void theAddThatFirstReachesTheMinimumOrderShowsNoBannerAndTheNextDoes() throws Exception {
        searchRows();
        // The settings' SHIPPING_CHARGES_BELLOW, which the home screen reads.
        assertTrue(AppDriver.waitUntil(() -> ViewPager_Activity.minimumOrderAmount == 100.0));
        step(R.id.img_prd_price_add, "1"); // 45
        step(R.id.img_prd_price_add, "2"); // 90
        // At 90 the total is still under the minimum and the banner is gone.
        assertTrue(AppDriver.waitUntil(() -> ViewPager_Activity.alertLayout.getVisibility() == View.GONE));

        // 135 is the first total at or over 100; the half-second pause gives a late banner time to
        // appear before asserting it stays hidden.
        step(R.id.img_prd_price_add, "3"); // 135
        AppDriver.pause(500);
        assertEquals(View.GONE, ViewPager_Activity.alertLayout.getVisibility());
        assertTrue(ViewPager_Activity.isFilterApplied);

        // At 180, the next add after the minimum was reached, the banner is shown.
        step(R.id.img_prd_price_add, "4"); // 180
        assertEquals(View.VISIBLE, ViewPager_Activity.alertLayout.getVisibility());
    }

    @Test
    public void theHomeStripsMinusTakesOneStepOff() throws Exception {
        // No search is done here: rows is pointed at the home screen's weekly offers strip, whose
        // first row is sold by the kilo.
        rows = shown().getView().findViewById(R.id.categoryoffers); // weekly offers, first Bananas by the kilo
        assertTrue(AppDriver.waitUntil(() -> AppDriver.texts(rows).toString().contains("first: Bananas")));
        // This product steps by half a kilo and the row shows two decimals, while the backend
        // stores the quantity as "0.5", as checked below.
        step(R.id.img_prd_price_add, "0.50");
        step(R.id.img_prd_price_add, "1.00");
        step(R.id.img_prd_price_minus, "0.50");

        assertTrue(cartLines(), cartLines().contains("\"id\":1001,\"quantity\":\"0.5\""));
    }
}
