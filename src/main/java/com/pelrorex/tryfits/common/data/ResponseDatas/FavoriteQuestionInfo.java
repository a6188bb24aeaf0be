package com.pelrorex.tryfits.common.data.ResponseDatas;

import com.google.gson.annotations.Expose;

/**
 * A favourite question: its title and how many answers it has.
 */
public class FavoriteQuestionInfo {
    @Expose
    private String id;
    @Expose
    private String title;
    @Expose
    private int answersCount;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getAnswersCount() {
        return answersCount;
    }
}
