/*
 * Collects and submits a new delivery address. The form is prefilled from the launching intent
 * (address text, latitude, longitude) and from the stored profile (first name, last name, title).
 * onCreate wires the views and calls loadCities. Binding the city list fires the city listener,
 * which calls loadAreas for that city's pk, and picking an area stores its pk in aid. The send
 * button runs validateForm, then saveAddress. The OkHttp callbacks run on worker threads and pass
 * all view work to the UI thread. Each one ends by hiding the shimmer overlay that loadCities and
 * saveAddress show, and errors appear in a banner that slides away after 2000 ms.
 */
package com.soltelio.choithramsnew;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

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

public class AddNewAddressActivity extends AppCompatActivity {

    /**
     * Choices for the title spinner. In onCreate, the stored TITLE preference is matched against
     * these strings to preselect an entry.
     */
    String[] titles = new String[]{"Mr", "Miss", "Mrs", "Ms", "Dr"};
    Spinner spnTitle;

    private ShimmerFrameLayout shimmerContainer;
    ConstraintLayout constraintLayout;

    Button send;
    TextView homeTV;
    TextView officeTV;
    TextView others;
    EditText addressline1, addressline2;

    /**
     * Set to this in onCreate before any network call starts. The OkHttp callbacks use it to reach
     * runOnUiThread and as the Context for loading animations.
     */
    AddNewAddressActivity selfActivity;

    CheckBox dft_for_billing, dft_for_shipping;
    TextView pinid;
    Spinner area, city;
    String addressText, latitude, longitude;
    CountryCodePicker ccp;

    String[] countries = new String[]{"AE"};
    /**
     * Dialing prefix that saveAddress puts in front of the typed phone digits, for example "+971"
     * plus "501234567" gives "+971501234567". The country picker's change listener replaces it.
     */
    String mSelectedCountryCode = "+971";
    SharedPreferences preferences;

    AppCompatImageView appCompatImageView;
    TextView backText;
    EditText Firstname, Lastname, phone;

    /**
     * Rebuilt on an OkHttp worker thread by each successful city response and then read on the UI
     * thread. Its indexes match city spinner positions one to one, because the city adapter has no
     * placeholder entry.
     */
    List<CityItem> cityList;
    /**
     * Assigned only on the UI thread after a successful area response. Index i here is area
     * spinner position i + 1, because position 0 is the empty placeholder.
     */
    List<AreaItem> areaItems;

    /**
     * Primary key of the chosen area, or empty when none is chosen. validateForm blocks saving
     * while it is empty, and saveAddress sends it as an integer.
     */
    String aid = "";
    /**
     * Address label sent with the address: "home", "work" or "other", set by the three chip
     * listeners. It stays "home" until another chip is tapped.
     */
    String tag = "home";

    /**
     * Banner for error messages. Every path that shows it slides it up and posts a 2000 ms delayed
     * slide-down.
     */
    LinearLayout alertLL;
    TextView alertText;

    /**
     * Hides the soft keyboard, then checks the fields in a fixed order and returns false at the
     * first failure, so only that field shows an error. The area check uses the banner instead of
     * setError because a Spinner has no error text.
     */
    private boolean validateForm() {
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        if (Firstname.getText().toString().isEmpty()) {
            Firstname.setError("Enter First Name");
            return false;
        } else if (Lastname.getText().toString().isEmpty()) {
            Lastname.setError("Enter Last Name");
            return false;
        } else if (phone.getText().toString().isEmpty() || phone.getText().toString().length() < 9) {
            phone.setError("Invalid telephone number.\n Landlines not accepted.");
            return false;
        } else if (addressline1.getText().toString().isEmpty()) {
            addressline1.setError("Enter Line Address 1");
            return false;
        } else if (aid.isEmpty()) {
            // validateForm is called from a click listener, which already runs on the UI thread,
            // so runOnUiThread runs this block at once.
            selfActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Animation fade_in =  AnimationUtils.loadAnimation(AddNewAddressActivity.this.selfActivity, R.anim.slide_up);
                    alertLL.startAnimation(fade_in);
                    alertText.setText("Please select your area from the list ");
                    alertLL.setVisibility(View.VISIBLE);
                    int timer = 2000;
                    // The Handler is created on the UI thread, so the dismiss also runs there. The
                    // visibility check skips the slide-down animation if the banner is already
                    // gone.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(alertLL.getVisibility() == View.VISIBLE) {
                                Animation fade_in =  AnimationUtils.loadAnimation(AddNewAddressActivity.this.selfActivity, R.anim.slide_down);
                                alertLL.startAnimation(fade_in);
                                alertLL.setVisibility(View.GONE);
                            }
                        }
                    }, timer);
                }
            });

            return false;
        } else {
            return true;
        }
    }

    /**
     * Can be called from a worker thread, because the view changes are posted to the UI thread.
     */
    private void hideLoading() {
        selfActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                constraintLayout.setVisibility(View.GONE);
                shimmerContainer.stopShimmer();
            }
        });
    }

    /**
     * Requests the areas of one city and rebuilds the area spinner with a leading placeholder. It
     * never shows the overlay itself, but failure, a non-success status and a parse error all hide
     * it. When the list is bound, the call that shows the overlay (loadCities at startup) is
     * finished.
     */
    public void loadAreas(String cityId) {
        // The interceptor reads TOKEN from these preferences when the request is sent, and uses
        // "0" if the key is missing.
        preferences = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        HttpUrl.Builder authUrlBuilder = HttpUrl.parse(JavaClasses.ApiUrls.AREAS_URL).newBuilder();
        // The city pk becomes a path segment with a trailing slash, for example cityId "12" gives
        // AREAS_URL followed by "12/".
        authUrlBuilder.addPathSegments(cityId+"/");
        HttpUrl url = authUrlBuilder.build();

        // A new client is built on every call, with 30-second connect, read and write timeouts.
        // Its interceptor adds the "Authorization: Token <TOKEN>" header to every request the
        // client sends.
        OkHttpClient.Builder builderOrder = new OkHttpClient.Builder();
        OkHttpClient.Builder orderClient = builderOrder.addInterceptor(chain -> {
            Request original = chain.request();
            Request.Builder requestBuilder = original.newBuilder();
            // Keeps the original method and body, so this request stays a GET.
            requestBuilder.method(original.method(), original.body());
            requestBuilder.header("Authorization", "Token "+preferences.getString("TOKEN","0"));
            return chain.proceed(requestBuilder.build());
        });
        orderClient.connectTimeout(30, TimeUnit.SECONDS);
        OkHttpClient.Builder readClient = orderClient.readTimeout(30, TimeUnit.SECONDS);
        OkHttpClient.Builder writeClient = readClient.writeTimeout(30, TimeUnit.SECONDS);
        OkHttpClient client = writeClient.build();

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");


        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.header("Accept", "application/json");
        builder.header("Content-Type", "application/json");

        Request request = builder.build();
        // enqueue returns at once. Both callbacks run on an OkHttp worker thread, which is why all
        // view changes inside them go through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException failure){
                // String.valueOf turns a null message into the text "null", so the equals check
                // below cannot throw.
                String mMessage = String.valueOf(failure.getMessage());
                selfActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        constraintLayout.setVisibility(View.GONE);
                        shimmerContainer.stopShimmer();
                    }
                });
                Log.w("failure Response", mMessage);
                findViewById(android.R.id.content);
                // One exact host-resolution failure message is replaced by a connection hint. Any
                // other failure text is shown in the banner word for word.
                if (mMessage.equals("Unable to resolve host \"www.store.example\": No address associated with hostname")) {
                    mMessage = "Check your internet connection";
                }
                String finalMessage = mMessage;
                AddNewAddressActivity.this.selfActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation fade_in =  AnimationUtils.loadAnimation(AddNewAddressActivity.this.selfActivity, R.anim.slide_up);
                        alertLL.startAnimation(fade_in);
                        alertText.setText(finalMessage);
                        alertLL.setVisibility(View.VISIBLE);
                        int timer = 2000;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(alertLL.getVisibility() == View.VISIBLE) {
                                    Animation fade_in =  AnimationUtils.loadAnimation(AddNewAddressActivity.this.selfActivity, R.anim.slide_down);
                                    alertLL.startAnimation(fade_in);
                                    alertLL.setVisibility(View.GONE);
                                }
                            }
                        }, timer);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body and can be called only once, so it is read once,
                // before the status check.
                String resp = response.body().string();
                // Only 200 and 201 count as success. Any other status just hides the overlay and
                // shows no message.
                if (response.code() == 200 || response.code() == 201) {
                    try {
                        JSONArray jsonArray = new JSONArray(resp);
                        // The list is built locally and given to areaItems only on the UI thread,
                        // so the area listener, which also runs there, never sees a list that is
                        // half built.
                        List<AreaItem> newAreas = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            AreaItem area = new AreaItem();
                            // getString throws JSONException if an entry lacks name or pk. The
                            // catch below then drops the whole response and leaves the old area
                            // spinner in place.
                            area.setName(obj.getString("name"));
                            area.setPk(obj.getString("pk"));
                            newAreas.add(area);

                        }
                        selfActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                constraintLayout.setVisibility(View.GONE);
                                shimmerContainer.stopShimmer();

                                areaItems = newAreas;
                                // One slot more than the number of areas, for the placeholder. For
                                // example, 3 areas give an array of length 4, with areas[0] = ""
                                // and areas[1..3] the names.
                                String[] areas = new String[areaItems.size()+1];

                                // Leading empty entry acts as the placeholder
                                areas[0] = "";
                                for (int i = 0; i < areaItems.size(); i++) {
                                    areas[i+1] = areaItems.get(i).getName();
                                }
                                ArrayAdapter<String> areaAdapter = new ArrayAdapter<String>(selfActivity, R.layout.spinner_item, areas) {
                                    @Override
                                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                                        View v = super.getDropDownView(position, convertView, parent);
                                        TextView tv = (TextView) v;

                                        // Greys the placeholder row in the dropdown so it looks
                                        // different from the real areas.
                                        int color = position == 0 ? Color.GRAY : Color.BLACK;
                                        tv.setTextColor(color);

                                        return v;
                                    }
                                    // Disable click for items 0
                                    @Override
                                    public boolean isEnabled(int position) {
                                        if (position == 0) {
                                            // Disable the first item from Spinner
                                            // First item will be use for hint
                                            return false;
                                        } else {
                                            return true;
                                        }
                                    }
                                };
                                // The area spinner is rebuilt on every city load, so the choices
                                // always belong to the city selected last.
                                area.setAdapter(areaAdapter);

                            }
                        });
                    } catch (JSONException e) {
                        // A malformed area body is only logged. Hiding the overlay is still
                        // needed, because the success path that would hide it never runs.
                        Log.e("", "error in getting response get request with query string okhttp");
                        hideLoading();
                    }
                } else {


                    AddNewAddressActivity.this.selfActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            constraintLayout.setVisibility(View.GONE);
                            shimmerContainer.stopShimmer();
                        }
                    });
                }
            }


        });
    }

    /**
     * Shows the loading overlay and fills the city spinner. On success with at least one city the
     * overlay is not hidden here: binding the adapter selects position 0, that listener calls
     * loadAreas, and the area response hides it.
     */
    public void loadCities() {
        constraintLayout.setVisibility(View.VISIBLE);
        shimmerContainer.startShimmer();
        preferences = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        // The cities endpoint is used as it stands, with no path segments or query parameters.
        HttpUrl.Builder authUrlBuilder = HttpUrl.parse(JavaClasses.ApiUrls.CITIES_URL).newBuilder();
        HttpUrl url = authUrlBuilder.build();

        OkHttpClient.Builder builderOrder = new OkHttpClient.Builder();
        OkHttpClient.Builder orderClient = builderOrder.addInterceptor(chain -> {
            Request original = chain.request();
            Request.Builder requestBuilder = original.newBuilder();
            requestBuilder.method(original.method(), original.body());
            requestBuilder.header("Authorization", "Token "+preferences.getString("TOKEN","0"));
            return chain.proceed(requestBuilder.build());
        });
        orderClient.connectTimeout(30, TimeUnit.SECONDS);
        OkHttpClient.Builder readClient = orderClient.readTimeout(30, TimeUnit.SECONDS);
        OkHttpClient.Builder writeClient = readClient.writeTimeout(30, TimeUnit.SECONDS);
        OkHttpClient client = writeClient.build();

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");


        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.header("Accept", "application/json");
        builder.header("Content-Type", "application/json");

        Request request = builder.build();
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException failure){
                String mMessage = String.valueOf(failure.getMessage());
                selfActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        constraintLayout.setVisibility(View.GONE);
                        shimmerContainer.stopShimmer();
                    }
                });
                Log.w("failure Response", mMessage);
                findViewById(android.R.id.content);
                if (mMessage.equals("Unable to resolve host \"www.store.example\": No address associated with hostname")) {
                    mMessage = "Check your internet connection";
                }
                String finalMessage = mMessage;
                AddNewAddressActivity.this.selfActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation fade_in =  AnimationUtils.loadAnimation(AddNewAddressActivity.this.selfActivity, R.anim.slide_up);
                        alertLL.startAnimation(fade_in);
                        alertText.setText(finalMessage);
                        alertLL.setVisibility(View.VISIBLE);
                        int timer = 2000;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(alertLL.getVisibility() == View.VISIBLE) {
                                    Animation fade_in =  AnimationUtils.loadAnimation(AddNewAddressActivity.this.selfActivity, R.anim.slide_down);
                                    alertLL.startAnimation(fade_in);
                                    alertLL.setVisibility(View.GONE);
                                }
                            }
                        }, timer);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resp = response.body().string();
                if (response.code() == 200 || response.code() == 201) {

                    try {
                        JSONArray jsonArray = new JSONArray(resp);
                        // Assigned on the worker thread before the UI update is posted. The city
                        // listener, which runs later on the UI thread, indexes this list by
                        // spinner position.
                        cityList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            CityItem b = new CityItem();
                            b.setName(obj.getString("name"));
                            b.setPk(obj.getString("pk"));
                            cityList.add(b);

                        }
                        selfActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // There is no placeholder here, so spinner position i maps
                                // straight to cityList index i. For example, 2 cities give
                                // positions 0 and 1, which map to cityList entries 0 and 1.
                                String[] cities = new String[cityList.size()];

                                for (int i = 0; i < cityList.size(); i++) {
                                    cities[i] = cityList.get(i).getName();
                                }
                                ArrayAdapter<String> cityAdapter = new ArrayAdapter<>(AddNewAddressActivity.this, android.R.layout.simple_spinner_item, cities);
                                cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                                city.setAdapter(cityAdapter);
                                // With no cities, no selection event fires and loadAreas never
                                // runs, so the overlay has to be hidden here.
                                if (cityList.isEmpty()) {
                                    constraintLayout.setVisibility(View.GONE);
                                    shimmerContainer.stopShimmer();
                                }

                            }
                        });
                    } catch (JSONException e) {
                        Log.e("", "error in getting response get request with query string okhttp");
                        hideLoading();
                    }
                } else {
                    // A non-success status hides the overlay without showing any message.
                    hideLoading();
                }
            }


        });
    }

    /**
     * Before normal dispatch, every touch on the screen hides the soft keyboard if any view has
     * focus.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Posts the form as JSON to the addresses endpoint while the overlay is shown. The caller must
     * have passed validateForm first, because aid is parsed as an integer here.
     */
    public void saveAddress() {
        constraintLayout.setVisibility(View.VISIBLE);
        shimmerContainer.startShimmer();
        preferences = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        HttpUrl.Builder authUrlBuilder = HttpUrl.parse(JavaClasses.ApiUrls.ADDRESSES_URL).newBuilder();
        HttpUrl url = authUrlBuilder.build();


        OkHttpClient.Builder builderOrder = new OkHttpClient.Builder();
        OkHttpClient.Builder orderClient = builderOrder.addInterceptor(chain -> {
            Request original = chain.request();
            Request.Builder requestBuilder = original.newBuilder();
            requestBuilder.method(original.method(), original.body());
            requestBuilder.header("Authorization", "Token "+preferences.getString("TOKEN","0"));
            return chain.proceed(requestBuilder.build());
        });
        orderClient.connectTimeout(30, TimeUnit.SECONDS);
        OkHttpClient.Builder readClient = orderClient.readTimeout(30, TimeUnit.SECONDS);
        OkHttpClient.Builder writeClient = readClient.writeTimeout(30, TimeUnit.SECONDS);
        OkHttpClient client = writeClient.build();
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("country", "AE");
            // The two default flags are added only when their boxes are checked. An unchecked box
            // leaves its key out of the body rather than sending false.
            if(dft_for_billing.isChecked())
                jsonBody.put("is_default_for_billing", true);
            if(dft_for_shipping.isChecked())
                jsonBody.put("is_default_for_shipping", true);
            jsonBody.put("title",spnTitle.getSelectedItem().toString());
            jsonBody.put("first_name",Firstname.getText().toString());
            // aid must be a numeric pk string, for example "42" becomes 42. validateForm only
            // makes sure it is not empty.
            jsonBody.put("area",Integer.valueOf( aid));
            jsonBody.put("last_name",Lastname.getText().toString());
            jsonBody.put("line1",addressline1.getText().toString());
            jsonBody.put("line2",addressline2.getText().toString());
            // line3 and line4 carry the area and city names shown in the spinners, while "area"
            // carries the area's pk.
            jsonBody.put("line3",area.getSelectedItem().toString());
            jsonBody.put("line4",city.getSelectedItem().toString());
            // The prefix from the country picker is joined directly to the typed digits, with no
            // separator.
            jsonBody.put("phone_number",mSelectedCountryCode+phone.getText().toString());
            // Latitude and longitude come from the intent extras. If either is null, org.json
            // removes the key, so it is left out of the body.
            jsonBody.put("latitude",latitude);
            jsonBody.put("longitude",longitude);
            jsonBody.put("tag",tag);



        } catch (JSONException e) {
            e.printStackTrace();
        }

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, jsonBody.toString());


        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.post(body);
        builder.header("Accept", "application/json");
        builder.header("Content-Type", "application/json");

        Request request = builder.build();
        // The callbacks run on an OkHttp worker thread, the same as in the loaders.
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException failure){
                String mMessage = String.valueOf(failure.getMessage());
                selfActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        constraintLayout.setVisibility(View.GONE);
                        shimmerContainer.stopShimmer();
                    }
                });
                Log.w("failure Response", mMessage);
                findViewById(android.R.id.content);

                if (mMessage.equals("Unable to resolve host \"www.store.example\": No address associated with hostname")) {
                    mMessage = "Check your internet connection";
                }
                String finalMessage = mMessage;
                selfActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation fade_in =  AnimationUtils.loadAnimation(AddNewAddressActivity.this.selfActivity, R.anim.slide_up);
                        alertLL.startAnimation(fade_in);
                        alertText.setText(finalMessage);
                        alertLL.setVisibility(View.VISIBLE);
                        int timer = 2000;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(alertLL.getVisibility() == View.VISIBLE) {
                                    Animation fade_in =  AnimationUtils.loadAnimation(AddNewAddressActivity.this.selfActivity, R.anim.slide_down);
                                    alertLL.startAnimation(fade_in);
                                    alertLL.setVisibility(View.GONE);
                                }
                            }
                        }, timer);
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resp = response.body().string();
                // On 200 or 201 the overlay is hidden, "1" is stored under "address" synchronously
                // with commit, and this screen is replaced by ViewPager_Activity with a slide
                // transition.
                if (response.code() == 200 || response.code() == 201) {
                    selfActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            constraintLayout.setVisibility(View.GONE);
                            shimmerContainer.stopShimmer();
                            SharedPreferences sp = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("address", "1");
                            editor.commit();
                            Intent intent = new Intent(AddNewAddressActivity.this, ViewPager_Activity.class);
                            finish();
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

                        }
                    });
                } else {
                    AddNewAddressActivity.this.selfActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            constraintLayout.setVisibility(View.GONE);
                            shimmerContainer.stopShimmer();
                        }
                    });
                    findViewById(android.R.id.content);

                    // On an error status the raw body is shown after bracket characters are
                    // removed. For example, {"phone_number":["Invalid"]} is shown as
                    // "phone_number":"Invalid", and the quotes remain.
                    String finalMessage = resp;
                    selfActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Animation fade_in =  AnimationUtils.loadAnimation(AddNewAddressActivity.this.selfActivity, R.anim.slide_up);
                            alertLL.startAnimation(fade_in);
                            // Strip JSON brackets from the server's error body
                            alertText.setText(finalMessage.replaceAll("[\\[\\](){}]",""));
                            alertLL.setVisibility(View.VISIBLE);
                            int timer = 2000;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(alertLL.getVisibility() == View.VISIBLE) {
                                        Animation fade_in =  AnimationUtils.loadAnimation(AddNewAddressActivity.this.selfActivity, R.anim.slide_down);
                                        alertLL.startAnimation(fade_in);
                                        alertLL.setVisibility(View.GONE);
                                    }
                                }
                            }, timer);
                        }
                    });
                }
            }

        });
    }

    /**
     * Both the back arrow and the back text call this. The default back handling runs first, then
     * Login_Activity is started and this activity is finished.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Intent videoListIntent = new Intent(AddNewAddressActivity.this, Login_Activity.class);
        startActivity(videoListIntent);
        finish();
    }

    /**
     * Only registers a country-change listener on the picker, the same one onCreate sets up. It
     * does not change mSelectedCountryCode itself.
     */
    public void onCountryPickerClick(View view) {
        ccp.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
                mSelectedCountryCode = ccp.getSelectedCountryCodeWithPlus();

            }
        });
    }

    /**
     * Expects the launching intent to carry extras, because getExtras is used without a null
     * check. It reads "address", "lat" and "lon" from them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addnewaddress);
        LinearLayout pinloc = (LinearLayout) findViewById(R.id.pinloc);
        Bundle bundle = getIntent().getExtras();
        addressText = bundle.getString("address");
        bundle.getString("city");
        bundle.getString("area");
        latitude = bundle.getString("lat");
        longitude = bundle.getString("lon");
        ccp = (CountryCodePicker) findViewById(R.id.ccp);
        ccp.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
                mSelectedCountryCode = ccp.getSelectedCountryCodeWithPlus();

            }
        });
        alertLL = findViewById(R.id.alert);
        alertText =findViewById(R.id.alertsub);
        shimmerContainer = findViewById(R.id.shimmer_view_container);
        constraintLayout = findViewById(R.id.constraintlayout);
        addressline1 = findViewById(R.id.addresslineone);
        pinid = findViewById(R.id.pinid);
        selfActivity = this;

        spnTitle= findViewById(R.id.spinner);
        Firstname=findViewById(R.id.firstname);
        Lastname=findViewById(R.id.lastname);

        addressline2 = findViewById(R.id.addresslinetwo);
        EditText addressline3 = findViewById(R.id.addresslinethree);
        // The address text from the intent prefills the second address line and, if it is not
        // empty, the pin label below.
        addressline2.setText(addressText);

        area = findViewById(R.id.area);
        city = findViewById(R.id.city);
        dft_for_billing = findViewById(R.id.dft_for_billing);
        dft_for_shipping = findViewById(R.id.dft_for_shipping);
        this.phone = findViewById(R.id.phone);
        Toolbar tb = findViewById(R.id.toolbar);
        this.homeTV = (TextView) findViewById(R.id.home);
        this.officeTV = (TextView) findViewById(R.id.office);
        this.others = (TextView) findViewById(R.id.other);
        send = (Button) findViewById(R.id.send);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>
                (this, android.R.layout.simple_spinner_item, titles);
        adapter.setDropDownViewResource
                (android.R.layout.simple_spinner_dropdown_item);

        // The profile names and title come from the shared preferences file, and each defaults to
        // an empty string.
        preferences = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        String first=preferences.getString("FIRST_NAME", "");
        String last=preferences.getString("LAST_NAME", "");
        Firstname.setText(first);
        Lastname.setText(last);
        String title=preferences.getString("TITLE", "");

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, titles);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spnTitle.setAdapter(arrayAdapter);
        // getString here defaults to "" rather than null, so this branch always runs. getPosition
        // returns -1 for a title that is not in titles, such as "".
        if (title != null) {
            int position = arrayAdapter.getPosition(title);
            spnTitle.setSelection(position);
        }

        if (!addressline2.getText().toString().isEmpty()) {
            pinid.setText(addressline2.getText().toString());
        }

        // Each chip sets tag and highlights itself in green with white text. It resets the other
        // two chips to the plain style, so only one chip is ever highlighted.
        this.others.setOnClickListener(new View.OnClickListener() {
            @Override
            //Here, we are changing the color on click.
            public void onClick(View v) {
                tag = "other";
                others.setBackgroundResource(R.drawable.editboxgreens);
                others.setTextColor(Color.parseColor("#ffffff"));
                officeTV.setBackgroundResource(R.drawable.editbox3);
                officeTV.setTextColor(Color.parseColor("#000000"));
                homeTV.setBackgroundResource(R.drawable.editbox3);
                homeTV.setTextColor(Color.parseColor("#000000"));

            }
        });
        this.homeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            //Here, we are changing the color on click.
            public void onClick(View v) {
                tag = "home";
                homeTV.setBackgroundResource(R.drawable.editboxgreens);
                homeTV.setTextColor(Color.parseColor("#ffffff"));
                officeTV.setBackgroundResource(R.drawable.editbox3);
                officeTV.setTextColor(Color.parseColor("#000000"));
                others.setBackgroundResource(R.drawable.editbox3);
                others.setTextColor(Color.parseColor("#000000"));
            }
        });
        // The office chip sends the tag "work".
        this.officeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            //Here, we are changing the color on click.
            public void onClick(View v) {
                tag = "work";
                homeTV.setBackgroundResource(R.drawable.editbox3);
                officeTV.setBackgroundResource(R.drawable.editboxgreens);
                officeTV.setTextColor(Color.parseColor("#ffffff"));
                homeTV.setTextColor(Color.parseColor("#000000"));
                others.setBackgroundResource(R.drawable.editbox3);
                others.setTextColor(Color.parseColor("#000000"));
            }
        });
        backText = findViewById(R.id.backtext);
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        appCompatImageView = findViewById(R.id.img_back);
        appCompatImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // Called before the city and area listeners are attached. This still works because the
        // response's UI update is posted to the main thread and can run only after onCreate
        // returns.
        loadCities();
        ArrayAdapter<String> aa = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, countries);
        aa.setDropDownViewResource
                (android.R.layout.simple_spinner_dropdown_item);


        city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions match cityList indexes directly. Each time the city changes, the areas
                // for the new city are requested.
                String cid = cityList.get(i).getPk();
                loadAreas(cid);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        area.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // The bound area adapter starts with an empty placeholder, so positions are
            // decremented to index areaItems. Positions 1 and 2 map to indexes 0 and 1, and the
            // placeholder clears aid.
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Spinner position is shifted by the leading placeholder entry
                if(i != 0){
                    i--;
                    aid = areaItems.get(i).getPk();
                } else {
                    aid = "";
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // Saving happens only when validateForm returns true. Otherwise the failing field's error
        // or the area banner is already showing.
        this.send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (validateForm()) {
                    saveAddress();
                }
            }
        });


        // All three callbacks are empty, so typing in the phone field has no side effects beyond
        // the normal field behavior.
        this.phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });




    }
}
