/*
 * Shows one picture per album entry, loaded with Glide, and opens the album preview at the tapped
 * picture with a copy of the whole loaded list. getLastId gives the id the caller pages from.
 */
package com.lormevio.sports.fitness.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.activity.ImagePreviewActivity;
import com.lormevio.sports.fitness.adapter.base.BaseUserListAdapter;
import com.pelrorex.tryfits.common.data.ResponseDatas.AlbumModel;

import java.util.ArrayList;

/**
 * A user's album in pages; a picture opens the album preview at it.
 */
public class DynamicAlbumAdapter extends BaseUserListAdapter<AlbumModel> {

    public DynamicAlbumAdapter(Context context) {
        super(context, true);
    }

    /**
     * The id of the last picture shown, or "".
     */
    public String getLastId() {
        return list.isEmpty() ? "" : list.get(list.size() - 1).getId();
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(inflate(R.layout.item_album_layout, parent, false)) {
        };
    }

    @Override
    public void onBindItemViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ImageView image = (ImageView) holder.itemView.findViewById(R.id.album_image);
        // The placeholder shows until the image loads; no error image is set.
        Glide.with(context).load(list.get(position).getImgUrl()).centerCrop()
                .placeholder(R.drawable.default_thumb_icon).into(image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than captured at bind, so it stays right
                // when rows move; the list is copied into a new ArrayList, so the preview gets its
                // own list.
                ImagePreviewActivity.startAlbumPreview(context, holder.getAdapterPosition(), new ArrayList<>(list), true);
            }
        });
    }
}
