/*
 * Shows an ad's video on a SurfaceView whose player lives only while the view is in a window.
 * Attaching builds and prepares a fresh player for the ad's url, and detaching releases it. Its
 * layout params come from LayoutUtils, like the other zones.
 */
package io.presage.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.SurfaceView;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;

import io.presage.model.Ad;
import io.presage.util.LayoutUtils;

/**
 * A video zone of an ad: plays the ad's url, starting by itself if autoPlay, silent if muted.
 */
@SuppressLint("ViewConstructor")
public class VideoZone extends SurfaceView implements PresageView {

    private final Ad ad;
    private SimpleExoPlayer player;

    private VideoZone(Context context, Ad ad) {
        super(context);
        this.ad = ad;
    }

    public static VideoZone create(Context context, Ad ad) {
        VideoZone zone = new VideoZone(context, ad);
        zone.setLayoutParams(LayoutUtils.createLayoutParams(context, ad));
        return zone;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new player for every attach, so detaching and reattaching starts the video over.
        player = new SimpleExoPlayer.Builder(getContext()).build();
        player.setVideoSurfaceView(this);
        player.setVolume(ad.isMuted() ? 0f : 1f);
        player.setMediaItem(MediaItem.fromUri(ad.getUrl()));
        // With autoPlay false the player still prepares, so the video loads but stays paused.
        player.setPlayWhenReady(ad.isAutoPlay());
        player.prepare();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Release frees the player before the view leaves its window.
        player.release();
        super.onDetachedFromWindow();
    }

    @Override
    public String getName() {
        return ad.getName();
    }
}
