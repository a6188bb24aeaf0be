/*
 * Shows one checkable row for each PositionsModel and remembers which are checked in a boolean
 * array indexed like the list. Each bind detaches the old checkbox listener, sets the text and
 * checked state from the array, then attaches a listener that writes changes back. getSelected
 * turns the checked entries into PositionV2 objects carrying the model ids.
 */
package com.lormevio.sports.fitness.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lormevio.sports.fitness.R;
import com.pelrorex.tryfits.common.data.ResponseDatas.PositionV2;
import com.pelrorex.tryfits.common.data.ResponseDatas.PositionsModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The body parts a template offers to shape, one checkable row each.
 */
public class PositionAdapter extends RecyclerView.Adapter<PositionAdapter.PositionViewHolder> {

    private final Context context;
    /**
     * The caller's list is kept, not copied, and checked was sized from it once, so the list must
     * not change length afterwards.
     */
    private final List<PositionsModel> positions;
    /**
     * One flag for each position, all false at the start.
     */
    private final boolean[] checked;

    public PositionAdapter(Context context, List<PositionsModel> positions) {
        this.context = context;
        // Null becomes an empty list, giving zero rows and a zero-length array.
        this.positions = positions == null ? new ArrayList<PositionsModel>() : positions;
        this.checked = new boolean[this.positions.size()];
    }

    /**
     * The checked parts, in list order.
     */
    public List<PositionV2> getSelected() {
        List<PositionV2> selected = new ArrayList<>();
        for (int i = 0; i < positions.size(); i++) {
            if (checked[i]) {
                // Only the id is carried over: with rows 0 and 2 checked, the result holds the ids
                // of those two models in that order.
                selected.add(new PositionV2(positions.get(i).getId()));
            }
        }
        return selected;
    }

    @Override
    public PositionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PositionViewHolder(LayoutInflater.from(context).inflate(R.layout.item_position_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(PositionViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return positions.size();
    }

    class PositionViewHolder extends RecyclerView.ViewHolder {
        final CheckBox positionCheckBox;
        final TextView positionDescTv;

        PositionViewHolder(View itemView) {
            super(itemView);
            positionCheckBox = itemView.findViewById(R.id.positionCheckBox);
            positionDescTv = itemView.findViewById(R.id.positionDescTv);
        }

        void bind(final int position) {
            PositionsModel model = positions.get(position);
            // Removed first so that setting the checked state of a recycled box does not write
            // into the flag of the position it showed before.
            positionCheckBox.setOnCheckedChangeListener(null);
            positionCheckBox.setText(model.getName());
            positionCheckBox.setChecked(checked[position]);
            positionDescTv.setText(model.getDescription());
            positionCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The position is the one bound and captured here, so each box writes only its
                    // own flag.
                    checked[position] = isChecked;
                }
            });
        }
    }
}
