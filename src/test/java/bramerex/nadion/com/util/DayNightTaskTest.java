/*
 * Checks the map's night overlay: starting the main activity must build four new polygons, for
 * night and the civil, nautical and astronomical twilight bands, with edges at the matching sun
 * depth, and a refresh must replace all four and leave only those on the map. areas() reads them
 * from DayNightMap's static fields in that order.
 */
package bramerex.nadion.com.util;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polygon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.TimeZone;

import bramerex.nadion.com.MainActivity;
import bramerex.nadion.com.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

@RunWith(RobolectricTestRunner.class)
public class DayNightTaskTest {

    @Test
    public void mapShowsNightAndTwilightAndRefreshReplacesThem() {
        // Runs each AsyncTask on the calling thread, so the overlay task has finished by the time
        // the looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Polygon[] earlier = areas();
        long before = System.currentTimeMillis();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        Polygon[] shown = areas();

        // Each area's edge lies where the sun is 0, 6, 12 and 18 degrees below the horizon.
        for (int i = 0; i < 4; i++) {
            assertNotSame(earlier[i], shown[i]);
            for (LatLng point : shown[i].getPoints()) {
                if (Math.abs(point.latitude) < 90) {
                    // For area i the expected elevation is -6i degrees: 0 for the night edge, down
                    // to -18 for the astronomical one.
                    assertEquals(-6.0 * i, sunElevation(before, point), 1.0);
                }
            }
        }

        // A one-element array, because the lambda below can only write to an effectively final
        // variable.
        final GoogleMap[] map = new GoogleMap[1];
        ((MapView) activity.findViewById(R.id.map_view)).getMapAsync(m -> map[0] = m);
        ShadowLooper.idleMainLooper();
        DayNightMap.refreshOverlay(map[0], activity);
        ShadowLooper.idleMainLooper();
        // Each field must now hold a new polygon; the set comparison below then shows the map has
        // these four and no others.
        for (int i = 0; i < 4; i++) {
            assertNotNull(areas()[i]);
            assertNotSame(shown[i], areas()[i]);
        }
        // The refresh removed the four it replaced.
        assertEquals(new HashSet<>(Arrays.asList(areas())), new HashSet<>(map[0].getPolygons()));
    }

    private static Polygon[] areas() {
        return new Polygon[]{DayNightMap.nightShadow, DayNightMap.civilTwilight,
                DayNightMap.nauticalTwilight, DayNightMap.astronomicalTwilight};
    }

    /** The sun's elevation in degrees, by the NOAA approximations (within about 0.6 degree of the task's). */
    private static double sunElevation(long millis, LatLng point) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.setTimeInMillis(millis);
        double day = utc.get(Calendar.DAY_OF_YEAR) - 1;
        // Time of day in UTC hours, since epoch milliseconds count whole days from UTC midnight.
        double hours = (millis % 86400000L) / 3600000.0;
        // The fractional year in radians, measured from noon of the first day of the year.
        double g = 2 * Math.PI / 365.0 * (day + (hours - 12) / 24);
        double declination = 0.006918 - 0.399912 * Math.cos(g) + 0.070257 * Math.sin(g)
                - 0.006758 * Math.cos(2 * g) + 0.000907 * Math.sin(2 * g)
                - 0.002697 * Math.cos(3 * g) + 0.00148 * Math.sin(3 * g);
        double equationOfTime = 229.18 * (0.000075 + 0.001868 * Math.cos(g) - 0.032077 * Math.sin(g)
                - 0.014615 * Math.cos(2 * g) - 0.040849 * Math.sin(2 * g));
        // Solar time in minutes, divided by 4 for degrees, minus 180. For example, 12:00 UTC at
        // longitude 0 with an equation of time of 0 gives 720 / 4 - 180 = 0, the sun on the
        // meridian.
        double hourAngle = Math.toRadians((hours * 60 + equationOfTime + 4 * point.longitude) / 4 - 180);
        double lat = Math.toRadians(point.latitude);
        return Math.toDegrees(Math.asin(Math.sin(lat) * Math.sin(declination)
                + Math.cos(lat) * Math.cos(declination) * Math.cos(hourAngle)));
    }
}
