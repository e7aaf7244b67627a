/*
 * Periodic route drawing. It grows the shared ShareMyCar.linePoints list from BaseActivity's
 * position, marks the first point with a car marker and draws the points as a blue polyline. It
 * then centers the camera on the current position at the saved zoom and reposts m_lineHandlerTask
 * after Constants.POLY_LINE_TIME.
 */
package co.beltefen.activity;

import android.util.Log;

import co.beltefen.R;
import co.beltefen.Utils.Constants;
import co.beltefen.Utils.Util;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

class ShareMyCarRouteTask implements Runnable {
    final ShareMyCar this$0;

    ShareMyCarRouteTask(ShareMyCar this$0) {
        this.this$0 = this$0;
    }

    public void run() {
        // Seeds the list with the current point only when the list is empty and both coordinates
        // are positive; after seeding, the distance check below sees 0 m and adds nothing.
        if (!(BaseActivity.lat <= 0.0d || BaseActivity.lng <= 0.0d || ShareMyCar.linePoints.size() != 0)) {
            ShareMyCar.linePoints.add(new LatLng(BaseActivity.lat, BaseActivity.lng));
        }
        if (ShareMyCar.linePoints.size() > 0) {
            int previosLinePointSize = ShareMyCar.linePoints.size() - 1;
            // Distance is measured from the last stored point, e.g. a 150 m move adds a point,
            // while 50 m or 400 m does not.
            double dist = Util.straightDistanceInMeters(ShareMyCar.linePoints.get(previosLinePointSize).latitude, ShareMyCar.linePoints.get(previosLinePointSize).longitude, BaseActivity.lat, BaseActivity.lng);
            // only extend the line for moves between 100 m and 300 m
            if (!(dist <= 100.0d || dist >= 300.0d)) {
                ShareMyCar.linePoints.add(new LatLng(BaseActivity.lat, BaseActivity.lng));
            }
        }
        Log.e("Share my car", "Polyline on Created");
        Constants.ZOOM_LEVEL = this.this$0.googleMap.getCameraPosition().zoom;
        try {
            // With an empty list get(0) throws; the catch skips the marker and the tick continues.
            Util.addMarker(this.this$0.googleMap, null, "", ShareMyCar.linePoints.get(0), "", R.drawable.car_location_mrkr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.this$0.googleMap.addPolyline(new PolylineOptions().addAll(ShareMyCar.linePoints).width(10.0f).color(this.this$0.getResources().getColor(R.color.blue)));
        CameraUpdate center = CameraUpdateFactory.newLatLngZoom(new LatLng(BaseActivity.lat, BaseActivity.lng), Constants.ZOOM_LEVEL);
        this.this$0.googleMap.moveCamera(center);
        this.this$0.googleMap.animateCamera(center);
        this.this$0.m_lineHandler.postDelayed(this.this$0.m_lineHandlerTask, Constants.POLY_LINE_TIME);
    }
}
