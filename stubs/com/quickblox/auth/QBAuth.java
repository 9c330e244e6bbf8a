package com.quickblox.auth;

import android.os.Bundle;

import com.quickblox.auth.model.QBSession;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.QBMainThread;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

/**
 * Stand-in for the QuickBlox SDK sessions: an anonymous session always succeeds; a session for a
 * user checks its login (or email) and password against the in-memory users stand-in and signs
 * that user in. Callbacks are posted to the main thread.
 */
public class QBAuth {

    public static void createSession(final QBEntityCallback<QBSession> callback) {
        QBMainThread.ok(callback, new QBSession());
    }

    public static void createSession(QBUser user, final QBEntityCallback<QBSession> callback) {
        QBUser found = user == null ? null : QBUsers.checkPassword(user.getLogin(), user.getPassword());
        if (found == null && user != null) found = QBUsers.checkPassword(user.getEmail(), user.getPassword());
        if (found == null) {
            QBMainThread.fail(callback, "Unauthorized: wrong login or password");
            return;
        }
        // Signs the user in through the users stand-in; its callback already runs on the main thread.
        QBUsers.signInByEmail(found.getEmail(), user.getPassword(), new QBEntityCallback<QBUser>() {
            @Override
            public void onSuccess(QBUser signedIn, Bundle params) {
                callback.onSuccess(new QBSession(), params);
            }

            @Override
            public void onError(QBResponseException e) {
                callback.onError(e);
            }
        });
    }
}
