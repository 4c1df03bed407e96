/*
 * Fetches the list of stores from the stores endpoint and shows it, with a menu icon and back text
 * that both leave the screen. onCreateView caches the host activity and views, wires the back
 * action and starts loadStores. loadStores sends an authorised GET through OkHttp and parses the
 * JSON array into Store objects on OkHttp's background thread. It then moves to the UI thread to
 * show either the empty text or a StoreAdapter. Network failures, statuses other than 200 and
 * parse errors all go to showError, which shows the activity's shared alert banner and hides it
 * 2000 ms later.
 */
package app.recipes;

import JavaClasses.ApiUrls;
import JavaClasses.ScrollEdgeCheck;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;

import app.cart.StoreAdapter;

import models.Store;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contact us: the shop's stores from the stores endpoint. StoreAdapter copies a tapped store into
 * the SHOP_* statics (store id, name, latitude, longitude, phone, opening hours, address, in that
 * order) and shows StoreMapFragment, which reads them.
 */
public class ContactUsFragment extends Fragment implements ScrollEdgeCheck {

    public static String SHOP_NAME, SHOP_PHONE, SHOP_EMAIL, SHOP_WEBSITE, SHOP_ADDRESS, SHOP_HOURS, SHOP_NOTE;

    /**
     * Set in onCreateView before loadStores runs, because loadStores and showError both read it.
     */
    ViewPager_Activity activity;
    ListView storeList;
    TextView emptyText;
    List<Store> stores = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contactus, container, false);
        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        activity = (ViewPager_Activity) getActivity();
        storeList = view.findViewById(R.id.storelist);
        emptyText = view.findViewById(R.id.nostores);
        ImageView menuButton = view.findViewById(R.id.img_menu);
        TextView backText = view.findViewById(R.id.backtext);
        // One listener is shared so that the icon and the text navigate back the same way; the
        // boolean from isAtEdge is ignored here.
        View.OnClickListener back = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAtEdge();
            }
        };
        menuButton.setOnClickListener(back);
        backText.setOnClickListener(back);
        // This runs on every view creation, so recreating the view fetches the stores again.
        loadStores();
        return view;
    }

    /** GET the stores; each holds store_id, name, line1-3, latitude, longitude, opening_hours, phone. */
    void loadStores() {
        // If no token is stored, the header is sent as "Token 0".
        final SharedPreferences prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        // A new client is built for each load; the interceptor adds the Authorization header to
        // every request it sends, and the connect, read and write timeouts are 30 s each.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .header("Authorization", "Token " + prefs.getString("TOKEN", "0")).build()))
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(ApiUrls.storesUrl)
                .header("Accept", "application/json")
                .build();
        // enqueue delivers both callbacks on a background thread, so every view change below is
        // posted through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showError("Check your internet connection");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() consumes the body, so it is read once here, before the status check.
                String body = response.body().string();
                // Only exactly 200 is accepted; a 201 or 204, for example, also shows the generic
                // error.
                if (response.code() != 200) {
                    showError("Something went wrong!");
                    return;
                }
                // Stores are collected in a local list and swapped in on the UI thread, so the
                // adapter never sees a half-filled list.
                final List<Store> loaded = new ArrayList<>();
                try {
                    // The body must be a top-level JSON array; an object that wraps the list
                    // throws JSONException and ends in the error banner.
                    JSONArray array = new JSONArray(body);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        Store store = new Store();
                        // store_id, name, latitude and longitude use getString, so one element
                        // that lacks any of them discards every store. The optString fields become
                        // "" when absent.
                        store.setStoreId(object.getString("store_id"));
                        store.setName(object.getString("name"));
                        store.setAddressLine1(object.optString("line1"));
                        store.setAddressLine2(object.optString("line2"));
                        store.setAddressLine3(object.optString("line3"));
                        // A store without a location has JSON null, read as the text "null",
                        // which StoreAdapter answers with "Location not available".
                        store.setLatitude(object.getString("latitude"));
                        store.setLongitude(object.getString("longitude"));
                        store.setOpeningHours(object.optString("opening_hours"));
                        store.setPhone(object.optString("phone"));
                        loaded.add(store);
                    }
                } catch (JSONException e) {
                    showError("Something went wrong!");
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stores = loaded;
                        // StoreAdapter presets the first row, so it is given a non-empty list only.
                        if (stores.isEmpty()) {
                            emptyText.setVisibility(View.VISIBLE);
                        } else {
                            emptyText.setVisibility(View.GONE);
                            storeList.setAdapter(new StoreAdapter(activity, stores));
                        }
                    }
                });
            }
        });
    }

    /**
     * Safe to call from the OkHttp thread because all of its view work is posted to the UI thread.
     */
    void showError(final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The banner views are static on ViewPager_Activity, so a message shown here
                // replaces the text of any banner already on screen.
                ViewPager_Activity.alertLayout.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_up));
                ViewPager_Activity.alertSubText.setText(message);
                ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                // The Handler is created inside run, on the UI thread, so AlertHideRunnable runs
                // on the main looper 2000 ms later.
                new Handler().postDelayed(new AlertHideRunnable(activity), 2000);
            }
        });
    }

    @Override
    public boolean isAtEdge() {
        // With an empty back stack nothing is popped and the screen stays.
        FragmentManager fm = getFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        }
        // Returns true whether or not an entry was popped.
        return true;
    }
}
