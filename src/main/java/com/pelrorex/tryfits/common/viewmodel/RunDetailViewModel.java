/*
 * Fetches one stored run by id through BaseViewModel.request as TYPE_RUN_DETAIL, with no extra
 * value.
 */
package com.pelrorex.tryfits.common.viewmodel;

import android.content.Context;

import com.pelrorex.tryfits.common.data.RequestDatas.RunRecordRequest;
import com.pelrorex.tryfits.common.net.NetServiceImpl;
import com.pelrorex.tryfits.common.net.response.AbsResponse;

import java.util.concurrent.Callable;

/**
 * View model of a stored run (RunRecordActivity): loadRunDetail answers type 0 with the
 * RunDetailModel of GET /run/{id}.
 */
public class RunDetailViewModel extends BaseViewModel {
    public static final int TYPE_RUN_DETAIL = 0;

    private final Context context;

    public RunDetailViewModel(Context context) {
        this.context = context;
    }

    public void loadRunDetail(final String runId) {
        request(TYPE_RUN_DETAIL, context, new Callable<AbsResponse<?>>() {
            @Override
            public AbsResponse<?> call() {
                // runId goes unchanged into a RunRecordRequest; a null id is not rejected here.
                return NetServiceImpl.getInstance(context).fetchRunRecord(new RunRecordRequest(runId));
            }
        }, null);
    }
}
