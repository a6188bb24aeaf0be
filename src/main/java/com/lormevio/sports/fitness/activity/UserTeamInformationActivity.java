/*
 * Shows one user's team screen: a two-slot pairing header, a link icon and a paged list of former
 * teammates, chosen by a team type passed in the launch intent. initData reads the extras,
 * subscribes to the presenter's data, error and loading streams, and then lets setupTeamState send
 * the first request for that type. Results come back as events whose type number (9, 8 or 7) picks
 * the handler. A closed team sends no request and only shows the avatar and name it was given.
 * Paging state (currentPage, isLoading) is shared by the scroll listener, the reload listener and
 * the event handlers.
 */
package com.lormevio.sports.fitness.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.adapter.FriendListAdapter;
import com.lormevio.sports.fitness.widget.CommonView;
import com.lormevio.sports.fitness.widget.RoundImageView;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.pelrorex.tryfits.common.viewmodel.UserTeamPresenter;
import com.pelrorex.tryfits.common.data.RequestDatas.FormerteammatesRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.TeamDetailRequest;
import com.pelrorex.tryfits.common.data.ResponseDatas.FormerTeamMatePage;
import com.pelrorex.tryfits.common.data.ResponseDatas.MemberInfo;
import com.pelrorex.tryfits.common.data.ResponseDatas.SimpleUserInfo;
import com.pelrorex.tryfits.common.data.ResponseDatas.UserTeamRuningInfo;
import com.pelrorex.tryfits.common.net.NetworkUtils;
import com.pelrorex.tryfits.common.utils.StatusBarUtils;
import com.pelrorex.tryfits.common.utils.TimeUtils;
import com.pelrorex.tryfits.common.utils.ToastUtils;
import com.pelrorex.tryfits.common.utils.DensityUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.List;

public class UserTeamInformationActivity extends AbsMVVMBaseActivity {

    /**
     * Team type values read from the intent extra; setupTeamState branches on them, and any other
     * value matches none of the three branches, leaving only the reload listener set.
     */
    public static final int TYPE_CLOSED = 0;
    public static final int TYPE_INVITE = 1;
    public static final int TYPE_JOINED = 2;
    /**
     * Intent extra keys; start writes and readIntentExtras reads with the same keys, so both must
     * change together.
     */
    private static String teamTypeTag = "Team_Type";
    private static String userIdTag = "User_Id_Tag";
    private static String teamIdTag = "Team_Id_Tag";

    private static String avatarStr = "Avatar_Str";
    private static String userNameStr = "User_Name_Str";

    /**
     * Stays TYPE_CLOSED when the extra is absent, since that is also the default passed to
     * getIntExtra.
     */
    private int teamType = TYPE_CLOSED;// 0 未开启组队   1 邀请组队   2 已组队
    private String userId;
    private String teamId;
    private String userName, avatarUrl;

    private FriendListAdapter friendAdapter;

    /**
     * Blocks overlapping load-more requests: the scroll listener sets it true before asking, and
     * every loading event of type 9, 8 or 7 overwrites it.
     */
    private boolean isLoading = false;
    /**
     * Index of the last page received. It starts at -1 so the first request asks for page 0
     * (currentPage + 1). Each data event stores the page number it reports, so after page 2
     * arrives the next request asks for page 3.
     */
    private int currentPage = -1;

    @BindView(R.id.openBgView)
    ImageView openBgView;
    @BindView(R.id.aAvatarImageView)
    RoundImageView aAvatarImageView;
    @BindView(R.id.aNameTv)
    TextView aNameTv;
    @BindView(R.id.aFinishView)
    View aFinishView;
    @BindView(R.id.bFinishView)
    View bFinishView;
    @BindView(R.id.linkImageView)
    ImageView linkImageView;
    @BindView(R.id.bAvatarImageView)
    RoundImageView bAvatarImageView;
    @BindView(R.id.bNameTv)
    TextView bNameTv;
    @BindView(R.id.oldfriendTv)
    TextView oldfriendTv;
    @BindView(R.id.oldfriendView)
    RecyclerView oldfriendView;
    @BindView(R.id.aCommonView)
    CommonView mCommonView;
    @BindView(R.id.teamBt)
    TextView teamBt;
    @BindView(R.id.friendViewGroup)
    View friendViewGroup;

    @Override
    protected BaseViewModel createViewModel() {
        return newViewModel();
    }

    /**
     * Overridable factory; both createViewModel and bindPresenter build their presenter through
     * it.
     */
    protected UserTeamPresenter newViewModel() {
        return new UserTeamPresenter(this);
    }

    @Override
    protected void initData() {

        // Order matters: the extras must be read before the requests use userId, and the
        // subscriptions must be in place before setupTeamState sends the first request, so that
        // its events are handled.
        readIntentExtras();

        bindPresenter();

        setupTeamState();

    }

    private void readIntentExtras() {
        setStatusBarColor(StatusBarUtils.getStatusBarColor());
        // Alpha 0 makes the toolbar background fully transparent over the header image.
        toolbar.getBackground().setAlpha(0);
        teamType = getIntent().getIntExtra(teamTypeTag, TYPE_CLOSED);
        userId = getIntent().getStringExtra(userIdTag);
        teamId = getIntent().getStringExtra(teamIdTag);

        userName = getIntent().getStringExtra(userNameStr);
        avatarUrl = getIntent().getStringExtra(avatarStr);
        // The title is built from the user name passed in, not from server data.
        setToolbarTitle(userName + "的运动小分队");
    }


    /**
     * Creates the adapter that the data handlers write to. Only the invite and joined branches
     * call this, so friendAdapter stays null for closed teams, which send no requests.
     */
    private void initFriendList() {
        friendAdapter = new FriendListAdapter(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        oldfriendView.setLayoutManager(linearLayoutManager);
        oldfriendView.setAdapter(friendAdapter);

        // Asks for the next page on a scroll state change while the last item is on screen.
        oldfriendView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Skips paging once the screen is closing or when there is no network.
                if (isFinishing()) {
                    return;
                }
                if (!NetworkUtils.isNetworkAvailable(UserTeamInformationActivity.this)) {
                    return;
                }
                LinearLayoutManager layoutManager = (LinearLayoutManager) oldfriendView.getLayoutManager();
                // Uses the last partly visible position. The end counts as reached when position +
                // 1 equals the item count, e.g. index 19 of 20 items.
                int lastCompletelyVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                // isNoMore stops paging after the last page. isLoading is set here at once, so
                // further scroll events send no second request before the loading event arrives.
                if (!friendAdapter.isNoMore() && !isLoading && ((lastCompletelyVisibleItemPosition + 1) == friendAdapter.getItemCount())) {
                    isLoading = true;
                    ((UserTeamPresenter) viewModel).loadMoreFormerTeammates(new FormerteammatesRequest(userId, currentPage + 1));
                }
            }
        });
    }

    private void bindPresenter() {
        // Replaces the view model built by createViewModel, so the subscriptions below and every
        // later request made through viewModel go to this one presenter instance.
        viewModel = newViewModel();
        // Events are delivered on the main thread because the handlers change views.
        addDisposable(((UserTeamPresenter) viewModel).getDataObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseViewModel.DataEvent>() {
                    @Override
                    public void accept(BaseViewModel.DataEvent dataEvent) throws Exception {
                        switch (dataEvent.type) {

                            case 9:// 获取用户组队信息页数据

                                final UserTeamRuningInfo userTeamRuningInfo = (UserTeamRuningInfo) dataEvent.data;
                                FormerTeamMatePage formerTeamMatePage = userTeamRuningInfo.getFormerTeamMate();
                                // The page number from the combined result seeds paging for the
                                // scroll listener.
                                currentPage = formerTeamMatePage.getCurrentPage();

                                // An empty first page hides the whole former-teammates group
                                // instead of showing an empty list.
                                if (!DensityUtils.isEmpty(formerTeamMatePage.getMemberInfos())) {
                                    friendAdapter.setData(formerTeamMatePage.getMemberInfos());
                                    friendViewGroup.setVisibility(View.VISIBLE);
                                } else {
                                    friendViewGroup.setVisibility(View.GONE);
                                }

                                List<MemberInfo> memberInfos = userTeamRuningInfo.getUserTeamInfoAbs().getMembers();
                                // Slot A is filled from the first member marked as self; if none
                                // is marked, slot A keeps what it showed before.
                                for (final MemberInfo memberInfo : memberInfos) {
                                    if (memberInfo.isSelf()) {
                                        Glide.with(UserTeamInformationActivity.this).load(memberInfo.getAvatarUrl())
                                                .centerCrop().placeholder(R.drawable.default_avatar).dontAnimate().into(aAvatarImageView);
                                        aNameTv.setText("" + memberInfo.getName());
                                        // The finished badge and a yellow border both mean the
                                        // member's latest training time falls on today; otherwise
                                        // the badge is gone and the default border color is used.
                                        aFinishView.setVisibility(TimeUtils.isToday(memberInfo.getLatestTrainTime()) ? View.VISIBLE : View.GONE);
                                        aAvatarImageView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The profile screen is told whether it shows the
                                                // viewer's own account.
                                                UserActionActivity.start(UserTeamInformationActivity.this, memberInfo.getUserId(), memberInfo.isSelf());
                                            }
                                        });
                                        aAvatarImageView.setBorderColor(TimeUtils.isToday(memberInfo.getLatestTrainTime()) ? getResources().getColor(R.color.color_yellow) : getResources().getColor(R.color.border_color));
                                        break;
                                    }
                                }

                                // Slot B takes the first member not marked as self, so with more
                                // than two members the others are not shown.
                                for (final MemberInfo memberInfo : memberInfos) {
                                    if (!memberInfo.isSelf()) {
                                        Glide.with(UserTeamInformationActivity.this).load(memberInfo.getAvatarUrl())
                                                .centerCrop().placeholder(R.drawable.default_avatar).dontAnimate().into(bAvatarImageView);
                                        bNameTv.setText("" + memberInfo.getName());
                                        bFinishView.setVisibility(TimeUtils.isToday(memberInfo.getLatestTrainTime()) ? View.VISIBLE : View.GONE);
                                        bAvatarImageView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                UserActionActivity.start(UserTeamInformationActivity.this, memberInfo.getUserId(), memberInfo.isSelf());
                                            }
                                        });
                                        bAvatarImageView.setBorderColor(TimeUtils.isToday(memberInfo.getLatestTrainTime()) ? getResources().getColor(R.color.color_yellow) : getResources().getColor(R.color.border_color));
                                        break;
                                    }
                                }

                                // Friendliness 0, 1 or 2 picks one of three link icons; any other
                                // value leaves the icon as it was.
                                int friendliness = userTeamRuningInfo.getUserTeamInfoAbs().getFriendliness();
                                if (friendliness == 0) {
                                    linkImageView.setImageResource(R.drawable.link_detail_icon);
                                } else if (friendliness == 1) {
                                    linkImageView.setImageResource(R.drawable.link_detail_icon1);
                                } else if (friendliness == 2) {
                                    linkImageView.setImageResource(R.drawable.link_detail_icon2);
                                }

                                // Replaces the full-screen loading state that the type 9 loading
                                // event showed.
                                mCommonView.showContent();

                                break;

                            case 8:// 获取以前的队友成功
                                FormerTeamMatePage page = (FormerTeamMatePage) dataEvent.data;
                                currentPage = page.getCurrentPage();
                                if (!DensityUtils.isEmpty(page.getMemberInfos())) {
                                    // setData replaces the list, while the load-more case appends
                                    // to it.
                                    friendAdapter.setData(page.getMemberInfos());
                                    friendViewGroup.setVisibility(View.VISIBLE);
                                } else {
                                    friendViewGroup.setVisibility(View.GONE);
                                }

                                mCommonView.showContent();

                                break;
                            case 7:// 获取以前的队友成功(load more)
                                FormerTeamMatePage pageMore = (FormerTeamMatePage) dataEvent.data;
                                currentPage = pageMore.getCurrentPage();
                                // Appends even an empty page and leaves the group's visibility
                                // unchanged.
                                friendAdapter.addData(pageMore.getMemberInfos());
                                break;

                        }
                    }
                }

        ));

        addDisposable(((UserTeamPresenter) viewModel).getErrorObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseViewModel.ErrorEvent>() {
            @Override
            public void accept(BaseViewModel.ErrorEvent errorEvent) throws Exception {
                switch (errorEvent.type) {
                    case 9:// 获取用户组队信息页出错
                        // Code -2 selects the network error state and any other code the general
                        // error state; both offer reload, and the server message is toasted either
                        // way.
                        if (-2 == errorEvent.code) {
                            mCommonView.showNetError();
                        } else {
                            mCommonView.showError();
                        }
                        ToastUtils.show(UserTeamInformationActivity.this, "" + errorEvent.message);
                        break;
                    case 8:// 获取以前的队友失败
                        if (-2 == errorEvent.code) {
                            mCommonView.showNetError();
                        } else {
                            mCommonView.showError();
                        }
                        ToastUtils.show(UserTeamInformationActivity.this, "" + errorEvent.message);

                        break;

                    // A failed load-more only toasts, so the list already shown stays.
                    case 7:// 获取以前的队友失败(load more)
                        ToastUtils.show(UserTeamInformationActivity.this, "" + errorEvent.message);
                        break;
                }
            }
        }));

        addDisposable(((UserTeamPresenter) viewModel).getLoadingObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseViewModel.LoadingEvent>() {
            @Override
            public void accept(BaseViewModel.LoadingEvent loadingEvent) throws Exception {
                switch (loadingEvent.type) {
                    case 9:
                        // The full-screen loading state is shown only when loading starts; when it
                        // ends, the data or error handler replaces it.
                        isLoading = loadingEvent.loading;
                        if (loadingEvent.loading) {
                            mCommonView.showLoading();
                        }
                        break;

                    case 8:
                        isLoading = loadingEvent.loading;
                        if (loadingEvent.loading) {
                            mCommonView.showLoading();
                        }
                        break;

                    case 7:
                        isLoading = loadingEvent.loading;
                        // Load-more shows and hides a loading row in the adapter instead of
                        // covering the screen.
                        if (loadingEvent.loading) friendAdapter.showLoading(); else friendAdapter.hideLoading();
                        break;
                }
            }
        }));
    }

    private void setupTeamState() {
        if (teamType == TYPE_CLOSED) {// 未开启组队
            // Closed and invite teams fill slot A from the intent extras, not from a server
            // response.
            Glide.with(this).load(avatarUrl).centerCrop().dontAnimate().placeholder(R.drawable.default_avatar).into(aAvatarImageView);
            aNameTv.setText("" + userName);
            teamBt.setText("未开启\n组队");
            // Disabled, so a closed team offers no action.
            teamBt.setEnabled(false);
            openBgView.setImageResource(R.drawable.user_team_false_icon);
            // Hides the list, sends no request and shows content at once, since nothing is
            // loading.
            oldfriendTv.setVisibility(View.GONE);
            oldfriendView.setVisibility(View.GONE);
            mCommonView.showContent();
        } else if (teamType == TYPE_INVITE) {// 邀请组队
            Glide.with(this).load(avatarUrl).centerCrop().dontAnimate().placeholder(R.drawable.default_avatar).into(aAvatarImageView);
            aNameTv.setText("" + userName);
            teamBt.setText("邀请组队");
            teamBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The application screen receives the user's id, name and avatar from the
                    // intent extras.
                    SimpleUserInfo simpleUserInfo = new SimpleUserInfo();
                    simpleUserInfo.setUserName(userName);
                    simpleUserInfo.setAvatar(avatarUrl);
                    simpleUserInfo.setUserId(userId);
                    ApplyForTeamActivity.start(UserTeamInformationActivity.this, simpleUserInfo);
                }
            });

            openBgView.setImageResource(R.drawable.user_team_true_icon);

            // The friend list must exist before the request so that the data handler can fill it.
            initFriendList();
            ((UserTeamPresenter) viewModel).loadFormerTeammates(new FormerteammatesRequest(userId, currentPage + 1));

        } else if (teamType == TYPE_JOINED) {// 已组队
            // For a joined team the header comes from server data; the team detail and the first
            // former-teammates page are requested in one call.
            initFriendList();
            ((UserTeamPresenter) viewModel).loadTeamDetail(new TeamDetailRequest(userId), new FormerteammatesRequest(userId, currentPage + 1));
            teamBt.setText("已组队");
        }

        // Reload repeats the type's first request with currentPage + 1; closed teams have nothing
        // to reload.
        mCommonView.setReloadListener(new CommonView.ReloadListener() {
            @Override
            public void onReload() {
                if (teamType == TYPE_INVITE) {
                    ((UserTeamPresenter) viewModel).loadFormerTeammates(new FormerteammatesRequest(userId, currentPage + 1));
                } else if (teamType == TYPE_JOINED) {
                    ((UserTeamPresenter) viewModel).loadTeamDetail(new TeamDetailRequest(userId), new FormerteammatesRequest(userId, currentPage + 1));
                }
            }
        });
    }

    @Override
    protected String getPageTitle() {
        return "用户组队详情页";
    }

    /**
     * Launches the screen; each argument goes into the extra that readIntentExtras reads back.
     */
    public static void start(Context context, int teamType, String userId, String teamId, String avatarUrl, String userName) {
        Intent intent = new Intent(context, UserTeamInformationActivity.class);
        intent.putExtra(teamTypeTag, teamType);
        intent.putExtra(teamIdTag, teamId);
        intent.putExtra(userIdTag, userId);

        intent.putExtra(avatarStr, avatarUrl);
        intent.putExtra(userNameStr, userName);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_teaminformation_main_layout;
    }
}
