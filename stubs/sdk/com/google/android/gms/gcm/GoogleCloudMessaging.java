// Stand-in for Google Cloud Messaging (play-services-gcm), which no registry here serves. There is
// no push server: register() makes the registration token from the sender ids and an id of this
// install, kept in its own preferences, so the token stays the same until the app is reinstalled.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private final SharedPreferences preferences;

    private GoogleCloudMessaging(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("gcm_stand_in", Context.MODE_PRIVATE);
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /** Returns the registration token of this install for the given sender ids. */
    public String register(String... senderIds) throws IOException {
        String install = preferences.getString("install", null);
        if (install == null) {
            install = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("install", install).apply();
        }
        // Built locally and never throws. The library asks a server.
        return String.join(",", senderIds) + ":" + install;
    }
}
