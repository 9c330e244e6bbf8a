package com.it.lupup.chat.utils;

import com.it.lupup.R;
import com.it.lupup.core.utils.ResourceUtils;

public interface Consts {
    /**
     * Evaluated once, when the interface is first loaded, so ResourceUtils must be usable by then.
     */
    int PREFERRED_IMAGE_SIZE_PREVIEW = ResourceUtils.getDimen(R.dimen.chat_attachment_preview_size);

    int PREFERRED_IMAGE_SIZE_FULL = ResourceUtils.dpToPx(320);

    String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

    String QB_USERS_TAG = "webrtcusers";

    String QB_USERS_PASSWORD = "YOUR_QB_USERS_PASSWORD";
}
