/*
 * Backs a list of filters for one picture. setFilters copies the filter list and stores the
 * callback, and setSourceBitmap sets the one bitmap that every row's thumbnail shows; both redraw
 * the list. getView fills a row from its FilterInfo, marks it selected from the filter's flag and
 * remembers the view in rows. A tap runs select, which sets the selected flag on exactly one
 * filter, clears selection on every remembered row, selects the row at that index in rows if there
 * is one, and passes the position to the callback.
 */
package com.lormevio.sports.fitness.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.listener.PositionCallback;
import com.pelrorex.tryfits.common.data.commonDatas.FilterInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The filter choices of the sticker screen: each row is the picture's thumbnail and the filter's
 * name; tapping one selects it and tells the callback its position.
 */
public class FilterAdapter extends BaseAdapter {

    private final Context context;
    /**
     * setFilters copies the given list here, so later changes to the caller's list are not seen
     * until setFilters is called again.
     */
    private final List<FilterInfo> filters = new ArrayList<>();
    /**
     * Each distinct view getView has returned, in the order first seen; a recycled view is not
     * added a second time.
     */
    private final List<View> rows = new ArrayList<>();
    /**
     * Null until setFilters is called; select then skips the call.
     */
    private PositionCallback callback;
    private Bitmap sourceBitmap;

    public FilterAdapter(Context context) {
        this.context = context;
    }

    /**
     * filters must not be null, since addAll would throw.
     */
    public void setFilters(List<FilterInfo> filters, PositionCallback callback) {
        this.filters.clear();
        this.filters.addAll(filters);
        this.callback = callback;
        notifyDataSetChanged();
    }

    public void setSourceBitmap(Bitmap sourceBitmap) {
        this.sourceBitmap = sourceBitmap;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return filters.size();
    }

    @Override
    public Object getItem(int position) {
        return filters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_filter_layout, parent, false);
        FilterInfo filter = filters.get(position);
        ((ImageView) view.findViewById(R.id.filter_image)).setImageBitmap(sourceBitmap);
        ((TextView) view.findViewById(R.id.filter_name)).setText(filter.getName());
        // The state comes from the model because a recycled view still carries the selection of
        // the row it showed before.
        view.setSelected(filter.isSelected());
        // The listener is replaced on every bind, so a tap reports the position this view now
        // shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(position);
            }
        });
        if (!rows.contains(view)) {
            rows.add(view);
        }
        return view;
    }

    private void select(int position) {
        for (int i = 0; i < filters.size(); i++) {
            // With three filters and position 1, the flags become false, true, false.
            filters.get(i).setSelected(i == position);
        }
        for (View row : rows) {
            row.setSelected(false);
        }
        // Guards the lookup when fewer views have been created than the tapped position.
        if (position < rows.size()) {
            rows.get(position).setSelected(true);
        }
        if (callback != null) {
            callback.onPosition(position);
        }
    }
}
