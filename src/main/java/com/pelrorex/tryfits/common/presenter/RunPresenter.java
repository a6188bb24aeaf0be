/*
 * loadData reads the stored run splits on an io thread and pushes them, tagged with REQUEST_CODE,
 * onto the split-list stream. The three streams are handed out read-only through hide().
 */
package com.pelrorex.tryfits.common.presenter;

import android.content.Context;

import com.pelrorex.tryfits.common.db.AppDatabase;
import com.pelrorex.tryfits.common.db.entity.RunSplitModel;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Presenter of the running screen: loadData reads the splits kept in AppDatabase for the split
 * list. The status and record streams carry nothing the screen acts on.
 */
public class RunPresenter extends BasePresenter {
    public static final int REQUEST_CODE = 1;

    private final Context context;
    /**
     * A PublishProcessor gives subscribers only values sent after they subscribe, so a screen must
     * subscribe before calling loadData or it misses the result.
     */
    private final PublishProcessor<SplitListResult> splitList = PublishProcessor.create();
    private final PublishProcessor<StatusResult> status = PublishProcessor.create();
    private final PublishProcessor<RecordResult> record = PublishProcessor.create();

    public RunPresenter(Context context) {
        this.context = context;
    }

    public Flowable<SplitListResult> getSplitListObservable() {
        // hide() gives callers a plain Flowable, so they can listen but cannot push values.
        return splitList.hide();
    }

    public Flowable<StatusResult> getStatusObservable() {
        return status.hide();
    }

    public Flowable<RecordResult> getRecordObservable() {
        return record.hide();
    }

    public void loadData() {
        addDisposable(Flowable.fromCallable(new Callable<List<RunSplitModel>>() {
            @Override
            public List<RunSplitModel> call() {
                return AppDatabase.getInstance(context).queryRunSplits();
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Consumer<List<RunSplitModel>>() {
            @Override
            public void accept(List<RunSplitModel> splits) {
                splitList.onNext(new SplitListResult(REQUEST_CODE, splits));
            }
        }));
    }
}
