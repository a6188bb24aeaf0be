/*
 * Runs paged searches and follow toggles through BaseViewModel.request. searchPage builds the
 * Callable, whose switch on the current searchType picks one of six search endpoints, each given
 * the text, the page and PAGE_SIZE. The event type only tells the screen which kind of page came
 * back. follow chooses between follow and cancelFollow and passes the result's position along as
 * the request's extra value.
 */
package com.pelrorex.tryfits.common.viewmodel;

import android.content.Context;

import com.pelrorex.tryfits.common.data.RequestDatas.AnswerSearchRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.ArticlesSearchRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.CancleFollowRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.FollowRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.LessonSearchRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.MomentSearchRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.TeammatesSearchRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.UsersSearchRequest;
import com.pelrorex.tryfits.common.net.NetServiceImpl;
import com.pelrorex.tryfits.common.net.TryFitsApiService;
import com.pelrorex.tryfits.common.net.response.AbsResponse;

import java.util.concurrent.Callable;

/**
 * A search by text, PAGE_SIZE results a page (pages from 0; the data is the ISearchResponse).
 * The search type (setSearchType) is what is searched: 0 users, 1 articles, 2 moments, 3 lessons,
 * 4 answers; without one, teammates. Types: 0 the first page, 1 a further page asked for with
 * search(text, page), 2 one asked for with loadMore, 3 / 4 a user followed / unfollowed (data:
 * the result's position).
 */
public class SearchViewModel extends BaseViewModel {

    public static final int TYPE_SEARCH = 0;
    public static final int TYPE_PAGE = 1;
    public static final int TYPE_MORE = 2;
    public static final int TYPE_FOLLOW = 3;
    public static final int TYPE_UNFOLLOW = 4;
    public static final int PAGE_SIZE = 20;

    private final Context context;
    /**
     * -1 until setSearchType is called; it and any value outside 0 to 4 fall through to the
     * teammates search.
     */
    private int searchType = -1;

    public SearchViewModel(Context context) {
        this.context = context;
    }

    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }

    public void search(String text) {
        search(text, 0);
    }

    public void search(String text, int page) {
        // Page 0 posts as TYPE_SEARCH and any other page as TYPE_PAGE, so search("run", 2) posts
        // type 1.
        searchPage(page == 0 ? TYPE_SEARCH : TYPE_PAGE, text, page);
    }

    public void loadMore(String text, int page) {
        searchPage(TYPE_MORE, text, page);
    }

    private void searchPage(int type, final String text, final int page) {
        request(type, context, new Callable<AbsResponse<?>>() {
            @Override
            public AbsResponse<?> call() {
                TryFitsApiService service = NetServiceImpl.getInstance(context);
                // searchType is read when the Callable runs, not when searchPage is called, so a
                // setSearchType in between changes which endpoint the pending request hits.
                switch (searchType) {
                    case 0:
                        return service.searchUsers(new UsersSearchRequest(text, page, PAGE_SIZE));
                    case 1:
                        return service.searchArticles(new ArticlesSearchRequest(text, page, PAGE_SIZE));
                    case 2:
                        return service.searchMoments(new MomentSearchRequest(text, page, PAGE_SIZE));
                    case 3:
                        return service.searchLessons(new LessonSearchRequest(text, page, PAGE_SIZE));
                    case 4:
                        return service.searchAnswers(new AnswerSearchRequest(text, page, PAGE_SIZE));
                    default:
                        return service.searchTeammates(new TeammatesSearchRequest(text, page, PAGE_SIZE));
                }
            }
        }, null);
    }

    /**
     * position is not sent to the server; it only rides along as request's extra value.
     */
    public void follow(final String userId, final boolean follow, int position) {
        // The same boolean picks both the event type and the endpoint: true posts TYPE_FOLLOW and
        // calls follow, false posts TYPE_UNFOLLOW and calls cancelFollow.
        request(follow ? TYPE_FOLLOW : TYPE_UNFOLLOW, context, new Callable<AbsResponse<?>>() {
            @Override
            public AbsResponse<?> call() {
                return follow ? NetServiceImpl.getInstance(context).follow(new FollowRequest(userId))
                        : NetServiceImpl.getInstance(context).cancelFollow(new CancleFollowRequest(userId));
            }
        }, position);
    }
}
