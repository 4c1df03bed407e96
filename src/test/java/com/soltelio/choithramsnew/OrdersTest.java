/*
 * Covers the orders screens reached from the profile tab. Helpers set up state through
 * AppDriver.call: order places the basket for the first available slot, and status reads an order
 * back. openProfile names the user, stores the session and starts from the splash, then opens the
 * profile tab. openOrders taps through to the list. The tests check the list's top card and rows,
 * then cancel and reorder. They also check a cancel refused because the order was cancelled
 * outside the screen, and the list loading its next page on scroll. Results are read from the main
 * screen's shared alert text.
 */
package com.soltelio.choithramsnew;

import static com.soltelio.choithramsnew.ShoppingCartTest.newUser;
import static com.soltelio.choithramsnew.ShoppingCartTest.screen;
import static com.soltelio.choithramsnew.ShoppingCartTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import JavaClasses.ApiUrls;
import app.recipes.CurrentOrderFragment;
import app.recipes.MyOrdersFragment;
import app.recipes.OrderDetailsFragment;
import app.recipes.ProfileFragment;
import app.recipes.ShoppingCartFragment;

/** Orders, from the profile tab: the list, the current order, details, cancel and reorder. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.startBackend();
        SplashActivity.sharedInstance = null;
    }

    /** Orders the user's basket for the first free slot, paid as given; the order's number. */
    private static String order(String token, String payment) throws Exception {
        // Slots come as a list of days, each with its own slots. The scan goes day by day and in
        // list order within a day, taking the first slot whose available is true.
        JSONArray days = new JSONArray(AppDriver.call("GET", ApiUrls.TIME_SLOTS_URL, token, null));
        for (int d = 0; d < days.length(); d++) {
            JSONArray times = days.getJSONObject(d).getJSONArray("slots");
            for (int t = 0; t < times.length(); t++) {
                if (times.getJSONObject(t).getBoolean("available")) {
                    // The reply's order field is the order number that later URLs and screen texts
                    // use.
                    return new JSONObject(AppDriver.call("POST", ApiUrls.createOrderUrl, token, "{\"timeslot\":\""
                            + times.getJSONObject(t).getString("pk") + "\",\"payment_method\":\"" + payment + "\"}")).getString("order");
                }
            }
        }
        // Fails the test instead of returning nothing when no day has a free slot.
        throw new AssertionError("no free slot");
    }

    /** The user, named, signed in (token stored) from the start, with the profile tab open. */
    static ViewPager_Activity openProfile(String token) throws Exception {
        // The name is set before the screen opens, so the profile loads with it.
        AppDriver.call("PATCH", ApiUrls.profileUrl, token, "{\"first_name\":\"Ann\",\"last_name\":\"Lee\"}");
        AppDriver.storeSession(token, "1");
        ViewPager_Activity main = (ViewPager_Activity) AppDriver.follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
        // A longer pause than elsewhere lets the home tab's requests run before the tab switch.
        AppDriver.pause(1000);
        ViewPager_Activity.bottomNavigation.setSelectedItemId(R.id.navigation_notifi);
        return main;
    }

    /** The user's orders screen, opened from the profile tab, once its first page is in. */
    private static MyOrdersFragment openOrders(String token) throws Exception {
        ViewPager_Activity main = openProfile(token);
        screen(main, ProfileFragment.class).getView().findViewById(R.id.myorders).performClick();
        return screen(main, MyOrdersFragment.class);
    }

    private static String status(String token, String number) throws Exception {
        return new JSONObject(AppDriver.call("GET", ApiUrls.ORDERS_URL + number + "/", token, null)).getString("status");
    }

    private static boolean alert(String text) throws Exception {
        return AppDriver.waitUntil(() -> ViewPager_Activity.alertSubText.getText().toString().equals(text));
    }

    @Test
    public void listCurrentOrderCancelDetailsAndReorder() throws Exception {
        // Product 1014 sells at 45.00 on the detail screen. The second order's two units give the
        // 90.00 subtotal, plus 10.00 delivery, for the 100.00 total checked below.
        String token = newUser("1014", "3");
        String first = order(token, "cash");
        AppDriver.call("POST", ApiUrls.addToCartUrl + "1014/", token, "{\"quantity\":\"2\"}");
        String second = order(token, "card");
        MyOrdersFragment orders = openOrders(token);
        ViewPager_Activity main = (ViewPager_Activity) orders.getActivity();
        // The newest order is on the top card; the list's first text summarises its rows, here one
        // row holding the first order.
        assertTrue(AppDriver.texts(orders.getView()).containsAll(Arrays.asList("Order #: " + second, "Order placed",
                "AED 100.00 ( 1 Item )")));
        RecyclerView list = orders.getView().findViewById(R.id.listorders);
        assertTrue(AppDriver.texts(list).get(0).startsWith("[list of 1, first: ") && AppDriver.texts(list).get(0).contains("Order #: " + first));

        // The newest order, still placed, is on the top card: its own screen, then cancel.
        orders.getView().findViewById(R.id.first).performClick();
        CurrentOrderFragment current = screen(main, CurrentOrderFragment.class);
        assertEquals(Arrays.asList("Order placed!", "Your order reference number is #" + second, "Card on delivery", "AED  90.00",
                "AED  10.00", "AED  100.00"), Arrays.asList(text(current, R.id.title), text(current, R.id.orderid),
                text(current, R.id.paymentmethod), text(current, R.id.subtotal), text(current, R.id.delcharge), text(current, R.id.totalprice)));
        // A placed order offers cancel, not reorder.
        assertEquals(View.GONE, current.getView().findViewById(R.id.reorder).getVisibility());
        current.getView().findViewById(R.id.cancelorder).performClick();
        assertTrue(alert("Your order #" + second + " has been cancelled"));
        assertEquals("Cancelled", status(token, second));

        // Back on the list, the cancelled order is a row; its details offer a reorder into the basket.
        MyOrdersFragment again = screen(main, MyOrdersFragment.class);
        // With no placed order left, the top card is hidden and the cancelled order becomes the
        // first row, tagged "/ Cancelled".
        assertEquals(View.GONE, again.getView().findViewById(R.id.first).getVisibility());
        RecyclerView rows = again.getView().findViewById(R.id.listorders);
        assertTrue(AppDriver.texts(rows).get(0).contains("Order #: " + second + " / Cancelled"));
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.reciept).performClick();
        OrderDetailsFragment details = screen(main, OrderDetailsFragment.class);
        assertEquals("Cancelled!", text(details, R.id.title));
        assertEquals(View.GONE, details.getView().findViewById(R.id.cancelorder).getVisibility());
        details.getView().findViewById(R.id.reorder).performClick();
        assertTrue(alert("Done, Please proceed from basket"));
        ShoppingCartFragment cart = screen(main, ShoppingCartFragment.class);
        // The reorder puts back the cancelled order's two units: 2 × 45.00 = 90.00.
        assertEquals("AED 90.00", text(cart, R.id.totalcart));
        JSONObject line = new JSONObject(AppDriver.call("GET", ApiUrls.CART_URL, token, null)).getJSONArray("lines").getJSONObject(0);
        assertEquals("1014", line.getJSONObject("product").getString("pk"));
    }

    @Test
    public void anOrderNoLongerCancellableShowsTheReasonAndStays() throws Exception {
        String token = newUser("1014", "3");
        String number = order(token, "cash");
        MyOrdersFragment orders = openOrders(token);
        ViewPager_Activity main = (ViewPager_Activity) orders.getActivity();
        orders.getView().findViewById(R.id.first).performClick();
        CurrentOrderFragment current = screen(main, CurrentOrderFragment.class);
        // The screen was built before this call, so it still offers cancel, and the tap meets the
        // refusal.
        AppDriver.call("GET", ApiUrls.cancelOrderUrl + number + "/cancel", token, null); // cancelled elsewhere meanwhile
        current.getView().findViewById(R.id.cancelorder).performClick();
        // The alert repeats the reply's message with its double quotes.
        assertTrue(alert("\"Order #" + number + " can no longer be cancelled.\""));
        // Identity check: the same fragment stays shown, with no navigation.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_container) == current);
    }

    @Test
    public void theListLoadsTheNextPageAtItsEnd() throws Exception {
        String token = newUser();
        // Six orders, each made and then cancelled, one more than the first page's five. The sixth
        // can appear only through paging.
        for (int i = 0; i < 6; i++) {
            AppDriver.call("POST", ApiUrls.addToCartUrl + "1014/", token, "{\"quantity\":\"2\"}");
            AppDriver.call("GET", ApiUrls.cancelOrderUrl + order(token, "cash") + "/cancel", token, null);
        }
        MyOrdersFragment orders = openOrders(token);
        RecyclerView rows = orders.getView().findViewById(R.id.listorders);
        assertEquals(5, rows.getAdapter().getItemCount());
        ScrollView scroll = orders.getView().findViewById(R.id.scroll);
        // 100000 overshoots any content height, so the scroll lands at the end.
        scroll.scrollTo(0, 100000);
        // The next frame tells the scroll listeners, as Android's drawing does.
        ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
        // The count growing from 5 to 6 shows that the second page was fetched and appended.
        assertTrue(AppDriver.waitUntil(() -> rows.getAdapter().getItemCount() == 6));
    }
}
