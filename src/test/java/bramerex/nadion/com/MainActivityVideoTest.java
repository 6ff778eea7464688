/*
 * Drives the main screen's live video through its on-screen controls, menu, hidden web page, error
 * handling, fullscreen and cast session, and checks the player, fragment, preferences and views
 * after each step. Every test gets a fresh activity from setUp and has it destroyed in tearDown.
 * While each test runs, the process-wide ProxySelector sends all HTTP(S) traffic to a closed
 * loopback port. Fake main-looper time is advanced with idle or idleFor so that posted work and
 * the player's delays run before the asserts.
 */
package bramerex.nadion.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import bramerex.nadion.com.player_hls.VideoFragment;
import bramerex.nadion.com.player_hls.VideoFragment.PlaySource;
import bramerex.nadion.com.player_hls.player.MySimpleExoPlayerView;

/** The live video and cast, driven through the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityVideoTest {

    /**
     * The process-wide selector in place before setUp; tearDown puts it back so later test classes
     * reach the network as before.
     */
    private ProxySelector savedProxySelector;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws IOException {
        // The streams' hosts can't be reached here: every HTTP(S) load goes to a closed loopback
        // port instead, so the player fails as it would with no route to the stream.
        final int closedPort;
        // Port 0 lets the system pick a free port; the socket is closed when the try block ends,
        // so connections to that port are then refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        savedProxySelector = ProxySelector.getDefault();
        // The selector returns the same dead proxy for every URI, so every load fails at connect
        // time instead of waiting on DNS or a timeout.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), closedPort)));
            }

            // Failures are ignored, so no fallback route is tried and the refused connection
            // reaches the player as an error.
            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        // setup() runs create, start, resume and visible, so the fragment has already asked its
        // player to play; the idle below runs the work that was posted meanwhile.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    @After
    public void tearDown() {
        // The lifecycle is taken down before the selector is restored, so no player load still in
        // progress picks up the real network.
        controller.pause().stop().destroy();
        ProxySelector.setDefault(savedProxySelector);
    }

    /**
     * Runs every main-looper task that is due at the current fake time, without moving the clock
     * forward.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private VideoFragment fragment() {
        return (VideoFragment) activity.getSupportFragmentManager().findFragmentById(R.id.video_container);
    }

    private MySimpleExoPlayerView playerView() {
        return (MySimpleExoPlayerView) activity.findViewById(R.id.player_view);
    }

    /**
     * Fails the test unless the player is set to play, so the caller gets the URI only for a
     * stream that is really meant to be playing.
     */
    private String playingUri() {
        SimpleExoPlayer player = playerView().getPlayer();
        assertTrue(player.getPlayWhenReady());
        return player.getCurrentMediaItem().playbackProperties.uri.toString();
    }

    @Test
    public void playPauseStopsAndRestartsTheStream() {
        // The first click pauses the player; the second click must both resume it and keep the
        // same camera 1 stream.
        playerView().controlView.playPauseButton.performClick();
        assertFalse(playerView().getPlayer().getPlayWhenReady());
        // The button's icon becomes the play arrow while paused; getCreatedFromResId names the
        // resource the drawable was loaded from.
        assertEquals(R.drawable.ic_play_arrow_white_24dp, shadowOf(playerView().controlView.playPauseButton.getDrawable()).getCreatedFromResId());
        playerView().controlView.playPauseButton.performClick();
        assertEquals(activity.getString(R.string.video_url_camera1), playingUri());
    }

    @Test
    public void screenshotGoesToTheShareDialogAndIsSavedWhereTheGalleryReads() {
        // Robolectric draws no video: with a surface, the view hands out a (blank) frame of it.
        ReflectionHelpers.setField(playerView().getChildAt(0), "mSurface", new SurfaceTexture(false));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();

        // The first child of the local controls is the screenshot button; it opens an alert dialog
        // with a save button.
        playerView().controlView.localControls.getChildAt(0).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.share_image_save_button).performClick();
        // The saved file is expected in a BrameRex folder under the public Pictures directory, and
        // it is the only file there because the directory starts empty in each test.
        String[] saved = new File(pictures, "BrameRex").list();
        assertEquals(1, saved.length);
        assertTrue(saved[0].startsWith("BrameRex-ISS Live-"));
    }

    @Test
    public void stream2FromMenuReloadsFragmentWithIt() {
        // clickMenuItem returns true only when the activity handled the item.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_stream_2));
        idle();

        // The default of 1 is what an unset preference returns, so reading 2 shows the menu choice
        // was stored.
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(activity).getInt("prefs_played_video_id", 1));
        // The stream's address plays at once while its page is searched for its source.
        assertEquals(activity.getString(R.string.video_url_camera2), playingUri());
        WebView webView = (WebView) activity.findViewById(R.id.webview);
        // The fixed embed page is loaded into the hidden WebView, whose script reports back
        // through processHTML.
        assertEquals("https://www.ustream.tv/embed/9408562?sitemode=1&v=3", shadowOf(webView).getLastLoadedUrl());

        // The page's answer is kept for later, not played.
        fragment().processHTML(true, "https://example.invalid/found.m3u8");
        idle();
        assertEquals("https://example.invalid/found.m3u8",
                PreferenceManager.getDefaultSharedPreferences(activity).getString("CAMERA_2_LAST_URL_LOCAL", null));
        assertEquals(activity.getString(R.string.video_url_camera2), playingUri());
        // and played the next time
        shadowOf(activity).clickMenuItem(R.id.action_stream_2);
        idle();
        assertEquals("https://example.invalid/found.m3u8", playingUri());
    }

    /**
     * Builds a request for the embed page; mainFrame decides whether the error counts as the
     * page's own load or as a subresource.
     */
    private static WebResourceRequest request(final boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://www.ustream.tv/embed/9408562?sitemode=1&v=3"); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void onlyThePagesOwnLoadErrorEndsTheSearch() {
        WebView webView = (WebView) activity.findViewById(R.id.webview);
        String page = shadowOf(webView).getLastLoadedUrl();
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "no such host"; }
        };
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request(false), error);
        // Still the page's URL means the client loaded nothing in response to the subresource
        // error.
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request(true), error);
        // After the main-frame error the last loaded URL carries a processHTML(false call, which
        // is the failure path.
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("processHTML(false"));
    }

    @Test
    public void playerErrorsAreRetriedThenEndInErrorMessage() throws InterruptedException {
        // Child 3 of the player view is the error layout: its first child is the message and its
        // second child is the reload button.
        ViewGroup errorLayout = (ViewGroup) playerView().getChildAt(3);
        TextView error = (TextView) errorLayout.getChildAt(0);
        int mostRetries = 0;
        // The loop allows at most 2000 steps of 50 ms fake time (100 s) and stops as soon as the
        // error message shows.
        for (int i = 0; i < 2000 && !error.isShown(); i++) {
            // Fake time drives the player's and the fragment's delays; loads run on real threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The short real sleep gives the loader threads time to fail against the closed port
            // before the next step.
            Thread.sleep(5);
            // retryCount is sampled during the loop because it is reset once retries end; its
            // highest value is the number of retries made.
            mostRetries = Math.max(mostRetries, fragment().retryCount);
        }
        assertTrue(error.isShown());
        assertEquals(activity.getString(R.string.video_not_available_error), error.getText().toString());
        // The stream was retried three times before the error was shown.
        assertEquals(3, mostRetries);
        // Once the error is shown the count is back to 0, so a later reload gets its full set of
        // retries again.
        assertEquals(0, fragment().retryCount);

        // Its reload button starts the stream again.
        errorLayout.getChildAt(1).performClick();
        idle();
        assertFalse(error.isShown());
        assertEquals(activity.getString(R.string.video_url_camera1), playingUri());
    }

    @Test
    public void fullscreenOnAndOff() {
        // The container's normal height is saved here so the test can check it is restored on
        // exit.
        int normalHeight = activity.videoContainer.getLayoutParams().height;
        playerView().controlView.fullscreenButton.performClick();
        idle();
        assertTrue(activity.isFullscreen);
        assertFalse(activity.getSupportActionBar().isShowing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // In fullscreen the video container fills its parent, with the action bar hidden and the
        // orientation fixed to landscape.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, activity.videoContainer.getLayoutParams().height);
        assertEquals(R.drawable.ic_fullscreen_exit_white_24dp, shadowOf(playerView().controlView.fullscreenButton.getDrawable()).getCreatedFromResId());

        // The exit button, under the chat's send button, takes the user's tap.
        Touches.tap(playerView().controlView.fullscreenButton);
        assertFalse(activity.isFullscreen);
        assertTrue(activity.getSupportActionBar().isShowing());
        // SENSOR, not the activity's first orientation, is what leaving fullscreen requests.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
        assertEquals(normalHeight, activity.videoContainer.getLayoutParams().height);
        // Without this check the restore assert would pass even if the height had been left at
        // MATCH_PARENT.
        assertNotEquals(ViewGroup.LayoutParams.MATCH_PARENT, normalHeight);
        assertEquals(R.drawable.ic_fullscreen_white_24dp, shadowOf(playerView().controlView.fullscreenButton.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void castSessionMovesPlaybackToDeviceAndBack() {
        // The device name given here is the one the casting layout shows.
        SessionManager sessions = CastContext.getSharedInstance(activity).getSessionManager();
        sessions.startSession("Living Room TV");
        idle();

        assertEquals(PlaySource.REMOTE, fragment().playSource);
        assertEquals(View.VISIBLE, playerView().castingLayout.getVisibility());
        assertEquals("Living Room TV", playerView().castDeviceName.getText().toString());
        assertEquals(View.GONE, playerView().controlView.localControls.getVisibility());
        // When the session starts, the local player is paused and released to STATE_IDLE, so the
        // remote device is the only one playing.
        assertFalse(playerView().getPlayer().getPlayWhenReady());
        assertEquals(Player.STATE_IDLE, playerView().getPlayer().getPlaybackState());
        RemoteMediaClient remote = sessions.getCurrentCastSession().getRemoteMediaClient();
        // The remote media's content id is the stream URL the local player was playing.
        assertEquals(activity.getString(R.string.video_url_camera1), remote.getMediaInfo().getContentId());
        assertFalse(remote.isPaused());

        // Play/pause now drives the device.
        playerView().controlView.playPauseButton.performClick();
        // With a session active, the same button pauses the remote client and leaves the local
        // player alone.
        assertTrue(remote.isPaused());
        assertEquals(R.drawable.ic_play_arrow_white_24dp, shadowOf(playerView().controlView.playPauseButton.getDrawable()).getCreatedFromResId());

        // Ending the session switches back to local playback, which restarts camera 1 on the
        // device.
        sessions.endCurrentSession(true);
        idle();
        assertEquals(PlaySource.LOCAL, fragment().playSource);
        assertEquals(View.GONE, playerView().castingLayout.getVisibility());
        assertEquals(View.VISIBLE, playerView().controlView.localControls.getVisibility());
        assertEquals(activity.getString(R.string.video_url_camera1), playingUri());
    }
}
