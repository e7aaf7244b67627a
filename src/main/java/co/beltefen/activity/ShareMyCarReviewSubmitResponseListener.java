/*
 * The reply to a submitted review is only logged as JSON; the screen is not changed and the status
 * is not checked.
 */
package co.beltefen.activity;

import android.util.Log;

import com.android.volley.Response.Listener;

import org.json.JSONObject;

class ShareMyCarReviewSubmitResponseListener implements Listener<JSONObject> {
    final ShareMyCar this$0;

    ShareMyCarReviewSubmitResponseListener(ShareMyCar this$0) {
        this.this$0 = this$0;
    }

    public void onResponse(JSONObject jsonObject_review) {
        Log.e("review submit", jsonObject_review.toString());
    }
}
