/*
 * Lists the picked images followed by one add cell while fewer than MAX_IMAGES are held. addImage
 * appends until the cap, setImages swaps in the caller's list, and getImages hands back that same
 * list object, so the caller and the adapter share it. Binding decides for each position whether
 * it is the add cell or a picture and reports taps to the listener with that flag and the
 * position.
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
import com.pelrorex.tryfits.common.utils.CreateImageItemUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * The picked pictures of a suggestion, then an add cell while fewer than MAX_IMAGES are picked.
 */
public class ImagePickerAdapter extends RecyclerView.Adapter<ImagePickerAdapter.ImageHolder> {

    public static final int MAX_IMAGES = 4;

    private final Context context;
    private ArrayList<CreateImageItemUtils.ImageItem> images = new ArrayList<>();
    private OnItemClickListener listener;

    public ImagePickerAdapter(Context context) {
        this.context = context;
    }

    public interface OnItemClickListener {
        /**
         * show is true for the add cell, false for a picture at position.
         */
        void onItemClick(boolean show, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the live list, not a copy; changes made through it show only after a notify call.
     */
    public ArrayList<CreateImageItemUtils.ImageItem> getImages() {
        return images;
    }

    public void setImages(ArrayList<CreateImageItemUtils.ImageItem> images) {
        // Keeps the caller's list object itself; null becomes a new empty list so the size checks
        // never meet null.
        this.images = images == null ? new ArrayList<CreateImageItemUtils.ImageItem>() : images;
        notifyDataSetChanged();
    }

    public void addImage(CreateImageItemUtils.ImageItem image) {
        // At the cap the image is dropped with no redraw and no signal to the caller.
        if (images.size() < MAX_IMAGES) {
            images.add(image);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // With 2 images there are 3 cells, the last being the add cell; with 4 there are 4 and no
        // add cell.
        return images.size() < MAX_IMAGES ? images.size() + 1 : images.size();
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageHolder(LayoutInflater.from(context).inflate(R.layout.item_image_picker_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, final int position) {
        // The add cell sits at index images.size(), right after the last picture.
        final boolean addCell = position == images.size();
        if (addCell) {
            holder.imageView.setImageResource(R.drawable.image_picker_add_icon);
        } else {
            // Pictures load from their file path, cropped to fill the cell.
            Glide.with(context).load(new File(images.get(position).getPath())).centerCrop().into(holder.imageView);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is the one bound; for the add cell it equals the image count.
                    listener.onItemClick(addCell, position);
                }
            }
        });
    }

    static class ImageHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        ImageHolder(View itemView) {
            super(itemView);
            // The inflated layout's root must itself be an ImageView, or this cast fails.
            imageView = (ImageView) itemView;
        }
    }
}
