/*
 * Handles the server's reply to an accept call for one request dialog. It logs the reply,
 * refreshes the car details and closes the dialog, and shows an already-accepted notice when the
 * status is fail.
 */
package co.beltefen.activity;

import android.app.Dialog;

import co.beltefen.Utils.Constants;
import co.beltefen.Utils.DisplayMessages;

import com.android.volley.Response.Listener;

import org.json.JSONException;
import org.json.JSONObject;

class ShareMyCarAcceptResponseListener implements Listener<String> {
    final ShareMyCar this$0;
    final Dialog val$dialog;

    ShareMyCarAcceptResponseListener(ShareMyCar this$0, Dialog dialog) {
        this.this$0 = this$0;
        this.val$dialog = dialog;
    }

    public void onResponse(String Response) {
        DisplayMessages.showLog("Accept button Response", Response);
        // Car details are reloaded before the reply is parsed, so the screen refreshes even when
        // the body is not valid JSON.
        this.this$0.getCarDetailsInfoRequest();
        try {
            JSONObject jsonObject_download = new JSONObject(Response);
            if (jsonObject_download.getString("status").equalsIgnoreCase("fail")) {
                DisplayMessages.showToast(this.this$0, Constants.ALREADY_ACCEPTED_SHARE_MY_CAR);
                this.val$dialog.dismiss();
                this.this$0.getCarDetailsInfoRequest();
            }
            // Reached for any reply that parses, whatever its status.
            this.val$dialog.dismiss();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even if parsing failed, so the pending map never keeps this dialog. The caller
        // closes the dialog.
        this.this$0.acceptRequestHashMap.remove(this.val$dialog);
    }
}
