/*
 * Tests InitiateActivity, the rider's screen for an agreed ride. setUp starts from a waiting rider
 * whose pickup offer the rider accepted. It places the device at MG Road and writes the ride,
 * driver and addresses into LOCATION_DETAILS. started() also has the driver accept a RIDE_INITIATE
 * and sets isInitiated. open builds the screen and advances the main looper by
 * Constants.TIME_INTERVAL so one timed tick runs. Tests cover car details, start and drop requests
 * with each reply, cancelling, the bill and review, the driver ending the ride, timers after
 * destroy, a recreated screen and the route list.
 */
package co.beltefen.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import co.beltefen.DeviceGeocoder;
import co.beltefen.R;
import co.beltefen.TestSupport;
import co.beltefen.Utils.Constants;
import co.beltefen.controller.AppController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rider on a ride: the car, starting, cancelling, the drop, the bill, the review, the driver's end. */
@RunWith(RobolectricTestRunner.class)
public class InitiateActivityTest {
    long rider, driver, ride;

    @After
    public void tearDown() {
        RiderSupport.leave();
    }

    @Before
    public void setUp() {
        long[] ids = RiderSupport.waitingRider();
        rider = ids[0];
        driver = ids[1];
        ride = ids[2];
        // The rider accepts the driver's offer; the last argument names who receives the
        // acceptance push.
        RiderSupport.accept(RiderSupport.send("PICKUP_BY_DRIVER", driver, rider, ride, "Asha"), "Ravi");
        DeviceGeocoder.add("MG Road, Bengaluru, India", 12.9756, 77.6050);
        RiderSupport.locate(12.9756, 77.6050);
        // These are the keys the screen reads on start: the ride, the driver, and both ends of the
        // trip.
        RiderSupport.context().getSharedPreferences(Constants.LOCATION_DETAILS, 0).edit().putString("ride_id", "" + ride)
                .putString("driver_id", "" + driver).putString("from_location", "MG Road, Bengaluru, India")
                .putString("to_address", "Indiranagar, Bengaluru, India").commit();
    }

    /** The seat as started: the driver accepted the rider's RIDE_INITIATE. */
    private void started() {
        RiderSupport.accept(RiderSupport.send("RIDE_INITIATE", rider, driver, ride, "Ravi"), "Asha");
        // The flag is set as the screen sets it after its start is accepted, so a screen opened
        // afterwards begins in the started state.
        RiderSupport.context().getSharedPreferences(Constants.LOCATION_DETAILS, 0).edit().putBoolean("isInitiated", true).commit();
    }

    private InitiateActivity open(Intent launch) {
        InitiateActivity activity = Robolectric.buildActivity(InitiateActivity.class, launch).setup().get();
        // Advancing by TIME_INTERVAL runs one tick of the screen's repeating timer before the test
        // goes on.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(Constants.TIME_INTERVAL));
        return activity;
    }

    private Dialog latestDialogWith(int id) {
        // Dialogs appear after asynchronous replies, and an older dialog can still be the latest
        // for a while. Waiting for the wanted view makes sure the right one is returned.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Start ride, then OK in the confirmation. */
    private void askToStart(InitiateActivity activity) {
        // Toasts are reset so the count wait below sees only the toast this click produces.
        ShadowToast.reset();
        activity.findViewById(R.id.initiate_btn).performClick();
        latestDialogWith(R.id.ok_btn).findViewById(R.id.ok_btn).performClick();
        TestSupport.idleUntil(() -> ShadowToast.shownToastCount() > 0);
        TestSupport.idleFor(100);
    }

    @Test
    public void theCarShowsTheRideStartsAndItsRouteIsDrawn() {
        InitiateActivity activity = open(null);
        // The screen records itself as activity number 3 in ACTIVITY_DETAILS.
        assertEquals(3, activity.getSharedPreferences("ACTIVITY_DETAILS", 0).getInt("activity_number", 0));
        TestSupport.idleUntil(() -> activity.findViewById(R.id.initiate_btn).isEnabled());

        View carDetails = activity.findViewById(R.id.view_car_details_btn);
        assertTrue(carDetails.isShown());
        carDetails.performClick();
        ListView list = (ListView) activity.findViewById(R.id.car_details_list);
        TestSupport.idleUntil(() -> list.getAdapter() != null);
        // Two rows: the driver first, then the rider who has the seat.
        assertEquals(2, list.getAdapter().getCount());
        View driverRow = list.getAdapter().getView(0, null, list);
        assertEquals("Ravi", ((TextView) driverRow.findViewById(R.id.initiate_name)).getText().toString());
        driverRow.findViewById(R.id.user_phone).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        // Tapping the phone icon opens the dialer with a tel: URI and does not place a call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+919876543210", dial.getDataString());

        askToStart(activity);
        assertEquals("Ride Initiate Request Sent.", ShadowToast.getTextOfLatestToast());
        // The start request reaches the driver as a RIDE_INITIATE push. Its acceptance is then
        // delivered back to the screen.
        Map<String, String> initiate = RiderSupport.lastPush("Ravi");
        assertEquals("RIDE_INITIATE", initiate.get("request_type"));
        RiderSupport.deliver(RiderSupport.accept(initiate, "Asha"));
        Dialog trip = latestDialogWith(R.id.close_alert);
        // The alert spans the screen, so its words are not cut to the driver's picture.
        assertEquals(activity.getWindow().getDecorView().getWidth(), trip.getWindow().getDecorView().getWidth());
        assertEquals("Ravi-30/Male", ((TextView) trip.findViewById(R.id.d_name)).getText().toString());
        trip.findViewById(R.id.close_alert).performClick();
        // Closing the alert hides the start controls, stores isInitiated, and leaves one point in
        // the route list.
        assertEquals(View.GONE, activity.findViewById(R.id.initiate_layout).getVisibility());
        assertTrue(activity.getSharedPreferences(Constants.LOCATION_DETAILS, 0).getBoolean("isInitiated", false));
        assertEquals(1, InitiateActivity.latLngArrayList.size());
    }

    @Test
    public void eachReplyToTheStartRequest() {
        InitiateActivity activity = open(null);
        TestSupport.idleUntil(() -> activity.findViewById(R.id.initiate_btn).isEnabled());
        askToStart(activity);
        assertEquals("Ride Initiate Request Sent.", ShadowToast.getTextOfLatestToast());
        // The same button gives three different replies: sent, still pending, and, once the driver
        // has accepted, already started.
        askToStart(activity);
        assertEquals("This request is already waiting for an answer", ShadowToast.getTextOfLatestToast());
        RiderSupport.accept(RiderSupport.lastPush("Ravi"), "Asha");
        askToStart(activity);
        assertEquals("Your ride has already started", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelBeforeTheStartFreesTheSeat() {
        InitiateActivity activity = open(null);
        // Cancelling before the start leaves the ride. Home opens, the rider's user_id disappears
        // from the ride, and activity_number is removed.
        shadowOf(activity).clickMenuItem(R.id.action_cancel_ride);
        TestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(TestSupport.get("/ride/id?ride_id=" + ride).contains("\"user_id\":" + rider));
        assertFalse(activity.getSharedPreferences("ACTIVITY_DETAILS", 0).contains("activity_number"));
    }

    @Test
    public void eachReplyToTheDropRequest() {
        started();
        InitiateActivity activity = open(null);
        assertTrue(activity.findViewById(R.id.view_car_details_btn).isShown());
        // After the start, the same menu item asks for a drop instead, sent to the driver as
        // DROP_INITIATED_BY_COTRAVELLER.
        shadowOf(activity).clickMenuItem(R.id.action_cancel_ride);
        TestSupport.idleUntil(() -> "Drop Request Sent".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> drop = RiderSupport.lastPush("Ravi");
        assertEquals("DROP_INITIATED_BY_COTRAVELLER", drop.get("request_type"));

        shadowOf(activity).clickMenuItem(R.id.action_cancel_ride);
        // Expected texts must match exactly, including the space at the end.
        TestSupport.idleUntil(() -> "This request is already waiting for an answer ".equals(ShadowToast.getTextOfLatestToast()));

        RiderSupport.accept(drop, "Asha");
        // Once the drop is accepted, the item reports that the ride is over and returns to Home.
        shadowOf(activity).clickMenuItem(R.id.action_cancel_ride);
        TestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("This ride is already over ", ShadowToast.getTextOfLatestToast());
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theRidersDropIsPaidAndTheDriverReviewed() {
        started();
        TestSupport.post("/user/recharge", "user_id", "" + rider, "amount", "100.0");
        // The driver's nearby query with the ride id is made directly, from the Indiranagar
        // coordinates, before the drop is asked for.
        TestSupport.get("/cotraveller/nearby?lat=12.9784&lon=77.6408&ride_id=" + ride);
        InitiateActivity activity = open(null);
        Map<String, String> accepted = RiderSupport.accept(RiderSupport.send("DROP_INITIATED_BY_COTRAVELLER", rider, driver, ride, "Ravi"), "Asha");
        RiderSupport.deliver(accepted);
        Dialog bill = latestDialogWith(R.id.done_btn);
        // The bill text is built from the amount and distance fields of the accepted push.
        assertEquals(" Ride bill of Rs. " + accepted.get("amount") + " for " + accepted.get("distance") + " KM.",
                ((TextView) bill.findViewById(R.id.description_txt)).getText().toString());
        bill.findViewById(R.id.done_btn).performClick();

        Dialog review = latestDialogWith(R.id.submit_review);
        // The wallet must hold 100 minus the charged amount, matched as a double's text. For
        // example, an amount of 30.5 leaves "\"wallet\":69.5".
        double left = 100 - Double.parseDouble(accepted.get("amount"));
        assertTrue(TestSupport.post("/user/wallet", "user_id", "" + rider).contains("\"wallet\":" + left));
        ((RatingBar) review.findViewById(R.id.rating_innovation_bar)).setRating(4);
        ((TextView) review.findViewById(R.id.reviewET)).setText("Smooth ride");
        review.findViewById(R.id.submit_review).performClick();
        TestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The driver's profile, fetched as the rider sees it, must contain the submitted review
        // text. Leaving the ride also clears ride_id.
        assertTrue(TestSupport.post("/user/id", "user_id", "" + driver, "current_user_id", "" + rider).contains("Smooth ride"));
        assertFalse(activity.getSharedPreferences(Constants.LOCATION_DETAILS, 0).contains("ride_id"));
    }

    @Test
    public void theDriversDropFromTheNotificationIsPaid() {
        started();
        TestSupport.post("/user/recharge", "user_id", "" + rider, "amount", "100.0");
        TestSupport.get("/cotraveller/nearby?lat=12.9784&lon=77.6408&ride_id=" + ride);
        Map<String, String> drop = RiderSupport.send("DROP_INITIATED_BY_DRIVER", driver, rider, ride, "Asha");
        // The driver's drop arrives through its notification. The screen opens straight into the
        // bill, and Done there pays it.
        InitiateActivity activity = open(RiderSupport.notified(drop, 3));
        latestDialogWith(R.id.done_btn).findViewById(R.id.done_btn).performClick();
        latestDialogWith(R.id.submit_review);
        // Paying answers the driver with ACCEPTED_DROP_INITIATED_BY_DRIVER.
        assertEquals("ACCEPTED_DROP_INITIATED_BY_DRIVER", RiderSupport.lastPush("Ravi").get("request_type"));
        assertTrue(TestSupport.post("/user/wallet", "user_id", "" + rider).contains("\"wallet\":" + (100 - Double.parseDouble(drop.get("amount")))));
    }

    @Test
    public void theDriverEndingTheRideLeadsToTheirProfile() {
        // success=false ends the ride with a reason; the "+" in the query decodes to a space,
        // giving "Car trouble".
        TestSupport.post("/ride/end?ride_id=" + ride + "&reason=Car+trouble&success=false");
        Map<String, String> end = RiderSupport.lastPush("Asha");
        InitiateActivity activity = open(RiderSupport.notified(end, 3));
        Dialog dialog = latestDialogWith(R.id.ride_cancel_name);
        assertEquals("Car trouble", ((TextView) dialog.findViewById(R.id.cancel_reason_msg_text)).getText().toString());
        ((Button) dialog.findViewById(R.id.done_btn)).performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(UsersProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("" + driver, profile.getStringExtra("driver_id"));
        // The flags must be exactly clear-top together with new-task, with no other flag set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, profile.getFlags());
    }

    @Test
    public void aClosedScreenNoLongerReportsItsPosition() {
        ActivityController<InitiateActivity> screen = Robolectric.buildActivity(InitiateActivity.class).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(Constants.TIME_INTERVAL));
        screen.pause().stop().destroy();
        // The 300 ms settle lets requests already under way finish. The listener is added only
        // afterwards, so they are not counted.
        TestSupport.idleFor(300);
        List<String> sent = new ArrayList<>();
        AppController.getInstance().getRequestQueue().addRequestFinishedListener(request -> sent.add(request.getUrl()));
        // Two more timer intervals pass with no request finishing, so the destroyed screen's timer
        // no longer reports.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2 * Constants.TIME_INTERVAL));
        TestSupport.idleFor(300);
        assertEquals(new ArrayList<String>(), sent);
    }

    @Test
    public void aRecreatedScreenAnswersAPushOnce() {
        ActivityController<InitiateActivity> screen = Robolectric.buildActivity(InitiateActivity.class).setup();
        // recreate leaves an old and a new instance. Only one alert may answer the push, as the
        // count of close_alert dialogs shows.
        screen.recreate();
        RiderSupport.deliver(RiderSupport.accept(RiderSupport.send("RIDE_INITIATE", rider, driver, ride, "Ravi"), "Asha"));
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.close_alert) != null).count());
    }

    @Test
    public void theRouteGoesOnPastAGapInTheFixes() {
        started();
        // The position an earlier screen knew, as the route line's first tick reads it.
        BaseActivity.lat = 12.9756;
        BaseActivity.lng = 77.6050;
        open(null);
        assertEquals(1, InitiateActivity.latLngArrayList.size());
        // Two moves, each followed by a POLY_LINE_TIME tick, add one point in total: the list ends
        // with 2 entries.
        RiderSupport.locate(12.9810, 77.6050);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(Constants.POLY_LINE_TIME));
        RiderSupport.locate(12.9825, 77.6050);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(Constants.POLY_LINE_TIME));
        assertEquals(2, InitiateActivity.latLngArrayList.size());
    }
}
