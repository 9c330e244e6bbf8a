package com.it.lupup.chat.gcm;

import com.it.lupup.chat.utils.Consts;
import com.it.lupup.core.gcm.CoreGcmPushInstanceIDService;

/**
 * Supplies this app's sender id to the shared core registration service.
 */
public class GcmPushInstanceIDService extends CoreGcmPushInstanceIDService {

    @Override
    protected String getSenderId() {
        return Consts.GCM_SENDER_ID;
    }
}
