/*
 * On click, cancels whatever dialog shareMyCar.dialog holds at that moment, not a dialog captured
 * when the listener was made.
 */
package co.beltefen.activity;

import android.view.View;

class ShareMyCarCancelListener implements View.OnClickListener {
    final ShareMyCar shareMyCar;

    ShareMyCarCancelListener(final ShareMyCar shareMyCar) {
        super();
        this.shareMyCar = shareMyCar;
    }

    public void onClick(View view) {
        shareMyCar.dialog.cancel();
    }
}
