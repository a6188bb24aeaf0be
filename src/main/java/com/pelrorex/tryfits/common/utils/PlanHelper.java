package com.pelrorex.tryfits.common.utils;

import com.pelrorex.tryfits.common.data.ResponseDatas.Plan;

/**
 * Joins a plan as a lesson lists it with the plan's own detail.
 */
public class PlanHelper {

    /**
     * The detail where there is one (it carries the plan's segments), else the plan as listed.
     */
    public static Plan mergePlan(Plan plan, Plan detail) {
        return detail != null ? detail : plan;
    }
}
