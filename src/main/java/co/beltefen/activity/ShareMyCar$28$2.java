package co.beltefen.activity;

import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;

/**
 * End-ride network errors are only logged and the dialog stays open.
 */
class ShareMyCar$28$2 implements ErrorListener {
    final ShareMyCar$28 this$1;

    ShareMyCar$28$2(ShareMyCar$28 this$1) {
        this.this$1 = this$1;
    }

    public void onErrorResponse(VolleyError volleyError) {
        volleyError.printStackTrace();
    }
}
