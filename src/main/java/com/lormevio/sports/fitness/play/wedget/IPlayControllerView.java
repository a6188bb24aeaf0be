/*
 * Builds the controller from one layout, tags each control with an event number and turns a tap
 * into a (tag, value) event for the ControlListener given by setControlListener. The
 * PlayControllerView calls fill in the top bar, loading spinner, status line, moment row and the
 * bottom progress bar, whose per-mille progress refreshProgress works out from the player view.
 * handleStateChange stores the state and decides what the feedback / pause panel shows, and that
 * panel reports back through onControl, which turns its answers into events too. Hints and
 * feedback messages share one delayed hide, so each new one restarts a single 3 s timer for both.
 */
package com.lormevio.sports.fitness.play.wedget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lormevio.sports.fitness.R;
import com.pelrorex.tryfits.common.data.ResponseDatas.UserShuffleMoment;
import com.pelrorex.tryfits.common.play.control.ControlListener;
import com.pelrorex.tryfits.common.play.control.PlayControlListener;
import com.pelrorex.tryfits.common.play.control.TextureVideoViewWithIjk;
import com.pelrorex.tryfits.common.play.mvp.PlayControllerView;
import com.pelrorex.tryfits.common.utils.TimeUtils;

import java.util.List;

/**
 * The controller laid over the training video: the top bar (leave, title, status, music, action
 * list), the middle controls (previous, pause, next, skip the rest), the moment of another user,
 * the bottom progress bar (ProgressAndBottonTitleImpl) and the feedback / pause panel
 * (FeedbackActionAndAlertImpl). Each control carries its ControlListener tag.
 */
public class IPlayControllerView extends RelativeLayout implements PlayControllerView, View.OnClickListener,
        PlayControlListener {

    /**
     * How long a hint or feedback message stays up before hideHint removes it.
     */
    private static final long MESSAGE_MS = 3000;

    private ControlListener controlListener;
    private TextureVideoViewWithIjk playerView;
    private final ProgressAndBottonTitleImpl progressView;
    private final FeedbackActionAndAlertImpl feedbackView;
    private final View topContainer, centerContainer, momentContainer, pauseView, skipView;
    private final TextView titleView, subtitleView, statusView, hintView, messageView;
    private final TextView momentName, momentContent, momentLike;
    private final ImageView momentAvatar;
    private final ProgressBar loadingView;
    /**
     * Holds STATE_PREPARING until the first handleStateChange; getState and the deferred check in
     * onControl read it.
     */
    private int state = STATE_PREPARING;
    /**
     * Null until showShuffleMoment is called; while it is null, setControlsVisibility keeps the
     * moment row hidden and a tap on the like control sends 1.
     */
    private UserShuffleMoment moment;

    /**
     * Both showHint and showFeedbackMessage post this runnable, and it hides both views together,
     * so a later hint also clears a feedback message that is still showing.
     */
    private final Runnable hideHint = new Runnable() {
        @Override
        public void run() {
            hintView.setVisibility(GONE);
            messageView.setVisibility(GONE);
        }
    };

    public IPlayControllerView(Context context) {
        super(context);
        // Attaching to this view means the findViewById calls below search the inflated layout.
        LayoutInflater.from(context).inflate(R.layout.play_controller_layout, this, true);
        topContainer = findViewById(R.id.play_top_container);
        centerContainer = findViewById(R.id.play_center_container);
        momentContainer = findViewById(R.id.play_moment_container);
        titleView = (TextView) findViewById(R.id.play_title);
        subtitleView = (TextView) findViewById(R.id.play_subtitle);
        statusView = (TextView) findViewById(R.id.play_status);
        hintView = (TextView) findViewById(R.id.play_hint);
        messageView = (TextView) findViewById(R.id.play_feedback_message);
        momentName = (TextView) findViewById(R.id.play_moment_name);
        momentContent = (TextView) findViewById(R.id.play_moment_content);
        momentLike = (TextView) findViewById(R.id.play_moment_like);
        momentAvatar = (ImageView) findViewById(R.id.play_moment_avatar);
        loadingView = (ProgressBar) findViewById(R.id.play_loading);
        pauseView = findViewById(R.id.play_pause);
        skipView = findViewById(R.id.play_skip);
        // Tags 1, 2 and 5 to 10 are event types for the ControlListener; types 0, 3 and 4 come
        // only from onControl.
        bindControl(R.id.play_skip, 1);
        bindControl(R.id.play_back, 2);
        bindControl(R.id.play_moment_like, 5);
        bindControl(R.id.play_previous, 6);
        bindControl(R.id.play_next, 7);
        bindControl(R.id.play_pause, 8);
        bindControl(R.id.play_music, 9);
        bindControl(R.id.play_records, 10);

        // Both views are added after the layout, so they draw above it; the feedback panel starts
        // hidden until handleStateChange shows it.
        progressView = new ProgressAndBottonTitleImpl(context);
        addView(progressView, progressView.getControlLayoutParams());
        feedbackView = new FeedbackActionAndAlertImpl(context);
        feedbackView.setListener(this);
        feedbackView.hide();
        addView(feedbackView, feedbackView.getControlLayoutParams());
    }

    private void bindControl(int id, int tag) {
        View control = findViewById(id);
        control.setTag(tag);
        control.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only views wired by bindControl get this listener, so the tag here is always an Integer.
        int tag = (Integer) v.getTag();
        // The like control sends whether the moment is to be liked (1) or unliked (0).
        int value = tag == 5 && moment != null && moment.isLiked() ? 0 : 1;
        dispatch(tag, value);
    }

    /**
     * While no listener is set, events are dropped without any error.
     */
    private void dispatch(int tag, int value) {
        if (controlListener != null) {
            controlListener.dispatchControlEvent(tag, value);
        }
    }

    /**
     * From the feedback / pause panel: an answer is passed on and sent; a tap on the pause panel
     * resumes.
     */
    @Override
    public void onControl(int type, int value) {
        // An answer goes out as event 0 carrying the answer's value, followed by event 4 with
        // value 0; a pause-panel tap goes out as event 3.
        if (type == 0) {
            dispatch(0, value);
            dispatch(4, 0);
            // Not sent (no network): the question opens again once the panel has closed itself.
            post(new Runnable() {
                @Override
                public void run() {
                    if (state == STATE_FEEDBACK) {
                        feedbackView.setPaused(false);
                    }
                }
            });
        } else if (type == 1) {
            dispatch(3, value);
        }
    }

    @Override
    public void setControlListener(ControlListener listener) {
        this.controlListener = listener;
    }

    @Override
    public void setPlayerView(TextureVideoViewWithIjk playerView) {
        this.playerView = playerView;
    }

    @Override
    public void setControlsVisibility(boolean showTop, boolean showCenter, boolean showBottomRow1, boolean showBottomRow2) {
        topContainer.setVisibility(showTop ? VISIBLE : GONE);
        centerContainer.setVisibility(showCenter ? VISIBLE : GONE);
        if (showBottomRow1) {
            progressView.show();
        } else {
            progressView.hide();
        }
        // The moment row needs both the flag and a moment, so it never shows as an empty card.
        momentContainer.setVisibility(showBottomRow2 && moment != null ? VISIBLE : GONE);
    }

    @Override
    public void showPlayLoading() {
        loadingView.setVisibility(VISIBLE);
    }

    @Override
    public void hidePlayLoading() {
        loadingView.setVisibility(GONE);
    }

    @Override
    public void showTitleAndSubtitle(CharSequence title, CharSequence subtitle) {
        titleView.setText(title);
        subtitleView.setText(subtitle);
    }

    @Override
    public void setCurrentTitle(CharSequence currentText) {
        progressView.updateTitle(currentText, null);
    }

    @Override
    public void setProgressHint(CharSequence currentProgressHint) {
        progressView.setProgressHint(currentProgressHint);
    }

    @Override
    public void updateStatusText(int icon, int color, CharSequence status) {
        statusView.setVisibility(VISIBLE);
        statusView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        statusView.setTextColor(color);
        statusView.setText(status);
    }

    @Override
    public void updateChartData(int type, List<Float> lineProgress) {
        progressView.updateLineProgress(type, lineProgress);
    }

    @Override
    public void handleStateChange(int state) {
        // Stored so that getState and the deferred check in onControl can see the latest state.
        this.state = state;
        // The skip control exists only during rest. The status line is hidden in every other
        // state, and updateStatusText shows it again.
        skipView.setVisibility(state == STATE_REST ? VISIBLE : GONE);
        if (state != STATE_REST) {
            statusView.setVisibility(GONE);
        }
        // Paused shows the pause panel with its alert title, feedback shows the question panel,
        // and any other state closes the panel.
        switch (state) {
            case STATE_PAUSED:
                feedbackView.setPaused(true);
                feedbackView.setAlertTitle(getContext().getString(R.string.play_paused_alert));
                break;
            case STATE_FEEDBACK:
                feedbackView.setPaused(false);
                break;
            default:
                feedbackView.hide();
                break;
        }
    }

    /**
     * The state last given to handleStateChange.
     */
    public int getState() {
        return state;
    }

    @Override
    public void showShuffleMoment(UserShuffleMoment moment) {
        this.moment = moment;
        momentContainer.setVisibility(VISIBLE);
        momentName.setText(moment.getUserName());
        momentContent.setText(moment.getContent());
        // The label is only set here, so it reflects the liked state as of the last
        // showShuffleMoment, as does the value a like tap sends.
        momentLike.setText(moment.isLiked() ? "已赞" : "赞");
        Glide.with(getContext()).load(moment.getAvatar()).placeholder(R.drawable.default_avatar).into(momentAvatar);
    }

    @Override
    public void showFeedbackMessage(String message, boolean nextPlanNeedSimUser) {
        messageView.setText(message);
        messageView.setVisibility(VISIBLE);
        // Removing the pending hide before posting restarts the 3 s timer, so an earlier post
        // cannot hide this new text early.
        removeCallbacks(hideHint);
        postDelayed(hideHint, MESSAGE_MS);
    }

    @Override
    public void refreshProgress() {
        if (playerView == null) {
            return;
        }
        // Example: 45,000 ms into a 180,000 ms video gives 45,000 * 1000 / 180,000 = 250, and the
        // hint reads the formatted 45 s over 180 s. If the duration is zero or negative, progress
        // is 0 and no division happens. The -1 type goes to the bar unchanged.
        long duration = playerView.getDuration();
        long position = playerView.getCurrentPosition();
        int progress = duration > 0 ? (int) (position * 1000 / duration) : 0;
        progressView.updateProgress(-1, progress,
                TimeUtils.formatDuration(position / 1000) + "/" + TimeUtils.formatDuration(duration / 1000));
    }

    @Override
    public void showHint(String hint) {
        hintView.setText(hint);
        hintView.setVisibility(VISIBLE);
        removeCallbacks(hideHint);
        postDelayed(hideHint, MESSAGE_MS);
    }
}
