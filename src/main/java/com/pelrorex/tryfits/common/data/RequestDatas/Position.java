package com.pelrorex.tryfits.common.data.RequestDatas;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * A body part the user wants to shape, with the details picked for it.
 */
public class Position implements Serializable {
    @Expose
    private boolean selected;
    @Expose
    private List<Integer> detail;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setDetail(List<Integer> detail) {
        this.detail = detail;
    }
}
