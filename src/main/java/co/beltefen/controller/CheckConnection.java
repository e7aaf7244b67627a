/*
 * Reports whether the device has an active network whose type name is WIFI or MOBILE, ignoring
 * case, using the context given at construction.
 */
package co.beltefen.controller;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckConnection {

    Context context;

    public CheckConnection(Context context) {
        this.context = context;
    }

    public boolean isConnectionAvailable(){

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            // A null netInfo means no active network; any other type name also counts as
            // unavailable.
            if (netInfo != null && (netInfo.getTypeName().equalsIgnoreCase("WIFI") || netInfo.getTypeName().equalsIgnoreCase("MOBILE"))) {
                return true;
            }
        }
        return false;
    }
}
