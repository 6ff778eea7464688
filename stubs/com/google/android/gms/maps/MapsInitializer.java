// Stand-in for Google Maps' MapsInitializer (Play services, not to be had here): there is no
// renderer to prepare, so it reports success (ConnectionResult.SUCCESS).
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    public static int initialize(Context context) {
        return 0;
    }
}
