/*
 * Builds a store detail dialog from values that StoreAdapter leaves in ContactUsFragment's
 * statics, so those statics must be set before the dialog is shown. The text fields are filled at
 * once, while the marker and camera wait until getMapAsync reports the map as ready. Each
 * lifecycle callback is passed on to the MapView, which needs them to draw and release its map.
 */
package app.recipes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.soltelio.choithramsnew.R;

/**
 * A store's page, shown as a dialog by StoreAdapter: its name, address, phone and opening hours,
 * and its place on the map. It reads ContactUsFragment's statics as StoreAdapter fills them:
 * SHOP_PHONE holds the name, SHOP_EMAIL/SHOP_WEBSITE the latitude/longitude, SHOP_ADDRESS the
 * phone, SHOP_HOURS the hours and SHOP_NOTE the address.
 */
public class StoreMapFragment extends DialogFragment {

    /**
     * Set in onCreateView and used by each of the four lifecycle overrides below.
     */
    MapView mapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.storemapdialog, container, false);
        ((TextView) view.findViewById(R.id.storename)).setText(ContactUsFragment.SHOP_PHONE);
        ((TextView) view.findViewById(R.id.storeaddress)).setText(ContactUsFragment.SHOP_NOTE);
        ((TextView) view.findViewById(R.id.storephone)).setText(ContactUsFragment.SHOP_ADDRESS);
        ((TextView) view.findViewById(R.id.storehours)).setText(ContactUsFragment.SHOP_HOURS);
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mapView = view.findViewById(R.id.storemap);
        // The MapView must receive onCreate before getMapAsync, and the saved state lets it
        // restore itself.
        mapView.onCreate(savedInstanceState);
        // Double.valueOf throws on text that is not a number, which ends onCreateView before the
        // map callback is registered. For example, "25.2" and "55.3" give the point (25.2, 55.3).
        final LatLng store = new LatLng(Double.valueOf(ContactUsFragment.SHOP_EMAIL), Double.valueOf(ContactUsFragment.SHOP_WEBSITE));
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.addMarker(new MarkerOptions()
                        .position(store)
                        .title(ContactUsFragment.SHOP_PHONE)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_action_pin)));
                // Centres the camera on the same point as the marker, at zoom level 15.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(store, 15));
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The map is destroyed with the view, not the fragment, because a new MapView is inflated
        // each time onCreateView runs.
        mapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }
}
