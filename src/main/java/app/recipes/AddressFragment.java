/*
 * Shows the signed-in user's saved delivery addresses in a list and lets them make one the default
 * or start adding a new one. onCreateView wires the buttons and, when a network is present, calls
 * loadAddresses. That method GETs the list, records the entry flagged for shipping in the static
 * defaultAddress and defaultAddressPk, and fills the RecyclerView. The choose button compares
 * those two statics and, after a confirmation dialog, calls createAddress, which PUTs
 * defaultAddress back as the default for billing and shipping and then opens the shopping cart.
 * Both requests run on OkHttp background threads and return to the UI thread to hide the shimmer
 * loading layout or show the activity's sliding alert.
 */
package app.recipes;

import JavaClasses.ApiUrls;
import JavaClasses.ScrollEdgeCheck;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cart.DeliveryAddressAdapter2;
import models.Address;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.SplashActivity;
import com.soltelio.choithramsnew.ViewPager_Activity;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Call;
import okhttp3.Response;
import okhttp3.Callback;
import okhttp3.HttpUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * isAtEdge, from ScrollEdgeCheck, steps back through the fragment back stack the same way
 * menuButton and backText do.
 */
public class AddressFragment extends Fragment implements ScrollEdgeCheck {

    /**
     * Static, so it outlives this fragment and is shared with every other reader. loadAddresses
     * builds it as a copy of the shipping-default entry, with both default flags forced to "true"
     * and "null" coordinates turned into "0", and createAddress sends it.
     */
    public static Address defaultAddress;
    /**
     * Pk of the shipping default as of the last successful load; the choose button compares it
     * with defaultAddress's pk to tell whether another address is now selected.
     */
    public static String defaultAddressPk;
    /**
     * Null until the first successful parse, which is why the choose button checks it before use;
     * each successful load assigns a new list.
     */
    List<Address> addresses;
    RecyclerView addressList;
    RecyclerView.LayoutManager layoutManager;
    DeliveryAddressAdapter2 addressAdapter;
    ImageView addButton,menuButton;
    android.widget.Button chooseButton;
    ViewPager_Activity activity;
    /**
     * Covering layout that loadAddresses and createAddress make visible, together with the
     * shimmer, before sending, and hide from their callbacks.
     */
    ConstraintLayout contentLayout;
    private ShimmerFrameLayout shimmerView;
    TextView backText;
    /**
     * Assigned from the activity in loadAddresses and createAddress; the loadAddresses interceptor
     * reads it when a request is sent, not when the client is built.
     */
    SharedPreferences prefs;

    public static void fadeVisibility(final View view, final int visibility){
        // A ViewPropertyAnimator keeps its listener across animations, so the running animation is
        // cancelled and the listener cleared first; otherwise the end callback of an earlier hide
        // could set the view GONE after a later show.
        view.animate().cancel();
        view.animate().setListener(null);
        // Showing makes the view visible at once while alpha rises to 1, so it is laid out during
        // the fade-in.
        if(visibility == View.VISIBLE) {
            view.animate().alpha(1f).start();
            view.setVisibility(View.VISIBLE);
        } else {
            // Hiding fades alpha to 0 and applies the requested visibility only when that fade
            // ends, so the view stays on screen while it fades.
            view.animate().setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(visibility);
                }
            }).alpha(0f).start();
        }
    }

    /**
     * Returns true in both branches, so callers always treat this fragment as being at its edge.
     * fm.popBackStack() runs only when fm.getBackStackEntryCount() is above 0.
     */
    @Override
    public boolean isAtEdge() {
        FragmentManager fm = getFragmentManager();

        if (fm.getBackStackEntryCount() > 0) {
            Log.i("ViewPager_Activity", "popping backstack");
            fm.popBackStack();
        } else {
            Log.i("ViewPager_Activity", "nothing on backstack, calling super");
        }
        return true;
    }

    /**
     * Turns on the loading layout and shimmer, then sends an authorised GET for the address list.
     * Parsing runs on OkHttp's background thread and only the view changes are posted to the UI
     * thread. It reads activity, contentLayout, shimmerView and addressList, so onCreateView must
     * have set them first.
     */
    public void loadAddresses(){
        contentLayout.setVisibility(View.VISIBLE);
        shimmerView.startShimmer();

        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        // ALL API URLs are handled under JavaClasses > API URLs
        HttpUrl.Builder urlBuilder2 = HttpUrl.parse(ApiUrls.ADDRESS_LIST_URL).newBuilder();
        HttpUrl url = urlBuilder2.build();

        // Adding Authorization Token for logged in user
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // The interceptor rebuilds each outgoing request with the token header, so every call on
        // this client carries it; with no TOKEN entry the header is "Token 0".
        clientBuilder.addInterceptor(chain -> {
            Request original = chain.request();
            Request.Builder requestBuilder = original.newBuilder();
            requestBuilder.method(original.method(), original.body());
            requestBuilder.header("Authorization", "Token " + prefs.getString("TOKEN", "0"));

            return chain.proceed(requestBuilder.build());
        });
        clientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        clientBuilder.readTimeout(30, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(30, TimeUnit.SECONDS);
        OkHttpClient client = clientBuilder.build();

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.header("Accept", "application/json");
        requestBuilder.header("Content-Type", "application/json");
        Request request = requestBuilder.build();

        // enqueue returns at once and the callback runs later on a background thread, which is why
        // every branch posts its view changes through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {

            // In API calls the success response code is 200 or 201
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once, before the status check. Only 200 and 201 are parsed; any
                // other code just hides the loading layout and shows no alert.
                final String myResponse = response.body().string();
                if (response.code() == 200 || response.code() == 201) {

                    // "myResponse" is JSON response

                    try {
                        // The reply must be a JSON array, and every item must carry all the keys
                        // read below. One missing key aborts the whole parse, and then the list is
                        // not shown and the loading layout is hidden.
                        final JSONArray jsonArray = new JSONArray(myResponse);
                        addresses = new ArrayList<>();
                        for(int i = 0; i < jsonArray.length(); i++){
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            Address address2 = new Address();
                            address2.setPk(jsonObject.getString("pk"));
                            // country and area are nested objects: only their names, the area's pk
                            // and the area's city name are kept.
                            address2.setCountry(jsonObject.getJSONObject("country").getString("name"));
                            address2.setArea(jsonObject.getJSONObject("area").getString("name"));
                            address2.setAreaId(jsonObject.getJSONObject("area").getString("pk"));
                            address2.setCity(jsonObject.getJSONObject("area").getJSONObject("city").getString("name"));
                            // Flags are kept as the text getString returns, so a JSON true is
                            // stored as "true", the form the checks below compare against.
                            address2.setDefaultForBilling(jsonObject.getString("is_default_for_billing"));
                            address2.setDefaultForShipping(jsonObject.getString("is_default_for_shipping"));
                            address2.setTitle(jsonObject.getString("title"));
                            address2.setFirstName(jsonObject.getString("first_name"));
                            address2.setLastName(jsonObject.getString("last_name"));
                            address2.setLine1(jsonObject.getString("line1"));
                            address2.setLine2(jsonObject.getString("line2"));
                            address2.setLine3(jsonObject.getString("line3"));
                            address2.setLine4(jsonObject.getString("line4"));
                            address2.setPhoneNumber(jsonObject.getString("phone_number"));
                            address2.setNotes(jsonObject.getString("notes"));
                            address2.setLatitude(jsonObject.getString("latitude"));
                            address2.setLongitude(jsonObject.getString("longitude"));
                            address2.setTag(jsonObject.getString("tag"));

                            addresses.add(address2);

                            // Each flagged entry clears the shared billing address before adding
                            // itself, so if several entries are flagged the last one in the array
                            // wins; flags on items 0 and 2 leave item 2 as the billing address.
                            if(jsonObject.getString("is_default_for_billing").equals("true")) {
                                SplashActivity.sharedInstance.clearBillingAddress();
                                SplashActivity.sharedInstance.addBillingAddress(address2);
                            }

                            // The same last-wins rule holds for shipping, and the entry also
                            // replaces defaultAddress and defaultAddressPk; when no entry is
                            // flagged, both statics keep whatever they held before.
                            if(jsonObject.getString("is_default_for_shipping").equals("true")) {
                                SplashActivity.sharedInstance.clearShippingAddress();
                                SplashActivity.sharedInstance.addShippingAddress(address2);
                                // A new object rather than the list item, so later changes to
                                // defaultAddress do not alter the entry shown in the list.
                                defaultAddress = new Address();

                                defaultAddress.setPk(address2.getPk());
                                defaultAddress.setCountry(address2.getCountry());
                                defaultAddress.setArea(address2.getArea());
                                defaultAddress.setAreaId(address2.getAreaId());
                                defaultAddress.setCity(address2.getCity());
                                defaultAddress.setDefaultForBilling("true");
                                defaultAddress.setDefaultForShipping("true");
                                defaultAddress.setTitle(address2.getTitle());
                                defaultAddress.setFirstName(address2.getFirstName());
                                defaultAddress.setLastName(address2.getLastName());
                                defaultAddress.setLine1(address2.getLine1());
                                defaultAddress.setLine2(address2.getLine2());
                                defaultAddress.setLine3(address2.getLine3());
                                defaultAddress.setLine4(address2.getLine4());
                                defaultAddress.setPhoneNumber(address2.getPhoneNumber());
                                defaultAddress.setNotes(address2.getNotes());

                                // org.json's getString turns a JSON null into the text "null";
                                // such a coordinate is stored here as "0", while the list item
                                // keeps "null".
                                if(address2.getLatitude().equals("null")){
                                    defaultAddress.setLatitude("0");
                                }else{
                                    defaultAddress.setLatitude(address2.getLatitude());
                                }
                                if(address2.getLongitude().equals("null")){
                                    defaultAddress.setLongitude("0");
                                }else{
                                    defaultAddress.setLongitude(address2.getLongitude());
                                }
                                defaultAddress.setTag(address2.getTag());

                                defaultAddressPk = address2.getPk();
                            }
                        }

                        // Each successful load builds a new adapter and layout manager from the
                        // new list, so reloading replaces what is shown rather than adding to it.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // contentLayout is shown only while a request is in flight and is
                                // hidden on every outcome of this load.
                                contentLayout.setVisibility(View.GONE);
                                shimmerView.stopShimmer();
                                addressAdapter = new DeliveryAddressAdapter2(activity, addresses, activity);
                                addressList.setAdapter(addressAdapter);
                                addressList.setHasFixedSize(true);

                                layoutManager = new LinearLayoutManager(activity);
                                addressList.setLayoutManager(layoutManager);
                            }
                        });

                    } catch (JSONException e) {
                        Log.e("", "error in getting response get request with query string okhttp");
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                contentLayout.setVisibility(View.GONE);
                                shimmerView.stopShimmer();
                            }
                        });
                    }

                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            contentLayout.setVisibility(View.GONE);
                            shimmerView.stopShimmer();
                        }
                    });
                }
            }
            @Override
            public void onFailure(Call call, IOException e) {

                // String.valueOf keeps the equals call below from failing when the exception has
                // no message; in that case the alert shows the text "null".
                final String myResponse = String.valueOf(e.getMessage());

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        contentLayout.setVisibility(View.GONE);
                        shimmerView.stopShimmer();
                    }
                });

                Log.w("failure Response", myResponse);

                // If any other exception occurs during API call,
                // it will be displayed in this alert
                final View contentView = activity.findViewById(android.R.id.content);

                String failure = myResponse;
                // Only this exact host-lookup message is swapped for a friendlier text; every
                // other message is shown as it stands.
                if(myResponse.equals("Unable to resolve host \"www.shop.example\": No address associated with hostname")){
                    failure = "Check your internet connection";
                }else {
                    failure = myResponse;
                }
                final String finalFailure = failure;
                // Slides the activity's shared alert in, then after 2000 ms slides it out only if
                // it is still visible, so an alert already hidden is not animated again. Every
                // alert in this class follows the same pattern.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(slideUp);
                        ViewPager_Activity.alertSubText.setText(finalFailure);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(slideUp);
                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000);
                    }
                });
            }
        });
    }

    // This method is to check internet connectivity before initiating any API calls
    public boolean isNetworkAvailable() {
        // Returns true as soon as the Wi-Fi network, the mobile network or the active network,
        // checked in that order, reports connected, and false only when none does. It reads
        // activity, so onCreateView must have run.
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo mWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mWifi != null) {
            if(mWifi.isConnected()){
                return true;
            }
        }
        NetworkInfo mMobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mMobile != null) {
            if (mMobile.isConnected()) {
                return true;
            }
        }

        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * PUTs defaultAddress back to the server, marked as the default for both billing and shipping.
     * defaultAddress must be non-null; the choose button checks this before the dialog can lead
     * here.
     */
    public void createAddress(){
        contentLayout.setVisibility(View.VISIBLE);
        shimmerView.startShimmer();
        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        // ALL API URLs are handled under JavaClasses > API URLs
        HttpUrl.Builder urlBuilder2 = HttpUrl.parse(ApiUrls.ADDRESS_UPDATE_URL).newBuilder();
        // addEncodedPathSegments splits on the slash, so a pk of "42" appends the segments "42"
        // and an empty one, giving a URL that ends in "/42/".
        urlBuilder2.addEncodedPathSegments(defaultAddress.getPk()+"/");
        HttpUrl url = urlBuilder2.build();
        final JSONObject jsonObject= new JSONObject();
        try {
            // country is always sent as this fixed code, not taken from the address's own country
            // name.
            jsonObject.put("country", "AE");
            jsonObject.put("is_default_for_billing", true);
            jsonObject.put("is_default_for_shipping", true);
            jsonObject.put("title", defaultAddress.getTitle());
            jsonObject.put("first_name", defaultAddress.getFirstName());
            // area goes as a number: a null areaId becomes 0, and "17" becomes 17, so areaId must
            // hold a whole number in text form.
            jsonObject.put("area", (defaultAddress.getAreaId() != null ? Integer.valueOf(defaultAddress.getAreaId()) : Integer.valueOf("0")));
            jsonObject.put("last_name", defaultAddress.getLastName());
            jsonObject.put("line1", defaultAddress.getLine1());
            jsonObject.put("line2", defaultAddress.getLine2());
            jsonObject.put("line3", defaultAddress.getLine3());
            jsonObject.put("line4", defaultAddress.getLine4());

            jsonObject.put("phone_number", defaultAddress.getPhoneNumber());
            jsonObject.put("notes", defaultAddress.getNotes());
            jsonObject.put("tag", defaultAddress.getTag());
            jsonObject.put("latitude", defaultAddress.getLatitude());
            jsonObject.put("longitude", defaultAddress.getLongitude());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A plain client with OkHttp's default timeouts and no interceptor, so the token header is
        // added to the request itself below.
        OkHttpClient client = new OkHttpClient();

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        RequestBody body = RequestBody.create(JSON, jsonObject.toString());
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.put(body);
        requestBuilder.addHeader("Authorization", "Token " + prefs.getString("TOKEN", "0"));
        Request request = requestBuilder.build();

        client.newCall(request).enqueue(new Callback() {
            // In API calls the success response code is 200 or 201
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String myResponse = response.body().string();
                // A 200 or 201 reply must be a JSON object that holds an errors array.
                if (response.code() == 200 || response.code() == 201) {
                        try {
                            JSONObject obj = new JSONObject(myResponse);
                            final JSONArray error = obj.getJSONArray("errors");
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    contentLayout.setVisibility(View.GONE);
                                    shimmerView.stopShimmer();
                                    // isNull(0) is true both for an empty errors array and for a
                                    // null first item. ONCE_A_DAY is therefore reset to 0 only
                                    // when the first error is a real value: [] leaves it unchanged
                                    // and ["x"] resets it.
                                    if(!error.isNull(0)){
                                        SharedPreferences prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = prefs.edit();
                                        editor.putLong("ONCE_A_DAY",0);
                                        editor.apply();
                                        editor.commit();
                                    }
                                    // The cart screen replaces this one in frame_container after
                                    // any 200 or 201 reply while this screen is still attached,
                                    // whether or not errors is empty.
                                    if (getFragmentManager() == null) {
                                        return;
                                    }
                                    // Added to the back stack, so going back from the cart returns
                                    // to this screen.
                                    Fragment fragment = new ShoppingCartFragment();
                                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                                    fragmentTransaction.replace(R.id.frame_container, fragment, "ShoppingCart_fragment");
                                    fragmentTransaction.addToBackStack(null);
                                    fragmentTransaction.commit();
                                }
                            });

                        } catch (JSONException e) {
                            Log.e("", "error in getting response get request with query string okhttp");
                        }

                } else {


                    // Any other response code like 500, 400, 403 etc.

                    final View contentView = activity.findViewById(android.R.id.content);
                    // Any other code shows the raw response body as the alert text.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            contentLayout.setVisibility(View.GONE);
                            shimmerView.stopShimmer();
                            Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(slideUp);
                            ViewPager_Activity.alertSubText.setText(myResponse);
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(slideUp);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Failure is handled as in loadAddresses: the loading layout is hidden, the
                // message is logged, and then the message is shown in the alert.
                final String myResponse = String.valueOf(e.getMessage());

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        contentLayout.setVisibility(View.GONE);
                        shimmerView.stopShimmer();
                    }
                });

                Log.w("failure Response", myResponse);

                // If any other exception occurs during API call,
                // it will be displayed in this alert
                final View contentView = activity.findViewById(android.R.id.content);

                String failure = myResponse;
                if(myResponse.equals("Unable to resolve host \"www.shop.example\": No address associated with hostname")){
                    failure = "Check your internet connection";
                }else {
                    failure = myResponse;
                }
                final String finalFailure = failure;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(slideUp);
                        ViewPager_Activity.alertSubText.setText(finalFailure);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(slideUp);
                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 2000);
                    }
                });
            }
        });
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks the activity to rebuild its options menu and registers this fragment as
        // contributing to it.
        getActivity().invalidateOptionsMenu();
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated with no parent, so the root's layout parameters are not resolved against
        // container.
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_myaddress, null, false);

        addButton = rootView.findViewById(R.id.img_add);
        addressList = rootView.findViewById(R.id.listaddress);
        menuButton = rootView.findViewById(R.id.img_menu);
        shimmerView = rootView.findViewById(R.id.shimmer_view_container);
        contentLayout = rootView.findViewById(R.id.constraintlayout);

        // The cast ties this fragment to ViewPager_Activity. activity must be set here, before
        // isNetworkAvailable, loadAddresses or any alert runs, since each of them reads it.
        activity = (ViewPager_Activity) getActivity();

        // Fades out the activity's bottom navigation while this screen is shown.
        fadeVisibility(ViewPager_Activity.bottomNavigation, View.GONE);

        chooseButton = rootView.findViewById(R.id.btn_choose);
        chooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choose your address dialog will show
                if (addresses != null && addresses.size() > 0 && defaultAddress != null) {
                    // loadAddresses sets both statics to the same pk, so this dialog appears only
                    // after defaultAddress has been reassigned to another address. While they
                    // still match, the already-current alert is shown instead.
                    if (!defaultAddress.getPk().equals(defaultAddressPk)) {
                        final BottomSheetDialog dialog = new BottomSheetDialog(activity);
                        dialog.setContentView(R.layout.changeaddressdailog);
                        // Touching outside and the back key are both disabled, so cancel and
                        // proceed are the only ways to close the dialog.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);

                        TextView cancel = dialog.findViewById(R.id.cancel);
                        TextView proceed = dialog.findViewById(R.id.proceed);
                        TextView sub = dialog.findViewById(R.id.sub);

                        sub.setText(Html.fromHtml("When changing your delivery address you may be changing the Greenleaf store that will deliver your items. Some items may be removed as a result."));

                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Your address will not be chosen
                                dialog.dismiss();
                            }
                        });

                        proceed.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Your address will be chosen

                                dialog.dismiss();
                                // The network is checked again when proceed is tapped, not when
                                // the dialog opened.
                                if(isNetworkAvailable()) {

                                    createAddress();

                                } else {
                                    final View contentView = activity.findViewById(android.R.id.content);
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                                            ViewPager_Activity.alertLayout.startAnimation(slideUp);
                                            ViewPager_Activity.alertSubText.setText("No internet connection");
                                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if(ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                        Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                                        ViewPager_Activity.alertLayout.startAnimation(slideUp);
                                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                                    }
                                                }
                                            }, 2000);
                                        }
                                    });
                                }
                            }
                        });
                        dialog.show();
                    } else {
                        // Reached when the selected address is the one recorded by the last load;
                        // nothing is sent.
                        final View contentView = activity.findViewById(android.R.id.content);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                                ViewPager_Activity.alertLayout.startAnimation(slideUp);
                                ViewPager_Activity.alertSubText.setText("The selected address is your current address!");
                                ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                            Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                            ViewPager_Activity.alertLayout.startAnimation(slideUp);
                                            ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                        }
                                    }
                                }, 2000);
                            }
                        });
                    }
                }
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Add a new address confirmation dialog
                final BottomSheetDialog dialog = new BottomSheetDialog(activity);
                dialog.setContentView(R.layout.changeaddressdailog);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);

                TextView cancel = dialog.findViewById(R.id.cancel);
                TextView proceed = dialog.findViewById(R.id.proceed);
                TextView sub = dialog.findViewById(R.id.sub);

                sub.setText(Html.fromHtml("When changing your delivery address you may be changing the Greenleaf store that will deliver your items. Some items may be removed as a result."));

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Will not add new address

                        dialog.dismiss();
                    }
                });

                proceed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new address page will open

                        dialog.dismiss();
                        // Opens the map screen in frame_container. Its arguments are attached
                        // before commit, and the transaction goes on the back stack, so going back
                        // returns here.
                        Fragment fragment = new MapLocationFragment();
                        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.frame_container, fragment, "NewLocationFragment");
                        Bundle bundle = new Bundle();
                        bundle.putString("PK", "");
                        bundle.putString("editlat","");
                        bundle.putString("editlon","");
                        fragment.setArguments(bundle);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                    }
                });
                dialog.show();
            }
        });

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same step as isAtEdge: pops one entry when the back stack has one, and otherwise
                // only logs.
                FragmentManager fm = getFragmentManager();

                if (fm.getBackStackEntryCount() > 0) {
                    Log.i("MainActivity", "popping backstack");
                    fm.popBackStack();
                } else {
                    Log.i("MainActivity", "nothing on backstack, calling super");
                }
            }
        });

        backText = rootView.findViewById(R.id.backtext);
        // Behaves exactly like menuButton, so both controls lead back the same way.
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FragmentManager fm = getFragmentManager();

                if (fm.getBackStackEntryCount() > 0) {
                    Log.i("ViewPager_Activity", "popping backstack");
                    fm.popBackStack();
                } else {
                    Log.i("ViewPager_Activity", "nothing on backstack, calling super");
                }
            }
        });

        // The first load runs only when isNetworkAvailable says so. Otherwise the list stays
        // empty, addresses stays null and the no-connection alert is shown; this method does not
        // retry.
        if(isNetworkAvailable()) {

            loadAddresses();

        } else {
            final View contentView = activity.findViewById(android.R.id.content);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                    ViewPager_Activity.alertLayout.startAnimation(slideUp);
                    ViewPager_Activity.alertSubText.setText("No internet connection");
                    ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                ViewPager_Activity.alertLayout.startAnimation(slideUp);
                                ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                            }
                        }
                    }, 2000);
                }
            });
        }

        return rootView;
    }
}
