package com.it.lupup.core.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.it.lupup.LupupApplication;

/**
 * Long toasts through the application context, shown on the main thread.
 */
public class Toaster {

    public static void longToast(final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(LupupApplication.getContext(), text, Toast.LENGTH_LONG).show();
            }
        });
    }
}
