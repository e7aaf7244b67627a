/*
 * Fills the car details screen from a JSON reply that Gson parses into a Ride: fare, destination,
 * seats, start time, vehicle label and a new adapter for the car details list.
 */
package co.beltefen.activity;

import android.util.Log;

import co.beltefen.Utils.DisplayMessages;
import co.beltefen.adapter.CarDetailsAdapter;

import com.android.volley.Response.Listener;
import com.google.gson.Gson;

import welrator.models.Ride;

class ShareMyCarCarDetailsResponseListener implements Listener<String> {
    final ShareMyCar this$0;

    ShareMyCarCarDetailsResponseListener(ShareMyCar this$0) {
        this.this$0 = this$0;
    }

    public void onResponse(String response) {
        DisplayMessages.showLog("Car Details response", response);
        Ride ride = new Gson().fromJson(response, Ride.class);
        this.this$0.fare.setText("Rs. " + ride.getRate_per_km().toString() + "/K.M.");
        this.this$0.destination.setText(ride.getTo_address());
        this.this$0.numberOfSeat.setText(ride.getNo_of_seats().toString());
        // Time to start is divided by 60000, so it is read as milliseconds; integer division
        // truncates toward zero.
        Log.e("Starting time", (ride.getTime_to_start().longValue() / 60000) + "");
        // A negative value shows the wait in minutes, e.g. -300000 gives "Ride will start after 5
        // min"; zero or more shows Moving.
        if (ride.getTime_to_start() < 0) {
            this.this$0.start_in.setText("Ride will start after " + (-(ride.getTime_to_start().longValue() / 60000)) + " min");
        } else {
            this.this$0.start_in.setText("Moving");
        }
        if (ride.getIs_cab()) {
            this.this$0.is_car.setText("Cab :  ");
            this.this$0.carType.setText(" " + ride.getCar_type());
        } else {
            this.this$0.is_car.setText("Car :  ");
            this.this$0.carType.setText(ride.getCar_maker() + " " + ride.getCar_model());
        }
        // The activity registers itself as the adapter's update listener before the list receives
        // the adapter.
        this.this$0.adapter = new CarDetailsAdapter(false, ride.getCar_details());
        this.this$0.adapter.setUpdateCarDetailsListener(this.this$0);
        this.this$0.carDetailsList.setAdapter(this.this$0.adapter);
    }
}
