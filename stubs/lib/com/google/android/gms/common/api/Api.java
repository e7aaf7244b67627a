// Stand-in for Google Play services' Api: a service a GoogleApiClient connects to. An Api that
// signs in names the account type it needs on the device.
package com.google.android.gms.common.api;

public final class Api {
    final String name;
    final String accountType;

    public Api(String name, String accountType) {
        this.name = name;
        this.accountType = accountType;
    }

    @Override
    public String toString() {
        return name;
    }
}
