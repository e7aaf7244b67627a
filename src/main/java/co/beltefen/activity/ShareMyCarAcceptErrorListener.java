package co.beltefen.activity;

import co.beltefen.Utils.DisplayMessages;

import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;

/**
 * Accept network errors are logged and told to the user; the pending entry stays in the map.
 */
class ShareMyCarAcceptErrorListener implements ErrorListener {
    final ShareMyCar this$0;

    ShareMyCarAcceptErrorListener(ShareMyCar this$0) {
        this.this$0 = this$0;
    }

    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        DisplayMessages.showToast(this.this$0.getApplicationContext(), "Something went wrong");
    }
}
