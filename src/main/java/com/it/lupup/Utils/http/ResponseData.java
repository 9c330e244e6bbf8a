package com.it.lupup.Utils.http;

/**
 * The body of a finished request; null when the request failed.
 */
public class ResponseData {

    private String _strJson;

    public ResponseData(String json) {
        _strJson = json;
    }

    public String getJson() {
        return _strJson;
    }
}
