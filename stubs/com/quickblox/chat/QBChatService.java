// Stand-in for the QuickBlox SDK's chat service and chat cloud (com.quickblox.chat.QBChatService):
// an in-memory chat cloud inside the JVM. It logs one chat user in (password checked against the
// users stand-in through QBUsers.checkPassword), keeps private dialogs between two users (one per
// pair), stores each dialog's messages, pages its history, and delivers a sent message to the
// listeners of the dialog's other occupant (QBChat). Every callback is posted to the main thread.
// Written from the app's callers (ChatHelper, PrivateChatImpl) only.
package com.quickblox.chat;

import static com.quickblox.core.QBMainThread.fail;
import static com.quickblox.core.QBMainThread.ok;

import android.os.Handler;
import android.os.Looper;

import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class QBChatService {

    /** A dialog as the cloud keeps it; messages in the order they were sent. */
    private static class DialogRecord {
        String strId;
        ArrayList<Integer> arrOccupants = new ArrayList<Integer>();
        ArrayList<QBChatMessage> arrMessages = new ArrayList<QBChatMessage>();
        long lCreated;
    }

    /** A listener one occupant registered on one dialog. */
    private static class Registration {
        QBChat objChat;
        QBChat.MessageListener objListener;
    }

    private static final Object _lock = new Object();
    private static final ArrayList<DialogRecord> _arrDialogs = new ArrayList<DialogRecord>();
    private static final ArrayList<Registration> _arrRegistrations = new ArrayList<Registration>();
    private static QBUser _objCurrentUser;
    private static int _nNextDialog = 1;

    private QBChatService() {
    }

    /**
     * Logs the user in to chat. The user carries its password and its login or email; the
     * signed-in chat user becomes the cloud's copy of that user. A wrong password is an error.
     */
    public static void login(QBUser user, QBEntityCallback<Void> callback) {
        QBUser objFound = null;
        if (user != null && user.getPassword() != null) {
            if (user.getLogin() != null) {
                objFound = QBUsers.checkPassword(user.getLogin(), user.getPassword());
            }
            if (objFound == null && user.getEmail() != null) {
                objFound = QBUsers.checkPassword(user.getEmail(), user.getPassword());
            }
        }
        if (objFound == null) {
            fail(callback, "Unauthorized");
            return;
        }
        synchronized (_lock) {
            _objCurrentUser = objFound;
        }
        ok(callback, null);
    }

    /**
     * The signed-in chat user, or null before login.
     */
    public static QBUser getUser() {
        synchronized (_lock) {
            return _objCurrentUser;
        }
    }

    /**
     * The private dialog between the signed-in chat user and the opponent: the existing one for
     * that pair, otherwise a new one.
     */
    public static void createPrivateDialog(Integer opponentId, QBEntityCallback<QBDialog> callback) {
        QBDialog objResult;
        synchronized (_lock) {
            if (_objCurrentUser == null) {
                fail(callback, "Chat is not logged in");
                return;
            }
            Integer nMyId = _objCurrentUser.getId();
            if (opponentId == null || opponentId.equals(nMyId) || QBUsers.findUser(opponentId) == null) {
                fail(callback, "Opponent not found");
                return;
            }
            DialogRecord objRecord = null;
            for (DialogRecord record : _arrDialogs) {
                if (record.arrOccupants.contains(nMyId) && record.arrOccupants.contains(opponentId)) {
                    objRecord = record;
                    break;
                }
            }
            if (objRecord == null) {
                objRecord = new DialogRecord();
                objRecord.strId = String.format("dialog%08d", _nNextDialog++);
                objRecord.arrOccupants.add(nMyId);
                objRecord.arrOccupants.add(opponentId);
                objRecord.lCreated = System.currentTimeMillis();
                _arrDialogs.add(objRecord);
            }
            objResult = toDialog(objRecord, nMyId);
        }
        ok(callback, objResult);
    }

    /**
     * The signed-in chat user's dialogs, the one with the latest message (or, without messages,
     * the latest created) first.
     */
    public static void getDialogs(QBEntityCallback<ArrayList<QBDialog>> callback) {
        ArrayList<QBDialog> arrResult = new ArrayList<QBDialog>();
        synchronized (_lock) {
            if (_objCurrentUser == null) {
                fail(callback, "Chat is not logged in");
                return;
            }
            ArrayList<DialogRecord> arrMine = new ArrayList<DialogRecord>();
            for (DialogRecord record : _arrDialogs) {
                if (record.arrOccupants.contains(_objCurrentUser.getId())) {
                    arrMine.add(record);
                }
            }
            Collections.sort(arrMine, new Comparator<DialogRecord>() {
                @Override
                public int compare(DialogRecord a, DialogRecord b) {
                    long la = lastActivity(a);
                    long lb = lastActivity(b);
                    return la == lb ? 0 : (la > lb ? -1 : 1);
                }
            });
            for (DialogRecord record : arrMine) {
                arrResult.add(toDialog(record, _objCurrentUser.getId()));
            }
        }
        ok(callback, arrResult);
    }

    /**
     * One page of a dialog's history, counted from the newest message: skip messages from the
     * newest end are left out and at most limit older ones returned, oldest first. An empty list
     * means there is nothing older. The signed-in chat user must be an occupant.
     */
    public static void getDialogMessages(String dialogId, int skip, int limit,
                                         QBEntityCallback<ArrayList<QBChatMessage>> callback) {
        ArrayList<QBChatMessage> arrResult = new ArrayList<QBChatMessage>();
        synchronized (_lock) {
            if (_objCurrentUser == null) {
                fail(callback, "Chat is not logged in");
                return;
            }
            DialogRecord objRecord = findRecord(dialogId);
            if (objRecord == null || !objRecord.arrOccupants.contains(_objCurrentUser.getId())) {
                fail(callback, "Dialog not found");
                return;
            }
            int nEnd = objRecord.arrMessages.size() - Math.max(skip, 0);
            int nStart = Math.max(nEnd - Math.max(limit, 0), 0);
            for (int i = nStart; i < nEnd; i++) {
                arrResult.add(copy(objRecord.arrMessages.get(i)));
            }
        }
        ok(callback, arrResult);
    }

    /**
     * The dialog as seen by one of its occupants. Throws IllegalArgumentException when there is
     * no such dialog or the user is not in it.
     */
    public static QBChat getChat(String dialogId, Integer userId) {
        synchronized (_lock) {
            DialogRecord objRecord = findRecord(dialogId);
            if (objRecord == null || userId == null || !objRecord.arrOccupants.contains(userId)) {
                throw new IllegalArgumentException("No dialog " + dialogId + " for user " + userId);
            }
            return new QBChat(dialogId, userId);
        }
    }

    static void send(QBChat chat, QBChatMessage message) {
        final ArrayList<Registration> arrTargets = new ArrayList<Registration>();
        final QBChatMessage objStored;
        synchronized (_lock) {
            DialogRecord objRecord = findRecord(chat.getDialogId());
            if (objRecord == null) {
                throw new IllegalArgumentException("No dialog " + chat.getDialogId());
            }
            message.setSenderId(chat.getUserId());
            message.setDialogId(objRecord.strId);
            for (Integer occupant : objRecord.arrOccupants) {
                if (!occupant.equals(chat.getUserId())) {
                    message.setRecipientId(occupant);
                }
            }
            if (message.getDateSent() == 0) {
                message.setDateSent(System.currentTimeMillis());
            }
            objStored = copy(message);
            objRecord.arrMessages.add(objStored);
            for (Registration registration : _arrRegistrations) {
                if (registration.objChat.getDialogId().equals(objRecord.strId)
                        && !registration.objChat.getUserId().equals(chat.getUserId())) {
                    arrTargets.add(registration);
                }
            }
        }
        for (final Registration registration : arrTargets) {
            final QBChatMessage objDelivered = copy(objStored);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    boolean bActive;
                    synchronized (_lock) {
                        bActive = _arrRegistrations.contains(registration);
                    }
                    if (bActive) {
                        registration.objListener.processMessage(registration.objChat, objDelivered);
                    }
                }
            });
        }
    }

    static void addListener(QBChat chat, QBChat.MessageListener listener) {
        Registration objRegistration = new Registration();
        objRegistration.objChat = chat;
        objRegistration.objListener = listener;
        synchronized (_lock) {
            _arrRegistrations.add(objRegistration);
        }
    }

    static void removeListener(QBChat.MessageListener listener) {
        synchronized (_lock) {
            for (int i = _arrRegistrations.size() - 1; i >= 0; i--) {
                if (_arrRegistrations.get(i).objListener == listener) {
                    _arrRegistrations.remove(i);
                }
            }
        }
    }

    private static DialogRecord findRecord(String dialogId) {
        for (DialogRecord record : _arrDialogs) {
            if (record.strId.equals(dialogId)) {
                return record;
            }
        }
        return null;
    }

    private static long lastActivity(DialogRecord record) {
        if (record.arrMessages.isEmpty()) {
            return record.lCreated;
        }
        return record.arrMessages.get(record.arrMessages.size() - 1).getDateSent();
    }

    private static QBDialog toDialog(DialogRecord record, Integer viewerId) {
        QBDialog objDialog = new QBDialog();
        objDialog.setDialogId(record.strId);
        objDialog.setOccupantsIds(record.arrOccupants);
        for (Integer occupant : record.arrOccupants) {
            if (!occupant.equals(viewerId)) {
                QBUser objOther = QBUsers.findUser(occupant);
                if (objOther != null) {
                    objDialog.setName(objOther.getFullName() != null ? objOther.getFullName() : objOther.getLogin());
                }
            }
        }
        if (!record.arrMessages.isEmpty()) {
            QBChatMessage objLast = record.arrMessages.get(record.arrMessages.size() - 1);
            objDialog.setLastMessage(objLast.getBody());
        }
        return objDialog;
    }

    private static QBChatMessage copy(QBChatMessage message) {
        QBChatMessage objCopy = new QBChatMessage();
        objCopy.setBody(message.getBody());
        objCopy.setSenderId(message.getSenderId());
        objCopy.setRecipientId(message.getRecipientId());
        objCopy.setDialogId(message.getDialogId());
        objCopy.setDateSent(message.getDateSent());
        return objCopy;
    }
}
