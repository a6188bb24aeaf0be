package com.lormevio.sports.fitness.widget;

import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.pelrorex.tryfits.common.utils.DensityUtils;

/**
 * A row of cards that shows one card at a time with the edges of its neighbours.
 */
public class CardGallery {

    /**
     * Sizes the cards: each one is the row's width less the neighbours' edges and the gaps (dp).
     */
    public static class CardGalleryHelper {
        private int pagePadding;
        private int sideCardWidth;

        public void setPagePadding(int pagePadding) {
            this.pagePadding = pagePadding;
        }

        public void setSideCardWidth(int sideCardWidth) {
            this.sideCardWidth = sideCardWidth;
        }

        public void onCreateItem(ViewGroup parent, View item) {
            ViewGroup.LayoutParams params = item.getLayoutParams();
            int rowWidth = parent.getWidth() > 0 ? parent.getWidth() : DensityUtils.getScreenWidth(parent.getContext());
            params.width = rowWidth - 2 * DensityUtils.dp2px(parent.getContext(), pagePadding + sideCardWidth);
            item.setLayoutParams(params);
        }

        public void onBindItem(View item, int position, int count) {
            int padding = DensityUtils.dp2px(item.getContext(), pagePadding);
            int edge = DensityUtils.dp2px(item.getContext(), pagePadding + sideCardWidth);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) item.getLayoutParams();
            params.leftMargin = position == 0 ? edge : padding / 2;
            params.rightMargin = position == count - 1 ? edge : padding / 2;
            item.setLayoutParams(params);
        }
    }

    /**
     * Stops the row at whole cards, starting at the current one.
     */
    public static class CardGallerySnapper {
        private int currentItem;

        public void setCurrentItem(int currentItem) {
            this.currentItem = currentItem;
        }

        public void attach(RecyclerView recyclerView) {
            if (recyclerView.getOnFlingListener() == null) {
                new PagerSnapHelper().attachToRecyclerView(recyclerView);
            }
            recyclerView.scrollToPosition(currentItem);
        }
    }
}
