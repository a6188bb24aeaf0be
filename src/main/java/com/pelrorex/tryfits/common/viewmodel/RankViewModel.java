/*
 * Fetches one rank for a RankType and SubRankType through BaseViewModel.request as TYPE_RANK, with
 * no extra value passed along.
 */
package com.pelrorex.tryfits.common.viewmodel;

import android.content.Context;

import com.pelrorex.tryfits.common.data.RequestDatas.RankModelRequest;
import com.pelrorex.tryfits.common.net.NetServiceImpl;
import com.pelrorex.tryfits.common.net.response.AbsResponse;

import java.util.concurrent.Callable;

/**
 * One rank (RankType week = friends, total = everyone), with its run, sport and train lists.
 */
public class RankViewModel extends BaseViewModel {

    public static final int TYPE_RANK = 0;

    private final Context context;

    public RankViewModel(Context context) {
        this.context = context;
    }

    public void loadRank(final int rankType, final int subRankType) {
        request(TYPE_RANK, context, new Callable<AbsResponse<?>>() {
            @Override
            public AbsResponse<?> call() {
                // rankType and subRankType are passed unchecked, together in a single
                // RankModelRequest.
                return NetServiceImpl.getInstance(context).fetchRankModel(new RankModelRequest(rankType, subRankType));
            }
        }, null);
    }
}
