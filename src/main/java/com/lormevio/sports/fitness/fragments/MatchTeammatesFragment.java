/*
 * Lists users from MatchTeammatesViewModel in a TeammateAdapter. The first page is loaded with a
 * null cursor, and each further page from the last user's id. Events carry a type: type 0 belongs
 * to the first page and drives the full-screen CommonView. Any other type is a later page, which
 * appends to the adapter or marks its footer with an error. The CommonView's reload starts again
 * from the first page.
 */
package com.lormevio.sports.fitness.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.adapter.TeammateAdapter;
import com.lormevio.sports.fitness.adapter.base.ErrorState;
import com.lormevio.sports.fitness.adapter.base.LoadMoreListener;
import com.lormevio.sports.fitness.widget.CommonView;
import com.pelrorex.tryfits.common.data.ResponseDatas.SimpleUserInfo;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.pelrorex.tryfits.common.viewmodel.MatchTeammatesViewModel;

import java.util.List;

import io.reactivex.functions.Consumer;

/**
 * The users free to team up with, each with an invite button; further pages load at the end.
 */
public class MatchTeammatesFragment extends TabFragment {

    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    @BindView(R.id.commonview)
    CommonView commonView;

    private TeammateAdapter adapter;

    public static MatchTeammatesFragment newInstance() {
        return new MatchTeammatesFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_match_teammates_layout;
    }

    @Override
    protected BaseViewModel createViewModel() {
        return new MatchTeammatesViewModel(getActivity());
    }

    @Override
    protected void onInitView(View view, Bundle savedInstanceState) {
        final MatchTeammatesViewModel model = (MatchTeammatesViewModel) viewModel;
        recyclerview.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new TeammateAdapter(getContext(), true, true);
        // This is the text the adapter shows when it holds no users.
        adapter.setEmptyText(getString(R.string.match_teammates_empty));
        adapter.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The last user's id is the cursor. With no users there is nothing to continue
                // from, so no request is made.
                SimpleUserInfo last = adapter.getLastItem();
                if (last != null) {
                    model.loadUsers(last.getUserId());
                }
            }
        });
        recyclerview.setAdapter(adapter);
        commonView.setReloadListener(new CommonView.ReloadListener() {
            @Override
            public void onReload() {
                model.loadUsers(null);
            }
        });

        addDisposable(model.getLoadingObservable().subscribe(new Consumer<BaseViewModel.LoadingEvent>() {
            @Override
            public void accept(BaseViewModel.LoadingEvent event) {
                // Only type 0 loads show the full-screen loading state. Later pages show no
                // loading here, and the loading view gives way only when data or an error replaces
                // it.
                if (event.type == 0 && event.loading) {
                    commonView.showLoading();
                }
            }
        }));
        addDisposable(model.getErrorObservable().subscribe(new Consumer<BaseViewModel.ErrorEvent>() {
            @Override
            public void accept(BaseViewModel.ErrorEvent event) {
                // In both branches code -2 picks the network-error look. A failed first page
                // replaces the screen, while a failed later page only marks the adapter, so the
                // users already loaded stay.
                if (event.type == 0) {
                    if (event.code == -2) {
                        commonView.showNetError();
                    } else {
                        commonView.showError();
                    }
                } else {
                    adapter.setErrorState(event.code == -2 ? ErrorState.NetError : ErrorState.ServiceError);
                }
            }
        }));
        addDisposable(model.getDataObservable().subscribe(new Consumer<BaseViewModel.DataEvent>() {
            @Override
            @SuppressWarnings("unchecked")
            public void accept(BaseViewModel.DataEvent event) {
                // Type 0 replaces the whole list, so a reload after an error starts fresh; any
                // other type appends.
                if (event.type == 0) {
                    commonView.showContent();
                    adapter.setItems((List<SimpleUserInfo>) event.data);
                } else {
                    adapter.appendItems((List<SimpleUserInfo>) event.data);
                }
            }
        }));
        // Null asks for the first page, the same call the reload button makes.
        model.loadUsers(null);
    }
}
