/*
 * Feeds push payloads to Pushes.deliver and checks where each one ends up, driven by the ROUTES
 * table. The activity_number stored in the ACTIVITY_DETAILS preferences and the three static
 * status flags set together by inFront pick the path. With the flags true, each type must come
 * back as exactly one local broadcast whose action is the type. With them false, it must come back
 * as exactly one notification whose content intent opens the listed screen. Further tests cover a
 * type outside the current screen's set, licence and general messages, and two pushes of one type
 * from different senders.
 */
package co.beltefen.controller;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import co.beltefen.Pushes;
import co.beltefen.activity.GetARide;
import co.beltefen.activity.InitiateActivity;
import co.beltefen.activity.ShareMyCar;

import static co.beltefen.TestSupport.resetAll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages reach the right screen: a local broadcast when it is in front, else a notification opening it. */
@RunWith(RobolectricTestRunner.class)
public class GcmMessageHandlerTest {

    /** activity_number, request_type, the screen it is for. */
    private static final Object[][] ROUTES = {
            {1, "PICKUP_BY_DRIVER", GetARide.class},
            {1, "ACCEPTED_PICKUP_BY_COTRAVELLER", GetARide.class},
            {2, "PICKUP_BY_COTRAVELLER", ShareMyCar.class},
            {2, "ACCEPTED_PICKUP_BY_DRIVER", ShareMyCar.class},
            {2, "RIDE_INITIATE", ShareMyCar.class},
            {2, "DROP_INITIATED_BY_COTRAVELLER", ShareMyCar.class},
            {2, "ACCEPTED_DROP_INITIATED_BY_DRIVER", ShareMyCar.class},
            {3, "ACCEPTED_RIDE_INITIATE", InitiateActivity.class},
            {3, "DROP_INITIATED_BY_DRIVER", InitiateActivity.class},
            {3, "ACCEPTED_DROP_INITIATED_BY_COTRAVELLER", InitiateActivity.class},
            {3, "END_RIDE", InitiateActivity.class},
    };

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the receivers registered in the first test and cleared before each route, so its
     * size counts one delivery only.
     */
    private final List<Intent> broadcasts = new ArrayList<>();

    @Before
    public void setUp() {
        resetAll();
    }

    @After
    public void tearDown() {
        // The flags are static, so clearing them keeps a screen marked as in front from carrying
        // into later tests.
        inFront(false);
    }

    private static void inFront(boolean front) {
        GetARide.MAIN_ACTIVITY_STATUS = front;
        ShareMyCar.SHARE_ACTIVITY_STATUS = front;
        InitiateActivity.INITIATE_ACTIVITY_STATUS = front;
    }

    /**
     * The same ids go into every push; the first test checks that request_id 7 reaches the
     * broadcast.
     */
    private static Map<String, String> push(String type) {
        Map<String, String> payload = new HashMap<>();
        payload.put("request_type", type);
        payload.put("request_id", "7");
        payload.put("ride_id", "3");
        payload.put("from_user_id", "11");
        payload.put("to_user_id", "12");
        payload.put("name", "Asha");
        return payload;
    }

    private List<Notification> notifications() {
        // The shadow NotificationManager keeps every notification posted and not cancelled, which
        // is what the size checks count.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void eachTypeIsBroadcastToItsScreenInFront() {
        for (Object[] route : ROUTES) {
            // One receiver per action, each filtering on its own type, so a push broadcast under
            // the wrong action never lands in broadcasts.
            LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    broadcasts.add(intent);
                }
            }, new IntentFilter((String) route[1]));
        }
        inFront(true);
        for (Object[] route : ROUTES) {
            // The stored activity_number has to match the route's screen, or the push falls
            // outside that screen's set.
            app.getSharedPreferences("ACTIVITY_DETAILS", 0).edit().putInt("activity_number", (Integer) route[0]).commit();
            broadcasts.clear();
            Pushes.deliver(push((String) route[1]));
            // Exactly one: a type that was broadcast twice, or caught by two receivers, fails
            // here.
            assertEquals(route[1] + " broadcasts", 1, broadcasts.size());
            assertEquals(route[1], broadcasts.get(0).getAction());
            assertEquals("7", broadcasts.get(0).getStringExtra("request_id"));
        }
        // While its screen is in front, no route may also post a notification.
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void eachTypeNotifiesAndOpensItsScreenOtherwise() {
        for (Object[] route : ROUTES) {
            app.getSharedPreferences("ACTIVITY_DETAILS", 0).edit().putInt("activity_number", (Integer) route[0]).commit();
            ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
            Pushes.deliver(push((String) route[1]));
            assertEquals(route[1] + " notifies", 1, notifications().size());
            // The PendingIntent shadow keeps the Intent it was built from, so the test can read
            // the target class and extras.
            Intent opens = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
            assertEquals(((Class<?>) route[2]).getName(), opens.getComponent().getClassName());
            assertEquals(route[1], opens.getStringExtra("request_type"));
        }
    }

    @Test
    public void aTypeOutsideTheScreensSetIsDropped() {
        // RIDE_INITIATE is routed only for activity_number 2, so under 1 it must post nothing.
        app.getSharedPreferences("ACTIVITY_DETAILS", 0).edit().putInt("activity_number", 1).commit();
        Pushes.deliver(push("RIDE_INITIATE"));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void licenceAndGeneralMessagesNeedNoRide() {
        // No activity_number is written here, so these types are checked without any screen set.
        Pushes.deliver(push("licence_verification"));
        assertEquals("Your car profile has been verified", shadowOf(notifications().get(0)).getContentText());
        Map<String, String> general = push("GENERAL_MESSAGE");
        general.put("title", "Welcome aboard");
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        Pushes.deliver(general);
        assertEquals("Welcome aboard", shadowOf(notifications().get(0)).getContentText());
        assertEquals("co.beltefen.activity.SplashActivity",
                shadowOf(notifications().get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void eachNotificationOpensWithItsOwnSender() {
        app.getSharedPreferences("ACTIVITY_DETAILS", 0).edit().putInt("activity_number", 2).commit();
        Pushes.deliver(push("PICKUP_BY_COTRAVELLER"));
        // Under Robolectric this moves the simulated clock on by a second rather than blocking, so
        // the two pushes arrive at different times.
        SystemClock.sleep(1000);
        Map<String, String> newer = push("PICKUP_BY_COTRAVELLER");
        newer.put("request_id", "8");
        newer.put("from_user_id", "13");
        Pushes.deliver(newer);
        List<String> opens = new ArrayList<>();
        for (Notification n : notifications()) {
            Intent intent = shadowOf(n.contentIntent).getSavedIntent();
            opens.add(intent.getStringExtra("request_id") + " from " + intent.getStringExtra("from_user_id"));
        }
        // Sorting removes any dependence on the order of notifications; both pairs must be
        // present, each with its own request_id and sender.
        opens.sort(null);
        assertEquals("[7 from 11, 8 from 13]", opens.toString());
    }
}
