/*
 * Runs the home screen, where the user picks one of three buttons: get a ride, share a car or
 * share a cab. The ride and car buttons need a location first. If lat and lng are both zero,
 * m_handler runs m_handlerTask every 3 seconds and sends the request once a coordinate is set;
 * otherwise the request goes out at once. A wallet status answer then opens SearchARide, and a
 * license answer opens Create_new_ride. The loop, the progress dialog and the user id are shared
 * by every path. Each answer, error, cancel or destroy removes the loop.
 */
package co.beltefen.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import co.beltefen.R;
import co.beltefen.Utils.Constants;
import co.beltefen.controller.AppController;
import co.beltefen.controller.CheckConnection;
import co.beltefen.fragments.NavigationFragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class HomeActivity extends BaseActivity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private static final String TAG = "HomeActivity";

    Toolbar toolbar;
    DrawerLayout drawerLayout;
    NavigationFragment navigationFragment;

    Button shareCar, shareCab, getRide;
    SharedPreferences preferences;
    /**
     * Stays 0, the field default, when the userDetails preferences hold no "user_id", because
     * initialize reads the key only if it is present.
     */
    long user_id;
    /**
     * Chooses which screen follows a successful license check: CabDetails when true,
     * Create_new_ride when false.
     */
    boolean is_cab = false;
    /**
     * Set by the first back press and cleared 2000 ms later, so only a second press inside that
     * window exits.
     */
    boolean doubleBackToExitPressedOnce = false;
    Handler m_handler;
    /**
     * Holds the current poll runnable. Each fetch method replaces it, and every stop calls
     * removeCallbacks with this same object.
     */
    Runnable m_handlerTask;
    /**
     * Shown on every button press with a connection. Closed on navigation, refusal, network error
     * or user cancel.
     */
    ProgressDialog dialog;
    private GoogleCloudMessaging gcm;
    private String gcmID;
    private String GCM_PROJECT_NUMBER = "YOUR_GCM_PROJECT_NUMBER";
    private String msg;
    GoogleApiClient mGoogleApiClient;
    LocationRequest mLocationRequest;
    String mLastUpdateTime;
    Button btnFusedLocation;
    private static final long INTERVAL = 1000 * 60 * 1; //1 minute
    private static final long FASTEST_INTERVAL = 1000 * 30; //30 sec

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        SharedPreferences locationDetails = getSharedPreferences(Constants.LOCATION_DETAILS, MODE_PRIVATE);

        // Clears every stored location entry each time this screen is created. commit writes
        // synchronously, so the clear is done before the layout loads.
        locationDetails.edit().clear().commit();

        SharedPreferences activityDetails = getSharedPreferences("ACTIVITY_DETAILS", MODE_PRIVATE);

        SharedPreferences.Editor editor = activityDetails.edit();
        editor.clear();
        editor.commit();

        setContentView(R.layout.activity_home);

        updateUI();
        // Must come before the next lines, which use the views and the drawer fragment that
        // initialize looks up.
        initialize();

        navigationFragment.setUp(R.id.navigation_drawer, drawerLayout, toolbar);
        getRide.setOnClickListener(this);
        shareCar.setOnClickListener(this);
        shareCab.setOnClickListener(this);
    }

    //get Ride Request
    final void getRide() {
        // Posts user_id to the wallet status endpoint. On "success" it stores the balance, stops
        // the poll and opens SearchARide; on any other status it stops the poll and asks for a
        // recharge.
        String URL = Constants.url + "/user/wallet/status";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("status response", response);
                        JSONObject jResp = null;
                        try {
                            jResp = new JSONObject(response);
                            // The status is compared ignoring case; any other value, such as
                            // "failed", is treated as a refusal.
                            if (jResp.getString("status").equalsIgnoreCase("success")) {
                                SharedPreferences balance = getSharedPreferences(Constants.userDetails, MODE_PRIVATE);
                                SharedPreferences.Editor editor = balance.edit();
                                // wallet_money arrives as a string and is stored as an int under
                                // "balance", for example "250" becomes 250.
                                int wallet_balance = Integer.parseInt(jResp.getString("wallet_money"));
                                editor.putInt("balance", wallet_balance);
                                editor.commit();

                                // Ends the loop started by fetchLocation. Its runnable reposts
                                // itself with no condition, so on the ride path this answer or the
                                // refusal below stops it.
                                m_handler.removeMessages(0);
                                m_handler.removeCallbacks(m_handlerTask);
                                Intent intent = new Intent(getApplicationContext(), SearchARide.class);
                                // CLEAR_TOP with SINGLE_TOP reuses a SearchARide already in the
                                // back stack instead of stacking a new one.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                                if (dialog.isShowing())
                                    dialog.dismiss();
                            } else {
                                m_handler.removeCallbacks(m_handlerTask);
                                dialog.dismiss();
                                Toast.makeText(getApplicationContext(), "Please recharge your wallet", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley calls this when the last retry fails or times out.
                m_handler.removeCallbacks(m_handlerTask);
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), "Please check internet connection", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Sent as a decimal string, "0" when no id was stored.
                params.put("user_id", user_id + "");
                Log.e("status", "" + params);
                return params;
            }
        };
        // Timeout starts at 15000 ms with up to 2 retries. A backoff of 1 adds the whole current
        // timeout each time: 15000, then 30000, then 60000 ms, so at most three attempts.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 2, 1f));
        // Volley delivers both listeners on the main thread, so they can touch the dialog and the
        // handler directly.
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Looks up the toolbar, drawer, buttons and fragment, builds the progress dialog and the poll
     * handler, and loads the stored user id.
     */
    private void initialize() {
        toolbar = (Toolbar) findViewById(R.id.home_toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle("Home");
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        dialog = new ProgressDialog(this);
        dialog.setMessage("Fetching Location");
        // Cancelable lets the back key close the dialog, which fires the listener below.
        dialog.setCancelable(true);
        // Cancelling the dialog gives up the wait, so the location poll stops too.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                m_handler.removeCallbacks(m_handlerTask);
            }
        });
        navigationFragment = (NavigationFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        // Created here, on the main thread from onCreate, so every poll tick runs on the UI
        // thread.
        m_handler = new Handler();
        getRide = (Button) findViewById(R.id.btnGetRide);
        shareCar = (Button) findViewById(R.id.btnShareCar);
        shareCab = (Button) findViewById(R.id.btnShareCab);
        preferences = getSharedPreferences(Constants.userDetails, MODE_PRIVATE);
        if (preferences.contains("user_id"))
            user_id = preferences.getLong("user_id", -1);
        Log.e("preferences", preferences.toString());
    }


    /**
     * Posts the stored user id to the license endpoint. On "success" it saves is_verified as true
     * and goes to the cab or car screen; any other status stops the poll, shows a toast and saves
     * false.
     */
    final void licenseVerifiedRequest() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.licenseVerified,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            Log.e("license Verified resp", response);
                            JSONObject jResp = new JSONObject(response);
                            SharedPreferences.Editor editor = preferences.edit();
                            if (jResp.getString("status").equalsIgnoreCase("success")) {
                                editor.putBoolean("is_verified", true);
                                // apply writes in the background, so the flag is committed in
                                // memory before the next screen opens.
                                editor.apply();
                                if (is_cab)
                                    shareCab();
                                else
                                    shareCar();
                            } else {
                                m_handler.removeCallbacks(m_handlerTask);
                                dialog.dismiss();
                                Toast.makeText(getApplicationContext(), Constants.IS_VERIFIED_TOAST, Toast.LENGTH_SHORT).show();
                                editor.putBoolean("is_verified", false);
                                editor.apply();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                m_handler.removeCallbacks(m_handlerTask);
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), "Please check internet connection", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Reads the id straight from preferences with a -1 default, unlike getRide, which
                // uses the user_id field.
                params.put("user_id", "" + preferences.getLong("user_id", -1));
                Log.e("license Verified params", params.toString());

                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 2, 1f));
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Opens CabDetails with is_cab true and closes the dialog; it starts no location wait and does
     * not touch the poll.
     */
    final void shareCab() {
        Intent intent = new Intent(getApplicationContext(), CabDetails.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("is_cab", true);
        startActivity(intent);

        dialog.dismiss();
    }

    final void shareCar() {
        // The poll is removed both before and after starting the activity, so no queued tick
        // survives the switch.
        m_handler.removeMessages(0);
        m_handler.removeCallbacks(m_handlerTask);
        Intent intent = new Intent(getApplicationContext(), Create_new_ride.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("is_cab", false);
        startActivity(intent);
        m_handler.removeMessages(0);
        m_handler.removeCallbacks(m_handlerTask);
        dialog.dismiss();
    }

    public void fetchLocation() {
        // Polls every 3 seconds until a location is known, then requests the wallet status
        m_handlerTask = new Runnable() {
            @Override
            public void run() {
                // A location counts as known when either coordinate is nonzero; only exactly 0.0,
                // 0.0 means none yet.
                if (Double.compare(lat, 0) != 0 || Double.compare(lng, 0) != 0) {
                    getRide();
                }
                // Reposts every time, so once a location is known, each 3000 ms tick sends another
                // wallet request until a handler removes the task.
                m_handler.postDelayed(m_handlerTask, 3000);
            }
        };
        // The first tick runs now, on this call, rather than after 3 seconds.
        m_handlerTask.run();

    }

    /**
     * Same loop as fetchLocation, but a known location triggers licenseVerifiedRequest instead of
     * the wallet check.
     */
    public void fetchLocationForCar() {
        // Polls every 3 seconds until a location is known, then checks the license
        m_handlerTask = new Runnable() {
            @Override
            public void run() {
                if (Double.compare(lat, 0) != 0 || Double.compare(lng, 0) != 0) {
                    licenseVerifiedRequest();
                }
                // Also reposts every time, so the license request repeats every 3000 ms until an
                // answer, error or cancel removes the task.
                m_handler.postDelayed(m_handlerTask, 3000);
            }
        };
        m_handlerTask.run();

    }

    @Override
    public void onBackPressed() {
        // A second press within 2000 ms finishes the activity, then System.exit(0) ends the whole
        // process.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            System.exit(0);
        } else {
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Please press back again to exit", Toast.LENGTH_SHORT).show();

            // A fresh Handler on the main thread clears the flag after 2000 ms, so a single press
            // never exits on its own.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    @Override
    protected void onDestroy() {
        // A screen that is gone stops polling for a location.
        m_handler.removeCallbacks(m_handlerTask);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Every button checks connectivity first; without a connection only a toast appears and no
        // dialog or request starts.
        CheckConnection connection = new CheckConnection(this);
        switch (v.getId()) {
            case R.id.btnGetRide:
                if (connection.isConnectionAvailable()) {
                    dialog.show();
                    // Both coordinates at zero means no location yet, so the poll waits for one;
                    // otherwise the wallet check goes out at once.
                    if (Double.compare(lat, 0) == 0 && Double.compare(lng, 0) == 0) {
                        fetchLocation();
                    } else {
                        getRide();
                    }
                } else {
                    Toast.makeText(this, "Please check internet connection", Toast.LENGTH_LONG).show();

                }
                break;
            case R.id.btnShareCar:
                if (connection.isConnectionAvailable()) {
                    dialog.show();
                    // Same test as the ride button, but it leads to the license check.
                    if (Double.compare(lat, 0) == 0 && Double.compare(lng, 0) == 0) {
                        fetchLocationForCar();
                    } else {
                        licenseVerifiedRequest();
                    }
                } else {
                    Toast.makeText(this, "Please check internet connection", Toast.LENGTH_LONG).show();

                }
                break;
            case R.id.btnShareCab:
                if (connection.isConnectionAvailable()) {
                    dialog.show();
                    // The cab path waits for neither a location nor a license check.
                    shareCab();
                } else {
                    Toast.makeText(this, "Please check internet connection", Toast.LENGTH_LONG).show();

                }
                break;
        }
    }
}
