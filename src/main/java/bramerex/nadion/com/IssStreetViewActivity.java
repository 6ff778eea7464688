/*
 * Reads the places from the raw JSON resource street_views into streetViewItems each time the
 * activity is created. The grid fragment reports a tapped position, and onItemSelected turns that
 * item's panorama id and title into arguments for a new panorama fragment. That fragment replaces
 * the grid through a back-stack transaction, so back pops it and the grid comes back.
 */
package bramerex.nadion.com;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import bramerex.nadion.com.streetview.StreetViewFragment;
import bramerex.nadion.com.streetview.StreetViewItem;
import bramerex.nadion.com.streetview.StreetViewMainFragment;

import java.io.InputStreamReader;
import java.util.List;

/**
 * Shows the grid of places (StreetViewMainFragment) and, for the chosen one, its panorama
 * (StreetViewFragment); back returns to the grid.
 */
public class IssStreetViewActivity extends AppCompatActivity implements StreetViewMainFragment.OnItemSelectedListener {

    public List<StreetViewItem> streetViewItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iss_street_view);
        setTitle(R.string.title_street_view);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        streetViewItems = new Gson().fromJson(
                new InputStreamReader(getResources().openRawResource(R.raw.street_views)),
                new TypeToken<List<StreetViewItem>>() {}.getType());
        // This runs only on a fresh start. After recreation the fragment manager restores whatever
        // fragment was shown, and adding another grid would put a second one in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.street_view_container, new StreetViewMainFragment())
                    .commit();
        }
    }

    @Override
    public void onItemSelected(int position) {
        // The position is used directly as an index into streetViewItems, so it must fall within
        // the list as parsed above.
        StreetViewItem item = streetViewItems.get(position);
        Bundle arguments = new Bundle();
        arguments.putString("panorama_id", item.getPanoramaId());
        arguments.putString("panorama_title", item.getTitle());
        StreetViewFragment fragment = new StreetViewFragment();
        fragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.street_view_container, fragment)
                .addToBackStack(null)
                .commit();
    }
}
