package com.it.lupup.chat.utils.chat;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.quickblox.chat.QBChatService;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton over the QuickBlox chat: login, private dialogs, history a page at a time, and a Chat
 * for one dialog. Callbacks arrive on the main thread.
 */
public class ChatHelper {
    public static final int CHAT_HISTORY_ITEMS_PER_PAGE = 20;

    private static ChatHelper instance;

    public static synchronized ChatHelper getInstance() {
        if (instance == null) {
            instance = new ChatHelper();
        }
        return instance;
    }

    private ChatHelper() {
    }

    /**
     * The user must carry its password, and its login or email.
     */
    public void login(QBUser user, QBEntityCallback<Void> callback) {
        QBChatService.login(user, callback);
    }

    /**
     * The signed-in chat user, or null before login.
     */
    public QBUser getCurrentUser() {
        return QBChatService.getUser();
    }

    /**
     * The private dialog between the signed-in chat user and the first selected user that is not
     * that user; the same dialog is returned again for the same pair.
     */
    public void createDialogWithSelectedUsers(List<QBUser> users, final QBEntityCallback<QBDialog> callback) {
        QBUser objMe = QBChatService.getUser();
        Integer nOpponentId = null;
        if (objMe != null) {
            for (QBUser user : users) {
                if (user.getId() != null && !user.getId().equals(objMe.getId())) {
                    nOpponentId = user.getId();
                    break;
                }
            }
        }
        if (nOpponentId == null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(new QBResponseException("No opponent for a private dialog"));
                }
            });
            return;
        }
        QBChatService.createPrivateDialog(nOpponentId, callback);
    }

    /**
     * The signed-in chat user's dialogs, the latest active first.
     */
    public void getDialogs(QBEntityCallback<ArrayList<QBDialog>> callback) {
        QBChatService.getDialogs(callback);
    }

    /**
     * One page of the dialog's history, oldest first: skip is the number of the newest messages
     * already shown. A page shorter than CHAT_HISTORY_ITEMS_PER_PAGE is the last.
     */
    public void loadChatHistory(QBDialog dialog, int skip, QBEntityCallback<ArrayList<QBChatMessage>> callback) {
        QBChatService.getDialogMessages(dialog.getDialogId(), skip, CHAT_HISTORY_ITEMS_PER_PAGE, callback);
    }

    /**
     * The other occupant of a private dialog, seen from the signed-in chat user, or null.
     */
    public Integer getOpponentId(QBDialog dialog) {
        QBUser objMe = QBChatService.getUser();
        for (Integer occupant : dialog.getOccupants()) {
            if (objMe == null || !occupant.equals(objMe.getId())) {
                return occupant;
            }
        }
        return null;
    }

    /**
     * A Chat for the dialog as the signed-in chat user; the listener gets the other occupant's
     * messages until release.
     */
    public Chat createChat(QBDialog dialog, QBChatMessageListener listener) {
        return new PrivateChatImpl(dialog, listener);
    }
}
