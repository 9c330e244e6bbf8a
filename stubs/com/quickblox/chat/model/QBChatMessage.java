// Stand-in for the QuickBlox SDK's chat message (com.quickblox.chat.model.QBChatMessage): a plain
// value object (body, sender, recipient, dialog, send date) kept by the in-memory chat cloud of
// com.quickblox.chat.QBChatService. Written from the app's callers only.
package com.quickblox.chat.model;

import java.io.Serializable;

/**
 * One chat message. dateSent is in milliseconds since the epoch; the cloud sets it when it is 0.
 */
public class QBChatMessage implements Serializable {
    private String _strBody;
    private Integer _nSenderId;
    private Integer _nRecipientId;
    private String _strDialogId;
    private long _lDateSent;

    public QBChatMessage() {
    }

    public String getBody() {
        return _strBody;
    }

    public void setBody(String body) {
        _strBody = body;
    }

    public Integer getSenderId() {
        return _nSenderId;
    }

    public void setSenderId(Integer senderId) {
        _nSenderId = senderId;
    }

    public Integer getRecipientId() {
        return _nRecipientId;
    }

    public void setRecipientId(Integer recipientId) {
        _nRecipientId = recipientId;
    }

    public String getDialogId() {
        return _strDialogId;
    }

    public void setDialogId(String dialogId) {
        _strDialogId = dialogId;
    }

    public long getDateSent() {
        return _lDateSent;
    }

    public void setDateSent(long dateSent) {
        _lDateSent = dateSent;
    }
}
