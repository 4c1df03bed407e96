/*
 * Shows the order confirmation screen. onCreate fills the summary views from intent extras and
 * from the "MyPrefsFile" preferences, then resets the stored order id, cart amount and cart count
 * to "0" and hides the cart badges held as static views by HomeFragment and ViewPager_Activity. It
 * also fades out ViewPager_Activity's bottom navigation and plays the default notification sound.
 * The home button (through navigateToViewPager, which first tries the Play in-app review flow) and
 * the back key both end the same way: they pop back stack entries, start ViewPager_Activity and
 * finish this activity.
 */
package com.soltelio.choithramsnew;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import app.recipes.HomeFragment;
import app.recipes.PayByCardFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class ThanksOrderActivity extends AppCompatActivity {

    LinearLayout voucherLayout;
    RecyclerView recyclerView;
    Button homeButton;
    TextView orderIdText;
    TextView addressText;
    TextView bookingDateText;
    TextView bookingTimeText;
    TextView loyaltyPriceText;
    LinearLayout loyaltyLayout;
    TextView charityAmountText;
    TextView deliveryTipText;
    public static TextView vatText;
    public static TextView cardInfoText;
    public static TextView subtotalText;
    public static TextView discountText;
    public static TextView taxableAmountText;
    TextView itemCountText;
    public static TextView grandTotalText;
    public static TextView deliveryChargeText;
    SharedPreferences prefs;

    private ReviewManager orderService;

    public ThanksOrderActivity() {
    }

    /**
     * Fades a view in or out. The pending animation and its listener are cleared first, so an
     * earlier fade-out's end listener cannot hide the view again after a later fade-in. For
     * VISIBLE the view is shown at once while alpha animates to 1. For any other value alpha
     * animates to 0, and the requested visibility is applied only when that animation ends.
     */
    public static void setViewVisibilityAnimated(final View view, final int visibility) {
        view.animate().cancel();
        view.animate().setListener(null);
        if (visibility == View.VISIBLE) {
            view.animate().alpha(1.0f).start();
            view.setVisibility(View.VISIBLE);
        } else {
            view.animate().setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(visibility);
                }
            }).alpha(0f).start();
        }
    }

    /**
     * Parses the input with the second pattern and formats it with the first. It returns "" when
     * date is null or the parse throws, so callers never get null.
     */
    public static String formatDate(String date) {

        SimpleDateFormat displayFormat = new SimpleDateFormat("dd-mm-yyyy");
        SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-mm-dd");
        String fixedDate = "";
        if (date != null) {
            try {
                fixedDate = displayFormat.format(parseFormat.parse(date));
            } catch (ParseException e) {
                return fixedDate;
            }
        }
        return fixedDate;
    }

    /**
     * Requests review info from the Play review manager. On success it launches the review flow
     * and navigates when that flow completes. On failure it navigates at once.
     */
    public void navigateToViewPager() {
        orderService.requestReviewFlow().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                ReviewInfo checkoutResult = task.getResult();
                // The completion result is never inspected, so navigation happens however the
                // review flow ends.
                orderService.launchReviewFlow(this, checkoutResult).addOnCompleteListener(response -> {
                    FragmentManager fm = getSupportFragmentManager();
                    for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
                        fm.popBackStackImmediate();
                    }
                    Intent intent = new Intent(ThanksOrderActivity.this, ViewPager_Activity.class);
                    startActivity(intent);
                    finish();
                });
            } else {
                FragmentManager fm = getSupportFragmentManager();
                for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
                    fm.popBackStackImmediate();
                }
                Intent intent = new Intent(ThanksOrderActivity.this, ViewPager_Activity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The superclass handling runs first, then the same pop, start and finish steps as the
        // home button.
        super.onBackPressed();

        FragmentManager fm = getSupportFragmentManager();
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            fm.popBackStackImmediate();
        }
        Intent intent = new Intent(ThanksOrderActivity.this, ViewPager_Activity.class);
        startActivity(intent);
        finish();
    }

    @Override
    @SuppressLint("JavascriptInterface")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_thanksfororder);

        // navigateToViewPager uses this manager. The home button listener set at the end of
        // onCreate is the only caller shown, so it is always created before use.
        orderService = ReviewManagerFactory.create(this);

        homeButton = findViewById(R.id.home);
        LinearLayout alertLayout = findViewById(R.id.alert);
        TextView alertSubText = findViewById(R.id.alertsub);
        ListView messageListView = findViewById(R.id.listm);
        RadioButton callMeTexMessage = findViewById(R.id.callmetosub);
        // bottomNavigation is a static field set in ViewPager_Activity.onCreate. It is null, and
        // this call throws, if that activity has not been created in this process.
        setViewVisibilityAnimated(ViewPager_Activity.bottomNavigation, View.GONE);
        RadioButton dontCallJustSub = findViewById(R.id.dntcalljustsub);
        RadioButton dontCallDontSub = findViewById(R.id.dntcalldontsub);
        LinearLayout deliveryAddress = findViewById(R.id.ll_del_address);
        LinearLayout bookingSlot = findViewById(R.id.ll_book_slot);
        LinearLayout payByCard = findViewById(R.id.ll_pay_bycard);
        LinearLayout contactDetails = findViewById(R.id.ll_cntct_details);
        loyaltyLayout = findViewById(R.id.loyalty_layout);
        addressText = findViewById(R.id.addressdetails);
        bookingDateText = findViewById(R.id.bookingdatedetails);
        bookingTimeText = findViewById(R.id.bookingtimedetails);
        loyaltyPriceText = findViewById(R.id.loyaltyprice);
        orderIdText = findViewById(R.id.orderid);
        LinearLayout linearLayout = findViewById(R.id.charity);
        prefs = getSharedPreferences("MyPrefsFile",
                MODE_PRIVATE);
        charityAmountText = findViewById(R.id.charityamount);
        deliveryTipText = findViewById(R.id.deliverytip);
        vatText = findViewById(R.id.vat);
        LinearLayout layout = findViewById(R.id.delivery);
        cardInfoText = findViewById(R.id.cardinfo);
        subtotalText = findViewById(R.id.subtotals);
        grandTotalText = findViewById(R.id.grandtotal);
        voucherLayout = findViewById(R.id.voucherlayout);
        itemCountText = findViewById(R.id.noofitems);
        discountText = findViewById(R.id.discount);
        deliveryChargeText = findViewById(R.id.delcharge);
        taxableAmountText = findViewById(R.id.totaltaxableamount);
        TextView textView = findViewById(R.id.delcharge);
        vatText = findViewById(R.id.vat);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Extras must be present. Missing "loyalty" or "discount" keys give null, and the equals
        // calls below would throw.
        Bundle extras = getIntent().getExtras();
        vatText.setText(extras.getString("vat"));
        grandTotalText.setText(extras.getString("grandtotal"));
        // The loyalty row is shown only when the flag is true and the amount text differs from the
        // currency prefix followed by "0.00". If the flag is true but the amount equals that zero
        // text, the row stays hidden.
        if(extras.getBoolean("is_loyalty_used")==true && !extras.getString("loyalty").equals(JavaClasses.ApiUrls.currencyPrefix + "0.00")){
            loyaltyLayout.setVisibility(View.VISIBLE);
            loyaltyPriceText.setText(extras.getString("loyalty"));
        }else {
            loyaltyLayout.setVisibility(View.GONE);
        }

        // This is an exact string match. Only the text "AED 0.0" hides the voucher row. "AED 5.0",
        // or a zero written another way such as "AED 0.00", shows it.
        if (extras.getString("discount").equals("AED 0.0")) {
            voucherLayout.setVisibility(View.GONE);
        } else {
            discountText.setText(extras.getString("discount"));
            voucherLayout.setVisibility(View.VISIBLE);
        }
        taxableAmountText.setText(extras.getString("taxableamt"));


        subtotalText.setText(extras.getString("subtotal"));

        deliveryChargeText.setText(extras.getString("delvercharge"));
        deliveryTipText.setText(extras.getString("tip"));
        charityAmountText.setText(extras.getString("charity"));

        // For example, a "noofitems" extra of "3" displays as "Items (3)".
        itemCountText.setText("Items" + " " + "(" + extras.getString("noofitems") + ")");
        // paymentMethod is a static field owned by PayByCardFragment. Any value other than the
        // three matched here leaves the card info text as the layout defines it.
        if (PayByCardFragment.paymentMethod.equals("Cash")) {
            cardInfoText.setText("Cash on delivery");
        } else if (PayByCardFragment.paymentMethod.equals("Card")) {
            cardInfoText.setText("Card on delivery");
        } else if (PayByCardFragment.paymentMethod.equals("Online")) {
            cardInfoText.setText("Online");
        }
        prefs = getSharedPreferences("MyPrefsFile",
                MODE_PRIVATE);
        // Each key falls back to "0" when absent.
        addressText.setText(prefs.getString("addresstext1", "0"));
        String bDate = prefs.getString("datetext", "0");
        // The fallback "0" cannot be parsed as a full date, so formatDate returns "" and the date
        // field shows empty.
        bookingDateText.setText(formatDate(bDate));
        bookingTimeText.setText(prefs.getString("timetext", "0"));

        // The order id is read here, before the reset below, so it still holds the id stored for
        // the order just placed.
        orderIdText.setText("Your order reference number is" + " " + "#" + prefs.getString("orderid", "0"));
        // After this apply, readers of these keys see "0". ViewPager_Activity seeds its cart badge
        // from "cartcount". apply writes to disk asynchronously, but the in-memory values change
        // immediately.
        SharedPreferences.Editor editor = getSharedPreferences("MyPrefsFile", MODE_PRIVATE).edit();
        editor.putString("orderid", "0");
        editor.putString("cartamount", "0");
        editor.putString("cartcount", "0");
        editor.apply();
        // These badges are static views owned by other classes. They must have been created before
        // this activity starts, or these calls throw.
        HomeFragment.cartBadge.setVisibility(View.GONE);
        HomeFragment.cartBadge1.setVisibility(View.GONE);
        ViewPager_Activity.notificationBadge.setVisibility(View.GONE);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setNestedScrollingEnabled(false);

        // onCreate already runs on the UI thread, so runOnUiThread executes the Runnable
        // immediately. Any exception from getting or playing the ringtone, such as a null
        // Ringtone, is caught and printed.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Uri notifications = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notifications);
                    r.play();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        homeButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        navigateToViewPager();
                    }
                }
        );
    }
}
