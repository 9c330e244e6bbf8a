// Stand-in for Google Play services maps' CameraUpdateFactory: builds CameraUpdate stand-ins.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(latLng);
    }

    /** Accepted and ignored: nothing is drawn. */
    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(null);
    }
}
