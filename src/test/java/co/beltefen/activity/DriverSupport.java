package co.beltefen.activity;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import co.beltefen.DeviceGeocoder;
import co.beltefen.Pushes;
import co.beltefen.TestSupport;
import co.beltefen.Utils.Constants;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The driver's side of the tests: Ravi signed in on this device with his car ride (MG Road to
 * Indiranagar, Rs. 10 a K.M., 3 seats, starting in 10 min) and the rider Asha asking for a ride
 * from MG Road. The other devices are played through the backend (RiderSupport).
 */
final class DriverSupport {
    static final String MG_ROAD = "MG Road, Bengaluru, India";
    static final String INDIRANAGAR = "Indiranagar, Bengaluru, India";
    static final double LAT = 12.9756, LNG = 77.6050;

    static long driver, rider, ride;

    private DriverSupport() {
    }

    /** A fresh backend, the device at MG Road and Ravi signed in on it, with his car. */
    static long signInRavi() {
        TestSupport.resetAll();
        ShareMyCar.SHARE_ACTIVITY_STATUS = false;
        ShareMyCar.linePoints.clear();
        Create_new_ride.is_cab = false;
        DeviceGeocoder.add(MG_ROAD, LAT, LNG);
        DeviceGeocoder.add(INDIRANAGAR, 12.9784, 77.6408);
        RiderSupport.locate(LAT, LNG);
        // Where the screens before ShareMyCar (Home, Create_new_ride) left the shared position.
        BaseActivity.lat = LAT;
        BaseActivity.lng = LNG;
        driver = RiderSupport.signIn("Ravi", "ravi@example.com");
        RiderSupport.context().getSharedPreferences(Constants.userDetails, Context.MODE_PRIVATE).edit()
                .putString("car_maker", "Maruti").putString("car_model", "Swift").putString("car_number", "KA01").commit();
        return driver;
    }

    /** signInRavi, his ride stored as Create_new_ride stores it, and Asha's open request. */
    static void ravisRide() {
        signInRavi();
        rider = TestSupport.createUser("Asha", "asha@example.com", "gcm-Asha");
        ride = RiderSupport.carRide(driver);
        RiderSupport.context().getSharedPreferences("ride", Context.MODE_PRIVATE).edit()
                .putString("rideId", "" + ride).putString("to_address", INDIRANAGAR).commit();
        lookForRide(rider);
    }

    /** The rider's device posts an open ride request from MG Road to Indiranagar. */
    static void lookForRide(long user) {
        TestSupport.postJson("/cotraveller/create", "{\"rider_id\":" + user + ",\"from_lat\":12.9756,\"from_lon\":77.6050,"
                + "\"from_address\":\"MG Road, Bengaluru, India\",\"to_lat\":12.9784,\"to_lon\":77.6408,"
                + "\"to_address\":\"Indiranagar, Bengaluru, India\"}");
    }

    /** Asha asks Ravi for a pickup and he takes her (accepted on the backend), optionally starting her ride. */
    static void ashaSeated(boolean started) {
        RiderSupport.accept(RiderSupport.send("PICKUP_BY_COTRAVELLER", rider, driver, ride, "Ravi"), "Asha");
        if (started) {
            RiderSupport.accept(RiderSupport.send("RIDE_INITIATE", rider, driver, ride, "Ravi"), "Asha");
        }
    }

    /** ShareMyCar in front, as Create_new_ride opens it. */
    static ShareMyCar open() {
        return Robolectric.buildActivity(ShareMyCar.class, new Intent().putExtra("title", "Share My Car")).setup().get();
    }

    /**
     * The driver away from ShareMyCar (it was the screen of the ride): the push notifies, and its
     * notification opens ShareMyCar.
     */
    static ShareMyCar openFrom(Map<String, String> push) {
        Context app = RiderSupport.context();
        app.getSharedPreferences("ACTIVITY_DETAILS", 0).edit().putInt("activity_number", 2).commit();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.cancelAll();
        Pushes.deliver(push);
        Intent opens = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        return Robolectric.buildActivity(ShareMyCar.class, opens).setup().get();
    }

    /** The next tick of the nearby loop, and its reply drawn. */
    static void poll(ShareMyCar activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        TestSupport.idleUntil(() -> !activity.getNearByCoTravellerData.isEmpty() || !activity.getPassengerInCar.isEmpty());
    }

    /** A push reaching ShareMyCar in front, as GCM delivers it. */
    static void deliver(Map<String, String> push) {
        Pushes.deliver(push);
    }

    /** The ride as the backend has it now. */
    static JsonObject ride() {
        return JsonParser.parseString(TestSupport.get("/ride/id?ride_id=" + ride)).getAsJsonObject();
    }

    static JsonObject seatOf(long user) {
        for (com.google.gson.JsonElement seat : ride().getAsJsonArray("car_details")) {
            if (seat.getAsJsonObject().get("user_id").getAsLong() == user) {
                return seat.getAsJsonObject();
            }
        }
        return null;
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
