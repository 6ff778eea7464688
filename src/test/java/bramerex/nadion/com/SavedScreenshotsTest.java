/*
 * Checks the saved-screenshots gallery under Robolectric: before each test three empty JPEG files
 * and a text file are written to the public pictures folder, and the gallery is opened from the
 * main activity's menu as a user would. The tests then drive the grid and the slider, reading
 * tiles through item().
 */
package bramerex.nadion.com;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import bramerex.nadion.com.gallery.ImageSliderFragment;
import bramerex.nadion.com.gallery.SavedScreenshotsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SavedScreenshotsTest {

    private final File[] shots = new File[3];
    private SavedScreenshotsActivity activity;
    private RecyclerView grid;

    @Before
    public void openGalleryWithThreeScreenshots() throws Exception {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "BrameRex");
        dir.mkdirs();
        // A non-image file in the same folder; the item count of 3 asserted later shows it is left
        // out of the grid.
        new FileOutputStream(new File(dir, "notes.txt")).close();
        for (int i = 0; i < 3; i++) {
            shots[i] = new File(dir, "shot" + i + ".jpg");
            new FileOutputStream(shots[i]).close();
            // The files' modification times are one minute apart, so from oldest to newest they
            // run shots[0], shots[1], shots[2], and shots[2] is expected at adapter position 0.
            shots[i].setLastModified(1500000000000L + i * 60000L);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_saved_screenshots);
        activity = Robolectric.buildActivity(SavedScreenshotsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        grid = (RecyclerView) activity.findViewById(R.id.saved_screenshots_recycler_view);
    }

    private View item(int position, int id) {
        ShadowLooper.idleMainLooper();
        // findViewHolderForAdapterPosition returns null for a position not laid out, so without
        // the idle above this would fail with a NullPointerException.
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void listsNewestFirstAndDeletesFromTheGridUntilEmpty() throws Exception {
        assertEquals(3, grid.getAdapter().getItemCount());
        // Glide loads each file into its tile
        ImageView thumbnail = (ImageView) item(0, R.id.thumbnail);
        // Glide posts its result to the main thread, so the loop idles the looper between waits,
        // up to 500 × 10 ms, about five seconds.
        for (int i = 0; i < 500 && thumbnail.getDrawable() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertNotNull(thumbnail.getDrawable());
        item(0, R.id.shareSavedScreenshot).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share goes through a chooser that wraps the real intent in EXTRA_INTENT; its stream
        // being shots[2] shows that position 0 holds the newest file.
        assertEquals(Uri.fromFile(shots[2]), share.getParcelableExtra(Intent.EXTRA_STREAM));

        View empty = activity.findViewById(R.id.saved_screenshots_empty);
        // Position 0 always holds the newest remaining file, shots[left]: with left = 2 the click
        // deletes shots[2] and leaves 2 tiles, and so on until none are left and the empty view
        // shows.
        for (int left = 2; left >= 0; left--) {
            assertEquals(View.GONE, empty.getVisibility());
            item(0, R.id.removeSavedScreenshot).performClick();
            assertFalse(shots[left].exists());
            assertEquals(left, grid.getAdapter().getItemCount());
        }
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void tileButtonTapDoesOnlyWhatTheButtonDoes() {
        // A real touch at the button's centre rather than performClick, so the tile's own touch
        // handling takes part; the slider must not open as well.
        Touches.tap(item(0, R.id.removeSavedScreenshot));
        assertFalse(shots[2].exists());
        assertEquals(2, grid.getAdapter().getItemCount());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("slider"));
    }

    @Test
    public void sliderDeletesThePictureShown() {
        Touches.tap(item(0, R.id.thumbnail));
        View slider = ((ImageSliderFragment) activity.getSupportFragmentManager().findFragmentByTag("slider")).getView();
        TextView title = (TextView) slider.findViewById(R.id.title);
        assertEquals(shots[2].getName(), title.getText().toString());

        ((ViewPager) slider.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        slider.findViewById(R.id.removeSavedScreenshot).performClick();
        assertFalse(shots[1].exists());
        assertTrue(shots[2].exists());
        assertEquals(2, grid.getAdapter().getItemCount());
        // After the removal shots[0] moves into page 1, so the title and the "2/2" counter both
        // follow the page now shown.
        assertEquals(shots[0].getName(), title.getText().toString());
        assertEquals("2/2", ((TextView) slider.findViewById(R.id.lbl_count)).getText().toString());
    }
}
