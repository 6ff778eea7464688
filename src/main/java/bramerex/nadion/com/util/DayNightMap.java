/*
 * Draws and clears a day-night overlay on a GoogleMap. refreshOverlay removes the four stored
 * polygons every time. When the pref_map_show_day_night setting is on (it defaults to true), it
 * then passes the map to DayNightTask.
 */
package bramerex.nadion.com.util;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Polygon;

public class DayNightMap {

    /**
     * 15 degrees an hour: 3600 s gives 15.0, and 240 s gives 1.0.
     */
    public static double secondsToDegrees(long seconds) {
        return (15.0 * seconds) / 3600.0;
    }

    /**
     * These static fields are package-private and keep their values between calls. removeOverlays
     * checks only nightShadow, so all four must be assigned together.
     */
    static Polygon nightShadow = null;
    static Polygon civilTwilight = null;
    static Polygon nauticalTwilight = null;
    static Polygon astronomicalTwilight = null;

    private static void removeOverlays() {
        if (nightShadow != null) {
            nightShadow.remove();
            civilTwilight.remove();
            nauticalTwilight.remove();
            astronomicalTwilight.remove();
        }
    }

    public static void refreshOverlay(GoogleMap map, Context context) {
        boolean showDayNightOverlay = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_map_show_day_night", true);
        if (!showDayNightOverlay) {
            removeOverlays();
        } else {
            removeOverlays();
            new DayNightTask().execute(map);
        }
    }
}
