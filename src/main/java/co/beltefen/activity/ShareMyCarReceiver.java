/*
 * Turns each broadcast into a dialog on the ShareMyCar activity. The intent action picks the
 * branch, and the "request_type" extra must match it or nothing is shown. Pickup and ride-initiate
 * dialogs replace shareMyCar.dialog; they are recorded in acceptRequestHashMap against their
 * request id and pushed onto gcmDataStack as GCMData, and button handlers later pop entries from
 * there to find the dialog to act on. The drop-request dialog also replaces shareMyCar.dialog and
 * is recorded the same way. Alerts for accepted pickups and drops stay local and close themselves.
 * Each branch only prints exceptions, so a failure stops that dialog's setup partway.
 */
package co.beltefen.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import co.beltefen.R;
import co.beltefen.Utils.Constants;
import co.beltefen.Utils.CustomDialog;
import co.beltefen.customview.CircularImageView;
import co.beltefen.data.GCMData;

import com.squareup.picasso.Picasso;

import welrator.models.CoTraveller;
import welrator.models.RequestType;

// Shows the ride request dialogs for the push notifications sent to the driver.
class ShareMyCarReceiver extends BroadcastReceiver {
    /**
     * The activity whose fields and methods every branch reads and writes; the receiver keeps no
     * state of its own.
     */
    final ShareMyCar shareMyCar;

    ShareMyCarReceiver(ShareMyCar shareMyCar) {
        this.shareMyCar = shareMyCar;
    }

    @Override
    public void onReceive(Context context, final Intent intent) {

        // Both the action and this extra are checked below. The action compare ignores case; the
        // type compare is exact in every branch but the last, which uses equalsIgnoreCase.
        final String type = intent.getStringExtra("request_type");
        // Written to the shared field before any action check, so every broadcast overwrites it,
        // including ones no branch handles.
        shareMyCar.request_id = intent.getStringExtra("request_id");
        Log.e("Request_id", shareMyCar.request_id);
        // RequestType values are compared through toString(), so the action must equal that text,
        // ignoring case.
        if (RequestType.PICKUP_BY_COTRAVELLER.toString().equalsIgnoreCase(intent.getAction())) {
            if (type != null && type.equals("PICKUP_BY_COTRAVELLER")) {
                // Kept on the activity field, then used below to save "rideId".
                shareMyCar.preferences = shareMyCar.getSharedPreferences("ride", 0); // 0 - for private mode
                try {
                    final String fromUserId;
                    // Final so the photo click handler can use it. Long.parseLong there throws
                    // NumberFormatException if the extra is missing or not numeric.
                    fromUserId = intent.getStringExtra("from_user_id");
                    LayoutInflater inflater = LayoutInflater.from(shareMyCar.getApplicationContext());
                    View view = inflater.inflate(R.layout.ride_details, null);
                    // The new dialog replaces shareMyCar.dialog, so ShareMyCarCancelListener and
                    // any code that goes through that field now act on this one.
                    shareMyCar.dialog = CustomDialog.showDialog(shareMyCar, view);
                    shareMyCar.dialog.getWindow().getAttributes().width = LayoutParams.MATCH_PARENT;
                    shareMyCar.dialog.setCancelable(false);
                    LinearLayout lnrTotalFare = (LinearLayout) shareMyCar.dialog.findViewById(R.id.lnrTotalFare);
                    LinearLayout lnrFare = (LinearLayout) shareMyCar.dialog.findViewById(R.id.lnrFare);
                    LinearLayout lnrEqualized=(LinearLayout)shareMyCar.dialog.findViewById(R.id.lnrEqualized);
                    LinearLayout lnrDistribute=(LinearLayout)shareMyCar.dialog.findViewById(R.id.lnrDistribute);
                    
                    // Only the total-fare row stays visible; for a pickup it shows distance
                    // credits rather than money.
                    lnrFare.setVisibility(View.GONE);
                    
                    lnrEqualized.setVisibility(View.GONE);
                    lnrDistribute.setVisibility(View.GONE);
                    lnrTotalFare.setVisibility(View.VISIBLE);


                    TextView txtTotalFare = (TextView) shareMyCar.dialog.findViewById(R.id.txtTotalFare);
                    TextView txtRideDetails = (TextView) shareMyCar.dialog.findViewById(R.id.txtRideDetails);
                    TextView txtRatings = (TextView) shareMyCar.dialog.findViewById(R.id.txtRatings);
                    TextView txtDetails = (TextView) shareMyCar.dialog.findViewById(R.id.txtDetails);
                    TextView txtMessage = (TextView) shareMyCar.dialog.findViewById(R.id.txtMessage);
                    CircularImageView userImage = (CircularImageView) shareMyCar.dialog.findViewById(R.id.CircularImageView);

                    // Picasso loads the picture asynchronously, and fit() scales it to the view's
                    // measured size.
                    Picasso.with(context).load(intent.getStringExtra("pic_url")).fit().into(userImage);

                    shareMyCar.rideID=intent.getStringExtra("ride_id");
                    // apply() saves the ride id to the "ride" preferences without blocking this
                    // thread.
                    shareMyCar.preferences.edit().putString("rideId", shareMyCar.rideID).apply();
                    // Reads as name-age/gender, e.g. "name-27/Male"; a missing extra prints as
                    // "null".
                    txtRideDetails.setText(intent.getStringExtra("name") + "-" + intent.getStringExtra("age") + "/"
                            + intent.getStringExtra("gender"));
                    txtRatings.setText(intent.getStringExtra("rating") + "/5");
                    txtDetails.setText(intent.getStringExtra("from_address"));
                    txtMessage.setText(intent.getStringExtra("to_address"));
                    // A km_credits extra of "12" reads "12 K.M.".
                    txtTotalFare.setText(intent.getStringExtra("km_credits") + " K.M.");

                    // Tapping the photo opens a separate reviews dialog for the sender, identified
                    // by from_user_id.
                    userImage.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            Dialog dialog = new Dialog(shareMyCar);
                            dialog.setTitle("Reviews");
                            LayoutInflater inflater = LayoutInflater.from(shareMyCar);
                            View view = inflater.inflate(R.layout.user_review, null);
                            dialog.setContentView(view);
                            dialog.show();
                            // Only the rider id is set; the object exists just to carry that id
                            // into infoAndReviewRequest.
                            CoTraveller traveller = new CoTraveller();
                            traveller.setRider_id(Long.parseLong(fromUserId));
                            // The list field is pointed at this dialog's list before
                            // infoAndReviewRequest is called.
                            shareMyCar.userReviewListView = (ListView) dialog.findViewById(R.id.lstReviews);
                            shareMyCar.infoAndReviewRequest(traveller, shareMyCar, dialog);
                        }
                    });
                    // Records the dialog against its request id, then wraps both in a GCMData
                    // pushed onto gcmDataStack.
                    shareMyCar.acceptRequestHashMap.put(shareMyCar.dialog, shareMyCar.request_id);
                    GCMData gcmData = new GCMData();
                    gcmData.setRequest_id(shareMyCar.request_id);
                    gcmData.setDialog(shareMyCar.dialog);
                    shareMyCar.gcmDataStack.push(gcmData);
                    // The entry is popped straight back off, so the stack ends as it was, and its
                    // dialog goes to acceptRequestDialog.
                    shareMyCar.acceptRequestDialog(shareMyCar.gcmDataStack.pop().getDialog());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } else if (RequestType.ACCEPTED_PICKUP_BY_DRIVER.toString().equalsIgnoreCase(intent.getAction())) {
            // Accepted-pickup alert: a local dialog that is never stored on shareMyCar and is
            // closed by its own OK button.
            if (type != null && type.equals("ACCEPTED_PICKUP_BY_DRIVER")) {
                try {
                    LayoutInflater inflater = LayoutInflater.from(shareMyCar.getApplicationContext());
                    View view = inflater.inflate(R.layout.alert_screen, null);
                    final Dialog dialog = CustomDialog.showDialog(shareMyCar, view);
                    dialog.getWindow().getAttributes().width = LayoutParams.MATCH_PARENT;
                    dialog.setCancelable(false);
                    Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
                    TextView txtRidePickupName = (TextView) dialog.findViewById(R.id.txtRideDetails);
                    TextView txtRideRating = (TextView) dialog.findViewById(R.id.txtRatings);

                    CircularImageView CircularImageView = (CircularImageView) dialog.findViewById(R.id.CircularImageView);
                    txtRidePickupName.setText(intent.getStringExtra("name") + "-" + intent.getStringExtra("age") + "/"
                            + intent.getStringExtra("gender"));
                    txtRideRating.setText(intent.getStringExtra("rating") + "/5");
                    Picasso.with(context).load(intent.getStringExtra("pic_url")).fit().into(CircularImageView);

                    btnOk.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Requests car details before dismissing, the same two steps as
                            // ShareMyCarAlertOkListener.
                            shareMyCar.getCarDetailsInfoRequest();
                            dialog.dismiss();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } else if (RequestType.RIDE_INITIATE.toString().equalsIgnoreCase(intent.getAction())) {
            // Reuses the ride_details layout with its own accept and decline buttons, and sets the
            // title from Constants.RIDE_INITIATE.
            if (type != null && type.equals("RIDE_INITIATE")) {
                try {
                    LayoutInflater inflater = LayoutInflater.from(shareMyCar.getApplicationContext());
                    View view = inflater.inflate(R.layout.ride_details, null);
                    shareMyCar.dialog = CustomDialog.showDialog(shareMyCar, view);
                    shareMyCar.dialog.getWindow().getAttributes().width = LayoutParams.MATCH_PARENT;
                    shareMyCar.dialog.setCancelable(false);
                    TextView titleMessage = (TextView) shareMyCar.dialog.findViewById(R.id.titleMessage);

                    Button btnOk = (Button) shareMyCar.dialog.findViewById(2131558664);

                    Button btnDecline = (Button) shareMyCar.dialog.findViewById(R.id.btnDecline);

                    TextView txtRideDetails = (TextView) shareMyCar.dialog.findViewById(R.id.txtRideDetails);
                    TextView txtRatings = (TextView) shareMyCar.dialog.findViewById(R.id.txtRatings);
                    TextView txtDetails = (TextView) shareMyCar.dialog.findViewById(R.id.txtDetails);

                    ((LinearLayout) shareMyCar.dialog.findViewById(2131558676)).setVisibility(View.GONE);
                    ((LinearLayout) shareMyCar.dialog.findViewById(2131558678)).setVisibility(View.GONE);

                    LinearLayout lnrDistribute=(LinearLayout)shareMyCar.dialog.findViewById(R.id.lnrDistribute);
                    LinearLayout lnrEqualized=(LinearLayout)shareMyCar.dialog.findViewById(R.id.lnrEqualized);
                    
                    LinearLayout lnrFare = (LinearLayout) shareMyCar.dialog.findViewById(R.id.lnrFare);

                    // All fare rows are hidden, so only the name, rating, photo and addresses
                    // show.
                    lnrDistribute.setVisibility(View.GONE);
                    lnrFare.setVisibility(View.GONE);
                    lnrEqualized.setVisibility(View.GONE);

                    TextView txtMessage = (TextView) shareMyCar.dialog.findViewById(R.id.txtMessage);

                    CircularImageView userImage = (CircularImageView) shareMyCar.dialog.findViewById(R.id.CircularImageView);

                    titleMessage.setText(Constants.RIDE_INITIATE);

                    txtRideDetails.setText(intent.getStringExtra("name") + "-" + intent.getStringExtra("age") + "/"
                            + intent.getStringExtra("gender"));
                    txtRatings.setText(intent.getStringExtra("rating") + "/5");

                    Picasso.with(context).load(intent.getStringExtra("pic_url")).fit().into(userImage);

                    txtDetails.setText(intent.getStringExtra("from_address"));
                    txtMessage.setText(intent.getStringExtra("to_address"));

                    // Read fresh from the extra; at this point it equals shareMyCar.request_id,
                    // which was set at the top of onReceive.
                    final String request_ID = intent.getStringExtra("request_id");

                    // Registered as in the pickup branch, but here the GCMData entry stays on
                    // gcmDataStack until a button is pressed.
                    shareMyCar.acceptRequestHashMap.put(shareMyCar.dialog, request_ID);
                    GCMData gcmData = new GCMData();
                    gcmData.setRequest_id(request_ID);
                    gcmData.setDialog(shareMyCar.dialog);
                    shareMyCar.gcmDataStack.push(gcmData);
                    Log.e("Hashmap", shareMyCar.acceptRequestHashMap + " ");
                    // Both buttons pop the newest GCMData rather than capturing this one, so with
                    // several open requests, taps are served last-in, first-out.
                    btnOk.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GCMData gcmData = shareMyCar.gcmDataStack.pop();
                            shareMyCar.accepetRequestByDriver(gcmData.getDialog());
                        }

                    });
                    btnDecline.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GCMData gcmData = shareMyCar.gcmDataStack.pop();
                            shareMyCar.rejectedByDriverReuqest(gcmData.getDialog());
                            // Also dismisses shareMyCar.dialog, which is whichever dialog was
                            // assigned to that field last.
                            shareMyCar.dialog.dismiss();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } else if (RequestType.DROP_INITIATED_BY_COTRAVELLER.toString().equalsIgnoreCase(intent.getAction())) {
            // Drop request: the GCMData review id slot carries the sender's from_user_id, read
            // back when Ok is pressed.
            if (type != null && type.equals("DROP_INITIATED_BY_COTRAVELLER")) {
                try {
                    LayoutInflater inflater = LayoutInflater.from(shareMyCar.getApplicationContext());
                    View view = inflater.inflate(R.layout.drop_request, null);
                    shareMyCar.dialog = CustomDialog.showDialog(shareMyCar, view);
                    shareMyCar.dialog.setCancelable(false);
                    Button btnDrop = (Button) shareMyCar.dialog.findViewById(R.id.btnDrop);

                    TextView titleMessage = (TextView) shareMyCar.dialog.findViewById(R.id.titleMessage);
                    TextView txtRidePickupName = (TextView) shareMyCar.dialog.findViewById(R.id.txtRidePickupName);
                    titleMessage.setText("Drop Request");
                    // With amount "120" and distance "8", the text ends "will pay approx Rs. 120
                    // for 8 K.M.".
                    txtRidePickupName.setText(intent.getStringExtra("name") + " wants  to drop and will pay approx Rs. "
                            + intent.getStringExtra("amount") + " for " + intent.getStringExtra("distance") + " K.M.");
                    
                    btnDrop.setText("Ok");
                    
                    shareMyCar.acceptRequestHashMap.put(shareMyCar.dialog, shareMyCar.request_id);
                    GCMData gcmData = new GCMData();
                    gcmData.setRequest_id(shareMyCar.request_id);
                    gcmData.setDialog(shareMyCar.dialog);
                    gcmData.setReview_id(intent.getStringExtra("from_user_id"));
                    shareMyCar.gcmDataStack.push(gcmData);
                    Log.e("Hashmap", shareMyCar.acceptRequestHashMap + " ");
                    btnDrop.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GCMData gcmData = shareMyCar.gcmDataStack.pop();
                            // Passes the captured type "DROP_INITIATED_BY_COTRAVELLER" and the
                            // stored user id to the three-argument accepetRequestByDriver, the
                            // same pop-and-call as ShareMyCarDropOkListener.
                            shareMyCar.accepetRequestByDriver(gcmData.getDialog(), type, gcmData.getReview_id());
                        }

                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        } else if (RequestType.ACCEPTED_DROP_INITIATED_BY_DRIVER.toString().equalsIgnoreCase(intent.getAction())) {
            // Accepted-drop alert: built like the accepted-pickup one, but OK opens the review box
            // instead of requesting car details.
            if (type != null && type.equalsIgnoreCase("ACCEPTED_DROP_INITIATED_BY_DRIVER")){
            try {
                LayoutInflater inflater = LayoutInflater.from(shareMyCar.getApplicationContext());
                View view = inflater.inflate(R.layout.alert_screen, null);
                final Dialog dialog = CustomDialog.showDialog(shareMyCar, view);
                dialog.getWindow().getAttributes().width = LayoutParams.MATCH_PARENT;
                dialog.setCancelable(false);
                Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
                TextView txtRidePickupName = (TextView) dialog.findViewById(R.id.txtRideDetails);
                TextView txtRideRating = (TextView) dialog.findViewById(R.id.txtRatings);

                CircularImageView CircularImageView = (CircularImageView) dialog
                        .findViewById(R.id.CircularImageView);
                txtRidePickupName.setText(intent.getStringExtra("name") + "-" + intent.getStringExtra("age") + "/"
                        + intent.getStringExtra("gender"));
                txtRideRating.setText(intent.getStringExtra("rating") + "/5");
                Picasso.with(context).load(intent.getStringExtra("pic_url")).fit().into(CircularImageView);
                btnOk.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // intent is final, so from_user_id is read at click time. reviewBOX runs
                        // before the alert is dismissed.
                        shareMyCar.reviewBOX(intent.getStringExtra("from_user_id"));
                        dialog.dismiss();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        }

    }
}
