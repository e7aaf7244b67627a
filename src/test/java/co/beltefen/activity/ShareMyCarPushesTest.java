/*
 * Robolectric tests of how the ShareMyCar screen answers pushes sent by a rider: pickup requests,
 * ride starts and drops, each delivered either while the screen is open through
 * DriverSupport.deliver or as the intent that opens it through DriverSupport.openFrom. Each test
 * creates backend state with RiderSupport.send, presses buttons on the dialog that
 * DriverSupport.dialog() returns, and waits with TestSupport.idleUntil. It then checks the rider's
 * last push, the seat JSON from DriverSupport.seatOf and the latest toast. setUp runs
 * DriverSupport.ravisRide before every test, and the driver, rider and ride ids come in as static
 * imports from DriverSupport. reviewIn and reviewsOf are package-visible so ShareMyCarRideTest can
 * reuse them.
 */
package co.beltefen.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;

import co.beltefen.R;
import co.beltefen.TestSupport;
import co.beltefen.Utils.Constants;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static co.beltefen.activity.DriverSupport.dialog;
import static co.beltefen.activity.DriverSupport.driver;
import static co.beltefen.activity.DriverSupport.rider;
import static co.beltefen.activity.DriverSupport.ride;
import static co.beltefen.activity.DriverSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The pushes the driver answers on ShareMyCar, in front (broadcast) or from a notification. */
@RunWith(RobolectricTestRunner.class)
public class ShareMyCarPushesTest {

    @Before
    public void setUp() {
        DriverSupport.ravisRide();
    }

    /**
     * Sends a push of the given type from the shared rider to the shared driver on the shared ride
     * and returns its payload map; tests reuse the payload's request_id to query the backend
     * directly.
     */
    private Map<String, String> fromAsha(String type) {
        return RiderSupport.send(type, rider, driver, ride, "Ravi");
    }

    @Test
    public void aPickupRequestIsAcceptedAndTheRidersReviewsShown() {
        // The review is stored before the screen opens, so the reviews list reached from the
        // request dialog's profile image must hold exactly one row.
        TestSupport.postJson("/review/submit", "{\"rating\":4,\"text\":\"On time\",\"reviewer_id\":" + driver + ",\"user_id\":" + rider + "}");
        ShareMyCar activity = DriverSupport.open();
        DriverSupport.deliver(fromAsha("PICKUP_BY_COTRAVELLER"));
        Dialog request = dialog();
        // The request dialog spaces the name as "name - age / gender", while the confirmation
        // dialogs in the other tests expect the same data with no spaces.
        assertEquals("Asha - 30 / Male", text(request, R.id.name_of_passenger));
        assertEquals("4 K.M.", text(request, R.id.co_traveller_km_credits));

        // The profile click shows a second dialog, so dialog() now returns the reviews dialog
        // while the request dialog is still held by reference.
        request.findViewById(R.id.profile_image).performClick();
        ListView reviews = (ListView) dialog().findViewById(R.id.reviewListView);
        TestSupport.idleUntil(() -> reviews.getAdapter() != null);
        assertEquals(1, reviews.getAdapter().getCount());

        request.findViewById(R.id.accept_button).performClick();
        // Both conditions are awaited together, because the panel becomes visible only after the
        // accept round trip has finished and the request dialog has closed.
        TestSupport.idleUntil(() -> !request.isShowing() && activity.carDetailsList.getVisibility() == View.VISIBLE);
        assertEquals("ACCEPTED_PICKUP_BY_COTRAVELLER", RiderSupport.lastPush("Asha").get("request_type"));
        // Accepting a pickup leaves is_initiated false; only an accepted RIDE_INITIATE sets it
        // true, as the two-dialog test shows.
        assertFalse(DriverSupport.seatOf(rider).get("is_initiated").getAsBoolean());
    }

    @Test
    public void aPickupRequestFromTheNotificationIsRejected() {
        Map<String, String> push = fromAsha("PICKUP_BY_COTRAVELLER");
        // The notification path: the push opens the screen instead of reaching an open one, and
        // the same request dialog must still appear.
        DriverSupport.openFrom(push);
        Dialog request = dialog();
        assertEquals(DriverSupport.MG_ROAD, text(request, R.id.from_of_passenger));
        request.findViewById(R.id.reject_button).performClick();
        TestSupport.idleUntil(() -> !request.isShowing());
        assertEquals("Rejected", ShadowToast.getTextOfLatestToast());
        // After the rejection, the backend refuses a second answer to the same request_id, which
        // proves the reject reached the server and not just the UI.
        assertTrue(TestSupport.post("/request/accept?request_id=" + push.get("request_id")).contains("already been answered"));
    }

    @Test
    public void aRequestAlreadyAnsweredIsSaidSo() {
        DriverSupport.open();
        Map<String, String> push = fromAsha("PICKUP_BY_COTRAVELLER");
        DriverSupport.deliver(push);
        Dialog request = dialog();
        // The request is answered through the backend first, so the dialog's accept meets an
        // already answered request and must show the constant toast instead of succeeding.
        TestSupport.post("/request/accept?request_id=" + push.get("request_id"));
        request.findViewById(R.id.accept_button).performClick();
        TestSupport.idleUntil(() -> !request.isShowing());
        assertEquals(Constants.ALREADY_ACCEPTED_SHARE_MY_CAR, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void twoRideStartsOpenTogetherAreEachAnsweredByTheirOwnDialog() {
        // The rider is seated with false, which leaves is_initiated false until a start is
        // accepted.
        DriverSupport.ashaSeated(false);
        long priya = TestSupport.createUser("Priya", "priya@example.com", "gcm-Priya");
        DriverSupport.lookForRide(priya);
        // The second rider gets an accepted pickup, so both riders hold seats and each can send
        // RIDE_INITIATE.
        RiderSupport.accept(RiderSupport.send("PICKUP_BY_COTRAVELLER", priya, driver, ride, "Ravi"), "Priya");
        // Asha's start opens the screen from its notification; Priya's reaches it in front.
        DriverSupport.openFrom(fromAsha("RIDE_INITIATE"));
        Dialog ashas = dialog();
        assertEquals(Constants.RIDE_INITIATE, text(ashas, R.id.dialog_title));
        DriverSupport.deliver(RiderSupport.send("RIDE_INITIATE", priya, driver, ride, "Ravi"));
        // The second dialog is shown over the first, and both are kept by reference so each can be
        // answered separately.
        Dialog priyas = dialog();

        // Accepting the first dialog must update only that rider's seat and leave the other dialog
        // open, which shows that each dialog is bound to its own push and not to the latest one.
        ashas.findViewById(R.id.accept_button).performClick();
        TestSupport.idleUntil(() -> !ashas.isShowing());
        assertTrue(priyas.isShowing());
        assertTrue(DriverSupport.seatOf(rider).get("is_initiated").getAsBoolean());
        assertFalse(DriverSupport.seatOf(priya).get("is_initiated").getAsBoolean());
        assertEquals("ACCEPTED_RIDE_INITIATE", RiderSupport.lastPush("Asha").get("request_type"));

        priyas.findViewById(R.id.accept_button).performClick();
        TestSupport.idleUntil(() -> !priyas.isShowing());
        assertTrue(DriverSupport.seatOf(priya).get("is_initiated").getAsBoolean());
        assertEquals("ACCEPTED_RIDE_INITIATE", RiderSupport.lastPush("Priya").get("request_type"));
    }

    @Test
    public void theRideStartIsRejectedInFront() {
        DriverSupport.ashaSeated(false);
        DriverSupport.open();
        Map<String, String> push = fromAsha("RIDE_INITIATE");
        DriverSupport.deliver(push);
        Dialog start = dialog();
        start.findViewById(R.id.reject_button).performClick();
        TestSupport.idleUntil(() -> !start.isShowing());
        // A rejected start leaves is_initiated false, and the backend then reports the request as
        // answered.
        assertFalse(DriverSupport.seatOf(rider).get("is_initiated").getAsBoolean());
        assertTrue(TestSupport.post("/request/accept?request_id=" + push.get("request_id")).contains("already been answered"));
    }

    @Test
    public void anAcceptedPickupOfferIsConfirmed() {
        DriverSupport.open();
        DriverSupport.deliver(RiderSupport.accept(RiderSupport.send("PICKUP_BY_DRIVER", driver, rider, ride, "Asha"), "Ravi"));
        Dialog confirmed = dialog();
        // The accepted-offer confirmation writes the name, age and gender with no spaces.
        assertEquals("Asha-30/Male", text(confirmed, R.id.name_of_passenger));
        confirmed.findViewById(R.id.OK_button).performClick();
        assertFalse(confirmed.isShowing());
    }

    @Test
    public void aDropIsAcceptedAndTheRiderReviewed() {
        // The rider is seated with true, so the seat counts as started before the drop arrives.
        DriverSupport.ashaSeated(true);
        DriverSupport.open();
        DriverSupport.deliver(fromAsha("DROP_INITIATED_BY_COTRAVELLER"));
        Dialog drop = dialog();
        assertTrue(text(drop, R.id.drop_message_for_driver).startsWith("Asha wants to drop and will pay approx Rs. "));
        drop.findViewById(R.id.ok_button_for_driver).performClick();
        // A new dialog replaces the drop dialog; waiting until it has a review_box ensures
        // reviewIn fills in the review form and not the drop message.
        TestSupport.idleUntil(() -> dialog() != drop && dialog().findViewById(R.id.review_box) != null);
        reviewIn(dialog(), 4, "Polite rider");
        // After the drop is accepted, the rider no longer has a seat on the ride.
        assertNull(DriverSupport.seatOf(rider));
        assertEquals("ACCEPTED_DROP_INITIATED_BY_COTRAVELLER", RiderSupport.lastPush("Asha").get("request_type"));
    }

    /** Rates and reviews the rider in the review box, and checks the backend has it. */
    static void reviewIn(Dialog box, int stars, String words) {
        ((RatingBar) box.findViewById(R.id.rating_bar)).setRating(stars);
        ((android.widget.EditText) box.findViewById(R.id.review_box)).setText(words);
        box.findViewById(R.id.submit_button).performClick();
        // Waits until the backend lists a review for the rider and then checks the first one, so
        // the rider must have no earlier reviews in the test.
        TestSupport.idleUntil(() -> reviewsOf(rider).size() > 0);
        JsonObject review = reviewsOf(rider).get(0).getAsJsonObject();
        assertEquals(words, review.get("text").getAsString());
        assertEquals(stars, review.get("rating").getAsInt());
        // The reviewer must be the shared driver, which ties the stored review to the driver's
        // session.
        assertEquals(driver, review.get("reviewer_id").getAsLong());
    }

    /**
     * Posts user_id and current_user_id as form fields to /user/id, with current_user_id set to
     * "0", and returns the "reviews" array from the JSON reply.
     */
    static JsonArray reviewsOf(long user) {
        return JsonParser.parseString(TestSupport.post("/user/id", "user_id", "" + user, "current_user_id", "0"))
                .getAsJsonObject().getAsJsonArray("reviews");
    }

    @Test
    public void aRiderWithoutReviewsIsSaidSo() {
        DriverSupport.open();
        DriverSupport.deliver(fromAsha("PICKUP_BY_COTRAVELLER"));
        // With no stored reviews, the reviews dialog closes itself and a toast says so instead of
        // showing an empty list.
        dialog().findViewById(R.id.profile_image).performClick();
        Dialog reviews = dialog();
        TestSupport.idleUntil(() -> !reviews.isShowing());
        assertEquals("No user reviews yet", ShadowToast.getTextOfLatestToast());
    }
}
