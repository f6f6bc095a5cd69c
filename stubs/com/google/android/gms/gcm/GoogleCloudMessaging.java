package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Google's push registration: register gives this app a registration id, the same
 * on every call, made from the package and the sender ids; no network is used.
 */
public class GoogleCloudMessaging {
    private final String packageName;

    private GoogleCloudMessaging(Context context) {
        packageName = context.getPackageName();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /**
     * Accepts main-thread calls, which the real GCM rejects.
     */
    public String register(String... senderIds) throws IOException {
        String key = packageName + ":" + String.join(",", senderIds);
        return "reg-" + UUID.nameUUIDFromBytes(key.getBytes("UTF-8"));
    }
}
