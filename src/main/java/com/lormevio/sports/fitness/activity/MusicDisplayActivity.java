/*
 * Shows the background-music tracks that a MusicViewModel loads, and lets the user preview,
 * download and choose one, returning the chosen track's id to the caller. Loaded tracks are marked
 * downloaded when a stored MusicSource has the same id, and marked current when they match the id
 * passed in the intent. They are then sorted and handed to MusicAdapter, and every index used
 * afterwards, for playback or downloads, is a position in that sorted musicList. Download-all
 * starts tracks through FileDownloader one at a time: activeDownloads holds running rows,
 * queuedResponses holds waiting rows, and each completion or failure starts the next waiting row.
 * One MediaPlayer is created on first play and reused; it loops the current track and pauses and
 * seeks back with the activity lifecycle. Choosing a track asks the view model to make it the
 * default, and the success event ends the activity with result code 100.
 */
package com.lormevio.sports.fitness.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.adapter.MusicAdapter;
import com.lormevio.sports.fitness.widget.CommonView;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.pelrorex.tryfits.common.viewmodel.MusicViewModel;
import com.pelrorex.tryfits.common.data.ResponseDatas.FileResourceResponse;
import com.pelrorex.tryfits.common.data.ResponseDatas.Music;
import com.pelrorex.tryfits.common.db.AppDatabase;
import com.pelrorex.tryfits.common.db.entity.MusicSource;
import com.pelrorex.tryfits.common.net.DownloadCallback;
import com.pelrorex.tryfits.common.net.DownloadProgress;
import com.pelrorex.tryfits.common.net.FileDownloader;
import com.pelrorex.tryfits.common.utils.DensityUtils;
import com.pelrorex.tryfits.common.utils.FileUriUtils;
import com.pelrorex.tryfits.common.utils.LogUtils;
import com.pelrorex.tryfits.common.utils.PreferenceUtils2;
import com.pelrorex.tryfits.common.utils.ToastUtils;
import com.pelrorex.tryfits.common.widget.DividerItemDecoration;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class MusicDisplayActivity extends AbsMVVMBaseActivity {

    /**
     * Log tag taken from the runtime class name, so a subclass logs under its own name.
     */
    private final String TAG = getClass().getSimpleName();
    @BindView(R.id.commonView)
    CommonView commonView;
    /**
     * Tracks in display order. After loadMusicList they are sorted and stripped of entries without
     * an id, and the adapter, playingIndex, pendingPlayIndex and every download key all index into
     * this list.
     */
    private List<Music> musicList = new ArrayList<>();
    /**
     * Downloaded tracks as stored in AppDatabase, read in handleIntent. A track counts as
     * downloaded when its id equals a source's bgmId.
     */
    private List<MusicSource> musicSources;
    /**
     * Id of the background music in use when the page opened. The row with this id is flagged
     * current, and choosing that row again just closes the page.
     */
    private String currentBgmId;
    /**
     * Row now playing, or -1 for none. Setting the default bgm requires it, and onPause and
     * onResume act only when it is set.
     */
    private int playingIndex = -1;//正在播放的
    /**
     * Row to play once every running download has ended. A trial play or a single download sets
     * it; a failed download of that row clears it.
     */
    private int pendingPlayIndex = -1;//即将开始播放的
    /**
     * Playback position in milliseconds saved by onPause, or -1 when nothing is waiting to be
     * restored.
     */
    private int pausedPosition = -1;
    private MusicAdapter adapter;
    private MediaPlayer musicPlayer;
    @BindView(R.id.music_recyclerview)
    RecyclerView mRecyclerview;
    /**
     * Whether other local music may play, read from the PLAY_LOCAL_OTHER_MUSIC preference with
     * true as default and passed on to the adapter.
     */
    private boolean playOtherMusic = false;
    @BindView(R.id.setting_bgm)
    View settingBgm;

    @Override
    protected BaseViewModel createViewModel() {
        // The base class gets its view model from newViewModel, which a subclass can override to
        // supply its own MusicViewModel.
        return newViewModel();
    }

    protected MusicViewModel newViewModel() {
        return new MusicViewModel(this);
    }

    @Override
    protected void initData() {
        // Views are set up first because the event handlers and the loaded list both use the
        // adapter created in setupViews.
        setupViews();
        observeViewModel();
    }

    @Override
    protected void handleIntent(Intent intent) {
        // With a null intent none of these are read, so currentBgmId and musicSources stay null
        // and playOtherMusic stays false.
        if (intent != null) {
            currentBgmId = intent.getStringExtra("current_bgm_id");
            musicSources = AppDatabase.getInstance(this).getAllMusicSources();
            playOtherMusic = PreferenceUtils2.getInstance(this).getBoolean("PLAY_LOCAL_OTHER_MUSIC", true);
        }
    }


    //队列管理
    private ArrayList<FileResourceResponse> currentDownloadList;
    /**
     * Rows whose download is running, keyed by musicList index. Once created, the array counts as
     * an existing queue in startDownloadAll even when it is empty.
     */
    private SparseArray<FileResourceResponse> activeDownloads;
    /**
     * Rows waiting to download, keyed by musicList index. SparseArray keeps its keys sorted, so
     * keyAt(0) is the lowest waiting index and the queue runs in list order, not in the order rows
     * were added.
     */
    private SparseArray<FileResourceResponse> queuedResponses;

    private void setupViews() {
        setTitle("音乐列表");
        mRecyclerview.setLayoutManager(new LinearLayoutManager(this));
        Paint paint = new Paint();
        // Light grey paint for the 0.5dp divider added between rows below.
        paint.setColor(Color.parseColor("#eeeeee"));
        setEndText(null, -1, 15, "下载全部");
        setEndClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownloadAll();
            }
        });
        mRecyclerview.addItemDecoration(new DividerItemDecoration(paint, LinearLayoutManager.VERTICAL, DensityUtils.dp2px(this, 0.5f)));
        ((SimpleItemAnimator) mRecyclerview.getItemAnimator()).setSupportsChangeAnimations(false);
        adapter = new MusicAdapter(this);
        mRecyclerview.setAdapter(adapter);
        // The set-bgm button stays hidden until a non-empty list arrives.
        settingBgm.setVisibility(View.GONE);
        adapter.setPlayOther(playOtherMusic);
        adapter.setListener(new MusicAdapter.MusicItemListener() {
            @Override
            public void onTrialPlay(int pos) {
                LogUtils.log(TAG, "试听音乐");
                // Both indices point at the row: the preview starts now, and if downloads are
                // still running, the row is played again when they have all ended.
                pendingPlayIndex = pos;
                playingIndex = pos;
                // playMusic receives the track's url and resolves it through FileUriUtils.
                playMusic(musicList.get(playingIndex).getUrl());
            }

            @Override
            public void onDownloadRequest(int pos, String url, String md5, Integer size) {
                // The download starts at once through downloadMusic, alongside any download
                // already running, and the row plays after all running downloads have ended.
                pendingPlayIndex = pos;

                FileResourceResponse response = new FileResourceResponse();
                response.setMd5(md5);
                response.setUrl(url);
                response.setSize(size);
                downloadMusic(pos, response);
            }

            @Override
            public void onPlayOtherChanged(boolean stateType) {
                LogUtils.log(TAG, "播放其他音乐选择：" + stateType);
                // Saved under the key that handleIntent reads, so the choice applies the next time
                // the page opens.
                PreferenceUtils2.getInstance(MusicDisplayActivity.this).put("PLAY_LOCAL_OTHER_MUSIC", stateType);
            }
        });
        commonView.setReloadListener(new CommonView.ReloadListener() {
            @Override
            public void onReload() {
                ((MusicViewModel) viewModel).loadMusics();
            }
        });
    }

    private void observeViewModel() {
        // A fresh MusicViewModel replaces viewModel here. The subscriptions below, loadMusics, and
        // later setDefaultBgm and reload calls all go to this instance.
        viewModel = newViewModel();

        addDisposable(((MusicViewModel) viewModel).getDataObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseViewModel.DataEvent>() {
            @Override
            public void accept(BaseViewModel.DataEvent dataEvent) throws Exception {
                // Type 2 events carry the loaded list; type 1 reports that setDefaultBgm
                // succeeded.
                if (dataEvent.type == 2) {
                    List<Music> data = (List<Music>) dataEvent.data;
                    LogUtils.log(TAG, "加载成功：" + data.toString());
                    // A non-empty list shows the content and the set-bgm button, then is processed
                    // off the main thread by loadMusicList.
                    if (data != null && data.size() > 0) {
                        commonView.showContent();
                        settingBgm.setVisibility(View.VISIBLE);

                        loadMusicList(data);
                    } else {
                        commonView.showEmpty();
                    }
                } else if (dataEvent.type == 1) {
                    LogUtils.log(TAG, "设置默认背景音乐成功");
                    ToastUtils.show(MusicDisplayActivity.this, "设置背景音乐成功！");

                    Intent intent = new Intent();
                    // The extra holds the id of the playing row, which OnClick requires before it
                    // calls setDefaultBgm. onBackPressed also sends result code 100, but without
                    // this extra.
                    intent.putExtra("MUSIC_AND_VOLUME_STATE", musicList.get(playingIndex).getId());
                    setResult(100, intent);
                    finish();
                }
            }
        }));

        addDisposable(((MusicViewModel) viewModel).getErrorObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseViewModel.ErrorEvent>() {
            @Override
            public void accept(BaseViewModel.ErrorEvent errorEvent) {
                // Type 2 errors come from loading the list: code -1 shows the general error view
                // and -2 the network error view. Type 1 errors only toast. Appending "" turns a
                // null message into the text "null".
                if (errorEvent.type == 2) {
                    if (errorEvent.code == -1) {
                        commonView.showError();
                    } else if (errorEvent.code == -2) {
                        commonView.showNetError();
                    }
                    LogUtils.log(TAG, "加载失败：" + errorEvent.message);
                    ToastUtils.show(MusicDisplayActivity.this, errorEvent.message + "");
                } else if (errorEvent.type == 1) {
                    ToastUtils.show(MusicDisplayActivity.this, errorEvent.message + "");
                }
            }
        }));

        addDisposable(((MusicViewModel) viewModel).getLoadingObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseViewModel.LoadingEvent>() {
            @Override
            public void accept(BaseViewModel.LoadingEvent loadingEvent) {
                // For the list load only loading=true is acted on; the later content, empty or
                // error event moves commonView to its next state.
                if (loadingEvent.type == 2) {
                    if (loadingEvent.loading) {
                        commonView.showLoading();
                    }
                } else if (loadingEvent.type == 1) {
                    // Loading for setting the default bgm toggles the page's loading indicator
                    // both on and off.
                    setLoadingVisible(loadingEvent.loading);
                }
            }
        }));

        ((MusicViewModel) viewModel).loadMusics();
    }

    @OnClick(R.id.setting_bgm)
    public void OnClick(View view) {
        // Checking the id keeps this handler limited to the set-bgm button.
        if (view.getId() == R.id.setting_bgm) {
            if (playingIndex != -1) {
                String id = musicList.get(playingIndex).getId();
                // If the chosen track is already the current bgm there is nothing to save, and the
                // page closes as it does on back.
                if (!id.equals(currentBgmId)) {
                    ((MusicViewModel) viewModel).setDefaultBgm(id);
                } else {
                    onBackPressed();
                }
            } else {
                ToastUtils.show(this, "请先选择当前bgm");
            }
        }
    }

    @Override
    protected void onPause() {
        // The position is saved only while the player is actually playing; otherwise
        // pausedPosition stays -1 and onResume seeks nowhere.
        if (playingIndex != -1) {
            if (musicPlayer != null && musicPlayer.isPlaying()) {
                pausedPosition = musicPlayer.getCurrentPosition();
                musicPlayer.pause();
            }
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (playingIndex != -1) {
            if (musicPlayer != null && pausedPosition != -1) {
                // The OnSeekCompleteListener registered in playMusic calls start when this seek
                // ends. For example, a pause at 42000 ms seeks back there and playback goes on.
                musicPlayer.seekTo(pausedPosition);
                pausedPosition = -1;
            }
        }
        super.onResume();
    }

    //从这里开始下载
    private void startDownloadAll() {
        //首先，已经下载好的不做任何处理；

        if (queuedResponses == null) {
            queuedResponses = new SparseArray<>();
        }
        // Waiting rows from an earlier download-all are dropped; the loops below rebuild the queue
        // from musicList.
        queuedResponses.clear();
        adapter.clear();

        // activeDownloads exists once any download has started, even if none is running now.
        // queueDownload then still starts the first pending row whenever the array is empty.
        if (activeDownloads != null) {//说明本地有下载队列，正在下载
            for (int i = 0; i < musicList.size(); i++) {
                queueDownload(false, i);
            }
            return;
        }

        activeDownloads = new SparseArray<>();
        boolean firstTime = true;
        // Example: four rows with row 1 already downloaded and nothing running. Row 0 starts, row
        // 1 is skipped, and rows 2 and 3 wait in queuedResponses.
        for (int i = 0; i < musicList.size(); i++) {
            firstTime = queueDownload(firstTime, i);
        }

    }

    //加入队列
    private boolean queueDownload(boolean firstTime, int i) {
        Music music = musicList.get(i);
        // Rows with stateType 1 are already downloaded; they are skipped and the flag is returned
        // unchanged.
        if (music.getStateType() == 1) {//已经下载过的
            return firstTime;
        }
        FileResourceResponse response = new FileResourceResponse();
        response.setMd5(music.getMd5());
        response.setSize(music.getSize());
        response.setUrl(music.getUrl());
        // Nothing is running, so this row starts at once. After that, activeDownloads is non-empty
        // and every later row goes to the queue.
        if (activeDownloads.size() == 0) {
            downloadMusic(i, response);
            firstTime = false;
        } else {
            // A row that is already downloading, for example from a single-track request, is not
            // queued again. Putting an existing key simply replaces its entry.
            if (activeDownloads.get(i) == null) {
                queuedResponses.put(i, response);
            }
        }
        // firstTime turns false once this call has started a download and is only passed back;
        // which row starts depends on activeDownloads alone.
        return firstTime;
    }

    private void downloadMusic(final int index, FileResourceResponse response) {
        if (currentDownloadList == null) {
            currentDownloadList = new ArrayList<>();
        }
        if (activeDownloads == null) {
            activeDownloads = new SparseArray<>();
        }
        // The row is registered before the download starts, so queueDownload and the callbacks see
        // it as running.
        activeDownloads.put(index, response);
        // This one list is cleared and refilled on every call, so it holds only the latest request
        // and FileDownloader gets a single-element list.
        currentDownloadList.clear();
        currentDownloadList.add(response);
        // The callback keeps the row index, so progress, errors and completion update the right
        // row.
        FileDownloader.getInstance(this).download(currentDownloadList, new MusicDownloadCallback(index));
    }

    private void loadMusicList(final List<Music> musics) {

        addDisposable(Flowable
                .create(new FlowableOnSubscribe<List<Music>>() {
                    @Override
                    public void subscribe(@NonNull FlowableEmitter<List<Music>> emitter) throws Exception {
                        // This runs on the io scheduler. The rows are appended, flagged, filtered
                        // and sorted there before the main thread sees the list.
                        musicList.addAll(musics);
                        if (musics != null && musics.size() > 0) {
                            for (int i = 0; i < musics.size(); i++) {
                                Music music = musics.get(i);
                                if (music == null || TextUtils.isEmpty(music.getId())) {
                                    continue;
                                }
                                // Any stored source with the same id flags the row as downloaded.
                                // musicList.get(i) is the same row as musics.get(i) only while
                                // musicList held nothing before addAll.
                                for (MusicSource source : musicSources) {

                                    if (music.getId().equals(source.getBgmId())) {
                                        musicList.get(i).setStateType(1);
                                    }
                                }
                                // Only the row whose id equals currentBgmId is flagged current; a
                                // null currentBgmId flags no row.
                                musicList.get(i).setCurrent(music.getId().equals(currentBgmId));
                            }
                        }
                        // Entries with a null or empty id are removed after flagging and before
                        // sorting, so neither the adapter nor any index ever sees them.
                        for (Iterator<Music> it = musicList.iterator(); it.hasNext(); ) {
                            Music item = it.next();
                            if (item == null || TextUtils.isEmpty(item.getId())) {
                                it.remove();
                            }
                        }
                        // The order comes from Music's compareTo, and all later indices are
                        // positions after this sort.
                        Collections.sort(musicList);
                        // The list is emitted exactly once and then completed, so the ERROR
                        // backpressure strategy never meets a second item.
                        emitter.onNext(musicList);
                        emitter.onComplete();
                    }
                }, BackpressureStrategy.ERROR)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Music>>() {
                    @Override
                    public void accept(List<Music> musicSources) {
                        LogUtils.log(TAG, "sort onComplete");

                        // The adapter gets the field musicList itself, on the main thread.
                        adapter.setData(musicList);

                    }
                }));
    }

    /**
     * Receives FileDownloader events for the row at index. Each handler moves its work to the main
     * thread with Flowable.just(...).observeOn before touching the adapter, the queues or the
     * player, and registers the subscription through addDisposable.
     */
    class MusicDownloadCallback implements DownloadCallback {

        private int index;

        public MusicDownloadCallback(int index) {
            this.index = index;
        }

        @Override
        public void onDownloadError() {
            addDisposable(Flowable.just(0)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object o) throws Exception {
                            ToastUtils.show(MusicDisplayActivity.this, musicList.get(index).getName() + "下载失败");
                            LogUtils.log(TAG, "onDownLoadError , index = " + index);
                            // Clearing both indices keeps the failed row from being played when
                            // the remaining downloads end.
                            if (playingIndex == index) {
                                playingIndex = -1;
                            }
                            if (pendingPlayIndex == index) {
                                pendingPlayIndex = -1;
                            }
                            adapter.markError(index);
                            // The failed track leaves the running downloads, so the queue goes on
                            // with the next one as after a completed download.
                            if (activeDownloads != null) {
                                activeDownloads.remove(index);
                            }
                            if (queuedResponses != null && queuedResponses.size() > 0) {
                                // The lowest waiting index starts next. downloadMusic registers it
                                // in activeDownloads before removeAt drops it from the queue.
                                downloadMusic(queuedResponses.keyAt(0), queuedResponses.valueAt(0));
                                queuedResponses.removeAt(0);
                            }
                        }
                    }));

        }

        @Override
        public void onDownloadComplete() {
            LogUtils.log(TAG, "onDownLoadComplete , index = " + index);
            addDisposable(Flowable.just(0)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) {
                            LogUtils.log(TAG, ", index = " + index);
                            if (activeDownloads != null && activeDownloads.get(index) != null) {
                                activeDownloads.remove(index);
                            }

                            // The row is marked downloaded in memory, and a MusicSource built from
                            // its id, name, md5 and url is stored in AppDatabase.
                            Music music = musicList.get(index);
                            music.setStateType(1);
                            AppDatabase.getInstance(MusicDisplayActivity.this)
                                    .insertMusicSource(new MusicSource(music.getId(),
                                            music.getName(),
                                            music.getMd5(), music.getUrl()));
                            adapter.markDownloaded(index);

                            // The next waiting row starts before the check below, so
                            // activeDownloads is empty there only when the last track ends.
                            // Example: pendingPlayIndex is 2 and row 5 is waiting. Completing row
                            // 2 starts row 5 and nothing plays; completing row 5 empties
                            // activeDownloads and row 2 plays.
                            if (queuedResponses != null && queuedResponses.size() > 0) {
                                FileResourceResponse fileResourceResponse = queuedResponses.valueAt(0);
                                int key = queuedResponses.keyAt(0);
                                LogUtils.log(TAG, "开始下一个：" + key + "，FileResourceResponse =" + fileResourceResponse.toString());
                                downloadMusic(key, fileResourceResponse);
                                queuedResponses.removeAt(0);
                            }

                            if (activeDownloads != null && activeDownloads.size() == 0 && pendingPlayIndex != -1) {
                                playingIndex = pendingPlayIndex;
                                adapter.setPlaying(pendingPlayIndex);

                                playMusic(musicList.get(pendingPlayIndex).getUrl());
                            }

                        }
                    }));

        }

        @Override
        public void onDownloadProgress(DownloadProgress progress) {
            final float percent = progress.getPercent();
            LogUtils.log(TAG, "progress: " + percent + ", index = " + index);
            addDisposable(Flowable.just(percent)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Float>() {
                        @Override
                        public void accept(Float value) {
                            LogUtils.log(TAG, "progress: " + value);
                            // intValue drops the fraction, so a progress of 37.9 is shown as 37.
                            adapter.updateProgress(index, value.intValue());
                        }
                    }));

        }
    }

    private void playMusic(String defaultMusicId) {
        Uri uri = FileUriUtils.getUri(defaultMusicId, this);
        if (musicPlayer == null) {
            // MediaPlayer.create returns an already prepared player, or null when it cannot play
            // the uri. On null, musicPlayer stays null, so the next call tries create again.
            musicPlayer = MediaPlayer.create(this, uri);
            if (musicPlayer == null) {
                ToastUtils.show(this, "播放失败");
                return;
            }
            // This listener fires only for the prepareAsync calls in the else branch, where it
            // starts and loops the new track.
            musicPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.start();
                    // 设置循环播放
                    mediaPlayer.setLooping(true);
                }
            });
            // Restarts playback after the seek that onResume issues.
            musicPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    mp.start();
                }
            });
            // MediaPlayer.create 已同步准备完毕，不会再回调 onPrepared，直接开始播放
            musicPlayer.start();
            musicPlayer.setLooping(true);
        } else {
            //先停止再播放
            stopPlayback2();

            try {
                musicPlayer.reset();
                musicPlayer.setDataSource(FileUriUtils.getPath(defaultMusicId, MusicDisplayActivity.this));
                // prepareAsync returns at once and playback begins in onPrepared. On an
                // IOException the stack trace is printed and no new track plays.
                musicPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    private void stopPlayback2() {
        try {
            // stop is called only while the player is playing. An IllegalStateException is logged,
            // and the reset in finally runs either way, which needs a non-null musicPlayer, as in
            // playMusic's else branch.
            if (musicPlayer != null && musicPlayer.isPlaying()) {
                musicPlayer.stop();
            }
        } catch (IllegalStateException e) {
            LogUtils.log(TAG, "播放器暂停出错了。。");
            LogUtils.log(TAG, e.toString());
        } finally {
            musicPlayer.reset();
        }
    }

    @Override
    public void onBackPressed() {
        // Back ends the page with result code 100 and no MUSIC_AND_VOLUME_STATE extra.
        setResult(100);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Releases the player and drops the lists and queues. Any exception is logged, so
        // super.onDestroy still runs.
        try {
            if (musicPlayer != null) {
                musicPlayer.release();
                musicPlayer = null;
            }
            if (musicList != null) {
                musicList.clear();
                musicList = null;
            }
            if (queuedResponses != null) {
                queuedResponses.clear();
                queuedResponses = null;
            }
            if (activeDownloads != null) {
                activeDownloads.clear();
                activeDownloads = null;
            }
            if (currentDownloadList != null) {
                currentDownloadList.clear();
                currentDownloadList = null;
            }
        } catch (Exception e) {
            LogUtils.log(e.toString());
        }
        super.onDestroy();
    }

    public static Intent newIntent(Context context, String currentId) {
        Intent intent = new Intent(context, MusicDisplayActivity.class);
        // Uses the same key that handleIntent reads; a null currentId leaves every row unflagged
        // as current.
        intent.putExtra("current_bgm_id", currentId);
        return intent;
    }

    @Override
    protected String getPageTitle() {
        return "下载音乐页";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_display_layout;
    }
}
