/*
 * Tests History's list of past rides as the backend reports them. Each test resets the backend,
 * writes the viewing user's id to userDetails, then opens the screen. The list fills after an
 * asynchronous reply, so rows are read only after waiting for the adapter count. The tests cover
 * one finished ride seen from both sides, an empty history and a failed request.
 */
package co.beltefen.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import co.beltefen.R;
import co.beltefen.TestSupport;
import co.beltefen.Utils.Constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** History (HistoryAdapter): past rides from the backend, the other party's profile, invoices. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Before
    public void setUp() {
        // A fresh backend for every test, so the one-row and empty-list checks count only the
        // rides this test creates.
        TestSupport.resetAll();
    }

    private static JsonObject json(String reply) {
        return JsonParser.parseString(reply).getAsJsonObject();
    }

    /** Sends a request between two users and has it accepted, as their devices would. */
    private static void askAndAccept(long from, long to, long rideId, String type) {
        // The JSON is built by hand: ids go in as numbers and the request type as a quoted string.
        // The new request's id is read from the create reply.
        long id = json(TestSupport.postJson("/request/create", "{\"from_user_id\":" + from + ",\"to_user_id\":" + to
                + ",\"ride_id\":" + rideId + ",\"request_type\":\"" + type + "\"}")).get("request_id").getAsLong();
        TestSupport.post("/request/accept?request_id=" + id);
    }

    private History history(long userId) {
        // History reads the user id from userDetails, so it must be written before the activity
        // starts. commit writes synchronously, unlike apply.
        RuntimeEnvironment.getApplication().getSharedPreferences(Constants.userDetails, 0).edit()
                .putLong("user_id", userId).commit();
        return Robolectric.setupActivity(History.class);
    }

    /** The one ride a screen lists, once the backend's answer is in. */
    private static View onlyRow(History screen) {
        ListView list = (ListView) screen.findViewById(R.id.listView);
        // getView with a null convertView builds a new row outside any layout, so the row can be
        // read without drawing the list.
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 1);
        return list.getAdapter().getView(0, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheRideForBothSidesWithProfileAndInvoice() {
        long driver = TestSupport.createUser("Dev", "dev@example.com", "gcm-dev");
        long rider = TestSupport.createUser("Riya", "riya@example.com", "gcm-riya");
        // A two-seat car ride from MG Road to Hebbal at 10 per km, which the steps below turn into
        // a finished ride.
        long rideId = json(TestSupport.postJson("/ride/create", "{\"driver_id\":" + driver + ",\"is_cab\":false,"
                + "\"from_lat\":12.97,\"from_lon\":77.59,\"from_address\":\"MG Road\",\"to_lat\":13.03,\"to_lon\":77.59,"
                + "\"to_address\":\"Hebbal\",\"current_lat\":13.03,\"current_lon\":77.59,\"current_address\":\"Hebbal\","
                + "\"car_model\":\"Swift\",\"car_maker\":\"Maruti\",\"car_number\":\"KA01\",\"rate_per_km\":10,"
                + "\"no_of_seats\":\"2\",\"start_time\":\"0\"}")).get("ride_id").getAsLong();
        TestSupport.postJson("/cotraveller/create", "{\"rider_id\":" + rider + ",\"from_lat\":12.97,\"from_lon\":77.59,"
                + "\"from_address\":\"MG Road\",\"to_lat\":13.03,\"to_lon\":77.59,\"to_address\":\"Hebbal\"}");
        // The driver's offer is accepted, then the rider's start request is accepted, and the ride
        // is ended with success=true. Both histories show a ride only after this whole sequence.
        askAndAccept(driver, rider, rideId, "PICKUP_BY_DRIVER");
        askAndAccept(rider, driver, rideId, "RIDE_INITIATE");
        TestSupport.post("/ride/end?ride_id=" + rideId + "&reason=done&success=true");

        History riderView = history(rider);
        View row = onlyRow(riderView);
        assertEquals("Dev", text(row, R.id.nameTV));
        // The figures fit the ride's rate: 6.67 km at 10 per km is 66.7, shown as Rs.67.
        assertEquals("Fare : Rs.67 Distance: 6.67 km", text(row, R.id.farepriceTV));
        assertEquals(View.GONE, riderView.findViewById(R.id.progress).getVisibility());
        assertEquals(View.GONE, riderView.findViewById(R.id.noHistory).getVisibility());

        row.findViewById(R.id.nameTV).performClick();
        // The profile screen is started from the application context, so the intent is read from
        // the application's shadow, not the activity's.
        Intent profile = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UsersProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("" + driver, profile.getStringExtra("driver_id"));

        row.findViewById(R.id.requestInvoice).performClick();
        // Requesting an invoice makes the backend send a message to the rider's address. The test
        // polls for it because the request is asynchronous.
        TestSupport.idleUntil(() -> TestSupport.backend().lastMessageTo("riya@example.com") != null);
        assertTrue(TestSupport.backend().lastMessageTo("riya@example.com").startsWith("Invoice for ride " + rideId));

        // The same ride seen by the driver names the rider, is labelled as hosted, and shows the
        // amount as earned.
        View driverRow = onlyRow(history(driver));
        assertEquals("Riya", text(driverRow, R.id.nameTV));
        assertEquals("Hosted Ride To", text(driverRow, R.id.history_type_of_ride_tv));
        assertEquals("Earned : Rs.67 Distance: 6.67 km", text(driverRow, R.id.farepriceTV));
    }

    @Test
    public void anEmptyHistorySaysSo() {
        History view = history(TestSupport.createUser("Asha", "asha@example.com", "gcm-asha"));
        // A user with no rides gets the noHistory view, and the spinner is hidden too.
        TestSupport.idleUntil(() -> view.findViewById(R.id.noHistory).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void aFailedRequestStopsTheSpinnerAndSaysSo() {
        long user = TestSupport.createUser("Asha", "asha@example.com", "gcm-asha");
        // Once offline, backend calls fail. The screen answers with a toast and must still hide
        // its spinner.
        TestSupport.offline();
        History view = history(user);
        TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(View.GONE, view.findViewById(R.id.progress).getVisibility());
    }
}
