/*
 * A failed car details load is only logged; no message is shown and the screen keeps its earlier
 * values.
 */
package co.beltefen.activity;

import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;

class ShareMyCarCarDetailsErrorListener implements ErrorListener {
    final ShareMyCar this$0;

    ShareMyCarCarDetailsErrorListener(ShareMyCar this$0) {
        this.this$0 = this$0;
    }

    public void onErrorResponse(VolleyError volleyError) {
        volleyError.printStackTrace();
    }
}
