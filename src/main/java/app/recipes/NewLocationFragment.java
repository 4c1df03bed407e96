/*
 * Lets the user pick a delivery location on a map and forwards its coordinates and a
 * reverse-geocoded address line to an address form. onCreate builds the location client, the
 * location request and a 7-second watchdog; onCreateView wires the search box, suggestion list,
 * Send and Cancel; onResume connects the client and asks for the map asynchronously. A device fix
 * goes through updateLocation, which pins and centres it, while the camera-idle listener
 * reverse-geocodes the map centre into addressText, fullAddress and the static latitude and
 * longitude. The fields map and currentLocation let the fix and the ready map arrive in either
 * order.
 */
package app.recipes;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.material.button.MaterialButton;

import app.cart.PlacesAutocompleteAdapter;
import d.HouseholdFragment;

import JavaClasses.ApiUrls;
import JavaClasses.ScrollEdgeCheck;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Map screen for choosing a delivery address. The user either pans the map or picks an
 * autocomplete suggestion, and the map centre is reverse-geocoded into the label. Send hands the
 * result to EditAddressFragment when editing an address, or to HouseholdFragment when adding one.
 */
public class NewLocationFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, PlacesAutocompleteAdapter.PlaceSelectionListener, ScrollEdgeCheck {

    /**
     * The tag is MapView's simple name, so this fragment's log lines appear under "MapView".
     */
    private static final String logTag = MapView.class.getSimpleName();
    private MapView mapView = null;
    Marker marker;
    /**
     * Static, so the value is shared by every instance and outlives this one; it stays "0" until a
     * camera-idle geocode, a place selection or edit-mode seeding writes it, and Send parses it
     * with Double.valueOf.
     */
    public static String latitude = "0";
    ConstraintLayout constraintLayout;
    public static String longitude = "0";
    String fullAddress, area;
    /**
     * Set only in updateLocation's finally block; the watchdog posted in onCreate reads it to
     * decide whether to intervene.
     */
    boolean addressResolved = false;
    String city = "";
    ViewPager_Activity hostActivity;
    Bitmap snapshot;
    Location currentLocation;
    private LocationRequest locationRequest;
    private GoogleApiClient apiClient;
    private RecyclerView placesRecyclerView;
    /**
     * Read from the "editlat" and "editlon" arguments; any value other than "" or "0" selects edit
     * mode, and both must be non-null because they are compared with equals.
     */
    String editLat, editLon;
    TextView addressText, cancelView;
    EditText searchEditText;
    private ShimmerFrameLayout shimmerView;
    MaterialButton sendButton;
    /**
     * Null until onMapReady assigns it, and reset to null in onCreateView so a rebuilt view
     * requests a fresh map.
     */
    private GoogleMap map = null;
    private PlacesAutocompleteAdapter placesAdapter;
    /**
     * Shown only by the watchdog when the GPS provider is off. Settings opens the system location
     * settings and leaves this screen in place; Cancel stores the "address" flag and moves on to
     * an empty HouseholdFragment.
     */
    private void showLocationSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);

        builder.setTitle("Location is disabled");
        builder.setMessage("Address can be fetched from your location. Do you want to go to settings menu?");

        builder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                hostActivity.startActivity(intent);
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                SharedPreferences.Editor editor = hostActivity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit();
                editor.putString("address", "1");
                editor.commit();
                // The PNG bytes are attached only when snapshot is non-null; otherwise the
                // "snapshot" argument is null.
                byte[] byteArray = null;
                if (snapshot != null) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    snapshot.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byteArray = stream.toByteArray();
                }
                // Continue to the address form without a resolved location
                Fragment fragment = new HouseholdFragment();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.frame_container, fragment, "NewAddressAddFromDelivery_Fragment");
                Bundle args = new Bundle();
                args.putString("city", "");
                args.putString("area", "");
                args.putString("address", "");
                args.putString("lat", "0");
                args.putString("lon", "0");
                args.putByteArray("snapshot", byteArray);
                fragment.setArguments(args);
                // Popping the current entry before adding the new one means Back from the form
                // skips this map screen.
                fragmentManager.popBackStack();
                fragmentTransaction.addToBackStack("Delivery_Fragment");
                fragmentTransaction.commit();
            }
        });

        builder.show();

    }
    /**
     * Only afterTextChanged acts: non-empty text filters the suggestions and shows the list, empty
     * text hides it.
     */
    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!s.toString().equals("")) {
                placesAdapter.getFilter().filter(s.toString());

                if (placesRecyclerView.getVisibility() == View.GONE) {
                    placesRecyclerView.setVisibility(View.VISIBLE);
                }

            } else {
                if (placesRecyclerView.getVisibility() == View.VISIBLE) {
                    placesRecyclerView.setVisibility(View.GONE);
                }
            }
        }
    };


    private void onMapSetup() {
    }


    /**
     * Called with the last known fix from onConnected, or with the first update from
     * onLocationChanged. Edit mode centres on the saved coordinates and ignores the device
     * position. A fix that arrives before the map is ready is stored and replayed by onMapReady.
     */
    private void updateLocation(Location location) {
        LatLng mylocation = new LatLng(location.getLatitude(), location.getLongitude());
        // Stored before the null-map check so onMapReady can replay this fix once the map exists.
        currentLocation = location;
        if (map == null)
            return;
        // Removing the previous pin keeps at most one marker from this path; its title is
        // fullAddress, which is null until a geocode or place selection sets it.
        if (marker != null)
            marker.remove();
        MarkerOptions marker1 = new MarkerOptions();
        marker1.position(mylocation);
        marker1.title(fullAddress);
        marker1.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_action_pin));
        marker = map.addMarker(marker1);

        // When editing an existing address, center the map on its saved coordinates
        if (!editLat.equals("0") && !editLat.equals("") && !editLon.equals("0") && !editLon.equals("")) {

            // The dialog cannot be cancelled by the user and is dismissed only by the 5000 ms
            // timer, about one second after the 4000 ms camera animation below ends; onTick does
            // nothing.
            final ProgressDialog progressDialog = ProgressDialog.show(hostActivity, "", "Please wait while we set your location", true, false);
            progressDialog.show();
            new CountDownTimer(5000, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    progressDialog.dismiss();
                }
            }.start();
            // Double.valueOf throws NumberFormatException if the saved coordinates are not
            // numeric, so edit mode needs parseable strings.
            LatLng l = new LatLng(Double.valueOf(editLat), Double.valueOf(editLon));
            map.moveCamera(CameraUpdateFactory.newLatLng(l));
            // moveCamera jumps to the saved point first, then the camera animates to zoom 14 over
            // 4000 ms with no completion callback.
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.valueOf(editLat), Double.valueOf(editLon)), 14), 4000, null);
        } else {
            // Outside edit mode the camera centres on the device fix and then zooms to 14.
            map.moveCamera(CameraUpdateFactory.newLatLng(mylocation));
            map.animateCamera(CameraUpdateFactory.zoomTo(14));
        }
        // Stops the update stream after the first fix, so later fixes cannot pull the camera away
        // from where the user has panned.
        if (apiClient != null)
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
        if (currentLocation != null || !currentLocation.equals("")) {
            Geocoder geocoder = new Geocoder(getActivity());
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try {
                        if (!editLat.equals("0") && !editLat.equals("") && !editLon.equals("0") && !editLon.equals("")) {
                            geocoder.getFromLocation(Double.valueOf(editLat), Double.valueOf(editLon), 1);
                            // Seeding the shared coordinates from the saved values lets Send work
                            // in edit mode before any camera-idle geocode; the idle listener later
                            // overwrites them with the map centre.
                            latitude = editLat;
                            longitude = editLon;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // The finally block runs whether or not geocoding threw, so the loading
                        // overlay is always hidden here and the watchdog finds addressResolved
                        // true.
                        addressResolved = true;
                        shimmerView.stopShimmer();
                        constraintLayout.setVisibility(View.GONE);
                        shimmerView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * True only when the permission is granted; onConnected uses it to skip all location calls
     * otherwise.
     */
    private boolean hasLocationPermission(String locationPermission) {
        int res = ContextCompat.checkSelfPermission(getActivity(), locationPermission);
        boolean hasPermission = (res == PackageManager.PERMISSION_GRANTED);
        return hasPermission;
    }

    /**
     * Called on every onResume; the null check means a map is requested only when none is held,
     * and onCreateView's reset makes a rebuilt view request one again.
     */
    private void loadMap() {

        if (map == null) {
            mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    try {
                        // A style that fails to parse or a missing resource is only logged, and
                        // the map is still used with its default style.
                        boolean success = googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(hostActivity, R.raw.style_json));
                        if (!success) {
                            Log.e(logTag, "Style parsing failed.");
                        }
                    } catch (Resources.NotFoundException e) {
                        Log.e(logTag, "Can't find style. Error: ", e);
                    }
                    // Assigned before the pending fix is replayed, because updateLocation returns
                    // early while map is null.
                    map = googleMap;
                    map.setBuildingsEnabled(true);

                    onMapSetup();
                    if (currentLocation != null)
                        updateLocation(currentLocation);
                    GoogleMap.OnCameraIdleListener cameraIdleListener;

                    // Reverse-geocode the map center whenever the camera stops moving
                    cameraIdleListener = () -> {
                        // The centre is read on the main thread, where GoogleMap must be used, and
                        // the blocking getFromLocation runs on a new thread, with the result
                        // posted back to the UI thread.
                        Geocoder geocoder = new Geocoder(getActivity());
                        LatLng mapCenter = map.getCameraPosition().target;
                        new Thread(() -> {
                            try {
                                List<Address> addresses = geocoder.getFromLocation(mapCenter.latitude, mapCenter.longitude, 1);
                                hostActivity.runOnUiThread(() -> {
                                    // A null or empty result leaves label and coordinates
                                    // unchanged. The label changes only when the line and the
                                    // country name are non-empty, but fullAddress and coordinates
                                    // change whenever a result exists.
                                    if (addresses != null && addresses.size() > 0) {
                                        String addressFragments = addresses.get(0).getAddressLine(0);
                                        String country = addresses.get(0).getCountryName();
                                        if (!addressFragments.isEmpty() && country != null && !country.isEmpty())
                                            addressText.setText(addressFragments);
                                        fullAddress = addressFragments;
                                        // String.valueOf keeps the full double, e.g. a centre at
                                        // 25.2048 stores "25.2048".
                                        latitude = String.valueOf(mapCenter.latitude);
                                        longitude = String.valueOf(mapCenter.longitude);
                                    }
                                });

                            } catch (IOException e) {
                                // A geocoder IOException is only printed, so the previous label
                                // and coordinates remain.
                                e.printStackTrace();
                            }
                        }).start();
                    };
                    // The listener fires after every camera movement ends, including the
                    // programmatic moves in updateLocation and onPlaceSelected.
                    map.setOnCameraIdleListener(cameraIdleListener);
                }
            });
        }
    }

    /**
     * Receives fixes from the updates requested in onConnected when no last location was
     * available.
     */
    @Override
    public void onLocationChanged(Location location) {

        updateLocation(location);
        Log.d(logTag, "onLocationChanged");
    }

    /**
     * Treats reaching the edge as a Cancel tap and always reports true; Cancel then clears the
     * search, hides the list or leaves the screen depending on state.
     */
    @Override
    public boolean isAtEdge() {
        cancelView.performClick();
        return true;
    }

    @Override
    public void onPlaceSelected(Place place) {
        // For example a place named "Mall" with address "Street 1" gives "Mall, Street 1".
        fullAddress = place.getName() + ", " + place.getAddress();
        // Clearing the text runs searchWatcher's empty branch, which also hides the list if it is
        // visible.
        searchEditText.setText("");
        placesRecyclerView.setVisibility(View.GONE);
        // area is assigned only here in this class, so it stays null when the user only panned the
        // map.
        area = place.getAddress();
        InputMethodManager imm = (InputMethodManager) hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        if (marker != null)
            marker.remove();

        LatLng mylocation = place.getLatLng();
        MarkerOptions marker1 = new MarkerOptions();
        marker1.position(mylocation);

        marker1.title(fullAddress);
        marker1.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_action_pin));

        // This clears every marker but the new one. The camera moves below end in an idle event,
        // so the geocoded centre line overwrites the fullAddress built above once a result returns.
        map.clear();
        marker = map.addMarker(marker1);
        map.moveCamera(CameraUpdateFactory.newLatLng(mylocation));
        map.animateCamera(CameraUpdateFactory.zoomTo(14));

        // Stops device updates so a late fix cannot move the camera away from the chosen place.
        if (apiClient != null)
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);

        // Written at once so Send has coordinates before the idle geocode returns; "" + 25.1 gives
        // "25.1".
        latitude = "" + place.getLatLng().latitude;
        longitude = "" + place.getLatLng().longitude;

    }

    /**
     * Runs after apiClient.connect in onResume, and again after each reconnect because onPause
     * disconnects. Without fine location permission nothing is requested; otherwise the last known
     * fix is used directly, or updates are requested and removed after the first fix in
     * updateLocation.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if (!hasLocationPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            return;
        }
        Location location = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        if (location == null) {
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
        } else {
            updateLocation(location);
        }
        Log.d(logTag, "onConnected");
    }

    /**
     * Failure and suspension are only logged, with no retry; the watchdog is then the only
     * fallback.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d(logTag, "onConnectionFailed");
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(logTag, "onConnectionSuspended");
    }

    /**
     * Requires arguments, since getString is called on the bundle directly, and a host that is a
     * ViewPager_Activity, or the cast fails.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getArguments();
        hostActivity = (ViewPager_Activity) getActivity();

        editLat = extras.getString("editlat");
        editLon = extras.getString("editlon");

        // Request code 101 is the one matched in onRequestPermissionsResult.
        requestLocationPermission(Manifest.permission.ACCESS_FINE_LOCATION, 101);
        // Built here but not connected until onResume.
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(getActivity());
        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);
        builder.addApi(LocationServices.API);
        apiClient = builder.build();

        // If no address was resolved in time, ask for location settings or refresh the address form
        Handler handler = new Handler();
        // After 7000 ms without a resolved address, while the map is still showing (the user may
        // have left it), GPS off leads to the settings dialog.
        // Otherwise this map screen (tagged "NewLocationFromDelivery" by its callers) is detached and
        // reattached, which rebuilds its view and asks for a location again.
        handler.postDelayed(new Runnable() {
            public void run() {
                // isAdded guards getActivity, which is null once the fragment has left its
                // activity.
                if (!addressResolved && isAdded()) {
                    LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

                    boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

                    if (isGPSEnabled == false)
                        showLocationSettingsDialog();
                    else {
                        FragmentActivity activity = hostActivity;
                        // findFragmentByTag returns null when nothing carries this tag, so the
                        // watchdog relies on callers adding this screen under
                        // "NewLocationFromDelivery".
                        Fragment newFrag = activity.getSupportFragmentManager().findFragmentByTag("NewLocationFromDelivery");
                        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();

                        // Detach and attach in one transaction rebuild the view through
                        // onCreateView and restart the client and map through onResume, but
                        // onCreate does not run again, so the watchdog fires once per instance.
                        ft.detach(newFrag);
                        ft.attach(newFrag);
                        ft.commit();
                    }
                }
            }
        }, 7000);

        LocationRequest request = LocationRequest.create();
        request.setPriority(100);

        // Updates are wanted every 30000 ms and accepted as often as every 5000 ms, though
        // updateLocation removes them after the first fix.
        request.setInterval(30000L);
        request.setFastestInterval(5000L);
        locationRequest = request;

        Log.d(logTag, "onCreate");

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.mapfragment, container, false);
        mapView = rootView.findViewById(R.id.mapFragment);
        // Resetting map makes loadMap ask the new MapView for its map instead of keeping one bound
        // to a discarded view.
        map = null;

        // MapView needs its lifecycle forwarded; onResume here shows it at once, and onResume
        // below forwards it again.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();

        addressText = rootView.findViewById(R.id.text);
        searchEditText = rootView.findViewById(R.id.autocomplete_location);
        cancelView = rootView.findViewById(R.id.cancel);
        snapshot = null;
        sendButton = rootView.findViewById(R.id.send);
        hostActivity = ((ViewPager_Activity) getActivity());
        shimmerView = rootView.findViewById(R.id.shimmer_view_container);
        constraintLayout = rootView.findViewById(R.id.constraintlayout);
        // The overlay and shimmer stay visible until updateLocation's finally hides them.
        constraintLayout.setVisibility(View.VISIBLE);
        shimmerView.startShimmer();
        placesRecyclerView = rootView.findViewById(R.id.places_recycler_view);
        Places.initialize(hostActivity, ApiUrls.placesApiKey);
        placesRecyclerView = rootView.findViewById(R.id.places_recycler_view);
        // This is the same view as searchEditText; the watcher is attached once per created view.
        EditText autoCompleteEditText = rootView.findViewById(R.id.autocomplete_location);
        autoCompleteEditText.addTextChangedListener(searchWatcher);
        placesAdapter = new PlacesAutocompleteAdapter(hostActivity);
        placesRecyclerView.setLayoutManager(new LinearLayoutManager(hostActivity));
        placesAdapter.setListener(this);
        placesRecyclerView.setAdapter(placesAdapter);
        placesRecyclerView.addItemDecoration(new DividerItemDecoration(hostActivity, LinearLayoutManager.VERTICAL));
        placesAdapter.notifyDataSetChanged();
        // Tapping a search box that holds text clears it, which through searchWatcher hides the
        // suggestions.
        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!searchEditText.getText().toString().isEmpty()) {
                    searchEditText.setText("");

                }
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Send does nothing, with no message, unless the label is non-empty and contains
                // "- United Arab Emirates"; the label is set only by a geocode with a country
                // name.
                if (!addressText.getText().toString().isEmpty() && addressText.getText().toString().contains("- United Arab Emirates")) {
                    SharedPreferences.Editor editor = hostActivity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit();
                    editor.putString("address", "1");
                    editor.commit();
                    // Edit mode hands values back through EditAddressFragment's static fields and
                    // returns; otherwise a new HouseholdFragment is opened.
                    if (!editLat.equals("0") && !editLat.equals("") && !editLon.equals("0") && !editLon.equals("")) {

                        // Editing an existing address: hand the values back and return
                        EditAddressFragment.editLatitude = String.format(Locale.US, " %.8f", Double.valueOf(latitude));
                        // Locale.US keeps a dot as decimal separator, and the pattern adds a
                        // leading space: 25.2048 becomes " 25.20480000".
                        EditAddressFragment.editLongitude = String.format(Locale.US, " %.8f", Double.valueOf(longitude));
                        // Strips the longer suffix first, so "X - Dubai - United Arab Emirates"
                        // gives "X " with its trailing space; the text put in addressLine2Input
                        // strips only the Dubai form, so the two can differ when only the country
                        // suffix is present.
                        EditAddressFragment.savedLine2 = fullAddress.contains("- Dubai - United Arab Emirates") ? fullAddress.replace("- Dubai - United Arab Emirates", "") : fullAddress.replace("- United Arab Emirates", "");
                        EditAddressFragment.addressLine2Input.setText(fullAddress.replace("- Dubai - United Arab Emirates", ""));
                        FragmentManager fm = getFragmentManager();
                        // With an empty back stack only a log line is written and this screen
                        // stays.
                        if (fm.getBackStackEntryCount() > 0) {
                            Log.i("ViewPager_Activity", "popping backstack");
                            fm.popBackStack();
                        } else {
                            Log.i("ViewPager_Activity", "nothing on backstack, calling super");
                        }
                    } else {
                        Fragment fragment = new HouseholdFragment();
                        Bundle args = new Bundle();
                        // city keeps its initial "" in this class; area is null unless a
                        // suggestion was picked.
                        args.putString("city", city);
                        args.putString("area", area);
                        args.putString("address", fullAddress.contains("- Dubai - United Arab Emirates") ? fullAddress.replace("- Dubai - United Arab Emirates", "") : fullAddress.replace("- United Arab Emirates", ""));
                        args.putString("lat", String.format(Locale.US, " %.8f", Double.valueOf(latitude)));
                        args.putString("lon", String.format(Locale.US, " %.8f", Double.valueOf(longitude)));
                        fragment.setArguments(args);
                        FragmentManager fragmentManager = getFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.frame_container, fragment, "NewAddressAddFromDelivery_Fragment");
                        // The same pop-then-push as the settings dialog's Cancel, so Back from the
                        // form skips this map.
                        FragmentManager fm = hostActivity.getSupportFragmentManager();
                        fm.popBackStack();
                        fragmentTransaction.addToBackStack("Delivery_Fragment");
                        fragmentTransaction.commit();
                    }
                }
            }
        });
        // Three states: text present clears it and reopens the keyboard with the list; no text but
        // a visible list hides the list; otherwise the screen is left.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!searchEditText.getText().toString().isEmpty()) {
                    searchEditText.setText("");
                    searchEditText.setFocusable(true);
                    InputMethodManager imm = (InputMethodManager) hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
                    // setText("") has already hidden the list through searchWatcher, so it is
                    // shown again here after clearing.
                    placesRecyclerView.setVisibility(View.VISIBLE);
                } else if (!searchEditText.getText().toString().isEmpty() || placesRecyclerView.getVisibility() == View.VISIBLE) {
                    placesRecyclerView.setVisibility(View.GONE);
                } else {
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
        Log.d(logTag, "onCreateView");
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Forwards destruction to the MapView from the latest onCreateView.
        mapView.onDestroy();
        Log.d(logTag, "onDestroy");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
        Log.d(logTag, "onLowMemory");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Disconnecting here means onResume's connect triggers onConnected again, fetching a fresh
        // fix on every return to this screen.
        if (apiClient.isConnected()) {

            apiClient.disconnect();
        }
        mapView.onPause();
        Log.d(logTag, "onPause");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 101: {
                // Only the first result, for fine location, is checked; a refusal shows a toast
                // and leaves the client from onCreate in place.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(hostActivity, "Unable to show location - permission required", Toast.LENGTH_SHORT).show();
                } else {
                    GoogleApiClient.Builder builder = new GoogleApiClient.Builder(getActivity());
                    builder.addConnectionCallbacks(this);
                    builder.addOnConnectionFailedListener(this);
                    builder.addApi(LocationServices.API);
                    // Replaces the client built in onCreate; the new one is connected by the next
                    // onResume.
                    apiClient = builder.build();

                }
                return;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Connecting leads to onConnected, and loadMap afterwards requests the map when none is
        // held.
        apiClient.connect();
        mapView.onResume();
        loadMap();

        Log.d(logTag, "onResume");
    }

    /**
     * Checks only the given permission but asks for fine and coarse location together; nothing is
     * shown when it is already granted.
     */
    protected void requestLocationPermission(String permissionType, int requestCode) {
        int permission = ContextCompat.checkSelfPermission(hostActivity, permissionType);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            this.requestPermissions(
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, requestCode);
        }
    }
}
