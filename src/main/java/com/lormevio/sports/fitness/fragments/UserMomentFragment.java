/*
 * Lists the user's docs of type 0 through UserDocsFragment and opens a tapped one with
 * ActionDetailActivity.startMoment by its id.
 */
package com.lormevio.sports.fitness.fragments;

import com.lormevio.sports.fitness.activity.ActionDetailActivity;
import com.pelrorex.tryfits.common.data.ResponseDatas.MomentInfo;

/**
 * A user's moments on their profile.
 */
public class UserMomentFragment extends UserDocsFragment {

    public static UserMomentFragment newInstance(String userId, boolean isSelf) {
        UserMomentFragment fragment = new UserMomentFragment();
        // Uses the shared arguments helper, so the base class finds the user id under its own key.
        fragment.setArguments(arguments(userId, isSelf));
        return fragment;
    }

    @Override
    protected int getDocType() {
        return 0;
    }

    @Override
    protected void openDoc(MomentInfo doc) {
        ActionDetailActivity.startMoment(getActivity(), doc.getId());
    }
}
