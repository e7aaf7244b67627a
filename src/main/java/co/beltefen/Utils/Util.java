package co.beltefen.Utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.List;

/**
 * Geocoding and map helpers shared by the screens. The geocoding helpers answer null when the
 * platform's Geocoder finds nothing (or fails), and the callers treat that as "not a valid place".
 */
public class Util {

    /** The addresses the Geocoder knows at a point, or null when there are none. */
    public static List<Address> getAddress(Context context, double lat, double lng) {
        try {
            List<Address> addresses = new Geocoder(context).getFromLocation(lat, lng, 1);
            return addresses == null || addresses.isEmpty() ? null : addresses;
        } catch (IOException | IllegalArgumentException e) {
            DisplayMessages.showLog("Geocoder", String.valueOf(e));
            return null;
        }
    }

    /** The address lines of the point, joined by commas, or null when it has no address. */
    public static String getCurrentAddress(Context context, double lat, double lng) {
        List<Address> addresses = getAddress(context, lat, lng);
        if (addresses == null) {
            return null;
        }
        Address address = addresses.get(0);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            text.append(i == 0 ? "" : ", ").append(address.getAddressLine(i));
        }
        return text.toString();
    }

    /** The position of an address text, or null when the Geocoder finds none. */
    public static LatLng getLatLong(Context context, String address) {
        try {
            List<Address> addresses = new Geocoder(context).getFromLocationName(address, 1);
            if (addresses == null || addresses.isEmpty()) {
                return null;
            }
            return new LatLng(addresses.get(0).getLatitude(), addresses.get(0).getLongitude());
        } catch (IOException | IllegalArgumentException e) {
            DisplayMessages.showLog("Geocoder", String.valueOf(e));
            return null;
        }
    }

    /** Puts a marker on the map, removing the old one it replaces (if any). */
    public static Marker addMarker(GoogleMap googleMap, Marker oldMarker, String snippet, LatLng latLng, String title, int icon) {
        if (oldMarker != null) {
            oldMarker.remove();
        }
        return googleMap.addMarker(new MarkerOptions().position(latLng).title(title).snippet(snippet)
                .icon(BitmapDescriptorFactory.fromResource(icon)));
    }

    /** The distance in metres along the earth's surface between two points. */
    public static double straightDistanceInMeters(double lat1, double lng1, double lat2, double lng2) {
        float[] results = new float[1];
        Location.distanceBetween(lat1, lng1, lat2, lng2, results);
        return results[0];
    }
}
