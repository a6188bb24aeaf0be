/*
 * Runs one training session as a state machine over its own list of the plan's segments.
 * playSegment picks the segment at a position and then waits for feedback, starts a timed rest or
 * hands the video to the player. The player's prepared, completion and error callbacks, together
 * with a one-second ticker on the main looper, move the session on through the shared fields
 * current, state and segmentsDone. pause and resume keep the interrupted state in
 * stateBeforePause. submitOnline and onPlanTrainsLoaded form a request and reply pair around
 * STATE_SUBMITTING. finish runs at most once: it stops everything, stores a PlanTrains row and
 * opens feedback.
 */
package com.pelrorex.tryfits.common.play.mvp;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pelrorex.tryfits.common.data.RequestDatas.PlanExerciseRequest;
import com.pelrorex.tryfits.common.data.ResponseDatas.Plan;
import com.pelrorex.tryfits.common.data.ResponseDatas.TimerSegment;
import com.pelrorex.tryfits.common.data.ResponseDatas.UserShuffleMoment;
import com.pelrorex.tryfits.common.data.commonDatas.MusicVolumeData;
import com.pelrorex.tryfits.common.db.AppDatabase;
import com.pelrorex.tryfits.common.db.entity.PlanTrains;
import com.pelrorex.tryfits.common.play.control.TextureVideoViewWithIjk;
import com.pelrorex.tryfits.common.utils.FileUriUtils;
import com.pelrorex.tryfits.common.utils.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Plays a plan's segments in order: an action plays its video once through, a segment without
 * video is a rest that counts down its duration, and a feedback point (type 5) waits for the
 * user's answer, sends the answers so far and goes on with the next stage the server gives back
 * (an empty one ends the plan). The time trained is counted once a second while an action or a
 * rest runs. At the end the training is kept in the database and the feedback screen opens.
 */
public class PlayPresenter implements PlayContract.Presenter {

    private static final String TAG = "PlayPresenter";
    /**
     * The ticker's period is also the amount each counted tick adds to trainedMs, so trained time
     * grows in whole seconds.
     */
    private static final long TICK_MS = 1000;
    /**
     * Segments of this type stop playback and wait for an answer instead of playing.
     */
    private static final int FEEDBACK_TYPE = 5;

    private final Context context;
    private final PlayContract.View view;
    private final TextureVideoViewWithIjk playerView;
    private final String lessonId;
    private final Plan plan;
    private final int index;
    private MusicVolumeData musicVolumeData;

    /**
     * Filled in start with the plan's segments and later cut and extended by onPlanTrainsLoaded;
     * the plan's own list is not changed by that.
     */
    private final List<TimerSegment> segments = new ArrayList<>();
    /**
     * Stays -1 until the first playSegment; after that it is the index of the segment on screen.
     */
    private int current = -1;
    private int state = PlayControllerView.STATE_PREPARING;
    /** The state a pause interrupted. */
    private int stateBeforePause;
    /**
     * When true, only a resume with byUser true ends the pause; resume(false) leaves it paused.
     */
    private boolean pausedByUser;
    /**
     * Seconds still to go in the current rest, counted down by tick.
     */
    private int restLeft;
    /**
     * Grows only on ticks in PLAYING or REST, so preparing, paused, feedback and submitting time
     * is not counted.
     */
    private long trainedMs;
    /**
     * Counts segments passed; next, skip and completion raise it, previous lowers it. It decides
     * whether exit shows feedback and how many segments finish stores.
     */
    private int segmentsDone;
    /**
     * Set once by finish; playSegment and finish check it, so callbacks that arrive after the end
     * do nothing.
     */
    private boolean finished;
    private UserShuffleMoment shuffleMoment;
    private MediaPlayer musicPlayer;
    /**
     * True only once the current musicPlayer has prepared; resume checks it because a MediaPlayer
     * can't be started before preparation.
     */
    private boolean musicPrepared;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself after every run, so it keeps ticking until release removes it.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            tick();
            handler.postDelayed(this, TICK_MS);
        }
    };

    PlayPresenter(Context context, PlayContract.View view, TextureVideoViewWithIjk playerView, String lessonId,
                  Plan plan, MusicVolumeData musicVolumeData, int index) {
        this.context = context;
        this.view = view;
        this.playerView = playerView;
        this.lessonId = lessonId;
        this.plan = plan;
        this.musicVolumeData = musicVolumeData;
        this.index = index;
        playerView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                onVideoPrepared();
            }
        });
        playerView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                // The action's video has ended, so it counts as done. Past the last segment,
                // playSegment ends the plan.
                segmentsDone++;
                playSegment(current + 1);
            }
        });
        playerView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                LogUtils.log(TAG, "video error " + what + "/" + extra);
                // Without its video the action still runs, on the timer, for its duration.
                view.hidePlayLoading();
                view.showHint("视频加载失败，请跟随计时完成动作");
                // Returning true tells the player the error is handled.
                startRest(segments.get(current));
                return true;
            }
        });
    }

    @Override
    public void start() {
        // With no segments nothing can play, so the screen closes; all later code can rely on a
        // non-null plan with at least one segment.
        if (plan == null || plan.getContent() == null || plan.getContent().isEmpty()) {
            view.exitActivity();
            return;
        }
        segments.addAll(plan.getContent());
        // Index 2 shows day 3; a negative index leaves the subtitle empty.
        view.showTitleAndSubtitle(plan.getName(), index >= 0 ? "第" + (index + 1) + "天" : "");
        view.setControlsVisibility(true, true, true, true);
        // With 4 segments the marks are 0.25, 0.5 and 0.75.
        view.updateChartData(-1, marks());
        if (musicVolumeData != null) {
            playerView.setVolume(FileUriUtils.toVolume(musicVolumeData.getmCountVolume()));
        }
        startMusic();
        view.loadLesson(plan.getId());
        playSegment(0);
        // The first tick comes one second after start.
        handler.postDelayed(ticker, TICK_MS);
    }

    private void playSegment(int position) {
        if (finished) {
            return;
        }
        // Going past the last segment is the normal end, so the training counts as completed.
        if (position >= segments.size()) {
            finish(true);
            return;
        }
        current = position;
        TimerSegment segment = segments.get(position);
        view.setCurrentTitle(segment.getName());
        // Position 0 of 5 segments shows "1/5".
        view.setProgressHint((position + 1) + "/" + segments.size());
        if (segment.getType() == FEEDBACK_TYPE) {
            // The ticker counts no time in FEEDBACK; the state waits for seekTo and submitOnline.
            playerView.pause();
            setState(PlayControllerView.STATE_FEEDBACK);
            return;
        }
        if (TextUtils.isEmpty(segment.getVideoUrl())) {
            // Stops the previous action's video so it doesn't keep playing during the rest.
            playerView.stopPlayback();
            startRest(segment);
            return;
        }
        // PREPARING lasts until onVideoPrepared. isRunning includes it, so the user can pause or
        // skip while a video loads.
        setState(PlayControllerView.STATE_PREPARING);
        view.showPlayLoading();
        playerView.setVideoPath(FileUriUtils.getPath(segment.getVideoUrl(), context), segment.isVideoMirror());
    }

    private void startRest(TimerSegment segment) {
        // At least one second, so a zero or negative duration still takes one tick before moving
        // on.
        restLeft = Math.max(1, segment.getDuration());
        view.updateStatusText(0, Color.WHITE, restLeft + "\"");
        setState(PlayControllerView.STATE_REST);
    }

    private void onVideoPrepared() {
        view.hidePlayLoading();
        if (state == PlayControllerView.STATE_PAUSED) {
            // Paused while the video was opening: it waits for the resume.
            playerView.pause();
            // pause() had saved PREPARING; saving PLAYING instead makes resume start the video,
            // which a restored PREPARING would not.
            stateBeforePause = PlayControllerView.STATE_PLAYING;
            return;
        }
        setState(PlayControllerView.STATE_PLAYING);
    }

    private void tick() {
        // An action is only timed here. Its video's completion callback, not the ticker, moves to
        // the next segment.
        if (state == PlayControllerView.STATE_PLAYING) {
            trainedMs += TICK_MS;
            view.refreshProgress();
        } else if (state == PlayControllerView.STATE_REST) {
            trainedMs += TICK_MS;
            // With restLeft 3 the ticks show 2, 1 and 0, and the next segment starts at 0, so a
            // rest lasts its duration in ticks.
            restLeft--;
            view.updateStatusText(0, Color.WHITE, restLeft + "\"");
            if (restLeft <= 0) {
                segmentsDone++;
                playSegment(current + 1);
            }
        }
    }

    private void setState(int state) {
        // Every state change goes through here, so the controller's display follows the
        // presenter's state.
        this.state = state;
        view.handleStateChange(state);
    }

    /**
     * Where the marks between the segments fall on the progress bar.
     */
    private List<Float> marks() {
        List<Float> marks = new ArrayList<>();
        // Starting at 1 leaves out marks at 0 and at the end; a single segment gives an empty
        // list.
        for (int i = 1; i < segments.size(); i++) {
            marks.add((float) i / segments.size());
        }
        return marks;
    }

    /**
     * pause, previous and next act only in these states, so they are ignored while paused, at
     * feedback, while submitting and after the end.
     */
    private boolean isRunning() {
        return state == PlayControllerView.STATE_PLAYING || state == PlayControllerView.STATE_REST
                || state == PlayControllerView.STATE_PREPARING;
    }

    @Override
    public void pause(boolean byUser) {
        if (!isRunning()) {
            return;
        }
        // A second pause while already paused is ignored by the check above, so the first pause's
        // origin is kept.
        pausedByUser = byUser;
        stateBeforePause = state;
        playerView.pause();
        if (musicPlayer != null && musicPlayer.isPlaying()) {
            musicPlayer.pause();
        }
        setState(PlayControllerView.STATE_PAUSED);
    }

    @Override
    public void resume(boolean byUser) {
        if (state != PlayControllerView.STATE_PAUSED || (!byUser && pausedByUser)) {
            return;
        }
        // A rest needs no player call: restoring REST lets the ticker count on.
        if (stateBeforePause == PlayControllerView.STATE_PLAYING) {
            playerView.start();
        }
        // Music that hasn't prepared yet is left to its own prepared listener, which starts it if
        // the state is not PAUSED at that time.
        if (musicPlayer != null && musicPrepared) {
            musicPlayer.start();
        }
        setState(stateBeforePause);
    }

    @Override
    public void exit() {
        // A training that got through at least one segment still goes to the feedback screen.
        if (segmentsDone > 0) {
            // false tells the feedback screen that the plan was left before its end.
            finish(false);
        } else {
            release();
            view.exitActivity();
        }
    }

    private void finish(boolean completed) {
        if (finished) {
            return;
        }
        finished = true;
        // Stops the ticker, video and music before saving, so no tick changes trainedMs after it
        // is stored.
        release();
        setState(PlayControllerView.STATE_FINISHED);
        PlanTrains trains = new PlanTrains();
        trains.setLessonId(lessonId);
        trains.setPlanId(plan.getId());
        trains.setDuration(trainedMs);
        // Stores the first segmentsDone segments as JSON; for example, 3 done of 5 keeps segments
        // 0 to 2. min keeps the cut within the list.
        trains.setExercises(new Gson().toJson(segments.subList(0, Math.min(segmentsDone, segments.size()))));
        AppDatabase.getInstance(context).savePlanTrains(trains);
        // The time trained is passed in milliseconds, cut to int.
        view.openFeedback(trains, (int) trainedMs, completed);
    }

    @Override
    public void skip() {
        // Only rests can be skipped, which includes an action that fell back to the timer after a
        // video error.
        if (state == PlayControllerView.STATE_REST) {
            segmentsDone++;
            playSegment(current + 1);
        }
    }

    @Override
    public void previous() {
        // Does not step back onto a feedback point, so an answered question is not asked again; at
        // position 0 it does nothing.
        if (isRunning() && current > 0 && segments.get(current - 1).getType() != FEEDBACK_TYPE) {
            segmentsDone--;
            playSegment(current - 1);
        }
    }

    @Override
    public void next() {
        if (isRunning()) {
            segmentsDone++;
            playSegment(current + 1);
        }
    }

    @Override
    public void seekTo(int value) {
        if (state == PlayControllerView.STATE_FEEDBACK) {
            // At a feedback point the value is the user's answer and is kept on that segment; in
            // any other state it is ignored.
            segments.get(current).setFeedback(value);
        }
    }

    @Override
    public void submitOnline() {
        if (state != PlayControllerView.STATE_FEEDBACK) {
            return;
        }
        List<TimerSegment> answers = new ArrayList<>();
        // Takes every feedback segment up to the current one, so each request carries all the
        // answers given so far.
        for (int i = 0; i <= current; i++) {
            if (segments.get(i).getType() == FEEDBACK_TYPE) {
                answers.add(segments.get(i));
            }
        }
        PlanExerciseRequest request = new PlanExerciseRequest(lessonId);
        request.setExercises(answers);
        // SUBMITTING blocks a second submit and makes onPlanTrainsLoaded drop any reply that
        // arrives in another state.
        setState(PlayControllerView.STATE_SUBMITTING);
        view.showPlayLoading();
        view.retryExercise(request);
    }

    @Override
    public void onPlanTrainsLoaded(List trains) {
        if (state != PlayControllerView.STATE_SUBMITTING) {
            return;
        }
        view.hidePlayLoading();
        // Counts the feedback point itself as done.
        segmentsDone++;
        // The next stage replaces what followed the feedback point.
        segments.subList(current + 1, segments.size()).clear();
        for (Object train : trains) {
            // Every element must be a TimerSegment, or the cast throws.
            segments.add((TimerSegment) train);
        }
        view.updateChartData(-1, marks());
        // An empty reply adds nothing, so the playSegment below goes past the end and finishes the
        // plan.
        if (!trains.isEmpty()) {
            view.showFeedbackMessage("已根据你的反馈调整后面的训练", false);
        }
        playSegment(current + 1);
    }

    @Override
    public void onShuffleMomentLoaded(UserShuffleMoment moment) {
        shuffleMoment = moment;
        if (moment != null) {
            view.showShuffleMoment(moment);
        }
    }

    @Override
    public void likeMoment(boolean like) {
        // A tap that matches the current like state is ignored, so nothing is sent twice.
        if (shuffleMoment == null || shuffleMoment.isLiked() == like) {
            return;
        }
        shuffleMoment.setLiked(like);
        if (like) {
            view.markLessonDone(shuffleMoment.getId());
        } else {
            view.markLessonSkipped(shuffleMoment.getId());
        }
        view.showShuffleMoment(shuffleMoment);
    }

    @Override
    public void showMusicSettings() {
        if (musicVolumeData != null) {
            view.openMusicSettings(musicVolumeData);
        }
    }

    @Override
    public void showTrainRecords() {
        // A copy, so later changes to segments don't reach the records screen.
        view.openTrainRecords(new ArrayList<>(segments));
    }

    @Override
    public void updateMusicVolume(MusicVolumeData data) {
        if (data == null) {
            return;
        }
        MusicVolumeData old = musicVolumeData;
        musicVolumeData = data;
        playerView.setVolume(FileUriUtils.toVolume(data.getmCountVolume()));
        // The music counts as the same when both the on/off flag and the url are unchanged; then
        // only the live player's volume is set.
        boolean sameMusic = old != null && old.isMusicPlay() == data.isMusicPlay()
                && TextUtils.equals(old.getUrl(), data.getUrl());
        if (sameMusic && musicPlayer != null) {
            float volume = FileUriUtils.toVolume(data.getmMusicVolume());
            musicPlayer.setVolume(volume, volume);
        } else if (!finished) {
            stopMusic();
            startMusic();
        }
    }

    /**
     * The background music, from its downloaded file or online, looping; none when it is switched
     * off or the plan has none.
     */
    private void startMusic() {
        // No player is made unless music is switched on and there is a url.
        if (musicVolumeData == null || !musicVolumeData.isMusicPlay() || TextUtils.isEmpty(musicVolumeData.getUrl())) {
            return;
        }
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(FileUriUtils.getPath(musicVolumeData.getUrl(), context));
            float volume = FileUriUtils.toVolume(musicVolumeData.getmMusicVolume());
            player.setVolume(volume, volume);
            player.setLooping(true);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // The comparison with musicPlayer means a player that has since been replaced
                    // neither marks itself prepared nor starts.
                    if (mp == musicPlayer) {
                        musicPrepared = true;
                    }
                    // Doesn't start while paused; resume starts it later because musicPrepared is
                    // now true.
                    if (mp == musicPlayer && state != PlayControllerView.STATE_PAUSED) {
                        mp.start();
                    }
                }
            });
            player.prepareAsync();
            // Set only after prepareAsync succeeds; on an exception musicPlayer is never set, and
            // the failed player is released.
            musicPlayer = player;
        } catch (IOException | RuntimeException e) {
            LogUtils.log(TAG, "music can't play: " + e);
            player.release();
        }
    }

    private void stopMusic() {
        if (musicPlayer != null) {
            musicPlayer.release();
            musicPlayer = null;
            musicPrepared = false;
        }
    }

    @Override
    public void release() {
        // Can run more than once, since removeCallbacks and stopMusic don't fail when there is
        // nothing left to stop.
        handler.removeCallbacks(ticker);
        playerView.stopPlayback();
        stopMusic();
    }
}
