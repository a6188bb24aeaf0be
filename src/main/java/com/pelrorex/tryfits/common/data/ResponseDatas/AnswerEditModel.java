package com.pelrorex.tryfits.common.data.ResponseDatas;

import com.google.gson.annotations.Expose;

/**
 * An answer as its author edits it: Markdown text and the version an update must name.
 */
public class AnswerEditModel {
    @Expose
    private Integer version;
    @Expose
    private String markdownContent;

    public Integer getVersion() {
        return version;
    }

    public String getMarkdownContent() {
        return markdownContent;
    }
}
