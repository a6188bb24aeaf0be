/*
 * Shows a sports team's detail screen in one of three layouts: no team, an opened team looking for
 * a teammate, or a running two-member team. The layout is chosen from the intent extras or a
 * "team" deep link. initData reads the intent, subscribes to the presenter's data, error and
 * loading streams, then shows the state for teamType. Each show method asks UserTeamPresenter for
 * data, and the subscribers route results by event type number to the matching bind method or
 * CommonView. The running state adds a paged chat, a 15-second poll for newer records, and a
 * comment box that follows the keyboard, with boolean fields shared between scroll listeners, the
 * poll and the loading stream to hold back repeat requests.
 */
package com.lormevio.sports.fitness.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.adapter.ChatAdapter;
import com.lormevio.sports.fitness.adapter.FriendListAdapter;
import com.lormevio.sports.fitness.helper.DialogUtils;
import com.lormevio.sports.fitness.helper.AppUtils;
import com.lormevio.sports.fitness.widget.CommonView;
import com.lormevio.sports.fitness.widget.RoundImageView;
import com.lormevio.sports.fitness.widget.TrainProgressView;
import com.pelrorex.tryfits.common.viewmodel.UserTeamPresenter;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.pelrorex.tryfits.common.data.RequestDatas.FormerteammatesRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.TeamChatRecordRequest;
import com.pelrorex.tryfits.common.data.ResponseDatas.FormerTeamMatePage;
import com.pelrorex.tryfits.common.data.ResponseDatas.MemberInfo;
import com.pelrorex.tryfits.common.data.ResponseDatas.TeamOpenInfo;
import com.pelrorex.tryfits.common.data.ResponseDatas.TeamRuningInfo;
import com.pelrorex.tryfits.common.data.ResponseDatas.UserInfoBean;
import com.pelrorex.tryfits.common.data.ResponseDatas.UserTeamInfo;
import com.pelrorex.tryfits.common.net.NetworkUtils;
import com.pelrorex.tryfits.common.utils.TimeUtils;
import com.pelrorex.tryfits.common.utils.ToastUtils;
import com.pelrorex.tryfits.common.utils.DensityUtils;
import com.pelrorex.tryfits.common.utils.LogUtils2;
import com.pelrorex.tryfits.common.utils.ScreenUtils;
import com.pelrorex.tryfits.common.utils.PreferenceUtils2;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class TeamDetailsActivity extends AbsMVVMBaseActivity {

    /**
     * Values of teamType. Each one picks which of noneView, openView or runningView is shown and
     * which toolbar selectToolbar uses; any other value shows none of the three states.
     */
    public final static int TYPE_NONE = 0;
    public final static int TYPE_OPEN = 1;
    public final static int TYPE_RUNNING = 2;

    /**
     * Intent extra keys that startWithTeam writes and parseIntent reads.
     */
    private static String teamTypeKey = "Team_Type";
    private static String userIdKey = "User_Id_Tag";
    private static String teamIdKey = "Team_Id_Tag";

    /**
     * Set by parseIntent and changed to TYPE_OPEN when data event type 5 arrives. userId falls
     * back to "my" when the extra is absent, and teamId may be null outside the running state.
     */
    private int teamType;
    private String teamId;
    private String userId;

    @BindView(R.id.aCommonView)
    CommonView aCommonView;

    @BindView(R.id.bCommonView)
    CommonView bCommonView;

    @BindView(R.id.cCommonView)
    CommonView cCommonView;

    private TextView teamBtView;

    /**
     * Slot A shows the member flagged isSelf and slot B the first other member; both are looked up
     * from runningView in showRunningState.
     */
    private TextView runningNameTvA, runningNameTvB;

    private RoundImageView runningAvatarViewA, runningAvatarViewB;

    private ImageView runningFinishViewA, runningFinishViewB;

    @BindView(R.id.commentViewGoup)
    View commentViewGoup;

    @BindView(R.id.commentEdit)
    EditText commentEdit;

    @BindView(R.id.sendTv)
    View sendTv;

    @BindView(R.id.mTrainProgressView)
    TrainProgressView mTrainProgressView;

    @BindView(R.id.commentTv)
    View commentTv;

    @BindView(R.id.remindTv)
    View remindTv;

    @BindView(R.id.noneView)
    View noneView;

    @BindView(R.id.openView)
    View openView;

    @BindView(R.id.openBt)
    View openBt;

    @BindView(R.id.runningView)
    View runningView;

    @BindView(R.id.oldfriendTv)
    View oldfriendTv;

    @BindView(R.id.friendViewGroup)
    View friendViewGroup;

    @BindView(R.id.oldfriendView)
    RecyclerView oldfriendView;

    @BindView(R.id.chatRecyclerView)
    RecyclerView chatRecyclerView;

    @BindView(R.id.newChatView)
    View newChatView;

    private ImageView openAvatarView;

    private TextView openNameTv;

    private ImageView linkImageView;

    private ImageView openBgView;

    private FriendListAdapter friendAdapter;

    private ChatAdapter chatAdapter;

    /**
     * Set true before a former-teammates page request and then mirrored from loading events of
     * type 7, so scrolling does not start a second page while one is pending.
     */
    private boolean isFriendLoading = false;

    /**
     * Number of the last page received. It starts at -1, is replaced by the open info's current
     * page and by each later page, and the next request asks for this value plus one.
     */
    private int friendPage = -1;

    /**
     * Guards paging of older chat records and follows loading type 2.
     */
    private boolean isChatLoading = false;

    /**
     * Guards fetches of newer chat records by the poll and by data event 3, and follows loading
     * type 1.
     */
    private boolean isChatRequesting = false;

    /**
     * Set in onPause and cleared in onResume; the poll skips its tick while this is true.
     */
    private boolean isPaused = false;

    /**
     * Updated by the chat scroll listener. It decides whether arriving records scroll the list
     * down or reveal newChatView, and starts true so early arrivals scroll.
     */
    private boolean isChatAtBottom = true;

    /**
     * Current poll subscription, kept so the next bindRunningInfo can dispose it.
     */
    private Disposable chatPoll;

    /**
     * Both this and bindObservers build presenters through newViewModel, so overriding that one
     * method changes both.
     */
    @Override
    protected BaseViewModel createViewModel() {
        return newViewModel();
    }

    protected UserTeamPresenter newViewModel() {
        return new UserTeamPresenter(this);
    }

    @Override
    protected String getPageTitle() {
        return "运动小分队详情页";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_teamdetails_main_layout;
    }

    /**
     * bindObservers replaces viewModel, so it must run before showStateByType, whose show methods
     * cast and call viewModel.
     */
    @Override
    protected void initData() {
        parseIntent();
        bindObservers();
        showStateByType();
    }

    @Override
    protected void onResume() {
        isPaused =  false;
        super.onResume();
    }

    @Override
    protected void onPause() {
        isPaused =  true;
        super.onPause();
    }

    /**
     * Reads teamType, teamId and userId from the extras, and a missing userId becomes "my". A data
     * URI with host "team" overrides type and team: a link whose query has teamId=42 opens
     * TYPE_RUNNING with teamId "42", while userId still comes from the extras or the "my"
     * fallback.
     */
    private void parseIntent() {
        teamType = getIntent().getIntExtra(teamTypeKey, TYPE_NONE);
        teamId = getIntent().getStringExtra(teamIdKey);
        userId = getIntent().getStringExtra(userIdKey) == null ? "my" : getIntent().getStringExtra(userIdKey);
        Uri uri = getIntent().getData();
        if (uri != null && "team".equals(uri.getHost())) {
            teamType = TYPE_RUNNING;
            teamId = uri.getQueryParameter("teamId");
        }
        // Each of the three layouts has its own toolbar. The inherited toolbar field is pointed at
        // each one in turn so initListeners styles all three, leaving it on the running one until
        // selectToolbar picks the visible one.
        toolbar = noneView.findViewById(R.id.mToolbar);
        initListeners();
        toolbar = openView.findViewById(R.id.mToolbar);
        initListeners();
        toolbar = runningView.findViewById(R.id.mToolbar);
        initListeners();
    }

    /**
     * Styles whatever toolbar currently points to: an empty title, a black back icon that calls
     * onBackPressed, and a background with alpha 0 so it is transparent. Returns without effect
     * when the layout has no toolbar view.
     */
    @Override
    protected void initListeners() {
        if (toolbar == null) {
            return;
        }

        toolbar.setFitsSystemWindows(true);
        toolbar.setNavigationIcon(R.drawable.black_navigation_icon);
        toolbar.setBackgroundColor(resolveColorAttr(R.attr.colorPrimary));
        toolbar.setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(R.color.black_color));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        toolbar.getBackground().setAlpha(0);
    }

    /**
     * Points toolbar at the toolbar inside the layout for teamType. For an unknown type the field
     * keeps its previous value.
     */
    private void selectToolbar() {
        if (teamType == TYPE_NONE) {
            toolbar = noneView.findViewById(R.id.mToolbar);
        } else if (teamType == TYPE_OPEN) {
            toolbar = openView.findViewById(R.id.mToolbar);
        } else if (teamType == TYPE_RUNNING) {
            toolbar = runningView.findViewById(R.id.mToolbar);
        }
    }

    /**
     * aCommonView covers the no-team layout until data event 4 calls showContent, and its reload
     * repeats the same load. openBt asks the presenter to open a team; success comes back as data
     * event 5, which switches to the open state.
     */
    private void showNoneState() {
        selectToolbar();
        noneView.setVisibility(View.VISIBLE);
        openView.setVisibility(View.GONE);
        runningView.setVisibility(View.GONE);

        aCommonView.setVisibility(View.VISIBLE);
        aCommonView.setReloadListener(new CommonView.ReloadListener() {
            @Override
            public void onReload() {
                ((UserTeamPresenter) viewModel).loadNoneInfo();
            }
        });
        openBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((UserTeamPresenter) viewModel).openTeam();
            }
        });
        ((UserTeamPresenter) viewModel).loadNoneInfo();
    }

    /**
     * Looks up the open layout's views for bindOpenInfo to fill, then loads open info for userId
     * behind bCommonView. Data event 6 binds the result, and error type 6 shows the net or generic
     * error with a retry.
     */
    private void showOpenState() {
        selectToolbar();
        openNameTv = openView.findViewById(R.id.aNameTv);
        openAvatarView = openView.findViewById(R.id.aAvatarImageView);
        openBgView = openView.findViewById(R.id.openBgView);
        teamBtView = openView.findViewById(R.id.teamBt);
        openBgView.setImageResource(R.drawable.user_team_true_icon);
        teamBtView.setText("寻找队友");

        noneView.setVisibility(View.GONE);
        openView.setVisibility(View.VISIBLE);
        runningView.setVisibility(View.GONE);

        bCommonView.setVisibility(View.VISIBLE);
        bCommonView.setReloadListener(new CommonView.ReloadListener() {
            @Override
            public void onReload() {
                ((UserTeamPresenter) viewModel).loadOpenInfo(userId);
            }
        });
        ((UserTeamPresenter) viewModel).loadOpenInfo(userId);
    }

    /**
     * Fills the owner's avatar and name only when user info is present, then builds a fresh friend
     * adapter. The former-teammates group is shown only if the first page has members, and
     * friendPage takes that page's number so scroll paging continues from it.
     */
    private void bindOpenInfo(TeamOpenInfo data) {
        UserInfoBean userInfoBean = data.getUserInfoResponse().data;
        if (userInfoBean != null) {
            Glide.with(this).load(userInfoBean.getAvatarUrl()).centerCrop().dontAnimate().placeholder(R.drawable.default_avatar).into(openAvatarView);
            openNameTv.setText(userInfoBean.getName() + "");
        }
        friendAdapter = new FriendListAdapter(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        oldfriendView.setLayoutManager(linearLayoutManager);
        oldfriendView.setAdapter(friendAdapter);

        // On each scroll state change this requests the next page when near the end. For example,
        // with 10 items and the last visible at position 8, 8 + 2 >= 10 loads page friendPage + 1.
        // Nothing is requested while finishing, offline, when the adapter reports no more, or
        // while isFriendLoading is set.
        oldfriendView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (isFinishing()) {
                    return;
                }
                if(!NetworkUtils.isNetworkAvailable(TeamDetailsActivity.this)){
                    return;
                }
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) oldfriendView.getLayoutManager();
                int visibleItemCount = linearLayoutManager.findLastVisibleItemPosition();

                if (!friendAdapter.isNoMore() && !isFriendLoading) {
                    if (visibleItemCount + 2 >= friendAdapter.getItemCount()) {
                        //做请求加载结果
                        isFriendLoading = true;
                        FormerteammatesRequest request = new FormerteammatesRequest(userId, friendPage + 1);
                        ((UserTeamPresenter) viewModel).loadMoreFormerTeammates(request);
                    }
                }
            }
        });

        if (DensityUtils.isEmpty(data.getMeberInfoResponse().data.getMemberInfos())) {
            friendViewGroup.setVisibility(View.GONE);
        } else {
            friendViewGroup.setVisibility(View.VISIBLE);
        }
        friendPage = data.getMeberInfoResponse().data.getCurrentPage();
        friendAdapter.setData(data.getMeberInfoResponse().data.getMemberInfos());
        // Opens FindTeammateActivity with FLAG_ACTIVITY_NEW_TASK.
        teamBtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TeamDetailsActivity.this, FindTeammateActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    /**
     * Requests team info and chat for userId and teamId behind cCommonView, and data event 0 binds
     * the result. Also wires the comment box: its visibility follows the keyboard, commentTv
     * passes touches to commentEdit, and sendTv posts the typed text as a type 0 message.
     */
    private void showRunningState() {
        selectToolbar();
        setStatusBarColor(Color.parseColor("#F5F9FF"));
        runningAvatarViewA = runningView.findViewById(R.id.aAvatarImageView);
        runningFinishViewA = runningView.findViewById(R.id.aFinishView);

        linkImageView = runningView.findViewById(R.id.linkImageView);

        runningAvatarViewB = runningView.findViewById(R.id.bAvatarImageView);
        runningFinishViewB = runningView.findViewById(R.id.bFinishView);

        runningNameTvA = runningView.findViewById(R.id.aNameTv);
        runningNameTvB = runningView.findViewById(R.id.bNameTv);

        noneView.setVisibility(View.GONE);
        openView.setVisibility(View.GONE);
        runningView.setVisibility(View.VISIBLE);

        cCommonView.setVisibility(View.VISIBLE);
        cCommonView.setReloadListener(new CommonView.ReloadListener() {
            @Override
            public void onReload() {
                ((UserTeamPresenter) viewModel).loadRunningInfo(userId, teamId);
            }
        });
        ((UserTeamPresenter) viewModel).loadRunningInfo(userId, teamId);

        // Holds the status bar plus navigation bar heights, which are subtracted below so only the
        // remaining gap counts as keyboard.
        int softKeyboardHeight = ScreenUtils.getStatusBarHeight(this) + ScreenUtils.getNavigationBarHeight(this);

        final View rootView = findViewById(R.id.activityRoot);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The gap between the full root height and this view's height, minus the bars,
                // counts as an open keyboard once it exceeds 50 dp. With a 2000 px root, a 1200 px
                // view and 150 px of bars, the 650 px gap hides the comment group. When the
                // keyboard closes, the group returns and any leftover text is cleared.
                if ((rootView.getRootView().getHeight() - rootView.getHeight() - softKeyboardHeight) > DensityUtils.dp2px(TeamDetailsActivity.this, 50.0F)) {
                    commentViewGoup.setVisibility(View.GONE);
                } else {
                    if(!NetworkUtils.isEmpty(commentEdit)){
                        commentEdit.setText("");
                    }
                    commentViewGoup.setVisibility(View.VISIBLE);
                }
            }
        });
        NetworkUtils.hideKeyboard(this, commentEdit);
        // Forwards touches on commentTv to commentEdit, so the edit field handles them as its own.
        commentTv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return commentEdit.onTouchEvent(event);
            }
        });

        sendTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input shows a toast and sends nothing. Otherwise the text goes out as
                // message type 0, and the field is cleared at once without waiting for a result.
                if(NetworkUtils.isEmpty(commentEdit)){
                    ToastUtils.show(TeamDetailsActivity.this,"内容不能为空!");
                    return;
                }
                String content = commentEdit.getText().toString();
                ((UserTeamPresenter) viewModel).sendMessage(teamId, content, 0);
                commentEdit.setText("");
            }
        });
    }

    /**
     * Binds the running team. The link icon follows friendliness 0, 1 or 2, and other values keep
     * the current image. Then it fills both member slots, the day progress and the chat list,
     * starts paging and the new-record poll, and may show a one-time notification prompt.
     */
    private void bindRunningInfo(TeamRuningInfo data) {
        UserTeamInfo userTeamInfo = data.getUserTeamInfoResponse().data;
        int friendship = userTeamInfo.getFriendliness();
        if (friendship == 0) {
            linkImageView.setImageResource(R.drawable.link_detail_icon);
        } else if (friendship == 1) {
            linkImageView.setImageResource(R.drawable.link_detail_icon1);
        } else if (friendship == 2) {
            linkImageView.setImageResource(R.drawable.link_detail_icon2);
        }

        List<MemberInfo> memberInfoList = userTeamInfo.getMembers();

        MemberInfo selfMember = null;

        // Members are split by isSelf, not by position. For [B, A] with only A flagged self, A
        // fills slot A and B fills slot B; a slot with no match keeps its previous contents.
        for (MemberInfo member : memberInfoList) {
            if (member.isSelf()) {
                selfMember = member;
                break;
            }
        }

        final MemberInfo self = selfMember;

        if (self != null) {
            Glide.with(this).load(self.getAvatarUrl()).placeholder(R.drawable.default_avatar).centerCrop().dontAnimate().into(runningAvatarViewA);
            runningNameTvA.setText(self.getName() + "");
            // A member whose latest training time is today gets the finish badge and a yellow
            // avatar border. Otherwise the badge is hidden and the plain border color is used.
            runningFinishViewA.setVisibility(TimeUtils.isToday(self.getLatestTrainTime()) ? View.VISIBLE : View.GONE);
            runningAvatarViewA.setBorderColor(TimeUtils.isToday(self.getLatestTrainTime()) ? getResources().getColor(R.color.color_yellow) : getResources().getColor(R.color.border_color));
            runningAvatarViewA.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserActionActivity.start(TeamDetailsActivity.this, self.getUserId(), self.isSelf());
                }
            });
        }

        MemberInfo otherMember = null;

        for (MemberInfo member : memberInfoList) {
            if (member.isSelf()) {
                continue;
            } else {
                otherMember = member;
                break;
            }
        }

        if (otherMember != null) {
            Glide.with(this).load(otherMember.getAvatarUrl()).placeholder(R.drawable.default_avatar).centerCrop().dontAnimate().into(runningAvatarViewB);
            runningNameTvB.setText(otherMember.getName() + "");
            runningFinishViewB.setVisibility(TimeUtils.isToday(otherMember.getLatestTrainTime()) ? View.VISIBLE : View.GONE);
            final MemberInfo temp = otherMember;
            // Remind posts a type 1 message naming the other member. It is wired only when such a
            // member exists.
            remindTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((UserTeamPresenter) viewModel).sendMessage(teamId, "提醒：“" + temp.getName() + "”别忘记训练哦！", 1);
                }
            });
            runningAvatarViewB.setBorderColor(TimeUtils.isToday(otherMember.getLatestTrainTime()) ? getResources().getColor(R.color.color_yellow) : getResources().getColor(R.color.border_color));
            runningAvatarViewB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserActionActivity.start(TeamDetailsActivity.this, temp.getUserId(), temp.isSelf());
                }
            });
        }

        // Progress is the days passed out of the total days between the team's start and end
        // times.
        int totalCount = TimeUtils.getTotalDays(userTeamInfo.getStartTime(), userTeamInfo.getEndTime());
        int currentCount = TimeUtils.getPassedDays(userTeamInfo.getStartTime(), userTeamInfo.getEndTime());

        mTrainProgressView.setProgress(currentCount, totalCount);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        chatRecyclerView.setLayoutManager(linearLayoutManager);

        // A new adapter is made on each bind, so a reload drops earlier pages and starts from the
        // records in this response.
        chatAdapter = new ChatAdapter(this);
        chatRecyclerView.setAdapter(chatAdapter);
        chatAdapter.setData(data.getTeamChatRecordResponse().data);

        // Clearing first keeps a reload from stacking a second paging listener on the chat list.
        chatRecyclerView.clearOnScrollListeners();
        chatRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (isFinishing()) {
                    return;
                }
                if(!NetworkUtils.isNetworkAvailable(TeamDetailsActivity.this)){
                    return;
                }
                // Paging back needs the oldest id; without one there is nothing to page from.
                if(chatAdapter.getOldestId() == null){
                    return;
                }
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) chatRecyclerView.getLayoutManager();
                int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                // Within three items of the top, records older than getOldestId are requested as
                // load type 2 and added by data event 2.
                if (firstVisibleItemPosition <= 2 && !chatAdapter.isNoMore() && !isChatLoading) {
                    //做请求加载结果
                    isChatLoading = true;
                    TeamChatRecordRequest request = new TeamChatRecordRequest(teamId, chatAdapter.getOldestId(),"");
                    ((UserTeamPresenter) viewModel).loadChatRecords(request, 2);
                }

                // Reaching the last item hides the new-record marker. isChatAtBottom allows six
                // items of slack: with 20 items and the last visible at 14, 14 + 6 >= 20 counts as
                // bottom, but at 13 it does not.
                int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();

                if (lastVisibleItemPosition + 1 == chatAdapter.getItemCount()) {
                    newChatView.setVisibility(View.GONE);
                }
                isChatAtBottom = (lastVisibleItemPosition + 6) >= chatAdapter.getItemCount();
            }
        });
        // Opens the list at its newest record.
        chatRecyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);

        newChatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chatRecyclerView.smoothScrollToPosition(chatAdapter.getItemCount() - 1);
                newChatView.setVisibility(View.GONE);
            }
        });

        // poll for new chat records every 15 seconds; a reload replaces the poll of the last load
        if (chatPoll != null) {
            chatPoll.dispose();
        }
        addDisposable(chatPoll = Flowable.interval(15L, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                // A tick is skipped while a fetch of newer records is pending or the screen is
                // paused. Otherwise it asks for records after getNewestId as load type 1, emitted
                // on the main thread.
                if (!isChatRequesting && !isPaused) {
                    isChatRequesting = true;
                    TeamChatRecordRequest request = new TeamChatRecordRequest(teamId, "",chatAdapter.getNewestId());
                    ((UserTeamPresenter) viewModel).loadChatRecords(request,1);
                }
            }
        }));

        // The flag is stored before the check, so the prompt is considered only once while the
        // preference keeps it, and is shown only if notifications are off. Confirming opens this
        // app's system details settings.
        if (!PreferenceUtils2.getInstance(this).getBoolean("TRY_NOTIFI_KEY", false)) {
            PreferenceUtils2.getInstance(this).put("TRY_NOTIFI_KEY", true);
            if (!AppUtils.areNotificationsEnabled(this)) {
                DialogUtils.showConfirmDialog(this, "温馨提示", "开启消息通知，及时接收队友的消息", "取消", null, "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(Uri.fromParts("package", getApplication().getPackageName(), null));
                        startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * Assigns a fresh presenter to viewModel and subscribes to its data, error and loading streams
     * on the main thread. Each handler branches on an event type number that pairs it with one
     * request: 0 is running info, 4 is no-team info, 6 is open info and 7 is former teammates.
     */
    private void bindObservers() {
        viewModel = newViewModel();
        addDisposable(((UserTeamPresenter) viewModel).getDataObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseViewModel.DataEvent>() {
            @Override
            public void accept(BaseViewModel.DataEvent dataEvent) throws Exception {
                // Type 1 appends newer records and, if any arrived, scrolls down when
                // isChatAtBottom or shows newChatView otherwise. Type 2 adds older records. Type 3
                // fetches records after the newest id unless a fetch is pending, then hides the
                // keyboard. Type 5 switches to the open state, and type 7 adds a former-teammates
                // page and advances friendPage.
                if (dataEvent.type == 0) {
                    cCommonView.showContent();
                    bindRunningInfo((TeamRuningInfo) dataEvent.data);
                } else if(dataEvent.type == 1){
                    List chatInfos = (List) dataEvent.data;
                    chatAdapter.addNewData(chatInfos);
                    if(!DensityUtils.isEmpty(chatInfos)){
                        if(isChatAtBottom){
                            chatRecyclerView.smoothScrollToPosition(chatAdapter.getItemCount() - 1);
                        }else{
                            newChatView.setVisibility(View.VISIBLE);
                        }
                    }
                } else if(dataEvent.type == 2){
                    List chatInfos = (List) dataEvent.data;
                    chatAdapter.addOldData(chatInfos);
                } else if(dataEvent.type == 3){
                    if(!isChatRequesting){
                        isChatRequesting = true;
                        TeamChatRecordRequest request = new TeamChatRecordRequest(teamId, "",chatAdapter.getNewestId());
                        ((UserTeamPresenter) viewModel).loadChatRecords(request,1);
                    }
                    NetworkUtils.hideKeyboard(TeamDetailsActivity.this,commentEdit);
                } else if(dataEvent.type == 4){
                    aCommonView.showContent();
                } else if(dataEvent.type == 5){
                    teamType = TYPE_OPEN;
                    showOpenState();
                } else if(dataEvent.type == 6){
                    bCommonView.showContent();
                    bindOpenInfo((TeamOpenInfo) dataEvent.data);
                } else if(dataEvent.type == 7){
                    FormerTeamMatePage formerTeamMatePage = (FormerTeamMatePage) dataEvent.data;
                    friendPage = formerTeamMatePage.getCurrentPage();
                    friendAdapter.addData(formerTeamMatePage.getMemberInfos());
                }
            }
        }));

        addDisposable(((UserTeamPresenter) viewModel).getErrorObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseViewModel.ErrorEvent>() {
            @Override
            public void accept(BaseViewModel.ErrorEvent errorEvent) throws Exception {
                // For the screen-level types 0, 4 and 6, code -2 picks the net-error view over the
                // generic error on that state's CommonView. Types 1, 3, 5 and 7 only show the
                // message as a toast.
                if (errorEvent.type == 0) {
                    if(-2 == errorEvent.code){
                        cCommonView.showNetError();
                    }else{
                        cCommonView.showError();
                    }
                } else if(errorEvent.type == 1){
                    ToastUtils.show(TeamDetailsActivity.this,"" + errorEvent.message);
                } else if(errorEvent.type == 3){
                    ToastUtils.show(TeamDetailsActivity.this,"" + errorEvent.message);
                } else if(errorEvent.type == 4){
                    if(-2 == errorEvent.code){
                        aCommonView.showNetError();
                    }else{
                        aCommonView.showError();
                    }
                    ToastUtils.show(TeamDetailsActivity.this,"" + errorEvent.message);
                } else if(errorEvent.type == 5){
                    ToastUtils.show(TeamDetailsActivity.this,"" + errorEvent.message);
                } else if(errorEvent.type == 6){
                    if(-2 == errorEvent.code){
                        bCommonView.showNetError();
                    }else{
                        bCommonView.showError();
                    }
                    LogUtils2.log("error = " + errorEvent.code);
                    ToastUtils.show(TeamDetailsActivity.this,"" + errorEvent.message);
                } else if(errorEvent.type == 7){
                    ToastUtils.show(TeamDetailsActivity.this,"" + errorEvent.message);
                }
            }
        }));

        addDisposable(((UserTeamPresenter) viewModel).getLoadingObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseViewModel.LoadingEvent>() {
            @Override
            public void accept(BaseViewModel.LoadingEvent loadingEvent) throws Exception {
                // The CommonView spinner is started only when loading begins, and showContent or
                // an error view replaces it later. Types 1, 2 and 7 copy the flag into
                // isChatRequesting, isChatLoading and isFriendLoading. Type 3 disables commentEdit
                // while loading.
                if (loadingEvent.type == 0) {
                    if(loadingEvent.loading){
                        cCommonView.showLoading();
                    }
                } else if(loadingEvent.type == 1){
                    isChatRequesting = loadingEvent.loading;
                } else if(loadingEvent.type == 2){
                    isChatLoading = loadingEvent.loading;
                    if(loadingEvent.loading){
                        chatAdapter.showLoading();
                    }else{
                        chatAdapter.hideLoading();
                    }
                } else if(loadingEvent.type == 3){
                    commentEdit.setEnabled(!loadingEvent.loading);
                } else if(loadingEvent.type == 4){
                    if(loadingEvent.loading){
                        aCommonView.showLoading();
                    }
                } else if(loadingEvent.type == 5){
                    setLoadingVisible(loadingEvent.loading);
                } else if(loadingEvent.type == 6){
                    if(loadingEvent.loading){
                        bCommonView.showLoading();
                    }
                    LogUtils2.log("isLoading = " + loadingEvent.loading);
                } else if(loadingEvent.type == 7){
                    isFriendLoading = loadingEvent.loading;
                    if(loadingEvent.loading){
                        friendAdapter.showLoading();
                    }else{
                        friendAdapter.hideLoading();
                    }
                }
            }
        }));
    }

    /**
     * Runs the show method for teamType, then selects the toolbar again.
     */
    private void showStateByType() {
        if (teamType == TYPE_NONE) {
            showNoneState();
        } else if (teamType == TYPE_OPEN) {
            showOpenState();
        } else if (teamType == TYPE_RUNNING) {
            showRunningState();
        }
        selectToolbar();
    }

    /**
     * Starts with no extras: the no-team state, userId "my" and a null teamId.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, TeamDetailsActivity.class);
        context.startActivity(intent);
    }

    /**
     * teamId may be null, and a null userId becomes "my" in parseIntent.
     */
    public static void startWithTeam(Context context, int teamType, String userId, @Nullable String teamId) {
        Intent intent = new Intent(context, TeamDetailsActivity.class);
        intent.putExtra(teamTypeKey, teamType);
        intent.putExtra(userIdKey, userId);
        intent.putExtra(teamIdKey, teamId);
        context.startActivity(intent);
    }
}
