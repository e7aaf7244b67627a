/*
 * Robolectric tests of the ShareMyCar map. After DriverSupport.poll, nearby riders are held in
 * getNearByCoTravellerData and seated passengers in getPassengerInCar, each keyed by its map
 * Marker. A marker click opens a detail dialog, and a pickup offer can be sent from that dialog.
 * setUp leaves the shared rider looking for a ride and seats a second rider, created here, through
 * an accepted PICKUP_BY_DRIVER offer, so the map has one marker of each kind. The route tests move
 * the main looper's clock with later and read the static ShareMyCar.linePoints, so trail points
 * are shared by every screen instance in a test.
 */
package co.beltefen.activity;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import co.beltefen.R;
import co.beltefen.TestSupport;

import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import welrator.models.CoTraveller;

import static co.beltefen.activity.DriverSupport.dialog;
import static co.beltefen.activity.DriverSupport.driver;
import static co.beltefen.activity.DriverSupport.rider;
import static co.beltefen.activity.DriverSupport.ride;
import static co.beltefen.activity.DriverSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The driver's map of nearby riders and passengers, the pickup offer and the route trail. */
@RunWith(RobolectricTestRunner.class)
public class ShareMyCarTest {
    /**
     * Id of the second rider created in setUp; that rider is already seated in the driver's car.
     */
    long priya;

    @Before
    public void setUp() {
        DriverSupport.ravisRide();
        priya = TestSupport.createUser("Priya", "priya@example.com", "gcm-Priya");
        DriverSupport.lookForRide(priya);
        RiderSupport.accept(RiderSupport.send("PICKUP_BY_DRIVER", driver, priya, ride, "Priya"), "Ravi");
    }

    /**
     * Linear search of the nearby map by rider name; it throws AssertionError rather than
     * returning null, so a missing marker fails with the name in the message.
     */
    private Marker markerOf(ShareMyCar activity, String name) {
        for (Map.Entry<Marker, CoTraveller> entry : activity.getNearByCoTravellerData.entrySet()) {
            if (entry.getValue().getName().equals(name)) {
                return entry.getKey();
            }
        }
        throw new AssertionError("No marker of " + name);
    }

    @Test
    public void ridersAndPassengersNearbyAreShownAndInspected() {
        ShareMyCar activity = DriverSupport.open();
        DriverSupport.poll(activity);
        // Only the first value of each map is read, which relies on setUp leaving exactly one
        // nearby rider and one passenger.
        assertEquals("Asha", activity.getNearByCoTravellerData.values().iterator().next().getName());
        assertEquals("Priya", activity.getPassengerInCar.values().iterator().next().getUser_name());
        // The poll also reports the car's position, which the backend ride record then holds as
        // current_lat.
        assertEquals(12.9756, DriverSupport.ride().get("current_lat").getAsDouble(), 1e-9);

        activity.googleMap.performMarkerClick(markerOf(activity, "Asha"));
        Dialog rider = dialog();
        assertEquals("Asha-30/Male", text(rider, R.id.name_dialog_layout));
        assertEquals("4 K.M.", text(rider, R.id.co_traveller_km_credits));
        // The offer button is visible for a rider who is not in the car and hidden for a seated
        // passenger.
        assertEquals(View.VISIBLE, rider.findViewById(R.id.send_request_button).getVisibility());

        activity.googleMap.performMarkerClick(activity.getPassengerInCar.keySet().iterator().next());
        Dialog passenger = dialog();
        assertEquals("Priya", text(passenger, R.id.name_dialog_layout));
        assertEquals(DriverSupport.MG_ROAD, text(passenger, R.id.from_of_passenger));
        assertEquals(View.GONE, passenger.findViewById(R.id.send_request_button).getVisibility());
    }

    @Test
    public void aPickupOfferReachesTheRider() {
        ShareMyCar activity = DriverSupport.open();
        DriverSupport.poll(activity);
        activity.googleMap.performMarkerClick(markerOf(activity, "Asha"));
        Dialog offer = dialog();
        offer.findViewById(R.id.send_request_button).performClick();
        TestSupport.idleUntil(() -> !offer.isShowing());
        // The rider's last push must carry the driver as sender and the shared ride id, both as
        // strings.
        Map<String, String> push = RiderSupport.lastPush("Asha");
        assertEquals("PICKUP_BY_DRIVER", push.get("request_type"));
        assertEquals("" + driver, push.get("from_user_id"));
        assertEquals("" + ride, push.get("ride_id"));
    }

    @Test
    public void aRefusedOfferShowsTheReason() {
        ShareMyCar activity = DriverSupport.open();
        DriverSupport.poll(activity);
        activity.googleMap.performMarkerClick(markerOf(activity, "Asha"));
        dialog().findViewById(R.id.send_request_button).performClick();
        // The first offer is sent and its dialog closes; a second offer to the same rider is
        // refused while the first awaits an answer.
        TestSupport.idleUntil(() -> !dialog().isShowing());
        activity.googleMap.performMarkerClick(markerOf(activity, "Asha"));
        dialog().findViewById(R.id.send_request_button).performClick();
        // The expected toast text is matched exactly, including its trailing space.
        TestSupport.idleUntil(() -> "This request is already waiting for an answer ".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog().isShowing());
    }

    @Test
    public void theRouteIsTrailedAsTheCarMoves() {
        ShareMyCar activity = DriverSupport.open();
        // The trail starts at the car and grows by moves of 100 to 300 m, redrawn every 10 s.
        later(5);
        // After the first 5 s the trail holds a single point, the car's starting position.
        assertEquals(1, ShareMyCar.linePoints.size());
        // Through the city at about 50 km/h: the GPS has the car some 70 m on every 5 s.
        for (int fix = 1; fix <= 12; fix++) {
            // Each step adds 0.00063 degrees of latitude, about 70 m since a degree of latitude is
            // about 111 km; 12 steps of 5 s cover 60 s and about 840 m.
            RiderSupport.locate(DriverSupport.LAT + fix * 0.00063, DriverSupport.LNG);
            later(5);
        }
        int points = ShareMyCar.linePoints.size();
        // At one redraw every 10 s and a minimum move of 100 m, the 60 s drive should add at least
        // four points to the starting one.
        assertTrue(points >= 5);
        // A jump of 0.01 degrees, about 1.1 km, is larger than the 300 m limit, so no point is
        // added, but the camera must still follow the car to the new latitude.
        RiderSupport.locate(BaseActivity.lat + 0.01, DriverSupport.LNG);
        later(10);
        assertEquals(points, ShareMyCar.linePoints.size());
        assertEquals(BaseActivity.lat, activity.googleMap.getCameraPosition().target.latitude, 1e-9);
    }

    private static void later(int seconds) {
        // Advances the main looper's clock, so postDelayed timers due within the given seconds
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void anOfferThatCantBeSentIsSaidSo() {
        ShareMyCar activity = DriverSupport.open();
        DriverSupport.poll(activity);
        activity.googleMap.performMarkerClick(markerOf(activity, "Asha"));
        Dialog offer = dialog();
        // The network is down; the next test's backend() starts it again.
        TestSupport.offline();
        offer.findViewById(R.id.send_request_button).performClick();
        TestSupport.idleUntil(() -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(offer.isShowing());
    }

    @Test
    public void aClosedScreenNeitherTrailsTheRouteNorAnswersPushes() {
        // A screen is built, allowed to record its start point, and then destroyed.
        ActivityController<ShareMyCar> closed = Robolectric.buildActivity(ShareMyCar.class).setup();
        later(5);
        closed.pause().stop().destroy();
        int points = ShareMyCar.linePoints.size();
        // 0.0015 degrees is about 167 m, inside the 100 to 300 m range, so an unchanged count
        // after 15 s shows that the destroyed screen's timer no longer adds points.
        BaseActivity.lat += 0.0015;
        later(15);
        assertEquals(points, ShareMyCar.linePoints.size());

        DriverSupport.open();
        int dialogs = ShadowDialog.getShownDialogs().size();
        DriverSupport.deliver(RiderSupport.send("PICKUP_BY_COTRAVELLER", rider, driver, ride, "Ravi"));
        // Exactly one new dialog per push shows that the destroyed screen no longer answers pushes
        // alongside the open one.
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
    }
}
