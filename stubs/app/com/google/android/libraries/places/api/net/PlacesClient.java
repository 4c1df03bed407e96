// Stand-in for Google Places' PlacesClient (the Places service cannot be reached here, and the
// served Places 6.x lacks Places.initialize and needs Java 21).
package com.google.android.libraries.places.api.net;

import com.google.android.gms.tasks.Task;

public interface PlacesClient {

    Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request);

    Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request);
}
