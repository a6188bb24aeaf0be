package com.pelrorex.tryfits.common.data.ResponseDatas;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * The user's achievements in groups; a group's description says what its medals are given for.
 */
public class AchievementResponse {
    @Expose
    private List<Group> groups;

    public List<Group> getGroups() {
        return groups;
    }

    public static class Group {
        @Expose
        private String name;
        @Expose
        private String description;
        @Expose
        private List<AchievementInfo> list;

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public List<AchievementInfo> getList() {
            return list;
        }
    }
}
