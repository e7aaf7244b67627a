/*
 * Both branches copy the status checkbox into the activity's status flag, which decides in the end
 * ride send handler whether a reason is required; the reason field is shown only while the clicked
 * box is checked.
 */
package co.beltefen.activity;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.EditText;

/**
 * The reason field follows the checkbox.
 */
class ShareMyCarTerminateCheckListener implements OnClickListener {
    final ShareMyCar this$0;
    final EditText val$reasonText;
    final CheckBox val$statusBox;

    ShareMyCarTerminateCheckListener(ShareMyCar this$0, CheckBox checkBox, EditText editText) {
        this.this$0 = this$0;
        this.val$statusBox = checkBox;
        this.val$reasonText = editText;
    }

    public void onClick(View v) {
        if (((CheckBox) v).isChecked()) {
            this.this$0.status = this.val$statusBox.isChecked();
            this.val$reasonText.setVisibility(View.VISIBLE);
        } else {
            this.val$reasonText.setVisibility(View.GONE);
            this.this$0.status = this.val$statusBox.isChecked();
        }
    }
}
