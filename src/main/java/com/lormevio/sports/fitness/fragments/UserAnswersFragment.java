/*
 * Lists the user's docs of type 2 through UserDocsFragment and opens a tapped one in
 * AnswerDetailActivity by its id.
 */
package com.lormevio.sports.fitness.fragments;

import com.lormevio.sports.fitness.activity.AnswerDetailActivity;
import com.pelrorex.tryfits.common.data.ResponseDatas.MomentInfo;

/**
 * A user's answers on their profile.
 */
public class UserAnswersFragment extends UserDocsFragment {

    public static UserAnswersFragment newInstance(String userId, boolean isSelf) {
        UserAnswersFragment fragment = new UserAnswersFragment();
        // Uses the shared arguments helper, so the base class finds the user id under its own key.
        fragment.setArguments(arguments(userId, isSelf));
        return fragment;
    }

    @Override
    protected int getDocType() {
        return 2;
    }

    @Override
    protected void openDoc(MomentInfo doc) {
        AnswerDetailActivity.start(getActivity(), doc.getId());
    }
}
