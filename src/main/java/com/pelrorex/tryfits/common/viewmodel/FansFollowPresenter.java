/*
 * Loads pages of a user's fans or followed users and follows or unfollows the user in a row, all
 * through the base request. The paging cursor travels inside the GetFansAndFollowRequest that the
 * caller builds. A follow change returns the row's position as its data, so the screen knows which
 * row to update.
 */
package com.pelrorex.tryfits.common.viewmodel;

import android.content.Context;

import com.pelrorex.tryfits.common.data.RequestDatas.CancleFollowRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.FollowRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.GetFansAndFollowRequest;
import com.pelrorex.tryfits.common.net.NetServiceImpl;
import com.pelrorex.tryfits.common.net.response.AbsResponse;

import java.util.concurrent.Callable;

/**
 * A user's fans or followed users, in pages, and the follow button of each row. Types: 0 first
 * page, 1 a further page (data: the page's List of FansAndFollowBean), 2 followed, 3 unfollowed
 * (data: the row's position).
 */
public class FansFollowPresenter extends BaseViewModel {

    public static final int TYPE_LOAD = 0;
    public static final int TYPE_PAGE = 1;
    public static final int TYPE_FOLLOW = 2;
    public static final int TYPE_UNFOLLOW = 3;

    private final Context context;

    public FansFollowPresenter(Context context) {
        this.context = context;
    }

    public void loadData(GetFansAndFollowRequest request) {
        loadPageData(request, TYPE_LOAD);
    }

    /**
     * The caller picks the type, TYPE_LOAD or TYPE_PAGE, and fills the request's cursor. The
     * DataEvent carries the response's data, because the result passed is null.
     */
    public void loadPageData(final GetFansAndFollowRequest request, int type) {
        request(type, context, new Callable<AbsResponse<?>>() {
            @Override
            public AbsResponse<?> call() {
                return NetServiceImpl.getInstance(context).fetchFansAndFollows(request);
            }
        }, null);
    }

    public void changeFollow(final String userId, final boolean follow, int position) {
        // The flag picks both the event type and the API call. The boxed position is never null,
        // so the base request posts it instead of response.data. For example, changeFollow("u",
        // false, 3) calls cancelFollow and posts DataEvent(3, 3).
        request(follow ? TYPE_FOLLOW : TYPE_UNFOLLOW, context, new Callable<AbsResponse<?>>() {
            @Override
            public AbsResponse<?> call() {
                return follow ? NetServiceImpl.getInstance(context).follow(new FollowRequest(userId))
                        : NetServiceImpl.getInstance(context).cancelFollow(new CancleFollowRequest(userId));
            }
        }, position);
    }
}
