package com.it.lupup.chat.gcm;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.it.lupup.Activity.MainActivity;
import com.it.lupup.R;
import com.it.lupup.SplashActivity;
import com.it.lupup.Utils.Utils;
import com.it.lupup.chat.utils.SharedPreferencesUtil;
import com.it.lupup.core.gcm.CoreGcmPushListenerService;
import com.it.lupup.core.utils.NotificationUtils;
import com.it.lupup.core.utils.ResourceUtils;

/**
 * Turns push messages into notifications and keeps the chat and invite counters in
 * SharedPreferencesUtil up to date.
 */
public class GcmPushListenerService extends CoreGcmPushListenerService {
    private static final int NOTIFICATION_ID = 1;
    @Override
    protected void showNotification(String message) {
        // Any text containing "New Message from" counts as a chat message and shows a fixed text
        // instead of its own. Everything else counts as an invite and is shown as received. A null
        // message throws NullPointerException here.
        if(message.contains("New Message from")){
            // Utils._bApplicationState picks what the notification opens: MainActivity when set,
            // SplashActivity otherwise.
            if( Utils._bApplicationState ) {
                NotificationUtils.showNotification(this, MainActivity.class,
                        ResourceUtils.getString(R.string.notification_title),
                        "You have new messages.",
                        R.mipmap.ic_launcher,
                        NOTIFICATION_ID);
            }else{
                NotificationUtils.showNotification(this, SplashActivity.class,
                        ResourceUtils.getString(R.string.notification_title),
                        "You have new messages.",
                        R.mipmap.ic_launcher,
                        NOTIFICATION_ID);
            }
            SharedPreferencesUtil.increaseChatNotification();
        }else{
            if( Utils._bApplicationState ) {
                NotificationUtils.showNotification(this, MainActivity.class,
                        ResourceUtils.getString(R.string.notification_title),
                        message,
                        R.mipmap.ic_launcher,
                        NOTIFICATION_ID);
            }else{
                NotificationUtils.showNotification(this, SplashActivity.class,
                        ResourceUtils.getString(R.string.notification_title),
                        message,
                        R.mipmap.ic_launcher,
                        NOTIFICATION_ID);
            }
            SharedPreferencesUtil.increaseInviteNotification();

        }

    }

    @Override
    protected void sendPushMessageBroadcast(String message,boolean bApplicationState ) {
        // Counters only grow while bApplicationState is false and Utils._nCurrentPage is not 2 for
        // chat or 3 for invites. The broadcast below is sent in every case.
        if(message.contains("New Message from")&& Utils._nCurrentPage != 2 && !bApplicationState){
            NotificationUtils.showNotification(this, MainActivity.class,
                    ResourceUtils.getString(R.string.notification_title),
                    "You have new messages.",
                    R.mipmap.ic_launcher,
                    NOTIFICATION_ID);
            SharedPreferencesUtil.increaseChatNotification();
            Log.d("Message1",message);
        }else
        if(!message.contains("New Message from") && Utils._nCurrentPage != 3 && !bApplicationState){
            SharedPreferencesUtil.increaseInviteNotification();
            Log.d("Message2",message);

        }
        // Local receivers for "new-push-event" read the text from the "message" extra, so both
        // names must stay in step with them.
        Intent gcmBroadcastIntent = new Intent("new-push-event");
        gcmBroadcastIntent.putExtra("message", message);

        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(gcmBroadcastIntent);



    }
}
