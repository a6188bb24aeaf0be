/*
 * Shows the training schedule in a list, lets the user save it or restart the plan, and reflects
 * each step through three view-model streams. initData builds the list and its adapter, then
 * subscribes to the data, error and loading streams of a freshly created ChangeScheduleViewModel.
 * Each stream is delivered on the main thread and registered with addDisposable, and only then is
 * the load requested. The confirm button saves whatever the adapter currently holds, and a
 * successful save closes the screen. The reset action opens CustomTrainActivity after a
 * confirmation, and the reload listener of CommonView repeats the load on the same view model.
 */
package com.lormevio.sports.fitness.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.adapter.ChangeScheduleAdapter;
import com.lormevio.sports.fitness.helper.DialogUtils;
import com.lormevio.sports.fitness.widget.CommonView;
import com.pelrorex.tryfits.common.utils.ToastUtils;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel.DataEvent;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel.ErrorEvent;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel.LoadingEvent;
import com.pelrorex.tryfits.common.viewmodel.ChangeScheduleViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * Screen for editing the training schedule. Type 0 events on every stream belong to the initial
 * load or a reload; type 1 events belong to saving.
 */
public class ChangeScheduleActivity extends AbsMVVMBaseActivity implements View.OnClickListener {
    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;

    @BindView(R.id.ConfirmTv)
    View ConfirmTv;

    @BindView(R.id.commonView)
    CommonView commonView;
    /**
     * Created in initViews and shared by two paths: the data handler fills it, and the confirm
     * action reads the edited list back from it to save.
     */
    private ChangeScheduleAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_schedule_main_layout;
    }

    @Override
    protected BaseViewModel createViewModel() {
        return newViewModel();
    }

    @Override
    protected void initData() {
        // Order matters: the adapter from initViews must exist before observeViewModel starts the
        // load, because data events hand the list to it.
        initViews();
        observeViewModel();
        setupListeners();
    }

    private void initViews() {
        setTitle("修改方案");
        // The end button asks first and, on confirmation, opens CustomTrainActivity; this screen
        // is not finished, and the cancel button is given null as its listener.
        setEndButton("重置方案", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtils.showConfirmDialog(ChangeScheduleActivity.this, "温馨提示", "确认重置?",
                        "取消", null, "确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CustomTrainActivity.start((Context) ChangeScheduleActivity.this);
                            }
                        });
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        adapter = new ChangeScheduleAdapter(this);
        mRecyclerView.setAdapter(adapter);
    }

    private void observeViewModel() {
        // Replaces the view model made by createViewModel with a new one; the subscriptions, the
        // loadData call below and every later reload and save all use this instance through the
        // viewModel field.
        viewModel = newViewModel();
        Disposable dataDisposable = ((ChangeScheduleViewModel) viewModel).getDataObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseViewModel.DataEvent>() {
                    @Override
                    public void accept(DataEvent event) {
                        // type 0: schedule loaded, type 1: changed schedule saved
                        if (event.type == 0) {
                            // Type 0 data is cast to a List. An empty list shows the empty view
                            // and leaves the adapter as it was.
                            List dayList = (List) event.data;
                            if (dayList.size() == 0) {
                                commonView.showEmpty();
                            } else {
                                commonView.showContent();
                                adapter.setData(dayList);
                            }
                        } else if (event.type == 1) {
                            // The screen closes right after the toast, and no result is set for
                            // the caller.
                            ToastUtils.show(ChangeScheduleActivity.this, "修改方案成功");
                            finish();
                        }
                    }
                });
        this.addDisposable(dataDisposable);


        Disposable errorDisposable = ((ChangeScheduleViewModel) viewModel).getErrorObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ErrorEvent>() {
                    @Override
                    public void accept(ErrorEvent event) {
                        if (event.type == 0) {
                            // Code -2 picks the network-error view; any other code on a load shows
                            // the generic error view.
                            if (-2 == event.code) {
                                commonView.showNetError();
                            } else {
                                commonView.showError();
                            }
                            // Concatenating with an empty string yields a String even when message
                            // is null, which then reads "null".
                            ToastUtils.show(ChangeScheduleActivity.this, event.message + "");
                        } else if (event.type == 1) {
                            // A failed save only shows the message and leaves the list and the
                            // screen as they are, so the user can confirm again.
                            ToastUtils.show(ChangeScheduleActivity.this, event.message + "");
                        }
                    }
                });
        this.addDisposable(errorDisposable);


        Disposable loadingDisposable = ((ChangeScheduleViewModel) viewModel).getLoadingObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<LoadingEvent>() {
                    @Override
                    public void accept(LoadingEvent event) {
                        if (event.type == 0) {
                            // A finished load (loading false) is ignored here, because the data or
                            // error handler switches CommonView to content, empty or error
                            // instead.
                            if (event.loading) {
                                commonView.showLoading();
                            }
                        } else if (event.type == 1) {
                            // Saving uses the activity's own showLoading and hideLoading rather
                            // than CommonView, so CommonView keeps showing the list while the save
                            // runs.
                            if (event.loading) {
                                showLoading();
                            } else {
                                hideLoading();
                            }
                        }
                    }
                });
        this.addDisposable(loadingDisposable);
        ((ChangeScheduleViewModel) viewModel).loadData();
    }

    private void setupListeners() {
        ConfirmTv.setOnClickListener(this);
        // A reload calls loadData again, so its events arrive as type 0 and go through the same
        // handlers as the first load.
        commonView.setReloadListener(new CommonView.ReloadListener() {
            @Override
            public void onReload() {
                ((ChangeScheduleViewModel) viewModel).loadData();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ConfirmTv) {
            // Sends the adapter's current, possibly edited, list; the result comes back as a type
            // 1 data or error event.
            DialogUtils.showConfirmDialog(this, "温馨提示", "本次修改明日起生效，确认修改？", "取消",
                    null,
                    "确定",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((ChangeScheduleViewModel) viewModel).saveSchedule(adapter.getData());
                        }
                    });
        }
    }


    /**
     * Both createViewModel and observeViewModel call this, so each call yields a separate
     * instance.
     */
    protected ChangeScheduleViewModel newViewModel() {
        return new ChangeScheduleViewModel(this);
    }

    /**
     * Needs only an Activity to start from; the screen takes no extras.
     */
    public static void start(Activity context) {
        Intent intent = new Intent(context, ChangeScheduleActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected String getPageTitle() {
        return "修改方案页";
    }
}
