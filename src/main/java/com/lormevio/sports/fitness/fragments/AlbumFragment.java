/*
 * Builds a three-column grid backed by DynamicAlbumAdapter and drives it from a
 * DynamicAlbumViewModel set up for the user id in the arguments. refreshData starts the first
 * load, whose result replaces the grid, and the adapter's footer asks for further pages, which are
 * appended. The CommonView covers the grid with error screens and offers a reload that runs
 * refreshData again.
 */
package com.lormevio.sports.fitness.fragments;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.adapter.DynamicAlbumAdapter;
import com.lormevio.sports.fitness.adapter.base.LoadMoreListener;
import com.lormevio.sports.fitness.widget.CommonView;
import com.pelrorex.tryfits.common.data.ResponseDatas.TimeLineModel;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.pelrorex.tryfits.common.viewmodel.DynamicAlbumViewModel;

import io.reactivex.functions.Consumer;

/**
 * A user's album on their profile, in pages.
 */
public class AlbumFragment extends TabFragment {

    @BindView(R.id.user_docs_recyclerview)
    RecyclerView recyclerView;
    @BindView(R.id.user_docs_commonview)
    CommonView commonView;

    private DynamicAlbumAdapter adapter;

    public static AlbumFragment newInstance(String userId) {
        AlbumFragment fragment = new AlbumFragment();
        // createViewModel reads the user id back from these arguments, so the fragment has to be
        // made through this method.
        fragment.setArguments(UserDocsFragment.arguments(userId, false));
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_docs_layout;
    }

    @Override
    protected BaseViewModel createViewModel() {
        DynamicAlbumViewModel viewModel = new DynamicAlbumViewModel(getActivity());
        viewModel.setUserId(getArguments().getString(UserDocsFragment.KEY_USER_ID));
        return viewModel;
    }

    @Override
    protected void onInitView(View view, Bundle savedInstanceState) {
        adapter = new DynamicAlbumAdapter(getActivity());
        // Paging follows the view model's PAGE_SIZE, so a page shorter than that ends loading;
        // each further page is requested after the adapter's last id.
        adapter.setShowFooter(true).setShowEmptyView(true).setEmptyText("还没有照片")
                .setPageSize(DynamicAlbumViewModel.PAGE_SIZE).setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                ((DynamicAlbumViewModel) viewModel).loadPage(adapter.getLastId());
            }
        });
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerView.setAdapter(adapter);
        commonView.setReloadListener(new CommonView.ReloadListener() {
            @Override
            public void onReload() {
                refreshData();
            }
        });
        addDisposable(viewModel.getDataObservable().subscribe(new Consumer<BaseViewModel.DataEvent>() {
            @Override
            public void accept(BaseViewModel.DataEvent event) {
                TimeLineModel timeLine = (TimeLineModel) event.data;
                if (event.type == DynamicAlbumViewModel.TYPE_LOAD) {
                    commonView.showContent();
                    adapter.setData(timeLine.getAlbums());
                } else if (event.type == DynamicAlbumViewModel.TYPE_MORE_ALBUMS) {
                    adapter.addData(timeLine.getAlbums());
                }
            }
        }));
        addDisposable(viewModel.getErrorObservable().subscribe(new Consumer<BaseViewModel.ErrorEvent>() {
            @Override
            public void accept(BaseViewModel.ErrorEvent event) {
                // Every error event, whichever load it came from, shows a full error screen: code
                // -2 the network one, any other code the general one.
                if (event.code == -2) {
                    commonView.showNetError();
                } else {
                    commonView.showError();
                }
            }
        }));
        // Loading starts only after the subscriptions above are in place.
        refreshData();
    }

    @Override
    public void refreshData() {
        // Does nothing while the view model has not been created.
        if (viewModel != null) {
            ((DynamicAlbumViewModel) viewModel).loadData();
        }
    }
}
