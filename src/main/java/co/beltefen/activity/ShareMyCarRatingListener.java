package co.beltefen.activity;

import android.widget.RatingBar;
import android.widget.TextView;

/**
 * Mirrors the rating bar into a label and stores the rating on the activity as an int; the cast
 * truncates, so 3.5 shows "3.5" but stores 3.
 */
class ShareMyCarRatingListener implements RatingBar.OnRatingBarChangeListener {
    final ShareMyCar this$0;
    final TextView val$review_ratingTV;

    ShareMyCarRatingListener(ShareMyCar this$0, TextView textView) {
        this.this$0 = this$0;
        this.val$review_ratingTV = textView;
    }

    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        this.val$review_ratingTV.setText(rating + "");
        this.this$0.review_rating = (int) rating;
    }
}
