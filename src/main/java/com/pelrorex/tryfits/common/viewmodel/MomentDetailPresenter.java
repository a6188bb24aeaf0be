package com.pelrorex.tryfits.common.viewmodel;

import android.content.Context;

import com.pelrorex.tryfits.common.data.RequestDatas.ActionDetailRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.CancleFavoriteRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.CancleFollowRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.CommentRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.CreateCommentModel;
import com.pelrorex.tryfits.common.data.RequestDatas.DeleteActionRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.DeleteCommentRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.FavoriteRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.FollowRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.LikeCommentRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.MomentCancelLikeRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.MomentLikeRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.UnLikeCommentRequest;
import com.pelrorex.tryfits.common.data.ResponseDatas.CommentInfo;
import com.pelrorex.tryfits.common.net.NetServiceImpl;
import com.pelrorex.tryfits.common.net.TryFitsApiService;
import com.pelrorex.tryfits.common.net.response.AbsResponse;

import java.util.concurrent.Callable;

/**
 * The detail of a moment (also of an answer, an article or a run moment: they share the comment,
 * like and follow paths of /moments). Each request posts its type in a LoadingEvent, then a
 * DataEvent or an ErrorEvent (the server's code; -2 without network).
 */
public class MomentDetailPresenter extends BaseViewModel {

    /** First load; its data is the MomentModel with the first page of comments. */
    public static final int TYPE_LOAD = 0;
    public static final int TYPE_REFRESH = 1;
    /** A further page of comments, as a MomentModel whose comments are that page. */
    public static final int TYPE_MORE_COMMENTS = 2;
    public static final int TYPE_DELETE = 3;
    public static final int TYPE_LIKE = 4;
    public static final int TYPE_UNLIKE = 5;
    /** Data: the user id. */
    public static final int TYPE_FOLLOW = 6;
    public static final int TYPE_UNFOLLOW = 7;
    /** Data: the new CommentModel. */
    public static final int TYPE_COMMENT = 8;
    /** Data (also of 10 and 11): the CommentInfo the request was made with. */
    public static final int TYPE_DELETE_COMMENT = 9;
    public static final int TYPE_LIKE_COMMENT = 10;
    public static final int TYPE_UNLIKE_COMMENT = 11;
    public static final int TYPE_FAVORITE = 12;
    public static final int TYPE_UNFAVORITE = 13;

    /** Comments asked for per page; a shorter page is the last. */
    public static final int COMMENT_PAGE_SIZE = 20;

    private final Context context;

    public MomentDetailPresenter(Context context) {
        this.context = context;
    }

    /**
     * @param commentId a comment to show first (opened from a link to it), or "" / null
     */
    public void loadMoment(String id, String commentId) {
        execute(TYPE_LOAD, new ActionDetailRequest(id, TYPE_LOAD, COMMENT_PAGE_SIZE, null, null, commentId), null);
    }

    public void refreshMoment(String id) {
        execute(TYPE_REFRESH, new ActionDetailRequest(id, TYPE_REFRESH, COMMENT_PAGE_SIZE, null, null, null), null);
    }

    /**
     * @param cursor the id of the last comment shown; older ones come next
     */
    public void loadMoreComments(String id, String cursor) {
        execute(TYPE_MORE_COMMENTS, new ActionDetailRequest(id, TYPE_MORE_COMMENTS, COMMENT_PAGE_SIZE, null, cursor, null), null);
    }

    public void deleteMoment(String id) {
        execute(TYPE_DELETE, new DeleteActionRequest(id), null);
    }

    /**
     * @param type kept for the callers, who pass 0; a detail like names no plan
     */
    public void likeMoment(String id, int type) {
        execute(TYPE_LIKE, new MomentLikeRequest(id, null), null);
    }

    public void unlikeMoment(String id, int type) {
        execute(TYPE_UNLIKE, new MomentCancelLikeRequest(id, null), null);
    }

    public void followUser(String userId) {
        execute(TYPE_FOLLOW, new FollowRequest(userId), userId);
    }

    public void unfollowUser(String userId) {
        execute(TYPE_UNFOLLOW, new CancleFollowRequest(userId), userId);
    }

    public void createComment(String id, CreateCommentModel comment) {
        execute(TYPE_COMMENT, new CommentRequest(id, comment.getContent(), comment.getReplyId()), null);
    }

    public void deleteComment(CommentInfo info) {
        execute(TYPE_DELETE_COMMENT, new DeleteCommentRequest(info.getId(), info.getCommentId()), info);
    }

    public void likeComment(CommentInfo info) {
        execute(TYPE_LIKE_COMMENT, new LikeCommentRequest(info.getId(), info.getCommentId()), info);
    }

    public void unlikeComment(CommentInfo info) {
        execute(TYPE_UNLIKE_COMMENT, new UnLikeCommentRequest(info.getId(), info.getCommentId()), info);
    }

    /**
     * @param type what is favourited: 0 an answer, 1 an article
     */
    public void favorite(String id, int type) {
        execute(TYPE_FAVORITE, new FavoriteRequest(type, id), null);
    }

    public void unfavorite(String id, int type) {
        execute(TYPE_UNFAVORITE, new CancleFavoriteRequest(type, id), null);
    }

    private void execute(final int type, final Object request, final Object result) {
        request(type, context, new Callable<AbsResponse<?>>() {
            @Override
            public AbsResponse<?> call() {
                return send(NetServiceImpl.getInstance(context), request);
            }
        }, result);
    }

    private static AbsResponse<?> send(TryFitsApiService service, Object request) {
        if (request instanceof ActionDetailRequest) {
            return service.fetchActionDetail((ActionDetailRequest) request);
        } else if (request instanceof DeleteActionRequest) {
            return service.deleteAction((DeleteActionRequest) request);
        } else if (request instanceof MomentLikeRequest) {
            return service.likeMoment((MomentLikeRequest) request);
        } else if (request instanceof MomentCancelLikeRequest) {
            return service.cancelMomentLike((MomentCancelLikeRequest) request);
        } else if (request instanceof FollowRequest) {
            return service.follow((FollowRequest) request);
        } else if (request instanceof CancleFollowRequest) {
            return service.cancelFollow((CancleFollowRequest) request);
        } else if (request instanceof CommentRequest) {
            return service.postComment((CommentRequest) request);
        } else if (request instanceof DeleteCommentRequest) {
            return service.deleteComment((DeleteCommentRequest) request);
        } else if (request instanceof LikeCommentRequest) {
            return service.likeComment((LikeCommentRequest) request);
        } else if (request instanceof UnLikeCommentRequest) {
            return service.unlikeComment((UnLikeCommentRequest) request);
        } else if (request instanceof FavoriteRequest) {
            return service.favorite((FavoriteRequest) request);
        }
        return service.cancelFavorite((CancleFavoriteRequest) request);
    }
}
