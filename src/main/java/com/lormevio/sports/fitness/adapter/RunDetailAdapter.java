package com.lormevio.sports.fitness.adapter;

import android.content.Context;

import com.pelrorex.tryfits.common.data.ResponseDatas.CommentModel;
import com.pelrorex.tryfits.common.data.ResponseDatas.CommentInfo;

/**
 * The comment list of a run moment (RunDetailActivity): the moment detail's list with the run's
 * listener names.
 */
public class RunDetailAdapter extends CommentAdapter {

    public RunDetailAdapter(Context context) {
        super(context);
    }

    /**
     * The id of the last comment loaded, where the next page starts.
     */
    public String getLastCursor() {
        return getLastCommentId();
    }

    public void setListener(final RunDetailAdapterListener listener) {
        setListener(new MomentAdapterListener() {
            @Override
            public void onFollowClick(String userId) {
                listener.onFollow(userId);
            }

            @Override
            public void onUnfollowClick(String userId) {
                listener.onUnfollow(userId);
            }

            @Override
            public void onCommentLike(CommentInfo commentInfo) {
                listener.onCommentLike(commentInfo);
            }

            @Override
            public void onCommentUnlike(CommentInfo commentInfo) {
                listener.onCommentUnlike(commentInfo);
            }

            @Override
            public void onCommentClick(int position, CommentModel comment) {
                listener.onCommentLongClick(position, comment);
            }

            @Override
            public void onLikedListClick() {
                listener.onLikedListClick();
            }

            @Override
            public void onLikeClick() {
                listener.onLikeClick();
            }
        });
    }

    public interface RunDetailAdapterListener {
        void onFollow(String userId);

        void onUnfollow(String userId);

        void onCommentLike(CommentInfo info);

        void onCommentUnlike(CommentInfo info);

        void onCommentLongClick(int position, CommentModel comment);

        void onLikedListClick();

        void onLikeClick();
    }
}
