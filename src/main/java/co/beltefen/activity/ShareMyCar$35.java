package co.beltefen.activity;

import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;

/**
 * Review submission errors are only logged.
 */
class ShareMyCar$35 implements ErrorListener {
    final ShareMyCar this$0;

    ShareMyCar$35(ShareMyCar this$0) {
        this.this$0 = this$0;
    }

    public void onErrorResponse(VolleyError volleyError) {
        volleyError.printStackTrace();
    }
}
