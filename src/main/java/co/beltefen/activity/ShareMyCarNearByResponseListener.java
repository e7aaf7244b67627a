/*
 * Handles the Volley response for nearby co-travellers and cars, and redraws the map from it. It
 * clears shareMyCar.googleMap and marks the listener's latLng with an icon chosen by
 * Create_new_ride.is_cab. It then parses the body's "cotravellerNearby" and "carDetails" arrays
 * with Gson. Each entry gets a marker titled from reverse-geocoded places, and that marker is
 * stored as a key to its model in getNearByCoTravellerData or getPassengerInCar. The camera zoom
 * is copied into Constants.ZOOM_LEVEL between the two passes.
 */
package co.beltefen.activity;


import co.beltefen.Utils.Constants;
import co.beltefen.Utils.DisplayMessages;
import co.beltefen.Utils.Util;

import com.android.volley.Response;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;

import welrator.models.CarDetails;
import welrator.models.CoTraveller;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ShareMyCarNearByResponseListener implements Response.Listener<String> {
    final ShareMyCar shareMyCar;
    final LatLng latLng;

    ShareMyCarNearByResponseListener(final ShareMyCar shareMyCar, LatLng latLng) {
        super();
        this.shareMyCar = shareMyCar;
        this.latLng = latLng;
    }

    public void onResponse(String response) {
        // Removes every marker from the previous response before any new ones are added; the two
        // marker maps on shareMyCar are not touched here.
        shareMyCar.googleMap.clear();
        // The two branches differ only in the drawable id passed for the own-position marker,
        // picked by the static Create_new_ride.is_cab flag.
        if (Create_new_ride.is_cab) {
            try {
                // A failure here is only printed, so parsing of the response below still runs.
                Util.addMarker(shareMyCar.googleMap, null, shareMyCar.currentAddress, latLng, "", 0x7f020055);
            } catch (Exception e) {
                e.printStackTrace();
            }
          
        } else {

            try {
                Util.addMarker(shareMyCar.googleMap, null, shareMyCar.currentAddress, latLng, "", 0x7f020053);
            } catch (Exception e) {
                e.printStackTrace();
            }
            
        }
        DisplayMessages.showLog("Get Near By CoTraveller", response);
        try {

            // A malformed body or a missing array key throws JSONException, caught at the end.
            // Markers added before the failure stay on the map, so a missing "carDetails" still
            // leaves all co-traveller markers drawn.
            JSONObject jsonObject = new JSONObject(response);
            JSONArray coTravellers = jsonObject.getJSONArray("cotravellerNearby");
            for (int i = 0; i < coTravellers.length(); i++) {
                JSONObject coTravellerJson = coTravellers.getJSONObject(i);
                // Each entry is turned back into text and mapped by Gson onto CoTraveller, so the
                // JSON field names must match the model's.
                CoTraveller coTraveller = new Gson().fromJson(String.valueOf(coTravellerJson), CoTraveller.class);
                // Gender only selects the marker icon. A null gender takes the else branch,
                // because equalsIgnoreCase on the literal returns false for null.
                if ("Male".equalsIgnoreCase(coTraveller.getGender())) {
                    try {
                        LatLng from = new LatLng(coTraveller.getFrom_lat(), coTraveller.getFrom_lon());
                        LatLng to = new LatLng(coTraveller.getTo_lat(), coTraveller.getTo_lon());
                        // The title is the destination's sublocality and the origin's locality
                        // joined by a comma. If the geocoder returns an empty list, get(0) throws
                        // and the catch skips this co-traveller, so it gets no marker.
                        String title = Util.getAddress(shareMyCar.getApplicationContext(), to.latitude, to.longitude).get(0).getSubLocality() + "," + Util.getAddress(shareMyCar.getApplicationContext(), from.latitude, from.longitude).get(0).getLocality();
                        Marker marker = Util.addMarker(shareMyCar.googleMap,  null, "",
                                from, title, 0x7f0201e6);
                        // Opens the info window at once, so the title shows without a tap.
                        marker.showInfoWindow();
                        // The marker object returned by Util.addMarker is the key, so the
                        // CoTraveller can be found again from that marker.
                        shareMyCar.getNearByCoTravellerData.put(marker, coTraveller);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                   
                } else {

                    try {
                        LatLng from = new LatLng(coTraveller.getFrom_lat(), coTraveller.getFrom_lon());
                        LatLng to = new LatLng(coTraveller.getTo_lat(), coTraveller.getTo_lon());
                        String title = Util.getAddress(shareMyCar.getApplicationContext(), to.latitude, to.longitude).get(0).getSubLocality() + "," + Util.getAddress(shareMyCar.getApplicationContext(), from.latitude, from.longitude).get(0).getLocality();
                        Marker marker = Util.addMarker(shareMyCar.googleMap,  null, "",
                                from, title, 0x7f02023e);
                        marker.showInfoWindow();
                        shareMyCar.getNearByCoTravellerData.put(marker, coTraveller);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                  
               
                }
            }
            // Clearing the map does not move the camera, so this stores the zoom the user already
            // had in the shared Constants.ZOOM_LEVEL.
            Constants.ZOOM_LEVEL = shareMyCar.googleMap.getCameraPosition().zoom;
            JSONArray carDetailsArray = jsonObject.getJSONArray("carDetails");
            for (int j = 0; j < carDetailsArray.length(); j++) {
                JSONObject carDetailsJson = carDetailsArray.getJSONObject(j);
                CarDetails carDetails = new Gson().fromJson(String.valueOf(carDetailsJson), CarDetails.class);
                // Entries that are neither "Male" nor "0" take the first branch. A null gender
                // also lands there, since both equalsIgnoreCase calls return false for null.
                if (!"Male".equalsIgnoreCase(carDetails.getGender()) && !"0".equalsIgnoreCase(carDetails.getGender())) {
                    try {
                        LatLng from = new LatLng(carDetails.getFrom_lat(), carDetails.getFrom_lon());
                        // This title uses the origin's sublocality and locality; the else branch
                        // uses the destination's sublocality instead.
                        String title = Util.getAddress(shareMyCar.getApplicationContext(), from.latitude, from.longitude).get(0).getSubLocality() + "," + Util.getAddress(shareMyCar.getApplicationContext(), from.latitude, from.longitude).get(0).getLocality();
                        Marker marker = Util.addMarker(shareMyCar.googleMap,  null, "",
                                from, title, 0x7f02023f);
                        // Unlike co-traveller markers, car markers do not get showInfoWindow. They
                        // are keyed into getPassengerInCar rather than getNearByCoTravellerData.
                        shareMyCar.getPassengerInCar.put(marker, carDetails);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }    
               
                } else {

                    try {
                        LatLng from = new LatLng(carDetails.getFrom_lat(), carDetails.getFrom_lon());
                        LatLng to = new LatLng(carDetails.getTo_lat(), carDetails.getTo_lon());
                        String title = Util.getAddress(shareMyCar.getApplicationContext(), to.latitude, to.longitude).get(0).getSubLocality() + "," + Util.getAddress(shareMyCar.getApplicationContext(), from.latitude, from.longitude).get(0).getLocality();
                        Marker marker = Util.addMarker(shareMyCar.googleMap,  null, "",
                                from, title, 0x7f0201e7);
                        shareMyCar.getPassengerInCar.put(marker, carDetails);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                 
               
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
