package com.pelrorex.tryfits.common.viewmodel;

import android.content.Context;

import com.pelrorex.tryfits.common.data.RequestDatas.CancleFollowRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.FollowRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.TimeLineRequest;
import com.pelrorex.tryfits.common.net.NetServiceImpl;
import com.pelrorex.tryfits.common.net.response.AbsResponse;

import java.util.concurrent.Callable;

/**
 * A user's timeline (/users/%s/moments: the user, badges, achievements, album and moments) and
 * following them. Types: 0 load (TimeLineModel), 1 refresh, 5 followed, 6 unfollowed, 13 a further
 * album page, 20 / 21 the first / a further page of the user's docs (TimeLineModel.moments).
 */
public class DynamicAlbumViewModel extends BaseViewModel {

    public static final int TYPE_LOAD = 0;
    public static final int TYPE_REFRESH = 1;
    public static final int TYPE_FOLLOW = 5;
    public static final int TYPE_UNFOLLOW = 6;
    public static final int TYPE_MORE_ALBUMS = 13;
    public static final int TYPE_MOMENTS = 20;
    public static final int TYPE_MORE_MOMENTS = 21;
    public static final int PAGE_SIZE = 20;

    private final Context context;
    private String userId;

    public DynamicAlbumViewModel(Context context) {
        this.context = context;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void loadData() {
        loadPage(null);
    }

    public void refreshData() {
        timeline(TYPE_REFRESH, new TimeLineRequest(userId, 0, null, PAGE_SIZE, null, null, null, null, 0));
    }

    /**
     * @param albumMaxId the last picture shown, or null for the first page
     */
    public void loadPage(String albumMaxId) {
        timeline(albumMaxId == null ? TYPE_LOAD : TYPE_MORE_ALBUMS,
                new TimeLineRequest(userId, 0, null, PAGE_SIZE, null, null, null, albumMaxId, 0));
    }

    /**
     * @param docType 0 moments, 1 articles, 2 answers
     * @param momentMaxId the last one shown, or null for the first page
     */
    public void loadMoments(int docType, String momentMaxId) {
        timeline(momentMaxId == null ? TYPE_MOMENTS : TYPE_MORE_MOMENTS,
                new TimeLineRequest(userId, PAGE_SIZE, null, 0, null, momentMaxId, null, null, docType));
    }

    private void timeline(int type, final TimeLineRequest timeLineRequest) {
        request(type, context, new Callable<AbsResponse<?>>() {
            @Override
            public AbsResponse<?> call() {
                return NetServiceImpl.getInstance(context).fetchTimeLine(timeLineRequest);
            }
        }, null);
    }

    public void follow(final String userId) {
        request(TYPE_FOLLOW, context, new Callable<AbsResponse<?>>() {
            @Override
            public AbsResponse<?> call() {
                return NetServiceImpl.getInstance(context).follow(new FollowRequest(userId));
            }
        }, userId);
    }

    public void unfollow(final String userId) {
        request(TYPE_UNFOLLOW, context, new Callable<AbsResponse<?>>() {
            @Override
            public AbsResponse<?> call() {
                return NetServiceImpl.getInstance(context).cancelFollow(new CancleFollowRequest(userId));
            }
        }, userId);
    }
}
