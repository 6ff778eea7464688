/*
 * Callbacks from the player view about overlay visibility, retrying and reloading.
 */
package bramerex.nadion.com.player_hls.callback;

public interface PlaybackListener
{

  void onVisibilityChanged(boolean visible);

  void onRetryPlayback();

  void onReload();

}
