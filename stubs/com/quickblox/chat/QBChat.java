// Stand-in for the QuickBlox SDK's chat object (com.quickblox.chat.QBChat): one dialog as seen by
// one of its occupants, over the in-memory chat cloud of QBChatService. A message sent through it
// is stored in the dialog and delivered, on the main thread, to the listeners that the dialog's
// other occupant registered; the sender's own listeners are not called. Written from the app's
// callers only.
package com.quickblox.chat;

import com.quickblox.chat.model.QBChatMessage;

/**
 * Obtained from QBChatService.getChat(dialogId, userId).
 */
public class QBChat {

    /**
     * Receives the messages the other occupant sends in this dialog, on the main thread.
     */
    public interface MessageListener {
        void processMessage(QBChat chat, QBChatMessage message);
    }

    private final String _strDialogId;
    private final Integer _nUserId;

    QBChat(String dialogId, Integer userId) {
        _strDialogId = dialogId;
        _nUserId = userId;
    }

    public String getDialogId() {
        return _strDialogId;
    }

    /**
     * The occupant this chat belongs to: the sender of what goes out through it.
     */
    public Integer getUserId() {
        return _nUserId;
    }

    /**
     * Stores the message at once (sender, recipient, dialog and, when 0, the date are filled in)
     * and posts its delivery to the other occupant's listeners.
     */
    public void sendMessage(QBChatMessage message) {
        QBChatService.send(this, message);
    }

    public void addMessageListener(MessageListener listener) {
        QBChatService.addListener(this, listener);
    }

    /**
     * After this returns the listener gets nothing more, not even deliveries already posted.
     */
    public void removeMessageListener(MessageListener listener) {
        QBChatService.removeListener(listener);
    }
}
