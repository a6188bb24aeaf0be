package com.pelrorex.tryfits.common.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A line between the rows of a list. The orientation is the list's: VERTICAL (the default)
 * draws a line under each row, HORIZONTAL a line right of each column. The line is not drawn
 * after the last item nor before startPosition.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private Paint paint;
    private int color;
    private int orientation = LinearLayoutManager.VERTICAL;
    private final int size;
    private int marginStart;
    private int marginEnd;
    private int startPosition;

    public DividerItemDecoration(int color, int size) {
        this.color = color;
        this.size = size;
        init();
    }

    public DividerItemDecoration(Paint paint, int orientation, int size) {
        this.paint = paint;
        this.orientation = orientation;
        this.size = size;
    }

    /**
     * marginStart and marginEnd leave a gap at the two ends of each line.
     */
    public DividerItemDecoration(Paint paint, int orientation, int size, int marginStart, int marginEnd) {
        this(paint, orientation, size);
        this.marginStart = marginStart;
        this.marginEnd = marginEnd;
    }

    /**
     * Makes the paint from the colour given to the constructor.
     */
    public void init() {
        paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    private boolean hasDivider(View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        return position >= startPosition && position < count - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (!hasDivider(view, parent)) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(child, parent)) {
                continue;
            }
            if (orientation == LinearLayoutManager.VERTICAL) {
                int top = child.getBottom();
                canvas.drawRect(parent.getPaddingLeft() + marginStart, top,
                        parent.getWidth() - parent.getPaddingRight() - marginEnd, top + size, paint);
            } else {
                int left = child.getRight();
                canvas.drawRect(left, parent.getPaddingTop() + marginStart,
                        left + size, parent.getHeight() - parent.getPaddingBottom() - marginEnd, paint);
            }
        }
    }
}
