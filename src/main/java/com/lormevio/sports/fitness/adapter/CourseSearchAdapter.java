/*
 * Fills each search row with a lesson's cover, name and description, and opens a tapped lesson
 * through AppUtils.handleLink with a link carrying its id. Both methods cast the item to
 * CourseIntroduction, so the base class must pass only such items.
 */
package com.lormevio.sports.fitness.adapter;

import android.content.Context;

import com.lormevio.sports.fitness.helper.AppUtils;
import com.pelrorex.tryfits.common.data.ResponseDatas.CourseIntroduction;
import com.pelrorex.tryfits.common.data.ResponseDatas.LessonSearchResponse;

/**
 * Lessons found by a search; one opens by its try://lesson link.
 */
public class CourseSearchAdapter extends SearchItemAdapter<LessonSearchResponse> {

    public CourseSearchAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindItem(Object item, ItemHolder holder) {
        CourseIntroduction lesson = (CourseIntroduction) item;
        holder.show(lesson.getCover(), lesson.getName(), lesson.getDescription());
    }

    @Override
    protected void openItem(Object item) {
        AppUtils.handleLink(context, "try://lesson?id=" + ((CourseIntroduction) item).getId());
    }
}
