package com.lormevio.sports.fitness.listener;

import com.pelrorex.tryfits.common.data.ResponseDatas.MemberInfo;

/**
 * The team's day is settled: whether both members passed, the two members, and the hint shown
 * when they did not.
 */
public interface MemberChangeCallback {
    void onMemberChanged(boolean bothPass, MemberInfo myTeam, MemberInfo passTeam, String failHint);
}
