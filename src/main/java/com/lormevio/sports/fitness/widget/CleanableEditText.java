package com.lormevio.sports.fitness.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.lormevio.sports.fitness.listener.Action;

/**
 * A search box whose end drawable clears the text; tapped when there is no text, it runs the
 * listener instead (the screens leave the search with it).
 */
public class CleanableEditText extends AppCompatEditText {

    private Action mListener;

    public CleanableEditText(Context context) {
        super(context);
    }

    public CleanableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmListener(Action listener) {
        this.mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable end = getCompoundDrawables()[2];
        if (end != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - end.getBounds().width()) {
            if (length() > 0) {
                setText("");
            } else if (mListener != null) {
                mListener.execute();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
