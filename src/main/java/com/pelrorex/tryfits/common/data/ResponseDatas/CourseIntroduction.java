package com.pelrorex.tryfits.common.data.ResponseDatas;

/**
 * A course in a tag's course list.
 */
public class CourseIntroduction {
}
