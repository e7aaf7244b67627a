/*
 * Click handler that rejects the newest pending request: it pops the top entry of gcmDataStack,
 * rejects that entry's dialog, then closes the activity's dialog.
 */
package co.beltefen.activity;

import android.view.View;
import android.view.View.OnClickListener;

class ShareMyCarRejectNewestListener implements OnClickListener {
    final ShareMyCar this$0;

    ShareMyCarRejectNewestListener(ShareMyCar this$0) {
        this.this$0 = this$0;
    }

    public void onClick(View v) {
        this.this$0.rejectedByDriverReuqest(this.this$0.gcmDataStack.pop().getDialog());
        this.this$0.dialog.dismiss();
    }
}
