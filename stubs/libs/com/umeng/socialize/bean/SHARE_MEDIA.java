package com.umeng.socialize.bean;

/**
 * Stand-in for Umeng's list of share and sign-in platforms: the ones this app names.
 */
public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    QQ,
    SINA
}
