/*
 * Posts a notification with the given title, text and icon whose tap opens activityClass. On
 * Android O and later it creates the channel first.
 */
package com.it.lupup.core.utils;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * Shows a notification that opens the given activity when tapped.
 */
public class NotificationUtils {

    private static final String CHANNEL_ID = "lupup_push";

    public static void showNotification(Context context, Class<? extends Activity> activityClass,
                                        String title, String text, int icon, int notificationId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists only updates its name, so this runs on every
            // call. The title becomes the channel name shown in system settings.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
        }

        Intent intent = new Intent(context, activityClass);
        // NEW_TASK is needed to start an activity from a non-activity context such as a service.
        // CLEAR_TOP reuses an instance already in the task by removing the screens above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with the same intent yields one shared PendingIntent per activity class.
        // UPDATE_CURRENT refreshes it, and Android 12 and later require a mutability flag such as
        // IMMUTABLE.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // BigTextStyle lets long text expand past one line; auto cancel removes the notification
        // once tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setAutoCancel(true)
                .setContentIntent(contentIntent);

        // A later call with the same notificationId replaces this notification rather than adding
        // another.
        manager.notify(notificationId, builder.build());
    }
}
