// Stand-in for Google Play services maps' MarkerOptions: keeps the options GoogleMap.addMarker
// reads (position, icon); alpha and anchor are ignored.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private LatLng _objPosition;
    private BitmapDescriptor _objIcon;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng latLng) {
        _objPosition = latLng;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        _objIcon = icon;
        return this;
    }

    /** Accepted and ignored: nothing is drawn. */
    public MarkerOptions alpha(float alpha) {
        return this;
    }

    /** Accepted and ignored: nothing is drawn. */
    public MarkerOptions anchor(float u, float v) {
        return this;
    }

    public LatLng getPosition() {
        return _objPosition;
    }

    public BitmapDescriptor getIcon() {
        return _objIcon;
    }
}
