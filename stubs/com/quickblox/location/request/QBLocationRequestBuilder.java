package com.quickblox.location.request;

/**
 * Stand-in for the QuickBlox SDK location query: an optional circle (centre and radius in km)
 * and a page size (default 10), read by the in-memory locations stand-in.
 */
public class QBLocationRequestBuilder {

    private boolean _bRadius = false;
    private double _dLatitude;
    private double _dLongitude;
    private double _dRadiusKm;
    private int _nPerPage = 10;

    public void setRadius(double latitude, double longitude, double radiusKm) {
        _bRadius = true;
        _dLatitude = latitude;
        _dLongitude = longitude;
        _dRadiusKm = radiusKm;
    }

    public void setPerPage(int perPage) {
        _nPerPage = perPage;
    }

    public boolean hasRadius() { return _bRadius; }

    public double getLatitude() { return _dLatitude; }

    public double getLongitude() { return _dLongitude; }

    public double getRadius() { return _dRadiusKm; }

    public int getPerPage() { return _nPerPage; }
}
