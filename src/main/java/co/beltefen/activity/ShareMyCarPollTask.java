/*
 * Periodic poll for the activity. It records the current position and its address, saves the map
 * zoom into Constants.ZOOM_LEVEL and requests co-travellers for BaseActivity.gps_array. It then
 * schedules the activity's m_handlerTask again after Constants.TIME_INTERVAL, so the loop
 * continues until those callbacks are removed.
 */
package co.beltefen.activity;

import co.beltefen.Utils.Constants;
import co.beltefen.Utils.Util;

class ShareMyCarPollTask implements Runnable {
    final ShareMyCar this$0;

    ShareMyCarPollTask(ShareMyCar this$0) {
        this.this$0 = this$0;
    }

    public void run() {
        if (BaseActivity.lat + "" == null || BaseActivity.lng + "" == null) {
            this.this$0.currentLat = HomeActivity.lat;
            this.this$0.currentLng = HomeActivity.lng;
            this.this$0.currentAddress = Util.getCurrentAddress(this.this$0.getApplicationContext(), HomeActivity.lat, HomeActivity.lng);
        } else {
            this.this$0.currentLat = BaseActivity.lat;
            this.this$0.currentLng = BaseActivity.lng;
            this.this$0.currentAddress = Util.getCurrentAddress(this.this$0.getApplicationContext(), BaseActivity.lat, BaseActivity.lng);
        }
        // Kept in a shared constant so that later camera moves keep the user's zoom.
        Constants.ZOOM_LEVEL = this.this$0.googleMap.getCameraPosition().zoom;
        this.this$0.getCoTravellerRequest(BaseActivity.gps_array);
        this.this$0.m_handler.postDelayed(this.this$0.m_handlerTask, Constants.TIME_INTERVAL);
    }
}
