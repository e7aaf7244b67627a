/*
 * Acknowledges the driver's tap on accept. It shows an "Accepted" toast, then passes the dialog
 * given at construction to shareMyCar.accepetRequestByDriver.
 */
package co.beltefen.activity;

import android.app.Dialog;
import android.view.View;

import co.beltefen.Utils.DisplayMessages;

class ShareMyCarAcceptListener implements View.OnClickListener {
    final ShareMyCar shareMyCar;
    final Dialog dialog;

    ShareMyCarAcceptListener(final ShareMyCar shareMyCar, Dialog dialog) {
        super();
        this.shareMyCar = shareMyCar;
        this.dialog = dialog;
    }

    public void onClick(View view) {
        DisplayMessages.showToast(shareMyCar.getApplicationContext(), "Accepted");
        shareMyCar.accepetRequestByDriver(dialog);
    }
}
