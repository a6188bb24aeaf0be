/*
 * Shows a course's detail screen and takes the user from there into playback, downloading the
 * course files first when needed. The course id comes from the intent extra or from a "lesson"
 * deep link, and the lesson is reloaded through CourseDetailViewModel on every onResume. Results
 * return on three observables (data, error, loading), each switching on an integer event type:
 * lesson loaded, plan loaded, join or quit, resource lists, download finished, and barrage pages.
 * Starting a plan runs startPlanFlow, which checks the local database and then either launches
 * PlayCenterActivity, or computes the missing download sizes in prepareDownload and asks the user
 * through a dialog. Inline video previews expand and collapse with an animation guarded by the
 * animating flag, and the toolbar fades in as the list scrolls.
 */
package com.lormevio.sports.fitness.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.adapter.CourseDetailAdapter;
import com.lormevio.sports.fitness.helper.DialogUtils;
import com.lormevio.sports.fitness.widget.ActionSheetDialog;
import com.lormevio.sports.fitness.widget.BarrageView;
import com.lormevio.sports.fitness.widget.CommonView;
import com.pelrorex.tryfits.common.data.ResponseDatas.BarrageModel;
import com.pelrorex.tryfits.common.data.ResponseDatas.CourseResourceData;
import com.pelrorex.tryfits.common.data.ResponseDatas.FileResourceResponse;
import com.pelrorex.tryfits.common.data.ResponseDatas.Lesson;
import com.pelrorex.tryfits.common.data.ResponseDatas.Plan;
import com.pelrorex.tryfits.common.data.ResponseDatas.PlanSource;
import com.pelrorex.tryfits.common.data.ResponseDatas.TimerSegment;
import com.pelrorex.tryfits.common.db.AppDatabase;
import com.pelrorex.tryfits.common.db.entity.PlanSourceData;
import com.pelrorex.tryfits.common.db.entity.SourceData;
import com.pelrorex.tryfits.common.net.DownloadProgress;
import com.pelrorex.tryfits.common.net.NetworkUtils;
import com.pelrorex.tryfits.common.play.control.PlayerManager;
import com.pelrorex.tryfits.common.play.control.SimplePlayerView;
import com.pelrorex.tryfits.common.utils.DensityUtils;
import com.pelrorex.tryfits.common.utils.LogUtils2;
import com.pelrorex.tryfits.common.utils.PlanHelper;
import com.pelrorex.tryfits.common.utils.TimeUtils;
import com.pelrorex.tryfits.common.utils.ToastUtils;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.pelrorex.tryfits.common.viewmodel.CourseDetailViewModel;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 课程内容详情页，用于选择一节课之后的课程宣传页，点击立即开始跳转到播放界面
 * 调用方式
 * CourseDetailActivity.newIntent(ctx,courseId); 通过课程ID调用
 * CourseDetailActivity.startWithDate(ctx,courseId,date); 进入详情页，并且根据入参date加载对应的课程
 */
public class CourseDetailActivity extends AbsMVVMBaseActivity implements View.OnClickListener {
    /**
     * Intent extra key for the course id; a "lesson" deep link's "id" query parameter overrides
     * it.
     */
    public static final String EXTRA_COURSE_ID = "COURSE_DETAIL_ID";
    /**
     * Intent extra key for the boolean that selects loading by date (loadLessonByDate) over
     * loading by id (loadLesson).
     */
    public static final String EXTRA_LOAD_DATA = "LOAD_DATA_ID";
    /**
     * Intent extra key for the int date passed to loadLessonByDate; it is read only when
     * EXTRA_LOAD_DATA is true.
     */
    public static final String EXTRA_COURSE_DATE = "COURSE_DATE_ID";


    /**
     * Created in setupViews and given the plan, the lesson, the joined state and the barrages; its
     * video and join callbacks lead back into this activity.
     */
    private CourseDetailAdapter adapter;
    @BindView(R.id.muiscImageView)
    ImageView muiscImageView;
    @BindView(R.id.moreImageView)
    ImageView moreImageView;
    /**
     * Arrow icon of the item most recently clicked for video; it is rotated from 90 to 270 degrees
     * while expanding and back while collapsing, and reset to 90 in onPause.
     */
    private ImageView rotateIcon;
    @BindView(R.id.downloadPro)
    ProgressBar downloadPro;
    @BindView(R.id.downloadTv)
    TextView downloadTv;

    /**
     * When true, the first plan of the loaded lesson is used and the start-plan group stays
     * hidden.
     */
    private boolean loadByDate = false;  //是否是根据指定时间加载数据
    /**
     * readIntentExtras replaces this with -1 when the extra is missing.
     */
    private int courseDate = 0;
    /**
     * Scroll offset in px where the toolbar starts to fade in, set to two fifths of coverHeight;
     * at a density of 3, coverHeight is 696 px and this is 278 px (1392 / 5 with integer
     * division).
     */
    private int fadeStart; // 标题开始渐变的高度
    private int coverHeight; // 图片切换高度
    /**
     * Item view and player of the video last clicked; both stay null until the first click and are
     * kept after collapse or onPause, so a later click on the same item takes the re-expand
     * branch.
     */
    private View currentItemView = null;
    @BindView(R.id.startPlanView)
    View startPlanView;
    private SimplePlayerView currentPlayerView = null;
    private Lesson lesson;
    private Plan plan;
    @BindView(R.id.startPlanGroup)
    ViewGroup startPlanGroup;
    @BindView(R.id.commonView)
    CommonView commonView;
    private String courseId;
    /**
     * Sizes in MB. bindPlanData gives a first value and prepareDownload recomputes it from the
     * files still missing; the download dialogs show it.
     */
    float todaySize = 0;

    float totalSize = 0;
    /**
     * Completely visible positions, and the playing item's adapter position, refreshed on each
     * expand frame by scrollToPlayingItem.
     */
    private int firstVisible = 0;
    private int lastVisible = 0;
    private int playingPos = 0;
    /**
     * Row heights in px for a collapsed item (100dp) and an expanded item (310dp); the expand and
     * collapse animations interpolate between them.
     */
    private int collapsedHeight = 0;
    private int expandedHeight = 0;
    /**
     * planSourceList holds a single record for the current plan; lessonSourceList holds one record
     * for each of the lesson's plan sources. startPlanFlow rebuilds both, and they go with the
     * chosen file list to downloadFiles.
     */
    private List<PlanSourceData> planSourceList = new ArrayList<>();
    private List<PlanSourceData> lessonSourceList = new ArrayList<>();
    /**
     * Files to download for today's plan and for the whole lesson. Data event 3 fills them and
     * prepareDownload adds the bgm file to both when it is missing.
     */
    private List<FileResourceResponse> planFiles = new ArrayList<>();
    private List<FileResourceResponse> lessonFiles = new ArrayList<>();
    /**
     * Joined state. It picks which single-item menu showJoinMenu builds, and it is updated by
     * bindPlanData and by the join and quit events.
     */
    private boolean isFavourite = false;
    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;
    private ActionSheetDialog actionSheetDialog;
    /**
     * Absolute top offset of the first visible child; when no child exists it keeps its last
     * value.
     */
    private int scrollOffset = 0;
    @BindView(R.id.vedioParentView)
    View vedioParentView;
    @BindView(R.id.vedioItemView)
    View vedioItemView;
    @BindView(R.id.vedioTopView)
    View vedioTopView;
    private AppDatabase appDatabase;
    /**
     * First visible position seen on the previous scroll callback; -1 means no scroll has happened
     * yet.
     */
    private int lastFirstPos = -1;

    /**
     * Barrage texts collected across every page loaded so far; lastBarrageId holds the id of the
     * last barrage received and is passed as the cursor for the next page.
     */
    private List<String> barrageList = new ArrayList<>();
    private String lastBarrageId = "";
    @BindView(R.id.downloadView)
    View downloadView;


    /**
     * The base class gets a CourseDetailViewModel, but observeViewModel later replaces viewModel
     * with a new instance and subscribes to that one.
     */
    @Override
    protected BaseViewModel createViewModel() {
        return createDetailViewModel();
    }

    /**
     * Each call builds a new CourseDetailViewModel bound to this activity.
     */
    protected CourseDetailViewModel createDetailViewModel() {
        return new CourseDetailViewModel(this);
    }

    /**
     * Order matters. Extras and sizes are read first, setupViews creates the adapter, and only
     * then can observeViewModel and setupListeners attach to it. appDatabase is set last; the
     * event handlers that use it run later.
     */
    @Override
    protected void initData() {
        readIntentExtras();
        setupViews();
        observeViewModel();
        setupListeners();
        appDatabase = AppDatabase.getInstance(getApplicationContext());
    }

    private void readIntentExtras() {
        // Cover height and the toolbar fade thresholds are in px, so they follow the screen
        // density.
        coverHeight = DensityUtils.dp2px(this, 232);
        fadeStart = coverHeight * 2 / 5;

        courseId = getIntent().getStringExtra(EXTRA_COURSE_ID);
        Uri uri = getIntent().getData();
        // A deep link with host "lesson" wins over the extra, and its "id" query parameter becomes
        // the course id.
        if (uri != null) {
            if ("lesson".equals(uri.getHost())) {
                courseId = uri.getQueryParameter("id");
            }
        }
        loadByDate = getIntent().getBooleanExtra(EXTRA_LOAD_DATA, false);
        courseDate = getIntent().getIntExtra(EXTRA_COURSE_DATE, -1);
        collapsedHeight = DensityUtils.dp2px(this, 100);
        expandedHeight = DensityUtils.dp2px(this, 310);

    }

    private void setupViews() {
        setNavigationIcon(R.drawable.white_navigation_icon);
        // The toolbar starts fully transparent, which matches showToolbarTransparent for the top
        // of the list.
        toolbar.getBackground().setAlpha(0);
        adapter = new CourseDetailAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);
        // The adapter's join button calls joinCourse; success comes back as data event 1 and
        // failure as error event 1.
        adapter.setOnJoinClickListener(new CourseDetailAdapter.OnJoinClickListener() {
            @Override
            public void onJoinClick() {
                ((CourseDetailViewModel) viewModel).joinCourse(courseId);
            }
        });
        adapter.setOnBarrageScrollListener(new BarrageView.OnBarrageScrollListener() {
            @Override
            public void onScroll(int start, int end) {
                // Asks for the next barrage page when the visible range is exactly 30 wide and at
                // least one page is already loaded, passing lastBarrageId as the cursor. plan is
                // set by then, because the first page is requested only from bindPlanData.
                if ((end - start) == 30 && barrageList.size() > 0) {
                    ((CourseDetailViewModel) viewModel).loadBarrages(plan.getId(), lastBarrageId, "");
                }
            }
        });
        actionSheetDialog = new ActionSheetDialog(this);
    }
    @Override
    protected int defaultStatusBarColor() {
        // Semi-transparent black, the same color showToolbarTransparent and updateToolbarAlpha use
        // while the toolbar is see-through.
        return Color.parseColor("#99000000");
    }

    private void observeViewModel() {
        // Replaces the instance from createViewModel, so every subscription and later viewModel
        // call goes to this new instance.
        viewModel = createDetailViewModel();
        addDisposable(((CourseDetailViewModel) viewModel).getDataObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseViewModel.DataEvent>() {
            @Override
            public void accept(BaseViewModel.DataEvent dataEvent) {
                // Event 0 carries the Lesson. A null lesson or an empty plan list shows the empty
                // view and stops there.
                if (dataEvent.type == 0) {
                    lesson = (Lesson) dataEvent.data;
                    if (lesson == null) {
                        commonView.showEmpty();
                        return;
                    }
                    final List<Plan> plans = lesson.getPlans();
                    if (plans == null || plans.size() == 0) {
                        commonView.showEmpty();
                        return;
                    }
                    // When loading by date, the view model returns the lesson for that date, and
                    // its first plan is used.
                    if (loadByDate) {
                        startPlanGroup.setVisibility(View.GONE);
                        plan = plans.get(0);
                    } else {
                        // For type 0 lessons, the plan whose date equals today is chosen. If none
                        // matches, plan keeps its previous value, which on a first load is null
                        // and leads to the empty view below.
                        if (lesson.getType() == 0) {
                            for (Plan candidate : plans) {
                                if (candidate.getDate() == TimeUtils.getTodayDate()) {
                                    plan = candidate;
                                    break;
                                }
                            }
                        } else {
                            plan = plans.get(0);
                        }
                    }
                    if (plan == null) {
                        commonView.showEmpty();
                        return;
                    }
                    // The music button shows only when the plan has a non-zero duration; a null
                    // duration also hides it.
                    if (plan.getDuration() == null || plan.getDuration() == 0) {
                        muiscImageView.setVisibility(View.GONE);
                    } else {
                        muiscImageView.setVisibility(View.VISIBLE);
                    }
                    ((CourseDetailViewModel) viewModel).loadPlan(plan);
                } else if (1 == dataEvent.type) {
                    // Event 1 means the join succeeded: the adapter and the start group switch to
                    // joined, then a toast shows and an analytics event is logged.
                    isFavourite = true;
                    adapter.showJoined();
                    startPlanGroup.setVisibility(View.VISIBLE);
                    ToastUtils.show(CourseDetailActivity.this, "参加成功");
                    MobclickAgent.onEvent(CourseDetailActivity.this, "CollectCourseID");
                } else if (2 == dataEvent.type) {
                    // Event 2 means the quit succeeded, so the joined UI and the start-plan group
                    // are hidden.
                    isFavourite = false;
                    adapter.showNotJoined();
                    startPlanGroup.setVisibility(View.GONE);
                    ToastUtils.show(CourseDetailActivity.this, "退出成功");

                } else if (3 == dataEvent.type) {
                    // Event 3 carries the file lists from loadCourseResources. The lists are
                    // replaced, not appended, and prepareDownload then adds the bgm file and sizes
                    // the download.
                    CourseResourceData courseResourceData = (CourseResourceData) dataEvent.data;
                    planFiles.clear();
                    lessonFiles.clear();
                    planFiles.addAll(courseResourceData.getPlanFiles());
                    lessonFiles.addAll(courseResourceData.getLessonFiles());
                    prepareDownload();
                } else if (4 == dataEvent.type) {
                    // Event 4 means downloadFiles finished. startPlanFlow runs again and rechecks
                    // the database before starting playback.
                    LogUtils2.log("FileDownLoad", "下载成功");
                    startPlanFlow();

                } else if (5 == dataEvent.type) {
                    // Appends each page's texts and keeps the last id as the cursor. The whole
                    // list goes to the adapter either way: setBarrages for the first page (list
                    // size equals the page size, e.g. 20 == 20) and addBarrages for later pages
                    // (e.g. 40 > 20).
                    List<BarrageModel> barrageModels = (List<BarrageModel>) dataEvent.data;
                    for (BarrageModel barrageModel : barrageModels) {
                        barrageList.add(barrageModel.getContent());
                        lastBarrageId = barrageModel.getId();
                    }
                    if (barrageList.size() > barrageModels.size()) {
                        adapter.addBarrages(barrageList);
                    } else {
                        adapter.setBarrages(barrageList);

                    }
                } else if (6 == dataEvent.type) {
                    // Event 6 replaces plan with the fully loaded one before it is bound.
                    plan = (Plan) dataEvent.data;
                    bindPlanData();
                }
            }
        }));

        addDisposable(((CourseDetailViewModel) viewModel).getErrorObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseViewModel.ErrorEvent>() {
            @Override
            public void accept(BaseViewModel.ErrorEvent errorEvent) {
                // Error event 0 is a failed lesson load. Code -2 shows the network-error view and
                // any other code shows the generic error view; both offer reload.
                if (errorEvent.type == 0) {
                    if (errorEvent.code != -2) {
                        commonView.showError();
                    } else {
                        commonView.showNetError();
                    }
                } else if (1 == errorEvent.type) {
                    // Appending "" turns a null message into the text "null" instead of passing
                    // null to the toast.
                    ToastUtils.show(CourseDetailActivity.this, errorEvent.message + "");
                } else if (2 == errorEvent.type) {
                    ToastUtils.show(CourseDetailActivity.this, errorEvent.message + "");
                } else if (3 == errorEvent.type) {
                    ToastUtils.show(CourseDetailActivity.this, errorEvent.message + "");
                } else if (4 == errorEvent.type) {
                    ToastUtils.show(CourseDetailActivity.this, errorEvent.message + "");
                } else if (6 == errorEvent.type) {
                    plan = PlanHelper.mergePlan(plan, null);
                    bindPlanData();
                }
            }
        }));

        addDisposable(((CourseDetailViewModel) viewModel).getLoadingObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseViewModel.LoadingEvent>() {
            @Override
            public void accept(BaseViewModel.LoadingEvent loadingEvent) {
                // Loading event 0 only shows the loading view. It is hidden later by showContent,
                // showEmpty or the error views.
                if (loadingEvent.type == 0) {
                    if (loadingEvent.loading) {
                        commonView.showLoading();
                    }
                } else if (1 == loadingEvent.type) {
                    setLoadingVisible(loadingEvent.loading);
                } else if (2 == loadingEvent.type) {
                    setLoadingVisible(loadingEvent.loading);
                } else if (3 == loadingEvent.type) {
                    setLoadingVisible(loadingEvent.loading);
                } else if (4 == loadingEvent.type) {
                    // Event 4 reports download progress as a DownloadProgress. The percent is cast
                    // to int for the bar and the byte counts are shown in megabytes; the last
                    // event, with loading false, hides the panel.
                    if (loadingEvent.loading) {
                        DownloadProgress downloadProgress = (DownloadProgress) loadingEvent.data;
                        downloadView.setVisibility(View.VISIBLE);
                        LogUtils2.log("FileDownLoad", "progerss " + downloadProgress.getPercent());
                        downloadPro.setProgress((int) downloadProgress.getPercent());
                        downloadTv.setText("正在下载" + NetworkUtils.toMegabytes((float) downloadProgress.getDownloadedSize()) + "M / " + NetworkUtils.toMegabytes((float) downloadProgress.getTotalSize()) + "M");
                    } else {
                        downloadView.setVisibility(View.GONE);
                    }
                }
            }
        }));

    }

    /**
     * Renders the current plan and lesson, and must run only after both are set.
     */
    private void bindPlanData() {
        boolean lessonDownload;
        // Type 0 lessons count as downloaded by their source URL. Other types count as downloaded
        // by the lesson id and MD5 together with the plan id and MD5.
        if (lesson.getType() == 0) {
            lessonDownload = appDatabase.isLessonSourceDownloaded(lesson.getSourceUrl());
        } else {
            lessonDownload = appDatabase.isPlanSourceDownloaded(lesson.getId(), lesson.getSourceMd5(), plan.getId(), plan.getSourceMd5());
        }
        boolean bgmDownload = appDatabase.isBgmDownloaded(plan.getBgmId());
        // The plan counts as downloaded only when both its lesson sources and its bgm are stored.
        plan.setDownload(lessonDownload && bgmDownload);
        titleView.setText("" + plan.getName());
        // First size estimate from the byte totals divided by 1024*1024; prepareDownload
        // overwrites both values before any dialog shows them.
        todaySize = plan.getSourceSize() / (1024 * 1024);
        totalSize = lesson.getSourceSize() / (1024 * 1024);
        adapter.setData(plan, lesson);
        isFavourite = lesson.getFavourite();
        if (isFavourite) {
            adapter.showJoined();
            startPlanGroup.setVisibility(View.VISIBLE);
        } else {
            adapter.showNotJoined();
            startPlanGroup.setVisibility(View.GONE);
        }

        // Join and quit apply only to type 1 lessons. Every other type hides the more menu and is
        // always shown as joined.
        if (lesson.getType() != 1) {
            moreImageView.setVisibility(View.GONE);
            adapter.showJoined();
            startPlanGroup.setVisibility(View.VISIBLE);
        }
        // Plan type 2, or opening by date, hides the start button whatever the joined state.
        if (plan.getPlanType() == 2 || loadByDate) {
            startPlanGroup.setVisibility(View.GONE);
        }
        // Barrages load only once. Later binds, such as after onResume reloads the lesson, reuse
        // the collected list.
        if (barrageList.size() == 0) {
            ((CourseDetailViewModel) viewModel).loadBarrages(plan.getId(), "", "");
        } else {
            adapter.setBarrages(barrageList);
        }
        commonView.showContent();
    }

    /**
     * Reloads on every resume, so the first display and each return to this screen both go through
     * data event 0, then loadPlan, then bindPlanData.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (loadByDate) {
            ((CourseDetailViewModel) viewModel).loadLessonByDate(courseId, courseDate);
        } else {
            ((CourseDetailViewModel) viewModel).loadLesson(courseId, false);
        }
    }

    /**
     * Stops the preview and puts the expanded row back to its collapsed height and icon angle.
     * Clearing animating keeps the next click from being ignored if an animation was cut off.
     */
    @Override
    protected void onPause() {
        super.onPause();
        animating = false;
        vedioParentView.setVisibility(View.GONE);
        if (currentPlayerView != null && currentItemView != null && rotateIcon != null) {
            PlayerManager.getInstance().stop(currentPlayerView);
            ViewGroup.LayoutParams layoutParams = currentItemView.getLayoutParams();
            layoutParams.height = collapsedHeight;
            currentItemView.setLayoutParams(layoutParams);
            currentPlayerView.setVisibility(View.GONE);
            rotateIcon.setRotation(90);
        }
    }

    /**
     * The reload button repeats the same request onResume makes.
     */
    private void setupListeners() {
        commonView.setReloadListener(new CommonView.ReloadListener() {
            @Override
            public void onReload() {
                if (loadByDate) {
                    ((CourseDetailViewModel) viewModel).loadLessonByDate(courseId, courseDate);
                } else {
                    ((CourseDetailViewModel) viewModel).loadLesson(courseId, false);
                }
            }
        });
        // Handles three cases. On the first click it plays and expands. A click on the current
        // item collapses it if the player is visible, or replays and re-expands it if not. A click
        // on another item plays and expands that one and makes it current. Clicks during an
        // animation are ignored.
        adapter.setOnVideoClickListener(new CourseDetailAdapter.OnVideoClickListener() {
            @Override
            public void onVideoClick(TimerSegment timerSegment, SimplePlayerView playarView, View itemView, ImageView itemRotateIcon) {
                if (animating) {
                    return;
                }
                animating = true;
                rotateIcon = itemRotateIcon;
                boolean mirror = timerSegment.isVideoMirror();
                if (currentPlayerView == null) {
                    currentPlayerView = playarView;
                    currentItemView = itemView;
                    currentPlayerView.setVisibility(View.VISIBLE);
                    PlayerManager.getInstance().play(playarView, timerSegment.getVideoUrl(), mirror);
                    expandVideo(currentItemView, currentPlayerView);
                } else {
                    // The player tags are compared with equals; scrollToPlayingItem casts the tag
                    // to Integer and uses it as the item's adapter position.
                    if (currentPlayerView.getTag().equals(playarView.getTag())) {
                        if (currentPlayerView.getVisibility() == View.VISIBLE) {
                            collapseVideo(currentItemView, currentPlayerView);
                        } else {
                            currentPlayerView.setVisibility(View.VISIBLE);
                            PlayerManager.getInstance().play(currentPlayerView, timerSegment.getVideoUrl(), mirror);
                            expandVideo(currentItemView, currentPlayerView);
                        }
                    } else {
                        playarView.setVisibility(View.VISIBLE);
                        PlayerManager.getInstance().play(playarView, timerSegment.getVideoUrl(), mirror);
                        currentPlayerView = playarView;
                        currentItemView = itemView;
                        expandVideo(currentItemView, currentPlayerView);
                    }
                }
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int curPos = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                // When the list comes back to position 0 after a scroll, the adapter is fully
                // refreshed. The first callback, where lastFirstPos is -1, is skipped because the
                // top is already showing.
                if (lastFirstPos != curPos) { //第一个item位置发生变化
                    // 第一次进界面时 lastFirstPos = -1时，不必刷新，因为已经是第一屏
                    if (lastFirstPos != -1 && curPos == 0) {
                        LogUtils2.log("courseDetailAdapter.notifyItemChanged(0)");
                        adapter.notifyDataSetChanged();
                    }
                    lastFirstPos = curPos;
                }

                // Once the first item has scrolled off, the toolbar is fully opaque. Otherwise its
                // look depends on how far the first item's top has moved.
                if (curPos > 0) {
                    showToolbarOpaque();
                } else {
                    View child = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).getChildAt(0);
                    if (child != null) {
                        scrollOffset = Math.abs(child.getTop());
                    }
                    if (scrollOffset < fadeStart) {
                        showToolbarTransparent();
                    } else if (scrollOffset > coverHeight) {
                        showToolbarOpaque();
                    } else {
                        // Maps offsets between fadeStart and coverHeight to alpha 0..255. With 278
                        // and 696 px, an offset of 487 gives (487 - 278) * 255 / 418 = 127.
                        int toolbarAlpha = (scrollOffset - fadeStart) * 255 / (coverHeight - fadeStart);
                        updateToolbarAlpha(toolbarAlpha);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        moreImageView.setOnClickListener(this);
        startPlanView.setOnClickListener(this);
        vedioParentView.setOnClickListener(this);
        muiscImageView.setOnClickListener(this);
        downloadView.setOnClickListener(this);
    }

    /**
     * Look for the top of the list: white icons, no title, transparent background, and a
     * semi-transparent status bar.
     */
    public void showToolbarTransparent() {
        toolbar.setNavigationIcon(R.drawable.white_navigation_icon);
        moreImageView.setImageResource(R.drawable.white_more_icon);
        muiscImageView.setImageResource(R.drawable.white_music_icon);
        titleView.setVisibility(View.GONE);
        toolbar.getBackground().setAlpha(0);
        setStatusBarColor(Color.parseColor("#99000000"));
    }

    /**
     * Above 200 it switches to the dark icons, the title and the toolbar status-bar color; at 200
     * or below it keeps the white look. The background alpha is applied in both cases.
     */
    public void updateToolbarAlpha(int toolbarAlpha) {
        if (toolbarAlpha > 200) {
            toolbar.setNavigationIcon(R.drawable.black_navigation_icon);
            moreImageView.setImageResource(R.drawable.black_more_icon);
            muiscImageView.setImageResource(R.drawable.black_music_icon);
            titleView.setVisibility(View.VISIBLE);
            setStatusBarColorRes(R.color.color_toolbar_bg);
        } else {
            toolbar.setNavigationIcon(R.drawable.white_navigation_icon);
            moreImageView.setImageResource(R.drawable.white_more_icon);
            muiscImageView.setImageResource(R.drawable.white_music_icon);
            titleView.setVisibility(View.GONE);
            setStatusBarColor(Color.parseColor("#99000000"));
        }
        toolbar.getBackground().setAlpha(toolbarAlpha);  //透明度
    }

    /**
     * Look once the cover has scrolled away: dark icons, the title visible, and a full-alpha
     * background.
     */
    public void showToolbarOpaque() {
        toolbar.setNavigationIcon(R.drawable.black_navigation_icon);
        moreImageView.setImageResource(R.drawable.black_more_icon);
        muiscImageView.setImageResource(R.drawable.black_music_icon);
        titleView.setVisibility(View.VISIBLE);
        toolbar.getBackground().setAlpha(255);
        setStatusBarColorRes(R.color.color_toolbar_bg);

    }

    /**
     * Set by the video click handler and by both animations, and cleared when an animation reaches
     * its end value or in onPause. While it is true, item video clicks and taps on the mask are
     * ignored.
     */
    private boolean animating = false;

    /**
     * A 300 ms alpha animation from 0 to 1 on the player. Its update listener also grows the row
     * from collapsedHeight to expandedHeight; at 0.5 it is 100 + 0.5 * 210 = 205dp. It keeps the
     * item in view, fades in the mask, and turns the icon from 90 to 270 degrees. animating clears
     * when the value reaches 1.
     */
    public void expandVideo(final View itemView, final View playerView) {
        ObjectAnimator translationX = ObjectAnimator.ofFloat(playerView, "alpha", 0f, 1f).setDuration(300);
        translationX.start();
        translationX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float translateValue = (float) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                layoutParams.height = (int) (translateValue * (expandedHeight - collapsedHeight)) + collapsedHeight;
                itemView.setLayoutParams(layoutParams);
                playerView.setAlpha(translateValue);
                scrollToPlayingItem();
                updateVideoMask(currentItemView, translateValue);
                rotateIcon.setRotation(90 + (translateValue * 180));
                if (translateValue < 1) {
                    animating = true;
                } else {
                    rotateIcon.setRotation((float) 270);
                    animating = false;
                }
            }
        });
    }

    /**
     * The reverse of expandVideo, from 1 to 0 over 300 ms: the row shrinks back to collapsedHeight
     * and the icon turns from 90 toward -90. Once the value is at or below 0.001, the current
     * player is stopped and hidden and animating clears. Every caller passes currentItemView and
     * currentPlayerView.
     */
    public void collapseVideo(final View itemView, final View playerView) {
        ObjectAnimator translationX = ObjectAnimator.ofFloat(playerView, "alpha", 1f, 0f).setDuration(300);
        translationX.start();
        translationX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float translateValue = (float) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                layoutParams.height = (int) (translateValue * (expandedHeight - collapsedHeight)) + collapsedHeight;
                itemView.setLayoutParams(layoutParams);
                playerView.setAlpha(translateValue);
                animating = true;
                rotateIcon.setRotation(90 - (translateValue * 180));
                if (translateValue <= 0.001f) {
                    PlayerManager.getInstance().stop(currentPlayerView);
                    playerView.setVisibility(View.GONE);
                    animating = false;
                }
            }
        });
    }

    /**
     * Scrolls to the playing item when it is before the first or at/after the last completely
     * visible position; with first 2 and last 5, position 5 triggers a scroll. It does nothing
     * when no player is visible.
     */
    private void scrollToPlayingItem() {
        if (currentPlayerView == null || currentPlayerView.getVisibility() != View.VISIBLE)
            return;
        playingPos = (Integer) currentPlayerView.getTag();
        firstVisible = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        lastVisible = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
        if (playingPos < firstVisible || playingPos >= lastVisible) {
            mRecyclerView.scrollToPosition(playingPos);
        }
    }

    /**
     * Sizes the overlay to the item being expanded: the top spacer takes the item's top offset and
     * the middle part takes the item's current height. The overlay is then shown with alpha equal
     * to the animation progress.
     */
    private void updateVideoMask(View itemView, float percent) {
        //item.top
        ViewGroup.LayoutParams layoutParams = vedioTopView.getLayoutParams();
        layoutParams.height = itemView.getTop();
        vedioTopView.setLayoutParams(layoutParams);

        ViewGroup.LayoutParams layoutParams1 = vedioItemView.getLayoutParams();
        layoutParams1.height = itemView.getBottom() - itemView.getTop();
        vedioItemView.setLayoutParams(layoutParams1);

        vedioParentView.setVisibility(View.VISIBLE);
        vedioParentView.setAlpha(percent);
    }


    /**
     * The download panel is registered as a click target too, but no case here handles it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.moreImageView:
                showJoinMenu();
                break;
            case R.id.startPlanView:
                startPlanFlow();
                break;
            case R.id.muiscImageView:
                startActivity(MusicDisplayActivity.newIntent(this, plan.getBgmId()));
                break;
            // Tapping the mask outside an animation hides the mask and the player at once, then
            // runs the collapse animation to shrink the row and stop playback.
            case R.id.vedioParentView:
                if (!animating) {
                    vedioParentView.setVisibility(View.GONE);
                    currentPlayerView.setVisibility(View.GONE);
                    collapseVideo(currentItemView, currentPlayerView);
                }
                break;
        }
    }

    /**
     * Builds a one-item sheet, quit when joined and join otherwise, so position 0 is its only
     * item. The result comes back as data event 2 or 1.
     */
    public void showJoinMenu() {
        if (isFavourite) {
            List<CharSequence> stringList = new ArrayList<>();
            stringList.add("退出训练");
            actionSheetDialog.setItems(new ActionSheetDialog.ActionSheetListener() {
                @Override
                public void onItemClick(CharSequence text, int position) {
                    if (position == 0) {
                        ((CourseDetailViewModel) viewModel).quitCourse(courseId);
                    }
                }
            }, stringList).show();

        } else {
            List<CharSequence> stringList = new ArrayList<>();
            stringList.add("参加训练");
            actionSheetDialog.setItems(new ActionSheetDialog.ActionSheetListener() {
                @Override
                public void onItemClick(CharSequence text, int position) {
                    if (position == 0) {
                        ((CourseDetailViewModel) viewModel).joinCourse(courseId);
                    }
                }
            }, stringList).show();
        }
    }

    /**
     * Entry point for starting a plan, from the start button and after a finished download. It
     * returns at once while the lesson or plan is still loading. It rebuilds the source records,
     * then either requests the resource lists, starts playback, or moves to prepareDownload for
     * the missing bgm.
     */
    private void startPlanFlow() {
        if (plan == null || lesson == null) return;
        planSourceList.clear();
        PlanSourceData planSource = new PlanSourceData(null, lesson.getId(), plan.getId(), plan.getSourceMd5(),
                plan.getSourceUrl(), lesson.getSourceUrl(), lesson.getSourceMd5(), lesson.getId());
        planSourceList.add(planSource);
        lessonSourceList.clear();
        for (PlanSource source : lesson.getPlanSources()) {
            PlanSourceData planSourceData = new PlanSourceData(null, lesson.getId(), source.getPlanId(),
                    source.getSourceMd5(), source.getSourceUrl(), lesson.getSourceUrl(), lesson.getSourceMd5(),
                    lesson.getId());
            lessonSourceList.add(planSourceData);
        }
        boolean lessonDownload;
        if (lesson.getType() == 0) {
            lessonDownload = appDatabase.isLessonSourceDownloaded(lesson.getSourceUrl());
        } else {
            lessonDownload = appDatabase.isPlanSourceDownloaded(lesson.getId(), lesson.getSourceMd5(), plan.getId(), plan.getSourceMd5());
        }
        // A plan with missing bgm fields stops the flow here, after a toast from checkPlanValid.
        if (checkPlanValid()) return;
        boolean bgmDownload = appDatabase.isBgmDownloaded(plan.getBgmId());
        // With lesson sources missing, the file lists are fetched first; data event 3 then calls
        // prepareDownload.
        if (lessonDownload == false) {
            ((CourseDetailViewModel) viewModel).loadCourseResources(lesson, plan, false);
        } else {
            if (lessonDownload && bgmDownload) { //直接开始播放
                // The last argument is true only for type 0 lessons. This screen closes once
                // playback starts.
                PlayCenterActivity.start(this, plan, lesson.getId(), plan.getIndex(), lesson.getType() != null && lesson.getType() == 0);
                finish();
            } else {
                // Only the bgm is missing, so the source and file lists are emptied.
                // prepareDownload then queues just the bgm file, and an insert there would add no
                // source records.
                planSourceList.clear();
                lessonSourceList.clear();
                if (planFiles != null) {
                    planFiles.clear();
                }
                if (lessonFiles != null) {
                    lessonFiles.clear();
                }
                prepareDownload();
            }
        }
    }



    /**
     * Sizes what still has to be downloaded, skipping any file whose name is already in the
     * database's SourceData list. If nothing is missing for today, it records planSourceList and
     * starts playback. Otherwise it picks a dialog: with today 12.5 MB and total 80 MB the user
     * chooses; with total 150 MB, or total equal to today, only today's files are offered.
     */
    private void prepareDownload() {
        List<SourceData> sourceData = AppDatabase.getInstance(this).getSourceDataList();
        Map<String, String> mCachetMaps = new HashMap<>();
        for (SourceData data : sourceData) {
            // Used as a set of cached file names; only the key is ever looked up.
            mCachetMaps.put(data.getFilename(), data.getFilename());
        }
        if (checkPlanValid()) return;
        boolean bgmDownload = appDatabase.isBgmDownloaded(plan.getBgmId());
        // The bgm goes into both lists so that either download choice includes it.
        if (!bgmDownload) {
            FileResourceResponse bgmFile = new FileResourceResponse();
            bgmFile.setMd5(plan.getBgmMd5());
            bgmFile.setUrl(plan.getBgm());
            bgmFile.setSize(plan.getBgmSize());
            planFiles.add(bgmFile);
            lessonFiles.add(bgmFile);
        }
        //计算今日课程所需的文件大小
        todaySize = 0;
        for (FileResourceResponse fileResourceResponse : planFiles) {
            if (mCachetMaps.get(NetworkUtils.getFileName(fileResourceResponse.getUrl())) == null) {
                todaySize += fileResourceResponse.getSize();
            }
        }
        todaySize = NetworkUtils.toMegabytes(todaySize);
        // No missing bytes means everything is local, so no dialog is needed.
        if (todaySize == 0) {
            AppDatabase.getInstance(this).insertPlanSources(planSourceList);
            PlayCenterActivity.start(this, plan, lesson.getId(), plan.getIndex(), lesson.getType() != null && lesson.getType() == 0);
            //跳转到打开
            finish();
        } else {
            //计算全部课程所需的文件大小
            totalSize = 0;
            for (FileResourceResponse fileResourceResponse : lessonFiles) {
                if (mCachetMaps.get(NetworkUtils.getFileName(fileResourceResponse.getUrl())) == null) {
                    totalSize += fileResourceResponse.getSize();
                }
            }
            totalSize = NetworkUtils.toMegabytes(totalSize);
            if (todaySize == totalSize || totalSize > 100) {
                showDownloadConfirm();
            } else {
                showWifiDownloadDialog();
            }
        }
    }

    /**
     * Returns true when the plan cannot start because its bgm URL, id or name is empty or its size
     * is null. Only the first missing field is toasted, and callers abort when it returns true.
     */
    private boolean checkPlanValid() {
        boolean bgmEmpty = TextUtils.isEmpty(plan.getBgm());
        if (bgmEmpty) {
            ToastUtils.show(CourseDetailActivity.this, "bgm为空");
            return bgmEmpty;
        }
        if (TextUtils.isEmpty(plan.getBgmId())) {
            ToastUtils.show(CourseDetailActivity.this, "bgmId为空");
            return true;
        }
        if (TextUtils.isEmpty(plan.getBgmName())) {
            ToastUtils.show(CourseDetailActivity.this, "bgmName为空");
            return true;
        }
        if (plan.getBgmSize() == null) {
            ToastUtils.show(CourseDetailActivity.this, "bgmSize为空");
            return true;
        }
        return false;
    }

    /**
     * Downloads only today's files. Off WIFI it asks first, and the cancel button has no handler;
     * on WIFI it starts at once. Progress arrives as loading event 4 and completion as data event
     * 4.
     */
    public void showDownloadConfirm() {
        String planText = "今日课程约" + todaySize + "MB，确认下载？";
        if (!DensityUtils.getNetworkType(this).equals("WIFI")) {
            DialogUtils.showConfirmDialog(this,
                    "下载课程", "您当前处于非WIFI环境\n" + planText,
                    "取消", null,
                    "确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((CourseDetailViewModel) viewModel).downloadFiles(planFiles, planSourceList, plan, false, null);
                        }
                    });
        } else {
            ((CourseDetailViewModel) viewModel).downloadFiles(planFiles, planSourceList, plan, false, null);
        }
    }

    /**
     * wifi 下载选择弹窗
     */
    public void showWifiDownloadDialog() {
        // The left button downloads today's plan files. The right button downloads every lesson
        // file, passing true and the lesson so the view model records the whole lesson.
        String leftText = "下载今日(" + todaySize + "MB)";
        String rightText = "下载全部(" + totalSize + "MB)";
        DialogUtils.showConfirmDialog(this,
                "下载课程",
                DensityUtils.getNetworkType(this).equals("WIFI") ? "当前是WIFI环境，建议下载全部" : "当前为非WIFI环境，下载会产生流量消耗",
                leftText,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((CourseDetailViewModel) viewModel).downloadFiles(planFiles, planSourceList, plan, false, null);
                    }
                },
                rightText,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((CourseDetailViewModel) viewModel).downloadFiles(lessonFiles, lessonSourceList, plan, true, lesson);
                    }
                });
    }

    /**
     * Starts the activity directly rather than returning an Intent, with loading by date turned
     * off.
     */
    public static void newIntent(Context ctx, String courseId) {
        Intent intent = new Intent(ctx, CourseDetailActivity.class);
        intent.putExtra(EXTRA_COURSE_ID, courseId);
        intent.putExtra(EXTRA_LOAD_DATA, false);
        ctx.startActivity(intent);
    }

    /**
     * Starts the activity in date mode, so onResume calls loadLessonByDate and the start button
     * stays hidden.
     */
    public static void startWithDate(Context ctx, String courseId, int date) {
        Intent intent = new Intent(ctx, CourseDetailActivity.class);
        intent.putExtra(EXTRA_COURSE_ID, courseId);
        intent.putExtra(EXTRA_LOAD_DATA, true);
        intent.putExtra(EXTRA_COURSE_DATE, date);
        ctx.startActivity(intent);
    }

    @Override
    protected String getPageTitle() {
        // Title string returned to the base activity.
        return "课程详情页";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_course_detail_main_layout;
    }

    @Override
    protected boolean shouldUseLightStatusBar() {
        return true;
    }


    @Override
    protected boolean isLightStatusBar() {
        return true;
    }

}
