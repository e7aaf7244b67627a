// Stand-in for Google Play services' Places GeoDataApi: autocomplete answered by the platform
// Geocoder, searching within the given bounds (up to five places). await runs the search on the
// calling thread; the platform Geocoder keeps its own time limit.
package com.google.android.gms.location.places;

import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Needs no connected client, unlike Play services.
 */
public class GeoDataApi {
    private static final int MAX_RESULTS = 5;
    private static final int NETWORK_ERROR = 7;

    GeoDataApi() {
    }

    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(final GoogleApiClient client,
            final String query, final LatLngBounds bounds, AutocompleteFilter filter) {
        return new PendingResult<AutocompletePredictionBuffer>() {
            @Override
            public AutocompletePredictionBuffer await(long time, TimeUnit units) {
                List<AutocompletePrediction> predictions = new ArrayList<>();
                try {
                    Geocoder geocoder = new Geocoder(client.getContext());
                    List<Address> addresses = bounds == null ? geocoder.getFromLocationName(query, MAX_RESULTS)
                            : geocoder.getFromLocationName(query, MAX_RESULTS, bounds.southwest.latitude,
                            bounds.southwest.longitude, bounds.northeast.latitude, bounds.northeast.longitude);
                    for (Address address : addresses == null ? Collections.<Address>emptyList() : addresses) {
                        if (address.hasLatitude() && address.hasLongitude()) {
                            predictions.add(new AutocompletePrediction(address, query));
                        }
                    }
                } catch (IOException | IllegalArgumentException e) {
                    return new AutocompletePredictionBuffer(new Status(NETWORK_ERROR, e.toString()), predictions);
                }
                return new AutocompletePredictionBuffer(new Status(0, null), predictions);
            }
        };
    }
}
