// Stand-in for the Facebook SDK's AccessToken: the signed-in device account.
package com.facebook;

public final class AccessToken {
    private static AccessToken current;

    final String accountName;

    AccessToken(String accountName) {
        this.accountName = accountName;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }
}
