/*
 * Unlike the view models that pass Callables to request, this one builds its own Flowables. Work
 * runs on the io scheduler, a loading event of the action's type is posted on subscribe, and
 * finish or fail ends the action; each subscription goes to addDisposable. updateAvatar chains the
 * upload and PUT /users in one Callable and returns the first failing response, otherwise the
 * upload response. Both actions therefore deliver a SourceResponse on success. No observeOn
 * follows, so finish and fail run on the io thread.
 */
package com.pelrorex.tryfits.common.viewmodel;

import android.content.Context;
import android.net.Uri;

import com.pelrorex.tryfits.common.data.RequestDatas.UserUpdateRequest;
import com.pelrorex.tryfits.common.data.ResponseDatas.SourceResponse;
import com.pelrorex.tryfits.common.net.NetServiceImpl;
import com.pelrorex.tryfits.common.net.response.AbsResponse;
import com.pelrorex.tryfits.common.utils.FileUtils;

import java.io.InputStream;

import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

/**
 * Uploads a cropped picture (POST /resources): type 0 also makes it the signed-in user's avatar
 * (PUT /users), type 1 only hands back its SourceResponse (sign-up, before the account has a
 * name).
 */
public class AvatarViewModel extends BaseViewModel {

    public static final int TYPE_UPDATE = 0;
    public static final int TYPE_UPLOAD = 1;

    private final Context context;

    public AvatarViewModel(Context context) {
        this.context = context.getApplicationContext();
    }

    public void updateAvatar(final Uri uri) {
        // The explicit type argument widens the stream to AbsResponse<?>, because the Callable
        // returns either the upload response or the update response.
        addDisposable(Flowable.<AbsResponse<?>>fromCallable(() -> {
            AbsResponse<SourceResponse> upload = upload(uri);
            if (upload.code != 10000) {
                return upload;
            }
            UserUpdateRequest request = new UserUpdateRequest();
            request.setAvatar(upload.data.getSourceUrl());
            AbsResponse<Void> update = NetServiceImpl.getInstance(context).updateUser(request);
            // When the profile update fails, its own code and message are returned; on success the
            // upload response is returned, so the event data is the SourceResponse with the url.
            return update.code == 10000 ? upload : update;
        }).subscribeOn(Schedulers.io())
                .doOnSubscribe(s -> postEvent(new LoadingEvent(TYPE_UPDATE, true)))
                .subscribe(response -> finish(TYPE_UPDATE, response), throwable -> fail(TYPE_UPDATE, throwable)));
    }

    public void uploadAvatar(final Uri uri) {
        addDisposable(Flowable.fromCallable(() -> upload(uri))
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(s -> postEvent(new LoadingEvent(TYPE_UPLOAD, true)))
                .subscribe(response -> finish(TYPE_UPLOAD, response), throwable -> fail(TYPE_UPLOAD, throwable)));
    }

    private AbsResponse<SourceResponse> upload(Uri uri) throws Exception {
        byte[] bytes;
        // The stream comes from the content resolver, so content uris work as well as file uris;
        // it is closed after reading, even on failure.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            bytes = FileUtils.toByteArray(in);
        }
        return NetServiceImpl.getInstance(context).uploadSource(context, "avatar", 0, bytes);
    }

    /**
     * The loading event is cleared first, so loading ends on both success and server error; data
     * is posted only when isResponseError returns false.
     */
    private void finish(int type, AbsResponse<?> response) {
        postEvent(new LoadingEvent(type, false));
        if (!isResponseError(type, response, context)) {
            postEvent(new DataEvent(type, response.data));
        }
    }

    /**
     * A thrown exception, for example from an unreadable uri, becomes an ErrorEvent with code -1
     * and the exception's message, which may be null.
     */
    private void fail(int type, Throwable throwable) {
        postEvent(new LoadingEvent(type, false));
        postEvent(new ErrorEvent(type, -1, throwable.getMessage()));
    }
}
