/*
 * A plain data holder for a person's profile, with one field per value and accessors that store
 * and return exactly what they are given. Almost every value, ids and age included, is a String,
 * so any parsing is left to the callers. The three avatar fields each have two getter names and
 * two setter names.
 */
package com.it.lupup.Model;

/**
 * A person (the signed-in user or a friend). Avatars are Base64 images, set with set*AvatarImg
 * and read with get*Avatar. Keeps Object's equals (NearFriend relies on identity).
 */
public class FriendInfo implements java.io.Serializable {

    private String _friendName;
    private String _friendLogin;
    private String _friendEmail;
    private String _password;
    private String _friendOccupation;
    private String _friendEducation;
    private String _friendInterest;
    /**
     * Kept as text and never parsed here, so an empty or non-numeric age is accepted.
     */
    private String _friendAge;
    private String _gender;
    /**
     * Both ids are Strings and compared by nothing in this class.
     */
    private String _friendId;
    private String _memberId;
    /**
     * A free String with no set of allowed values checked here.
     */
    private String _memberState;
    private String _message;
    /**
     * Set on its own; nothing keeps it in step with how many of the three avatar fields are
     * non-null.
     */
    private int _avatarCount;
    /**
     * Each avatar field starts as null until one of its two setters runs.
     */
    private String _firstAvatar;
    private String _secondAvatar;
    private String _thirdAvatar;

    public String getFriendName() {
        return _friendName;
    }

    public void setFriendName(String value) {
        _friendName = value;
    }

    public String getFriendLogin() {
        return _friendLogin;
    }

    public void setFriendLogin(String value) {
        _friendLogin = value;
    }

    public String getFriendEmail() {
        return _friendEmail;
    }

    public void setFriendEmail(String value) {
        _friendEmail = value;
    }

    public String getPassword() {
        return _password;
    }

    public void setPassword(String value) {
        _password = value;
    }

    public String getFriendOccupation() {
        return _friendOccupation;
    }

    public void setFriendOccupation(String value) {
        _friendOccupation = value;
    }

    public String getFriendEducation() {
        return _friendEducation;
    }

    public void setFriendEducation(String value) {
        _friendEducation = value;
    }

    public String getFriendInterest() {
        return _friendInterest;
    }

    public void setFriendInterest(String value) {
        _friendInterest = value;
    }

    public String getFriendAge() {
        return _friendAge;
    }

    public void setFriendAge(String value) {
        _friendAge = value;
    }

    public String getGender() {
        return _gender;
    }

    public void setGender(String value) {
        _gender = value;
    }

    public String getFriendId() {
        return _friendId;
    }

    public void setFriendId(String value) {
        _friendId = value;
    }

    public String getMemberId() {
        return _memberId;
    }

    public void setMemberId(String value) {
        _memberId = value;
    }

    public String getMemberState() {
        return _memberState;
    }

    public void setMemberState(String value) {
        _memberState = value;
    }

    public String getMessage() {
        return _message;
    }

    public void setMessage(String value) {
        _message = value;
    }

    public int getAvatarCount() {
        return _avatarCount;
    }

    public void setAvatarCount(int value) {
        _avatarCount = value;
    }

    /**
     * getFirstAvatar and getFirstAvatarImg return the same field, so either name reads whatever
     * either first-avatar setter stored.
     */
    public String getFirstAvatar() {
        return _firstAvatar;
    }

    /**
     * Writes the same field as setFirstAvatar; the two names are interchangeable.
     */
    public void setFirstAvatarImg(String value) {
        _firstAvatar = value;
    }

    public String getSecondAvatar() {
        return _secondAvatar;
    }

    /**
     * Same field as setSecondAvatar; the later call of the two wins.
     */
    public void setSecondAvatarImg(String value) {
        _secondAvatar = value;
    }

    public String getThirdAvatar() {
        return _thirdAvatar;
    }

    /**
     * Same field as setThirdAvatar; the later call of the two wins.
     */
    public void setThirdAvatarImg(String value) {
        _thirdAvatar = value;
    }

    /**
     * Returns _firstAvatar, the field getFirstAvatar returns as well.
     */
    public String getFirstAvatarImg() {
        return _firstAvatar;
    }

    /**
     * Writes _firstAvatar, the field setFirstAvatarImg writes as well.
     */
    public void setFirstAvatar(String value) {
        _firstAvatar = value;
    }

    public String getSecondAvatarImg() {
        return _secondAvatar;
    }

    /**
     * Writes _secondAvatar, the field setSecondAvatarImg writes as well.
     */
    public void setSecondAvatar(String value) {
        _secondAvatar = value;
    }

    public String getThirdAvatarImg() {
        return _thirdAvatar;
    }

    /**
     * Writes _thirdAvatar, the field setThirdAvatarImg writes as well.
     */
    public void setThirdAvatar(String value) {
        _thirdAvatar = value;
    }
}
