/*
 * A failed end ride request is only logged; the reason dialog stays open and the activity is not
 * finished.
 */
package co.beltefen.activity;

import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;

class ShareMyCarEndRideErrorListener implements ErrorListener {
    final ShareMyCarEndRideListener this$1;

    ShareMyCarEndRideErrorListener(ShareMyCarEndRideListener this$1) {
        this.this$1 = this$1;
    }

    public void onErrorResponse(VolleyError volleyError) {
        volleyError.printStackTrace();
    }
}
