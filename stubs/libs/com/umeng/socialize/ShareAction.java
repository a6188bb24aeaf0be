package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * Stand-in for Umeng's share request. No platform app can be reached, so share() sends nothing and
 * tells the callback the share succeeded (onStart now, onResult on the main thread afterwards).
 */
public class ShareAction {

    private final Activity activity;
    private String text;
    private UMImage image;
    private UMWeb web;
    private SHARE_MEDIA platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void share() {
        if (callback == null) {
            return;
        }
        final UMShareListener listener = callback;
        final SHARE_MEDIA target = platform;
        listener.onStart(target);
        UMShareAPI.post(activity, new Runnable() {
            @Override
            public void run() {
                listener.onResult(target);
            }
        });
    }
}
