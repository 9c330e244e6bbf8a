package com.it.lupup.chat.utils.qb;

/**
 * Reports whether creating the session succeeded. False means it failed.
 */
public interface QbSessionStateCallback {
    public void onSessionCreated(boolean success);
}
