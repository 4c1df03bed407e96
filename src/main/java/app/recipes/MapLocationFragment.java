/*
 * Lets the user choose an address location on a styled Google map and hands the chosen address and
 * coordinates to an address form. The camera is centred either on coordinates passed in the
 * arguments ("editlat"/"editlon") or on the device's fused location. Each time the camera stops
 * moving, its centre is reverse-geocoded, which keeps the address label, the address field and the
 * static latitude/longitude strings in step. A places-autocomplete list fed by the search box can
 * also move the pin. onCreate builds the location client and schedules a 7-second fallback,
 * onResume connects the client and requests the map, and onPause disconnects it.
 */
package app.recipes;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cart.PlacesAutocompleteAdapter;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.ViewPager_Activity;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.material.button.MaterialButton;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Implements the location, client-connection, place-selection and edge-check callbacks on the
 * fragment itself, so every source of a position writes into the same fields: location, marker,
 * address and the static coordinates.
 */
public class MapLocationFragment extends Fragment implements JavaClasses.ScrollEdgeCheck, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, PlacesAutocompleteAdapter.PlaceSelectionListener {

    /**
     * Uses MapView's simple name, so log lines from this fragment are tagged "MapView" rather than
     * with the fragment's own name.
     */
    private static final String TAG = MapView.class.getSimpleName();

    private MapView mapView;
    /**
     * Null until onMapReady runs; updateLocation only stores its argument while this is null.
     */
    private GoogleMap map;
    private GoogleApiClient apiClient;
    private LocationRequest locationRequest;
    /**
     * Last fix handed to updateLocation; setupMap replays it once the map arrives, so a fix that
     * comes before the map is not lost.
     */
    Location location;
    /**
     * The single pin on the map; it is removed before a replacement is added.
     */
    com.google.android.gms.maps.model.Marker marker;
    private PlacesAutocompleteAdapter adapter;
    EditText searchEdit;
    TextView addressText;
    private RecyclerView placesRecycler;
    TextView cancelButton;
    MaterialButton sendButton;
    ViewPager_Activity activity;
    /**
     * editLat and editLon come from the arguments. Either one equal to "0" or "" selects the
     * new-address flow, and two real values select the edit flow.
     */
    String address, editLat, editLon;
    /**
     * Static, so the values outlive this fragment and are shared with any other instance; the send
     * button parses them with Double.valueOf, so they must stay numeric text.
     */
    public static String latitude = "0" ,longitude = "0";
    private ShimmerFrameLayout shimmerView;
    String area;
    /**
     * Set to true only inside updateLocation's UI runnable; the 7-second fallback in onCreate acts
     * only while it is still false.
     */
    boolean locationSet = false;
    ConstraintLayout constraintLayout;
    String city="";

    /**
     * Settings opens the system location-source screen. Cancel sets the "address" preference to
     * "1" and replaces the map with an AddressFormFragment whose fields are empty and whose
     * coordinates are "0", so the address can be entered by hand.
     */
    private void showLocationDisabledDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Location is disabled");
        builder.setMessage("Address can be fetched from your location. Do you want to go to settings menu?");
        builder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent myIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                activity.startActivity(myIntent);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                SharedPreferences prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("address", "1");
                editor.commit();

                FragmentManager fragmentManager = getFragmentManager();
                Fragment fragment = new AddressFormFragment();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.frame_container, fragment, "NewAddressAdd_Fragment");
                Bundle bundle = new Bundle();
                bundle.putString("city", "");
                bundle.putString("area", "");
                bundle.putString("address", "");
                bundle.putString("lat", "0");
                bundle.putString("lon", "0");
                fragment.setArguments(bundle);
                // Same ordering as in the send button: the pop is queued before this replace, so
                // the form takes the map's slot on the back stack.
                fragmentManager.popBackStack();
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });
        builder.show();

    }

    private void prepareMap() {

    }

    /**
     * Stores the fix, drops any old pin and places a new one at the device position, then picks
     * the camera target. After that it stops further updates, marks the location as set and hides
     * the loading overlay.
     */
    private void updateLocation(Location location) {

        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        this.location = location;
        if (map == null)
            return;

        if (marker != null)
            marker.remove();

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.title(address);

        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_action_pin));
        marker = map.addMarker(markerOptions);

        // Edit coordinates win only when neither value is "0" or empty; for example editLat "25.2"
        // and editLon "55.3" move the camera there, while editLat "0" falls back to the device
        // fix.
        if(!editLat.equals("0") && !editLat.equals("") && !editLon.equals("0") && !editLon.equals(""))
        {
            // Non-cancelable dialog dismissed by the timer after 5000 ms, which covers the 4000 ms
            // camera animation below; the per-second ticks do nothing.
            final ProgressDialog progressDialog = ProgressDialog.show(activity, "", "Please wait while we set your location", true, false);
            progressDialog.show();
            new CountDownTimer(5000, 1000) {

                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    progressDialog.dismiss();
                }

            }.start();
            LatLng getLatLng = new LatLng(Double.valueOf(editLat), Double.valueOf(editLon));
            map.moveCamera(CameraUpdateFactory.newLatLng(getLatLng));
            // Animates to zoom 14 over 4000 ms with no completion callback; the camera-idle
            // listener then geocodes the new centre.
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.valueOf(editLat), Double.valueOf(editLon)),
                    14), 4000, null);
        }
        else
        {
            // Without edit coordinates the camera jumps to the device fix and zooms to level 14
            // with the default animation.
            map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            map.animateCamera(CameraUpdateFactory.zoomTo(14));
        }

        // Removing updates after the first fix means the map follows the device only once; later
        // positions come from the user dragging the map or picking a place.
        if (apiClient != null) {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
        }

        if(location!=null || !location.equals("")) {
            final Geocoder geocoder = new Geocoder(getActivity());

            // Runs on the UI thread because it touches views. The geocode result here is not kept:
            // in the edit case only the static coordinates are seeded from the passed values, and
            // they hold until the camera-idle listener overwrites them.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if(!editLat.equals("0") && !editLat.equals("") && !editLon.equals("0") && !editLon.equals(""))
                        {

                          geocoder.getFromLocation(Double.valueOf(editLat),  Double.valueOf(editLon), 1);

                            latitude = editLat;
                            longitude = editLon;
                        }
                    }
                    catch (IOException e)
                    {
                        // An IOException skips only the coordinate copy; locationSet and hiding
                        // the overlay below still run.
                        e.printStackTrace();
                    }

                    // From here on the 7-second fallback does nothing.
                    locationSet = true;
                    shimmerView.stopShimmer();

                    constraintLayout.setVisibility(View.GONE);
                    shimmerView.setVisibility(View.GONE);
                }
            });
        }
    }

    private boolean hasLocationPermission(String permission) {
        int res = ContextCompat.checkSelfPermission(getActivity(), permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Requests the map only while none is held; once onMapReady has stored it, later onResume
     * calls skip the request.
     */
    private void setupMap() {
        if (map == null) {
            mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {

                    try {
                        // A style that fails to parse or load is only logged; the map is still
                        // used with its default look.
                        boolean success = googleMap.setMapStyle(
                                MapStyleOptions.loadRawResourceStyle(activity, R.raw.style_json));

                        if (!success) {
                            Log.e(TAG, "Style parsing failed.");
                        }
                    } catch (Resources.NotFoundException e) {
                        Log.e(TAG, "Can't find style. Error: ", e);
                    }
                    map = googleMap;

                    map.setBuildingsEnabled(true);
                    prepareMap();
                    // Replays a fix that arrived before the map was ready.
                    if (location != null)
                        updateLocation(location);


                    // Fires whenever the camera settles, whether after the user drags or after the
                    // programmatic moves above. Geocoder blocks, so the lookup runs on a new
                    // thread and its result is posted back to the UI thread.
                    map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener()
                    {
                        @Override
                        public void onCameraIdle()
                        {
                            final Geocoder geocoder = new Geocoder(getActivity());
                            LatLng center = map.getCameraPosition().target;
                            new Thread(() -> {
                                try
                                {
                                    List<Address> addresses = geocoder.getFromLocation(center.latitude, center.longitude, 1);
                                    activity.runOnUiThread(() -> {
                                        // The label and address are updated only when both the
                                        // address line and the country are non-empty, but the
                                        // coordinates are updated whenever any result comes back.
                                        // An IOException leaves everything unchanged.
                                        if (addresses != null && addresses.size() > 0) {
                                            String my_address = addresses.get(0).getAddressLine(0);
                                            String my_country = addresses.get(0).getCountryName();
                                            if (my_address != null && my_country != null && !my_address.equals("") && !my_country.equals("")) {
                                                addressText.setText(my_address);
                                                address=my_address;
                                            }
                                            latitude =String.valueOf( center.latitude);
                                            longitude = String.valueOf(center.longitude);
                                        }
                                    });
                                }
                                catch (IOException e)
                                {
                                    e.printStackTrace();
                                }
                            }).start();

                        }
                    });
                }
            });
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        updateLocation(location);
        Log.d(TAG, "onLocationChanged");
    }

    @Override
    public boolean isAtEdge() {
        cancelButton.performClick();
        return true;
    }

    @Override
    public void onPlaceSelected(Place place) {
        address = place.getName() + ", " + place.getAddress();
        searchEdit.setText("");
        placesRecycler.setVisibility(View.GONE);
        area = place.getAddress();
        InputMethodManager inputMethodManager_source = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager_source.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);

        if (marker != null) {
            marker.remove();
        }

        LatLng latLng = place.getLatLng();
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.title(address);

        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_action_pin));

        // Clears every overlay on the map before adding the pin. The camera move that follows
        // triggers the idle listener, which may then replace address and the coordinates with
        // geocoder values.
        map.clear();
        marker = map.addMarker(markerOptions);
        map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        map.animateCamera(CameraUpdateFactory.zoomTo(14));

        if (apiClient != null) {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
        }

        // Plain string concatenation, so a latitude of 25.2 becomes "25.2" with no fixed number of
        // decimals.
        latitude = place.getLatLng().latitude+"";
        longitude = place.getLatLng().longitude+"";
    }

    @Override
    public void onConnected(Bundle bundle) {

        if (!hasLocationPermission(ACCESS_FINE_LOCATION)) {
            return;
        }

        Location location = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        if (location == null) {
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
        } else {
            updateLocation(location);
        }
        Log.d(TAG, "onConnected");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionFailed");
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.d(TAG, "onConnectionSuspended");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        activity = (ViewPager_Activity) getActivity();
        editLat = bundle.getString("editlat");
        editLon = bundle.getString("editlon");
        requestLocationPermission(ACCESS_FINE_LOCATION, 101);

        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(getActivity());
        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);
        builder.addApi(LocationServices.API);
        apiClient = builder.build();

        // Fallback that runs 7000 ms after creation if no location has been applied and the map is
        // still showing (the user may have left it). If the GPS
        // provider is off, it shows the settings dialog. Otherwise it runs a transaction on the
        // fragment tagged "NewLocationFragment". Only GPS_PROVIDER is checked, so a network-only
        // provider counts as disabled.
        final android.os.Handler h = new android.os.Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {

                if(!locationSet && isAdded())
                {
                    LocationManager lm = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
                    boolean gps_enabled = false;


                    gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    if(!gps_enabled)
                    {
                        showLocationDisabledDialog();
                    }
                    else
                    {
                        // Detaching and attaching in one transaction tears down and rebuilds the
                        // view of the fragment tagged "NewLocationFragment".
                        Fragment newLocationFragment = activity.getSupportFragmentManager().findFragmentByTag("NewLocationFragment");
                        FragmentManager fragmentManager = activity.getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.detach(newLocationFragment);
                        fragmentTransaction.attach(newLocationFragment);
                        fragmentTransaction.commit();
                    }

                }
            }
        }, 7000);

        // High accuracy, a 30-second interval and updates no faster than every 5 seconds; this is
        // used only when onConnected finds no last location.
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(30000);
        locationRequest.setFastestInterval(5000);

        Log.d(TAG, "onCreate");
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mapfragment, container, false);
        mapView = view.findViewById(R.id.mapFragment);
        mapView.onCreate(savedInstanceState);
        mapView.onResume();

        addressText = (TextView) view.findViewById(R.id.text);
        searchEdit = (EditText) view.findViewById(R.id.autocomplete_location);
        cancelButton = (TextView) view.findViewById(R.id.cancel);
        sendButton = (MaterialButton) view.findViewById(R.id.send);
        activity = (ViewPager_Activity) getActivity();

        shimmerView = view.findViewById(R.id.shimmer_view_container);
        constraintLayout =  view.findViewById(R.id.constraintlayout);
        constraintLayout.setVisibility(View.VISIBLE);

        shimmerView.startShimmer();

        placesRecycler = view.findViewById(R.id.places_recycler_view);
        // The Places SDK must be initialised with the key from JavaClasses.ApiUrls before the
        // adapter issues autocomplete queries.
        Places.initialize(activity, JavaClasses.ApiUrls.placesApiKey);
        placesRecycler = view.findViewById(R.id.places_recycler_view);

        EditText editText = (EditText) view.findViewById(R.id.autocomplete_location);
        // Same view as searchEdit, so typing in the search box drives the suggestion list through
        // textWatcher.
        editText.addTextChangedListener(textWatcher);

        adapter = new PlacesAutocompleteAdapter(activity);
        placesRecycler.setLayoutManager(new LinearLayoutManager(activity));
        adapter.setListener(this);
        placesRecycler.setAdapter(adapter);
        placesRecycler.addItemDecoration(new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL));

        adapter.notifyDataSetChanged();

        /**
         * Google Search Location EditText on click
         */
        searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!searchEdit.getText().toString().isEmpty())
                    searchEdit.setText("");
            }
        });
        // Acts only when the label is non-empty and contains the country suffix; otherwise a tap
        // does nothing. It sets the "address" preference to "1", then either opens a new form or
        // returns the values to the edit screen.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!addressText.getText().toString().isEmpty())
                {
                    if(addressText.getText().toString().contains("- United Arab Emirates"))
                    {
                        SharedPreferences prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("address", "1");
                        editor.commit();

                        if(editLat.equals("0") || editLat.equals("") || editLon.equals("0") || editLon.equals(""))
                        {
                            FragmentManager fragmentManager = getFragmentManager();
                            Fragment fragment = new AddressFormFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("city", city);
                            bundle.putString("area", area);
                            // The longer suffix is stripped when present, otherwise only the
                            // country part is stripped; for example "X St - Dubai - United Arab
                            // Emirates" gives "X St " and "X St - Y - United Arab Emirates" gives
                            // "X St - Y ".
                            bundle.putString("address", address.contains("- Dubai - United Arab Emirates") ? address.replace("- Dubai - United Arab Emirates", "") :
                                    address.replace("- United Arab Emirates", ""));
                            // Leading space and eight decimals, e.g. 25.2 gives " 25.20000000".
                            bundle.putString("lat", String.format(Locale.US, " %.8f", Double.valueOf(latitude)));
                            bundle.putString("lon", String.format(Locale.US, " %.8f", Double.valueOf(longitude)));
                            fragment.setArguments(bundle);
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.frame_container, fragment, "NewAddressAdd_Fragment");
                            // The form takes this screen's place on the back stack, so leaving it
                            // returns to the screen that opened the map.
                            fragmentManager.popBackStack();
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit();
                        }
                        else
                        {
                            // The edit flow writes straight into AddressEditFragment's static
                            // fields and its address-line view, using the same formatting and
                            // suffix rule as the form flow. It then pops back to that screen, so
                            // addressLineTwoField must already be set.
                            AddressEditFragment.latitude = String.format(Locale.US, " %.8f",Double.valueOf(latitude));
                            AddressEditFragment.longitude = String.format(Locale.US, " %.8f",Double.valueOf(longitude));
                            AddressEditFragment.savedAddressLineTwo = address.contains("- Dubai - United Arab Emirates") ? address.replace("- Dubai - United Arab Emirates", "") :
                                    address.replace("- United Arab Emirates", "");
                            AddressEditFragment.addressLineTwoField.setText(AddressEditFragment.savedAddressLineTwo);

                            FragmentManager fm = getFragmentManager();
                            if (fm.getBackStackEntryCount() > 0) {
                                Log.i("ViewPager_Activity", "popping backstack");
                                fm.popBackStack();
                            } else {
                                Log.i("ViewPager_Activity", "nothing on backstack, calling super");

                            }

                        }



                    }
                }
            }

        });

        // Works in three stages: text in the search box is cleared and the keyboard and list are
        // shown; an empty box with the list visible only hides the list; otherwise the back stack
        // is popped. With an empty back stack it only logs.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!searchEdit.getText().toString().isEmpty())
                {
                    searchEdit.setText("");
                    searchEdit.setFocusable(true);
                    InputMethodManager inputMethodManager =
                            (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT);
                    placesRecycler.setVisibility(View.VISIBLE);

                }
                else if (searchEdit.getText().toString().isEmpty() && placesRecycler.getVisibility() == View.VISIBLE)
                {
                    placesRecycler.setVisibility(View.GONE);
                }
                else
                {
                    FragmentManager fm = getFragmentManager();
                    if (fm.getBackStackEntryCount() > 0) {
                        Log.i("ViewPager_Activity", "popping backstack");
                        fm.popBackStack();
                    } else {
                        Log.i("ViewPager_Activity", "nothing on backstack, calling super");

                    }

                }

            }
        });

        Log.d(TAG, "onCreateView");
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Forwards the destroy call to the MapView, which needs its lifecycle calls passed on by
        // hand.
        mapView.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Passes low-memory events on to the MapView as well.
        mapView.onLowMemory();
        Log.d(TAG, "onLowMemory");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Disconnects while paused; onResume reconnects, and onConnected may then re-centre the
        // map on the last known location.
        if(apiClient.isConnected())
        {
            apiClient.disconnect();
        }

        mapView.onPause();
        Log.d(TAG, "onPause");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        switch (requestCode) {
            case 101: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    GoogleApiClient.Builder builder = new GoogleApiClient.Builder(getActivity());
                    builder.addConnectionCallbacks(this);
                    builder.addOnConnectionFailedListener(this);
                    builder.addApi(LocationServices.API);
                    apiClient = builder.build();

                } else {
                    // On denial the map gets no device fix, so only a place pick or the edit
                    // coordinates can position it, and the 7-second fallback may still fire.
                    Toast.makeText(activity, "Unable to show location - permission required", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Connecting triggers onConnected, which supplies the first fix; setupMap then makes sure
        // the map is requested.
        apiClient.connect();

        mapView.onResume();

        setupMap();
        Log.d(TAG, "onResume");

    }

    /**
     * Asks for both fine and coarse location whichever permission was checked; the request code
     * comes back in onRequestPermissionsResult.
     */
    protected void requestLocationPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] {
                    ACCESS_FINE_LOCATION,
                    ACCESS_COARSE_LOCATION
            }, requestCode);
        }
    }

    /**
     * Filters the autocomplete adapter through its Filter on each non-empty edit and shows the
     * list. Empty text hides the list without filtering.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!s.toString().equals("")) {
                adapter.getFilter().filter(s.toString());
                if (placesRecycler.getVisibility() == View.GONE) {
                    placesRecycler.setVisibility(View.VISIBLE);
                }
            } else {
                if (placesRecycler.getVisibility() == View.VISIBLE) {
                    placesRecycler.setVisibility(View.GONE);
                }
            }
        }
    };

}
