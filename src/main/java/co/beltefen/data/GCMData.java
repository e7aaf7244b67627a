/*
 * Plain holder pairing a request id and a review id with a Dialog; each getter returns what its
 * setter last stored, or null if it was never set.
 */
package co.beltefen.data;

import android.app.Dialog;

public class GCMData {

	String request_id,review_id;
	Dialog dialog;
	
	
	public Dialog getDialog() {
		return dialog;
	}
	public String getRequest_id() {
		return request_id;
	}
	public String getReview_id() {
		return review_id;
	}
	
	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}
	public void setRequest_id(String request_id) {
		this.request_id = request_id;
	}
	public void setReview_id(String review_id) {
		this.review_id = review_id;
	}
	
	
	
}
