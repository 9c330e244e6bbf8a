package com.it.lupup.core.gcm;

import com.google.android.gms.gcm.InstanceIDListenerService;

/**
 * Registers again with the subclass's sender id when the push token is refreshed.
 */
public abstract class CoreGcmPushInstanceIDService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        new GooglePlayServicesHelper().registerForGcm(getSenderId());
    }

    protected abstract String getSenderId();
}
