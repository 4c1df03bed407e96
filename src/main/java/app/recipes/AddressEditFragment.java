/*
 * Shows and edits one saved delivery address, identified by the "PK" argument, and sends the
 * user's changes back to the server. onCreateView wires the views, then loadAddress fetches the
 * record and fills the form. It then calls loadCities, whose city-spinner selection triggers
 * loadAreas, which preselects the saved area. The check button runs validateForm and then
 * saveAddress (a PUT), and the delete text runs deleteAddress (a DELETE); both leave the screen by
 * popping the fragment back stack. The static coordinates, savedAddressLineTwo, the static
 * EditTexts and pendingAreaSelection are shared with the map screen opened from the pin row, and
 * the back, delete and save paths reset the coordinates to "0.0". OkHttp delivers replies on
 * background threads, and the code posts view changes to the UI thread with runOnUiThread.
 */
package app.recipes;

import JavaClasses.ApiUrls;
import JavaClasses.ScrollEdgeCheck;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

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
import com.hbb20.CountryCodePicker;

import models.AreaItem;
import models.CityItem;
import models.Address;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class AddressEditFragment extends Fragment implements ScrollEdgeCheck {
    /**
     * The title spinner offers exactly these five strings. loadAddress finds the saved title with
     * ArrayAdapter.getPosition, which is an exact, case-sensitive string match against this array,
     * so a title sent by the server must be spelled the same way to be preselected.
     */
    String[] titles = {"Mr", "Miss", "Mrs", "Ms", "Dr"};
    TextView deleteText, backText;
    Spinner titleSpinner, areaSpinner, citySpinner;
    Button checkoutButton;
    /**
     * These are static, so they outlive this fragment's view and are visible to other classes.
     * "0.0" for latitude and longitude means that no pin is set. loadAddress only copies the
     * server's coordinates while a value still equals "0.0", so coordinates set before the reload
     * are kept. The back, delete and save paths write "0.0" back so that the next opening starts
     * from the server's values again.
     */
    public static String savedAddressLineTwo,latitude = "0.0", longitude = "0.0";
    /**
     * Static references to the form fields. Each run of onCreateView reassigns them, so they
     * always point at the views of the most recently created instance of this fragment.
     */
    public static EditText addressLineOneField, addressLineTwoField, phoneField, notesField, firstNameField, lastNameField;
    CheckBox defaultForShippingBox, defaultForBillingBox;
    ImageView backButton;
    ViewPager_Activity activity;
    Toolbar toolbar;
    ConstraintLayout contentLayout;
    private ShimmerFrameLayout shimmerContainer;
    TextView pinIdText;
    CountryCodePicker countryCodePicker;
    /**
     * Names taken from the loaded record. loadCities and loadAreas use them to preselect spinner
     * entries by display name. With the initial empty strings, no entry matches.
     */
    String areaName = "", cityName = "";
    List<Address> savedAddresses;
    /**
     * The dialling prefix that saveAddress puts in front of the phone field's digits. It starts as
     * "+971" and is replaced with the picker's code, including the plus sign, each time the
     * country-change listener fires.
     */
    String phoneCode = "+971";
    TextView homeTag, officeTag, otherTag;
    SharedPreferences prefs;
    LinearLayout pinLocationLayout;
    /**
     * Set to true just before the map screen is opened from the pin row. The area spinner's
     * listener consumes it on the next selection event and clears it, so it affects exactly one
     * event.
     */
    public static boolean pendingAreaSelection;
    /**
     * Both lists are rebuilt wholesale by loadCities and loadAreas, and the spinner adapters are
     * built from them in the same order. A spinner position therefore indexes straight into the
     * matching list, and each adapter must be replaced together with its list.
     */
    List<CityItem> cityList;
    List<AreaItem> areaList;
    String selectedAreaName;


    /**
     * The area listener writes both values from the area spinner's position. selectedCityIndex is
     * the position that the cancel and map-return branches put the area spinner back on.
     */
    int selectedAreaIndex, selectedCityIndex;
    /**
     * Stays false until the first silent area selection for the default address. While it is true,
     * the next area selection on that address opens the confirmation sheet instead of being
     * applied immediately.
     */
    boolean awaitingAreaConfirm = false;

    /**
     * addressPk comes from the "PK" argument and is used as a path segment in the GET, PUT and
     * DELETE URLs, and in comparisons with AddressFragment.defaultAddressPk. selectedAreaPk must
     * hold a numeric pk before saveAddress runs, because that method parses it with
     * Integer.valueOf.
     */
    String addressPk = "", selectedAreaPk = "";
    /**
     * Holds "home", "work" or "other" once a chip is tapped or a record is loaded, and is sent as
     * the "tag" field on save. Until then it is the empty string.
     */
    String addressTag = "";

    /**
     * Builds the form and attaches every listener before starting the first load. The area and
     * city listeners must already be in place when loadCities and loadAreas later set the
     * selections programmatically, so that the cascade from city to area runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with a null parent, so layout parameters on the XML root are not applied
        // against any container. The view is attached by the fragment framework when it is
        // returned.
        View view = getActivity().getLayoutInflater().inflate(R.layout.edit_address_fragment, null, false);
        shimmerContainer = view.findViewById(R.id.shimmer_view_container);
        contentLayout = view.findViewById(R.id.constraintlayout);

        // The host activity must be a ViewPager_Activity, or this cast throws ClassCastException.
        // Almost every later path uses this reference for threads, system services and the shared
        // alert banner.
        activity = (ViewPager_Activity) getActivity();
        addressLineOneField = view.findViewById(R.id.addresslineone);
        firstNameField = view.findViewById(R.id.firstname);
        notesField = view.findViewById(R.id.notes);
        lastNameField = view.findViewById(R.id.lastname);
        addressLineTwoField = view.findViewById(R.id.addresslinetwo);
        areaSpinner = view.findViewById(R.id.area);
        citySpinner = view.findViewById(R.id.city);
        defaultForBillingBox = view.findViewById(R.id.dft_for_billing);
        defaultForShippingBox = view.findViewById(R.id.dft_for_shipping);
        phoneField = view.findViewById(R.id.phone);
        backButton = view.findViewById(R.id.img_back);
        homeTag = view.findViewById(R.id.home);
        officeTag = view.findViewById(R.id.office);
        otherTag = view.findViewById(R.id.other);
        toolbar = view.findViewById(R.id.toolbar);
        checkoutButton = view.findViewById(R.id.txt_checkout);
        titleSpinner = view.findViewById(R.id.spinner);
        deleteText = view.findViewById(R.id.delete);
        pinLocationLayout = view.findViewById(R.id.pinloc);
        // This adapter is only attached to the title spinner after the listeners are wired.
        // loadAddress later replaces it with a new adapter so that it can select the saved title.
        ArrayAdapter<String> titleArrayAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, titles);
        titleArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        pinIdText = view.findViewById(R.id.pinid);

        // Callers must supply a "PK" string argument. Bundle.getString returns null for a missing
        // key, and later calls such as addressPk.equals would then throw.
        addressPk = getArguments().getString("PK");
        // Dragging a finger across the fragment's background hides the soft keyboard. The listener
        // consumes every touch that reaches the root, so nothing behind this view receives it.
        view.setOnTouchListener(new View.OnTouchListener(){
            public boolean onTouch(View view, MotionEvent event) {
                if(event.getAction()== MotionEvent.ACTION_MOVE) {
                    hideKeyboard();
                }
                // Return true to mark the touch event as handled
                return true;
            }
        });
        // Opens the map screen to pick a pin. pendingAreaSelection is set first, so the first area
        // selection after the return keeps the remembered area. The current static coordinates are
        // passed as "editlat" and "editlon", and "PK" is empty.
        pinLocationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingAreaSelection = true;
                Fragment mFragment = null;
                FragmentTransaction mFragmentTransaction = getFragmentManager().beginTransaction();
                mFragment = new MapLocationFragment();
                mFragmentTransaction.replace(R.id.frame_container, mFragment, "NewLocationFragment");
                //Add parameters if you want to pass parameters to next page
                Bundle args = new Bundle();
                args.putString("PK", "");
                args.putString("editlat", latitude);
                args.putString("editlon", longitude);
                mFragment.setArguments(args);
                // Adding the transaction to the back stack lets Back return here. The view is
                // rebuilt on return, so onCreateView runs again and reloads the record, while the
                // static coordinates keep any new pin.
                mFragmentTransaction.addToBackStack(null);
                mFragmentTransaction.commit();
                awaitingAreaConfirm = false;
            }
        });
        // Each of the three chips writes its tag value and gives itself the green background and
        // white text, and gives the other two the plain background and black text. loadAddress
        // repeats the same styling, so any change to the look must be made in both places.
        otherTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addressTag = "other";
                otherTag.setBackgroundResource(R.drawable.editboxgreens);
                otherTag.setTextColor(Color.parseColor("#ffffff"));
                officeTag.setBackgroundResource(R.drawable.editbox3);
                officeTag.setTextColor(Color.parseColor("#000000"));
                homeTag.setBackgroundResource(R.drawable.editbox3);
                homeTag.setTextColor(Color.parseColor("#000000"));
            }
        });
        homeTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addressTag = "home";
                homeTag.setBackgroundResource(R.drawable.editboxgreens);
                homeTag.setTextColor(Color.parseColor("#ffffff"));
                officeTag.setBackgroundResource(R.drawable.editbox3);
                officeTag.setTextColor(Color.parseColor("#000000"));
                otherTag.setBackgroundResource(R.drawable.editbox3);
                otherTag.setTextColor(Color.parseColor("#000000"));
            }
        });
        officeTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The office chip stores "work", the value that loadAddress checks for when it
                // restores the tag.
                addressTag = "work";
                homeTag.setBackgroundResource(R.drawable.editbox3);
                officeTag.setBackgroundResource(R.drawable.editboxgreens);
                officeTag.setTextColor(Color.parseColor("#ffffff"));
                homeTag.setTextColor(Color.parseColor("#000000"));
                otherTag.setBackgroundResource(R.drawable.editbox3);
                otherTag.setTextColor(Color.parseColor("#000000"));
            }
        });
        countryCodePicker = view.findViewById(R.id.ccp);
        // Keeps phoneCode in step with the picker, so the prefix read by saveAddress matches the
        // flag shown next to the phone field.
        countryCodePicker.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
                phoneCode = countryCodePicker.getSelectedCountryCodeWithPlus();
            }
        });
        backText = view.findViewById(R.id.backtext);
        // Leaving through this text clears the shared coordinates and saved line two before
        // popping. Without the reset, the next opening would keep a stale pin, because loadAddress
        // only takes server coordinates while the values are "0.0".
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                latitude = "0.0";
                longitude = "0.0";
                savedAddressLineTwo = "";
                FragmentManager fm = getFragmentManager();
                // Nothing beyond logging happens when getBackStackEntryCount() reports zero.
                if (fm.getBackStackEntryCount() > 0) {
                    Log.i("ViewPager_Activity", "popping backstack");
                    fm.popBackStack();
                } else {
                    Log.i("ViewPager_Activity", "nothing on backstack, calling super");
                }
            }
        });
        titleSpinner.setAdapter(titleArrayAdapter);
        // Loading starts only when isNetworkAvailable reports a connection. loadAddress enqueues
        // its request, so network errors arrive in its onFailure callback rather than in this
        // catch block.
        if (isNetworkAvailable()) {
            try {
                loadAddress(addressPk);
            } catch (IOException e) {
                Log.e("", "error in getting response get request with query string okhttp");
            }
        } else {
            //no internet
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The shared banner slides in with slide_up and shows the message. After 2000
                    // ms it slides out, but only if it is still visible, so the exit animation
                    // does not replay when something else has already hidden it. The other banner
                    // blocks in this file follow the same pattern.
                    Animation slide_down = AnimationUtils.loadAnimation(activity,
                            R.anim.slide_up);
                    ViewPager_Activity.alertLayout.startAnimation(slide_down);
                    ViewPager_Activity.alertSubText.setText("No internet connection");
                    ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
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
        // Every city selection fetches that city's areas. This includes the selection that
        // loadCities sets programmatically, which is how the chain from loadAddress reaches
        // loadAreas.
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (isNetworkAvailable()) {
                    try {
                        // The position indexes cityList because the city adapter was built from
                        // cityList in the same order. The city's pk, not its name, is passed on.
                        loadAreas(cityList.get(position).getPk());
                    } catch (IOException e) {
                        Log.e("", "error in getting response get request with query string okhttp");
                    }
                } else {
                    //no internet
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Animation slide_down = AnimationUtils.loadAnimation(activity,
                                    R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(slide_down);
                            ViewPager_Activity.alertSubText.setText("No internet connection");
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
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
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Area selections arrive from three sources: the user, the preselection made in loadAreas,
        // and the return from the map screen. The branches below tell these apart through
        // pendingAreaSelection and awaitingAreaConfirm, and through whether addressPk equals
        // AddressFragment.defaultAddressPk.
        areaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Map-return branch: the spinner is put back on selectedCityIndex, and the stored
                // pk and name are read from that index rather than from the position just
                // reported. Because the flag is cleared here, any further selection event raised
                // by setSelection goes to one of the later branches.
                if (pendingAreaSelection) {
                    //coming back from map with a new area item selected
                    //set the position to always be the item that was selected
                    areaSpinner.setSelection(selectedCityIndex);
                    pendingAreaSelection = false;

                    selectedAreaPk = areaList.get(selectedCityIndex).getPk();
                    selectedAreaName = areaList.get(selectedCityIndex).getName();

                } else if (addressPk.equals(AddressFragment.defaultAddressPk)) {

                    // Default-address branch with the prompt armed. The newly shown area does not
                    // take effect until Proceed, so selectedAreaPk keeps the earlier area's pk
                    // while the spinner already shows the new one.
                    if (awaitingAreaConfirm) {

                        if (addressPk.equals(AddressFragment.defaultAddressPk)) {

                            // The sheet cannot be dismissed by tapping outside it or by pressing
                            // Back, so the user has to choose Cancel or Proceed.
                            final BottomSheetDialog dialog = new BottomSheetDialog(activity);
                            dialog.setContentView(R.layout.changeaddressdailog);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setCancelable(false);

                            TextView cancelbtn = dialog.findViewById(R.id.cancel);
                            TextView proceedbtn = dialog.findViewById(R.id.proceed);
                            TextView subtxt = dialog.findViewById(R.id.sub);

                            // Html.fromHtml is applied to plain text here, so the text is shown as
                            // written.
                            subtxt.setText(Html.fromHtml("When changing your delivery address you may be changing the Greenleaf store that will deliver your items. Some items may be removed as a result."));

                            cancelbtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                    // Cancel keeps selectedAreaPk at its earlier value and puts
                                    // the spinner back on it. Because awaitingAreaConfirm is now
                                    // false, that selection event takes the silent branch and
                                    // arms the prompt again.
                                    awaitingAreaConfirm = false;
                                    areaSpinner.setSelection(selectedCityIndex);
                                }
                            });

                            // Proceed applies the chosen position only when a network is reported.
                            // When it is not, the banner is shown, selectedAreaPk keeps the old pk
                            // and awaitingAreaConfirm stays true, so the next selection prompts
                            // again.
                            proceedbtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                    if (isNetworkAvailable()) {
                                        selectedAreaPk = areaList.get(position).getPk();
                                        awaitingAreaConfirm = false;

                                        selectedCityIndex = position;
                                    } else {
                                        //no internet
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Animation slide_down = AnimationUtils.loadAnimation(activity,
                                                        R.anim.slide_up);
                                                ViewPager_Activity.alertLayout.startAnimation(slide_down);
                                                ViewPager_Activity.alertSubText.setText("No internet connection");
                                                ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                                                Handler handler = new Handler();
                                                handler.postDelayed(new Runnable() {
                                                    public void run() {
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
                            });

                            dialog.show();
                        }
                    } else {
                        // Silent branch for the default address. It records the selection and arms
                        // the prompt. For example, on opening, the preselection made by loadAreas
                        // lands here, and a later change by the user opens the sheet.
                        selectedAreaPk = areaList.get(position).getPk();
                        selectedAreaIndex = position;
                        selectedAreaName = areaList.get(position).getName();
                        awaitingAreaConfirm = true;
                        selectedCityIndex = position;
                    }

                } else {
                    // Branch for addresses that are not the default: every selection is recorded
                    // straight away, with no confirmation.
                    selectedAreaPk = areaList.get(position).getPk();
                    selectedAreaIndex = position;
                    selectedAreaName = areaList.get(position).getName();
                    selectedCityIndex = position;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Clears the shared coordinates and line two before deleting, so the map screen and the
        // next opening of this screen start without a pin even if the request later fails.
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                latitude = "0.0";
                longitude = "0.0";
                savedAddressLineTwo = "";
                if (isNetworkAvailable()) {
                    try {
                        deleteAddress();
                    } catch (IOException e) {
                        Log.e("", "error in getting response get request with query string okhttp");
                    }
                } else {
                    //no internet
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Animation slide_down = AnimationUtils.loadAnimation(activity,
                                    R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(slide_down);
                            ViewPager_Activity.alertSubText.setText("No internet connection");
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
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
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                hideKeyboard();
                latitude = "0.0";
                longitude = "0.0";
                savedAddressLineTwo = "";
                FragmentManager fm = getFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    Log.i("MainActivity", "popping backstack");
                    fm.popBackStack();
                } else {
                    Log.i("MainActivity", "nothing on backstack, calling super");
                }
            }
        });

        // Saving is gated in this order: validation first, then the connectivity check, then
        // saveAddress. The keyboard is hidden twice: once through hideKeyboard and again here once
        // the form is valid.
        checkoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                hideKeyboard();

                if (validateForm()) {

                    if (activity.getCurrentFocus() != null) {
                        InputMethodManager inputMethodManager1 = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                        inputMethodManager1.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
                    }

                    if (isNetworkAvailable()) {
                        try {
                            saveAddress();
                        } catch (IOException e) {
                            Log.e("", "error in getting response get request with query string okhttp");
                        }
                    } else {
                        //no internet
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Animation slide_down = AnimationUtils.loadAnimation(activity,
                                        R.anim.slide_up);
                                ViewPager_Activity.alertLayout.startAnimation(slide_down);
                                ViewPager_Activity.alertSubText.setText("No internet connection");
                                ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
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
            }
        });
        // Makes the toolbar the activity's action bar. Together with setHasOptionsMenu in
        // onCreate, this lets its items reach onOptionsItemSelected in this fragment.
        activity.setSupportActionBar(toolbar);


        phoneField.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });
        return view;
    }


    /**
     * Checks the fields in order and stops at the first failure, setting an error only on that
     * field. The last name is checked for emptiness but the area is not checked, and validation
     * passes once the first name, last name, phone and line one are acceptable.
     */
    private boolean validateForm() {
        if (firstNameField.getText().toString().isEmpty()) {
            firstNameField.setError("Enter First Name");
            return false;
        } else if (lastNameField.getText().toString().isEmpty()) {
            lastNameField.setError("Enter Last Name");
            return false;
        } else if (phoneField.getText().toString().isEmpty() || (phoneField.getText().toString().length() < 9)) {
            phoneField.setError("Invalid telephone number.\n Landlines not accepted.");
            return false;
        } else if (addressLineOneField.getText().toString().isEmpty()) {
            addressLineOneField.setError("Enter Line Address 1");
            return false;
        }
        return true;
    }


    /**
     * First step of the load chain. It shows the loading layout with the shimmer running. That
     * layout is hidden again by loadAreas's reply or by any failure callback.
     */
    public void loadAddress(String addressPK) throws IOException {
        contentLayout.setVisibility(View.VISIBLE);
        shimmerContainer.startShimmer();
        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        // HttpUrl.parse returns null for a malformed base URL, and the following newBuilder call
        // would then throw. addPathSegments splits on "/", so a pk of "42" gives the base URL plus
        // "42/", ending in a trailing slash.
        HttpUrl url = HttpUrl.parse(ApiUrls.WEB_ADDRESS).newBuilder().addPathSegments(addressPK +"/").build();
        final OkHttpClient client = new OkHttpClient();
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // Reads the token from preferences each time a request is sent and adds "Authorization:
        // Token <token>", using "0" when no token is stored. The request is rebuilt with its
        // original method and body.
        clientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request originalRequest = chain.request();
                Request.Builder builder = originalRequest.newBuilder();
                builder.method(originalRequest.method(), originalRequest.body());
                builder.header("Authorization", "Token " + prefs.getString("TOKEN", "0"));
                Request newRequest = builder.build();
                return chain.proceed(newRequest);
            }
        });
        // The connect, read and write timeouts are 30 seconds each. When one expires, the call
        // ends in onFailure with the timeout exception's message.
        clientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        clientBuilder.readTimeout(30, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(30, TimeUnit.SECONDS);
        OkHttpClient client1 = clientBuilder.build();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.header("Accept", "application/json");
        requestBuilder.header("Content-Type", "application/json");

        Request request = requestBuilder.build();
        // enqueue returns immediately and OkHttp calls the callback on a worker thread, so each
        // view change below is posted with runOnUiThread.
        client1.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // String.valueOf turns a null exception message into "null", so the equals check
                // below cannot throw.
                String responseString = String.valueOf(e.getMessage());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        contentLayout.setVisibility(View.GONE);
                        shimmerContainer.stopShimmer();
                    }
                });
                Log.w("failure Response", responseString);
                View parentLayout = activity.findViewById(android.R.id.content);
                // Exactly one host-resolution error text is replaced with a friendlier line. Any
                // other failure text is shown to the user as it is.
                if (responseString.equals("Unable to resolve host \"www.greenleaf.example\": No address associated with hostname")) {
                    responseString = "Check your internet connection";
                }
                String finalResponseString = responseString;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation slide_down = AnimationUtils.loadAnimation(activity,
                                R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(slide_down);
                        ViewPager_Activity.alertSubText.setText(finalResponseString);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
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

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // body().string() reads and closes the body, so it can only be called once per
                // response.
                String responseString = response.body().string();

                // Only 200 and 201 are parsed. Any other status leaves the form unchanged and is
                // handled as a failure with a general message.
                if (response.code() == 200 || response.code() == 201) {
                    try {
                        // Every getString or getJSONObject call throws JSONException if its key is
                        // missing. In that case the record is dropped, the error is logged and the
                        // form is left unfilled.
                        JSONObject jsonObject1 = new JSONObject(responseString);
                        savedAddresses = new ArrayList<>();
                        for (int i=0; i<1; i++){
                            Address savedAddress = new Address();
                            savedAddress.setPk(jsonObject1.getString("pk"));
                            savedAddress.setCountry(jsonObject1.getString("country"));
                            savedAddress.setArea(jsonObject1.getJSONObject("area").getString("name"));
                            cityName = jsonObject1.getJSONObject("area").getJSONObject("city").getString("name");
                            areaName = jsonObject1.getJSONObject("area").getString("name");
                            savedAddress.setCity(jsonObject1.getJSONObject("area").getJSONObject("city").getString("name"));
                            savedAddress.setDefaultForBilling(jsonObject1.getString("is_default_for_billing"));
                            savedAddress.setDefaultForShipping(jsonObject1.getString("is_default_for_shipping"));
                            savedAddress.setTitle(jsonObject1.getString("title"));
                            savedAddress.setFirstName(jsonObject1.getString("first_name"));
                            savedAddress.setLastName(jsonObject1.getString("last_name"));
                            savedAddress.setLine1(jsonObject1.getString("line1"));
                            savedAddress.setLine2(jsonObject1.getString("line2"));
                            savedAddress.setLine3(jsonObject1.getString("line3"));
                            savedAddress.setLine4(jsonObject1.getString("line4"));
                            savedAddress.setPhoneNumber(jsonObject1.getString("phone_number"));
                            savedAddress.setNotes(jsonObject1.getString("notes"));

                            // For a JSON null, org.json's getString returns the text "null". That
                            // case is stored as "0", which the UI block then turns into "0.0".
                            if(jsonObject1.getString("latitude").equals("null")){
                                savedAddress.setLatitude("0");
                            }else {
                                savedAddress.setLatitude(jsonObject1.getString("latitude"));
                            }
                            if(jsonObject1.getString("longitude").equals("null")){
                                savedAddress.setLongitude("0");
                            }else {
                                savedAddress.setLongitude(jsonObject1.getString("longitude"));
                            }
                            savedAddress.setTag(jsonObject1.getString("tag"));
                            savedAddresses.add(savedAddress);

                            // When the server marks this record as the default, it replaces the
                            // billing or shipping address held by SplashActivity.sharedInstance.
                            if (jsonObject1.getString("is_default_for_billing").equals("true")){
                                SplashActivity.sharedInstance.clearBillingAddress();
                                SplashActivity.sharedInstance.addBillingAddress(savedAddress);

                            }
                            if (jsonObject1.getString("is_default_for_shipping").equals("true")){
                                SplashActivity.sharedInstance.clearShippingAddress();
                                SplashActivity.sharedInstance.addShippingAddress(savedAddress);

                            }
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Server coordinates are used only while the static value is still
                                // "0.0". For example, if the static latitude is "0.0" and the
                                // server sends "25.1", the latitude becomes "25.1". If the static
                                // latitude is already "25.2" from another screen, it stays "25.2".
                                if (latitude.equals("0.0")){
                                    if (savedAddresses.get(0).getLatitude().equals("0")){
                                        latitude = "0.0";
                                    }else {
                                        latitude = savedAddresses.get(0).getLatitude();
                                    }

                                }
                                if (longitude.equals("0.0")){
                                    if (savedAddresses.get(0).getLongitude().equals("0")){
                                        longitude = "0.0";
                                    }else {
                                        longitude = savedAddresses.get(0).getLongitude();
                                    }

                                }
                                addressLineOneField.setText(savedAddresses.get(0).getLine1());
                                firstNameField.setText(savedAddresses.get(0).getFirstName());
                                lastNameField.setText(savedAddresses.get(0).getLastName());
                                // When line two is empty, the server's value is used and
                                // remembered in savedAddressLineTwo. Otherwise the field is
                                // overwritten with savedAddressLineTwo, so the remembered text
                                // takes precedence over what is typed.
                                if (addressLineTwoField.getText().toString().equals("")) {
                                    addressLineTwoField.setText(savedAddresses.get(0).getLine2());
                                    savedAddressLineTwo = savedAddresses.get(0).getLine2();
                                } else {
                                    addressLineTwoField.setText(savedAddressLineTwo);
                                }
                                // The pin label shows line two only when that is non-empty.
                                // Otherwise it keeps its layout text.
                                if (!addressLineTwoField.getText().toString().isEmpty()) {
                                    pinIdText.setText(addressLineTwoField.getText().toString());
                                }
                                // Only the exact string "true" checks a box. Any other value,
                                // including "null", clears it.
                                if (savedAddresses.get(0).getDefaultForBilling().equals("true")) {
                                    defaultForBillingBox.setChecked(true);
                                } else {
                                    defaultForBillingBox.setChecked(false);
                                }
                                if (savedAddresses.get(0).getDefaultForShipping().equals("true")) {
                                    defaultForShippingBox.setChecked(true);
                                } else {
                                    defaultForShippingBox.setChecked(false);
                                }

                                // Any tag other than "home" or "work", including null text or an
                                // empty string, is treated as "other".
                                if (savedAddresses.get(0).getTag().equals("home")) {
                                    addressTag = "home";
                                    homeTag.setBackgroundResource(R.drawable.editboxgreens);
                                    homeTag.setTextColor(Color.parseColor("#ffffff"));
                                    officeTag.setBackgroundResource(R.drawable.editbox3);
                                    officeTag.setTextColor(Color.parseColor("#000000"));
                                    otherTag.setBackgroundResource(R.drawable.editbox3);
                                    otherTag.setTextColor(Color.parseColor("#000000"));
                                } else if (savedAddresses.get(0).getTag().equals("work")) {
                                    addressTag = "work";
                                    homeTag.setBackgroundResource(R.drawable.editbox3);
                                    officeTag.setBackgroundResource(R.drawable.editboxgreens);
                                    officeTag.setTextColor(Color.parseColor("#ffffff"));
                                    homeTag.setTextColor(Color.parseColor("#000000"));
                                    otherTag.setBackgroundResource(R.drawable.editbox3);
                                    otherTag.setTextColor(Color.parseColor("#000000"));
                                } else {
                                    addressTag = "other";
                                    otherTag.setBackgroundResource(R.drawable.editboxgreens);
                                    otherTag.setTextColor(Color.parseColor("#ffffff"));
                                    officeTag.setBackgroundResource(R.drawable.editbox3);
                                    officeTag.setTextColor(Color.parseColor("#000000"));
                                    homeTag.setBackgroundResource(R.drawable.editbox3);
                                    homeTag.setTextColor(Color.parseColor("#000000"));
                                }
                                // libphonenumber splits the stored number into a country code and
                                // a national number. The region argument only matters for numbers
                                // stored without a leading "+". If parsing fails, the error is
                                // printed and the phone field keeps its current text.
                                String phonenum = savedAddresses.get(0).getPhoneNumber();
                                PhoneNumberUtil phoneUtil = PhoneNumberUtil.createInstance(activity);
                                try {
                                    Phonenumber.PhoneNumber numberProto = phoneUtil.parse(phonenum, "CH");
                                    // The national number is a long, so leading zeros are dropped.
                                    // For example, "+971501234567" puts "501234567" in the field
                                    // and sets the picker to code 971.
                                    phoneField.setText(numberProto.getNationalNumber() + "");
                                    countryCodePicker.setCountryForPhoneCode(numberProto.getCountryCode());
                                } catch (NumberParseException e) {
                                    System.err.println("NumberParseException was thrown: " + e.toString());
                                }

                                notesField.setText(savedAddresses.get(0).getNotes());
                                String mtitle = savedAddresses.get(0).getTitle();

                                // A fresh adapter is attached so that the saved title can be found
                                // by string with getPosition and then selected.
                                ArrayAdapter<String> titleArrayAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, titles);
                                titleArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                titleSpinner.setAdapter(titleArrayAdapter);
                                if (mtitle != null) {
                                    int spinnerPosition = titleArrayAdapter.getPosition(mtitle);
                                    titleSpinner.setSelection(spinnerPosition);
                                }

                                // loadCities is started only after cityName has been set in the
                                // worker thread above, so the city spinner can preselect the saved
                                // city by name.
                                try {
                                    loadCities();
                                }catch (IOException e){
                                    Log.e("", "error in getting response get request with query string okhttp");
                                }
                            }
                        });
                    } catch (JSONException e) {
                        Log.e("", "error in getting response get request with query string okhttp");
                    }
                } else {
                    // Any status other than 200 or 201 is passed to the same onFailure path. That
                    // hides the loading layout and shows "Something went wrong!" in the banner.
                    onFailure(call, new IOException("Something went wrong!"));
                }
            }
        });
    }

    /**
     * Fetches the complete city list. Its request setup, interceptor and failure handling are the
     * same as in loadAddress.
     */
    public void loadCities() throws IOException {
        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        HttpUrl url = HttpUrl.parse(ApiUrls.CITY).newBuilder().build();
        final OkHttpClient client = new OkHttpClient();
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request originalRequest = chain.request();
                Request.Builder builder = originalRequest.newBuilder();
                builder.method(originalRequest.method(), originalRequest.body());
                builder.header("Authorization", "Token " + prefs.getString("TOKEN", "0"));
                Request newRequest = builder.build();
                return chain.proceed(newRequest);
            }
        });
        clientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        clientBuilder.readTimeout(30, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(30, TimeUnit.SECONDS);
        OkHttpClient client1 = clientBuilder.build();
        MediaType.parse("application/json; charset=utf-8");
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.header("Accept", "application/json");
        requestBuilder.header("Content-Type", "application/json");

        Request request = requestBuilder.build();
        client1.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String responseString = String.valueOf(e.getMessage());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        contentLayout.setVisibility(View.GONE);
                        shimmerContainer.stopShimmer();
                    }
                });
                Log.w("failure Response", responseString);
                View parentLayout = activity.findViewById(android.R.id.content);
                if (responseString.equals("Unable to resolve host \"www.greenleaf.example\": No address associated with hostname")) {
                    responseString = "Check your internet connection";
                }
                String finalResponseString = responseString;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation slide_down = AnimationUtils.loadAnimation(activity,
                                R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(slide_down);
                        ViewPager_Activity.alertSubText.setText(finalResponseString);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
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

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                String responseString = response.body().string();

                // Only 200 and 201 are handled. Any other status leaves the city spinner unchanged
                // and shows no banner.
                if (response.code() == 200 || response.code() == 201) {
                    try {
                        JSONArray jsonArray = new JSONArray(responseString);
                        cityList = new ArrayList<>();
                        // Each array element must have "name" and "pk" keys. If one is missing,
                        // the JSONException drops the whole list, and cityList keeps its new empty
                        // value.
                        for (int i=0; i<jsonArray.length(); i++){
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            CityItem cityItem = new CityItem();
                            cityItem.setName(jsonObject.getString("name"));
                            cityItem.setPk(jsonObject.getString("pk"));
                            cityList.add(cityItem);
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String[] cityNames = new String[cityList.size()];
                                for (int i = 0; i < cityList.size(); i++) {
                                    cityNames[i] = cityList.get(i).getName();
                                }

                                // Selecting the saved city fires the city listener, which calls
                                // loadAreas with that city's pk. On a first load this is how the
                                // area spinner gets filled.
                                String currentCityName = cityName;
                                ArrayAdapter<String> cityadapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, cityNames);
                                cityadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                citySpinner.setAdapter(cityadapter);
                                if (currentCityName != null) {
                                    int spinnerPosition = cityadapter.getPosition(currentCityName);
                                    citySpinner.setSelection(spinnerPosition);
                                }
                            }
                        });
                    } catch (JSONException e) {
                        Log.e("", "error in getting response get request with query string okhttp");
                    }
                }
            }
        });
    }

    /**
     * The parameter shadows the cityName field. The city listener passes a city pk here, and that
     * pk becomes the last path segment of the AREA URL.
     */
    public void loadAreas(String cityName) throws IOException{
        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        HttpUrl url = HttpUrl.parse(ApiUrls.AREA).newBuilder().addPathSegments(cityName + "/").build();
        final OkHttpClient client = new OkHttpClient();
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request originalRequest = chain.request();
                Request.Builder builder = originalRequest.newBuilder();
                builder.method(originalRequest.method(), originalRequest.body());
                builder.header("Authorization", "Token " + prefs.getString("TOKEN", "0"));
                Request newRequest = builder.build();
                return chain.proceed(newRequest);
            }
        });
        clientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        clientBuilder.readTimeout(30, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(30, TimeUnit.SECONDS);
        OkHttpClient client1 = clientBuilder.build();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.header("Accept", "application/json");
        requestBuilder.header("Content-Type", "application/json");

        Request request = requestBuilder.build();
        client1.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String responseString = String.valueOf(e.getMessage());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        contentLayout.setVisibility(View.GONE);
                        shimmerContainer.stopShimmer();
                    }
                });
                Log.w("failure Response", responseString);
                View parentLayout = activity.findViewById(android.R.id.content);
                if (responseString.equals("Unable to resolve host \"www.greenleaf.example\": No address associated with hostname")) {
                    responseString = "Check your internet connection";
                }
                String finalResponseString = responseString;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation slide_down = AnimationUtils.loadAnimation(activity,
                                R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(slide_down);
                        ViewPager_Activity.alertSubText.setText(finalResponseString);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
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

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                String responseString = response.body().string();

                if (response.code() == 200 || response.code() == 201) {
                    try {
                        JSONArray jsonArray = new JSONArray(responseString);
                        areaList = new ArrayList<>();
                        for (int i=0; i<jsonArray.length(); i++){
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            AreaItem areaItem = new AreaItem();
                            areaItem.setName(jsonObject.getString("name"));
                            areaItem.setPk(jsonObject.getString("pk"));
                            areaList.add(areaItem);
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // This is the end of the load chain started by loadAddress, so the
                                // loading layout and shimmer are stopped here.
                                contentLayout.setVisibility(View.GONE);
                                shimmerContainer.stopShimmer();

                                String[] areaNames = new String[areaList.size()];
                                for (int i = 0; i < areaList.size(); i++) {
                                    areaNames[i] = areaList.get(i).getName();
                                }
                                // Preselecting the saved area by name fires the area listener,
                                // which records selectedAreaPk. Choosing another city replaces
                                // areaList, but the recorded pk keeps the previous area until the
                                // next selection event.
                                String currentAreaName = areaName;
                                ArrayAdapter<String> areaAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, areaNames);
                                areaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                areaSpinner.setAdapter(areaAdapter);
                                if (currentAreaName != null) {
                                    int spinnerPosition = areaAdapter.getPosition(currentAreaName);
                                    areaSpinner.setSelection(spinnerPosition);
                                }
                            }
                        });
                    } catch (JSONException e) {
                        Log.e("", "error in getting response get request with query string okhttp");
                    }
                }
            }
        });
    }

    /**
     * Deletes the address currently shown. The URL uses the same pk path segment and trailing
     * slash as loadAddress, and the call is sent with the DELETE method.
     */
    public void deleteAddress() throws IOException{
        contentLayout.setVisibility(View.VISIBLE);
        shimmerContainer.startShimmer();
        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        HttpUrl url = HttpUrl.parse(ApiUrls.DELETE_ADDRESS).newBuilder().addPathSegments(addressPk + "/").build();
        final OkHttpClient client = new OkHttpClient();
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request originalRequest = chain.request();
                Request.Builder builder = originalRequest.newBuilder();
                builder.method(originalRequest.method(), originalRequest.body());
                builder.header("Authorization", "Token " + prefs.getString("TOKEN", "0"));
                Request newRequest = builder.build();
                return chain.proceed(newRequest);
            }
        });
        clientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        clientBuilder.readTimeout(30, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(30, TimeUnit.SECONDS);
        OkHttpClient client1 = clientBuilder.build();
        JSONObject postdata = new JSONObject();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, postdata.toString());

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.delete();
        requestBuilder.header("Accept", "application/json");
        requestBuilder.header("Content-Type", "application/json");
        Request request = requestBuilder.build();
        client1.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String responseString = String.valueOf(e.getMessage());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        contentLayout.setVisibility(View.GONE);
                        shimmerContainer.stopShimmer();
                    }
                });
                Log.w("failure Response", responseString);

                View parentLayout = activity.findViewById(android.R.id.content);
                if (responseString.equals("Unable to resolve host \"www.greenleaf.example\": No address associated with hostname")) {
                    responseString = "Check your internet connection";
                }
                String finalResponseString = responseString;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation slide_down = AnimationUtils.loadAnimation(activity,
                                R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(slide_down);
                        ViewPager_Activity.alertSubText.setText(finalResponseString);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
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

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                String responseString = response.body().string();

                View parentLayout = activity.findViewById(android.R.id.content);
                // Any of 200, 201 or 204 counts as success, since a deletion reply may have no
                // content.
                if (response.code() == 200 || response.code() == 201 || response.code() == 204) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            contentLayout.setVisibility(View.GONE);
                            shimmerContainer.stopShimmer();
                        }
                    });
                    // The removed address is dropped from the shared shipping and billing
                    // selections before the screen is left, so other screens no longer hold it.
                    SplashActivity.sharedInstance.deleteShippingAddress(addressPk);
                    SplashActivity.sharedInstance.deleteBillingAddress(addressPk);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Animation slide_down = AnimationUtils.loadAnimation(activity,
                                    R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(slide_down);
                            ViewPager_Activity.alertSubText.setText("Address has been removed");
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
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

                    // On success the screen is left by popping the back stack. This call is made
                    // directly from the callback thread.
                    FragmentManager fm = getFragmentManager();
                    if (fm.getBackStackEntryCount() > 0) {
                        Log.i("MainActivity", "popping backstack");
                        fm.popBackStack();
                    } else {
                        Log.i("MainActivity", "nothing on backstack, calling super");
                    }
                } else {
                    // Other statuses hide the loading layout and show a generic message. The reply
                    // body is not shown.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            contentLayout.setVisibility(View.GONE);
                            shimmerContainer.stopShimmer();
                        }
                    });
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Animation slide_down = AnimationUtils.loadAnimation(activity,
                                    R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(slide_down);
                            ViewPager_Activity.alertSubText.setText("Something went wrong!");
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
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
        });
    }

    /**
     * Only the toolbar's home item is handled, and it pops the back stack just like the back
     * button, but without resetting the static fields. Any other item returns false, so it goes on
     * to other handlers.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId != android.R.id.home) {
            return false;
        }
        FragmentManager fm = getFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            Log.i("MainActivity", "popping backstack");
            fm.popBackStack();
        } else {
            Log.i("MainActivity", "nothing on backstack, calling super");
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, the options-menu callbacks, including onOptionsItemSelected, would
        // not reach this fragment.
        setHasOptionsMenu(true);


    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Sends the whole form as JSON in one PUT request. The request is built from the current view
     * state, so the area and city spinners must have selections, and selectedAreaPk must be
     * numeric.
     */
    public void saveAddress() throws IOException{
        contentLayout.setVisibility(View.VISIBLE);
        shimmerContainer.startShimmer();
        prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        // addEncodedPathSegments inserts the pk without percent-encoding it, and the trailing "/"
        // gives a trailing slash, as in the other URLs.
        HttpUrl url = HttpUrl.parse(ApiUrls.UPDATE_ADDRESS).newBuilder().addEncodedPathSegments(addressPk + "/").build();
        JSONObject postdata = new JSONObject();
        try {
            postdata.put("country", "AE");
            // The default flags come from whether this is the default address, not from the two
            // checkboxes: both are true for the default address and both are false otherwise.
            if (addressPk.equals(AddressFragment.defaultAddressPk)){
                postdata.put("is_default_for_shipping", true);
                postdata.put("is_default_for_billing", true);
            }else {
                postdata.put("is_default_for_shipping", false);
                postdata.put("is_default_for_billing", false);
            }

            postdata.put("title", titleSpinner.getSelectedItem().toString());
            postdata.put("first_name", firstNameField.getText().toString());
            // Integer.valueOf throws NumberFormatException for a non-numeric pk such as "". That
            // exception is not a JSONException, so the catch below does not handle it.
            postdata.put("area", Integer.valueOf(selectedAreaPk));
            postdata.put("last_name", lastNameField.getText().toString());
            postdata.put("line1", addressLineOneField.getText().toString());
            postdata.put("line2", addressLineTwoField.getText().toString());
            // line3 and line4 carry the display names shown in the area and city spinners, next to
            // the area pk.
            postdata.put("line3", areaSpinner.getSelectedItem().toString());
            postdata.put("line4", citySpinner.getSelectedItem().toString());
            // The prefix and the digits are joined as they are. For example, "+971" and
            // "501234567" give "+971501234567", which loadAddress can parse back into its two
            // parts.
            postdata.put("phone_number", phoneCode+phoneField.getText().toString());
            postdata.put("notes", notesField.getText().toString());
            postdata.put("latitude", latitude);
            postdata.put("longitude", longitude);
            postdata.put("tag", addressTag);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This call uses a default client with no interceptor, so the token header is added
        // directly. The Content-Type comes from the JSON request body.
        OkHttpClient httpClient = new OkHttpClient();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, postdata.toString());
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.put(body);
        requestBuilder.addHeader("Authorization", "Token " + prefs.getString("TOKEN", "0"));
        Request request = requestBuilder.build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String responseString = String.valueOf(e.getMessage());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        contentLayout.setVisibility(View.GONE);
                        shimmerContainer.stopShimmer();
                    }
                });
                Log.w("failure Response", responseString);

                View parentLayout = activity.findViewById(android.R.id.content);

                if (responseString.equals("Unable to resolve host \"www.greenleaf.example\": No address associated with hostname")) {
                    responseString = "Check your internet connection";
                }
                String finalResponseString = responseString;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation slide_down = AnimationUtils.loadAnimation(activity,
                                R.anim.slide_up);
                        ViewPager_Activity.alertLayout.startAnimation(slide_down);
                        ViewPager_Activity.alertSubText.setText(finalResponseString);
                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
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

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                String responseString = response.body().string();
                final String finalRespose = responseString;
                // A 200 or 201 reply is expected to contain an "errors" array. If that key is
                // missing, getJSONArray throws, the exception is only logged, and the screen stays
                // open.
                if (response.code() == 200 || response.code() == 201) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        JSONArray jsonArray = jsonObject.getJSONArray("errors");
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The shared state is reset before the screen is left, as on the
                                // back paths.
                                latitude = "0.0";
                                longitude = "0.0";
                                savedAddressLineTwo = "";

                                // An unchecked box removes this address from the shared default. A
                                // checked box adds nothing here.
                                if(!defaultForBillingBox.isChecked()){
                                    SplashActivity.sharedInstance.deleteBillingAddress(addressPk);
                                }
                                if(!defaultForShippingBox.isChecked()){
                                    SplashActivity.sharedInstance.deleteShippingAddress(addressPk);
                                }
                                contentLayout.setVisibility(View.GONE);
                                shimmerContainer.stopShimmer();
                                // JSONArray.isNull returns true both for an empty array and for a
                                // null first entry. Only when the array has a real first entry is
                                // the stored "ONCE_A_DAY" long reset to 0.
                                if (jsonArray.isNull(0)) {

                                } else {
                                    SharedPreferences settings = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = settings.edit();
                                    editor.putLong("ONCE_A_DAY", 0);
                                    editor.apply();
                                    editor.commit();
                                }

                                FragmentManager fm = getFragmentManager();
                                if (fm.getBackStackEntryCount() > 0) {
                                    Log.i("MainActivity", "popping backstack");
                                    fm.popBackStack();
                                } else {
                                    Log.i("MainActivity", "nothing on backstack, calling super");
                                }
                                activity.findViewById(android.R.id.content);
                                // This nested runOnUiThread is already on the UI thread, so it
                                // runs immediately instead of being queued.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Animation slide_down = AnimationUtils.loadAnimation(activity,
                                                R.anim.slide_up);
                                        ViewPager_Activity.alertLayout.startAnimation(slide_down);
                                        ViewPager_Activity.alertSubText.setText("Address updated successfully");
                                        ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            public void run() {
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

                    } catch (JSONException e) {
                        Log.e("", "error in getting response get request with query string okhttp");
                    }
                } else {
                    // Any other status hides the loading layout and shows the server's raw reply
                    // as the error text.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            contentLayout.setVisibility(View.GONE);
                            shimmerContainer.stopShimmer();
                        }
                    });
                    activity.findViewById(android.R.id.content);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Animation slide_down = AnimationUtils.loadAnimation(activity,
                                    R.anim.slide_up);
                            ViewPager_Activity.alertLayout.startAnimation(slide_down);
                            // Square brackets, curly braces and parentheses are stripped, but
                            // quotes are kept. For example, {"line1":["This field is required."]}
                            // becomes "line1":"This field is required.".
                            String filteredResponse = finalRespose.replaceAll("[\\[\\](){}]", "");
                            ViewPager_Activity.alertSubText.setText(filteredResponse);
                            ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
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
        });
    }

    /**
     * Only the focused view's window token can close the keyboard, so nothing happens when no view
     * has focus. HIDE_NOT_ALWAYS leaves open a keyboard that the user opened explicitly.
     */
    void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View v = activity.getCurrentFocus();
        if (v != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    /**
     * Installs the same country listener as onCreateView, so phoneCode follows the picker from
     * that point on.
     */
    public void onCountryPickerClick(View view) {
        countryCodePicker.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
                phoneCode = countryCodePicker.getSelectedCountryCodeWithPlus();
            }
        });
    }
    /**
     * Checks Wi-Fi, then mobile data, then the active network, and returns true at the first
     * connected one. The result shows that a connection exists, not that the server can be
     * reached.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkinfo != null && networkinfo.isConnected()) {
            return true;
        }

        networkinfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (networkinfo != null && networkinfo.isConnected()) {
            return true;
        }

        networkinfo = connectivityManager.getActiveNetworkInfo();
        if (networkinfo != null && networkinfo.isConnected()) {
            return true;
        }

        return false;
    }
    /**
     * This behaves like the back button, with the same resets and the same
     * getBackStackEntryCount() check, and it always returns true.
     */
    @Override
    public boolean isAtEdge() {
        hideKeyboard();
        latitude = "0.0";
        longitude = "0.0";
        savedAddressLineTwo = "";
        FragmentManager fm = getFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            Log.i("MainActivity", "popping backstack");
            fm.popBackStack();
        } else {
            Log.i("MainActivity", "nothing on backstack, calling super");
        }
        return true;
    }
}
