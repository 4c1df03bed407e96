/*
 * Drives the delivery-slot step of checkout: creating the view hides the bottom navigation, shows
 * a shimmer placeholder and calls loadAddresses. On success, loadAddresses records the default
 * billing and shipping addresses in SplashActivity.sharedInstance and in preferences, then calls
 * loadTimeSlots on the UI thread. loadTimeSlots refills the shared slot store and binds a
 * horizontal date strip plus the time slots of the first date. The chosen slot is held in public
 * static fields shared with the adapters, and checkout proceeds only when selectedSlot is
 * non-empty. Network and parse failures appear as a sliding alert on ViewPager_Activity that hides
 * itself after two seconds.
 */
package app.recipes;

import JavaClasses.ApiUrls;
import JavaClasses.ProgressDialogHelper;
import JavaClasses.ScrollEdgeCheck;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cart.BookingDateAdapter;
import app.cart.TimeSlotAdapter;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.SplashActivity;
import com.soltelio.choithramsnew.ViewPager_Activity;
import com.facebook.shimmer.ShimmerFrameLayout;

import fragments.CheckoutSession;

import models.Address;
import models.TimeSlot;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ScrollEdgeCheck hook, isAtEdge, is answered by popping this fragment manager's back stack.
 */
public class BookSlotFragment extends Fragment implements ScrollEdgeCheck {


    AppCompatImageView backButton;
    TextView backText;
    /**
     * Reassigned from "MyPrefsFile" in onCreateView, loadAddresses and loadTimeSlots. The request
     * interceptors read TOKEN from it only when a request is actually sent.
     */
    SharedPreferences prefs;
    /**
     * Created once in onCreateView and kept open. loadAddresses writes the default shipping
     * details through it from UI-thread runnables, so it must exist before loadAddresses is first
     * called.
     */
    SharedPreferences.Editor prefsEditor;
    /**
     * Static, so it is shared by every instance and replaced each time the first date's slots are
     * bound.
     */
    public static TimeSlotAdapter timeSlotAdapter;
    /**
     * Rebuilt from scratch on every successful address response.
     */
    List<Address> addresses;
    /**
     * slots ends up holding one entry per date, taken from the shared store. daySlots holds the
     * entries of the date being shown.
     */
    List<TimeSlot> slots, daySlots;
    /**
     * An empty string means no slot is chosen. The checkout button tests it and resets it to empty
     * before navigating.
     */
    public static String selectedSlot = "";
    /**
     * Only null-checked and dismissed in the failure callbacks. Nothing in this class assigns it.
     */
    private static ProgressDialogHelper progressDialog;
    Button checkoutButton;
    /**
     * The host activity, cast in onCreateView. Network callbacks run on OkHttp threads and use it
     * for runOnUiThread and for loading animations.
     */
    ViewPager_Activity activity;
    /**
     * Made visible with the shimmer while loading. It is hidden again when slots are bound or an
     * error is shown.
     */
    ConstraintLayout contentLayout;
    private ShimmerFrameLayout shimmerLayout;
    /**
     * Static view fields such as this one outlive the instance and always refer to the views from
     * the most recent onCreateView.
     */
    public static RecyclerView dateList;
    public static ListView bottomSheetList;

    public static TextView totalText;
    /**
     * Starts true and is set true again for each parsed slot. It decides whether the lists are
     * bound or the "try later" alert is shown.
     */
    boolean slotsAvailable = true;
    /**
     * Cancels any running animation and clears its listener first. Without that, an earlier
     * fade-out's end listener could hide a view that is now being shown. Showing sets alpha toward
     * 1 and makes the view visible at once. Hiding animates alpha to 0 and applies the requested
     * GONE or INVISIBLE state only when the fade ends, so the view stays in layout until then.
     */
    public static void fadeView(final View view, final int finalVisibility) {
        view.animate().cancel();
        view.animate().setListener(null);
        if (finalVisibility == View.VISIBLE) {
            view.animate().alpha(1.0f).start();
            view.setVisibility(View.VISIBLE);
        } else {
            view.animate().setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(finalVisibility);
                }
            }).alpha(0.0f).start();
        }
    }
    public static LinearLayout noSlotLayout;
    /**
     * Pops one back-stack entry when any exist and otherwise only logs. It returns true in both
     * cases.
     */
    @Override
    public boolean isAtEdge() {
        FragmentManager mFragmentManager = getFragmentManager();
        if (mFragmentManager.getBackStackEntryCount() > 0) {
            Log.i("ViewPager_Activity", "popping backstack");
            mFragmentManager.popBackStack();
        } else {
            Log.i("ViewPager_Activity", "nothing on backstack, calling super");
        }
        return true;
    }

    /**
     * Builds a fresh client for each call and issues an asynchronous GET to the time-slot
     * endpoint. Its callbacks run off the main thread, which is why every view change is wrapped
     * in runOnUiThread.
     */
    public void loadTimeSlots(){
        prefs = activity.getSharedPreferences("MyPrefsFile",
                Context.MODE_PRIVATE);
        HttpUrl url = HttpUrl.get(ApiUrls.TIME_SLOTS_URL)
                .newBuilder()
                .build();
        OkHttpClient.Builder
                httpBuilder = new OkHttpClient.Builder();
        // Adds "Authorization: Token <TOKEN>" to every request. When no token is stored the value
        // becomes "Token 0".
        httpBuilder.addInterceptor(chain -> {
            Request original = chain.request();
            // Request customization: add request headers
            Request.Builder requestBuilder = original.newBuilder();
            // Re-applies the original method and body so the copied request stays the same GET,
            // with no body.
            requestBuilder.method(original.method(),original.body());
            requestBuilder.header("Authorization", "Token " + prefs.getString("TOKEN", "0"));
            Request request = requestBuilder.build();
            return chain.proceed(request);
        });
        // Connect, read and write each time out after 30 seconds, and a timeout arrives in
        // onFailure.
        httpBuilder.connectTimeout(30, TimeUnit.SECONDS);
        httpBuilder.readTimeout(30, TimeUnit.SECONDS);
        httpBuilder.writeTimeout(30, TimeUnit.SECONDS);
        OkHttpClient client = httpBuilder.build();
        MediaType.parse("application/json; charset=utf-8");
        Request.Builder
                requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.header("Accept","application/json");
        requestBuilder.header("Content-Type","application/json");
        client.newCall(requestBuilder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Declared final so the UI runnable below can capture it after the branch assigns
                // it.
                final String errorText;
                // String.valueOf turns a null message into the text "null", so the equals check
                // below cannot throw.
                String s = String.valueOf(e.getMessage());
                // Stuff that updates the UI
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null) {
                            progressDialog.getDialog().dismiss();
                        }
                    }
                });
                Log.w("failure Response", s);
                activity.findViewById(android.R.id.content);
                // Only this exact DNS failure text maps to the friendly connection message. Any
                // other message, such as a timeout's, is shown to the user as-is.
                if (s.equals("Unable to resolve host \"www.grocer.example\": No address associated with hostname")){
                    errorText = "Check your internet connection";
                }else{
                    errorText = s;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation animationButtonDn = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(animationButtonDn);
                        ViewPager_Activity.alertSubText.setText(errorText);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        // A Handler created inside the UI runnable binds to the main looper. After
                        // 2000 ms it slides the alert away, but only if it is still visible, so an
                        // alert already dismissed is not animated again.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation animationButtonUp = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(animationButtonUp);
                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000);
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read fully once. Statuses other than 200 and 201 skip all parsing
                // and leave the loading views as they are.
                String indexedMessage = response.body().string();
                if (response.code() == 200 || response.code() == 201) {
                    // The shared slot store is emptied before parsing and filled slot by slot, so
                    // a JSONException midway empties it again.
                    SplashActivity.sharedInstance.clearTimeSlots();
                    try {
                        // Expects an array of day objects, each with date, day_name and a slots
                        // array of objects holding pk, timeframe and available. For example, one
                        // day with three slots yields three TimeSlot entries, each carrying that
                        // day's date and day name.
                        JSONArray m_jArry = new JSONArray(indexedMessage);
                        slots = new ArrayList<>();
                        for (int i = 0; i < m_jArry.length(); i++) {
                            JSONObject jo_inside = m_jArry.getJSONObject(i);
                            JSONArray m_jArry2 = jo_inside.getJSONArray("slots");
                            for (int j = 0; j < m_jArry2.length(); j++) {
                                TimeSlot slot = new TimeSlot();
                                slot.setDate(jo_inside.getString("date"));
                                slot.setDay(jo_inside.getString("day_name"));
                                JSONObject jo_inside2 = m_jArry2.getJSONObject(j);
                                slot.setSlotId(jo_inside2.getString("pk"));
                                slot.setTime(jo_inside2.getString("timeframe"));
                                // The timeframe and the shown label are one value, set twice from
                                // the same "timeframe" field.
                                slot.setTime(jo_inside2.getString("timeframe"));
                                // Availability is kept as the raw string from the response rather
                                // than parsed to a boolean.
                                slot.setAvailable(jo_inside2.getString("available"));
                                SplashActivity.sharedInstance.addTimeSlot(slot);
                                slotsAvailable = true;
                            }
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                shimmerLayout.stopShimmer();
                                // Both loading views go away together, so the shimmer never
                                // remains over the bound lists.
                                contentLayout.setVisibility(View.GONE);
                                shimmerLayout.setVisibility(View.GONE);
                                if (slotsAvailable){
                                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity,
                                            LinearLayoutManager.HORIZONTAL, false);
                                    dateList.setLayoutManager(linearLayoutManager);
                                    slots = new ArrayList<>();
                                    // The date strip is fed from the store's getSlotDates,
                                    // replacing the list assigned on the previous line.
                                    slots = SplashActivity.sharedInstance.getSlotDates();
                                    BookingDateAdapter adapter = new BookingDateAdapter(activity, slots, activity);
                                    dateList.setAdapter(adapter);
                                    dateList.setHasFixedSize(true);
                                    if (slots.size() != 0){
                                        // The first date is preselected: its date goes into the
                                        // adapter's static selection, and its slots are fetched
                                        // from the store with getSlotsForDate.
                                        BookingDateAdapter.selectedSlot = slots.get(0).getDate();
                                        daySlots = new ArrayList<>();
                                        daySlots = SplashActivity.sharedInstance.getSlotsForDate(slots.get(0).getDate());
                                        // A date with no slots swaps the slot list for the
                                        // noSlotLayout placeholder instead of binding an empty
                                        // adapter.
                                        if (daySlots.size() > 0){
                                            noSlotLayout.setVisibility(View.GONE);
                                            bottomSheetList.setVisibility(View.VISIBLE);
                                            timeSlotAdapter = new TimeSlotAdapter(activity, daySlots);
                                            bottomSheetList.setAdapter(timeSlotAdapter);
                                        }else {
                                            noSlotLayout.setVisibility(View.VISIBLE);
                                            bottomSheetList.setVisibility(View.GONE);
                                        }
                                    }else {
                                        // This branch is reached when the store yields no dates.
                                        // Because this code is already on the UI thread,
                                        // runOnUiThread runs the alert immediately.
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Animation animationButtonDn = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                                                ViewPager_Activity.alertLayout.startAnimation(animationButtonDn);
                                                ViewPager_Activity.alertSubText.setText("Sorry, please try later or choose another area to deliver");
                                                ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                                                new Handler().postDelayed(new Runnable() {
                                                    public void run() {
                                                        if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                            Animation animationButtonUp = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                                            ViewPager_Activity.alertLayout.startAnimation(animationButtonUp);
                                                            ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                                        }
                                                    }
                                                }, 2000);
                                            }
                                        });
                                    }
                                }else {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            activity.findViewById(android.R.id.content);
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Animation animationButtonDn = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                                                    ViewPager_Activity.alertLayout.startAnimation(animationButtonDn);
                                                    ViewPager_Activity.alertSubText.setText("Sorry, please try later or choose another area to deliver");
                                                    ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                                                    new Handler().postDelayed(new Runnable() {
                                                        public void run() {
                                                            if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                                Animation animationButtonUp = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                                                ViewPager_Activity.alertLayout.startAnimation(animationButtonUp);
                                                                ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                                            }
                                                        }
                                                    }, 2000);
                                                }
                                            });

                                        }
                                    });
                                }

                            }
                        });
                    } catch (JSONException e) {
                        // A malformed body is logged, the store is emptied and the loading views
                        // give way to an alert.
                        Log.e("", "error in getting response get request with query string okhttp");
                        SplashActivity.sharedInstance.clearTimeSlots();
                        showLoadError();
                    }
                }
            }
        });
    }

    /**
     * Shows the content layout and starts the shimmer before sending anything, so the placeholder
     * covers both this request and the chained slot request. The client setup matches
     * loadTimeSlots: token header and 30-second timeouts.
     */
    public void loadAddresses(){

        contentLayout.setVisibility(View.VISIBLE);
        shimmerLayout.startShimmer();
        prefs = activity.getSharedPreferences("MyPrefsFile",
                Context.MODE_PRIVATE);
        HttpUrl url = HttpUrl.get(ApiUrls.ADDRESSES_URL)
                .newBuilder()
                .build();
        OkHttpClient.Builder
                httpBuilder = new OkHttpClient.Builder();
        httpBuilder.addInterceptor(chain -> {
            Request original = chain.request();
            // Request customization: add request headers
            Request.Builder requestBuilder = original.newBuilder();
            requestBuilder.method(original.method(),original.body());
            requestBuilder.header("Authorization", "Token " + prefs.getString("TOKEN", "0"));
            Request request = requestBuilder.build();
            return chain.proceed(request);
        });
        httpBuilder.connectTimeout(30, TimeUnit.SECONDS);
        httpBuilder.readTimeout(30, TimeUnit.SECONDS);
        httpBuilder.writeTimeout(30, TimeUnit.SECONDS);
        OkHttpClient client = httpBuilder.build();
        MediaType.parse("application/json; charset=utf-8");
        Request.Builder
                requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.header("Accept","application/json");
        requestBuilder.header("Content-Type","application/json");
        client.newCall(requestBuilder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                final String errorText;
                String s = String.valueOf(e.getMessage());
                // Stuff that updates the UI
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null) {
                            progressDialog.getDialog().dismiss();
                        }
                    }
                });
                Log.w("failure Response", s);
                activity.findViewById(android.R.id.content);
                if (s.equals("Unable to resolve host \"www.grocer.example\": No address associated with hostname")){
                    errorText = "Check your internet connection";
                }else{
                    errorText = s;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation animationButtonDn = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(animationButtonDn);
                        ViewPager_Activity.alertSubText.setText(errorText);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation animationButtonUp = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(animationButtonUp);
                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000);
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String indexedMessage = response.body().string();
                if (response.code() == 200 || response.code() == 201) {
                    try {
                        // Each address needs nested country.name, area.name and area.city.name
                        // plus every string field read below. Any missing key throws, ends the
                        // loop, shows the load error and skips loadTimeSlots.
                        JSONArray m_jArry = new JSONArray(indexedMessage);
                        addresses = new ArrayList<Address>();

                        for (int i = 0; i < m_jArry.length(); i++) {
                            JSONObject address = m_jArry.getJSONObject(i);
                            Address address1  = new Address();
                            address1.setPk(address.getString("pk"));
                            address1.setCountry(address.getJSONObject("country").getString("name"));
                            address1.setArea(address.getJSONObject("area").getString("name"));
                            address1.setCity(address.getJSONObject("area").getJSONObject("city").getString("name"));
                            // The default flags are kept as strings and compared with "true"
                            // below, so any other spelling counts as false.
                            address1.setDefaultForBilling(address.getString("is_default_for_billing"));
                            address1.setDefaultForShipping(address.getString("is_default_for_shipping"));
                            address1.setTitle(address.getString("title"));
                            address1.setFirstName(address.getString("first_name"));
                            address1.setLastName(address.getString("last_name"));
                            address1.setLine1(address.getString("line1"));
                            address1.setLine2(address.getString("line2"));
                            address1.setLine3(address.getString("line3"));
                            address1.setLine4(address.getString("line4"));
                            address1.setPhoneNumber(address.getString("phone_number"));
                            addresses.add(address1);
                            // Each flagged address clears the previous one before being added. If
                            // addresses A and C are both flagged, the store ends up holding only
                            // C.
                            if (address.getString("is_default_for_billing").equals("true")) {
                                SplashActivity.sharedInstance.clearBillingAddress();
                                SplashActivity.sharedInstance.addBillingAddress(address1);
                            }
                            if (address.getString("is_default_for_shipping").equals("true")) {
                                SplashActivity.sharedInstance.clearShippingAddress();
                                SplashActivity.sharedInstance.addShippingAddress(address1);
                                // Preference writes are posted to the UI thread with the loop's
                                // address object captured. addresstext joins area and city with a
                                // comma, for example "Hill,Town".
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            prefsEditor.putString("address", address.getString("pk"));
                                            prefsEditor.putString("addresstext", address.getJSONObject("area").getString("name") + "," + address.getJSONObject("area").getJSONObject("city").getString("name"));
                                            prefsEditor.putString("phonetext", address.getString("phone_number"));
                                            // apply() saves asynchronously and reports nothing. A
                                            // JSONException inside the runnable is only logged.
                                            prefsEditor.apply();
                                        }catch (JSONException e){
                                            Log.e("", "error in getting response get request with query string okhttp");

                                        }

                                    }
                                });
                            }
                        }
                        // Posted after any preference runnables in the loop, so the UI thread runs
                        // those writes before loadTimeSlots starts.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                loadTimeSlots();
                            }
                        });
                    } catch (JSONException e) {
                        Log.e("", "error in getting response get request with query string okhttp");
                        showLoadError();
                    }
                }
            }
        });
    }

    /**
     * Stops and hides the loading views and shows a generic "try later" alert for two seconds. It
     * posts through runOnUiThread, so the background parse handlers can call it directly.
     */
    private void showLoadError() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                shimmerLayout.stopShimmer();
                contentLayout.setVisibility(View.GONE);
                shimmerLayout.setVisibility(View.GONE);
                Animation animationButtonDn = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                ViewPager_Activity.alertLayout.startAnimation(animationButtonDn);
                ViewPager_Activity.alertSubText.setText("Sorry, please try later");
                ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                            Animation animationButtonUp = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                            ViewPager_Activity.alertLayout.startAnimation(animationButtonUp);
                            ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                        }
                    }
                }, 2000);
            }
        });
    }



    /**
     * The lint suppression covers the editor created here without a commit; its writes are applied
     * later in loadAddresses. Inflating with a null parent means the root view's own layout
     * parameters from the XML are not applied. activity must be assigned before the preference
     * lookups and before loadAddresses, which both use it.
     */
    @SuppressLint("CommitPrefEdits")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.bookslot_fragment, null, false);
        shimmerLayout = view.findViewById(R.id.shimmer_view_container);
        contentLayout = view.findViewById(R.id.constraintlayout);
        fadeView(ViewPager_Activity.bottomNavigation, View.GONE);
        activity = (ViewPager_Activity) getActivity();
        ListView list = view.findViewById(R.id.listm);
        backButton = view.findViewById(R.id.img_back);
        checkoutButton = view.findViewById(R.id.txt_checkout);
        totalText = view.findViewById(R.id.total);
        prefs = activity.getSharedPreferences("MyPrefsFile",
                Context.MODE_PRIVATE);
        prefsEditor = activity.getSharedPreferences("MyPrefsFile",
                Context.MODE_PRIVATE).edit();
        // Shows the stored cart amount after the currency, with "0" when none is saved. For
        // example, a stored "42.50" gives "Total " + CURRENCY + "42.50".
        totalText.setText("Total " + ApiUrls.CURRENCY + prefs.getString("cartamount","0"));
        backButton = view.findViewById(R.id.img_back);
        dateList = view.findViewById(R.id.dates);
        bottomSheetList = view.findViewById(R.id.listViewBtmSheet);
        noSlotLayout = view.findViewById(R.id.noslot);
        // The back image and the back text run the same handler. Each pops one back-stack entry
        // when there is one and otherwise only logs.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager mFragmentManager = getFragmentManager();
                if (mFragmentManager.getBackStackEntryCount() > 0) {
                    Log.i("ViewPager_Activity", "popping backstack");
                    mFragmentManager.popBackStack();
                } else {
                    Log.i("ViewPager_Activity", "nothing on backstack, calling super");
                }
            }
        });
        backText = view.findViewById(R.id.backtext);
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager mFragmentManager = getFragmentManager();
                if (mFragmentManager.getBackStackEntryCount() > 0) {
                    Log.i("ViewPager_Activity", "popping backstack");
                    mFragmentManager.popBackStack();
                } else {
                    Log.i("ViewPager_Activity", "nothing on backstack, calling super");
                }
            }
        });
        checkoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Proceeds only once a slot has been chosen. All three static selections are
                // cleared before navigating, so a later visit starts with nothing selected.
                if (!selectedSlot.equals("")){
                    selectedSlot = "";
                    BookingDateAdapter.selectedSlot = "";
                    TimeSlotAdapter.selectedSlotId = "";
                    Fragment frag = new CheckoutSession();
                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction t = fm.beginTransaction();
                    // Replaces the frame_container content with CheckoutSession under the tag
                    // "TipsAndCharityFragment" and an empty "PK" argument. Adding the transaction
                    // to the back stack lets back return here.
                    t.replace(R.id.frame_container, frag, "TipsAndCharityFragment");
                    Bundle bundle = new Bundle();
                    bundle.putString("PK", "");
                    //set Fragmentclass Arguments
                    frag.setArguments(bundle);
                    t.addToBackStack(null);
                    t.commit();

                }else{
                    // Without a selection, the click shows a two-second prompt instead of
                    // navigating. Click handlers already run on the UI thread, so the action
                    // executes immediately.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Animation animationButtonDn = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(animationButtonDn);
                            ViewPager_Activity.alertSubText.setText("Please select a time slot to proceed");
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation animationButtonUp = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(animationButtonUp);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);
                        }
                    });
                }
            }
        });
        // Started last, once every view field and prefsEditor is set, because the response
        // callbacks use them.
        loadAddresses();
        return view;
    }
}
