/*
 * Holds the parameters of one share request for the Umeng social library: content type, title,
 * text, link, image, target platform, result listener and whether a platform panel is shown. Every
 * field is public and most also have a getter and setter, so both routes change the same state.
 * Nothing here checks that the filled fields match shareType.
 */
package com.lormevio.sports.fitness.data.share;

import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareConfig {

    /**
     * Values for shareType. A new config starts at 0, TYPE_TEXT, because int fields default to
     * zero.
     */
    public final static int TYPE_TEXT = 0;
    public final static int TYPE_IMAGE = 1;
    public final static int TYPE_LINK = 2;

    /**
     * 分享的类型 0:文本  1:图片 2:链接
     */
    public int shareType;

    /**
     * 分享标题
     */
    public String title;
    /**
     * 分享内容
     */
    public String content;
    /**
     * 分享链接地址
     */
    public String targetUrl;

    /**
     * 分享图片对象
     */
    public UMImage image;
    /**
     * 指定平台分享
     */
    public SHARE_MEDIA platform;

    /**
     * Listener of the library's share callback type; it stays null until set.
     */
    public UMShareListener listener;
    /**
     * 分享的层级 true 表示显示分享面板, false 表示不显示面板直接分享到具体某一层
     */
    public boolean showPanel=true;

    public int getShareType() {
        return shareType;
    }

    /**
     * Stores any int, including values outside the three TYPE constants.
     */
    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public UMImage getImage() {
        return image;
    }

    public void setImage(UMImage image) {
        this.image = image;
    }

    public SHARE_MEDIA getPlatform() {
        return platform;
    }

    public void setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
    }

    public UMShareListener getListener() {
        return listener;
    }

    public void setListener(UMShareListener listener) {
        this.listener = listener;
    }
}
