/*
 * Shows a screen where the user picks a background track from a wheel of stored tracks, sets music
 * and count volumes, and switches music on or off, previewing the chosen track on one looping
 * MediaPlayer. handleIntent takes the incoming MusicVolumeData and fills two parallel lists from
 * the database, with the current track first. initData then binds the sliders, switch, player,
 * wheel and view-model streams, and these read the fields handleIntent filled. Every control
 * writes into the shared musicVolumeData, which goes back to the caller as the result. A pause
 * flag and a saved position carry playback across onPause and onResume.
 */
package com.lormevio.sports.fitness.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.widget.SwitchButton;
import com.lormevio.sports.fitness.widget.WheelView;
import com.pelrorex.tryfits.common.viewmodel.MusicVolumeViewModel;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.pelrorex.tryfits.common.data.commonDatas.MusicVolumeData;
import com.pelrorex.tryfits.common.db.AppDatabase;
import com.pelrorex.tryfits.common.db.entity.MusicSource;
import com.pelrorex.tryfits.common.utils.DensityUtils;
import com.pelrorex.tryfits.common.utils.FileUriUtils;
import com.pelrorex.tryfits.common.utils.LogUtils;
import com.pelrorex.tryfits.common.utils.PreferenceUtils2;
import com.pelrorex.tryfits.common.utils.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Flowable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Registers itself as all four MediaPlayer listeners, so prepare, seek, error and completion
 * callbacks for the single player all arrive here on the main thread.
 */
public class MusicAndVolumeControlActivity extends AbsMVVMBaseActivity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener {

    private static final String TAG = "MusicAndVolumeControlActivity";
    /**
     * One key serves three uses: the parcelable in createIntent, the parcelable in
     * returnResultAndFinish, and a plain bgmId string in the result read in onActivityResult.
     */
    public static final String EXTRA_MUSIC_AND_VOLUME_STATE = "MUSIC_AND_VOLUME_STATE";
    public static final String EXTRA_MUSIC_PLAY_OTHER_STATE = "MUSIC_PLAY_OTHER_STATE";

    /**
     * Shared, mutable state: slider, switch, wheel and back-press code all change it, and its
     * final contents are what returnResultAndFinish sends back.
     */
    private MusicVolumeData musicVolumeData;
    /**
     * Kept in step with musicNames, so one selectedIndex picks both the wheel label and the source
     * whose URL or id is used.
     */
    private List<MusicSource> musicSources;
    /**
     * Stays -1 until loadMusicSources sets it to 0; after that it follows the wheel.
     */
    int selectedIndex = -1;
    private MediaPlayer mediaPlayer;

    @BindView(R.id.wheelview)
    WheelView wheelview;
    @BindView(R.id.music_volume)
    SeekBar musicVolume;
    @BindView(R.id.count_volume)
    SeekBar countVolume;
    @BindView(R.id.music_switch_botton)
    SwitchButton musicSwitch;
    @BindView(R.id.music_switch_state)
    TextView musicSwitchState;
    @BindView(R.id.muisc_add_more)
    TextView muiscAddMore;
    @BindView(R.id.cancle)
    ImageView cancle;
    private List<String> musicNames;
    /**
     * Holds the pending 200 ms delayed play so a newer wheel change, onPause or onDestroy can
     * cancel it.
     */
    private Disposable playDisposable;
    private boolean paused = false;
    /**
     * -1 means resumeMusic replays the stored URL; any other value is a position in milliseconds
     * to seek to.
     */
    private int pausedPosition = -1;

    @Override
    protected String getPageTitle() {
        return "背景音乐和声音控制页";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_volume_control_layout;
    }

    @Override
    protected boolean shouldUseLightStatusBar() {
        return true;
    }

    @Override
    protected BaseViewModel createViewModel() {
        return newViewModel();
    }

    /**
     * Builds a fresh instance on each call; subscribeViewModel assigns its own instance to
     * viewModel and subscribes to that one.
     */
    protected MusicVolumeViewModel newViewModel() {
        return new MusicVolumeViewModel(this);
    }

    @Override
    protected void initData() {
        // Runs first because it creates the MediaPlayer that the wheel listener and togglePlayback
        // later use.
        initVolumeControls();
        initWheelView();
        subscribeViewModel();
    }

    @Override
    protected void handleIntent(Intent intent) {
        // With a null intent, musicVolumeData and both lists stay null, and the later setup steps
        // dereference them.
        if (intent != null) {
            musicVolumeData = intent.getParcelableExtra(EXTRA_MUSIC_AND_VOLUME_STATE);
            musicSources = new ArrayList<>();
            musicNames = new ArrayList<>();
            loadMusicSources();

        }
    }

    /**
     * Rebuilds both lists from the database with the entry whose bgmId matches musicVolumeData at
     * index 0. Example: stored [A, B, C] with current id of B gives [B, A, C]; an empty or
     * unmatched id keeps [A, B, C]. If several entries share the id, each is inserted at 0, so the
     * last one ends up first.
     */
    private void loadMusicSources() {
        musicSources.clear();
        musicNames.clear();
        // Index 0 is the current track after reordering, or simply the first stored track when
        // none matched.
        selectedIndex = 0;
        // The stored preference, defaulting to true, overrides whatever music-on flag came in with
        // the intent.
        boolean muisPlayForPlanTraining = PreferenceUtils2.getInstance(this).getBoolean("PLAY_LOCAL_OTHER_MUSIC", true);
        musicVolumeData.setMusicPlay(muisPlayForPlanTraining);
        // The currently selected track is moved to the front of the list
        List<MusicSource> allMusicSources = AppDatabase.getInstance(this).getAllMusicSources();
        for (MusicSource musicSource : allMusicSources) {
            if (!TextUtils.isEmpty(musicVolumeData.getBgmId())) {
                if (!TextUtils.isEmpty(musicSource.getBgmId())) {
                    if (musicVolumeData.getBgmId().equals(musicSource.getBgmId())) {
                        musicSources.add(0, musicSource);
                        musicNames.add(0, musicSource.getName());
                        continue;
                    }
                }
            }
            musicSources.add(musicSource);
            musicNames.add(musicSource.getName());
        }
    }

    private void initVolumeControls() {
        musicVolume.setMax(100);
        countVolume.setMax(100);
        // Both sliders run from 0 to 100. The music slider is disabled while music is off, and the
        // switch listener enables it again.
        if (musicVolumeData != null) {
            musicVolume.setProgress(musicVolumeData.getmMusicVolume());
            countVolume.setProgress(musicVolumeData.getmCountVolume());
            if (!musicVolumeData.isMusicPlay()) {
                musicVolume.setEnabled(false);
            }
        }
        // Listeners are attached after the initial setProgress calls, so loading the starting
        // values neither writes back into musicVolumeData nor changes the player volume.
        musicVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                musicVolumeData.setmMusicVolume(progress);
                applyVolume(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        countVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The count volume is only stored; it has no effect on the preview player.
                musicVolumeData.setmCountVolume(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Set before the listener is attached, so showing the initial state does not run
        // togglePlayback.
        musicSwitch.setButtonOn(musicVolumeData.isMusicPlay());
        musicSwitch.setOnSwitchStateChangeListener(new SwitchButton.OnSwitchStateChangeListener() {
            @Override
            public void onSwitchStateChanged(boolean on) {
                musicVolumeData.setMusicPlay(on);
                musicVolume.setEnabled(on);
                togglePlayback(on);
                // Saved so loadMusicSources reads the same value the next time it runs.
                PreferenceUtils2.getInstance(MusicAndVolumeControlActivity.this).put("PLAY_LOCAL_OTHER_MUSIC", on);
            }
        });

        // init playing
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        // Starts previewing the URL that came in with the intent, not the wheel entry.
        playUrl(musicVolumeData.getUrl());
    }

    private void initWheelView() {
        wheelview.setItems(musicNames);
        wheelview.setColors(getResources().getColor(R.color.text_color_747474), getResources().getColor(R.color.dark_color));
        wheelview.setTextTypeface(DensityUtils.getTypeface(this));
        wheelview.setOffset(1);
        // Each wheel move records the index and schedules a delayed play; the wheel labels are
        // musicNames, so the index lines up with musicSources.
        wheelview.setOnWheelListener(new WheelView.OnWheelListener() {
            @Override
            public void onWheelChanged(boolean selfChanged, int index, String item) {
                LogUtils.log(TAG, "index = " + index);
                selectedIndex = index;
                playSelectedTrackDelayed();
            }
        });
    }

    /**
     * Unlike playUrl, this converts slider progress through FileUriUtils.toVolume rather than
     * dividing by 100.
     */
    private void applyVolume(int progress) {
        if (mediaPlayer != null) {
            float volume = FileUriUtils.toVolume(progress);
            mediaPlayer.setVolume(volume, volume);
        }
    }

    // Cancels any pending switch and plays the selected track after a short delay
    private void playSelectedTrackDelayed() {
        if (playDisposable != null && !playDisposable.isDisposed()) {
            playDisposable.dispose();
        }

        if (musicVolumeData == null) {
            return;
        }

        if (!musicVolumeData.isMusicPlay()) {
            return;
        }

        // Each call disposes the previous timer, so fast scrolling plays only the last index.
        // Example: three wheel changes 100 ms apart lead to a single playUrl, about 200 ms after
        // the third.
        playDisposable = Flowable.timer(200L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        // Checks the state again when the timer fires, since the switch or the
                        // lists may have changed during the delay.
                        if (musicVolumeData != null && musicVolumeData.isMusicPlay() && musicSources != null && musicSources.size() >
                                selectedIndex && selectedIndex != -1) {
                            String url = musicSources.get(selectedIndex).getUrl();
                            playUrl(url);
                        }
                    }
                });
    }

    private void togglePlayback(boolean on) {
        if (on) {
            // Turning the switch on plays the track under the wheel, or the plan's own track when
            // no track is downloaded.
            String url = musicSources.isEmpty() ? musicVolumeData.getUrl() : musicSources.get(selectedIndex).getUrl();
            playUrl(url);
        } else {
            // stop is called only while playing, but reset runs in finally in every case, so the
            // player goes back to idle and the next playUrl can set a new data source.
            try {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
            } catch (IllegalStateException e) {
                LogUtils.log(TAG, "播放器暂停出错了。。");
                LogUtils.log(TAG, e.toString());
            } finally {
                mediaPlayer.reset();
            }
        }
    }

    /**
     * Listens for three view-model streams on the main thread; only events of type 1 do anything.
     * A data event means the selection succeeded, and an error event shows a toast; both still
     * return the current state and finish.
     */
    private void subscribeViewModel() {
        viewModel = newViewModel();
        addDisposable(((MusicVolumeViewModel) viewModel).getLoadingObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseViewModel.LoadingEvent>() {
                    @Override
                    public void accept(BaseViewModel.LoadingEvent loadingEvent) {
                        switch (loadingEvent.type) {
                            case 1:
                                // Type 1 loading events show or hide the base activity's loading
                                // view.
                                setLoadingVisible(loadingEvent.loading);
                                break;
                            default:
                                break;
                        }
                    }
                }));

        addDisposable(((MusicVolumeViewModel) viewModel).getDataObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseViewModel.DataEvent>() {
                    @Override
                    public void accept(BaseViewModel.DataEvent dataEvent) {
                        if (1 == dataEvent.type) {
                            LogUtils.log(TAG, "修改成功");
                            returnResultAndFinish();
                        }
                    }
                }));

        addDisposable(((MusicVolumeViewModel) viewModel).getErrorObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseViewModel.ErrorEvent>() {
                    @Override
                    public void accept(BaseViewModel.ErrorEvent errorEvent) {
                        if (1 == errorEvent.type) {
                            ToastUtils.show(MusicAndVolumeControlActivity.this, errorEvent.message + "");
                            LogUtils.log(TAG, "修改失败：" + errorEvent.message);
                            returnResultAndFinish();
                        }
                    }
                }));
    }

    /**
     * Returns RESULT_OK with musicVolumeData under the same key that createIntent uses, so the
     * caller reads the state back the same way it sent it.
     */
    private void returnResultAndFinish() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_MUSIC_AND_VOLUME_STATE, musicVolumeData);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Does nothing for an empty URL or while music is off. Otherwise it resets the player to idle,
     * which setDataSource requires, and prepares asynchronously; onPrepared then starts playback.
     * Volume is progress divided by 100, so 60 gives 0.6 on both channels. Looping keeps the
     * preview running, and IO or state errors are only logged.
     */
    private void playUrl(String url) {
        try {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            if (!musicVolumeData.isMusicPlay()) {
                return;
            }
            float volume = (float) musicVolumeData.getmMusicVolume() / 100;
            mediaPlayer.reset();
            mediaPlayer.setDataSource(FileUriUtils.getPath(url, this));
            mediaPlayer.setVolume(volume, volume);
            mediaPlayer.setLooping(true);
            mediaPlayer.prepareAsync();
        } catch (IllegalStateException | IOException e) {
            LogUtils.log(TAG, "Mediaplay 状态错误 onDestroy " + e.toString());
        }
    }

    /**
     * One handler serves both bound views; the cancle view takes the same path as the back key.
     */
    @OnClick({R.id.cancle, R.id.muisc_add_more})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancle:
                onBackPressed();
                break;
            case R.id.muisc_add_more:
                // The picked source's id is passed on. The result is matched by result code 100 in
                // onActivityResult, not by 1001.
                // With no track downloaded, the plan's own track is the current one.
                String currentId = musicSources.isEmpty() ? musicVolumeData.getBgmId() : musicSources.get(selectedIndex).getBgmId();
                startActivityForResult(MusicDisplayActivity.newIntent(this, currentId), 1001);
                break;
        }
    }

    @Override
    protected void onPause() {
        // The pending delayed play is cancelled first so that a timer firing after the pause
        // cannot start a track.
        super.onPause();
        if (playDisposable != null && !playDisposable.isDisposed()) {
            playDisposable.dispose();
        }
        pauseMusic();
    }

    /**
     * Skips the first onResume, because initVolumeControls has already started playback by then.
     */
    boolean firstResume = true;

    @Override
    protected void onResume() {
        super.onResume();
        if (!firstResume) {
            resumeMusic();
        } else {
            firstResume = false;
        }
    }

    // Remembers the playback position so it can be restored in resumeMusic()
    private void pauseMusic() {
        // The paused flag pairs each pause with a single resume. pausedPosition is reset to -1
        // and stays so if nothing was playing, so resume restarts from the stored URL.
        if (!paused && musicVolumeData.isMusicPlay()) {
            paused = true;
            pausedPosition = -1;
            if (mediaPlayer != null) {
                try {
                    if (mediaPlayer.isPlaying()) {
                        pausedPosition = mediaPlayer.getCurrentPosition();
                        mediaPlayer.pause();
                    }
                } catch (IllegalStateException e) {
                    LogUtils.log(TAG, e.toString());
                }
            }
        }
    }

    /**
     * Acts only after a matching pause while music is on, and clears the flag so a second resume
     * does nothing. A saved position seeks and onSeekComplete restarts playback; with no position
     * it replays musicVolumeData's URL, which may differ from the wheel entry.
     */
    private void resumeMusic() {
        if (paused && musicVolumeData.isMusicPlay()) {
            paused = false;
            if (mediaPlayer != null) {
                float volume = FileUriUtils.toVolume(musicVolumeData.getmMusicVolume());
                mediaPlayer.setVolume(volume, volume);
                if (pausedPosition != -1) {
                    mediaPlayer.seekTo(pausedPosition);
                } else {
                    playUrl(musicVolumeData.getUrl());
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (selectedIndex != 0) {
            MusicSource ms = musicSources.get(selectedIndex);
            ((MusicVolumeViewModel) viewModel).selectBgm(ms.getBgmId());
            musicVolumeData.setBgmId(ms.getBgmId());
            musicVolumeData.setUrl(ms.getUrl());
        } else {
            returnResultAndFinish();
        }
    }

    /**
     * A changed, non-empty bgmId is stored and the saved position is dropped so the new track is
     * not resumed at the old offset. The list is then rebuilt around the new id, which also resets
     * selectedIndex to 0, and the wheel gets the new names.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 100) {
            boolean update = false;
            if (data != null) {
                String bgmId = data.getStringExtra(MusicAndVolumeControlActivity.EXTRA_MUSIC_AND_VOLUME_STATE);
                if (!TextUtils.isEmpty(bgmId)) {
                    if (!bgmId.equals(musicVolumeData.getBgmId())) {
                        pausedPosition = -1;
                        update = true;
                        musicVolumeData.setBgmId(bgmId);
                    }
                }
            }
            loadMusicSources();
            // Shows the music-on value that loadMusicSources has just reread from preferences.
            musicSwitch.setButtonOn(musicVolumeData.isMusicPlay());
            // The chosen track is first only when it is downloaded (in the database).
            if (update && !musicSources.isEmpty() && musicVolumeData.getBgmId().equals(musicSources.get(0).getBgmId())) {
                MusicSource ms = musicSources.get(0);
                musicVolumeData.setUrl(ms.getUrl());
            }
            wheelview.setItems(musicNames);
        }
    }

    /**
     * Releases the player before disposing the timer and clearing the lists; the timer's callback
     * also checks musicSources for null.
     */
    @Override
    protected void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        if (playDisposable != null && !playDisposable.isDisposed()) {
            playDisposable.dispose();
        }
        if (musicSources != null) {
            musicSources.clear();
            musicSources = null;
        }
        if (musicNames != null) {
            musicNames.clear();
            musicNames = null;
        }
        super.onDestroy();
    }

    /**
     * Entry point for callers: packs the starting state under the same key that handleIntent reads
     * and the result uses.
     */
    public static Intent createIntent(Context context, MusicVolumeData musicVolumeData) {
        Intent intent = new Intent(context, MusicAndVolumeControlActivity.class);
        intent.putExtra(EXTRA_MUSIC_AND_VOLUME_STATE, musicVolumeData);
        return intent;
    }

    /**
     * Only logs; with looping set in playUrl, a track does not normally end on its own.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        LogUtils.log(TAG, "onCompletion");
    }


    /**
     * Every prepareAsync from playUrl ends here. A pause in the meantime makes resumeMusic seek to
     * 0, and that seek restarts the track.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        if (paused) {
            // Prepared while the screen is paused: resumeMusic starts it from the beginning.
            pausedPosition = 0;
        } else {
            mediaPlayer.start();
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        LogUtils.log(TAG, "onLoadError msg  what = " + what + ", extra = " + extra);
        return true;
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
    }
}
