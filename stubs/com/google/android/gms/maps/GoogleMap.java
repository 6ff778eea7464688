// Stand-in for Google Maps' GoogleMap (Play services, not to be had here): nothing is drawn; it
// keeps the polygons on it, in the order added, until each is removed.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {

    private final List<Polygon> polygons = new ArrayList<>();

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options, polygons);
        polygons.add(polygon);
        return polygon;
    }

    /** Stand-in only, in place of looking at the rendered map: the polygons on it now. */
    public List<Polygon> getPolygons() {
        return Collections.unmodifiableList(polygons);
    }
}
