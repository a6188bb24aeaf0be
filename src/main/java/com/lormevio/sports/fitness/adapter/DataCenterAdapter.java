/*
 * Row 0 shows the totals, rows 1 to n the loaded trainings, and the last row either the empty
 * message or the load-more footer state. setData starts over and addData appends, both through
 * addPage, which also stores the newest totals and decides whether more pages exist. Nothing is
 * shown until a first non-null DataCenterBean arrives, since the count stays zero while totals is
 * null. The LoadMoreFooter holds the has-more, error and listener state and draws it into the last
 * row.
 */
package com.lormevio.sports.fitness.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.activity.TrainRecordsActivity;
import com.lormevio.sports.fitness.adapter.base.ErrorState;
import com.lormevio.sports.fitness.adapter.base.ListStatusViewHolder;
import com.lormevio.sports.fitness.adapter.base.LoadMoreFooter;
import com.lormevio.sports.fitness.adapter.base.LoadMoreListener;
import com.pelrorex.tryfits.common.data.ResponseDatas.DataCenterBean;
import com.pelrorex.tryfits.common.utils.TimeUtils;
import com.pelrorex.tryfits.common.viewmodel.DataCenterViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's totals, then one row per training (tap: its records), then the load-more row. A page
 * shorter than DataCenterViewModel.PAGE_SIZE is the last one.
 */
public class DataCenterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;

    private final Context context;
    private final List<DataCenterBean.Record> records = new ArrayList<>();
    private final LoadMoreFooter footer = new LoadMoreFooter();
    /**
     * The latest non-null page; it also decides whether any rows show at all.
     */
    private DataCenterBean totals;

    public DataCenterAdapter(Context context) {
        this.context = context;
    }

    public void setData(DataCenterBean data) {
        // Clearing before addPage makes setData a replace; a null page then leaves no records but
        // keeps the earlier totals.
        records.clear();
        addPage(data);
    }

    public void addData(DataCenterBean data) {
        addPage(data);
    }

    private void addPage(DataCenterBean data) {
        List<DataCenterBean.Record> page = data == null ? null : data.getList();
        if (data != null) {
            totals = data;
        }
        if (page != null) {
            records.addAll(page);
        }
        // A full page means there may be more; a shorter or missing page is treated as the last,
        // so the footer stops offering more.
        footer.setHasMore(page != null && page.size() >= DataCenterViewModel.PAGE_SIZE);
        notifyDataSetChanged();
    }

    public void setErrorState(ErrorState errorState) {
        footer.setError(errorState);
        notifyDataSetChanged();
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        footer.setListener(listener);
    }

    /**
     * The id of the last training shown, which the next page follows; null when none is shown.
     */
    public String getLastId() {
        return records.isEmpty() ? null : records.get(records.size() - 1).getId();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        }
        // With n records, positions 1 to n are items and n + 1 is the footer; e.g. 3 records put
        // the footer at 4.
        return position <= records.size() ? TYPE_ITEM : TYPE_FOOTER;
    }

    @Override
    public int getItemCount() {
        // The two extra rows are the header and the footer.
        return totals == null ? 0 : records.size() + 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            return new ListStatusViewHolder(parent);
        }
        int layout = viewType == TYPE_HEADER ? R.layout.item_datacenter_header_layout : R.layout.item_datacenter_layout;
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        int type = getItemViewType(position);
        if (type == TYPE_FOOTER) {
            // With no records, the footer row shows the empty text instead of the load-more state.
            if (records.isEmpty()) {
                ((ListStatusViewHolder) holder).show(false, R.string.datacenter_empty, null);
            } else {
                footer.bind((ListStatusViewHolder) holder);
            }
        } else if (type == TYPE_HEADER) {
            text(view, R.id.datacenter_total_count, totals.getTotalCount() + "\n次");
            // Dividing by 60000 takes the total as milliseconds and shows whole minutes, so 125000
            // shows 2; each total is followed by a line break and its unit.
            text(view, R.id.datacenter_total_duration, totals.getTotalDuration() / 60000 + "\n分钟");
            text(view, R.id.datacenter_total_calorie, totals.getTotalCalorie() + "\n千卡");
        } else {
            final DataCenterBean.Record record = records.get(position - 1);
            text(view, R.id.item_datacenter_name, record.getName());
            text(view, R.id.item_datacenter_time, TimeUtils.formatDateTime(record.getCreateTime()));
            // The record duration is divided by 1000 before formatting, so 90500 becomes 90.
            text(view, R.id.item_datacenter_detail, TimeUtils.formatDuration(record.getDuration() / 1000) + "  " + record.getCalorie() + "千卡");
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TrainRecordsActivity.startWithRecordsId(context, record.getId());
                }
            });
        }
    }

    /**
     * The view is looked up on every bind, since these rows use a plain holder with no cached
     * views.
     */
    private static void text(View parent, int id, CharSequence text) {
        ((TextView) parent.findViewById(id)).setText(text);
    }
}
