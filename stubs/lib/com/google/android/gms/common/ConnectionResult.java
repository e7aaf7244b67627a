// Stand-in for Google Play services' ConnectionResult: why a GoogleApiClient did not connect,
// and the step that may mend it. The stand-ins' one step is sign-in: it signs the client in with
// the device's account and answers the activity's onActivityResult (posted on the main thread) with
// RESULT_OK, or RESULT_CANCELED when the device has no such account.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ConnectionResult {
    public static final int SIGN_IN_REQUIRED = 4;

    private final int errorCode;
    private final GoogleApiClient signIn;

    /** signIn: the client that the resolution signs in, or null when there is no resolution. */
    public ConnectionResult(int errorCode, GoogleApiClient signIn) {
        this.errorCode = errorCode;
        this.signIn = signIn;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean hasResolution() {
        return signIn != null;
    }

    public void startResolutionForResult(final Activity activity, final int requestCode) throws IntentSender.SendIntentException {
        if (hasResolution()) {
            final int resultCode = signIn.signIn() ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    onActivityResult.setAccessible(true);
                    onActivityResult.invoke(activity, requestCode, resultCode, null);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            });
        }
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + errorCode + ", hasResolution=" + hasResolution() + "}";
    }
}
