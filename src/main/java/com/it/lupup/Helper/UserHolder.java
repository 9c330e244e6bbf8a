/*
 * Holds the signed-in QuickBlox user and the contact list stored inside that user's custom data as
 * a JSON "friends" array, plus four sender lists. Setting the user parses that array into
 * contactUsers. addContact and its private overload put a contact at the front and drop older
 * entries with the same id. changedCustomData applies one edit to the list, then serializes the
 * user's own profile from Utils._objPersonInfo together with the whole list into custom-data JSON
 * of the shape initContactUsers reads. The instance is created lazily and shared through
 * getInstance.
 */
package com.it.lupup.Helper;

import com.it.lupup.Model.FriendInfo;
import com.it.lupup.Utils.Utils;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserHolder {

    private static UserHolder instance;

    private QBUser signInQbUser;
    private List<FriendInfo> contactUsers;

    /**
     * These lists are public and kept in step only by deleteSender, which clears all four
     * together.
     */
    public ArrayList<String> _arrSenderIds;
    public ArrayList<String> _arrSenderMessage;
    public ArrayList<String> _arrSenderState;
    public ArrayList<String> _arrSenderName;

    public void deleteSender(){
        // Nothing is cleared when _arrSenderIds is empty, even if the other three lists still hold
        // entries.
        if(_arrSenderIds.size() > 0){
            _arrSenderIds.clear();
            _arrSenderMessage.clear();
            _arrSenderState.clear();
            _arrSenderName.clear();
        }
    }

    public static synchronized UserHolder getInstance(){
        if(instance == null){
            instance = new UserHolder();
        }
        return instance;
    }

    private UserHolder(){

        contactUsers = new ArrayList<FriendInfo>();
        _arrSenderIds = new ArrayList<String>();
        _arrSenderMessage = new ArrayList<String>();
        _arrSenderState = new ArrayList<String>();
        _arrSenderName = new ArrayList<String>();
    }

    public QBUser getSignInQbUser(){

        return signInQbUser;
    }

    /**
     * Setting the user immediately rebuilds contactUsers from its custom data, so the user must
     * not be null.
     */
    public void setSignInQbUser(QBUser singInQbUser){

        this.signInQbUser = singInQbUser;
        initContactUsers();
    }

    /**
     * Parses the "friends" array of the signed-in user's custom data into a new list. On a
     * JSONException, friends read before the failure are kept and the rest are lost; a missing
     * "friends" key yields an empty list.
     */
    private void initContactUsers(){

        ArrayList<FriendInfo> arrTmp;

        arrTmp = new ArrayList<FriendInfo>();
        FriendInfo friendInfo;
        JSONObject jsonData;
        JSONArray jsonArray;
        String strUserCustomData = signInQbUser.getCustomData();

        try {

            jsonData = new JSONObject(strUserCustomData);

            //----- Friends Info -----//
            jsonArray = jsonData.getJSONArray("friends");
            for(int i = 0; i < jsonArray.length(); i ++){

                JSONObject data = jsonArray.getJSONObject(i);
                friendInfo = new FriendInfo();

                friendInfo.setFriendName(data.getString("username"));
                friendInfo.setFriendLogin(data.getString("login"));
                friendInfo.setFriendEmail(data.getString("email"));
                friendInfo.setFriendId(data.getString("userID"));
                friendInfo.setMemberId(data.getString("memberID"));

                friendInfo.setFriendEducation(data.getString("education"));
                friendInfo.setFriendOccupation(data.getString("occupation"));
                friendInfo.setFriendInterest(data.getString("interest"));
                friendInfo.setFriendAge(data.getString("age"));
                friendInfo.setGender(data.getString("gender"));
                friendInfo.setMemberState(data.getString("state"));
                friendInfo.setAvatarCount(Integer.parseInt(data.getString("images")));
                friendInfo.setMessage(data.getString("message"));

                arrTmp.add(friendInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Clearing before the swap empties the old list object, so a caller still holding it from
        // getContactUsers sees it emptied rather than stale.
        contactUsers.clear();
        contactUsers = arrTmp;
    }

    /**
     * Matches by id as text: a user id of 42 matches a stored "42".
     */
    public boolean isExistFriend(QBUser user){

        boolean bExist = false;

        for(int i = 0; i < contactUsers.size(); i ++){

            if(contactUsers.get(i).getFriendId().equals(String.valueOf(user.getId()))){

                bExist = true;
                break;
            }
        }

        return bExist;
    }

    /**
     * Builds a FriendInfo without touching contactUsers and never returns null. If the custom data
     * does not parse, an empty FriendInfo comes back; if a later key is missing, only the fields
     * set before it are filled.
     */
    public FriendInfo getFriendFromQBUser(QBUser user, String strMessage, String strState){

        JSONObject jsonData;
        FriendInfo contact;
        String strUserCustomData = user.getCustomData();

        contact = new FriendInfo();

        try {

            jsonData = new JSONObject(strUserCustomData);

            contact.setFriendName(user.getFullName());
            contact.setFriendLogin(user.getLogin());
            contact.setFriendEmail(user.getEmail());
            contact.setFriendId(String.valueOf(user.getId()));
            contact.setMemberId(user.getTwitterDigitsId());
            contact.setMemberState(strState);
            contact.setMessage(strMessage);

            contact.setFriendEducation(jsonData.getString("education"));
            contact.setFriendOccupation(jsonData.getString("occupation"));
            contact.setFriendInterest(jsonData.getString("interest"));
            contact.setFriendAge(jsonData.getString("age"));
            contact.setAvatarCount(Integer.parseInt(jsonData.getString("images")));
            contact.setGender(jsonData.getString("gender"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return contact;
    }

    /**
     * The new contact goes first and every stored entry with the same id is left out. Adding a
     * known user therefore replaces it and moves it to the front, e.g. [A, B, C] plus a new B
     * gives [B, A, C].
     */
    public void addContact(QBUser user, String strMessage, String strState)
    {
        JSONObject jsonData;
        ArrayList<FriendInfo> arrTmp;
        FriendInfo contact;
        String strUserCustomData = user.getCustomData();

        contact = new FriendInfo();

        arrTmp = new ArrayList<FriendInfo>();

        // Any JSONException skips the swap below, leaving contactUsers unchanged.
        try {

            jsonData = new JSONObject(strUserCustomData);

            contact.setFriendName(user.getFullName());
            contact.setFriendLogin(user.getLogin());
            contact.setFriendEmail(user.getEmail());
            contact.setFriendId(String.valueOf(user.getId()));
            contact.setMemberId(user.getTwitterDigitsId());
            contact.setMemberState(strState);
            contact.setMessage(strMessage);

            contact.setFriendEducation(jsonData.getString("education"));
            contact.setFriendOccupation(jsonData.getString("occupation"));
            contact.setFriendInterest(jsonData.getString("interest"));
            contact.setFriendAge(jsonData.getString("age"));
            contact.setAvatarCount(Integer.parseInt(jsonData.getString("images")));
            contact.setGender(jsonData.getString("gender"));

            arrTmp.add(contact);

            for(int i = 0; i < contactUsers.size(); i++){
                if(!contactUsers.get(i).getFriendId().equals(contact.getFriendId())){
                    arrTmp.add(contactUsers.get(i));
                }
            }
            contactUsers.clear();
            contactUsers = arrTmp;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * nType picks the edit applied to contactUsers before serializing: 0 and 4 add or move the
     * friend to the front, 1 copies its state and message onto entries with the same id, 2 removes
     * entries with that id, and any other value changes nothing. The list edit stays even if
     * serialization later fails.
     */
    public String changedCustomData(FriendInfo friend, int nType){

        JSONObject jsonUserData = new JSONObject();
        JSONArray jsonFriendArray = new JSONArray();
        JSONObject jsonFriendData = new JSONObject();

        try {

            jsonUserData.put("gender", Utils._objPersonInfo.getGender());
            jsonUserData.put("images", Utils._objPersonInfo.getAvatarCount());
            jsonUserData.put("age", Utils._objPersonInfo.getFriendAge());
            jsonUserData.put("education", Utils._objPersonInfo.getFriendEducation());
            jsonUserData.put("occupation", Utils._objPersonInfo.getFriendOccupation());
            jsonUserData.put("interest", Utils._objPersonInfo.getFriendInterest());
            // Builds the avatar address from the server image address and the user's login, e.g.
            // login "bob" gives that address followed by "bob_1.png".
            jsonUserData.put("avatar_url", String.format("%s%s_1.png", Utils._serverImgAddress, Utils._objPersonInfo.getFriendLogin()));

            switch (nType){

                case 0:
                    addContact(friend);
                    break;
                case 1: {

                    for(int index = 0; index < contactUsers.size(); index ++){

                        if(contactUsers.get(index).getFriendId().equals(friend.getFriendId())){

                            contactUsers.get(index).setMemberState(friend.getMemberState());
                            contactUsers.get(index).setMessage(friend.getMessage());
                        }
                    }
                }
                break;
                case 2: {

                    for(int index = 0; index < contactUsers.size(); index ++){

                        if(contactUsers.get(index).getFriendId().equals(friend.getFriendId())){

                            contactUsers.remove(index);
                        }
                    }
                }
                break;
                case 4:
                    addContact(friend);
                    break;
                default:
                    break;
            }

            // Each contact is written under the same keys initContactUsers reads.
            for(int i = 0; i < contactUsers.size(); i ++){

                jsonFriendData = new JSONObject();

                jsonFriendData.put("username", contactUsers.get(i).getFriendName());
                jsonFriendData.put("login", contactUsers.get(i).getFriendLogin());
                jsonFriendData.put("email", contactUsers.get(i).getFriendEmail());
                jsonFriendData.put("userID", contactUsers.get(i).getFriendId());
                jsonFriendData.put("memberID", contactUsers.get(i).getMemberId());

                jsonFriendData.put("education", contactUsers.get(i).getFriendEducation());
                jsonFriendData.put("occupation", contactUsers.get(i).getFriendOccupation());
                jsonFriendData.put("interest", contactUsers.get(i).getFriendInterest());
                jsonFriendData.put("age", contactUsers.get(i).getFriendAge());
                jsonFriendData.put("gender", contactUsers.get(i).getGender());
                jsonFriendData.put("state", contactUsers.get(i).getMemberState());
                jsonFriendData.put("message", contactUsers.get(i).getMessage());
                jsonFriendData.put("images", contactUsers.get(i).getAvatarCount());

                jsonFriendArray.put(jsonFriendData);
            }

            // The "friends" key is left out when there are no contacts; initContactUsers then
            // reads such data as an empty list.
            if(jsonFriendArray.length() > 0){

                jsonUserData.put("friends", jsonFriendArray);
            }
        } catch (Exception e){
            // Any exception, not only JSONException, yields "" instead of JSON.
            return "";
        }
        return jsonUserData.toString();
    }

    /**
     * Same front-insert-and-replace rule as the public addContact, but for a FriendInfo that is
     * already built.
     */
    private void addContact(FriendInfo friend){
        ArrayList<FriendInfo> arrTmp = new ArrayList<FriendInfo>();

        arrTmp.add(friend);

        for(int i = 0; i < contactUsers.size(); i ++){

            if(!friend.getFriendId().equals(contactUsers.get(i).getFriendId())){
                arrTmp.add(contactUsers.get(i));
            }
        }
        contactUsers.clear();
        contactUsers = arrTmp;
    }

    /**
     * The loop does not stop at a match, so the last entry with that id wins; "" comes back when
     * none matches.
     */
    public String getFriendLoginFromId(int nId){

        String retVal = "";

        for(int i = 0; i < contactUsers.size(); i ++){

            if(contactUsers.get(i).getFriendId().equals(String.valueOf(nId))){
                retVal = contactUsers.get(i).getFriendLogin();
            }
        }

        return retVal;
    }

    /**
     * Returns the live list. It is replaced by a new object whenever the contacts are rebuilt or a
     * contact is added, so a held reference can go stale.
     */
    public List<FriendInfo> getContactUsers(){

        return contactUsers;
    }
}
