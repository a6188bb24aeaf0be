/*
 * String constants that name user actions, one per event: the ways to register, guest login,
 * collecting a course, changing the schedule, clearing the cache, push settings, and sharing the
 * app to each platform.
 */
package com.lormevio.sports.fitness.data.share;

public class EventIds {
    //注册登录
    public static final String userRegisterId = "UserRegisterID";
    public static final String qqRegisterId = "QQRegisterID";
    public static final String wechatRegisterId = "WechatRegisterID";
    public static final String sinaRegisterId = "SinaRegisterID";
    public static final String touristLoginId = "TouristLoginID";
    public static final String collectCourseId = "CollectCourseID";
    public static final String changeScheduleId = "ChangeScheduleID";
    /**
     * Each value is its field name with a capital first letter and an ID suffix, and no two values
     * are equal.
     */
    public static final String clearCacheId = "ClearCacheID";
    public static final String pushSettingId = "PushSettingID";
    //分享
    public static final String qqShareAppId="QQShareAppID";
    public static final String wechatShareAppId="WechatShareAppID";
    public static final String circleShareAppId="CircleShareAppID";
    public static final String sinaShareAppId="SinaShareAppID";
}
