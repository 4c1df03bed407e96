/*
 * Checks the product detail screen reached through search. Setup registers a user of its own and
 * opens the main screen. openDetail touches the home search field, submits a query and taps the
 * first result's name, waiting at each stage for the expected fragment to fill the frame. step
 * taps a quantity button, waits for the quantity field and returns the banner text, so each
 * message is tied to one tap. cartLines reads the basket's lines through AppDriver.call, so the
 * basket can be checked as well as the screen.
 */
package com.soltelio.choithramsnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import app.recipes.ProductDetailFragment;
import app.recipes.ProductSearchFragment;
import app.recipes.SearchResultsFragment;

/** The product detail screen, opened from a search result row: product, quantity steps, cart, alternatives. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailTest {

    private ViewPager_Activity main;
    private String token;

    @Before
    public void setUp() throws Exception {
        AppDriver.startBackend();
        SplashActivity.sharedInstance = null;
        // A user of this test's own, so that no other test's cart is touched.
        token = new JSONObject(AppDriver.call("POST", ApiUrls.registerUrl, "", "{\"email\":\"detail" + System.nanoTime()
                + "@shop.example\",\"password1\":\"secret123\",\"password2\":\"secret123\"}")).getString("token");
        main = AppDriver.openMainScreen(token);
    }

    /** The home tab's chain of requests runs on after a test's last step: let it end here. */
    @After
    public void letTheHomeTabFinish() throws Exception {
        AppDriver.letTheHomeTabFinish();
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** Searches for the product from the home screen and taps the first result's name. */
    private View openDetail(String query) throws Exception {
        assertTrue(AppDriver.waitUntil(() -> shown() != null && shown().getView() != null));
        // A touch at (1,1), not a click, opens the search screen from the field.
        shown().getView().findViewById(R.id.inputsearch).dispatchTouchEvent(
                android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(AppDriver.waitUntil(() -> shown() instanceof ProductSearchFragment));
        // Passing true submits the query at once.
        ProductSearchFragment.searchView.setQuery(query, true);
        assertTrue(AppDriver.waitUntil(() -> shown() instanceof SearchResultsFragment
                && AppDriver.texts(shown().getView()).toString().contains("first:")));
        RecyclerView rows = shown().getView().findViewById(R.id.recycler);
        rows.getChildAt(0).findViewById(R.id.txt_prd_desc).performClick();
        assertTrue(AppDriver.waitUntil(() -> shown() instanceof ProductDetailFragment
                && AppDriver.texts(shown().getView()).toString().contains("first:")));
        return shown().getView();
    }

    /** Taps the step button, waits for the quantity that the cart's answer brings; the banner then shown. */
    private String step(View detail, int button, String quantity) throws Exception {
        // Cleared so the returned banner belongs to this tap and not to an earlier step.
        ViewPager_Activity.alertSubText.setText("");
        detail.findViewById(button).performClick();
        TextView shown = detail.findViewById(R.id.txt_qty);
        assertTrue(AppDriver.waitUntil(() -> shown.getText().toString().equals(quantity)));
        return ViewPager_Activity.alertSubText.getText().toString();
    }

    private String cartLines() throws Exception {
        return new JSONObject(AppDriver.call("GET", ApiUrls.BASE + "api/cart/", token, null)).getJSONArray("lines").toString();
    }

    @Test
    public void theDetailShowsTheProductAndItsStepsAddAndRemoveIt() throws Exception {
        View detail = openDetail("basmati");
        String shown = AppDriver.texts(detail).toString();
        assertTrue(shown, shown.contains("Basmati Rice 5kg, selected by our buyers"));
        assertTrue(shown, shown.contains("Was AED 52.00"));
        // The current price of 45.00 sits beside the old 52.00, then the name, unit and barcode.
        assertTrue(shown, shown.contains("45.00, Basmati Rice 5kg, Each, 6290000001014"));
        assertTrue(shown, shown.contains("[list of 2, first: Red Lentils 1kg / AED 7.25")); // alternatives

        // One tap from 0 adds a single unit; the basket line then holds product 1014 with quantity
        // "1".
        assertEquals("Successfully added to cart", step(detail, R.id.img_prd_price_add, "1"));
        assertTrue(cartLines(), cartLines().contains("\"id\":1014,\"quantity\":\"1\""));
        assertEquals("Successfully removed from cart", step(detail, R.id.img_prd_price_minus, "0"));
        // Stepping down to 0 removes the line instead of keeping it at quantity 0.
        assertEquals("[]", cartLines());
    }

    @Test
    public void theMaximumQuantityStopsTheSteps() throws Exception {
        View detail = openDetail("basmati"); // at most 4 each
        // Taps take the quantity from 1 to 4, each awaited before the next.
        for (int i = 1; i <= 4; i++) {
            step(detail, R.id.img_prd_price_add, "" + i);
        }

        // A fifth tap leaves the quantity at 4, and the banner states the limit.
        assertEquals("Maximum allowed quantity added to your cart. Cannot add more.",
                step(detail, R.id.img_prd_price_add, "4"));
        assertTrue(cartLines(), cartLines().contains("\"id\":1014,\"quantity\":\"4\""));
    }
}
