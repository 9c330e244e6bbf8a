package com.quickblox.location.model;

import com.quickblox.users.model.QBUser;

/**
 * Stand-in for the QuickBlox SDK location: a point with a status, an id given by the stand-in
 * cloud (QBLocations) and its owner (id and user).
 */
public class QBLocation {

    private int _nId;
    private double _dLatitude;
    private double _dLongitude;
    private String _strStatus;
    private Integer _nUserId;
    private QBUser _objUser;

    public QBLocation(double latitude, double longitude, String status) {
        _dLatitude = latitude;
        _dLongitude = longitude;
        _strStatus = status;
    }

    public int getId() { return _nId; }

    public void setId(int id) { _nId = id; }

    public double getLatitude() { return _dLatitude; }

    public void setLatitude(double latitude) { _dLatitude = latitude; }

    public double getLongitude() { return _dLongitude; }

    public void setLongitude(double longitude) { _dLongitude = longitude; }

    public String getStatus() { return _strStatus; }

    public void setStatus(String status) { _strStatus = status; }

    public Integer getUserId() { return _nUserId; }

    public void setUserId(Integer userId) { _nUserId = userId; }

    public QBUser getUser() { return _objUser; }

    public void setUser(QBUser user) { _objUser = user; }
}
