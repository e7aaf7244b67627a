/*
 * Shows past rides as rows with the other party's name, ride type, fare or earnings with distance,
 * and time in the "IST" zone. Tapping the name opens UsersProfileActivity for that party's id, and
 * tapping the invoice button posts car_details_id and user_id to /user/invoice. The view fields
 * are shared by all rows and reassigned on each getView, so they hold only the views of the last
 * row bound; the listeners capture each row's own History instead.
 */
package co.beltefen.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import co.beltefen.R;
import co.beltefen.Utils.Constants;
import co.beltefen.Utils.DisplayMessages;
import co.beltefen.activity.UsersProfileActivity;
import co.beltefen.controller.AppController;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import welrator.models.History;

public class HistoryAdapter extends BaseAdapter {

    ArrayList<History> historyArrayList;
    TextView rideTypeTV, nmaeTV, fareDistanceTV, timeTV;
    String ridetype;
    Long time;
    DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    Button invoiveButton;
    /**
     * Context given at construction; it is used for the profile intent and the error toast, not
     * the parent's context.
     */
    Context context;

    public HistoryAdapter(Context context, ArrayList<History> historyArrayList) {
        this.context=context;
        this.historyArrayList = historyArrayList;
    }

    @Override
    public int getCount() {
        return historyArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return historyArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is fully overwritten, because every text and both listeners are set
        // again on each bind.
        final History history = historyArrayList.get(position);
        if (convertView == null)
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_layout, null);
        rideTypeTV = (TextView) convertView.findViewById(R.id.history_type_of_ride_tv);
        nmaeTV = (TextView) convertView.findViewById(R.id.nameTV);
        fareDistanceTV = (TextView) convertView.findViewById(R.id.farepriceTV);
        timeTV = (TextView) convertView.findViewById(R.id.timeTV);
        invoiveButton= (Button) convertView.findViewById(R.id.requestInvoice);
        history.setTime(history.getTime());
        // A new formatter is made for each row and fixed to the "IST" zone whatever the device
        // zone is; for example, time 0 shows "01/Jan/1970 05:30 AM".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MMM/yyyy hh:mm a");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("IST"));
        // getTime is taken as milliseconds since the epoch.
        Date timee=new Date(history.getTime());
        ridetype = history.getRide_type();

        nmaeTV.setText(history.getName());
        timeTV.setText(" "+simpleDateFormat.format(timee));
        // Only the type "Hosted Ride To", in any case, is labelled as earnings. For example, fare
        // 150 and distance 12 show "Earned : Rs.150 Distance: 12 km", while any other type shows
        // "Fare : Rs.150 Distance: 12 km".
        if (ridetype.equalsIgnoreCase("Hosted Ride To")) {
            rideTypeTV.setText(ridetype);
            fareDistanceTV.setText("Earned : Rs." + history.getFare() + " Distance: " + history.getDistance() + " km");
        } else {
            rideTypeTV.setText(ridetype);
            fareDistanceTV.setText("Fare : Rs." + history.getFare() + " Distance: " + history.getDistance() + " km");
        }

        nmaeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context, UsersProfileActivity.class);
                // NEW_TASK lets the activity start from a non-Activity context; CLEAR_TOP reuses
                // an existing instance of the profile screen in the task and drops the screens
                // above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The profile screen receives a "history" extra and the other party's id under
                // driver_id.
                intent.putExtra("history","history");
                intent.putExtra("driver_id",history.getUser_id2()+"");
                context.startActivity(intent);
            }
        });

        // Each tap sends a new invoice request; the answer is logged, a failure toasted. Timeout is 15 s
        // with 2 retries.
        invoiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String invoiceUrl= Constants.url+ "/user/invoice";
                StringRequest invoiceRequest =new StringRequest(Request.Method.POST, invoiceUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        DisplayMessages.showLog("Invoice Response",response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        DisplayMessages.showToast(context, "Trouble connecting to our servers. Please check your device network connection");
                    }
                }){
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String,String> params=new HashMap<String, String>();
                        params.put("car_details_id",history.getCar_details_id()+"");
                        params.put("user_id",history.getUser_id2()+"");
                        return params;
                    }
                };
                invoiceRequest.setRetryPolicy(new DefaultRetryPolicy(15000,2,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                AppController.getInstance().addToRequestQueue(invoiceRequest);
            }
        });
        return convertView;
    }

}
