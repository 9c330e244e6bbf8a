package com.it.lupup.chat.utils.chat;

import com.quickblox.chat.QBChat;
import com.quickblox.chat.model.QBChatMessage;

/**
 * Called with the chat a message arrived on, together with that message.
 */
public interface QBChatMessageListener {
    void onQBChatMessageReceived(QBChat chat, final QBChatMessage incoming);
}
