/*
 * Plays one of four numbered live streams in an HLS player view, either on the device or through
 * the activity's cast session, and answers the player's control and playback callbacks. loadVideo
 * picks, per stream, between a fixed or remembered stream address and an embed page loaded into a
 * WebView. A script injected into that page finds the page's video element and calls processHTML
 * back through the HTML_LOADED bridge, and processHTML then plays the found source or stores it
 * for later, as long as acceptHtmlResult is set. The lifecycle sets the order: onActivityCreated
 * reads preferences and the views, onStart builds a new player manager, onResume chooses local or
 * remote and loads the stored video id, and onStop releases the player and cancels pending
 * retries.
 */
package bramerex.nadion.com.player_hls;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatDelegate;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import common.network.util.NetworkUtils;

import bramerex.nadion.com.MainActivity;
import bramerex.nadion.com.R;
import bramerex.nadion.com.player_hls.callback.PlaybackListener;
import bramerex.nadion.com.player_hls.callback.PlayerControlListener;
import bramerex.nadion.com.player_hls.player.HlsPlayerManager;
import bramerex.nadion.com.player_hls.player.MySimpleExoPlayerView;

public class VideoFragment extends Fragment implements PlayerControlListener, PlaybackListener {

    HlsPlayerManager playerManager;
    MySimpleExoPlayerView playerView;
    WebView webView;
    SharedPreferences prefs;
    TextView notAvailableText;
    MainActivity mainActivity;
    private TextView castingNowText;
    // Whether results reported by the web page are still handled
    boolean acceptHtmlResult = false;
    /**
     * Lets onVisibilityChanged show the overlay, together with visibility and a stored id of 1 or
     * 2; onStart clears it each time.
     */
    public boolean overlayAllowed = false;
    public PlaybackState playbackState = PlaybackState.PLAYING;
    public PlaySource playSource = PlaySource.LOCAL;
    /**
     * Created without a looper argument, so it binds to the looper of the thread that builds the
     * fragment, and retries run on that thread.
     */
    Handler retryHandler = new Handler();
    /**
     * Restarts the current stream by stopping and resuming the player; an exception is printed
     * rather than thrown, so a failed retry does not crash the app from inside the handler.
     */
    Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                VideoFragment.this.playerManager.stopPlayback();
                VideoFragment.this.playerManager.resumePlayback();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Counts retries since the last load or error; onRetryPlayback schedules three before it shows
     * an error.
     */
    public int retryCount = 0;

    static {
        // Lets vector drawables be used from resources through AppCompat on older platforms; the
        // static block turns this on when the class loads, before any view of the fragment is
        // inflated.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Needs the fragment's view, so it runs from onStart; each call makes a new player manager to
     * replace the one released in onStop, and registers this fragment for both control and
     * playback callbacks.
     */
    private void setupPlayer() {
        this.playerView = ((MySimpleExoPlayerView) getView().findViewById(R.id.player_view));
        this.playerView.controlView.setControlViewInterfaceListener(this);
        this.playerView.setMySimpleExoPlayerListener(this);
        this.playerManager = new HlsPlayerManager(this.playerView, getContext());
    }
    private void resetRetryCount() {
        this.retryCount = 0;
    }
    public void initWebView() {
        this.webView = ((WebView) getView().findViewById(R.id.webview));
        this.webView.setWebChromeClient(new WebChromeClient());
        this.webView.setWebViewClient(new VideoWebViewClient());
        this.webView.getSettings().setJavaScriptEnabled(true);
    }
    /**
     * Stops what is playing and starts the stream with the given id; ids 1 and 4 either play a
     * fixed resource address or load the embed page, while 2 and 3 may do both. Needs prefs, the
     * views and playerManager, so it only works after onActivityCreated and onStart.
     */
    public void loadVideo(int videoId) {
        resetRetryCount();
        playerManager.stopPlayback();
        castingNowText.setVisibility(View.GONE);
        // On a remote source the local controls stay visible, since playback is driven through
        // them.
        if (playSource == PlaySource.LOCAL) {
            playerManager.stopPlayback();
        } else {
            playerManager.showControls();

        }
        try {
            switch (videoId) {
                // Any id outside 1 to 4 loads nothing, and the player stays stopped.
                default:
                    return;
                case 1:
                    if (prefs.getBoolean("camera_1_webview_play", false)) {
                        acceptHtmlResult = true;
                        // The bridge is added before loadUrl because an object injected into a
                        // WebView only appears in pages loaded after the call.
                        webView.addJavascriptInterface(this, "HTML_LOADED");
                        webView.loadUrl("https://www.ustream.tv/embed/17074538?sitemode=1&v=3");
                        return;
                    }
                    // Cleared so that a result from a page loaded earlier is dropped and its
                    // bridge removed, instead of replacing the stream played here.
                    acceptHtmlResult = false;
                    playUrl(getString(R.string.video_url_camera1));
                    return;
                case 2:
                    acceptHtmlResult = true;
                    if (prefs.getBoolean("camera_2_webview_play", false)) {
                        webView.addJavascriptInterface(this, "HTML_LOADED");
                        webView.loadUrl("https://www.ustream.tv/embed/9408562?sitemode=1&v=3");
                        return;
                    }
                    // With the preference off, the last source found, or else the stream's own
                    // address, plays right away. The page still loads, and processHTML stores the
                    // source it finds for the next time instead of playing it.
                    playUrl(prefs.getString("CAMERA_2_LAST_URL_LOCAL", getString(R.string.video_url_camera2)));
                    webView.addJavascriptInterface(this, "HTML_LOADED");
                    webView.loadUrl("https://www.ustream.tv/embed/9408562?sitemode=1&v=3");
                    return;
                case 3:
                    // Works like camera 2 with its own preference and stored key: a remembered
                    // source plays at once, and the page still loads to refresh it.
                    acceptHtmlResult = true;
                    if (prefs.getBoolean("nasatv_webview_play", false)) {
                        webView.addJavascriptInterface(this, "HTML_LOADED");
                        webView.loadUrl("https://www.ustream.tv/embed/6540154?sitemode=1&v=3");
                        return;
                    }
                    playUrl(prefs.getString("NASATV_LAST_URL_LOCAL", getString(R.string.video_url_nasatv)));
                    webView.addJavascriptInterface(this, "HTML_LOADED");
                    webView.loadUrl("https://www.ustream.tv/embed/6540154?sitemode=1&v=3");
                    return;
                case 4:
                    // Works like camera 1: the page is used only when the preference is on.
                    if (prefs.getBoolean("nasatv_media_webview_play", false)) {
                        acceptHtmlResult = true;
                        webView.addJavascriptInterface(this, "HTML_LOADED");
                        webView.loadUrl("https://www.ustream.tv/embed/10414700?sitemode=1&v=3");
                        return;
                    }
                    acceptHtmlResult = false;
                    playUrl(getString(R.string.video_url_nasatv_media));
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Records the new source first, since playUrl and onPlayPause branch on playSource.
     */
    public void switchSource(PlaySource source, String deviceName) {
        playSource = source;
        playerManager.updatePlayback(source, deviceName);
    }
    /**
     * Locally, the source is set and the player resumes; remotely, the stream goes to the cast
     * session and the controls show the device's name. With playSource REMOTE but no cast session,
     * nothing happens.
     */
    public void playUrl(String url) {
        if (playSource == PlaySource.LOCAL) {
            playerManager.setSource(url);
            playerManager.updatePlayback(PlaySource.LOCAL, "");
            playerManager.resume();
        } else if (playSource == PlaySource.REMOTE) {
            if (mainActivity.castSession != null) {
                mainActivity.loadRemoteMedia(url, 0, true);
                playerManager.updatePlayback(PlaySource.REMOTE, mainActivity.castSession.getCastDevice().getFriendlyName());
            }
        }
    }
    /**
     * The overlay shows only while the stored video id is 1 or 2, the view is visible and
     * overlayAllowed is set; in every other case it is hidden.
     */
    @Override
    public void onVisibilityChanged(boolean visible) {
        if (this.prefs.getInt("prefs_played_video_id", 1) != 1 && this.prefs.getInt("prefs_played_video_id", 1) != 2) {
            this.playerView.hideOverlay();
        } else {
            if (visible && this.overlayAllowed) {
                this.playerView.showOverlay();
                return;
            }
            this.playerView.hideOverlay();
        }
    }
    /**
     * Switches on the activity's isFullscreen flag, so this method both enters and leaves full
     * screen and keeps that flag in step.
     */
    public void toggleFullscreen() {
        MainActivity activity = (MainActivity)getActivity();
        WindowManager.LayoutParams windowParams;
        if (!activity.isFullscreen) {
            activity.isFullscreen = true;
            windowParams = activity.getWindow().getAttributes();
            windowParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            activity.getWindow().setAttributes(windowParams);
            // With fitsSystemWindows off, the layouts draw beneath the hidden system bars instead
            // of leaving room for them.
            activity.rootLayout.setFitsSystemWindows(false);
            activity.contentLayout.setFitsSystemWindows(false);
            // Sticky immersive mode exists from KitKat on; Jelly Bean gets the same flags without
            // it, and older versions get no system UI flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
            activity.getSupportActionBar().hide();
            // Landscape is forced while in full screen; leaving full screen hands orientation back
            // to the sensor.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            videoParams.addRule(RelativeLayout.CENTER_VERTICAL);
            activity.videoContainer.setLayoutParams(videoParams);
            this.playerManager.updateFullscreenIcon(true);

        } else {
            activity.isFullscreen = false;
            // The activity's stored video size is reset to wrap content before updateVideoLayout
            // is called.
            activity.videoLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            activity.videoLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            windowParams = activity.getWindow().getAttributes();
            windowParams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            windowParams.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            activity.getWindow().setAttributes(windowParams);
            // Clearing every system UI flag brings the status and navigation bars back.
            activity.getWindow().getDecorView().setSystemUiVisibility(0);
            activity.rootLayout.setFitsSystemWindows(true);
            activity.contentLayout.setFitsSystemWindows(true);
            activity.getSupportActionBar().show();
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            activity.updateVideoLayout();
            this.playerManager.updateFullscreenIcon(false);
        }
    }
    /**
     * A null bitmap means no frame could be captured, which is shown as a toast; otherwise the
     * activity handles the image.
     */
    public void takeScreenshot() {
        Bitmap screenshot = this.playerView.getScreenshotBitmap();
        if (screenshot == null) {
            Toast.makeText(getActivity(), this.getResources().getString(R.string.take_screenshot_error_text), Toast.LENGTH_LONG).show();
            return;
        }
        ((MainActivity) this.getActivity()).handleScreenshot(screenshot);
    }
    /**
     * Tells a missing network apart from an unavailable stream, so each gets its own message.
     */
    public void showError() {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            this.playerView.showErrorMessage(getString(R.string.no_internet_connection));
        } else {
            this.playerView.showErrorMessage(getString(R.string.video_not_available_error));
        }
        this.castingNowText.setVisibility(View.GONE);
    }
    @Override
    public void onScreenshot() {
        takeScreenshot();
    }
    @Override
    public void onFullscreen() {
        this.toggleFullscreen();
    }
    /**
     * Locally the player toggles itself; remotely, the icon follows the state being switched to,
     * play when the session is paused, and nothing happens unless the cast session is connected.
     */
    @Override
    public void onPlayPause() {
        if (this.playSource == PlaySource.LOCAL) {
            this.playerManager.togglePlayback();
        } else if (this.mainActivity.castSession.isConnected()) {
            if (this.mainActivity.castSession.getRemoteMediaClient().isPaused()) {
                this.playerManager.updatePlayPauseIcon(true);
                this.mainActivity.castSession.getRemoteMediaClient().play();
            } else {
                this.playerManager.updatePlayPauseIcon(false);
                this.mainActivity.castSession.getRemoteMediaClient().pause();
            }
        }
    }
    /**
     * With a count of 0 to 2 it adds one and retries after 1000 ms. For example, calls one to
     * three schedule retries and raise the count to 3, and the fourth call resets it to 0 and
     * shows the error.
     */
    @Override
    public void onRetryPlayback() {
        if (this.retryCount >= 3)
        {
            this.resetRetryCount();
            this.showError();
            return;
        }
        this.retryCount++;
        this.retryHandler.postDelayed(this.retryRunnable, 1000L);
    }
    /**
     * Reloads by the stored video id, the same id processHTML uses to decide what to do with a
     * found source.
     */
    @Override
    public void onReload() {
        this.loadVideo(this.prefs.getInt("prefs_played_video_id", 1));
    }
    /**
     * Runs before onStart, so preferences, both text views and the WebView exist before the player
     * is set up and a video is loaded.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        this.castingNowText = ((TextView) getView().findViewById(R.id.casting_now_textview));
        this.notAvailableText = ((TextView) getView().findViewById(R.id.stream_not_available_tv));
        this.initWebView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * Keeps the host as MainActivity for the cast session and for playback; a host of any other
     * class fails this cast.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.video_fragment, container, false);
        mainActivity = ((MainActivity)getActivity());
        return v;

    }


    /**
     * Releases the player only if onStart ever created one.
     */
    @Override
    public void onDestroy()
    {
        if (this.playerManager != null)
            this.playerManager.release();
        super.onDestroy();
    }

    @Override
    public void onPause() {

        super.onPause();

    }

    /**
     * With a connected cast session, playback moves to that device without loading a stream
     * locally; otherwise the stored video id is loaded and played on the device.
     */
    @Override
    public void onResume()

    {

        super.onResume();

        if (this.mainActivity.castSession != null && this.mainActivity.castSession.isConnected()) {

            this.playSource = PlaySource.REMOTE;

            this.switchSource(PlaySource.REMOTE, mainActivity.castSession.getCastDevice().getFriendlyName());

        } else {

            this.playSource = PlaySource.LOCAL;

            this.loadVideo(this.prefs.getInt("prefs_played_video_id", 1));

            this.switchSource(PlaySource.LOCAL, "");

        }

    }

    /**
     * Builds the player and opens the gate for web page results before onResume loads a stream.
     */
    @Override
    public void onStart()

    {

        super.onStart();

        setupPlayer();

        resetRetryCount();

        acceptHtmlResult = true;

        overlayAllowed = false;

    }

    /**
     * Closing the gate first means a late page result only removes its bridge, and removing the
     * retry callback stops a pending restart from reaching the released player.
     */
    @Override
    public void onStop()

    {

        super.onStop();

        acceptHtmlResult = false;

        playerManager.stopPlayback();

        if (playerManager != null)

            playerManager.release();

        retryHandler.removeCallbacks(this.retryRunnable);

    }
    /**
     * Called by the injected page script, on a WebView thread rather than the UI thread, with the
     * first video element's source, or with false after about 41 checks 500 ms apart or a failed
     * page load.
     */
    @JavascriptInterface

    public final void processHTML(final boolean videoFound, final String videoUrl)
    {
        // A result that comes after the gate closed is dropped, but the bridge is still removed.
        if (!this.acceptHtmlResult)
        {
            // WebView methods must run on its own thread.
            this.webView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    VideoFragment.this.webView.removeJavascriptInterface("HTML_LOADED");
                }
            });
            return;
        }
        // Player and view calls must run on the UI thread.
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (videoFound)
                {
                    // Goes by the stored video id, not by the id last passed to loadVideo, so the
                    // two must agree for the source to be handled under the right stream.
                    switch (VideoFragment.this.prefs.getInt("prefs_played_video_id", 1))
                    {
                        default:
                            break;
                        case 1:
                            VideoFragment.this.playUrl(videoUrl);
                            break;
                        case 2:
                            if (VideoFragment.this.prefs.getBoolean("camera_2_webview_play", false))
                                VideoFragment.this.playUrl(videoUrl);
                            else
                                VideoFragment.this.prefs.edit().putString("CAMERA_2_LAST_URL_LOCAL", videoUrl).apply();
                            break;
                        case 3:
                            if (VideoFragment.this.prefs.getBoolean("nasatv_webview_play", false))
                                VideoFragment.this.playUrl(videoUrl);
                            else
                                VideoFragment.this.prefs.edit().putString("NASATV_LAST_URL_LOCAL", videoUrl).apply();
                            break;
                        case 4:
                            VideoFragment.this.playUrl(videoUrl);
                            break;

                    }
                }
                else
                {

                    // When no video is found, the error shows whether or not a stream is already
                    // playing from a remembered address.
                    VideoFragment.this.showError();

                }

                // The bridge is removed after each result, so every page load has to add it again.
                VideoFragment.this.webView.removeJavascriptInterface("HTML_LOADED");
            }
        });
    }

    public enum PlaybackState {
        PLAYING,
        PAUSED,
        BUFFERING,
        IDLE
    }

    /**
     * Where playUrl sends a stream: the local player or the cast session.
     */
    public enum PlaySource {
        LOCAL,
        REMOTE
    }

}
