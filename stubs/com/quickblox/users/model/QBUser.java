package com.quickblox.users.model;

/**
 * Stand-in for the QuickBlox SDK user: a plain holder of the fields that the app reads and
 * writes. The in-memory users stand-in (QBUsers) keeps its own copies of these.
 */
public class QBUser {

    private Integer _nId;
    private String _strLogin;
    private String _strEmail;
    private String _strPassword;
    private String _strOldPassword;
    private String _strFullName;
    private String _strCustomData;
    private String _strTwitterDigitsId;

    public QBUser() {
    }

    public QBUser(String login, String password) {
        _strLogin = login;
        _strPassword = password;
    }

    public Integer getId() { return _nId; }

    public void setId(Integer id) { _nId = id; }

    public String getLogin() { return _strLogin; }

    public void setLogin(String login) { _strLogin = login; }

    public String getEmail() { return _strEmail; }

    public void setEmail(String email) { _strEmail = email; }

    public String getPassword() { return _strPassword; }

    public void setPassword(String password) { _strPassword = password; }

    public String getOldPassword() { return _strOldPassword; }

    public void setOldPassword(String oldPassword) { _strOldPassword = oldPassword; }

    public String getFullName() { return _strFullName; }

    public void setFullName(String fullName) { _strFullName = fullName; }

    public String getCustomData() { return _strCustomData; }

    public void setCustomData(String customData) { _strCustomData = customData; }

    public String getTwitterDigitsId() { return _strTwitterDigitsId; }

    public void setTwitterDigitsId(String twitterDigitsId) { _strTwitterDigitsId = twitterDigitsId; }
}
