/*
 * Keeps one shared, lazily created list of friend contacts for the whole process, reached through
 * getInstance. Contacts arrive as ready FriendInfo objects or as QuickBlox users whose custom-data
 * JSON is turned into a FriendInfo. Both routes go through addContact, which skips any contact
 * whose friend id is already stored. Callers then read, replace, remove or look up entries by
 * position or by id on that same list.
 */
package com.it.lupup.Helper;

import com.it.lupup.Model.FriendInfo;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactFriend {

    private static ContactFriend _instance;

    private ArrayList<FriendInfo> _arrContacts;

    private ContactFriend(){
        _arrContacts = new ArrayList<>();
    }

    public synchronized static ContactFriend getInstance(){
        if(_instance == null){
            _instance = new ContactFriend();
        }
        return _instance;
    }

    /**
     * Indexes at or past the end are ignored; the index must not be negative.
     */
    public void deleteContact(int nIndex){
        if(_arrContacts.size() > nIndex){
            _arrContacts.remove(nIndex);
        }
    }

    public void addContacts(ArrayList<FriendInfo> arrContactForThreads){

        for (FriendInfo user : arrContactForThreads) {
            addContact(user);
        }
    }

    public void addContactFromQBUser(QBUser user){

        FriendInfo contact = getFriendFromQBUser(user);
        if(contact != null) {
            addContact(contact);
        }
    }

    /**
     * Duplicates are found by friend id alone, so a second contact with a known id is dropped even
     * if its other fields differ; the first one stored wins.
     */
    public void addContact(FriendInfo contact){

        boolean bIsExistUser = false;
        for(int i = 0; i < _arrContacts.size(); i ++){
            if(_arrContacts.get(i).getFriendId().equals(contact.getFriendId())){
                bIsExistUser = true;
                break;
            }
        }

        if(!bIsExistUser){
            _arrContacts.add(contact);
        }
    }

    /**
     * -1 is taken as "not found" and ignored; any other index must already exist in the list.
     */
    public void updateContactList(int location, FriendInfo friend){

        if(location != -1) {

            _arrContacts.set(location, friend);
        }
    }

    /**
     * Returns the live list, so changes made by the caller change the shared state.
     */
    public ArrayList<FriendInfo> getContacts(){
        return _arrContacts;
    }

    public void clear(){
        _arrContacts.clear();
    }

    /**
     * Returns null when the user has no Twitter Digits ID or no custom data, or when the custom
     * data isn't JSON holding education, occupation, interest, age, images and gender. "images"
     * is the avatar count as a string, e.g. "3" gives 3.
     */
    private FriendInfo getFriendFromQBUser(QBUser user){

        FriendInfo friend = new FriendInfo();

        JSONObject jsonData;
        String strUserCustomData = user.getCustomData();

        friend.setFriendName(user.getFullName());
        friend.setFriendLogin(user.getLogin());
        friend.setFriendEmail(user.getEmail());
        friend.setFriendId(String.valueOf(user.getId()));

        // The name, login, email and id set above are thrown away when this check fails.
        if(user.getTwitterDigitsId() == null || strUserCustomData == null){

            friend = null;
        } else{

            friend.setMemberId(user.getTwitterDigitsId());
            try {

                jsonData = new JSONObject(strUserCustomData);
                friend.setFriendEducation(jsonData.getString("education"));
                friend.setFriendOccupation(jsonData.getString("occupation"));
                friend.setFriendInterest(jsonData.getString("interest"));
                friend.setFriendAge(jsonData.getString("age"));
                friend.setAvatarCount(Integer.parseInt(jsonData.getString("images")));
                friend.setGender(jsonData.getString("gender"));
            } catch (JSONException e) {
                e.printStackTrace();
                friend = null;
            }
        }

        return friend;
    }

    /**
     * Ids are compared as strings, e.g. 42 matches "42". The loop does not stop at a match, so the
     * last matching entry wins; "" comes back when none matches.
     */
    public String getContactNameFromId(int nId){

        String retVal = "";

        for(int i = 0; i < _arrContacts.size(); i ++){

            if(_arrContacts.get(i).getFriendId().equals(String.valueOf(nId))){
                retVal = _arrContacts.get(i).getFriendName();
            }
        }

        return retVal;
    }
}
