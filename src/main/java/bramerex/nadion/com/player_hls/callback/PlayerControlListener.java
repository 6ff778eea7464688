/*
 * Callbacks from the player's control buttons: screenshot, full screen and play/pause.
 */
package bramerex.nadion.com.player_hls.callback;

public interface PlayerControlListener
{

    void onScreenshot();

    void onFullscreen();

    void onPlayPause();
    
}
