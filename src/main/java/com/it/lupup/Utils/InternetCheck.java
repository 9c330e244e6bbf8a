/*
 * Reports whether the active network is connected, using the context given to the constructor.
 */
package com.it.lupup.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network.
 */
public class InternetCheck {

    private Context _context;

    public InternetCheck(Context context) {
        _context = context;
    }

    public boolean isConnecttoInternet() {
        ConnectivityManager manager = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service counts as offline.
        if (manager == null)
            return false;
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network, for example in airplane mode, info is null and the result is
        // false.
        return info != null && info.isConnected();
    }
}
