// Stand-in for Google Maps' Marker (play-services-maps needs Google's map service and renderer,
// which are not rebuilt here): a marker that a map holds until it is removed or the map cleared.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final List<Marker> holder;
    private final MarkerOptions options;

    /** Made by GoogleMap.addMarker; holder is the map's list of markers. */
    public Marker(List<Marker> holder, MarkerOptions options) {
        this.holder = holder;
        this.options = options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public void remove() {
        holder.remove(this);
    }
}
