/*
 * Reuses the unlock dialog's layout and data, replacing only the message with the day count from
 * whichever badge isTrain selects, after the pronoun that setSelf picks.
 */
package com.lormevio.sports.fitness.widget.dialog;

import android.app.Activity;

import com.pelrorex.tryfits.common.data.ResponseDatas.keepRunBadge;
import com.pelrorex.tryfits.common.data.ResponseDatas.keepTrainBadge;

/**
 * An unlocked sport badge: the days of training (or running) it counts.
 */
public class BadgeDetailDialog extends BadgeUnlockDialog {

    public BadgeDetailDialog(Activity activity, String name, String avatarUrl, boolean isTrain,
                             keepTrainBadge trainBadge, keepRunBadge runBadge) {
        super(activity, name, avatarUrl, isTrain, trainBadge, runBadge);
    }

    @Override
    protected String getMessage(String who) {
        // Also runs inside the base constructor; it reads only isTrain and days, which the base
        // sets first.
        return who + (isTrain ? "已经训练了" : "已经跑步了") + days + "天";
    }
}
