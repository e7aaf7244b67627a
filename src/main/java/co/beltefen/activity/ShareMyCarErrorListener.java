/*
 * Volley error callback for shareMyCar's requests. It only prints the stack trace, so a failed
 * request changes nothing on screen and shows the user nothing.
 */
package co.beltefen.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class ShareMyCarErrorListener implements Response.ErrorListener {
    final ShareMyCar shareMyCar;

    ShareMyCarErrorListener(final ShareMyCar shareMyCar) {
        super();
        this.shareMyCar = shareMyCar;
    }

    public void onErrorResponse(VolleyError volleyError) {
        volleyError.printStackTrace();
    }
}
