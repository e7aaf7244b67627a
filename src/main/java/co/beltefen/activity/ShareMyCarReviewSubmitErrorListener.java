/*
 * Volley error callback that writes the failure's stack trace and changes no view or field of the
 * activity.
 */
package co.beltefen.activity;

import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;

/**
 * Review submission errors are only logged.
 */
class ShareMyCarReviewSubmitErrorListener implements ErrorListener {
    final ShareMyCar this$0;

    ShareMyCarReviewSubmitErrorListener(ShareMyCar this$0) {
        this.this$0 = this$0;
    }

    public void onErrorResponse(VolleyError volleyError) {
        // No retry is made here, and the user sees no message.
        volleyError.printStackTrace();
    }
}
