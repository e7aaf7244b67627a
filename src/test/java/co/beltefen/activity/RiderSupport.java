package co.beltefen.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;

import co.beltefen.Pushes;
import co.beltefen.TestSupport;
import co.beltefen.Utils.Constants;
import co.beltefen.fragments.SearchRideFrom;
import co.beltefen.fragments.SearchRideTo;

import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** The rider's side of the tests: a signed-in rider on this device, its position, and the statics the screens share. */
final class RiderSupport {

    private RiderSupport() {
    }

    /** Creates the user on the backend and signs them in on this device; returns the user_id. */
    static long signIn(String name, String email) {
        SearchRideFrom.address = null;
        SearchRideTo.toAddress = null;
        InitiateActivity.fromAddress = "";
        InitiateActivity.toAddress = "";
        long id = TestSupport.createUser(name, email, "gcm-" + name);
        context().getSharedPreferences(Constants.userDetails, Context.MODE_PRIVATE).edit()
                .putLong("user_id", id).putBoolean("is_logged_in", true).commit();
        return id;
    }

    /** For @After: the screens left in front by a test are not in front for the next one. */
    static void leave() {
        GetARide.MAIN_ACTIVITY_STATUS = false;
        InitiateActivity.INITIATE_ACTIVITY_STATUS = false;
    }

    /** The device's GPS reports this position. */
    static void locate(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(location);
    }

    /**
     * A fresh backend with the rider Asha signed in on this device, waiting on her open ride
     * request, and the driver Ravi's car ride; returns {rider, driver, ride}.
     */
    static long[] waitingRider() {
        TestSupport.resetAll();
        long rider = signIn("Asha", "asha@example.com");
        long driver = TestSupport.createUser("Ravi", "ravi@example.com", "gcm-Ravi");
        long ride = carRide(driver);
        rideRequest(rider);
        return new long[]{rider, driver, ride};
    }

    /** The driver's device creates a car ride from MG Road to Indiranagar; returns its ride_id. */
    static long carRide(long driver) {
        return id(TestSupport.postJson("/ride/create", "{\"driver_id\":" + driver + ",\"is_cab\":false,"
                + "\"car_maker\":\"Maruti\",\"car_model\":\"Swift\",\"car_number\":\"KA01\",\"rate_per_km\":10,"
                + "\"no_of_seats\":\"3\",\"start_time\":\"600000\",\"from_lat\":12.9756,\"from_lon\":77.6050,"
                + "\"from_address\":\"MG Road, Bengaluru, India\",\"to_lat\":12.9784,\"to_lon\":77.6408,"
                + "\"to_address\":\"Indiranagar, Bengaluru, India\",\"current_lat\":12.9756,\"current_lon\":77.6050}"), "ride_id");
    }

    /** The rider's open ride request, as SearchARide posts it; returns its co_traveller id. */
    static long rideRequest(long rider) {
        String reply = TestSupport.postJson("/cotraveller/create", "{\"rider_id\":" + rider + ",\"from_lat\":12.9756,"
                + "\"from_lon\":77.6050,\"from_address\":\"MG Road, Bengaluru, India\",\"to_lat\":12.9784,"
                + "\"to_lon\":77.6408,\"to_address\":\"Indiranagar, Bengaluru, India\"}");
        long id = JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("data").get("co_traveller").getAsLong();
        context().getSharedPreferences("coTraveller", Context.MODE_PRIVATE).edit().putString("ctId", "" + id)
                .putString("fromAddress", "MG Road, Bengaluru, India").putString("toAddress", "Indiranagar, Bengaluru, India").commit();
        return id;
    }

    /** A request from one device to another (request/create); returns the push the receiver got. */
    static Map<String, String> send(String type, long from, long to, long ride, String toName) {
        String reply = TestSupport.postJson("/request/create", "{\"from_user_id\":" + from + ",\"to_user_id\":" + to
                + ",\"ride_id\":" + ride + ",\"request_type\":\"" + type + "\",\"from_address\":\"MG Road, Bengaluru, India\","
                + "\"to_address\":\"Indiranagar, Bengaluru, India\"}");
        if (!reply.contains("success")) {
            throw new AssertionError(reply);
        }
        return lastPush(toName);
    }

    /** The other device accepts a request; returns the push that came back to this user. */
    static Map<String, String> accept(Map<String, String> push, String backTo) {
        TestSupport.post("/request/accept?request_id=" + push.get("request_id"));
        return lastPush(backTo);
    }

    static Map<String, String> lastPush(String name) {
        List<Map<String, String>> pushes = TestSupport.pushesTo("gcm-" + name);
        return pushes.get(pushes.size() - 1);
    }

    /** The push reaches the device as GCM delivers it, with the screen it is for in front. */
    static void deliver(Map<String, String> push) {
        Pushes.deliver(push);
        TestSupport.idleFor(50);
    }

    /**
     * The push reaches the device while the screen of that activity number is not in front; the
     * intent of the notification it shows, which a tap opens.
     */
    static Intent notified(Map<String, String> push, int activityNumber) {
        context().getSharedPreferences("ACTIVITY_DETAILS", 0).edit().putInt("activity_number", activityNumber).commit();
        Pushes.deliver(push);
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        return shadowOf(shown.get(shown.size() - 1).contentIntent).getSavedIntent();
    }

    private static long id(String json, String key) {
        return JsonParser.parseString(json).getAsJsonObject().get(key).getAsLong();
    }

    static int colorOf(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
