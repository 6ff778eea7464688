/*
 * Puts a VideoFragment in a 16:9 container, a Google map that gets its day and night overlay once
 * ready, and a chat list fed from the "messages" node of Firebase Realtime Database. A Cast
 * session listener is attached only between onResume and onPause. It switches the video fragment
 * between local and remote playback and rebuilds the menu. signIn sets currentUser, which gates
 * sending and is passed by name into a freshly built chat adapter. Choosing a stream stores its
 * number in the default shared preferences and then reloads the video.
 */
package bramerex.nadion.com;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

import bramerex.nadion.com.chat.message.ChatAdapter;
import bramerex.nadion.com.chat.model.ChatMessage;
import bramerex.nadion.com.chat.model.UserModel;
import bramerex.nadion.com.dialog.NotificationsDialog;
import bramerex.nadion.com.gallery.SavedScreenshotsActivity;
import bramerex.nadion.com.player_hls.VideoFragment;
import bramerex.nadion.com.player_hls.VideoFragment.PlaySource;
import bramerex.nadion.com.util.AppUtils;
import bramerex.nadion.com.util.DayNightMap;

import java.util.HashMap;
import java.util.Map;

import signin.SignInStandIn;

/**
 * The main screen: the live video above the chat and the day and night map. Its menu opens every
 * other screen and dialog.
 */
public class MainActivity extends AppCompatActivity implements OnMapReadyCallback {
    public View rootLayout;
    public View contentLayout;
    public FrameLayout videoContainer;
    /**
     * These are the container's own layout params, kept so that updateVideoLayout can resize it in
     * place. The cast in onCreate requires the container's parent to be a RelativeLayout.
     */
    public RelativeLayout.LayoutParams videoLayoutParams;
    public boolean isFullscreen = false;
    public VideoFragment videoFragment;
    public CastContext castContext;
    /**
     * This is null while no session is connected, and loadRemoteMedia returns at once in that
     * case.
     */
    public CastSession castSession;
    private SessionManagerListener<CastSession> sessionListener;
    private MapView mapView;
    Tracker tracker;

    /**
     * This no-argument overload is separate from Activity.getPreferences(int). It returns the
     * default shared preferences of the app, not a file private to this activity.
     */
    public SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The cast holds only when GlobalApplication is the app's application class.
        tracker = ((GlobalApplication) getApplication()).getTracker();
        rootLayout = findViewById(R.id.root_layout);
        contentLayout = findViewById(R.id.content_layout);
        videoContainer = (FrameLayout) findViewById(R.id.video_container);
        videoLayoutParams = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();
        // updateVideoLayout reads videoLayoutParams, so it must run after the line above.
        updateVideoLayout();
        // On a fresh start the fragment is added. After recreation the fragment manager has
        // already restored it, so it is found by container id instead of being added a second
        // time.
        if (savedInstanceState == null) {
            videoFragment = new VideoFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.video_container, videoFragment).commit();
        } else {
            videoFragment = (VideoFragment) getSupportFragmentManager().findFragmentById(R.id.video_container);
        }
        mapView = (MapView) findViewById(R.id.map_view);
        // MapView needs the activity's lifecycle forwarded to it by hand: onCreate here, then
        // onResume, onPause and onDestroy below. getMapAsync later calls onMapReady.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        setupChat();
        // This only builds the listener. onResume registers it.
        setupCastListener();
        castContext = CastContext.getSharedInstance(this);
        // A session already running when the screen opens is taken up here without waiting for a
        // listener callback.
        castSession = castContext.getSessionManager().getCurrentCastSession();
        // Alarms follow the saved notification settings from the first start on.
        AppUtils.startPassNotificationService(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        DayNightMap.refreshOverlay(map, this);
    }

    /**
     * Gives the video container its normal size: the screen's width at 16:9, under the action bar.
     */
    public void updateVideoLayout() {
        // The height is the width times 9, divided by 16 in integer arithmetic. For example, 1080
        // pixels gives 9720 / 16 = 607.5, which truncates to 607.
        int width = getResources().getDisplayMetrics().widthPixels;
        videoLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        videoLayoutParams.height = width * 9 / 16;
        videoContainer.setLayoutParams(videoLayoutParams);
    }

    /** The share/save dialog for a frame of the live video; it is saved where the gallery reads. */
    public void handleScreenshot(Bitmap bitmap) {
        AppUtils.showShareDialog(this, bitmap, "ISS Live");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 2 comes from the dialog's share and save buttons: a grant takes the screenshot again.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == 2) {
            videoFragment.takeScreenshot();
        }
    }

    private void setupCastListener() {
        // Ending, a failed resume and a failed start all bring playback back to the phone.
        // Resuming and starting both hand it to the Cast device. The in-between callbacks do
        // nothing.
        sessionListener = new SessionManagerListener<CastSession>() {
            @Override
            public void onSessionEnded(CastSession session, int error) {
                onApplicationDisconnected();
            }

            @Override
            public void onSessionResumed(CastSession session, boolean wasSuspended) {
                onApplicationConnected(session);
            }

            @Override
            public void onSessionResumeFailed(CastSession session, int errorCode) {
                onApplicationDisconnected();
            }

            @Override
            public void onSessionStarted(CastSession session, String sessionId) {
                onApplicationConnected(session);
            }

            @Override
            public void onSessionStartFailed(CastSession session, int errorCode) {
                onApplicationDisconnected();
            }

            @Override
            public void onSessionStarting(CastSession session) {
            }

            @Override
            public void onSessionEnding(CastSession session) {
            }

            @Override
            public void onSessionResuming(CastSession session, String sessionId) {
            }

            @Override
            public void onSessionSuspended(CastSession session, int reason) {
            }
        };
    }

    /** The stream moves to the device: loadVideo with a REMOTE source loads it there. */
    private void onApplicationConnected(CastSession session) {
        // The session is stored first, because loadRemoteMedia returns at once while castSession
        // is null.
        castSession = session;
        videoFragment.switchSource(PlaySource.REMOTE, session.getCastDevice().getFriendlyName());
        videoFragment.onReload();
        // This makes the menu be built again through onCreateOptionsMenu.
        supportInvalidateOptionsMenu();
    }

    private void onApplicationDisconnected() {
        castSession = null;
        videoFragment.switchSource(PlaySource.LOCAL, "");
        videoFragment.onReload();
        supportInvalidateOptionsMenu();
    }

    /**
     * Does nothing without a session or a remote media client. Otherwise it sends url as a live
     * HLS stream with a fixed title. Playback starts at position milliseconds, and plays at once
     * when autoPlay is true.
     */
    public void loadRemoteMedia(String url, int position, boolean autoPlay) {
        if (castSession == null) {
            return;
        }
        RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return;
        }
        MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        metadata.putString(MediaMetadata.KEY_TITLE, "ISS Live");
        MediaInfo mediaInfo = new MediaInfo.Builder(url)
                .setStreamType(MediaInfo.STREAM_TYPE_LIVE)
                .setContentType("application/x-mpegurl")
                .setMetadata(metadata)
                .build();
        remoteMediaClient.load(mediaInfo, autoPlay, position);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // Wires the Cast route button into the menu item with this id.
        CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_passes) {
            startActivity(new Intent(this, IssPassesActivity.class));
        } else if (id == R.id.action_nasa_library) {
            startActivity(new Intent(this, NasaMultimediaLibrary.class));
        } else if (id == R.id.action_street_view) {
            startActivity(new Intent(this, IssStreetViewActivity.class));
        } else if (id == R.id.action_saved_screenshots) {
            startActivity(new Intent(this, SavedScreenshotsActivity.class));
        } else if (id == R.id.action_notifications) {
            NotificationsDialog dialog = new NotificationsDialog();
            dialog.attachContext(this);
            dialog.show(getSupportFragmentManager(), "notifications");
        } else if (id == R.id.action_apod) {
            AppUtils.showApodDialog(this, tracker);
        } else if (id == R.id.action_sign_in) {
            signIn();
        } else if (id == R.id.action_stream_1 || id == R.id.action_stream_2
                || id == R.id.action_stream_3 || id == R.id.action_stream_4) {
            // Maps the four stream items to 1 to 4; for example, action_stream_3 gives 3. apply()
            // updates the in-memory preferences at once, so a read during the reload below already
            // sees the new id.
            int videoId = id == R.id.action_stream_1 ? 1 : id == R.id.action_stream_2 ? 2 : id == R.id.action_stream_3 ? 3 : 4;
            getPreferences().edit().putInt("prefs_played_video_id", videoId).apply();
            tracker.send(new HitBuilders.EventBuilder().setCategory("Stream").setAction("Stream " + videoId).build());
            videoFragment.onReload();
        } else {
            // Unknown items go to the superclass. Every item handled above returns true.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onResume() {
        // The listener is added before super.onResume and removed after super.onPause. Session
        // changes that happen while the screen is paused are therefore not heard.
        castContext.getSessionManager().addSessionManagerListener(sessionListener, CastSession.class);
        super.onResume();
        mapView.onResume();
        tracker.setScreenName("Main Activity");
        // A screen view is sent on every resume, not only on the first start.
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        castContext.getSessionManager().removeSessionManagerListener(sessionListener, CastSession.class);
    }

    @Override
    protected void onDestroy() {
        // This is the same cleanup showMessages does before it replaces the adapter. setupChat in
        // onCreate has already created one by this point.
        chatAdapter.cleanup();
        mapView.onDestroy();
        super.onDestroy();
    }

    public EmojiconEditText messageInput;
    /**
     * This is null until signIn, and isLoggedIn tests only this field.
     */
    public UserModel currentUser;
    private RecyclerView chatRecyclerView;
    private ChatAdapter chatAdapter;
    private DatabaseReference messagesRef;

    private void setupChat() {
        messagesRef = FirebaseDatabase.getInstance().getReference("messages");
        chatRecyclerView = (RecyclerView) findViewById(R.id.chat_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Items stack from the bottom, so a short list sits just above the input rather than at
        // the top.
        layoutManager.setStackFromEnd(true);
        chatRecyclerView.setLayoutManager(layoutManager);
        messageInput = (EmojiconEditText) findViewById(R.id.message_input);
        findViewById(R.id.send_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
        // This runs last, once the list and the input views exist.
        showMessages();
    }

    /** Lists the last messages, newest at the bottom; the signed-in user's own go on the right. */
    private void showMessages() {
        // The previous adapter is cleaned up before a new one takes its place, which happens after
        // each sign-in.
        if (chatAdapter != null) {
            chatAdapter.cleanup();
        }
        // The adapter gets the user's name at construction, which is why signIn builds a new one.
        chatAdapter = new ChatAdapter(this, messagesRef, isLoggedIn() ? currentUser.getName() : null);
        chatAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                // Every insertion scrolls to the last item, so both the first batch and each new
                // message come into view.
                chatRecyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
            }
        });
        chatRecyclerView.setAdapter(chatAdapter);
    }

    /** Stores the input as HTML, its web addresses as links, with the user and the time. */
    private void sendMessage() {
        if (!isLoggedIn()) {
            Toast.makeText(this, R.string.login_prompt_send, Toast.LENGTH_LONG).show();
            return;
        }
        // The text is trimmed before the empty check, so a message of only spaces is dropped
        // without being stored.
        SpannableString text = new SpannableString(messageInput.getText().toString().trim());
        if (text.length() == 0) {
            return;
        }
        // Linkify turns web addresses into URL spans, and Html.toHtml writes those as anchor tags.
        // toHtml also wraps the text in a paragraph such as <p dir="ltr">Hi</p>, and the next step
        // reduces that to Hi.
        Linkify.addLinks(text, Linkify.WEB_URLS);
        // Without its outer paragraph, which would show as an empty line under the text.
        String html = Html.toHtml(text).trim().replaceFirst("^<p[^>]*>", "").replaceFirst("</p>$", "");
        // push() creates a new child under a fresh, time-ordered key. The time is stored as text
        // holding epoch milliseconds.
        messagesRef.push().setValue(new ChatMessage(currentUser, html, String.valueOf(System.currentTimeMillis())));
        // The input is cleared as soon as the write is queued, without waiting for it to finish.
        messageInput.setText("");
    }

    private void signIn() {
        // The account's display name, photo URL and uid become the UserModel. The chat list is
        // then rebuilt around the new name.
        SignInStandIn.Account account = SignInStandIn.signIn(this);
        currentUser = new UserModel(account.getDisplayName(), account.getPhotoUrl(), account.getUid());
        Toast.makeText(this, getString(R.string.signed_in_as, currentUser.getName()), Toast.LENGTH_SHORT).show();
        showMessages();
    }

    public boolean isLoggedIn() {
        return currentUser != null;
    }

    /**
     * Writes one map of string values under "reports" with a new push key, the time being epoch
     * milliseconds as text. recordAbuseReport runs right after the write is queued, without
     * waiting for it.
     */
    public void reportAbuse(String reporterId, String reportedId, String messageKey, String message, String reason) {
        Map<String, String> report = new HashMap<>();
        report.put("reporterId", reporterId);
        report.put("reportedId", reportedId);
        report.put("messageKey", messageKey);
        report.put("message", message);
        report.put("reason", reason);
        report.put("timeStamp", String.valueOf(System.currentTimeMillis()));
        FirebaseDatabase.getInstance().getReference("reports").push().setValue(report);
        AppUtils.recordAbuseReport(this);
    }
}
