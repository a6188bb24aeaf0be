/*
 * Sends the keyword to the tag search and hands the matching tags to the screen as plain strings,
 * posted as DataEvent 0; the conversion happens in the consumer given to the inherited request.
 */
package com.pelrorex.tryfits.common.viewmodel;

import android.content.Context;

import com.pelrorex.tryfits.common.data.RequestDatas.SearchLableRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.SearchTagData;
import com.pelrorex.tryfits.common.net.response.AbsResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.functions.Consumer;

/**
 * Searches the article tags that start like a keyword: DataEvent(0, List<String>).
 */
public class LableViewModel extends RequestViewModel {

    public LableViewModel(Context context) {
        super(context);
    }

    public void searchLables(final String keyword) {
        request(0, new Callable<AbsResponse<List<SearchTagData>>>() {
            @Override
            public AbsResponse<List<SearchTagData>> call() {
                return api().searchLabels(new SearchLableRequest(keyword));
            }
        }, new Consumer<List<SearchTagData>>() {
            @Override
            public void accept(List<SearchTagData> tags) {
                // A null tag list still posts an empty list, so the event always carries a List;
                // tags keep the server's order and duplicates, e.g. tags "run" and "rope" give
                // ["run", "rope"].
                List<String> lables = new ArrayList<>();
                if (tags != null) {
                    for (SearchTagData tag : tags) {
                        lables.add(tag.getTag());
                    }
                }
                postEvent(new DataEvent(0, lables));
            }
        });
    }
}
