package co.beltefen.activity;

import co.beltefen.Utils.DisplayMessages;

import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;

/**
 * Network failures are logged and told to the user, and the dialog is closed as on a reply.
 */
class ShareMyCarSendRequestErrorListener implements ErrorListener {
    final ShareMyCar this$0;

    ShareMyCarSendRequestErrorListener(ShareMyCar this$0) {
        this.this$0 = this$0;
    }

    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        DisplayMessages.showToast(this.this$0.getApplicationContext(), "Something went wrong");
        this.this$0.dialog.dismiss();
    }
}
