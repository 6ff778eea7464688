/*
 * Handles the sunset alarm broadcast like the sunrise receiver: it shows the sunset notification
 * only when the sunset preference is on and SunriseAlarmReceiver.inQuietHours is false.
 */
package bramerex.nadion.com.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SunsetAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.getBoolean("prefs_notifications_sunsets", false) && !SunriseAlarmReceiver.inQuietHours(prefs))
            SunEventNotifier.showSunsetNotification(context);
    }
}
