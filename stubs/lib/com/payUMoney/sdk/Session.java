// Stand-in for the PayUMoney SDK's Session (billing): takes no payment. startPaymentProcess
// answers unpaid: the activity's onActivityResult gets request code 3, RESULT_CANCELED and a
// "result" extra saying so, posted on the main thread.
package com.payUMoney.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

public class Session {
    private static final int PAYMENT_REQUEST_CODE = 3;

    public static void startPaymentProcess(final Activity activity, HashMap<String, String> params) {
        final Intent data = new Intent().putExtra("result", "PayUMoney is not available here: no payment was made");
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                onActivityResult.setAccessible(true);
                onActivityResult.invoke(activity, PAYMENT_REQUEST_CODE, Activity.RESULT_CANCELED, data);
            } catch (InvocationTargetException e) {
                throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
