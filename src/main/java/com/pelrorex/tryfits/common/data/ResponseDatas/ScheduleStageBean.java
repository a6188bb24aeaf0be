package com.pelrorex.tryfits.common.data.ResponseDatas;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * A stage of a schedule; stageStatus bit 8 marks a stage that is left out.
 */
public class ScheduleStageBean {
    @Expose
    private int stageStatus;
    @Expose
    private List<PlanInfoBean> plans;

    public int getStageStatus() {
        return stageStatus;
    }

    public List<PlanInfoBean> getPlans() {
        return plans;
    }
}
