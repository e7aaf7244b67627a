// Stand-in for Google Play services' Plus People API: the signed-in user, from the device account.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public class People {
    People() {
    }

    /** The signed-in account's person, or null when the client has not signed in. */
    public Person getCurrentPerson(GoogleApiClient client) {
        return client.getAccount() == null ? null : new Person(client.getAccount());
    }
}
