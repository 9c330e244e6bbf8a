// Stand-in for Google Play services maps' Marker: its position. Equality is identity, so it works
// as a HashMap key.
package com.google.android.gms.maps.model;

public final class Marker {

    private final LatLng _objPosition;

    /** Made by the GoogleMap stand-in. */
    public Marker(LatLng position) {
        _objPosition = position;
    }

    /** Accepted and ignored: nothing is drawn. */
    public void showInfoWindow() {
    }

    public LatLng getPosition() {
        return _objPosition;
    }
}
