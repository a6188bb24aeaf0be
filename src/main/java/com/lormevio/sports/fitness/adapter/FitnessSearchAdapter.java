/*
 * Shows articles found by a search through SearchItemAdapter: each item is cast to MomentInfo,
 * shown by picture, title and author name, and a tap opens the article detail screen by its id.
 */
package com.lormevio.sports.fitness.adapter;

import android.content.Context;

import com.lormevio.sports.fitness.activity.ArticleDetailActivity;
import com.pelrorex.tryfits.common.data.ResponseDatas.ArticlesSearchResponse;
import com.pelrorex.tryfits.common.data.ResponseDatas.MomentInfo;

/**
 * Articles (心得) found by a search.
 */
public class FitnessSearchAdapter extends SearchItemAdapter<ArticlesSearchResponse> {

    public FitnessSearchAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindItem(Object item, ItemHolder holder) {
        // Items must be MomentInfo; any other type throws ClassCastException.
        MomentInfo article = (MomentInfo) item;
        holder.show(article.getImgUrl(), article.getTitle(), article.getUserName());
    }

    @Override
    protected void openItem(Object item) {
        ArticleDetailActivity.startActivity(context, ((MomentInfo) item).getId());
    }
}
