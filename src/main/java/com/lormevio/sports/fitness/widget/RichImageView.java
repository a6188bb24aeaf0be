/*
 * Shows an image while carrying the ItemInfo that describes it. RichEditor sets that ItemInfo when
 * it builds an image item and reads it back in getContent, so a view can turn back into data. A
 * separate local path string can also be stored and read.
 */
package com.lormevio.sports.fitness.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lormevio.sports.fitness.data.ItemWrapper;

public class RichImageView extends ImageView {


    private String localPath;
    /**
     * Set by RichEditor through setMarkImg; null until that call.
     */
    private ItemWrapper.ItemInfo markImage;


    public RichImageView(Context context) {
        this(context, null);
    }

    public RichImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RichImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    public ItemWrapper.ItemInfo getMarkImg() {
        return markImage;
    }

    public void setMarkImg(ItemWrapper.ItemInfo markList) {
        this.markImage = markList;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
