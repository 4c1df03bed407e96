/*
 * Lets the user choose a point on a map, from the device's position, by panning the map, or by
 * picking an autocomplete place suggestion, and hands it to AddNewAddressActivity. onCreate wires
 * the views, search list and buttons, builds a GoogleApiClient and arms a long timeout check;
 * onResume connects the client and loads the map asynchronously. Once connected, onConnected uses
 * the last known fix or requests updates, and updateLocation or onPlaceSelected drops a single
 * marker and moves the camera. Each time the camera stops, the map centre is reverse-geocoded into
 * the address text and into the static savedLatitude/savedLongitude strings, which the send button
 * formats into a bundle along with a PNG snapshot of the map.
 */
package com.soltelio.choithramsnew;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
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
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cart.PlacesAutocompleteAdapter;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.material.button.MaterialButton;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class New_Location_Activity extends FragmentActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener, PlacesAutocompleteAdapter.PlaceSelectionListener {

    /**
     * Uses MapView's simple name, so this activity's log lines appear under "MapView".
     */
    private static final String TAG = MapView.class.getSimpleName();

    private MapView mapView;
    private GoogleMap googleMap;
    private GoogleApiClient apiClient;
    private LocationRequest locationRequest;
    /**
     * The fix most recently passed to updateLocation.
     */
    Location currentLocation;
    EditText searchEditText;
    TextView cancelView;
    MaterialButton sendButton;
    TextView addressText;
    Bitmap snapshot;
    ConstraintLayout contentLayout;

    private RecyclerView placesRecyclerView;
    private PlacesAutocompleteAdapter placesAdapter;

    /**
     * Set by updateLocation once the loading overlay is hidden; the delayed check posted in
     * onCreate reads it to decide whether to prompt for GPS or restart the screen.
     */
    boolean locationSet=false;
    String city="";
    /**
     * Only read in updateLocation: when both are neither "" nor "0", the camera centres on these
     * coordinates instead of the device fix.
     */
    String latitudeText="";
    String longitudeText="";
    /**
     * Address of the last picked place, sent as the "area" extra.
     */
    String area;
    /**
     * Written by camera-idle geocoding and by onPlaceSelected; used as the marker title and as the
     * base of the "address" extra.
     */
    String fullAddress;
    private ShimmerFrameLayout shimmerLayout;

    Marker marker;

    /**
     * Kept so onDestroy can cancel the delayed location check.
     */
    private Handler locationCheckHandler;

    /**
     * Static decimal strings shared by every instance of this activity, including one restarted by
     * the timeout; the send button parses them with Double.valueOf, so they must stay parseable
     * numbers.
     */
    public static String savedLatitude = "0";
    public static String savedLongitude = "0";

    /**
     * The builder runs inside runOnUiThread so the dialog can be shown from any thread; it cannot
     * be cancelled, and its only button opens the system location settings without closing this
     * screen.
     */
    private void showLocationDisabledDialog(){
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(New_Location_Activity.this);
                alertDialogBuilder.setTitle("Location is disabled");

                alertDialogBuilder
                        .setMessage("Address can be fetched from your location. Do you want to go to settings menu?")
                        .setCancelable(false)
                        .setPositiveButton("Continue",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(intent);
                            }
                        });

                alertDialogBuilder.show();
            }
        });
    }

    private void configureMap() {

    }

    /**
     * Replaces the marker, centres the camera, stops further updates and then hides the loading
     * overlay; it calls googleMap directly, so the map from initMap must already be assigned.
     */
    private void updateLocation(Location location) {
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        currentLocation = location;

        // Removing the old pin keeps exactly one marker on the map across repeated fixes.
        if (marker != null){
            marker.remove();
        }

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.title(fullAddress);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_action_pin));
        marker = googleMap.addMarker(markerOptions);

        // Both strings are checked for "" and "0" before Double.valueOf, which would throw on an
        // empty string.
        if (!latitudeText.equals("0") && !latitudeText.equals("") &&
                !longitudeText.equals("0") && !longitudeText.equals("")){
            // Indeterminate and not cancellable; the timer below dismisses it after 5000 ms, and
            // its 1000 ms ticks do nothing.
            final ProgressDialog progressDialog = ProgressDialog.show(this, "",
                    "Please wait while we set your location",
                    true,
                    false);
            progressDialog.show();

            new CountDownTimer(5000, 1000) {

                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    progressDialog.dismiss();

                }
            }.start();

            // Jumps to the point, then animates to zoom 14 over 4000 ms, a second less than the
            // progress dialog stays up.
            LatLng myLatLng = new LatLng(Double.valueOf(latitudeText),
                    Double.valueOf(longitudeText));
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(myLatLng));
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(Double.valueOf(latitudeText), Double.valueOf(longitudeText)), 14), 4000,
                    null);
        } else {
            // Without stored coordinates the camera centres on the fix itself and zooms to 14 with
            // the default animation.
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            googleMap.animateCamera(CameraUpdateFactory.zoomTo(14));
        }


        // One fix is enough; stopping updates keeps later fixes from pulling the camera away after
        // the user pans.
        if (apiClient != null) {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
        }
        if (currentLocation != null  || !(currentLocation.equals(""))) {
            final Geocoder geocoder = new Geocoder(this);
            New_Location_Activity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!latitudeText.equals("0") && !latitudeText.equals("") &&
                                !longitudeText.equals("0") && !longitudeText.equals("")){

                            List<Address> addresses = geocoder.getFromLocation(Double.valueOf(latitudeText), Double.valueOf(longitudeText), 1);

                            // "" + string just copies the value into the shared static fields.
                            savedLatitude = ""+latitudeText;
                            savedLongitude = ""+longitudeText;
                        }
                        // Set whether or not the coordinate branch ran, so the timeout check in
                        // onCreate will do nothing afterwards.
                        locationSet=true;

                        // Stopping the shimmer and hiding both layouts uncovers the map once a
                        // location is set.
                        shimmerLayout.stopShimmer();
                        contentLayout.setVisibility(View.GONE);
                        shimmerLayout.setVisibility(View.GONE);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    /**
     * True only when the permission is currently granted.
     */
    private boolean hasPermission(String permission) {
        return androidx.core.content.ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The null check keeps each onResume from requesting the map again once it has been delivered.
     */
    private void initMap() {
        if (googleMap == null) {
            mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(final GoogleMap googleMap) {
                    try {
                        boolean success = googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(New_Location_Activity.this, R.raw.style_json));
                        // A false result means the style JSON did not parse; the map still works
                        // with its default style.
                        if (!success) {
                            Log.e(TAG, "Style parsing failed.");
                        }
                    } catch (Resources.NotFoundException e) {
                        Log.e(TAG, "Can't find style. Error: ", e);
                    }
                    // The field is assigned only here, inside the async callback, so any code
                    // touching googleMap before this point finds it null.
                    New_Location_Activity.this.googleMap = googleMap;
                    New_Location_Activity.this.googleMap.setBuildingsEnabled(true);
                    New_Location_Activity.this.configureMap();
                    // Fires after every camera move finishes, whether from a drag, moveCamera or
                    // animateCamera, so the address always follows the map centre.
                    New_Location_Activity.this.googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                        @Override
                        public void onCameraIdle() {
                            final Geocoder geocoder = new Geocoder(New_Location_Activity.this);
                            CameraPosition cameraPosition = New_Location_Activity.this.googleMap.getCameraPosition();
                            final LatLng centerLocation = cameraPosition.target;
                            // Geocoder.getFromLocation blocks while it looks up the address, so it
                            // runs on a new thread and the results are applied back on the UI
                            // thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        final List<Address> addresses = geocoder.getFromLocation(centerLocation.latitude, centerLocation.longitude, 1);
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if(addresses != null && addresses.size() > 0)
                                                {
                                                    String address = addresses.get(0).getAddressLine(0);
                                                    String country = addresses.get(0).getCountryName();

                                                    // The visible address changes only when both address
                                                    // line and country are non-empty, while the
                                                    // coordinates below are saved whenever any result
                                                    // comes back.
                                                    if (address != null && country != null && !address.equals("") && !country.equals("")){
                                                        addressText.setText(address);
                                                        fullAddress = address;
                                                    }

                                                    // For example, a centre of 25.2048, 55.2708 stores
                                                    // "25.2048" and "55.2708".
                                                    savedLatitude = String.valueOf(centerLocation.latitude);
                                                    savedLongitude = String.valueOf(centerLocation.longitude);
                                                }
                                            }
                                        });
                                    } catch (IOException e) {
                                        // On a lookup failure the previous address and coordinates
                                        // stay as they were.
                                        e.printStackTrace();
                                    }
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
    public void onPlaceSelected(Place place) {
        // For a place named "Mall" at "X St - Dubai - United Arab Emirates" this gives "Mall, X St
        // - Dubai - United Arab Emirates".
        fullAddress = place.getName()+", "+ place.getAddress();
        // Clearing the field also runs the text watcher, which hides the list as well.
        searchEditText.setText("");
        placesRecyclerView.setVisibility(View.GONE);
        area=place.getAddress();
        InputMethodManager inputMethodManager =
                (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);


        if (marker != null){
            marker.remove();
        }

        LatLng latLng = place.getLatLng();

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.title(fullAddress);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_action_pin));

        // clear() drops every marker, so the fresh marker is the only one left.
        googleMap.clear();
        marker = googleMap.addMarker(markerOptions);
        // The camera-idle callback that follows this move reverse-geocodes the new centre and can
        // replace fullAddress and the saved coordinates set below.
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        googleMap.animateCamera(CameraUpdateFactory.zoomTo(14));

        if (apiClient != null) {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
        }

        // "" + double gives Double.toString, such as "25.2048".
        savedLatitude = ""+place.getLatLng().latitude;
        savedLongitude = ""+place.getLatLng().longitude;

    }

    /**
     * Back goes through the cancel logic: clear the search, hide the suggestion list, or finish
     * the screen.
     */
    @Override
    public void onBackPressed() {
        cancelView.performClick();
    }

    /**
     * Returns without a fix when fine location is not granted; with no last known location it
     * requests updates using the locationRequest built in onCreate, and each update arrives
     * through onLocationChanged into updateLocation.
     */
    @Override
    public void onConnected(Bundle bundle) {
        if (!hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            return;
        }
        Location location = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        if (location == null) {
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
        }
        else {
            updateLocation(location);
        }
        Log.d(TAG, "onConnected");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.i(TAG, "GoogleApiClient connection failed: " + connectionResult.toString());
        // Without a resolution, Play services shows its own error dialog; otherwise the resolution
        // activity is started with request code 3.
        if (!connectionResult.hasResolution()) {
            GoogleApiAvailability.getInstance().getErrorDialog(this, connectionResult.getErrorCode(), 0).show();
            return;
        }
        try {
            connectionResult.startResolutionForResult(this, 3);
        } catch (IntentSender.SendIntentException e) {
            Log.e(TAG, "Exception while starting resolution activity. " + e.getMessage());
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.d(TAG, "onConnectionSuspended");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mapfragment);
        mapView = (MapView) findViewById(R.id.mapFragment);
        // MapView needs the activity lifecycle forwarded, so create, resume, pause, destroy and
        // low memory are passed on from the matching callbacks.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();
        snapshot = null;
        addressText = (TextView)findViewById(R.id.text);
        searchEditText = (EditText)findViewById(R.id.autocomplete_location);
        cancelView = (TextView)findViewById(R.id.cancel);
        sendButton = (MaterialButton)findViewById(R.id.send);
        shimmerLayout = (ShimmerFrameLayout)findViewById(R.id.shimmer_view_container);
        contentLayout = (ConstraintLayout)findViewById(R.id.constraintlayout);
        // The content layout and shimmer stay visible as a loading overlay until updateLocation
        // hides them.
        contentLayout.setVisibility(View.VISIBLE);
        shimmerLayout.startShimmer();


        placesRecyclerView = (RecyclerView)findViewById(R.id.places_recycler_view);

        // Initialises the Places SDK with the key from JavaClasses.ApiUrls before the autocomplete
        // adapter is created.
        Places.initialize(this, JavaClasses.ApiUrls.placesApiKey);

        placesRecyclerView = (RecyclerView)findViewById(R.id.places_recycler_view);
        // This is the same view as searchEditText; the watcher drives the suggestion filter.
        EditText awesomeTextView = (EditText)findViewById(R.id.autocomplete_location);
        awesomeTextView.addTextChangedListener(searchTextWatcher);

        placesAdapter = new PlacesAutocompleteAdapter(this);

        placesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter reports a chosen suggestion back through onPlaceSelected.
        placesAdapter.setListener(this);
        placesRecyclerView.setAdapter(placesAdapter);
        placesRecyclerView.addItemDecoration(new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL));
        placesAdapter.notifyDataSetChanged();


        // Tapping a field that already holds text clears it, and the watcher then hides the list.
        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!searchEditText.getText().toString().isEmpty()){
                    searchEditText.setText("");

                }
            }
        });


        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The snapshot is taken from the map-loaded callback, so it captures loaded map
                // content rather than a partly drawn map.
                googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        googleMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
                            @Override
                            public void onSnapshotReady(final Bitmap bitmap) {
                                snapshot=null;
                                snapshot = bitmap;

                                byte[] byteArray = null;

                                // Continues only when the address text contains "- United Arab
                                // Emirates"; otherwise the tap has no effect.
                                if (!addressText.getText().toString().isEmpty() &&
                                        addressText.getText().toString().contains("- United Arab Emirates")){
                                    if (snapshot != null) {
                                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                        // PNG is lossless, so the quality value 100 does not
                                        // change the output.
                                        snapshot.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                        byteArray = stream.toByteArray();
                                    }
                                    Intent intent = new Intent(New_Location_Activity.this,
                                            AddNewAddressActivity.class);
                                    finish();
                                    Bundle b = new Bundle();

                                    b.putString("city",city);
                                    b.putString("area", area);
                                    // Strips the longer suffix when present, else the country one:
                                    // "Al Wasl Rd - Dubai - United Arab Emirates" becomes "Al Wasl
                                    // Rd " with its trailing space kept.
                                    b.putString("address", (fullAddress.contains("- Dubai - United Arab Emirates"))
                                            ? (fullAddress.replace("- Dubai - United Arab Emirates", ""))
                                            : (fullAddress.replace("- United Arab Emirates", "")));
                                    // Locale.US forces a dot separator, and the pattern adds a
                                    // leading space and eight decimals: "25.2048" becomes "
                                    // 25.20480000".
                                    b.putString("lat", String.format(Locale.US, " %.8f",Double.valueOf(savedLatitude)));
                                    b.putString("lon", String.format(Locale.US, " %.8f",Double.valueOf(savedLongitude)));
                                    b.putByteArray("snapshot", byteArray);


                                    intent.putExtras(b);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                                }
                            }
                        });
                    }
                });

            }
        });


        // Three cases in order: text present means clear it, show the keyboard and show the list;
        // otherwise a visible list is hidden; otherwise the screen closes.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!searchEditText.getText().toString().isEmpty()){
                    searchEditText.setText("");
                    searchEditText.setFocusable(true);
                    InputMethodManager mgr = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
                    // Clearing the text has just hidden the list through the watcher, so it is
                    // made visible again here.
                    placesRecyclerView.setVisibility(View.VISIBLE);
                }else if (!searchEditText.getText().toString().isEmpty() || placesRecyclerView.getVisibility()==View.VISIBLE){
                    placesRecyclerView.setVisibility(View.GONE);
                }else {
                    finish();

                }

            }

        });

        Log.d(TAG, "onCreateView");

        requestLocationPermission(Manifest.permission.ACCESS_FINE_LOCATION, 101);

        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);
        builder.addApi(LocationServices.API);
        apiClient = builder.build();

        // If no location was set in time, ask to enable GPS or restart the screen
        Handler handler = new Handler();
        // Stored so onDestroy can remove the pending check.
        locationCheckHandler = handler;
        // Runs after 700000 ms (about 11.7 minutes); with no location set it either asks for GPS
        // to be enabled or starts a fresh instance of this screen and closes this one.
        handler.postDelayed(new Runnable() {
            public void run() {
                if (!locationSet){
                    final LocationManager manager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);

                    if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        showLocationDisabledDialog();
                    } else {
                        Intent intent = new Intent(New_Location_Activity.this,
                                New_Location_Activity.class);
                        startActivity(intent);
                        finish();
                    }

                }
            }
        }, 700000);

        // High accuracy, updates every 30 s and no faster than 5 s; it is built in onCreate so it
        // exists before onResume connects the client and onConnected uses it.
        LocationRequest mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(30000L);
        mLocationRequest.setFastestInterval(5000L);

        locationRequest = mLocationRequest;

        Log.d(TAG, "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the pending check stops it from restarting this screen after the activity is
        // gone.
        if (locationCheckHandler != null) {
            locationCheckHandler.removeCallbacksAndMessages(null);
        }
        mapView.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
        Log.d(TAG, "onLowMemory");
    }

    @Override
    public void onPause() {
        super.onPause();
        // The client is disconnected whenever the screen leaves the foreground and reconnected in
        // onResume.
        if (apiClient.isConnected()) {
            apiClient.disconnect();
        }
        mapView.onPause();
        Log.d(TAG, "onPause");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // 101 matches the request made from onCreate; only the first result, fine location, is
            // checked, and a grant replaces apiClient with a newly built client.
            case 101:
                if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
                    builder.addConnectionCallbacks(this);
                    builder.addOnConnectionFailedListener(this);
                    builder.addApi(LocationServices.API);
                    apiClient = builder.build();
                } else {
                    Toast.makeText(this, "Unable to show location - permission required", Toast.LENGTH_SHORT).show();
                }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Connecting here leads to onConnected or onConnectionFailed once the client is ready.
        apiClient.connect();
        mapView.onResume();
        initMap();
        Log.d(TAG, "onResume");
    }

    /**
     * Checks only the given permission but asks for both fine and coarse location together.
     */
    protected void requestLocationPermission(String permission, int requestCode) {
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, permission)
                != PackageManager.PERMISSION_GRANTED) {

            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, requestCode);

        }
    }

    /**
     * Non-empty text filters the suggestions and shows the list; empty text hides it.
     */
    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if(!editable.toString().equals("")){

                placesAdapter.getFilter().filter(editable.toString());
                if(placesRecyclerView.getVisibility() == View.GONE){
                    placesRecyclerView.setVisibility(View.VISIBLE);
                }
            }
            else{
                if(placesRecyclerView.getVisibility() == View.VISIBLE){
                    placesRecyclerView.setVisibility((View.GONE));
                }
            }

        }
    };
}
