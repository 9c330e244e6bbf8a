package com.it.lupup.core.gcm;

import android.app.ActivityManager;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.it.lupup.Utils.Utils;

/**
 * Takes the "message" of each push. Once MainActivity is up (Utils._bApplicationState) it is sent
 * on as a broadcast, told whether the app is on screen; otherwise a notification is shown. Each
 * path raises a counter at most once.
 */
public abstract class CoreGcmPushListenerService extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle data) {
        String message = data.getString("message");
        Utils.appendLog(String.format("Push from %s: %s", from, message));

        if (Utils._bApplicationState) {
            sendPushMessageBroadcast(message, isOnScreen());
        } else {
            showNotification(message);
        }
    }

    /**
     * True while one of this app's screens is in front; in the background the subclass counts the
     * push itself.
     */
    private boolean isOnScreen() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    protected abstract void showNotification(String message);

    protected abstract void sendPushMessageBroadcast(String message, boolean bApplicationState);
}
