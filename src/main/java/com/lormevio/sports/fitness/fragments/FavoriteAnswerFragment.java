/*
 * Fills FavoriteListFragment's hooks for the answer kind. The answer id serves both as the paging
 * cursor and to open the answer, and the second line joins the author's name and the short content
 * with a colon.
 */
package com.lormevio.sports.fitness.fragments;

import com.lormevio.sports.fitness.activity.AnswerDetailActivity;
import com.pelrorex.tryfits.common.data.ResponseDatas.FavoriteAnswerInfo;
import com.pelrorex.tryfits.common.viewmodel.FavoriteViewModel;

/**
 * The favourite answers: the question answered and the start of the answer.
 */
public class FavoriteAnswerFragment extends FavoriteListFragment<FavoriteAnswerInfo> {

    @Override
    protected int getKind() {
        return FavoriteViewModel.ANSWERS;
    }

    @Override
    protected String getItemId(FavoriteAnswerInfo item) {
        // The same id goes to loadMore as the cursor when this item is the last row.
        return item.getId();
    }

    @Override
    protected String getItemTitle(FavoriteAnswerInfo item) {
        return item.getQuestionTitle();
    }

    @Override
    protected String getItemText(FavoriteAnswerInfo item) {
        return item.getUserName() + ": " + item.getAnswerShortContent();
    }

    @Override
    protected void onItemClick(FavoriteAnswerInfo item) {
        AnswerDetailActivity.start(getActivity(), item.getId());
    }
}
