/*
 * Handles a reject tap by passing the dialog captured at construction to
 * shareMyCar.rejectedByDriverReuqest; this listener neither dismisses nor cancels it.
 */
package co.beltefen.activity;

import android.app.Dialog;
import android.view.View;

class ShareMyCarRejectListener implements View.OnClickListener {
    final ShareMyCar shareMyCar;
    final Dialog dialog;

    ShareMyCarRejectListener(final ShareMyCar shareMyCar, Dialog dialog) {
        super();
        this.shareMyCar = shareMyCar;
        this.dialog = dialog;
    }

    public void onClick(View view) {
        shareMyCar.rejectedByDriverReuqest(dialog);
    }
}
