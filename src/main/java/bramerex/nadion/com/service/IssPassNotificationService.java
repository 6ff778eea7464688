/*
 * Runs as an IntentService, started either directly or by its own alarm intents. Each run first
 * posts a notification if the intent is a pass alarm, then cancels the pass alarms set before. It
 * then reads the saved place and schedules or cancels the sunrise and sunset alarms through
 * SunEventNotifier. Unless the mode turns pass alerts off, it predicts passes from the stored TLE
 * lines and sets one wake-up alarm per chosen pass, five minutes before its start, with request
 * codes counted up from 0 so that the next run can find and cancel them.
 */
package bramerex.nadion.com.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import bramerex.nadion.com.IssPassesActivity;
import bramerex.nadion.com.R;
import bramerex.nadion.com.orbit.prediction.ObserverLocation;
import bramerex.nadion.com.orbit.prediction.Pass;
import bramerex.nadion.com.orbit.prediction.PassPredictor;
import bramerex.nadion.com.orbit.prediction.PredictionException;
import bramerex.nadion.com.orbit.prediction.TleSource;
import bramerex.nadion.com.pass.SolarCalc;
import bramerex.nadion.com.util.SunEventNotifier;
import bramerex.nadion.com.util.TleDefaults;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Sets an alarm before each coming pass over the saved place (mode PREFS_PASSES_NOTIFICATIONS:
 * 0 visible passes, 1 all passes, 2 none) and, when an alarm brings it back, posts the pass
 * notification. Every run replaces the alarms of the run before.
 */
public class IssPassNotificationService extends IntentService {

    /**
     * Marks the pass alarm intents; when PendingIntents are looked up, this action and the
     * component identify them, because extras do not count in the match.
     */
    private static final String ACTION_PASS_ALARM = "bramerex.nadion.com.action.PASS_ALARM";
    private static final String EXTRA_PASS_START = "pass_start";
    private static final String EXTRA_MAX_ELEVATION = "pass_max_elevation";
    /** The notification comes this long before the (visible) pass starts. */
    private static final long NOTICE_MILLIS = 5 * 60000L;
    /**
     * One fixed id, so a new pass notification replaces the one shown before.
     */
    private static final int NOTIFICATION_ID = 200;

    public IssPassNotificationService() {
        super("IssPassNotificationService");
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && ACTION_PASS_ALARM.equals(intent.getAction())) {
            // The notification is posted before the alarms are rebuilt, using the pass time and
            // elevation carried in the alarm's extras; a missing extra reads as 0.
            showPassNotification(intent.getLongExtra(EXTRA_PASS_START, 0), intent.getIntExtra(EXTRA_MAX_ELEVATION, 0));
        }
        // Cancelling comes before the place and mode checks, so an early return still leaves no
        // old pass alarm pending.
        cancelPassAlarms();
        double latitude = Double.valueOf(prefs().getString("PREFS_LAST_KNOWN_LATITUDE", "-1000.0"));
        double longitude = Double.valueOf(prefs().getString("PREFS_LAST_KNOWN_LONGITUDE", "-1000.0"));
        double altitude = Double.valueOf(prefs().getString("PREFS_LAST_KNOWN_ALTITUDE", "-1000.0"));
        // -1000.0 is the default for a value never saved, so if any of the three is missing the
        // run stops here, after the cancel.
        if (latitude == -1000.0 || longitude == -1000.0 || altitude == -1000.0) {
            return;
        }
        scheduleSunEvents(latitude, longitude);
        // The default 2 means that without a saved choice no pass alarms are set, although the sun
        // events were already handled above.
        int mode = prefs().getInt("PREFS_PASSES_NOTIFICATIONS", 2);
        if (mode == 2) {
            return;
        }
        // Each line falls back to TleDefaults on its own, so a partly saved set mixes stored and
        // default lines.
        String[] tleLines = {prefs().getString("tle_line_1", TleDefaults.lines[0]),
                prefs().getString("tle_line_2", TleDefaults.lines[1]),
                prefs().getString("tle_line_3", TleDefaults.lines[2])};
        try {
            PassPredictor predictor = new PassPredictor(new TleSource(tleLines),
                    new ObserverLocation(latitude, longitude, altitude));
            List<Pass> passes = predictor.getPasses(new Date(),
                    prefs().getInt("PREFS_NUMBER_OF_DAYS_TO_PREDICT", 20) * 24, false);
            // Counts only alarms actually set, so the codes stay consecutive with no gap for
            // skipped passes, and cancelPassAlarms depends on that.
            int requestCode = 0;
            for (Pass pass : passes) {
                if (mode == 1 || pass.isVisible()) {
                    // In mode 0 the alarm follows the start of the visible part of the pass; in
                    // mode 1 it follows the start of the whole pass.
                    Date start = mode == 0 ? pass.getVisibleStartTime() : pass.getStartTime();
                    // An alarm due within a minute is skipped: it is the one that started this run.
                    if (start.getTime() - NOTICE_MILLIS > System.currentTimeMillis() + 60000L) {
                        setAlarm(requestCode++, start.getTime(), pass.getMaxElevation());
                    }
                }
            }
        } catch (PredictionException e) {
            // If the prediction fails, no pass alarms are left, because the old ones were already
            // cancelled.
            e.printStackTrace();
        }
    }

    /** Schedules the sunrise and sunset notifications at the saved place, as their toggles say. */
    private void scheduleSunEvents(double latitude, double longitude) {
        boolean sunrises = prefs().getBoolean("prefs_notifications_sunrises", false);
        boolean sunsets = prefs().getBoolean("prefs_notifications_sunsets", false);
        ArrayList<Long> sunriseOffsets = new ArrayList<>();
        ArrayList<Long> sunsetOffsets = new ArrayList<>();
        long now = System.currentTimeMillis();
        // Each step of a day gives SolarCalc the next solar day; the events already past are left out.
        for (int day = 0; day <= prefs().getInt("PREFS_NUMBER_OF_DAYS_TO_PREDICT", 20); day++) {
            Calendar date = Calendar.getInstance();
            // Offsets are measured from now; for example, a sunrise 6 hours away is stored as
            // 21600000 ms.
            date.setTimeInMillis(now + day * 86400000L);
            // -0.833 degrees: the sun's upper edge on the horizon, with refraction. null in polar day or night.
            Calendar[] events = SolarCalc.sunriseAndSunset(date, latitude, longitude, -0.833);
            if (events != null && events[0].getTimeInMillis() > now)
                sunriseOffsets.add(events[0].getTimeInMillis() - now);
            if (events != null && events[1].getTimeInMillis() > now)
                sunsetOffsets.add(events[1].getTimeInMillis() - now);
        }
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (sunrises) {
            SunEventNotifier.scheduleSunriseAlarms(this, sunriseOffsets);
        } else {
            SunEventNotifier.cancelSunriseAlarm(this);
            manager.cancel(101); // SunEventNotifier's sunrise notification
        }
        if (sunsets) {
            SunEventNotifier.scheduleSunsetAlarms(this, sunsetOffsets);
        } else {
            SunEventNotifier.cancelSunsetAlarm(this);
            manager.cancel(100); // SunEventNotifier's sunset notification
        }
    }

    private Intent alarmIntent() {
        return new Intent(this, IssPassNotificationService.class).setAction(ACTION_PASS_ALARM);
    }

    @SuppressLint("NewApi")
    private void setAlarm(int requestCode, long passStart, int maxElevation) {
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = alarmIntent().putExtra(EXTRA_PASS_START, passStart).putExtra(EXTRA_MAX_ELEVATION, maxElevation);
        // FLAG_UPDATE_CURRENT gives a same-code intent the new extras, so a reused request code
        // carries the new pass's time and elevation.
        PendingIntent alarm = PendingIntent.getService(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // From KitKat on, set may be delivered late as part of a batch, so setExact is used to
        // keep the alert at the five-minute mark.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC_WAKEUP, passStart - NOTICE_MILLIS, alarm);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, passStart - NOTICE_MILLIS, alarm);
        }
    }

    /**
     * The alarms have request codes 0, 1, 2... so they are cancelled until the first one missing.
     */
    private void cancelPassAlarms() {
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        for (int requestCode = 0; ; requestCode++) {
            // FLAG_NO_CREATE returns null instead of creating an intent, so the loop ends at the
            // first code that has no live alarm.
            PendingIntent alarm = PendingIntent.getService(this, requestCode, alarmIntent(), PendingIntent.FLAG_NO_CREATE);
            if (alarm == null) {
                break;
            }
            am.cancel(alarm);
            // Cancelling the PendingIntent as well as the alarm makes the next lookup of this code
            // return null.
            alarm.cancel();
        }
    }

    private void showPassNotification(long passStart, int maxElevation) {
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        // Adds the activity's declared parent screens beneath it, so Back from the notification
        // goes up through them.
        stackBuilder.addParentStack(IssPassesActivity.class);
        stackBuilder.addNextIntent(new Intent(this, IssPassesActivity.class));
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.satellite_icon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.pass_notification_text,
                        DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(passStart)), maxElevation))
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT));
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
