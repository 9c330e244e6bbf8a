package com.quickblox.messages.model;

/**
 * Stand-in for the QuickBlox SDK push environment: only the value the app uses.
 */
public enum QBEnvironment {
    PRODUCTION
}
