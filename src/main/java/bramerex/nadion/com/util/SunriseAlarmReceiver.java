/*
 * Handles the sunrise alarm broadcast: it shows the sunrise notification through SunEventNotifier
 * only when sunrise notifications are on in the default preferences and the current time is
 * outside do-not-disturb. The quiet-hours test also serves the sunset receiver.
 */
package bramerex.nadion.com.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;

public class SunriseAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The && short-circuits, so quiet hours are only read when sunrise notifications are on.
        if (prefs.getBoolean("prefs_notifications_sunrises", false) && !inQuietHours(prefs))
            SunEventNotifier.showSunriseNotification(context);
    }

    /**
     * True while do-not-disturb is on and the time lies in from_time..to_time ("HH:mm", the
     * dialog's defaults). A span whose start is after its end crosses midnight.
     */
    static boolean inQuietHours(SharedPreferences prefs) {
        if (!prefs.getBoolean("prefs_notifications_dndh", false))
            return false;
        Calendar now = Calendar.getInstance();
        int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        int from = toMinutes(prefs.getString("from_time", "23:00"));
        int to = toMinutes(prefs.getString("to_time", "08:00"));
        // When from equals to, this branch needs minutes >= x and minutes < x, which never both
        // hold, so there are no quiet hours.
        if (from <= to)
            return minutes >= from && minutes < to;
        // Span crosses midnight, e.g. 23:00..08:00 gives from 1380, to 480: 23:30 (1410) is >=
        // 1380 and 07:00 (420) is < 480, so both are quiet, while 12:00 (720) is neither.
        return minutes >= from || minutes < to;
    }

    /**
     * Expects "HH:mm", e.g. "07:30" gives 7 * 60 + 30 = 450; a string without a colon or with
     * non-digits throws.
     */
    private static int toMinutes(String time) {
        String[] parts = time.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }
}
