package com.quickblox.core.request;

/**
 * Stand-in for the QuickBlox SDK update request options. The callers add no options, so it
 * holds nothing; a null builder is accepted as well.
 */
public class QBRequestUpdateBuilder {
}
