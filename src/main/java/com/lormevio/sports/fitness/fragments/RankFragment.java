/*
 * Loads one rank through RankViewModel and shows it as a list plus the user's own row. The whole
 * response is kept in rankResponse. The sub-rank radio group only re-slices it through
 * RankHelper.getSection, so switching between run, sport and fitness does not load again. The
 * sub-rank is sent only with the first load and with retries. One bindItem fills both the list
 * rows and the self view.
 */
package com.lormevio.sports.fitness.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.widget.CommonView;
import com.pelrorex.tryfits.common.data.Enum.SubRankType;
import com.pelrorex.tryfits.common.data.ResponseDatas.RankModelResponse;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.pelrorex.tryfits.common.viewmodel.RankHelper;
import com.pelrorex.tryfits.common.viewmodel.RankViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.reactivex.functions.Consumer;

/**
 * One rank of the rank screen (RankType week = friends, total = everyone): the user's own place
 * and the list, for running, sport or training as picked.
 */
public class RankFragment extends TabFragment {

    @BindView(R.id.rank_sub_group)
    RadioGroup subGroup;
    @BindView(R.id.rank_self_view)
    View selfView;
    @BindView(R.id.rank_recyclerview)
    RecyclerView recyclerView;
    @BindView(R.id.rank_commonview)
    CommonView commonView;

    /**
     * Set through setRankType before the view is created, because onInitView passes it straight to
     * loadRank. If it is never set it stays 0.
     */
    private int rankType;
    /**
     * Starts at run, which the first load uses before the radio group reports any change.
     */
    private int subRankType = SubRankType.run.getValue();
    /**
     * Null until the first data event; each later event replaces it whole.
     */
    private RankModelResponse rankResponse;
    private final RankAdapter adapter = new RankAdapter();

    public RankFragment setRankType(int rankType) {
        this.rankType = rankType;
        return this;
    }

    public int getSubRankType() {
        return subRankType;
    }

    /**
     * The rank last loaded, or null before it has come.
     */
    public RankModelResponse getRankResponse() {
        return rankResponse;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_rank_layout;
    }

    @Override
    protected BaseViewModel createViewModel() {
        return new RankViewModel(getActivity());
    }

    @Override
    protected void onInitView(View view, Bundle savedInstanceState) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        subGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than the sport and fitness buttons maps to run, including the -1 a
                // RadioGroup reports when its check is cleared.
                subRankType = checkedId == R.id.rank_sub_sport ? SubRankType.sport.getValue()
                        : checkedId == R.id.rank_sub_fitness ? SubRankType.fitness.getValue() : SubRankType.run.getValue();
                showRank();
            }
        });
        commonView.setReloadListener(new CommonView.ReloadListener() {
            @Override
            public void onReload() {
                ((RankViewModel) viewModel).loadRank(rankType, subRankType);
            }
        });
        addDisposable(viewModel.getDataObservable().subscribe(new Consumer<BaseViewModel.DataEvent>() {
            @Override
            public void accept(BaseViewModel.DataEvent event) {
                // Each data event overwrites the stored response and redraws the current sub-rank
                // from it.
                rankResponse = (RankModelResponse) event.data;
                commonView.showContent();
                showRank();
            }
        }));
        addDisposable(viewModel.getErrorObservable().subscribe(new Consumer<BaseViewModel.ErrorEvent>() {
            @Override
            public void accept(BaseViewModel.ErrorEvent event) {
                // Code -2 shows the network-error view and any other code the generic one.
                // Retrying from either reloads with the current rank and sub-rank.
                if (event.code == -2) {
                    commonView.showNetError();
                } else {
                    commonView.showError();
                }
            }
        }));
        addDisposable(viewModel.getLoadingObservable().subscribe(new Consumer<BaseViewModel.LoadingEvent>() {
            @Override
            public void accept(BaseViewModel.LoadingEvent event) {
                // Only the start of a load is acted on. The loading view stays until the data or
                // error handler replaces it.
                if (event.loading) {
                    commonView.showLoading();
                }
            }
        }));
        ((RankViewModel) viewModel).loadRank(rankType, subRankType);
    }

    private void showRank() {
        RankModelResponse.SportBean section = RankHelper.getSection(rankResponse, subRankType);
        // The list is rebuilt from scratch each time, so a missing section or rank list leaves it
        // empty instead of still showing the previous sub-rank.
        adapter.items.clear();
        if (section != null && section.getRankList() != null) {
            adapter.items.addAll(section.getRankList());
        }
        adapter.notifyDataSetChanged();
        // The self row is hidden when there is no section or the section has no myself entry.
        RankModelResponse.RankListBean myself = section == null ? null : section.getMyself();
        selfView.setVisibility(myself == null ? View.GONE : View.VISIBLE);
        if (myself != null) {
            bindItem(selfView, myself);
        }
    }

    /**
     * Sort 0 shows as "-". Run shows the distance with two decimals, so 3.456 becomes "3.46千米".
     * The other sub-ranks show the time through %d, which needs an integer value. Because the unit
     * is chosen from the current subRankType, rows must be rebound after a switch, which
     * showRank's notifyDataSetChanged does.
     */
    private void bindItem(View item, RankModelResponse.RankListBean bean) {
        ((TextView) item.findViewById(R.id.rank_sort)).setText(bean.getSort() == 0 ? "-" : String.valueOf(bean.getSort()));
        ((TextView) item.findViewById(R.id.rank_name)).setText(bean.getName());
        ((TextView) item.findViewById(R.id.rank_value)).setText(subRankType == SubRankType.run.getValue()
                ? String.format(Locale.getDefault(), "%.2f千米", bean.getDistance())
                : String.format(Locale.getDefault(), "%d分钟", bean.getTime()));
        // default_avatar is used both while loading and when the avatar fails to load.
        Glide.with(this).load(bean.getAvatar()).placeholder(R.drawable.default_avatar)
                .error(R.drawable.default_avatar).into((ImageView) item.findViewById(R.id.rank_avatar));
    }

    /**
     * Holds only the item list: showRank fills it and bindItem draws each row, so the list rows
     * and the self view look the same.
     */
    private class RankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final List<RankModelResponse.RankListBean> items = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // An empty anonymous holder is enough because bindItem looks up each view by id on
            // every bind.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_rank_layout, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem(holder.itemView, items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
