package com.it.lupup.chat.utils.chat;

import com.quickblox.chat.QBChat;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;

/**
 * A private dialog as the signed-in chat user. sendMessage goes to the dialog's other occupant;
 * that occupant's messages reach the listener until release.
 */
public class PrivateChatImpl implements Chat {
    private QBChat _objChat;
    private QBChat.MessageListener _objMessageListener;

    public PrivateChatImpl(QBDialog dialog, final QBChatMessageListener listener) {
        _objChat = QBChatService.getChat(dialog.getDialogId(), QBChatService.getUser().getId());
        _objMessageListener = new QBChat.MessageListener() {
            @Override
            public void processMessage(QBChat chat, QBChatMessage message) {
                listener.onQBChatMessageReceived(chat, message);
            }
        };
        _objChat.addMessageListener(_objMessageListener);
    }

    @Override
    public void sendMessage(QBChatMessage qbChatMessage) {
        _objChat.sendMessage(qbChatMessage);
    }

    @Override
    public void release() {
        _objChat.removeMessageListener(_objMessageListener);
    }
}
