/*
 * Shows a full-width dialog anchored at the bottom. Each platform button dismisses it and passes
 * the stored ShareConfig to a new ShareHelper for that platform. The first constructor takes a
 * ready ShareConfig and an optional title. The second builds the config from a moment with
 * momentConfig and also reveals the Try button, which opens ActionShareTryActivity with the
 * moment's id, author, text and image. Of MomentInfo and MomentModel, it reads info when info is
 * non-null and moment otherwise.
 */
package com.lormevio.sports.fitness.widget;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.activity.ActionShareTryActivity;
import com.lormevio.sports.fitness.data.share.ShareConfig;
import com.lormevio.sports.fitness.helper.ShareHelper;
import com.pelrorex.tryfits.common.data.ResponseDatas.MomentInfo;
import com.pelrorex.tryfits.common.data.ResponseDatas.MomentModel;
import com.umeng.socialize.media.UMImage;

/**
 * The share panel: WeChat, Moments, QQ and Weibo, each handing the content to ShareHelper; for a
 * moment also Try, its repost.
 */
public class ShareDialog extends Dialog implements View.OnClickListener {

    private final Activity activity;
    private final ShareConfig shareConfig;

    public ShareDialog(Activity activity, ShareConfig shareConfig, String title) {
        super(activity);
        this.activity = activity;
        this.shareConfig = shareConfig;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_share_layout);
        // An empty or null title leaves the heading the layout already shows.
        if (!TextUtils.isEmpty(title)) {
            ((TextView) findViewById(R.id.share_title)).setText(title);
        }
        findViewById(R.id.share_wechat).setOnClickListener(this);
        findViewById(R.id.share_wechat_circle).setOnClickListener(this);
        findViewById(R.id.share_qq).setOnClickListener(this);
        findViewById(R.id.share_weibo).setOnClickListener(this);
        findViewById(R.id.share_cancel).setOnClickListener(this);
        // Done after setContentView, so gravity and width apply to the window holding the content,
        // making the panel a full-width sheet at the bottom.
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Shares a moment, given as the feed's MomentInfo or the detail page's MomentModel (the other
     * is null): its text, with its picture when it has one.
     */
    public ShareDialog(final Activity activity, final String momentId, MomentInfo info, MomentModel moment) {
        // Passing null as the title keeps the layout's own heading.
        this(activity, momentConfig(activity, info, moment), null);
        // 分享到Try: the repost screen, with the moment's author, title (its text when it has none)
        // and picture.
        final String userName = info != null ? info.getUserName() : moment.getName();
        String title = info != null ? info.getTitle() : moment.getTitle();
        final String text = !TextUtils.isEmpty(title) ? title : info != null ? info.getContent() : moment.getContent();
        final String imgUrl = info != null ? info.getImgUrl() : moment.getImg();
        View shareTry = findViewById(R.id.share_try);
        shareTry.setVisibility(View.VISIBLE);
        shareTry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                ActionShareTryActivity.start(activity, momentId, userName, text, imgUrl);
            }
        });
    }

    private static ShareConfig momentConfig(Activity activity, MomentInfo info, MomentModel moment) {
        ShareConfig config = new ShareConfig();
        String image;
        if (info != null) {
            // From the feed, the share title is the author's name; from the detail page it is the
            // moment's title.
            config.setTitle(info.getUserName());
            config.setContent(info.getContent());
            image = info.getImgUrl();
        } else {
            config.setTitle(moment.getTitle());
            config.setContent(moment.getContent());
            image = moment.getImg();
        }
        // Without an image, the config keeps the share type ShareConfig starts with. With one, it
        // switches to TYPE_IMAGE and wraps the URL in a UMImage.
        if (!TextUtils.isEmpty(image)) {
            config.setShareType(ShareConfig.TYPE_IMAGE);
            config.setImage(new UMImage(activity, image));
        }
        return config;
    }

    @Override
    public void onClick(View v) {
        // Dismissed first for every button, cancel included, so the panel closes before any share
        // screen opens.
        dismiss();
        int id = v.getId();
        if (id == R.id.share_cancel) {
            return;
        }
        // A fresh helper is made per click from the config fixed at construction.
        ShareHelper shareHelper = new ShareHelper(activity, shareConfig);
        if (id == R.id.share_wechat) {
            shareHelper.shareToWeChat();
        } else if (id == R.id.share_wechat_circle) {
            shareHelper.shareToWeChatCircle();
        } else if (id == R.id.share_qq) {
            shareHelper.shareToQq();
        } else {
            // Any other id reaches this branch. With the listeners set in the first constructor,
            // that can only be share_weibo; share_try has its own listener.
            shareHelper.shareToWeibo();
        }
    }
}
