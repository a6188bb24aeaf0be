package com.pelrorex.tryfits.common.play.mvp;

import android.content.Context;

import com.pelrorex.tryfits.common.data.ResponseDatas.Plan;
import com.pelrorex.tryfits.common.data.commonDatas.MusicVolumeData;
import com.pelrorex.tryfits.common.play.control.TextureVideoViewWithIjk;

/**
 * Makes the presenter that plays a plan on the training screen.
 */
public class PlayPresenterFactory {

    /**
     * @param index the plan's day in its lesson (-1 when unknown)
     */
    public static PlayContract.Presenter create(Context context, PlayContract.View view, TextureVideoViewWithIjk playerView,
                                                String lessonId, Plan plan, MusicVolumeData musicVolumeData, int index) {
        return new PlayPresenter(context, view, playerView, lessonId, plan, musicVolumeData, index);
    }
}
