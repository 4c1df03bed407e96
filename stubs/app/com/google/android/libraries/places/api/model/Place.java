// Stand-in for Google Places' Place (the Places service cannot be reached here, and the served
// Places 6.x lacks Places.initialize and needs Java 21): a place with the fields that were asked for.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public final class Place {

    public enum Field {
        ID, NAME, LAT_LNG, ADDRESS
    }

    private final String id;
    private final String name;
    private final String address;
    private final LatLng latLng;

    public Place(String id, String name, String address, LatLng latLng) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.latLng = latLng;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
