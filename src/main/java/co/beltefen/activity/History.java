/*
 * Loads the signed-in user's ride history from the server and lists it. onCreate runs initViews
 * before historyRequest, because the request reads userID and the response handler writes into the
 * list and adapter that initViews creates. The response is a JSON array whose objects Gson maps
 * onto the History model and appends to the adapter's list; an empty array shows the no-history
 * view instead. The progress bar is hidden when parsing finishes or the request fails.
 */
package co.beltefen.activity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import co.beltefen.R;
import co.beltefen.Utils.Constants;
import co.beltefen.Utils.DisplayMessages;
import co.beltefen.adapter.HistoryAdapter;
import co.beltefen.controller.AppController;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class History extends AppCompatActivity {
    private SharedPreferences preferences;
    Long userID;
    /**
     * Backing list shared with historyAdapter; parseHistoryResponse appends to it in place.
     */
    public ArrayList<welrator.models.History> historyArrayList;
    ListView listView;
    HistoryAdapter historyAdapter;
    Toolbar toolbar;
    private ProgressBar progressBar;
    FrameLayout noHistory;


    /**
     * Sends user_id as a form parameter of a POST, with a 15 second timeout, two retries and
     * Volley's default backoff.
     */
    private void historyRequest() {
        final StringRequest request = new StringRequest(Request.Method.POST,
                Constants.historyUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                parseHistoryResponse(response);
                DisplayMessages.showLog("HisTory response", response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                DisplayMessages.showToast(History.this, "Trouble connecting to our servers. Please check your device network connection");
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Sends "-1" when no user id was stored.
                params.put("user_id", userID.toString());
                DisplayMessages.showLog("History params", params.toString());
                return params;
            }
        };
        int MY_SOCKET_TIMEOUT_MS = 15000;
        request
                .setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                        2,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(request);
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        preferences = getSharedPreferences(Constants.userDetails, MODE_PRIVATE);
        // Set to -1 when the user preferences hold no user_id.
        userID = preferences.getLong("user_id", -1);
        historyArrayList = new ArrayList<>();
        listView = (ListView) findViewById(R.id.listView);
        historyAdapter = new HistoryAdapter(getApplicationContext(), historyArrayList);
        listView.setAdapter(historyAdapter);
        progressBar = (ProgressBar)findViewById(R.id.progress);
        noHistory = (FrameLayout)findViewById(R.id.noHistory);
    }

    /**
     * Any JSONException, including one from a body that is not an array, is only printed. That
     * leaves the progress bar visible and the list unchanged.
     */
    final void parseHistoryResponse(String response) {
        JSONArray array = null;
        try {
            array = new JSONArray(response);
            if (array.length() >= 1) {
                noHistory.setVisibility(View.GONE);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    Gson gson = new Gson();
                    welrator.models.History history = gson.fromJson(obj.toString(), welrator.models.History.class);
                    historyArrayList.add(history);
                    // The adapter is notified after each item, so the list refreshes once per
                    // element.
                    historyAdapter.notifyDataSetChanged();
                }
                progressBar.setVisibility(View.GONE);
            } else {
                noHistory.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        initViews();
        historyRequest();

    }
}
