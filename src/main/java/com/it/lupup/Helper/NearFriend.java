/*
 * Keeps one shared, lazily created list of nearby friends. It offers the same add, replace, remove
 * and lookup calls as the contact holder, but on its own separate list.
 */
package com.it.lupup.Helper;

import com.it.lupup.Model.FriendInfo;

import java.util.ArrayList;

public class NearFriend {

    private static NearFriend _instance;
    private ArrayList<FriendInfo> _arrFriends;

    private NearFriend(){

        _arrFriends = new ArrayList<FriendInfo>();
    }

    public synchronized static NearFriend getInstance(){

        if(_instance == null){
            _instance = new NearFriend();
        }
        return _instance;
    }

    /**
     * Indexes at or past the end are ignored; a negative index is not allowed.
     */
    public void deleteFriend(int nIndex){
        if(_arrFriends.size() > nIndex){

            _arrFriends.remove(nIndex);
        }
    }

    public void addFriends(ArrayList<FriendInfo> arrFriends){

        for(FriendInfo friend : arrFriends){
            addFriend(friend);
        }
    }

    /**
     * Duplicates are found with contains, which relies on FriendInfo.equals rather than on the
     * friend id.
     */
    public void addFriend(FriendInfo friend){
        if(!_arrFriends.contains(friend)) {
            _arrFriends.add(friend);
        }
    }

    /**
     * -1 means "not found" and is ignored; any other index must already exist.
     */
    public void updateFriendsList(int location, FriendInfo friend){

        if(location != -1) {

            _arrFriends.set(location, friend);
        }
    }

    public ArrayList<FriendInfo> getFriends(){
        return _arrFriends;
    }

    public void clear(){
        _arrFriends.clear();
    }

    /**
     * Returns the login of the first entry whose id equals the given string, or "" when none does.
     */
    public String getLoginFromId(String id){
        String strLogin = "";

        for(int i = 0; i < _arrFriends.size(); i ++){
            if(_arrFriends.get(i).getFriendId().equals(id)){
                strLogin = _arrFriends.get(i).getFriendLogin();
                break;
            }
        }
        return strLogin;
    }
}
