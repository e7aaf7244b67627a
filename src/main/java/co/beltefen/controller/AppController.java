/*
 * Holds the process-wide application object and lazily builds one Volley request queue, and an
 * image loader over it, so all callers share them through getInstance. Requests are tagged before
 * queuing so cancelPendingRequests can drop them by tag. A verification flag is cached in a field
 * and persisted in shared preferences.
 */
package co.beltefen.controller;

import android.content.SharedPreferences;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;

import co.beltefen.Utils.Constants;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * Volley for getting and posting requests through volley is simplified through this singleton implementation of AppController class.
 */

public class AppController extends MultiDexApplication {

    public static final String TAG = AppController.class.getSimpleName();

    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    private static AppController mInstance;

    boolean isVerified=false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this runs, getInstance returns null.
        mInstance = this;
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        // Creates the queue first so the loader never receives a null mRequestQueue.
        getRequestQueue();
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(this.mRequestQueue,
                    new LruBitmapCache());
        }
        return this.mImageLoader;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG, so cancelPendingRequests(TAG) also cancels these.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        // Skips cancelling when no queue was ever created, rather than building one.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    private void setVerified(){
        isVerified=true;
        SharedPreferences.Editor editor= getSharedPreferences(Constants.userDetails,0).edit();
        editor.putBoolean("isVerified",true);
        editor.commit();

        Log.e("Number is Verified",""+isVerified);
    }

    public boolean getVerified(){

        SharedPreferences prefs = getSharedPreferences(Constants.userDetails,0);
        // The stored value replaces the field only when the key exists; otherwise the field, false
        // unless setVerified ran, is returned.
        if(prefs.contains("isVerified")){

            isVerified= prefs.getBoolean("isVerified", false);
        }

        return isVerified;
    }

}
