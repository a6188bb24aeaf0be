/*
 * Lists the user's training records, one page of PAGE_SIZE at a time. The first load, a refresh
 * and a further page send the same kind of request. They differ only in their event type and in
 * the maxId that marks the page's position.
 */
package com.pelrorex.tryfits.common.viewmodel;

import android.content.Context;

import com.pelrorex.tryfits.common.data.RequestDatas.DataCenterRequest;
import com.pelrorex.tryfits.common.data.ResponseDatas.DataCenterBean;
import com.pelrorex.tryfits.common.net.response.AbsResponse;

import java.util.concurrent.Callable;

/**
 * The user's trainings, PAGE_SIZE a page (/data?count&sinceId&maxId&type): 0 the first load, 1 a
 * refresh, 2 the page after the given id.
 */
public class DataCenterViewModel extends PlayBaseViewModel {

    public static final int PAGE_SIZE = 20;
    public static final int TYPE_LOAD = 0;
    public static final int TYPE_REFRESH = 1;
    public static final int TYPE_MORE = 2;
    /** The kind of data listed: the trainings of plans. */
    private static final int DATA_TYPE_TRAIN = 0;

    public DataCenterViewModel(Context context) {
        super(context);
    }

    public void loadData() {
        load(TYPE_LOAD, null);
    }

    public void refreshData() {
        load(TYPE_REFRESH, null);
    }

    public void loadMore(String lastId) {
        load(TYPE_MORE, lastId);
    }

    private void load(int type, String maxId) {
        // sinceId is always null, and only maxId moves the page. For example, loadMore("abc")
        // sends count 20, sinceId null, maxId "abc" and data type 0, under event type 2. A load
        // and a refresh both send a null maxId.
        final DataCenterRequest request = new DataCenterRequest(PAGE_SIZE, null, maxId, DATA_TYPE_TRAIN);
        execute(type, new Callable<AbsResponse<DataCenterBean>>() {
            @Override
            public AbsResponse<DataCenterBean> call() {
                return api().fetchDataCenter(request);
            }
        });
    }
}
