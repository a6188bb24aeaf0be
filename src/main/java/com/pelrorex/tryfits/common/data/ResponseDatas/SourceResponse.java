/*
 * Holds the single sourceUrl string Gson reads from an upload response.
 */
package com.pelrorex.tryfits.common.data.ResponseDatas;

import com.google.gson.annotations.Expose;

/**
 * An uploaded file's address.
 */
public class SourceResponse {
    @Expose
    private String sourceUrl;

    public String getSourceUrl() {
        return sourceUrl;
    }
}
