package com.pelrorex.tryfits.common.data.RequestDatas;

import com.google.gson.annotations.Expose;

/**
 * An article tag found by a tag search.
 */
public class SearchTagData {
    @Expose
    private String tag;

    public String getTag() {
        return tag;
    }
}
