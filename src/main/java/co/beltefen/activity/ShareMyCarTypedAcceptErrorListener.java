/*
 * Error callback that prints the Volley failure's stack trace; it shows no toast and changes no
 * view or field of the activity.
 */
package co.beltefen.activity;

import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;

/**
 * Accept network errors are only logged.
 */
class ShareMyCarTypedAcceptErrorListener implements ErrorListener {
    final ShareMyCar this$0;

    ShareMyCarTypedAcceptErrorListener(ShareMyCar this$0) {
        this.this$0 = this$0;
    }

    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
    }
}
