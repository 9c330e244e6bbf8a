/*
 * Runs a form POST on an AsyncTask. doInBackground takes HttpClientWritten through connect, one
 * part per map entry, finish and response. onPostExecute then wraps the body, or null, in a
 * ResponseData for the callback.
 */
package com.it.lupup.Utils.http;

import android.os.AsyncTask;

import com.it.lupup.LupupApplication;
import com.it.lupup.Utils.HttpClientWritten;
import com.it.lupup.Utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts a form in the background (multipart, as HttpClientWritten does) and hands the body to
 * the callback on the main thread.
 */
public class RemoteDataHandler {

    public interface Callback {
        void dataLoaded(ResponseData objResponse);
    }

    public static void asyncPostDataString(final String url, final HashMap<String, String> params, final Callback callback) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                try {
                    HttpClientWritten client = new HttpClientWritten(url, LupupApplication.getContext());
                    client.connectForMultipart();
                    // HashMap order is unspecified, so parts may go out in any order; the server
                    // must read them by name.
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        client.addFormPart(entry.getKey(), entry.getValue());
                    }
                    client.finishMultipart();
                    return client.getResponse();
                } catch (Exception e) {
                    Utils.appendLog(String.format("RemoteDataHandler: %s failed: %s", url, e.toString()));
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String result) {
                // Runs on the main thread, so the callback may touch views.
                callback.dataLoaded(new ResponseData(result));
            }
        }.execute();
    }
}
