/*
 * Fetches the weekly sport rank and the moment-feed ads one after the other in a single io task,
 * wraps both responses in a RecommendInfo and posts it as a DataEvent of TYPE_LOAD or
 * TYPE_REFRESH. Loading events frame the work, and a thrown failure becomes an ErrorEvent with
 * code -1. No observeOn follows subscribeOn, so the consumers post their events from an io thread.
 */
package com.pelrorex.tryfits.common.viewmodel;

import android.content.Context;

import com.pelrorex.tryfits.common.data.Enum.AdPosition;
import com.pelrorex.tryfits.common.data.Enum.RankType;
import com.pelrorex.tryfits.common.data.Enum.SubRankType;
import com.pelrorex.tryfits.common.data.RequestDatas.AdModelRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.RankModelRequest;
import com.pelrorex.tryfits.common.data.ResponseDatas.AdModelResponse;
import com.pelrorex.tryfits.common.data.ResponseDatas.RankModelResponse;
import com.pelrorex.tryfits.common.data.ResponseDatas.RecommendInfo;
import com.pelrorex.tryfits.common.net.NetServiceImpl;
import com.pelrorex.tryfits.common.net.response.AbsResponse;

import org.reactivestreams.Subscription;

import java.util.List;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * The recommend tab: the weekly sport rank of the user and friends, and the ads of the feed.
 * Type 0 is the first load (and a reload), type 1 a pull-to-refresh.
 */
public class RecommendViewModel extends BaseViewModel {

    public static final int TYPE_LOAD = 0;
    public static final int TYPE_REFRESH = 1;

    private final Context context;

    public RecommendViewModel(Context context) {
        this.context = context;
    }

    public void loadData(boolean refresh) {
        // The flag only picks the event type; both kinds make the same two calls.
        final int type = refresh ? TYPE_REFRESH : TYPE_LOAD;
        addDisposable(Flowable.create(new FlowableOnSubscribe<RecommendInfo>() {
            @Override
            public void subscribe(FlowableEmitter<RecommendInfo> emitter) {
                AbsResponse<RankModelResponse> rank = NetServiceImpl.getInstance(context)
                        .fetchRankModel(new RankModelRequest(RankType.week.getValue(), SubRankType.sport.getValue()));
                // The ads are asked for only after the rank call returns. Neither response is
                // checked here, so a failed rank still lets the ads load.
                AbsResponse<List<AdModelResponse>> ads = NetServiceImpl.getInstance(context)
                        .fetchAdModels(new AdModelRequest(AdPosition.momentFeed.getValue()));
                emitter.onNext(new RecommendInfo(rank, ads));
                emitter.onComplete();
            }
        }, BackpressureStrategy.ERROR).doOnSubscribe(new Consumer<Subscription>() {
            @Override
            public void accept(Subscription subscription) {
                postEvent(new LoadingEvent(type, true));
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Consumer<RecommendInfo>() {
            @Override
            public void accept(RecommendInfo info) {
                // The page has something to show while either answer came; the adapter leaves
                // out the part that failed.
                boolean rankFailed = info.getRankModelResponseAbsResponse().code != 10000;
                // With the rank at 10000, the DataEvent is posted without looking at the ads. Only
                // when the rank failed is isResponseError run on the ads, and data is posted if
                // they succeeded; with both failed, no DataEvent is posted.
                if (!rankFailed || !isResponseError(type, info.getListAbsResponse(), context)) {
                    postEvent(new DataEvent(type, info));
                }
                postEvent(new LoadingEvent(type, false));
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                // Loading is ended before the ErrorEvent, the reverse of the success path, where
                // the data comes before the end of loading.
                postEvent(new LoadingEvent(type, false));
                postEvent(new ErrorEvent(type, -1, throwable.getMessage()));
            }
        }));
    }
}
