/*
 * Shows the saved search records and, after them, one extra row that clears the history. setData
 * and refreshData both copy the given records into the adapter's own list and redraw it. With no
 * records there are no rows at all, so the clear row appears only below at least one record. A tap
 * on a record gives the callback its keyword and position; a tap on the clear row gives null and
 * the number of records.
 */
package com.lormevio.sports.fitness.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.listener.NamedValueCallback;
import com.pelrorex.tryfits.common.db.entity.SearchRecordData;

import java.util.ArrayList;
import java.util.List;

/**
 * The search history, newest first, then a row that clears it. A tap gives the callback the
 * record's text and position (the clearing row's position is the number of records).
 */
public class SearchRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final NamedValueCallback callback;
    private final List<SearchRecordData> records = new ArrayList<>();

    public SearchRecordAdapter(Context context, NamedValueCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Same as refreshData.
     */
    public void setData(List<SearchRecordData> records) {
        refreshData(records);
    }

    public void refreshData(List<SearchRecordData> records) {
        this.records.clear();
        if (records != null) {
            this.records.addAll(records);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Three records give four rows, the fourth being the clear row; zero records give zero
        // rows, not a lone clear row.
        return records.isEmpty() ? 0 : records.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_search_record_layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The clear row is the one whose position equals the record count, the row just past the
        // last record.
        final boolean clearRow = position == records.size();
        TextView text = (TextView) holder.itemView.findViewById(R.id.search_record_text);
        text.setText(clearRow ? "清除搜索记录" : records.get(position).getKeyword());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = holder.getAdapterPosition();
                // The clear row passes null as the value, so the callback can tell it from a
                // record by the null; records are read at the position current at click time.
                callback.onValue(clearRow ? null : records.get(index).getKeyword(), index);
            }
        });
    }
}
