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
 * every Geocoder): the places a test adds are found by name (a part of their address, case and
 * blanks aside, within the bounds when bounds are given) and by position (the nearest one within 5 km).
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {

    private static final List<Address> places = new ArrayList<>();

    /**
     * Makes a place known to the geocoder. Its address is given as the device reports it, one
     * address line per comma-separated part ("MG Road, Bengaluru, India": area, city, country).
     */
    public static Address add(String addressText, double lat, double lng) {
        Address address = new Address(Locale.getDefault());
        String[] lines = addressText.split(",");
        for (int i = 0; i < lines.length; i++) {
            address.setAddressLine(i, lines[i].trim());
        }
        address.setSubLocality(lines[0].trim());
        address.setLocality(lines[Math.min(1, lines.length - 1)].trim());
        address.setLatitude(lat);
        address.setLongitude(lng);
        places.add(address);
        return address;
    }

    /** An address's lines as one text, lower case and without blanks, for matching a name. */
    private static String text(Address address) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            text.append(i == 0 ? "" : ",").append(address.getAddressLine(i));
        }
        return text.toString().toLowerCase(Locale.ROOT).replaceAll("\\s", "");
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
                    && text(place).contains(name.toLowerCase(Locale.ROOT).replaceAll("\\s", ""))) {
                found.add(place);
            }
        }
        return found;
    }
}
