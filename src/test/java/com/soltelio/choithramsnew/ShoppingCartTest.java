/*
 * Drives the cart tab under Robolectric against the backend that AppDriver starts, and checks what
 * the screen shows against what the backend then holds. newUser registers a fresh account through
 * the API, gives it a default address and fills its cart. openCart stores that token as the
 * session, follows the splash screen to the main activity and selects the cart tab. screen waits
 * for a fragment of a given type in the frame container. The single test runs lines, coupon,
 * quantity, swipe removal, minimum order and clearing in one fixed order, because each step starts
 * from the totals the step before left.
 */
package com.soltelio.choithramsnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import JavaClasses.ApiUrls;
import app.recipes.CouponFragment;
import app.recipes.ShoppingCartFragment;

/** The shopping cart, opened from the main screen's cart tab. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingCartTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.startBackend();
        // The static instance outlives a single test, so it is reset before each one and the
        // splash screen has to set it again.
        SplashActivity.sharedInstance = null;
    }

    /** A new user of the backend with a default address and these {product pk, quantity} lines. */
    static String newUser(String... lines) throws Exception {
        // nanoTime makes each call register an address the backend does not already hold.
        String email = "cart" + System.nanoTime() + "@shop.example";
        String token = new JSONObject(AppDriver.call("POST", ApiUrls.registerUrl, "",
                "{\"email\":\"" + email + "\",\"password1\":\"secret1234\",\"password2\":\"secret1234\"}")).getString("token");
        AppDriver.call("POST", ApiUrls.ADDRESSES_URL, token, "{\"area\":\"11\",\"first_name\":\"Ann\",\"last_name\":\"Lee\","
                + "\"line1\":\"Villa 4\",\"phone_number\":\"+971501234567\",\"is_default_for_shipping\":true}");
        // Arguments come in pairs of product pk then quantity: newUser("1001", "4", "1014", "1")
        // adds 4 of 1001 and 1 of 1014; an odd count makes lines[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < lines.length; i += 2) {
            AppDriver.call("POST", ApiUrls.addToCartUrl + lines[i] + "/", token, "{\"quantity\":\"" + lines[i + 1] + "\"}");
        }
        return token;
    }

    /** The user signed in (token stored) from the start, with the cart tab open. */
    static ViewPager_Activity openCart(String token) throws Exception {
        // Storing the token with address "1" before the splash starts makes it route straight to
        // the main screen instead of the login.
        AppDriver.storeSession(token, "1");
        ViewPager_Activity main = (ViewPager_Activity) AppDriver.follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
        // Lets the main screen's first loads come in before the tab is switched.
        AppDriver.pause(1000);
        ViewPager_Activity.bottomNavigation.setSelectedItemId(R.id.navigation_cart);
        return main;
    }

    /** The screen of this type once it is shown and its loads have come in. */
    static <T extends Fragment> T screen(ViewPager_Activity main, Class<T> type) throws Exception {
        // A one-element array because the lambda can only capture effectively final locals; it
        // carries the fragment found inside the wait out to the return, and the view check makes
        // the findViewById calls that follow valid.
        Fragment[] at = new Fragment[1];
        assertTrue(type.getSimpleName(), AppDriver.waitUntil(() ->
                type.isInstance(at[0] = main.getSupportFragmentManager().findFragmentById(R.id.frame_container))
                        && at[0].getView() != null));
        // The view existing does not mean its requests have answered, so this extra pause lets the
        // lines and totals fill in.
        AppDriver.pause(1000);
        return type.cast(at[0]);
    }

    static String text(Fragment screen, int id) {
        return ((TextView) screen.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void linesQuantityCouponRemoveMinimumOrderAndClear() throws Exception {
        String token = newUser("1001", "4", "1014", "1");
        ViewPager_Activity main = openCart(token);
        ShoppingCartFragment cart = screen(main, ShoppingCartFragment.class);
        RecyclerView lines = cart.getView().findViewById(R.id.listm);
        assertTrue(AppDriver.texts(lines).get(0).startsWith("[list of 2, first: 4.00 / kg / Bananas / AED 21.00"));
        // 66.00 is the bananas line at 21.00 plus one rice line at 45.00.
        assertEquals("AED 66.00", text(cart, R.id.totalcart));

        cart.getView().findViewById(R.id.couponcode).performClick();
        CouponFragment coupon = screen(main, CouponFragment.class);
        ((EditText) coupon.getView().findViewById(R.id.texts)).setText("NOPE");
        coupon.getView().findViewById(R.id.apply).performClick();
        // An unknown code leaves the cart as it is and shows the backend's message in the main
        // screen's shared alert.
        assertTrue(AppDriver.waitUntil(() -> ViewPager_Activity.alertSubText.getText().toString().contains("Coupon code 'NOPE' is not valid")));
        ((EditText) coupon.getView().findViewById(R.id.texts)).setText("FRESH10");
        coupon.getView().findViewById(R.id.apply).performClick();
        assertTrue(AppDriver.waitUntil(() -> ViewPager_Activity.alertSubText.getText().toString().equals("Coupon Applied Successfully")));
        coupon.getView().findViewById(R.id.img_back).performClick();
        ShoppingCartFragment discounted = screen(main, ShoppingCartFragment.class);
        // The double space in the expected texts is part of what the screen renders, so it must
        // stay for the equality to hold.
        assertEquals("AED  10.00", text(discounted, R.id.couponcode));
        assertEquals("AED 56.00", text(discounted, R.id.totalcart));
        RecyclerView rest = discounted.getView().findViewById(R.id.listm);
        // Called for its side effect of laying out the rows, so the view holder at position 1 is
        // not null.
        AppDriver.texts(rest);
        // Position 1 is the rice line; adding one takes it from 1 to 2, so 21 + 90 - 10 = 101.
        rest.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_prd_price_add).performClick();
        assertTrue(AppDriver.waitUntil(() -> text(discounted, R.id.totalcart).equals("AED 101.00")));

        // A swipe to the left removes the rice line; the rest is under the minimum order.
        discounted.onItemSwiped(rest.findViewHolderForAdapterPosition(1), ItemTouchHelper.LEFT, 1);
        // Removing the rice line leaves 21 - 10 = 11, with the coupon still applied.
        assertTrue(AppDriver.waitUntil(() -> text(discounted, R.id.totalcart).equals("AED 11.00")));
        assertEquals(1, rest.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, discounted.getView().findViewById(R.id.ll_voucher).getVisibility());
        // 50 - 11 = 39 is the shortfall shown.
        assertEquals("ADD  39.00 TO MEET THE 50.000 AED MINIMUM", text(discounted, R.id.progresstext));
        discounted.getView().findViewById(R.id.txt_checkout).performClick();
        assertTrue(AppDriver.waitUntil(() -> ViewPager_Activity.alertSubText.getText().toString().equals("Minimum order amount is 50.000AED")));
        // A refused checkout keeps the same cart fragment in the container instead of moving on.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_container) == discounted);

        // Clear asks for confirmation in an AlertDialog; the positive button on the next line
        // confirms it.
        discounted.getView().findViewById(R.id.clearcart).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppDriver.waitUntil(() -> discounted.getView().findViewById(R.id.empty).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, ViewPager_Activity.notificationBadge.getVisibility());
        assertEquals(View.GONE, discounted.getView().findViewById(R.id.progresstext).getVisibility());
        // Asking the backend directly proves the cart was emptied there and not only on screen.
        assertEquals(0, new JSONObject(AppDriver.call("GET", ApiUrls.CART_URL, token, null)).getJSONArray("lines").length());
    }
}
