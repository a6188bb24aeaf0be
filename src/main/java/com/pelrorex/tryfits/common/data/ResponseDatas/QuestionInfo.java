/*
 * Holds the short form of a question that Gson reads: id, title, description and answer count.
 * Unlike QuestionDetail, it has no favourite data.
 */
package com.pelrorex.tryfits.common.data.ResponseDatas;

import com.google.gson.annotations.Expose;

/**
 * A question in the question list.
 */
public class QuestionInfo {
    @Expose
    private String id;
    @Expose
    private String title;
    @Expose
    private String description;
    @Expose
    private int answersCount;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getAnswersCount() {
        return answersCount;
    }
}
