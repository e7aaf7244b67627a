/*
 * Passes the reviews reply to the activity's userAndReview, with the context and dialog the
 * request was made for, then refreshes the review adapter.
 */
package co.beltefen.activity;

import android.app.Dialog;
import android.content.Context;

import com.android.volley.Response.Listener;

class ShareMyCarUserReviewsResponseListener implements Listener<String> {
    final ShareMyCar this$0;
    final Context val$context;
    final Dialog val$dialog;

    ShareMyCarUserReviewsResponseListener(ShareMyCar this$0, Context context, Dialog dialog) {
        this.this$0 = this$0;
        this.val$context = context;
        this.val$dialog = dialog;
    }

    public void onResponse(String response) {
        this.this$0.userAndReview(response, this.val$context, this.val$dialog);
        // Skipped when no review adapter has been set on the activity.
        if (this.this$0.reviewAdapter != null) {
            this.this$0.reviewAdapter.notifyDataSetChanged();
        }
    }
}
