package com.pelrorex.tryfits.common.data.ResponseDatas;

import com.google.gson.annotations.Expose;
import com.pelrorex.tryfits.common.net.response.AbsResponse;

import java.util.List;

/**
 * The rank and the ads the recommend tab shows, each as it was answered.
 */
public class RecommendInfo {
    @Expose
    private AbsResponse<RankModelResponse> rankModelResponseAbsResponse;
    @Expose
    private AbsResponse<List<AdModelResponse>> listAbsResponse;

    public AbsResponse<RankModelResponse> getRankModelResponseAbsResponse() {
        return rankModelResponseAbsResponse;
    }

    public AbsResponse<List<AdModelResponse>> getListAbsResponse() {
        return listAbsResponse;
    }

    /**
     * The two answers as RecommendViewModel received them (home part).
     */
    public RecommendInfo(AbsResponse<RankModelResponse> rankModelResponseAbsResponse, AbsResponse<List<AdModelResponse>> listAbsResponse) {
        this.rankModelResponseAbsResponse = rankModelResponseAbsResponse;
        this.listAbsResponse = listAbsResponse;
    }
}
