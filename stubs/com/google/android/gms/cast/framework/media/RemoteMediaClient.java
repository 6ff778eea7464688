// Stand-in for the Cast SDK's RemoteMediaClient (Play services, not to be had here): the stand-in
// device's player. It records what it is asked to load, play and pause, and calls its listeners
// as a device would after each request.
package com.google.android.gms.cast.framework.media;

import android.util.Log;

import com.google.android.gms.cast.MediaInfo;

import java.util.ArrayList;
import java.util.List;

public class RemoteMediaClient {

    public interface Listener {
        void onStatusUpdated();

        void onMetadataUpdated();

        void onQueueStatusUpdated();

        void onPreloadStatusUpdated();

        void onSendingRemoteMediaRequest();

        void onAdBreakStatusUpdated();
    }

    private final List<Listener> listeners = new ArrayList<>();
    private MediaInfo mediaInfo;
    private long loadPosition;
    private boolean paused = true;

    public void addListener(Listener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void load(MediaInfo mediaInfo, boolean autoplay, long playPosition) {
        Log.d("RemoteMediaClient", "load " + mediaInfo.getContentId() + " at " + playPosition + (autoplay ? ", playing" : ""));
        for (Listener l : new ArrayList<>(listeners)) {
            l.onSendingRemoteMediaRequest();
        }
        this.mediaInfo = mediaInfo;
        this.loadPosition = playPosition;
        this.paused = !autoplay;
        for (Listener l : new ArrayList<>(listeners)) {
            l.onMetadataUpdated();
        }
        statusUpdated();
    }

    public void play() {
        request(false);
    }

    public void pause() {
        request(true);
    }

    /** Ends what is playing, as the device does when casting stops. */
    public void stop() {
        mediaInfo = null;
        request(true);
    }

    public boolean isPaused() {
        return paused;
    }

    /** What was last loaded, or null. */
    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    private void request(boolean pause) {
        for (Listener l : new ArrayList<>(listeners)) {
            l.onSendingRemoteMediaRequest();
        }
        paused = pause;
        statusUpdated();
    }

    private void statusUpdated() {
        // A copy, since a listener may remove itself while it is called.
        for (Listener l : new ArrayList<>(listeners)) {
            l.onStatusUpdated();
        }
    }
}
