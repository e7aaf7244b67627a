/*
 * Lets the rider pick a start and a destination on two map tabs, then asks the server to create a
 * co-traveller record and opens GetARide. The tab fragments expose the picked points through
 * static fields (SearchRideFrom.address and latLng, SearchRideTo.toAddress), which onClick reads
 * when the get-ride button is pressed. The chosen route is saved to the "coTraveller" preferences
 * before the POST, and on success the returned rider and co-traveller ids are added there.
 * MyAdapter builds the fragments and keeps fragmentB pointing at the destination tab so that
 * page-scroll events can pass the start marker to it.
 */
package co.beltefen.activity;

import android.app.Dialog;
import android.content.Context;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import co.beltefen.R;
import co.beltefen.Utils.Constants;
import co.beltefen.Utils.CustomDialog;
import co.beltefen.Utils.DisplayMessages;
import co.beltefen.Utils.Util;
import co.beltefen.controller.AppController;
import co.beltefen.fragments.SearchRideFrom;
import co.beltefen.fragments.SearchRideTo;
import co.beltefen.tabs.SlidingTabLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import welrator.models.CoTraveller;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchARide extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    SlidingTabLayout mTabs;
    ViewPager mPager;
    /**
     * Static, so it refers to the manager of whichever SearchARide instance last ran onCreate.
     */
    public static FragmentManager fragmentManager;
    SearchRideTo fragmentB;
    String fromAddress, toAddress;
    LatLng fromLatLng, toLatLng;
    Button getRideButton;
    Toolbar toolbar;
    /**
     * preferences is the "coTraveller" store written on submit, and preferences1 holds the
     * location details read to place the start marker.
     */
    SharedPreferences preferences, preferences1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tabs_layout);
        updateUI();

        preferences = getSharedPreferences("coTraveller", Context.MODE_PRIVATE);
        preferences1 = getSharedPreferences(Constants.LOCATION_DETAILS, Context.MODE_PRIVATE);

        fragmentManager = getSupportFragmentManager();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white_color));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // toAddress is static, so a new visit clears a destination left over from an earlier one.
        if (savedInstanceState == null)
            SearchRideTo.toAddress = "";
        mPager = (ViewPager) findViewById(R.id.pager);
        MyAdapter adapter = new MyAdapter(this, getSupportFragmentManager());

        mPager.setAdapter(adapter);

        mTabs = (SlidingTabLayout) findViewById(R.id.tabs);

        mTabs.setDistributeEvenly(true);
        mTabs.setViewPager(mPager);
        mTabs.setSelectedIndicatorColors(Color.WHITE);

        getRideButton = (Button) findViewById(R.id.getRideBTN);
        getRideButton.setVisibility(View.VISIBLE);
        getRideButton.setOnClickListener(this);
        mTabs.setOnPageChangeListener(this);

    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int i) {

    }

    /**
     * Fires for every scroll-state change during a swipe. Each time, the start point kept as
     * strings in preferences1 is parsed and handed to the destination tab.
     */
    @Override
    public void onPageScrollStateChanged(int i) {

        if (fragmentB != null) { //If there is a start postion pick
            // Both coordinates must be present, and the address falls back to an empty string.
            if (preferences1.contains("from_lat") && preferences1.contains("from_lon")) {
                double latitude = Double.parseDouble(preferences1.getString("from_lat",""));
                double longtitude = Double.parseDouble(preferences1.getString("from_lon",""));
                fragmentB.addStartMarker(latitude, longtitude, preferences1.getString("from_location", ""));
            }

        }

    }

    @Override
    public void onClick(View v) {
        // Any exception in this block is caught and shown as the invalid-point toast, and then no
        // request is sent. That includes a null fromLatLng before a start was picked, or a null
        // toLatLng.
        try {
            fromAddress = SearchRideFrom.address;
            toAddress = SearchRideTo.toAddress;
            fromLatLng = SearchRideFrom.latLng;
            toLatLng = Util.getLatLong(getApplicationContext(), toAddress);

            // Coordinates are stored as strings, so 12.97 becomes "12.97" and readers must parse
            // them back.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("fromAddress", fromAddress);
            editor.putString("fromLat", fromLatLng.latitude + "");
            editor.putString("fromLon", fromLatLng.longitude + "");

            editor.putString("toAddress", toAddress);
            editor.putString("toLat", toLatLng.latitude + "");
            editor.putString("toLon", toLatLng.longitude + "");

            // commit writes synchronously, so the route is saved before the request is queued.
            editor.commit();
            getCoTravellerIDRequest();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "One of you selected point is not valid. Please zoom in the map and select again.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the JSON body from the fields onClick has just set, so it is only meaningful after
     * them. It then POSTs to /cotraveller/create through the app-wide Volley queue.
     */
    private void getCoTravellerIDRequest() {
        JSONObject jsonObject = new JSONObject();
        SharedPreferences preference = getSharedPreferences(Constants.userDetails, Context.MODE_PRIVATE);

        // Without a stored user_id, the body sends rider_id -1.
        long riderId = -1L;
        if (preference.contains("user_id"))
            riderId = preference.getLong("user_id", -1);

        try {
            jsonObject.put("rider_id", riderId);
            jsonObject.put("from_lat", fromLatLng.latitude);
            jsonObject.put("from_lon", fromLatLng.longitude);
            jsonObject.put("from_address", fromAddress);

            jsonObject.put("to_lat", toLatLng.latitude);
            jsonObject.put("to_lon", toLatLng.longitude);
            jsonObject.put("to_address", toAddress);
            Log.e("Param", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "One of you selected point is not valid. Please zoom in the map and select again.", Toast.LENGTH_LONG).show();
        }

        String url = Constants.url + "/cotraveller/create";

        // Volley delivers both callbacks on the main thread, so they can show dialogs and start
        // activities directly.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonObject.toString(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                DisplayMessages.showLog("getRide", response.toString());
                try {
                    String status = response.getString("status");
                    // The status check ignores case. Any other status is treated as a refusal, and
                    // its "reason" is shown in a dialog.
                    if (status.equalsIgnoreCase("success")) {
                        // data is read as text and parsed again, and then Gson maps it onto
                        // CoTraveller.
                        String data = response.getString("data");
                        JSONObject jsonObject = new JSONObject(data);
                        CoTraveller coTraveller = new CoTraveller();
                        Gson g = new Gson();
                        coTraveller = g.fromJson(jsonObject.toString(), CoTraveller.class);

                        SharedPreferences.Editor editor = preferences.edit();
                        // Both ids are stored as strings next to the route saved in onClick.
                        editor.putString("riderId", coTraveller.getRider_id().toString());
                        editor.putString("ctId", coTraveller.getCo_traveller().toString());
                        editor.commit();

                        Intent startMapCoTravIntent = new Intent(getApplicationContext(), GetARide.class);
                        // CLEAR_TOP removes any activities above an existing GetARide in the task.
                        startMapCoTravIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(startMapCoTravIntent);


                    } else {

                        String message = response.getString("reason");
                        View content = LayoutInflater.from(SearchARide.this).inflate(R.layout.custom_dialogbox_driver, null);
                        Dialog dialog = CustomDialog.showDialog(SearchARide.this, content);

                        TextView textView = (TextView) dialog.findViewById(R.id.postARideText);
                        textView.setText(message);

                        dialog.setCanceledOnTouchOutside(true);
                        dialog.show();
                    }
                } catch (JSONException e) {
                    // A malformed response is only printed, and the screen stays as it is.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                DisplayMessages.showToast(SearchARide.this, "Trouble connecting to our servers. Please check your device network connection");

            }
        });

        // Uses a 15 s initial timeout, 2 retries and a backoff multiplier of 1, so the timeout
        // doubles on each retry: 15 s, then 30 s, then 60 s. That allows three attempts before
        // onErrorResponse runs.
        request.setRetryPolicy(new DefaultRetryPolicy(15000,
                2,
                1f));
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Static nested class, so it reaches the activity only through the explicit field.
     */
    public static class MyAdapter extends FragmentPagerAdapter {
        String[] tabs;
        final SearchARide activity;

        public MyAdapter(SearchARide activity, FragmentManager fm) {
            super(fm);
            this.activity = activity;
            tabs = activity.getResources().getStringArray(R.array.tabs_labels);
        }

        @Override
        public Fragment getItem(int position) {

            final Fragment fragment;
            if (position == 0) {
                fragment = new SearchRideFrom();
                Bundle bundle = new Bundle();
                bundle.putDouble("lat",  BaseActivity.lat);
                bundle.putDouble("lng", BaseActivity.lng);
                fragment.setArguments(bundle);
            } else {
                activity.fragmentB = new SearchRideTo();
                Bundle bundle = new Bundle();
                bundle.putDouble("lat",  BaseActivity.lat);
                bundle.putDouble("lng", BaseActivity.lng);
                activity.fragmentB.setArguments(bundle);
                fragment = activity.fragmentB;
            }

            return fragment;
        }

        /** A pager restored after recreation reuses its fragments without getItem; fragmentB still points at tab 1's. */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object fragment = super.instantiateItem(container, position);
            if (position == 1)
                activity.fragmentB = (SearchRideTo) fragment;
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // Labels are reloaded on each call, and the array must hold at least getCount()
            // entries.
            tabs = activity.getResources().getStringArray(R.array.tabs_labels);
            return tabs[position];
        }

        @Override
        public int getCount() {
            // Fixed at two tabs, matching the two branches of getItem.
            return 2;
        }

    }
}
