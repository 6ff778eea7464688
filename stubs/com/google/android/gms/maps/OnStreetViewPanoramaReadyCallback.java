// Stand-in for Google Maps' OnStreetViewPanoramaReadyCallback (Play services, not to be had here).
package com.google.android.gms.maps;

public interface OnStreetViewPanoramaReadyCallback {
    void onStreetViewPanoramaReady(StreetViewPanorama panorama);
}
