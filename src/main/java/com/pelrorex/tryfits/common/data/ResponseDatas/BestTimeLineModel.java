/*
 * Gson fills two independent lists, banners and moments, from one reply; either list is null if
 * its key is missing.
 */
package com.pelrorex.tryfits.common.data.ResponseDatas;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * The chosen moments with the banners over them.
 */
public class BestTimeLineModel {
    @Expose
    private List<BannerInfo> banners;
    @Expose
    private List<MomentInfo> moments;

    public List<BannerInfo> getBanners() {
        return banners;
    }

    public List<MomentInfo> getMoments() {
        return moments;
    }
}
