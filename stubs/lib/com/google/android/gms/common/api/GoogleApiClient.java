// Stand-in for Google Play services' GoogleApiClient. connect() answers on the main thread:
// onConnected, or, when an added Api signs in and the user has not signed in through this client,
// onConnectionFailed with SIGN_IN_REQUIRED and a resolution that signs in the device's account of
// the Api's type (see ConnectionResult).
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final List<Api> apis = new ArrayList<>();
        private final List<Scope> scopes = new ArrayList<>();
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public Builder addScope(Scope scope) {
            scopes.add(scope);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Context context;
    private final List<Api> apis;
    private final List<ConnectionCallbacks> callbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable answer = this::answerConnect;
    private boolean connecting, connected;
    private Account account;

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        apis = new ArrayList<>(builder.apis);
        callbacks = new ArrayList<>(builder.callbacks);
        failedListeners = new ArrayList<>(builder.failedListeners);
    }

    public void connect() {
        if (!connecting && !connected) {
            connecting = true;
            handler.post(answer);
        }
    }

    private void answerConnect() {
        connecting = false;
        if (accountType() != null && account == null) {
            ConnectionResult result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, this);
            for (OnConnectionFailedListener listener : new ArrayList<>(failedListeners)) {
                listener.onConnectionFailed(result);
            }
            return;
        }
        connected = true;
        for (ConnectionCallbacks callback : new ArrayList<>(callbacks)) {
            callback.onConnected(null);
        }
    }

    public void disconnect() {
        handler.removeCallbacks(answer);
        connecting = false;
        connected = false;
    }

    /** The sign-in resolution's step: signs in the device's first account of the Api's type; false when there is none. */
    public boolean signIn() {
        Account[] accounts = AccountManager.get(context).getAccountsByType(accountType());
        account = accounts.length == 0 ? null : accounts[0];
        return account != null;
    }

    private String accountType() {
        for (Api api : apis) {
            if (api.accountType != null) {
                return api.accountType;
            }
        }
        return null;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public Context getContext() {
        return context;
    }

    /** The device account signed in for an Api that signs in, while connected; else null. */
    public Account getAccount() {
        return connected ? account : null;
    }
}
