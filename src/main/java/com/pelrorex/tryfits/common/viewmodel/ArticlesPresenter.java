package com.pelrorex.tryfits.common.viewmodel;

import android.content.Context;

import com.pelrorex.tryfits.common.data.RequestDatas.ArticlesRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.DeleteActionRequest;
import com.pelrorex.tryfits.common.data.ResponseDatas.ArticleEditModel;
import com.pelrorex.tryfits.common.data.ResponseDatas.ArticlesInfoResponse;
import com.pelrorex.tryfits.common.data.commonDatas.ArticlesResource;
import com.pelrorex.tryfits.common.db.AppDatabase;
import com.pelrorex.tryfits.common.net.response.AbsResponse;

import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.functions.Consumer;

/**
 * A list of articles in pages of PAGE_SIZE, newest first: the signed-in user's own with the local
 * drafts (MyArticlesActivity), or those of one tag (FindArticlesFragment, after setTagId). Types:
 * 0 first load, 1 refresh, 2 next page (each an ArticlesResource), 3 article deleted.
 */
public class ArticlesPresenter extends RequestViewModel {

    public static final int PAGE_SIZE = 20;
    /** The request's type: the articles of a tag, or the user's own (the server knows him by his token). */
    private static final int ARTICLES_OF_TAG = 0;
    private static final int MY_ARTICLES = 1;

    private String userId;
    private String tagId;

    public ArticlesPresenter(Context context) {
        super(context);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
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
     * An article is a moment on the server, deleted as one.
     */
    public void deleteArticle(final String articleId) {
        request(3, new Callable<AbsResponse<Void>>() {
            @Override
            public AbsResponse<Void> call() {
                return api().deleteAction(new DeleteActionRequest(articleId));
            }
        }, new Consumer<Void>() {
            @Override
            public void accept(Void nothing) {
                postEvent(new DataEvent(3, articleId));
            }
        });
    }

    private void loadPage(final int type, final String maxId) {
        request(type, new Callable<AbsResponse<ArticlesInfoResponse>>() {
            @Override
            public AbsResponse<ArticlesInfoResponse> call() {
                return api().fetchArticles(new ArticlesRequest(PAGE_SIZE, null, maxId,
                        tagId == null ? MY_ARTICLES : ARTICLES_OF_TAG, tagId));
            }
        }, new Consumer<ArticlesInfoResponse>() {
            @Override
            public void accept(ArticlesInfoResponse page) {
                // Drafts stay on this device: they head the user's own list on its first page.
                List<ArticleEditModel> drafts = tagId == null && maxId == null
                        ? AppDatabase.getInstance(context).getArticleDrafts() : null;
                postEvent(new DataEvent(type, new ArticlesResource(page.getArticles(), drafts, page.getArticlesCount())));
            }
        });
    }
}
