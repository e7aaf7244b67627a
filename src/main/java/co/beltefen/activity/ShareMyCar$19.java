package co.beltefen.activity;

import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;

/**
 * Network failures are only logged and the dialog stays open.
 */
class ShareMyCar$19 implements ErrorListener {
    final ShareMyCar this$0;

    ShareMyCar$19(ShareMyCar this$0) {
        this.this$0 = this$0;
    }

    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
    }
}
