package com.it.lupup.chat.utils.qb;

/**
 * Asks the implementer to load the next page of history.
 */
public interface PaginationHistoryListener {
    void downloadMore();
}
