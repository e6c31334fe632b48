/*
 * Stand-in for Google Play services' GCM InstanceID (play-services-gcm is not served, and GCM is
 * Google's service). The instance id is made at random on first use and kept in this app's own
 * preferences; a token is made from it and the sender id.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
    private static final String PREFS = "com.google.android.gms.iid.stand-in";
    private final SharedPreferences prefs;

    private InstanceID(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    /**
     * The token is built locally as the stored id, a colon and the sender id; the real InstanceID
     * obtains it from Google's servers.
     */
    public String getToken(String senderId, String scope, Bundle extras) throws IOException {
        if (senderId == null || senderId.length() == 0) {
            throw new IOException("MISSING_SENDER");
        }
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("id", id).commit();
        }
        return id + ":" + senderId;
    }

    public void deleteInstanceID() throws IOException {
        prefs.edit().remove("id").commit();
    }
}
