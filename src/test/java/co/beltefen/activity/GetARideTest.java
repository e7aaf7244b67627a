/*
 * Tests the GetARide screen, where a rider waiting on the backend gets a driver's pickup offer and
 * answers it. Each test starts from RiderSupport.waitingRider, and RiderSupport.leave runs after
 * it. Offers are built with RiderSupport.send and reach the screen in one of two ways: as the
 * launch intent of the notification they raised, or through RiderSupport.deliver while the screen
 * is already in front. The tests then check the drawn offer, what accepting or rejecting records
 * on the backend and in shared preferences, and that InitiateActivity opens once the ride is
 * agreed.
 */
package co.beltefen.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import co.beltefen.R;
import co.beltefen.TestSupport;
import co.beltefen.Utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The waiting rider gets a driver's offer, accepts or rejects it, and the ride screen opens. */
@RunWith(RobolectricTestRunner.class)
public class GetARideTest {
    /**
     * Filled in setUp from waitingRider's array. Used to address requests and to check the ids the
     * screen stores.
     */
    long rider, driver, ride;

    @After
    public void tearDown() {
        RiderSupport.leave();
    }

    @Before
    public void setUp() {
        // The array is read by position: index 0 is the rider, 1 the driver and 2 the ride. A
        // change of order in waitingRider would swap these without any error.
        long[] ids = RiderSupport.waitingRider();
        rider = ids[0];
        driver = ids[1];
        ride = ids[2];
    }

    /**
     * The cast throws ClassCastException if the id names a view that is not a TextView.
     */
    private String text(GetARide activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void anOfferFromTheNotificationIsAcceptedAndTheRideOpens() {
        // The driver offers the rider a pickup. The last argument names who receives the push, the
        // same name lastPush looks up.
        Map<String, String> offer = RiderSupport.send("PICKUP_BY_DRIVER", driver, rider, ride, "Asha");
        // The screen is opened with the intent the push's notification carries, as a tap on it
        // would open the screen.
        Intent launch = RiderSupport.notified(offer, 1);
        GetARide activity = Robolectric.buildActivity(GetARide.class, launch).setup().get();
        // On start the screen records itself as activity number 1 in ACTIVITY_DETAILS.
        assertEquals(1, activity.getSharedPreferences("ACTIVITY_DETAILS", 0).getInt("activity_number", 0));
        assertEquals("Ravi-30/Male", text(activity, R.id.get_ride_driver_name));
        assertEquals("Rs. 10 per K.M.", text(activity, R.id.get_ride_fare));
        assertEquals("3 seats", text(activity, R.id.get_ride_seats));
        assertEquals("Maruti Swift", text(activity, R.id.get_ride_car));
        // Only the prefix is checked, because the minutes left depend on the clock when the screen
        // draws.
        assertTrue(text(activity, R.id.get_ride_start).startsWith("Starts in "));
        ListView occupants = (ListView) activity.findViewById(R.id.get_ride_occupants);
        // The occupants adapter is set only after a backend reply, so the test waits before
        // counting; one person is in the car at this point.
        TestSupport.idleUntil(() -> occupants.getAdapter() != null);
        assertEquals(1, occupants.getAdapter().getCount());

        activity.findViewById(R.id.get_ride_accept).performClick();
        TestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(InitiateActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Accepting stores the ride and driver ids as strings in LOCATION_DETAILS, where
        // InitiateActivity expects to find them.
        SharedPreferences location = activity.getSharedPreferences(Constants.LOCATION_DETAILS, 0);
        assertEquals("" + ride, location.getString("ride_id", null));
        assertEquals("" + driver, location.getString("driver_id", null));
        assertEquals("ACCEPTED_PICKUP_BY_DRIVER", RiderSupport.lastPush("Ravi").get("request_type"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void whileWaitingAnOfferArrivesItsOccupantsReviewsShowAndItIsRejected() {
        // One review of the driver is stored first, so the reviews dialog opened below has exactly
        // one entry to wait for.
        TestSupport.postJson("/review/submit", "{\"rating\":4,\"text\":\"Safe driver\",\"reviewer_id\":" + rider
                + ",\"user_id\":" + driver + "}");
        // Built without an intent, the screen starts in waiting mode and shows the trip from the
        // rider's open request.
        ActivityController<GetARide> controller = Robolectric.buildActivity(GetARide.class).setup();
        GetARide activity = controller.get();
        assertEquals("MG Road, Bengaluru, India\nto Indiranagar, Bengaluru, India", text(activity, R.id.get_ride_trip));
        // The flag is true while the screen is resumed and turns false after pause, as checked at
        // the end.
        assertTrue(GetARide.MAIN_ACTIVITY_STATUS);

        Map<String, String> offer = RiderSupport.send("PICKUP_BY_DRIVER", driver, rider, ride, "Asha");
        RiderSupport.deliver(offer);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.get_ride_offer).getVisibility());
        ListView occupants = (ListView) activity.findViewById(R.id.get_ride_occupants);
        TestSupport.idleUntil(() -> occupants.getAdapter() != null);
        // A ListView creates its child rows only during layout; without measure and layout,
        // getChildAt(0) would return null.
        occupants.measure(0, 0);
        occupants.layout(0, 0, 480, 800);
        occupants.getChildAt(0).findViewById(R.id.initiate_userpic).performClick();
        Dialog reviews = ShadowDialog.getLatestDialog();
        ListView list = (ListView) reviews.findViewById(R.id.user_reviews);
        TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        activity.findViewById(R.id.get_ride_reject).performClick();
        TestSupport.idleUntil(() -> activity.findViewById(R.id.get_ride_waiting).getVisibility() == View.VISIBLE);
        // A second answer to the same request is refused with "already been answered", which shows
        // that the reject reached the backend.
        assertTrue(TestSupport.post("/request/accept?request_id=" + offer.get("request_id")).contains("already been answered"));
        controller.pause();
        assertFalse(GetARide.MAIN_ACTIVITY_STATUS);
    }

    @Test
    public void anOfferAnsweredMeanwhileGoesBackToWaiting() {
        Map<String, String> offer = RiderSupport.send("PICKUP_BY_DRIVER", driver, rider, ride, "Asha");
        GetARide activity = Robolectric.buildActivity(GetARide.class).setup().get();
        RiderSupport.deliver(offer);
        // The offer is answered on the backend after it reached the screen, so the screen's later
        // accept finds it already closed.
        TestSupport.post("/request/reject?request_id=" + offer.get("request_id"));
        activity.findViewById(R.id.get_ride_accept).performClick();
        TestSupport.idleUntil(() -> activity.findViewById(R.id.get_ride_waiting).getVisibility() == View.VISIBLE);
        // That accept shows the ALREADY_ACCEPTED_SHARE_MY_CAR toast, returns to waiting and starts
        // no activity.
        assertEquals(Constants.ALREADY_ACCEPTED_SHARE_MY_CAR, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void theDriverAcceptingTheRidersRequestOpensTheRide() {
        GetARide activity = Robolectric.buildActivity(GetARide.class).setup().get();
        // Here the rider asks the driver, so the push that reaches the screen is the driver's
        // acceptance, not an offer.
        Map<String, String> request = RiderSupport.send("PICKUP_BY_COTRAVELLER", rider, driver, ride, "Ravi");
        RiderSupport.deliver(RiderSupport.accept(request, "Asha"));
        // No wait is needed: delivering the acceptance starts InitiateActivity before deliver
        // returns.
        assertEquals(InitiateActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("" + driver, activity.getSharedPreferences(Constants.LOCATION_DETAILS, 0).getString("driver_id", null));
    }
}
