package com.pelrorex.tryfits.common.db.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * The resources of one plan of a lesson, recorded once they are downloaded. A plan counts as
 * downloaded while the record's ids and md5s match the lesson and plan; a lesson whose resources
 * come as one file counts as downloaded by its lessonUrl.
 */
@Entity
public class PlanSourceData {

    @Id
    private Long id;

    private String lessonId;

    private String planId;

    private String planMd5;

    private String planUrl;

    private String lessonUrl;

    private String lessonMd5;

    private String courseId;

    public PlanSourceData() {
    }

    public PlanSourceData(Long id, String lessonId, String planId, String planMd5, String planUrl, String lessonUrl,
                          String lessonMd5, String courseId) {
        this.id = id;
        this.lessonId = lessonId;
        this.planId = planId;
        this.planMd5 = planMd5;
        this.planUrl = planUrl;
        this.lessonUrl = lessonUrl;
        this.lessonMd5 = lessonMd5;
        this.courseId = courseId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLessonId() {
        return lessonId;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public String getPlanMd5() {
        return planMd5;
    }

    public void setPlanMd5(String planMd5) {
        this.planMd5 = planMd5;
    }

    public String getPlanUrl() {
        return planUrl;
    }

    public void setPlanUrl(String planUrl) {
        this.planUrl = planUrl;
    }

    public String getLessonUrl() {
        return lessonUrl;
    }

    public void setLessonUrl(String lessonUrl) {
        this.lessonUrl = lessonUrl;
    }

    public String getLessonMd5() {
        return lessonMd5;
    }

    public void setLessonMd5(String lessonMd5) {
        this.lessonMd5 = lessonMd5;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }
}
