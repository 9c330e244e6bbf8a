package com.quickblox.core.exception;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the QuickBlox SDK error: carries the stand-in cloud's error text as its message
 * and as the single entry of getErrors().
 */
public class QBResponseException extends Exception {

    private final ArrayList<String> _arrErrors = new ArrayList<String>();

    public QBResponseException(String message) {
        super(message);
        _arrErrors.add(message);
    }

    public List<String> getErrors() {
        return _arrErrors;
    }
}
