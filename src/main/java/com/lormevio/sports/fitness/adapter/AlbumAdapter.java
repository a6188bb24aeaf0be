/*
 * Adapter for a list of AlbumModel pictures bound to item_album_thumb_layout: setData replaces the
 * list, and each bind center-crops the image into the thumbnail with Glide and attaches the one
 * shared item listener.
 */
package com.lormevio.sports.fitness.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lormevio.sports.fitness.R;
import com.pelrorex.tryfits.common.data.ResponseDatas.AlbumModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The first pictures of a user's album in a row on the profile; a tap goes to the item listener.
 */
public class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final List<AlbumModel> albums = new ArrayList<>();
    private View.OnClickListener itemClickListener;

    public AlbumAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<AlbumModel> albums) {
        this.albums.clear();
        // The pictures are copied into the adapter's own list, replacing earlier ones.
        this.albums.addAll(albums);
        notifyDataSetChanged();
    }

    public void setItemClickListener(View.OnClickListener itemClickListener) {
        // Reaches only rows bound after this call; rows on screen keep their old listener until
        // they are bound again.
        this.itemClickListener = itemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_album_thumb_layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The placeholder shows while Glide loads.
        Glide.with(context).load(albums.get(position).getImgUrl()).centerCrop()
                .placeholder(R.drawable.default_thumb_icon).into((ImageView) holder.itemView.findViewById(R.id.album_image));
        // A null listener clears click handling on a recycled row.
        holder.itemView.setOnClickListener(itemClickListener);
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }
}
