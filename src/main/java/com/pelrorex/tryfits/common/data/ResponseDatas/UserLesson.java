package com.pelrorex.tryfits.common.data.ResponseDatas;

import com.google.gson.annotations.Expose;

/**
 * The lessons a user follows; custom is the lesson made for the user.
 */
public class UserLesson {
    @Expose
    private CustomLesson custom;

    public CustomLesson getCustom() {
        return custom;
    }

    /**
     * The lesson made for a user.
     */
    public static class CustomLesson {
        @Expose
        private String lessonId;

        public String getLessonId() {
            return lessonId;
        }

        // home part: what the train tab shows of the lesson
        @Expose
        private String name;

        public String getName() {
            return name;
        }
    }

    // home part: today's plan of the lesson (none on a rest day) and the team's settled day
    @Expose
    private Plan plan;
    @Expose
    private TeamResult teamResult;

    public Plan getPlan() {
        return plan;
    }

    public TeamResult getTeamResult() {
        return teamResult;
    }

    /**
     * A team's day that has been settled and not yet shown: whether both members trained, the
     * two members and the hint shown when they did not.
     */
    public static class TeamResult {
        @Expose
        private boolean bothPass;
        @Expose
        private MemberInfo myself;
        @Expose
        private MemberInfo partner;
        @Expose
        private String hint;

        public boolean isBothPass() {
            return bothPass;
        }

        public MemberInfo getMyself() {
            return myself;
        }

        public MemberInfo getPartner() {
            return partner;
        }

        public String getHint() {
            return hint;
        }
    }
}
