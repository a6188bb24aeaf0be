/*
 * Holds a single course tag string as Gson reads it.
 */
package com.pelrorex.tryfits.common.data.ResponseDatas;

import com.google.gson.annotations.Expose;

/**
 * A course tag.
 */
public class CourseLable {
    @Expose
    private String tag;

    public String getTag() {
        return tag;
    }
}
