/*
 * Fills FavoriteListFragment's hooks for the article kind: the article title on the first line and
 * the author's name on the second. The article id serves both as the paging cursor and to open the
 * detail screen.
 */
package com.lormevio.sports.fitness.fragments;

import com.lormevio.sports.fitness.activity.ArticleDetailActivity;
import com.pelrorex.tryfits.common.data.ResponseDatas.FavoriteArticleInfo;
import com.pelrorex.tryfits.common.viewmodel.FavoriteViewModel;

/**
 * The favourite articles: title and author.
 */
public class FavoriteArticleFragment extends FavoriteListFragment<FavoriteArticleInfo> {

    @Override
    protected int getKind() {
        return FavoriteViewModel.ARTICLES;
    }

    @Override
    protected String getItemId(FavoriteArticleInfo item) {
        // This id is what loadMore receives when the article is the last row.
        return item.getId();
    }

    @Override
    protected String getItemTitle(FavoriteArticleInfo item) {
        return item.getTitle();
    }

    @Override
    protected String getItemText(FavoriteArticleInfo item) {
        return item.getUserName();
    }

    @Override
    protected void onItemClick(FavoriteArticleInfo item) {
        ArticleDetailActivity.startActivity(getActivity(), item.getId());
    }
}
