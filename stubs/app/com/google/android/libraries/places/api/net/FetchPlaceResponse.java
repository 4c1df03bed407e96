// Stand-in for Google Places' FetchPlaceResponse (the Places service cannot be reached here, and the
// served Places 6.x lacks Places.initialize and needs Java 21).
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.Place;

public final class FetchPlaceResponse {

    private final Place place;

    public FetchPlaceResponse(Place place) {
        this.place = place;
    }

    public Place getPlace() {
        return place;
    }
}
