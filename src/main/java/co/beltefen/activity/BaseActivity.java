package co.beltefen.activity;

import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import co.beltefen.Utils.Constants;
import co.beltefen.data.MyCoordinate;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;

/**
 * Base of the screens that need the device's position. While a screen is started it receives fused
 * location updates (one every 5 s, the step of ShareMyCar's route trail) and keeps the last
 * position in the static lat/lng (0 until a fix is known), shared by every screen. Each fix is also
 * appended, with its accuracy, to gps_array; the screens that read that list clear it.
 */
public class BaseActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private static final String TAG = "BaseActivity";
    private static final long INTERVAL = Constants.POLY_LINE_TIME;
    private static final long FASTEST_INTERVAL = Constants.POLY_LINE_TIME;

    public static double lat, lng;
    public static ArrayList<MyCoordinate> gps_array = new ArrayList<>();

    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    private Location mCurrentLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLocationRequest = LocationRequest.create()
                .setInterval(INTERVAL)
                .setFastestInterval(FASTEST_INTERVAL)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        mGoogleApiClient.disconnect();
    }

    /**
     * Copies the newest known fix of this screen into lat/lng; with none yet they keep the last
     * position any screen knew.
     */
    public void updateUI() {
        if (mCurrentLocation != null) {
            lat = mCurrentLocation.getLatitude();
            lng = mCurrentLocation.getLongitude();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        Location last = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (last != null && mCurrentLocation == null) {
            mCurrentLocation = last;
            updateUI();
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.e(TAG, "Location client suspended: " + i);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e(TAG, "Location client failed: " + connectionResult);
    }

    @Override
    public void onLocationChanged(Location location) {
        mCurrentLocation = location;
        MyCoordinate coordinate = new MyCoordinate();
        coordinate.setLat(location.getLatitude());
        coordinate.setLon(location.getLongitude());
        coordinate.setAccuracy(location.getAccuracy());
        gps_array.add(coordinate);
        updateUI();
    }
}
