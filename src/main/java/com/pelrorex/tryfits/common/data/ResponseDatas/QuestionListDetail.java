package com.pelrorex.tryfits.common.data.ResponseDatas;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * A question with its answers.
 */
public class QuestionListDetail {
    @Expose
    private QuestionDetail questionDetail;
    @Expose
    private List<AnswerInfo> answerInfos;

    public QuestionDetail getQuestionDetail() {
        return questionDetail;
    }

    public List<AnswerInfo> getAnswerInfos() {
        return answerInfos;
    }
}
