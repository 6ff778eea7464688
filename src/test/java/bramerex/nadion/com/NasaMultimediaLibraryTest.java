/*
 * Tests the media library screen against a local stub HTTP server. Each test opens the screen the
 * way a user would, from the main screen's menu, and waits for the list fragment to stop loading.
 * It then drives search, filters, paging, refresh, details, cast, download and network failure
 * through the views. Loads run on background threads, so the helpers poll with real sleeps and
 * drain the main looper between checks. The API client's base URL is read from a system property
 * once per process, so the stub server has to stay on the first port it was given.
 */
package bramerex.nadion.com;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.Callable;

import bramerex.nadion.com.nasamultimedialibrary.api.ApiClient;
import bramerex.nadion.com.nasamultimedialibrary.api.SearchResponse.CollectionItem;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NasaMultimediaLibraryTest {
    /**
     * Set by open(); every test calls open before it uses this field.
     */
    private NasaMultimediaLibrary activity;

    /**
     * StubServer.start(0) binds a free port and returns the base URL, which the client reads from
     * the system property. If ApiClient.BASE_URL was fixed by an earlier test in the same process,
     * the server is restarted on that older port instead.
     */
    @Before
    public void startServer() throws Exception {
        String base = StubServer.start(0);
        System.setProperty("bramerex.nasa_api_url", base);
        if (!ApiClient.BASE_URL.equals(base)) {
            // the client was built by an earlier test: serve at its address again
            StubServer.stop();
            StubServer.start(URI.create(ApiClient.BASE_URL).getPort());
        }
    }

    /**
     * Polls up to 500 times with 10 ms real sleeps (about 5 s), draining the main looper each time
     * so callbacks posted from background threads run. The final assert fails the test if the
     * condition never turned true.
     */
    private void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    /**
     * Goes through the main screen's menu and the intent it fires, so the launch extras and wiring
     * are tested as well as the library screen.
     */
    private void open() throws Exception {
        // The user's way in: the main screen's menu
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_nasa_library);
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<NasaMultimediaLibrary> controller =
                Robolectric.buildActivity(NasaMultimediaLibrary.class, intent).setup();
        activity = controller.get();
        awaitLoaded();
    }

    /**
     * After the loading flag clears, one more idle lets the adapter and toolbar updates that were
     * posted with it run.
     */
    private void awaitLoaded() throws Exception {
        await(() -> !activity.listFragment.loading);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String subtitle() {
        return String.valueOf(((Toolbar) activity.findViewById(R.id.toolbar)).getSubtitle());
    }

    private RecyclerView list() {
        return (RecyclerView) activity.findViewById(R.id.nasa_library_recycler_view);
    }

    private CollectionItem item(int position) {
        return activity.listFragment.mediaItems.get(position);
    }

    @Test
    public void recentItemsLoad() throws Exception {
        open();
        // The first page of recent items holds 10 entries, and nextPage moves on to 2 after it.
        assertEquals(10, list().getAdapter().getItemCount());
        assertEquals("Aurora Seen From the Station", item(0).getData().get(0).getTitle());
        assertEquals(View.GONE, activity.findViewById(R.id.progressLayout).getVisibility());
        assertEquals("Recent posts", subtitle());
        assertEquals(2, activity.listFragment.nextPage);
    }

    private void search(String words) throws Exception {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        SearchView searchView = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // The view is expanded first so that it takes the query; true submits the query, which
        // starts a new load.
        searchView.setIconified(false);
        searchView.setQuery(words, true);
        awaitLoaded();
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (CollectionItem item : activity.listFragment.mediaItems) {
            titles.add(item.getData().get(0).getTitle());
        }
        return titles;
    }

    @Test
    public void searchShowsQueryWithTotalAndOnlyMatchingItems() throws Exception {
        open();
        search("apollo");

        // The subtitle shows the query followed by the server's total hit count in brackets, for
        // example "apollo (3)".
        assertEquals("apollo (3)", subtitle());
        assertEquals(3, activity.listFragment.mediaItems.size());
        for (CollectionItem item : activity.listFragment.mediaItems) {
            String text = item.getData().get(0).getTitle() + item.getData().get(0).getDescription();
            // The title or description is given as the assert message, so a failure shows which
            // item did not match.
            assertTrue(text, text.toLowerCase().contains("apollo"));
        }
    }

    @Test
    public void mediaTypeFilters() throws Exception {
        open();
        shadowOf(activity).clickMenuItem(R.id.action_video);
        awaitLoaded();

        // The video filter keeps only the stub's three video items, and the chosen type is kept on
        // the activity for later loads.
        assertEquals(3, activity.listFragment.mediaItems.size());
        for (CollectionItem item : activity.listFragment.mediaItems) {
            assertEquals("video", item.getData().get(0).getMedia_type());
        }
        assertEquals("video", activity.mediaType);
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        open();
        // Showing position 9, the last of the first 10, makes the list request the next page.
        list().scrollToPosition(9);
        shadowOf(Looper.getMainLooper()).idle();
        awaitLoaded();

        // 13 is the 10 items of the first page plus 3 from the second and last page.
        assertEquals(13, list().getAdapter().getItemCount());
        assertEquals("Space Garden Harvest", item(12).getData().get(0).getTitle());
        // no next link on the last page
        assertEquals(1, activity.listFragment.nextPage);
    }

    @Test
    public void laterPagesAndPullToRefreshKeepTheSearch() throws Exception {
        open();
        search("the");
        String subtitle = subtitle();
        // Keeps only the digits of a subtitle such as "the (N)", so total is N.
        int total = Integer.parseInt(subtitle.replaceAll("\\D", ""));
        List<String> firstPage = titles();
        assertEquals(10, firstPage.size());
        assertTrue(total > 10);

        list().scrollToPosition(9);
        shadowOf(Looper.getMainLooper()).idle();
        awaitLoaded();
        assertEquals(subtitle, subtitle());
        // The distinct titles after two pages equal the total, so paging kept the query and added
        // no duplicates.
        assertEquals(total, new LinkedHashSet<>(titles()).size());
        assertEquals(firstPage, titles().subList(0, 10));

        // the pull's end: Robolectric runs no spinner animation, whose end calls the listener
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swiperefresh);
        // The listener is read from the layout's private field and called directly, just as the
        // end of the pull would call it.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        awaitLoaded();
        assertEquals(subtitle, subtitle());
        // A refresh reloads only the first page, with the same query and subtitle as before.
        assertEquals(firstPage, titles());
    }

    @Test
    public void playPauseDrivesTheCastDevice() throws Exception {
        open();
        // Position 1 is a video item; the details fragment sets currentUrl once its asset list has
        // been fetched.
        list().findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> activity.detailsFragment.currentUrl != null);
        SessionManager sessions = CastContext.getSharedInstance(activity).getSessionManager();
        sessions.startSession("Living Room TV");
        shadowOf(Looper.getMainLooper()).idle();
        RemoteMediaClient remote = sessions.getCurrentCastSession().getRemoteMediaClient();
        // The media sent to the device is the same file the preview plays, typed as MP4 video.
        assertEquals(activity.detailsFragment.currentUrl, remote.getMediaInfo().getContentId());
        assertEquals("video/mp4", remote.getMediaInfo().getContentType());
        assertFalse(remote.isPaused());

        View playPause = activity.findViewById(R.id.preview_play_pause);
        playPause.performClick();
        assertTrue(remote.isPaused());
        playPause.performClick();
        assertFalse(remote.isPaused());
        // The session is ended so a cast session does not carry over into the next test.
        sessions.endCurrentSession(true);
    }

    @Test
    public void aVideoWhoseAssetListIsGoneStaysInTheList() throws Exception {
        open();
        CollectionItem video = item(1);
        assertEquals("video", video.getData().get(0).getMedia_type());
        // Setting nasa_id to an id the stub has no assets for, and clearing the cached response,
        // makes the rebind fetch the asset list again and fail.
        video.getData().get(0).nasa_id = "gone";
        video.assetUrlApiResponse = null;
        list().getAdapter().notifyItemChanged(1);
        // A fixed 1 s of polling is used instead of await, because the expected outcome is that
        // nothing changes.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNull(video.getAssetUrlApiResponses());
        // The failed item keeps its place, so the list still holds 10 entries.
        assertEquals(10, list().getAdapter().getItemCount());
    }

    @Test
    public void stoppedServerShowsTheNetworkError() throws Exception {
        open();
        // The port is saved before stopping so that finally can restart the server at the same
        // address the client uses.
        int port = URI.create(ApiClient.BASE_URL).getPort();
        StubServer.stop();
        try {
            ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu()
                    .performIdentifierAction(R.id.nav_recent_posts, 0);
            awaitLoaded();
            TextView progressText = (TextView) activity.findViewById(R.id.progress_tv);
            // On failure the progress layout stays visible and shows the network error text in
            // place of the list.
            assertEquals(View.VISIBLE, activity.findViewById(R.id.progressLayout).getVisibility());
            assertEquals(activity.getString(R.string.network_error_nasa), progressText.getText().toString());
        } finally {
            StubServer.start(port);
        }
    }

    @Test
    public void itemOpensItsDetailsAndBackReturnsToTheList() throws Exception {
        open();
        // the second item is a video: its preview plays the mobile-sized file
        list().findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> activity.detailsFragment.currentUrl != null);

        assertTrue(activity.detailsFragment.isVisible());
        TextView title = (TextView) activity.findViewById(R.id.details_title);
        assertEquals("Spacewalk Helmet Camera", title.getText().toString());
        // The video preview uses the "~mobile.mp4" file from the item's asset list.
        assertTrue(activity.detailsFragment.currentUrl.endsWith("/files/iss-spacewalk-cam~mobile.mp4"));

        // Back closes the details fragment and shows the list fragment again.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.detailsFragment.isVisible());
        assertTrue(activity.listFragment.isVisible());
    }

    @Test
    public void downloadSetsTheDownloadId() throws Exception {
        // The write permission is granted before the screen opens, so the download is not stopped
        // by a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open();
        // The asset list of item 0 must be loaded first, since the download button takes its file
        // from it.
        await(() -> item(0).getAssetUrlApiResponses() != null);
        list().findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // -1 is set as a marker, so a matching request below proves the click stored the id the
        // download manager returned.
        activity.downloadId = -1;
        activity.findViewById(R.id.details_download_button).performClick();

        // the id the download manager gave (Robolectric's count from 0)
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        // The request found under that id is for the "~large.png" file of the first item.
        assertTrue(shadowOf(shadowOf(manager).getRequest(activity.downloadId)).getUri().toString()
                .endsWith("/files/iss-aurora-pass~large.png"));
    }
}
