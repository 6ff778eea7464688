package bramerex.nadion.com.player_hls.callback;

/**
 * Button events from the player's control view.
 */
public abstract interface PlayerControlListener
{

    public abstract void onScreenshot();

    public abstract void onFullscreen();

    public abstract void onPlayPause();
    
}
