/*
 * Handles OK on a drop dialog. It pops the newest GCMData off shareMyCar.gcmDataStack and passes
 * that entry's dialog and review id, with the stored request type, to accepetRequestByDriver.
 */
package co.beltefen.activity;

import android.view.View;

import co.beltefen.data.GCMData;

class ShareMyCarDropOkListener implements View.OnClickListener {
    final ShareMyCar shareMyCar;
    final String requestType;

    ShareMyCarDropOkListener(ShareMyCar shareMyCar, final String requestType) {
        super();
        this.shareMyCar = shareMyCar;
        this.requestType = requestType;
    }

    public void onClick(View view) {
        GCMData gcmdata = shareMyCar.gcmDataStack.pop();
        shareMyCar.accepetRequestByDriver(gcmdata.getDialog(), requestType, gcmdata.getReview_id());
    }
}
