/*
 * Supplies the question-specific pieces to FavoriteListFragment: the favourites kind it asks for,
 * each item's id and title, a text line built from the answer count, and a tap that opens the
 * question list screen by id.
 */
package com.lormevio.sports.fitness.fragments;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.activity.QuestionListActivity;
import com.pelrorex.tryfits.common.data.ResponseDatas.FavoriteQuestionInfo;
import com.pelrorex.tryfits.common.viewmodel.FavoriteViewModel;

/**
 * The favourite questions: title and number of answers.
 */
public class FavoriteQuestionFragment extends FavoriteListFragment<FavoriteQuestionInfo> {

    @Override
    protected int getKind() {
        return FavoriteViewModel.QUESTIONS;
    }

    @Override
    protected String getItemId(FavoriteQuestionInfo item) {
        return item.getId();
    }

    @Override
    protected String getItemTitle(FavoriteQuestionInfo item) {
        return item.getTitle();
    }

    @Override
    protected String getItemText(FavoriteQuestionInfo item) {
        // The answer count fills the placeholder in the format string, so the shown number follows
        // whatever text the resource puts around it.
        return getString(R.string.questions_answer_count, item.getAnswersCount());
    }

    @Override
    protected void onItemClick(FavoriteQuestionInfo item) {
        QuestionListActivity.start(getActivity(), item.getId());
    }
}
