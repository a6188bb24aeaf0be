/*
 * Feeds a RecyclerView whose position 0 is always the lesson card and whose later positions map
 * one to one onto the ads list. setUserLesson and setAds each replace their part and redraw the
 * whole list. bindLesson fills the card from the stored UserLesson on every bind, and sets each of
 * the card's click targets again each time, so a recycled card keeps no old tap. setUserLesson
 * also passes the lesson's team result to the callback given at construction.
 */
package com.lormevio.sports.fitness.adapter;

import android.app.Activity;
import android.hardware.SensorEventListener;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.activity.BasicInformationActivity;
import com.lormevio.sports.fitness.activity.CourseDetailActivity;
import com.lormevio.sports.fitness.activity.ScheduleActivity;
import com.lormevio.sports.fitness.helper.AppUtils;
import com.lormevio.sports.fitness.listener.MemberChangeCallback;
import com.pelrorex.tryfits.common.data.ResponseDatas.AdModelResponse;
import com.pelrorex.tryfits.common.data.ResponseDatas.Plan;
import com.pelrorex.tryfits.common.data.ResponseDatas.UserLesson;
import com.pelrorex.tryfits.common.utils.TokenStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The train tab's list: the user's lesson with today's plan at the top (the lesson's name opens the
 * plan, the card today's lesson; without a lesson the card opens the body questionnaire), then the
 * ads. A settled team day of the lesson is handed to the MemberChangeCallback.
 */
public class TrainAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_LESSON = 1;
    private static final int TYPE_AD = 2;

    private final Activity activity;
    private final MemberChangeCallback memberChangeCallback;
    /**
     * Null until setUserLesson is called; bindLesson treats null like a lesson without an id and
     * shows the questionnaire card.
     */
    private UserLesson userLesson;
    /**
     * The adapter's own list: setAds copies the caller's items in, so a later change to the
     * caller's list doesn't change what is shown.
     */
    private final List<AdModelResponse> ads = new ArrayList<>();

    public TrainAdapter(Activity activity, MemberChangeCallback memberChangeCallback) {
        this.activity = activity;
        this.memberChangeCallback = memberChangeCallback;
    }

    /**
     * The callback runs after notifyDataSetChanged, and only when both the lesson and its team
     * result are non-null; a null lesson clears the card without calling it.
     */
    public void setUserLesson(UserLesson userLesson) {
        this.userLesson = userLesson;
        notifyDataSetChanged();
        UserLesson.TeamResult team = userLesson == null ? null : userLesson.getTeamResult();
        if (team != null) {
            memberChangeCallback.onMemberChanged(team.isBothPass(), team.getMyself(), team.getPartner(), team.getHint());
        }
    }

    /**
     * A null list clears the ads, leaving only the lesson card.
     */
    public void setAds(List<AdModelResponse> ads) {
        this.ads.clear();
        if (ads != null) {
            this.ads.addAll(ads);
        }
        notifyDataSetChanged();
    }

    /**
     * True while the user holds a login token.
     */
    public boolean isLogin() {
        // TextUtils.isEmpty counts both a null token and an empty one as logged out.
        return !TextUtils.isEmpty(TokenStore.getInstance(activity).getToken());
    }

    /**
     * The list has nothing that follows the device's motion.
     */
    public SensorEventListener getSensorListener() {
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_LESSON : TYPE_AD;
    }

    @Override
    public int getItemCount() {
        // Example: three ads give four rows, with positions 1 to 3 showing ads 0 to 2.
        return 1 + ads.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        if (viewType == TYPE_LESSON) {
            return new LessonHolder(inflater.inflate(R.layout.adapter_train_lesson_layout, parent, false));
        }
        return new AdHolder(inflater.inflate(R.layout.adapter_home_train_ad_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LessonHolder) {
            bindLesson((LessonHolder) holder);
        } else {
            AdHolder adHolder = (AdHolder) holder;
            // Position 2 shows ads.get(1), because position 0 is taken by the lesson card.
            final AdModelResponse ad = ads.get(position - 1);
            // Glide crops the image to fill the view and shows the default course icon if loading
            // fails.
            Glide.with(activity).load(ad.getImgUrl()).centerCrop().error(R.drawable.default_couse_icon).into(adHolder.coverImage);
            adHolder.recommendTag.setVisibility(ad.isShow() ? View.VISIBLE : View.GONE);
            // The ad is captured on each bind, so a recycled holder's tap opens the ad it now
            // shows; its link and id go to AppUtils.handleLink.
            adHolder.coverImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.handleLink(activity, ad.getUrl(), ad.getId());
                }
            });
        }
    }

    private void bindLesson(LessonHolder holder) {
        UserLesson.CustomLesson lesson = userLesson == null ? null : userLesson.getCustom();
        // A lesson whose id is null or empty counts as no lesson.
        if (lesson == null || TextUtils.isEmpty(lesson.getLessonId())) {
            holder.lessonNameTv.setText(R.string.train_no_lesson);
            holder.planNameTv.setText(R.string.train_take_questionnaire);
            holder.planInfoTv.setText("");
            // A lesson bound before (and since quit) leaves its name's tap behind.
            holder.lessonNameTv.setOnClickListener(null);
            // setOnClickListener marks a view clickable even for a null listener, so this resets
            // it; a clickable name would otherwise take taps meant for the card.
            holder.lessonNameTv.setClickable(false);
            // The body questionnaire is how a user without a plan gets one.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BasicInformationActivity.start(activity);
                }
            });
            return;
        }
        holder.lessonNameTv.setText(lesson.getName());
        // The lesson's name opens the plan as a whole; the rest of the card opens today's part.
        holder.lessonNameTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScheduleActivity.start(activity);
            }
        });
        // The plan is read only once a lesson exists; a null plan shows as a rest day with an
        // empty info line.
        Plan plan = userLesson.getPlan();
        if (plan == null) {
            holder.planNameTv.setText(R.string.train_rest_day);
            holder.planInfoTv.setText("");
        } else {
            holder.planNameTv.setText(plan.getName());
            // Integer division by 60, e.g. 1500 gives 25 and 90 gives 1; a null duration or
            // intensity shows as 0, and both numbers fill the train_plan_info format.
            int minutes = plan.getDuration() == null ? 0 : plan.getDuration() / 60;
            int intensity = plan.getIntensityVal() == null ? 0 : plan.getIntensityVal();
            holder.planInfoTv.setText(activity.getString(R.string.train_plan_info, minutes, intensity));
        }
        // Copied into a final local so the tap opens the lesson bound now, not whatever lesson is
        // stored when the tap happens.
        final String lessonId = lesson.getLessonId();
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CourseDetailActivity.newIntent(activity, lessonId);
            }
        });
    }

    /**
     * Looks up the three text views once per holder, so each bind reuses them.
     */
    static class LessonHolder extends RecyclerView.ViewHolder {
        final TextView lessonNameTv;
        final TextView planNameTv;
        final TextView planInfoTv;

        LessonHolder(View view) {
            super(view);
            lessonNameTv = view.findViewById(R.id.lessonNameTv);
            planNameTv = view.findViewById(R.id.planNameTv);
            planInfoTv = view.findViewById(R.id.planInfoTv);
        }
    }

    /**
     * recommendTag holds the view with id recommendImage; binding only shows or hides it.
     */
    static class AdHolder extends RecyclerView.ViewHolder {
        final ImageView coverImage;
        final TextView recommendTag;

        AdHolder(View view) {
            super(view);
            coverImage = view.findViewById(R.id.coverImage);
            recommendTag = view.findViewById(R.id.recommendImage);
        }
    }
}
