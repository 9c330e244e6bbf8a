/*
 * Builds a multipart/form-data POST by hand and reads the reply as UTF-8 text. The connection and
 * stream opened by connectForMultipart are shared by the later calls. addFormPart and
 * finishMultipart write to a null stream if it was not called first, and getResponse comes after
 * finishMultipart has closed the body.
 */
package com.it.lupup.Utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A multipart/form-data POST over HttpURLConnection: connectForMultipart, then addFormPart for
 * each field, then finishMultipart and getResponse. Run it off the main thread.
 */
public class HttpClientWritten {

    private static final String CRLF = "\r\n";

    private final String _strUrl;
    private final String _strBoundary;
    private HttpURLConnection _objConnection;
    private OutputStream _objOutput;

    public HttpClientWritten(String url, Context context) {
        _strUrl = url;
        // The clock value makes the boundary differ between instances. Since the server splits the
        // body on it, no field value may contain it.
        _strBoundary = "----LupupBoundary" + System.currentTimeMillis();
    }

    public void connectForMultipart() throws IOException {
        _objConnection = (HttpURLConnection) new URL(_strUrl).openConnection();
        _objConnection.setRequestMethod("POST");
        _objConnection.setDoInput(true);
        _objConnection.setDoOutput(true);
        _objConnection.setUseCaches(false);
        _objConnection.setConnectTimeout(15000);
        _objConnection.setReadTimeout(30000);
        _objConnection.setRequestProperty("Connection", "Keep-Alive");
        // Must match the boundary written before each part and at the end.
        _objConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + _strBoundary);
        _objConnection.connect();
        _objOutput = _objConnection.getOutputStream();
    }

    /**
     * A null value is sent as an empty part.
     */
    public void addFormPart(String name, String value) throws IOException {
        // Each part is a boundary line, a disposition header with the field name, a content type,
        // a blank line, the value and CRLF. For example, name "id" with value "7" gives "--" plus
        // the boundary, then Content-Disposition: form-data; name="id", the type line, an empty
        // line and 7.
        String part = "--" + _strBoundary + CRLF
                + "Content-Disposition: form-data; name=\"" + name + "\"" + CRLF
                + "Content-Type: text/plain; charset=UTF-8" + CRLF + CRLF
                + (value == null ? "" : value) + CRLF;
        _objOutput.write(part.getBytes("UTF-8"));
    }

    public void finishMultipart() throws IOException {
        // The closing boundary carries two trailing dashes; without it the server sees an
        // unterminated body.
        _objOutput.write(("--" + _strBoundary + "--" + CRLF).getBytes("UTF-8"));
        _objOutput.flush();
        _objOutput.close();
    }

    public String getResponse() throws IOException {
        // For a status of 400 or above this throws IOException, so an error reply surfaces as an
        // exception, not a body.
        InputStream input = _objConnection.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            Utils.copyStream(input, body);
        } finally {
            input.close();
            // Runs in finally, so the connection is released even when reading fails.
            _objConnection.disconnect();
        }
        return body.toString("UTF-8");
    }
}
