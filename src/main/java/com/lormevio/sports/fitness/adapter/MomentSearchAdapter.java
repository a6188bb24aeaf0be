/*
 * Shows moments found by a search through SearchItemAdapter: each item is cast to MomentInfo,
 * shown by picture, author name and text, and a tap opens the moment's detail screen by its id.
 */
package com.lormevio.sports.fitness.adapter;

import android.content.Context;

import com.lormevio.sports.fitness.activity.ActionDetailActivity;
import com.pelrorex.tryfits.common.data.ResponseDatas.MomentInfo;
import com.pelrorex.tryfits.common.data.ResponseDatas.MomentSearchResponse;

/**
 * Moments found by a search.
 */
public class MomentSearchAdapter extends SearchItemAdapter<MomentSearchResponse> {

    public MomentSearchAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindItem(Object item, ItemHolder holder) {
        MomentInfo moment = (MomentInfo) item;
        // Items must be MomentInfo; another type throws ClassCastException.
        holder.show(moment.getImgUrl(), moment.getUserName(), moment.getContent());
    }

    @Override
    protected void openItem(Object item) {
        ActionDetailActivity.startMoment(context, ((MomentInfo) item).getId());
    }
}
