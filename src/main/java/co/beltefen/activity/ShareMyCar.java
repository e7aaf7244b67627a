/*
 * Driver's live ride screen: a map centred on the car and, while the screen is in the foreground,
 * a query every 15 seconds for co-travellers near the GPS fix with the largest accuracy value.
 * Pickup, ride-start and drop requests arrive either in the launching intent or as local
 * broadcasts while the screen exists. Both paths branch on the same request_type values and record
 * each answer dialog against its request id in acceptRequestHashMap, which the accept and reject
 * calls later read by dialog. Tapping a map marker opens a co-traveller card, whose Send Request
 * button posts a pickup request, or a passenger card, found through the two marker maps. The ride
 * id kept in the "ride" preferences links the nearby query, the car-details fetch and outgoing
 * requests, and server replies are handed to ShareMyCar* listener classes.
 */
package co.beltefen.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import co.beltefen.R;
import co.beltefen.Utils.Constants;
import co.beltefen.Utils.CustomDialog;
import co.beltefen.Utils.DisplayMessages;
import co.beltefen.Utils.Util;
import co.beltefen.adapter.CarDetailsAdapter;
import co.beltefen.adapter.ReviewAdapter;
import co.beltefen.controller.AppController;
import co.beltefen.customview.CircularImageView;
import co.beltefen.data.GCMData;
import co.beltefen.data.MyCoordinate;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;
import java.util.Timer;

import welrator.models.CoTraveller;
import welrator.models.RequestType;
import welrator.models.Review;
import welrator.models.User;

/**
 * Activity that is also the click listener for its own buttons, the car-details adapter's update
 * callback and the map's marker listener, so most handlers come back into its methods and share
 * its fields.
 */
public class ShareMyCar extends BaseActivity implements View.OnClickListener,CarDetailsAdapter.UpdateCarDetails,GoogleMap.OnMarkerClickListener {

    /**
     * True only between onResume and onPause. The 15-second poll checks it, so nearby
     * co-travellers are fetched only while this screen is in the foreground. Being static, it is
     * one flag shared by every instance.
     */
    public static boolean SHARE_ACTIVITY_STATUS = false;
    /**
     * Static, so the route points it holds outlive any single instance of the screen.
     */
    static ArrayList<LatLng> linePoints = new ArrayList<>();

    /**
     * Saved as activity_number in the ACTIVITY_DETAILS preferences each time the screen is
     * created.
     */
    public final int ACTIVITY_NUMBER = 2;
    /**
     * Signed-in user's id from the user-details preferences. It stays -1 when none is stored, and
     * is then sent as the from-user id of requests and the reviewer id of reviews.
     */
    long userID = -1;
    String currentUserID = "";

    TextView start_in, is_car ,fare;
    double currentLat, currentLng;
    String fromAddress, toAddress, currentAddress;
    /**
     * Ride this screen serves, as decimal text. onCreate takes it from the "ride" preferences, and
     * each pickup request replaces it with its own ride_id. sendRequestToTraveller parses it with
     * Long.parseLong.
     */
    String rideID;

    ListView carDetailsList;
    LinearLayout linearLayout;
    Button carDetails;
    CarDetailsAdapter adapter;
    GoogleMap googleMap;
    ImageButton up_down_button;
    TextView carType;
    TextView destination ,numberOfSeat ;
    View header;
    ListView userReviewListView;
    /**
     * Marker-to-model maps read by onMarkerClick: a marker found in the first opens a co-traveller
     * card, one found in the second opens a passenger card.
     */
    HashMap<Marker, CoTraveller> getNearByCoTravellerData = new HashMap<>();
    HashMap<Marker, welrator.models.CarDetails> getPassengerInCar = new HashMap<>();
    /**
     * Model behind the last tapped marker. onMarkerClick overwrites it on every tap, with null
     * when the marker is not a co-traveller's, and sendRequestToTraveller reads it.
     */
    CoTraveller traveller;
    welrator.models.CarDetails passengerInCar;
    /**
     * m_handler drives the 15-second nearby poll and m_lineHandler the delayed route task;
     * onDestroy clears both.
     */
    Handler m_handler;
    Runnable m_handlerTask;
    Handler m_lineHandler;
    Runnable m_lineHandlerTask;
    boolean is_cab;
    String request_id = "";
    /**
     * Request id for each answer dialog, keyed by the Dialog object itself, so several open
     * dialogs each accept or reject their own request. A dialog missing from the map is sent as
     * request_id=null.
     */
    HashMap<Dialog, String> acceptRequestHashMap = new HashMap<>();
    HashMap<Dialog, String> idForReviewMap = new HashMap<>();
    /**
     * Last star count chosen in a review box, 0 until a bar is moved; reviewSubmission sends it.
     */
    int review_rating;
    /**
     * EditText of the most recently opened review box; reviewSubmission reads its text.
     */
    EditText reviewET;
    /**
     * Most recent pickup-request or marker dialog. The accept and reject ids in onClick and the
     * marker card's close button act on whichever dialog was stored here last.
     */
    Dialog dialog;
    SharedPreferences preferences;
    public ReviewAdapter reviewAdapter;
    Toolbar toolbar;
    boolean status;
    Timer timer;
    /**
     * Request id and dialog pairs built for each incoming request; the pickup paths pop straight
     * after pushing.
     */
    Stack<GCMData> gcmDataStack = new Stack<>();

    /**
     * Sets up the screen in a fixed order: record the screen number, register for request
     * broadcasts, read the user and ride from preferences, show any request carried by the
     * launching intent, build the map, then start the two timed tasks. The map must exist before
     * the tasks and the marker listener use it. Any exception in the main block is printed and the
     * rest of the setup is skipped.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.share_my_car_activity);
        // Keeps the display awake while this window is visible.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Written with apply, which saves in the background and does not wait for the disk.
        SharedPreferences sharedPreferences = getSharedPreferences("ACTIVITY_DETAILS", MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("activity_number", ACTIVITY_NUMBER);
        editor.apply();
        // Local broadcasts with any of these five actions reach mMessageReceiver, which then
        // branches on the request_type extra rather than on the action.
        IntentFilter intentFilter = new IntentFilter(RequestType.PICKUP_BY_COTRAVELLER.toString());
        intentFilter.addAction(RequestType.ACCEPTED_PICKUP_BY_DRIVER.toString());
        intentFilter.addAction(RequestType.RIDE_INITIATE.toString());
        intentFilter.addAction(RequestType.DROP_INITIATED_BY_COTRAVELLER.toString());
        intentFilter.addAction(RequestType.ACCEPTED_DROP_INITIATED_BY_DRIVER.toString());
        DisplayMessages.showToast(getApplicationContext(), "You will find available ride partners around you here. Tap on the icons to view details and request a ride.");
        // Registered here and unregistered in onDestroy, so requests are still received while the
        // screen is paused.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, intentFilter);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        Intent intent = getIntent();

        // The caller may give a toolbar title as the "title" extra; without it the layout's own
        // title stays.
        if (intent != null && intent.getStringExtra("title") != null) {
            toolbar.setTitle(intent.getStringExtra("title"));
        }

        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);


        SharedPreferences userPreferences = getSharedPreferences(Constants.userDetails, MODE_PRIVATE);
        if (userPreferences.contains("user_id")) {
            userID = userPreferences.getLong("user_id", -1);
        }

        try {
            m_handler = new Handler();
            m_lineHandler = new Handler();

            linearLayout = (LinearLayout) findViewById(R.id.share_car_bottom_layout);
            // The bottom bar with the car-details button starts visible; onClick swaps it with the
            // details list and back.
            linearLayout.setVisibility(View.VISIBLE);

            updateUI();
            handlinGcm();    // Method to handle GCM information to make request.

            carDetails = (Button) findViewById(R.id.car_details_button);
            carDetailsList = (ListView) findViewById(R.id.car_details_list);
            up_down_button = (ImageButton) findViewById(R.id.up_and_down_button);

            // Layout for header in list view...
            header = getLayoutInflater().inflate(R.layout.header_for_list_view, null);

            // HEADER  ITEMS
            fare = (TextView) header.findViewById(R.id.car_fare);
            carType = (TextView) header.findViewById(R.id.car_type);
            is_car = (TextView) header.findViewById(R.id.is_car);
            is_car.setVisibility(View.VISIBLE);
            destination = (TextView) header.findViewById(R.id.car_destination);
            numberOfSeat = (TextView) header.findViewById(R.id.number_of_seats);
            // These header views scroll as the first row of the details list.
            start_in = (TextView) header.findViewById(R.id.start_in_button);

            // Added before any adapter is set on the list.
            carDetailsList.addHeaderView(header);

            // Both buttons go to this activity's onClick, which tells them apart by view id.
            up_down_button.setOnClickListener(this);
            carDetails.setOnClickListener(this);

            SharedPreferences sharedPreferencesRideId = getSharedPreferences("ride", MODE_PRIVATE);
            // Destination from the "ride" preferences, or "" when none is stored; sent later as
            // the to_address of pickup requests.
            toAddress = sharedPreferencesRideId.getString("to_address", "");

            if ((lat + "") != null && (lng + "") != null) {
                currentLat = lat;
                currentLng = lng;
                // Address for the current coordinates, sent later as the from_address of pickup
                // requests.
                currentAddress = Util.getCurrentAddress(getApplicationContext(), lat, lng);
                // "" when no ride id has been stored yet.
                rideID = sharedPreferencesRideId.getString("rideId", "");
            } else {
                currentLat = HomeActivity.lat;
                currentLng = HomeActivity.lng;
                currentAddress = Util.getCurrentAddress(getApplicationContext(), HomeActivity.lat, HomeActivity.lng);
                rideID = sharedPreferencesRideId.getString("rideId", "");
            }

            try {
                // Errors are only logged and setup continues. If googleMap is still null
                // afterwards, its first use below ends the setup in the outer catch.
                initilizeMap();
            } catch (Exception e) {
                e.printStackTrace();
                DisplayMessages.showLog("Error", e.getMessage());
            }

            // Poll task. Each run hands the work to a new thread and re-posts itself on m_handler
            // 15000 ms later, so the nearby query repeats every 15 seconds until onDestroy clears
            // the handler.
            m_handlerTask = new Runnable() {
                @Override
                public void run() {
                    final Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if ((lng + "") != null) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Map calls must run on the UI thread, hence runOnUiThread
                                        // from the worker thread.
                                        googleMap.setMyLocationEnabled(true);
                                    }
                                });
                            }
                            // Checked on every run, so polling pauses while the screen is in the
                            // background. The first run, made from onCreate before onResume, can
                            // find it false.
                            if (SHARE_ACTIVITY_STATUS) {
                                // Passes gps_array itself; when it has entries,
                                // getAccurateLocation empties it after picking one, so each poll
                                // only considers fixes gathered since the last one.
                                getCoTravellerRequest(gps_array);
                            }
                        }
                    });
                    t.start();
                    // Scheduled as soon as the thread starts, not when the query completes.
                    m_handler.postDelayed(m_handlerTask, 15000);
                }
            };
            // The first run happens at once instead of after 15 seconds.
            m_handlerTask.run();

            // Route task. It enables the my-location button once a ride id is stored, then posts a
            // ShareMyCarRouteTask on m_lineHandler after Constants.POLY_LINE_TIME; this runnable
            // does not re-post itself.
            m_lineHandlerTask = new Runnable() {
                @Override
                public void run() {
                    final Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (SHARE_ACTIVITY_STATUS) {
                                String rideId = getSharedPreferences("ride", MODE_PRIVATE).getString("rideId", "");
                                // A missing ride id reads as the default "", which leaves the
                                // button as it is.
                                if (rideId != null && !rideId.isEmpty()) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                                        }
                                    });
                                }
                            }
                        }
                    });
                    t.start();
                    m_lineHandler.postDelayed(new ShareMyCarRouteTask(ShareMyCar.this), Constants.POLY_LINE_TIME);
                }
            };
            // Runs once here; after that only the posted route task is pending on m_lineHandler.
            m_lineHandlerTask.run();

            // Set last, once googleMap is known to exist; marker taps then reach onMarkerClick.
            googleMap.setOnMarkerClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Wires the Accept and Reject buttons of a pickup dialog to the accept and reject calls for
     * that same dialog, so each call looks up the dialog's own request id in acceptRequestHashMap
     * rather than the shared dialog field.
     */
    final void acceptRequestDialog(Dialog dialogBox) {
        Button acceptButton = (Button) dialogBox.findViewById(R.id.accept_button);
        Button rejectButton = (Button) dialogBox.findViewById(R.id.reject_button);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                accepetRequestByDriver(dialogBox);
            }
        });
        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rejectedByDriverReuqest(dialogBox);
            }
        });
    }

    // To handle GCM...
    private void handlinGcm() {

        // Shows the request carried by the launching intent, using the same five request_type
        // cases as mMessageReceiver. An intent without a known type shows nothing.
        Intent intent = getIntent();
        if (intent != null) {
            String requestType = intent.getStringExtra("request_type");
            // Kept in the request_id field, and every dialog below is mapped to this id.
            request_id = intent.getStringExtra("request_id");
            // Pickup request from a co-traveller: the card shows who is asking, both addresses and
            // the km credits, and it can be accepted or rejected.
            if (requestType != null && requestType.equals("PICKUP_BY_COTRAVELLER")) {
                preferences = getSharedPreferences("ride", 0);
                try {
                    String fromId = intent.getStringExtra("from_user_id");
                    LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                    View view = inflater.inflate(R.layout.accept_and_reject_request_for_driver, null);

                    // Stored in the dialog field, replacing any earlier one.
                    dialog = CustomDialog.showDialog(ShareMyCar.this, view);
                    dialog.getWindow().getAttributes().width = LinearLayout.LayoutParams.MATCH_PARENT;
                    // Not cancelable, so the driver must answer with one of the buttons.
                    dialog.setCancelable(false);

                    LinearLayout type_layout = (LinearLayout) dialog.findViewById(R.id.type_layout);
                    LinearLayout day_and_time_layout = (LinearLayout) dialog.findViewById(R.id.day_and_time_layout);
                    LinearLayout distance_layout = (LinearLayout) dialog.findViewById(R.id.distance_layout);

                    // The shared layout is trimmed to what a pickup needs: the type, day-and-time
                    // and distance rows are hidden and the km-credit row is shown.
                    type_layout.setVisibility(View.GONE);
                    distance_layout.setVisibility(View.GONE);
                    day_and_time_layout.setVisibility(View.GONE);

                    // The Linear layout which is set of km credit.
                    LinearLayout km_credit_layout = (LinearLayout) dialog.findViewById(R.id.km_credits_layout);
                    km_credit_layout.setVisibility(View.VISIBLE);

                    TextView km_credits = (TextView) dialog.findViewById(R.id.co_traveller_km_credits);

                    TextView name = (TextView) dialog.findViewById(R.id.name_of_passenger);
                    TextView rating = (TextView) dialog.findViewById(R.id.rating_of_passenger);

                    TextView from = (TextView) dialog.findViewById(R.id.from_of_passenger);
                    TextView to = (TextView) dialog.findViewById(R.id.to_of_passenger);

                    CircularImageView circularImageView = (CircularImageView) dialog.findViewById(R.id.profile_image);

                    Picasso.with(this).load(intent.getStringExtra("pic_url")).fit().into(circularImageView);

                    // The request names its ride, which becomes the current ride both in the field
                    // and in the "ride" preferences, so later polls and detail fetches use it.
                    rideID = intent.getStringExtra("ride_id");

                    preferences.edit().putString("rideId", rideID).apply();

                    // Example: km_credits "12" shows as "12 K.M."; a missing extra shows "null
                    // K.M.", since string concatenation prints null.
                    km_credits.setText(intent.getStringExtra("km_credits") + " K.M.");

                    // Shown as name, age and gender, e.g. "<name> - 30 / M".
                    name.setText(intent.getStringExtra("name") + " - " + intent.getStringExtra("age") + " / " + intent.getStringExtra("gender"));
                    rating.setText(intent.getStringExtra("rating") + "/5");
                    from.setText(intent.getStringExtra("from_address"));
                    to.setText(intent.getStringExtra("to_address"));

                    // Tapping the photo hands the tap to ShareMyCarSenderReviewsListener with the
                    // requesting user's id.
                    circularImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            new ShareMyCarSenderReviewsListener(ShareMyCar.this, fromId).onClick(v);
                        }
                    });

                    // Maps this dialog to its request, so Accept and Reject send the right id.
                    acceptRequestHashMap.put(dialog, request_id);
                    GCMData gcmData = new GCMData();
                    gcmData.setRequest_id(request_id);
                    gcmData.setDialog(dialog);
                    // The push and the immediate pop leave the stack as it was and return this
                    // same dialog.
                    gcmDataStack.push(gcmData);
                    dialog = gcmDataStack.pop().getDialog();
                    acceptRequestDialog(dialog);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestType != null && requestType.equals("ACCEPTED_PICKUP_BY_DRIVER")) {
                // Notice for ACCEPTED_PICKUP_BY_DRIVER: the other user's name, rating and photo,
                // with an OK that only dismisses.
                LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                View view = inflater.inflate(R.layout.confirm_pick_up_layout, null);
                Dialog dialog = CustomDialog.showDialog(this, view);
                dialog.getWindow().getAttributes().width = LinearLayout.LayoutParams.MATCH_PARENT;
                dialog.setCancelable(false);

                Button ok = (Button) dialog.findViewById(R.id.OK_button);

                TextView name = (TextView) dialog.findViewById(R.id.name_of_passenger);
                TextView rating = (TextView) dialog.findViewById(R.id.rating_of_passenger);
                CircularImageView imageView = (CircularImageView) dialog.findViewById(R.id.profile_image);

                name.setText(intent.getStringExtra("name") + " - " + intent.getStringExtra("age") + " / " + intent.getStringExtra("gender"));
                rating.setText(intent.getStringExtra("rating") + "/5");
                Picasso.with(this).load(intent.getStringExtra("pic_url")).fit().into(imageView);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

            } else if (requestType != null && requestType.equals("RIDE_INITIATE")) {

                // Ride-start request: the same answer layout with every address and detail row
                // hidden, leaving name, rating and photo. Accept calls the typed accept with
                // RIDE_INITIATE and the current rideID; Reject goes through
                // ShareMyCarRejectListener.
                LayoutInflater li = LayoutInflater.from(getApplicationContext());
                View view = li.inflate(R.layout.accept_and_reject_request_for_driver, null);
                final Dialog dialog = CustomDialog.showDialog(ShareMyCar.this, view);
                dialog.getWindow().getAttributes().width = LinearLayout.LayoutParams.MATCH_PARENT;
                dialog.setCancelable(false);

                TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
                LinearLayout from_layout = (LinearLayout) dialog.findViewById(R.id.from_layout);
                LinearLayout type_layout = (LinearLayout) dialog.findViewById(R.id.type_layout);
                LinearLayout day_and_time_layout = (LinearLayout) dialog.findViewById(R.id.day_and_time_layout);
                LinearLayout distance_layout = (LinearLayout) dialog.findViewById(R.id.distance_layout);

                type_layout.setVisibility(View.GONE);
                day_and_time_layout.setVisibility(View.GONE);
                distance_layout.setVisibility(View.GONE);
                from_layout.setVisibility(View.GONE);
                ((LinearLayout) dialog.findViewById(R.id.to_layout)).setVisibility(View.GONE);


                Button cancel = (Button) dialog.findViewById(R.id.reject_button);
                Button ok = (Button) dialog.findViewById(R.id.accept_button);

                TextView name = (TextView) dialog.findViewById(R.id.name_of_passenger);
                TextView rating = (TextView) dialog.findViewById(R.id.rating_of_passenger);

                TextView from = (TextView) dialog.findViewById(R.id.from_of_passenger);
                TextView to = (TextView) dialog.findViewById(R.id.to_of_passenger);

                CircularImageView circularImageView = (CircularImageView) dialog.findViewById(R.id.profile_image);
                // The title comes from Constants.RIDE_INITIATE, not from the intent.
                title.setText(Constants.RIDE_INITIATE);
                name.setText(intent.getStringExtra("name") + " - " + intent.getStringExtra("age") + " / " + intent.getStringExtra("gender"));
                name.setText(intent.getStringExtra("name") + " - " + intent.getStringExtra("age") + " / " + intent.getStringExtra("gender"));
                rating.setText(intent.getStringExtra("rating") + "/5");

                Picasso.with(this).load(intent.getStringExtra("pic_url")).fit().into(circularImageView);

                from.setText(intent.getStringExtra("from_address"));
                to.setText(intent.getStringExtra("to_address"));
                // Mapped and pushed but not popped, so on this path the entry stays on
                // gcmDataStack.
                acceptRequestHashMap.put(dialog, request_id);
                GCMData gcmData = new GCMData();
                gcmData.setRequest_id(request_id);
                gcmData.setDialog(dialog);
                gcmDataStack.push(gcmData);
                Log.e("Hashmap", acceptRequestHashMap + " ");
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Accepts with type "RIDE_INITIATE".
                        accepetRequestByDriver(dialog, "RIDE_INITIATE", rideID);
                    }
                });
                cancel.setOnClickListener(new ShareMyCarRejectListener(ShareMyCar.this, dialog));
            } else if (requestType != null && requestType.equals("DROP_INITIATED_BY_COTRAVELLER")) {
                // Drop request: one message built from the name, amount and distance extras, e.g.
                // "<name> wants to drop and will pay approx Rs. 150 for 10K.M.", with a single OK
                // button.
                LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                View view = inflater.inflate(R.layout.request_drop_layout_for_driver, null);
                final Dialog dialog = CustomDialog.showDialog(ShareMyCar.this, view);
                dialog.getWindow().getAttributes().width = LinearLayout.LayoutParams.MATCH_PARENT;
                dialog.setCancelable(false);

                Button OK = (Button) dialog.findViewById(R.id.ok_button_for_driver);
                TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
                TextView requestMessage = (TextView) dialog.findViewById(R.id.drop_message_for_driver);

                title.setText("Drop Request");
                requestMessage.setText(intent.getStringExtra("name") + " wants to drop and will pay approx Rs. " + intent.getStringExtra("amount") + " for " + intent.getStringExtra("distance") + "K.M.");
                OK.setText("Ok");
                acceptRequestHashMap.put(dialog, request_id);
                GCMData gcmData = new GCMData();
                gcmData.setRequest_id(request_id);
                gcmData.setDialog(dialog);
                // The requesting user's id is carried in the review_id slot, and OK passes it as
                // the last argument of the typed accept.
                gcmData.setReview_id(intent.getStringExtra("from_user_id"));
                gcmDataStack.push(gcmData);
                Log.e("Hashmap", acceptRequestHashMap + " ");
                // Only OK is wired up here, so this dialog offers no way to decline the drop.
                OK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        accepetRequestByDriver(dialog, requestType, gcmData.getReview_id());
                    }
                });
            } else if (requestType != null && requestType.equalsIgnoreCase("ACCEPTED_DROP_INITIATED_BY_DRIVER")) {
                LayoutInflater inflater = LayoutInflater.from(getApplicationContext());

                final Dialog dialog;
                View view = inflater.inflate(R.layout.confirm_pick_up_layout, null);
                dialog = CustomDialog.showDialog(this, view);
                dialog.getWindow().getAttributes().width = LinearLayout.LayoutParams.MATCH_PARENT;
                dialog.setCancelable(false);
                // Same confirmation layout as the pickup notice; OK only closes it.
                Button ok = (Button) dialog.findViewById(R.id.OK_button);
                TextView name = (TextView) dialog.findViewById(R.id.name_of_passenger);
                TextView rating = (TextView) dialog.findViewById(R.id.rating_of_passenger);
                CircularImageView imageView = (CircularImageView) dialog.findViewById(R.id.profile_image);
                name.setText(intent.getStringExtra("name") + "-" + intent.getStringExtra("age") + "/" + intent.getStringExtra("gender"));
                rating.setText(intent.getStringExtra("rating") + "/5");
                Picasso.with(this).load(intent.getStringExtra("pic_url")).fit().into(imageView);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Answers request broadcasts that arrive while this screen exists. The cases mirror
     * handlinGcm, with three differences: request_id is local here, a missing pic_url falls back
     * to the smallpic drawable, and a ride start is accepted through ShareMyCarAcceptListener.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String request_id;
            if (intent != null) {

                String requestType = intent.getStringExtra("request_type");
                // Local to this broadcast, so the request_id field set from the launching intent
                // is left alone.
                request_id = intent.getStringExtra("request_id");

                if (requestType != null && requestType.equals("PICKUP_BY_COTRAVELLER")) {
                    preferences = getSharedPreferences("ride", 0);
                    try {
                        String fromId = intent.getStringExtra("from_user_id");

                        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());

                        View view = inflater.inflate(R.layout.accept_and_reject_request_for_driver, null);
                        dialog = CustomDialog.showDialog(ShareMyCar.this, view);

                        dialog.getWindow().getAttributes().width = LinearLayout.LayoutParams.MATCH_PARENT;
                        dialog.setCancelable(false);

                        LinearLayout type_layout = (LinearLayout) dialog.findViewById(R.id.type_layout);
                        LinearLayout day_and_time_layout = (LinearLayout) dialog.findViewById(R.id.day_and_time_layout);
                        LinearLayout distance_layout = (LinearLayout) dialog.findViewById(R.id.distance_layout);

                        type_layout.setVisibility(View.GONE);
                        distance_layout.setVisibility(View.GONE);
                        day_and_time_layout.setVisibility(View.GONE);

                        // The Linear layout which is set of km credit.
                        LinearLayout km_credit_layout = (LinearLayout) dialog.findViewById(R.id.km_credits_layout);
                        km_credit_layout.setVisibility(View.VISIBLE);

                        TextView km_credits = (TextView) dialog.findViewById(R.id.co_traveller_km_credits);

                        TextView name = (TextView) dialog.findViewById(R.id.name_of_passenger);
                        TextView rating = (TextView) dialog.findViewById(R.id.rating_of_passenger);

                        TextView from = (TextView) dialog.findViewById(R.id.from_of_passenger);
                        TextView to = (TextView) dialog.findViewById(R.id.to_of_passenger);

                        CircularImageView circularImageView = (CircularImageView) dialog.findViewById(R.id.profile_image);
                        Log.e("link",intent.getStringExtra("pic_url")+"");
                        // Without a picture URL the bundled small picture is shown instead.
                        if (intent.getStringExtra("pic_url") == null) {
                            int smallImg = R.drawable.smallpic;
                            Picasso.with(getApplicationContext()).load(smallImg).fit().into(circularImageView);
                        } else {
                            Picasso.with(getApplicationContext()).load(intent.getStringExtra("pic_url")).fit().into(circularImageView);
                        }


                        // A new pickup request switches the current ride to its ride_id.
                        rideID = intent.getStringExtra("ride_id");
                        preferences.edit().putString("rideId", rideID).apply();

                        km_credits.setText(intent.getStringExtra("km_credits") + " K.M.");
                        name.setText(intent.getStringExtra("name") + " - " + intent.getStringExtra("age") + " / " + intent.getStringExtra("gender"));
                        rating.setText(intent.getStringExtra("rating") + "/5");
                        from.setText(intent.getStringExtra("from_address"));
                        to.setText(intent.getStringExtra("to_address"));

                        circularImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                new ShareMyCarSenderReviewsListener(ShareMyCar.this, fromId).onClick(v);
                            }
                        });

                        // Mapped before acceptRequestDialog binds the buttons, so the accept and
                        // reject calls can find the id.
                        acceptRequestHashMap.put(dialog, request_id);
                        GCMData gcmData = new GCMData();
                        gcmData.setRequest_id(request_id);
                        gcmData.setDialog(dialog);
                        gcmDataStack.push(gcmData);
                        dialog = gcmDataStack.pop().getDialog();

                        acceptRequestDialog(dialog);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (requestType != null && requestType.equals("ACCEPTED_PICKUP_BY_DRIVER")) {
                    LayoutInflater inflater = LayoutInflater.from(getApplicationContext());

                    View view = inflater.inflate(R.layout.confirm_pick_up_layout, null);
                    Dialog dialog = CustomDialog.showDialog(ShareMyCar.this, view);
                    dialog.getWindow().getAttributes().width = LinearLayout.LayoutParams.MATCH_PARENT;
                    dialog.setCancelable(false);

                    Button ok = (Button) dialog.findViewById(R.id.OK_button);

                    TextView name = (TextView) dialog.findViewById(R.id.name_of_passenger);
                    TextView rating = (TextView) dialog.findViewById(R.id.rating_of_passenger);

                    CircularImageView imageView = (CircularImageView) dialog.findViewById(R.id.profile_image);
                    // Separators here have no spaces, e.g. "<name>-30/M", unlike the request
                    // cards.
                    name.setText(intent.getStringExtra("name") + "-" + intent.getStringExtra("age") + "/" + intent.getStringExtra("gender"));
                    rating.setText(intent.getStringExtra("rating") + "/5");

                    Picasso.with(ShareMyCar.this).load(intent.getStringExtra("pic_url")).fit().into(imageView);

                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                } else if (requestType != null && requestType.equals("RIDE_INITIATE")) {

                    LayoutInflater li = LayoutInflater.from(getApplicationContext());
                    View view = li.inflate(R.layout.accept_and_reject_request_for_driver, null);
                    final Dialog dialog = CustomDialog.showDialog(ShareMyCar.this, view);
                    dialog.getWindow().getAttributes().width = LinearLayout.LayoutParams.MATCH_PARENT;
                    dialog.setCancelable(false);

                    TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
                    LinearLayout from_layout = (LinearLayout) dialog.findViewById(R.id.from_layout);
                    LinearLayout type_layout = (LinearLayout) dialog.findViewById(R.id.type_layout);
                    LinearLayout day_and_time_layout = (LinearLayout) dialog.findViewById(R.id.day_and_time_layout);
                    LinearLayout distance_layout = (LinearLayout) dialog.findViewById(R.id.distance_layout);

                    type_layout.setVisibility(View.GONE);
                    day_and_time_layout.setVisibility(View.GONE);
                    distance_layout.setVisibility(View.GONE);
                    from_layout.setVisibility(View.GONE);
                    ((LinearLayout) dialog.findViewById(R.id.to_layout)).setVisibility(View.GONE);

                    Button cancel = (Button) dialog.findViewById(R.id.reject_button);
                    Button ok = (Button) dialog.findViewById(R.id.accept_button);

                    TextView name = (TextView) dialog.findViewById(R.id.name_of_passenger);
                    TextView rating = (TextView) dialog.findViewById(R.id.rating_of_passenger);

                    TextView from = (TextView) dialog.findViewById(R.id.from_of_passenger);
                    TextView to = (TextView) dialog.findViewById(R.id.to_of_passenger);

                    CircularImageView circularImageView = (CircularImageView) dialog.findViewById(R.id.profile_image);
                    title.setText(Constants.RIDE_INITIATE);
                    name.setText(intent.getStringExtra("name") + " - " + intent.getStringExtra("age") + " / " + intent.getStringExtra("gender"));
                    name.setText(intent.getStringExtra("name") + " - " + intent.getStringExtra("age") + " / " + intent.getStringExtra("gender"));
                    rating.setText(intent.getStringExtra("rating") + "/5");
                    if (intent.getStringExtra("pic_url") == null) {
                        int smallImg = R.drawable.smallpic;
                        Picasso.with(ShareMyCar.this).load(smallImg).fit().into(circularImageView);
                    } else {
                        Picasso.with(ShareMyCar.this).load(intent.getStringExtra("pic_url")).fit().into(circularImageView);
                    }

                    from.setText(intent.getStringExtra("from_address"));
                    to.setText(intent.getStringExtra("to_address"));
                    acceptRequestHashMap.put(dialog, request_id);
                    GCMData gcmData = new GCMData();
                    gcmData.setRequest_id(request_id);
                    gcmData.setDialog(dialog);
                    gcmDataStack.push(gcmData);
                    // Popped at once, so on this path the stack does not grow.
                    gcmDataStack.pop();
                    Log.e("Hashmap", acceptRequestHashMap + " ");
                    // Accept goes to ShareMyCarAcceptListener here, not to the typed accept used
                    // when the same request arrives in the launching intent.
                    ok.setOnClickListener(new ShareMyCarAcceptListener(ShareMyCar.this, dialog));
                    cancel.setOnClickListener(new ShareMyCarRejectListener(ShareMyCar.this, dialog));
                } else if (requestType != null && requestType.equals("DROP_INITIATED_BY_COTRAVELLER")) {
                    LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                    View view = inflater.inflate(R.layout.request_drop_layout_for_driver, null);
                    final Dialog dialog = CustomDialog.showDialog(ShareMyCar.this, view);
                    dialog.getWindow().getAttributes().width = LinearLayout.LayoutParams.MATCH_PARENT;
                    dialog.setCancelable(false);

                    Button OK = (Button) dialog.findViewById(R.id.ok_button_for_driver);
                    TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
                    TextView requestMessage = (TextView) dialog.findViewById(R.id.drop_message_for_driver);
                    title.setText("Drop Request");
                    requestMessage.setText(intent.getStringExtra("name") + " wants to drop and will pay approx Rs. " + intent.getStringExtra("amount") + " for " + intent.getStringExtra("distance") + "K.M.");
                    OK.setText("Ok");
                    acceptRequestHashMap.put(dialog, request_id);
                    GCMData gcmData = new GCMData();
                    gcmData.setRequest_id(request_id);
                    gcmData.setDialog(dialog);
                    gcmData.setReview_id(intent.getStringExtra("from_user_id"));
                    gcmDataStack.push(gcmData);
                    // As with the ride start, the entry is popped at once; the OK listener keeps
                    // its own reference to gcmData.
                    gcmDataStack.pop();
                    Log.e("Hashmap", acceptRequestHashMap + " ");
                    // OK accepts the drop with the sender's id as the last argument, the same as
                    // in handlinGcm.
                    OK.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            accepetRequestByDriver(dialog, requestType, gcmData.getReview_id());
                        }
                    });
                } else if (requestType != null && requestType.equalsIgnoreCase("ACCEPTED_DROP_INITIATED_BY_DRIVER")) {
                    LayoutInflater inflater = LayoutInflater.from(getApplicationContext());

                    final Dialog dialog;
                    View view = inflater.inflate(R.layout.confirm_pick_up_layout, null);
                    // Confirmation for an accepted drop: name, rating and photo, with an OK that
                    // only dismisses.
                    dialog = CustomDialog.showDialog(ShareMyCar.this, view);
                    dialog.getWindow().getAttributes().width = LinearLayout.LayoutParams.MATCH_PARENT;
                    dialog.setCancelable(false);

                    Button ok = (Button) dialog.findViewById(R.id.OK_button);

                    TextView name = (TextView) dialog.findViewById(R.id.name_of_passenger);
                    TextView rating = (TextView) dialog.findViewById(R.id.rating_of_passenger);

                    CircularImageView imageView = (CircularImageView) dialog.findViewById(R.id.profile_image);
                    name.setText(intent.getStringExtra("name") + "-" + intent.getStringExtra("age") + "/" + intent.getStringExtra("gender"));
                    rating.setText(intent.getStringExtra("rating") + "/5");
                    if (intent.getStringExtra("pic_url") == null) {
                        int smallImg = R.drawable.smallpic;
                        Picasso.with(ShareMyCar.this).load(smallImg).fit().into(imageView);
                    } else {
                        Picasso.with(ShareMyCar.this).load(intent.getStringExtra("pic_url")).fit().into(imageView);
                    }

                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        }
    };

    /**
     * Builds the map once; later calls, such as the one in every onResume, do nothing while
     * googleMap is set. It centres the camera on the position found in onCreate and adds a
     * "Driver" marker whose icon is the cab or the car picture, chosen by Create_new_ride.is_cab.
     */
    private void initilizeMap() {

        if (googleMap == null) {

            // getMap can return null while the map is not ready. That case only shows a toast, and
            // the next onResume tries again because googleMap is still null.
            googleMap = ((MapFragment) getFragmentManager()
                    .findFragmentById(R.id.carMapFragment)).getMap();
            // check if map is created successfully or not
            if (googleMap == null) {
                Toast.makeText(getApplicationContext(), "Sorry! unable to create maps",
                        Toast.LENGTH_SHORT).show();
                return;
            }
            googleMap.getUiSettings().setMyLocationButtonEnabled(true);
            LatLng latLng = new LatLng(currentLat, currentLng);
            googleMap.setMyLocationEnabled(true);
            // Zoom level comes from Constants.ZOOM_LEVEL.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, Constants.ZOOM_LEVEL));
            if (Create_new_ride.is_cab) {
                googleMap.addMarker(new MarkerOptions().title("Driver").snippet("Car current position.").position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.black_current_cab_icon)));
            } else {
                googleMap.addMarker(new MarkerOptions().title("Driver").snippet("Car current position.").position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.current_car_icon)));
            }
        }
    }

    /**
     * Opens the poll gate and retries the map if it could not be built earlier.
     */
    @Override
    public void onResume() {
        super.onResume();
        SHARE_ACTIVITY_STATUS = true;
        initilizeMap();
    }

    /**
     * Closes the poll gate; the handler keeps ticking, but each tick skips the query.
     */
    @Override
    protected void onPause() {
        super.onPause();
        SHARE_ACTIVITY_STATUS = false;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // A finished screen no longer answers pushes (its dialogs could not show).
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        // Nor does it poll or draw the route any more.
        m_handler.removeCallbacksAndMessages(null);
        m_lineHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.driver_menu, menu);
        return true;
    }

    /**
     * Back presses are swallowed without calling super, so the back key does not close this
     * screen.
     */
    @Override
    public void onBackPressed() {
        return;
    }

    /**
     * Click handler for the details button, the collapse arrow and a co-traveller card's Send
     * Request. The accept and reject ids here act on the dialog field, not on a particular
     * request.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each opening fetches fresh details and hides the bottom bar; the list itself is shown in
        // getCarDetailsInfoRequest.
        if (id == R.id.car_details_button) {
            getCarDetailsInfoRequest();
            linearLayout.setVisibility(View.GONE);
        }
        // A separate if, so a details click also runs through this chain, where it matches none of
        // the ids.
        if (id == R.id.up_and_down_button) {
            carDetailsList.setVisibility(View.GONE);
            up_down_button.setVisibility(View.GONE);
            linearLayout.setVisibility(View.VISIBLE);
        } else if (id == R.id.accept_button) {
            DisplayMessages.showToast(getApplicationContext(), "Accepted");
            accepetRequestByDriver(dialog);
        } else if (id == R.id.reject_button) {
            DisplayMessages.showToast(getApplicationContext(), "Rejected");
            rejectedByDriverReuqest(dialog);
            dialog.dismiss();
        } else if (id == R.id.send_request_button) {
            DisplayMessages.showToast(getApplicationContext(), "Request Sent");

            sendRequestToTraveller();

        }
    }

    // Method to show Dialog for passenger using Alert-dialog. For providing review....
    final void reviewBOX(final String user_id) {
        // Builds a review dialog for user_id. The text box goes to the reviewET field and the star
        // count to review_rating, and reviewSubmission reads both when Submit is pressed. Opening
        // another box replaces reviewET.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.review_dialog_layout, null);
        reviewET = (EditText) view.findViewById(R.id.review_box);
        RatingBar rateBar = (RatingBar) view.findViewById(R.id.rating_bar);
        TextView rateCount = (TextView) view.findViewById(R.id.rating_count);

        Button submit = (Button) view.findViewById(R.id.submit_button);
        // Tint the stars of the rating bar.
        DrawableCompat.setTint(rateBar.getProgressDrawable(), Color.parseColor("#233961"));

        builder.setView(view);
        final Dialog d = builder.create();
        d.show();

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submitted before the dialog closes; reviewSubmission reads reviewET while it
                // still refers to this box.
                reviewSubmission(user_id);
                d.dismiss();
            }
        });

        // Listener for getting the rating count in the bar.
        rateBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean b) {
                // Ratings are cut to whole stars: 3.5 becomes 3, labelled "Very Good"; 0 falls to
                // the default and clears the label.
                rating = ratingBar.getRating();
                int rate = (int) rating;

                switch (rate) {
                    case 1:
                        rateCount.setText("Poor");
                        break;
                    case 2:
                        rateCount.setText("Good");
                        break;
                    case 3:
                        rateCount.setText("Very Good");
                        break;
                    case 4:
                        rateCount.setText("Excellent");
                        break;
                    case 5:
                        rateCount.setText("Amazing");
                        break;
                    default:
                        rateCount.setText("");
                }
                // Stored for reviewSubmission; opening a new box does not reset it.
                review_rating = rate;
            }
        });
    }

    /**
     * Callback from CarDetailsAdapter: refreshes the ride's car details, opens a review box for
     * userId and closes the adapter's dialog.
     */
    @Override
    public void updateCarInformation(String userId, Dialog dialog) {
        getCarDetailsInfoRequest();
        reviewBOX(userId);
        dialog.dismiss();
    }

    /*
        All the backend communication...
     */

    // to get all the surrounding co-travellers and to display in Map
    final void getCoTravellerRequest(ArrayList<MyCoordinate> tempLatLngArrayList) {

        // Chooses the search point: the lat and lng fields when gps_array is empty, otherwise the
        // entry with the largest accuracy value. latLng is handed to the response listener along
        // with the reply.
        MyCoordinate myCoordinate = new MyCoordinate();
        LatLng latLng;
        if (tempLatLngArrayList.size() == 0) {
            myCoordinate.setLat(lat);
            myCoordinate.setLon(lng);
            latLng = new LatLng(myCoordinate.getLat(), myCoordinate.getLon());
        } else {
            myCoordinate = getAccurateLocation(tempLatLngArrayList);
            latLng = new LatLng(myCoordinate.getLat(), myCoordinate.getLon());
        }
        // Skipped only when both coordinates are exactly 0.0; e.g. (0.0, 77.5) is still sent.
        if (myCoordinate.getLat().compareTo(0.0) != 0 || myCoordinate.getLon().compareTo(0.0) != 0) {

            // GET with lat, lon and ride_id as query parameters. rideID is appended as it is, so a
            // null id is sent as the text "null".
            String url = Constants.url + "/cotraveller/nearby?lat="
                    + myCoordinate.getLat() + "&lon=" + myCoordinate.getLon() + "&ride_id=" + rideID;

            Log.e("URL", url);

            StringRequest jsonObjectRequest = new StringRequest(
                    Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {

                                DisplayMessages.showLog("Co Travller", response.toString());

                                // The listener also gets the search point. Exceptions are printed,
                                // and the next poll tries again.
                                new ShareMyCarNearByResponseListener(ShareMyCar.this, latLng).onResponse(response);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                // Failures are ignored; the next poll, 15 seconds later, simply asks again.
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });

            // Volley DefaultRetryPolicy: a 15 s first timeout and up to two retries. A multiplier
            // of 1.0 doubles the timeout on each retry, so 15 s, 30 s, then 60 s.
            int socketTimeout = 15000;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 2, 1.0f);

            jsonObjectRequest.setRetryPolicy(policy);

            AppController.getInstance().addToRequestQueue(jsonObjectRequest);
        }
    }

    // To despaly the car details ....
    final void getCarDetailsInfoRequest() {

        // The list and the collapse arrow appear at once, before the reply arrives.
        carDetailsList.setVisibility(View.VISIBLE);
        up_down_button.setVisibility(View.VISIBLE);

        // Fetches the ride by its id; ShareMyCarCarDetailsResponseListener handles the reply, and
        // errors are ignored.
        String url = Constants.url + "/ride/id?ride_id=" + rideID;
        Log.e("RIDE ID", rideID);
        StringRequest jsonObjectRequest = new StringRequest(
                Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {

                            DisplayMessages.showLog("car_Information", response.toString());

                            new ShareMyCarCarDetailsResponseListener(ShareMyCar.this).onResponse(response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        int socketTimeout = 15000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 2, 1.0f);

        jsonObjectRequest.setRetryPolicy(policy);

        AppController.getInstance().addToRequestQueue(jsonObjectRequest);

    }


    /**
     * Returns a new MyCoordinate copied from the entry with the largest accuracy value; on a tie
     * the earlier entry wins. Example: accuracies 5, 12, 8 pick the second entry. The list must
     * not be empty, since get(0) would throw; the caller checks the size first.
     */
    private MyCoordinate getAccurateLocation(ArrayList<MyCoordinate> myCoordinates) {
        MyCoordinate myCoordinate = new MyCoordinate();
        myCoordinate.setLon(myCoordinates.get(0).getLon());
        myCoordinate.setLat((myCoordinates.get(0).getLat()));
        myCoordinate.setAccuracy(myCoordinates.get(0).getAccuracy());
        Log.e("Lat" + myCoordinates.get(0).getLat() + "\n Lon" + myCoordinates.get(0).getLon() + "\naccuracy" + myCoordinates.get(0).getAccuracy(), "Done");
        for (int i = 1; i < myCoordinates.size(); i++) {
            if (myCoordinates.get(i).getAccuracy() > myCoordinate.getAccuracy()) {
                myCoordinate.setLon(myCoordinates.get(i).getLon());
                myCoordinate.setLat(myCoordinates.get(i).getLat());
                myCoordinate.setAccuracy(myCoordinates.get(i).getAccuracy());
                Log.e("Lat" + myCoordinates.get(i).getLat() + "\n Lon" + myCoordinates.get(i).getLon() + "\naccuracy" + myCoordinates.get(i).getAccuracy(), "Done");

            }
        }
        // The caller passes BaseActivity.gps_array itself, so this clear() empties the
        // shared list and not a copy.
        myCoordinates.clear();
        return myCoordinate;
    }

    /**
     * Shows a card for the tapped marker and returns true, so the map skips its default behaviour
     * of centring the marker and opening its info window.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if (marker != null) {

            traveller = getNearByCoTravellerData.get(marker);

            passengerInCar = getPassengerInCar.get(marker);

            if (traveller != null && getNearByCoTravellerData.containsKey(marker)) {
                LayoutInflater li = LayoutInflater.from(getApplicationContext());
                View view = li.inflate(R.layout.bottom_slide_up_layout, null);
                dialog = CustomDialog.showDialog(this, view);

                LinearLayout km_credits_layout = (LinearLayout) dialog
                        .findViewById(R.id.km_credits_layout);
                km_credits_layout.setVisibility(View.VISIBLE);

                TextView credits = (TextView) dialog
                        .findViewById(R.id.co_traveller_km_credits);

                ImageView close = (ImageView) dialog.findViewById(R.id.close_button);
                close.setVisibility(View.VISIBLE);
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                CircularImageView imageView = (CircularImageView) dialog.findViewById(R.id.image_dialog_layout);

                TextView nameet = (TextView) dialog
                        .findViewById(R.id.name_dialog_layout);

                TextView ratingBar = (TextView) dialog
                        .findViewById(R.id.rating_dialog_layout);

                TextView fromet = (TextView) dialog
                        .findViewById(R.id.from_of_passenger);
                TextView toet = (TextView) dialog
                        .findViewById(R.id.to_of_passenger);

                Button send_request = (Button) dialog
                        .findViewById(R.id.send_request_button);

                // The co-traveller id is saved with commit, which writes at once, so
                // sendRequestToTraveller finds it when Send Request is pressed.
                SharedPreferences preferences = getSharedPreferences("coTraveller", MODE_PRIVATE);

                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("ctId", traveller.getCo_traveller() + "");
                editor.commit();

                // Picasso loads the photo in the background and scales it to fit the view.
                Picasso.with(getApplicationContext()).load(traveller.getPic_url()).fit().into(imageView);

                nameet.setText(traveller.getName() + "-" + traveller.getAge() + "/" + traveller.getGender());
                ratingBar.setText(traveller.getRating() + "/5");

                fromet.setText(traveller.getFrom_address());
                toet.setText(traveller.getTo_address());
                // Example: 12 credits show as "12 K.M.".
                credits.setText(traveller.getKm_credits() + " K.M.");
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        new ShareMyCarReviewsListener(ShareMyCar.this).onClick(v);
                    }
                });

                // Send Request goes to onClick, which calls sendRequestToTraveller with the
                // traveller field and the saved ctId.
                send_request.setOnClickListener(this);

            } else if (passengerInCar != null && getPassengerInCar.containsKey(marker)) {
                // Passenger already in the car: the same card without km credits or a close
                // button, and with Send Request hidden.
                LayoutInflater li = LayoutInflater.from(getApplicationContext());
                View view = li.inflate(R.layout.bottom_slide_up_layout, null);
                dialog = CustomDialog.showDialog(this, view);

                CircularImageView imageView = (CircularImageView) dialog.findViewById(R.id.image_dialog_layout);

                TextView nameet = (TextView) dialog
                        .findViewById(R.id.name_dialog_layout);

                TextView ratingBar = (TextView) dialog
                        .findViewById(R.id.rating_dialog_layout);

                TextView fromet = (TextView) dialog
                        .findViewById(R.id.from_of_passenger);
                TextView toet = (TextView) dialog
                        .findViewById(R.id.to_of_passenger);

                Button send_request = (Button) dialog
                        .findViewById(R.id.send_request_button);


                Picasso.with(getApplicationContext()).load(passengerInCar.getUser_pic_url()).fit().into(imageView);
                nameet.setText(passengerInCar.getUser_name());
                ratingBar.setText(passengerInCar.getRating() + "/5");

                fromet.setText(passengerInCar.getFrom_address());
                toet.setText(passengerInCar.getTo_address());
                send_request.setVisibility(View.GONE);

            } else {
                // Reached by markers found in neither map, such as the driver's own marker added
                // in initilizeMap.
                DisplayMessages.showToast(this, "That's you");
            }
        }
        return true;
    }

    /**
     * Picasso target that sets a loaded bitmap as the icon of a MarkerOptions. The icon affects
     * only markers added from these options after loading. Picasso holds targets weakly, so the
     * caller must keep this object referenced until the load ends. Failed and pending loads leave
     * the options unchanged.
     */
    class MyTarget implements Target {

        MarkerOptions markerOptions;

        MyTarget(MarkerOptions markerOptions) {
            this.markerOptions = markerOptions;

        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }


    }

    /*
      All request volley Methods...
     */

    final void accepetRequestByDriver(final Dialog dialogBox) {

        // Accepts the request mapped to dialogBox with a POST to /request/accept. On a reply,
        // ShareMyCarAcceptResponseListener runs first and the dialog closes after it. On failure a
        // toast shows and the dialog, which is not cancelable, stays open for another try.
        String requestURL = Constants.url + "/request/accept?request_id=" + acceptRequestHashMap.get(dialogBox);
        DisplayMessages.showLog("Accept RequestURL", requestURL);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, requestURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                new ShareMyCarAcceptResponseListener(ShareMyCar.this, dialogBox).onResponse(response);
                dialogBox.dismiss();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DisplayMessages.showToast(getApplicationContext(), "Something went wrong");
            }
        });
        // Same 15 s, two-retry policy as the other requests.
        int socketTimeout = 15000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 2, 1.0f);
        stringRequest.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Same accept call, answered by ShareMyCarTypedAcceptResponseListener: a drop then opens the
     * review of the user rideId.
     */
    final void accepetRequestByDriver(final Dialog dialogBox, final String requestType, final String rideId) {
        Log.e("drive_id", dialogBox + " " + rideId + "");
        String requestURL = Constants.url + "/request/accept?request_id=" + acceptRequestHashMap.get(dialogBox);
        DisplayMessages.showLog("Accept RequestURL", requestURL);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, requestURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Here the dialog closes before the listener runs, the reverse of the one-argument
                // version.
                dialogBox.dismiss();
                new ShareMyCarTypedAcceptResponseListener(ShareMyCar.this, dialogBox, requestType, rideId).onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DisplayMessages.showToast(getApplicationContext(), "Something went wrong");
            }
        });
        int socketTimeout = 15000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 2, 1.0f);
        stringRequest.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Rejects the request mapped to the dialog, and closes the dialog on the reply.
     */
    final void rejectedByDriverReuqest(final Dialog dialog) {
        // Same POST form as the accept call, to /request/reject with the id mapped to this dialog.
        String requestURL = Constants.url + "/request/reject?request_id=" + acceptRequestHashMap.get(dialog);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, requestURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                DisplayMessages.showToast(getApplicationContext(), "Rejected");
                dialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only the toast appears and the dialog stays open.
                DisplayMessages.showToast(getApplicationContext(), "Something went wrong");
            }
        });
        int socketTimeout = 15000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 2, 1.0f);
        stringRequest.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Posts a PICKUP_BY_DRIVER request from this driver to the tapped co-traveller. It needs a
     * prior marker tap: traveller must be set, and ctId and rideID must hold decimal text, because
     * Long.parseLong throws NumberFormatException on "" or null.
     */
    private void sendRequestToTraveller() {

        String url = Constants.url + "/request/create";

        SharedPreferences preferences = getSharedPreferences("coTraveller", MODE_PRIVATE);
        String ctId = "";
        if (preferences.contains("ctId")) {
            ctId = preferences.getString("ctId", "");
        }
        welrator.models.Request request = new welrator.models.Request();
        Gson gson = new Gson();
        request.setTo_user_id(traveller.getRider_id());
        request.setCo_traveller_id(Long.parseLong(ctId));
        request.setRide_id(Long.parseLong(rideID));
        request.setRequest_type("PICKUP_BY_DRIVER");
        // The from and to addresses are the ones found in onCreate; they are not refreshed for
        // each request.
        request.setFrom_address(currentAddress);
        request.setTo_address(toAddress);
        request.setFrom_user_id(userID);

        // Gson turns the Request into the JSON text that forms the body.
        String params = gson.toJson(request);

        DisplayMessages.showLog("Request Create PArams", params);


        // The JSON text is sent as the request body. A refusal's reason is shown, and errors are
        // reported.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                new ShareMyCarSendRequestResponseListener(ShareMyCar.this).onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                new ShareMyCarSendRequestErrorListener(ShareMyCar.this).onErrorResponse(error);
            }
        });

        int socketTimeout = 15000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 2, 1.0f);

        jsonObjectRequest.setRetryPolicy(policy);

        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Fetches a user with their reviews. It POSTs a JSON User holding only the traveller's rider
     * id to Constants.getuserbyIdurl and passes the reply to userAndReview with the given context
     * and dialog. A null traveller sends an empty User, and errors are ignored.
     */
    final void infoAndReviewRequest(final CoTraveller traveller_info, final Context context, final Dialog d) {
        StringRequest carDetailsStringRequest = new StringRequest(Request.Method.POST, Constants.getuserbyIdurl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (response != null) {

                            DisplayMessages.showLog("Reply", "" + response);
                            userAndReview(response, context, d);

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            // Volley asks for the body when it sends, so the JSON is built then.
            @Override
            public byte[] getBody() throws AuthFailureError {

                User user = new User();

                Gson gson = new Gson();
                if (traveller_info == null) {
                    // String.getBytes() uses the platform's default charset.
                    return gson.toJson(user).getBytes();
                }
                user.setUser_id(traveller_info.getRider_id());
                Log.e("BODY DETAILS", traveller_info.getRider_id() + "");
                return gson.toJson(user).getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        int socketTimeout = 15000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 2, 1.0f);

        carDetailsStringRequest.setRetryPolicy(policy);

        AppController.getInstance().addToRequestQueue(carDetailsStringRequest);

    }

    /**
     * Parses the reply as a User. With at least one review it fills userReviewListView; with none
     * it closes d and says there are no reviews yet. userReviewListView must already be set, as
     * nothing in this class assigns it.
     */
    final void userAndReview(String response, Context context, Dialog d) {

        Gson gson = new Gson();
        ArrayList<Review> reviewArrayList;
        User user;

        user = gson.fromJson(response, User.class);
        reviewArrayList = (ArrayList<Review>) user.getReviews();
        if (reviewArrayList.size() > 0) {
            reviewAdapter = new ReviewAdapter(context, reviewArrayList, true);
            userReviewListView.setAdapter(reviewAdapter);
        } else {
            d.dismiss();
            DisplayMessages.showToast(getApplicationContext(), "No user reviews yet");
        }
    }

    /**
     * Posts a Review of user_id by the signed-in user, with the star count and text from the last
     * opened review box. user_id must be decimal text for Long.parseLong; the reply is only logged
     * and errors are ignored.
     */
    final void reviewSubmission(String user_id) {
        Review review = new Review();
        review.setRating(review_rating);
        review.setText(reviewET.getText().toString());
        review.setReviewer_id(userID);
        review.setUser_id(Long.parseLong(user_id));

        Log.e(userID + " gives review to" + user_id, "Driver gives review to traveller");

        Gson gson = new Gson();
        String reviewDetails = gson.toJson(review);
        Log.e("params", reviewDetails.toString());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Constants.submitReviewUrl, reviewDetails, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                DisplayMessages.showLog("Review submitttion respoinse", response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        int socketTimeout = 15000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 2, 1.0f);

        jsonObjectRequest.setRetryPolicy(policy);

        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * End-ride dialog. Ticking the checkbox fills in a fixed reason and unticking clears it. "Yes"
     * ends the ride through ShareMyCarEndRideListener, with the checkbox as the status.
     */
    private void endRideRequest() {
        LayoutInflater layoutInflater = LayoutInflater.from(getApplicationContext());

        View view = layoutInflater.inflate(R.layout.end_ride_layout, null);

        // Shown at once by CustomDialog; nothing is sent until Yes is pressed.
        final Dialog dialog = CustomDialog.showDialog(this, view);
        final EditText editText = (EditText) dialog.findViewById(R.id.end_ride_et);
        final CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.terminate_ride_checkbox);
        ImageView cancel = (ImageView) dialog.findViewById(R.id.close_button);
        cancel.setVisibility(View.VISIBLE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button yes = (Button) dialog.findViewById(R.id.yes_end_ride_layout);

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // status follows the checkbox on every tap.
                status = checkBox.isChecked();
                if (!checkBox.isChecked()) {
                    editText.setText("");
                } else {
                    editText.setText("Will be terminated by driver.");
                }
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (editText != null) {
                    // ShareMyCarEndRideListener gets the reason text and the dialog, and handles
                    // the click from here.
                    new ShareMyCarEndRideListener(ShareMyCar.this, editText, dialog).onClick(v);
                }

            }
        });
    }

    /**
     * The end-ride menu item opens the end-ride dialog; every item, that one included, also goes
     * on to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.end_ride_drop_menu) {
            endRideRequest();
        }
        return super.onOptionsItemSelected(item);
    }
}
