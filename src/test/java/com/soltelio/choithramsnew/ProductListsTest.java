/*
 * Tests product listings on the main screen: a category paged as its list scrolls, the brand
 * filter and sort applied to a category, and the filter on offer listings. Setup registers a fresh
 * user, opens the main screen and waits for the home categories list to get an adapter. view looks
 * inside whichever fragment fills the frame and returns null while it has no view. This lets
 * waitFor poll the title until it reads, for example, "Fruits & Vegetables(16)". row lays a list
 * out at phone size and picks the child whose texts contain a label.
 */
package com.soltelio.choithramsnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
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

/** Product lists by category and by offer, paged, with the brand filter and the sort. */
@RunWith(RobolectricTestRunner.class)
public class ProductListsTest {

    private ViewPager_Activity main;

    @Before
    public void setUp() throws Exception {
        AppDriver.startBackend();
        SplashActivity.sharedInstance = null;
        String reply = AppDriver.call("POST", ApiUrls.registerUrl, "", "{\"email\":\"lists" + System.nanoTime()
                + "@shop.example\",\"password1\":\"secret123\",\"password2\":\"secret123\"}");
        main = AppDriver.openMainScreen(new JSONObject(reply).getString("token"));
        RecyclerView categories = main.findViewById(R.id.categorys);
        assertTrue(AppDriver.waitUntil(() -> categories.getAdapter() != null));
    }

    /** The home tab's chain of requests runs on after a test's last step: let it end here. */
    @After
    public void letTheHomeTabFinish() throws Exception {
        AppDriver.letTheHomeTabFinish();
    }

    private View view(int id) {
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        // Returning null instead of failing lets waitFor keep polling while a new fragment has no
        // view yet.
        return shown.getView() == null ? null : shown.getView().findViewById(id);
    }

    /** The row that shows the given text, laid out as on a phone screen. */
    private static View row(ViewGroup list, String text) {
        // Lists create their row views on layout, so measuring and laying out at 1080×1920 makes
        // the rows exist for the search below.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppDriver.texts(list.getChildAt(i)).toString().contains(text)) {
                return list.getChildAt(i);
            }
        }
        // The message lists the texts that were found, to show what the label was matched against.
        throw new AssertionError(text + " not in " + AppDriver.texts(list));
    }

    private void waitFor(String title) throws Exception {
        assertTrue(title, AppDriver.waitUntil(() -> view(R.id.titles) != null
                && ((TextView) view(R.id.titles)).getText().toString().equals(title)));
    }

    private String products() {
        return AppDriver.texts(view(R.id.recycler)).toString();
    }

    private void openFruitsAndVegetables() throws Exception {
        row(main.findViewById(R.id.categorys), "Fruits & Vegetables").performClick();
        // The number in brackets is the category's total, 16.
        waitFor("Fruits & Vegetables(16)");
    }

    @Test
    public void aCategoryLoadsItsNextPageOnScrollUntilTheLast() throws Exception {
        openFruitsAndVegetables();
        RecyclerView list = (RecyclerView) view(R.id.recycler);
        // The first page holds 15 of the 16 products.
        assertTrue(products(), products().startsWith("[[list of 15, first: Bananas"));

        // Position 10 is not near the end, so no page is fetched and the count stays 15.
        list.scrollToPosition(10);
        AppDriver.pause(1000);
        assertEquals(15, list.getAdapter().getItemCount());
        list.scrollToPosition(14);
        // Reaching the last loaded row, 14, fetches the second page, which holds the one remaining
        // product.
        assertTrue(AppDriver.waitUntil(() -> list.getAdapter().getItemCount() == 16));
        list.scrollToPosition(15);
        AppDriver.pause(1000);
        // With all 16 loaded, scrolling to the end asks for no further page.
        assertEquals(16, list.getAdapter().getItemCount());
    }

    @Test
    public void theBrandFilterAndTheSortReloadTheCategory() throws Exception {
        openFruitsAndVegetables();
        view(R.id.sort).performClick();
        // Runs the pending dialog transaction so its list exists before row looks it up.
        main.getSupportFragmentManager().executePendingTransactions();
        row((ViewGroup) view(R.id.listm), "Green Valley").performClick();
        view(R.id.sortby).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        row((ViewGroup) view(R.id.listm), "Price High to Low").performClick();
        // This first apply belongs to the sort choice opened last. After that choice is gone, the
        // second tap reaches the filter's own apply.
        view(R.id.btn_apply).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        view(R.id.btn_apply).performClick();

        // Green Valley narrows the 16 products to 7, and the high-to-low sort puts Organic Oranges
        // at 9.50 first.
        waitFor("Fruits & Vegetables(7)");
        assertTrue(products(), products().startsWith("[[list of 7, first: Organic Oranges / AED 9.50"));
    }

    @Test
    public void theFilterOfAnOfferListingNarrowsItByBrandAndKeepsTheOffer() throws Exception {
        // The weekly offers link opens the offer listing, 7 products.
        main.findViewById(R.id.viewallweekly).performClick();
        waitFor("Special Offers(7)");
        Dialog filter = openFilter();
        row(filter.findViewById(R.id.listm), "Green Valley").performClick();
        filter.findViewById(R.id.btn_apply).performClick();
        waitFor("Special Offers(1)");
        assertTrue(products(), products().startsWith("[[list of 1, first: Cucumbers"));

        ViewPager_Activity.bottomNavigation.setSelectedItemId(R.id.navigation_home);
        main.getSupportFragmentManager().executePendingTransactions();
        main.findViewById(R.id.imageView3).performClick();
        waitFor("Fresh Deals(3)");
        // Applying with no brand picked leaves the listing unchanged at 3.
        openFilter().findViewById(R.id.btn_apply).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        waitFor("Fresh Deals(3)");
    }

    private Dialog openFilter() throws Exception {
        view(R.id.sort).performClick();
        Fragment listing = main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        // A one-slot array lets the lambda hand back the dialog fragment it finds. The wait needs
        // both the tagged fragment and its dialog to exist.
        DialogFragment[] shown = new DialogFragment[1];
        assertTrue(AppDriver.waitUntil(() -> (shown[0] = (DialogFragment) listing.getChildFragmentManager()
                .findFragmentByTag("FilterByDailog")) != null && shown[0].getDialog() != null));
        return shown[0].getDialog();
    }
}
