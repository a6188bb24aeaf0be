/*
 * Shows sticker thumbnails that Glide loads from drawable resource ids. A plain click on a cell is
 * reported through OnItemLongClickCallback.onItemLongClick. setStickers copies the given list into
 * the adapter's own list. Each holder binds and reports the position it reads from
 * getLayoutPosition, not the position RecyclerView passes in.
 */
package com.lormevio.sports.fitness.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.data.share.StickerResourceData;
import com.lormevio.sports.fitness.listener.OnItemLongClickCallback;
import com.pelrorex.tryfits.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class StickerAdapter extends RecyclerView.Adapter {
    /**
     * Stays null until the first non-empty setStickers call; getItemCount reports 0 until then.
     */
    private List<StickerResourceData> stickers;
    private OnItemLongClickCallback listener;
    private Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindStickerHolder((StickerViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createStickerHolder(parent, viewType);
    }

    public StickerAdapter(Context context, OnItemLongClickCallback clickCallback) {
        this.listener = clickCallback;
        this.context = context;
    }

    /**
     * Null or empty input is ignored, so this method cannot clear the adapter. Otherwise the items
     * are copied, so later changes to the caller's list do not show here.
     */
    public void setStickers(List<StickerResourceData> stickers) {
        if (stickers == null ||  stickers.size() == 0) return;
        if (this.stickers == null) this.stickers = new ArrayList<StickerResourceData>();
        this.stickers.clear();
        this.stickers.addAll(stickers);
        notifyDataSetChanged();
    }


    public StickerViewHolder createStickerHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return new StickerViewHolder(inflater.inflate(R.layout.item_stiker_layout, parent, false));
    }

    /**
     * The position argument is not used; the holder reads its own layout position.
     */
    public void bindStickerHolder(StickerViewHolder holder, int position) {
        holder.bindIcon();
    }

    @Override
    public int getItemCount() {
        return stickers == null ? 0 : stickers.size();
    }

    class StickerViewHolder extends RecyclerView.ViewHolder  {
        ImageView iconView;

        public StickerViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.icon_stiker);
        }

        public void bindIcon() {
            // getLayoutPosition can be RecyclerView.NO_POSITION (-1), and the range check then
            // skips binding.
            int position = getLayoutPosition();
            if (stickers == null) return;
            if (position >= 0 && position < stickers.size()) {
                StickerResourceData data = stickers.get(position);
                // The thumbnail resource id is boxed as an Integer model. Both listener methods
                // only log and return false, so Glide still handles the placeholder and sets the
                // image.
                Glide.with(context).load(Integer.valueOf(data.getThumbnailRid())).dontAnimate().placeholder(R.drawable.default_small_course_icon).listener(new RequestListener<Integer, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, Integer model, Target<GlideDrawable> target, boolean isFirstResource) {
                        LogUtils.log("StikerAdapter", "Exception " + e.toString());
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, Integer model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        LogUtils.log("StikerAdapter", "onResourceReady " + model.toString());
                        return false;
                    }
                }).into(iconView);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read when the click happens, not when the holder was
                        // bound.
                        if (listener != null) listener.onItemLongClick(StickerAdapter.this, v, getLayoutPosition());
                    }
                });
            }
        }
    }
}
