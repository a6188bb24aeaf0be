package com.umeng.socialize;

/**
 * Stand-in for Umeng's share settings. The stand-in shows no authorisation screen, so whether one
 * is needed before user info changes nothing.
 */
public class UMShareConfig {

    public void isNeedAuthOnGetUserInfo(boolean needAuth) {
    }
}
