/*
 * Tests writing a product review end to end, each test with a user of its own. A shared walk goes
 * by touch from the home tab's search through the results and a product's detail to its reviews
 * and the write screen, waiting on each step for the screen class and its loaded text. One test
 * fills and sends a review, confirms the done dialog and expects it listed under the writer's name
 * and stored with score 4; the other leaves the comment empty and expects a field error with
 * nothing sent. Direct backend reads of the product's reviews check what the UI did.
 */
package com.soltelio.choithramsnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import JavaClasses.ApiUrls;
import app.recipes.ProductDetailFragment;
import app.recipes.ProductSearchFragment;
import app.recipes.ReviewFragment;
import app.recipes.ReviewsFragment;
import app.recipes.SearchResultsFragment;

/** A product's reviews, read from its detail screen, and writing one. */
@RunWith(RobolectricTestRunner.class)
public class ReviewsTest {

    private ViewPager_Activity main;
    private String token;

    @Before
    public void setUp() throws Exception {
        AppDriver.startBackend();
        SplashActivity.sharedInstance = null;
        // A writer of this test's own: the backend takes one review a product from each user.
        token = new JSONObject(AppDriver.call("POST", ApiUrls.registerUrl, "", "{\"email\":\"reviews" + System.nanoTime()
                + "@shop.example\",\"password1\":\"secret123\",\"password2\":\"secret123\","
                + "\"first_name\":\"Ria\",\"last_name\":\"Das\"}")).getString("token");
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

    /** From the home screen's search, the product's detail, its reviews and the write screen. */
    private View writeScreen(String product) throws Exception {
        assertTrue(AppDriver.waitUntil(() -> shown() != null && shown().getView() != null));
        // The search box is opened with a touch-down event rather than performClick, which is what
        // brings up the product search screen.
        shown().getView().findViewById(R.id.inputsearch).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(AppDriver.waitUntil(() -> shown() instanceof ProductSearchFragment));
        ProductSearchFragment.searchView.setQuery(product, true);
        // Waiting for first: means the results list has at least one row, so getChildAt(0) below
        // finds one.
        assertTrue(AppDriver.waitUntil(() -> shown() instanceof SearchResultsFragment
                && AppDriver.texts(shown().getView()).toString().contains("first:")));
        RecyclerView rows = shown().getView().findViewById(R.id.recycler);
        rows.getChildAt(0).findViewById(R.id.txt_prd_desc).performClick();
        // The detail counts as loaded once its texts show a list with a first entry.
        assertTrue(AppDriver.waitUntil(() -> shown() instanceof ProductDetailFragment
                && AppDriver.texts(shown().getView()).toString().contains("first:")));
        // Tapping the rating bar on the detail opens the reviews screen, recognised by its Based
        // on summary; send there opens the write screen.
        shown().getView().findViewById(R.id.simpleRatingBar).performClick();
        assertTrue(AppDriver.waitUntil(() -> shown() instanceof ReviewsFragment
                && AppDriver.texts(shown().getView()).toString().contains("Based on")));
        shown().getView().findViewById(R.id.send).performClick();
        assertTrue(AppDriver.waitUntil(() -> shown() instanceof ReviewFragment));
        return shown().getView();
    }

    /**
     * Raw JSON of a product's reviews from the backend; the tests compare it as text.
     */
    private String reviews(String pk) throws Exception {
        return AppDriver.call("GET", ApiUrls.PRODUCTS_URL + pk + "/reviews", token, null);
    }

    @Test
    public void aWrittenReviewIsPostedAndListedUnderTheWritersName() throws Exception {
        View write = writeScreen("halloumi");
        ((EditText) write.findViewById(R.id.title)).setText("Grills well");
        ((EditText) write.findViewById(R.id.comment)).setText("Firm and salty");
        ((MaterialRatingBar) write.findViewById(R.id.simpleRatingBar)).setRating(4);
        // checkout sends the review with title, comment and a 4-star rating.
        write.findViewById(R.id.checkout).performClick();

        // Waits for a showing dialog that has a proceed button, which appears once the post is
        // done; proceed then returns to the reviews list.
        assertTrue(AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.proceed) != null));
        Dialog done = ShadowDialog.getLatestDialog();
        done.findViewById(R.id.proceed).performClick();
        assertTrue(AppDriver.waitUntil(() -> shown() instanceof ReviewsFragment
                && AppDriver.texts(shown().getView()).toString().contains("first: Ria Das / Grills well / Firm and salty")));
        // 1024 is the product reached by searching halloumi; the reply is the failure message if
        // score 4 is absent.
        assertTrue(reviews("1024"), reviews("1024").contains("\"score\":4"));
    }

    @Test
    public void aReviewWithoutCommentIsNotSent() throws Exception {
        View write = writeScreen("halloumi");
        ((EditText) write.findViewById(R.id.title)).setText("Grills well");
        // Read before the tap, so any review the tap sent would change the reply.
        String before = reviews("1024");
        write.findViewById(R.id.checkout).performClick();
        // A fixed pause instead of waitUntil: nothing should happen, so there is no condition to
        // wait for, only time for a wrongly sent request to land.
        AppDriver.pause(500);

        // The expected error keeps its trailing space, as the screen sets it.
        assertEquals("Enter your comment ", ((EditText) write.findViewById(R.id.comment)).getError().toString());
        assertTrue(shown() instanceof ReviewFragment);
        assertEquals(before, reviews("1024"));
    }
}
