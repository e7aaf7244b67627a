/*
 * Robolectric tests of SplashActivity's startup. After its delay, it opens a screen chosen from
 * the userDetails and ACTIVITY_DETAILS preferences and stores a GCM id in gcmPreferences. When a
 * location provider is off, it shows a dialog that leads to the location settings, and it routes
 * once it is resumed with both providers on. route reads the next started activity after 2.1 s of
 * main looper time. startedScreen builds a fresh splash on each call, so one test can check
 * several stored states in turn.
 */
package co.beltefen.activity;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import co.beltefen.Utils.Constants;

import static co.beltefen.TestSupport.idleUntil;
import static co.beltefen.TestSupport.resetAll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: after 2 s the splash registers with GCM and routes by the stored state. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Application context; the splash reads the same preferences that the tests write through it.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        resetAll();
    }

    /**
     * Turns the GPS and network providers on or off through the shadow LocationManager; the dialog
     * test shows that routing needs both.
     */
    private void locationServices(boolean gps, boolean network) {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, network);
    }

    /** Starts the splash, lets its 2 s pass and answers the screen it opened (null for none). */
    private String route(SplashActivity splash) {
        // 2100 ms covers the 2 s splash delay with a margin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The short class name is relative to the application package, hence names such as
        // ".activity.LoginActivity".
        return next == null ? null : next.getComponent().getShortClassName();
    }

    private String startedScreen() {
        return route(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    @Test
    public void routesByTheStoredState() {
        locationServices(true, true);
        assertEquals(".activity.LoginActivity", startedScreen());

        // Preferences persist between startedScreen calls within the test, so each step builds on
        // the last: logged in, then logged in with an activity number.
        app.getSharedPreferences(Constants.userDetails, 0).edit().putBoolean("is_logged_in", true).commit();
        assertEquals(".activity.HomeActivity", startedScreen());

        String[] screens = {".activity.GetARide", ".activity.ShareMyCar", ".activity.InitiateActivity"};
        // Numbers 1 to 3 map in order to the screens array; for example, number 2 gives
        // screens[1], ShareMyCar.
        for (int number = 1; number <= 3; number++) {
            app.getSharedPreferences("ACTIVITY_DETAILS", 0).edit().putInt("activity_number", number).commit();
            assertEquals(screens[number - 1], startedScreen());
        }
    }

    @Test
    public void registersWithGcm() {
        locationServices(true, true);
        startedScreen();
        // Registration finishes asynchronously, so the test waits for the gcmid key and then
        // requires a non-empty value.
        idleUntil(() -> app.getSharedPreferences(Constants.gcmPreferences, 0).contains("gcmid"));
        assertFalse(app.getSharedPreferences(Constants.gcmPreferences, 0).getString("gcmid", "").isEmpty());
    }

    @Test
    public void asksForLocationServicesAndRoutesOnReturn() {
        locationServices(true, false);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // With the network provider off, nothing is started after the delay and the settings
        // prompt is shown instead.
        assertNull(route(controller.get()));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(controller.get()).getNextStartedActivity().getAction());

        locationServices(true, true);
        // Pause and resume make the splash check the providers again; with both on, it routes to
        // login as if freshly started.
        controller.pause().resume();
        assertEquals(".activity.LoginActivity", shadowOf(controller.get()).getNextStartedActivity().getComponent().getShortClassName());
    }
}
