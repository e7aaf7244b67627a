/*
 * String request whose form parameters name the user whose reviews are wanted and the current
 * user.
 */
package co.beltefen.activity;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import welrator.models.CoTraveller;

class ShareMyCarUserReviewsRequest extends StringRequest {
    final ShareMyCar this$0;
    final CoTraveller val$carDetailsModel;

    ShareMyCarUserReviewsRequest(ShareMyCar this$0, int method, String url, Listener<String> listener, ErrorListener errorListener, CoTraveller coTraveller) {
        super(method, url, listener, errorListener);
        this.this$0 = this$0;
        this.val$carDetailsModel = coTraveller;
    }

    /**
     * Volley reads these as the body parameters for POST or PUT; the values are read when the body
     * is built, so the activity's userID at send time is used.
     */
    protected Map<String, String> getParams() {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", "" + this.val$carDetailsModel.getRider_id());
        map.put("current_user_id", "" + this.this$0.userID);
        return map;
    }
}
