/*
 * Robolectric tests of the dialog opened from the main activity's APOD menu item. One checks that
 * it shows with its title. The other sets up a device with a browser but no store app, and checks
 * that touching the dialog body starts an https view intent.
 */
package bramerex.nadion.com;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApodDialogTest {

    @Test
    public void menuOpensTheApodDialog() {
        // setup runs the activity through create, start and resume, so its options menu exists.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_apod);
        // The latest dialog is the one the menu item opened.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.apod_title), shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void aTouchWithoutAStoreAppOpensTheWebListing() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_apod);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // a browser, and no store app
        shadowOf(main.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        ShadowPackageManager packages = shadowOf(main.getPackageManager());
        packages.addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        // The browser handles only https VIEW intents in the default category.
        packages.addIntentFilterForActivity(browser, web);

        // The dialog's custom view; its first child receives the touch.
        View body = ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        // Only a down event is sent, at (1,1), so the body must act on touch-down.
        body.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The recorded intent must carry an https uri.
        assertEquals("https", shadowOf(main).getNextStartedActivity().getData().getScheme());
    }
}
