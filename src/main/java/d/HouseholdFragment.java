/*
 * Shows a form for adding a delivery address and sends it to the server. The form is prefilled
 * from the fragment arguments (address text, latitude, longitude). On creation it loads the city
 * list. Filling the city spinner selects the first city, which loads that city's areas. Each area
 * load then fills the name and title fields, either from cached preferences or by fetching the
 * profile. When the user taps send, validateInput gates submitAddress, which POSTs the form as
 * JSON and pops the back stack on a 2xx reply. The request callbacks run on OkHttp threads and
 * share state through fields: cities and areas back the spinner listeners, and areaId, countryCode
 * and addressTag feed the POST body. contentLayout with its shimmer is shown when a load starts
 * and hidden by whichever callback finishes.
 */
package d;

import JavaClasses.ApiUrls;
import JavaClasses.ScrollEdgeCheck;

import android.content.Context;
import android.content.Intent;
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

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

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
 * Implements ScrollEdgeCheck through isAtEdge, which the back button and the back text in this
 * layout also call directly.
 */
public class HouseholdFragment extends Fragment implements ScrollEdgeCheck {
    @Override
    public boolean isAtEdge() {
        // Hides the keyboard first, then pops at most one back stack entry; the else branch only
        // logs, and both branches return true.
        hideKeyboard();
        final FragmentManager manager = getFragmentManager();

        if( manager.getBackStackEntryCount() > 0 ) {
            Log.i( "MainActivity", "popping backstack" );
            manager.popBackStack();
        } else {
            Log.i( "MainActivity", "nothing on backstack, calling super" );
        }

        return true;
    }
    AppCompatImageView backButton;
    ConstraintLayout contentLayout;
    private ShimmerFrameLayout shimmerView;

    EditText addressLine1Input;
    EditText addressLine2Input;
    ViewPager_Activity activity;
    EditText firstNameInput;
    EditText lastNameInput;
    EditText phoneInput;
    Spinner titleSpinner;
    Spinner citySpinner;
    Button sendButton;
    Spinner areaSpinner;
    TextView pinText;
    TextView backText;
    /**
     * Taken from the "lat" and "lon" arguments in onCreateView and posted unchanged by
     * submitAddress; if an argument is absent the value is null and JSONObject.put drops that key
     * from the body.
     */
    String latitude;
    String longitude;
    TextView homeTab;
    TextView workTab;
    TextView otherTab;
    CheckBox defaultBillingCheck;
    CheckBox defaultShippingCheck;
    SharedPreferences prefs;
    /**
     * Taken from the "address" argument; it prefills the second address line and, when non-empty,
     * the pin text.
     */
    String addressText;
    /**
     * Rebuilt by loadCities on a background thread; the city spinner listener indexes it by
     * spinner position, so its order must match the spinner items one to one.
     */
    List<CityItem> cities;
    /**
     * Replaced on every loadAreas call. The area spinner has an extra blank entry at position 0,
     * so spinner position p maps to areas[p - 1].
     */
    List<AreaItem> areas;
    CountryCodePicker countryCodePicker;
    /**
     * Holds the pk of the chosen area, starting empty. submitAddress parses it with
     * Integer.valueOf, so it must hold a numeric pk before sending.
     */
    String areaId = "";
    /**
     * Counts every onItemSelected event from the area spinner over the fragment's life, including
     * events after an area list reload; validateInput refuses to send while the count is exactly
     * 1.
     */
    int areaSelectionCount = 0;
    /**
     * Prefixed to the typed phone digits in submitAddress; it is replaced only when the country
     * picker reports a change.
     */
    String countryCode = "+971";
    /**
     * Set to "home", "work" or "other" by the three tab listeners and sent as the "tag" field.
     */
    String addressTag = "home";



    void hideKeyboard() {

        // Needs activity to be set, so it works only after onCreateView has run.
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        View view = activity.getCurrentFocus();
        // With no focused view there is no window token to use, so nothing is hidden.
        if (view != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Replaces the picker's change listener with one identical to the listener set in
     * onCreateView; countryCode changes only on a later country selection, not on this call.
     */
    public void onCountryPickerClick(View view) {

        countryCodePicker.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {

                countryCode = countryCodePicker.getSelectedCountryCodeWithPlus();
            }
        });


    }


    /**
     * GETs the areas of one city and fills the area spinner. Each call builds its own OkHttpClient
     * with an auth interceptor and 30-second timeouts. After the spinner is filled, it fills the
     * name fields and title spinner, either from preferences or through loadProfile.
     */
    public void loadAreas(String cityId) {

        // Re-read here so that the interceptor, which reads prefs when the request is sent, sees
        // the current token.
        prefs = activity.getSharedPreferences(
                "MyPrefsFile", Context.MODE_PRIVATE);
        final String url = ApiUrls.areasUrl;
        HttpUrl.Builder addressBuilder =
                HttpUrl.parse(url).newBuilder();
        // addPathSegments splits on "/", so the trailing slash adds an empty last segment: a
        // cityId of "12" gives the areas URL followed by "12/".
        addressBuilder.addPathSegments(cityId + "/");
        HttpUrl url_login = addressBuilder.build();


        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Runs once per request on OkHttp's thread; it rebuilds the request with the same method
        // and body and sets Authorization to "Token " plus the stored token, or "Token 0" when no
        // TOKEN is stored.
        builder.addInterceptor(chain -> {
            Request original = chain.request();

            // Request customization: add request headers
            Request.Builder requestBuilder = original.newBuilder();
            requestBuilder.method(original.method(), original.body());
            requestBuilder.header("Authorization", "Token " + prefs.getString("TOKEN", "0"));

            Request request = requestBuilder.build();
            return chain.proceed(request);
        });

        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);


        OkHttpClient client = builder.build();


        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        Request.Builder requestBuilder = new Request.Builder();

        requestBuilder.url(url_login);
        requestBuilder.header("Accept", "application/json");
        requestBuilder.header("Content-Type", "application/json");


        Request request = requestBuilder.build();
        // enqueue returns at once; both callbacks run on an OkHttp worker thread, which is why
        // every view change below goes through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is copied to a string before the status is
                // checked.
                final String myResponse = response.body().string();
                int responseCode = response.code();


                // Only 200 and 201 are parsed; any other status changes nothing on screen.
                if (responseCode == 200 || responseCode == 201) {
                    JSONArray array = null;
                    try {


                        // Expects a top-level JSON array of objects, each with string "name" and
                        // "pk". A missing key throws inside the loop, leaving areas with only the
                        // items before it and the spinner unchanged.
                        array = new JSONArray(myResponse);

                        areas = new ArrayList<>();


                        for (int i = 0; i < array.length(); i++) {

                            JSONObject object = array.getJSONObject(i);

                            AreaItem item = new AreaItem();

                            item.setName(object.getString("name"));
                            item.setPk(object.getString("pk"));


                            areas.add(item);
                        }
                        activity.runOnUiThread(new Runnable() {
                            public void run() {


                                // One slot longer than areas: index 0 is a blank entry and area i
                                // goes to i + 1, so three areas give ["", a0, a1, a2].
                                String[] items = new String[areas.size() + 1];

                                items[0] = "";
                                for (int i = 0; i < areas.size(); i++) {
                                    items[i + 1] = areas.get(i).getName();
                                }


                                ArrayAdapter myAdap = new ArrayAdapter<String>(activity, R.layout.spinner_item, items) {
                                    @Override
                                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                                        View mView = super.getDropDownView(position, convertView, parent);
                                        TextView mTextView = (TextView) mView;
                                        if (position == 0) {
                                            mTextView.setTextColor(Color.GRAY);

                                        } else {
                                            mTextView.setTextColor(Color.BLACK);
                                        }
                                        return mView;
                                    }

                                    @Override
                                    public boolean isEnabled(int position) {

                                        if (position == 0) {
                                            return false;
                                        } else {
                                            return true;
                                        }
                                    }
                                };


                                // This plain adapter is the one given to the spinner, so the blank
                                // entry at position 0 is shown and selectable like the others.
                                ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, items);

                                // setting the ArrayAdapter containing the area list

                                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                                // Setting an adapter lets the spinner select its first item on its
                                // own; that event reaches the area listener and adds to
                                // areaSelectionCount, matching the note in validateInput.
                                areaSpinner.setAdapter(adapter);
                                // Preference lookups default to "0", so "0" means no cached first
                                // name. This check runs after every area load, so each city change
                                // either refills the names from the cache or fetches the profile
                                // again.
                                if (prefs.getString("FIRST_NAME", "0").equals("0")) {
                                    loadProfile();
                                } else {
                                    firstNameInput.setText(prefs.getString("FIRST_NAME", "0"));
                                    lastNameInput.setText(prefs.getString("LAST_NAME", "0"));

                                    // This code already runs on the UI thread, so runOnUiThread
                                    // executes the block at once; it removes the loading cover
                                    // that loadCities showed.
                                    activity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            contentLayout.setVisibility(View.GONE);
                                            shimmerView.stopShimmer();
                                        }
                                    });
                                    String text = prefs.getString("TITLE", "0");
                                    // Builds a fresh title adapter on each area load, replacing
                                    // the one set in onCreateView, then selects the cached title
                                    // by matching text.
                                    ArrayAdapter<String> titleAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, titles);

                                    titleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    titleSpinner.setAdapter(titleAdapter);
                                    if (text != null) {
                                        int spinnerPosition = titleAdapter.getPosition(text);
                                        titleSpinner.setSelection(spinnerPosition);
                                    }
                                }
                            }
                        });


                    } catch (JSONException e1) {
                        // Parse errors are only logged; the loading cover stays as it was.
                        Log.e("", "error in getting response get request with query string okhttp");
                    }


                }

            }

            @Override
            public void onFailure(final Call call, IOException e) {
                // String.valueOf turns a null message into the text "null", so the equals check
                // below cannot throw.
                String msg = String.valueOf(e.getMessage());

                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        contentLayout.setVisibility(View.GONE);
                        shimmerView.stopShimmer();
                    }
                });
                Log.w("failure Response", msg);

                View parentLayout = activity.findViewById(android.R.id.content);
                String alertMsg;
                // Only this exact host-resolution text is swapped for the friendlier message; any
                // other wording is shown as received.
                if (msg.equals("Unable to resolve host \"www.shop.example\": No address associated with hostname")) {
                    alertMsg = "Check your internet connection";
                } else {
                    alertMsg = msg;
                }
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Animation slide_up = AnimationUtils.loadAnimation(activity,
                                R.anim.slide_up);


                        // alertLayout and alertSubText are static views on ViewPager_Activity,
                        // shared by every alert this fragment raises.
                        ViewPager_Activity.alertLayout.startAnimation(slide_up);
                        ViewPager_Activity.alertSubText.setText(alertMsg);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        // Created inside the UI-thread runnable, so the Handler posts back to the
                        // main thread 2000 ms later.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                //if the alert is still showing
                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation slide_down = AnimationUtils.loadAnimation(activity,
                                            R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(slide_down);
                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                }
                            }


                        }, 2000);
                    }
                });
            }
        });
    }


    /**
     * Shows the loading cover, GETs the city list with the same client setup as loadAreas, and
     * fills the city spinner. Filling the spinner selects the first city, which starts loadAreas
     * and its prefill chain; that chain is what removes the cover in the normal path.
     */
    public void loadCities() {

        contentLayout.setVisibility(View.VISIBLE);
        shimmerView.startShimmer();


        // Re-read so the interceptor below picks up the current token at send time.
        prefs = activity.getSharedPreferences(
                "MyPrefsFile", Context.MODE_PRIVATE);
        final String url = ApiUrls.citiesUrl;
        HttpUrl.Builder addressBuilder =
                HttpUrl.parse(url).newBuilder();
        HttpUrl url_login = addressBuilder.build();


        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(chain -> {
            Request original = chain.request();

            // Request customization: add request headers
            Request.Builder requestBuilder = original.newBuilder();
            requestBuilder.method(original.method(), original.body());
            requestBuilder.header("Authorization", "Token " + prefs.getString("TOKEN", "0"));

            Request request = requestBuilder.build();
            return chain.proceed(request);
        });

        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);


        OkHttpClient client = builder.build();


        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        Request.Builder requestBuilder = new Request.Builder();

        requestBuilder.url(url_login);
        requestBuilder.header("Accept", "application/json");
        requestBuilder.header("Content-Type", "application/json");


        Request request = requestBuilder.build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String myResponse = response.body().string();
                int responseCode = response.code();

                // A status other than 200 or 201 leaves the loading cover showing, since only the
                // failure path and the later chain hide it.
                if (responseCode == 200 || responseCode == 201) {
                    JSONArray array = null;
                    try {


                        // Same shape as the area reply: an array of objects with string "name" and
                        // "pk"; a missing key stops the loop and leaves the spinner unchanged.
                        array = new JSONArray(myResponse);

                        cities = new ArrayList<>();

                        for (int i = 0; i < array.length(); i++) {

                            JSONObject object = array.getJSONObject(i);

                            CityItem item = new CityItem();

                            item.setName(object.getString("name"));
                            item.setPk(object.getString("pk"));


                            cities.add(item);
                        }
                        activity.runOnUiThread(new Runnable() {
                            public void run() {


                                // No placeholder here, so spinner position i is cities[i]; the
                                // city listener depends on this one-to-one mapping.
                                String[] items = new String[cities.size()];


                                for (int i = 0; i < cities.size(); i++) {
                                    items[i] = cities.get(i).getName();
                                }
                                ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, items);

                                // setting the ArrayAdapter containing the city list

                                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                                // Setting the adapter makes the spinner select position 0, which
                                // reaches the city listener and loads areas for cities[0].
                                citySpinner.setAdapter(adapter);


                            }
                        });

                    } catch (JSONException e1) {
                        Log.e("", "error in getting response get request with query string okhttp");
                    }


                }

            }

            @Override
            public void onFailure(final Call call, IOException e) {
                String msg = String.valueOf(e.getMessage());

                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        contentLayout.setVisibility(View.GONE);
                        shimmerView.stopShimmer();
                    }
                });
                Log.w("failure Response", msg);

                View parentLayout = activity.findViewById(android.R.id.content);
                String alertMsg;
                if (msg.equals("Unable to resolve host \"www.shop.example\": No address associated with hostname")) {
                    alertMsg = "Check your internet connection";
                } else {
                    alertMsg = msg;
                }
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Animation slide_up = AnimationUtils.loadAnimation(activity,
                                R.anim.slide_up);


                        ViewPager_Activity.alertLayout.startAnimation(slide_up);
                        ViewPager_Activity.alertSubText.setText(alertMsg);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                //if the alert is still showing
                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation slide_down = AnimationUtils.loadAnimation(activity,
                                            R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(slide_down);
                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                }
                            }


                        }, 2000);
                    }
                });
            }
        });
    }

    /**
     * GETs the user profile and caches first_name, last_name and title in preferences. Later area
     * loads then read these from the cache instead of calling this method. It fills the name
     * fields and the title spinner, then removes the loading cover.
     */
    public void loadProfile() {
        prefs = activity.getSharedPreferences(
                "MyPrefsFile", Context.MODE_PRIVATE);
        final String url = ApiUrls.profileUrl;
        HttpUrl.Builder addressBuilder =
                HttpUrl.parse(url).newBuilder();
        HttpUrl url_login = addressBuilder.build();


        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(chain -> {
            Request original = chain.request();

            // Request customization: add request headers
            Request.Builder requestBuilder = original.newBuilder();
            requestBuilder.method(original.method(), original.body());
            requestBuilder.header("Authorization", "Token " + prefs.getString("TOKEN", "0"));

            Request request = requestBuilder.build();
            return chain.proceed(request);
        });

        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);


        OkHttpClient client = builder.build();


        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        Request.Builder requestBuilder = new Request.Builder();

        requestBuilder.url(url_login);
        requestBuilder.header("Accept", "application/json");
        requestBuilder.header("Content-Type", "application/json");


        Request request = requestBuilder.build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String myResponse = response.body().string();
                int responseCode = response.code();


                if (responseCode == 200 || responseCode == 201) {
                    JSONObject profile = null;
                    try {


                        // Expects one JSON object; the three keys are read later on the UI thread,
                        // where a missing key throws and is caught by the inner handler.
                        profile = new JSONObject(myResponse);

                        final JSONObject finalProfile = profile;
                        activity.runOnUiThread(new Runnable() {
                            public void run() {

                                try {
                                    SharedPreferences sharedPreferences = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor prf_editor = sharedPreferences.edit();

                                    // These are the keys loadAreas checks; once FIRST_NAME holds a
                                    // real value, this request is not made again.
                                    prf_editor.putString("FIRST_NAME", finalProfile.getString("first_name"));
                                    prf_editor.putString("LAST_NAME", finalProfile.getString("last_name"));
                                    prf_editor.putString("TITLE", finalProfile.getString("title"));
                                    prf_editor.apply();
                                    prf_editor.commit();

                                    firstNameInput.setText(finalProfile.getString("first_name"));
                                    lastNameInput.setText(finalProfile.getString("last_name"));
                                    String title = finalProfile.getString("title");
                                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, titles);

                                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                                    titleSpinner.setAdapter(adapter);
                                    if (title != null) {
                                        // The title must match an entry of titles exactly,
                                        // including case, for getPosition to find it.
                                        int spinnerPosition = adapter.getPosition(title);
                                        titleSpinner.setSelection(spinnerPosition);
                                    }
                                    // Reached only when all three keys were present; on a
                                    // JSONException the cover remains visible.
                                    contentLayout.setVisibility(View.GONE);
                                    shimmerView.stopShimmer();
                                } catch (JSONException e1) {
                                    Log.e("", "error in getting response get request with query string okhttp");
                                }
                            }
                        });

                    } catch (JSONException e1) {
                        Log.e("", "error in getting response get request with query string okhttp");
                    }


                }

            }

            @Override
            public void onFailure(final Call call, IOException e) {
                String msg = String.valueOf(e.getMessage());

                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        contentLayout.setVisibility(View.GONE);
                        shimmerView.stopShimmer();
                    }
                });
                // Same failure path as in loadAreas: the cover is removed and the alert shows the
                // mapped message for two seconds.
                Log.w("failure Response", msg);

                View parentLayout = activity.findViewById(android.R.id.content);
                String alertMsg;
                if (msg.equals("Unable to resolve host \"www.shop.example\": No address associated with hostname")) {
                    alertMsg = "Check your internet connection";
                } else {
                    alertMsg = msg;
                }
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Animation slide_up = AnimationUtils.loadAnimation(activity,
                                R.anim.slide_up);


                        ViewPager_Activity.alertLayout.startAnimation(slide_up);
                        ViewPager_Activity.alertSubText.setText(alertMsg);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                //if the alert is still showing
                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation slide_down = AnimationUtils.loadAnimation(activity,
                                            R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(slide_down);
                                    ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                }
                            }


                        }, 2000);
                    }
                });
            }
        });
    }


    /**
     * Checks the fields in order and stops at the first failure. A field failure marks that field
     * with setError and returns false; the area check shows the shared alert instead. The second
     * address line is not checked.
     */
    private boolean validateInput() {
        if (firstNameInput.getText().toString().isEmpty()) {
            firstNameInput.setError("Enter First Name");
            return false;
        }

        if (lastNameInput.getText().toString().isEmpty()) {
            lastNameInput.setError("Enter Last Name");
            return false;
        }


        // Only the length of the raw text is checked, so "50123456" (8 characters) fails and any 9
        // characters pass, digits or not.
        if (phoneInput.getText().toString().isEmpty() || phoneInput.getText().toString().length() < 9) {
            phoneInput.setError("Invalid telephone number.\n Landlines not accepted.");
            return false;
        }


        if (addressLine1Input.getText().toString().isEmpty()) {
            addressLine1Input.setError("Enter Line Address 1");
            return false;
        }

        // the first selection event comes from the spinner itself, not from the user
        if (areaSelectionCount == 1) {
            View parentLayout = activity.findViewById(android.R.id.content);
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Animation slide_up = AnimationUtils.loadAnimation(activity,
                            R.anim.slide_up);


                    ViewPager_Activity.alertLayout.startAnimation(slide_up);
                    ViewPager_Activity.alertSubText.setText("Please select your area from the list");
                    ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            //if the alert is still showing
                            if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                Animation slide_down = AnimationUtils.loadAnimation(activity,
                                        R.anim.slide_down);
                                ViewPager_Activity.alertLayout.startAnimation(slide_down);
                                ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                            }
                        }


                    }, 2000);
                }
            });


            // No field is marked here; the sliding alert is the only feedback.
            return false;

        }


        return true;
    }

    /**
     * The fixed list behind all three title adapters; a title from the server or from preferences
     * is selected only if it matches one of these strings exactly.
     */
    String[] titles = {"Mr", "Miss", "Mrs", "Ms", "Dr"};

    /**
     * Shows the loading cover and POSTs the form as JSON to the address endpoint. On a 2xx reply
     * it reads the "errors" array, may reset ONCE_A_DAY, and then pops the back stack. Any other
     * status shows the body text as an alert and leaves the user on the form.
     */
    public void submitAddress() {
        contentLayout.setVisibility(View.VISIBLE);
        shimmerView.startShimmer();

        prefs = activity.getSharedPreferences(
                "MyPrefsFile", Context.MODE_PRIVATE);
        final String url = ApiUrls.addressUrl;
        HttpUrl.Builder addressBuilder =
                HttpUrl.parse(url).newBuilder();
        HttpUrl user = addressBuilder.build();


        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(chain -> {
            Request original = chain.request();

            // Request customization: add request headers
            Request.Builder requestBuilder = original.newBuilder();
            requestBuilder.method(original.method(), original.body());
            requestBuilder.header("Authorization", "Token " + prefs.getString("TOKEN", "0"));

            Request request = requestBuilder.build();
            return chain.proceed(request);
        });

        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);


        OkHttpClient client = builder.build();


        JSONObject postData = new JSONObject();
        try {
            // The country code is fixed to "AE" whatever countryCode holds; countryCode only
            // prefixes the phone number.
            postData.put("country", "AE");
            boolean checkedBilling = defaultBillingCheck.isChecked();
            postData.put("is_default_for_billing", false);
            boolean checkedShipping = defaultShippingCheck.isChecked();
            postData.put("is_default_for_shipping", false);
            // Needs each of the three spinners to have a selected item; getSelectedItem returns
            // null on an empty spinner and toString would then throw.
            postData.put("title", titleSpinner.getSelectedItem().toString());
            postData.put("first_name", firstNameInput.getText().toString());
            // Integer.valueOf throws NumberFormatException, not JSONException, so a blank or
            // non-numeric areaId is not caught by the handler below.
            postData.put("area", Integer.valueOf(areaId));
            postData.put("last_name", lastNameInput.getText().toString());
            postData.put("line1", addressLine1Input.getText().toString());
            postData.put("line2", addressLine2Input.getText().toString());
            // The displayed area and city names go into line3 and line4, alongside the numeric
            // area pk.
            postData.put("line3", areaSpinner.getSelectedItem().toString());
            postData.put("line4", citySpinner.getSelectedItem().toString());
            // Joins the dialing code and the typed digits: "+971" and "501234567" give
            // "+971501234567".
            postData.put("phone_number", countryCode + phoneInput.getText().toString());
            postData.put("latitude", latitude);
            postData.put("longitude", longitude);
            postData.put("tag", addressTag);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        RequestBody body = RequestBody.create(JSON, postData.toString());


        Request.Builder requestBuilder = new Request.Builder();

        requestBuilder.url(user);
        requestBuilder.post(body);
        requestBuilder.header("Accept", "application/json");
        requestBuilder.header("Content-Type", "application/json");

        Request request = requestBuilder.build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String myResponse = response.body().string();
                int responseCode = response.code();


                // A 2xx reply must be an object with an "errors" array; if the key is missing, the
                // exception is only logged, the cover stays and no navigation happens.
                if (responseCode == 200 || responseCode == 201) {
                    JSONArray jsonArray = null;
                    try {

                        JSONObject jsonObject = new JSONObject(myResponse);

                        jsonArray = jsonObject.getJSONArray("errors");

                        final JSONArray finalJsonArray = jsonArray;

                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                contentLayout.setVisibility(View.GONE);
                                shimmerView.stopShimmer();

                                // isNull(0) is true for an empty array or a null first entry, so
                                // ONCE_A_DAY is reset to 0 only when the first error is non-null.
                                if (!finalJsonArray.isNull(0)) {
                                    SharedPreferences sharedPreferences = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor prf_editor = sharedPreferences.edit();
                                    prf_editor.putLong("ONCE_A_DAY", 0);
                                    prf_editor.apply();
                                    prf_editor.commit();
                                }

                                // Runs after either branch above, so every parsed 2xx reply leaves
                                // this form by popping one back stack entry.
                                final FragmentManager manager = getFragmentManager();

                                if (manager.getBackStackEntryCount() > 0) {
                                    Log.i("MainActivity", "popping backstack");
                                    manager.popBackStack();
                                } else {
                                    Log.i("MainActivity", "nothing on backstack, calling super");
                                }
                            }
                        });

                    } catch (JSONException e1) {
                        Log.e("", "error in getting response get request with query string okhttp");
                    }


                } else {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            contentLayout.setVisibility(View.GONE);
                            shimmerView.stopShimmer();
                        }
                    });
                    View parentLayout = activity.findViewById(android.R.id.content);
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            Animation slide_up = AnimationUtils.loadAnimation(activity,
                                    R.anim.slide_up);


                            ViewPager_Activity.alertLayout.startAnimation(slide_up);
                            // Strips brackets, braces and parentheses but keeps quotes and colons:
                            // {"line1":["This field is required."]} becomes "line1":"This field is
                            // required.".
                            String r = myResponse.replaceAll("[\\[\\](){}]", "");
                            ViewPager_Activity.alertSubText.setText(r);

                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    //if the alert is still showing
                                    if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                        Animation slide_down = AnimationUtils.loadAnimation(activity,
                                                R.anim.slide_down);
                                        ViewPager_Activity.alertLayout.startAnimation(slide_down);
                                        ViewPager_Activity.alertLayout.setVisibility(View.GONE);
                                    }
                                }


                            }, 2000);
                        }
                    });

                }

            }

            @Override
            public void onFailure(final Call call, IOException e) {
                // Same failure path as the loaders: the cover is removed and the alert shows the
                // mapped message for two seconds.
                String msg = String.valueOf(e.getMessage());

                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        contentLayout.setVisibility(View.GONE);
                        shimmerView.stopShimmer();
                    }
                });
                Log.w("failure Response", msg);

                View parentLayout = activity.findViewById(android.R.id.content);
                String alertMsg;
                if (msg.equals("Unable to resolve host \"www.shop.example\": No address associated with hostname")) {
                    alertMsg = "Check your internet connection";
                } else {
                    alertMsg = msg;
                }
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Animation slide_up = AnimationUtils.loadAnimation(activity,
                                R.anim.slide_up);


                        ViewPager_Activity.alertLayout.startAnimation(slide_up);
                        ViewPager_Activity.alertSubText.setText(alertMsg);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                //if the alert is still showing
                                if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
                                    Animation slide_down = AnimationUtils.loadAnimation(activity,
                                            R.anim.slide_down);
                                    ViewPager_Activity.alertLayout.startAnimation(slide_down);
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

        // setHasOptionsMenu lets this fragment receive onOptionsItemSelected, where the home item
        // is handled.
        getActivity().invalidateOptionsMenu();
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Adds no items of its own; only the superclass behaviour runs.
        super.onCreateOptionsMenu(menu, inflater);
    }



    /**
     * Inflates the form and looks up its views, copies the argument values into fields, and wires
     * the listeners. It starts loadCities before the spinner listeners are attached.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent and not attached; the fragment framework attaches the returned
        // view itself.
        View view = this.getActivity().getLayoutInflater().inflate(
                R.layout.activity_addnewaddress, null, false);


        // Every other method reads this field, so none of them can run before onCreateView.
        activity = (ViewPager_Activity) this.getActivity();


        Intent intent = activity.getIntent();

        Bundle args = getArguments();

        LinearLayout mLinearLayout =
                (LinearLayout) view.findViewById(R.id.pinloc);
        shimmerView = (ShimmerFrameLayout) view.findViewById(R.id.shimmer_view_container);
        contentLayout = (ConstraintLayout) view.findViewById(R.id.constraintlayout);
        // getArguments must return a bundle; the fragment reads the "address", "lat" and "lon"
        // strings from it.
        addressText = args.getString("address");
        String cityText = args.getString("city");
        String areaText = args.getString("area");
        latitude = args.getString("lat");
        longitude = args.getString("lon");

        pinText = (TextView) view.findViewById(R.id.pinid);


        addressLine1Input = (EditText) view.findViewById(R.id.addresslineone);

        homeTab = (TextView) view.findViewById(R.id.home);
        firstNameInput = (EditText) view.findViewById(R.id.firstname);

        lastNameInput = (EditText) view.findViewById(R.id.lastname);
        addressLine2Input = (EditText) view.findViewById(R.id.addresslinetwo);

        addressLine2Input.setText(addressText);
        areaSpinner = (Spinner) view.findViewById(R.id.area);
        citySpinner = (Spinner) view.findViewById(R.id.city);

        defaultBillingCheck = (CheckBox) view.findViewById(R.id.dft_for_billing);
        defaultShippingCheck = (CheckBox) view.findViewById(R.id.dft_for_shipping);
        phoneInput = (EditText) view.findViewById(R.id.phone);
        otherTab = (TextView) view.findViewById(R.id.other);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);


        sendButton = (Button) view.findViewById(R.id.send);

        titleSpinner = (Spinner) view.findViewById(R.id.spinner);


        // Created now and attached at the end of setup; loadAreas and loadProfile replace it later
        // with an adapter that has the stored title selected.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.activity, android.R.layout.simple_spinner_item, titles);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        backButton = (AppCompatImageView) view.findViewById(R.id.img_back);

        homeTab = (TextView) view.findViewById(R.id.home);
        workTab = (TextView) view.findViewById(R.id.office);

        if (!addressLine2Input.getText().toString().isEmpty()) {
            pinText.setText(addressLine2Input.getText().toString());
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAtEdge();
            }
        });


        // Hides the keyboard on drags over the root view. Returning true consumes every touch that
        // reaches the root, so touches on empty space go no further.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int act = event.getAction();
                if (act == MotionEvent.ACTION_MOVE) {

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

        countryCodePicker = view.findViewById(R.id.ccp);

        // Keeps countryCode in step with the picker; the "+" is included, as submitAddress
        // expects.
        countryCodePicker.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {

                countryCode = countryCodePicker.getSelectedCountryCodeWithPlus();
            }
        });


        // Each tab sets addressTag and gives itself the green background with white text, while
        // the other two return to the plain box with black text; this keeps exactly one tab
        // highlighted.
        otherTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                addressTag = "other";
                otherTab.setBackgroundResource(R.drawable.editboxgreens);
                otherTab.setTextColor(Color.parseColor("#ffffff"));
                workTab.setBackgroundResource(R.drawable.editbox3);
                workTab.setTextColor(Color.parseColor("#000000"));
                homeTab.setBackgroundResource(R.drawable.editbox3);
                homeTab.setTextColor(Color.parseColor("#000000"));

            }
        });
        homeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addressTag = "home";
                homeTab.setBackgroundResource(R.drawable.editboxgreens);
                homeTab.setTextColor(Color.parseColor("#ffffff"));
                workTab.setBackgroundResource(R.drawable.editbox3);
                workTab.setTextColor(Color.parseColor("#000000"));
                otherTab.setBackgroundResource(R.drawable.editbox3);
                otherTab.setTextColor(Color.parseColor("#000000"));

            }
        });
        workTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addressTag = "work";
                homeTab.setBackgroundResource(R.drawable.editbox3);
                workTab.setBackgroundResource(R.drawable.editboxgreens);
                workTab.setTextColor(Color.parseColor("#ffffff"));
                homeTab.setTextColor(Color.parseColor("#000000"));
                otherTab.setBackgroundResource(R.drawable.editbox3);
                otherTab.setTextColor(Color.parseColor("#000000"));

            }
        });
        titleSpinner.setAdapter(adapter);

        // The reply is posted to the UI thread and runs only after onCreateView returns, so both
        // spinner listeners below are attached before the city adapter triggers a selection.
        loadCities();


        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                // The position indexes cities directly; each city change starts a new area request
                // and a new prefill pass.
                loadAreas(cities.get(position).getPk());

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });


        areaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Worked mapping: position 0 (blank) and position 1 both give areas[0].pk, and
            // position 3 gives areas[2].pk, so areaId is set even for the blank entry.
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // the spinner's first entry is an empty placeholder before the areas
                areaId = areas.get(position > 0 ? position - 1 : 0).getPk();
                // Adds one for every event, including the automatic one each time a new area
                // adapter is set.
                areaSelectionCount++;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });


        // Hides the keyboard, validates, hides it once more through the focused view, then starts
        // submitAddress; a failed check returns without sending.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                if (validateInput()) {


                    if (activity.getCurrentFocus() != null) {

                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
                    }
                    submitAddress();


                }


            }
        });

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        return view;
    }

    /**
     * Only the toolbar home item is handled, by popping one back stack entry; returning false for
     * anything else lets other handlers process it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final FragmentManager manager = getFragmentManager();

        switch (item.getItemId()) {
            case android.R.id.home:
                if( manager.getBackStackEntryCount() > 0 ) {
                    Log.i( "MainActivity", "popping backstack" );
                    manager.popBackStack();
                } else {
                    Log.i( "MainActivity", "nothing on backstack, calling super" );
                }
                return true;

            default:
                return false;
        }
    }


}
