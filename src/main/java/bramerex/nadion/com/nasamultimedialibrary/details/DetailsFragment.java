/*
 * Shows the NASA search result that the host activity's listFragment holds at detailsPosition:
 * title, formatted date and description, then either a zoomable image or a preview player. The
 * item's asset list is reused when an earlier fetch cached it. Otherwise it is requested through
 * Retrofit and cached on the item. showAssets then picks the file to show and download.
 * playbackState follows either the local player or the Cast device, and the PlaybackCallback
 * methods send play, pause and seek to the right one. Fullscreen, screenshots and downloads go
 * through fields and methods of the host NasaMultimediaLibrary.
 */
package bramerex.nadion.com.nasamultimedialibrary.details;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;

import bramerex.nadion.com.NasaMultimediaLibrary;
import bramerex.nadion.com.NasaMultimediaLibrary.PlaybackState;
import bramerex.nadion.com.NasaMultimediaLibrary.PlaybackTarget;
import bramerex.nadion.com.R;
import bramerex.nadion.com.nasamultimedialibrary.api.ApiClient;
import bramerex.nadion.com.nasamultimedialibrary.api.AssetUrlResponse;
import bramerex.nadion.com.nasamultimedialibrary.api.NasaSearchService;
import bramerex.nadion.com.nasamultimedialibrary.api.SearchResponse.CollectionItem;
import bramerex.nadion.com.nasamultimedialibrary.api.SearchResponse.ItemData;
import bramerex.nadion.com.player_regular.PreviewPlayerView;
import bramerex.nadion.com.player_regular.callback.PlaybackCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*
Fragment which shows the chosen NASA item: its image, or a preview player for video and audio
 */

public class DetailsFragment extends Fragment implements PlaybackCallback {

    public CollectionItem mediaItem;

    // the video or audio url being played, null for images
    public String currentUrl;
    public PreviewPlayerView previewPlayer;
    /**
     * While playing locally, the player listener updates this. In REMOTE mode only the playback
     * methods below change it.
     */
    public PlaybackState playbackState = PlaybackState.IDLE;

    // the zoomed image, visible only while zoomed
    public ImageView imageView;

    /**
     * Set in onCreateView. The host must be a NasaMultimediaLibrary, or the cast there fails.
     */
    private NasaMultimediaLibrary activity;
    private PlaybackTarget playbackTarget = PlaybackTarget.LOCAL;
    private ImageView previewImage;
    private View previewContainer;
    private View infoLayout;
    private TextView castingText;
    private String downloadUrl;
    /**
     * Kept so that onDestroyView can cancel a request still in flight.
     */
    private Call<AssetUrlResponse> call;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.nasa_details_fragment, container, false);
        activity = (NasaMultimediaLibrary) getActivity();
        mediaItem = activity.listFragment.mediaItems.get(activity.detailsPosition);
        // These are reset because a fragment instance keeps its fields when its view is created
        // again, for example on returning from the back stack.
        currentUrl = null;
        downloadUrl = null;
        playbackState = PlaybackState.IDLE;
        playbackTarget = PlaybackTarget.LOCAL;

        previewContainer = v.findViewById(R.id.details_preview_container);
        previewImage = (ImageView) v.findViewById(R.id.details_preview_image);
        previewPlayer = (PreviewPlayerView) v.findViewById(R.id.details_player);
        imageView = (ImageView) v.findViewById(R.id.details_zoom_image);
        infoLayout = v.findViewById(R.id.details_info);
        castingText = (TextView) v.findViewById(R.id.details_casting_text);
        previewPlayer.setPlaybackCallback(this);

        // Only the first data entry is used, so the item's data list must not be empty.
        ItemData data = mediaItem.getData().get(0);
        ((TextView) v.findViewById(R.id.details_title)).setText(data.getTitle());
        ((TextView) v.findViewById(R.id.details_date)).setText(formatDate(data.getDate_created()));
        ((TextView) v.findViewById(R.id.details_description)).setText(data.getDescription());

        v.findViewById(R.id.details_download_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDownload();
            }
        });
        v.findViewById(R.id.details_screenshot_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takeScreenshot();
            }
        });
        v.findViewById(R.id.details_fullscreen_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFullscreen();
            }
        });
        View.OnClickListener zoom = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleImageZoom();
            }
        };
        previewImage.setOnClickListener(zoom);
        imageView.setOnClickListener(zoom);

        // Any type other than "image", whether video or audio, gets the player instead of the
        // image.
        if (data.getMedia_type().equals("image")) {
            previewPlayer.setVisibility(View.GONE);
            // the list's thumbnail shows until the large image is known
            Glide.with(this).load(mediaItem.getLinks().get(0).getHref()).fitCenter().into(previewImage);
        } else {
            previewImage.setVisibility(View.GONE);
            previewPlayer.setTitle(data.getTitle());
        }

        // the adapter fetches each item's asset list on its first bind; fetch it here otherwise
        if (mediaItem.getAssetUrlApiResponses() != null) {
            showAssets(mediaItem.getAssetUrlApiResponses());
        } else {
            // The callback caches the result on the item this view was built for, so the next
            // opening skips the request.
            final CollectionItem item = mediaItem;
            call = ApiClient.getClient().create(NasaSearchService.class).getResourceURLs(data.getNasa_id());
            call.enqueue(new Callback<AssetUrlResponse>() {
                @Override
                public void onResponse(Call<AssetUrlResponse> call, Response<AssetUrlResponse> response) {
                    // A response without a body, such as an error status, counts as having no
                    // preview.
                    if (response.body() == null) {
                        previewPlayer.setTitle(getString(R.string.preview_not_available));
                        return;
                    }
                    item.setAssetUrlApiResponses(response.body());
                    showAssets(response.body());
                }

                @Override
                public void onFailure(Call<AssetUrlResponse> call, Throwable t) {
                    // A call cancelled in onDestroyView also ends here, but raises no toast.
                    if (!call.isCanceled()) {
                        Toast.makeText(activity, R.string.network_error_nasa, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
        return v;
    }

    /**
     * Picks the file to show and download: the large image, or the mobile-sized video or the
     * audio file, which the preview player plays (on the cast device while a session is connected).
     */
    private void showAssets(AssetUrlResponse assets) {
        String type = mediaItem.getData().get(0).getMedia_type();
        String url = null;
        for (AssetUrlResponse.AssetItem asset : assets.getCollection().getItems()) {
            String href = asset.getHref();
            // For images, any "~large." file wins, and a later one replaces an earlier one;
            // "~orig." is taken only while nothing is chosen yet. For example, [~orig.jpg,
            // ~large.jpg, ~small.jpg] gives ~large.jpg. For video, the first .mp4 is taken and any
            // "~mobile." .mp4 replaces it. For audio, the first .mp3, .m4a or .wav stays.
            if (type.equals("image") && (href.contains("~large.") || url == null && href.contains("~orig."))) {
                url = href;
            } else if (type.equals("video") && href.endsWith(".mp4") && (url == null || href.contains("~mobile."))) {
                url = href;
            } else if (type.equals("audio") && url == null && (href.endsWith(".mp3") || href.endsWith(".m4a") || href.endsWith(".wav"))) {
                url = href;
            }
        }
        if (url == null) {
            previewPlayer.setTitle(getString(R.string.preview_not_available));
            return;
        }
        // The download URL is set for every type. currentUrl is set only for video and audio, and
        // takeScreenshot relies on that to tell the two cases apart.
        downloadUrl = url;
        if (type.equals("image")) {
            // The same image goes into both the preview and the zoom view, so zooming needs no
            // second load.
            Glide.with(this).load(url).fitCenter().into(previewImage);
            Glide.with(this).load(url).fitCenter().into(imageView);
            return;
        }
        currentUrl = url;
        previewPlayer.load(url, new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                previewPlayer.setLoading(state == Player.STATE_BUFFERING);
                // This only applies locally, because during remote play the local player is held
                // paused and its states would overwrite the state of the Cast device.
                if (state == Player.STATE_BUFFERING && playbackTarget == PlaybackTarget.LOCAL) {
                    playbackState = PlaybackState.BUFFERING;
                }
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                if (playbackTarget == PlaybackTarget.LOCAL) {
                    playbackState = isPlaying ? PlaybackState.PLAYING : PlaybackState.PAUSED;
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // A playback error clears the loading indicator and shows the not-available title
                // in its place.
                previewPlayer.setLoading(false);
                previewPlayer.setTitle(getString(R.string.preview_not_available));
            }
        });
        // With a connected session, the media is sent straight to the device from position 0 with
        // autoplay. The state is set to PLAYING without waiting for the device to confirm.
        if (activity.castSession != null && activity.castSession.isConnected()) {
            activity.loadRemoteMedia(0, true, currentUrl);
            playbackState = PlaybackState.PLAYING;
            setPlaybackMode(PlaybackTarget.REMOTE, activity.castSession.getCastDevice().getFriendlyName());
        } else {
            onStartPlayback();
        }
    }

    /**
     * REMOTE pauses the preview player while the cast device plays; LOCAL resumes it if the remote
     * playback was playing.
     */
    public void setPlaybackMode(PlaybackTarget target, String deviceName) {
        playbackTarget = target;
        if (target == PlaybackTarget.REMOTE) {
            // setPlayWhenReady(false) holds the local player without resetting its position.
            previewPlayer.getPlayer().setPlayWhenReady(false);
            castingText.setText(getString(R.string.casting_to_device, deviceName));
            castingText.setVisibility(View.VISIBLE);
            previewPlayer.updatePlayPauseIcon(playbackState == PlaybackState.PLAYING);
        } else {
            castingText.setVisibility(View.GONE);
            // The target was already set to LOCAL above, so onStartPlayback plays the local
            // player. The remote state decides what happens: remote PLAYING continues locally, and
            // any other state becomes PAUSED.
            if (playbackState == PlaybackState.PLAYING) {
                onStartPlayback();
            } else {
                playbackState = PlaybackState.PAUSED;
                previewPlayer.updatePlayPauseIcon(false);
            }
        }
    }

    public void toggleImageZoom() {
        // The zoom view simply flips between visible and gone, and taps on either image call this.
        imageView.setVisibility(imageView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /**
     * Fullscreen hides the action bar, the system bars and the texts, so the preview fills the
     * screen; the activity's isFullscreen is true meanwhile, and back leaves fullscreen first.
     */
    public void toggleFullscreen() {
        ViewGroup.LayoutParams params = previewContainer.getLayoutParams();
        if (!activity.isFullscreen) {
            activity.isFullscreen = true;
            activity.getSupportActionBar().hide();
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            infoLayout.setVisibility(View.GONE);
            // The cast requires the container's parent to be a LinearLayout. MATCH_PARENT with
            // weight 1 lets the preview take all the space the hidden info layout leaves free.
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            ((LinearLayout.LayoutParams) params).weight = 1;
        } else {
            activity.isFullscreen = false;
            activity.getSupportActionBar().show();
            activity.getWindow().getDecorView().setSystemUiVisibility(0);
            infoLayout.setVisibility(View.VISIBLE);
            // Back to the fixed height from the details_preview_height dimension, with weight 0.
            params.height = getResources().getDimensionPixelSize(R.dimen.details_preview_height);
            ((LinearLayout.LayoutParams) params).weight = 0;
        }
        // The changed params only take effect once they are set again, which asks for a new
        // layout.
        previewContainer.setLayoutParams(params);
    }

    /**
     * Passes the shown image or video frame to the activity's share dialog.
     */
    public void takeScreenshot() {
        Bitmap screenshot;
        // Video and audio use the player's current frame. Images are drawn from previewImage into
        // a new bitmap of its size. A view not yet laid out has zero size, gives no bitmap, and
        // leads to the error toast.
        if (currentUrl != null) {
            screenshot = previewPlayer.getScreenshot();
        } else {
            screenshot = null;
            if (previewImage.getWidth() > 0 && previewImage.getHeight() > 0) {
                // ARGB_8888 uses 4 bytes per pixel. For example, 1080 × 608 × 4 = 2,626,560 bytes.
                screenshot = Bitmap.createBitmap(previewImage.getWidth(), previewImage.getHeight(), Bitmap.Config.ARGB_8888);
                previewImage.draw(new Canvas(screenshot));
            }
        }
        if (screenshot == null) {
            Toast.makeText(activity, R.string.take_screenshot_error_text, Toast.LENGTH_LONG).show();
            return;
        }
        activity.showShareDialog(screenshot);
    }

    @Override
    public void onStartPlayback() {
        // State and icon are updated the same way whichever player is used.
        if (playbackTarget == PlaybackTarget.REMOTE) {
            activity.castSession.getRemoteMediaClient().play();
        } else {
            previewPlayer.getPlayer().play();
        }
        playbackState = PlaybackState.PLAYING;
        previewPlayer.updatePlayPauseIcon(true);
    }

    @Override
    public void onPausePlayback() {
        // In REMOTE mode this relies on activity.castSession being set. The local player is left
        // as it is.
        if (playbackTarget == PlaybackTarget.REMOTE) {
            activity.castSession.getRemoteMediaClient().pause();
        } else {
            previewPlayer.getPlayer().pause();
        }
        playbackState = PlaybackState.PAUSED;
        previewPlayer.updatePlayPauseIcon(false);
    }

    // one item is shown, so there is no next or previous one
    @Override
    public void onNext() {
    }

    @Override
    public void onPrevious() {
    }

    @Override
    public void onFastForward() {
        // Moves 10000 ms ahead; for example, 55000 becomes 65000.
        seekTo(previewPlayer.getPlayer().getCurrentPosition() + 10000);
    }

    /**
     * The download button. The activity calls it again once the storage permission it asked for
     * (request 1) is granted. downloadFile gives 0 while that permission is missing.
     */
    @Override
    public void onDownload() {
        if (downloadUrl != null) {
            // The file name is the URL's last path segment; for example, .../abc~large.jpg gives
            // abc~large.jpg. Before showAssets has chosen a file, this does nothing.
            activity.downloadId = activity.downloadFile(downloadUrl, Uri.parse(downloadUrl).getLastPathSegment());
        }
    }

    @Override
    public void seekTo(long position) {
        previewPlayer.getPlayer().seekTo(position);
    }

    @Override
    public void onDestroyView() {
        // Leaves fullscreen first, so the action bar and the system bars come back for the next
        // screen.
        if (activity.isFullscreen) {
            toggleFullscreen();
        }
        if (call != null) {
            call.cancel();
        }
        // The player is released along with the view. onCreateView sets one up again for a new
        // view.
        previewPlayer.release();
        super.onDestroyView();
    }

    private static String formatDate(String date) {
        // Reads the leading yyyy-MM-dd part and shows it in the device's default date style.
        // parse(String) stops at the first character it does not use, so a trailing time part is
        // ignored. Text whose start does not parse is returned unchanged.
        try {
            return SimpleDateFormat.getDateInstance().format(new SimpleDateFormat("yyyy-MM-dd").parse(date));
        } catch (ParseException e) {
            return date;
        }
    }
}
