/*
 * Sends each network action of the article editor through the inherited request, with a numbered
 * tag and a Consumer that posts a DataEvent of that tag. Saving a draft is the exception: it
 * writes to the local AppDatabase on the caller's thread and posts tag 4 at once. Publishing and
 * editing read the cover file into bytes inside the Callable and send it with the title, labels
 * and content in one call. Uploading an inline image posts its url together with the bytes read.
 */
package com.pelrorex.tryfits.common.viewmodel;

import android.content.Context;
import android.net.Uri;

import com.pelrorex.tryfits.common.data.RequestDatas.ArticleEditRequest;
import com.pelrorex.tryfits.common.data.ResponseDatas.ArticleEditModel;
import com.pelrorex.tryfits.common.data.ResponseDatas.ImageData;
import com.pelrorex.tryfits.common.data.ResponseDatas.SourceResponse;
import com.pelrorex.tryfits.common.db.AppDatabase;
import com.pelrorex.tryfits.common.net.response.AbsResponse;

import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.functions.Consumer;

/**
 * The article editor's work. Types: 0 published, 1 edited, 2 image uploaded (ImageData),
 * 3 article loaded (ArticleEditModel), 4 draft saved. Covers are local files sent as bytes.
 */
public class ArticleEditViewModel extends RequestViewModel {

    public ArticleEditViewModel(Context context) {
        super(context);
    }

    public void loadArticle(final String articleId) {
        request(3, new Callable<AbsResponse<ArticleEditModel>>() {
            @Override
            public AbsResponse<ArticleEditModel> call() {
                return api().fetchArticleEdit(new ArticleEditRequest(articleId));
            }
        }, new Consumer<ArticleEditModel>() {
            @Override
            public void accept(ArticleEditModel article) {
                postEvent(new DataEvent(3, article));
            }
        });
    }

    /**
     * Runs synchronously and posts tag 4 as soon as the database call returns; no loading or error
     * event is sent here.
     */
    public void saveDraft(long dbId, String coverPath, String title, List<String> lables, String content) {
        AppDatabase.getInstance(context).saveArticleDraft(dbId, coverPath, title, lables, content);
        postEvent(new DataEvent(4));
    }

    public void postArticle(final String coverPath, final String title, final List<String> lables, final String content) {
        request(0, new Callable<AbsResponse<Void>>() {
            @Override
            public AbsResponse<Void> call() throws Exception {
                // Passing null as the uri leaves coverPath as the only source given to readImage.
                // The cover is read inside call, just before the request is sent, so a read
                // failure throws from call.
                return api().uploadImageBytes(readImage(null, coverPath), title, lables, content);
            }
        }, posted(0));
    }

    public void editArticle(final String articleId, final String coverPath, final String title,
                            final List<String> lables, final String content, final int version) {
        request(1, new Callable<AbsResponse<Void>>() {
            @Override
            public AbsResponse<Void> call() throws Exception {
                // Sends the same fields as postArticle plus the articleId and version, which are
                // passed unchanged, and reports under tag 1.
                return api().submitImageBatch(articleId, readImage(null, coverPath), title, lables, content, version);
            }
        }, posted(1));
    }

    public void uploadImage(final Uri uri, final String path) {
        // The one-slot array carries the bytes read in call over to the Consumer, which can
        // capture only final locals and runs only after call has returned the SourceResponse.
        final byte[][] bytes = new byte[1][];
        request(2, new Callable<AbsResponse<SourceResponse>>() {
            @Override
            public AbsResponse<SourceResponse> call() throws Exception {
                bytes[0] = readImage(uri, path);
                return api().uploadSource(context, "article", 0, bytes[0]);
            }
        }, new Consumer<SourceResponse>() {
            @Override
            public void accept(SourceResponse source) {
                postEvent(new DataEvent(2, new ImageData(source.getSourceUrl(), bytes[0])));
            }
        });
    }

    /**
     * Ignores the Void data and posts only the tag; for example, posted(0) posts DataEvent(0)
     * after a publish.
     */
    private Consumer<Void> posted(final int type) {
        return new Consumer<Void>() {
            @Override
            public void accept(Void nothing) {
                postEvent(new DataEvent(type));
            }
        };
    }
}
