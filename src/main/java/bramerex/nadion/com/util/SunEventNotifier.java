/*
 * Posts sunset and sunrise notifications and schedules wake-up alarms for the two receivers. Each
 * schedule method first clears its receiver's earlier alarms through cancelAlarms. It then sets
 * one alarm per list entry and uses the entry's index as the PendingIntent request code.
 * cancelAlarms clears request codes 0 to 30, so it reaches every alarm from a list of up to 31
 * entries. The notifications use the fixed IDs 100 (sunset) and 101 (sunrise); posting again under
 * an ID replaces the notification shown, and cancelSunEventNotifications removes both.
 */
package bramerex.nadion.com.util;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import bramerex.nadion.com.MainActivity;
import bramerex.nadion.com.R;

import java.util.ArrayList;
import java.util.Date;

public class SunEventNotifier {
    /**
     * Builds a notification that clears itself when tapped. It plays the default notification
     * sound, vibrates after a 1000 ms wait for 1000 ms, and blinks a green light for 3000 ms on
     * and 3000 ms off.
     */
    public static void showSunsetNotification(Context context) {
        // Create notification
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.satellite_icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.notifications_sunset_text))
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setVibrate(new long[] {1000, 1000})
                .setLights(Color.GREEN, 3000, 3000);

        // Build the intent to show if the user taps on the notification
        Intent resultIntent = new Intent(context, MainActivity.class);
        // With the parent stack added, Back from the MainActivity this opens walks up
        // MainActivity's declared parent chain, if it has one.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT. The sunrise notification uses the same code and
        // an equal intent, so both share one PendingIntent.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // mId allows you to update the notification later on.
        mNotificationManager.notify(100, mBuilder.build());
    }

    /**
     * sunsetEventTimes holds millisecond offsets from now, not absolute times: an entry of
     * 3,600,000 sets an alarm one hour after the call. An empty list returns at once and leaves
     * earlier alarms in place.
     */
    @SuppressLint("NewApi")
    public static void scheduleSunsetAlarms(Context context, ArrayList<Long> sunsetEventTimes) {
        if (sunsetEventTimes.size() != 0) {
            // Clearing first matters because request codes are reused, and a shorter list would
            // otherwise leave old alarms at higher indexes.
            cancelSunsetAlarm(context);
            Long currentTime = System.currentTimeMillis();
            // Create a date to convert the sunset time into a date
            Date date = new Date();
            int sdkVersion = Build.VERSION.SDK_INT;
            for (int i = 0; i < sunsetEventTimes.size(); i++) {
                Intent intent = new Intent(context, SunsetAlarmReceiver.class);
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // Create a date with the sunset event time
                date.setTime(currentTime + sunsetEventTimes.get(i));

                // From KitKat on, the system may defer and batch alarms set with set(), so
                // setExact is used to fire at the given time. With FLAG_UPDATE_CURRENT, request
                // code i replaces the alarm that already holds that code for this receiver.
                if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
                    am.setExact(AlarmManager.RTC_WAKEUP, currentTime + sunsetEventTimes.get(i),
                            PendingIntent.getBroadcast(context, i, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                } else {
                    am.set(AlarmManager.RTC_WAKEUP, currentTime + sunsetEventTimes.get(i),
                            PendingIntent.getBroadcast(context, i, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                }
            }
        }
    }

    /**
     * Builds the same notification as showSunsetNotification, but with the sunrise text and ID
     * 101.
     */
    public static void showSunriseNotification(Context context) {
        // Create notification
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.satellite_icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.notifications_sunrise_text))
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setVibrate(new long[] {1000, 1000})
                .setLights(Color.GREEN, 3000, 3000);

        // Build the intent to show if the user taps on the notification
        Intent resultIntent = new Intent(context, MainActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // mId allows you to update the notification later on.
        mNotificationManager.notify(101, mBuilder.build());
    }

    /**
     * Mirrors scheduleSunsetAlarms for SunriseAlarmReceiver. Its request codes, starting at 0,
     * don't clash with the sunset alarms because the intents name different receivers.
     */
    @SuppressLint("NewApi")
    public static void scheduleSunriseAlarms(Context context, ArrayList<Long> sunriseEventTimes) {
        if (sunriseEventTimes.size() != 0) {
            cancelSunriseAlarm(context);
            Long currentTime = System.currentTimeMillis();
            // Create a date to convert the sunrise time into a date
            Date date = new Date();
            int sdkVersion = Build.VERSION.SDK_INT;
            for (int i = 0; i < sunriseEventTimes.size(); i++) {
                Intent intent = new Intent(context, SunriseAlarmReceiver.class);
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // Create a date with the sunrise event time
                date.setTime(currentTime + sunriseEventTimes.get(i));

                if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
                    am.setExact(AlarmManager.RTC_WAKEUP, currentTime + sunriseEventTimes.get(i),
                            PendingIntent.getBroadcast(context, i, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                } else {
                    am.set(AlarmManager.RTC_WAKEUP, currentTime + sunriseEventTimes.get(i),
                            PendingIntent.getBroadcast(context, i, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                }
            }
        }
    }

    public static void cancelSunsetAlarm(Context context) {
        cancelAlarms(context, SunsetAlarmReceiver.class);
    }

    public static void cancelSunriseAlarm(Context context) {
        cancelAlarms(context, SunriseAlarmReceiver.class);
    }

    /**
     * With flags 0, getBroadcast returns a PendingIntent equal to the scheduled one, or creates
     * it, because matching compares the request code and the intent's component, not the flags.
     * AlarmManager.cancel then removes the alarm that holds it.
     */
    private static void cancelAlarms(Context context, Class<?> receiver) {
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // Failures are only logged, so the scheduling methods go on after this call.
        // One alarm a day was set, at request codes 0 up to 30 (today and 30 days ahead).
        for (int i = 0; i <= 30; i++) {
            PendingIntent alarmIntent = PendingIntent.getBroadcast(
                    context,
                    i,
                    new Intent(context, receiver),
                    0
            );
            try {
                alarmManager.cancel(alarmIntent);
            } catch (Exception e) {
                Log.e("utilclass", "AlarmManager update was not canceled. " + e.toString());
            }
        }
    }

    /**
     * Removes both notifications by their IDs; scheduled alarms stay in place.
     */
    public static void cancelSunEventNotifications(Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(100);
        mNotificationManager.cancel(101);
    }
}
