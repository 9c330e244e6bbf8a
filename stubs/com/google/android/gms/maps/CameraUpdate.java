// Stand-in for Google Play services maps' CameraUpdate: a camera target and/or zoom to apply.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng _objTarget;
    final Float _fZoom;

    CameraUpdate(LatLng target, Float zoom) {
        _objTarget = target;
        _fZoom = zoom;
    }
}
