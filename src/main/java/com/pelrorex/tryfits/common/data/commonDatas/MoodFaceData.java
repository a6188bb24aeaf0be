package com.pelrorex.tryfits.common.data.commonDatas;

/**
 * A mood face to pick after training: its index, its pictures (drawable ids) and whether it is picked.
 */
public class MoodFaceData {
    private int index;
    private int moodNormal;
    private int moodSelect;
    private int moodGif;
    private boolean mSelect;

    public MoodFaceData(int index, int moodNormal, int moodSelect, int moodGif, boolean mSelect) {
        this.index = index;
        this.moodNormal = moodNormal;
        this.moodSelect = moodSelect;
        this.moodGif = moodGif;
        this.mSelect = mSelect;
    }

    public int getMoodSelect() {
        return moodSelect;
    }

    public void setmSelect(boolean mSelect) {
        this.mSelect = mSelect;
    }

    // play part: what MoodFaceView shows
    public int getIndex() {
        return index;
    }

    public int getMoodNormal() {
        return moodNormal;
    }

    public int getMoodGif() {
        return moodGif;
    }

    public boolean ismSelect() {
        return mSelect;
    }
}
