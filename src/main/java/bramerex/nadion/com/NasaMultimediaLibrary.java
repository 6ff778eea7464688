/*
 * Hosts the NASA media browser: a list fragment fills the fragment container, and picking an item
 * swaps in one shared details fragment on the back stack. Searches from the toolbar search box,
 * the drawer and the media-type menu all call listFragment.reloadSearch with the same shared
 * query, mediaType and year fields, where a year of 0 means no bound was chosen. Downloads go
 * through the system DownloadManager, and a broadcast receiver shows a toast when the tracked
 * download finishes. A Cast session listener, attached in onResume and detached in onPause, moves
 * the details video between the local player and a Cast device.
 */
package bramerex.nadion.com;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import com.google.android.gms.common.images.WebImage;

import bramerex.nadion.com.nasamultimedialibrary.details.DetailsFragment;
import bramerex.nadion.com.nasamultimedialibrary.details.NasaLibraryMainFragment;
import bramerex.nadion.com.nasamultimedialibrary.api.SearchResponse;
import bramerex.nadion.com.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;

public class NasaMultimediaLibrary extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        NasaLibraryMainFragment.OnItemSelectedListener {
    /**
     * Read by onBackPressed: when true and details exist, back leaves fullscreen instead of
     * navigating.
     */
    public boolean isFullscreen = false;
    /**
     * Zero means the user chose no bound, and each search path substitutes its own default: 1960
     * or getStartYear() for the start, and the current year for the end.
     */
    public Integer yearFrom = 0, yearTo = 0;
    /**
     * Empty means the recent-posts view; onOptionsItemSelected uses this to choose getStartYear()
     * rather than 1960 as the default start year.
     */
    public String query = "";
    /**
     * One of "all", "image", "video" or "audio", set from the media-type menu and passed to every
     * reloadSearch call, so it persists across new queries.
     */
    public  String mediaType = "all";
    public ArrayList<SearchResponse.CollectionItem> items = new ArrayList<>();
    NavigationView navigationView;
    public DrawerLayout drawerLayout;
    public CoordinatorLayout coordinatorLayout;
    public Menu menu;
    /**
     * Assigned in addListFragment, which onCreate calls; onNavigationItemSelected uses it to pop
     * the details fragment before reloading.
     */
    FragmentManager fragmentManager ;
    public NasaLibraryMainFragment listFragment;
    /**
     * Back-stack name given to each details transaction.
     */
    public final String detailsTag = "details_fragment";
    /**
     * Created once and reused for every selection; other methods read its currentUrl, mediaItem
     * and player, so most of them check it for null first.
     */
    public DetailsFragment detailsFragment;
    /**
     * Index of the list item the details fragment should show; it is set before each details
     * transaction.
     */
    public int detailsPosition = 0;
    public static enum PlaybackState {
    PLAYING, PAUSED, BUFFERING, IDLE
    };
    public static enum PlaybackTarget {
        LOCAL, REMOTE
    };
    /**
     * Set to this activity in onCreate; downloadFile uses it for its toast.
     */
    Context context;
    DownloadManager downloadManager;
    /**
     * Id of the download whose completion should be announced; the receiver compares each incoming
     * id with it.
     */
    public long downloadId;
    /**
     * Filename of the latest requested download, appended to the completion toast.
     */
    public String downloadTitle = "";
    BroadcastReceiver downloadReceiver;
    /**
     * Describes the current details item for the Cast receiver. The subtitle is the first data
     * entry's title, a preview image is added when one exists, and the stream URL is taken from
     * detailsFragment.currentUrl, so the details fragment must already hold an item when this
     * runs.
     */
    private MediaInfo buildMediaInfo(String url) {
        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, detailsFragment.mediaItem.getData().get(0).getTitle());
        movieMetadata.putString(MediaMetadata.KEY_TITLE, "ISS Live");
        if(detailsFragment.mediaItem.getAssetUrlApiResponses().getPreviewUrl() != null) {
            movieMetadata.addImage(new WebImage(Uri.parse(detailsFragment.mediaItem.getAssetUrlApiResponses().getPreviewUrl())));
        }
        return new MediaInfo.Builder(detailsFragment.currentUrl)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType("video/mp4")
                .setMetadata(movieMetadata)
                .setStreamDuration(5 * 60 * 1000)
                .build();
    }

    /**
     * Enqueues the URL into the public Downloads folder under filename and returns the
     * DownloadManager id. It returns 0 when storage permission is not yet held; request code 1
     * then makes onRequestPermissionsResult call detailsFragment.onDownload() once permission is
     * granted. The id is not stored here, so the completion toast appears only if the caller saves
     * it in downloadId.
     */
    public long downloadFile(String imageUrl, String filename) {
        if(checkStoragePermission(1)){
            downloadTitle = filename;
            downloadManager = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);
            Uri uri = Uri.parse(imageUrl);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            // Sets the title of this download, to be displayed in notifications (if enabled).
            request.setTitle(getString(R.string.downloading));

            // Sets a description of this download, to be displayed in notifications (if enabled)
            request.setDescription(filename);

            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
            // Lets the finished file be indexed by the media scanner, so gallery apps can list it.
            request.allowScanningByMediaScanner();

            long enqueuedId = downloadManager.enqueue(request);
            AppUtils.showToast(context, getString(R.string.downloading));
            return enqueuedId;
        } else {
            return 0;
        }
    }
    public SharedPreferences preferences;
    /**
     * Fetches the default shared preferences on the first call and returns the cached instance
     * after that.
     */
    public SharedPreferences getPreferences() {
        if(preferences!=null) {
            return  preferences;
        }
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return preferences;
    }
    @Override
    public void onItemSelected(int position) {
        if(detailsFragment==null) {
            detailsFragment = new DetailsFragment();
        }

        detailsPosition = position;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Replace whatever is in the fragment_container view with this fragment,
        // and add the transaction to the back stack so the user can navigate back
        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        transaction.replace(R.id.fragment_container, detailsFragment);

        // Keeping the transaction on the back stack lets both back and
        // fragmentManager.popBackStack() restore the list.
        transaction.addToBackStack(detailsTag);

        // Commit the transaction
        transaction.commit();

    }

    public CastContext castContext;
    public MenuItem mediaRouteMenuItem;
    public CastSession castSession;
    /**
     * Builds the listener that onResume registers, so onCreate calls this before the first
     * onResume.
     */
    private void setupCastListener() {
        sessionListener = new SessionManagerListener<CastSession>() {

            // A session that ends, fails to start or fails to resume is each handled as a
            // disconnect.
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
                Snackbar.make(coordinatorLayout, getString(R.string.connecting_to_cast_device), Snackbar.LENGTH_LONG).show();
            }

            @Override
            public void onSessionEnding(CastSession session) {
                Snackbar.make(coordinatorLayout, getString(R.string.disconnecting_to_cast_device), Snackbar.LENGTH_SHORT).show();
            }

            @Override
            public void onSessionResuming(CastSession session, String sessionId) {
            }

            @Override
            public void onSessionSuspended(CastSession session, int reason) {
            }

            // Stores the session so loadRemoteMedia can reach its media client. When the details
            // fragment is showing playable media, playback continues on the device from the local
            // player's position, and the details UI switches to remote mode with the device's
            // name. The menu is invalidated in every case so the cast button redraws.
            private void onApplicationConnected(CastSession castSession) {
                NasaMultimediaLibrary.this.castSession = castSession;
                if (null != detailsFragment && detailsFragment.isVisible() && detailsFragment.currentUrl != null) {

                    // intValueExact throws ArithmeticException if the position in ms lies
                    // outside int range (above 2,147,483,647), so an
                    // overflow here ends the connect handling before anything is loaded.
                    int position = new BigDecimal(detailsFragment.previewPlayer.getPlayer().getCurrentPosition()).intValueExact();
                    loadRemoteMedia(position, true, null);
                    detailsFragment.playbackState = PlaybackState.PLAYING;
                    detailsFragment.setPlaybackMode(PlaybackTarget.REMOTE, castSession.getCastDevice().getFriendlyName());
                }
                supportInvalidateOptionsMenu();
            }

            // Returns the details UI to local playback when it is showing media, then refreshes
            // the menu.
            private void onApplicationDisconnected() {
                if(null != detailsFragment && detailsFragment.isVisible() && detailsFragment.currentUrl!=null) {
                    detailsFragment.setPlaybackMode(PlaybackTarget.LOCAL, "");
                }
                NasaMultimediaLibrary.this.supportInvalidateOptionsMenu();
            }
        };
    }
    /**
     * Loads the current details media on the connected Cast device at position milliseconds,
     * starting playback when autoPlay is true. It returns without effect when there is no session
     * or no media client.
     */
    public void loadRemoteMedia(int position, boolean autoPlay, String url) {
        if (castSession == null) {
            return;
        }
        final RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return;
        }
        // A one-shot listener: it removes itself on the first status update after the load.
        remoteMediaClient.addListener(new RemoteMediaClient.Listener() {
            @Override
            public void onStatusUpdated() {
                remoteMediaClient.removeListener(this);
            }

            @Override
            public void onMetadataUpdated() {
            }

            @Override
            public void onQueueStatusUpdated() {
            }

            @Override
            public void onPreloadStatusUpdated() {
            }

            @Override
            public void onSendingRemoteMediaRequest() {
            }

            @Override
            public void onAdBreakStatusUpdated() {

            }
        });
        remoteMediaClient.load(buildMediaInfo(url), autoPlay, position);
    }
    /**
     * Registered in onResume and removed in onPause, so session callbacks arrive only while the
     * activity is in the foreground.
     */
    private SessionManagerListener<CastSession> sessionListener;

     Tracker tracker;
    /**
     * Shares the bitmap, using the current details item's first data title as the caption.
     */
    public void showShareDialog(final Bitmap bitmap) {
        AppUtils.showShareDialog(this, bitmap, detailsFragment.mediaItem.getData().get(0).getTitle());
    }

    /**
     * Start year for the recent-posts range. For example, on day 50 this returns the previous
     * year, and on day 51 it returns the current year.
     */
    public int getStartYear() {
        int now = Calendar.getInstance().get(Calendar.YEAR);
        int year=now;
        int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        // early in the year, start from the previous year
        if(day <= 50) {
            year = now-1;
        }
        return year;
    }
    /**
     * Delegates to AppUtils. messageCode is the request code that comes back to
     * onRequestPermissionsResult, where 1 resumes a download and 2 takes a screenshot.
     */
    public boolean checkStoragePermission(int messageCode) {
        return AppUtils.checkStoragePermission(this, messageCode);
    }
    public int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }
    /**
     * Clears the checked state of each top-level drawer item; a free-text search calls this so no
     * drawer topic looks active.
     */
    public void uncheckNavigationItems() {
        Menu menu_nav = navigationView.getMenu();
        int size = menu_nav.size();
        for (int i=0;i<size;i++){
            MenuItem item = menu_nav.getItem(i);
            item.setChecked(false);
        }
    }

    /**
     * Uses add rather than replace to put the list into the container. The same list fragment
     * instance later receives every reloadSearch call.
     */
    public void addListFragment() {
        fragmentManager = getSupportFragmentManager();

        if(listFragment==null) {
            listFragment = new NasaLibraryMainFragment();
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.fragment_container, listFragment);
        transaction.commit();
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, so completions are reported for the
     * activity's whole lifetime, not only while it is visible.
     */
    public void registerDownloadReceiver() {
        // set up a broadcast receiver for when downloads finish to notify user
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                    // -1 is the fallback when the extra is missing.
                    long downloadId = intent.getLongExtra(
                            DownloadManager.EXTRA_DOWNLOAD_ID, -1);

                    // Completions with any id other than the one in downloadId are ignored.
                    if(downloadId==NasaMultimediaLibrary.this.downloadId) {
                        AppUtils.showToast(context, getString(R.string.download_finished) + " " + downloadTitle);
                    }
                }
            }
        };
        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }
    /**
     * Goes through onBackPressed, so an open drawer, a zoomed image or fullscreen mode is undone
     * first instead of leaving the details view.
     */
    public void popDetailsIfVisible() {
        if(null != detailsFragment && detailsFragment.isVisible()) {
            onBackPressed();
        }
    }
    /**
     * Back is consumed in this order: an open drawer closes, then a zoomed image unzooms, then
     * fullscreen details leave fullscreen, and only then the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {

            if(detailsFragment != null && detailsFragment.imageView.getVisibility() == View.VISIBLE) {
                detailsFragment.toggleImageZoom();
            } else {
                    if (detailsFragment != null && isFullscreen) {
                    detailsFragment.toggleFullscreen();
                } else {
                    super.onBackPressed();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_nasa_multimedia_library);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setSubtitle(R.string.nasa_activity_subtitle);
          drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
         coordinatorLayout = (CoordinatorLayout) findViewById(R.id.app_bar_layout_nasa_library);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle keeps the toolbar's drawer icon in step with the drawer's open or closed
        // state.
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // context must be set before the download and cast helpers below can show toasts or
        // snackbars with it.
        context = this;
        addListFragment();
        registerDownloadReceiver();

         // Used in onResume to send a screen-view hit.
         tracker = ((GlobalApplication) getApplication()).getTracker();
        setupCastListener();
        castContext = CastContext.getSharedInstance(this);
        // Reading the current session lets loadRemoteMedia use a Cast connection that already
        // exists, without waiting for a session callback.
        castSession = castContext.getSessionManager().getCurrentCastSession();

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.nasa_multimedia_library, menu);
        // Keeps the cast button item. The menu itself is saved in this.menu for
        // onOptionsItemSelected, which needs the media-type item to change its icon.
        mediaRouteMenuItem = CastButtonFactory.setUpMediaRouteButton(getApplicationContext(),
                menu, R.id.media_route_menu_item);
        this.menu = menu;
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        // Reopening the search box fills it with the last submitted query, because each submit
        // clears the box.
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.setQuery(query, false);
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // For example, yearFrom 0 and yearTo 1990 search 1960 to 1990, and both at 0
                // search 1960 to the current year.
                NasaMultimediaLibrary.this.query = query.trim();
                int fromYear = 1960, toYear = NasaMultimediaLibrary.this.getCurrentYear();
                if(NasaMultimediaLibrary.this.yearFrom != 0) {
                    fromYear = NasaMultimediaLibrary.this.yearFrom;
                }
                if(NasaMultimediaLibrary.this.yearTo != 0) {
                    toYear = NasaMultimediaLibrary.this.yearTo;
                }
                NasaMultimediaLibrary.this.listFragment.reloadSearch(NasaMultimediaLibrary.this.query, mediaType, fromYear, toYear, true);
                // After the reload starts, the box is emptied and collapsed, and the submitted
                // text is shown as the toolbar subtitle instead.
                searchView.clearFocus();
                searchView.setQuery("", false);
                searchView.setIconified(true);
                searchItem.collapseActionView();

                NasaMultimediaLibrary.this.getSupportActionBar().setSubtitle(query);

                NasaMultimediaLibrary.this.uncheckNavigationItems();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to the default handling, so searches run only on
                // submit.
                return false;
            }
        });

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerDownloadReceiver, which onCreate calls.
        unregisterReceiver(downloadReceiver);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Topic searches default to starting in 1960; a nonzero yearFrom or yearTo replaces the
        // matching bound.
        int fromYear = 1960, toYear = getCurrentYear();
        if(yearFrom != 0) {
            fromYear = yearFrom;
        }
        if(yearTo != 0) {
            toYear = yearTo;
        }
        // Recent posts clears the query and always searches from getStartYear() to the current
        // year, ignoring the chosen year bounds.
        if (id == R.id.nav_recent_posts) {
            getSupportActionBar().setSubtitle(R.string.nasa_activity_subtitle);
            query = "";

            // Popping first takes the user from details back to the list that is about to reload.
            fragmentManager.popBackStack();
            listFragment.reloadSearch(query, mediaType, getStartYear(), getCurrentYear(), true);
            getSupportActionBar().setSubtitle(R.string.nasa_activity_subtitle);
        } else {
            // Any other entry searches for its own title text; the stored query is trimmed, but
            // the title is passed to reloadSearch as it is.
            query = item.getTitle().toString().trim();
            fragmentManager.popBackStack();
            listFragment.reloadSearch(item.getTitle().toString(), mediaType, fromYear, toYear, true);
            getSupportActionBar().setSubtitle(item.getTitle().toString());
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection

        int id = item.getItemId();
        item.setChecked(true);
        //noinspection SimplifiableIfStatement
        MenuItem mediaTypeItem = menu.findItem(R.id.action_media_type);
        // The default start depends on the mode: with no query it stays getStartYear(), and with a
        // query it becomes 1960. A nonzero yearFrom or yearTo overrides either default; for
        // example, query "mars" with yearFrom 0 and yearTo 2000 searches 1960 to 2000.
        int fromYear = getStartYear(), toYear = getCurrentYear();

        if(query.equals("")) {
            if(yearFrom != 0) {
                fromYear = yearFrom;
            }
            if(yearTo != 0) {
                toYear = yearTo;
            }
        } else {
            fromYear = 1960;
            if(yearFrom != 0) {
                fromYear = yearFrom;
            }
            if(yearTo != 0) {
                toYear = yearTo;
            }

        }

        // Each media-type entry stores its type, sets a matching icon on the menu button and
        // reruns the current search. Any other item goes to the default handling.
        if (id == R.id.action_all_media_types) {
            mediaType = "all";
            mediaTypeItem.setIcon(R.drawable.ic_multimedia_white_24dp);
            listFragment.reloadSearch(query, mediaType, fromYear, toYear, true);
            return true;
        }
        if (id == R.id.action_images) {
            mediaType = "image";
            mediaTypeItem.setIcon(R.drawable.ic_image_white_48dp);
            listFragment.reloadSearch(query, mediaType, fromYear, toYear, true);
            return true;
        }
        if (id == R.id.action_video) {
            mediaType = "video";
            mediaTypeItem.setIcon(R.drawable.ic_video_white_24dp);
            listFragment.reloadSearch(query, mediaType, fromYear, toYear, true);
            return true;
        }
        if (id == R.id.action_audio) {
            mediaTypeItem.setIcon(R.drawable.ic_audio_white_24dp);
            mediaType = "audio";
            listFragment.reloadSearch(query, mediaType, fromYear, toYear, true);
            return true;
        }

        return super.onOptionsItemSelected(item);

    }
    @Override
    protected void onPause() {
        super.onPause();
        // Detaching here keeps session callbacks from updating views while the activity is not in
        // the foreground.
        castContext.getSessionManager().removeSessionManagerListener(sessionListener,
                CastSession.class);
    }

    /**
     * The request codes match those given to checkStoragePermission: once permission is granted, 2
     * takes the screenshot and 1 retries the download. A denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // an interrupted permission request delivers no results
        if (grantResults.length == 0) {
            return;
        }
        if(grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == 2) {
            detailsFragment.takeScreenshot();
        }
        else if (grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == 1) {
            if(detailsFragment != null) {
                detailsFragment.onDownload();
            }
        }
    }

    @Override
    protected void onResume() {
        // Re-attaches the listener removed in onPause; a screen-view hit is then sent each time
        // the activity resumes.
        castContext.getSessionManager().addSessionManagerListener(sessionListener, CastSession.class);
            super.onResume();
            tracker.setScreenName("NasaLibrary Activity");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());

    }
}
