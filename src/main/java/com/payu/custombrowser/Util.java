package com.payu.custombrowser;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Util {

    /*
    Returns true if the internet connection exists either on WiFi or on Mobile Data.
    If the connection does not exists then returns the false
     */
    public boolean isNetworkAvailable(Context pContext) {

        boolean status = false;
        boolean wifiStatus = false;
        boolean mobileStatus = false;
        ConnectivityManager connectivityManager =
                (ConnectivityManager) pContext
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo[] = connectivityManager.getAllNetworkInfo();
        for (NetworkInfo netInfo : networkInfo) {

            if (netInfo.getTypeName().equalsIgnoreCase("WIFI")) {
                if (netInfo.isConnected()) {
                    wifiStatus = true;
                }
            }

            if (netInfo.getTypeName().equalsIgnoreCase("MOBILE")) {
                if (netInfo.isConnected()) {
                    mobileStatus = true;
                }
            }

        }

        // The result is true as soon as either WiFi or mobile data is connected.
        if (wifiStatus!=true && mobileStatus!=true) {
            status = false;
        } else {
            status = true;
        }

        return status;

    }
}
