// Stand-in for Google Play services' Plus: sign-in with the device's Google account. A
// GoogleApiClient with Plus.API connects once its sign-in resolution has signed in the device's
// "com.google" account.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public final class Plus {
    public static final Api API = new Api("Plus.API", "com.google");
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
    public static final People PeopleApi = new People();
    public static final Account AccountApi = new Account();

    private Plus() {
    }
}
