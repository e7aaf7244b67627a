/*
 * Click handler tied at construction to one Dialog; clicking closes that dialog and leaves every
 * activity field unchanged.
 */
package co.beltefen.activity;

import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * Close button: dismisses its dialog without a network call.
 */
class ShareMyCarCloseListener implements OnClickListener {
    final ShareMyCar this$0;
    /**
     * Fixed when the listener is built, so each instance only ever closes this one dialog.
     */
    final Dialog val$dialog;

    ShareMyCarCloseListener(ShareMyCar this$0, Dialog dialog) {
        this.this$0 = this$0;
        this.val$dialog = dialog;
    }

    public void onClick(View v) {
        this.val$dialog.dismiss();
    }
}
