// Stand-in for Google Play services maps' Marker: its position, on the map's list of markers.
// Equality is identity, so it works as a HashMap key.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final LatLng _objPosition;
    private final List<Marker> _objMapMarkers;

    /** Made by the GoogleMap stand-in, which passes its list of markers. */
    public Marker(LatLng position, List<Marker> mapMarkers) {
        _objPosition = position;
        _objMapMarkers = mapMarkers;
    }

    /** Takes the marker off its map. */
    public void remove() {
        _objMapMarkers.remove(this);
    }

    private boolean _bInfoWindowShown;

    /** Marks the info window shown; nothing is drawn. */
    public void showInfoWindow() {
        _bInfoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return _bInfoWindowShown;
    }

    public LatLng getPosition() {
        return _objPosition;
    }
}
