/*
 * Robolectric tests that drive the app's wishlist screens against the backend that
 * AppDriver.startBackend brings up. Each test registers a fresh user and seeds lists, products or
 * participants through direct HTTP calls. It then opens the main screen, walks to the wishlist
 * fragment and works its buttons, menus and swipes. It waits for the screen to settle and checks
 * on-screen text, the static banner and the server's own data. The fields token and main are
 * shared by the helpers, so openMyWishlists must run before shown, view, rows or row are used,
 * since main is only set there.
 */
package com.soltelio.choithramsnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.recipes.AddWishlistFragment;
import app.recipes.WishlistEditFragment;
import app.recipes.WishlistFragment;
import app.recipes.WishlistFragment2;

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

/** My wishlists, from the profile tab: create with participants, products, cart, rename, delete. */
@RunWith(RobolectricTestRunner.class)
public class WishlistsTest {

    private String token;
    private ViewPager_Activity main;

    @Before
    public void setUp() throws Exception {
        AppDriver.startBackend();
        // Static fields outlive a single test, so the shared instance is cleared before each one
        // starts.
        SplashActivity.sharedInstance = null;
        // The nanoTime suffix gives every run a new address, so registration never meets an
        // account made by an earlier test.
        token = register("wl" + System.nanoTime() + "@shop.example", "Wish");
    }

    /**
     * The JSON body is built by plain concatenation, so email and name must not contain quotes or
     * backslashes. getString throws if the reply has no token, which fails the test.
     */
    private static String register(String email, String name) throws Exception {
        return new JSONObject(AppDriver.call("POST", ApiUrls.registerUrl, "", "{\"email\":\"" + email
                + "\",\"password1\":\"secret123\",\"first_name\":\"" + name + "\",\"last_name\":\"Er\"}")).getString("token");
    }

    /**
     * owner is the token of the account that owns the list. permission is the text the server
     * stores, such as "Can Edit" or "Can View". The new list's pk is returned as a string for
     * building product and participant URLs.
     */
    private static String newList(String owner, String name, String permission) throws Exception {
        return new JSONObject(AppDriver.call("POST", ApiUrls.CREATE_WISHLIST_URL, owner,
                "{\"name\":\"" + name + "\",\"participants_permission\":\"" + permission + "\"}")).getString("pk");
    }

    /** The main screen as the user, then Profile, then My wishlists, loaded with the given number of lists. */
    private void openMyWishlists(int lists) throws Exception {
        main = AppDriver.openMainScreen(token);
        // bottomNavigation is static on ViewPager_Activity, so this selects the tab of the
        // activity just opened.
        ViewPager_Activity.bottomNavigation.setSelectedItemId(R.id.navigation_notifi);
        // Gives the tab switch time to put its fragment in place before txt_wislist is looked up
        // in it.
        AppDriver.pause(300);
        view(R.id.txt_wislist).performClick();
        // With lists = 1 this holds only once the list fragment is shown and its adapter has one
        // row. Before an adapter is set, rows gives -1.
        assertTrue(AppDriver.waitUntil(() -> shown() instanceof WishlistFragment && rows(R.id.listaddress) == lists));
    }

    /**
     * This can be null before any fragment is attached, in which case view() throws.
     */
    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private View view(int id) {
        return shown().getView().findViewById(id);
    }

    private int rows(int listId) {
        RecyclerView list = (RecyclerView) view(listId);
        AppDriver.texts(list); // lays the rows out
        // -1 rather than 0 when no adapter is set, so a wait for an empty list cannot pass before
        // the list is bound.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    private View row(int listId, int position) {
        rows(listId);
        // getChildAt counts attached children, so position matches the adapter position only while
        // every row fits on screen.
        return ((RecyclerView) view(listId)).getChildAt(position);
    }

    private JSONArray myLists() throws Exception {
        // The first test expects the newest list at index 0 of results.
        return new JSONObject(AppDriver.call("GET", ApiUrls.wishlistsUrl, token, null)).getJSONArray("results");
    }

    private static String banner() {
        // Reads the shared banner text. It keeps the last message until something resets it (see
        // the third test).
        return ViewPager_Activity.alertSubText.getText().toString();
    }

    @Test
    public void aListIsCreatedWithItsParticipantsAndDeletedFromItsMenu() throws Exception {
        String friend = "friend" + System.nanoTime() + "@shop.example";
        register(friend, "Friend");
        // Seeds one existing list so the screen opens with exactly one row.
        newList(token, "Old", "Can Edit");
        openMyWishlists(1);

        view(R.id.img_add).performClick();
        assertTrue(AppDriver.waitUntil(() -> shown() instanceof AddWishlistFragment));
        ((EditText) view(R.id.wishlistname)).setText("Party");
        ((EditText) view(R.id.searchView)).setText(friend);
        view(R.id.send).performClick();
        // The summary dialog is recognised by its proceed button, not just by any dialog being
        // shown.
        assertTrue(AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.proceed) != null));
        Dialog summary = ShadowDialog.getLatestDialog();
        // The decor view's texts in order: both message lines and the OK button, including the
        // double space after the friend's address.
        assertEquals("[WishList Party has been created, " + friend + "  has been added to the wishlist, OK]",
                AppDriver.texts(summary.getWindow().getDecorView()).toString());
        JSONObject party = myLists().getJSONObject(0);
        assertEquals("Party", party.getString("name"));
        assertEquals("Can Edit", party.getString("participants_permission"));
        assertEquals(friend, party.getJSONArray("participants").getJSONObject(0).getString("email"));

        summary.findViewById(R.id.proceed).performClick();
        assertTrue(AppDriver.waitUntil(() -> shown() instanceof WishlistFragment && rows(R.id.listaddress) == 2));
        // Party is listed first, with 0 products and 1 participant.
        assertEquals("[Party (0), Shared with (1) member, ⋮]", AppDriver.texts(row(R.id.listaddress, 0)).toString());

        // The menu of the second row (Old): Delete list.
        row(R.id.listaddress, 1).findViewById(R.id.menu).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Only Party remains, and the banner for a delete from the menu has no exclamation mark.
        assertTrue(AppDriver.waitUntil(() -> rows(R.id.listaddress) == 1));
        assertEquals("Wishlist has been removed", banner());
        assertEquals(1, myLists().length());
        assertEquals("[Party (0), Shared with (1) member, ⋮]", AppDriver.texts(row(R.id.listaddress, 0)).toString());
    }

    @Test
    public void aListsProductsGoToTheCartAndOneIsRemovedThenTheListIsRenamedSharedUnsharedAndDeleted() throws Exception {
        String pk = newList(token, "Weekly", "Can Edit");
        // Two products go in, so the list opens with 2 rows and the title reads Weekly (2).
        AppDriver.call("POST", ApiUrls.wishlistAddUrl + pk + "/products/1001/", token, "{}");
        AppDriver.call("POST", ApiUrls.wishlistAddUrl + pk + "/products/1014/", token, "{}");
        String friend = "friend" + System.nanoTime() + "@shop.example";
        register(friend, "Friend");
        openMyWishlists(1);

        row(R.id.listaddress, 0).findViewById(R.id.cardview).performClick();
        assertTrue(AppDriver.waitUntil(() -> shown() instanceof WishlistFragment2 && rows(R.id.recycler) == 2));
        assertEquals("Weekly (2)", ((android.widget.TextView) view(R.id.title)).getText().toString());

        view(R.id.send).performClick();
        // The banner text is matched exactly, spelling included.
        assertTrue(AppDriver.waitUntil(() -> banner().equals("2 Producs has been added to cart")));
        JSONArray lines = new JSONObject(AppDriver.call("GET", ApiUrls.cartUrl, token, null)).getJSONArray("lines");
        assertEquals(2, lines.length());
        assertEquals("0.5", lines.getJSONObject(0).getString("quantity"));
        // The badge counts cart lines: two products give "2".
        assertEquals("2", ViewPager_Activity.notificationBadge.getText().toString());

        // A swipe on the second row (Basmati Rice), after the send, removes it from the list.
        WishlistFragment2 products = (WishlistFragment2) shown();
        // The swipe callback is called directly with the holder at position 1, a left swipe and
        // position 1, rather than simulating a drag gesture.
        products.onItemSwiped(((RecyclerView) view(R.id.recycler)).findViewHolderForAdapterPosition(1), ItemTouchHelper.LEFT, 1);
        assertTrue(AppDriver.waitUntil(() -> rows(R.id.recycler) == 1));
        assertEquals("Weekly (1)", ((android.widget.TextView) view(R.id.title)).getText().toString());
        JSONArray left = new JSONObject(AppDriver.call("GET", ApiUrls.wishlistsUrl + pk + "/products/", token, null)).getJSONArray("results");
        assertEquals(1, left.length());
        // Only 1001 is left, which shows that the swiped row was 1014.
        assertEquals(1001, left.getJSONObject(0).getJSONObject("product").getInt("pk"));

        view(R.id.edit).performClick();
        assertTrue(AppDriver.waitUntil(() -> shown() instanceof WishlistEditFragment
                && ((EditText) view(R.id.wishlistname)).getText().toString().equals("Weekly")));
        ((EditText) view(R.id.wishlistname)).setText("Monthly");
        ((Spinner) view(R.id.editspin)).setSelection(1);
        ((EditText) view(R.id.addparticipant)).setText(friend);
        view(R.id.btn_placeorder).performClick();
        // Both the banner and the single participant row must appear before the server is checked.
        assertTrue(AppDriver.waitUntil(() -> banner().equals(friend + " has been added to the wishlist")
                && rows(R.id.listorders) == 1));
        JSONObject list = myLists().getJSONObject(0);
        assertEquals("Monthly", list.getString("name"));
        assertEquals("Can View", list.getString("participants_permission"));
        assertEquals(friend, list.getJSONArray("participants").getJSONObject(0).getString("email"));

        row(R.id.listorders, 0).findViewById(R.id.delete).performClick();
        assertTrue(AppDriver.waitUntil(() -> rows(R.id.listorders) == 0));
        assertEquals("Participant has been removed from the wishlist", banner());
        assertEquals(0, myLists().getJSONObject(0).getJSONArray("participants").length());

        view(R.id.delete).performClick();
        // The delete button on the edit screen shows a banner ending in "!", unlike the list
        // menu's delete.
        assertTrue(AppDriver.waitUntil(() -> banner().equals("Wishlist has been removed!")));
        assertEquals(0, myLists().length());
    }

    @Test
    public void aParticipantWhoMayOnlyViewCanNeitherSendNorRemoveNorDelete() throws Exception {
        String ownerEmail = "owner" + System.nanoTime() + "@shop.example";
        // A second account owns the list, so the test user only joins it as a participant.
        String owner = register(ownerEmail, "Owner");
        String pk = newList(owner, "Family", "Can View");
        AppDriver.call("POST", ApiUrls.wishlistAddUrl + pk + "/products/1001/", owner, "{}");
        String me = new JSONObject(AppDriver.call("GET", ApiUrls.profileUrl, token, null)).getString("email");
        AppDriver.call("POST", ApiUrls.ADD_PARTICIPANT + pk + "/add-participant/", owner, "{\"email\":\"" + me + "\"}");
        // Emptying the user's cart first lets the check further down prove that the refused send
        // added nothing.
        AppDriver.call("POST", ApiUrls.CLEAR_CART_URL, token, "{}");
        openMyWishlists(1);

        row(R.id.listaddress, 0).findViewById(R.id.cardview).performClick();
        assertTrue(AppDriver.waitUntil(() -> shown() instanceof WishlistFragment2 && rows(R.id.recycler) == 1));
        view(R.id.send).performClick();
        // Checked without waiting, so the refusal has to show synchronously on the click.
        assertEquals("You dont have permission to do this action", banner());
        // Clearing the banner makes the next assertion prove that the swipe raised a new refusal.
        ViewPager_Activity.alertSubText.setText("");
        ((WishlistFragment2) shown()).onItemSwiped(
                ((RecyclerView) view(R.id.recycler)).findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT, 0);
        assertEquals("You dont have permission to do this action", banner());
        // Leaves time for any request the refused actions might have sent before the server is
        // read.
        AppDriver.pause(500);
        assertEquals(0, new JSONObject(AppDriver.call("GET", ApiUrls.cartUrl, token, null)).getJSONArray("lines").length());
        // The owner still sees one product, so the swipe removed nothing.
        assertEquals(1, new JSONObject(AppDriver.call("GET", ApiUrls.wishlistsUrl + pk + "/", owner, null)).getInt("products_count"));

        view(R.id.backtext).performClick();
        assertTrue(AppDriver.waitUntil(() -> shown() instanceof WishlistFragment && rows(R.id.listaddress) == 1));
        row(R.id.listaddress, 0).findViewById(R.id.menu).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        AppDriver.pause(300);
        // The list menu refuses with its own wording, which differs from the products screen.
        assertEquals("Sorry you dont have the permisson to this action", banner());
        assertEquals(1, myLists().length());
    }

    @Test
    public void theMinusButtonTakesOneStepOffAProductThatStaysInTheList() throws Exception {
        String pk = newList(token, "Weekly", "Can Edit");
        AppDriver.call("POST", ApiUrls.wishlistAddUrl + pk + "/products/1001/", token, "{}");
        // The same product is added twice, so the minus has a step to take while the row stays.
        AppDriver.call("POST", ApiUrls.wishlistAddUrl + pk + "/products/1001/", token, "{}");
        openMyWishlists(1);
        row(R.id.listaddress, 0).findViewById(R.id.cardview).performClick();
        assertTrue(AppDriver.waitUntil(() -> shown() instanceof WishlistFragment2 && rows(R.id.recycler) == 1));

        row(R.id.recycler, 0).findViewById(R.id.img_prd_price_minus).performClick();
        assertTrue(AppDriver.waitUntil(() -> banner().equals("Bananas has been removed from you wishlist")));
        JSONArray left = new JSONObject(AppDriver.call("GET", ApiUrls.wishlistsUrl + pk + "/products/", token, null)).getJSONArray("results");
        assertEquals(1, left.length());
        // One row remains, at quantity 0.5, after two adds and one minus.
        assertEquals("0.5", left.getJSONObject(0).getString("quantity"));
    }

    @Test
    public void aListGoneFromTheServerClosesItsLoadingAndShowsTheReply() throws Exception {
        String pk = newList(token, "Weekly", "Can Edit");
        AppDriver.call("POST", ApiUrls.wishlistAddUrl + pk + "/products/1001/", token, "{}");
        openMyWishlists(1);
        // The list is deleted on the server after the screen has loaded it, so the row is still
        // shown and opening it gets an error reply.
        AppDriver.call("DELETE", ApiUrls.wishlistsUrl + pk + "/", token, null);
        row(R.id.listaddress, 0).findViewById(R.id.cardview).performClick();
        assertTrue(AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Any dialog other than the reply's bottom sheet, such as a loading dialog, must
            // already be dismissed.
            assertTrue(dialog instanceof BottomSheetDialog || !dialog.isShowing());
        }
    }
}
