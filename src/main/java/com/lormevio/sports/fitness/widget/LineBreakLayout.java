/*
 * Keeps a list of unique trimmed tag strings and turns it into chip TextViews, plus one last chip
 * that reads the add-tags string. onMeasure and onLayout run the same left-to-right flow: a chip
 * stays on the current line while it fits, otherwise starts a new line, with 8 dp between chips
 * and between lines. The chips are plain TextViews, which are not clickable, so a tap on one or on
 * a gap reaches the layout's listener. setLables rebuilds every chip through showLables after
 * changing the list.
 */
package com.lormevio.sports.fitness.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormevio.sports.fitness.R;
import com.pelrorex.tryfits.common.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * An article's tags as chips that wrap onto new lines, ended by an "add tags" chip. A tap anywhere
 * hands the tags to the OnLableClickListener (the editor then opens the tag screen).
 */
public class LineBreakLayout extends ViewGroup {

    protected final ArrayList<String> lables = new ArrayList<>();
    private OnLableClickListener lableClickListener;
    private final int spacing;

    public LineBreakLayout(Context context) {
        this(context, null);
    }

    public LineBreakLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = DensityUtils.dp2px(context, 8);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lableClickListener != null) {
                    lableClickListener.onLableClick(getLables());
                }
            }
        });
        // Called here so the add chip shows before any tags are set.
        showLables();
    }

    /**
     * Shows these tags (none for null), after the ones shown when append is true.
     */
    public void setLables(List<String> lables, boolean append) {
        if (!append) {
            this.lables.clear();
        }
        if (lables != null) {
            for (String lable : lables) {
                addLableOnly(lable);
            }
        }
        showLables();
    }

    public ArrayList<String> getLables() {
        // A copy, so editing the listener's list leaves the shown tags unchanged.
        return new ArrayList<>(lables);
    }

    public void setLableClickListener(OnLableClickListener lableClickListener) {
        this.lableClickListener = lableClickListener;
    }

    /** Adds a tag unless it is blank or shown already; true when added. */
    protected boolean addLableOnly(String lable) {
        String text = lable == null ? "" : lable.trim();
        // Trimmed duplicates are dropped: adding " run " while "run" is shown returns false.
        if (text.isEmpty() || lables.contains(text)) {
            return false;
        }
        lables.add(text);
        return true;
    }

    /** Rebuilds the chips from the tags. */
    protected void showLables() {
        removeAllViews();
        for (String lable : lables) {
            addView(createChip(lable, R.drawable.articles_lable_bg));
        }
        // The add chip is always the last child, so it follows the tags on the final line.
        addView(createChip(getContext().getString(R.string.articles_add_lable), R.drawable.articles_lable_add_bg));
    }

    protected TextView createChip(String text, int background) {
        TextView chip = new TextView(getContext());
        chip.setText(text);
        chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        chip.setTextColor(getResources().getColor(R.color.text_color_black));
        chip.setBackgroundResource(background);
        int padding = DensityUtils.dp2px(getContext(), 10);
        chip.setPadding(padding, padding / 2, padding, padding / 2);
        chip.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return chip;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // With an UNSPECIFIED width nothing wraps, and the width becomes the widest line.
        boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        int x = 0;
        int y = 0;
        int lineHeight = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int width = child.getMeasuredWidth();
            // x > 0 puts a chip wider than the line on a line of its own instead of starting from
            // an empty one.
            if (bounded && x > 0 && x + width > maxWidth) {
                x = 0;
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            // x carries a trailing gap, which widest takes back off: with an 8 px gap, chips of
            // 100 and 60 px give x = 176 and widest 168.
            x += width + spacing;
            widest = Math.max(widest, x - spacing);
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        int width = bounded ? MeasureSpec.getSize(widthMeasureSpec) : widest + getPaddingLeft() + getPaddingRight();
        // Height is every line above plus the last line's height and the vertical padding.
        setMeasuredDimension(width, resolveSize(y + lineHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Wraps the same way as onMeasure against the laid-out width, so chips land where the
        // measure pass counted them when the two widths match.
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            if (x > 0 && x + width > maxWidth) {
                x = 0;
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            child.layout(getPaddingLeft() + x, getPaddingTop() + y,
                    getPaddingLeft() + x + width, getPaddingTop() + y + child.getMeasuredHeight());
            x += width + spacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
    }

    public interface OnLableClickListener {
        void onLableClick(List<String> lables);
    }
}
