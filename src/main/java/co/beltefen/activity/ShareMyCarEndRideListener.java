/*
 * Send button of the end ride dialog. It URL-encodes the typed reason and posts it, with the ride
 * id and the activity's status flag, to the ride end endpoint; the end ride response and error
 * listeners handle the result.
 */
package co.beltefen.activity;

import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import co.beltefen.Utils.Constants;
import co.beltefen.controller.AppController;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

class ShareMyCarEndRideListener implements OnClickListener {
    final ShareMyCar this$0;
    final Dialog val$dialog;
    final EditText val$reasonText;

    ShareMyCarEndRideListener(ShareMyCar this$0, EditText editText, Dialog dialog) {
        this.this$0 = this$0;
        this.val$reasonText = editText;
        this.val$dialog = dialog;
    }

    public void onClick(View v) {
        try {
            String reason = URLEncoder.encode(this.val$reasonText.getText().toString(), "UTF-8");
            // A reason is required only while status is true, that is while the terminate checkbox
            // is checked; with status false the request goes out even with an empty reason.
            if (reason.length() >= 1 || !this.this$0.status) {
                StringRequest request = new StringRequest(Request.Method.POST, Constants.url + "/ride/end?ride_id=" + this.this$0.rideID + "&reason=" + reason + "&success=" + this.this$0.status, new ShareMyCarEndRideResponseListener(this), new ShareMyCarEndRideErrorListener(this));
                // 15 second timeout, up to two retries, and a backoff multiplier of 1 so the
                // timeout does not grow.
                request.setRetryPolicy(new DefaultRetryPolicy(15000, 2, 1.0f));
                AppController.getInstance().addToRequestQueue(request);
                return;
            }
            this.val$reasonText.setError("Please enter reason");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
