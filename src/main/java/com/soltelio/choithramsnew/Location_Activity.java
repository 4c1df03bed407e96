/*
 * Lets the user fix a location on a map and passes the chosen address and coordinates on to
 * AddNewAddressActivity. onCreate wires the views, requests fine-location permission and asks for
 * the map asynchronously. onMapReady then installs a camera-idle listener that reverse-geocodes
 * the map centre into the address text, and it builds the Play services client when permission is
 * granted. onConnected starts fused location updates, and the first fix in onLocationChanged
 * places a marker, stops the updates and ends the loading state. Typing filters place suggestions,
 * and picking one moves the marker. Every Geocoder call runs on one background thread and posts
 * its result back to the UI thread.
 */
package com.soltelio.choithramsnew;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cart.PlacesAutocompleteAdapter;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.material.button.MaterialButton;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Activity to select location showing location in map
 */
@SuppressWarnings("ALL")
public class Location_Activity extends FragmentActivity
        implements
        OnMapReadyCallback,
        LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        PlacesAutocompleteAdapter.PlaceSelectionListener {

    TextView cancelView;
    MaterialButton sendButton;
    private com.google.android.gms.maps.GoogleMap map;
    /**
     * Static, so the last coordinates outlive this instance and carry into the next one, including
     * the restart from the timeout. An empty string means no fix or pick has stored coordinates
     * yet.
     */
    public static String latitude = "";
    public static String longitude = "";
    /**
     * The one marker on the map. Each fix or place pick removes it before adding a new one.
     */
    com.google.android.gms.maps.model.Marker marker;
    Location currentLocation;
    com.google.android.gms.common.api.GoogleApiClient googleApiClient;
    LocationRequest locationRequest;
    private PlacesAutocompleteAdapter placesAdapter;
    private RecyclerView placesRecycler;
    String selectedAddress;
    String city;
    String area;
    private ShimmerFrameLayout shimmerLayout;
    ConstraintLayout contentLayout;
    /**
     * Set only when the first fix has been geocoded. The delayed runnable in onCreate reads it to
     * decide whether to act.
     */
    boolean addressResolved = false;
    /**
     * Built on the main thread during construction, so its delayed runnable runs on the UI thread.
     * onDestroy removes its callbacks.
     */
    private final Handler timeoutHandler = new Handler();
    /**
     * One worker thread runs the Geocoder lookups in order, because they do blocking network I/O
     * and must stay off the main thread. Results return through runOnUiThread.
     */
    private final ExecutorService geocodeExecutor = Executors.newSingleThreadExecutor();
    TextView addressText;
    EditText searchField;
    private TextWatcher searchWatcher = new TextWatcher() {


        @Override
        public void afterTextChanged(Editable s) {

            // Any non-empty text, even a single space, starts a suggestion query and shows the
            // list. Clearing the field only hides the list.
            if (!s.toString().equals("")) {
                placesAdapter.getFilter().filter(s.toString());
                if (placesRecycler.getVisibility() == View.GONE) {
                    placesRecycler.setVisibility(View.VISIBLE);
                }
            } else {
                if (placesRecycler.getVisibility() == View.VISIBLE) {
                    placesRecycler.setVisibility(View.GONE);
                }

            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    };

    /**
     * Show dialog for location disabled, user can navigate to settings
     */
    private void showLocationDisabledDialog() {
        // Posts the dialog to the UI thread, where dialogs have to be built. It can't be cancelled
        // and has only a positive button, so back or an outside tap won't dismiss it.
        runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(Location_Activity.this);
                builder.setTitle("Location is disabled");
                builder.setMessage("Address can be fetched from your location. Do you want to go to settings menu?");
                builder.setCancelable(false);
                builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // This action string opens the system location-source settings screen.
                        Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                        Location_Activity.this.startActivity(intent);
                    }
                });
                builder.show();
            }
        });
    }

    @Override
    public void onLocationChanged(Location location) {
        currentLocation = location;

        if (marker != null) {
            marker.remove();
        }
        final LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());

        com.google.android.gms.maps.model.MarkerOptions markerOptions = new com.google.android.gms.maps.model.MarkerOptions();
        markerOptions.position(latLng);
        // selectedAddress may still be null on the first fix, because only the camera-idle geocode
        // or a place pick sets it.
        markerOptions.title(selectedAddress);
        markerOptions.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.ic_lock_green));
        marker = map.addMarker(markerOptions);


        // The camera centres on the fix first, then zooms to level 14 around it. When the camera
        // stops, the idle listener geocodes the new centre into the address text.
        map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(latLng));
        map.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.zoomTo(14));
        // Removing updates after the first fix makes locating one-shot, so later fixes don't pull
        // the map away from where the user has panned.
        if (googleApiClient != null) {
            com.google.android.gms.location.LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
        if (currentLocation != null || !currentLocation.equals("")) {
            final Geocoder geocoder = new Geocoder(this);
            geocodeExecutor.execute(new Runnable() {
                public void run() {
                    try {
                        // Asks for at most one result. An IOException, for example when the
                        // geocoding service can't be reached, skips the UI update, so the loading
                        // views stay and addressResolved stays false.
                        List<Address> addresses = geocoder.getFromLocation(
                                latLng.latitude,
                                latLng.longitude,
                                1);
                        String fetchedAddress = "";
                        if (addresses != null && !addresses.isEmpty()) {
                            fetchedAddress = "" + addresses.get(0).getAddressLine(0);
                        }
                        if (fetchedAddress.contains(",")) {
                            fetchedAddress.split(",");
                        }

                        // Back on the UI thread this marks the address as resolved, stores the fix
                        // as decimal strings (25.2048 becomes "25.2048") and hides the loading
                        // views that onCreate showed.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                addressResolved = true;
                                latitude = String.valueOf(latLng.latitude);
                                longitude = String.valueOf(latLng.longitude);
                                shimmerLayout.stopShimmer();
                                contentLayout.setVisibility(View.GONE);
                                shimmerLayout.setVisibility(View.GONE);
                            }
                        });
                    } catch (IOException exception) {
                        exception.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onMapReady(com.google.android.gms.maps.GoogleMap googleMap) {

        // Applies a style from a raw resource. If that resource is missing, the exception is
        // ignored and the default style stays.
        try {
            googleMap.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(this, R.raw.style_json));
        } catch (Resources.NotFoundException e) {

        }
        map = googleMap;
        map.setBuildingsEnabled(true);

        // Fires whenever the camera stops, after a user pan or after a programmatic move, so the
        // address text follows whatever is under the map centre. The target is read here on the UI
        // thread before the lookup goes to the worker.
        map.setOnCameraIdleListener(new com.google.android.gms.maps.GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                final Geocoder geoCoder = new Geocoder(Location_Activity.this);
                final LatLng latLng = map.getCameraPosition().target;

                geocodeExecutor.execute(new Runnable() {
                    public void run() {
                        try {
                            List<Address> addressList = geoCoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
                            // Updates only when the first result has a non-empty address line and
                            // a non-empty country. Otherwise the previous text and selectedAddress
                            // are kept.
                            if (addressList != null && addressList.size() > 0) {
                                String locality = addressList.get(0).getAddressLine(0);
                                String country = addressList.get(0).getCountryName();
                                if (!locality.equals("") && country != null && !country.equals("")) {
                                    final String add = locality;
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            addressText.setText(add);
                                            // This overwrites selectedAddress on every idle. After
                                            // onPlaceSelected moves the camera, the geocoded line
                                            // replaces the name-plus-address text once the camera
                                            // settles.
                                            selectedAddress = add;
                                        }
                                    });
                                }
                            }
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                });

            }
        });
        // 0 equals PackageManager.PERMISSION_GRANTED. Below API 23 permissions are granted at
        // install, so no runtime check is made there. The null guard stops this method and
        // onRequestPermissionsResult from both building a client, whichever runs first.
        int permissionCheck = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionCheck = androidx.core.content.ContextCompat.checkSelfPermission(this,
                    "android.permission.ACCESS_FINE_LOCATION");
            if (permissionCheck == 0) {
                if (googleApiClient == null) {
                    buildGoogleApiClient();
                    // The my-location layer needs location permission, so it is enabled only in
                    // the branches where permission is held.
                    map.setMyLocationEnabled(true);
                }
            }
        } else {
            if (googleApiClient == null) {
                buildGoogleApiClient();
                map.setMyLocationEnabled(true);
            }
        }
    }

    @Override
    public void onPlaceSelected(final Place place) {
        // Joins name and address: name "Mall" with address "Street, City" gives "Mall, Street,
        // City". area keeps only the address part.
        selectedAddress = place.getName() + ", " + place.getAddress();
        searchField.setText(place.getName() + ", " + place.getAddress());
        placesRecycler.setVisibility(View.GONE);
        area = place.getAddress();

        // Hides the keyboard after a pick so the map is visible again.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);

        if (marker != null) {
            marker.remove();
        }
        final LatLng latLng = place.getLatLng();

        com.google.android.gms.maps.model.MarkerOptions markerOptions = new com.google.android.gms.maps.model.MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.title(selectedAddress);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_lock_green));

        // clear removes every marker and shape, and then the single new marker is added.
        map.clear();
        marker = map.addMarker(markerOptions);
        map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(latLng));
        map.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.zoomTo(14));
        // Stops fused updates so a late first fix can't move the map away from the picked place.
        if (googleApiClient != null) {
            com.google.android.gms.location.LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
        // Stored as plain decimal strings. The send button later reformats them.
        latitude = "" + place.getLatLng().latitude;
        longitude = "" + place.getLatLng().longitude;

    }

    /**
     * Build Google API Client
     */
    protected synchronized void buildGoogleApiClient() {
        // connect is asynchronous. onConnected or onConnectionFailed on this activity reports the
        // outcome, and onConnected starts the updates.
        com.google.android.gms.common.api.GoogleApiClient.Builder builder = new com.google.android.gms.common.api.GoogleApiClient.Builder(this);
        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);
        builder.addApi(com.google.android.gms.location.LocationServices.API);
        googleApiClient = builder.build();
        googleApiClient.connect();
    }

    protected void requestLocationPermission(String permission, int requestCode) {

        // Asks only when permission is not yet held. The answer arrives in
        // onRequestPermissionsResult with the same request code.
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, permission)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{permission},
                    requestCode);
        }
    }


    @Override
    public void onConnected(Bundle bundle) {


        // Replaces the request built in onCreate: 1000 ms interval, balanced power accuracy.
        // Updates stop after the first fix anyway.
        locationRequest = new LocationRequest();
        locationRequest.setInterval(1000);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        // Checked again because requestLocationUpdates throws SecurityException without the
        // permission.
        if (androidx.core.content.ContextCompat.checkSelfPermission(this,
                "android.permission.ACCESS_FINE_LOCATION")
                == PackageManager.PERMISSION_GRANTED) {
            com.google.android.gms.location.LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult ConnectionResult) {
        ConnectionResult.getErrorCode();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.location);
        // The dialog is asynchronous and setup carries on. If the grant arrives after onMapReady,
        // onRequestPermissionsResult builds the client.
        requestLocationPermission(Manifest.permission.ACCESS_FINE_LOCATION, 101);
        com.google.android.gms.maps.SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapFragment);
        // onMapReady is called later on the main thread, once the map is ready.
        mapFragment.getMapAsync(this);
        addressText = findViewById(R.id.text);
        searchField = findViewById(R.id.autocomplete_location);
        cancelView = findViewById(R.id.cancel);
        sendButton = findViewById(R.id.send);
        shimmerLayout = findViewById(R.id.shimmer_view_container);
        contentLayout = findViewById(R.id.constraintlayout);
        // Loading state: contentLayout and the shimmer stay visible until the first fix has been
        // geocoded.
        contentLayout.setVisibility(View.VISIBLE);
        shimmerLayout.startShimmer();
        // The Places SDK must be initialised before the adapter sends suggestion queries.
        Places.initialize(this, JavaClasses.ApiUrls.apiKey);


        // Initialize places recycler view and adapter
        placesRecycler = findViewById(R.id.places_recycler_view);
        ((EditText) findViewById(R.id.autocomplete_location)).addTextChangedListener(searchWatcher);
        placesAdapter = new PlacesAutocompleteAdapter(this);
        placesRecycler.setLayoutManager(new LinearLayoutManager(this));
        placesAdapter.setListener(this);
        placesRecycler.setAdapter(placesAdapter);
        placesRecycler.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        placesAdapter.notifyDataSetChanged();


        // Tapping the field clears any text. The watcher then hides the suggestion list.
        searchField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!searchField.getText().toString().isEmpty()) {
                    searchField.setText("");
                }

            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Location_Activity.this, AddNewAddressActivity.class);

                // finish only schedules destruction, so the rest of this handler still builds the
                // extras and starts the next screen.
                finish();
                Bundle bundle = new Bundle();
                bundle.putString("city", city);
                bundle.putString("area", area);
                // Strips a country suffix, preferring the longer Dubai form. For example "Marina -
                // Dubai - United Arab Emirates" becomes "Marina " with its trailing space kept. A
                // null address stays null.
                bundle.putString("address", selectedAddress == null ? null :
                        selectedAddress.contains("- Dubai - United Arab Emirates")
                                ?
                                selectedAddress.replace("- Dubai - United Arab Emirates", "")
                                :
                                selectedAddress.replace("- United Arab Emirates", ""));
                // The leading space and eight decimals are part of the passed value: 25.2048
                // becomes " 25.20480000". Before any fix or pick, the empty value is passed on.
                bundle.putString("lat", latitude.isEmpty() ? latitude : String.format(Locale.US, " %.8f", Double.valueOf(latitude)));
                bundle.putString("lon", longitude.isEmpty() ? longitude : String.format(Locale.US, " %.8f", Double.valueOf(longitude)));
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            }
        });
        // Cancel acts in steps. Text present: clear it and show the keyboard and list. Text empty
        // but list visible: hide the list. Otherwise: close the screen.
        cancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!searchField.getText().toString().isEmpty()) {
                    searchField.setText("");
                    searchField.setFocusable(true);
                    InputMethodManager imm = (InputMethodManager) Location_Activity.this.getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(searchField, InputMethodManager.SHOW_IMPLICIT);
                    placesRecycler.setVisibility(View.VISIBLE);
                } else if (searchField.getText().toString().isEmpty() &&
                        placesRecycler.getVisibility() == View.VISIBLE) {
                    placesRecycler.setVisibility(View.GONE);
                } else {
                    finish();
                }
            }
        });

        // If no address was resolved in time, ask to enable GPS or restart the screen
        timeoutHandler.postDelayed(new Runnable() {

            @Override
            public void run() {

                // Runs 700000 ms (700 seconds, about 11.7 minutes) after creation. If no fix has
                // been geocoded by then, it shows the settings dialog when GPS is off, or starts a
                // fresh instance of this screen and finishes this one when GPS is on.
                if (!addressResolved) {
                    final LocationManager manager =
                            (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        showLocationDisabledDialog();
                    } else {
                        Intent intent = new Intent(Location_Activity.this, Location_Activity.class);

                        startActivity(intent);

                        finish();
                    }
                }

            }
        }, 700000L);

        // High accuracy, 30 s interval, 5 s fastest. onConnected replaces this request before any
        // updates are requested.
        LocationRequest mLocationRequest = com.google.android.gms.location.LocationRequest.create();
        mLocationRequest.setPriority(com.google.android.gms.location.LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(30 * 1000);
        mLocationRequest.setFastestInterval(1000 * 5);
        locationRequest = mLocationRequest;
    }


    @Override
    protected void onDestroy() {
        // Drops the pending timeout so it can't show a dialog or restart the screen after
        // destruction.
        timeoutHandler.removeCallbacksAndMessages(null);
        if (googleApiClient != null) {
            if (googleApiClient.isConnected()) {
                // Updates are removed only while connected, and the client is then disconnected
                // either way.
                com.google.android.gms.location.LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            }
            googleApiClient.disconnect();
        }
        // Stops the worker from taking new lookups. Lookups already queued still run.
        geocodeExecutor.shutdown();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults){

        switch (requestCode) {
            // 101 matches the code used in onCreate. The map must be ready here. If permission
            // arrives first, onMapReady builds the client instead.
            case 101: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (googleApiClient == null && map != null) {
                        buildGoogleApiClient();
                        map.setMyLocationEnabled(true);
                    }

                } else {

                    Toast.makeText(this, "Unable to show location - permission required", Toast.LENGTH_LONG).show();

                }
                return;
            }
        }
    }
}
