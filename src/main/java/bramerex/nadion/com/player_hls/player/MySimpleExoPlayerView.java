/*
 * Wraps a SimpleExoPlayer in a frame of stacked layers built in code: the video surface, a dimming
 * view, a casting cover, an error cover and the control bar on top. setPlayer moves the video
 * output and a state listener from the old player to the new one. That listener asks for a retry
 * on errors and brings the controls up when playback is not running. showController and
 * hideController share one delayed hide task and report each real visibility change to the
 * PlaybackListener, and touches on the frame toggle the controls through performClick.
 */
package bramerex.nadion.com.player_hls.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import bramerex.nadion.com.R;
import bramerex.nadion.com.player_hls.callback.PlaybackListener;

/**
 * Shows the video of the SimpleExoPlayer it is given on a TextureView, with its control bar, the
 * casting overlay naming the cast device, a dimming overlay and an error message with a reload
 * button. A tap shows or hides the controls, which hide again after 5 s.
 */
public class MySimpleExoPlayerView extends FrameLayout {

    private static final long CONTROLS_TIMEOUT_MS = 5000;

    public final MyPlaybackControlView controlView;
    /**
     * Covers the video while playback runs on a cast device.
     */
    public final LinearLayout castingLayout;
    /**
     * The cast device's name, inside castingLayout.
     */
    public final TextView castDeviceName;
    private final TextureView textureView;
    private final View overlay;
    private final LinearLayout errorLayout;
    private final TextView errorText;
    private SimpleExoPlayer player;
    private PlaybackListener playbackListener;
    /**
     * Read by maybeShowControls; when false, player events never bring the controls up, though
     * taps still do.
     */
    private boolean controllerAutoShow = true;

    /**
     * One shared Runnable, so removeCallbacks can drop a pending hide before a new one is posted
     * or when the controls are hidden directly.
     */
    private final Runnable hideControls = new Runnable() {
        @Override
        public void run() {
            hideController();
        }
    };

    private final Player.Listener playerListener = new Player.Listener() {
        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // An error is passed on only as a retry request; this listener does not show the error
            // cover.
            if (playbackListener != null) {
                playbackListener.onRetryPlayback();
            }
        }

        @Override
        public void onPlaybackStateChanged(int state) {
            maybeShowControls();
        }

        @Override
        public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
            maybeShowControls();
        }
    };

    public MySimpleExoPlayerView(Context context) {
        this(context, null);
    }

    public MySimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new TextureView(context);
        // Views are added in drawing order, each later one above the earlier: video, dimming
        // overlay, casting cover, error cover, then the control bar.
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        overlay = new View(context);
        overlay.setBackgroundColor(0x66000000);
        overlay.setVisibility(GONE);
        addView(overlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        castingLayout = new LinearLayout(context);
        castingLayout.setOrientation(LinearLayout.VERTICAL);
        castingLayout.setGravity(Gravity.CENTER);
        castingLayout.setBackgroundColor(0xFF000000);
        castingLayout.setVisibility(GONE);
        TextView castingTo = new TextView(context);
        castingTo.setText(R.string.player_casting_to);
        castingTo.setTextColor(0xFFCCCCCC);
        castingLayout.addView(castingTo);
        castDeviceName = new TextView(context);
        castDeviceName.setTextColor(0xFFFFFFFF);
        castingLayout.addView(castDeviceName);
        addView(castingLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        errorLayout = new LinearLayout(context);
        errorLayout.setOrientation(LinearLayout.VERTICAL);
        errorLayout.setGravity(Gravity.CENTER);
        errorLayout.setBackgroundColor(0xFF000000);
        errorLayout.setVisibility(GONE);
        errorText = new TextView(context);
        errorText.setTextColor(0xFFFFFFFF);
        errorText.setGravity(Gravity.CENTER);
        errorLayout.addView(errorText);
        Button reload = new Button(context);
        reload.setText(R.string.player_reload);
        reload.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (playbackListener != null) {
                    playbackListener.onReload();
                }
            }
        });
        errorLayout.addView(reload);
        addView(errorLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        controlView = new MyPlaybackControlView(context);
        // WRAP_CONTENT makes the bar as tall as its 48 dp buttons, and BOTTOM gravity pins it to
        // the lower edge.
        addView(controlView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /**
     * Shows this player's video here; the player that was shown before is let go.
     */
    public void setPlayer(SimpleExoPlayer player) {
        // Detaching the old player's listener and surface first keeps its events from reaching
        // this view and stops it drawing on the shared TextureView.
        if (this.player != null) {
            this.player.removeListener(playerListener);
            this.player.clearVideoTextureView(textureView);
        }
        this.player = player;
        if (player != null) {
            player.setVideoTextureView(textureView);
            player.addListener(playerListener);
        }
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    /**
     * Whether the controls show by themselves when playback is paused, ends or stops.
     */
    public void setControllerAutoShow(boolean autoShow) {
        this.controllerAutoShow = autoShow;
    }

    public void setMySimpleExoPlayerListener(PlaybackListener listener) {
        this.playbackListener = listener;
    }

    private void maybeShowControls() {
        // Shows the controls when play is off or the state is not READY; for example playWhenReady
        // true with STATE_BUFFERING shows them, while playWhenReady true with STATE_READY does
        // not.
        if (controllerAutoShow && player != null
                && (!player.getPlayWhenReady() || player.getPlaybackState() != Player.STATE_READY)) {
            showController();
        }
    }

    /**
     * Hides the controls.
     */
    public void hideController() {
        // Cancels the pending timed hide; the listener hears only of a real change from visible to
        // gone.
        removeCallbacks(hideControls);
        if (controlView.getVisibility() == VISIBLE) {
            controlView.setVisibility(GONE);
            if (playbackListener != null) {
                playbackListener.onVisibilityChanged(false);
            }
        }
    }

    /**
     * Shows the controls; they hide again after 5 s.
     */
    public void showController() {
        // Removing the pending hide before posting a new one restarts the timer on each call, so
        // two calls 3 s apart hide the controls 5 s after the second call, not after the first.
        removeCallbacks(hideControls);
        if (controlView.getVisibility() != VISIBLE) {
            controlView.setVisibility(VISIBLE);
            if (playbackListener != null) {
                playbackListener.onVisibilityChanged(true);
            }
        }
        postDelayed(hideControls, CONTROLS_TIMEOUT_MS);
    }

    /**
     * Stops the player and clears the error message.
     */
    public void stopPlayer() {
        if (player != null) {
            player.stop();
        }
        // The player stays attached after stopping; only the error cover is cleared here.
        errorLayout.setVisibility(GONE);
    }

    public void showOverlay() {
        overlay.setVisibility(VISIBLE);
    }

    public void hideOverlay() {
        overlay.setVisibility(GONE);
    }

    public void showErrorMessage(String message) {
        // The controls are hidden first because the bar is drawn above the error cover and would
        // otherwise sit over it.
        hideController();
        errorText.setText(message);
        errorLayout.setVisibility(VISIBLE);
    }

    /**
     * The frame on screen, or null when no frame has been drawn.
     */
    public Bitmap getScreenshotBitmap() {
        // isAvailable is true once the TextureView's surface exists; before that, getBitmap has
        // nothing to copy.
        return textureView.isAvailable() ? textureView.getBitmap() : null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every event keeps the whole gesture here, and the click fires only
        // when the finger lifts, so one tap toggles the controls once.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        // The super call keeps the standard click handling, such as accessibility events and any
        // OnClickListener, before the toggle runs.
        super.performClick();
        if (controlView.getVisibility() == VISIBLE) {
            hideController();
        } else {
            showController();
        }
        return true;
    }
}
