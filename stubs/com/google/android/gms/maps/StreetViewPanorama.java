// Stand-in for Google Maps' StreetViewPanorama (Play services, not to be had here): no imagery; it
// keeps the settings it is given and shows the panorama's id as text in its view.
package com.google.android.gms.maps;

import android.widget.TextView;

public class StreetViewPanorama {

    private final TextView label;
    private String panoramaId;
    private boolean userNavigationEnabled;
    private boolean zoomGesturesEnabled;
    private boolean streetNamesEnabled;

    StreetViewPanorama(TextView label) {
        this.label = label;
    }

    public void setPosition(String panoId) {
        panoramaId = panoId;
        label.setText(panoId);
    }

    public void setUserNavigationEnabled(boolean enabled) {
        userNavigationEnabled = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
    }

    public void setStreetNamesEnabled(boolean enabled) {
        streetNamesEnabled = enabled;
    }
}
