/*
 * Binds a caller-owned list of StreetViewItem to grid cards that show a title and an image loaded
 * from a URL with Glide. The list is held by reference, so the owner's changes show once the
 * adapter is notified. Card clicks go to one optional ItemClickListener, and a recycled card has
 * its pending image load cleared before reuse.
 */
package bramerex.nadion.com.streetview;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import bramerex.nadion.com.R;

import java.util.List;

/**
 *
 * This adapter handles interacting with the RecyclerView to display the StreetView locations
 *
 */

public class StreetViewAdapter extends RecyclerView.Adapter<StreetViewAdapter.ItemViewHolder> {

    List<StreetViewItem> items;
    ItemClickListener listener;
    Context context;

    /**
     * The list is stored as passed, not copied, so this adapter and its owner share it.
     */
    public StreetViewAdapter(List<StreetViewItem> streetViewItems, Context context) {
        this.items = streetViewItems;
        this.context = context;
    }

    public interface ItemClickListener {
        void onItemClick(View v, int position);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        CardView layout;
        public TextView title;
        public ImageView image;
        public Context context;

        public ItemViewHolder(View view) {
            super(view);
            layout = (CardView) view.findViewById(R.id.nasa_multimedia_items_layout);
            title = (TextView) view.findViewById(R.id.streetViewTitle);
            image = (ImageView) view.findViewById(R.id.streetViewImage);
        }

        public void setContext(Context context) {
            this.context = context;
        }
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.streetview_list_item, parent, false);
        return new ItemViewHolder(view);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.listener = itemClickListener;
    }

    public void recycleViewHolder(ItemViewHolder holder) {
        // This helper is called from the onViewRecycled override, so it calls super's version
        // itself to keep the base behaviour.
        super.onViewRecycled(holder);
        // Cancels any load still running for this ImageView, so a reused card does not briefly
        // show, or later receive, the previous item's image.
        Glide.clear(holder.image);
    }

    public void bindItemViewHolder(final ItemViewHolder holder, int position) {
        StreetViewItem item = items.get(position);
        holder.setContext(context);
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The position is read at click time rather than captured at bind time, so a
                    // card that has moved reports its current index. It is
                    // RecyclerView.NO_POSITION (-1) if the item is gone.
                    listener.onItemClick(view, holder.getAdapterPosition());
                }
            }
        });
        holder.title.setText(item.getTitle());
        Glide.with(context)
                .load(item.getImageUrl())
                .centerCrop()
                .into(holder.image);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        bindItemViewHolder(holder, position);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(ItemViewHolder holder) {
        recycleViewHolder(holder);
    }
}
