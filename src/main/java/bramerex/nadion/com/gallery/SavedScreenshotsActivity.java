/*
 * Sets up a three-column grid whose GalleryAdapter also receives the empty-state text view and the
 * list itself. Taps are turned into a slider dialog that starts at the tapped position.
 */
package bramerex.nadion.com.gallery;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import bramerex.nadion.com.R;

/**
 * The saved screenshots (Pictures/BrameRex) as a grid, newest first; a tap on one opens it in
 * ImageSliderFragment.
 */
public class SavedScreenshotsActivity extends AppCompatActivity {

    private GalleryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_screenshots);
        setTitle(R.string.title_saved_screenshots);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.saved_screenshots_recycler_view);
        TextView emptyView = (TextView) findViewById(R.id.saved_screenshots_empty);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new GalleryAdapter(this, emptyView, recyclerView);
        recyclerView.setAdapter(adapter);
        // Clicks come from a touch listener on the RecyclerView, not from the item views. A long
        // press does nothing.
        recyclerView.addOnItemTouchListener(new GalleryAdapter.RecyclerItemTouchListener(this, recyclerView,
                new GalleryAdapter.ClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // The slider reads its starting image from the "position" argument. It
                        // gets its images through the same adapter instance the grid uses, so both
                        // work from one list.
                        Bundle arguments = new Bundle();
                        arguments.putInt("position", position);
                        ImageSliderFragment slider = ImageSliderFragment.newInstance();
                        slider.setArguments(arguments);
                        slider.setGalleryAdapter(adapter);
                        slider.show(getSupportFragmentManager(), "slider");
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {}
                }));
    }
}
