// Stand-in for Google Places' RectangularBounds (the Places service cannot be reached here, and the
// served Places 6.x lacks Places.initialize and needs Java 21).
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public final class RectangularBounds {

    private final LatLng southwest;
    private final LatLng northeast;

    private RectangularBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public static RectangularBounds newInstance(LatLng southwest, LatLng northeast) {
        return new RectangularBounds(southwest, northeast);
    }

    public LatLng getSouthwest() {
        return southwest;
    }

    public LatLng getNortheast() {
        return northeast;
    }

    public boolean contains(double latitude, double longitude) {
        return southwest.latitude <= latitude && latitude <= northeast.latitude
                && southwest.longitude <= longitude && longitude <= northeast.longitude;
    }
}
