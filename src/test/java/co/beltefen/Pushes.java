package co.beltefen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import co.beltefen.controller.GcmMessageHandler;

import java.util.Map;

import org.robolectric.Robolectric;

/**
 * Delivers a push the way GCM does on a device: a com.google.android.c2dm.intent.RECEIVE
 * broadcast carrying the payload as extras, which reaches GcmBroadcastReceiver; the service it
 * starts (GcmMessageHandler) then handles the intent.
 */
public class Pushes {

    public static void deliver(Map<String, String> payload) {
        Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.setPackage(app.getPackageName());
        for (Map.Entry<String, String> entry : payload.entrySet()) {
            push.putExtra(entry.getKey(), entry.getValue());
        }
        app.sendBroadcast(push);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        if (started == null) {
            throw new AssertionError("GcmBroadcastReceiver started no service for " + payload);
        }
        Robolectric.buildIntentService(GcmMessageHandler.class, started).create().handleIntent();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
