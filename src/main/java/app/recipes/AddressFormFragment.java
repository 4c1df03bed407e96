/*
 * Drives a form for entering a new address: it fills the city, area, name and title fields from a
 * web service and posts the finished form back as JSON. On view creation loadCities fetches the
 * city list. Once that list is set on the city spinner, the spinner reports its first city as
 * selected, and the city listener calls loadAreas. loadAreas then fills the name fields from
 * cached preferences, or calls loadProfile to fetch and cache them. All four requests run on
 * OkHttp worker threads and hand view work to runOnUiThread, and errors appear in the host
 * activity's shared sliding alert, which hides itself after two seconds. The send button calls
 * saveAddress only when validateForm passes.
 */
package app.recipes;

import JavaClasses.ScrollEdgeCheck;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.hbb20.CountryCodePicker;

import models.AreaItem;
import models.CityItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import JavaClasses.ApiUrls;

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
 * The host must be a ViewPager_Activity, because onCreateView casts getActivity() to it and every
 * alert uses that activity's static alertLayout and alertSubText. isAtEdge is the ScrollEdgeCheck
 * hook, and here it also serves as the back action for backImage and backText.
 */
public class AddressFormFragment extends Fragment implements ScrollEdgeCheck {
    /**
     * Sent as "tag" by saveAddress. It starts as "home", and the three tab listeners set it to
     * "home", "work" or "other".
     */
    String addressTag = "home";
    EditText firstNameField, lastNameField,addressLineThree,addressLineOne,phoneField;
    Spinner titleSpinner;
    Spinner areaSpinner;
    /**
     * Areas of the selected city in server order, replaced on each successful loadAreas. Spinner
     * position p stands for areas[p - 1], because the spinner shows a blank first entry.
     */
    List<AreaItem> areas;
    private ShimmerFrameLayout shimmerLayout;
    /**
     * Choices for titleSpinner. A title from the profile or from preferences is matched against
     * these strings exactly, so "Dr" selects index 4 and "Mr" selects index 0.
     */
    String[] titles = {"Mr", "Miss", "Mrs","Ms","Dr"};
    TextView pinIdText,homeTab,officeTab,otherTab;
    CheckBox defaultShippingBox,defaultBillingBox;
    /**
     * Dialling prefix placed in front of the typed phone number in saveAddress. It stays "+971"
     * until the country picker reports a selection.
     */
    String phoneCode = "+971";
    LinearLayout pinLocationLayout;
    /**
     * Counts every onItemSelected call from the area spinner and is never reset. validateForm
     * treats a count of exactly 1 as no area picked yet.
     */
    int areaSelectCount=0;

    /**
     * address, latitude and longitude come from the fragment arguments. areaId stays empty until
     * the area spinner reports a selection, and saveAddress parses it as an integer.
     */
    String address,latitude,longitude,areaId="";
    AppCompatImageView backImage;
     Button sendButton;
     TextView backText;
    SharedPreferences prefs;
    Spinner citySpinner;
     List<CityItem> cities;
    /**
     * Loading overlay. It is made visible with the shimmer started while requests are in flight,
     * and hidden with the shimmer stopped when the request chain finishes or fails.
     */
    ConstraintLayout contentLayout;

    com.hbb20.CountryCodePicker countryPicker;

    ViewPager_Activity activity;

    /**
     * Static, so it is shared by every instance of this fragment. It is set to true just before
     * the map location screen is opened from the pin row.
     */
    public static boolean newLocationOpened;

    /**
     * Checks the fields in a fixed order and stops at the first failure, so at most one field
     * error or alert appears per tap. It returns true only when every check passes.
     */
    private boolean validateForm() {

        if (firstNameField.getText().toString().isEmpty()) {
            firstNameField.setError("Enter First Name");
            return false;
        }
        if (lastNameField.getText().toString().isEmpty()) {
            lastNameField.setError("Enter Last Name");
            return false;
        }
        // The length counts only the typed characters, not phoneCode. "12345678" (8 characters) is
        // rejected and "123456789" is accepted, and an empty field gets the same error text.
        if (phoneField.getText().toString().isEmpty() || phoneField.getText().toString().length() < 9) {
            phoneField.setError("Invalid telephone number.\n" +
                    " Landlines not accepted.");
            return false;
        }
        if (addressLineOne.getText().toString().isEmpty()) {
            addressLineOne.setError("Enter Line Address 1");
            return false;
        }
        // Only the automatic selection of the blank first entry has happened so far
        if (areaSelectCount==1){
            View parentLayout = activity.findViewById(android.R.id.content);
            // A count of 0, which holds until an area list has produced a selection, passes this
            // check. When the check fails, the runnable hides the loading overlay before sliding
            // the alert in.
            activity. runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    contentLayout.setVisibility(View.GONE);
                    shimmerLayout.stopShimmer();
                    final Animation slideUpAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                    ViewPager_Activity.alertLayout.startAnimation(slideUpAnimation);
                    ViewPager_Activity.alertSubText.setText(
                            "Please " + "select your area from the list "
                    );
                    ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                // Hides the alert after 2000 ms. The visibility check skips the slide-down if the
                // alert was already hidden in the meantime.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(  ViewPager_Activity.alertLayout.getVisibility()== View.VISIBLE)
                        {
                            final Animation slideDownAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                            ViewPager_Activity.alertLayout.startAnimation(slideDownAnimation);
                            ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                        }
                    }
                }, 2000);
                }
            });
            return false;
        }
        return true;
    }

    /**
     * Hides the keyboard, then pops the top back-stack entry if there is one. It returns true
     * whether or not anything was popped.
     */
    @Override
    public boolean isAtEdge() {
        hideKeyboard();

        FragmentManager fm = getFragmentManager();
        if(fm.getBackStackEntryCount() > 0) {
            Log.i("MainActivity", "popping backstack");
            fm.popBackStack();
        } else {
            Log.i("MainActivity", "nothing on backstack, calling super");
        }
        return true;
    }

    /**
     * Fetches the areas of one city, given that city's pk, and loads them into areaSpinner behind
     * a blank first entry. It then fills the name and title fields, from preferences when a first
     * name is cached and through loadProfile otherwise.
     */
    public void loadAreas(String param) {

        // prefs is reassigned on every call. The interceptor below reads the token from it at send
        // time, not when the client is built.
        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        HttpUrl.Builder areaAPIUrl = HttpUrl.parse(ApiUrls.AREAS_URL).newBuilder();
        // The pk is added as path segments with a trailing slash. A pk of "4" adds a "4" segment
        // and an empty one, so the path ends in "4/".
        areaAPIUrl.addPathSegments(param+"/");
        HttpUrl areaUrl = areaAPIUrl.build();

        OkHttpClient  client = new OkHttpClient();

        OkHttpClient.Builder builder1 = new OkHttpClient.Builder();

        // Puts the stored token into an "Authorization: Token ..." header on every request from
        // this client. With no token stored, the header reads "Token 0".
        builder1.addInterceptor(chain -> {

                Request original = chain.request();

                // Request customization: add request headers
                Request.Builder requestBuilder = original.newBuilder();
                requestBuilder.method(original.method(), original.body());
                requestBuilder.header("Authorization", "Token " + prefs.getString("TOKEN","0") );

                Request request = requestBuilder.build();
                return chain.proceed(request);
            });

        builder1.build();
        // Connect, read and write timeouts of 30 seconds each. A timeout reaches onFailure like
        // any other IOException.
        builder1.connectTimeout(30, TimeUnit.SECONDS);
        builder1.readTimeout(30, TimeUnit.SECONDS);
        builder1.writeTimeout(30, TimeUnit.SECONDS);

        client = builder1.build();

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(areaUrl);
        requestBuilder.header("Accept", "application/json");
        requestBuilder.header("Content-Type", "application/json");


        // enqueue returns at once. Both callbacks run on an OkHttp worker thread, which is why
        // every view change below goes through runOnUiThread.
        client.newCall(requestBuilder.build()).enqueue(
                new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // String.valueOf turns a null exception message into "null", so the equals
                        // check below cannot throw.
                        final String message  = String.valueOf(e.getMessage());



                        // Hides the overlay that loadCities started, so a failed area load does
                        // not leave the shimmer running.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                contentLayout.setVisibility(View.GONE);
                                shimmerLayout.stopShimmer();
                            }
                        });

                        Log.w("failure Response", message);
                        View parentLayout = activity.findViewById(android.R.id.content);

                        String errorText = message;

                        // Only this one exact message is replaced with a friendlier text. Every
                        // other failure message is shown as it is.
                        if (message.equals("Unable to resolve host \"www.grocery-store.example\": No address associated with hostname")){
                            errorText = "Check your internet connection";
                        }

                        final String finalErrorText = errorText;
                        // Slides in the activity-wide alert carrying the error text. Because
                        // alertLayout and alertSubText are static on the activity, this reuses the
                        // same alert views as every other message in this class.
                        activity. runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final Animation slideUpAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                                ViewPager_Activity.alertLayout.startAnimation(slideUpAnimation);
                                ViewPager_Activity.alertSubText.setText(
                                        finalErrorText
                                );
                                ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                            new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(  ViewPager_Activity.alertLayout.getVisibility()== View.VISIBLE)
                                        {
                                            final Animation slideDownAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                            ViewPager_Activity.alertLayout.startAnimation(slideDownAnimation);
                                            ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                        }
                                    }
                                }, 2000);
                            }
                        });

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read before the status check. string() consumes the body, so
                        // it can only be read once.
                        final String message3 = response.body().string();

                                // Only 200 and 201 are handled. The callback does nothing for any
                                // other status, leaving the spinner and the overlay as they were.
                                if (response.code() == 200|| response.code() == 201) {


                                    try {

                                        // Expects a JSON array of objects that each have "name"
                                        // and "pk". A missing key throws a JSONException that is
                                        // caught below, and in that case the runnable is never
                                        // posted.
                                        JSONArray obj = new JSONArray(message3);

                                        // A new list replaces the previous city's areas. It is
                                        // built on the worker thread and then read on the UI
                                        // thread by the runnable below.
                                        areas = new ArrayList<>();
                                        for (int j = 0; j < obj.length(); j++) {
                                            JSONObject childJSONObject = obj.getJSONObject(j);
                                            AreaItem item = new AreaItem();
                                            item.setName(childJSONObject.getString("name"));
                                            item.setPk(childJSONObject.getString("pk"));
                                            areas.add(item);
                                        }

                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The array is one slot longer than areas and holds
                                                // an empty string at index 0. Three areas give four
                                                // entries, and position p stands for areas[p - 1].
                                                String[] areaStrings = new String[areas.size() + 1]; // +1 for the default prompt
                                                areaStrings[0] = "";
                                                for (int i = 0; i < areas.size(); i++) {
                                                    areaStrings[i + 1] =areas.get(i).getName();
                                                }
                                                ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,R.layout.spinner_item,areaStrings){
                                                    @Override
                                                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                                                        View view = super.getDropDownView(position, convertView, parent);
                                                        TextView tv = (TextView) view;
                                                        if(position == 0) {
                                                            // Set the disable item text color
                                                            tv.setTextColor(Color.GRAY);
                                                        }
                                                        else {
                                                            tv.setTextColor(Color.BLACK);
                                                        }
                                                        return view;
                                                    }

                                                    @Override
                                                    public boolean isEnabled(int position) {
                                                        return position != 0; // Disable the first item (index 0)
                                                    }
                                                };
                                                ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, areaStrings);
                                                adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                                // Setting the adapter makes the spinner report a
                                                // selection of the blank entry. That selection
                                                // increments areaSelectCount and sets areaId through
                                                // the listener installed in onCreateView.
                                                areaSpinner.setAdapter(adapter1);

                                                // "0" is the default returned when nothing is
                                                // cached, so a missing first name leads to
                                                // loadProfile, which caches the profile for later
                                                // calls. A first name actually stored as "0" would
                                                // also lead there.
                                                if (prefs.getString("FIRST_NAME","0").equals("0")) {

                                                        loadProfile();

                                                }
                                                else {
                                                    // Falls back to "0" for the last name if only the
                                                    // first name is cached.
                                                    firstNameField.setText(prefs.getString("FIRST_NAME","0"));
                                                    lastNameField.setText(prefs.getString("LAST_NAME","0"));

                                                    activity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // The overlay is hidden here because this branch
                                                            // makes no further request, which ends the load
                                                            // chain.
                                                            contentLayout.setVisibility(View.GONE);
                                                            shimmerLayout.stopShimmer();
                                                        }
                                                    });

                                                    // getPosition below looks up the cached title by
                                                    // exact text in titles, so "Mrs" gives index 2.
                                                    final String title = prefs.getString("TITLE","0");

                                                    ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, titles);
                                                    adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                                    // Apply the adapter to the Spinner
                                                    titleSpinner.setAdapter(adapter2);

                                                    if (title != null) {
                                                        // Find the index of the title in the adapter
                                                        int position = adapter2.getPosition(title);

                                                        // Set the selected item in the Spinner
                                                        titleSpinner.setSelection(position);
                                                    }

                                                }

                                            }
                                        });



                                    } catch (JSONException e) {
                                        // A malformed body is only logged, so the spinner and the
                                        // overlay keep their current state.
                                        Log.e("", "error in getting response get request with query string okhttp");
                                    }

                                }

                    }
                }
        );

    }

    /**
     * Starts the overlay and fetches the full city list into citySpinner. It does not stop the
     * overlay on success, because that happens later in the chain that begins with the city
     * spinner's selection.
     */
    public void loadCities() {

        // Uses contentLayout and shimmerLayout, so it can only run after onCreateView has looked
        // them up.
        contentLayout.setVisibility(View.VISIBLE);
        shimmerLayout.startShimmer();

        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        HttpUrl.Builder cityAPIUrl = HttpUrl.parse(ApiUrls.CITIES_URL).newBuilder();
        HttpUrl cityUrl = cityAPIUrl.build();

        OkHttpClient  client = new OkHttpClient();

        OkHttpClient.Builder builder1 = new OkHttpClient.Builder();

        builder1.addInterceptor(chain -> {

                Request original = chain.request();

                // Request customization: add request headers
                Request.Builder requestBuilder = original.newBuilder();
                requestBuilder.method(original.method(), original.body());
                requestBuilder.header("Authorization", "Token " + prefs.getString("TOKEN","0") );

                Request request = requestBuilder.build();
                return     chain.proceed(request);
            });

        builder1.build();
        builder1.connectTimeout(30, TimeUnit.SECONDS);
        builder1.readTimeout(30, TimeUnit.SECONDS);
        builder1.writeTimeout(30, TimeUnit.SECONDS);

        client = builder1.build();

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        Request.Builder requestBuilder =new Request.Builder();
        requestBuilder.url(cityUrl);
        requestBuilder.header("Accept", "application/json");
        requestBuilder.header("Content-Type", "application/json");


        client.newCall(requestBuilder.build()).enqueue(
                new Callback() {
                    // Failures are handled the same way as in loadAreas: the overlay is hidden and
                    // the message is shown in the alert for two seconds.
                    @Override
                    public void onFailure(Call call, IOException e) {
                        final String message  = String.valueOf(e.getMessage());



                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                contentLayout.setVisibility(View.GONE);
                                shimmerLayout.stopShimmer();
                            }
                        });

                        Log.w("failure Response", message);
                        View parentLayout = activity.findViewById(android.R.id.content);

                        String errorText = message;

                        if (message.equals("Unable to resolve host \"www.grocery-store.example\": No address associated with hostname")){
                            errorText = "Check your internet connection";
                        }

                        final String finalErrorText = errorText;
                        activity. runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final Animation slideUpAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                                ViewPager_Activity.alertLayout.startAnimation(slideUpAnimation);
                                ViewPager_Activity.alertSubText.setText(
                                        finalErrorText
                                );
                                ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                            new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                            final Animation slideDownAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                            ViewPager_Activity.alertLayout.startAnimation(slideDownAnimation);
                                            ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                        }
                                    }
                                }, 2000);
                            }
                        });

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        final String message3 = response.body().string();

                                // As in loadAreas, only 200 and 201 are handled, and any other
                                // status is ignored.
                                if (response.code() == 200|| response.code() == 201) {


                                    try {

                                        JSONArray obj = new JSONArray(message3);

                                        // Each city object needs "name" and "pk". The pk is the
                                        // value the city spinner's listener passes to loadAreas.
                                        cities = new ArrayList<>();
                                        for (int j = 0; j < obj.length(); j++) {
                                            JSONObject childJSONObject = obj.getJSONObject(j);
                                            CityItem item = new CityItem();
                                            item.setName(childJSONObject.getString("name"));
                                            item.setPk(childJSONObject.getString("pk"));
                                            cities.add(item);
                                        }

                                        activity .runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // No blank entry is added here, so position p maps
                                                // directly to cities[p]. The first city is therefore
                                                // selected by default, and its areas load straight
                                                // away.
                                                String[] cityStrings = new String[cities.size()];
                                                for (int i = 0; i < cities.size(); i++) {
                                                    cityStrings[i] = cities.get(i).getName();}

                                                // Create an ArrayAdapter for the Spinner
                                                ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, cityStrings);
                                                adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                                // Setting the adapter makes the spinner report its
                                                // first city, and the listener then calls loadAreas.
                                                // With an empty list no city is reported, no areas
                                                // load and the overlay keeps running.
                                                citySpinner.setAdapter(adapter1);

                                            }
                                        });



                                    } catch (JSONException e) {
                                        Log.e("", "error in getting response get request with query string okhttp");
                                    }

                                }

                    }
                }
        );

    }

    /**
     * Fetches the user profile as one JSON object and caches first_name, last_name and title in
     * the "MyPrefsFile" preferences. It then fills the name fields and the title spinner and hides
     * the overlay. loadAreas calls it when no first name is cached, so later area loads read the
     * cache instead.
     */
    public void loadProfile() {



        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        HttpUrl.Builder profileAPIUrl = HttpUrl.parse(ApiUrls.PROFILE_URL).newBuilder();
        HttpUrl donorsUrl = profileAPIUrl.build();

        OkHttpClient  client = new OkHttpClient();

        OkHttpClient.Builder builder1 = new OkHttpClient.Builder();

        builder1.addInterceptor(chain -> {

                Request original = chain.request();

                // Request customization: add request headers
                Request.Builder requestBuilder = original.newBuilder();
                requestBuilder.method(original.method(), original.body());
                requestBuilder.header("Authorization", "Token " + prefs.getString("TOKEN","0") );

                Request request = requestBuilder.build();
                return     chain.proceed(request);
            });

        builder1.build();
        builder1.connectTimeout(30, TimeUnit.SECONDS);
        builder1.readTimeout(30, TimeUnit.SECONDS);
        builder1.writeTimeout(30, TimeUnit.SECONDS);

        client = builder1.build();

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        Request.Builder requestBuilder =new Request.Builder();
        requestBuilder.url(donorsUrl);
        requestBuilder.header("Accept", "application/json");
        requestBuilder.header("Content-Type", "application/json");


        client.newCall(requestBuilder.build()).enqueue(
                new Callback() {
                    // Failures are handled the same way as in loadAreas: the overlay is hidden and
                    // the message is shown in the alert for two seconds.
                    @Override
                    public void onFailure(Call call, IOException e) {
                        final String message  = String.valueOf(e.getMessage());



                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                contentLayout.setVisibility(View.GONE);
                                shimmerLayout.stopShimmer();
                            }
                        });

                        Log.w("failure Response", message);
                        View parentLayout = activity.findViewById(android.R.id.content);

                        String errorText = message;

                        if (message.equals("Unable to resolve host \"www.grocery-store.example\": No address associated with hostname")){
                            errorText = "Check your internet connection";
                        }

                        final String finalErrorText = errorText;
                        activity. runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final Animation slideUpAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                                ViewPager_Activity.alertLayout.startAnimation(slideUpAnimation);
                                ViewPager_Activity.alertSubText.setText(
                                        finalErrorText
                                );
                                ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                            new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                            final Animation slideDownAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                            ViewPager_Activity.alertLayout.startAnimation(slideDownAnimation);
                                            ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                        }
                                    }
                                }, 2000);
                            }
                        });

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        final String message3 = response.body().string();

                                // Only 200 and 201 are handled, and any other status is ignored.
                                if (response.code() == 200|| response.code() == 201) {


                                    try {

                                        // Parsed on the worker thread. Its keys are read on the UI
                                        // thread inside the runnable, where a missing key is
                                        // caught by the inner catch.
                                        JSONObject obj = new JSONObject(message3);


                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {


                                                try {


                                                    // Caching these three values makes the next
                                                    // loadAreas call take the preferences branch instead
                                                    // of calling this method again.
                                                    SharedPreferences prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                                                    SharedPreferences.Editor editor = prefs.edit();
                                                    editor.putString("FIRST_NAME", obj.getString("first_name"));
                                                    editor.putString("LAST_NAME", obj.getString("last_name"));
                                                    editor.putString("TITLE", obj.getString("title"));
                                                    editor.apply();
                                                    editor.commit();


                                                    firstNameField.setText(obj.getString("first_name"));
                                                    lastNameField.setText(obj.getString("last_name"));

                                                    // Matched against titles in the same way as in
                                                    // loadAreas, so "Ms" gives index 3.
                                                    final String title = obj.getString("title");

                                                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, titles);
                                                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                                    // Apply the adapter to the Spinner
                                                    titleSpinner.setAdapter(adapter);

                                                    if (title != null) {
                                                        // Find the index of the title in the adapter
                                                        int position = adapter.getPosition(title);

                                                        // Set the selected item in the Spinner
                                                        titleSpinner.setSelection(position);
                                                    }

                                                    // The overlay is hidden only after the fields are
                                                    // filled. If a key is missing, the exception jumps
                                                    // past these lines and the overlay stays visible.
                                                    contentLayout.setVisibility(View.GONE);
                                                    shimmerLayout.stopShimmer();



                                                } catch (JSONException e) {
                                                    Log.e("", "error in getting response get request with query string okhttp");
                                                }

                                            }
                                        });



                                    } catch (JSONException e) {
                                        // Reached when the body is not a JSON object. The error is
                                        // only logged.
                                        Log.e("", "error in getting response get request with query string okhttp");
                                    }

                                }

                    }
                }
        );

    }

    /**
     * Posts the form as a JSON address to ADDRESSES_URL while the overlay runs. On a 200 or 201
     * reply it leaves the form by popping the back stack. For any other status it shows the
     * server's reply in the alert.
     */
    public void saveAddress(){

        contentLayout.setVisibility(View.VISIBLE);
        shimmerLayout.startShimmer();

        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        HttpUrl.Builder profileAPIUrl = HttpUrl.parse(ApiUrls.ADDRESSES_URL).newBuilder();
        HttpUrl donorsUrl = profileAPIUrl.build();

        OkHttpClient  client = new OkHttpClient();

        OkHttpClient.Builder builder1 = new OkHttpClient.Builder();

        builder1.addInterceptor(chain -> {

                Request original = chain.request();

                // Request customization: add request headers
                Request.Builder requestBuilder = original.newBuilder();
                requestBuilder.method(original.method(), original.body());
                requestBuilder.header("Authorization", "Token " + prefs.getString("TOKEN","0") );

                Request request = requestBuilder.build();
                return     chain.proceed(request);
            });

        builder1.build();
        builder1.connectTimeout(30, TimeUnit.SECONDS);
        builder1.readTimeout(30, TimeUnit.SECONDS);
        builder1.writeTimeout(30, TimeUnit.SECONDS);

        client = builder1.build();

        RequestBody body = null;

        // The keys sent are a fixed country "AE", both default flags as false, the names and
        // title, the area pk, the address lines, the phone number, the coordinates and the tab's
        // tag.
        org.json.JSONObject profileJSON = new org.json.JSONObject();
        try {
            profileJSON.put("country", "AE");
            defaultBillingBox.isChecked();
            profileJSON.put("is_default_for_billing", false);
            defaultShippingBox.isChecked();
            profileJSON.put("is_default_for_shipping", false);
            // Requires titleSpinner, areaSpinner and citySpinner to hold a selection, because
            // getSelectedItem returns null on a spinner with no items.
            profileJSON.put("title", titleSpinner.getSelectedItem().toString() );
            profileJSON.put("first_name", firstNameField.getText().toString());
            // areaId must hold a numeric pk at this point. Integer.valueOf throws
            // NumberFormatException for a non-number such as the initial empty string, and the
            // catch below handles only JSONException.
            profileJSON.put("area", Integer.valueOf(areaId));
            profileJSON.put("last_name", lastNameField.getText().toString());
            profileJSON.put("line1", addressLineOne.getText().toString());
            profileJSON.put("line2", addressLineThree.getText().toString());
            // line3 receives the visible area name, and line4 receives the visible city name. For
            // the blank first area entry, line3 is an empty string.
            profileJSON.put("line3", areaSpinner.getSelectedItem().toString());
            profileJSON.put("line4", citySpinner.getSelectedItem().toString());
            // The prefix and the typed number are joined with nothing between them, so "+971" and
            // "123456789" give "+971123456789".
            profileJSON.put("phone_number", phoneCode+phoneField.getText().toString());
            // These are the strings from the "lat" and "lon" arguments. JSONObject.put removes the
            // key when the value is null, so a missing argument leaves the key out of the body.
            profileJSON.put("latitude", latitude);
            profileJSON.put("longitude", longitude);
            profileJSON.put("tag", addressTag);
        } catch ( JSONException e) {
            e.printStackTrace();
        }

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        // This overload of RequestBody.create encodes the string with the media type's charset,
        // which is UTF-8 here.
        body = RequestBody.create(JSON, profileJSON.toString());
        Request.Builder requestBuilder =new Request.Builder();
        requestBuilder.url(donorsUrl);
        requestBuilder.post(body);
        requestBuilder.header("Accept", "application/json");
        requestBuilder.header("Content-Type", "application/json");



        client.newCall(requestBuilder.build()).enqueue(
                new Callback() {
                    // Failures are handled the same way as in loadAreas: the overlay is hidden and
                    // the message is shown in the alert for two seconds.
                    @Override
                    public void onFailure(Call call, IOException e) {
                        final String message  = String.valueOf(e.getMessage());



                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                contentLayout.setVisibility(View.GONE);
                                shimmerLayout.stopShimmer();
                            }
                        });

                        Log.w("failure Response", message);
                        View parentLayout = activity.findViewById(android.R.id.content);

                        String errorText = message;

                        if (message.equals("Unable to resolve host \"www.grocery-store.example\": No address associated with hostname")){
                            errorText = "Check your internet connection";
                        }

                        final String finalErrorText = errorText;
                        activity. runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final Animation slideUpAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                                ViewPager_Activity.alertLayout.startAnimation(slideUpAnimation);
                                ViewPager_Activity.alertSubText.setText(
                                        finalErrorText
                                );
                                ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                            new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                            final Animation slideDownAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                            ViewPager_Activity.alertLayout.startAnimation(slideDownAnimation);
                                            ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                        }
                                    }
                                }, 2000);
                            }
                        });

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        final String message3 = response.body().string();
                        // On success the reply must be an object with an "errors" array. Without
                        // that array, getJSONArray throws, the catch only logs, and the overlay
                        // stays on.
                        if (response.code() == 200|| response.code() == 201) {
                            try {
                                org.json.JSONObject jsonObject = new org.json.JSONObject(message3);
                                final org.json.JSONArray jsonArray = jsonObject.getJSONArray("errors");

                                // The overlay is hidden and the form is left on the UI thread,
                                // after the reply has been parsed on the worker thread.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        contentLayout.setVisibility(View.GONE);
                                        shimmerLayout.stopShimmer();

                                        // When errors has a non-null first element, the
                                        // "ONCE_A_DAY" preference is reset to 0. An empty errors
                                        // array counts as null at index 0, because isNull returns
                                        // true for an index out of range.
                                        if (!jsonArray.isNull(0)){

                                            SharedPreferences.Editor editor = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit();
                                            editor.putLong("ONCE_A_DAY", 0);
                                            editor.apply();
                                            editor.commit();
                                        }

                                        // The form is left in both cases, whether or not errors
                                        // were reported.
                                        FragmentManager fm = getFragmentManager();
                                        if(fm.getBackStackEntryCount() > 0) {
                                            Log.i("MainActivity", "popping backstack");
                                            fm.popBackStack();
                                        } else {
                                            Log.i("MainActivity", "nothing on backstack, calling super");
                                        }
                                    }
                                });
                            } catch (JSONException e1) {
                                Log.e("", "error in getting response get request with query string okhttp");
                            }
                        }

                        else {

                            View parentLayout = activity.findViewById(android.R.id.content);

                            // Any status other than 200 or 201 hides the overlay first, and then
                            // the second runnable shows the raw reply.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    contentLayout.setVisibility(View.GONE);
                                    shimmerLayout.stopShimmer();
                                }
                            });

                            activity. runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    final Animation slideUpAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                                    ViewPager_Activity.alertLayout.startAnimation(slideUpAnimation);
                                    // Removes brackets, braces and parentheses so a JSON error
                                    // reads as plain text. For example,
                                    // {"phone_number":["Invalid"]} becomes
                                    // "phone_number":"Invalid".
                                    ViewPager_Activity.alertSubText.setText(
                                            message3.replaceAll("[\\[\\](){}]","")
                                    );
                                    ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);

                                new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                                final Animation slideDownAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                                                ViewPager_Activity.alertLayout.startAnimation(slideDownAnimation);
                                                ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                            }
                                        }
                                    }, 2000);
                                }
                            });

                        }
                    }
                }
        );

    }

    /**
     * Hides the soft keyboard for whichever view in the activity has focus, and does nothing when
     * no view has focus.
     */
    void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();

        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }}

    /**
     * Sets the country picker's listener to one that copies the chosen code, plus sign included,
     * into phoneCode. onCreateView installs the same kind of listener.
     */
    public void onCountryPickerClick(View v) {
        countryPicker.setOnCountryChangeListener(new com.hbb20.CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
                phoneCode =
                        countryPicker.getSelectedCountryCodeWithPlus();
            }

        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setHasOptionsMenu(true) lets this fragment receive menu item selections, including the
        // home item handled in onOptionsItemSelected.
        getActivity().invalidateOptionsMenu();
        setHasOptionsMenu(true);

    }

    /**
     * Adds no items of its own and keeps whatever the activity supplies.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);


    }

    /**
     * Looks up the views, reads the arguments, wires every listener and starts loadCities. It
     * needs a non-null arguments bundle, and a missing "address", "lat" or "lon" key simply yields
     * null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = getActivity().getLayoutInflater().inflate(
                R.layout.activity_addnewaddress, null, false);

        // activity is assigned before anything else runs, because every loader, alert and keyboard
        // call goes through it.
        activity = ((ViewPager_Activity) getActivity());
        activity.getIntent();
        Bundle extras = getArguments();

        shimmerLayout = (ShimmerFrameLayout) view.findViewById(R.id.shimmer_view_container);
        contentLayout = (ConstraintLayout) view.findViewById(R.id.constraintlayout);


        // The "city" and "area" arguments are read but not used, so the spinners always start from
        // the server lists.
        address = extras.getString("address");
        citySpinner = view.findViewById(R.id.city);
        extras.getString("city");
        extras.getString("area");
        latitude = extras.getString("lat");
        longitude = extras.getString("lon");
        pinLocationLayout = (LinearLayout) view.findViewById(R.id.pinloc);
        pinIdText = (TextView) view.findViewById(R.id.pinid);
        addressLineOne = (EditText) view.findViewById(R.id.addresslineone);
        homeTab = (TextView) view.findViewById(R.id.home);
        firstNameField = (EditText) view.findViewById(R.id.firstname);
        lastNameField = (EditText) view.findViewById(R.id.lastname);
        addressLineThree = (EditText) view.findViewById(R.id.addresslinethree);
        // Shows the "address" argument. When that text is non-empty, it is also copied into the
        // pin row below.
        addressLineThree.setText(address);
        areaSpinner = view.findViewById(R.id.area);
        defaultBillingBox = (CheckBox) view.findViewById(R.id.dft_for_billing);
        defaultShippingBox = (CheckBox) view.findViewById(R.id.dft_for_shipping);
        phoneField = view.findViewById(R.id.phone);
        otherTab = view.findViewById(R.id.other);
        Toolbar toolBar = view.findViewById(R.id.toolbar);



        sendButton = view.findViewById(R.id.send);
        titleSpinner = (Spinner) view.findViewById(R.id.spinner);
        // Create an ArrayAdapter using the string array and a default spinner layout

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                activity, android.R.layout.simple_spinner_item, titles );

// Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);



        backImage = (AppCompatImageView) view.findViewById(R.id.img_back);

        homeTab  = (TextView) view.findViewById(R.id.home);
        officeTab = (TextView) view.findViewById(R.id.office);

        if (!addressLineThree.getText().toString().isEmpty()){
            pinIdText.setText(addressLineThree.getText().toString());
        }

        // Both the back image and the back text call isAtEdge, so they share the same keyboard
        // hide and back-stack pop.
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAtEdge();
            }
        });
        // Dragging anywhere on the root view hides the keyboard. Returning true consumes every
        // touch that reaches the root view.
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                final int action = ev.getAction();

                if (action == MotionEvent.ACTION_MOVE) {
                    hideKeyboard();
                }
                return true;
            }

        });
        backText = (TextView) view.findViewById(R.id.backtext);
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAtEdge();
            }
        });

        // Keeps phoneCode in step with the picker. The code is taken with its plus sign, for
        // example "+971".
        countryPicker = (com.hbb20.CountryCodePicker) view.findViewById(R.id.ccp);
        countryPicker.setOnCountryChangeListener(new com.hbb20.CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
                phoneCode =
                        countryPicker.getSelectedCountryCodeWithPlus();
            }

        });
        // Sets newLocationOpened, then replaces the content of R.id.frame_container with
        // MapLocationFragment tagged "NewLocationFragment". The transaction is added to the back
        // stack, so going back returns to this form.
        pinLocationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                newLocationOpened = true;

                Fragment fragment = new MapLocationFragment();
                FragmentManager fm = (getFragmentManager());

                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.frame_container,
                        fragment, "NewLocationFragment");

                // The map screen receives empty "PK", "editlat" and "editlon" values.
                Bundle extras = new Bundle();
                extras.putString("PK","");

                extras.putString("editlat", "");
                extras.putString("editlon","");
                AddressFormFragment profileFragment = new AddressFormFragment();
                fragment.setArguments(extras);

                ft.addToBackStack(null);

                ft.commit();

            }
        });

        // Each tab sets addressTag, highlights itself with the green background and white text,
        // and resets the other two tabs to black text on the plain box.
        otherTab .setOnClickListener
                (new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addressTag = "other";
                        otherTab.setBackgroundResource(R.drawable.editboxgreens);
                        otherTab.setTextColor(Color.parseColor("#ffffff"));
                        officeTab.setBackgroundResource(R.drawable.editbox3);
                        officeTab.setTextColor(Color.parseColor("#000000"));
                        homeTab.setBackgroundResource(R.drawable.editbox3);
                        homeTab.setTextColor(Color.parseColor("#000000"));
                    }
                });

        homeTab .setOnClickListener
                (new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addressTag = "home";
                        homeTab.setBackgroundResource(R.drawable.editboxgreens);
                        homeTab.setTextColor(Color.parseColor("#ffffff"));
                        officeTab.setBackgroundResource(R.drawable.editbox3);
                        officeTab.setTextColor(Color.parseColor("#000000"));
                        otherTab.setBackgroundResource(R.drawable.editbox3);
                        otherTab.setTextColor(Color.parseColor("#000000"));
                    }
                });

        officeTab.setOnClickListener
                (new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The office tab sends "work", not "office".
                        addressTag = "work";
                        homeTab.setBackgroundResource(R.drawable.editbox3);
                        officeTab.setBackgroundResource(R.drawable.editboxgreens);
                        officeTab.setTextColor(Color.parseColor("#ffffff"));
                        homeTab.setTextColor(Color.parseColor("#000000"));
                        otherTab.setBackgroundResource(R.drawable.editbox3);
                        otherTab.setTextColor(Color.parseColor("#000000"));
                    }
                });


        // The titles are set before loadCities so the title spinner has entries at once. loadAreas
        // or loadProfile later replace this adapter and select the stored title.
        titleSpinner.setAdapter(adapter);

        // Starts the load chain. The city listener below is attached before any reply can be
        // handled, because the reply's runnable can only run on the UI thread after onCreateView
        // returns.
        loadCities();

        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The position maps straight to cities. Each city change reloads the areas, and
                // that reload also refills the name fields.
                loadAreas(cities.get(position).getPk());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        areaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Because of the blank entry at index 0, position 2 gives areas[1]. Position 0 gives
            // areas[0], so the blank entry also yields the first area's pk. Every call, including
            // the automatic one, adds to areaSelectCount.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The spinner has a blank entry in front of the areas
                areaId = areas.get(position > 0 ? position - 1 : 0).getPk();
                areaSelectCount = areaSelectCount+1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideKeyboard();
                // saveAddress runs only when validateForm returns true. A failed check leaves the
                // field error or the area alert on screen.
                if (validateForm()) {
                        // getCurrentFocus is checked before its window token is used, because it
                        // returns null when nothing has focus.
                        if (activity.getCurrentFocus() != null) {
                            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
                        }
                        saveAddress();

                }
            }
        });

        phoneField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // No implementation needed
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // No implementation needed
            }
        });

        return view;



    }

    /**
     * Handles the toolbar home item by popping the back stack, as isAtEdge does but without hiding
     * the keyboard. Every other item returns false so that other handlers can take it.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        switch(item.getItemId()) {
            case android.R.id.home:

                FragmentManager fm = getFragmentManager();
                if(fm.getBackStackEntryCount() > 0) {
                    Log.i("MainActivity", "popping backstack");
                    fm.popBackStack();
                } else {
                    Log.i("MainActivity", "nothing on backstack, calling super");
                }
                return true;

            default:
                return false;
        }
    }

}
