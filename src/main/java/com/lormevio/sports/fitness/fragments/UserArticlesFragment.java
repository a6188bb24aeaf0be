/*
 * Lists the user's docs of type 1 through UserDocsFragment and opens a tapped one in
 * ArticleDetailActivity by its id.
 */
package com.lormevio.sports.fitness.fragments;

import com.lormevio.sports.fitness.activity.ArticleDetailActivity;
import com.pelrorex.tryfits.common.data.ResponseDatas.MomentInfo;

/**
 * A user's articles (心得) on their profile.
 */
public class UserArticlesFragment extends UserDocsFragment {

    public static UserArticlesFragment newInstance(String userId, boolean isSelf) {
        UserArticlesFragment fragment = new UserArticlesFragment();
        // Uses the shared arguments helper, so the base class finds the user id under its own key.
        fragment.setArguments(arguments(userId, isSelf));
        return fragment;
    }

    @Override
    protected int getDocType() {
        return 1;
    }

    @Override
    protected void openDoc(MomentInfo doc) {
        ArticleDetailActivity.startActivity(getActivity(), doc.getId());
    }
}
