/*
 * Shows a vertical list of training items in a RecyclerView through RecordsAdapter, fed in one of
 * two ways chosen by the intent. A records id makes RecordsPresenter load the list and drives
 * CommonView through its loading, empty, content and error states. A passed-in list of
 * TimerSegment objects is shown directly without a request. The title follows the same choice,
 * only presenter events of type 0 are handled, and reload repeats the load with the stored id.
 */
package com.lormevio.sports.fitness.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import butterknife.BindView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.adapter.RecordsAdapter;
import com.lormevio.sports.fitness.widget.CommonView;
import com.pelrorex.tryfits.common.data.ResponseDatas.TimerSegment;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.pelrorex.tryfits.common.viewmodel.RecordsPresenter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class TrainRecordsActivity extends AbsMVVMBaseActivity {

    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.commonView)
    CommonView commonView;

    private RecordsAdapter adapter;
    /**
     * Intent keys for the two ways of opening the page; each start method sets only one of them.
     */
    private static final String EXTRA_RECORDS_ID = "Records_ID";
    private static final String EXTRA_SEGMENT_LIST = "SEGMENT_LIST";
    private ArrayList<TimerSegment> segments;
    private String recordsId;

    @Override
    protected BaseViewModel createViewModel() {
        return newViewModel();
    }

    protected RecordsPresenter newViewModel() {
        return new RecordsPresenter(this);
    }

    @Override
    protected void initData() {
        initViews();
        bindPresenterObservers();
        setReloadListener();
    }

    /**
     * An absent extra comes back null, and initViews picks the title from recordsId, so it depends
     * on this having run first.
     */
    @Override
    protected void handleIntent(Intent intent) {
        recordsId = intent.getStringExtra(EXTRA_RECORDS_ID);
        segments = intent.getParcelableArrayListExtra(EXTRA_SEGMENT_LIST);
    }

    private void initViews() {
        // An empty or null id means the page was opened with segments.
        String title = TextUtils.isEmpty(recordsId) ? "动作列表" : "训练记录";
        setTitle(title);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        adapter = new RecordsAdapter(this);
        mRecyclerView.setAdapter(adapter);
    }

    private void bindPresenterObservers() {
        viewModel = newViewModel();
        addDisposable(((RecordsPresenter) viewModel).getDataObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseViewModel.DataEvent>() {
            @Override
            public void accept(BaseViewModel.DataEvent dataEvent) {
                // An empty list shows the empty state and any other list the content; the adapter
                // receives the list either way.
                if (dataEvent.type == 0) {
                    List list = (List) dataEvent.data;
                    if (list.size() == 0) commonView.showEmpty();
                    else commonView.showContent();
                    adapter.setData(list);
                }
            }
        }));
        addDisposable(((RecordsPresenter) viewModel).getErrorObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseViewModel.ErrorEvent>() {
            @Override
            public void accept(BaseViewModel.ErrorEvent errorEvent) {
                if (errorEvent.type == 0) {
                    // Error code -2 selects the network-error view, and every other code the
                    // generic error view.
                    if (errorEvent.code == -2) commonView.showNetError();
                    else commonView.showError();
                }
            }
        }));

        addDisposable(((RecordsPresenter) viewModel).getLoadingObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseViewModel.LoadingEvent>() {
            @Override
            public void accept(BaseViewModel.LoadingEvent loadingEvent) {
                // Only the start of loading is shown; the data and error handlers replace the
                // loading view when it ends.
                if (loadingEvent.type == 0 && loadingEvent.loading) commonView
                        .showLoading();
            }
        }));

        // The load starts only after the three subscriptions are in place. With neither an id nor
        // segments, nothing is requested or shown.
        if (!TextUtils.isEmpty(recordsId)) ((RecordsPresenter) viewModel).loadRecords(recordsId);
        else if (segments != null) {
            commonView.showContent();
            adapter.setData(segments);
        }
    }

    /**
     * Reload always asks for the recordsId the page was opened with.
     */
    private void setReloadListener() {
        commonView.setReloadListener(new CommonView.ReloadListener() {
            @Override
            public void onReload() {
                ((RecordsPresenter) viewModel).loadRecords(recordsId);
            }
        });
    }

    /**
     * Each of the two start methods sets a single extra, so handleIntent finds the other one null.
     */
    public static void startWithRecordsId(Context context, String recordsId) {
        Intent intent = new Intent(context, TrainRecordsActivity.class);
        intent.putExtra(EXTRA_RECORDS_ID, recordsId);
        context.startActivity(intent);
    }

    public static void startWithSegments(Context context, ArrayList<TimerSegment> segments) {
        Intent intent = new Intent(context, TrainRecordsActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_SEGMENT_LIST, segments);
        context.startActivity(intent);
    }

    @Override
    protected String getPageTitle() {
        return "训练记录页";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_train_records_main_layout;
    }
}
