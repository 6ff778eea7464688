package bramerex.nadion.com.util;

import android.os.AsyncTask;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Computes, from the sun's position now, the areas where the sun is more than 0, 6, 12 and 18
 * degrees below the horizon (night, then civil, nautical and astronomical twilight), and adds each
 * to the map as a polygon kept in DayNightMap's fields. Each area is a circle on the globe around
 * the point opposite the sun, with a radius of 90 degrees minus the depression.
 */
public class DayNightTask extends AsyncTask<GoogleMap, Void, List<PolygonOptions>> {

    private static final double[] DEPRESSIONS = {0, 6, 12, 18};
    // Stacked translucent fills: the deeper the darkness, the more layers overlap.
    private static final int FILL_COLOR = 0x33000000;
    private static final double EDGE_LONGITUDE = 179.9999;

    private GoogleMap map;

    @Override
    protected List<PolygonOptions> doInBackground(GoogleMap... maps) {
        map = maps[0];
        // Low precision solar coordinates (Astronomical Almanac), good to about 0.01 degree.
        double n = System.currentTimeMillis() / 86400000.0 + 2440587.5 - 2451545.0;
        double meanLongitude = 280.460 + 0.9856474 * n;
        double meanAnomaly = Math.toRadians(357.528 + 0.9856003 * n);
        double eclipticLongitude = Math.toRadians(meanLongitude + 1.915 * Math.sin(meanAnomaly)
                + 0.020 * Math.sin(2 * meanAnomaly));
        double obliquity = Math.toRadians(23.439 - 0.0000004 * n);
        double rightAscension = Math.toDegrees(Math.atan2(Math.cos(obliquity) * Math.sin(eclipticLongitude),
                Math.cos(eclipticLongitude)));
        double declination = Math.toDegrees(Math.asin(Math.sin(obliquity) * Math.sin(eclipticLongitude)));
        double siderealTime = 280.46061837 + 360.98564736629 * n;

        // The point opposite the sun: the centre of every dark area.
        double centerLatitude = -declination;
        double centerLongitude = rightAscension - siderealTime + 180.0;

        List<PolygonOptions> areas = new ArrayList<>();
        for (double depression : DEPRESSIONS) {
            areas.add(new PolygonOptions()
                    .addAll(darkArea(centerLatitude, centerLongitude, 90.0 - depression))
                    .fillColor(FILL_COLOR)
                    .strokeWidth(0));
        }
        return areas;
    }

    @Override
    protected void onPostExecute(List<PolygonOptions> areas) {
        DayNightMap.nightShadow = map.addPolygon(areas.get(0));
        DayNightMap.civilTwilight = map.addPolygon(areas.get(1));
        DayNightMap.nauticalTwilight = map.addPolygon(areas.get(2));
        DayNightMap.astronomicalTwilight = map.addPolygon(areas.get(3));
    }

    /**
     * The outline of the circle of the given radius (degrees) around the centre, one point per
     * degree of bearing. A circle around a pole is cut at the date line and closed over that pole,
     * so the map fills the polar side of the line.
     */
    static List<LatLng> darkArea(double centerLatitude, double centerLongitude, double radius) {
        double lat0 = Math.toRadians(centerLatitude);
        double r = Math.toRadians(radius);
        List<LatLng> points = new ArrayList<>();
        int jump = -1;
        for (int bearing = 0; bearing < 360; bearing++) {
            double b = Math.toRadians(bearing);
            double lat = Math.asin(Math.sin(lat0) * Math.cos(r) + Math.cos(lat0) * Math.sin(r) * Math.cos(b));
            double lon = centerLongitude + Math.toDegrees(Math.atan2(Math.sin(b) * Math.sin(r) * Math.cos(lat0),
                    Math.cos(r) - Math.sin(lat0) * Math.sin(lat)));
            LatLng point = new LatLng(Math.toDegrees(lat), lon);
            if (!points.isEmpty() && Math.abs(point.longitude - points.get(points.size() - 1).longitude) > 180.0) {
                jump = points.size();
            }
            points.add(point);
        }
        double pole = centerLatitude + radius > 90.0 ? 90.0 : centerLatitude - radius < -90.0 ? -90.0 : 0.0;
        if (pole == 0.0) {
            return points;
        }
        // Start just after the date line (-1: it lies between the last point and the first), so
        // the longitudes run across the map in one direction.
        Collections.rotate(points, -Math.max(jump, 0));
        LatLng first = points.get(0);
        LatLng last = points.get(points.size() - 1);
        double startEdge = Math.signum(first.longitude) * EDGE_LONGITUDE;
        double gapToStart = first.longitude - startEdge;
        double gapToEnd = -startEdge - last.longitude;
        double edgeLatitude = last.latitude
                + (first.latitude - last.latitude) * Math.abs(gapToEnd) / (Math.abs(gapToEnd) + Math.abs(gapToStart));
        points.add(0, new LatLng(edgeLatitude, startEdge));
        points.add(new LatLng(edgeLatitude, -startEdge));
        for (int i = 0; i <= 4; i++) {
            points.add(new LatLng(pole, -startEdge + 2 * startEdge * i / 4.0));
        }
        return points;
    }
}
