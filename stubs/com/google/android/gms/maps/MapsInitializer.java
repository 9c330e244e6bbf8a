// Stand-in for Google Play services maps' MapsInitializer: nothing to load, always reports success.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    /** Returns 0 (success); the stand-in needs no setup. */
    public static int initialize(Context context) {
        return 0;
    }
}
