package com.lormevio.sports.fitness.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormevio.sports.fitness.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Barrages over a plan's cover: the lines come up one by one (the newest at the bottom, at most
 * MAX_LINES at once) and go round again. After each line it tells its listener the window it has
 * shown since the last set or add (start, end), so the page can ask for more.
 */
public class BarrageView extends LinearLayout {

    private static final int MAX_LINES = 3;
    private static final long LINE_MS = 2000;

    public interface OnBarrageScrollListener {
        void onScroll(int start, int end);
    }

    private final List<String> lines = new ArrayList<>();
    /** How many lines have come up so far. */
    private int position = 0;
    /** position when the lines were last set or added to. */
    private int windowStart = 0;
    private OnBarrageScrollListener onBarrageScrollListener;

    private final Runnable nextLine = new Runnable() {
        @Override
        public void run() {
            showNextLine();
        }
    };

    public BarrageView(Context context) {
        this(context, null);
    }

    public BarrageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.BOTTOM);
    }

    public void setOnBarrageScrollListener(OnBarrageScrollListener listener) {
        this.onBarrageScrollListener = listener;
    }

    /**
     * Starts again from the first line.
     */
    public void setBarrages(List<String> barrages) {
        lines.clear();
        lines.addAll(barrages);
        removeAllViews();
        position = 0;
        windowStart = 0;
        restart();
    }

    /**
     * The list with more lines at its end: it goes on where it was.
     */
    public void addBarrages(List<String> barrages) {
        lines.clear();
        lines.addAll(barrages);
        windowStart = position;
        restart();
    }

    private void restart() {
        removeCallbacks(nextLine);
        if (!lines.isEmpty()) {
            showNextLine();
        }
    }

    private void showNextLine() {
        if (lines.isEmpty()) {
            return;
        }
        TextView line = new TextView(getContext());
        line.setText(lines.get(position % lines.size()));
        line.setTextColor(getResources().getColor(R.color.white_color));
        line.setTextSize(13);
        line.setBackgroundColor(0x66000000);
        line.setPadding(16, 4, 16, 4);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = 6;
        addView(line, params);
        if (getChildCount() > MAX_LINES) {
            removeViewAt(0);
        }
        position++;
        if (onBarrageScrollListener != null) {
            onBarrageScrollListener.onScroll(windowStart, position);
        }
        postDelayed(nextLine, LINE_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(nextLine);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeCallbacks(nextLine);
        if (!lines.isEmpty()) {
            postDelayed(nextLine, LINE_MS);
        }
    }
}
