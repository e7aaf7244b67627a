/*
 * Map screen where the user picks a ride's start point from the position passed in, by tapping the
 * map, or by choosing a suggested place. Whichever way is used, the address and coordinates are
 * written under the from_ keys of the Constants.LOCATION_DETAILS preferences and also kept in
 * public static fields that other classes can read. onCreate builds and connects the Places
 * client, onCreateView sets up the suggestion box and reads the starting lat and lng from the
 * arguments, and onStart or onResume then sets up the map once. When the map is ready it is
 * centered on that position, the start marker is placed, and the pager moves on.
 */
package co.beltefen.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import co.beltefen.R;
import co.beltefen.Utils.Constants;
import co.beltefen.Utils.Util;
import co.beltefen.adapter.PlaceAutocompleteAdapter;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

public class SearchRideFrom extends Fragment implements AdapterView.OnItemClickListener,GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener{


	PlaceAutocompleteAdapter searchAdapter;
    /**
     * Last chosen start address, shared across instances through static storage.
     */
    public static String address;
	AutoCompleteTextView autoCompletePlacesTextView;
    SupportMapFragment supportMapFragment;
    LatLng myLocation;
    /**
     * Last chosen start point: set from lat and lng when the map is set up, and from the geocoded
     * address on a tap or a suggestion pick.
     */
    public static LatLng latLng;
    /**
     * Boxed, so building a LatLng from them unboxes, which needs both to be set by onCreateView
     * first.
     */
    static Double lat,lng;
    View rootView;
    View view;
    ProgressDialog progressDialog;
    Handler m_handler;
    Runnable m_handlerTask;
    private boolean removeHandler = false;
    /**
     * Kept so that Util.addMarker gets the previous marker back on each new placement.
     */
    public static Marker startMarker;
    LocationManager locationManager;
    SharedPreferences preferences;
    private GoogleApiClient googleApiClient;
	public GoogleMap googleMap;
	ViewPager viewPager;

    /**
     * Southwest and northeast corners of the box passed to the suggestion adapter.
     */
    private static final LatLngBounds BOUNDS_INDIA = new LatLngBounds(
            new LatLng(8.1897416147439, 65.09399374999998), new LatLng(32.657875116336676, 100.25024374999998));

	
	public SearchRideFrom() {}

    final void centerMapOnMyLocation() {

            latLng = new LatLng(lat,lng);

        Log.e("Lat"+lat+"lon"+lng, "latlng");

        if (latLng != null) {
            // Centers the camera on the point, then animates the zoom to Constants.ZOOM_LEVEL.
            googleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            googleMap.animateCamera(CameraUpdateFactory.zoomTo(Constants.ZOOM_LEVEL));
            try {
                startMarker = Util.addMarker(googleMap, startMarker, "", latLng, "", R.drawable.location1);
                // Reverse geocodes the same point into the text stored as the start address.
                address = Util.getCurrentAddress(getActivity(), lat, lng);

                SharedPreferences.Editor preferenceEditor = preferences.edit();
                preferenceEditor.putString("from_location", address);
                preferenceEditor.putString("from_lat", "" + lat);
                preferenceEditor.putString("from_lon", "" + lng);
                // from_lat_lon holds LatLng's toString text, such as "lat/lng: (12.5,77.5)".
                preferenceEditor.putString("from_lat_lon", "" + latLng);
                preferenceEditor.commit();

                // Only on success does the pager advance to its second page (index 1); any
                // exception just closes the dialog and leaves the page as it was.
                progressDialog.dismiss();
                viewPager.setCurrentItem(1);
            } catch (Exception e) {
                e.printStackTrace();
                progressDialog.dismiss();
            }
        } else {
            centerMapOnMyLocation();
        }
        }

    /**
     * Connection events are not acted on; the suggestion adapter receives the client itself.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Places geo data and place detection are both requested, and the client is connected
            // at once, before the view exists.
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
	
	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		return super.onCreateAnimation(transit, enter, nextAnim);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_search_ride_from, null,false);


        // Mode 0 is Context.MODE_PRIVATE; every start-point write goes to this store.
        preferences = getActivity().getSharedPreferences(Constants.LOCATION_DETAILS, 0);
		
		autoCompletePlacesTextView = (AutoCompleteTextView) rootView.findViewById(R.id.searchRideFromAutoComplete);
        searchAdapter = new PlaceAutocompleteAdapter(getActivity(), android.R.layout.simple_list_item_1,googleApiClient,BOUNDS_INDIA, null);
        autoCompletePlacesTextView.setAdapter(searchAdapter);

		// Created here because initializeMApView shows it, so the view must exist before onStart
		// sets up the map.
		progressDialog=new ProgressDialog(getActivity());

        autoCompletePlacesTextView.setOnItemClickListener(this);

        // Bundle.getDouble returns 0.0 for a missing key, so absent values center the map at 0,0;
        // getArguments itself must not be null.
        lat = getArguments().getDouble("lat");
        lng = getArguments().getDouble("lng");

		// Found in the activity's layout, not in rootView; centering on the start point advances
		// this pager.
		viewPager = (ViewPager)getActivity().findViewById(R.id.pager);
        return rootView;
	}


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The picked row's text is geocoded to coordinates; if Util.getLatLong returns null,
            // reading latitude throws before commit, so nothing is saved and no marker is drawn.
            address = parent.getItemAtPosition(position).toString();
            latLng = Util.getLatLong(getActivity(),address);
            SharedPreferences.Editor prefEditor = preferences.edit();
            prefEditor.putString("from_location",address);
            prefEditor.putString("from_lat","" + latLng.latitude);
            prefEditor.putString("from_lon", "" + latLng.longitude);
            prefEditor.putString("from_lat_lon", "" + latLng);
            prefEditor.commit();
            startMarker = Util.addMarker(googleMap, startMarker, "", latLng, "", R.drawable.location1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs outside the try, so the keyboard is hidden even when the pick failed.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(autoCompletePlacesTextView.getWindowToken(), 0);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reconnects after onStop disconnected the client; the first connect happened in onCreate.
        googleApiClient.connect();
        try {
            // onStart also calls this; once the map is ready, the guard in initializeMApView makes
            // a repeat call return at once.
            initializeMApView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
	public void onStart() {
		super.onStart();
        try {
            initializeMApView();
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
    @Override
    public void onStop() {
        super.onStop();
        googleApiClient.disconnect();
    }
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	
	
	/**
	 * Sets up the map once: shows a blocking dialog, finds or adds the map fragment, and when the
	 * map is ready centers it and installs the tap handler.
	 */
	private void initializeMApView() {

        // Once the map is set up, a later start or resume keeps the start point the user chose.
        if (googleMap != null)
            return;
        FragmentManager manager = getActivity().getSupportFragmentManager();
        supportMapFragment =(SupportMapFragment) manager.findFragmentById(R.id.mapView);

        // The user cannot cancel the dialog; only centerMapOnMyLocation dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Fetching location");

        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }

        if (supportMapFragment == null) {
            FragmentTransaction fragmentTransaction =
                    manager.beginTransaction();
            supportMapFragment = SupportMapFragment.newInstance();
            // commit schedules the add rather than running it at once; getMapAsync below still
            // delivers the map once it is ready.
            fragmentTransaction.add(R.id.mapView, supportMapFragment).commit();
        }

        if (supportMapFragment != null) {
            supportMapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(final GoogleMap googleMap) {

                    Log.i("google", googleMap.toString());

                    // Set first, so later initializeMApView calls return early.
                    SearchRideFrom.this.googleMap = googleMap;
                    m_handler = new Handler();

                    if (googleMap != null) {

                        googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                        // Turning on the my-location layer needs location permission already
                        // granted, or the Maps library throws SecurityException.
                        googleMap.setMyLocationEnabled(true);
                        googleMap.getUiSettings().setMapToolbarEnabled(false);

                        centerMapOnMyLocation();

                        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                            @Override
                            public void onMapClick(LatLng latLng1) {


                                String found = Util.getCurrentAddress(getActivity(), latLng1.latitude, latLng1.longitude);
                                // A point with no address keeps the start point chosen before.
                                if (found == null) {
                                    Toast.makeText(getActivity(),"Please Select valid city",Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                address = found;

                                // The address is geocoded back into latLng, while from_lat and
                                // from_lon are saved from the tapped point, so the two can differ.
                                latLng = Util.getLatLong(getActivity(), address);

                                SharedPreferences.Editor preferenceEditor = preferences.edit();
                                preferenceEditor.putString("from_location", address);
                                preferenceEditor.putString("from_lat", "" + latLng1.latitude);
                                preferenceEditor.putString("from_lon", "" + latLng1.longitude);
                                preferenceEditor.putString("from_lat_lon", "" + latLng1);
                                preferenceEditor.commit();

								if (address==null) {
									Toast.makeText(getActivity(),"Please Select valid city",Toast.LENGTH_SHORT).show();
								}
								else {
                                    try {
                                        // The marker goes on the tapped point, not the geocoded
                                        // one.
                                        startMarker = Util.addMarker(googleMap, startMarker, "", latLng1, "", R.drawable.location1);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
									autoCompletePlacesTextView.setText(address);
                                }
                            }
                        });
                    }
                }
            });
        }
    }


}
