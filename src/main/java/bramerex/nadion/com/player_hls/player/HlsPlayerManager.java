package bramerex.nadion.com.player_hls.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;

import bramerex.nadion.com.R;
import bramerex.nadion.com.player_hls.VideoFragment.PlaySource;

/**
 * Owns one player bound to playerView. Every play call hands the player mergedSource, so a source
 * must be set first.
 */
public class HlsPlayerManager {

    /**
     * The view that shows the player and its controls.
     */
    private MySimpleExoPlayerView playerView;
    /**
     * The {@link Context}.
     */
    Context context;
    /**
     * The player.
     * <br>
     * This is responsible for media playback inside the view.
     */
    SimpleExoPlayer player;
    /**
     * This is responsible for creating video track selections.
     */
    ExoTrackSelection.Factory trackSelectionFactory;
    /**
     * Passed to the media source used for streams that are not HLS.
     */
    ExtractorsFactory extractorsFactory;
    /**
     * Measures the bandwidth during playback; used by the player and the data source factory.
     */
    DefaultBandwidthMeter bandwidthMeter;
    /**
     * Selects the tracks to play.
     */
    TrackSelector trackSelector;
    /**
     * Creates the data sources that the media sources load from.
     */
    DataSource.Factory dataSourceFactory;
    /**
     * The media source for the video stream.
     */
    MediaSource videoSource;
    /**
     * Set only when subtitles are given; a later call without subtitles leaves the old value in
     * place.
     */
    MediaSource subtitleSource;
    /**
     * What the play methods hand to the player: videoSource alone or joined with subtitleSource.
     * Null until setSource or setSourceWithSubtitles runs.
     */
    MediaSource mergedSource;
    /**
     * A {@link Handler} on the constructing thread; the media sources get no event listener.
     */
    Handler handler;


    /**
     * The player is built here, so the Handler belongs to the constructing thread, which needs a
     * Looper.
     */
    public HlsPlayerManager(MySimpleExoPlayerView playerView, Context context) {
        this.context = context;
        this.playerView = playerView;
        initializePlayer();
    }


    // Creates a media source that fits the content type of the uri.
    private MediaSource createMediaSource(Uri uri, String overrideExtension) {
        // Finding the content type of the uri.
        int type;
        // An override such as "m3u8" gets a dot and is read as ".m3u8"; empty means the uri alone
        // decides.
        if (TextUtils.isEmpty(overrideExtension)) {
            type = Util.inferContentType(uri);
        } else {
            type = Util.inferContentType("." + overrideExtension);
        }

        MediaSource mediaSource;
        switch (type) {
            // HLS
            case C.TYPE_HLS:
                mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
                break;
            // Other (progressive) media
            case C.TYPE_OTHER:
                mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(MediaItem.fromUri(uri));
                break;
            // Other types (DASH, SmoothStreaming, RTSP) throw, so an unsupported source fails inside setSource.
            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }
        return mediaSource;
    }

    /**
     * Sets up the player, its track selection and the data source factories.
     */
    private void initializePlayer() {
        playerView.hideController();
        handler = new Handler();

        // Created first because the player and the data source factory both take it.
        bandwidthMeter = new DefaultBandwidthMeter.Builder(context).build();
        trackSelectionFactory = new AdaptiveTrackSelection.Factory();

        trackSelector = new DefaultTrackSelector(context, trackSelectionFactory);
        player = new SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).setBandwidthMeter(bandwidthMeter).build();

        playerView.setPlayer(player);
        playerView.setControllerAutoShow(false);

        dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, "yourApplicationName"), bandwidthMeter);

        extractorsFactory = new DefaultExtractorsFactory();
    }

    public void resume() {
        setPlayWhenReady(true);
    }

    public void updatePlayback(PlaySource playSource, String playName) {
        // Both branches show the pause icon and set opposite visibility on the local controls and
        // the casting layout; only the non-LOCAL branch sets the name and shows the controls.
        if (playSource == PlaySource.LOCAL) {
            playerView.controlView.playPauseButton.setImageResource(R.drawable.ic_pause_white_24dp);
            playerView.controlView.localControls.setVisibility(View.VISIBLE);
            playerView.castingLayout.setVisibility(View.GONE);
        } else {
            player.stop();
            player.setPlayWhenReady(false);
            playerView.controlView.playPauseButton.setImageResource(R.drawable.ic_pause_white_24dp);
            playerView.controlView.localControls.setVisibility(View.GONE);
            playerView.castingLayout.setVisibility(View.VISIBLE);
            playerView.castDeviceName.setText(playName);
            showControls();
        }

    }

    public void setSource(String source) {
        setSourceWithSubtitles(source, null);
    }

    public void setSourceWithSubtitles(String source, String subtitles) {
        playerView.controlView.playPauseButton.setImageResource(R.drawable.ic_pause_white_24dp);

        playerView.showController();
        // Empty override, so the type always comes from the uri.
        videoSource = createMediaSource(Uri.parse(source), "");

        if (subtitles != null) {
            Uri subtitleUri = Uri.parse(subtitles);

            // The subtitle file must be SubRip; it is labelled as English.
            Format subtitleFormat = Format.createTextSampleFormat(null, MimeTypes.APPLICATION_SUBRIP, Format.NO_VALUE, "en");

            subtitleSource = new SingleSampleMediaSource.Factory(dataSourceFactory).createMediaSource(subtitleUri, subtitleFormat, C.TIME_UNSET);

            mergedSource =  new MergingMediaSource(videoSource, subtitleSource);
        } else {
            mergedSource = videoSource;
        }

    }

    /**
     * Hands mergedSource to the player again on every call, as togglePlayback and resumePlayback
     * also do.
     */
    public void setPlayWhenReady(boolean shouldPlay) {
        player.setPlayWhenReady(shouldPlay);
        player.prepare(mergedSource);
    }

    public void stopPlayback() {
        playerView.hideController();
        playerView.stopPlayer();
    }

    public void updatePlayPauseIcon(boolean playing) {
        showControls();
        if (!playing) {
            playerView.controlView.playPauseButton.setImageResource(R.drawable.ic_play_arrow_white_24dp);
        } else {
            playerView.controlView.playPauseButton.setImageResource(R.drawable.ic_pause_white_24dp);
        }
    }

    public void showControls() {
        playerView.showController();
    }

    public void updateFullscreenIcon(boolean fullscreen) {
        if (fullscreen) {
            playerView.controlView.fullscreenButton.setImageResource(R.drawable.ic_fullscreen_exit_white_24dp);
        } else {
            playerView.controlView.fullscreenButton.setImageResource(R.drawable.ic_fullscreen_white_24dp);
        }
    }

    public void togglePlayback() {
        if (player.getPlayWhenReady()) {
            player.stop();
            player.setPlayWhenReady(false);
            playerView.controlView.playPauseButton.setImageResource(R.drawable.ic_play_arrow_white_24dp);
            showControls();
        } else {
            playerView.controlView.playPauseButton.setImageResource(R.drawable.ic_pause_white_24dp);
            player.setPlayWhenReady(true);
            player.prepare(mergedSource);
        }
    }

    public void release() {
        if (player != null) {
            player.release();
        }
    }

    public void resumePlayback() {
        player.setPlayWhenReady(true);
        player.prepare(mergedSource);
    }
}
