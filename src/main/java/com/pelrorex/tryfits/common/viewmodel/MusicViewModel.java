/*
 * Loads the tracks and sets one as the user's, each through the inherited execute, which wraps the
 * call in loading events and posts the answer's data under the call's type.
 */
package com.pelrorex.tryfits.common.viewmodel;

import android.content.Context;

import com.pelrorex.tryfits.common.data.RequestDatas.MusicListRequest;
import com.pelrorex.tryfits.common.data.ResponseDatas.Music;
import com.pelrorex.tryfits.common.net.response.AbsResponse;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * The music list screen's requests: 2 the tracks (/resources/bgm), 1 making one the user's
 * background music (PUT /resources/bgm/%s).
 */
public class MusicViewModel extends PlayBaseViewModel {

    public static final int TYPE_SET_BGM = 1;
    public static final int TYPE_MUSICS = 2;

    public MusicViewModel(Context context) {
        super(context);
    }

    public void loadMusics() {
        execute(TYPE_MUSICS, new Callable<AbsResponse<List<Music>>>() {
            @Override
            public AbsResponse<List<Music>> call() {
                return api().fetchMusicList(new MusicListRequest());
            }
        });
    }

    /**
     * The answer is typed Void, so its data, and the DataEvent posted for type 1, can only hold
     * null; success shows in the event itself.
     */
    public void setDefaultBgm(final String bgmId) {
        execute(TYPE_SET_BGM, new Callable<AbsResponse<Void>>() {
            @Override
            public AbsResponse<Void> call() {
                return api().deleteByIdentifier(bgmId);
            }
        });
    }
}
