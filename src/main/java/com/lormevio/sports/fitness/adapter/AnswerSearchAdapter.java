/*
 * Binds AnswerInfo search results into SearchItemAdapter rows and opens the answer's detail page
 * on a tap.
 */
package com.lormevio.sports.fitness.adapter;

import android.content.Context;

import com.lormevio.sports.fitness.activity.AnswerDetailActivity;
import com.pelrorex.tryfits.common.data.ResponseDatas.AnswerInfo;
import com.pelrorex.tryfits.common.data.ResponseDatas.AnswerSearchResponse;

/**
 * Answers found by a search.
 */
public class AnswerSearchAdapter extends SearchItemAdapter<AnswerSearchResponse> {

    public AnswerSearchAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindItem(Object item, ItemHolder holder) {
        AnswerInfo answer = (AnswerInfo) item;
        // The first answer image, or null when the list is null or empty.
        String image = answer.getAnswerImages() == null || answer.getAnswerImages().isEmpty() ? null : answer.getAnswerImages().get(0);
        holder.show(image, answer.getUserName(), answer.getAnswerShortContent());
    }

    @Override
    protected void openItem(Object item) {
        // Items are cast to AnswerInfo, so every item given to this adapter must be one.
        AnswerDetailActivity.start(context, ((AnswerInfo) item).getId());
    }
}
