/*
 * Shows a splash screen for two seconds, then registers the device for cloud messaging in the
 * background and sends the user on. Moving on requires both the GPS and the network location
 * providers to be enabled. If either is off, a dialog sends the user to location settings and sets
 * isGPS, and each later resume reruns the same check by calling the timer's onFinish directly.
 * Logged-in users go to the screen recorded in "activity_number", or to HomeActivity when none is
 * recorded; others go to LoginActivity.
 */
package co.beltefen.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import co.beltefen.R;
import co.beltefen.Utils.Constants;
import co.beltefen.Utils.DisplayMessages;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class SplashActivity extends Activity {

    private CountDownTimer mCountDownTimer;
    /**
     * Set when the user leaves for location settings and never reset, so every resume after that
     * reruns the provider check and routing.
     */
    public boolean isGPS = false;

    GoogleCloudMessaging gcm;
    String GCM_PROJECT_NUMBER = "YOUR_GCM_SENDER_ID";

    String msg, gcmID;
    SharedPreferences preferences, GCMpreferences;

    /**
     * Registration blocks on network I/O, so it runs in an AsyncTask off the main thread. On
     * success the id is saved under "gcmid" in the messaging preferences. On IOException the trace
     * is printed and gcmID keeps its previous value, which is null on the first try.
     */
    final void getREGID() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                try {
                    if (gcm == null) {
                        // The messaging instance is created on first use and kept, so repeated
                        // calls reuse it.
                        gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
                    }
                    gcmID = gcm.register(GCM_PROJECT_NUMBER);
                    GCMpreferences.edit().putString("gcmid", gcmID).commit();
                    System.out.print("gcmid-------------" + gcmID);
                    System.out.print(preferences.getString("gcmid", "no id"));

                    msg = "Device registered, registration ID=" + gcmID;
                    Log.e("gcmid", gcmID);
                    Log.i("GCM", msg);

                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                return gcmID;
            }

            @Override
            protected void onPostExecute(String msg) {
                super.onPostExecute(msg);
            }
        }.execute();
    }

    @Override
    public void onBackPressed() {
        // Cancelling stops onFinish from starting another screen after the user has already left
        // the splash.
        if (mCountDownTimer != null)
            mCountDownTimer.cancel();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        preferences = getSharedPreferences(Constants.userDetails, Context.MODE_PRIVATE);
        GCMpreferences = getSharedPreferences(Constants.gcmPreferences, MODE_PRIVATE);

        // Total and interval are both 2000 ms, so onTick has nothing to do and only the single
        // onFinish call matters.
        mCountDownTimer = new CountDownTimer(2000, 2000) {
            @Override
            public void onTick(final long millisUntilFinished) {

            }

            @Override
            public void onFinish() {

                // Runs on every routing attempt, including each rerun from onResume, so
                // registration can happen more than once.
                getREGID();

                LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

                // Both providers must be on; with only one enabled, the settings dialog is shown
                // instead.
                if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    if (preferences.contains("is_logged_in")) {
                        SharedPreferences activity_preferences = getSharedPreferences("ACTIVITY_DETAILS", Context.MODE_PRIVATE);
                        // Stored values 1, 2 and 3 pick GetARide, ShareMyCar and InitiateActivity;
                        // any other stored value starts nothing and leaves the splash on screen.
                        if (activity_preferences.contains("activity_number")) {
                            if (activity_preferences.getInt("activity_number", 0) == 1) {
                                startActivity(new Intent(getApplicationContext(), GetARide.class));
                                finish();
                            } else if (activity_preferences.getInt("activity_number", 0) == 2) {
                                startActivity(new Intent(getApplicationContext(), ShareMyCar.class));
                                finish();
                            } else if (activity_preferences.getInt("activity_number", 0) == 3) {
                                startActivity(new Intent(getApplicationContext(), InitiateActivity.class));
                                finish();
                            }
                        } else {
                            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                            // These flags clear the existing task, so pressing back from the next
                            // screen does not return to the splash.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                    builder.setTitle("Location Services Not Active");
                    builder.setMessage("Please enable Location Services and GPS");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                            isGPS = true;
                        }
                    });
                    Dialog alertDialog = builder.create();
                    // Touching outside does not dismiss the dialog, so OK is the way out of it.
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.show();
                }
            }
        }.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from location settings reruns the provider check at once, without waiting
        // another two seconds.
        if (isGPS) {
            DisplayMessages.showLog("Resumne", "Resume");
            mCountDownTimer.onFinish();
        }
        AppEventsLogger.activateApp(this);
    }
}
