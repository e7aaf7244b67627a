package co.beltefen;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * The device's geocoding service as the tests feed it (robolectric.properties installs it for
 * every Geocoder): the places a test adds are found by name (a case-insensitive part of their
 * address, within the bounds when bounds are given) and by position (the nearest one within 5 km).
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {

    private static final List<Address> places = new ArrayList<>();

    /** Makes a place known to the geocoder. */
    public static Address add(String addressLine, double lat, double lng) {
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, addressLine);
        address.setSubLocality(addressLine.split(",")[0].trim());
        address.setLocality(addressLine.contains(",") ? addressLine.substring(addressLine.lastIndexOf(',') + 1).trim() : addressLine);
        address.setLatitude(lat);
        address.setLongitude(lng);
        places.add(address);
        return address;
    }

    @Resetter
    public static void reset() {
        places.clear();
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double lat, double lng, int maxResults) {
        Address nearest = null;
        float best = 5000;
        float[] distance = new float[1];
        for (Address place : places) {
            Location.distanceBetween(lat, lng, place.getLatitude(), place.getLongitude(), distance);
            if (distance[0] <= best) {
                best = distance[0];
                nearest = place;
            }
        }
        List<Address> found = new ArrayList<>();
        if (nearest != null && maxResults > 0) {
            found.add(nearest);
        }
        return found;
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) {
        return getFromLocationName(name, maxResults, -90, -180, 90, 180);
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults, double lowerLeftLat, double lowerLeftLng,
                                                double upperRightLat, double upperRightLng) {
        if (name == null) {
            throw new IllegalArgumentException("locationName == null");
        }
        List<Address> found = new ArrayList<>();
        for (Address place : places) {
            boolean inside = place.getLatitude() >= lowerLeftLat && place.getLatitude() <= upperRightLat
                    && place.getLongitude() >= lowerLeftLng && place.getLongitude() <= upperRightLng;
            if (inside && found.size() < maxResults && !name.trim().isEmpty()
                    && place.getAddressLine(0).toLowerCase(Locale.ROOT).contains(name.trim().toLowerCase(Locale.ROOT))) {
                found.add(place);
            }
        }
        return found;
    }
}
