// Stand-in for the Facebook SDK's LoginButton: a Button that, once the app's own click listener
// has run, signs in the device's first account. The result comes back to the activity's
// onActivityResult (posted on the main thread), which hands it to the CallbackManager: the
// account's name when there is one, a cancel when the device has no account.
package com.facebook.login.widget;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class LoginButton extends Button {
    private OnClickListener appListener;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (getText().length() == 0) {
            setText("Log in with Facebook");
        }
        super.setOnClickListener(view -> {
            if (appListener != null) {
                appListener.onClick(view);
            }
            logIn();
        });
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        appListener = listener;
    }

    /** The stand-in asks for no permissions: the device account tells what it tells. */
    public void setReadPermissions(List<String> permissions) {
    }

    public void setReadPermissions(String... permissions) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerLoginCallback(callback);
    }

    private void logIn() {
        Context context = getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        final Activity activity = (Activity) context;
        Account[] accounts = AccountManager.get(activity).getAccounts();
        final Intent data = new Intent();
        final int resultCode = accounts.length > 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        if (accounts.length > 0) {
            data.putExtra(AccountManager.KEY_ACCOUNT_NAME, accounts[0].name);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                onActivityResult.setAccessible(true);
                onActivityResult.invoke(activity, FacebookSdk.getCallbackRequestCodeOffset(), resultCode, data);
            } catch (InvocationTargetException e) {
                throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
