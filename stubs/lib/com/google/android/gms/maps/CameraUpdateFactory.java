// Stand-in for Google Play services' maps CameraUpdateFactory: camera moves to a point, a zoom,
// or a box.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(final LatLng target) {
        return new CameraUpdate(from -> new CameraPosition(target, from.zoom));
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate(from -> new CameraPosition(target, zoom));
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate(from -> new CameraPosition(from.target, zoom));
    }

    /**
     * Centres the box and takes the largest zoom at which it fits one 256-pixel tile (the world
     * is 256 * 2^zoom pixels wide); the stand-in has no screen, so the padding changes nothing.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, int padding) {
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        double latSpan = bounds.northeast.latitude - bounds.southwest.latitude;
        double zoom = Math.min(Math.log(360 / lngSpan), Math.log(180 / latSpan)) / Math.log(2);
        return newLatLngZoom(bounds.getCenter(), (float) zoom);
    }
}
