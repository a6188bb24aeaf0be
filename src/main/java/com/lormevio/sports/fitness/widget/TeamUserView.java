/*
 * Fills one member's cell from a MemberInfo: the avatar loads through Glide, the name is copied,
 * and a trained or not-trained label with a matching colour is chosen from the member's latest
 * training time. The three child views are looked up once in the constructor, so setTeamUserStatus
 * can be called again on the same view to show another member.
 */
package com.lormevio.sports.fitness.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lormevio.sports.fitness.R;
import com.pelrorex.tryfits.common.data.ResponseDatas.MemberInfo;
import com.pelrorex.tryfits.common.utils.TimeUtils;

import java.util.concurrent.TimeUnit;

/**
 * One team member in the team dialogs: avatar, name and whether the member trained on the team day
 * they settle (yesterday).
 */
public class TeamUserView extends LinearLayout {

    private final ImageView avatarView;
    private final TextView nameView;
    private final TextView statusView;

    public TeamUserView(Context context) {
        this(context, null);
    }

    public TeamUserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // Attaching to this view makes the layout's children direct children of this vertical,
        // centred LinearLayout, which is why findViewById on this view finds them.
        LayoutInflater.from(context).inflate(R.layout.view_team_user_layout, this, true);
        avatarView = findViewById(R.id.team_user_avatar);
        nameView = findViewById(R.id.team_user_name);
        statusView = findViewById(R.id.team_user_status);
    }

    public void setTeamUserStatus(MemberInfo member) {
        // A null member leaves whatever the view showed before.
        if (member == null) {
            return;
        }
        // The default avatar shows while loading and stays there when the URL fails to load.
        Glide.with(getContext()).load(member.getAvatarUrl()).placeholder(R.drawable.default_avatar)
                .error(R.drawable.default_avatar).into(avatarView);
        nameView.setText(member.getName());
        // The team day the dialogs settle is yesterday: the latest training up to it fell on it.
        boolean trained = member.getLatestTrainTime() > 0
                && TimeUtils.isToday(member.getLatestTrainTime() + TimeUnit.DAYS.toMillis(1));
        // A time of 0 or less gives the not-trained text, and so does any training that fell on a
        // day other than yesterday.
        statusView.setText(trained ? R.string.team_user_trained : R.string.team_user_not_trained);
        statusView.setTextColor(getResources().getColor(trained ? R.color.team_user_trained : R.color.team_user_not_trained));
    }
}
