/*
 * Follows the street view screen from the main menu: the places grid lists four entries, tapping
 * the second opens its panorama with the place's name as subtitle, and back returns to the grid
 * with the screen's own subtitle.
 */
package bramerex.nadion.com;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.android.gms.maps.StreetViewPanoramaView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StreetViewTest {

    @Test
    public void placeOpensItsPanoramaAndBackReturnsToTheGrid() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_street_view);
        // Built from the intent the menu click started, so the screen gets whatever the main
        // activity put into it.
        IssStreetViewActivity activity = Robolectric.buildActivity(IssStreetViewActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.street_view_recycler_view);
        assertEquals(4, grid.getAdapter().getItemCount());
        RecyclerView.ViewHolder place = grid.findViewHolderForAdapterPosition(1);
        assertEquals("Kennedy Space Center", ((TextView) place.itemView.findViewById(R.id.streetViewTitle)).getText());

        place.itemView.findViewById(R.id.nasa_multimedia_items_layout).performClick();
        // Lets the work posted by the click run before the panorama view is looked up.
        ShadowLooper.idleMainLooper();
        StreetViewPanoramaView panorama = (StreetViewPanoramaView) activity.findViewById(R.id.streetViewPanoramaView);
        // The panorama's first child is expected to be a TextView holding the place's panorama id.
        assertEquals("ksc_launch_complex_39a", ((TextView) panorama.getChildAt(0)).getText().toString());
        assertEquals("Kennedy Space Center", activity.getSupportActionBar().getSubtitle());

        activity.onBackPressed();
        // The idle lets any work posted by back run; afterwards the panorama view must be gone
        // from the hierarchy, so findViewById returns null.
        ShadowLooper.idleMainLooper();
        assertNull(activity.findViewById(R.id.streetViewPanoramaView));
        assertNotNull(activity.findViewById(R.id.street_view_recycler_view));
        assertEquals(activity.getString(R.string.subtitle_activity_iss_street_view),
                activity.getSupportActionBar().getSubtitle());
    }
}
