package com.it.lupup.chat.utils.chat;

import com.quickblox.chat.model.QBChatMessage;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;

/**
 * One conversation that can send messages. Call release when it is no longer needed.
 */
public interface Chat {

    void sendMessage(QBChatMessage qbChatMessage) throws XMPPException, SmackException.NotConnectedException;

    void release() throws XMPPException;
}
