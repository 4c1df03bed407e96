// Stand-in for Google Places' Places (the Places service cannot be reached here, and the served
// Places 6.x lacks Places.initialize and needs Java 21). Its client looks places up through
// android.location.Geocoder: a query's predictions are the addresses the Geocoder finds for it (in
// the requested country, those inside the bias rectangle first), and fetchPlace answers with the
// name, address and position of a prediction that this client handed out.
package com.google.android.libraries.places.api;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class Places {

    private static final int MAX_PREDICTIONS = 5;
    /** Places' status code for a place id that it does not know. */
    private static final int NOT_FOUND = 9012;
    private static volatile boolean initialized;

    private Places() {
    }

    /** The Geocoder needs no key, so any key (the app's default is "") will do. */
    public static void initialize(Context context, String key) {
        // Context and key are both ignored, whereas Google's Places keeps the key to authorise its
        // requests to the Places service.
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static PlacesClient createClient(Context context) {
        if (!isInitialized()) {
            throw new IllegalStateException("Places must be initialized first.");
        }
        return new GeocoderPlacesClient(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    private static final class GeocoderPlacesClient implements PlacesClient {
        private final Context context;
        private final Executor executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "places-geocoder");
            thread.setDaemon(true);
            return thread;
        });
        private final Map<String, Place> handedOut = new ConcurrentHashMap<>();

        GeocoderPlacesClient(Context context) {
            this.context = context;
        }

        @Override
        public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(final FindAutocompletePredictionsRequest request) {
            return Tasks.call(executor, new Callable<FindAutocompletePredictionsResponse>() {
                @Override
                public FindAutocompletePredictionsResponse call() throws Exception {
                    // The request's session token is never read, so unlike Google's service no
                    // calls are grouped into an autocomplete session.
                    String query = request.getQuery() == null ? "" : request.getQuery().trim();
                    List<AutocompletePrediction> predictions = new ArrayList<>();
                    if (query.isEmpty()) {
                        return new FindAutocompletePredictionsResponse(predictions);
                    }
                    List<Address> inside = new ArrayList<>();
                    List<Address> outside = new ArrayList<>();
                    RectangularBounds bias = request.getLocationBias();
                    // An address whose country code is null passes the country filter, so a result
                    // can lie outside the requested country, which Google's service would leave
                    // out.
                    for (Address address : geocode(query)) {
                        if (request.getCountry() != null && address.getCountryCode() != null
                                && !request.getCountry().equalsIgnoreCase(address.getCountryCode())) {
                            continue;
                        }
                        boolean biased = bias != null && address.hasLatitude() && address.hasLongitude()
                                && bias.contains(address.getLatitude(), address.getLongitude());
                        (biased ? inside : outside).add(address);
                    }
                    inside.addAll(outside);
                    for (Address address : inside) {
                        Place place = toPlace(address);
                        handedOut.put(place.getId(), place);
                        predictions.add(new AutocompletePrediction(place.getId(), place.getName(), place.getAddress(), query));
                    }
                    return new FindAutocompletePredictionsResponse(predictions);
                }
            });
        }

        @Override
        public Task<FetchPlaceResponse> fetchPlace(final FetchPlaceRequest request) {
            return Tasks.call(executor, new Callable<FetchPlaceResponse>() {
                @Override
                public FetchPlaceResponse call() throws Exception {
                    // An id resolves only if one of this client's own earlier predictions produced
                    // it; another client instance, or an id from Google's service, gets NOT_FOUND
                    // here.
                    Place place = handedOut.get(request.getPlaceId());
                    if (place == null) {
                        throw new ApiException(new Status(NOT_FOUND, "NOT_FOUND: no place with id " + request.getPlaceId()));
                    }
                    List<Place.Field> fields = request.getPlaceFields();
                    return new FetchPlaceResponse(new Place(
                            fields.contains(Place.Field.ID) ? place.getId() : null,
                            fields.contains(Place.Field.NAME) ? place.getName() : null,
                            fields.contains(Place.Field.ADDRESS) ? place.getAddress() : null,
                            fields.contains(Place.Field.LAT_LNG) ? place.getLatLng() : null));
                }
            });
        }

        private List<Address> geocode(String query) throws ApiException, InterruptedException {
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            if (Build.VERSION.SDK_INT >= 33) {
                final List<Address> found = Collections.synchronizedList(new ArrayList<Address>());
                final String[] error = new String[1];
                final CountDownLatch done = new CountDownLatch(1);
                geocoder.getFromLocationName(query, MAX_PREDICTIONS, new Geocoder.GeocodeListener() {
                    @Override
                    public void onGeocode(List<Address> addresses) {
                        found.addAll(addresses);
                        done.countDown();
                    }

                    @Override
                    public void onError(String message) {
                        error[0] = message == null ? "Geocoder error" : message;
                        done.countDown();
                    }
                });
                if (!done.await(60, TimeUnit.SECONDS)) {
                    throw new ApiException(new Status(CommonStatusCodes.TIMEOUT, "Geocoder timed out"));
                }
                if (error[0] != null) {
                    throw new ApiException(new Status(CommonStatusCodes.NETWORK_ERROR, error[0]));
                }
                return new ArrayList<>(found);
            }
            try {
                List<Address> found = geocoder.getFromLocationName(query, MAX_PREDICTIONS);
                return found != null ? found : new ArrayList<Address>();
            } catch (IOException e) {
                throw new ApiException(new Status(CommonStatusCodes.NETWORK_ERROR, e.getMessage()));
            }
        }

        private static Place toPlace(Address address) {
            StringBuilder full = new StringBuilder();
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                if (full.length() > 0) {
                    full.append(", ");
                }
                full.append(address.getAddressLine(i));
            }
            String name = address.getFeatureName() != null ? address.getFeatureName()
                    : (full.length() > 0 ? address.getAddressLine(0) : "");
            LatLng latLng = address.hasLatitude() && address.hasLongitude()
                    ? new LatLng(address.getLatitude(), address.getLongitude()) : null;
            String id = (latLng != null ? latLng.latitude + "," + latLng.longitude : "") + "|" + name + "|" + full;
            // The id is the hex hash of "lat,lng|name|address" plus the hex length of that string,
            // so the same geocoded address always gets the same id. These ids are not Google place
            // ids.
            return new Place(Integer.toHexString(id.hashCode()) + Integer.toHexString(id.length()), name, full.toString(), latLng);
        }
    }
}
