package com.pelrorex.tryfits.common.utils;

/**
 * The follow status the server gives with a user (bits): NOT_FOLLOWING 1, FOLLOWING 2 (the viewer
 * follows the user), FOLLOWER 4 (the user follows the viewer); mutual is 2 | 4.
 */
public class CheckUtils {

    public static final int NOT_FOLLOWING = 1;
    public static final int FOLLOWING = 2;
    public static final int FOLLOWER = 4;

    public static boolean isFollowing(Integer followStatus) {
        return followStatus != null && (followStatus & FOLLOWING) != 0;
    }

    public static boolean isFollowedBy(Integer followStatus) {
        return followStatus != null && (followStatus & FOLLOWER) != 0;
    }

    public static boolean isMutualFollow(Integer followStatus) {
        return isFollowing(followStatus) && isFollowedBy(followStatus);
    }

    public static boolean isNotFollowing(Integer followStatus) {
        return !isFollowing(followStatus);
    }

    /**
     * The follow button's text.
     */
    public static String followStatusText(Integer followStatus) {
        if (isMutualFollow(followStatus)) {
            return "互相关注";
        }
        return isFollowing(followStatus) ? "已关注" : "关注";
    }

    /**
     * The status after the viewer follows (or unfollows) the user.
     */
    public static int follow(Integer followStatus, boolean follow) {
        int follower = isFollowedBy(followStatus) ? FOLLOWER : 0;
        if (follow) {
            return follower | FOLLOWING;
        }
        return follower == 0 ? NOT_FOLLOWING : follower;
    }
}
