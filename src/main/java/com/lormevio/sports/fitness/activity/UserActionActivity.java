/*
 * Shows a user's profile page. It takes the user id from intent extras or a "user" deep link and
 * has a DynamicAlbumViewModel load a TimeLineModel. That model fills the header, badge cards,
 * achievement strip, album strip and four tab fragments. initData runs readIntent, setupHeader,
 * observeViewModel and setupListeners in that order, and the last step of observeViewModel starts
 * the first load. Data events route through bindTimeLine, which stores the shared userInfo; follow
 * and unfollow events later change that object's bitmask and fan count in place and repaint with
 * refreshFollowStatus, so userInfo must already be bound when they arrive. isLoading, fragments
 * and lastCoverUrl are shared across loads.
 */
package com.lormevio.sports.fitness.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.adapter.AchievementAdapter3;
import com.lormevio.sports.fitness.adapter.AlbumAdapter;
import com.lormevio.sports.fitness.helper.DialogUtils;
import com.lormevio.sports.fitness.fragments.AlbumFragment;
import com.lormevio.sports.fitness.fragments.TabFragment;
import com.lormevio.sports.fitness.fragments.UserAnswersFragment;
import com.lormevio.sports.fitness.fragments.UserArticlesFragment;
import com.lormevio.sports.fitness.fragments.UserMomentFragment;
import com.lormevio.sports.fitness.widget.CommonView;
import com.lormevio.sports.fitness.widget.CustomTabLayout;
import com.lormevio.sports.fitness.widget.dialog.BadgeUnlockDialog;
import com.lormevio.sports.fitness.widget.dialog.BadgeDetailDialog;
import com.pelrorex.tryfits.common.viewmodel.DynamicAlbumViewModel;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.pelrorex.tryfits.common.data.ResponseDatas.AchievementInfo;
import com.pelrorex.tryfits.common.data.ResponseDatas.AlbumModel;
import com.pelrorex.tryfits.common.data.ResponseDatas.MomentUserInfo;
import com.pelrorex.tryfits.common.data.ResponseDatas.TimeLineModel;
import com.pelrorex.tryfits.common.data.ResponseDatas.UserAchievementInfo;
import com.pelrorex.tryfits.common.data.ResponseDatas.keepRunBadge;
import com.pelrorex.tryfits.common.data.ResponseDatas.keepTrainBadge;
import com.pelrorex.tryfits.common.net.NetworkUtils;
import com.pelrorex.tryfits.common.utils.TimeUtils;
import com.pelrorex.tryfits.common.utils.ToastUtils;
import com.pelrorex.tryfits.common.utils.DensityUtils;
import com.pelrorex.tryfits.common.utils.ImageTransformBuilder;
import com.pelrorex.tryfits.common.utils.CheckUtils;
import com.umeng.socialize.UMShareAPI;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * Both the first load and every pull-to-refresh go through the same bind methods, so each bind
 * method must cope with being run again on the same views.
 */
public class UserActionActivity extends AbsMVVMBaseActivity {
    /**
     * Follow-status bits as this class reads them: not following is 1, following is 2, followed by
     * the viewed user is 4, and mutual is 2|4 = 6. They are tested with masks against
     * MomentUserInfo.getFollowStatus().
     */
    public static int NOT_FOLLOWING_FLAG = 1;
    public static int FOLLOWING_FLAG = NOT_FOLLOWING_FLAG << 1;
    public static int FOLLOWER_FLAG = FOLLOWING_FLAG << 1;
    /**
     * Mutual is the union of the two one-way bits, so a status of 6 also passes the single-bit
     * tests for 2 and 4. Branch order in the checks below decides which label or action wins.
     */
    public static int MUTUAL_FOLLOW_FLAG = (FOLLOWING_FLAG | FOLLOWER_FLAG);

    /**
     * Extra keys written by start and read back by readIntent.
     */
    public static final String USER_ID_KEY = "USER_ID.TAG";
    public static final String SELF_ID_KEY = "SELF_ID.TAG";

    @BindView(R.id.appBar)
    AppBarLayout appBarLayout;
    @BindView(R.id.mViewPager)
    ViewPager mViewPager;
    @BindView(R.id.tabLayout)
    CustomTabLayout tabLayout;

    @BindView(R.id.headBgImageView)
    ImageView headBgImageView;
    @BindView(R.id.useravatarImage)
    ImageView useravatarImage;
    @BindView(R.id.nameTv)
    TextView nameTv;
    @BindView(R.id.addressTv)
    TextView addressTv;
    @BindView(R.id.signTv)
    TextView signTv;
    @BindView(R.id.followStatusTv)
    TextView followStatusTv;

    @BindView(R.id.teamTv)
    TextView teamTv;
    @BindView(R.id.teamViewGroup)
    View teamViewGroup;

    @BindView(R.id.genderImageView)
    ImageView genderImageView;

    @BindView(R.id.usercalorieTv)
    TextView usercalorieTv;
    @BindView(R.id.traintimeTv)
    TextView traintimeTv;
    @BindView(R.id.trainTv)
    TextView trainTv;

    @BindView(R.id.usermomentFanTv)
    TextView usermomentFanTv;
    @BindView(R.id.usermomentFollowTv)
    TextView usermomentFollowTv;
    @BindView(R.id.likedCountTv)
    TextView likedCountTv;

    @BindView(R.id.machieveRecyclerView)
    RecyclerView machieveRecyclerView;
    @BindView(R.id.achievementPro)
    ProgressBar achievementPro;
    @BindView(R.id.achievepercentTv)
    TextView achievepercentTv;
    @BindView(R.id.achievecurrentTv)
    TextView achievecurrentTv;
    @BindView(R.id.malbumRecyclerView)
    RecyclerView malbumRecyclerView;

    @BindView(R.id.teamImageView)
    ImageView teamImageView;
    @BindView(R.id.titleSpaceView)
    View titleSpaceView;

    @BindView(R.id.mCommonView)
    CommonView mCommonView;
    @BindView(R.id.mSwipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.headViewGroup)
    View headViewGroup;
    @BindView(R.id.actionAchieveView)
    View actionAchieveView;
    @BindView(R.id.actionAlbumView)
    View actionAlbumView;

    // 训练
    @BindView(R.id.trainImageView)
    ImageView trainImageView;
    @BindView(R.id.trainCardView)
    View trainCardView;
    @BindView(R.id.trainDaysTv)
    TextView trainDaysTv;
    @BindView(R.id.trainUnitTv)
    TextView trainUnitTv;
    @BindView(R.id.trainDataViewGroup)
    ViewGroup trainDataViewGroup;
    // 跑步
    @BindView(R.id.runImageView)
    ImageView runImageView;
    @BindView(R.id.runCardView)
    View runCardView;
    @BindView(R.id.runDaysTv)
    TextView runDaysTv;
    @BindView(R.id.runUnitTv)
    TextView runUnitTv;

    /**
     * Set by readIntent and handed to the view model, the tab fragments and every screen launched
     * from this page.
     */
    private String userId;
    private boolean isSelfPage = false;
    private String userName;

    private AchievementAdapter3 achievementAdapter;
    private AlbumAdapter albumAdapter;
    /**
     * Updated from loading events of types 0 and 1. It blocks a swipe refresh from starting while
     * a load is still running.
     */
    private boolean isLoading = false;

    /**
     * Null until the first successful bind. Click handlers and follow events dereference it, so
     * they depend on bindUserInfo having run.
     */
    private MomentUserInfo userInfo = null;
    /**
     * Rounds the corners of the cover image with a radius of 10. It is built once and reused for
     * every cover load.
     */
    private ImageTransformBuilder roundedTransform = new ImageTransformBuilder.Builder(this).setRadius(10.0f).build();

    /**
     * Filled once by setupTabs and shared by reference with the pager adapter. A non-empty list
     * means the tabs already exist.
     */
    private List<TabFragment> fragments = new ArrayList<>();
    private TabFragment currentFragment = null;

    /**
     * Source of both the tab labels and the pager titles. Its four entries match, in order, the
     * four fragments added in setupTabs.
     */
    private String[] TAB_TITLES = new String[]{"动态", "心得", "回答", "相册"};

    /**
     * URL of the cover image that last loaded successfully. It lets a rebind skip reloading an
     * unchanged cover.
     */
    private String lastCoverUrl = null;

    @Override
    protected BaseViewModel createViewModel() {
        // Returns a fresh DynamicAlbumViewModel. observeViewModel assigns yet another one through
        // newViewModel before it subscribes.
        return newViewModel();
    }

    protected DynamicAlbumViewModel newViewModel(){
        return new DynamicAlbumViewModel(this);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        // Re-reads the user id and the self flag when the activity is reused for a new intent, and
        // does this before the base class handles it.
        readIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void initData() {
        // readIntent must come first: observeViewModel passes userId to the view model, and the
        // listeners read it later.
        readIntent(getIntent());

        setupHeader();
        observeViewModel();
        setupListeners();
    }

    private void readIntent(Intent intent)
    {
        // A missing extra leaves userId null. isSelfPage defaults to false.
        userId = intent.getStringExtra(USER_ID_KEY);
        isSelfPage = intent.getBooleanExtra(SELF_ID_KEY, false);

        Uri uri = intent.getData();
        // A deep link whose host is "user" replaces the extra's id with its "id" query parameter.
        // For example, a URI with host user and id=42 gives userId "42", while isSelfPage still
        // comes from the extra.
        if (uri != null && "user".equals(uri.getHost())) {
            userId = uri.getQueryParameter("id");
        }
    }

    @Override
    protected int defaultStatusBarColor() {
        // The colour is parsed as ARGB, so the status bar is partly transparent black.
        return Color.parseColor("#99000000");
    }

    private void setupHeader() {
        mSwipeRefreshLayout.setColorSchemeResources(R.color.text_color_black);
        trainDataViewGroup.setVisibility(View.VISIBLE);

        // Posted so the code runs after layout, when the toolbar's measured height is known. Run
        // directly in initData it would most likely read 0.
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                int titleBarHeight = toolbar.getMeasuredHeight();

                LinearLayout.LayoutParams spaceParams = (LinearLayout.LayoutParams) titleSpaceView.getLayoutParams();
                // The spacer pushes the header content down below the toolbar. The negative bottom
                // margin of the same height then pulls the views after the header back up by that
                // amount.
                spaceParams.height = titleBarHeight;
                titleSpaceView.setLayoutParams(spaceParams);

                LinearLayout.LayoutParams headParams = (LinearLayout.LayoutParams) headViewGroup.getLayoutParams();
                headParams.bottomMargin = -titleBarHeight;
                headViewGroup.setLayoutParams(headParams);
            }
        });
    }

    private void observeViewModel() {
        // Replaces the view model field with a new instance and gives it userId before any
        // subscription or load. The loadData call at the end depends on that id.
        viewModel = newViewModel();
        ((DynamicAlbumViewModel) viewModel).setUserId(userId);
        // Each subscription is registered with addDisposable and delivered on the main thread,
        // because every handler below touches views.
        addDisposable(((DynamicAlbumViewModel) viewModel).getDataObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseViewModel.DataEvent>() {
            @Override
            public void accept(BaseViewModel.DataEvent dataEvent) {
                // Type 0 is the first full load: a model without user info switches the page to
                // its error view. Type 1 is a refresh: it rebinds only when data is present and
                // never shows the error view.
                if (dataEvent.type == 0) {
                    TimeLineModel timeLineModel = (TimeLineModel) dataEvent.data;
                    if (timeLineModel != null && timeLineModel.getUserInfo() != null) {
                        userName = timeLineModel.getUserInfo().getName();
                        bindTimeLine(timeLineModel);
                        mCommonView.showContent();
                    } else {
                        mCommonView.showError();
                    }
                } else if (dataEvent.type == 1) {
                    TimeLineModel timeLineModel = (TimeLineModel) dataEvent.data;
                    if (timeLineModel != null && timeLineModel.getUserInfo() != null) {
                        bindTimeLine(timeLineModel);
                    }
                } else if(dataEvent.type == 5){
                    // Type 5 moves the status toward following and adds one fan. A status with bit
                    // 4 becomes 6: for example, 4 with 10 fans becomes 6 with 11. A status with
                    // bit 1 becomes 2.
                    if ((userInfo.getFollowStatus() & FOLLOWER_FLAG) == FOLLOWER_FLAG){    // 被关注
                        userInfo.setFollowStatus(MUTUAL_FOLLOW_FLAG);      // 设置为互相关注
                        userInfo.setFan(userInfo.getFan() + 1);
                    } else if((userInfo.getFollowStatus() & NOT_FOLLOWING_FLAG) == NOT_FOLLOWING_FLAG){   // 未关注
                        userInfo.setFollowStatus(FOLLOWING_FLAG);          // 设置为已关注
                        userInfo.setFan(userInfo.getFan() + 1);
                    }

                    refreshFollowStatus();
                } else if (dataEvent.type == 6){
                    // Type 6 reverses a follow. Mutual 6 drops to 4 (followed by them), plain
                    // following 2 drops to 1, and in both cases the fan count falls by one. Any
                    // other status leaves the counts as they are, but they are still repainted.
                    if((userInfo.getFollowStatus() & MUTUAL_FOLLOW_FLAG) == MUTUAL_FOLLOW_FLAG){ // 互相关注
                        userInfo.setFollowStatus(FOLLOWER_FLAG);          // 设置为被关注状态
                        userInfo.setFan(userInfo.getFan() - 1);
                    } else if ((userInfo.getFollowStatus() & FOLLOWING_FLAG) == FOLLOWING_FLAG){  // 已关注
                        userInfo.setFollowStatus(NOT_FOLLOWING_FLAG);     // 设置为未关注
                        userInfo.setFan(userInfo.getFan() - 1);
                    }

                    refreshFollowStatus();
                }
            }
        }));
        addDisposable(((DynamicAlbumViewModel) viewModel).getErrorObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseViewModel.ErrorEvent>() {
            @Override
            public void accept(BaseViewModel.ErrorEvent errorEvent) {
                // Type 0 errors belong to the full-page load and replace the content. A code of -2
                // shows the network-error view. Other error types only raise a toast, and a null
                // message shows as the text "null" because of the string concatenation.
                if (errorEvent.type == 0) {
                    if (-2 == errorEvent.code) {
                        mCommonView.showNetError();
                    } else {
                        mCommonView.showError();
                    }
                } else {
                    ToastUtils.show(UserActionActivity.this, "" + errorEvent.message);
                }
            }
        }));
        addDisposable(((DynamicAlbumViewModel) viewModel).getLoadingObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseViewModel.LoadingEvent>() {
            @Override
            public void accept(BaseViewModel.LoadingEvent loadingEvent) {
                // Type 0 shows the loading view only when a load starts; the data or error handler
                // later replaces it. Type 1 only stops the swipe spinner when the refresh ends.
                // Any other type toggles the base class's loading indicator.
                if (loadingEvent.type == 0) {
                    if (loadingEvent.loading) {
                        mCommonView.showLoading();
                    }
                    isLoading = loadingEvent.loading;
                } else if (loadingEvent.type == 1) {
                    if (!loadingEvent.loading) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                    isLoading = loadingEvent.loading;
                } else {
                    setLoadingVisible(loadingEvent.loading);
                }
            }
        }));

        ((DynamicAlbumViewModel) viewModel).loadData();
    }

    public void bindTimeLine(TimeLineModel timeLineModel) {
        // bindUserInfo runs first because it sets userInfo, which the later binders' click
        // handlers and the follow logic read.
        bindUserInfo(timeLineModel);
        bindAchievements(timeLineModel);
        bindAlbums(timeLineModel);
        setupTabs(timeLineModel);
    }

    /**
     * 头像头部 用户信息
     *
     * @param timeLineModel
     */
    public void bindUserInfo(TimeLineModel timeLineModel) {
        // Keeps the model's own user-info object. Follow events later change this same instance in
        // place.
        this.userInfo = timeLineModel.getUserInfo();

        nameTv.setText("" + this.userInfo.getName());
        // 标题
        setTitle("" + this.userInfo.getName());
        // Sets a white toolbar with black icons and team styling every time, so the look is the
        // same on the first load and on refreshes.
        setToolbarColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.black_navigation_icon);
        teamImageView.setImageResource(R.drawable.black_team_icon);
        teamTv.setTextColor(getResources().getColor(R.color.black_color));

        Glide.with(this).load(this.userInfo.getAvatarUrl()).centerCrop().placeholder(R.drawable.default_avatar).into(useravatarImage);

        useravatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The full-screen viewer gets getoAvatarUrl. This is a different getter from the
                // getAvatarUrl used for the thumbnail.
                ImageActivity.start(UserActionActivity.this, UserActionActivity.this.userInfo.getoAvatarUrl());
            }
        });

        // Reloads the cover when none has loaded yet, or when the new URL is non-null and
        // different. On a refresh with the same URL, lastCoverUrl matches and the header image is
        // left alone, so it does not flicker.
        if (lastCoverUrl == null || (this.userInfo.getCoverUrl() != null && !lastCoverUrl.equals(this.userInfo.getCoverUrl()))) {
            Glide.with(this).load(this.userInfo.getCoverUrl()).centerCrop().dontAnimate().bitmapTransform(roundedTransform).skipMemoryCache(false).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                    // A failed load clears the cache key, so the next bind tries again. Returning
                    // false lets Glide go on with its default error handling.
                    lastCoverUrl = null;
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String s, Target<GlideDrawable> target, boolean b, boolean b1) {
                    // Records the URL only once the image has actually arrived. This means a load
                    // that never finishes does not block later attempts.
                    lastCoverUrl = UserActionActivity.this.userInfo.getCoverUrl();
                    return false;
                }
            }).into(headBgImageView);
        }

        // The address row appears only when both province and city are non-null, joined with a
        // space. Otherwise it is cleared and removed from the layout.
        if (this.userInfo.getProvince() != null && this.userInfo.getCity() != null) {
            addressTv.setText(this.userInfo.getProvince() + " " + this.userInfo.getCity());
            addressTv.setVisibility(View.VISIBLE);
        } else {
            addressTv.setText("");
            addressTv.setVisibility(View.GONE);
        }

        usercalorieTv.setText("" + this.userInfo.getCalorie());
        usercalorieTv.setTypeface(DensityUtils.getNumberTypeface(this));
        traintimeTv.setText("" + TimeUtils.formatTime(this.userInfo.getTime()));
        traintimeTv.setTypeface(DensityUtils.getNumberTypeface(this));
        trainTv.setText("" + this.userInfo.getCount());
        trainTv.setTypeface(DensityUtils.getNumberTypeface(this));

        // A null gender hides the icon, 0 selects the first gender icon, and any other value
        // selects the second.
        if (this.userInfo.getGender() == null) {
            genderImageView.setVisibility(View.GONE);
        } else if (this.userInfo.getGender() == 0) {
            genderImageView.setImageResource(R.drawable.gender_nan_icon);
            genderImageView.setVisibility(View.VISIBLE);
        } else {
            genderImageView.setImageResource(R.drawable.gender_nv_icon);
            genderImageView.setVisibility(View.VISIBLE);
        }

        // A null or empty signature hides the signature line.
        if (this.userInfo.getSign() == null) {
            signTv.setVisibility(View.GONE);
        } else if (!this.userInfo.getSign().equals("")) {
            signTv.setVisibility(View.VISIBLE);
            signTv.setText("" + this.userInfo.getSign());
        } else {
            signTv.setVisibility(View.GONE);
        }

        followStatusTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 如果是自己
                if (UserActionActivity.this.userInfo.isSelf()) {
                    PersonalCenterActivity.start(UserActionActivity.this);
                    return;
                }

                // Any status with the following bit (2 or 6) asks for confirmation before
                // unfollowing. Otherwise a status with bit 1 or 4 follows straight away; the
                // result comes back as a type 5 data event.
                if ((UserActionActivity.this.userInfo.getFollowStatus() & FOLLOWING_FLAG) == FOLLOWING_FLAG  // 关注状态
                        || (UserActionActivity.this.userInfo.getFollowStatus() & MUTUAL_FOLLOW_FLAG) == MUTUAL_FOLLOW_FLAG) {    //互相关注
                    showUnfollowDialog();
                } else if((UserActionActivity.this.userInfo.getFollowStatus() & NOT_FOLLOWING_FLAG) == NOT_FOLLOWING_FLAG   // 未关注你
                        || (UserActionActivity.this.userInfo.getFollowStatus() & FOLLOWER_FLAG) == FOLLOWER_FLAG){  // 关注你
                    ((DynamicAlbumViewModel) viewModel).follow(userId);
                }
            }
        });

        teamViewGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 是否已开启团队模式
                boolean isTeamOpen = UserActionActivity.this.userInfo.isEnableTeam();
                String teamId = UserActionActivity.this.userInfo.getTeamId();

                // joinStatus is 0 when team mode is off, 1 when it is on but teamId is null or
                // empty, and 2 when it is on with a team id. For example, team mode on with teamId
                // "t1" gives 2.
                int joinStatus = 0;
                if(isTeamOpen){
                    joinStatus = 1;

                    if(teamId != null && !teamId.equals("")){
                        joinStatus = 2;
                    }
                }

                // The own page opens team details. Another user's page opens their team
                // information and also passes their avatar and name.
                if (UserActionActivity.this.isSelfPage) {                       // 如果是自己
                    TeamDetailsActivity.startWithTeam(UserActionActivity.this, joinStatus, UserActionActivity.this.userId, teamId);
                } else {
                    UserTeamInformationActivity.start(UserActionActivity.this, joinStatus, UserActionActivity.this.userId, teamId, UserActionActivity.this.userInfo.getAvatarUrl(), UserActionActivity.this.userInfo.getName());
                }
            }
        });

        // 徽章
        if (userInfo.getMkeepTrainBadge() != null) {
            trainImageView.setImageResource(userInfo.getMkeepTrainBadge().isShow() ?
                    R.drawable.user_train_true_icon : R.drawable.user_train_false_icon);
            this.trainDaysTv.setText(userInfo.getMkeepTrainBadge().getDays() + "");

            trainCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes only the train badge and null for the run badge. showBadgeDialog
                    // reads just the badge that matches isTrain.
                    showBadgeDialog(true, userInfo.getMkeepTrainBadge(), null);
                }
            });
        } else {
            trainImageView.setVisibility(View.GONE);
            trainDaysTv.setVisibility(View.GONE);
        }

        if (userInfo.getMkeepRunBadge() != null) {
            runImageView.setImageResource(userInfo.getMkeepRunBadge().isShow() ?
                    R.drawable.user_run_true_icon : R.drawable.user_run_false_icon);
            this.runDaysTv.setText(userInfo.getMkeepRunBadge().getDays() + "");

            runCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showBadgeDialog(false, null, userInfo.getMkeepRunBadge());
                }
            });
        } else {
            runImageView.setVisibility(View.GONE);
            runDaysTv.setVisibility(View.GONE);
        }

        // Applies the numeric typeface to the unit and day labels whether or not the badges are
        // present.
        trainUnitTv.setTypeface(DensityUtils.getNumberTypeface(this));
        runUnitTv.setTypeface(DensityUtils.getNumberTypeface(this));
        runDaysTv.setTypeface(DensityUtils.getNumberTypeface(this));
        trainDaysTv.setTypeface(DensityUtils.getNumberTypeface(this));

        // 关注状态
        this.refreshFollowStatus();
    }

    private void showBadgeDialog(boolean isTrain, keepTrainBadge trainBadge, keepRunBadge runBadge) {
        // Precondition: the badge that matches isTrain is non-null, as it is from the card
        // listeners. A badge with isShow false opens the unlock dialog; otherwise the detail
        // dialog opens. Both get the self flag.
        if ((isTrain && !trainBadge.isShow()) || (!isTrain && !runBadge.isShow())) {
            BadgeUnlockDialog unlockDialog = new BadgeUnlockDialog(this, this.userInfo.getName(), this.userInfo.getAvatarUrl(), isTrain, trainBadge, runBadge);
            unlockDialog.setSelf(this.isSelfPage);
            unlockDialog.show();
        } else {
            BadgeDetailDialog detailDialog = new BadgeDetailDialog(this, this.userInfo.getName(), this.userInfo.getAvatarUrl(), isTrain, trainBadge, runBadge);
            detailDialog.setSelf(this.isSelfPage);
            detailDialog.show();
        }
    }

    /**
     * 刷新关注信息
     */
    private void refreshFollowStatus() {
        // The three counters are repainted from userInfo on every call. That is how the fan count
        // changed by follow events reaches the screen.
        likedCountTv.setText(this.userInfo.getLikedCount() + " 被赞");
        usermomentFanTv.setText(this.userInfo.getFan() + " 粉丝");
        usermomentFollowTv.setText(this.userInfo.getFollow() + " 关注");

        if (!this.userInfo.isSelf()) {  // 如果不是自己
            int nFollowStatus = this.userInfo.getFollowStatus();

            // Mutual is checked before following so that a status of 6 is labelled mutual rather
            // than plain following. If no check matches, the previous text and background stay
            // while the button is still shown.
            if(CheckUtils.isMutualFollow(nFollowStatus)){            // 互相关注
                followStatusTv.setText("互相关注");
                followStatusTv.setBackgroundResource(R.drawable.followed_text_bg);
            } else if(CheckUtils.isFollowing(nFollowStatus)){  // 已关注
                followStatusTv.setText("已关注");
                followStatusTv.setBackgroundResource(R.drawable.followed_text_bg);
            }else if(CheckUtils.isFollowedBy(nFollowStatus) || CheckUtils.isNotFollowing(nFollowStatus)){                 // 未关注
                followStatusTv.setText("关注");
                followStatusTv.setBackgroundResource(R.drawable.unfollow_text_bg);
            }

            followStatusTv.setVisibility(View.VISIBLE);
        } else {
            // The follow button is hidden on the viewer's own profile.
            followStatusTv.setVisibility(View.GONE);
        }
    }

    private void showUnfollowDialog() {
        // Only the confirm button has a listener; it sends the unfollow request, whose result
        // arrives as a type 6 data event. Cancel passes null and only closes the dialog.
        DialogUtils.showConfirmDialog(this, "温馨提示", "是否确认取消关注", "取消", null, "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DynamicAlbumViewModel) viewModel).unfollow(userId);
            }
        });
    }

    /**
     * 成就信息
     *
     * @param timeLineModel
     */
    private void bindAchievements(TimeLineModel timeLineModel) {
        List<AchievementInfo> inforList = timeLineModel.getAchievements();
        UserAchievementInfo info = timeLineModel.getAchievement();

        // The section is hidden when the list is null or empty or the summary is null. This
        // returns before any adapter is created.
        if (inforList == null || info == null || inforList.size() == 0) {
            actionAchieveView.setVisibility(View.GONE);
            return;
        }

        actionAchieveView.setVisibility(View.VISIBLE);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(UserActionActivity.this,
                OrientationHelper.HORIZONTAL, false);
        machieveRecyclerView.setLayoutManager(linearLayoutManager);

        // A new adapter is built and attached on each bind, so a refresh replaces the old strip
        // instead of appending to it.
        achievementAdapter = new AchievementAdapter3(UserActionActivity.this);
        machieveRecyclerView.setAdapter(achievementAdapter);
        achievementAdapter.setData(inforList);
        achievepercentTv.setText("" + info.getProgressStr());
        achievecurrentTv.setText("" + info.getCurrentName());
        // The fractional progress is scaled to percent and truncated by the int cast. For example,
        // 0.456 gives 45.
        achievementPro.setProgress((int) (info.getProgress() * 100.0));    // 刷新进度

        // 如果是自己
        actionAchieveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the own page, KitKat and later open NewGainActivity and older versions open
                // GainActivity. For other users, their achievement list opens with the id and name
                // saved from the first load. The strip's item listener below repeats this
                // branching.
                if (UserActionActivity.this.isSelfPage) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                        NewGainActivity.start(UserActionActivity.this);
                    } else {
                        GainActivity.start(UserActionActivity.this);
                    }

                } else {
                    AchievementActivity.start(UserActionActivity.this, UserActionActivity.this.userId, UserActionActivity.this.userName);
                }
            }
        });

        achievementAdapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserActionActivity.this.isSelfPage) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                        NewGainActivity.start(UserActionActivity.this);
                    } else {
                        GainActivity.start(UserActionActivity.this);
                    }
                } else {
                    AchievementActivity.start(UserActionActivity.this, UserActionActivity.this.userId, UserActionActivity.this.userName);
                }
            }
        });
    }

    private void bindAlbums(TimeLineModel timeLineModel) {
        List<AlbumModel> inforList = timeLineModel.getAlbums();

        // A null or empty album list hides the album section and skips the adapter setup.
        if (inforList == null || inforList.size() == 0) {
            actionAlbumView.setVisibility(View.GONE);
            return;
        }

        actionAlbumView.setVisibility(View.VISIBLE);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(UserActionActivity.this,
                OrientationHelper.HORIZONTAL, false);
        malbumRecyclerView.setLayoutManager(linearLayoutManager);

        // As with achievements, a new adapter is built on every bind.
        albumAdapter = new AlbumAdapter(UserActionActivity.this);
        malbumRecyclerView.setAdapter(albumAdapter);
        albumAdapter.setData(inforList);

        // Tapping the section or any album item opens the same album screen for this userId.
        actionAlbumView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DynamicAlbumActivity.start(UserActionActivity.this, userId);
            }
        });

        albumAdapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DynamicAlbumActivity.start(UserActionActivity.this, userId);
            }
        });
    }

    /**
     * Inner class so getPageTitle can read the activity's TAB_TITLES. It pages over the same list
     * object as the activity's fragments field.
     */
    class UserActionPagerAdapter extends FragmentStatePagerAdapter {
        private List<TabFragment> fragments = new ArrayList<>();

        public UserActionPagerAdapter(FragmentManager fm, List<TabFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside the four titles for any position.
            return TAB_TITLES[position % TAB_TITLES.length];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }

    public void setupTabs(TimeLineModel timeLineModel) {
        // After the first bind the tabs already exist, so a refresh only asks each fragment to
        // reload. The pager and tabs are not rebuilt.
        if (fragments != null && fragments.size() != 0) {
            for (TabFragment fragment : fragments) {
                fragment.refreshData();
            }
            return;
        }

        MomentUserInfo userInfo = timeLineModel.getUserInfo();

        tabLayout.removeAllTabs();

        // Tabs are added here and then set up again from the pager below. setupWithViewPager
        // relabels them from getPageTitle, which reads the same array.
        for (int i = 0; i < TAB_TITLES.length; ++i) {
            tabLayout.addTab(tabLayout.newTab().setText(TAB_TITLES[i]));
        }

        fragments.clear();
        // The fragment order must match TAB_TITLES: moments, articles and answers get the self
        // flag, and the album fragment gets only the id.
        fragments.add(UserMomentFragment.newInstance(userId, isSelfPage));
        fragments.add(UserArticlesFragment.newInstance(userId, isSelfPage));
        fragments.add(UserAnswersFragment.newInstance(userId, isSelfPage));
        fragments.add(AlbumFragment.newInstance(userId));

        UserActionPagerAdapter teamAdapter = new UserActionPagerAdapter(getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(teamAdapter);
        tabLayout.setupWithViewPager(mViewPager);
        mViewPager.setCurrentItem(0);

        // Tracks the visible tab so that each page change hides exactly the old fragment before it
        // shows the new one.
        currentFragment =  fragments.get(0);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentFragment.onTabHide();
                // The modulo keeps the lookup within the four fragments.
                currentFragment =  fragments.get(position % TAB_TITLES.length);
                currentFragment.onTabShow();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void setupListeners() {
        // Retrying from the error or network-error view runs the full first-load path again, so
        // its events arrive as type 0.
        mCommonView.setReloadListener(new CommonView.ReloadListener() {
            @Override
            public void onReload() {
                ((DynamicAlbumViewModel) viewModel).loadData();
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A running load cancels the gesture and just stops the spinner, so two requests
                // never overlap.
                if (isLoading) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    return;
                }

                // With no network, the refresh gives a toast and ends the spinner without calling
                // the view model.
                if (!NetworkUtils.isNetworkAvailable(UserActionActivity.this)) {
                    ToastUtils.show(UserActionActivity.this, R.string.net_error_msg);
                    mSwipeRefreshLayout.setRefreshing(false);
                    return;
                }

                ((DynamicAlbumViewModel) viewModel).refreshData();
            }
        });

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout layout, int verticalOffset) {
                // verticalOffset is 0 when the app bar is fully expanded and negative as it
                // collapses. Pull-to-refresh is allowed only at the very top, so it does not fight
                // the collapse scroll.
                if (verticalOffset >= 0) {
                    mSwipeRefreshLayout.setEnabled(true);
                }else {
                    mSwipeRefreshLayout.setEnabled(false);
                }

                // 滑动到顶部后 verticalOffset = 0
                int nMargin =  Math.abs(verticalOffset);
                // The toolbar's opacity follows the scroll distance and is capped at full. For
                // example, an offset of -100 gives alpha 100, and -400 gives 255.
                toolbar.getBackground().setAlpha(nMargin <= 255 ? nMargin : 255);

                // The title is hidden within 10 px of the top, where the header already shows the
                // name.
                if (nMargin <= 10) {         // 直接隐藏标题
                    titleView.setVisibility(View.GONE);
                } else if (nMargin > 10) {
                    titleView.setVisibility(View.VISIBLE);
                }
            }
        });

        usermomentFanTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true opens the fans list, and false, below, opens the following list. Both pass
                // userName, which stays null until the first data event.
                FansOrFollowActivity.start(UserActionActivity.this, true, userId, userName);
            }
        });

        usermomentFollowTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FansOrFollowActivity.start(UserActionActivity.this, false, userId, userName);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the share SDK before the result-code check, so it also receives
        // results that are not RESULT_OK.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == 1000) {
            int nResultTag = data.getIntExtra("ResultTag.ID", 0);
            String strMomentId = data.getStringExtra("MomentModel.ID");
            int nPostion = data.getIntExtra("Position.ID", 0);
            boolean bLiked = data.getBooleanExtra("Liked.ID", false);
            int nGiftCount = data.getIntExtra("CommentCount.ID", 0);
            switch (nResultTag) {
                case 2001: {

                    if (nPostion == -1) {
                        return;
                    }

                    break;
                }

                default: {
                    break;
                }
            }
        }
    }

    @Override
    protected String getPageTitle() {
        // The own page and another user's page get different titles from the same activity.
        if (this.isSelfPage) {
            return "我的动态页";
        } else {
            return "用户主页";
        }
    }

    /**
     * Writes the two extras that readIntent reads back.
     */
    public static void start(Context context, String userId, boolean isSelfPage) {
        Intent intent = new Intent(context, UserActionActivity.class);
        intent.putExtra(USER_ID_KEY, userId);
        intent.putExtra(SELF_ID_KEY, isSelfPage);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_myaction_main_layout;
    }

    @Override
    protected boolean shouldUseLightStatusBar() {
        return true;
    }
}
