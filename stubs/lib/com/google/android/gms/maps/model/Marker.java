// Stand-in for Google Play services' maps Marker: a marker on the in-memory GoogleMap, with the
// id the map gave it ("m0", "m1", ...). The stand-in draws nothing, info windows included.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final String id;
    private final List<Marker> markers;
    private final LatLng position;

    /** Made by GoogleMap.addMarker, which passes its own list of markers. */
    public Marker(String id, MarkerOptions options, List<Marker> markers) {
        this.id = id;
        this.markers = markers;
        this.position = options.position;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void remove() {
        markers.remove(this);
    }

    public void showInfoWindow() {
    }
}
