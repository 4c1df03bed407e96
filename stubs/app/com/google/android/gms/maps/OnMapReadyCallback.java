// Stand-in for Google Maps' OnMapReadyCallback (play-services-maps needs Google's map service and
// renderer, which are not rebuilt here).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
