/*
 * Chooses the user's background music with one call run by the inherited execute, posted under
 * type 1.
 */
package com.pelrorex.tryfits.common.viewmodel;

import android.content.Context;

import com.pelrorex.tryfits.common.net.response.AbsResponse;

import java.util.concurrent.Callable;

/**
 * The music and volume screen's request: 1 choosing the user's background music (PUT
 * /resources/bgm/%s).
 */
public class MusicVolumeViewModel extends PlayBaseViewModel {

    public static final int TYPE_SELECT_BGM = 1;

    public MusicVolumeViewModel(Context context) {
        super(context);
    }

    public void selectBgm(final String bgmId) {
        // The answer is typed Void, so a good answer posts DataEvent(1, null): the event, not its
        // data, tells success.
        execute(TYPE_SELECT_BGM, new Callable<AbsResponse<Void>>() {
            @Override
            public AbsResponse<Void> call() {
                return api().deleteByIdentifier(bgmId);
            }
        });
    }
}
