/*
 * Shows the checkout's review step. It fetches the basket from the server, fills a list of lines
 * and a set of static total views, and lets the user pick a substitution preference and place the
 * order. onCreateView binds the views, restores the preference from shared preferences and starts
 * loadBasket. The place-order button either opens CvvFragment or calls createOrder. Both requests
 * run on OkHttp worker threads through a client built per call that adds the stored token, and
 * they post the loader's dismissal, alerts and every view change to the UI thread. createOrder
 * reads the totals back from the static views, so it relies on loadBasket having filled them
 * first.
 */
package app.recipes;

import JavaClasses.ApiUrls;
import JavaClasses.ProgressDialogHelper;
import JavaClasses.ScrollEdgeCheck;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cart.CartAdapter;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.SplashActivity;
import com.soltelio.choithramsnew.ThanksOrderActivity;
import com.soltelio.choithramsnew.ViewPager_Activity;

import fragments.CheckoutSession;

import models.CartItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The checkout's review step, opened by PayByCardFragment: the basket's lines and totals, the
 * substitution preference, and placing the order. With a saved card (payment method "Online") the
 * order goes on in CvvFragment; cash and card on delivery are ordered here and end in
 * ThanksOrderActivity. The totals are static views, which CartAdapter and CartItemAdapter refresh
 * and CvvFragment and ACSActivity copy into ThanksOrderActivity's extras.
 */
public class ReviewOrderFragment extends Fragment implements ScrollEdgeCheck {

    /**
     * Static so other screens can reach them. Each onCreateView rebinds them to the newest view,
     * and createOrder's success path reads their text back as the order summary.
     */
    public static TextView grandTotalText, subtotalText, deliveryChargeText, vatText, taxableAmountText,
            discountText, charityAmountText, deliveryTipText;
    /** The number of basket lines, as ThanksOrderActivity shows it ("noofitems"). */
    public static String itemCount = "0";
    /** The substitution preference sent with the order. */
    public static String substitutions = "";

    ViewPager_Activity activity;
    /**
     * Read for the token, the timeslot and the substitution choice. It is set in onCreateView
     * before either request can run.
     */
    SharedPreferences prefs;
    RecyclerView linesList;
    TextView itemCountText;
    /**
     * Static, and replaced by each request just before its dialog is shown. The callbacks dismiss
     * whichever helper this field holds when they run.
     */
    private static ProgressDialogHelper loader;

    @Override
    public boolean isAtEdge() {
        // Pops one back-stack entry when there is one and always reports true. The back arrow and
        // the back text both call this, so on this screen they just go back one step.
        FragmentManager fm = getFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.revieworder_fragment, container, false);
        // The cast requires the host to be a ViewPager_Activity. It then serves as the context, as
        // the target of UI-thread posts and as the activity finished after an order.
        activity = (ViewPager_Activity) getActivity();
        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

        grandTotalText = view.findViewById(R.id.grandtotal);
        subtotalText = view.findViewById(R.id.subtotals);
        deliveryChargeText = view.findViewById(R.id.delcharge);
        vatText = view.findViewById(R.id.vat);
        taxableAmountText = view.findViewById(R.id.totaltaxableamount);
        discountText = view.findViewById(R.id.discount);
        charityAmountText = view.findViewById(R.id.charityamount);
        deliveryTipText = view.findViewById(R.id.deliverytip);
        itemCountText = view.findViewById(R.id.noofitems);
        linesList = view.findViewById(R.id.listm);
        linesList.setLayoutManager(new LinearLayoutManager(activity));

        // The charity and tip come from the tips step; an empty amount shows as zero.
        charityAmountText.setText(amount(CheckoutSession.charityAmount));
        deliveryTipText.setText(amount(CheckoutSession.tipAmount));

        // PayByCardFragment clears the stored preference before opening this step.
        substitutions = prefs.getString("Call_Back_Preference_Substitute", "");
        // The three choices are grouped by hand. Only the button whose text equals the stored
        // value starts checked, so none is checked when nothing is stored. A click checks only the
        // clicked button, takes its text as the preference and saves it, so reopening the step
        // restores it.
        RadioButton[] choices = {view.findViewById(R.id.callmetosub), view.findViewById(R.id.dntcalljustsub),
                view.findViewById(R.id.dntcalldontsub)};
        for (RadioButton choice : choices) {
            choice.setChecked(choice.getText().toString().equals(substitutions));
            choice.setOnClickListener(v -> {
                substitutions = ((RadioButton) v).getText().toString();
                for (RadioButton other : choices) {
                    other.setChecked(other == v);
                }
                prefs.edit().putString("Call_Back_Preference_Substitute", substitutions).apply();
            });
        }

        ImageView backButton = view.findViewById(R.id.img_back);
        backButton.setOnClickListener(v -> isAtEdge());
        view.findViewById(R.id.backtext).setOnClickListener(v -> isAtEdge());
        view.findViewById(R.id.placeorder).setOnClickListener(v -> {
            // Any payment method other than "Online" goes to createOrder, whose body names only
            // Cash and Card.
            if (PayByCardFragment.paymentMethod.equals("Online")) {
                // The saved card's CVV, the gateway and placing the order are CvvFragment's steps.
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frame_container, new CvvFragment(), "Cvv_Fragment");
                transaction.addToBackStack("Cvv_Fragment");
                transaction.commit();
            } else {
                createOrder();
            }
        });

        loadBasket();
        return view;
    }

    /** CURRENCY and the sum of the amounts with two decimals; "" counts as zero. */
    public static String amount(String... values) {
        // Each value is parsed with Float.valueOf, so text that is not a number throws
        // NumberFormatException, while null and "" add nothing. For example, amount("100", "5",
        // "") sums to 105.0 and returns CURRENCY followed by " 105.00". Locale.ENGLISH keeps a dot
        // as the decimal separator whatever the device locale.
        float number = 0f;
        for (String value : values) {
            number += value == null || value.equals("") ? 0f : Float.valueOf(value);
        }
        return ApiUrls.CURRENCY + String.format(Locale.ENGLISH, " %.2f", number);
    }

    private OkHttpClient client() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // The interceptor copies each request and sets the Authorization header from the TOKEN
        // preference as it is at send time, so a token saved later is still used. With no token
        // stored it sends "Token 0".
        builder.addInterceptor(chain -> {
            Request original = chain.request();
            Request.Builder requestBuilder = original.newBuilder();
            requestBuilder.method(original.method(), original.body());
            requestBuilder.header("Authorization", "Token " + prefs.getString("TOKEN", "0"));
            return chain.proceed(requestBuilder.build());
        });
        // Connect, read and write each wait up to 30 seconds before the call ends in onFailure.
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        return builder.build();
    }

    /** GET CART_URL: the lines into CartAdapter, the totals into the static views. */
    public void loadBasket() {
        // The dialog is shown on the calling thread, which is the UI thread when this runs from
        // onCreateView.
        loader = new ProgressDialogHelper();
        loader.showProgressWithMessage(activity, "");
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(HttpUrl.get(ApiUrls.CART_URL));
        requestBuilder.header("Accept", "application/json");
        requestBuilder.header("Content-Type", "application/json");
        client().newCall(requestBuilder.build()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is kept before the status check. The
                // dialog is dismissed before either branch runs.
                final String resp = response.body().string();
                activity.runOnUiThread(() -> loader.getDialog().dismiss());
                if (response.code() != 200 && response.code() != 201) {
                    // Brackets, parentheses and braces are stripped so a JSON error body reads as
                    // text. For example, {"detail":["Not found"]} becomes "detail":"Not found".
                    showAlert(resp.replaceAll("[\\[\\](){}]", ""));
                    return;
                }
                try {
                    final JSONObject basket = new JSONObject(resp);
                    // A missing key or a wrong type in any line throws JSONException. That drops
                    // the whole basket and only logs, so the list and totals keep whatever they
                    // showed before.
                    JSONArray lines = basket.getJSONArray("lines");
                    final List<CartItem> items = new ArrayList<>();
                    for (int i = 0; i < lines.length(); i++) {
                        JSONObject line = lines.getJSONObject(i);
                        JSONObject product = line.getJSONObject("product");
                        CartItem item = new CartItem();
                        item.setQuantity(line.getString("quantity"));
                        item.setProductId(product.getString("pk"));
                        item.setName(product.getString("title"));
                        item.setUom(product.getString("uom"));
                        item.setPrice(product.getString("price"));
                        // A JSON null thumbnail gives an empty image URL instead of throwing.
                        item.setImage(product.isNull("image_thumbnail") ? ""
                                : product.getJSONObject("image_thumbnail").getString("url"));
                        items.add(item);
                    }
                    // Set on the worker thread before the UI post, so the item-count text and
                    // createOrder's noofitems extra show the same number.
                    itemCount = "" + lines.length();
                    activity.runOnUiThread(() -> {
                        try {
                            linesList.setAdapter(new CartAdapter(activity, items, activity));
                            itemCountText.setText("Items (" + itemCount + ")");
                            // The order is charged the basket's total, the tip and the charity.
                            grandTotalText.setText(amount(basket.getString("incl_tax"), CheckoutSession.tipAmount,
                                    CheckoutSession.charityAmount));
                            subtotalText.setText(amount(basket.getString("subtotal_after_discounts")));
                            deliveryChargeText.setText(amount(basket.getString("shipping_charge")));
                            vatText.setText(amount(basket.getString("tax_amount")));
                            taxableAmountText.setText(amount(basket.getString("taxable_amount")));
                            // One decimal place as Float prints it: no discount reads "AED 0.0",
                            // the text on which ThanksOrderActivity hides its voucher row.
                            discountText.setText(ApiUrls.CURRENCY + " " + Float.valueOf(basket.getString("total_discounts")));
                        } catch (JSONException e) {
                            Log.e("", "error in getting response get request with query string okhttp");
                        }
                    });
                } catch (JSONException e) {
                    Log.e("", "error in getting response get request with query string okhttp");
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // The dialog is dismissed before the message is shown, for any IOException,
                // timeouts included.
                activity.runOnUiThread(() -> loader.getDialog().dismiss());
                showFailure(e);
            }
        });
    }

    /**
     * POST createOrderUrl for cash or card on delivery, with the body CvvFragment's createOrder
     * sends; the created order goes on to ThanksOrderActivity.
     */
    public void createOrder() {
        loader = new ProgressDialogHelper();
        loader.showProgressWithMessage(activity, "");
        final JSONObject jsonObject = new JSONObject();
        try {
            // The timeslot and its date come from preferences and are sent as "0" when none is
            // stored.
            jsonObject.put("timeslot", prefs.getString("dateslotpk", "0"));
            jsonObject.put("timeslot_date", prefs.getString("datetext", "0"));
            // Only "Cash" and "Card" set payment_method. Any other value leaves the key out of the
            // body.
            if (PayByCardFragment.paymentMethod.equals("Cash")) {
                jsonObject.put("payment_method", "cash");
            } else if (PayByCardFragment.paymentMethod.equals("Card")) {
                jsonObject.put("payment_method", "card");
            }
            jsonObject.put("substitutions", substitutions);
            jsonObject.put("user_notes", PayByCardFragment.userNote);
            // The charity and its reason are sent only with a non-empty amount, and the tip
            // likewise, so a skipped step adds no keys.
            if (!CheckoutSession.charityAmount.equals("")) {
                jsonObject.put("charity", CheckoutSession.selectedReason);
                jsonObject.put("charity_amount", CheckoutSession.charityAmount);
            }
            if (!CheckoutSession.tipAmount.equals("")) {
                jsonObject.put("delivery_tip_amount", CheckoutSession.tipAmount);
            }
        } catch (JSONException e) {
            // A JSONException here only prints its trace. The request still goes out with whatever
            // keys were put before the failure.
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(HttpUrl.get(ApiUrls.createOrderUrl));
        requestBuilder.post(body);
        requestBuilder.header("Accept", "application/json");
        requestBuilder.header("Content-Type", "application/json");
        client().newCall(requestBuilder.build()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String resp = response.body().string();
                activity.runOnUiThread(() -> loader.getDialog().dismiss());
                if (response.code() != 200 && response.code() != 201) {
                    showAlert(resp.replaceAll("[\\[\\](){}]", ""));
                    return;
                }
                try {
                    // The server's order id is required. Without it, the JSONException is only
                    // logged and the user stays on this screen with the dialog already dismissed.
                    final String order = new JSONObject(resp).getString("order");
                    activity.runOnUiThread(() -> {
                        // On the UI thread the order id is saved, the local cart is cleared and
                        // the totals' current texts become extras. Finishing the activity
                        // afterwards means going back from the thanks screen does not return to
                        // checkout.
                        prefs.edit().putString("orderid", order).apply();
                        SplashActivity.sharedInstance.clearCart();
                        Intent thanks = new Intent(activity, ThanksOrderActivity.class);
                        Bundle extras = new Bundle();
                        extras.putString("grandtotal", grandTotalText.getText().toString());
                        extras.putString("subtotal", subtotalText.getText().toString());
                        extras.putString("delvercharge", deliveryChargeText.getText().toString());
                        extras.putString("vat", vatText.getText().toString());
                        extras.putString("taxableamt", taxableAmountText.getText().toString());
                        extras.putString("discount", discountText.getText().toString());
                        extras.putString("charity", charityAmountText.getText().toString());
                        extras.putString("tip", deliveryTipText.getText().toString());
                        extras.putString("noofitems", itemCount);
                        thanks.putExtras(extras);
                        startActivity(thanks);
                        activity.finish();
                    });
                } catch (JSONException e) {
                    Log.e("", "error in getting response get request with query string okhttp");
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                activity.runOnUiThread(() -> loader.getDialog().dismiss());
                showFailure(e);
            }
        });
    }

    private void showFailure(IOException e) {
        // e.getMessage() may be null, and putting the literal on the left of equals keeps that
        // comparison from throwing. Only this exact host-resolution message is replaced with the
        // connection hint.
        String message = e.getMessage();
        Log.w("failure Response", message);
        if (("Unable to resolve host \"www.shop.example\": No address associated with hostname").equals(message)) {
            message = "Check your internet connection";
        }
        showAlert(message);
    }

    /** The 2-second banner of ViewPager_Activity. */
    private void showAlert(final String message) {
        // Posted to the UI thread so the callbacks can call this from OkHttp's worker threads. The
        // Handler is created inside that runnable, so the hide also runs on the UI thread, 2000 ms
        // later, and only if the bar is still visible.
        activity.runOnUiThread(() -> {
            ViewPager_Activity.alertLayout.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_up));
            ViewPager_Activity.alertSubText.setText(message);
            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
            new Handler().postDelayed(() -> {
                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                    Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                    ViewPager_Activity.alertLayout.startAnimation(slideDown);
                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                }
            }, 2000);
        });
    }
}
