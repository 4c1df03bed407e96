/*
 * Each test registers a user who already owns a list named Old, opens the main screen and waits
 * until the home screen's weekly offers have a row. Rows and the detail screen show a white or a
 * black star, and stars reports which ones are visible. A star click opens a bottom sheet that
 * sheetAfter waits for; tickAndSend ticks a row and presses SEND. listsHoldingBananas asks the
 * backend directly which lists hold product 1001, so each change is checked both on screen and on
 * the backend.
 */
package com.soltelio.choithramsnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.recipes.ProductDetailFragment;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.function.Supplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import JavaClasses.ApiUrls;

/**
 * Wishlists from a product: the star of the detail screen and of a product row opens the
 * sheet of the user's lists (a list can be created there), SEND puts the product in the ticked
 * lists; the filled star opens the lists that hold it, SEND takes it out of the ticked ones.
 */
@RunWith(RobolectricTestRunner.class)
public class WishlistFromProductTest {

    private String token;
    private ViewPager_Activity main;

    @Before
    public void setUp() throws Exception {
        AppDriver.startBackend();
        SplashActivity.sharedInstance = null;
        token = new JSONObject(AppDriver.call("POST", ApiUrls.registerUrl, "", "{\"email\":\"wp" + System.nanoTime()
                + "@shop.example\",\"password1\":\"secret123\",\"first_name\":\"Star\",\"last_name\":\"Er\"}")).getString("token");
        // Created before the main screen opens, so Old is the first row of every sheet.
        AppDriver.call("POST", ApiUrls.CREATE_WISHLIST_URL, token, "{\"name\":\"Old\"}");
        main = AppDriver.openMainScreen(token);
        assertTrue(AppDriver.waitUntil(() -> offerRow() != null));
        AppDriver.pause(2000); // the rest of the home screen's loads, which rebuild the offers
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** The first row of the home screen's weekly offers (Bananas, pk 1001). */
    private View offerRow() {
        // Returns null until the fragment and its view exist, so waitUntil can poll this method.
        if (shown() == null || shown().getView() == null) {
            return null;
        }
        RecyclerView offers = shown().getView().findViewById(R.id.categoryoffers);
        AppDriver.texts(offers); // lays the rows out
        // Null if the offers have no rows yet.
        return offers.getChildAt(0);
    }

    private static Dialog sheetAfter(Dialog before) throws Exception {
        // Comparing with the dialog from before the click keeps an older sheet, still the latest,
        // from satisfying the wait at once.
        assertTrue(AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog() instanceof BottomSheetDialog));
        return ShadowDialog.getLatestDialog();
    }

    private static String sheetTexts(Dialog sheet) {
        return AppDriver.texts(sheet.getWindow().getDecorView()).toString();
    }

    /** Ticks the sheet's row at the position and sends. */
    private static void tickAndSend(Dialog sheet, int position) {
        ListView lists = sheet.findViewById(R.id.listViewBtmSheet);
        // The row is built straight from the adapter for the position, so no layout is needed
        // before clicking its card.
        lists.getAdapter().getView(position, null, lists).findViewById(R.id.cardview).performClick();
        sheet.findViewById(R.id.send).performClick();
    }

    /** The names of the user's lists that hold product 1001. */
    private String listsHoldingBananas() {
        JSONArray lists;
        try {
            lists = new JSONObject(AppDriver.call("GET", ApiUrls.productWishlistsUrl + "1001/wishlists/", token, null))
                    .getJSONArray("results");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < lists.length(); i++) {
            // optBoolean yields false when the key is missing; names end with ';', so only Fruit
            // gives "Fruit;" and none gives "".
            if (lists.optJSONObject(i).optBoolean("is_inside")) {
                out.append(lists.optJSONObject(i).optString("name")).append(';');
            }
        }
        return out.toString();
    }

    /**
     * Yields "white", "black", "whiteblack" or "" from the two stars' visibility.
     */
    private static String stars(View v) {
        return (v.findViewById(R.id.starwhite).getVisibility() == View.VISIBLE ? "white" : "")
                + (v.findViewById(R.id.starblack).getVisibility() == View.VISIBLE ? "black" : "");
    }

    /** Adds Bananas to a list made in the sheet, then removes it, through the stars of the given view. */
    private void addToANewListAndRemove(Supplier<View> starsView) throws Exception {
        // The Supplier is asked again on each use because the rows are rebuilt, so a view held
        // from earlier could be out of date.
        assertTrue(AppDriver.waitUntil(() -> "white".equals(stars(starsView.get())))); // once the product has loaded
        starsView.get().findViewById(R.id.starwhite).performClick();
        Dialog sheet = sheetAfter(ShadowDialog.getLatestDialog());
        // A new user's sheet lists only Old, empty.
        assertEquals("[Old (0), Shared with (0) members, SEND]", sheetTexts(sheet));
        ((EditText) sheet.findViewById(R.id.edt_names)).setText("Fruit");
        sheet.findViewById(R.id.img_create_wish).performClick();
        assertTrue(AppDriver.waitUntil(() -> sheetTexts(sheet).contains("Fruit (0)")));
        // Position 1 is the new Fruit list, after Old at 0.
        tickAndSend(sheet, 1);
        assertTrue(AppDriver.waitUntil(() -> "black".equals(stars(starsView.get()))));
        assertEquals("Bananas has been added to your Wishlists", ViewPager_Activity.alertSubText.getText().toString());
        assertTrue(AppDriver.waitUntil(() -> listsHoldingBananas().equals("Fruit;")));

        starsView.get().findViewById(R.id.starblack).performClick();
        // The removal sheet lists only the lists holding the product, so Fruit is at position 0
        // with its one item.
        Dialog removal = sheetAfter(sheet);
        assertEquals("[Fruit (1), Shared with (0) members, SEND]", sheetTexts(removal));
        tickAndSend(removal, 0);
        assertTrue(AppDriver.waitUntil(() -> listsHoldingBananas().isEmpty() && "white".equals(stars(starsView.get()))));
    }

    @Test
    public void theDetailScreensStarAddsToANewListAndRemoves() throws Exception {
        offerRow().findViewById(R.id.img_prod).performClick();
        assertTrue(AppDriver.waitUntil(() -> shown() instanceof ProductDetailFragment
                && AppDriver.texts(shown().getView()).contains("Bananas")));
        addToANewListAndRemove(() -> shown().getView());
    }

    @Test
    public void aProductRowsStarAddsToANewListAndRemoves() throws Exception {
        addToANewListAndRemove(this::offerRow);
    }

    @Test
    public void aRowsAddIconWithNoNameAddsToTheListShown() throws Exception {
        assertTrue(AppDriver.waitUntil(() -> "white".equals(stars(offerRow()))));
        offerRow().findViewById(R.id.starwhite).performClick();
        Dialog sheet = sheetAfter(ShadowDialog.getLatestDialog());
        // With the name field left empty, the add icon puts the product in the list already shown,
        // Old.
        sheet.findViewById(R.id.img_add_wish).performClick();
        assertTrue(AppDriver.waitUntil(() -> listsHoldingBananas().equals("Old;")));
    }

    @Test
    public void aBabyRowsStarUpdatesItsOwnRow() throws Exception {
        RecyclerView baby = shown().getView().findViewById(R.id.categorybaby);
        AppDriver.texts(baby);
        View row = baby.getChildAt(0);
        // The row's texts before the change, to show afterwards that the same product stays in the
        // row.
        String name = AppDriver.texts(row).toString();
        row.findViewById(R.id.starwhite).performClick();
        tickAndSend(sheetAfter(ShadowDialog.getLatestDialog()), 0);

        assertTrue(AppDriver.waitUntil(() -> { AppDriver.texts(baby); return "black".equals(stars(baby.getChildAt(0))); }));
        assertEquals(name, AppDriver.texts(baby.getChildAt(0)).toString());
        // The offer row keeps its white star, so the change stayed in the baby row.
        assertEquals("white", stars(offerRow()));
    }

    @Test
    public void aCookingRowsRemovalClearsItsOwnStarAndLeavesTheOffers() throws Exception {
        RecyclerView cooking = shown().getView().findViewById(R.id.categorycooking);
        // The offers' texts before the changes, compared after the removal.
        String offers = AppDriver.texts(shown().getView().findViewById(R.id.categoryoffers)).toString();
        AppDriver.texts(cooking);
        cooking.getChildAt(0).findViewById(R.id.starwhite).performClick();
        Dialog sheet = sheetAfter(ShadowDialog.getLatestDialog());
        tickAndSend(sheet, 0);
        // Each poll lays the rows out again before reading the first row's stars.
        assertTrue(AppDriver.waitUntil(() -> { AppDriver.texts(cooking); return "black".equals(stars(cooking.getChildAt(0))); }));

        cooking.getChildAt(0).findViewById(R.id.starblack).performClick();
        // sheetAfter(sheet) waits for a sheet other than the one used for adding.
        tickAndSend(sheetAfter(sheet), 0);
        assertTrue(AppDriver.waitUntil(() -> { AppDriver.texts(cooking); return "white".equals(stars(cooking.getChildAt(0))); }));
        assertEquals(offers, AppDriver.texts(shown().getView().findViewById(R.id.categoryoffers)).toString());
    }
}
