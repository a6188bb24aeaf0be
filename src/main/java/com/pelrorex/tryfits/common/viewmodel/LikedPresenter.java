package com.pelrorex.tryfits.common.viewmodel;

import android.content.Context;

import com.pelrorex.tryfits.common.data.RequestDatas.LikedUserRequest;
import com.pelrorex.tryfits.common.data.ResponseDatas.SimpleUserInfo;
import com.pelrorex.tryfits.common.net.NetServiceImpl;
import com.pelrorex.tryfits.common.net.response.AbsResponse;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Who liked a moment, PAGE_SIZE at a time, newest first. Types: 0 load, 1 refresh, 2 next page;
 * the data is the page's List of SimpleUserInfo.
 */
public class LikedPresenter extends BaseViewModel {

    public static final int TYPE_LOAD = 0;
    public static final int TYPE_REFRESH = 1;
    public static final int TYPE_MORE = 2;
    public static final int PAGE_SIZE = 20;

    private final Context context;
    private String momentId;
    /** The last liker shown: the next page comes after them. */
    private String lastUserId;

    public LikedPresenter(Context context) {
        this.context = context;
    }

    public void setMomentId(String momentId) {
        this.momentId = momentId;
    }

    public void load() {
        loadPage(TYPE_LOAD, null);
    }

    public void refresh() {
        loadPage(TYPE_REFRESH, null);
    }

    /**
     * @param pageIndex the page asked for (the pages before it are shown)
     */
    public void loadMore(int pageIndex) {
        loadPage(TYPE_MORE, lastUserId);
    }

    private void loadPage(final int type, final String maxId) {
        request(type, context, new Callable<AbsResponse<?>>() {
            @Override
            public AbsResponse<?> call() {
                AbsResponse<List<SimpleUserInfo>> response = NetServiceImpl.getInstance(context)
                        .fetchLikedUsers(new LikedUserRequest(momentId, null, maxId, PAGE_SIZE));
                if (response.code == 10000 && response.data != null && !response.data.isEmpty()) {
                    lastUserId = response.data.get(response.data.size() - 1).getUserId();
                }
                return response;
            }
        }, null);
    }
}
