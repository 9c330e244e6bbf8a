package com.google.android.gms.gcm;

import android.content.Context;

/**
 * Stand-in for the GCM token source: gives this device a fixed token per sender id, made
 * locally (no network).
 */
public class InstanceID {

    private static InstanceID instance;

    public static synchronized InstanceID getInstance(Context context) {
        if (instance == null) {
            instance = new InstanceID();
        }
        return instance;
    }

    public String getToken(String senderId) {
        return "stand-in-token:" + senderId;
    }
}
