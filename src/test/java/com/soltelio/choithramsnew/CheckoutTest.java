/*
 * Drives checkout from the cart through delivery address, delivery slot, tips and charity, payment
 * and review. Each test checks what the backend then reports for orders, cart and saved cards.
 * Users with carts come from ShoppingCartTest.newUser and openCart, and screen(...) yields the
 * shown fragment of a given type. Card payments depend on Gateway's approving switch, which tests
 * turn on before sending a card and which tearDown turns off again. The 3-D Secure pages are
 * driven by passing their return links straight to the WebView's client.
 */
package com.soltelio.choithramsnew;

import static com.soltelio.choithramsnew.ShoppingCartTest.newUser;
import static com.soltelio.choithramsnew.ShoppingCartTest.openCart;
import static com.soltelio.choithramsnew.ShoppingCartTest.screen;
import static com.soltelio.choithramsnew.ShoppingCartTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mastercard.gateway.android.sdk.Gateway;

import java.time.Duration;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import JavaClasses.ApiUrls;
import MasterCard.ACSActivity;
import app.recipes.BookSlotFragment;
import app.recipes.CvvFragment;
import app.recipes.DeliveryAddressFragment;
import app.recipes.NewLocationFragment;
import app.recipes.PayByCardFragment;
import app.recipes.ReviewOrderFragment;
import app.recipes.ShoppingCartFragment;
import fragments.CheckoutSession;

/** Checkout from the cart, through address, slot, tips, payment and review, to the order. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.startBackend();
        SplashActivity.sharedInstance = null;
    }

    @After
    public void tearDown() {
        // Turns approval off again so that one test's approving gateway does not carry into the
        // next.
        Gateway.setApproving(false);
    }

    /** From the cart to the tips step: the default address, the first free delivery slot. */
    private static CheckoutSession toTips(ViewPager_Activity main, String token) throws Exception {
        screen(main, ShoppingCartFragment.class).getView().findViewById(R.id.txt_checkout).performClick();
        screen(main, DeliveryAddressFragment.class).getView().findViewById(R.id.txt_continue).performClick();
        BookSlotFragment slots = screen(main, BookSlotFragment.class);
        // Asks the backend which day d and slot t are free, then taps the same positions on
        // screen; this relies on the screen listing days and slots in the server's order.
        JSONArray days = new JSONArray(AppDriver.call("GET", ApiUrls.TIME_SLOTS_URL, token, null));
        // The label lets the first free slot break out of both loops at once.
        found:
        for (int d = 0; d < days.length(); d++) {
            JSONArray times = days.getJSONObject(d).getJSONArray("slots");
            for (int t = 0; t < times.length(); t++) {
                if (times.getJSONObject(t).getBoolean("available")) {
                    RecyclerView dates = slots.getView().findViewById(R.id.dates);
                    AppDriver.texts(dates);
                    dates.scrollToPosition(d);
                    // Lays out the dates list, scrolls to day d and lays it out again, because
                    // findViewHolderForAdapterPosition returns null for a row that is not laid
                    // out.
                    AppDriver.texts(dates);
                    dates.findViewHolderForAdapterPosition(d).itemView.findViewById(R.id.lllayout).performClick();
                    // Lets the chosen day's slot list fill before a slot row is built.
                    AppDriver.pause(300);
                    ListView list = slots.getView().findViewById(R.id.listViewBtmSheet);
                    // The slot row is built straight from the adapter and clicked, since the list
                    // itself is not laid out.
                    list.getAdapter().getView(t, null, list).findViewById(R.id.lllayout).performClick();
                    break found;
                }
            }
        }
        // If no slot is free, continue is tapped without one.
        slots.getView().findViewById(R.id.txt_checkout).performClick();
        return screen(main, CheckoutSession.class);
    }

    private static JSONObject lastOrder(String token) throws Exception {
        // Takes the first entry of the user's orders; each test user places at most one order, so
        // this is that order.
        return new JSONObject(AppDriver.call("GET", ApiUrls.ORDERS_URL, token, null)).getJSONArray("results").getJSONObject(0);
    }

    @Test
    public void cashOnDeliveryWithTipCharityAndASeasonalItemIsPlacedAndConfirmed() throws Exception {
        // newUser takes pairs of product and quantity; for example newUser("1014", "3") leaves
        // getCartQuantity("1014") at "3".
        String token = newUser("1001", "4", "1014", "3");
        ViewPager_Activity main = openCart(token);
        CheckoutSession tips = toTips(main, token);
        // Adds a tip of AED 5 and the AED 10 charity choice.
        tips.getView().findViewById(R.id.selectaed5).performClick();
        tips.getView().findViewById(R.id.selectaed10forcharity).performClick();
        tips.getView().findViewById(R.id.selectcharityreason).performClick();
        AppDriver.pause(500);
        // The reasons dialog is a DialogFragment on the tips fragment's child manager, found by
        // its tag.
        Dialog reasons = ((DialogFragment) tips.getChildFragmentManager().findFragmentByTag("CharityDailogBoxFragment")).getDialog();
        ListView reasonList = reasons.findViewById(R.id.listView);
        // Row 1 of the reasons is built from the adapter; its checkbox picks "Clean water
        // projects".
        reasonList.getAdapter().getView(1, null, reasonList).findViewById(R.id.checkBox1).performClick();
        reasons.findViewById(R.id.apply).performClick();
        assertEquals("Clean water projects", text(tips, R.id.charityname));
        tips.getView().findViewById(R.id.iftar_plus).performClick(); // a seasonal item: the iftar box
        assertTrue(AppDriver.waitUntil(() -> text(tips, R.id.iftar_qty).equals("1")));
        tips.getView().findViewById(R.id.checkout).performClick();
        PayByCardFragment payment = screen(main, PayByCardFragment.class);
        payment.getView().findViewById(R.id.rd_paycashondelivery).performClick();
        payment.getView().findViewById(R.id.checkout).performClick();
        ReviewOrderFragment review = screen(main, ReviewOrderFragment.class);
        // The review shows a grand total of AED 206.00, a tip of AED 5.00 and charity of AED
        // 20.00.
        assertEquals(Arrays.asList("AED 206.00", "AED 5.00", "AED 20.00"), Arrays.asList(text(review, R.id.grandtotal),
                text(review, R.id.deliverytip), text(review, R.id.charityamount)));
        RecyclerView lines = review.getView().findViewById(R.id.listm);
        AppDriver.texts(lines);
        lines.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.remove).performClick(); // the bananas
        assertTrue(AppDriver.waitUntil(() -> !text(review, R.id.grandtotal).equals("AED 206.00")));
        // Removing the first line takes the total from AED 206.00 to AED 185.00, so that line was
        // worth AED 21.00.
        assertEquals("AED 185.00", text(review, R.id.grandtotal));
        review.getView().findViewById(R.id.placeorder).performClick();

        // Placing a cash order starts the thank-you screen, which follow() starts.
        Activity thanks = AppDriver.follow(main);
        JSONObject order = lastOrder(token);
        assertEquals("cash", order.getString("payment"));
        assertEquals("Order placed", order.getString("status"));
        assertEquals("185.000", order.getString("total_incl_tax")); // the basket, tip and charity
        assertTrue(AppDriver.texts(thanks.getWindow().getDecorView()).containsAll(Arrays.asList(
                "Your order reference number is #" + order.getString("number"), "Cash on delivery", "AED 185.00")));
        // Once the order is placed, the server's cart has no lines left.
        assertEquals(0, new JSONObject(AppDriver.call("GET", ApiUrls.CART_URL, token, null)).getJSONArray("lines").length());
        thanks.findViewById(R.id.home).performClick();
        assertTrue(AppDriver.follow(thanks) instanceof ViewPager_Activity);
    }

    @Test
    public void anotherDeliveryAddressIsConfirmedAndMadeTheDefault() throws Exception {
        String token = newUser("1014", "3");
        // A second address for this user, so the checkout address list has a row 1 to pick.
        AppDriver.call("POST", ApiUrls.ADDRESSES_URL, token, "{\"area\":\"21\",\"first_name\":\"Bo\",\"last_name\":\"Ray\","
                + "\"line1\":\"Flat 9\",\"phone_number\":\"+971501234568\"}");
        ViewPager_Activity main = openCart(token);
        screen(main, ShoppingCartFragment.class).getView().findViewById(R.id.txt_checkout).performClick();
        DeliveryAddressFragment addresses = screen(main, DeliveryAddressFragment.class);
        ListView list = addresses.getView().findViewById(R.id.listm);
        // Row 1, the address just posted, is built from the adapter and its parent view clicked.
        list.getAdapter().getView(1, null, list).findViewById(R.id.parent).performClick();
        addresses.getView().findViewById(R.id.txt_continue).performClick();
        // Continuing with a non-default address asks for confirmation before the default changes.
        ShadowDialog.getLatestDialog().findViewById(R.id.proceed).performClick();
        // Waits until the loading overlay is hidden, so the server has answered before its
        // addresses are read.
        assertTrue(AppDriver.waitUntil(() -> addresses.getView().findViewById(R.id.constraintlayout).getVisibility() != View.VISIBLE));
        JSONObject second = new JSONArray(AppDriver.call("GET", ApiUrls.ADDRESSES_URL, token, null)).getJSONObject(1);
        assertTrue(second.getBoolean("is_default_for_shipping"));
        addresses.getView().findViewById(R.id.txt_continue).performClick();
        // A second continue, now with the new default, reaches the slot screen.
        screen(main, BookSlotFragment.class);
    }

    @Test
    public void leavingTheAddressMapBeforeAnyFixReturnsToTheAddressesForGood() throws Exception {
        ViewPager_Activity main = openCart(newUser("1014", "3"));
        screen(main, ShoppingCartFragment.class).getView().findViewById(R.id.txt_checkout).performClick();
        DeliveryAddressFragment addresses = screen(main, DeliveryAddressFragment.class);
        addresses.getView().findViewById(R.id.img_add).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.proceed).performClick();
        Fragment[] shown = new Fragment[1];
        // Keeps the fragment found, so its cancel button can be clicked once its view exists.
        assertTrue(AppDriver.waitUntil(() -> (shown[0] = main.getSupportFragmentManager().findFragmentById(R.id.frame_container))
                instanceof NewLocationFragment && shown[0].getView() != null)); // no fix comes
        shown[0].getView().findViewById(R.id.cancel).performClick();
        assertTrue(AppDriver.waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.frame_container) == addresses));

        // Only the main looper's clock moves here, far enough for any work the map delayed to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8)); // past the map's wait for a fix
        assertTrue(addresses.isVisible());
    }

    /**
     * From the cart, adds a new card through the approving gateway and the card's 3-D Secure page,
     * picks it and places the order, which goes on to the CVV step.
     */
    private static void addCardAndOrder(ViewPager_Activity main, String token, String number) throws Exception {
        PayByCardFragment payment = sendCard(main, token, number, "12/30");
        WebView page = payment.getView().findViewById(R.id.webView);
        // Waits until the gateway's 3-D Secure page has been loaded into the WebView as data.
        assertTrue(AppDriver.waitUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null));
        // The page's script goes to its Continue link, the app's return address.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("shopapp://3dsecure?status=processing"));
        // Robolectric's WebView runs no script, so the page's navigation to the return link is
        // handed to the client by hand.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "shopapp://3dsecure?status=processing");
        RecyclerView cards = payment.getView().findViewById(R.id.recycler);
        // number.substring(12) gives the last four digits of a 16-digit number: "4111111111111111"
        // becomes "1111".
        assertTrue(AppDriver.waitUntil(() -> AppDriver.texts(cards).get(0).equals("[list of 1, first: Card ending with " + number.substring(12) + "]")));
        cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cards).performClick();
        // Lets the card selection register before checkout reads it.
        AppDriver.pause(500);
        payment.getView().findViewById(R.id.checkout).performClick();
        screen(main, ReviewOrderFragment.class).getView().findViewById(R.id.placeorder).performClick();
    }

    /** From the cart, fills the payment screen's new card form and sends it to the approving gateway. */
    private static PayByCardFragment sendCard(ViewPager_Activity main, String token, String number, String expiry) throws Exception {
        // Skips the tips, going straight to payment.
        toTips(main, token).getView().findViewById(R.id.skip).performClick();
        PayByCardFragment payment = screen(main, PayByCardFragment.class);
        payment.getView().findViewById(R.id.paynow).performClick();
        ((EditText) payment.getView().findViewById(R.id.cardname)).setText("Ann Lee");
        ((EditText) payment.getView().findViewById(R.id.card_no)).setText(number);
        ((EditText) payment.getView().findViewById(R.id.expiry)).setText(expiry);
        ((EditText) payment.getView().findViewById(R.id.card_cvv)).setText("123");
        // Approval is switched on just before the card is sent, so the new card is accepted.
        Gateway.setApproving(true);
        payment.getView().findViewById(R.id.checkout).performClick();
        return payment;
    }

    @Test
    public void anExpiredCardIsRefusedWithTheGatewaysReason() throws Exception {
        String token = newUser("1014", "3");
        // The expiry 01/20 is in the past; the dialog must show the gateway's own reason.
        sendCard(openCart(token), token, "4111111111111111", "01/20");
        assertTrue(AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("The card has expired.")));
        // A refused card is never saved.
        assertEquals(0, new JSONArray(AppDriver.call("GET", ApiUrls.savedCardsUrl, token, null)).length());
    }

    @Test
    public void aNewCardIsAddedWithThreeDSecureAndPaysWithItsCvv() throws Exception {
        String token = newUser("1014", "3");
        ViewPager_Activity main = openCart(token);
        addCardAndOrder(main, token, "4111111111111111");
        CvvFragment cvv = screen(main, CvvFragment.class);
        assertEquals("visa card ending 1111", text(cvv, R.id.cardname));
        ((EditText) cvv.getView().findViewById(R.id.cvv)).setText("321");
        cvv.getView().findViewById(R.id.paynow).performClick();

        Activity thanks = AppDriver.follow(main);
        assertTrue(thanks instanceof ThanksOrderActivity);
        assertEquals("Order placed", lastOrder(token).getString("status"));
        assertEquals("online", lastOrder(token).getString("payment"));
    }

    @Test
    public void aDeclinedCardPlacesNoOrderAndCancelGivesTheBasketBack() throws Exception {
        String token = newUser("1014", "3");
        ViewPager_Activity main = openCart(token);
        addCardAndOrder(main, token, "4111111111111111");
        CvvFragment cvv = screen(main, CvvFragment.class);
        // Approval is switched off after the card was saved, so only this payment is declined.
        Gateway.setApproving(false);
        ((EditText) cvv.getView().findViewById(R.id.cvv)).setText("321");
        cvv.getView().findViewById(R.id.paynow).performClick();

        assertTrue(AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()));
        Dialog declined = ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.texts(declined.getWindow().getDecorView()).contains("Error while validating card"));
        // While the decline is shown the order stays pending; the cancel below marks it cancelled
        // and puts the basket back.
        assertEquals("Order pending", lastOrder(token).getString("status"));
        declined.dismiss();
        cvv.getView().findViewById(R.id.cancel).performClick();
        assertTrue(AppDriver.follow(main) instanceof ViewPager_Activity);
        assertEquals("Cancelled", lastOrder(token).getString("status"));
        // The cart has its one line back after the cancel.
        assertEquals(1, new JSONObject(AppDriver.call("GET", ApiUrls.CART_URL, token, null)).getJSONArray("lines").length());
    }

    /** Pays with a card enrolled in 3-D Secure: after its CVV, the issuer's page in ACSActivity. */
    private static WebView issuerPage(String token) throws Exception {
        ViewPager_Activity main = openCart(token);
        // This card number takes the issuer-check path, which opens ACSActivity after the CVV
        // step.
        addCardAndOrder(main, token, "5123450000000008");
        CvvFragment cvv = screen(main, CvvFragment.class);
        ((EditText) cvv.getView().findViewById(R.id.cvv)).setText("321");
        cvv.getView().findViewById(R.id.paynow).performClick();
        Activity acs = AppDriver.follow(main);
        assertTrue(acs instanceof ACSActivity);
        return acs.findViewById(R.id.webView);
    }

    @Test
    public void anEnrolledCardsPaymentPassesTheIssuersCheckAndIsPlaced() throws Exception {
        String token = newUser("1014", "3");
        WebView page = issuerPage(token);
        // The page's script hands the gateway's answer back to the app.
        Matcher result = Pattern.compile("shopapp://3dsecure\\?acsResult=[^\"]+").matcher(shadowOf(page).getLastLoadDataWithBaseURL().data);
        assertTrue(result.find() && result.group().contains("'gatewayRecommendation':'PROCEED'"));
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, result.group());

        // The WebView's context is the ACSActivity, which then starts the thank-you screen.
        Activity thanks = AppDriver.follow((Activity) page.getContext());
        assertTrue(thanks instanceof ThanksOrderActivity);
        assertTrue(AppDriver.texts(thanks.getWindow().getDecorView()).contains("Items (1)"));
        assertEquals("Order placed", lastOrder(token).getString("status"));
        assertEquals(0, new JSONObject(AppDriver.call("GET", ApiUrls.CART_URL, token, null)).getJSONArray("lines").length());
    }

    @Test
    public void anEnrolledCardsFailedCheckPlacesNoOrderAndGivesTheBasketBack() throws Exception {
        String token = newUser("1014", "3");
        WebView page = issuerPage(token);
        // The issuer page also carries a failed return link, which is handed to the client in
        // place of the result.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("shopapp://3dsecure?status=failed"));
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "shopapp://3dsecure?status=failed");

        assertTrue(AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()));
        assertTrue(AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Payment was unsuccessfull, please try again"));
        assertEquals("Cancelled", lastOrder(token).getString("status"));
        assertEquals(1, new JSONObject(AppDriver.call("GET", ApiUrls.CART_URL, token, null)).getJSONArray("lines").length());
    }

    @Test
    public void anOrderForASlotThatFilledMeanwhileLeavesTheCartAsItWas() throws Exception {
        String token = newUser("1014", "3");
        ViewPager_Activity main = openCart(token);
        addCardAndOrder(main, token, "4111111111111111");
        CvvFragment cvv = screen(main, CvvFragment.class);
        // Before the slot fills, the quantity is read from the app's shared instance, so it can be
        // compared after the failure.
        String before = SplashActivity.sharedInstance.getCartQuantity("1014");
        assertEquals("3", before);
        // The pk of the slot the user chose, read from the preference the slot screen stored.
        String slot = main.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getString("dateslotpk", "");
        for (int i = 0; i < 5; i++) { // other customers take the chosen slot's last places
            // Each order comes from a fresh user with the same cart item, so every one uses up a
            // place in the slot.
            AppDriver.call("POST", ApiUrls.createOrderUrl, newUser("1014", "3"), "{\"timeslot\":\"" + slot + "\",\"payment_method\":\"cash\"}");
        }
        ((EditText) cvv.getView().findViewById(R.id.cvv)).setText("321");
        cvv.getView().findViewById(R.id.paynow).performClick();

        // The app reports the slot as no longer available instead of placing the order.
        assertTrue(AppDriver.waitUntil(() -> ViewPager_Activity.alertSubText.getText().toString().contains("no longer available")));
        // The cart quantity is still the one read before the payment.
        assertEquals(before, SplashActivity.sharedInstance.getCartQuantity("1014"));
    }
}
