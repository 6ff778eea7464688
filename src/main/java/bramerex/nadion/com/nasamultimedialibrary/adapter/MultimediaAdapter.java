/*
 * Shows search results as cards in a RecyclerView, with a title, a reformatted creation date and a
 * preview picked by media type. Images load their preview straight from the item's first link.
 * Each bind also fetches the item's asset list once and stores it on the item, so later binds
 * reuse it. For videos, a thumbnail URL chosen from that list is kept on the response and loaded
 * into the card. The typed create, bind and recycle methods behind the RecyclerView callbacks
 * share the holder's pending call: recycling cancels it and clears the preview image, so a reused
 * card does not show stale content.
 */
package bramerex.nadion.com.nasamultimedialibrary.adapter;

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
import bramerex.nadion.com.nasamultimedialibrary.api.ApiClient;
import bramerex.nadion.com.nasamultimedialibrary.api.AssetUrlResponse;
import bramerex.nadion.com.nasamultimedialibrary.api.AssetUrlResponse.AssetItem;
import bramerex.nadion.com.nasamultimedialibrary.api.NasaSearchService;
import bramerex.nadion.com.nasamultimedialibrary.api.SearchResponse.CollectionItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MultimediaAdapter extends RecyclerView.Adapter {

    private int layoutId;
    private Context context;
    /**
     * Held by reference, not copied: getItemCount and every bind read this list directly, and
     * binds write fetched asset responses back into its items.
     */
    private List<CollectionItem> items;

    /**
     * Read at click time, so a listener set after binding still receives clicks; while it is null,
     * clicks are ignored.
     */
    OnItemClickListener listener;

    public static class MultimediaViewHolder extends RecyclerView.ViewHolder {

        CardView cardView;
        ImageView previewImage;
        ImageView playButton;
        ImageView splashImage;
        TextView titleView;
        TextView dateView;
        Context context;
        /**
         * The pending asset request for the item bound last, kept so that recycling can cancel it.
         */
        Call<AssetUrlResponse> call;

        public MultimediaViewHolder(View v) {

            super(v);
            cardView = (CardView) v.findViewById(R.id.nasa_multimedia_items_layout);
            titleView = (TextView) v.findViewById(R.id.title);
            dateView = (TextView) v.findViewById(R.id.date);
            playButton = (ImageView) v.findViewById(R.id.play_button);
            previewImage = (ImageView) v.findViewById(R.id.preview_image);
            splashImage = (ImageView) v.findViewById(R.id.spash_image);
        }

        // prefers the "thumb_00002" frame, otherwise the first thumbnail found
        public String findThumbnailUrl(ArrayList<AssetItem> assetItems) {

            String videoPreviewUrl = null;

            for (AssetItem asset : assetItems) {
                if (asset.getHref().contains("thumb_00002")) {
                    videoPreviewUrl = asset.getHref();
                    break;
                }
            }

            // Second pass, reached only when no "thumb_00002" href exists: the first href
            // containing "thumb" is taken, because any href containing "large_thumb" also contains
            // "thumb". It returns null when the list is empty or nothing matches.
            if (videoPreviewUrl == null) {
                for (AssetItem asset : assetItems) {
                    if (asset.getHref().contains("large_thumb")) {
                        videoPreviewUrl = asset.getHref();
                        break;
                    } else if (asset.getHref().contains("thumb")) {
                        videoPreviewUrl = asset.getHref();
                        break;
                    }
                }
            }

            return videoPreviewUrl;
        }

        public void cancel() {

            // Guards against a holder that never started a request, and against one already
            // cancelled.
            if (call != null && !call.isCanceled()) {
                call.cancel();
            }
        }

        /**
         * Set on every bind before loadAssets, which needs it for Glide in the response callback.
         */
        public void setContext(Context applicationcontext) {

            this.context = applicationcontext;
        }

        public void loadAssets(final CollectionItem item) {

            NasaSearchService service = ApiClient.getClient().create(NasaSearchService.class);
            // The request is keyed by the nasa_id of the item's first data entry, and it is stored
            // so that cancel can stop it.
            call = service.getResourceURLs(item.getData().get(0).getNasa_id());
            call.enqueue(new Callback<AssetUrlResponse>() {

                @Override
                public void onResponse(Call<AssetUrlResponse> call, Response<AssetUrlResponse> response) {

                    AssetUrlResponse assets = response.body();
                    // The response is cached before the media check, so image and audio items are
                    // not fetched again on rebind either. An error answer has no body and leaves
                    // the item to be fetched again.
                    item.setAssetUrlApiResponses(assets);

                    if (assets != null && item.getData().get(0).getMedia_type().equals("video")) {
                        String videoPreviewUrl = findThumbnailUrl(assets.getCollection().getItems());
                        assets.setPreviewUrl(videoPreviewUrl);
                        Glide.with(context)
                                .load(videoPreviewUrl)
                                .centerCrop()
                                .into(previewImage);
                    }
                }

                @Override
                public void onFailure(Call<AssetUrlResponse> call, Throwable t) {

                    // No response is stored on failure, so the item's asset list stays null and
                    // the next bind requests it again.
                    t.printStackTrace();
                }
            });
        }
    }

    public MultimediaAdapter(List<CollectionItem> items, int layoutId, Context context) {

        this.items = items;
        this.layoutId = layoutId;
        this.context = context;
    }

    /**
     * The first ten characters are parsed as yyyy-MM-dd and then printed in the default locale's
     * date style; for example, "2017-04-12T00:00:00Z" becomes "2017-04-12" and then something like
     * "Apr 12, 2017". When parsing fails, the result is an empty string.
     */
    private static synchronized String formatDate(String inputStringDate) {

        Date inputDate;
        String formattedDate = "";

        try {

            String date = inputStringDate.substring(0, 10);
            inputDate = new SimpleDateFormat("yyyy-MM-dd").parse(date);
            formattedDate = SimpleDateFormat.getDateInstance().format(inputDate);

        } catch (ParseException e) {
            // date not in correct format
        }
        return formattedDate;
    }

    /**
     * The layout is inflated against the parent without being attached, because RecyclerView
     * attaches it itself; viewType is not used.
     */
    public MultimediaViewHolder createMultimediaViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(layoutId, parent, false);
        return new MultimediaViewHolder(v);
    }

    public void setListener(OnItemClickListener listener) {

        this.listener = listener;
    }

    public void recycleViewHolder(MultimediaViewHolder viewHolder) {

        super.onViewRecycled(viewHolder);
        // Clearing the Glide target and cancelling the request stop an earlier item's image or
        // response from landing in this holder once it is reused.
        Glide.clear(viewHolder.previewImage);
        viewHolder.cancel();
    }

    public void bindViewHolder(final MultimediaViewHolder holder, int position) {

        holder.setContext(this.context);
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (listener != null) {
                    // The position is read when the click happens, so it matches the adapter's
                    // current position rather than the position at bind time.
                    listener.onItemClick(view, holder.getAdapterPosition());
                }
            }
        });

        holder.titleView.setText(items.get(position).getData().get(0).getTitle());
        holder.dateView.setText(formatDate(items.get(position).getData().get(0).date_created));

        // Holders are reused, so the splash is hidden first; only the video and audio branches
        // show it again.
        holder.splashImage.setVisibility(View.GONE);

        if (items.get(position).getData().get(0).getMedia_type().equals("image")) {

            // Image items show no play or audio icon, which clears any icon left over from a
            // previous item.
            holder.playButton.setImageBitmap(null);
            Glide.with(this.context)
                    .load(items.get(position).getLinks().get(0).getHref())
                    .centerCrop()
                    .into(holder.previewImage);
        } else if (items.get(position).getData().get(0).getMedia_type().equals("video")) {

            holder.playButton.setImageResource(R.drawable.ic_play_circle_outline_white_48dp);
            holder.splashImage.setVisibility(View.VISIBLE);
        } else if (items.get(position).getData().get(0).getMedia_type().equals("audio")) {

            holder.playButton.setImageResource(R.drawable.ic_audiotrack_white_48dp);
            holder.splashImage.setVisibility(View.VISIBLE);
        }

        // Null means the assets were never fetched or the last fetch failed, so a request is
        // started. Otherwise only videos have a stored preview URL, which is reloaded without
        // another network call.
        if (items.get(position).getAssetUrlApiResponses() == null) {
            holder.loadAssets(items.get(position));
        } else if (items.get(position).getAssetUrlApiResponses().getPreviewUrl() != null) {

            Glide.with(this.context)
                    .load(items.get(position).getAssetUrlApiResponses().getPreviewUrl())
                    .centerCrop()
                    .into(holder.previewImage);
        }
    }

    @Override
    public int getItemCount() {

        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        // The base adapter is untyped, so this cast relies on onCreateViewHolder always returning
        // a MultimediaViewHolder.
        bindViewHolder((MultimediaViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        return createMultimediaViewHolder(viewGroup, i);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleViewHolder((MultimediaViewHolder) holder);
    }

    /**
     * Called with the clicked card view and its current adapter position.
     */
    public interface OnItemClickListener {

        void onItemClick(View v, int position);
    }
}
