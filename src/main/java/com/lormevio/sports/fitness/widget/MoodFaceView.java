package com.lormevio.sports.fitness.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import com.pelrorex.tryfits.common.data.commonDatas.MoodFaceData;

/**
 * One mood face: its plain picture, or its selected picture once picked. When animationEnabled
 * is on, picking it first flashes its animated picture.
 */
public class MoodFaceView extends AppCompatImageView {

    /**
     * For every face at once: the player's feedback grid turns it off, the feedback screen on.
     */
    public static boolean animationEnabled = true;

    private static final long ANIMATION_MS = 300;

    private MoodFaceData data;
    private boolean selected;

    public MoodFaceView(Context context) {
        this(context, null);
    }

    public MoodFaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the face; a tap goes to the listener (which picks it by the view's id).
     */
    public void bind(MoodFaceData data, View.OnClickListener listener) {
        this.data = data;
        this.selected = data.ismSelect();
        setOnClickListener(listener);
        showPicture();
    }

    public void setSelect(boolean select) {
        if (data == null || selected == select) {
            return;
        }
        selected = select;
        if (select && animationEnabled) {
            setImageResource(data.getMoodGif());
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    showPicture();
                }
            }, ANIMATION_MS);
        } else {
            showPicture();
        }
    }

    private void showPicture() {
        if (data != null) {
            setImageResource(selected ? data.getMoodSelect() : data.getMoodNormal());
        }
    }
}
