/*
 * Exercises the rider's trip search screen against the test backend and a device geocoder. setUp
 * loads the geocoder with two Bengaluru places and puts a GPS fix at MG Road. open builds the
 * screen and waits for the destination fragment's map, and pickDestination drives the
 * autocomplete. Tests then tap the maps or getRideBTN and check saved preferences, toasts, dialogs
 * and whether GetARide starts. Statics such as SearchRideFrom.address carry state between screens,
 * and RiderSupport.signIn clears them in setUp.
 */
package co.beltefen.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import co.beltefen.DeviceGeocoder;
import co.beltefen.R;
import co.beltefen.TestSupport;
import co.beltefen.Utils.Constants;
import co.beltefen.fragments.SearchRideFrom;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rider chooses from/to, posts the ride request and waits on GetARide. */
@RunWith(RobolectricTestRunner.class)
public class SearchARideTest {
    /**
     * These must match the strings added to DeviceGeocoder, because the tests compare saved
     * addresses to them.
     */
    static final String MG_ROAD = "MG Road, Bengaluru, India";
    static final String INDIRANAGAR = "Indiranagar, Bengaluru, India";
    /**
     * The signed-in rider's user_id. It is used in request bodies and compared with the saved
     * riderId.
     */
    long rider;

    @Before
    public void setUp() {
        TestSupport.resetAll();
        rider = RiderSupport.signIn("Asha", "asha@example.com");
        // Only these addresses are known to the geocoder. The point 10.0, 70.0 used later is not,
        // which produces the "Please Select valid city" toasts.
        DeviceGeocoder.add(MG_ROAD, 12.9756, 77.6050);
        DeviceGeocoder.add(INDIRANAGAR, 12.9784, 77.6408);
        // A GPS fix at MG Road's coordinates, which is why from_location reads MG_ROAD once the
        // screen opens.
        RiderSupport.locate(12.9756, 77.6050);
    }

    private SearchARide open() {
        SearchARide activity = Robolectric.buildActivity(SearchARide.class).setup().get();
        // The destination map is ready only after setup has finished, so waiting here keeps tests
        // from touching a null googleMap.
        TestSupport.idleUntil(() -> activity.fragmentB != null && activity.fragmentB.googleMap != null);
        return activity;
    }

    /** The rider types a part of the destination and taps the first suggestion. */
    private void pickDestination(SearchARide activity, String typed) {
        AutoCompleteTextView to = (AutoCompleteTextView) activity.findViewById(R.id.autoCompletePlacesTextView);
        to.setText(typed);
        // Suggestions fill in after typing, so this waits until the adapter has a row.
        TestSupport.idleUntil(() -> to.getAdapter().getCount() > 0);
        // A spare ListView holds the adapter, so the listener can be called at position 0 as if
        // the first suggestion had been tapped.
        ListView suggestions = new ListView(activity);
        suggestions.setAdapter(to.getAdapter());
        to.getOnItemClickListener().onItemClick(suggestions, null, 0, 0);
    }

    @Test
    public void theTripIsPostedAndGetARideOpens() {
        SearchARide activity = open();
        SharedPreferences location = activity.getSharedPreferences(Constants.LOCATION_DETAILS, 0);
        assertEquals(MG_ROAD, location.getString("from_location", null));
        // The pager is on page 1, the destination tab, once the start comes from GPS.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());

        pickDestination(activity, "indira");
        assertEquals(INDIRANAGAR, location.getString("to_address", null));
        // With both ends set, find_button turns primary. nothingFoundByTheGeocoder checks the
        // rider_button_off colour for the other case.
        assertEquals(activity.getResources().getColor(R.color.primary), RiderSupport.colorOf(activity.findViewById(R.id.find_button)));

        activity.findViewById(R.id.getRideBTN).performClick();
        TestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GetARide.class.getName(), next.getComponent().getClassName());
        SharedPreferences trip = activity.getSharedPreferences("coTraveller", Context.MODE_PRIVATE);
        assertEquals(MG_ROAD, trip.getString("fromAddress", null));
        // Coordinates are saved as strings, so 12.9784 comes back as "12.9784".
        assertEquals("12.9784", trip.getString("toLat", null));
        assertEquals(String.valueOf(rider), trip.getString("riderId", null));
        // The backend refuses a second open request for this rider, which proves the screen's own
        // request was stored.
        assertTrue(TestSupport.postJson("/cotraveller/create", "{\"rider_id\":" + rider
                + ",\"from_lat\":1,\"from_lon\":1,\"to_lat\":2,\"to_lon\":2}").contains("already have an open ride request"));
    }

    @Test
    public void tapsOnTheMapChooseTheStartAndTheDestination() {
        SearchARide activity = open();
        SearchRideFrom from = (SearchRideFrom) activity.getSupportFragmentManager().getFragments().get(0);
        // Tapping the start map at Indiranagar's coordinates sets the start address, its text
        // field and from_lat.
        from.googleMap.performMapClick(new LatLng(12.9784, 77.6408));
        assertEquals(INDIRANAGAR, SearchRideFrom.address);
        assertEquals(INDIRANAGAR, ((TextView) activity.findViewById(R.id.searchRideFromAutoComplete)).getText().toString());
        assertEquals("12.9784", activity.getSharedPreferences(Constants.LOCATION_DETAILS, 0).getString("from_lat", null));

        activity.fragmentB.googleMap.performMapClick(new LatLng(12.9756, 77.6050));
        // The destination field shows the address parts joined by commas with no spaces.
        assertEquals("MG Road,Bengaluru,India", ((TextView) activity.findViewById(R.id.autoCompletePlacesTextView)).getText().toString());
        activity.findViewById(R.id.getRideBTN).performClick();
        TestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // toLat comes from the tap at MG Road, 12.9756.
        assertEquals("12.9756", activity.getSharedPreferences("coTraveller", Context.MODE_PRIVATE).getString("toLat", null));
    }

    @Test
    public void nothingFoundByTheGeocoder() {
        SearchARide activity = open();
        SearchRideFrom from = (SearchRideFrom) activity.getSupportFragmentManager().getFragments().get(0);
        from.googleMap.performMapClick(new LatLng(10.0, 70.0));
        assertEquals("Please Select valid city", ShadowToast.getTextOfLatestToast());
        // Clearing the toasts makes sure the next assertion sees the destination map's own toast.
        ShadowToast.reset();

        activity.fragmentB.googleMap.performMapClick(new LatLng(10.0, 70.0));
        assertEquals("Please Select valid city", ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getResources().getColor(R.color.rider_button_off), RiderSupport.colorOf(activity.findViewById(R.id.find_button)));

        // No destination that the geocoder knows: the request is not sent.
        activity.findViewById(R.id.getRideBTN).performClick();
        // With no known destination, a toast appears and no request is posted.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("One of you selected point is not valid"));
        // Idling gives any posting work time to run before checking that nothing was started.
        TestSupport.idleFor(200);
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void aRefusedRequestShowsItsReason() {
        // An open request already exists for this rider, so the screen's post is refused.
        TestSupport.postJson("/cotraveller/create", "{\"rider_id\":" + rider
                + ",\"from_lat\":1,\"from_lon\":1,\"from_address\":\"a\",\"to_lat\":2,\"to_lon\":2,\"to_address\":\"b\"}");
        SearchARide activity = open();
        pickDestination(activity, "indira");
        activity.findViewById(R.id.getRideBTN).performClick();
        // Also checking for postARideText skips any earlier dialog that lacks that view.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.postARideText) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("You already have an open ride request. Wait for a driver's offer.",
                ((TextView) dialog.findViewById(R.id.postARideText)).getText().toString());
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void aTapWithNoAddressOrALeaveKeepsTheChosenStart() {
        // The controller is kept so the test can drive the lifecycle later.
        var screen = Robolectric.buildActivity(SearchARide.class).setup();
        SearchARide activity = screen.get();
        TestSupport.idleUntil(() -> activity.fragmentB != null && activity.fragmentB.googleMap != null);
        SearchRideFrom from = (SearchRideFrom) activity.getSupportFragmentManager().getFragments().get(0);
        from.googleMap.performMapClick(new LatLng(12.9784, 77.6408));
        // A tap where the geocoder finds nothing leaves the earlier start, Indiranagar, in place.
        from.googleMap.performMapClick(new LatLng(10.0, 70.0));
        assertEquals(INDIRANAGAR, SearchRideFrom.address);
        assertEquals("12.9784", activity.getSharedPreferences(Constants.LOCATION_DETAILS, 0).getString("from_lat", null));

        // The rider leaves the screen on the start tab and comes back.
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        pager.setCurrentItem(0);
        // A full leave-and-return pass through pause, stop, restart, start and resume.
        screen.pause().stop().restart().start().resume();
        TestSupport.idleFor(100);
        assertEquals(INDIRANAGAR, SearchRideFrom.address);
        assertEquals(INDIRANAGAR, activity.getSharedPreferences(Constants.LOCATION_DETAILS, 0).getString("from_location", null));
        // The pager stays on the start tab instead of moving to the destination.
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void aFarDestinationStaysInViewAndATwoLineAddressReadsWhole() {
        DeviceGeocoder.add("Mysuru, Karnataka, India", 12.2958, 76.6394);
        DeviceGeocoder.add("Koramangala, Bengaluru", 12.9352, 77.6245);
        SearchARide activity = open();
        pickDestination(activity, "mysuru");
        // Some 140 km from MG Road: both markers fit only further out than zoom 12.
        assertTrue(activity.fragmentB.googleMap.getCameraPosition().zoom < 12);

        // Koramangala is added with a two-part address, and the field must show both parts.
        activity.fragmentB.googleMap.performMapClick(new LatLng(12.9352, 77.6245));
        assertEquals("Koramangala,Bengaluru", ((TextView) activity.findViewById(R.id.autoCompletePlacesTextView)).getText().toString());
    }

    @Test
    public void aDestinationFromAnEarlierVisitIsNotPosted() {
        // The destination is picked on a first screen. The second screen picks nothing, so posting
        // from it is refused.
        pickDestination(open(), "indira");
        SearchARide again = open();
        again.findViewById(R.id.getRideBTN).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("One of you selected point is not valid"));
        TestSupport.idleFor(200);
        assertNull(shadowOf(again).peekNextStartedActivity());
    }
}
