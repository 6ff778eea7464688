/*
 * Shows a list of passes as rows, filling the date, start and finish times and the maximum
 * elevation text from each PassItem. An icon switches on each pass's visibility flag. The adapter
 * is declared with the raw ViewHolder type, so onBindViewHolder casts to PassViewHolder before
 * delegating to bindRow. It keeps the list it is given and reads it at each bind and count, so
 * changes to that list appear only after the usual RecyclerView notify calls.
 */
package bramerex.nadion.com.pass;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import bramerex.nadion.com.R;

import java.util.List;

public class PassAdapter extends RecyclerView.Adapter {

    public class PassViewHolder extends RecyclerView.ViewHolder {

        public TextView date;
        public TextView startTime;
        public TextView finishTime;
        public TextView maxElevationText;
        public ImageView visibilityIcon;

        public PassViewHolder(View view) {
            super(view);
            date = (TextView) view.findViewById(R.id.date);
            startTime = (TextView) view.findViewById(R.id.startTime);
            finishTime = (TextView) view.findViewById(R.id.finishTime);
            maxElevationText = (TextView) view.findViewById(R.id.iss_pass_max_elevation_tv_text);
            visibilityIcon = (ImageView) view.findViewById(R.id.iss_pass_visibility_iv);
        }
    }

    private List<PassItem> passes;

    public PassAdapter(List<PassItem> passes) {
        this.passes = passes;
    }

    @Override
    public PassViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.iss_pass_row, parent, false);

        return new PassViewHolder(itemView);
    }

    /**
     * Builds the same row holder as onCreateViewHolder, from the same row layout.
     */
    public PassViewHolder createPassHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.iss_pass_row, parent, false);

        return new PassViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder,
                                 int position) {

        bindRow((PassViewHolder) holder, position);
    }

    /**
     * Visible passes get the accent visibility icon and others the grey visibility-off one. Both
     * branches set the icon, so a recycled row never keeps the previous pass's icon.
     */
    public void bindRow(PassViewHolder ph, int position) {
        PassItem pass = passes.get(position);
        ph.date.setText(pass.getDate());
        ph.startTime.setText(pass.getStartTime());
        ph.finishTime.setText(pass.getFinishTime());
        ph.maxElevationText.setText(pass.getMaxElevation());

        if (!pass.isVisible()) {
            ph.visibilityIcon.setImageResource(R.drawable.ic_visibility_off_grey_18dp);
        } else {
            ph.visibilityIcon.setImageResource(R.drawable.ic_visibility_accent_18dp);
        }
    }

    @Override
    public int getItemCount() {
        return passes.size();
    }
}
