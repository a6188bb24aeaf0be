package com.pelrorex.tryfits.common.db.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Transient;

/**
 * The user's training totals: duration in milliseconds, count of trainings and calories. The add*
 * fields are not stored: the feedback screen puts this session's increments there.
 */
@Entity
public class ProgressData {

    @Id
    private Long id;

    private Integer duration;

    private Integer count;

    private Integer calorie;

    @Transient
    public int addDuration;

    @Transient
    public int addCount;

    @Transient
    public int addCalorie;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public Integer getCalorie() {
        return calorie;
    }

    public void setCalorie(Integer calorie) {
        this.calorie = calorie;
    }
}
