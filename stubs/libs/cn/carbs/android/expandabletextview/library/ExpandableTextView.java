package cn.carbs.android.expandabletextview.library;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for ExpandableTextView (the library isn't served): a small working text view that shows
 * its first lines ending in an ellipsis, and all of its text after a tap; another tap folds it
 * again.
 */
public class ExpandableTextView extends TextView {

    private static final int COLLAPSED_LINES = 3;

    private boolean expanded;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMaxLines(COLLAPSED_LINES);
        setEllipsize(TextUtils.TruncateAt.END);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                expanded = !expanded;
                setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
            }
        });
    }
}
