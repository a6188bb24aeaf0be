/*
 * Pages through one kind of a user's docs with DynamicAlbumViewModel; the subclass's getDocType
 * picks the kind. refreshData loads the first page with a null cursor. The adapter's load-more
 * asks for the next page after the id of the last row it holds. Data and error events split on the
 * view model's type: first-page results and failures drive the full-page CommonView, while later
 * pages append to the adapter or mark its footer. Subclasses only supply the type and how a tapped
 * row opens.
 */
package com.lormevio.sports.fitness.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.adapter.base.BaseUserListAdapter;
import com.lormevio.sports.fitness.adapter.base.ErrorState;
import com.lormevio.sports.fitness.adapter.base.LoadMoreListener;
import com.lormevio.sports.fitness.widget.CommonView;
import com.pelrorex.tryfits.common.data.ResponseDatas.MomentInfo;
import com.pelrorex.tryfits.common.data.ResponseDatas.TimeLineModel;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.pelrorex.tryfits.common.viewmodel.DynamicAlbumViewModel;

import io.reactivex.functions.Consumer;

/**
 * A profile tab listing a user's moments, articles or answers in pages; a row opens its detail.
 */
public abstract class UserDocsFragment extends TabFragment {

    /**
     * Read back by createViewModel, so a subclass's arguments must come from arguments().
     */
    static final String KEY_USER_ID = "userId";
    static final String KEY_IS_SELF = "isSelf";

    @BindView(R.id.user_docs_recyclerview)
    RecyclerView recyclerView;
    @BindView(R.id.user_docs_commonview)
    CommonView commonView;

    private DocsAdapter adapter;

    static Bundle arguments(String userId, boolean isSelf) {
        Bundle arguments = new Bundle();
        arguments.putString(KEY_USER_ID, userId);
        arguments.putBoolean(KEY_IS_SELF, isSelf);
        return arguments;
    }

    /**
     * 0 moments, 1 articles, 2 answers.
     */
    protected abstract int getDocType();

    protected abstract void openDoc(MomentInfo doc);

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_docs_layout;
    }

    @Override
    protected BaseViewModel createViewModel() {
        DynamicAlbumViewModel viewModel = new DynamicAlbumViewModel(getActivity());
        // getArguments() must already be set, as each subclass's newInstance does. The user id
        // then stays fixed for the life of this view model.
        viewModel.setUserId(getArguments().getString(KEY_USER_ID));
        return viewModel;
    }

    @Override
    protected void onInitView(View view, Bundle savedInstanceState) {
        adapter = new DocsAdapter();
        // The adapter's page size is the view model's PAGE_SIZE. Each next page is keyed by the
        // last row's id and the same getDocType, so the cursor always follows what the adapter
        // holds.
        adapter.setShowFooter(true).setShowEmptyView(true).setEmptyText("还没有内容")
                .setPageSize(DynamicAlbumViewModel.PAGE_SIZE).setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                ((DynamicAlbumViewModel) viewModel).loadMoments(getDocType(), adapter.getLastId());
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        commonView.setReloadListener(new CommonView.ReloadListener() {
            @Override
            public void onReload() {
                // A retry from the error page starts again from the first page.
                refreshData();
            }
        });
        addDisposable(viewModel.getDataObservable().subscribe(new Consumer<BaseViewModel.DataEvent>() {
            @Override
            public void accept(BaseViewModel.DataEvent event) {
                TimeLineModel timeLine = (TimeLineModel) event.data;
                // TYPE_MOMENTS replaces the list and shows the content; TYPE_MORE_MOMENTS appends
                // to it. Any other type leaves the list unchanged.
                if (event.type == DynamicAlbumViewModel.TYPE_MOMENTS) {
                    commonView.showContent();
                    adapter.setData(timeLine.getMoments());
                } else if (event.type == DynamicAlbumViewModel.TYPE_MORE_MOMENTS) {
                    adapter.addData(timeLine.getMoments());
                }
            }
        }));
        addDisposable(viewModel.getErrorObservable().subscribe(new Consumer<BaseViewModel.ErrorEvent>() {
            @Override
            public void accept(BaseViewModel.ErrorEvent event) {
                // Only a failed first page covers the whole page. A failed later page keeps the
                // rows and sets the adapter's error state: NetError for code -2, ServiceError
                // otherwise.
                if (event.type == DynamicAlbumViewModel.TYPE_MOMENTS) {
                    if (event.code == -2) {
                        commonView.showNetError();
                    } else {
                        commonView.showError();
                    }
                } else {
                    adapter.showError(event.code == -2 ? ErrorState.NetError : ErrorState.ServiceError);
                }
            }
        }));
        refreshData();
    }

    @Override
    public void refreshData() {
        // viewModel is null before the view exists, so an early refresh is dropped. The null
        // cursor is the one used for a first load.
        if (viewModel != null) {
            ((DynamicAlbumViewModel) viewModel).loadMoments(getDocType(), null);
        }
    }

    private class DocsAdapter extends BaseUserListAdapter<MomentInfo> {

        DocsAdapter() {
            super(UserDocsFragment.this.getActivity(), true);
        }

        /**
         * Null when the list is empty, the same cursor that refreshData sends.
         */
        String getLastId() {
            return list.isEmpty() ? null : list.get(list.size() - 1).getId();
        }

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(inflate(R.layout.item_search_result_layout, parent, false)) {
            };
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            final MomentInfo doc = list.get(position);
            ImageView image = (ImageView) holder.itemView.findViewById(R.id.search_item_image);
            // Rows with no image URL hide the image view. The title falls back to the content when
            // a doc has no title, and the second line shows the like and comment counts.
            image.setVisibility(doc.getImgUrl() == null ? View.GONE : View.VISIBLE);
            Glide.with(context).load(doc.getImgUrl()).centerCrop().placeholder(R.drawable.default_thumb_icon).into(image);
            ((TextView) holder.itemView.findViewById(R.id.search_item_title)).setText(doc.getTitle() != null ? doc.getTitle() : doc.getContent());
            ((TextView) holder.itemView.findViewById(R.id.search_item_content)).setText(
                    doc.getLikeCount() + "赞 · " + doc.getCommentCount() + "评论");
            // The listener is set again on every bind, so a recycled row opens the doc now bound
            // to it.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDoc(doc);
                }
            });
        }
    }
}
