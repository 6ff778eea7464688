/*
 * Feeds a RecyclerView grid of screenshot thumbnails from a File list that is read from disk once,
 * in the constructor, and then changed only by removals. Each row's delete and share buttons act
 * directly on that list and on the files. loadScreenshots, removeItem and the delete click handler
 * each set emptyView's visibility from the list size, so emptyView has to be in place before the
 * first load. RecyclerItemTouchListener is a separate touch hook: it turns taps and long presses
 * on rows into ClickListener callbacks, and leaves taps on the two buttons to the buttons.
 */
package bramerex.nadion.com.gallery;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import bramerex.nadion.com.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the .jpg files in Pictures/BrameRex, newest first, and shows emptyView when there are none.
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ThumbnailViewHolder> {

    private Context context;
    private List<File> screenshots;
    private TextView emptyView;
    private RecyclerView recyclerView;

    public class ThumbnailViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public ImageView removeButton;
        public ImageView shareButton;

        public ThumbnailViewHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            removeButton = (ImageView) view.findViewById(R.id.removeSavedScreenshot);
            shareButton = (ImageView) view.findViewById(R.id.shareSavedScreenshot);
        }
    }

    public GalleryAdapter(Context context, TextView emptyView, RecyclerView recyclerView) {
        this.context = context;
        this.emptyView = emptyView;
        // loadScreenshots writes to emptyView, so emptyView must already be assigned on the line
        // above; swapping the two lines would throw a NullPointerException.
        screenshots = loadScreenshots();
        this.recyclerView = recyclerView;
    }

    public ThumbnailViewHolder createThumbnailViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.saved_screenshot_item_layout, parent, false);
        return new ThumbnailViewHolder(view);
    }

    public List<File> loadScreenshots() {

        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/BrameRex");
        if (!dir.exists()) {
            // The folder is created when it is missing so that a first run lists an empty
            // directory; if creation fails, listFiles returns null, which is handled below.
            dir.mkdir();
        }

        File[] filesArray = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // The match is case-sensitive and checks only the suffix, so "a.JPG" and "a.jpeg"
                // are not listed.
                return name.endsWith(".jpg");
            }
        });
        // listFiles returns null when the directory cannot be read
        if (filesArray == null) {
            filesArray = new File[0];
        }

        Arrays.sort(filesArray, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                // The comparison runs f2 against f1, so the larger lastModified comes first: times
                // 200, 100 and 300 sort as 300, 200, 100.
                return Long.valueOf(f2.lastModified()).compareTo(
                        f1.lastModified());
            }
        });
        // The result is copied into an ArrayList because removeItem and the delete handler remove
        // entries, and the list has to support that.
        List<File> files = new ArrayList<>();

        for (int i=0; i<filesArray.length; i++) {
            files.add(filesArray[i]);
        }
        if (files.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        return files;
    }

    /**
     * Expects position in 0..size-1, otherwise remove throws IndexOutOfBoundsException.
     * ImageSliderFragment.deleteImage calls this with the index of the image it deleted.
     */
    public void removeItem(int position) {
        screenshots.remove(position);
        notifyItemRemoved(position);
        // Rows at and after the removed index are rebound. Binding captures the index in the click
        // listeners, so rebinding gives the rows that moved up their new index; for example, after
        // removing 1 of 4, the old row 2 is bound again as 1.
        notifyItemRangeChanged(position, screenshots.size());
        if (screenshots.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public void bindThumbnailViewHolder(final ThumbnailViewHolder holder, final int position) {

        // Glide loads and decodes the file off the main thread and fades the image in when it is
        // ready.
        Glide.with(context)
                .load(screenshots.get(position))
                .crossFade()
                .into(holder.thumbnail);

        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // delete
                if(screenshots.get(position).exists()) {
                    // The file is deleted before its list entry is removed. Both use the index
                    // captured when the row was bound.
                    screenshots.get(position).delete();
                    screenshots.remove(position);
                    notifyItemRemoved(position);
                    notifyItemRangeChanged(position, screenshots.size());
                    if (screenshots.size() > 0) {
                        emptyView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String text = context.getString(R.string.share_image_text);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_subject));
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(screenshots.get(position)));
                shareIntent.setType("image/*");
                context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share_title)));
            }
        });
    }

    @Override
    public int getItemCount() {
        return screenshots.size();
    }

    @Override
    public void onBindViewHolder(ThumbnailViewHolder holder, int position) {
        bindThumbnailViewHolder(holder, position);
    }

    @Override
    public ThumbnailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createThumbnailViewHolder(parent, viewType);
    }

    public interface ClickListener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }

    /**
     * Meant to be added to a RecyclerView with addOnItemTouchListener. It observes touches without
     * taking them over.
     */
    public static class RecyclerItemTouchListener implements RecyclerView.OnItemTouchListener {
        private ClickListener listener;
        private GestureDetector gestureDetector;

        public RecyclerItemTouchListener(Context context, final RecyclerView recyclerView, final ClickListener listener) {

            this.listener = listener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true here makes gestureDetector.onTouchEvent return true on the UP
                    // event that ends a single tap, which is when onItemClick fires.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // The press coordinates are in the RecyclerView's frame, so findChildViewUnder
                    // gives the row that was held. If the press is between rows, the result is
                    // null and nothing is reported.
                    View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if(childView != null && listener != null){
                        listener.onItemLongClick(childView, recyclerView.getChildPosition(childView));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

            View childView = rv.findChildViewUnder(e.getX(), e.getY());

            // The detector is fed only events over a child while a listener is set, and not over
            // its delete and share buttons, whose taps do only what the button does.
            if(childView != null && listener != null && !isOverButton(rv, childView, e) && gestureDetector.onTouchEvent(e)){
                listener.onItemClick(childView, rv.getChildPosition(childView));
            }
            // Always returning false lets every event go on to the row and its buttons, so
            // onTouchEvent below is never called for this listener.
            return false;
        }

        private static boolean isOverButton(RecyclerView rv, View childView, MotionEvent e) {
            // Checks both button ids in turn and stops at the first one whose bounds hold the
            // touch point.
            for (int id : new int[] {R.id.removeSavedScreenshot, R.id.shareSavedScreenshot}) {
                View button = childView.findViewById(id);
                Rect bounds = new Rect();
                button.getDrawingRect(bounds);
                // getDrawingRect gives the button's bounds in its own coordinates. Offsetting maps
                // them into the RecyclerView's frame, the same frame as e.getX()/e.getY(). For
                // example, a button at (10,10)-(50,50) in a row whose top is 200 becomes
                // (10,210)-(50,250).
                rv.offsetDescendantRectToMyCoords(button, bounds);
                // The float coordinates are truncated to ints, so 49.9 is tested as 49.
                if (bounds.contains((int) e.getX(), (int) e.getY())) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {}

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}
    }
}
