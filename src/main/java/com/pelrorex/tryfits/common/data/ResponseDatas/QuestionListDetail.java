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

    // QuestionListViewModel joins the question and its first page of answers.
    public QuestionListDetail(QuestionDetail questionDetail, List<AnswerInfo> answerInfos) {
        this.questionDetail = questionDetail;
        this.answerInfos = answerInfos;
    }
}
