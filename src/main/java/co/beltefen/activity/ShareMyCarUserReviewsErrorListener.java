/*
 * A failed info and reviews request is only logged; the reviews dialog stays open as it is.
 */
package co.beltefen.activity;

import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;

class ShareMyCarUserReviewsErrorListener implements ErrorListener {
    final ShareMyCar this$0;

    ShareMyCarUserReviewsErrorListener(ShareMyCar this$0) {
        this.this$0 = this$0;
    }

    public void onErrorResponse(VolleyError volleyError) {
        volleyError.printStackTrace();
    }
}
