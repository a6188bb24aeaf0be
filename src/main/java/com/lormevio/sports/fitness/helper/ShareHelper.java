/*
 * Shares one ShareConfig to WeChat, WeChat Moments, QQ or Weibo through Umeng's ShareAction. Each
 * public share method sets the platform on the shared config and starts the share. The outcome
 * arrives in callback, which shows a toast, forwards to the optional listener, and on success also
 * reports an event through NotificationHelper.
 */
package com.lormevio.sports.fitness.helper;

import android.app.Activity;
import android.content.Context;

import com.lormevio.sports.fitness.data.share.ShareConfig;
import com.pelrorex.tryfits.common.utils.NotificationHelper;
import com.pelrorex.tryfits.common.utils.ToastUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.lang.ref.WeakReference;

/**
 * 分享helper
 */

public class ShareHelper {
    private Activity activity;
    private ShareConfig content;
    public UMShareListener listener;

    public ShareHelper(Activity context, ShareConfig content) {
        this.activity = context;
        this.content = content;
        // This changes the caller's config object: showPanel is cleared on it.
        this.content.showPanel = false;
    }

    public void shareToWeChat() {
        content.setPlatform(SHARE_MEDIA.WEIXIN);
        shareContent();
    }

    public void shareToWeChatCircle() {
        content.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
        shareContent();
    }

    public void shareToQq() {
        content.setPlatform(SHARE_MEDIA.QQ);
        shareContent();
    }

    public void shareToWeibo() {
        content.setPlatform(SHARE_MEDIA.SINA);
        shareContent();
    }

    private void shareContent() {
        dispatchShare();
    }

    private void dispatchShare() {
        // 只使用微博可以插入文字
        if (content.platform != SHARE_MEDIA.SINA) {
            content.content = null;
        }

        // ShareAction reports to the inner callback, not to listener. listener can be set at any
        // time before a result arrives.
        new ShareAction(activity).withText(content.content).withMedia(content.image).setPlatform(content.platform).setCallback(callback)
                .share();
    }

    public void setListener(UMShareListener listener) {
        this.listener = listener;
    }

    /**
     * onStart is not forwarded. Success, error and cancel each show a toast, then reach listener
     * if one is set.
     */
    private UMShareListener callback = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            ToastUtils.show(activity, "分享成功");
            if (listener != null) {
                listener.onResult(platform);
            }

            NotificationHelper.reportEventFeedback(new WeakReference<Context>(activity), "ee66527a-ad1b-4a0f-881d-5d5df4a3b370");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtils.show(activity, "分享失败");
            if (listener != null) {
                listener.onError(platform, t);
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ToastUtils.show(activity, "取消分享");
            if (listener != null) {
                listener.onCancel(platform);
            }
        }
    };
}
