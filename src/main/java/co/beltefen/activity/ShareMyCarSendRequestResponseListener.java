/*
 * Handles the JSON reply to a send request: statuses fail and fail2 show the server's reason in a
 * long toast, other statuses show nothing, and the activity's dialog is then closed.
 */
package co.beltefen.activity;

import android.widget.Toast;

import co.beltefen.Utils.DisplayMessages;

import com.android.volley.Response.Listener;

import org.json.JSONException;
import org.json.JSONObject;

class ShareMyCarSendRequestResponseListener implements Listener<JSONObject> {
    final ShareMyCar this$0;

    ShareMyCarSendRequestResponseListener(ShareMyCar this$0) {
        this.this$0 = this$0;
    }

    public void onResponse(JSONObject response) {
        DisplayMessages.showLog("Send Request Response", response.toString());
        try {
            if (response.getString("status").equalsIgnoreCase("fail")) {
                Toast.makeText(this.this$0.getApplicationContext(), response.getString("reason") + " ", Toast.LENGTH_LONG).show();
            } else if (response.getString("status").equalsIgnoreCase("fail2")) {
                Toast.makeText(this.this$0.getApplicationContext(), response.getString("reason") + " ", Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Outside the try, so the dialog closes even when status or reason is missing and a
        // JSONException was caught.
        this.this$0.dialog.dismiss();
    }
}
