/*
 * Shows NASA search results in a grid and loads more of them page by page. onAttach requires the
 * host to implement OnItemSelectedListener. onCreateView stores the host activity and calls
 * setupRecyclerView, which finds the views, builds an adapter over mediaItems and starts the first
 * reloadSearch. reloadSearch records the year range and can clear the list and reset paging. It
 * then calls search, which picks one of four endpoints and enqueues the request. The callback
 * appends the returned items and advances nextPage; the scroll listener and pull to refresh then
 * issue more searches. lastCall makes only the newest request's answer update the screen, and
 * loading keeps the scroll listener from firing a second page request while one is pending.
 */
package bramerex.nadion.com.nasamultimedialibrary.details;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import bramerex.nadion.com.NasaMultimediaLibrary;
import bramerex.nadion.com.R;
import bramerex.nadion.com.nasamultimedialibrary.adapter.MultimediaAdapter;
import bramerex.nadion.com.nasamultimedialibrary.api.ApiClient;
import bramerex.nadion.com.nasamultimedialibrary.api.NasaSearchService;
import bramerex.nadion.com.nasamultimedialibrary.api.SearchResponse;
import bramerex.nadion.com.nasamultimedialibrary.api.SearchResponse.Collection;
import bramerex.nadion.com.nasamultimedialibrary.api.SearchResponse.CollectionItem;
import bramerex.nadion.com.nasamultimedialibrary.api.SearchResponse.CollectionLink;

import java.util.ArrayList;
import java.util.Calendar;

/*
Fragment which hosts the 2 or 3 column grid of NASA items
 */

public class NasaLibraryMainFragment extends Fragment {

    // these are the NASA data items
    public ArrayList<CollectionItem> mediaItems;

    /**
     * Set from getActivity() in onCreateView. The scroll listener and the search callbacks read
     * query, mediaType and isFullscreen through it, so they only work after the view is created.
     */
    private NasaMultimediaLibrary activity;

    // awaiting search results from the API
    public boolean loading;

    // xml components
    public RecyclerView recyclerView;
    /**
     * Rebuilt on every setupRecyclerView call. The scroll listener reads its counts to find the
     * end of the list.
     */
    public GridLayoutManager layoutManager;
    private SwipeRefreshLayout swipeRefreshLayout;
    public View rootView;

    // item click listener which passes the information back to the host activity
    private OnItemSelectedListener listener;

    /**
     * The page number that the next search sends. It stays above 1 only while the last answer had
     * a "next" link; otherwise it is 1.
     */
    public int nextPage;

    // the years of the last reloadSearch, which its later pages and pull to refresh ask for again
    private Integer yearStart, yearEnd;

    // the request whose answer is shown; the answer to one made before it is dropped
    private Call<SearchResponse> lastCall;

    /**
     * Stays false until onCreateView's first setupRecyclerView call has run, so that call starts
     * the initial load and later calls do not.
     */
    public boolean initialized;

    public ProgressBar progressBar;
    public TextView progressText;
    public RelativeLayout progressLayout;
    public ProgressBar updateProgressBar;

    // the adapter used by our recycler view
    public MultimediaAdapter adapter;

    /**
     * Starts with an empty list that the adapter will share, on page 1, with nothing loading.
     */
    public NasaLibraryMainFragment() {
        mediaItems = new ArrayList<>();
        loading = false;
        nextPage = 1;
        initialized = false;
    }

    public int getYearStart() {
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        // during the first 50 days of the year, also include items from the previous year
        int dayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        // For example, on day 30 of year Y this returns Y-1; on day 51 it returns Y.
        if (dayOfYear <= 50) {
            currentYear--;
        }
        return currentYear;
    }

    /**
     * Returns nextPage + 1 if any link has rel "next", otherwise 1. For example, if page 1 is
     * loaded and its answer has a next link, this returns 2; if page 3 has no next link, it
     * returns 1 and the scroll listener stops paging.
     */
    public int getNextPage(Collection collection) {
        int page = 1;
        if(collection != null && collection.getLinks() != null) {
            for (CollectionLink cl : collection.getLinks()) {
                if (cl.getRel().equals("next")) {
                    page = nextPage + 1;
                }
            }
        }
        return page;
    }

    /**
     * Asks for page nextPage and appends the answer to mediaItems. query and mediaType must not be
     * null, because equals is called on them; an empty query and the value "all" mean "not given".
     */
    public void search(String query, String mediaType, Integer yearStart, Integer yearEnd) {
        NasaSearchService service = ApiClient.getClient().create(NasaSearchService.class);

        Call<SearchResponse> call;

        // pick the endpoint based on whether a query and a media type were given
        if (query.equals("") && mediaType.equals("all")) {
            call = service.searchRecent(yearStart, yearEnd, nextPage);
        } else if (query.equals("")) {
            call = service.searchRecentByType(mediaType, yearStart, yearEnd, nextPage);
        } else if (mediaType.equals("all")) {
            call = service.searchMedia(query, yearStart, yearEnd, nextPage);
        } else {
            call = service.searchMediaByType(query, mediaType, yearStart, yearEnd, nextPage);
        }

        // Set before enqueueing, so the scroll listener cannot start a second request for the same
        // page.
        loading = true;
        // Replacing lastCall makes the answer to any earlier request that is still in flight be
        // ignored.
        lastCall = call;
        call.enqueue(new Callback<SearchResponse>() {
            @Override
            public void onResponse(Call<SearchResponse> call, Response<SearchResponse> response) {
                // For example, when a pull to refresh starts while a page request is in flight,
                // the older answer arrives here and is dropped. The newer request will clear
                // loading.
                if (call != lastCall) {
                    return;
                }

                // the body is null when the request did not succeed
                if(response.body() == null) {
                    updateProgressBar.setVisibility(View.GONE);
                    showNoResults();
                    loading = false;
                    swipeRefreshLayout.setRefreshing(false);
                } else {
                    // Appends rather than replaces, so pages add up; only reloadSearch with clear
                    // empties the list.
                    mediaItems.addAll(response.body().getCollection().getItems());

                    Collection collection = response.body().getCollection();

                    // The page just received is already in the list; nextPage now points to the
                    // following page, or to 1 when no next link came.
                    nextPage = getNextPage(collection);

                    adapter.notifyDataSetChanged();

                    hideProgress();

                    // The list is only empty here when no item has arrived since the last clear,
                    // so a later empty page does not hide the items already shown.
                    if (mediaItems.size() == 0) {
                        showNoResults();
                    }

                    // Reads query from this method's argument, not from the activity. A query such
                    // as "mars" with 120 total hits shows "mars (120)".
                    if (query.equals("")) {
                        activity.getSupportActionBar().setSubtitle(R.string.nasa_activity_subtitle);
                    } else {
                        int totalHits = response.body().getCollection().getMetadata().getTotal_hits();
                        activity.getSupportActionBar().setSubtitle(query + " (" + totalHits + ")");
                    }

                    // Cleared last, after the list and views are updated, so the scroll listener
                    // can request the next page.
                    loading = false;
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(Call<SearchResponse> call, Throwable t) {
                // A failed older request is ignored in the same way as a stale answer.
                if (call != lastCall) {
                    return;
                }
                updateProgressBar.setVisibility(View.GONE);
                showNetworkError();
                loading = false;
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * The years are stored so that later pages and pull to refresh ask for the same range. With
     * clear false, the list and nextPage are kept, and the request asks for the current nextPage.
     */
    public void reloadSearch(String query, String mediaType, Integer yearStart, Integer yearEnd, boolean clear) {
        this.yearStart = yearStart;
        this.yearEnd = yearEnd;
        if (clear) {
            showSearching();
            clearItems();
            nextPage = 1;
        }

        // It is enqueued before the activity's popDetailsIfVisible is called.
        search(query, mediaType, yearStart, yearEnd);

        ((NasaMultimediaLibrary)getActivity()).popDetailsIfVisible();
    }

    public int getCurrentYear(){
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public void showSearching() {
        progressBar.setVisibility(View.VISIBLE);
        progressText.setText(R.string.searching_nasa);
        progressLayout.setVisibility(View.VISIBLE);
    }

    public void showNetworkError() {
        progressBar.setVisibility(View.GONE);
        progressText.setText(R.string.network_error_nasa);
        progressLayout.setVisibility(View.VISIBLE);
    }

    public void showNoResults() {
        progressBar.setVisibility(View.GONE);
        progressText.setText(R.string.no_results_found_nasa);
        progressLayout.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        progressLayout.setVisibility(View.GONE);
        updateProgressBar.setVisibility(View.GONE);
    }

    public void showUpdateProgress() {
        updateProgressBar.setVisibility(View.VISIBLE);
    }

    public void clearItems(){
        mediaItems.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Runs from onCreateView and again on configuration changes. Each run builds a new adapter
     * over the same mediaItems list, so the loaded items stay after rotation.
     */
    public void setupRecyclerView() {
        layoutManager = new GridLayoutManager(activity, 2);

        // portrait, set to 2 columns
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager.setSpanCount(2);
        } else { // landscape, set to 3 columns
            layoutManager.setSpanCount(3);
        }

        recyclerView = (RecyclerView) rootView.findViewById(R.id.nasa_library_recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // only perform this check if we're not loading the next set
               if (!loading) {
                    // For example, with 6 children, first visible position 14 and 20 items, 6 + 14
                    // = 20 >= 20, so the end is reached.
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                    // if the recycler view is at the end of the list
                    if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {

                        // only perform the pagination search if there's a next page
                        if (nextPage > 1) {
                            // Uses the year fields from the last reloadSearch, while the query and
                            // media type come from the activity as they are now.
                            search(activity.query,
                                    activity.mediaType,
                                    yearStart,
                                    yearEnd);

                            // Shows the small bottom progress bar while the next page loads;
                            // onResponse and onFailure hide it again.
                            showUpdateProgress();
                        }
                    }
                }

            }
        });

        // These views must be found before reloadSearch below runs, because showSearching uses
        // them.
        progressLayout = (RelativeLayout) rootView.findViewById(R.id.progressLayout);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        updateProgressBar = (ProgressBar) rootView.findViewById(R.id.updateProgress);
        progressText = (TextView) rootView.findViewById(R.id.progress_tv);

        // create the adapter
        adapter = new MultimediaAdapter(mediaItems, R.layout.nasa_library_list_item_big,
                activity.getApplicationContext());
        // Sharing mediaItems with the adapter means addAll and clear plus notifyDataSetChanged
        // update the grid.
        recyclerView.setAdapter(adapter);
        adapter.setListener(new MultimediaAdapter.OnItemClickListener() {

            // called when an item is selected, pass the click back to the host activity
            @Override
            public void onItemClick(View v, int position) {
                // The position indexes mediaItems, which the host can read through the public
                // field.
                listener.onItemSelected(position);
            }

        });

        // load the items if we haven't
        if (!initialized) {
            // The first page covers getYearStart() through the current year.
            reloadSearch(activity.query,
                    activity.mediaType,
                    getYearStart(),
                    getCurrentYear(),
                    true);
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface fails here with ClassCastException, at
        // attach time rather than on the first click.
        if (context instanceof OnItemSelectedListener) {
            listener = (OnItemSelectedListener) context;
        } else {
            throw new ClassCastException(context.toString()
                    + " must implemenet NasaLibraryMainFragment.OnItemSelectedListener");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // While the details are fullscreen the grid is not rebuilt for the new orientation.
        if (!activity.isFullscreen) {
            // Rebuilding the grid picks 2 or 3 columns for the new orientation.
            setupRecyclerView();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rv = inflater.inflate(R.layout.nasa_library_main_fragment, container, false);
        // Must be set before setupRecyclerView, which reads activity's query, mediaType and
        // context.
        activity = (NasaMultimediaLibrary) getActivity();

        Log.e("NasaLibraryMainFragment", "onCreateView");

        rootView = rv;


        setupRecyclerView();

        // mark the items as loaded if we aren't restoring from savedInstanceState
        if (savedInstanceState == null && !initialized) {
            // When restoring, initialized stays false, so the next setupRecyclerView call, for
            // example on a configuration change, starts a fresh load.
            initialized = true;
        }

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull to refresh clears the grid and reloads from page 1 with the last year range
                // and the activity's current query.
                reloadSearch(activity.query,
                        activity.mediaType,
                        yearStart,
                        yearEnd,
                        true);
            }
        });
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);

        return rv;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Drops the reference to the host activity so the fragment does not keep it after
        // detaching.
        listener = null;
    }
}
