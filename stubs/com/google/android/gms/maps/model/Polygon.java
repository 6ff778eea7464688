// Stand-in for Google Maps' Polygon (Play services, not to be had here): the shape as given,
// on its map until removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polygon {

    private final PolygonOptions options;
    private final List<Polygon> onMap;

    public Polygon(PolygonOptions options, List<Polygon> onMap) {
        this.options = options;
        this.onMap = onMap;
    }

    public List<LatLng> getPoints() {
        return options.getPoints();
    }

    public void remove() {
        onMap.remove(this);
    }
}
