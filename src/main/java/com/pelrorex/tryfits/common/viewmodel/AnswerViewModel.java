/*
 * Turns each answer action into an inherited request call that carries a numbered tag and a
 * Consumer of the response's data type; each Consumer posts a DataEvent with the same tag. Loading
 * posts the AnswerEditModel, and publishing and updating post an empty event through done. An
 * image upload reads the picture, sends it as an "answer" resource, and posts its url together
 * with the bytes it read.
 */
package com.pelrorex.tryfits.common.viewmodel;

import android.content.Context;
import android.net.Uri;

import com.pelrorex.tryfits.common.data.RequestDatas.EditAnswerRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.GetAnswerEditRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.PostNewAnswerRequest;
import com.pelrorex.tryfits.common.data.ResponseDatas.AnswerEditModel;
import com.pelrorex.tryfits.common.data.ResponseDatas.ImageData;
import com.pelrorex.tryfits.common.data.ResponseDatas.SourceResponse;
import com.pelrorex.tryfits.common.net.response.AbsResponse;

import java.util.concurrent.Callable;

import io.reactivex.functions.Consumer;

/**
 * Writing an answer in Markdown. Types: 0 my answer loaded (AnswerEditModel), 1 published,
 * 2 updated, 3 image uploaded (ImageData).
 */
public class AnswerViewModel extends RequestViewModel {

    public AnswerViewModel(Context context) {
        super(context);
    }

    public void loadAnswer(final String answerId) {
        request(0, new Callable<AbsResponse<AnswerEditModel>>() {
            @Override
            public AbsResponse<AnswerEditModel> call() {
                return api().fetchAnswerEdit(new GetAnswerEditRequest(answerId));
            }
        }, new Consumer<AnswerEditModel>() {
            @Override
            public void accept(AnswerEditModel answer) {
                postEvent(new DataEvent(0, answer));
            }
        });
    }

    public void publishAnswer(final String questionId, final String markdown) {
        request(1, new Callable<AbsResponse<Void>>() {
            @Override
            public AbsResponse<Void> call() {
                return api().postNewAnswer(new PostNewAnswerRequest(questionId, markdown));
            }
        }, done(1));
    }

    public void updateAnswer(final String answerId, final String markdown, final int version) {
        request(2, new Callable<AbsResponse<Void>>() {
            @Override
            public AbsResponse<Void> call() {
                return api().editAnswer(new EditAnswerRequest(answerId, markdown, version));
            }
        }, done(2));
    }

    public void uploadImage(final Uri uri, final String path) {
        // The one-slot array lets call hand the bytes it read to the Consumer, which can capture
        // only final locals. The Consumer gets a SourceResponse only after call has returned, so
        // slot 0 is filled by then.
        final byte[][] bytes = new byte[1][];
        request(3, new Callable<AbsResponse<SourceResponse>>() {
            @Override
            public AbsResponse<SourceResponse> call() throws Exception {
                bytes[0] = readImage(uri, path);
                return api().uploadSource(context, "answer", 0, bytes[0]);
            }
        }, new Consumer<SourceResponse>() {
            @Override
            public void accept(SourceResponse source) {
                // ImageData pairs the server url with the bytes already read, so the picture can
                // be shown without a second read or a download.
                postEvent(new DataEvent(3, new ImageData(source.getSourceUrl(), bytes[0])));
            }
        });
    }

    /**
     * Shared by publish and update: the Void data is ignored and only the tag is posted, so
     * done(1) posts DataEvent(1).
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
