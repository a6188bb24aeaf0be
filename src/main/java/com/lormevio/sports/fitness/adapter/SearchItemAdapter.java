/*
 * Base for search result lists in which each row has a picture, a title and a line of text. The
 * list data and row creation come from BaseListAdapter; subclasses fill each row in bindItem,
 * usually by calling ItemHolder.show, and handle a tap in openItem. When a row binds, it looks up
 * its item by position, hands it to bindItem, and sets a click listener that passes the same item
 * to openItem.
 */
package com.lormevio.sports.fitness.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lormevio.sports.fitness.R;
import com.pelrorex.tryfits.common.data.ResponseDatas.ISearchResponse;

/**
 * Search results shown as a picture, a title and a line of text; a tap opens the result.
 */
public abstract class SearchItemAdapter<T extends ISearchResponse> extends BaseListAdapter<T, SearchItemAdapter.ItemHolder> {

    public SearchItemAdapter(Context context) {
        super(context);
    }

    /**
     * Fills the row (show(...)) for one result.
     */
    protected abstract void bindItem(Object item, ItemHolder holder);

    /**
     * Called with the item the tapped row was bound to.
     */
    protected abstract void openItem(Object item);

    @Override
    public ItemHolder createUserViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(inflate(R.layout.item_search_result_layout, parent, false));
    }

    /**
     * Every item row is an ItemHolder, since createUserViewHolder only creates that type.
     */
    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ((ItemHolder) viewHolder).bind(position);
    }

    public class ItemHolder extends BaseViewHolder {
        final ImageView image;
        final TextView title;
        final TextView content;

        ItemHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.search_item_image);
            title = (TextView) itemView.findViewById(R.id.search_item_title);
            content = (TextView) itemView.findViewById(R.id.search_item_content);
        }

        @Override
        public void bind(int position) {
            // The item is read once at bind and captured, so the click opens the item this row
            // showed.
            final Object item = data.getItems().get(position);
            bindItem(item, this);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openItem(item);
                }
            });
        }

        /**
         * A null image url hides the picture, while an empty string still leaves it visible; the
         * placeholder image shows while Glide loads.
         */
        public void show(String imageUrl, String titleText, String contentText) {
            image.setVisibility(imageUrl == null ? View.GONE : View.VISIBLE);
            Glide.with(context).load(imageUrl).centerCrop().placeholder(R.drawable.default_thumb_icon).into(image);
            title.setText(titleText);
            content.setText(contentText);
        }
    }
}
