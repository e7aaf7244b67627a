/*
 * Click handler that opens a Reviews dialog for one user and asks the activity to load that user's
 * info and reviews into it.
 */
package co.beltefen.activity;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;

import co.beltefen.R;

import welrator.models.CoTraveller;

class ShareMyCarSenderReviewsListener implements OnClickListener {
    final ShareMyCar this$0;
    final String val$from_user_id;

    ShareMyCarSenderReviewsListener(ShareMyCar this$0, String fromUserId) {
        this.this$0 = this$0;
        this.val$from_user_id = fromUserId;
    }

    public void onClick(View view) {
        Dialog rateUserDialog = new Dialog(this.this$0);
        rateUserDialog.setTitle("Reviews");
        View rateUserDialogView = LayoutInflater.from(this.this$0).inflate(R.layout.user_and_review, null);
        rateUserDialog.setContentView(rateUserDialogView);
        // Shown before the load starts, so the list fills in when the reply arrives.
        rateUserDialog.show();
        CoTraveller carDetailsModel = new CoTraveller();
        // Only the rider id is set; from_user_id must be numeric or parseLong throws.
        carDetailsModel.setRider_id(Long.parseLong(this.val$from_user_id));
        // The activity keeps this dialog's list so that its review code can fill it.
        this.this$0.userReviewListView = (ListView) rateUserDialog.findViewById(R.id.reviewListView);
        this.this$0.infoAndReviewRequest(carDetailsModel, this.this$0, rateUserDialog);
    }
}
