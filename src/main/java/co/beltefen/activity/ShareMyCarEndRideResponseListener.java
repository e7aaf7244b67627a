/*
 * Handles the end ride reply. On success it wipes the saved ride state, stops the route and
 * polling loops and restarts at HomeActivity as a fresh task; otherwise it shows the server's
 * reason. Each branch closes the dialog.
 */
package co.beltefen.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import co.beltefen.Utils.DisplayMessages;

import com.android.volley.Response.Listener;

import org.json.JSONException;
import org.json.JSONObject;

class ShareMyCarEndRideResponseListener implements Listener<String> {
    final ShareMyCarEndRideListener this$1;

    ShareMyCarEndRideResponseListener(ShareMyCarEndRideListener this$1) {
        this.this$1 = this$1;
    }

    public void onResponse(String s) {
        DisplayMessages.showLog("End Ride Response", s);
        try {
            JSONObject jobj = new JSONObject(s);
            if (jobj.getString("status").equals("success")) {
                // Clearing ACTIVITY_DETAILS and the shared line points drops the ended ride's
                // data; commit writes synchronously before the activity changes.
                SharedPreferences.Editor editor = this.this$1.this$0.getSharedPreferences("ACTIVITY_DETAILS", 0).edit();
                editor.clear();
                editor.commit();
                ShareMyCar.linePoints.clear();
                // Both looping handlers lose their pending message and task, so no poll or route
                // tick runs after the activity finishes.
                this.this$1.this$0.m_lineHandler.removeMessages(0);
                this.this$1.this$0.m_lineHandler.removeCallbacks(this.this$1.this$0.m_lineHandlerTask);
                this.this$1.this$0.m_handler.removeMessages(0);
                this.this$1.this$0.m_handler.removeCallbacks(this.this$1.this$0.m_handlerTask);
                Intent intent = new Intent(this.this$1.this$0.getApplicationContext(), HomeActivity.class);
                // The two flags clear the back stack, so Back from the home screen does not return
                // to the ended ride.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                this.this$1.this$0.startActivity(intent);
                this.this$1.this$0.finish();
                this.this$1.val$dialog.dismiss();
                return;
            }
            // A missing reason field throws and falls to the catch, which shows a generic message
            // instead.
            Toast.makeText(this.this$1.this$0.getApplicationContext(), jobj.getString("reason") + " ", Toast.LENGTH_LONG).show();
            this.this$1.val$dialog.dismiss();
        } catch (JSONException e) {
            e.printStackTrace();
            DisplayMessages.showToast(this.this$1.this$0.getApplicationContext(), "Something went wrong");
            this.this$1.val$dialog.dismiss();
        }
    }
}
