/*
 * Pages the question list through RequestViewModel.request. loadData, refresh and loadMore all go
 * through loadPage and differ only in the event type and the maxId cursor; each posts the fetched
 * list as a DataEvent of that type.
 */
package com.pelrorex.tryfits.common.viewmodel;

import android.content.Context;

import com.pelrorex.tryfits.common.data.RequestDatas.QuestionRequest;
import com.pelrorex.tryfits.common.data.ResponseDatas.QuestionInfo;
import com.pelrorex.tryfits.common.net.response.AbsResponse;

import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.functions.Consumer;

/**
 * All questions, newest first, in pages of PAGE_SIZE. Types: 0 first load, 1 refresh, 2 the page
 * after a question id; each a List<QuestionInfo>.
 */
public class QuestionViewModel extends RequestViewModel {

    public static final int PAGE_SIZE = 20;

    public QuestionViewModel(Context context) {
        super(context);
    }

    public void loadData() {
        loadPage(0, null);
    }

    public void refresh() {
        loadPage(1, null);
    }

    public void loadMore(Object nextPage) {
        // nextPage must be a String cursor id; any other type throws ClassCastException here,
        // before a request starts.
        loadPage(2, (String) nextPage);
    }

    private void loadPage(final int type, final String maxId) {
        request(type, new Callable<AbsResponse<List<QuestionInfo>>>() {
            @Override
            public AbsResponse<List<QuestionInfo>> call() {
                // A null maxId asks for the newest page, so first load and refresh fetch the same
                // page.
                return api().fetchQuestions(new QuestionRequest(PAGE_SIZE, null, maxId));
            }
        }, new Consumer<List<QuestionInfo>>() {
            @Override
            public void accept(List<QuestionInfo> questions) {
                postEvent(new DataEvent(type, questions));
            }
        });
    }
}
