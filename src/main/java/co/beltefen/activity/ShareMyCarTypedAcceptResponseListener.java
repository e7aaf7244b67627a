/*
 * Handles the reply to an accept call that carries a request type and a driver id. A fail status
 * shows the already-accepted notice, and a DROP_INITIATED_BY_COTRAVELLER request opens the review
 * box for that driver; both of these close the dialog.
 */
package co.beltefen.activity;

import android.app.Dialog;
import android.util.Log;

import co.beltefen.Utils.Constants;
import co.beltefen.Utils.DisplayMessages;

import com.android.volley.Response.Listener;

import org.json.JSONException;
import org.json.JSONObject;

class ShareMyCarTypedAcceptResponseListener implements Listener<String> {
    final ShareMyCar this$0;
    final Dialog val$dialog;
    final String val$driver_id;
    final String val$request_type;

    ShareMyCarTypedAcceptResponseListener(ShareMyCar this$0, Dialog dialog, String requestType, String driverId) {
        this.this$0 = this$0;
        this.val$dialog = dialog;
        this.val$request_type = requestType;
        this.val$driver_id = driverId;
    }

    public void onResponse(String Response) {
        DisplayMessages.showLog("Accept button Response", Response);
        try {
            JSONObject jsonObject_download = new JSONObject(Response);
            // Status is matched ignoring case, so FAIL counts as fail.
            if (jsonObject_download.getString("status").equalsIgnoreCase("fail")) {
                DisplayMessages.showToast(this.this$0, Constants.ALREADY_ACCEPTED_SHARE_MY_CAR);
                this.val$dialog.dismiss();
            } else if (this.val$request_type.equalsIgnoreCase("DROP_INITIATED_BY_COTRAVELLER")) {
                Log.e("Rating goes to user id", this.val$driver_id + " ");
                this.this$0.reviewBOX(this.val$driver_id);
                this.val$dialog.dismiss();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even when the reply is not valid JSON, so the accepted dialog is always removed from
        // the pending map. The caller closes the dialog.
        this.this$0.acceptRequestHashMap.remove(this.val$dialog);
    }
}
