// Stand-in for Google Play services' Plus Account API: the signed-in device account's name.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public class Account {
    Account() {
    }

    /** The signed-in account's name (its email address), or null when the client has not signed in. */
    public String getAccountName(GoogleApiClient client) {
        return client.getAccount() == null ? null : client.getAccount().name;
    }
}
