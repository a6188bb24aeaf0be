/*
 * Drives a question screen through RequestViewModel.request: each public method picks a request
 * type and a Callable, and its consumer posts a DataEvent of that type. Loading and refreshing
 * share loadDetail, which chains two API calls into one combined response. Paging continues from
 * the last answer id, and favouring and unfavouring post an empty DataEvent through done.
 */
package com.pelrorex.tryfits.common.viewmodel;

import android.content.Context;

import com.pelrorex.tryfits.common.data.RequestDatas.AnswerRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.CancleFavoriteRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.FavoriteRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.QuestionDetailRequest;
import com.pelrorex.tryfits.common.data.ResponseDatas.AnswerInfo;
import com.pelrorex.tryfits.common.data.ResponseDatas.QuestionDetail;
import com.pelrorex.tryfits.common.data.ResponseDatas.QuestionListDetail;
import com.pelrorex.tryfits.common.net.response.AbsResponse;

import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.functions.Consumer;

/**
 * A question with its answers in pages of PAGE_SIZE. Types: 0 first load, 1 refresh (each a
 * QuestionListDetail), 2 the answers after an answer id, 3 favourited, 4 no longer favourited.
 */
public class QuestionListViewModel extends RequestViewModel {

    /**
     * Answers asked for per page, both for the first page in loadDetail and for each
     * loadMoreAnswers page.
     */
    public static final int PAGE_SIZE = 20;
    /** The favourite type of a question (0 answer, 1 article). */
    public static final int FAVORITE_QUESTION = 2;

    public QuestionListViewModel(Context context) {
        super(context);
    }

    public void loadQuestion(String questionId) {
        loadDetail(0, questionId);
    }

    public void refreshQuestion(String questionId) {
        loadDetail(1, questionId);
    }

    public void loadMoreAnswers(final String questionId, final String lastAnswerId) {
        request(2, new Callable<AbsResponse<List<AnswerInfo>>>() {
            @Override
            public AbsResponse<List<AnswerInfo>> call() {
                // lastAnswerId is the cursor the next page continues from, whereas loadDetail
                // passes null to get the first page.
                return api().fetchAnswers(new AnswerRequest(questionId, PAGE_SIZE, null, lastAnswerId));
            }
        }, new Consumer<List<AnswerInfo>>() {
            @Override
            public void accept(List<AnswerInfo> answers) {
                postEvent(new DataEvent(2, answers));
            }
        });
    }

    public void favoriteQuestion(final String questionId) {
        request(3, new Callable<AbsResponse<Void>>() {
            @Override
            public AbsResponse<Void> call() {
                // Both favourite calls pass FAVORITE_QUESTION as the target kind, together with
                // the question id.
                return api().favorite(new FavoriteRequest(FAVORITE_QUESTION, questionId));
            }
        }, done(3));
    }

    public void unfavoriteQuestion(final String questionId) {
        request(4, new Callable<AbsResponse<Void>>() {
            @Override
            public AbsResponse<Void> call() {
                return api().cancelFavorite(new CancleFavoriteRequest(FAVORITE_QUESTION, questionId));
            }
        }, done(4));
    }

    /**
     * The question, then its first page of answers: both must succeed.
     */
    private void loadDetail(final int type, final String questionId) {
        request(type, new Callable<AbsResponse<QuestionListDetail>>() {
            @Override
            public AbsResponse<QuestionListDetail> call() {
                AbsResponse<QuestionDetail> question = api().fetchQuestionDetail(new QuestionDetailRequest(questionId));
                // Answers are fetched only when the question came back with code 10000; otherwise
                // the second call is skipped.
                AbsResponse<List<AnswerInfo>> answers = question.code != 10000 ? null
                        : api().fetchAnswers(new AnswerRequest(questionId, PAGE_SIZE, null, null));
                AbsResponse<QuestionListDetail> detail = new AbsResponse<>();
                // The combined response takes the code and msg of the answers call when it ran,
                // else those of the question call. For example, question 10000 with answers 2001
                // gives code 2001 and null data, so request's error check sees whichever step
                // failed.
                detail.code = answers == null ? question.code : answers.code;
                detail.msg = answers == null ? question.msg : answers.msg;
                if (answers != null) {
                    // data is filled only when both calls ran, pairing question.data with the
                    // first answer page.
                    detail.data = new QuestionListDetail(question.data, answers.data);
                }
                return detail;
            }
        }, new Consumer<QuestionListDetail>() {
            @Override
            public void accept(QuestionListDetail detail) {
                postEvent(new DataEvent(type, detail));
            }
        });
    }

    /**
     * Shared consumer for calls with no body: it ignores the Void value and posts an empty
     * DataEvent of the given type.
     */
    private Consumer<Void> done(final int type) {
        return new Consumer<Void>() {
            @Override
            public void accept(Void nothing) {
                postEvent(new DataEvent(type));
            }
        };
    }
}
