/*
 * Tests HomeActivity's three buttons and the static position BaseActivity keeps in lat, lng and
 * gps_array. setUp resets the backend and those statics, signs a user in through userDetails and
 * reports an active Wi-Fi network. Tests feed simulated GPS fixes through the LocationManager
 * shadow and click buttons, then wait for either a started activity or a toast. A button pressed
 * before any fix waits for one. Counting toasts after idling a further 3.5 s shows that such a
 * wait answers only once.
 */
package co.beltefen.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import co.beltefen.R;
import co.beltefen.TestSupport;
import co.beltefen.Utils.Constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home's three buttons and BaseActivity's position keeping, under HomeActivity. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private Context app;
    private long userId;

    @Before
    public void setUp() {
        TestSupport.resetAll();
        // These statics outlive a single test in the same JVM, so they are cleared here. A
        // position of 0, 0 is what later tests use for "no fix yet".
        BaseActivity.lat = 0;
        BaseActivity.lng = 0;
        BaseActivity.gps_array.clear();
        app = RuntimeEnvironment.getApplication();
        userId = TestSupport.createUser("Asha", "asha@example.com", "gcm-asha");
        app.getSharedPreferences(Constants.userDetails, 0).edit().putLong("user_id", userId)
                .putString("name", "Asha").putString("email", "asha@example.com").commit();
        // The device is on Wi-Fi, as a device reports it (Robolectric's default network has no type name).
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // ShadowNetworkInfo.newInstance takes no type name, so the field is written directly.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
    }

    /**
     * Builds a GPS-provider fix. Accuracy is in metres and the time is in milliseconds.
     */
    static Location fix(double lat, double lng, float accuracy, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(accuracy);
        location.setTime(time);
        return location;
    }

    private void feed(Location location) {
        // simulateLocation passes the fix to registered listeners and makes it the last known
        // location. Idling then runs whatever work they posted to the main looper.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The idle runs the work the activity posted during setup, such as connecting to location,
        // before the test acts.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private Intent clickAndWaitForScreen(HomeActivity home, int button) {
        home.findViewById(button).performClick();
        // The click may be answered after a backend reply. peek waits without removing the intent,
        // and get then takes it, so later checks start from an empty queue.
        TestSupport.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        return shadowOf(home).getNextStartedActivity();
    }

    private void clickAndWaitForToast(HomeActivity home, int button) {
        home.findViewById(button).performClick();
        TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void positionFollowsFixesWhileStarted() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        feed(fix(12.97, 77.59, 8, 1000));
        assertEquals(12.97, BaseActivity.lat, 1e-9);
        assertEquals(77.59, BaseActivity.lng, 1e-9);
        assertEquals(1, BaseActivity.gps_array.size());
        assertEquals(8f, BaseActivity.gps_array.get(0).getAccuracy(), 0);
        assertEquals(77.59, BaseActivity.gps_array.get(0).getLon(), 1e-9);

        // After pause and stop, a later fix changes neither the position nor the list, so the
        // screen no longer receives fixes.
        controller.pause().stop();
        feed(fix(13.5, 78.0, 4, 100000));
        assertEquals(12.97, BaseActivity.lat, 1e-9);
        assertEquals(1, BaseActivity.gps_array.size());
    }

    @Test
    public void connectingTakesTheLastKnownFixWithoutCollectingIt() {
        // Fed before Home exists, this fix becomes the last known location. On connecting, the
        // screen copies it into lat and lng but does not add it to gps_array.
        feed(fix(12.5, 77.5, 20, 1000));
        home();
        assertEquals(12.5, BaseActivity.lat, 1e-9);
        assertEquals(77.5, BaseActivity.lng, 1e-9);
        assertTrue(BaseActivity.gps_array.isEmpty());
    }

    @Test
    public void getARideWithARechargedWalletOpensTheSearch() {
        // The wallet is recharged to 250 before Home opens. The click stores the balance as an int
        // in userDetails and opens SearchARide.
        TestSupport.post("/user/recharge", "user_id", "" + userId, "amount", "250.0");
        HomeActivity home = home();
        feed(fix(12.97, 77.59, 8, 1000));
        Intent intent = clickAndWaitForScreen(home, R.id.btnGetRide);
        assertEquals(SearchARide.class.getName(), intent.getComponent().getClassName());
        assertEquals(250, app.getSharedPreferences(Constants.userDetails, 0).getInt("balance", 0));
    }

    @Test
    public void getARideWaitsForAFixThenAsksForARechargeOnce() {
        HomeActivity home = home();
        // Clicked before any fix: after 300 ms no toast has appeared, because the screen is still
        // waiting.
        home.findViewById(R.id.btnGetRide).performClick();
        TestSupport.idleFor(300);
        assertNull(ShadowToast.getTextOfLatestToast());

        feed(fix(12.97, 77.59, 8, 1000));
        // Once a fix arrives, 3 s of looper time let the waiting check run. With an unrecharged
        // wallet it asks for a recharge.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Please recharge your wallet", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
        // Another 3.5 s still leaves one toast, so the wait stopped after it answered.
        TestSupport.idleFor(3500);
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void shareMyCarWithAVerifiedLicenceOpensTheNewRide() {
        // The same email is posted again, this time with licence fields; the check below shows the
        // user is then stored as verified.
        TestSupport.postJson("/user/create", "{\"email\":\"asha@example.com\",\"name\":\"Asha\","
                + "\"driver_licence\":\"KA0120200001234\",\"licence_pic_url\":\"http://localhost/l.jpg\"}");
        HomeActivity home = home();
        feed(fix(12.97, 77.59, 8, 1000));
        Intent intent = clickAndWaitForScreen(home, R.id.btnShareCar);
        assertEquals(Create_new_ride.class.getName(), intent.getComponent().getClassName());
        // The car path sends is_cab=false; the default true would make a missing extra fail the
        // check.
        assertFalse(intent.getBooleanExtra("is_cab", true));
        assertTrue(app.getSharedPreferences(Constants.userDetails, 0).getBoolean("is_verified", false));
    }

    @Test
    public void shareMyCarWithoutALicenceIsRefused() {
        HomeActivity home = home();
        feed(fix(12.97, 77.59, 8, 1000));
        clickAndWaitForToast(home, R.id.btnShareCar);
        assertEquals(Constants.IS_VERIFIED_TOAST, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
        // The refusal also stores is_verified=false; the default true would make a missing key
        // fail.
        assertFalse(app.getSharedPreferences(Constants.userDetails, 0).getBoolean("is_verified", true));
    }

    @Test
    public void shareMyCabOpensTheCabDetails() {
        // No fix is fed here: the cab button opens CabDetails with is_cab=true without waiting for
        // a position.
        HomeActivity home = home();
        Intent intent = clickAndWaitForScreen(home, R.id.btnShareCab);
        assertEquals(CabDetails.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("is_cab", false));
    }

    @Test
    public void withoutAConnectionNoButtonLeavesHome() {
        // A null active network counts as no connection. Each of the three clicks toasts the same
        // message and none starts a screen.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        HomeActivity home = home();
        feed(fix(12.97, 77.59, 8, 1000));
        for (int button : new int[]{R.id.btnGetRide, R.id.btnShareCar, R.id.btnShareCab}) {
            home.findViewById(button).performClick();
        }
        TestSupport.idleFor(300);
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("Please check internet connection", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void firstBackOnlyWarns() {
        HomeActivity home = home();
        // Only the first back press is tested: it warns with a toast and the activity does not
        // finish.
        home.onBackPressed();
        assertEquals("Please press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
    }

    @Test
    public void shareMyCarWaitsForAFixThenRefusesOnce() {
        HomeActivity home = home();
        // Clicked before the fix. The refusal comes once the fix and the 3 s have passed, and only
        // once.
        home.findViewById(R.id.btnShareCar).performClick();
        feed(fix(12.97, 77.59, 8, 1000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        TestSupport.idleFor(3500);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(Constants.IS_VERIFIED_TOAST, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWaitForAFixCancelledOrLeftAsksNothing() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        home.findViewById(R.id.btnGetRide).performClick();
        // Cancelling the wait dialog drops the pending action, so the later fix and 3.5 s bring no
        // toast.
        home.dialog.cancel();
        feed(fix(12.97, 77.59, 8, 1000));
        TestSupport.idleFor(3500);
        assertEquals(0, ShadowToast.shownToastCount());

        // The position is zeroed so that the share-car click below waits for a fix. The screen is
        // then destroyed while it waits.
        BaseActivity.lat = 0;
        BaseActivity.lng = 0;
        home.findViewById(R.id.btnShareCar).performClick();
        controller.pause().stop().destroy();
        // Another screen learns the position.
        BaseActivity.lat = 12.97;
        BaseActivity.lng = 77.59;
        TestSupport.idleFor(3500);
        // No toast after the position appears means a destroyed screen's wait does not act.
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
