/*
 * Robolectric tests of the ISS passes screen. They cover a location from the location manager or a
 * manually entered place, the day-window and filter menus, and a stop that cuts off a background
 * prediction. They also cover the notification modes that schedule or cancel pass alarms through
 * an intent service. setUp runs prediction tasks inline, grants location permissions and rewrites
 * the stored second element line with today's date, and tests and activity share state through the
 * default SharedPreferences.
 */
package bramerex.nadion.com;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import bramerex.nadion.com.service.IssPassNotificationService;
import bramerex.nadion.com.util.TleDefaults;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IssPassesActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void setUp() {
        // The prediction tasks run at once; their results still come through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The default elements dated today, so the predictions from now never run years off their epoch.
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Keeps characters 0–17 and 23 onward and puts a five-character "%02d%03d" stamp,
        // two-digit year then three-digit day of year, between them, so the line keeps its length
        // and column layout; UTC keeps the day from shifting with the host's zone.
        prefs.edit().putString("tle_line_2", TleDefaults.lines[1].substring(0, 18) + String.format(Locale.US, "%02d%03d",
                now.get(Calendar.YEAR) % 100, now.get(Calendar.DAY_OF_YEAR)) + TleDefaults.lines[1].substring(23)).apply();
    }

    private IssPassesActivity start() {
        // setup takes the activity through create, start and resume.
        return Robolectric.buildActivity(IssPassesActivity.class).setup().get();
    }

    private static int rows(Activity activity) {
        // Lets results posted to the main looper reach the adapter before counting.
        ShadowLooper.idleMainLooper();
        return ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount();
    }

    private static int menu(Activity activity, int id) {
        // Every menu choice is followed by a row count once the looper settles.
        shadowOf(activity).clickMenuItem(id);
        return rows(activity);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void savePlace() {
        // A stored place with all passes shown, so the activity can predict at once without a
        // location.
        prefs.edit().putString("PREFS_LAST_KNOWN_LATITUDE", "51.5").putString("PREFS_LAST_KNOWN_LONGITUDE", "-0.12")
                .putString("PREFS_LAST_KNOWN_ALTITUDE", "20.0").putBoolean("show_all_passes", true).apply();
    }

    @Test
    public void aFixShowsThePlaceAndItsVisibleThenAllPasses() {
        IssPassesActivity activity = start();
        // With no place known, the unknown-location panel shows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.unknownLayout).getVisibility());
        Address address = new Address(Locale.US);
        address.setLocality("Boston");
        address.setCountryName("United States");
        // The geocoder's shadow answers every lookup with this one address.
        shadowOf(activity.geocoder).setFromLocation(Collections.singletonList(address));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(42.36);
        fix.setLongitude(-71.06);
        fix.setAltitude(10);
        // Delivers the location to the activity's registered listeners.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        int visible = rows(activity);

        assertEquals(View.GONE, activity.findViewById(R.id.unknownLayout).getVisibility());
        assertEquals("42.36", text(activity, R.id.latitudeValue));
        assertEquals("Boston", text(activity, R.id.localityTv));
        assertEquals("United States", prefs.getString("PREFS_LAST_KNOWN_COUNTRY", ""));
        // Switching the filter to all passes must show more rows than the visible-only list.
        assertTrue(menu(activity, R.id.filter_passes) > visible);
    }

    @Test
    public void theManualPlaceIsUsed() {
        IssPassesActivity activity = start();
        activity.findViewById(R.id.setLocationManually).performClick();
        // The manual screen was started for a result, so the request intent is kept for the reply.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        SetManualLocationActivity manual =
                Robolectric.buildActivity(SetManualLocationActivity.class, request.intent).setup().get();
        ((EditText) manual.findViewById(R.id.latitudeInput)).setText("95");
        manual.findViewById(R.id.saveManualLocation).performClick();
        // A latitude of 95 lies beyond ±90 degrees and is refused with a toast.
        assertEquals(manual.getString(R.string.manual_location_invalid), ShadowToast.getTextOfLatestToast());

        ((EditText) manual.findViewById(R.id.latitudeInput)).setText("-33.87");
        ((EditText) manual.findViewById(R.id.longitudeInput)).setText("151.21");
        ((EditText) manual.findViewById(R.id.altitudeInput)).setText("30");
        manual.findViewById(R.id.saveManualLocation).performClick();
        ShadowLooper.idleMainLooper();
        // A valid place finishes the manual screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(manual).getResultCode());

        // All passes, so at least one row is expected for the new place.
        prefs.edit().putBoolean("show_all_passes", true).apply();
        // Hands the result back as if the manual screen had returned.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals("-33.87", text(activity, R.id.latitudeValue));
        assertTrue(rows(activity) > 0);
    }

    @Test
    public void theDaysChangeTheWindow() {
        savePlace();
        IssPassesActivity activity = start();
        int twenty = rows(activity);
        int ten = menu(activity, R.id.tendays);
        int thirty = menu(activity, R.id.thirtydays);
        // The starting window's count must sit between the ten-day and thirty-day counts.
        assertTrue(0 < ten && ten < twenty && twenty < thirty);
        // The last day choice is saved.
        assertEquals(30, prefs.getInt("PREFS_NUMBER_OF_DAYS_TO_PREDICT", 0));
    }

    @Test
    public void passesCutOffByLeavingComeOnReturn() {
        savePlace();
        // Holds background tasks until runAll, unlike the inline executor from setUp.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        ActivityController<IssPassesActivity> controller = Robolectric.buildActivity(IssPassesActivity.class).setup();
        // Leaves the screen before its prediction has run.
        controller.pause().stop();
        // The prediction runs while the activity is stopped.
        background.runAll();
        controller.restart().resume();
        // Runs the prediction started again on return; rows must then appear and the progress
        // panel hide.
        background.runAll();
        assertTrue(rows(controller.get()) > 0);
        assertEquals(View.GONE, controller.get().findViewById(R.id.progressLayout).getVisibility());
    }

    /** Runs the service as the activity started it; returns the pass alarms then set. */
    private List<ShadowAlarmManager.ScheduledAlarm> runService(Intent intent) {
        assertEquals(IssPassNotificationService.class.getName(), intent.getComponent().getClassName());
        // Runs the intent service's work synchronously on this thread.
        Robolectric.buildIntentService(IssPassNotificationService.class, intent).create().handleIntent();
        List<ShadowAlarmManager.ScheduledAlarm> alarms = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Keeps only alarms whose pending intent starts a service, which are the pass alarms.
            if (shadowOf(alarm.operation).isService()) {
                alarms.add(alarm);
            }
        }
        return alarms;
    }

    @Test
    public void eachNotificationModeSetsOrCancelsThePassAlarms() {
        savePlace();
        IssPassesActivity activity = start();
        menu(activity, R.id.visiblePasses);
        // The service intent the menu choice started.
        int visible = runService(shadowOf(activity).getNextStartedService()).size();
        menu(activity, R.id.allPasses);
        List<ShadowAlarmManager.ScheduledAlarm> all = runService(shadowOf(activity).getNextStartedService());
        // All passes must schedule more alarms than visible passes.
        assertTrue(all.size() > visible);

        // Fires the first pass alarm's intent, which posts a notification.
        runService(shadowOf(all.get(0).operation).getSavedIntent());
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        Intent[] opened = shadowOf(notification.contentIntent).getSavedIntents();
        // The last of the notification's intents opens the passes screen.
        assertEquals(IssPassesActivity.class.getName(), opened[opened.length - 1].getComponent().getClassName());

        menu(activity, R.id.disablePassNotifications);
        // Disabling leaves no pass alarms.
        assertEquals(0, runService(shadowOf(activity).getNextStartedService()).size());
    }
}
