package com.pelrorex.tryfits.common.viewmodel;

import com.pelrorex.tryfits.common.data.Enum.RankType;
import com.pelrorex.tryfits.common.data.Enum.SubRankType;
import com.pelrorex.tryfits.common.data.ResponseDatas.RankModelResponse;

import java.util.Locale;

/**
 * Reads a rank response for the rank screens.
 */
public class RankHelper {

    /**
     * The list of a sub rank (SubRankType run, sport or fitness), or null.
     */
    public static RankModelResponse.SportBean getSection(RankModelResponse response, int subRankType) {
        if (response == null) {
            return null;
        }
        if (subRankType == SubRankType.run.getValue()) {
            return response.getRun();
        } else if (subRankType == SubRankType.sport.getValue()) {
            return response.getSport();
        }
        return response.getTrain();
    }

    /**
     * The span of the rank after its name: "(3.07-3.13)" for a week, "(3.07)" (since) for the total
     * rank; "" when the response doesn't say.
     */
    public static String getRankSuffix(RankModelResponse response, int subRankType) {
        RankModelResponse.SportBean section = getSection(response, subRankType);
        if (section == null || section.getStartTime() == null) {
            return "";
        }
        try {
            String start = shortDate(section.getStartTime());
            if (response.getType() == RankType.total.getValue() || section.getEndTime() == null) {
                return "(" + start + ")";
            }
            return "(" + start + "-" + shortDate(section.getEndTime()) + ")";
        } catch (RuntimeException e) {
            return "";
        }
    }

    /**
     * "2024-03-07T00:00:00" -> "3.07".
     */
    private static String shortDate(String isoTime) {
        String[] parts = isoTime.split("T")[0].split("-");
        return String.format(Locale.getDefault(), "%d.%s", Integer.parseInt(parts[1]), parts[2]);
    }
}
