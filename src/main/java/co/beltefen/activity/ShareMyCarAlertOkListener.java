/*
 * Handles the OK button of an alert. It asks shareMyCar for car details through
 * getCarDetailsInfoRequest, then dismisses the dialog it was built with.
 */
package co.beltefen.activity;

import android.app.Dialog;
import android.view.View;

class ShareMyCarAlertOkListener implements View.OnClickListener {
    final ShareMyCar shareMyCar;
    final Dialog dialog;

    ShareMyCarAlertOkListener(final ShareMyCar shareMyCar, Dialog dialog) {
        super();
        this.shareMyCar = shareMyCar;
        this.dialog = dialog;
    }

    public void onClick(View view) {
        shareMyCar.getCarDetailsInfoRequest();
        dialog.dismiss();
    }
}
