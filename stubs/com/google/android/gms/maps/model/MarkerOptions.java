// Stand-in for Google Play services maps' MarkerOptions: keeps the position GoogleMap.addMarker
// reads; icon, alpha and anchor are ignored.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private LatLng _objPosition;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng latLng) {
        _objPosition = latLng;
        return this;
    }

    /** Accepted and ignored: nothing is drawn. */
    public MarkerOptions icon(BitmapDescriptor icon) {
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
}
