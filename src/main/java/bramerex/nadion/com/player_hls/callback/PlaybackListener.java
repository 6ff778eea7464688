package bramerex.nadion.com.player_hls.callback;

/**
 * Player view events: overlay visibility, retry and reload.
 */
public abstract interface PlaybackListener
{

  public abstract void onVisibilityChanged(boolean visible);

  public abstract void onRetryPlayback();

  public abstract void onReload();

}
