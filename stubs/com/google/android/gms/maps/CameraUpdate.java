// Stand-in for Google Play services maps' CameraUpdate: a camera target to apply, or none (a zoom).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng _objTarget;

    CameraUpdate(LatLng target) {
        _objTarget = target;
    }
}
