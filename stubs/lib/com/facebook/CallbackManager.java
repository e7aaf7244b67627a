// Stand-in for the Facebook SDK's CallbackManager: hands the sign-in result that comes back to the
// activity (request code FacebookSdk.getCallbackRequestCodeOffset(), the account name under
// AccountManager.KEY_ACCOUNT_NAME) to the LoginButton's callback.
package com.facebook;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

public class CallbackManager {
    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    private FacebookCallback<LoginResult> loginCallback;

    /** LoginButton.registerCallback's. */
    public void registerLoginCallback(FacebookCallback<LoginResult> callback) {
        loginCallback = callback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != FacebookSdk.getCallbackRequestCodeOffset() || loginCallback == null) {
            return false;
        }
        String accountName = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (resultCode == Activity.RESULT_OK && accountName != null) {
            AccessToken.setCurrentAccessToken(new AccessToken(accountName));
            loginCallback.onSuccess(new LoginResult(AccessToken.getCurrentAccessToken()));
        } else {
            loginCallback.onCancel();
        }
        return true;
    }
}
