// Stand-in for the Facebook SDK's GraphRequest: the me-request, answered on the main thread from
// the signed-in device account. Of the asked "fields": id (a number made from the account name),
// name (the account name's part before "@", with ".", "_" and "-" read as spaces), email (the
// account name when it is an email address, else left out) and gender (empty: not told).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Patterns;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken token;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            JSONObject me = token == null ? null : me();
            callback.onCompleted(me, new GraphResponse(me));
        });
    }

    private JSONObject me() {
        String account = token.accountName;
        String name = account.contains("@") ? account.substring(0, account.indexOf('@')) : account;
        JSONObject me = new JSONObject();
        try {
            me.put("id", String.valueOf(account.hashCode() & 0x7fffffff));
            for (String field : parameters.getString("fields", "id,name").split(",")) {
                if (field.trim().equals("name")) {
                    me.put("name", name.replaceAll("[._-]+", " ").trim());
                } else if (field.trim().equals("email") && Patterns.EMAIL_ADDRESS.matcher(account).matches()) {
                    me.put("email", account);
                } else if (field.trim().equals("gender")) {
                    me.put("gender", "");
                }
            }
        } catch (JSONException e) {
            throw new FacebookException(e.toString());
        }
        return me;
    }
}
