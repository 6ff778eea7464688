package bramerex.nadion.com.player_regular.callback;

/**
 * Playback actions, including seeking to a given position, and the download of what is played.
 */
public interface PlaybackCallback {
    void onStartPlayback();
    void onPausePlayback();
    void onNext();
    void onPrevious();
    void onFastForward();
    void onDownload();
    void seekTo(long position);
}
