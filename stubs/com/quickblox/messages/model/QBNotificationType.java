package com.quickblox.messages.model;

/**
 * Stand-in for the QuickBlox SDK notification type: only the value the app uses.
 */
public enum QBNotificationType {
    PUSH
}
