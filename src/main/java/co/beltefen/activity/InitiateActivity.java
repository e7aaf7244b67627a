package co.beltefen.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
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
import co.beltefen.adapter.InitiateAdapter;
import co.beltefen.controller.AppController;
import co.beltefen.customview.CircularImageView;
import co.beltefen.data.MyCoordinate;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import welrator.models.Request;
import welrator.models.RequestType;
import welrator.models.Review;
import welrator.models.Ride;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for its own buttons and the review submit button, and as the map's
 * marker-click listener.
 */
public class InitiateActivity extends BaseActivity implements View.OnClickListener, GoogleMap.OnMarkerClickListener {
    /**
     * Written under "activity_number" into the ACTIVITY_DETAILS preferences in onCreate; the
     * end-of-ride paths clear that file again.
     */
    public final int ACTIVITY_NUMBER = 3;
    GoogleMap googleMap;
    LinearLayout initiateLayout, carDetailsLayout;
    Button initiateButton, car_details;
    ImageButton imageButton;
    /**
     * The review AlertDialog built by reviewBOX; the submit_review branch of onClick dismisses it.
     * Local variables named dialog in the other methods shadow this field.
     */
    private AlertDialog dialog;
    ListView passenger_details;
    ImageView close_review;
    EditText reviewET;
    TextView review_ratingTV;
    RatingBar review_ratingBar;
    Button submitBTN;
    /**
     * Whole stars from the review bar: the rating listener truncates the float, so 3.5 is stored
     * as 3, and a new instance keeps 0 until the user moves the bar.
     */
    int review_rating;
    View view;
    InitiateAdapter adapter;
    private Drawable progressDrawable;
    /**
     * Runs the location-report loop: m_handlerTask reposts itself here, and the ride-ending paths
     * remove it from here.
     */
    Handler m_handler;
    Runnable m_handlerTask;
    /**
     * The LOCATION_DETAILS preferences, assigned in onCreate; reviewSubmission clears this file
     * once the review is answered.
     */
    SharedPreferences preferences;
    /**
     * Shared by getUpdatedCarLocation and drawLine, each passing it into Util.addMarker and
     * storing the result back; onMarkerClick compares taps against it. Before initiation it shows
     * the server-reported position, afterwards the device's own.
     */
    Marker marker = null;
    Marker sourceMarker = null;
    /**
     * The current route-loop task; drawLine replaces it, and the ride-ending paths remove it from
     * m_line_handler.
     */
    Runnable m_lineHandler_task;
    Handler m_line_handler;
    /**
     * Read from the "ctId" key of the "coTraveller" preferences before each initiate or drop
     * request, where it must parse as a long.
     */
    String coTravellerId = "";
    boolean status = true;
    /**
     * Set when the driver accepts the start; it gates drawLine, chooses between cancel and drop in
     * the options menu, and is handed to InitiateAdapter.
     */
    boolean isInitiated = false;
    /**
     * The ride parsed from the last /ride/id response in getCarDetailsInfoRequest.
     */
    Ride ride;
    /**
     * Route points recorded by drawLine; static, but init replaces it with an empty list on each
     * onCreate.
     */
    static ArrayList<LatLng> latLngArrayList  = null;
    /**
     * Static ids loaded from LOCATION_DETAILS in onCreate and onResume and written back in
     * onPause; they go into URLs as text and are parsed to long for the JSON requests.
     */
    static String rideID = "";
    static long userID = -1;
    static String driver_id;
    ArrayList<LatLng> latLngs = new ArrayList<>();
    /** The fix the route line's last tick saw. */
    LatLng lastFix;
    /**
     * Start and end addresses of the ride; fromAddress is geocoded for the pickup marker, and both
     * are copied into every Request sent from here.
     */
    public static String fromAddress = "";
    public static String toAddress = "";
    Toolbar toolbar;
    /**
     * True from onCreate or onResume until the next onPause.
     */
    public static boolean INITIATE_ACTIVITY_STATUS = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initiate);
        // Keeps the display on while the ride screen is shown, so the map and incoming dialogs
        // stay visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Drops GPS samples gathered before this screen, so the first report does not include
        // them.
        BaseActivity.gps_array.clear();
        // Records this screen's number; clearing ACTIVITY_DETAILS at the end of a ride removes it.
        SharedPreferences.Editor editor1 = getSharedPreferences("ACTIVITY_DETAILS", 0).edit();
        editor1.putInt("activity_number", ACTIVITY_NUMBER);
        editor1.commit();

        SharedPreferences preferences = getSharedPreferences(Constants.userDetails, MODE_PRIVATE);
        if (preferences.contains("user_id")) {
            // Without a "user_id" key, the static userID keeps its previous value, which starts at
            // -1.
            userID = preferences.getLong("user_id", -1);
        }
        this.preferences = getSharedPreferences(Constants.LOCATION_DETAILS, MODE_PRIVATE);

        // Registers for the five push actions handled by mMessageReceiver; this happens before the
        // try, so it holds even if setup below fails, and onDestroy unregisters it.
        IntentFilter intentFilter = new IntentFilter(RequestType.ACCEPTED_RIDE_INITIATE.toString());
        intentFilter.addAction(RequestType.DROP_INITIATED_BY_DRIVER.toString());
        intentFilter.addAction(RequestType.ACCEPTED_DROP_INITIATED_BY_DRIVER.toString());
        intentFilter.addAction(RequestType.ACCEPTED_DROP_INITIATED_BY_COTRAVELLER.toString());
        intentFilter.addAction(RequestType.END_RIDE.toString());
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, intentFilter);
        try {
            INITIATE_ACTIVITY_STATUS = true;
            // init must come first: it binds the views and creates both Handlers that
            // gcmHandling's dialog buttons and the report loop use.
            init();
            updateUI();
            // Handles a push that launched this screen, so the trip or bill dialog may already be
            // up before the map setup below.
            gcmHandling();

            try {
                initilizeMap();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Pulls the ids saved by onPause or the earlier flow; without "ride_id" the static
            // values are left as they were.
            if (this.preferences.contains("ride_id")) {
                rideID = this.preferences.getString("ride_id", "");
                driver_id = this.preferences.getString("driver_id", "");
                Log.e("Initiate Activity", rideID + "Ride id" + driver_id + "Driver id");
            }
            if (rideID != null) {
                // Periodically reports the current location and reschedules itself
                m_handlerTask = new Runnable() {
                    @Override
                    public void run() {
                        // Saves the user's current zoom so the camera moves in drawLine and
                        // initilizeMap keep it; if the map was not created this throws, the outer
                        // catch absorbs it and the loop is never scheduled.
                        Constants.ZOOM_LEVEL = googleMap.getCameraPosition().zoom;
                        // Sends the best buffered sample, then empties the buffer so the next tick
                        // only sees samples taken after this one.
                        getUpdatedCarLocation(BaseActivity.gps_array);
                        BaseActivity.gps_array.clear();
                        m_handler.postDelayed(m_handlerTask, Constants.TIME_INTERVAL);
                    }
                };
                // The first report goes out immediately rather than after one TIME_INTERVAL.
                m_handlerTask.run();
            }
            // Reached only when every step above completed without throwing; otherwise taps on the
            // shared marker do not open the passenger list.
            googleMap.setOnMarkerClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        initiateLayout = (LinearLayout) findViewById(R.id.initiate_layout);
        carDetailsLayout = (LinearLayout) findViewById(R.id.car_details_layout);
        initiateButton = (Button) findViewById(R.id.initiate_btn);
        car_details = (Button) findViewById(R.id.view_car_details_btn);
        imageButton = (ImageButton) findViewById(R.id.go_back_Image_btn);
        passenger_details = (ListView) findViewById(R.id.car_details_list);
        imageButton.setOnClickListener(this);
        // Stays disabled until getUpdatedCarLocation receives a non-zero position from the server.
        initiateButton.setEnabled(false);
        initiateButton.setOnClickListener(this);
        car_details.setOnClickListener(this);
        // Both Handlers are created on the main thread, so their posted tasks run there and may
        // touch the map and views.
        m_handler = new Handler();
        m_line_handler = new Handler();
        // A fresh list per creation, so a new screen does not continue a route left over in the
        // static field.
        latLngArrayList = new ArrayList<>();
    }

    private void initilizeMap() {
        // The body runs once per instance; later calls from onResume and gcmHandling do nothing
        // once the map exists.
        if (googleMap == null) {
            googleMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.initiate_map)).getMap();
            googleMap.getUiSettings().setMyLocationButtonEnabled(true);
            Util.getLatLong(getApplicationContext(), fromAddress);
            googleMap.setMyLocationEnabled(true);
            // Centres on the activity's current lat/lng at Constants.ZOOM_LEVEL.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), Constants.ZOOM_LEVEL));
            try {
                // Pins the pickup point by geocoding fromAddress; a failure here is logged and
                // leaves sourceMarker unset.
                sourceMarker = Util.addMarker(googleMap, null, fromAddress, Util.getLatLong(getApplicationContext(), fromAddress), "Source", R.drawable.source);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (googleMap == null) {
                Toast.makeText(getApplicationContext(),
                        "Sorry! unable to create maps", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int v_id = v.getId();
        // Returns from the passenger list to the car details panel.
        if (v_id == R.id.go_back_Image_btn) {
            imageButton.setVisibility(View.GONE);
            passenger_details.setVisibility(View.GONE);
            carDetailsLayout.setVisibility(View.VISIBLE);
        } else if (v_id == R.id.initiate_btn) {
            View v1 = LayoutInflater.from(this).inflate(R.layout.alert_confirm_layout, null);
            final Dialog dialog = CustomDialog.showDialog(this, v1);
            Button cancel_btn, ok_btn;
            cancel_btn = (Button) dialog.findViewById(R.id.cancel_btn);
            ok_btn = (Button) dialog.findViewById(R.id.ok_btn);
            TextView desc_txt = (TextView) dialog.findViewById(R.id.desc_txt);
            String text = "You are about to start your ride. The fare calculation will begin now.";
            desc_txt.setText(text);
            cancel_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            ok_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    makeInitiateRequest();
                    dialog.dismiss();
                }
            });
        } else if (v_id == R.id.view_car_details_btn) {
            getCarDetailsInfoRequest();
            carDetailsLayout.setVisibility(View.GONE);
            passenger_details.setVisibility(View.VISIBLE);
            imageButton.setVisibility(View.VISIBLE);
        } else if (v_id == R.id.submit_review) {
            reviewSubmission();
            dialog.dismiss();
        }
    }

    /**
     * Picks one sample from a non-empty buffer: it starts with the first and takes any later one
     * whose accuracy value is strictly larger, so accuracies 12, 30, 8 yield the second sample and
     * equal values keep the earlier one. The chosen values are copied into a new MyCoordinate, and
     * the passed list, BaseActivity.gps_array here, is emptied.
     */
    private MyCoordinate getAccurateLocation(ArrayList<MyCoordinate> gps_array) {
        MyCoordinate coordinate = new MyCoordinate();
        // get(0) needs a non-empty list; getUpdatedCarLocation only calls this when samples exist.
        coordinate.setLon(gps_array.get(0).getLon());
        coordinate.setLat(gps_array.get(0).getLat());
        coordinate.setAccuracy(gps_array.get(0).getAccuracy());

        Log.e("Lat" + gps_array.get(0).getLat() + "\n Lon" + gps_array.get(0).getLon() + "\naccuracy" + gps_array.get(0).getAccuracy(), "Done");
        for (int i = 1; i < gps_array.size(); i++) {
            if (gps_array.get(i).getAccuracy() > coordinate.getAccuracy()) {
                coordinate.setLon(gps_array.get(i).getLon());
                coordinate.setLat(gps_array.get(i).getLat());
                coordinate.setAccuracy(gps_array.get(i).getAccuracy());

                Log.e("Lat" + gps_array.get(i).getLat() + "\n Lon" + gps_array.get(i).getLon() + "\naccuracy" + gps_array.get(i).getAccuracy(), "Done");

            }
        }
        gps_array.clear();
        return coordinate;
    }

    /**
     * Reports one position for this tick and, from the reply, moves the shared marker to where the
     * server says the car is.
     */
    final void getUpdatedCarLocation(ArrayList<MyCoordinate> gps_array) {
        MyCoordinate coordinate = new MyCoordinate();
        // No samples since the last tick, so the activity's last lat/lng is reported instead.
        if (gps_array.size() == 0) {
            coordinate.setLat(lat);
            coordinate.setLon(lng);
        } else {
            coordinate = getAccurateLocation(gps_array);
        }

        // The report is skipped only when both coordinates are exactly 0.0; one non-zero
        // coordinate is enough to send.
        if (coordinate.getLat().compareTo(0.0) != 0 || coordinate.getLon().compareTo(0.0) != 0) {
            // A GET with everything in the query string, e.g.
            // ride_id=42&user_id=7&lat=12.9&lon=77.6.
            String url = Constants.url + "/ride/update?ride_id=" + rideID + "&user_id=" + userID + "&lat=" + coordinate.getLat() + "&lon=" + coordinate.getLon();
            Log.e("Update url", url);
            StringRequest request = new StringRequest(com.android.volley.Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    DisplayMessages.showLog("Updated Location", response);
                    try {
                        JSONObject object = new JSONObject(response);
                        // A current_lat of zero leaves the marker and start button untouched; a
                        // missing or non-numeric field throws and is caught below.
                        if (Double.parseDouble(object.getString("current_lat")) != 0.0) {
                            double lat = Double.parseDouble(object.getString("current_lat"));
                            double lng = Double.parseDouble(object.getString("current_lon"));
                            String address = Util.getCurrentAddress(InitiateActivity.this, lat, lng);
                            // Enabling the start button here means it unlocks only once the server
                            // has reported a position.
                            marker = Util.addMarker(googleMap, marker, address, new LatLng(lat, lng), "Destination", R.drawable.bluemarker);
                            initiateButton.setEnabled(true);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }
            });
            // A 15 s initial timeout, two retries and a backoff multiplier of 1, so Volley doubles
            // the timeout per retry: 15 s, 30 s, 60 s. Every request in this class uses the same
            // policy.
            request.setRetryPolicy(new DefaultRetryPolicy(15000, 2, 1));
            AppController.getInstance().addToRequestQueue(request);
        }
    }

    /**
     * Loads the ride by id and fills the passenger list from its car details; the adapter receives
     * isInitiated as it stands when the response arrives.
     */
    private void getCarDetailsInfoRequest() {
        String url = Constants.url + "/ride/id?ride_id=" + rideID;
        Log.e("RIDE ID", rideID + " ");
        StringRequest request = new StringRequest(com.android.volley.Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DisplayMessages.showLog("Car Details response", response);
                Gson gson = new Gson();
                // A response that does not map to a Ride is caught in the listener. On failure the
                // list keeps its old adapter.
                try {
                    ride = gson.fromJson(response, Ride.class);
                    adapter = new InitiateAdapter(ride.getCar_details(), isInitiated);
                    passenger_details.setAdapter(adapter);
                    DisplayMessages.showLog("Car Details count:", ride.getCar_details().size() + "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 2, 1));
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Cancels a ride that has not started, with a form-encoded POST of user_id and ride_id; any
     * response body, whatever it says, is treated as success.
     */
    private void carDEtailsCancelRequest() {
        String url = Constants.url + "/cardetails/cancel/";
        StringRequest request = new StringRequest(com.android.volley.Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("Car Details Cancel", response);
                // Both loops are stopped before leaving, so no report or route tick runs for this
                // ride afterwards.
                m_handler.removeMessages(0);
                m_handler.removeCallbacks(m_handlerTask);
                m_line_handler.removeMessages(0);
                m_line_handler.removeCallbacks(m_lineHandler_task);
                SharedPreferences.Editor editor = getSharedPreferences("ACTIVITY_DETAILS", 0).edit();
                editor.clear();
                editor.commit();
                Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                // CLEAR_TOP with NEW_TASK brings back an existing home screen and closes what is
                // above it instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the user stays here; the failure is only logged.
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("user_id", "" + userID);
                map.put("ride_id", rideID);
                Log.e("CarDetail Cancel params", map.toString());
                return map;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 2, 1));
        AppController.getInstance().addToRequestQueue(request);
    }



    /**
     * Asks the driver to start the ride by POSTing a RIDE_INITIATE Request as JSON to
     * /request/create; the acceptance arrives later as an ACCEPTED_RIDE_INITIATE push.
     */
    final void makeInitiateRequest() {
        String url = Constants.url + "/request/create";
        SharedPreferences preferences = getSharedPreferences("coTraveller", MODE_PRIVATE);
        if (preferences.contains("ctId")) {
            coTravellerId = preferences.getString("ctId", "");
        }
        SharedPreferences preferences3 = getSharedPreferences(Constants.LOCATION_DETAILS, MODE_PRIVATE);
        // The ids are refreshed only when a "driver_id" is saved; otherwise the static values from
        // earlier are used.
        if (preferences3.contains("driver_id")) {
            driver_id = preferences3.getString("driver_id", "");
            rideID = preferences3.getString("ride_id", "");
        }
        Request request1 = new Request();
        Gson gson = new Gson();

        // All three ids must be numeric strings here; an empty one makes Long.parseLong throw
        // NumberFormatException before anything is queued.
        request1.setTo_user_id(Long.parseLong(driver_id));
        request1.setCo_traveller_id(Long.parseLong(coTravellerId));
        request1.setRide_id(Long.parseLong(rideID));
        request1.setRequest_type("RIDE_INITIATE");
        request1.setFrom_address(fromAddress);
        request1.setTo_address(toAddress);
        // The sender is the stored userID and the receiver the driver.
        request1.setFrom_user_id(userID);

        String params = gson.toJson(request1);
        DisplayMessages.showLog("Initiate Params", params);

        JsonObjectRequest objectRequest = new JsonObjectRequest(com.android.volley.Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                DisplayMessages.showLog("Initiate Response", response.toString());
                // This toast appears for every response, including the failure statuses handled
                // below.
                DisplayMessages.showToast(InitiateActivity.this, "Ride Initiate Request Sent.");
                try {
                    // The failure statuses differ only in toast length: fail and fail2 show the
                    // reason long, fail3 short; any other status adds nothing.
                    if (response.getString("status").equalsIgnoreCase("fail")) {
                        Toast.makeText(getApplicationContext(), response.getString("reason"), Toast.LENGTH_LONG).show();
                    } else if (response.getString("status").equalsIgnoreCase("fail2")) {
                        Toast.makeText(getApplicationContext(), response.getString("reason"), Toast.LENGTH_LONG).show();
                    } else if (response.getString("status").equalsIgnoreCase("fail3")) {
                        Toast.makeText(getApplicationContext(), response.getString("reason"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 2, 1));
        AppController.getInstance().addToRequestQueue(objectRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_initiate, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Before initiation the ride can still be cancelled outright; after it the co-traveller
        // must request a drop, which leads to the bill.
        if (id == R.id.action_cancel_ride) {
            // The try also catches a NumberFormatException from the id parsing in endRideRequest.
            try {
                if (isInitiated) {
                    endRideRequest();
                } else {
                    carDEtailsCancelRequest();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends DROP_INITIATED_BY_COTRAVELLER for the running ride. Unlike makeInitiateRequest it does
     * not reload driver_id and rideID from preferences, so it relies on the static values set in
     * onCreate, onResume or the last initiate request.
     */
    private void endRideRequest() {
        String url = Constants.url + "/request/create";
        SharedPreferences preferences = getSharedPreferences("coTraveller", MODE_PRIVATE);
        if (preferences.contains("ctId")) {
            coTravellerId = preferences.getString("ctId", "");
        }

        Request request1 = new Request();
        Gson gson = new Gson();

        request1.setTo_user_id(Long.parseLong(driver_id));
        request1.setCo_traveller_id(Long.parseLong(coTravellerId));
        request1.setRide_id(Long.parseLong(rideID));
        request1.setRequest_type("DROP_INITIATED_BY_COTRAVELLER");
        request1.setFrom_address(fromAddress);
        request1.setTo_address(toAddress);
        request1.setFrom_user_id(userID);

        String params = gson.toJson(request1);
        DisplayMessages.showLog("Initiate Params", params);

        JsonObjectRequest objectRequest = new JsonObjectRequest(com.android.volley.Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                DisplayMessages.showLog("End ride Response", response.toString());
                try {
                    // fail1 ends the ride on this side: it stops both loops, clears
                    // ACTIVITY_DETAILS, shows the reason and returns home.
                    if (response.getString("status").equalsIgnoreCase("fail1")) {
                        SharedPreferences preferences = getSharedPreferences("ACTIVITY_DETAILS", MODE_PRIVATE);
                        preferences.edit().clear().commit();
                        m_handler.removeMessages(0);
                        m_handler.removeCallbacks(m_handlerTask);
                        m_line_handler.removeMessages(0);
                        m_line_handler.removeCallbacks(m_lineHandler_task);
                        Toast.makeText(getApplicationContext(), response.getString("reason") + " ", Toast.LENGTH_LONG).show();
                        Intent i = new Intent(getApplicationContext(), HomeActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        finish();
                    } else if (response.getString("status").equalsIgnoreCase("fail")) {
                        Toast.makeText(getApplicationContext(), response.getString("reason") + " ", Toast.LENGTH_LONG).show();
                    } else if (response.getString("status").equalsIgnoreCase("success")) {
                        Toast.makeText(getApplicationContext(), "Drop Request Sent", Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 2, 1));
        AppController.getInstance().addToRequestQueue(objectRequest);
    }

    /**
     * Starts the route loop, but only once the ride is initiated. Each tick records the current
     * lat/lng into latLngArrayList under the distance filter below, draws the whole list as a
     * polyline, moves the shared marker to the device and centres the camera at the saved zoom,
     * then reposts itself after 5000 ms.
     */
    public void drawLine() {
        if (isInitiated) {
            m_lineHandler_task = new Runnable() {
                @Override
                public void run() {
                    try {
                        // A tick with both coordinates at 0.0 does nothing and does not repost, so
                        // the loop stops there; any exception does the same, because the repost
                        // comes after the drawing steps.
                        if ((lat != 0.0) || (lng != 0.0)) {
                            // The first point is seeded only when both coordinates are positive;
                            // the distance check below then measures 0 m to it, so the seed is not
                            // added twice.
                            if (lat > 0.0 && lng > 0.0) {
                                if (latLngArrayList.size() == 0) {
                                    latLngArrayList.add(new LatLng(lat, lng));
                                }
                            }
                            // Only keep points between 100 m and 300 m away from the last recorded one, or past a gap below
                            if(latLngArrayList.size() >0){
                                double d = Util.straightDistanceInMeters(latLngArrayList.get(latLngArrayList.size() - 1).latitude, latLngArrayList.get(latLngArrayList.size() - 1).longitude,lat,lng);
                                // Example: with the last recorded point 180 m away the fix is
                                // added; at exactly 100 m it is not; at 300 m or more it is left
                                // to the check below.
                                if(!(d <= 100.000)&& !(d >= 300.00)){
                                    latLngArrayList.add(new LatLng(lat, lng));
                                }
                                // A gap of 300 m or more (after a pause or lost GPS) is a real move
                                // once the fix before was already near this one; a lone jump stays out.
                                if (d >= 300.00 && lastFix != null && Util.straightDistanceInMeters(lastFix.latitude, lastFix.longitude, lat, lng) < 300.00) {
                                    latLngArrayList.add(new LatLng(lat, lng));
                                }
                                // Updated on every tick once the list holds a point, whether or
                                // not this fix was recorded.
                                lastFix = new LatLng(lat, lng);
                            }


                            // Built from the whole recorded list, 10 px wide, in the darkPurple
                            // colour resource.
                            Polyline polyline = googleMap.addPolyline(new PolylineOptions().addAll(latLngArrayList).width(10).color(getResources().getColor(R.color.darkPurple)));
                            DisplayMessages.showLog("Start point Draw Line", "Creating LIne" + polyline.getPoints().get(0));
                            marker = Util.addMarker(googleMap, marker, Util.getCurrentAddress(InitiateActivity.this, lat, lng), new LatLng(lat, lng), "Destination", R.drawable.bluemarker);
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), Constants.ZOOM_LEVEL));
                            // Reposts the current m_lineHandler_task, which is the reference the
                            // ride-ending paths remove.
                            m_line_handler.postDelayed(m_lineHandler_task, 5000);
                            DisplayMessages.showLog("End point Draw Line", "Creating LIne" + polyline.getPoints().get(latLngArrayList.size() - 1));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            m_lineHandler_task.run();
        }
    }

    /**
     * Handles the pushes registered in onCreate. Each branch also requires the "request_type"
     * extra to name the same type, so a broadcast with the right action but a missing or different
     * type is ignored. All four dialogs are made non-cancelable, so the user has to leave through
     * their buttons.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String requestType = intent.getStringExtra("request_type");

            if (RequestType.ACCEPTED_RIDE_INITIATE.toString().equalsIgnoreCase(intent.getAction())) {
                if (requestType != null) {
                    if (requestType.equals("ACCEPTED_RIDE_INITIATE")) {
                        try {
                            // Marks the pickup point at the device's current position.
                            Util.addMarker(googleMap, null, "", new LatLng(lat, lng), "", R.drawable.source);
                            isInitiated = true;
                            SharedPreferences.Editor editor = context.getSharedPreferences(Constants.LOCATION_DETAILS, 0).edit();
                            // Persisted so onResume, which only checks that the key exists,
                            // restores the started layout and route loop when the screen comes
                            // back.
                            editor.putBoolean("isInitiated", isInitiated);
                            editor.commit();

                            View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_trip_alert, null);
                            final Dialog dialog = CustomDialog.showDialog(InitiateActivity.this, v);
                            dialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.FILL_PARENT;
                            dialog.setCancelable(false);

                            TextView name = (TextView) dialog.findViewById(R.id.d_name);
                            TextView rating = (TextView) dialog.findViewById(R.id.rating_of_driver);
                            CircularImageView driverImage = (CircularImageView) dialog.findViewById(R.id.driver_image);

                            // Shows name-age/gender, so a name with age 30 and gender M reads
                            // name-30/M.
                            name.setText(intent.getStringExtra("name") + "-" + intent.getStringExtra("age") + "/" + intent.getStringExtra("gender"));
                            rating.setText(intent.getStringExtra("rating") + "/5");
                            Picasso.with(context).load(intent.getStringExtra("pic_url")).fit().into(driverImage);

                            Button closeAlert = (Button) dialog.findViewById(R.id.close_alert);
                            closeAlert.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The route loop starts when the user closes the alert, not
                                    // when the push arrives.
                                    drawLine();
                                    initiateLayout.setVisibility(View.GONE);
                                    carDetailsLayout.setVisibility(View.VISIBLE);
                                    dialog.dismiss();

                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            } else if (RequestType.DROP_INITIATED_BY_DRIVER.toString().equalsIgnoreCase(intent.getAction())) {
                if (requestType != null) {
                    if (requestType.equals("DROP_INITIATED_BY_DRIVER")) {
                        try {
                            View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.alert_end_ride_driver, null);
                            final Dialog dialog = CustomDialog.showDialog(InitiateActivity.this, v);
                            dialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.FILL_PARENT;
                            dialog.setCancelable(false);

                            Button done_btn = (Button) dialog.findViewById(R.id.done_btn);
                            TextView title_txt = (TextView) dialog.findViewById(R.id.tittle_txt);
                            TextView description_txt = (TextView) dialog.findViewById(R.id.description_txt);

                            title_txt.setText("Your car ride bill");
                            // Amount and distance are shown exactly as the push sent them;
                            // payBillRequest parses them later.
                            String description = " Ride bill of Rs. " + intent.getStringExtra("amount") + " for " + intent.getStringExtra("distance") + " K.M.";
                            description_txt.setText(description);

                            done_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    // Both loops stop before paying, so no more reports go out for
                                    // this ride.
                                    m_handler.removeMessages(0);
                                    m_handler.removeCallbacks(m_handlerTask);
                                    m_line_handler.removeMessages(0);
                                    m_line_handler.removeCallbacks(m_lineHandler_task);

                                    SharedPreferences.Editor editor = getSharedPreferences("ACTIVITY_DETAILS", 0).edit();
                                    editor.clear();
                                    editor.commit();
                                    // Passes the already dismissed dialog; payBillRequest
                                    // dismisses it only if it is still showing.
                                    payBillRequest(intent.getStringExtra("amount"), intent.getStringExtra("distance"), dialog);
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            } else if (RequestType.ACCEPTED_DROP_INITIATED_BY_COTRAVELLER.toString().equalsIgnoreCase(intent.getAction())) {
                if (requestType != null) {
                    if (requestType.equals("ACCEPTED_DROP_INITIATED_BY_COTRAVELLER")) {
                        try {
                            View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.alert_end_ride_driver, null);
                            final Dialog dialog = CustomDialog.showDialog(InitiateActivity.this, v);
                            dialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.FILL_PARENT;
                            dialog.setCancelable(false);

                            Button done_btn = (Button) dialog.findViewById(R.id.done_btn);
                            TextView title_txt = (TextView) dialog.findViewById(R.id.tittle_txt);
                            TextView description_txt = (TextView) dialog.findViewById(R.id.description_txt);

                            title_txt.setText("Your car ride bill");
                            String description = " Ride bill of Rs. " + intent.getStringExtra("amount") + " for " + intent.getStringExtra("distance") + " KM.";
                            description_txt.setText(description);

                            done_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Here the stored activity is cleared before the dialog closes
                                    // and the loops stop; the outcome matches the driver-drop
                                    // branch.
                                    SharedPreferences.Editor editor = getSharedPreferences("ACTIVITY_DETAILS", 0).edit();
                                    editor.clear();
                                    editor.commit();
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    m_handler.removeMessages(0);
                                    m_handler.removeCallbacks(m_handlerTask);
                                    m_line_handler.removeMessages(0);
                                    m_line_handler.removeCallbacks(m_lineHandler_task);
                                    payBillRequest(intent.getStringExtra("amount"), intent.getStringExtra("distance"), dialog);
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
            else if (RequestType.END_RIDE.toString().equalsIgnoreCase(intent.getAction())) {
                if (requestType != null) {
                    // END_RIDE is matched ignoring case, unlike the other request types.
                    if (requestType.equalsIgnoreCase("END_RIDE")) {
                        try {
                            View v = LayoutInflater.from(InitiateActivity.this).inflate(R.layout.alert_cancel_ride, null);
                            final Dialog dialog = CustomDialog.showDialog(InitiateActivity.this, v);
                            dialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.FILL_PARENT;
                            dialog.setCancelable(false);

                            Button ok_btn = (Button) dialog.findViewById(R.id.done_btn);
                            TextView cancel_reason_msg_txt = (TextView) dialog.findViewById(R.id.cancel_reason_msg_text);
                            TextView rating_txt = (TextView) dialog.findViewById(R.id.ride_cancel_rating);
                            TextView name_txt = (TextView) dialog.findViewById(R.id.ride_cancel_name);
                            CircularImageView driver_image = (CircularImageView) dialog.findViewById(R.id.ride_cancel_driver_image);

                            Log.e("Reason", intent.getStringExtra("reason") + " ");
                            // A missing or empty reason shows a default message instead.
                            if (intent.getStringExtra("reason") == null || intent.getStringExtra("reason").equalsIgnoreCase("")) {
                                cancel_reason_msg_txt.setText("Driver has not provided any reason for cancellation.");
                            } else {
                                cancel_reason_msg_txt.setText(intent.getStringExtra("reason"));
                            }
                            rating_txt.setText(intent.getStringExtra("rating") + "/5");
                            name_txt.setText(intent.getStringExtra("name"));
                            Picasso.with(context).load(intent.getStringExtra("pic_url")).fit().into(driver_image);

                            ok_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    SharedPreferences.Editor editor = getSharedPreferences("ACTIVITY_DETAILS", 0).edit();
                                    editor.clear();
                                    editor.commit();
                                    m_handler.removeMessages(0);
                                    m_handler.removeCallbacks(m_handlerTask);
                                    m_line_handler.removeMessages(0);
                                    m_line_handler.removeCallbacks(m_lineHandler_task);
                                    // Opens the driver's profile with the static driver_id.
                                    Intent intent1 = new Intent(InitiateActivity.this, UsersProfileActivity.class);
                                    intent1.putExtra("driver_id", driver_id);
                                    startActivity(intent1);
                                    finish();
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        }
    };

    /**
     * Back is swallowed, so the screen is left only through the cancel, drop, bill or end-ride
     * flows.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Shows the review dialog and keeps it in the dialog field; its submit button routes to
     * onClick, which calls reviewSubmission and closes the dialog.
     */
    final void reviewBOX() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        view = View.inflate(this, R.layout.review_alert, null);
        reviewET = (EditText) view.findViewById(R.id.reviewET);
        review_ratingBar = (RatingBar) view.findViewById(R.id.rating_innovation_bar);
        review_ratingTV = (TextView) view.findViewById(R.id.rating_innovation_textSlider);
        submitBTN = (Button) view.findViewById(R.id.submit_review);

        progressDrawable = review_ratingBar.getProgressDrawable();
        int color = Color.parseColor("#233961");
        // Tints the rating bar's progress drawable with the given colour.
        DrawableCompat.setTint(progressDrawable, color);
        alertDialogBuilder.setView(view);
        dialog = alertDialogBuilder.create();
        dialog.show();

        submitBTN.setOnClickListener(this);

        review_ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The label shows the raw float, e.g. 3.5, while review_rating keeps 3.
                review_ratingTV.setText("" + rating);
                review_rating = (int) rating;
            }
        });
    }

    /**
     * POSTs a Review of the driver to Constants.submitReviewUrl; driver_id must parse as a long.
     * Any response ends the ride locally: ACTIVITY_DETAILS and LOCATION_DETAILS are cleared and
     * the home screen replaces this one. On a network error the dialog is already gone and the
     * user stays here.
     */
    private void reviewSubmission() {

        Review review = new Review();
        review.setRating(review_rating);
        review.setText(reviewET.getText().toString());
        review.setReviewer_id(userID);
        review.setUser_id(Long.parseLong(driver_id));
        Log.e(userID + " gives review to" + driver_id, "traveller gives review to driver ");
        Gson gson = new Gson();
        String params = gson.toJson(review);
        Log.e("params", params.toString());
        JsonObjectRequest request = new JsonObjectRequest(com.android.volley.Request.Method.POST, Constants.submitReviewUrl, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("review submit", response.toString());
                SharedPreferences.Editor editor = getSharedPreferences("ACTIVITY_DETAILS", 0).edit();
                editor.clear();
                editor.commit();
                // This is the LOCATION_DETAILS file, so the saved ids, addresses and the
                // isInitiated flag are removed too.
                editor = preferences.edit();
                editor.clear();
                editor.commit();
                Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 2, 1));
        AppController.getInstance().addToRequestQueue(request);
    }


    /**
     * Posts the bill to /user/drop as form fields and then asks for a review. Without an amount
     * nothing is sent and the review box does not appear; with one, km must also parse as a
     * number.
     */
    private void payBillRequest(String amount, String km, final Dialog dialog) {
        if (amount != null) {
            // Parsed values are sent back in Java's double form, so "250" and "12.5" go out as
            // "250.0" and "12.5".
            final double amnt = Double.parseDouble(amount);
            final double distance = Double.parseDouble(km);
            String url = Constants.url + "/user/drop";
            StringRequest request = new StringRequest(com.android.volley.Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    DisplayMessages.showLog("Pay Bill", response);
                    SharedPreferences.Editor editor = getSharedPreferences("ACTIVITY_DETAILS", 0).edit();
                    editor.clear();
                    editor.commit();
                    // The dialog may already be gone, since some callers dismiss it before
                    // calling.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // The review opens only after the server answers; on an error the user stays
                    // here with both loops already stopped.
                    reviewBOX();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> map = new HashMap<>();
                    map.put("user_id", userID + "");
                    map.put("ride_id", rideID);
                    map.put("distance", distance + "");
                    map.put("amount", amnt + "");
                    return map;
                }
            };
            request.setRetryPolicy(new DefaultRetryPolicy(15000, 2, 1));
            AppController.getInstance().addToRequestQueue(request);
        }
    }

    /**
     * Repeats mMessageReceiver's handling for a push delivered as the launching intent, checking
     * only the "request_type" extra, not an action. It runs from onCreate after init but before
     * onCreate's own map setup and id loading.
     */
    private void gcmHandling() {
        final Intent intent = getIntent();
        if (intent != null) {

            String requestType = intent.getStringExtra("request_type");

            if (requestType != null && requestType.equals("ACCEPTED_RIDE_INITIATE")) {
                try {
                    // Needed because this runs before onCreate's initilizeMap call; that later
                    // call then does nothing.
                    initilizeMap();
                    View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_trip_alert, null);
                    final Dialog dialog = CustomDialog.showDialog(InitiateActivity.this, v);
                    dialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.FILL_PARENT;
                    dialog.setCancelable(false);

                    // Unlike the broadcast path, the pickup marker and camera use the geocoded
                    // fromAddress rather than the device position.
                    LatLng latLng = Util.getLatLong(InitiateActivity.this, fromAddress);
                    Util.addMarker(googleMap, null, "", latLng, "", R.drawable.source);
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, Constants.ZOOM_LEVEL));
                    isInitiated = true;
                    SharedPreferences.Editor editor = getSharedPreferences(Constants.LOCATION_DETAILS, 0).edit();
                    editor.putBoolean("isInitiated", isInitiated);
                    editor.commit();

                    TextView name = (TextView) dialog.findViewById(R.id.d_name);
                    TextView rating = (TextView) dialog.findViewById(R.id.rating_of_driver);
                    CircularImageView driverImage = (CircularImageView) dialog.findViewById(R.id.driver_image);

                    name.setText(intent.getStringExtra("name") + "-" + intent.getStringExtra("age") + "/" + intent.getStringExtra("gender"));
                    rating.setText(intent.getStringExtra("rating") + "/5");
                    Picasso.with(InitiateActivity.this).load(intent.getStringExtra("pic_url")).fit().into(driverImage);

                    Button closeAlert = (Button) dialog.findViewById(R.id.close_alert);
                    closeAlert.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            drawLine();
                            initiateLayout.setVisibility(View.GONE);
                            carDetailsLayout.setVisibility(View.VISIBLE);
                            dialog.dismiss();

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (requestType != null && requestType.equals("ACCEPTED_DROP_INITIATED_BY_COTRAVELLER")) {
                View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.alert_end_ride_driver, null);
                final Dialog dialog = CustomDialog.showDialog(InitiateActivity.this, v);
                dialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.FILL_PARENT;

                Button done_btn = (Button) dialog.findViewById(R.id.done_btn);
                TextView title_txt = (TextView) dialog.findViewById(R.id.tittle_txt);
                TextView description_txt = (TextView) dialog.findViewById(R.id.description_txt);

                title_txt.setText("Your car ride bill");
                String description = " Ride bill of Rs. " + intent.getStringExtra("amount") + " for " + intent.getStringExtra("distance") + " KM.";
                description_txt.setText(description);

                done_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        m_handler.removeMessages(0);
                        m_handler.removeCallbacks(m_handlerTask);
                        m_line_handler.removeMessages(0);
                        m_line_handler.removeCallbacks(m_lineHandler_task);
                        payBillRequest(intent.getStringExtra("amount"), intent.getStringExtra("distance"), dialog);
                    }
                });
            } else if (requestType != null && requestType.equals("DROP_INITIATED_BY_DRIVER")) {
                View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.alert_end_ride_driver, null);
                final Dialog dialog = CustomDialog.showDialog(InitiateActivity.this, v);
                dialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.FILL_PARENT;
                dialog.setCancelable(false);

                Button done_btn = (Button) dialog.findViewById(R.id.done_btn);
                TextView title_txt = (TextView) dialog.findViewById(R.id.tittle_txt);
                TextView description_txt = (TextView) dialog.findViewById(R.id.description_txt);

                title_txt.setText("Your car ride bill");
                String description = " Ride bill of Rs. " + intent.getStringExtra("amount") + " for " + intent.getStringExtra("distance") + "K.M.";
                description_txt.setText(description);
                done_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        m_handler.removeMessages(0);
                        m_handler.removeCallbacks(m_handlerTask);
                        m_line_handler.removeMessages(0);
                        m_line_handler.removeCallbacks(m_lineHandler_task);
                        payBillRequest(intent.getStringExtra("amount"), intent.getStringExtra("distance"), dialog);
                    }
                });
            } else if (requestType != null && requestType.equalsIgnoreCase("END_RIDE")) {
                View v = LayoutInflater.from(InitiateActivity.this).inflate(R.layout.alert_cancel_ride, null);
                final Dialog dialog = CustomDialog.showDialog(InitiateActivity.this, v);
                dialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.FILL_PARENT;
                dialog.setCancelable(false);

                Button ok_btn = (Button) dialog.findViewById(R.id.done_btn);
                TextView cancel_reason_msg_txt = (TextView) dialog.findViewById(R.id.cancel_reason_msg_text);
                TextView rating_txt = (TextView) dialog.findViewById(R.id.ride_cancel_rating);
                TextView name_txt = (TextView) dialog.findViewById(R.id.ride_cancel_name);
                CircularImageView driver_image = (CircularImageView) dialog.findViewById(R.id.ride_cancel_driver_image);

                Log.e("Reason", intent.getStringExtra("reason") + " ");
                if (intent.getStringExtra("reason") == null || intent.getStringExtra("reason").equalsIgnoreCase("")) {
                    cancel_reason_msg_txt.setText("Driver has not provided any reason for cancellation");
                } else {
                    cancel_reason_msg_txt.setText(intent.getStringExtra("reason"));
                }
                rating_txt.setText(intent.getStringExtra("rating") + "/5");
                name_txt.setText(intent.getStringExtra("name"));
                Picasso.with(InitiateActivity.this).load(intent.getStringExtra("pic_url")).fit().into(driver_image);

                ok_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getSharedPreferences("ACTIVITY_DETAILS", 0).edit().clear().commit();
                        m_handler.removeMessages(0);
                        m_handler.removeCallbacks(m_handlerTask);
                        m_line_handler.removeMessages(0);
                        m_line_handler.removeCallbacks(m_lineHandler_task);
                        Intent intent1 = new Intent(InitiateActivity.this, UsersProfileActivity.class);
                        intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Uses the driver_id carried by the push, where the broadcast handler uses
                        // the static field.
                        intent1.putExtra("driver_id", intent.getStringExtra("driver_id"));
                        startActivity(intent1);
                        finish();
                    }
                });
            }
        }

    }

    /**
     * Only a tap on the shared marker opens the passenger list, with whatever adapter it last
     * received, and hides both panels. Returning true for every marker consumes the tap, so the
     * map shows no info window and does not recentre.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {

        if (marker != null && this.marker != null) {
            if (this.marker.getId().equals(marker.getId())) {
                Log.e("Marker Matched", marker.toString());
                passenger_details.setVisibility(View.VISIBLE);
                imageButton.setVisibility(View.VISIBLE);
                initiateLayout.setVisibility(View.GONE);
                carDetailsLayout.setVisibility(View.GONE);

            }
        }
        return true;
    }

    /**
     * Saves the static ids and addresses so onResume and a later onCreate can restore them; the
     * keys "from_location" and "to_address" must match those read in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        INITIATE_ACTIVITY_STATUS = false;
        SharedPreferences preferences = getSharedPreferences(Constants.LOCATION_DETAILS, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("ride_id", rideID);
        editor.putString("driver_id", driver_id);
        editor.putString("from_location", fromAddress);
        editor.putString("to_address",toAddress);
        editor.commit();
    }

    @Override
    protected void onDestroy() {
        // A finished screen no longer answers pushes (its dialogs could not show).
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        // Nor does it keep reporting its position or drawing its route.
        m_handler.removeCallbacks(m_handlerTask);
        m_line_handler.removeCallbacks(m_lineHandler_task);
        super.onDestroy();
    }

    /**
     * Also runs right after onCreate. Reloads ids and addresses saved by onPause, each defaulting
     * to an empty string, and restarts the route loop when an isInitiated key exists, whatever its
     * stored value.
     */
    @Override
    public void onResume() {
        super.onResume();
        INITIATE_ACTIVITY_STATUS = true;
        // Does nothing once onCreate has built the map.
        initilizeMap();
        SharedPreferences preferences = getSharedPreferences(Constants.LOCATION_DETAILS, 0);
        if (rideID != null) {
            rideID = preferences.getString("ride_id", "");
            driver_id = preferences.getString("driver_id", "");
            fromAddress = preferences.getString("from_location","");
            toAddress = preferences.getString("to_address","");
        }
        if (preferences.contains("isInitiated")) {
            initiateLayout.setVisibility(View.GONE);
            isInitiated = true;
            // drawLine builds a new route-loop task on each resume that finds the flag.
            drawLine();
        }
    }
}
