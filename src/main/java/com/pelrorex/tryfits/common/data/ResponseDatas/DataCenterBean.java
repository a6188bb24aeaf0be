package com.pelrorex.tryfits.common.data.ResponseDatas;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * One page of the user's trainings, newest first, with the totals over all of them (duration in
 * ms, calories in kcal).
 */
public class DataCenterBean {
    @Expose
    private int totalCount;
    @Expose
    private long totalDuration;
    @Expose
    private int totalCalorie;
    @Expose
    private List<Record> list;

    public int getTotalCount() {
        return totalCount;
    }

    public long getTotalDuration() {
        return totalDuration;
    }

    public int getTotalCalorie() {
        return totalCalorie;
    }

    public List<Record> getList() {
        return list;
    }

    /**
     * One posted training: its id (the train id its records are read by), the plan's name, when
     * it was posted, how long it took (ms), its calories and the mood picked after it.
     */
    public static class Record {
        @Expose
        private String id;
        @Expose
        private String name;
        @Expose
        private long createTime;
        @Expose
        private long duration;
        @Expose
        private int calorie;
        @Expose
        private int feedback;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public long getCreateTime() {
            return createTime;
        }

        public long getDuration() {
            return duration;
        }

        public int getCalorie() {
            return calorie;
        }

        public int getFeedback() {
            return feedback;
        }
    }
}
