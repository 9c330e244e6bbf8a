package com.it.lupup.core.gcm;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.it.lupup.Utils.Utils;

/**
 * Takes the "message" of each push. With the app in front (Utils._bApplicationState) it is sent on
 * as a broadcast; otherwise a notification is shown. Each path raises a counter at most once.
 */
public abstract class CoreGcmPushListenerService extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle data) {
        String message = data.getString("message");
        Utils.appendLog(String.format("Push from %s: %s", from, message));

        if (Utils._bApplicationState) {
            sendPushMessageBroadcast(message, Utils._bApplicationState);
        } else {
            showNotification(message);
        }
    }

    protected abstract void showNotification(String message);

    protected abstract void sendPushMessageBroadcast(String message, boolean bApplicationState);
}
