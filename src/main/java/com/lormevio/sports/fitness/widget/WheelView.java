/*
 * Shows string items as fixed-height TextViews stacked in a vertical LinearLayout inside this
 * ScrollView, padded with blank rows so any item can sit in the middle row. The selected index
 * maps to a scroll position of index times the row height; select clamps the index, scrolls there,
 * recolours the rows and notifies the listener only when the index changes. Releasing a touch or
 * flinging posts the settle runnable, which rounds the current scroll to the nearest index and
 * selects it. setItems, setOffset and setTextTypeface rebuild every row, while setColors only
 * recolours them.
 */
package com.lormevio.sports.fitness.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items: offset items show above and below the selected one, which sits
 * in the middle in the selected colour. A scroll settles on the nearest item; tapping an item
 * selects it too. The listener hears every new selection.
 */
public class WheelView extends ScrollView {

    public interface OnWheelListener {
        /**
         * @param selfChanged true when the user moved the wheel, false when setSelection did
         */
        void onWheelChanged(boolean selfChanged, int index, String item);
    }

    private static final int ITEM_HEIGHT_DP = 40;

    private final LinearLayout container;
    private final List<String> items = new ArrayList<>();
    private int offset = 1;
    /**
     * -1 means nothing is selected yet.
     */
    private int selectedIndex = -1;
    private int normalColor = Color.GRAY;
    private int selectedColor = Color.BLACK;
    private Typeface typeface;
    private OnWheelListener listener;

    /**
     * A scroll of 250 px with 120 px rows gives 250 / 120 ≈ 2.08, rounded to index 2, and select
     * then scrolls to exactly 240.
     */
    private final Runnable settle = new Runnable() {
        @Override
        public void run() {
            int itemHeight = itemHeight();
            int index = Math.round((float) getScrollY() / itemHeight);
            select(index, true);
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container);
    }

    public void setItems(List<String> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        // Reset before selecting item 0, so the listener hears the new list's first item with
        // selfChanged false even when index 0 was already selected.
        selectedIndex = -1;
        build();
        if (!this.items.isEmpty()) {
            select(0, false);
        }
    }

    public void setColors(int normalColor, int selectedColor) {
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
        refreshColors();
    }

    public void setTextTypeface(Typeface typeface) {
        this.typeface = typeface;
        // Rebuilding recreates every row so the typeface reaches all of them; the selected index
        // survives and refreshColors reapplies its colour.
        build();
    }

    /**
     * How many items show above and below the selected one.
     */
    public void setOffset(int offset) {
        this.offset = offset;
        // The offset also sets the measured height in onMeasure, which is (2 × offset + 1) rows.
        build();
    }

    public void setOnWheelListener(OnWheelListener listener) {
        this.listener = listener;
    }

    public List<String> getItems() {
        // Returns the wheel's own list; changing it does not rebuild the rows, so items should be
        // changed through setItems.
        return items;
    }

    /**
     * Selects the item at index, as if the wheel had been turned there.
     */
    public void setSelection(int index) {
        select(index, false);
    }

    private int itemHeight() {
        // 40dp in pixels, truncated; at density 3.0 each row is 120 px. Row heights, the measured
        // height and all scroll positions use this value.
        return (int) (ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
    }

    private void build() {
        container.removeAllViews();
        int itemHeight = itemHeight();
        // Blank rows above let item 0 reach the middle row at scrollY 0; the blank rows below do
        // the same for the last item.
        for (int i = 0; i < offset; i++) {
            container.addView(text("", -1), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        }
        for (int i = 0; i < items.size(); i++) {
            container.addView(text(items.get(i), i), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        }
        for (int i = 0; i < offset; i++) {
            container.addView(text("", -1), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        }
        refreshColors();
    }

    private TextView text(String item, final int index) {
        TextView textView = new TextView(getContext());
        textView.setText(item);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        if (typeface != null) {
            textView.setTypeface(typeface);
        }
        // Blank padding rows get index -1 and no click listener, so tapping them selects nothing.
        if (index >= 0) {
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index, true);
                }
            });
        }
        return textView;
    }

    private void select(int index, boolean selfChanged) {
        if (items.isEmpty()) {
            return;
        }
        // Out-of-range indices clamp to the first or last item, so setSelection(99) on five items
        // selects index 4.
        index = Math.max(0, Math.min(index, items.size() - 1));
        // Scrolls even when the index is unchanged, so a settle after a small drag snaps back to
        // the current row.
        smoothScrollTo(0, index * itemHeight());
        if (index == selectedIndex) {
            return;
        }
        selectedIndex = index;
        refreshColors();
        if (listener != null) {
            listener.onWheelChanged(selfChanged, index, items.get(index));
        }
    }

    /**
     * Row i shows item i - offset; the row whose item index equals selectedIndex gets the selected
     * colour.
     */
    private void refreshColors() {
        for (int i = 0; i < container.getChildCount(); i++) {
            ((TextView) container.getChildAt(i)).setTextColor(i - offset == selectedIndex ? selectedColor : normalColor);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is forced to exactly (2 × offset + 1) rows whatever the parent allows; offset 1
        // with 120 px rows gives 360 px.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight() * (offset * 2 + 1), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // A selection made before the items were laid out could not scroll there yet.
        scrollTo(0, Math.max(selectedIndex, 0) * itemHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // This is posted before super.onTouchEvent, so a fling started by this ACTION_UP inside
        // super replaces the 100 ms settle with its own 300 ms one.
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // Removing the pending settle first keeps only one queued per gesture.
            removeCallbacks(settle);
            postDelayed(settle, 100);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void fling(int velocityY) {
        // Settles without the fling's glide, so one swipe moves a few items at most.
        super.fling(velocityY / 3);
        removeCallbacks(settle);
        postDelayed(settle, 300);
    }
}
