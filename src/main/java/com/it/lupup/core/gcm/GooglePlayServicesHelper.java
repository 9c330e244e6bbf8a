/*
 * Checks that Google Play services can be used and fetches the push token for a sender id, keeping
 * it in shared preferences under PREF_GCM_TOKEN.
 */
package com.it.lupup.core.gcm;

import android.app.Activity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.InstanceID;
import com.it.lupup.LupupApplication;
import com.it.lupup.Utils.Utils;
import com.it.lupup.core.utils.SharedPrefsHelper;

/**
 * Play services check and push registration: the device's token is kept under PREF_GCM_TOKEN.
 */
public class GooglePlayServicesHelper {

    public static final String PREF_GCM_TOKEN = "gcm_token";

    public boolean checkPlayServicesAvailable(Activity activity) {
        int nResult = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        // Any result other than SUCCESS, such as missing or outdated services, is logged with its
        // code and counts as unavailable. No resolution dialog is shown.
        if (nResult != ConnectionResult.SUCCESS) {
            Utils.appendLog(String.format("Play services not available: %d", nResult));
            return false;
        }
        return true;
    }

    public void registerForGcm(String senderId) {
        // getToken blocks on a network call, so this must run off the main thread.
        String token = InstanceID.getInstance(LupupApplication.getContext()).getToken(senderId);
        // Each call overwrites the stored token.
        SharedPrefsHelper.getInstance().save(PREF_GCM_TOKEN, token);
        Utils.appendLog(String.format("Registered for push, token: %s", token));
    }
}
