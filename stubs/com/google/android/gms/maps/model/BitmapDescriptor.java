// Stand-in for Google Play services maps' BitmapDescriptor: remembers the drawable resource id it
// was made from (getResourceId, for tests).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int _nResourceId;

    BitmapDescriptor(int resourceId) {
        _nResourceId = resourceId;
    }

    /** Stand-in accessor for tests: the resource id given to fromResource. */
    public int getResourceId() {
        return _nResourceId;
    }
}
