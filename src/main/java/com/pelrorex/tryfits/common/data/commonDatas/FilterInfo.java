package com.pelrorex.tryfits.common.data.commonDatas;

/**
 * A picture filter: the effect FilterFactory makes, whether it is picked, its name and place.
 */
public class FilterInfo {
    private int effectInfo;
    private boolean selected;
    private String name;
    private int index;

    public FilterInfo(int effectInfo, boolean selected, String name, int index) {
        this.effectInfo = effectInfo;
        this.selected = selected;
        this.name = name;
        this.index = index;
    }

    public int getEffectInfo() {
        return effectInfo;
    }

    // Read by the sticker screen's FilterAdapter (social part).
    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
