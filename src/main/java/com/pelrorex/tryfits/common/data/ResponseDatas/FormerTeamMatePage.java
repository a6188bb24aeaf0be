package com.pelrorex.tryfits.common.data.ResponseDatas;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * A page of a user's former teammates.
 */
public class FormerTeamMatePage {
    @Expose
    private int page;
    @Expose
    private List<MemberInfo> memberInfos;
    @Expose
    private int currentPage;

    public int getPage() {
        return page;
    }

    public List<MemberInfo> getMemberInfos() {
        return memberInfos;
    }

    public int getCurrentPage() {
        return currentPage;
    }
}
