package com.pelrorex.tryfits.common.data.ResponseDatas;

import com.google.gson.annotations.Expose;

/**
 * A favourite answer: the question it answers, its author and the start of its text.
 */
public class FavoriteAnswerInfo {
    @Expose
    private String id;
    @Expose
    private String questionTitle;
    @Expose
    private String userName;
    @Expose
    private String answerShortContent;

    public String getId() {
        return id;
    }

    public String getQuestionTitle() {
        return questionTitle;
    }

    public String getUserName() {
        return userName;
    }

    public String getAnswerShortContent() {
        return answerShortContent;
    }
}
