/*
 * Click handler whose driver id and dialog are both fixed at construction, so one instance serves
 * one review for one driver.
 */
package co.beltefen.activity;

import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * Submits the review for the given driver, then closes the rating dialog.
 */
class ShareMyCarReviewSubmitListener implements OnClickListener {
    final ShareMyCar this$0;
    final Dialog val$dialog;
    final String val$driver_id;

    ShareMyCarReviewSubmitListener(ShareMyCar this$0, String driverId, Dialog dialog) {
        this.this$0 = this$0;
        this.val$driver_id = driverId;
        this.val$dialog = dialog;
    }

    public void onClick(View view) {
        this.this$0.reviewSubmission(this.val$driver_id);
        // Dismissed in the click itself, right after reviewSubmission returns, so the dialog
        // closes however the submission ends.
        this.val$dialog.dismiss();
    }
}
