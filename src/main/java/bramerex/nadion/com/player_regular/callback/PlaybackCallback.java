package bramerex.nadion.com.player_regular.a;

/**
 * Playback actions, including seeking to a given position.
 */
public interface PlaybackCallback {
    void onStart2();
    void onStop2();
    void onNext();
    void onPrevious();
    void onFastForward();
    void onRewind();
    void seekTo(long position);
}
