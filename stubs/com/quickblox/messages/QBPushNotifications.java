package com.quickblox.messages;

import android.text.TextUtils;

import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.QBMainThread;
import com.quickblox.messages.model.QBEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for the QuickBlox SDK push API together with its cloud: an event needs a message and
 * recipients; it is then kept per recipient in this JVM's memory (read with eventsFor) and
 * nothing is sent to any device. Callbacks are posted to the main thread.
 */
public class QBPushNotifications {

    private static final HashMap<Integer, ArrayList<QBEvent>> _mapEvents = new HashMap<Integer, ArrayList<QBEvent>>();

    public static void createEvent(final QBEvent event, final QBEntityCallback<QBEvent> callback) {
        final String strError;
        synchronized (_mapEvents) {
            if (TextUtils.isEmpty(event.getMessage())) {
                strError = "message is required";
            } else if (event.getUserIds() == null || event.getUserIds().isEmpty()) {
                strError = "recipients are required";
            } else {
                strError = null;
                for (Integer nUserId : event.getUserIds()) {
                    ArrayList<QBEvent> arrEvents = _mapEvents.get(nUserId);
                    if (arrEvents == null) {
                        arrEvents = new ArrayList<QBEvent>();
                        _mapEvents.put(nUserId, arrEvents);
                    }
                    arrEvents.add(event);
                }
            }
        }
        if (strError == null) QBMainThread.ok(callback, event);
        else QBMainThread.fail(callback, strError);
    }

    /**
     * Stand-in helper for tests: the events kept for this recipient, oldest first (empty if none).
     */
    public static List<QBEvent> eventsFor(Integer userId) {
        synchronized (_mapEvents) {
            ArrayList<QBEvent> arrEvents = _mapEvents.get(userId);
            return arrEvents != null ? new ArrayList<QBEvent>(arrEvents) : new ArrayList<QBEvent>();
        }
    }
}
