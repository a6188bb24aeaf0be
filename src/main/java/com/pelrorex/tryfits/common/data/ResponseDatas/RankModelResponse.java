package com.pelrorex.tryfits.common.data.ResponseDatas;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * A rank of the user and friends (or everyone): run, sport and train, each a list with the user's own place.
 */
public class RankModelResponse implements Serializable {
    @Expose
    private int type;
    @Expose
    private SportBean run;
    @Expose
    private SportBean sport;
    @Expose
    private SportBean train;
    @Expose
    private String prefix;

    public int getType() {
        return type;
    }

    public SportBean getRun() {
        return run;
    }

    public SportBean getSport() {
        return sport;
    }

    public SportBean getTrain() {
        return train;
    }

    public String getPrefix() {
        return prefix;
    }

    /**
     * One rank: the user's own place, the list and the span it covers.
     */
    public static class SportBean implements Serializable {
        @Expose
        private RankListBean myself;
        @Expose
        private List<RankListBean> rankList;

        public RankListBean getMyself() {
            return myself;
        }

        public List<RankListBean> getRankList() {
            return rankList;
        }

        // home part: the span of the rank, as ISO date-times
        @Expose
        private String startTime;
        @Expose
        private String endTime;

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }
    }

    /**
     * A place in a rank; sort 0 means unranked, time is in minutes.
     */
    public static class RankListBean implements Serializable {
        @Expose
        private int sort;
        @Expose
        private int time;
        @Expose
        private int count;
        @Expose
        private double calorie;
        @Expose
        private double distance;

        public int getSort() {
            return sort;
        }

        public int getTime() {
            return time;
        }

        public int getCount() {
            return count;
        }

        public double getCalorie() {
            return calorie;
        }

        public double getDistance() {
            return distance;
        }

        // home part: who holds the place
        @Expose
        private String name;
        @Expose
        private String avatar;

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
