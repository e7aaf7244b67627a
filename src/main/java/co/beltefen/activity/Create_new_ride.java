/*
 * Collects a ride offer from two map tabs and three spinners, then posts it to the server's
 * ride/create endpoint. onCreate reads the cab flag and car details from the launching intent,
 * builds the pager whose adapter creates the start and destination fragments, and fills the
 * start-time, fare and seat spinners. Tapping the done button reads the spinners and the addresses
 * held in static fields of the two fragments, then createRideRequest builds the JSON body. A
 * successful response is saved to the "ride" preferences and opens ShareMyCar. When the pager
 * settles, the saved start point is drawn as a marker on the destination tab.
 */
package co.beltefen.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import co.beltefen.R;
import co.beltefen.Utils.Constants;
import co.beltefen.Utils.DisplayMessages;
import co.beltefen.Utils.Util;
import co.beltefen.controller.AppController;
import co.beltefen.fragments.SearchRideFrom;
import co.beltefen.fragments.SearchRideTo;
import co.beltefen.tabs.SlidingTabLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

public class Create_new_ride extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    SearchRideFrom fragment;
    SearchRideTo fragmentB;
    ViewPager mPager;
    SlidingTabLayout mTabs;
    Spinner time, fare, num_of_seats;
    /**
     * Static, so it outlives this instance. It is set from the intent in onCreate and read again
     * when choosing the request fields and the next screen's title.
     */
    public static boolean is_cab;
    LatLng fromLatLng, toLatLng;
    Button done;

    String fare_amount, seats;
    String fromAddress, toAddress;
    Toolbar toolbar;
    /**
     * Static copy of the support fragment manager, assigned in onCreate.
     */
    public static FragmentManager fragmentManager;
    SharedPreferences preferences;
    Button getRideButton;
    String car_number, car_color, car_type;
    LinearLayout layout;
    /**
     * Minutes of delay before the ride starts, parsed from the time spinner in onClick; 0 means
     * now.
     */
    int start_time = 0;
    /**
     * Every entry other than "Now" starts with a two-digit minute count, which onClick reads with
     * substring(0, 2).
     */
    String[] startTimeArray = {"Now", "15 min", "30 min", "45 min", "60 min"};
    String[] seatArray = {"1", "2", "3", "4"};
    String[] fareArray = {"0", "1", "2", "3", "4", "5"};


    /**
     * Builds and queues the POST body from the fields that onClick has just filled, so it must run
     * after fromLatLng, toLatLng, fare_amount and seats are set. Nothing is sent when no address
     * can be resolved for the current lat and lng.
     */
    private void createRideRequest() {
        String url = Constants.url + "/ride/create";
        SharedPreferences preferences = getSharedPreferences(
                Constants.userDetails, MODE_PRIVATE);
        // Stays -1 when no user id is stored.
        long driver_id = -1;
        if (preferences.contains("user_id")) {
            driver_id = preferences.getLong("user_id", -1);
        }
        String address = Util.getCurrentAddress(getApplicationContext(), lat,
                lng);
        if (address != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("from_lat", fromLatLng.latitude);
                jsonObject.put("from_lon", fromLatLng.longitude);
                jsonObject.put("from_address", fromAddress);
                jsonObject.put("to_lat", toLatLng.latitude);
                jsonObject.put("to_lon", toLatLng.longitude);
                jsonObject.put("to_address", toAddress);
                jsonObject.put("current_lat", lat);
                jsonObject.put("current_lon", lng);
                jsonObject.put("current_address", address);
                jsonObject.put("driver_id", driver_id);
                jsonObject.put("is_cab", is_cab);
                // Cabs send the type and number passed in the intent. Private cars send the model,
                // maker and number stored in the user preferences, with an empty string for any
                // missing entry.
                if (is_cab) {
                    jsonObject.put("car_type", car_type);
                    jsonObject.put("car_number", car_number);

                } else {
                    jsonObject
                            .put("car_model", preferences.getString(
                                    "car_model", ""));
                    jsonObject
                            .put("car_maker", preferences.getString(
                                    "car_maker", ""));
                    jsonObject.put("car_number",
                            preferences.getString("car_number", ""));
                }
                // Fare, seats and start time are added only when both selections are one character
                // long. Otherwise a toast is shown and the body is still sent without them.
                if (fare_amount.length() == 1 && seats.length() == 1) {
                    jsonObject
                            .put("rate_per_km", Double.parseDouble(fare_amount));
                    jsonObject.put("no_of_seats", seats);
                    // Converts minutes to milliseconds and sends the result as a string: for "15
                    // min", 15 * 60 * 1000 gives "900000".
                    jsonObject.put("start_time", "" + start_time * 60 * 1000);
                } else
                    DisplayMessages.showToast(Create_new_ride.this,
                            "Please Select fare & number of seats");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            DisplayMessages.showLog("CreateRide Parameters",
                    jsonObject.toString());
            JsonObjectRequest postRequest = new JsonObjectRequest(
                    JsonObjectRequest.Method.POST, url, jsonObject,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                             DisplayMessages.showLog("Create Ride", response.toString());
                            // Keeps the server's ride id, current position and both addresses
                            // under the "ride" preferences for the following screen. A missing key
                            // throws JSONException, which skips both the commit and the
                            // navigation.
                            SharedPreferences preferences = getSharedPreferences(
                                    "ride", 0);
                            SharedPreferences.Editor editor = preferences.edit();
                            try {
                                editor.putString("rideId",
                                        response.getString("ride_id"));
                                editor.putString("currentLat",
                                        response.getString("current_lat"));
                                editor.putString("currentLng",
                                        response.getString("current_lon"));
                                editor.putString("currentAddress",
                                        response.getString("current_address"));
                                editor.putString("from_address",
                                        response.getString("from_address"));
                                editor.putString("to_address",
                                        response.getString("to_address"));
                                editor.commit();

                                Intent intent = new Intent(
                                        getApplicationContext(),
                                        ShareMyCar.class);
                                if (is_cab) {
                                    intent.putExtra("title",
                                            "Share My Cab");

                                } else {
                                    intent.putExtra("title",
                                            "Share My Car");
                                }


                                startActivity(intent);
                                // Closes this screen so that pressing back does not return to the
                                // form.
                                finish();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    DisplayMessages
                            .showLog("Error", error.getMessage() == null ? "SD Card failed"
                                    : error.getMessage());
                    error.printStackTrace();
                    DisplayMessages.showToast(Create_new_ride.this,
                            "Please check internet connection");
                }
            });
            // Uses a 15 second socket timeout with two retries, each retry lengthening the timeout
            // by Volley's default backoff multiplier.
            int MY_SOCKET_TIMEOUT_MS = 15000;
            postRequest
                    .setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                            2,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(postRequest);

        }
    }

    private boolean isVarified() {

        return true;

    }

    @Override
    public void onClick(View view) {
        // Only the done button is handled; any other view passed here is ignored.
        if (view.getId() == R.id.done) {
            fare_amount = fare.getSelectedItem().toString();
            seats = num_of_seats.getSelectedItem().toString();
            if (time.getSelectedItem().toString() != null) {
                if (time.getSelectedItem().toString()
                        .equalsIgnoreCase("now")) {
                    start_time = 0;
                } else {
                    // The first two characters hold the minutes, so "30 min" becomes 30.
                    start_time = Integer.parseInt(time.getSelectedItem()
                            .toString().substring(0, 2));
                    Log.e("Start time", start_time + "");
                }
            }
            // The chosen addresses are read from static fields that the two map fragments set.
            fromAddress = SearchRideFrom.address;
            toAddress = SearchRideTo.toAddress;
            if (fare_amount.length() > 0 && seats.length() > 0
                    && isVarified() && fromAddress != null
                    && toAddress != null) {

                try {
                    // Resolving the destination address can throw. Any exception here, including
                    // one from building the request, shows the invalid-point toast instead of
                    // sending.
                    fromLatLng = SearchRideFrom.latLng;
                    toLatLng = Util.getLatLong(getApplicationContext(), toAddress);
                    createRideRequest();
                } catch (Exception e) {
                    Toast.makeText(
                            getApplicationContext(),
                            "One of you selected point is not valid. Please zoom in the map and select again.",
                            Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }

            } else {
                DisplayMessages.showToast(getApplicationContext(),
                        "Please select valid location");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pager);
        updateUI();
        Intent intent = getIntent();
        if (intent != null) {
            // Defaults to a private car when the extra is absent. The cab type arrives under the
            // key "cab_type".
            is_cab = intent.getBooleanExtra("is_cab", false);
            car_number = intent.getStringExtra("car_number");
            car_type = intent.getStringExtra("cab_type");

        }
        // Clears any destination left in the static field by an earlier visit before the user
        // picks a new one.
        SearchRideTo.toAddress = "";
        done = (Button) findViewById(R.id.done);
        done.setVisibility(View.VISIBLE);
        done.setOnClickListener(this);
        layout = (LinearLayout) findViewById(R.id.shareMyCar);
        layout.setVisibility(View.VISIBLE);
        fragmentManager = getSupportFragmentManager();
         toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (is_cab) {
            toolbar.setTitle("Share My Cab");
            done.setText("Share My Cab");
        } else  {
            toolbar.setTitle("Share My Car");
            done.setText("Share My Car");
        }
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mPager = (ViewPager) findViewById(R.id.pager);
        // The adapter writes the fragments it creates back into fragment and fragmentB on this
        // activity.
        mPager.setAdapter(new ShareMyCarAdapter(this, getSupportFragmentManager()));
        mTabs = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        mTabs.setDistributeEvenly(true);
        mTabs.setViewPager(mPager);
        mTabs.setSelectedIndicatorColors(Color.WHITE);
        fare = (Spinner) findViewById(R.id.fare);
        num_of_seats = (Spinner) findViewById(R.id.seats);
        ArrayAdapter<String> adapterFare = new ArrayAdapter<String>(
                getApplicationContext(), R.layout.spinner_item, fareArray);

        fare.setAdapter(adapterFare);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                getApplicationContext(), R.layout.spinner_item,
                seatArray);
        num_of_seats.setAdapter(adapter);
        time = (Spinner) findViewById(R.id.time_select);
        ArrayAdapter<String> adapter_time = new ArrayAdapter<String>(
                getApplicationContext(), R.layout.spinner_item,
                startTimeArray);
        time.setAdapter(adapter_time);
        // Page-change events come back to this activity, where onPageScrollStateChanged adds the
        // start marker.
        mTabs.setOnPageChangeListener(this);

    }

    /**
     * Supplies the two map tabs and their titles for the pager.
     */
    public class ShareMyCarAdapter extends FragmentPagerAdapter {
        final Create_new_ride activity;

        String[] tabs;

        public ShareMyCarAdapter(Create_new_ride activity, FragmentManager fragmentManager) {
            super(fragmentManager);

            this.activity = activity;
            tabs = activity.getResources().getStringArray(R.array.share_my_car_tabs);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {

            if (position == 0) {
                activity.fragment = new SearchRideFrom();

                Bundle bundle = new Bundle();
                bundle.putDouble("lat", lat);
                bundle.putDouble("lng", lng);
                activity.fragment.setArguments(bundle);
                return activity.fragment;

            } else {
                activity.fragmentB = new SearchRideTo();

                Bundle bundle = new Bundle();
                bundle.putDouble("lat", lat);
                bundle.putDouble("lng", lng);
                activity.fragmentB.setArguments(bundle);
                return activity.fragmentB;

            }


        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Reloads the titles on every call. The share_my_car_tabs array needs at least two
            // entries, one per page.
            tabs = activity.getResources().getStringArray(R.array.share_my_car_tabs);

            return tabs[position];
        }


    }

    @Override
    public void onPageScrollStateChanged(int position) {
        preferences = getSharedPreferences(Constants.LOCATION_DETAILS,
                MODE_PRIVATE);
        if (fragmentB != null) {


            if (preferences.contains("from_lat")
                    && preferences.contains("from_lon")) {


                Double startlat = Double.parseDouble(preferences.getString(
                        "from_lat", ""));
                Double startlng = Double.parseDouble(preferences.getString(
                        "from_lon", ""));

                fragmentB.addStartMarker(startlat, startlng,
                        preferences.getString("from_location", ""));
            }
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }



}
