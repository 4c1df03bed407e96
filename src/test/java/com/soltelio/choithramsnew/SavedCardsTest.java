/*
 * Tests the saved cards screen reached from the profile tab, reusing helpers from the orders and
 * cart tests to make a new user and wait for screens. Adding a card fills the form, submits it and
 * waits until the web view is loaded with a 3-D Secure page naming the card's last digits; the
 * test then plays the page's redirect to the app's return address with a status, handled by the
 * screen's WebViewClient. Gateway.setApproving decides whether cards are approved, and the
 * after-test hook sets it back to false, so a test that calls nothing else gets declines.
 */
package com.soltelio.choithramsnew;

import static com.soltelio.choithramsnew.OrdersTest.openProfile;
import static com.soltelio.choithramsnew.ShoppingCartTest.newUser;
import static com.soltelio.choithramsnew.ShoppingCartTest.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.mastercard.gateway.android.sdk.Gateway;

import java.util.Arrays;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import JavaClasses.ApiUrls;
import app.recipes.ProfileFragment;
import app.recipes.SavedCardsFragment;

/** Saved cards, from the profile tab: list, add with 3-D Secure, default, delete. */
@RunWith(RobolectricTestRunner.class)
public class SavedCardsTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.startBackend();
        SplashActivity.sharedInstance = null;
    }

    @After
    public void tearDown() {
        // Reset so a test expecting a decline is not left approving by an earlier one.
        Gateway.setApproving(false);
    }

    /** The saved cards screen, opened from the profile tab, once its list is in. */
    private static SavedCardsFragment openCards(String token) throws Exception {
        ViewPager_Activity main = openProfile(token);
        // The cards screen opens from the profile tab's txt_savedcards entry.
        screen(main, ProfileFragment.class).getView().findViewById(R.id.txt_savedcards).performClick();
        return screen(main, SavedCardsFragment.class);
    }

    /** Fills the new-card form and sends it; the 3-D Secure page's text once it shows, or null. */
    private static String add(SavedCardsFragment screen, String number) throws Exception {
        // paynow reveals the new-card form filled in below; checkout sends it.
        screen.getView().findViewById(R.id.paynow).performClick();
        ((EditText) screen.getView().findViewById(R.id.cardname)).setText("Ann Lee");
        ((EditText) screen.getView().findViewById(R.id.card_no)).setText(number);
        ((EditText) screen.getView().findViewById(R.id.expiry)).setText("12/30");
        ((EditText) screen.getView().findViewById(R.id.card_cvv)).setText("123");
        screen.getView().findViewById(R.id.checkout).performClick();
        WebView page = screen.getView().findViewById(R.id.webView);
        // The last four digits of the 16-digit numbers used: 4111111111111111 gives 1111, and
        // requiring ending 1111 in the page keeps an earlier card's page from passing.
        String last = number.substring(12);
        // Null when the wait runs out, which is what a declined card gives, as no page loads.
        return AppDriver.waitUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null
                && shadowOf(page).getLastLoadDataWithBaseURL().data.contains("ending " + last))
                ? shadowOf(page).getLastLoadDataWithBaseURL().data : null;
    }

    /** The page goes on to the app's return address with this result. */
    private static void threeDSecure(SavedCardsFragment screen, String result) {
        WebView page = screen.getView().findViewById(R.id.webView);
        // Hands the return URL to the page's WebViewClient as the page would navigate there; the
        // tests pass processing for success and failed for a failed check.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "choithramsapp://3dsecure?status=" + result);
    }

    private static String list(SavedCardsFragment screen) {
        return String.join(" ", AppDriver.texts(screen.getView().findViewById(R.id.recycler)));
    }

    private static String errorDialog() throws Exception {
        // Joins the showing AlertDialog's texts with a slash, giving title, message and then
        // button text.
        assertTrue(AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()));
        return String.join(" / ", AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
    }

    @Test
    public void cardsAreAddedWithThreeDSecureTheNewestIsDefaultAndOneIsDeleted() throws Exception {
        String token = newUser();
        SavedCardsFragment cards = openCards(token);
        // With no cards yet the list is hidden.
        assertEquals(View.GONE, cards.getView().findViewById(R.id.recycler).getVisibility());
        Gateway.setApproving(true);
        // The approved card's page points back to the return address with status processing, the
        // value then replayed.
        assertTrue(add(cards, "4111111111111111").contains("choithramsapp://3dsecure?status=processing"));
        threeDSecure(cards, "processing");
        assertTrue(AppDriver.waitUntil(() -> list(cards).equals("[list of 1, first: Card ending with 1111 / Delete]")));
        add(cards, "5555555555554444");
        threeDSecure(cards, "processing");
        assertTrue(AppDriver.waitUntil(() -> list(cards).startsWith("[list of 2,")));
        JSONArray saved = new JSONArray(AppDriver.call("GET", ApiUrls.savedCardsUrl, token, null));
        // The second card, ending 4444, is at index 1 in the backend's list and marked default, so
        // the newest card is the default.
        assertEquals(Arrays.asList("4444", true), Arrays.asList(saved.getJSONObject(1).getString("last_digits"), saved.getJSONObject(1).getBoolean("is_default")));

        // Deleting the default card: the list reloads, and the other card is the default.
        RecyclerView rows = cards.getView().findViewById(R.id.recycler);
        // Position 1 holds the default card; its selected view asks to delete, and the dialog's
        // positive button confirms.
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.selected).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The view is checked for null too, since the list reloads after the delete.
        assertTrue(AppDriver.waitUntil(() -> cards.getView() != null && list(cards).equals("[list of 1, first: Card ending with 1111 / Delete]")));
        saved = new JSONArray(AppDriver.call("GET", ApiUrls.savedCardsUrl, token, null));
        assertEquals(1, saved.length());
        assertTrue(saved.getJSONObject(0).getBoolean("is_default"));
    }

    @Test
    public void aDeclinedCardOrAFailedAuthenticationSavesNothing() throws Exception {
        String token = newUser();
        SavedCardsFragment cards = openCards(token);
        // Without approval the card is declined, so no 3-D Secure page loads and add returns null.
        assertEquals(null, add(cards, "4111111111111111"));
        assertTrue(errorDialog().startsWith("Error while adding card / Payment declined"));
        ShadowDialog.getLatestDialog().dismiss();

        Gateway.setApproving(true);
        add(cards, "4111111111111111");
        threeDSecure(cards, "failed");
        // The OK button's text is stripped so only title and message are compared.
        assertEquals("Error while adding card / Card Authentication Failed", errorDialog().replace(" / OK", ""));
        // Neither the declined card nor the failed check left a card on the backend.
        assertEquals(0, new JSONArray(AppDriver.call("GET", ApiUrls.savedCardsUrl, token, null)).length());
    }
}
