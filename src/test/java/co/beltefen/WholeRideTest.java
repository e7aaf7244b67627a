package co.beltefen;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import co.beltefen.Utils.Constants;
import co.beltefen.activity.Create_new_ride;
import co.beltefen.activity.GetARide;
import co.beltefen.activity.HomeActivity;
import co.beltefen.activity.InitiateActivity;
import co.beltefen.activity.SearchARide;
import co.beltefen.activity.ShareMyCar;
import co.beltefen.activity.SplashActivity;

import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import welrator.models.CoTraveller;

import static android.os.Looper.getMainLooper;
import static co.beltefen.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A whole ride between the rider Asha and the driver Ravi through the backend stand-in, the app's
 * screens and the pushes the stand-in records, delivered as GCM would. The app plays one user at a
 * time: their keys, their screen by the splash's route, only the pushes sent to their GCM id.
 */
@RunWith(RobolectricTestRunner.class)
public class WholeRideTest {
    private static final double MG_LAT = 12.9756, MG_LNG = 77.6050, IN_LAT = 12.9784, IN_LNG = 77.6408;

    private final Application app = RuntimeEnvironment.getApplication();
    /** Each user's activity_number, as the app left it when the other user took over. */
    private final Map<String, Integer> screenOf = new HashMap<>();
    private String playing;
    private ActivityController<? extends Activity> front;

    @After
    public void tearDown() {
        GetARide.MAIN_ACTIVITY_STATUS = false;
        ShareMyCar.SHARE_ACTIVITY_STATUS = false;
        InitiateActivity.INITIATE_ACTIVITY_STATUS = false;
    }

    @Test
    public void aRideFromTheRequestToItsEnd() {
        TestSupport.resetAll();
        DeviceGeocoder.add("MG Road, Bengaluru, India", MG_LAT, MG_LNG);
        DeviceGeocoder.add("Indiranagar, Bengaluru, India", IN_LAT, IN_LNG);
        locate(MG_LAT, MG_LNG);
        // On Wi-Fi (the host's default network has no type name, which CheckConnection reads).
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        JsonObject asha = user("Asha", "");
        JsonObject ravi = user("Ravi", ",\"car_maker\":\"Maruti\",\"car_model\":\"Swift\",\"car_number\":\"KA01\","
                + "\"driver_licence\":\"KA0120110012345\",\"licence_pic_url\":\"" + Constants.url + "/pic/l.png\"");
        // Paid by code: the PayUMoney stand-in answers unpaid.
        TestSupport.post("/user/recharge", "user_id", id(asha), "amount", "250.0");

        // The rider posts her request: Home, Get a ride, the destination, Get ride.
        play(asha, HomeActivity.class).findViewById(R.id.btnGetRide).performClick();
        SearchARide search = next(SearchARide.class);
        pickDestination(search);
        search.findViewById(R.id.getRideBTN).performClick();
        next(GetARide.class);

        // The driver shares his car, sees her on his map and offers her a pickup.
        play(ravi, HomeActivity.class).findViewById(R.id.btnShareCar).performClick();
        Create_new_ride create = next(Create_new_ride.class);
        pickDestination(create);
        ((Spinner) create.findViewById(R.id.fare)).setSelection(5);
        create.findViewById(R.id.done).performClick();
        ShareMyCar car = next(ShareMyCar.class);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(15));
        idleUntil(() -> markerOf(car, "Asha") != null);
        ((MapFragment) car.getFragmentManager().findFragmentById(R.id.carMapFragment)).getMap().performMarkerClick(markerOf(car, "Asha"));
        answer(R.id.send_request_button);

        // The rider accepts the offer and starts her ride.
        GetARide offer = play(asha, GetARide.class);
        assertEquals("Ravi-30/Male", ((TextView) offer.findViewById(R.id.get_ride_driver_name)).getText().toString());
        offer.findViewById(R.id.get_ride_accept).performClick();
        InitiateActivity seat = next(InitiateActivity.class);
        idleUntil(() -> seat.findViewById(R.id.initiate_btn).isEnabled());
        seat.findViewById(R.id.initiate_btn).performClick();
        tap(R.id.ok_btn);
        idleUntil(() -> "Ride Initiate Request Sent.".equals(ShadowToast.getTextOfLatestToast()));

        // The driver is told she took his offer, and accepts her start.
        play(ravi, ShareMyCar.class);
        answer(R.id.accept_button);

        // Her ride starts; at Indiranagar (her position reported) she asks to be dropped.
        InitiateActivity riding = play(asha, InitiateActivity.class);
        assertEquals("Ravi-30/Male", text(tap(R.id.close_alert), R.id.d_name));
        locate(IN_LAT, IN_LNG);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(Constants.TIME_INTERVAL));
        TestSupport.idleFor(300);
        shadowOf(riding).clickMenuItem(R.id.action_cancel_ride);
        idleUntil(() -> "Drop Request Sent".equals(ShadowToast.getTextOfLatestToast()));

        // The driver accepts the drop and reviews her.
        play(ravi, ShareMyCar.class);
        tap(R.id.ok_button_for_driver);
        review(R.id.rating_bar, 4, R.id.review_box, "Polite rider", R.id.submit_button);
        idleUntil(() -> reviewsOf(asha).size() == 1);

        // The rider pays her bill (Rs. 5 a K.M. over her route) from the wallet and reviews him.
        play(asha, InitiateActivity.class);
        Matcher bill = Pattern.compile(" Ride bill of Rs\\. ([0-9.]+) for ([0-9.]+) KM\\.").matcher(text(tap(R.id.done_btn), R.id.description_txt));
        assertTrue(bill.matches());
        double amount = Double.parseDouble(bill.group(1)), km = Double.parseDouble(bill.group(2));
        assertEquals(3.89, km, 0.001);
        assertEquals(km * 5, amount, 0.01);
        review(R.id.rating_innovation_bar, 5, R.id.reviewET, "Smooth ride", R.id.submit_review);
        next(HomeActivity.class);
        assertEquals(250 - amount, wallet(asha), 0.001);
        assertEquals(amount, wallet(ravi), 0.001);

        // The driver ends the ride.
        shadowOf(play(ravi, ShareMyCar.class)).clickMenuItem(R.id.end_ride_drop_menu);
        ((EditText) dialogWith(R.id.end_ride_et).findViewById(R.id.end_ride_et)).setText("Reached Indiranagar");
        tap(R.id.yes_end_ride_layout);
        next(HomeActivity.class);

        JsonObject ride = json(TestSupport.get("/ride/id?ride_id=" + app.getSharedPreferences("ride", 0).getString("rideId", "")));
        assertFalse(ride.get("is_active").getAsBoolean());
        assertEquals("Smooth ride", reviewsOf(ravi).get(0).getAsJsonObject().get("text").getAsString());
        assertEquals(4, reviewsOf(asha).get(0).getAsJsonObject().get("rating").getAsInt());
        assertFalse(app.getSharedPreferences("ACTIVITY_DETAILS", 0).contains("activity_number"));
    }

    /** The app plays this user: their keys as sign-in stores them, their screen by the splash's route, their pushes. */
    private <T extends Activity> T play(JsonObject user, Class<T> screen) {
        SharedPreferences screens = app.getSharedPreferences("ACTIVITY_DETAILS", 0);
        if (playing != null) {
            screenOf.put(playing, screens.getInt("activity_number", 0));
            front.pause().stop().destroy();
        }
        playing = user.get("name").getAsString();
        SharedPreferences.Editor keys = app.getSharedPreferences(Constants.userDetails, 0).edit().clear()
                .putLong("user_id", user.get("user_id").getAsLong()).putBoolean("is_logged_in", true);
        for (String key : new String[]{"name", "email", "car_maker", "car_model", "car_number"}) {
            keys.putString(key, user.has(key) ? user.get(key).getAsString() : null);
        }
        keys.commit();
        app.getSharedPreferences(Constants.gcmPreferences, 0).edit().putString("gcmid", "gcm-" + playing).commit();
        int number = screenOf.getOrDefault(playing, 0);
        (number == 0 ? screens.edit().clear() : screens.edit().putInt("activity_number", number)).commit();

        front = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2100));
        T shown = next(screen);
        for (Map<String, String> push : TestSupport.pushesTo("gcm-" + playing)) {
            Pushes.deliver(push);
        }
        return shown;
    }

    /** The screen the one in front starts; the one left is stopped, and destroyed if it finished. */
    private <T extends Activity> T next(Class<T> screen) {
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        front.pause().stop();
        if (front.get().isFinishing()) {
            front.destroy();
        }
        front = Robolectric.buildActivity(screen, intent).setup();
        return screen.cast(front.get());
    }

    /** A user created on the backend as the profile screen creates one. */
    private static JsonObject user(String name, String more) {
        return json(TestSupport.postJson("/user/create", "{\"email\":\"" + name + "@example.com\",\"name\":\""
                + name + "\",\"gender\":\"Male\",\"age\":30,\"gcm_id\":\"gcm-" + name + "\"" + more + "}"));
    }

    private static String id(JsonObject user) {
        return user.get("user_id").getAsString();
    }

    private static double wallet(JsonObject user) {
        return json(TestSupport.post("/user/wallet", "user_id", id(user))).get("wallet").getAsDouble();
    }

    private static JsonArray reviewsOf(JsonObject user) {
        return json(TestSupport.post("/user/id", "user_id", id(user), "current_user_id", "0")).getAsJsonArray("reviews");
    }

    private static JsonObject json(String reply) {
        return JsonParser.parseString(reply).getAsJsonObject();
    }

    /** The device's GPS (its providers on) reports this position. */
    private void locate(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        gps.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        gps.simulateLocation(fix);
        shadowOf(getMainLooper()).idle();
    }

    /** The user types a part of the destination and picks the first suggestion. */
    private static void pickDestination(Activity screen) {
        AutoCompleteTextView to = (AutoCompleteTextView) screen.findViewById(R.id.autoCompletePlacesTextView);
        to.setText("indira");
        idleUntil(() -> to.getAdapter().getCount() > 0);
        ListView suggestions = new ListView(screen);
        suggestions.setAdapter(to.getAdapter());
        to.getOnItemClickListener().onItemClick(suggestions, null, 0, 0);
    }

    /** The marker ShareMyCar drew for this rider's request (the screen keeps them package-private). */
    private static Marker markerOf(ShareMyCar car, String name) {
        Map<Marker, CoTraveller> riders = ReflectionHelpers.getField(car, "getNearByCoTravellerData");
        return riders.keySet().stream().filter(marker -> name.equals(riders.get(marker).getName())).findFirst().orElse(null);
    }

    private static Dialog dialogWith(int id) {
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the view of the dialog in front; returns that dialog. */
    private static Dialog tap(int id) {
        Dialog dialog = dialogWith(id);
        dialog.findViewById(id).performClick();
        return dialog;
    }

    /** Taps the view of the dialog in front and waits until the reply closes that dialog. */
    private static void answer(int id) {
        Dialog dialog = tap(id);
        idleUntil(() -> !dialog.isShowing());
    }

    private static void review(int bar, int stars, int box, String words, int submit) {
        ((RatingBar) dialogWith(submit).findViewById(bar)).setRating(stars);
        ((EditText) dialogWith(submit).findViewById(box)).setText(words);
        tap(submit);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
