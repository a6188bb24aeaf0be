/*
 * Draws five rows and has no scroll animation or fling, unlike the library's animated, flinging
 * wheel: a drag moves the value one step per row height, kept within minValue..maxValue, and the
 * listener hears of it only once the finger lifts.
 */
package cn.carbswang.android.numberpickerview.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for NumberPickerView (the library isn't served): a small working vertical picker. It
 * shows the chosen value with two neighbours above and below; dragging moves the choice one value
 * per row, and on release the listener hears of the change. Setting the value in code tells no
 * listener. Value i shows displayedValues[i - minValue], or the number itself without them.
 */
public class NumberPickerView extends View {

    public interface OnValueChangeListener {
        void onValueChange(NumberPickerView picker, int oldVal, int newVal);
    }

    private static final int SHOWN_NEIGHBOURS = 2;
    private static final int CHOSEN_COLOR = 0xFF333333;
    private static final int OTHER_COLOR = 0xFFAAAAAA;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float chosenTextSize;
    private final float otherTextSize;
    private final float rowHeight;

    private String[] displayedValues;
    private int minValue;
    private int maxValue;
    private int value;
    private OnValueChangeListener onValueChangeListener;

    private float downY;
    private int downValue;

    public NumberPickerView(Context context) {
        this(context, null);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        chosenTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics());
        otherTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics());
        rowHeight = chosenTextSize * 2;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setDisplayedValues(String[] displayedValues) {
        this.displayedValues = displayedValues;
        minValue = 0;
        maxValue = displayedValues.length - 1;
        setValue(value);
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        setValue(value);
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        setValue(value);
    }

    public void setValue(int value) {
        this.value = Math.max(minValue, Math.min(value, maxValue));
        invalidate();
    }

    public int getValue() {
        return value;
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        this.onValueChangeListener = listener;
    }

    private String label(int at) {
        int index = at - minValue;
        if (displayedValues != null && index >= 0 && index < displayedValues.length) {
            return displayedValues[index];
        }
        return String.valueOf(at);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int rows = 2 * SHOWN_NEIGHBOURS + 1;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (rows * rowHeight), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centreX = getWidth() / 2f;
        float centreY = getHeight() / 2f;
        for (int offset = -SHOWN_NEIGHBOURS; offset <= SHOWN_NEIGHBOURS; offset++) {
            int at = value + offset;
            if (at < minValue || at > maxValue) {
                continue;
            }
            paint.setTextSize(offset == 0 ? chosenTextSize : otherTextSize);
            paint.setColor(offset == 0 ? CHOSEN_COLOR : OTHER_COLOR);
            float baseline = centreY + offset * rowHeight - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(label(at), centreX, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downValue = value;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                setValue(downValue + Math.round((downY - event.getY()) / rowHeight));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (value != downValue && onValueChangeListener != null) {
                    onValueChangeListener.onValueChange(this, downValue, value);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
