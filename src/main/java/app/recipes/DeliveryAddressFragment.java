package app.recipes;

import JavaClasses.ApiUrls;
import JavaClasses.ScrollEdgeCheck;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.SplashActivity;
import com.soltelio.choithramsnew.ViewPager_Activity;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;

import app.cart.DeliveryAddressAdapter;

import models.Address;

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
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the user's delivery addresses. Continue saves a changed default address, or otherwise
 * moves on to home or slot booking.
 */
public class DeliveryAddressFragment extends Fragment implements ScrollEdgeCheck {

    TextView backText;
    ViewPager_Activity activity;
    FrameLayout addButtonFrame;
    public static String defaultText = "";
    /**
     * Copied from the loaded shipping-default address and sent by saveAddress. It is static, so it
     * is shared by every instance of this fragment.
     */
    public static Address defaultAddress;
    /**
     * The pk of the address last loaded or saved as default. Continue compares it with
     * defaultAddress.
     */
    public static String previousAddress;
    ListView addressList;
    List<Address> addresses = new ArrayList<>();
    private static DeliveryAddressAdapter addressAdapter;
    Toolbar toolbar;
    AppCompatImageView backImage;
    SharedPreferences prefs;
    MaterialButton continueButton;
    private ShimmerFrameLayout shimmerView;
    ConstraintLayout contentLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActivity().invalidateOptionsMenu();

        // Required so the toolbar home item reaches onOptionsItemSelected.
        setHasOptionsMenu(true);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View viewHeader = getActivity().getLayoutInflater().inflate(R.layout.fragment_deliveryadress, null, false);


        addressList = (ListView) viewHeader.findViewById(R.id.listm);
        toolbar = viewHeader.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        activity = (ViewPager_Activity) getActivity();

        addButtonFrame = viewHeader.findViewById(R.id.img_add);
        shimmerView = viewHeader.findViewById(R.id.shimmer_view_container);
        contentLayout = viewHeader.findViewById(R.id.constraintlayout);

        addButtonFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        final BottomSheetDialog dialog = new BottomSheetDialog(activity);
                        dialog.setContentView(R.layout.changeaddressdailog);
                        // Back and outside taps are ignored, so only cancel or proceed closes the
                        // sheet.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);

                        TextView cancel = dialog.findViewById(R.id.cancel);
                        TextView proceed = dialog.findViewById(R.id.proceed);
                        TextView sub = dialog.findViewById(R.id.sub);
                        // This is the same warning as the continue sheet. Adding an address may
                        // change the delivering store and remove cart items.
                        sub.setText(Html.fromHtml("When changing your delivery address you may be changing the Marketway store that will deliver your items. Some items may be removed as a result."));

                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });

                        proceed.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                Fragment fragment = new NewLocationFragment();
                                FragmentTransaction ft = getFragmentManager().beginTransaction();
                                ft.replace(R.id.frame_container, fragment, "NewLocationFromDelivery");
                                Bundle args = new Bundle();
                                // Empty PK, editlat and editlon are passed to NewLocationFragment.
                                args.putString("PK", "");
                                args.putString("editlat", "");
                                args.putString("editlon", "");
                                fragment.setArguments(args);
                                ft.addToBackStack(null);
                                ft.commit();
                            }
                        });

                        dialog.show();



                    }
                });
            }
        });

        backText = viewHeader.findViewById(R.id.backtext);
        backImage = viewHeader.findViewById(R.id.img_back);
        // The back image, back text, toolbar home item and isAtEdge all pop one back stack entry.
        // With an empty stack they only log.
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fm = getFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    Log.i("ViewPager_Activity", "popping backstack");
                    fm.popBackStack();
                } else {
                    Log.i("ViewPager_Activity", "nothing on backstack, calling super");

                }
            }
        });

        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fm = getFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    Log.i("ViewPager_Activity", "popping backstack");
                    fm.popBackStack();
                } else {
                    Log.i("ViewPager_Activity", "nothing on backstack, calling super");
                }
            }
        });


        // Addresses load only when a network is reported. Otherwise the list stays empty and an
        // alert banner shows for 2 seconds.
        if (isNetworkAvailable()) {
            try {
                loadAddresses();
            } catch (IOException e) {
                Log.e("", "error in getting response get request with query string okhttp");
            }
        } else {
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
                            // The banner is hidden only if still visible, so one already hidden is
                            // not animated out again.
                            if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                ViewPager_Activity.alertLayout.startAnimation(slideDown);
                                ViewPager_Activity.alertLayout.setVisibility(View.GONE);

                            }
                        }
                    }, 2000);

                }
            });

        }

        continueButton = viewHeader.findViewById(R.id.txt_continue);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {


                    }
                });

                // ONCE_A_DAY defaults to 0 when never stored.
                SharedPreferences prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                SharedPreferences.Editor editProfile = prefs.edit();
                long elapsedDays = prefs.getLong("ONCE_A_DAY", 0);

                // With no addresses loaded, for example when offline at start, or with no default
                // address set, continue does nothing.
                if (addresses.size() > 0 && defaultAddress != null){

                    // previousAddress is assigned only when a loaded address is the shipping
                    // default, and after a save succeeds; it may still be null here. A different
                    // pk means the selection changed, so the user must confirm and save first.
                    if (!defaultAddress.getPk().equals(previousAddress)) {

                        final BottomSheetDialog dialog = new BottomSheetDialog(activity);
                        dialog.setContentView(R.layout.changeaddressdailog);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);

                        TextView cancel = dialog.findViewById(R.id.cancel);
                        TextView proceed = dialog.findViewById(R.id.proceed);
                        TextView sub = dialog.findViewById(R.id.sub);
                        sub.setText(Html.fromHtml("When changing your delivery address you may be changing the Marketway store that will deliver your items. Some items may be removed as a result."));

                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });

                        proceed.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // The sheet closes only when online. When offline it stays open
                                // behind the alert, so proceed can be tapped again.
                                if (isNetworkAvailable()) {
                                    try {
                                        dialog.dismiss();
                                        saveAddress();
                                    } catch (IOException e) {
                                        Log.e("", "error in getting response get request with query string okhttp");
                                    }
                                } else {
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
                                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                        Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                                        ViewPager_Activity.alertLayout.startAnimation(slideDown);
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
                        // elapsedDays is the stored ONCE_A_DAY value. 0 (also the default when the
                        // key is absent) clears the back stack and goes home. Any other value
                        // pushes BookSlotFragment on top of the current stack.
                        if (elapsedDays == 0) {

                            FragmentManager fm1 = activity.getSupportFragmentManager();
                            // popBackStack only queues the pop, so the count read here does not
                            // shrink inside the loop. With 3 entries, 3 pops are queued.
                            for (int entry = 0; entry < fm1.getBackStackEntryCount(); entry++) {
                                fm1.popBackStack();
                            }

                            Fragment fragment = new HomeFragment();
                            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                            ft.replace(R.id.frame_container, fragment, "Home_Fragment");
                            ft.addToBackStack(null);
                            ft.commit();
                            FragmentTransaction fn = getFragmentManager().beginTransaction();
                            Bundle args = new Bundle();
                            fragment.setArguments(args);

                        } else {

                            Fragment fragment = new BookSlotFragment();
                            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                            ft.replace(R.id.frame_container, fragment, "BookSlotFragment");
                            ft.addToBackStack(null);
                            ft.commit();
                            FragmentTransaction fn = getFragmentManager().beginTransaction();
                            Bundle args = new Bundle();
                            fragment.setArguments(args);
                        }
                    }
                }


            }
        });

        addressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });


        return viewHeader;
    }

    /**
     * Shows the loading views, then requests the address list. OkHttp invokes Callback methods on
     * a worker thread, so every view change inside them goes through runOnUiThread.
     */
    public void loadAddresses() throws IOException {
        contentLayout.setVisibility(View.VISIBLE);
        shimmerView.startShimmer();

        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);


        HttpUrl.Builder urlBuilder = HttpUrl.parse(ApiUrls.ADDRESS_LIST_URL).newBuilder();
        HttpUrl url = urlBuilder.build();




        OkHttpClient client = new OkHttpClient();

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.addInterceptor(chain -> {
            Request original = chain.request();

            // Request customization: add request headers
            Request.Builder requestBuilder = original.newBuilder();
            requestBuilder.method(original.method(), original.body());
            // The token is read from prefs each time a request is made. A missing TOKEN is sent as
            // "Token 0"; TOKEN "abc" gives "Token abc".
            requestBuilder.header("Authorization", "Token " + prefs.getString("TOKEN", "0"));

            Request request = requestBuilder.build();
            return chain.proceed(request);
        });

        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);

        client = builder.build();
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        Request.Builder requestBuilder1 = new Request.Builder();
        requestBuilder1.url(url);
        requestBuilder1.header("Accept", "application/json");
        requestBuilder1.header("Content-Type", "application/json");

        client.newCall(requestBuilder1.build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // This is an off-UI-thread callback. Views are touched only inside
                    // runOnUiThread below.
                    String mMessage = String.valueOf(e.getMessage());

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            contentLayout.setVisibility(View.GONE);
                            shimmerView.stopShimmer();
                        }
                    });
                    Log.w("failure Response", mMessage);


                    View parentLayout = activity.findViewById(android.R.id.content);

                    String errorText;

                    // The match is on the whole message text. Any other host or wording falls
                    // through and is shown as it is.
                    if (mMessage.equals("Unable to resolve host \"www.shop.example\": No address associated with hostname")){
                        errorText = "Check your internet connection";
                    }
                    else{
                        errorText = mMessage;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(slideUp);
                            ViewPager_Activity.alertSubText.setText(errorText);
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(slideDown);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);
                        }
                    });

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String mMessage = null;
                    try {
                        mMessage = response.body().string();
                        // On any other status the list is left as it was and no message is shown.
                        if (response.code() != 200 && response.code() != 201) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    contentLayout.setVisibility(View.GONE);
                                    shimmerView.stopShimmer();
                                }
                            });

                        } else {

                            JSONArray jsonArray = new JSONArray(mMessage);
                            // This assigns a new list instead of clearing the old one. The adapter
                            // built below gets the fresh list, while any earlier adapter keeps the
                            // old one.
                            addresses = new ArrayList<>();


                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonobject = jsonArray.getJSONObject(i);

                                Address addressItem = new Address();
                                // A missing key makes getString throw JSONException. That ends
                                // parsing for the whole list, and the adapter below is not
                                // replaced.
                                addressItem.setPk(jsonobject.getString("pk"));
                                addressItem.setCountry(jsonobject.getJSONObject("country").getString("name"));
                                addressItem.setArea(jsonobject.getJSONObject("area").getString("name"));
                                addressItem.setAreaId(jsonobject.getJSONObject("area").getString("pk"));
                                addressItem.setCity(jsonobject.getJSONObject("area").getJSONObject("city").getString("name"));
                                addressItem.setCityId(jsonobject.getJSONObject("area").getJSONObject("city").getString("pk"));
                                addressItem.setDefaultForBilling(jsonobject.getString("is_default_for_billing"));
                                addressItem.setDefaultForShipping(jsonobject.getString("is_default_for_shipping"));
                                addressItem.setTitle(jsonobject.getString("title"));
                                addressItem.setFirstName(jsonobject.getString("first_name"));
                                addressItem.setLastName(jsonobject.getString("last_name"));
                                addressItem.setLine1(jsonobject.getString("line1"));
                                addressItem.setLine2(jsonobject.getString("line2"));
                                addressItem.setLine3(jsonobject.getString("line3"));
                                addressItem.setLine4(jsonobject.getString("line4"));
                                addressItem.setPhoneNumber(jsonobject.getString("phone_number"));
                                addressItem.setLatitude(jsonobject.getString("latitude"));
                                addressItem.setLongitude(jsonobject.getString("longitude"));
                                addressItem.setTag(jsonobject.getString("tag"));


                                // getString turns a JSON boolean into the text "true" or "false",
                                // so this string comparison matches a boolean flag.
                                if (jsonobject.getString("is_default_for_billing").equals("true")) {
                                    SplashActivity.sharedInstance.clearBillingAddress();
                                    SplashActivity.sharedInstance.addBillingAddress(addressItem);
                                }
                                // Each address flagged as shipping default overwrites
                                // defaultAddress, previousAddress and the stored address keys. If
                                // several are flagged, the last one in the array wins.
                                if (jsonobject.getString("is_default_for_shipping").equals("true")) {
                                    SplashActivity.sharedInstance.clearShippingAddress();
                                    SplashActivity.sharedInstance.addShippingAddress(addressItem);
                                    defaultAddress = new Address();
                                    defaultAddress.setPk(addressItem.getPk());
                                    defaultAddress.setCountry(addressItem.getCountry());
                                    defaultAddress.setArea(addressItem.getArea());
                                    defaultAddress.setAreaId(addressItem.getAreaId());
                                    defaultAddress.setCity(addressItem.getCity());
                                    defaultAddress.setDefaultForBilling("true");
                                    defaultAddress.setDefaultForShipping("true");
                                    defaultAddress.setTitle(addressItem.getTitle());
                                    defaultAddress.setFirstName(addressItem.getFirstName());
                                    defaultAddress.setLastName(addressItem.getLastName());
                                    defaultAddress.setLine1(addressItem.getLine1());
                                    defaultAddress.setLine2(addressItem.getLine2());
                                    defaultAddress.setLine3(addressItem.getLine3());
                                    defaultAddress.setLine4(addressItem.getLine4());
                                    defaultAddress.setPhoneNumber(addressItem.getPhoneNumber());
                                    defaultAddress.setNotes(addressItem.getNotes());
                                    // getString on a JSON null gives the text "null". That is
                                    // stored as "0", so saveAddress later sends "0" rather than
                                    // "null".
                                    if (addressItem.getLatitude().equals("null")){
                                        defaultAddress.setLatitude("0");
                                    }else{
                                        defaultAddress.setLatitude(addressItem.getLatitude());
                                    }
                                    if (addressItem.getLongitude().equals("null")){
                                        defaultAddress.setLongitude("0");
                                    }else{
                                        defaultAddress.setLongitude(addressItem.getLongitude());
                                    }
                                    defaultAddress.setTag(addressItem.getTag());

                                    // Marks the loaded default as unchanged, so continue does not
                                    // ask to save until another address is chosen.
                                    previousAddress = addressItem.getPk();


                                    SharedPreferences addressSettings = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editAddress = addressSettings.edit();
                                    editAddress.putString("address", defaultAddress.getPk());
                                    // For example, "Ann Lee, 12 Road, Block B". The same text is
                                    // stored under both addresstext keys.
                                    String addressText = defaultAddress.getFirstName() + " " + defaultAddress.getLastName() + ", " + defaultAddress.getLine1() + ", " + defaultAddress.getLine2();
                                    editAddress.putString("addresstext", addressText);
                                    editAddress.putString("addresstext1", addressText);
                                    editAddress.putString("phonetext", defaultAddress.getPhoneNumber());
                                    editAddress.apply();
                                    editAddress.commit();


                                }

                                addresses.add(addressItem);

                            }


                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {


                                    contentLayout.setVisibility(View.GONE);
                                    shimmerView.stopShimmer();
                                    // The adapter is rebuilt on every successful load and set on
                                    // the list from the UI thread.
                                    addressAdapter = new DeliveryAddressAdapter(addresses, activity, activity);
                                    addressList.setAdapter(addressAdapter);
                                }
                            });


                        }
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

                }

            });
    }

    /**
     * Checks Wi-Fi, then mobile, then the active network. The result is true as soon as any of
     * them is connected.
     */
    public boolean isNetworkAvailable() {

        ConnectivityManager manager = (ConnectivityManager)
                activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (null != networkInfo && networkInfo.isConnected()) {

            return true;
        }
        networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if (null != networkInfo && networkInfo.isConnected()) {

            return true;
        }
        networkInfo = manager.getActiveNetworkInfo();

        return null != networkInfo && networkInfo.isConnected();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        if (item.getItemId() == android.R.id.home) {
            FragmentManager fm = getFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                Log.i("MainActivity", "popping backstack");
                fm.popBackStack();
            } else {
                Log.i("MainActivity", "nothing on backstack, calling super");
            }
            return true;
        }
        return false;
    }

    /**
     * This always reports the edge as reached, after popping one entry if there is one.
     */
    @Override
    public boolean isAtEdge() {


        FragmentManager fm = getFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            Log.i("MainActivity", "popping backstack");
            fm.popBackStack();

        } else {
            Log.i("MainActivity", "nothing on backstack, calling super");

        }
        return true;

    }

    /**
     * Sends defaultAddress to the address endpoint as the default for billing and shipping. On a
     * reply with errors it clears the back stack and opens the cart.
     */
    public void saveAddress() throws IOException {
        contentLayout.setVisibility(View.VISIBLE);
        shimmerView.startShimmer();

        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

        HttpUrl.Builder urlBuilder = HttpUrl.parse(ApiUrls.ADDRESS_URL).newBuilder();
        // The pk becomes a path segment with a trailing slash; pk "42" gives .../42/.
        urlBuilder.addEncodedPathSegments(defaultAddress.getPk() + "/");
        HttpUrl url = urlBuilder.build();


        JSONObject postData = new JSONObject();
        try {
            // Country is always sent as "AE" and both default flags as true, whatever was loaded.
            postData.put("country", "AE");
            postData.put("is_default_for_billing", true);
            postData.put("is_default_for_shipping", true);

            postData.put("title", defaultAddress.getTitle());
            postData.put("first_name", defaultAddress.getFirstName());

            Object areaPk;
            // A null area pk is sent as 0. A non-numeric pk throws NumberFormatException, which
            // the JSONException catch does not handle. For example, "12" is sent as the number 12.
            if (defaultAddress.getAreaId() != null){
                areaPk = Integer.valueOf(defaultAddress.getAreaId());
            }
            else{
                areaPk = Integer.valueOf("0");
            }
            postData.put("area", areaPk);

            postData.put("last_name", defaultAddress.getLastName());
            postData.put("line1", defaultAddress.getLine1());
            postData.put("line2", defaultAddress.getLine2());
            postData.put("line3", defaultAddress.getLine3());
            postData.put("line4", defaultAddress.getLine4());
            postData.put("phone_number", defaultAddress.getPhoneNumber());
            postData.put("notes", defaultAddress.getNotes());
            postData.put("tag", defaultAddress.getTag());
            // Coordinates go out as the strings held in defaultAddress, which is "0" where the
            // loaded value was null.
            postData.put("latitude", defaultAddress.getLatitude());
            postData.put("longitude", defaultAddress.getLongitude());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpClient client = new OkHttpClient();

        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body;
        body = RequestBody.create(JSON, postData.toString());

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.put(body);
        // The header is added directly here, with the same "Token <TOKEN>" form and "0" default as
        // the list request.
        requestBuilder.addHeader("Authorization", "Token " + prefs.getString("TOKEN", "0"));

        client.newCall(requestBuilder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String mMessage = String.valueOf(e.getMessage());


                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        contentLayout.setVisibility(View.GONE);
                        shimmerView.stopShimmer();
                    }
                });
                Log.w("failure Response", mMessage);


                View parentLayout = activity.findViewById(android.R.id.content);

                String errorText;

                // This compares against a different host text than loadAddresses does, so each
                // request has its own exact-match message.
                if (mMessage.equals("Unable to resolve host \"www.market.example\": No address associated with hostname")){
                    errorText = "Check your internet connection";
                }
                else{
                    errorText = mMessage;
                }

                Snackbar snackbar = Snackbar
                        .make(parentLayout, errorText, -1);
                snackbar.setAction("", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
                snackbar.setActionTextColor(activity.getResources().getColor(android.R.color.holo_red_light));
                snackbar.show();

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String mMessage = response.body().string();
                // Only 200 and 201 count as success. Any other status hides the loading views and
                // shows the raw body text to the user.
                if (response.code() != 200 && response.code() != 201) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            contentLayout.setVisibility(View.GONE);
                            shimmerView.stopShimmer();
                        }
                    });

                    View parentLayout = activity.findViewById(android.R.id.content);
                    Snackbar snackbar = Snackbar
                            .make(parentLayout, mMessage, -1);
                    snackbar.setAction("", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });
                    snackbar.setActionTextColor(activity.getResources().getColor(android.R.color.holo_red_light));
                    snackbar.show();

                } else {
                    try {

                        JSONObject obj = new JSONObject(mMessage);

                        // A 200/201 body must be a JSON object with an "errors" array. Otherwise
                        // JSONException is only logged, and the block below still hides the
                        // loading views.
                        JSONArray errors = obj.getJSONArray("errors");


                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // previousAddress is updated whatever the errors array holds. The
                                // next continue with the same selection then skips the
                                // confirmation sheet.
                                previousAddress = defaultAddress.getPk();
                                contentLayout.setVisibility(View.GONE);
                                shimmerView.stopShimmer();

                                // isNull(0) is also true for an empty array, so "errors": [] keeps
                                // the user on this screen. Only a non-null first entry resets
                                // ONCE_A_DAY and opens the cart.
                                if (!errors.isNull(0)) {

                                    SharedPreferences addressSettings = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editAddress = addressSettings.edit();
                                    long lastTime = 0;
                                    // Resetting ONCE_A_DAY to 0 makes a later continue with an
                                    // unchanged address go to HomeFragment instead of
                                    // BookSlotFragment.
                                    editAddress.putLong("ONCE_A_DAY", lastTime);
                                    editAddress.apply();
                                    editAddress.commit();

                                    FragmentManager fm = activity.getSupportFragmentManager();
                                    for (int entry = 0; entry < fm.getBackStackEntryCount(); entry++) {
                                        fm.popBackStack();
                                    }

                                    Fragment fragment = new ShoppingCartFragment();
                                    FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                                    ft.replace(R.id.frame_container, fragment, "ShoppingCart_fragment");
                                    ft.addToBackStack(null);
                                    ft.commit();
                                    FragmentTransaction fm1 = getFragmentManager().beginTransaction();
                                    Bundle args = new Bundle();
                                    fragment.setArguments(args);

                                }
                            }
                        });

                    } catch (JSONException e) {
                        Log.e("", "error in getting response get request with query string okhttp");
                    }

                    // This runs on both parse outcomes, so the loading views are hidden after
                    // every 200/201 reply.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            contentLayout.setVisibility(View.GONE);
                            shimmerView.stopShimmer();
                        }
                    });
                }
            }

        });
    }

}
