package com.quickblox.messages.model;

import com.quickblox.core.helper.StringifyArrayList;

/**
 * Stand-in for the QuickBlox SDK push event: type, environment, message text and recipient ids.
 */
public class QBEvent {

    /**
     * The notification type and environment are stored but cannot be read back in this stub,
     * unlike the SDK's QBEvent, which has getters for both.
     */
    private QBNotificationType _objNotificationType;
    private QBEnvironment _objEnvironment;
    private String _strMessage;
    private StringifyArrayList<Integer> _arrUserIds;

    public void setNotificationType(QBNotificationType notificationType) {
        _objNotificationType = notificationType;
    }

    public void setEnvironment(QBEnvironment environment) {
        _objEnvironment = environment;
    }

    public String getMessage() {
        return _strMessage;
    }

    public void setMessage(String message) {
        _strMessage = message;
    }

    public StringifyArrayList<Integer> getUserIds() {
        return _arrUserIds;
    }

    public void setUserIds(StringifyArrayList<Integer> userIds) {
        _arrUserIds = userIds;
    }
}
