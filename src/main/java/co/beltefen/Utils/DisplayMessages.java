package co.beltefen.Utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Log lines and toasts, the two ways the app reports what happens.
 */
public class DisplayMessages {

    public static void showLog(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
