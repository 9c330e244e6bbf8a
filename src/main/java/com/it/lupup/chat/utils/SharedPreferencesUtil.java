package com.it.lupup.chat.utils;

import com.it.lupup.Model.FriendInfo;
import com.it.lupup.core.utils.SharedPrefsHelper;
import com.quickblox.users.model.QBUser;

/**
 * Static wrappers over SharedPrefsHelper for the server user, the QuickBlox user, the token and
 * two notification counters. Each key names one stored entry, so renaming a key leaves values
 * saved under the old name unreachable.
 */
public class SharedPreferencesUtil {

    private static final String QB_USER_ID = "qb_user_id";
    private static final String QB_USER_LOGIN = "qb_user_login";
    private static final String QB_USER_PASSWORD = "qb_user_password";
    private static final String QB_USER_FULL_NAME = "qb_user_full_name";
    private static final String QB_USER_EMAIL = "qb_user_email";
    private static final String SERVER_USER_TOKEN = "user_token";
    private static final String SERVER_ORIGINAL_PASSWORD = "original_pwd";
    private static final String INVITE_NOTIFICATION_COUNT = "invite_notification";
    private static final String CHAT_NOTIFICATION_COUNT = "chat_notification";

    // User default credentials
    private static final String SERVER_USER_NAME = "username";
    private static final String SERVER_USER_LOGIN = "login";
    private static final String SERVER_USER_PWD = "password";
    private static final String SERVER_USER_EMAIL = "email";
    private static final String SERVER_USER_OCCUPATION = "occupation";
    private static final String SERVER_USER_EDUCATION = "education";
    private static final String SERVER_USER_INTEREST = "interest";
    private static final String SERVER_USER_GENDER = "gender";
    private static final String SERVER_USER_AGE = "age";
    private static final String SERVER_USER_AVATAR_CNT = "images";

    public static void  saveOriginalPwd(String pwd){

        SharedPrefsHelper sharedPrefsHelper = SharedPrefsHelper.getInstance();
        sharedPrefsHelper.save(SERVER_ORIGINAL_PASSWORD, pwd);

    }
    /**
     * Returns an empty string when nothing has been saved, as getToken does.
     */
    public static String getOriginalPwd(){

        SharedPrefsHelper sharedPrefsHelper = SharedPrefsHelper.getInstance();
        return sharedPrefsHelper.get(SERVER_ORIGINAL_PASSWORD,"");
    }
    public static void saveToken(String token){
        SharedPrefsHelper sharedPrefsHelper = SharedPrefsHelper.getInstance();
        sharedPrefsHelper.save(SERVER_USER_TOKEN,token);
    }
    public static String getToken(){
        SharedPrefsHelper sharedPrefsHelper = SharedPrefsHelper.getInstance();
        return sharedPrefsHelper.get(SERVER_USER_TOKEN,"");
    }
    /**
     * A missing count reads as 0, so the first call stores 1.
     */
    public static void increaseInviteNotification(){
        SharedPrefsHelper sharedPrefsHelper = SharedPrefsHelper.getInstance();
        int nCount = sharedPrefsHelper.get(INVITE_NOTIFICATION_COUNT,0);
        sharedPrefsHelper.save(INVITE_NOTIFICATION_COUNT,nCount + 1);
    }
    /**
     * Stores 0 instead of deleting the key, so later reads and increments behave as on a fresh
     * install.
     */
    public static void deleteInviteNotification(){
        SharedPrefsHelper sharedPrefsHelper = SharedPrefsHelper.getInstance();
        sharedPrefsHelper.save(INVITE_NOTIFICATION_COUNT,0);
    }
    public static int getInviteNotifications(){
        SharedPrefsHelper sharedPrefsHelper = SharedPrefsHelper.getInstance();
        return  sharedPrefsHelper.get(INVITE_NOTIFICATION_COUNT,0);
    }
    public static void increaseChatNotification(){
        SharedPrefsHelper sharedPrefsHelper = SharedPrefsHelper.getInstance();
        int nCount = sharedPrefsHelper.get(CHAT_NOTIFICATION_COUNT,0);
        sharedPrefsHelper.save(CHAT_NOTIFICATION_COUNT,nCount + 1);
    }
    public static void deleteChatNotification(){
        SharedPrefsHelper sharedPrefsHelper = SharedPrefsHelper.getInstance();
        sharedPrefsHelper.save(CHAT_NOTIFICATION_COUNT,0);
    }
    public static int getChatNotifications(){
        SharedPrefsHelper sharedPrefsHelper = SharedPrefsHelper.getInstance();
        return  sharedPrefsHelper.get(CHAT_NOTIFICATION_COUNT,0);
    }
    /**
     * userInfo must not be null. getServerUser casts the "images" value to Integer and the rest to
     * String, so the saved types must match those casts. Otherwise reading them back throws
     * ClassCastException.
     */
    public static void saveServerUser(FriendInfo userInfo){
        SharedPrefsHelper sharedPrefsHelper = SharedPrefsHelper.getInstance();
        sharedPrefsHelper.save(SERVER_USER_NAME,userInfo.getFriendName());
        sharedPrefsHelper.save(SERVER_USER_LOGIN,userInfo.getFriendLogin());
        sharedPrefsHelper.save(SERVER_USER_EMAIL,userInfo.getFriendEmail());
        sharedPrefsHelper.save(SERVER_USER_PWD,userInfo.getPassword());
        sharedPrefsHelper.save(SERVER_USER_OCCUPATION,userInfo.getFriendOccupation());
        sharedPrefsHelper.save(SERVER_USER_EDUCATION,userInfo.getFriendEducation());
        sharedPrefsHelper.save(SERVER_USER_INTEREST,userInfo.getFriendInterest());
        sharedPrefsHelper.save(SERVER_USER_GENDER,userInfo.getGender());
        sharedPrefsHelper.save(SERVER_USER_AGE,userInfo.getFriendAge());
        sharedPrefsHelper.save(SERVER_USER_AVATAR_CNT,userInfo.getAvatarCount());
    }
    /**
     * Only email and password decide presence. The other eight fields are not checked.
     */
    public static boolean hasServerUser() {
        SharedPrefsHelper sharedPrefsHelper = SharedPrefsHelper.getInstance();
        return sharedPrefsHelper.has(SERVER_USER_EMAIL) && sharedPrefsHelper.has(SERVER_USER_PWD);
    }
    /**
     * Returns null when hasServerUser is false.
     */
    public static FriendInfo getServerUser(){
        SharedPrefsHelper sharedPrefsHelper = SharedPrefsHelper.getInstance();
        FriendInfo friend = null ;
        if (hasServerUser()) {

            friend = new FriendInfo();
            friend.setFriendName((String) sharedPrefsHelper.get(SERVER_USER_NAME));
            friend.setFriendLogin((String) sharedPrefsHelper.get(SERVER_USER_LOGIN));
            friend.setFriendEmail((String) sharedPrefsHelper.get(SERVER_USER_EMAIL));
            friend.setPassword((String) sharedPrefsHelper.get(SERVER_USER_PWD));
            friend.setFriendOccupation((String) sharedPrefsHelper.get(SERVER_USER_OCCUPATION));
            friend.setFriendEducation((String) sharedPrefsHelper.get(SERVER_USER_EDUCATION));
            friend.setFriendInterest((String) sharedPrefsHelper.get(SERVER_USER_INTEREST));
            friend.setGender((String) sharedPrefsHelper.get(SERVER_USER_GENDER));
            friend.setFriendAge((String) sharedPrefsHelper.get(SERVER_USER_AGE));
            friend.setAvatarCount((Integer) sharedPrefsHelper.get(SERVER_USER_AVATAR_CNT));
        }
        return friend ;
    }
    /**
     * qbUser must not be null. Writes the same five keys that removeQbUser deletes and getQbUser
     * reads.
     */
    public static void saveQbUser(QBUser qbUser) {
        SharedPrefsHelper sharedPrefsHelper = SharedPrefsHelper.getInstance();
        sharedPrefsHelper.save(QB_USER_ID,qbUser.getId());
        sharedPrefsHelper.save(QB_USER_LOGIN, qbUser.getLogin());
        sharedPrefsHelper.save(QB_USER_EMAIL, qbUser.getEmail());
        sharedPrefsHelper.save(QB_USER_PASSWORD, qbUser.getPassword());
        sharedPrefsHelper.save(QB_USER_FULL_NAME, qbUser.getFullName());
    }
    public static void removeQbUser() {
        SharedPrefsHelper sharedPrefsHelper = SharedPrefsHelper.getInstance();
        sharedPrefsHelper.delete(QB_USER_ID);
        sharedPrefsHelper.delete(QB_USER_LOGIN);
        sharedPrefsHelper.delete(QB_USER_PASSWORD);
        sharedPrefsHelper.delete(QB_USER_FULL_NAME);
        sharedPrefsHelper.delete(QB_USER_EMAIL);
    }
    /**
     * Needs login and password only. The id, full name and email may still be absent.
     */
    public static boolean hasQbUser() {
        SharedPrefsHelper sharedPrefsHelper = SharedPrefsHelper.getInstance();
        return sharedPrefsHelper.has(QB_USER_LOGIN) && sharedPrefsHelper.has(QB_USER_PASSWORD);
    }

    /**
     * Returns null unless hasQbUser holds. Login and password go to the constructor, and the
     * password is set once more afterwards.
     */
    public static QBUser getQbUser() {
        SharedPrefsHelper sharedPrefsHelper = SharedPrefsHelper.getInstance();
        QBUser qbUser = null ;
        if (hasQbUser()) {
            // The generic get takes its type from the target variable. A value stored under
            // another type throws ClassCastException at this assignment.
            Integer id = sharedPrefsHelper.get(QB_USER_ID);
            String login = sharedPrefsHelper.get(QB_USER_LOGIN);
            String password = sharedPrefsHelper.get(QB_USER_PASSWORD);
            String fullName = sharedPrefsHelper.get(QB_USER_FULL_NAME);
            String email = sharedPrefsHelper.get(QB_USER_EMAIL);

            qbUser = new QBUser(login, password);
            qbUser.setId(id);
            qbUser.setFullName(fullName);
            qbUser.setEmail(email);
            qbUser.setPassword(password);
        }
        return qbUser ;
    }
}
