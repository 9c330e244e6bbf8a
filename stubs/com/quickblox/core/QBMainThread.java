package com.quickblox.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.quickblox.core.exception.QBResponseException;

/**
 * Stand-in helper shared by the QuickBlox stand-ins: delivers a callback's result or error on the
 * main thread, as the SDK does.
 */
public final class QBMainThread {

    private QBMainThread() {
    }

    public static <T> void ok(final QBEntityCallback<T> callback, final T result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result, new Bundle());
            }
        });
    }

    public static void fail(final QBEntityCallback<?> callback, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(new QBResponseException(message));
            }
        });
    }
}
