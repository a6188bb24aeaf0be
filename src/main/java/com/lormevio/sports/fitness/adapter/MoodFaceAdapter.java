/*
 * Shows a grid of MoodFaceView cells, one for each MoodFaceData, where one face at a time is
 * selected. A tap and a long press both go through pick, which clears the selected flag on every
 * face but the chosen one, redraws the grid and then gives the OnItemLongClickCallback the
 * adapter, the view and the position.
 */
package com.lormevio.sports.fitness.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.lormevio.sports.fitness.listener.OnItemLongClickCallback;
import com.lormevio.sports.fitness.widget.MoodFaceView;
import com.pelrorex.tryfits.common.data.commonDatas.MoodFaceData;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of mood faces, one of which can be picked. Picking (a tap or a long press) marks the
 * face and tells the callback its position.
 */
public class MoodFaceAdapter extends RecyclerView.Adapter<MoodFaceAdapter.ViewHolder> {

    /**
     * A copy of the caller's list, so outside changes are not seen until setData is called.
     */
    private final List<MoodFaceData> data = new ArrayList<>();
    private OnItemLongClickCallback onItemLongClickCallback;

    public MoodFaceAdapter(List<MoodFaceData> data) {
        setData(data);
    }

    public void setData(List<MoodFaceData> data) {
        this.data.clear();
        if (data != null) {
            this.data.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void setOnItemLongClickCallback(OnItemLongClickCallback onItemLongClickCallback) {
        this.onItemLongClickCallback = onItemLongClickCallback;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MoodFaceView view = new MoodFaceView(parent.getContext());
        // 64 dp in pixels: at a density of 2.0 each cell is 128 by 128 pixels, and the int cast
        // drops any fraction.
        int size = (int) (64 * parent.getResources().getDisplayMetrics().density);
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final MoodFaceView view = (MoodFaceView) holder.itemView;
        view.bind(data.get(position), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, not when the cell was bound, so it
                // stays right after items move.
                pick(holder.getAdapterPosition(), v);
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                pick(holder.getAdapterPosition(), v);
                return true;
            }
        });
    }

    private void pick(int position, View view) {
        // NO_POSITION means the holder is no longer tied to an item, so the click is ignored.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        for (int i = 0; i < data.size(); i++) {
            // With 4 faces and position 2 the flags become false, false, true, false.
            data.get(i).setmSelect(i == position);
        }
        // Every cell is redrawn so the old selection also clears on screen.
        notifyDataSetChanged();
        if (onItemLongClickCallback != null) {
            // Taps reach this long-click callback as well as long presses.
            onItemLongClickCallback.onItemLongClick(this, view, position);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
