/*
 * Tests the notification settings dialog and the sun and ISS-pass alarms it leads to, under
 * Robolectric. The dialog's toggles write shared preferences and start IssPassNotificationService;
 * the tests run that service by hand and then look at the AlarmManager shadow. The receivers are
 * then fired or called directly to check which notifications appear. localTime moves the default
 * time zone so that quiet-hour checks see a chosen local time, and the After method puts the zone
 * back.
 */
package bramerex.nadion.com;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import bramerex.nadion.com.dialog.NotificationsDialog;
import bramerex.nadion.com.dialog.TimePickerFragment;
import bramerex.nadion.com.service.IssPassNotificationService;
import bramerex.nadion.com.util.SunEventNotifier;
import bramerex.nadion.com.util.SunriseAlarmReceiver;
import bramerex.nadion.com.util.SunsetAlarmReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    /**
     * Captured when the test instance is made, before any test changes the default zone, so
     * restoreZone can put it back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Moves the default time zone so that the local clock now reads hour:minute. */
    private static void localTime(int hour, int minute) {
        // Minutes since UTC midnight: for example 10:30 UTC gives 630.
        long utc = System.currentTimeMillis() / 60000 % 1440;
        // The offset that turns the UTC minute into the wanted local minute, folded into 0..1439.
        // For 12:00 wanted at 630 UTC: 720 - 630 = 90, so +90 minutes.
        long offset = ((hour * 60 + minute - utc) % 1440 + 1440) % 1440;
        // Offsets above 12 hours are written as negative ones, for example 1380 becomes -60
        // (UTC-1), so the zone stays within ±12 h.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > 720 ? offset - 1440 : offset) * 60000, "test"));
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * Started services are cleared after the dialog opens, so getNextStartedService then returns
     * only what a click in the dialog starts.
     */
    private NotificationsDialog openDialog() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        shadowOf(activity).clickMenuItem(R.id.action_notifications);
        ShadowLooper.idleMainLooper();
        shadowOf(app).clearStartedServices();
        return (NotificationsDialog) activity.getSupportFragmentManager().findFragmentByTag("notifications");
    }

    /**
     * Only alarms whose intent targets SunriseAlarmReceiver are kept, so sunset and pass alarms do
     * not change the counts.
     */
    private List<ShadowAlarmManager.ScheduledAlarm> sunriseAlarms() {
        List<ShadowAlarmManager.ScheduledAlarm> sunrises = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            if (SunriseAlarmReceiver.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()))
                sunrises.add(alarm);
        }
        return sunrises;
    }

    /** Runs the service that the dialog started, as the system would. */
    private void runStartedService() {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(IssPassNotificationService.class.getName(), started.getComponent().getClassName());
        // handleIntent runs onHandleIntent on the test thread, so its alarms are scheduled by the
        // time it returns.
        Robolectric.buildIntentService(IssPassNotificationService.class, started).handleIntent();
    }

    @Test
    public void sunriseToggleSetsAndCancelsItsAlarmsAtOnce() {
        // at 0 N 0 E the sun rises near 06:00 UTC every day of the year
        prefs.edit().putString("PREFS_LAST_KNOWN_LATITUDE", "0").putString("PREFS_LAST_KNOWN_LONGITUDE", "0")
                .putString("PREFS_LAST_KNOWN_ALTITUDE", "0").apply();
        View sunrises = openDialog().getView().findViewById(R.id.notifications_sunrises);
        sunrises.performClick();
        runStartedService();
        List<ShadowAlarmManager.ScheduledAlarm> set = sunriseAlarms();
        // With delta 1 the values are compared as doubles, so between 19 and 21 alarms pass.
        assertEquals(20, set.size(), 1);
        for (ShadowAlarmManager.ScheduledAlarm alarm : set) {
            // Trigger times are UTC milliseconds, so this is the UTC minute of day; the window is
            // 05:40 to 06:20.
            long minuteOfDay = alarm.getTriggerAtMs() / 60000 % 1440;
            assertTrue(minuteOfDay + " min", minuteOfDay > 5 * 60 + 40 && minuteOfDay < 6 * 60 + 20);
            assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        }

        // The second click turns sunrises off, and running the service again must cancel every
        // sunrise alarm.
        sunrises.performClick();
        runStartedService();
        assertEquals(0, sunriseAlarms().size());
    }

    @Test
    public void menuDialogWritesSettingsAndItsRadiosStartTheService() {
        NotificationsDialog dialog = openDialog();
        View view = dialog.getView();
        assertTrue(dialog.getDialog().isShowing());
        View dnd = view.findViewById(R.id.notifications_do_not_disturb_checkbox);
        // The do-not-disturb box stays hidden until a notification toggle is on.
        assertEquals(View.GONE, dnd.getVisibility());

        view.findViewById(R.id.notifications_sunsets).performClick();
        assertTrue(prefs.getBoolean("prefs_notifications_sunsets", false));
        assertEquals(View.VISIBLE, dnd.getVisibility());
        dnd.performClick();
        assertTrue(prefs.getBoolean("prefs_notifications_dndh", false));
        assertEquals(View.VISIBLE, view.findViewById(R.id.inactive_hours_layout).getVisibility());

        TextView from = (TextView) view.findViewById(R.id.time_picker_from);
        // The quiet hours start at 23:00 unless a value has been saved.
        assertEquals("23:00", from.getText().toString());
        from.performClick();
        ShadowLooper.idleMainLooper();
        TimePickerDialog picker = (TimePickerDialog) ((TimePickerFragment)
                activity.getSupportFragmentManager().findFragmentByTag("TimePicker")).getDialog();
        // Picking 7:05 shows as "07:05", with hours and minutes zero-padded, and is saved under
        // from_time in the same form.
        picker.updateTime(7, 5);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        assertEquals("07:05", from.getText().toString());
        assertEquals("07:05", prefs.getString("from_time", null));

        // Earlier clicks in this test may have started the service, so the queue is cleared to
        // check only the radio's start.
        shadowOf(app).clearStartedServices();
        view.findViewById(R.id.radioButtonAllPasses).performClick();
        // The default of 2 is what is returned when nothing was stored, so reading 1 proves the
        // all-passes choice was saved.
        assertEquals(1, prefs.getInt("PREFS_PASSES_NOTIFICATIONS", 2));
        assertEquals(IssPassNotificationService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void anOpenTimePickerGoesWhenTheScreenIsMadeAgain() {
        View view = openDialog().getView();
        view.findViewById(R.id.notifications_sunsets).performClick();
        view.findViewById(R.id.notifications_do_not_disturb_checkbox).performClick();
        view.findViewById(R.id.time_picker_from).performClick();
        ShadowLooper.idleMainLooper();
        // Recreating the activity must not bring back the picker fragment, even though fragments
        // are normally restored.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("TimePicker"));
    }

    @Test
    public void sunriseAlarmShowsItsNotification() {
        prefs.edit().putBoolean("prefs_notifications_sunrises", true)
                .putBoolean("prefs_notifications_dndh", true).apply();
        // Noon is outside the default quiet hours of 23:00 to 08:00, so the notification is
        // allowed.
        localTime(12, 0);
        // A one-entry list is scheduled, and that alarm is then fired through the shadow.
        SunEventNotifier.scheduleSunriseAlarms(app, new ArrayList<>(Collections.singletonList(60000L)));
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        ShadowLooper.idleMainLooper();
        // 101 is the id under which the sunrise notification is posted.
        assertNotNull(shadowOf(notifications()).getNotification(101));
    }

    @Test
    public void sunriseStaysSilentInQuietHoursAcrossMidnightOrWithItsToggleOff() {
        prefs.edit().putBoolean("prefs_notifications_sunrises", true)
                .putBoolean("prefs_notifications_dndh", true).apply();
        localTime(0, 30); // inside the default 23:00 to 08:00
        // The receiver is called directly with an empty intent, and it decides only from the
        // preferences and the local clock.
        new SunriseAlarmReceiver().onReceive(app, new Intent());
        assertNull(shadowOf(notifications()).getNotification(101));

        prefs.edit().putBoolean("prefs_notifications_sunrises", false).apply();
        // Noon is outside quiet hours here, so it is the toggle alone that keeps the notification
        // away.
        localTime(12, 0);
        new SunriseAlarmReceiver().onReceive(app, new Intent());
        assertNull(shadowOf(notifications()).getNotification(101));
    }

    @Test
    public void turningSunsetsOffCancelsTheirAlarms() {
        prefs.edit().putString("PREFS_LAST_KNOWN_LATITUDE", "51.5")
                .putString("PREFS_LAST_KNOWN_LONGITUDE", "-0.12")
                .putString("PREFS_LAST_KNOWN_ALTITUDE", "20")
                .putBoolean("prefs_notifications_sunsets", true).apply();
        // An empty intent makes the service reschedule from the stored location and toggles.
        Robolectric.buildIntentService(IssPassNotificationService.class, new Intent()).handleIntent();
        ShadowAlarmManager.ScheduledAlarm next = alarms().peekNextScheduledAlarm();
        assertEquals(SunsetAlarmReceiver.class.getName(),
                shadowOf(next.operation).getSavedIntent().getComponent().getClassName());
        long wait = next.getTriggerAtMs() - System.currentTimeMillis();
        // The next sunset is in the future and no more than 24 hours away.
        assertTrue(wait > 0 && wait <= 86400000L);
        // A sunset notification is posted now so the test can check that turning sunsets off
        // removes it too.
        SunEventNotifier.showSunsetNotification(app);

        prefs.edit().putBoolean("prefs_notifications_sunsets", false).apply();
        Robolectric.buildIntentService(IssPassNotificationService.class, new Intent()).handleIntent();
        // After the second run no alarm is left at the old sunset's trigger time.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms())
            assertFalse(alarm.getTriggerAtMs() == next.getTriggerAtMs());
        // Alarms match here whatever their PendingIntent's kind, so the kind looked up is checked too.
        assertNull(PendingIntent.getService(app, 0, new Intent(app, SunsetAlarmReceiver.class), PendingIntent.FLAG_NO_CREATE));
        // 100 is the sunset notification's id, and it has been cancelled.
        assertNull(shadowOf(notifications()).getNotification(100));
    }
}
