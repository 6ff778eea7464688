/*
 * Checks what the launcher opens and what that first screen shows, under Robolectric. The test
 * resolves the app's launcher intent, then builds and sets up whichever activity it names. It then
 * checks the first screen: the chat list is present, and the video fragment is resumed and plays
 * the camera 1 stream with the local player. The local controls are shown and the casting layout
 * is hidden.
 */
package bramerex.nadion.com;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.google.android.exoplayer2.SimpleExoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bramerex.nadion.com.player_hls.VideoFragment;
import bramerex.nadion.com.player_hls.VideoFragment.PlaySource;
import bramerex.nadion.com.player_hls.player.MySimpleExoPlayerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void launcherStartsTheMainScreenPlayingStream1() throws Exception {
        // Setting the package keeps the lookup to this app's own launcher entry, so no other
        // installed activity can match.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        assertEquals(MainActivity.class.getName(), info.activityInfo.name);

        // The activity is built from the resolved class name rather than MainActivity directly, so
        // the test starts exactly what the launcher would start.
        Class<? extends android.app.Activity> start =
                Class.forName(info.activityInfo.name).asSubclass(android.app.Activity.class);
        MainActivity activity = (MainActivity) Robolectric.buildActivity(start).setup().get();
        assertNotNull(activity.findViewById(R.id.chat_recycler_view));
        VideoFragment fragment = (VideoFragment) activity.getSupportFragmentManager().findFragmentById(R.id.video_container);
        assertTrue(fragment.isResumed());
        assertEquals(PlaySource.LOCAL, fragment.playSource);
        MySimpleExoPlayerView playerView = (MySimpleExoPlayerView) activity.findViewById(R.id.player_view);
        SimpleExoPlayer player = playerView.getPlayer();
        assertTrue(player.getPlayWhenReady());
        // getPlayWhenReady was checked first, so this URI is the stream that is actually set to
        // play, not just a loaded one.
        assertEquals(activity.getString(R.string.video_url_camera1), player.getCurrentMediaItem().playbackProperties.uri.toString());
        assertEquals(View.VISIBLE, playerView.controlView.localControls.getVisibility());
        assertEquals(View.GONE, playerView.castingLayout.getVisibility());
    }
}
