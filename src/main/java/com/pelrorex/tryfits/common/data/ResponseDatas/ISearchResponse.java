package com.pelrorex.tryfits.common.data.ResponseDatas;

import java.util.List;

/**
 * A page of search results. Pages count from 0.
 */
public interface ISearchResponse {

    List<?> getItems();

    int getCurrentPage();

    int getTotalPage();

    /**
     * The page after the response's current one, or -1 when it was the last (or there is no
     * response yet).
     */
    static int getNextPage(ISearchResponse response) {
        if (response == null || response.getCurrentPage() + 1 >= response.getTotalPage()) {
            return -1;
        }
        return response.getCurrentPage() + 1;
    }
}
