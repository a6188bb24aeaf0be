/*
 * Builds the whole badge layout in the constructor: avatar, name, a training or running badge
 * image chosen by isTrain, and a message. The day count comes from the badge matching isTrain, and
 * the message is rendered from getMessage, first for another user and again whenever setSelf
 * changes who is viewing. Subclasses change only the text, by overriding getMessage.
 */
package com.lormevio.sports.fitness.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lormevio.sports.fitness.R;
import com.pelrorex.tryfits.common.data.ResponseDatas.keepRunBadge;
import com.pelrorex.tryfits.common.data.ResponseDatas.keepTrainBadge;

/**
 * A sport badge (training or running days) not unlocked yet: whose it is and how it is won.
 */
public class BadgeUnlockDialog extends Dialog {

    protected final boolean isTrain;
    protected final int days;
    private final TextView messageView;
    private boolean self;

    public BadgeUnlockDialog(Activity activity, String name, String avatarUrl, boolean isTrain,
                             keepTrainBadge trainBadge, keepRunBadge runBadge) {
        super(activity);
        setContentView(R.layout.dialog_badge_layout);
        this.isTrain = isTrain;
        // Only the badge matching isTrain is read; a null badge gives 0 days.
        this.days = isTrain ? (trainBadge == null ? 0 : trainBadge.getDays()) : (runBadge == null ? 0 : runBadge.getDays());
        Glide.with(activity).load(avatarUrl).placeholder(R.drawable.default_avatar).into((ImageView) findViewById(R.id.badge_avatar));
        ((TextView) findViewById(R.id.badge_name)).setText(name);
        ((ImageView) findViewById(R.id.badge_image)).setImageResource(isTrain ? R.drawable.user_train_true_icon : R.drawable.user_run_true_icon);
        messageView = (TextView) findViewById(R.id.badge_message);
        findViewById(R.id.badge_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Called from the constructor, so an override of getMessage runs before a subclass's own
        // fields are set; it may rely only on isTrain and days.
        showMessage();
    }

    /**
     * Whether the badge is the viewer's own (the text speaks to them).
     */
    public void setSelf(boolean self) {
        // Re-renders at once, so setSelf may be called before or after show.
        this.self = self;
        showMessage();
    }

    private void showMessage() {
        messageView.setText(getMessage(self ? "你" : "TA"));
    }

    protected String getMessage(String who) {
        return who + (isTrain ? "还没有解锁训练徽章，完成一次训练即可解锁" : "还没有解锁跑步徽章，完成一次跑步即可解锁");
    }
}
