/*
 * Shows one kind of search result (users, experiences, moments, courses or answers) in a paged
 * list, chosen by a position stored in the fragment arguments. newInstance writes that position
 * and onCreate reads it back. onInitView then picks the matching adapter and creates a
 * SearchViewModel set to that search type. Callers first set a keyword with setKeyword, then call
 * search. search runs at most once per keyword, and polls every 200 ms while the view model does
 * not yet exist. Loading, error and data events arrive on the main thread and drive the adapter's
 * list status, load-more error state, rows and follow flags.
 */
package com.lormevio.sports.fitness.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.adapter.AnswerSearchAdapter;
import com.lormevio.sports.fitness.adapter.BaseListAdapter;
import com.lormevio.sports.fitness.adapter.CourseSearchAdapter;
import com.lormevio.sports.fitness.adapter.FitnessSearchAdapter;
import com.lormevio.sports.fitness.adapter.MomentSearchAdapter;
import com.lormevio.sports.fitness.adapter.UserSearchAdapter;
import com.lormevio.sports.fitness.adapter.base.ErrorState;
import com.lormevio.sports.fitness.adapter.base.ListStatus;
import com.lormevio.sports.fitness.adapter.base.LoadMoreListener;
import com.lormevio.sports.fitness.listener.ItemEventCallback;
import com.pelrorex.tryfits.common.data.ResponseDatas.ISearchResponse;
import com.pelrorex.tryfits.common.utils.CheckUtils;
import com.pelrorex.tryfits.common.utils.ToastUtils;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.pelrorex.tryfits.common.viewmodel.SearchViewModel;
import com.pelrorex.tryfits.common.widget.DividerItemDecoration;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import com.lormevio.sports.fitness.helper.DialogUtils;

public class SearchResultFragment extends TabFragment {

    /**
     * A concrete subclass picked by position in initRecyclerView; position must be 0–4, or no
     * adapter is made and setLoadMoreListener fails on null.
     */
    private BaseListAdapter adapter;
    @BindView(R.id.search_result_recyclerview)
    RecyclerView recyclerview;
    /**
     * Stays 0 when the fragment has no arguments.
     */
    private int position = 0;//0用户 1心得 2动态 3课程 4回答
    private String keyword;
    private static final String positionKey = "POSITION";
    /**
     * True once the current keyword has been sent; it stops repeat calls to search from clearing
     * and re-querying.
     */
    private boolean searched = false;

    @Override
    protected BaseViewModel createViewModel() {
        return createPresenter();
    }

    protected SearchViewModel createPresenter() {
        return new SearchViewModel(getActivity());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getInt returns 0 if the key is absent, so a bundle without POSITION also
            // selects user results.
            position = bundle.getInt(positionKey);
        }
    }

    @Override
    public void onPageStart() {
        MobclickAgent.onPageStart(getSearchTitle());
    }

    @Override
    public void onPageEnd() {
        MobclickAgent.onPageEnd(getSearchTitle());
    }

    /**
     * Maps position to the analytics page name; a position outside 0–4 yields an empty string.
     */
    private String getSearchTitle() {
        String click_event = "";
        if (position == 0) {
            click_event = "全局搜索-用户";
        } else if (position == 1) {
            click_event = "全局搜索-心得";
        } else if (position == 2) {
            click_event = "全局搜索-动态";
        } else if (position == 3) {
            click_event = "全局搜索-课程";
        } else if (position == 4) {
            click_event = "全局搜索-回答";
        }
        return click_event;
    }

    @Override
    protected void onInitView(View view, Bundle savedInstanceState) {
        initRecyclerView();
        observePresenter();
    }

    /**
     * Keeps position in the arguments rather than a field, so it is still there when the framework
     * recreates the fragment and onCreate reads it again.
     */
    public static SearchResultFragment newInstance(int position) {
        SearchResultFragment instance = new SearchResultFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(positionKey, position);
        instance.setArguments(bundle);
        return instance;
    }

    /**
     * A search called before onInitView finds viewModel null and schedules itself again after 200
     * ms on the main thread. This repeats until the view model exists. Each retry checks searched
     * again, so a setKeyword in between changes which keyword is sent.
     */
    public void search() {
        if (!searched) {
            if (viewModel != null) {
                // viewModel is set only after initRecyclerView, so the adapter exists here;
                // clearing drops the previous keyword's rows before the new results arrive.
                adapter.clear();
                ((SearchViewModel) viewModel).search(keyword);
                // Set after the request, so further calls with the same keyword do nothing until
                // setKeyword resets it.
                searched = true;
            } else {
                // view model not ready yet, try again shortly
                addDisposable(Flowable.timer(200, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers
                        .mainThread()).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        search();
                    }
                }));
            }
        }
    }

    public void setKeyword(String keyword) {
        // Does not search by itself; it only re-arms search for the new keyword.
        searched = false;
        this.keyword = keyword;
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerview.setLayoutManager(layoutManager);
        // A 1-unit divider in light grey between result rows.
        recyclerview.addItemDecoration(new DividerItemDecoration(Color.parseColor("#E1E1E1"), 1));
        if (position == 0) {
            // Only the user tab gets a follow callback. Inside it, the parameter position is the
            // row index and shadows the tab field. A row that is already followed asks for
            // confirmation before unfollowing; any other row is followed at once.
            adapter = new UserSearchAdapter(getActivity(), new ItemEventCallback() {
                @Override
                public void onItemEvent(int position, String key, Integer follow) {
                    if (CheckUtils.isFollowing(follow)) {
                        DialogUtils.showConfirmDialog(getActivity(), "温馨提示", "是否确认取消关注", "取消", null, "确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((SearchViewModel) viewModel).follow(key, false, position);
                            }
                        });
                    } else {
                        ((SearchViewModel) viewModel).follow(key, true, position);
                    }
                }
            });
        } else if (position == 1) {
            adapter = new FitnessSearchAdapter(getActivity());
        } else if (position == 2) {
            adapter = new MomentSearchAdapter(getActivity());
        } else if (position == 3) {
            adapter = new CourseSearchAdapter(getActivity());
        } else if (position == 4) {
            adapter = new AnswerSearchAdapter(getActivity());
        }
        // onRefresh re-sends the whole keyword search without touching searched. onLoadMore asks
        // the adapter for the next page, and -1 from getNextPage means no further request is made.
        adapter.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onRefresh() {
                ((SearchViewModel) viewModel).search(keyword);
            }

            @Override
            public void onLoadMore() {
                int pageSearchIndex = adapter.getNextPage();
                if (pageSearchIndex != -1) {
                    ((SearchViewModel) viewModel).loadMore(keyword, pageSearchIndex);
                }
            }
        });
        recyclerview.setAdapter(adapter);
    }

    // event type 0: first load, 2: load more, 3: follow, 4: unfollow; error code -2: network, -1: service
    private void observePresenter() {
        // The search type is set before any search can run, because search polls until viewModel
        // is non-null and this line precedes nothing else that could use it.
        viewModel = createPresenter();
        ((SearchViewModel) viewModel).setSearchType(position);
        addDisposable(((SearchViewModel) viewModel).getLoadingObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseViewModel.LoadingEvent>() {
            @Override
            public void accept(BaseViewModel.LoadingEvent loadingEvent) throws Exception {
                // For a first search, only the start is shown, as the list's Loading status; its
                // end is replaced by the data or error handler. Type 2 is ignored here. Types 3
                // and 4, following and unfollowing, show and hide the fragment's blocking loading
                // indicator.
                if (loadingEvent.type == 0) {
                    if (loadingEvent.loading) {
                        adapter.setListStatus(ListStatus.Loading);
                    }
                } else {
                    if (loadingEvent.type != 2) {
                        if (loadingEvent.type == 3) {
                            showLoading(loadingEvent.loading);
                        } else if (loadingEvent.type == 4) {
                            showLoading(loadingEvent.loading);
                        }
                    }
                }
            }
        }));

        addDisposable(((SearchViewModel) viewModel).getErrorObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseViewModel.ErrorEvent>() {
            @Override
            public void accept(BaseViewModel.ErrorEvent errorEvent) throws Exception {
                // Codes other than -2 and -1 leave the list status unchanged, but the message is
                // still shown as a toast.
                if (errorEvent.type == 0) {
                    if (errorEvent.code == -2) {
                        adapter.setListStatus(ListStatus.NetError);
                    } else if (errorEvent.code == -1) {
                        adapter.setListStatus(ListStatus.ServiceError);
                    }
                    ToastUtils.show(getActivity(), "" + errorEvent.message);
                } else if (errorEvent.type == 2) {
                    if (errorEvent.code == -2) {
                        adapter.setErrorState(ErrorState.NetError);
                    } else if (errorEvent.code == -1) {
                        adapter.setErrorState(ErrorState.ServiceError);
                    }
                    ToastUtils.show(getActivity(), "" + errorEvent.message);
                } else if (errorEvent.type == 3) {
                    ToastUtils.show(getActivity(), "" + errorEvent.message);
                } else if (errorEvent.type == 4) {
                    ToastUtils.show(getActivity(), "" + errorEvent.message);
                }
            }
        }));

        addDisposable(((SearchViewModel) viewModel).getDataObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseViewModel.DataEvent>() {
            @Override
            public void accept(BaseViewModel.DataEvent dataEvent) throws Exception {
                // Set on every data event, so the empty text always names the current keyword; for
                // keyword "yoga", String.format fills the search_empty resource with "yoga".
                adapter.setEmptyText(String.format(getResources().getString(R.string.search_empty), keyword));
                if (dataEvent.type == 0) {
                    ISearchResponse dataList = (ISearchResponse) dataEvent.data;
                    // A first-page result replaces all rows.
                    adapter.setData(dataList);
                } else if (dataEvent.type == 2) {
                    ISearchResponse dataList = (ISearchResponse) dataEvent.data;
                    // A later page is appended after the rows already shown.
                    adapter.addData(dataList);
                } else if (dataEvent.type == 3) {
                    // The data is the row index passed to follow, so only that row's following
                    // flag changes.
                    int position = (Integer) dataEvent.data;
                    adapter.setFollowing(position, true);
                } else if (dataEvent.type == 4) {
                    int position = (Integer) dataEvent.data;
                    adapter.setFollowing(position, false);
                }
            }
        }));
    }

    @Override
    protected int getLayoutId() {
        // The layout must contain search_result_recyclerview for the binding to resolve.
        return R.layout.fragment_search_result_layout;
    }
}
