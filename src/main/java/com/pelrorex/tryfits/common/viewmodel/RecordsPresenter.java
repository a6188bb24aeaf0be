/*
 * Loads the timer segments of one training record by handing a single fetchTrainRecords Callable
 * to PlayBaseViewModel.execute as TYPE_RECORDS.
 */
package com.pelrorex.tryfits.common.viewmodel;

import android.content.Context;

import com.pelrorex.tryfits.common.data.RequestDatas.TrainRecordsRequest;
import com.pelrorex.tryfits.common.data.ResponseDatas.TimerSegment;
import com.pelrorex.tryfits.common.net.response.AbsResponse;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * The segments of one posted training, with the answers given (/data/%s), as request type 0.
 */
public class RecordsPresenter extends PlayBaseViewModel {

    public static final int TYPE_RECORDS = 0;

    public RecordsPresenter(Context context) {
        super(context);
    }

    public void loadRecords(final String recordsId) {
        execute(TYPE_RECORDS, new Callable<AbsResponse<List<TimerSegment>>>() {
            @Override
            public AbsResponse<List<TimerSegment>> call() {
                // recordsId is passed unchanged in a TrainRecordsRequest; the Callable runs only
                // when execute invokes it.
                return api().fetchTrainRecords(new TrainRecordsRequest(recordsId));
            }
        });
    }
}
