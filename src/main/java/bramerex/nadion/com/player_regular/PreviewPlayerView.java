/*
 * Hosts a player inflated from a layout; load rebuilds the player for each url and release frees
 * it. The play/pause button does not act on the player itself: it asks the PlaybackCallback to
 * start or pause, and it chooses between them by the playing flag, which only updatePlayPauseIcon
 * sets. Title, loading spinner and controls visibility are set through the ViewCallback methods,
 * and a tap on the video toggles the controls through those same methods.
 */
package bramerex.nadion.com.player_regular;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import bramerex.nadion.com.R;
import bramerex.nadion.com.player_regular.callback.PlaybackCallback;
import bramerex.nadion.com.player_regular.callback.ViewCallback;

/**
 * Plays one progressive video or audio url in an ExoPlayer drawn on a TextureView. Its play/pause
 * button reports to a PlaybackCallback, and a tap on the video shows or hides the controls.
 */
public class PreviewPlayerView extends FrameLayout implements ViewCallback {

    private SimpleExoPlayer player;
    private TextureView textureView;
    private ProgressBar loadingView;
    private TextView titleView;
    private View controls;
    private ImageButton playPauseButton;
    private PlaybackCallback playbackCallback;
    // what the play/pause icon shows, locally or on the cast device
    private boolean playing;

    public PreviewPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.preview_player_view, this, true);
        // These casts hold only if the layout gives each id the matching view type; otherwise
        // construction fails with ClassCastException.
        textureView = (TextureView) findViewById(R.id.preview_texture);
        loadingView = (ProgressBar) findViewById(R.id.preview_loading);
        titleView = (TextView) findViewById(R.id.preview_title);
        controls = findViewById(R.id.preview_controls);
        playPauseButton = (ImageButton) findViewById(R.id.preview_play_pause);
        playPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playbackCallback == null) {
                    return;
                }
                // The choice follows the icon state, not the player, so whatever drives playback
                // must call updatePlayPauseIcon after each change, or the next tap sends the
                // opposite request.
                if (playing) {
                    playbackCallback.onPausePlayback();
                } else {
                    playbackCallback.onStartPlayback();
                }
            }
        });
        textureView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controls.getVisibility() == View.VISIBLE) {
                    onHide();
                } else {
                    onShow();
                }
            }
        });
    }

    public void setPlaybackCallback(PlaybackCallback playbackCallback) {
        this.playbackCallback = playbackCallback;
    }

    /**
     * Builds the player for the url and prepares it paused; the listener follows its state.
     */
    public void load(String url, Player.Listener listener) {
        // Releasing first means each load starts with a new player, and the old one no longer
        // decodes into the same TextureView.
        release();
        player = new SimpleExoPlayer.Builder(getContext()).build();
        player.setVideoTextureView(textureView);
        // The caller's listener is added before prepare, so it hears the first state changes of
        // loading this url.
        player.addListener(listener);
        player.setMediaItem(MediaItem.fromUri(url));
        player.prepare();
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    public void updatePlayPauseIcon(boolean playing) {
        this.playing = playing;
        playPauseButton.setImageResource(playing ? R.drawable.ic_pause_white_24dp : R.drawable.ic_play_arrow_white_24dp);
    }

    /**
     * The current video frame, or null when nothing was drawn yet.
     */
    public Bitmap getScreenshot() {
        return textureView.isAvailable() ? textureView.getBitmap() : null;
    }

    public void release() {
        if (player != null) {
            // Setting the field to null makes repeat calls do nothing and makes getPlayer return
            // null until the next load.
            player.release();
            player = null;
        }
    }

    @Override
    public void setTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void setLoading(boolean isLoading) {
        // GONE, unlike INVISIBLE, also frees the spinner's space in the layout.
        loadingView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onShow() {
        controls.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHide() {
        controls.setVisibility(View.GONE);
    }
}
