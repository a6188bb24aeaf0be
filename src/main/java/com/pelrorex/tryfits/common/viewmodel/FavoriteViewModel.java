/*
 * Loads one kind of the user's favourites, answers, articles or questions, chosen once in the
 * constructor. Each page goes through RequestViewModel's request with a Callable that picks the
 * endpoint by kind. A Consumer then posts the page as a DataEvent under its type: 0 for the first
 * load, 1 for a refresh and 2 for a further page.
 */
package com.pelrorex.tryfits.common.viewmodel;

import android.content.Context;

import com.pelrorex.tryfits.common.data.RequestDatas.FavoriteAnswerInfoRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.FavoriteArticleRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.FavoriteQuestionInfoRequest;
import com.pelrorex.tryfits.common.net.response.AbsResponse;

import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.functions.Consumer;

/**
 * The user's favourite answers, articles or questions (the favourite types 0, 1, 2), newest first
 * in pages of PAGE_SIZE. Types: 0 first load, 1 refresh, 2 the page after an id; each a List.
 */
public class FavoriteViewModel extends RequestViewModel {

    public static final int PAGE_SIZE = 20;
    public static final int ANSWERS = 0;
    public static final int ARTICLES = 1;
    public static final int QUESTIONS = 2;

    private final int kind;

    public FavoriteViewModel(Context context, int kind) {
        super(context);
        this.kind = kind;
    }

    public void loadData() {
        loadPage(0, null);
    }

    public void refresh() {
        loadPage(1, null);
    }

    public void loadMore(String lastId) {
        loadPage(2, lastId);
    }

    /**
     * Every page sends PAGE_SIZE, a null sinceId and the given maxId. A load and a refresh both
     * send a null maxId and differ only in the type they post.
     */
    private void loadPage(final int type, final String maxId) {
        request(type, new Callable<AbsResponse<List>>() {
            @Override
            public AbsResponse<List> call() {
                AbsResponse page;
                // Any kind other than ANSWERS or ARTICLES, including values outside 0 to 2, falls
                // through to the questions endpoint.
                if (kind == ANSWERS) {
                    page = api().fetchFavoriteAnswers(new FavoriteAnswerInfoRequest(PAGE_SIZE, null, maxId));
                } else if (kind == ARTICLES) {
                    page = api().fetchFavoriteArticles(new FavoriteArticleRequest(PAGE_SIZE, null, maxId));
                } else {
                    page = api().fetchFavoriteQuestions(new FavoriteQuestionInfoRequest(PAGE_SIZE, null, maxId));
                }
                return page;
            }
        }, new Consumer<List>() {
            @Override
            public void accept(List items) {
                postEvent(new DataEvent(type, items));
            }
        });
    }
}
