// Stand-in for Google Play services maps' Marker: position and icon, and whether its info window is
// shown (one per map at a time). Equality is identity, so it works as a HashMap key.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final List<Marker> _objMapMarkers;
    private final LatLng _objPosition;
    private final BitmapDescriptor _objIcon;
    private boolean _bInfoWindowShown;

    /** Made by the GoogleMap stand-in, which passes its own marker list. */
    public Marker(List<Marker> mapMarkers, LatLng position, BitmapDescriptor icon) {
        _objMapMarkers = mapMarkers;
        _objPosition = position;
        _objIcon = icon;
    }

    /** Shows this marker's info window and hides the one shown before on the same map. */
    public void showInfoWindow() {
        for (Marker marker : _objMapMarkers)
            marker._bInfoWindowShown = false;
        _bInfoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return _bInfoWindowShown;
    }

    public LatLng getPosition() {
        return _objPosition;
    }

    /** Stand-in accessor for tests: the icon given in the MarkerOptions. */
    public BitmapDescriptor getIcon() {
        return _objIcon;
    }
}
