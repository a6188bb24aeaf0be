package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * Stand-in for Umeng's authorisation callback. The stand-in's UMShareAPI.getPlatformInfo calls
 * onStart, then onComplete with the user's identity on that platform.
 */
public interface UMAuthListener {

    void onStart(SHARE_MEDIA platform);

    void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data);

    void onError(SHARE_MEDIA platform, int action, Throwable t);

    void onCancel(SHARE_MEDIA platform, int action);
}
