/*
 * A failed reject request is only logged; nothing is shown and the activity's dialog stays open.
 */
package co.beltefen.activity;

import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;

class ShareMyCarRejectErrorListener implements ErrorListener {
    final ShareMyCar this$0;

    ShareMyCarRejectErrorListener(ShareMyCar this$0) {
        this.this$0 = this$0;
    }

    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
    }
}
