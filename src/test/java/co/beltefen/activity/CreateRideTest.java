/*
 * Robolectric tests create a ride through Create_new_ride, either directly as a car ride or via
 * CabDetails as a cab ride, and expect ShareMyCar to open. createRide holds the shared steps: it
 * waits for the map, searches "indira" and picks the first suggestion, sets fare, seats and start
 * time on the spinners, taps done and returns the next intent. theRide reads the ride id the
 * screen left in the "ride" preferences and fetches that ride from the backend, so it only works
 * after createRide. A driver is signed in through DriverSupport before each test.
 */
package co.beltefen.activity;

import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import co.beltefen.R;
import co.beltefen.TestSupport;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The driver creates a car ride or a cab ride, and ShareMyCar opens. */
@RunWith(RobolectricTestRunner.class)
public class CreateRideTest {

    @Before
    public void setUp() {
        DriverSupport.signInRavi();
    }

    /** Create_new_ride as Home or CabDetails opens it: the start is where the car is; the driver picks the destination, fare, seats and start. */
    private Intent createRide(Intent intent) {
        Create_new_ride activity = Robolectric.buildActivity(Create_new_ride.class, intent).setup().get();
        // The place search is used only once the map fragment and its map exist, so the test waits
        // for both.
        TestSupport.idleUntil(() -> activity.fragmentB != null && activity.fragmentB.googleMap != null);
        AutoCompleteTextView to = (AutoCompleteTextView) activity.findViewById(R.id.autoCompletePlacesTextView);
        to.setText("indira");
        // Suggestions arrive after the text is set, so the test waits until the adapter holds at
        // least one.
        TestSupport.idleUntil(() -> to.getAdapter().getCount() > 0);
        // The click listener needs an AdapterView; a throwaway ListView over the same adapter lets
        // position 0 select the first suggestion, with a null view and id 0.
        ListView suggestions = new ListView(activity);
        suggestions.setAdapter(to.getAdapter());
        to.getOnItemClickListener().onItemClick(suggestions, null, 0, 0);
        ((Spinner) activity.findViewById(R.id.fare)).setSelection(5);
        ((Spinner) activity.findViewById(R.id.seats)).setSelection(2);
        ((Spinner) activity.findViewById(R.id.time_select)).setSelection(1);
        // The spinner indexes chosen just above show up in aCarRideIsCreated: index 5 gives
        // rate_per_km 5, index 2 gives 3 seats, and index 1 gives a negative start time.
        activity.findViewById(R.id.done).performClick();
        TestSupport.idleUntil(activity::isFinishing);
        // getNextStartedActivity consumes the intent, so each created ride yields exactly one
        // ShareMyCar intent to check.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareMyCar.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private JsonObject theRide() {
        // Mode 0 is MODE_PRIVATE; with no saved ride the id is null and the request asks for
        // ride_id=null.
        String id = RiderSupport.context().getSharedPreferences("ride", 0).getString("rideId", null);
        return JsonParser.parseString(TestSupport.get("/ride/id?ride_id=" + id)).getAsJsonObject();
    }

    @Test
    public void aCarRideIsCreated() {
        Intent next = createRide(new Intent().putExtra("is_cab", false));
        assertEquals("Share My Car", next.getStringExtra("title"));
        JsonObject ride = theRide();
        assertEquals(DriverSupport.driver, ride.get("driver_id").getAsLong());
        assertFalse(ride.get("is_cab").getAsBoolean());
        assertEquals("Maruti", ride.get("car_maker").getAsString());
        // The start address is MG_ROAD, the car's location as signed in, while the destination
        // comes from the picked suggestion.
        assertEquals(DriverSupport.MG_ROAD, ride.get("from_address").getAsString());
        assertEquals(DriverSupport.INDIRANAGAR, ride.get("to_address").getAsString());
        assertEquals(5, ride.get("rate_per_km").getAsInt());
        assertEquals(3, ride.get("no_of_seats").getAsInt());
        // -14 * 60_000 is -840000 ms, so the start time chosen by time_select index 1 lies more
        // than fourteen minutes below zero.
        assertTrue(ride.get("time_to_start").getAsLong() < -14 * 60_000);
        // The destination is also kept locally in the "ride" preferences besides the backend ride.
        assertEquals(DriverSupport.INDIRANAGAR,
                RiderSupport.context().getSharedPreferences("ride", 0).getString("to_address", null));
    }

    @Test
    public void aCabRideIsCreatedFromTheCabDetails() {
        // is_cab true makes CabDetails build the cab flow whose intent is then passed to
        // createRide.
        CabDetails cab = Robolectric.buildActivity(CabDetails.class, new Intent().putExtra("is_cab", true)).setup().get();
        cab.findViewById(R.id.createRide).performClick();
        // With empty cab type and number the button only shows this toast and starts nothing.
        assertEquals("Please enter the cab type and number", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(cab).getNextStartedActivity());
        ((EditText) cab.findViewById(R.id.cab_type)).setText("Sedan");
        ((EditText) cab.findViewById(R.id.cab_num)).setText("KA05 1234");
        cab.findViewById(R.id.createRide).performClick();
        // This intent from CabDetails, carrying the cab type and number, is the one
        // Create_new_ride is built with below.
        Intent create = shadowOf(cab).getNextStartedActivity();
        assertEquals(Create_new_ride.class.getName(), create.getComponent().getClassName());

        Intent next = createRide(create);
        // The same ShareMyCar screen gets a cab title when the ride is a cab ride.
        assertEquals("Share My Cab", next.getStringExtra("title"));
        JsonObject ride = theRide();
        assertTrue(ride.get("is_cab").getAsBoolean());
        assertEquals("Sedan", ride.get("car_type").getAsString());
        assertEquals("KA05 1234", ride.get("car_number").getAsString());
    }
}
