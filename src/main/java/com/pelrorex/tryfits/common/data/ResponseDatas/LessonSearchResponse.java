/*
 * Holds one page of lessons found; ISearchResponse.getNextPage reads currentPage and totalPage,
 * e.g. page 0 of 3 gives 1 and page 2 of 3 gives -1.
 */
package com.pelrorex.tryfits.common.data.ResponseDatas;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * A page of lessons found.
 */
public class LessonSearchResponse implements ISearchResponse {
    @Expose
    private List<CourseIntroduction> items;
    @Expose
    private int currentPage;
    @Expose
    private int totalPage;

    public List<CourseIntroduction> getItems() {
        return items;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getTotalPage() {
        return totalPage;
    }
}
