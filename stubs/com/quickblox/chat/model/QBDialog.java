// Stand-in for the QuickBlox SDK's dialog (com.quickblox.chat.model.QBDialog): a plain value object
// describing a private dialog of the in-memory chat cloud in com.quickblox.chat.QBChatService
// (id, occupant ids, name, last message). The cloud hands out copies; changing one changes
// nothing in the cloud. Written from the app's callers only.
package com.quickblox.chat.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A private dialog between two users. The name is the other occupant's full name (login when it
 * has none) as seen by the signed-in chat user who asked for the dialog.
 */
public class QBDialog implements Serializable {
    private String _strDialogId;
    private ArrayList<Integer> _arrOccupants = new ArrayList<Integer>();
    private String _strName;
    private String _strLastMessage;

    public QBDialog() {
    }

    public String getDialogId() {
        return _strDialogId;
    }

    public void setDialogId(String dialogId) {
        _strDialogId = dialogId;
    }

    public ArrayList<Integer> getOccupants() {
        return _arrOccupants;
    }

    public void setOccupantsIds(ArrayList<Integer> occupants) {
        _arrOccupants = new ArrayList<Integer>(occupants);
    }

    public String getName() {
        return _strName;
    }

    public void setName(String name) {
        _strName = name;
    }

    public String getLastMessage() {
        return _strLastMessage;
    }

    public void setLastMessage(String lastMessage) {
        _strLastMessage = lastMessage;
    }
}
