/*
 * Searches for teammates by keyword and shows the results as a paged list. A search starts from
 * the keyboard's search action. Pull-to-refresh re-runs it and load-more continues it, and each of
 * these calls the SearchViewModel held in viewModel with a page number. Results arrive as data
 * events on the main thread: type 0 events attach the adapter and replace its items, and type 1
 * events append to them. The latest response is kept in searchResponse so the next page can be
 * worked out from it. Error events map code -2 to a network error and any other code to a service
 * error.
 */
package com.lormevio.sports.fitness.activity;

import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import butterknife.BindView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.adapter.TeammateAdapter;
import com.lormevio.sports.fitness.adapter.base.ErrorState;
import com.lormevio.sports.fitness.adapter.base.ListStatus;
import com.lormevio.sports.fitness.adapter.base.LoadMoreListener;
import com.lormevio.sports.fitness.listener.Action;
import com.lormevio.sports.fitness.widget.CleanableEditText;
import com.pelrorex.tryfits.common.data.ResponseDatas.ISearchResponse;
import com.pelrorex.tryfits.common.data.ResponseDatas.UsersSearchResponse;
import com.pelrorex.tryfits.common.utils.DensityUtils;
import com.pelrorex.tryfits.common.utils.RxSchedulers;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.pelrorex.tryfits.common.viewmodel.SearchViewModel;
import com.pelrorex.tryfits.common.widget.DividerItemDecoration;

import io.reactivex.functions.Consumer;

/**
 * 搜索队友页
 */

public class SearchTeammateActivity extends AbsMVVMBaseActivity{
    @BindView(R.id.search_edit)
    CleanableEditText searchEdit;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;

    /**
     * Trimmed text of the last submitted search. Refresh and load-more reuse it, and it fills the
     * empty-list text.
     */
    private String searchKeyword;
    /**
     * Response from the last replacing result, extended by each appended page; onLoadMore reads
     * the next page from this object.
     */
    private UsersSearchResponse searchResponse;
    private TeammateAdapter teammateAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_teammates_layout;
    }

    @Override
    protected BaseViewModel createViewModel() {
        return newViewModel();
    }

    protected SearchViewModel newViewModel() {
        return new SearchViewModel(this);
    }

    @Override
    protected void initData() {
        setupViews();
        observeViewModel();
    }

    private void setupViews() {
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Editable editable = searchEdit.getText();
                // Only the search action with non-blank text starts a query from page 0. For
                // example, "  run  " searches "run". Blank input returns false and leaves the key
                // to its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH && editable != null && editable.toString().trim().length() > 0) {
                    searchKeyword = editable.toString().trim();
                    ((SearchViewModel) viewModel).search(searchKeyword, 0);
                    return true;
                }
                return false;
            }
        });
        // The Action given to setmListener runs onBackPressed, which leaves the page.
        searchEdit.setmListener(new Action() {
            @Override
            public void execute() {
                onBackPressed();
            }
        });

        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        recyclerview.setHasFixedSize(true);

        teammateAdapter = new TeammateAdapter(this,true, true);
        teammateAdapter.setLoadMoreListener(new LoadMoreListener(){
            @Override
            public void onRefresh() {
                ((SearchViewModel) viewModel).search(searchKeyword, 0);
            }

            @Override
            public void onLoadMore() {
                // A result of -1 is treated as no further page, so no request is sent.
                int nextPage = ISearchResponse.getNextPage(searchResponse);
                if(nextPage != -1){
                    ((SearchViewModel) viewModel).search(searchKeyword, nextPage);
                }
            }
        });

        //分割线
        int lineHeight = DensityUtils.dp2px(this, 0.5F);
        // A 0.5dp line height is converted to pixels for the divider, and init() is called on it
        // before it is attached to the list.
        int lineColor = Color.parseColor("#D7D7D7");
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(lineColor, lineHeight);
        dividerItemDecoration.init();
        recyclerview.addItemDecoration(dividerItemDecoration);
    }

    private void observeViewModel() {
        // The subscriptions below and every search call go through the instance assigned to the
        // viewModel field here.
        viewModel = newViewModel();

        addDisposable(viewModel.getLoadingObservable()
                .observeOn(RxSchedulers.mainThread())
                .subscribe(new Consumer<BaseViewModel.LoadingEvent>() {
                    @Override
                    public void accept(BaseViewModel.LoadingEvent event) throws Exception {
                        int type = event.type;
                    }
                }));

        addDisposable(viewModel.getErrorObservable()
                .observeOn(RxSchedulers.mainThread())
                .subscribe(new Consumer<BaseViewModel.ErrorEvent>() {
                    @Override
                    public void accept(BaseViewModel.ErrorEvent event) throws Exception {
                        // Type 0 errors set the whole list's status, while type 1 errors set the
                        // adapter's separate error state. In both cases code -2 means a network
                        // error and any other code means a service error.
                        if(event.type == 0){
                            if(-2 == event.code){
                                teammateAdapter.setStatus(ListStatus.NetError);
                            }else {
                                teammateAdapter.setStatus(ListStatus.ServiceError);
                            }
                        }else if(event.type == 1){
                            if(-2 == event.code){
                                teammateAdapter.setErrorState(ErrorState.NetError);
                            }else {
                                teammateAdapter.setErrorState(ErrorState.ServiceError);
                            }
                        }
                    }
                }));

        addDisposable(viewModel.getDataObservable()
                .observeOn(RxSchedulers.mainThread())
                .subscribe(new Consumer<BaseViewModel.DataEvent>() {
                    @Override
                    public void accept(BaseViewModel.DataEvent event) throws Exception {
                        // The empty text is rebuilt on every data event from the current keyword;
                        // for example, keyword "run" gives 找不到"run".
                        teammateAdapter.setEmptyText(String.format("找不到\"%s\"", searchKeyword));

                        UsersSearchResponse data = (UsersSearchResponse) event.data;
                        if (event.type == 0) {
                            // The adapter is attached only when a type 0 result arrives, so the
                            // list shows nothing until the first search returns.
                            recyclerview.setAdapter(teammateAdapter);

                            searchResponse = data;
                            teammateAdapter.setItems(searchResponse.getItems());

                        } else if (event.type == 1) {
                            // Updating the page number and items keeps searchResponse in step with
                            // what the adapter shows, so the next onLoadMore works from this
                            // latest result.
                            searchResponse.setCurrentPage(data.getCurrentPage());
                            searchResponse.getItems().addAll(data.getItems());

                            teammateAdapter.appendItems(data.getItems());
                        }
                    }
                }));
    }

    @Override
    protected String getPageTitle() {
        return "搜索队友页";
    }
}
