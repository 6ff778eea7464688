/*
 * Shows one Street View panorama, picked by the "panorama_id" argument, in a
 * StreetViewPanoramaView, and puts "panorama_title" in the action bar subtitle. The view is hosted
 * directly rather than through a fragment wrapper, so onCreate, onResume, onPause, onLowMemory and
 * onDestroy are forwarded to it by hand. The panorama itself is set up asynchronously once it is
 * ready.
 */
package bramerex.nadion.com.streetview;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.StreetViewPanoramaView;

import bramerex.nadion.com.R;

/**
 *
 * Initializes Google Street View in the UI and starts streaming pictures for the specified location
 *
 */

public class StreetViewFragment extends Fragment {

    String panoramaId;
    String panoramaTitle;
    StreetViewPanoramaView panoramaView;

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        // Without arguments both fields stay null, so no subtitle is shown and no panorama id is
        // set.
        if (bundle != null) {
            panoramaId = bundle.getString("panorama_id");
            panoramaTitle = bundle.getString("panorama_title");
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.street_view_map_fragment, container, false);
        // The host must be an AppCompatActivity, or this cast throws ClassCastException.
        ActionBar supportActionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setSubtitle(panoramaTitle);
        }
        panoramaView = (StreetViewPanoramaView) rootView.findViewById(R.id.streetViewPanoramaView);
        // The saved state is handed to the view so it can restore its own state after recreation.
        panoramaView.onCreate(savedInstanceState);
        panoramaView.onResume();
        try {
            // A failure here is only printed, and the view setup continues.
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The callback runs later on the main thread. Until then the panorama has no position.
        panoramaView.getStreetViewPanoramaAsync(
                new OnStreetViewPanoramaReadyCallback() {
                    @Override
                    public void onStreetViewPanoramaReady(StreetViewPanorama panorama) {
                        panorama.setUserNavigationEnabled(true);
                        panorama.setZoomGesturesEnabled(true);
                        panorama.setStreetNamesEnabled(true);
                        // Moves the panorama to the given panorama id rather than to a coordinate.
                        panorama.setPosition(panoramaId);
                    }
                });
        return rootView;
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // panoramaView is assigned in onCreateView, so this relies on the view having been created
        // before the fragment is destroyed.
        panoramaView.onDestroy();
    }

    @Override public void onLowMemory() {
        super.onLowMemory();
        panoramaView.onLowMemory();
    }

    @Override public void onPause() {
        super.onPause();
        panoramaView.onPause();
    }

    @Override public void onResume() {
        super.onResume();
        panoramaView.onResume();
    }
}
