/*
 * Shows the host activity's streetViewItems in a grid of 2 or 3 columns and reports tapped
 * positions to the host. The host must implement OnItemSelectedListener, which onAttach checks,
 * and must also be an IssStreetViewActivity and an AppCompatActivity, which later casts require.
 * The listener is set in onAttach and cleared in onDetach, so taps reach the host only while the
 * fragment is attached.
 */
package bramerex.nadion.com.streetview;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import bramerex.nadion.com.IssStreetViewActivity;
import bramerex.nadion.com.R;

/**
 *
 * Handles rendering the main StreetView activity. Sets up the RecyclerView and calls the class to
 * load the frag for viewing the location.
 *
 */

public class StreetViewMainFragment extends Fragment {

    public View rootView;
    RecyclerView recyclerView;
    public GridLayoutManager layoutManager;
    StreetViewAdapter adapter;

    private OnItemSelectedListener listener;

    public interface OnItemSelectedListener {
        public void onItemSelected(int position);
    }

    public void setupRecyclerView() {

        // The 2 given here is replaced right below according to orientation.
        layoutManager = new GridLayoutManager(getActivity(), 2);

        int orientation = getResources().getConfiguration().orientation;

        // Portrait gives 2 columns; landscape, or any orientation that is not portrait, gives 3.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager.setSpanCount(2);
        } else {
            layoutManager.setSpanCount(3);
        }

        recyclerView = (RecyclerView) rootView.findViewById(R.id.street_view_recycler_view);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter shares the activity's list instead of copying it, and uses the application
        // context for its Glide loads, so those loads are not tied to this activity.
        adapter = new StreetViewAdapter(((IssStreetViewActivity) getActivity()).streetViewItems, getActivity().getApplicationContext());
        recyclerView.setAdapter(adapter);

        adapter.setItemClickListener(new StreetViewAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Forwards only the position; the host looks the item up itself.
                listener.onItemSelected(position);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnItemSelectedListener) {
            listener = (OnItemSelectedListener) context;
        } else {
            // Fails as soon as the fragment attaches to a host that cannot take selections, rather
            // than at the first tap.
            throw new ClassCastException(context.toString()
                    + " must implemenet StreetViewMainFragment.OnItemSelectedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView has to be assigned before setupRecyclerView, which finds the RecyclerView
        // through it.
        rootView = inflater.inflate(R.layout.street_view_main_fragment, container, false);
        setupRecyclerView();
        ActionBar supportActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setSubtitle(R.string.subtitle_activity_iss_street_view);
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener drops the reference to the host activity once the fragment is
        // detached.
        listener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
