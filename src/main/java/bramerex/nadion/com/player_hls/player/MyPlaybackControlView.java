/*
 * Builds a horizontal control bar in code, with play/pause at the left, fullscreen at the right
 * and a stretching container for the screenshot button between them. One helper makes every button
 * and registers this view as its click listener, and onClick sends each click to the listener
 * method for that button once a listener has been set.
 */
package bramerex.nadion.com.player_hls.player;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import bramerex.nadion.com.R;
import bramerex.nadion.com.player_hls.callback.PlayerControlListener;

/**
 * The player's control bar: play/pause, the local-only part (screenshot) and fullscreen. Its
 * buttons report to the PlayerControlListener.
 */
public class MyPlaybackControlView extends LinearLayout implements View.OnClickListener {

    /**
     * The part shown only while playing locally.
     */
    public final LinearLayout localControls;
    /**
     * The play/pause button.
     */
    public final ImageButton playPauseButton;
    /**
     * The fullscreen button.
     */
    public final ImageButton fullscreenButton;
    private final ImageButton screenshotButton;
    private PlayerControlListener controlListener;

    public MyPlaybackControlView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0x80000000);
        // 48 dp converted to pixels and rounded, then used as both width and height of each
        // button; at density 2.0 this gives 96 px.
        int size = Math.round(48 * getResources().getDisplayMetrics().density);

        playPauseButton = button(context, R.drawable.ic_pause_white_24dp, R.string.player_play_pause);
        addView(playPauseButton, new LayoutParams(size, size));
        localControls = new LinearLayout(context);
        screenshotButton = button(context, R.drawable.ic_photo_camera_white_24dp, R.string.player_screenshot);
        localControls.addView(screenshotButton, new LayoutParams(size, size));
        // Width 0 with weight 1 gives this container all the width left after the two fixed-size
        // buttons, which keeps the fullscreen button at the right end.
        addView(localControls, new LayoutParams(0, size, 1));
        fullscreenButton = button(context, R.drawable.ic_fullscreen_white_24dp, R.string.player_fullscreen);
        addView(fullscreenButton, new LayoutParams(size, size));
    }

    private ImageButton button(Context context, int icon, int description) {
        ImageButton button = new ImageButton(context);
        button.setImageResource(icon);
        // A background colour of 0 is fully transparent, so it replaces the default button
        // background and only the icon shows.
        button.setBackgroundColor(0);
        button.setContentDescription(context.getString(description));
        button.setOnClickListener(this);
        return button;
    }

    public void setControlViewInterfaceListener(PlayerControlListener listener) {
        this.controlListener = listener;
    }

    @Override
    public void onClick(View view) {
        // Clicks that come before a listener is set are dropped.
        if (controlListener == null) {
            return;
        }
        if (view == playPauseButton) {
            controlListener.onPlayPause();
        } else if (view == fullscreenButton) {
            controlListener.onFullscreen();
        } else if (view == screenshotButton) {
            controlListener.onScreenshot();
        }
    }
}
