package com.quickblox.auth.model;

/**
 * Stand-in for the QuickBlox SDK session: the callers only receive it, so it holds nothing.
 */
public class QBSession {
}
