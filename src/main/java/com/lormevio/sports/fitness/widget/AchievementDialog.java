/*
 * Shows earned achievements one at a time. The Builder collects the achievements, the user, and
 * optional replacement texts, and build hands them to the private constructor. The constructor
 * inflates the layout, wires the button, sizes the window and shows the first achievement before
 * show is ever called. index marks the achievement on screen: the button moves it forward and
 * redraws through showAchievement, and on the last achievement it dismisses. An empty list shows
 * only the closing button.
 */
package com.lormevio.sports.fitness.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lormevio.sports.fitness.R;
import com.pelrorex.tryfits.common.data.ResponseDatas.AchievementInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows earned achievements (medals) one at a time: the medal, its name and description, and
 * whose it is. With several, the button steps to the next one; on the last it closes the dialog.
 */
public class AchievementDialog extends Dialog {

    /**
     * This is the builder's own list object, not a copy, so calling setAchievements on that
     * builder later changes what this dialog steps through.
     */
    private final List<AchievementInfo> achievements;
    private final String title;
    private final String description;
    /**
     * Position in achievements of the one on screen. It starts at 0 and only the button moves it,
     * never past the last index.
     */
    private int index;

    private ImageView imageView;
    private TextView nameView;
    private TextView descriptionView;
    private TextView button;

    private AchievementDialog(Activity activity, Builder builder) {
        super(activity);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.achievements = builder.achievements;
        this.title = builder.title;
        this.description = builder.description;
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_achievement_layout, null, false);
        imageView = (ImageView) view.findViewById(R.id.achievement_dialog_img);
        nameView = (TextView) view.findViewById(R.id.achievement_dialog_name);
        descriptionView = (TextView) view.findViewById(R.id.achievement_dialog_description);
        button = (TextView) view.findViewById(R.id.achievement_dialog_button);
        // Without a user name the user line is left out.
        if (TextUtils.isEmpty(builder.userName)) {
            view.findViewById(R.id.achievement_dialog_user).setVisibility(View.GONE);
        } else {
            ((TextView) view.findViewById(R.id.achievement_dialog_user_name)).setText(builder.userName);
            // A null or failed avatar load shows the default icon instead.
            Glide.with(activity).load(builder.avatar).placeholder(R.drawable.default_gain_icon)
                    .into((ImageView) view.findViewById(R.id.achievement_dialog_avatar));
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with 3 achievements, taps at index 0 and 1 move to 1 and 2, and the tap
                // at index 2 dismisses.
                if (index + 1 < achievements.size()) {
                    index++;
                    showAchievement();
                } else {
                    dismiss();
                }
            }
        });
        setContentView(view);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Makes the dialog 80% of the screen width, for example 864 px on a 1080 px screen,
            // with height following the content.
            window.setLayout((int) (activity.getResources().getDisplayMetrics().widthPixels * 0.8f),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The dismiss listener is set only when one was given, so a dialog without it never calls
        // one.
        if (builder.onDismissListener != null) {
            setOnDismissListener(builder.onDismissListener);
        }
        showAchievement();
    }

    /**
     * The achievement now shown, or null when there is none.
     */
    public AchievementInfo getAchievement() {
        // The bounds check covers an empty list, which returns null here.
        return index < achievements.size() ? achievements.get(index) : null;
    }

    private void showAchievement() {
        AchievementInfo info = getAchievement();
        // With nothing to show, the image, name and description keep their layout defaults and the
        // button only closes the dialog.
        if (info == null) {
            button.setText("知道了");
            return;
        }
        Glide.with(getContext()).load(info.getImgUrl()).placeholder(R.drawable.default_gain_icon).into(imageView);
        // A non-empty builder title replaces every achievement's own name, just as the description
        // override does.
        nameView.setText(TextUtils.isEmpty(title) ? info.getName() : title);
        // A description given to the builder stands for every achievement shown.
        descriptionView.setText(TextUtils.isEmpty(description) ? info.getDescription() : description);
        // The label says "next" while more achievements follow and shows the closing label on the
        // last one.
        button.setText(index + 1 < achievements.size() ? "下一个" : "知道了");
    }

    public static class Builder {
        private final List<AchievementInfo> achievements = new ArrayList<>();
        private String avatar;
        private String userName;
        private String title;
        private String description;
        private DialogInterface.OnDismissListener onDismissListener;

        /**
         * Replaces the list rather than appending to it; setAchievement does the same with a
         * single item.
         */
        public Builder setAchievements(List<AchievementInfo> achievements) {
            this.achievements.clear();
            this.achievements.addAll(achievements);
            return this;
        }

        public Builder setAchievement(AchievementInfo achievement) {
            this.achievements.clear();
            this.achievements.add(achievement);
            return this;
        }

        /**
         * Whose achievements they are; a null avatar shows the default picture.
         */
        public Builder setUserInfo(String avatar, String userName) {
            this.avatar = avatar;
            this.userName = userName;
            return this;
        }

        /**
         * A title and description shown instead of the achievement's own name and description;
         * null keeps the achievement's own.
         */
        public Builder setDescription(String title, String description) {
            this.title = title;
            this.description = description;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
            this.onDismissListener = onDismissListener;
            return this;
        }

        /**
         * Each build makes a new dialog, but every dialog built from this builder shares its
         * achievement list.
         */
        public AchievementDialog build(Activity activity) {
            return new AchievementDialog(activity, this);
        }
    }
}
