// Stand-in for the Facebook SDK's FacebookSdk: the stand-in needs no set-up; sign-in results come
// back to the activity under the SDK's request code.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void sdkInitialize(Context applicationContext) {
    }

    public static int getCallbackRequestCodeOffset() {
        return 0xface;
    }
}
