/*
 * Opens a "Reviews" dialog with the user_review layout and points shareMyCar.userReviewListView at
 * its list. It then calls infoAndReviewRequest with shareMyCar.traveller and that dialog. The list
 * field is assigned before the call, and traveller is read when clicked, not when the listener is
 * built.
 */
package co.beltefen.activity;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import co.beltefen.R;

class ShareMyCarReviewsListener implements View.OnClickListener {
    final ShareMyCar shareMyCar;

    ShareMyCarReviewsListener(final ShareMyCar shareMyCar) {
        super();
        this.shareMyCar = shareMyCar;
    }

    public void onClick(View view) {
            Dialog dialog = new Dialog(shareMyCar);
            dialog.setTitle("Reviews");
            LayoutInflater inflater = LayoutInflater.from(shareMyCar);
            View reviewView = inflater.inflate(R.layout.user_review, null);
            dialog.setContentView(reviewView);
            dialog.show();
            shareMyCar.userReviewListView = (ListView) dialog.findViewById(R.id.lstReviews);
            shareMyCar.infoAndReviewRequest(shareMyCar.traveller, shareMyCar, dialog);
    }
}
