/*
 * Lets the user pick a ride destination, either from place suggestions in an autocomplete field or
 * by tapping the map, and shows it as an end marker next to a start marker. A pick from the list
 * saves the address and its coordinates in shared preferences; a map tap reverse-geocodes the
 * point into the static toAddress and the text field. The start marker comes from the stored
 * from_location entry when the map becomes ready, or from the public addStartMarker. After each
 * pick the camera fits both markers, and the activity's find button is enabled once
 * SearchRideFrom.address and toAddress are both set. The Places client is built in onCreate,
 * connected in onStart and disconnected in onStop, and the map is set up again on every start and
 * resume.
 */
package co.beltefen.fragments;

import android.location.Address;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import co.beltefen.R;
import co.beltefen.Utils.Constants;
import co.beltefen.Utils.DisplayMessages;
import co.beltefen.Utils.Util;
import co.beltefen.adapter.PlaceAutocompleteAdapter;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

public class SearchRideTo extends Fragment implements AdapterView.OnItemClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Corners passed to the autocomplete adapter: south-west at about (8.19, 65.09) and north-east
     * at about (32.66, 100.25), in latitude and longitude.
     */
    private static final LatLngBounds BOUNDS_INDIA = new LatLngBounds(new LatLng(8.1897416147439, 65.09399374999998), new LatLng(32.657875116336676, 100.25024374999998));

    AutoCompleteTextView autoCompletePlacesTextView;
    public GoogleMap googleMap;

    SupportMapFragment supportMapFragment;
    View view;
    PlaceAutocompleteAdapter searchAdapter;
    /**
     * Static, so it is shared with other code and outlives this instance; it is set by a list pick
     * or a map tap and reset to an empty string by addStartMarker.
     */
    public static String toAddress;
    private GoogleApiClient googleApiClient;
    SharedPreferences preferences;
    /**
     * Each marker field is passed to Util.addMarker and then replaced by the marker it returns.
     */
    Marker startMarker;
    Marker endMarker;
    LatLng myLocation;
    Handler m_handler;
    Runnable m_handlerTask;
    LocationManager locationManager;
    private ViewPager viewPager;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The client must exist before onCreateView, which passes it to the autocomplete
            // adapter; onCreate always runs first, so this holds.
            googleApiClient = new GoogleApiClient.Builder(getActivity())
                    .addApi(Places.GEO_DATA_API)
                    .addApi(Places.PLACE_DETECTION_API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
            googleApiClient.connect();

            locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.searchridefrom, null, false);
        autoCompletePlacesTextView = (AutoCompleteTextView) view.findViewById(R.id.autoCompletePlacesTextView);
        // The adapter gets googleApiClient and BOUNDS_INDIA; the last argument is left null.
        searchAdapter = new PlaceAutocompleteAdapter(getActivity(), android.R.layout.simple_list_item_1, googleApiClient, BOUNDS_INDIA, null);
        autoCompletePlacesTextView.setAdapter(searchAdapter);
        autoCompletePlacesTextView.setOnItemClickListener(this);

        // Mode 0 is private. The same file holds the from_* keys read when the map is ready and
        // the to_* keys written on a list pick.
        preferences = getActivity().getSharedPreferences(Constants.LOCATION_DETAILS, 0);
        return view;
    }

    /**
     * Nothing happens until the map has a location fix. Once one exists, the camera moves there
     * and m_handler's queued messages and m_handlerTask are removed, so the task does not run
     * again.
     */
    private void centerMapOnMyLocation() {
        googleMap.setMyLocationEnabled(true);
        Location location = googleMap.getMyLocation();
        if (location != null) {
            myLocation = new LatLng(location.getLatitude(), location.getLongitude());
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLocation, Constants.ZOOM_LEVEL));
            m_handler.removeMessages(0);
            m_handler.removeCallbacks(m_handlerTask);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {

            toAddress = parent.getItemAtPosition(position).toString();

            // If this returns null, reading latitude throws, and the outer catch skips saving, the
            // marker and the button.
            LatLng latLong = Util.getLatLong(getActivity(), toAddress);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("to_address", toAddress);
            editor.putString("to_lat", "" + latLong.latitude);
            editor.putString("to_lon", "" + latLong.longitude);
            // Stores the LatLng's toString text beside the separate latitude and longitude
            // strings.
            editor.putString("to_lat_lon", "" + latLong);
            // commit writes synchronously; its boolean result is ignored.
            editor.commit();
            // Kept apart from the outer try: if no start marker exists yet, getPosition throws
            // here, but the keyboard is still hidden and the button check still runs.
            try {

                endMarker = Util.addMarker(googleMap, endMarker, "", latLong, "", R.drawable.icons_footprint);

                LatLngBounds.Builder build = new LatLngBounds.Builder();
                // For example, a start at (12.97, 77.59) and an end at (13.08, 80.27) give a box
                // spanning both points.
                build.include(startMarker.getPosition());
                build.include(endMarker.getPosition());

                // The zero padding fits the bounds exactly to both markers; the zoom then goes out
                // to 12 when the fit is closer, never in, so both markers stay in view.
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(build.build(), 0);
                googleMap.moveCamera(cu);
                googleMap.animateCamera(CameraUpdateFactory.zoomTo(Math.min(12, googleMap.getCameraPosition().zoom)));

            } catch (Exception e) {
                e.printStackTrace();
            }


            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(autoCompletePlacesTextView.getWindowToken(), 0);

            // Here a non-null toAddress is enough, so the empty string left by addStartMarker also
            // passes. The map-tap path below requires lengths over one.
            if ((SearchRideFrom.address != null) && (toAddress != null)) {
                getActivity().findViewById(R.id.find_button).setEnabled(true);
                getActivity().findViewById(R.id.find_button).setBackgroundColor(getResources().getColor(R.color.primary));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
    }


    /**
     * Looks up the map in the activity's fragment manager, not in this fragment's child manager.
     * It is called from both onStart and onResume, so getMapAsync can be registered more than
     * once; each callback re-reads preferences and sets the click listener again.
     */
    private void initializeMApView() {
        try {

            FragmentManager fManager = getActivity().getSupportFragmentManager();
            supportMapFragment = (SupportMapFragment) fManager.findFragmentById(R.id.map);

            if (supportMapFragment == null) {
                FragmentTransaction ft = fManager.beginTransaction();
                supportMapFragment = SupportMapFragment.newInstance();
                // commit is asynchronous, but getMapAsync on the new instance still works because
                // its callback waits until the map is ready.
                ft.add(R.id.map, supportMapFragment).commit();

            }
            if (supportMapFragment != null) {

                supportMapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(final GoogleMap gMap) {
                        Log.i("google", gMap.toString());

                        googleMap = gMap;
                        googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                        googleMap.setMyLocationEnabled(true);
                        googleMap.getUiSettings().setMapToolbarEnabled(false);


                        // Assumes from_lat and from_lon were saved together with from_location as
                        // numeric strings.
                        if (preferences.contains("from_location")) {
                            String location = preferences.getString("from_location", "");
                            double lat = Double.parseDouble(preferences.getString("from_lat", ""));
                            double lon = Double.parseDouble(preferences.getString("from_lon", ""));
                            LatLng latLong = new LatLng(lat, lon);

                            try {

                                // startMarker is set here and by addStartMarker; the bounds fitting in
                                // both selection paths depends on it.
                                startMarker = Util.addMarker(googleMap, startMarker, location, latLong, "", R.drawable.marker);

                                // Centres on the start first, then animates to the standard zoom.
                                googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLong));
                                googleMap.animateCamera(CameraUpdateFactory.zoomTo(Constants.ZOOM_LEVEL));

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        // Applied whether or not a start location was stored.
                        googleMap.animateCamera(CameraUpdateFactory.zoomTo(Constants.ZOOM_LEVEL));


                        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                            @Override
                            public void onMapClick(LatLng latLng) {

                                // Removes the start marker held statically by SearchRideFrom, not
                                // this fragment's startMarker.
                                if (SearchRideFrom.startMarker != null)
                                    SearchRideFrom.startMarker.remove();

                                // A null result shows a toast and leaves the markers and address
                                // unchanged.
                                List<Address> addr = Util.getAddress(getActivity(), latLng.latitude, latLng.longitude);

                                if (addr == null)
                                    Toast.makeText(getActivity(), "Please Select valid city", Toast.LENGTH_SHORT).show();

                                else {
                                    DisplayMessages.showLog("Lattitude", "" + latLng.latitude);
                                    DisplayMessages.showLog("Lattitude", "" + latLng.longitude);
                                    toAddress = addr.get(0).getAddressLine(0);
                                    for (int i = 1; i <= Math.min(2, addr.get(0).getMaxAddressLineIndex()); i++)
                                        toAddress += "," + addr.get(0).getAddressLine(i);

                                    try {

                                        // gMap is the same object stored in googleMap.
                                        endMarker = Util.addMarker(gMap, endMarker, "", latLng, "", R.drawable.icons_footprint);

                                        LatLngBounds.Builder build = new LatLngBounds.Builder();
                                        build.include(startMarker.getPosition());
                                        build.include(endMarker.getPosition());

                                        // Same fit-then-cap sequence as a list pick, so both
                                        // markers stay in view.
                                        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(build.build(), 0);
                                        gMap.moveCamera(cu);
                                        gMap.animateCamera(CameraUpdateFactory.zoomTo(Math.min(12, gMap.getCameraPosition().zoom)));


                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Shows the tapped address in the search field, replacing any
                                    // typed text.
                                    autoCompletePlacesTextView.setText(toAddress);

                                    // Unlike a list pick, this requires both addresses to be
                                    // longer than one character.
                                    if ((SearchRideFrom.address != null) && (SearchRideFrom.address.length() > 1) && (toAddress.length() > 1)) {
                                        getActivity().findViewById(R.id.find_button).setEnabled(true);
                                        getActivity().findViewById(R.id.find_button).setBackgroundColor(getResources().getColor(R.color.primary));
                                    }
                                }


                            }
                        });
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStop disconnects the client, so it is connected again on every start.
        googleApiClient.connect();
        try {
            initializeMApView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the connect in onStart.
        googleApiClient.disconnect();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Repeats the setup from onStart.
            initializeMApView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets a new start point from outside this fragment. Clearing the map also removes the end
     * marker from the map, and a null is passed so Util.addMarker gets no old marker to reuse.
     */
    public void addStartMarker(double lat, double lon, String address) {

        try {
            googleMap.clear();
            LatLng latLong = new LatLng(lat, lon);
            startMarker = Util.addMarker(googleMap, null, "", latLong, "", R.drawable.marker);

            // Zoom 14 here is fixed, not Constants.ZOOM_LEVEL.
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLong, 14));
            autoCompletePlacesTextView.setText("");
            // Empty rather than null, so the map-tap length check fails until a new destination is
            // picked.
            toAddress = "";

        } catch (Exception e){
            e.printStackTrace();
        }


    }

}
