/*
 * Shows a list of article tags as text rows, and draws the row at selectedPosition in a darker
 * color than the rest. The adapter keeps its own copy of the tags, which the constructor fills and
 * setTags replaces in place. Each bind reads the name at the holder's adapter position. Taps on a
 * row go to the OnItemLongClickCallback with this adapter, the view and the row's layout position.
 */
package com.lormevio.sports.fitness.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.listener.OnItemLongClickCallback;
import com.pelrorex.tryfits.common.data.ResponseDatas.ArticlesTagInfo;

import java.util.ArrayList;
import java.util.List;

public class ArticleTagAdapter extends RecyclerView.Adapter{
    private Context context;
    private List<ArticlesTagInfo> tags;
    /**
     * Starts at 0, so the first tag is highlighted until setSelectedPosition is called. No bounds
     * check is made, so a value outside the list highlights no row.
     */
    private int selectedPosition = 0;
    private OnItemLongClickCallback listener;

    public ArticleTagAdapter(Context context, OnItemLongClickCallback listener, List<ArticlesTagInfo> tags) {
        this.context = context;
        this.listener = listener;
        // Copies the list, so later changes to the caller's list do not show until setTags is
        // called. A null list throws NullPointerException here.
        this.tags = new ArrayList<>(tags);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // A full refresh is used because both the old and the new selected row must be recolored.
        notifyDataSetChanged();
    }

    public void setListener(OnItemLongClickCallback listener) {
        this.listener = listener;
    }

    public void setTags(List<ArticlesTagInfo> tags){
        if (this.tags == null){
            this.tags = new ArrayList<>();
        }

        this.tags.clear();
        this.tags.addAll(tags);
        notifyDataSetChanged();
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup parent,final int viewType) {
        View areaView = LayoutInflater.from(context).inflate(R.layout.articles_tag_item_layout,null);
        return new TagViewHolder(areaView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
       ((TagViewHolder) holder).bind();
    }

    @Override
    public int getItemCount() {
        return tags == null ? 0 : tags.size();
    }

    class TagViewHolder extends RecyclerView.ViewHolder {

        public TagViewHolder(View itemView) {
            super(itemView);
        }

        void bind() {
            final int adapterPosition = getAdapterPosition();

            if (adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }
            if (tags == null || tags.size() < 1){
                return;
            }

            String name = tags.get(adapterPosition).getText();

            // Only a TextView root gets the name and color. A root of another type still gets the
            // click listener.
            if (itemView instanceof TextView){
                TextView textView = (TextView) itemView;
                textView.setText(name);
                textView.setTextColor(textView.getContext().getResources().getColor(selectedPosition == adapterPosition ? R.color.dark_color :
                        R.color.color_6e6e6e));
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null){
                        // A plain tap is reported through onItemLongClick. The position is read at
                        // tap time, not taken from bind.
                        listener.onItemLongClick(ArticleTagAdapter.this,v,getLayoutPosition());
                    }
                }
            });
        }
    }
}
