/*
 * Robolectric tests of the ShareMyCar ride panel (carDetailsList), dropping a seated rider and
 * ending or terminating the ride. panelWithAsha seats the rider, opens the screen and its panel,
 * then builds the rider's row straight from the adapter. endDialog opens the end-ride dialog from
 * the options menu. Both store the screen in the activity field, which the assertions then read.
 * Backend effects are checked through DriverSupport.ride, DriverSupport.seatOf and
 * RiderSupport.lastPush.
 */
package co.beltefen.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import co.beltefen.R;
import co.beltefen.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static co.beltefen.activity.DriverSupport.dialog;
import static co.beltefen.activity.DriverSupport.rider;
import static co.beltefen.activity.DriverSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ride panel, dropping a passenger and ending the ride. */
@RunWith(RobolectricTestRunner.class)
public class ShareMyCarRideTest {
    /**
     * Set by panelWithAsha or endDialog; it stays null in a test until one of them runs.
     */
    ShareMyCar activity;

    @Before
    public void setUp() {
        DriverSupport.ravisRide();
    }

    /** Opens ShareMyCar with Asha on board and its ride panel; returns Asha's row. */
    private View panelWithAsha(boolean started) {
        DriverSupport.ashaSeated(started);
        activity = DriverSupport.open();
        activity.findViewById(R.id.car_details_button).performClick();
        ListView list = activity.carDetailsList;
        // The panel fills asynchronously; waiting for three rows means index 1 is taken as the
        // driver's row and index 2 as the rider's row.
        TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // A null convertView makes the adapter inflate a fresh row that is not attached to the
        // list, so its views can be clicked and read directly.
        return list.getAdapter().getView(2, null, list);
    }

    @Test
    public void theRidePanelShowsTheRideAndItsPeople() {
        View asha = panelWithAsha(false);
        assertEquals("Car :  ", activity.is_car.getText().toString());
        assertEquals("Maruti Swift", activity.carType.getText().toString());
        assertEquals("Rs. 10/K.M.", activity.fare.getText().toString());
        assertEquals("3", activity.numberOfSeat.getText().toString());
        // Either 9 or 10 minutes is accepted, because a minute boundary can pass between opening
        // the screen and reading the text.
        assertTrue(activity.start_in.getText().toString().matches("Ride will start after (9|10) min"));
        assertEquals("Asha - 30/Male ", ((TextView) asha.findViewById(R.id.driverNameTv)).getText().toString());
        // The drop control stays hidden while the ride has not started (the seat was created with
        // false).
        assertEquals(View.GONE, asha.findViewById(R.id.unBook).getVisibility());

        TestSupport.postJson("/review/submit", "{\"rating\":4,\"text\":\"On time\",\"reviewer_id\":" + DriverSupport.driver + ",\"user_id\":" + rider + "}");
        asha.findViewById(R.id.profileIV).performClick();
        ListView reviews = (ListView) dialog().findViewById(R.id.userReviewListview);
        TestSupport.idleUntil(() -> reviews.getAdapter() != null);
        assertEquals(1, reviews.getAdapter().getCount());

        asha.findViewById(R.id.user_iv).performClick();
        Intent dial = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The contact icon must start an ACTION_DIAL intent with the rider's number, not place a
        // call itself.
        assertEquals("tel:+919876543210", dial.getDataString());

        // The toggle button hides the panel and shows the bottom layout again.
        activity.findViewById(R.id.up_and_down_button).performClick();
        assertEquals(View.GONE, activity.carDetailsList.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.share_car_bottom_layout).getVisibility());
    }

    @Test
    public void aPassengerIsDroppedAndReviewed() {
        View asha = panelWithAsha(true);
        // With the ride started the drop control is shown, and it opens a confirmation dialog
        // before anything is sent.
        asha.findViewById(R.id.unBook).performClick();
        Dialog confirm = dialog();
        assertEquals("Drop Asha? The fare calculation will stop now.", text(confirm, R.id.text_txt));
        confirm.findViewById(R.id.yes).performClick();
        TestSupport.idleUntil(() -> dialog().findViewById(R.id.review_box) != null);
        // The fare toast appears alongside the review dialog, after the drop request has gone out.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Asha will pay approx Rs. "));
        // reviewIn also checks that the backend stored the review from the driver.
        ShareMyCarPushesTest.reviewIn(dialog(), 5, "Friendly");
        Map<String, String> drop = RiderSupport.lastPush("Asha");
        assertEquals("DROP_INITIATED_BY_DRIVER", drop.get("request_type"));

        // Asha's device accepts the drop; the driver is told.
        DriverSupport.deliver(RiderSupport.accept(drop, "Ravi"));
        assertNull(DriverSupport.seatOf(rider));
        Dialog accepted = dialog();
        assertEquals("Asha-30/Male", text(accepted, R.id.name_of_passenger));
        accepted.findViewById(R.id.OK_button).performClick();
        assertFalse(accepted.isShowing());
    }

    private Dialog endDialog() {
        activity = DriverSupport.open();
        // The end-ride action is only reachable from the options menu, so it is clicked through
        // the shadow activity.
        shadowOf(activity).clickMenuItem(R.id.end_ride_drop_menu);
        return dialog();
    }

    @Test
    public void theRideIsEnded() {
        DriverSupport.ashaSeated(false);
        Dialog end = endDialog();
        end.findViewById(R.id.yes_end_ride_layout).performClick();
        // Ending the ride finishes the screen and starts HomeActivity; the backend ride becomes
        // inactive and the rider gets END_RIDE.
        TestSupport.idleUntil(() -> activity.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(DriverSupport.ride().get("is_active").getAsBoolean());
        assertEquals("END_RIDE", RiderSupport.lastPush("Asha").get("request_type"));
        // activity_number is removed so the splash no longer routes to ShareMyCar, because
        // SplashActivityTest maps stored number 2 to that screen.
        assertFalse(activity.getSharedPreferences("ACTIVITY_DETAILS", 0).contains("activity_number"));
    }

    @Test
    public void terminatingTheRideNeedsAReason() {
        Dialog end = endDialog();
        CheckBox terminate = (CheckBox) end.findViewById(R.id.terminate_ride_checkbox);
        EditText reason = (EditText) end.findViewById(R.id.end_ride_et);
        // Ticking terminate fills in a default reason; clearing it and pressing Yes must show a
        // field error and send nothing.
        terminate.performClick();
        assertEquals("Will be terminated by driver.", reason.getText().toString());
        reason.setText("");
        end.findViewById(R.id.yes_end_ride_layout).performClick();
        assertEquals("Please enter reason", reason.getError().toString());
        // 300 ms of idling gives any stray request time to arrive, so the still-active ride and
        // the absence of a started screen show that nothing was sent.
        TestSupport.idleFor(300);
        assertTrue(DriverSupport.ride().get("is_active").getAsBoolean());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aRecycledDriversRowShowsAPassengersControls() {
        panelWithAsha(true);
        ListView list = activity.carDetailsList;
        // A driver's row is built first and then passed back as the convertView for the rider's
        // position, to test that recycling resets the row for each position.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(View.GONE, row.findViewById(R.id.unBook).getVisibility());
        list.getAdapter().getView(2, row, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.unBook).getVisibility());
        // The right compound drawable shown in the driver's row must be cleared once the row shows
        // a passenger.
        assertNull(((TextView) row.findViewById(R.id.driverNameTv)).getCompoundDrawables()[2]);
    }
}
