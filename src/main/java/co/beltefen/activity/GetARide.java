/*
 * Holds two layouts, one for waiting and one for an offer, and switches between them as pushes and
 * answers arrive. handlePush is the single entry for both the launch intent and the local
 * broadcasts; the receiver is registered from onCreate until onDestroy, so it also runs while the
 * screen is paused. An offer keeps its request, ride and driver ids in fields, fills the driver's
 * view and fetches the occupants. Accept or Reject then posts the request id to the backend.
 * startRide is the only way on to InitiateActivity, and it writes the ride's ids before opening
 * it.
 */
package co.beltefen.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import co.beltefen.R;
import co.beltefen.Utils.Constants;
import co.beltefen.Utils.DisplayMessages;
import co.beltefen.adapter.RideDetailsAdapter;
import co.beltefen.controller.AppController;
import co.beltefen.customview.CircularImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

import welrator.models.RequestType;
import welrator.models.Ride;

/**
 * The rider's waiting screen (activity number 1). It shows the requested trip until a driver's
 * offer (PICKUP_BY_DRIVER) arrives, by local broadcast while it is in front or in its launch
 * intent from a notification: the driver, the ride's fare, seats, car, start and current
 * occupants, to accept or reject. Once the rider is taken (an accepted offer, or
 * ACCEPTED_PICKUP_BY_COTRAVELLER) the ride's ids go to LOCATION_DETAILS and InitiateActivity opens.
 */
public class GetARide extends AppCompatActivity implements View.OnClickListener {
    /**
     * Written to ACTIVITY_DETAILS each time this screen is created.
     */
    public final int ACTIVITY_NUMBER = 1;
    /** True while this screen is in front, so pushes come as local broadcasts. */
    public static boolean MAIN_ACTIVITY_STATUS = false;

    LinearLayout waitingLayout, offerLayout;
    TextView tripText, nameText, ratingText, fareText, seatsText, carText, startText;
    CircularImageView driverImage;
    ListView occupantsList;
    Button acceptButton, rejectButton;
    /**
     * Set by showOffer from the push, and null until an offer arrives. answerRequest posts
     * requestId, and an accepted answer starts the ride with rideId and driverId.
     */
    String requestId, rideId, driverId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_a_ride);
        // Records under activity_number that the rider's waiting screen is the one open.
        SharedPreferences.Editor editor = getSharedPreferences("ACTIVITY_DETAILS", 0).edit();
        editor.putInt("activity_number", ACTIVITY_NUMBER);
        editor.commit();

        waitingLayout = (LinearLayout) findViewById(R.id.get_ride_waiting);
        offerLayout = (LinearLayout) findViewById(R.id.get_ride_offer);
        tripText = (TextView) findViewById(R.id.get_ride_trip);
        nameText = (TextView) findViewById(R.id.get_ride_driver_name);
        ratingText = (TextView) findViewById(R.id.get_ride_driver_rating);
        fareText = (TextView) findViewById(R.id.get_ride_fare);
        seatsText = (TextView) findViewById(R.id.get_ride_seats);
        carText = (TextView) findViewById(R.id.get_ride_car);
        startText = (TextView) findViewById(R.id.get_ride_start);
        driverImage = (CircularImageView) findViewById(R.id.get_ride_driver_pic);
        occupantsList = (ListView) findViewById(R.id.get_ride_occupants);
        acceptButton = (Button) findViewById(R.id.get_ride_accept);
        rejectButton = (Button) findViewById(R.id.get_ride_reject);
        acceptButton.setOnClickListener(this);
        rejectButton.setOnClickListener(this);

        // The trip SearchARide stored when it posted the request.
        SharedPreferences trip = getSharedPreferences("coTraveller", MODE_PRIVATE);
        // A missing address shows as empty, which leaves only "\nto " when neither is stored.
        tripText.setText(trip.getString("fromAddress", "") + "\nto " + trip.getString("toAddress", ""));

        // Only these two push types reach the receiver.
        IntentFilter intentFilter = new IntentFilter(RequestType.PICKUP_BY_DRIVER.toString());
        intentFilter.addAction(RequestType.ACCEPTED_PICKUP_BY_COTRAVELLER.toString());
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, intentFilter);
        // A launch from a notification carries the push in its intent. A plain launch has no
        // request_type and changes nothing.
        handlePush(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        MAIN_ACTIVITY_STATUS = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MAIN_ACTIVITY_STATUS = false;
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, not with onPause, so broadcasts are handled
        // until the screen is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handlePush(intent);
        }
    };

    /** A push, from the broadcast or the launch intent, with the extras GcmMessageHandler puts. */
    void handlePush(Intent intent) {
        String requestType = intent.getStringExtra("request_type");
        // Any other or missing request type is ignored, and the current layout stays.
        if (RequestType.PICKUP_BY_DRIVER.toString().equals(requestType)) {
            showOffer(intent);
        } else if (RequestType.ACCEPTED_PICKUP_BY_COTRAVELLER.toString().equals(requestType)) {
            // Starts the ride at once, from the push's own ids rather than from the offer fields.
            startRide(intent.getStringExtra("ride_id"), intent.getStringExtra("driver_id"));
        }
    }

    private void showOffer(Intent intent) {
        requestId = intent.getStringExtra("request_id");
        rideId = intent.getStringExtra("ride_id");
        driverId = intent.getStringExtra("driver_id");

        nameText.setText(intent.getStringExtra("name") + "-" + intent.getStringExtra("age") + "/" + intent.getStringExtra("gender"));
        ratingText.setText(intent.getStringExtra("rating") + "/5");
        Picasso.with(this).load(intent.getStringExtra("pic_url")).fit().into(driverImage);
        fareText.setText("Rs. " + intent.getStringExtra("fare") + " per K.M.");
        seatsText.setText(intent.getStringExtra("no_of_seats") + " seats");
        carText.setText(intent.getStringExtra("car_type"));
        startText.setText(startsIn(intent.getStringExtra("start_in")));
        // Clears the previous offer's occupants until the new request answers.
        occupantsList.setAdapter(null);
        waitingLayout.setVisibility(View.GONE);
        offerLayout.setVisibility(View.VISIBLE);
        // Must come after rideId is set above, because the request URL is built from it.
        rideDetailsRequest();
    }

    /** time_to_start is in ms and negative before the start. */
    private String startsIn(String timeToStart) {
        try {
            long ms = Long.parseLong(timeToStart);
            // For example, "-300000" gives 300000 / 60000 = 5, so "Starts in 5 min"; "-90000"
            // truncates to 1 min; "0" or any positive value gives "Started".
            return ms < 0 ? "Starts in " + (-ms / 60000) + " min" : "Started";
        } catch (NumberFormatException e) {
            // Non-numeric text gives an empty line, and so does null, since Long.parseLong also
            // throws NumberFormatException for null.
            return "";
        }
    }

    /** The ride's current occupants, the driver included. */
    private void rideDetailsRequest() {
        String url = Constants.url + "/ride/id?ride_id=" + rideId;
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DisplayMessages.showLog("Ride details", response);
                // Gson maps the reply to a Ride, whose car_details list feeds the occupants
                // adapter.
                Ride ride = new Gson().fromJson(response, Ride.class);
                occupantsList.setAdapter(new RideDetailsAdapter(ride.getCar_details()));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the occupants list stays empty, as showOffer left it.
                error.printStackTrace();
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 2, 1));
        AppController.getInstance().addToRequestQueue(request);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.get_ride_accept) {
            answerRequest(true);
        } else if (v.getId() == R.id.get_ride_reject) {
            answerRequest(false);
        }
    }

    /** Accepts or rejects the driver's offer; an accepted one starts the ride. */
    private void answerRequest(final boolean accept) {
        // For example, accepting posts to url + "/request/accept?request_id=" + requestId;
        // rejecting uses "/request/reject" instead.
        String url = Constants.url + (accept ? "/request/accept?request_id=" : "/request/reject?request_id=") + requestId;
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DisplayMessages.showLog(accept ? "Accept" : "Reject", response);
                // A rejection shows the waiting layout whatever the reply says.
                if (!accept) {
                    showWaiting();
                    return;
                }
                try {
                    // The status is compared without regard to case. Any status other than
                    // "success" means the request was already answered, and the rider goes back to
                    // waiting.
                    if (new JSONObject(response).getString("status").equalsIgnoreCase("success")) {
                        startRide(rideId, driverId);
                    } else {
                        DisplayMessages.showToast(GetARide.this, Constants.ALREADY_ACCEPTED_SHARE_MY_CAR);
                        showWaiting();
                    }
                } catch (JSONException e) {
                    // A reply without JSON or without a status leaves the offer on screen.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // The offer stays shown, so the rider can answer again.
                DisplayMessages.showToast(GetARide.this, "Trouble connecting to our servers. Please check your device network connection");
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 2, 1));
        AppController.getInstance().addToRequestQueue(request);
    }

    private void showWaiting() {
        offerLayout.setVisibility(View.GONE);
        waitingLayout.setVisibility(View.VISIBLE);
    }

    /** InitiateActivity reads the ride and its driver from LOCATION_DETAILS. */
    private void startRide(String rideId, String driverId) {
        SharedPreferences.Editor editor = getSharedPreferences(Constants.LOCATION_DETAILS, MODE_PRIVATE).edit();
        editor.putString("ride_id", rideId);
        editor.putString("driver_id", driverId);
        // A new ride has not started yet, whatever an earlier one left behind.
        editor.remove("isInitiated");
        // commit writes at once, so InitiateActivity finds the new ids when it starts.
        editor.commit();
        Intent intent = new Intent(getApplicationContext(), InitiateActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Finishing keeps Back from returning to this waiting screen.
        finish();
    }
}
