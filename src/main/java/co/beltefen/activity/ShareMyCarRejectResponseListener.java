/*
 * Reply to a reject call: the body is logged but not inspected, and the activity's dialog is
 * closed whatever the server returned.
 */
package co.beltefen.activity;

import co.beltefen.Utils.DisplayMessages;

import com.android.volley.Response.Listener;

class ShareMyCarRejectResponseListener implements Listener<String> {
    final ShareMyCar this$0;

    ShareMyCarRejectResponseListener(ShareMyCar this$0) {
        this.this$0 = this$0;
    }

    public void onResponse(String Response) {
        DisplayMessages.showLog("Rejected Response", Response);
        this.this$0.dialog.dismiss();
    }
}
