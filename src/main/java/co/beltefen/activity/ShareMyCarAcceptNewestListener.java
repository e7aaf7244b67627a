/*
 * Click handler that accepts the newest pending request: it pops the top entry from the activity's
 * gcmDataStack, accepts that entry's dialog, then closes the activity's dialog.
 */
package co.beltefen.activity;

import android.view.View;
import android.view.View.OnClickListener;

class ShareMyCarAcceptNewestListener implements OnClickListener {
    final ShareMyCar this$0;

    ShareMyCarAcceptNewestListener(ShareMyCar this$0) {
        this.this$0 = this$0;
    }

    public void onClick(View v) {
        this.this$0.accepetRequestByDriver(this.this$0.gcmDataStack.pop().getDialog());
        this.this$0.dialog.dismiss();
    }
}
