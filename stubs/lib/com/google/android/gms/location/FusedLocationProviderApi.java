// Stand-in for Google Play services' fused location provider: fixes come from the platform
// LocationManager's GPS and network providers, on the main looper, no faster than the request's
// fastest interval.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Uses the client only for its context, so every call works with a client that never connected,
 * and requestLocationUpdates returns nothing, unlike Play services, which returns a PendingResult
 * of Status and throws IllegalStateException for an unconnected client.
 */
public class FusedLocationProviderApi {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();

    FusedLocationProviderApi() {
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        removeLocationUpdates(client, listener);
        LocationManager manager = locationManager(client);
        android.location.LocationListener platformListener = listener::onLocationChanged;
        for (String provider : PROVIDERS) {
            boolean wanted = request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY
                    || provider.equals(LocationManager.NETWORK_PROVIDER);
            if (wanted && manager.getAllProviders().contains(provider)) {
                manager.requestLocationUpdates(provider, request.fastestInterval, 0, platformListener, Looper.getMainLooper());
            }
        }
        listeners.put(listener, platformListener);
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener platformListener = listeners.remove(listener);
        if (platformListener != null) {
            locationManager(client).removeUpdates(platformListener);
        }
    }

    /** The newest fix the GPS and network providers know, or null. */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = locationManager(client);
        Location last = null;
        for (String provider : PROVIDERS) {
            Location location = manager.getAllProviders().contains(provider) ? manager.getLastKnownLocation(provider) : null;
            if (location != null && (last == null || location.getTime() > last.getTime())) {
                last = location;
            }
        }
        return last;
    }
}
