/*
 * Hosts the four main tabs. Each radio button shows one of four fragments kept in homePageVew,
 * switched by show and hide rather than replaced, and currentFragment tracks the visible one so it
 * receives onTabShow, onTabHide and activity results. Intent extras set by the static start
 * methods are read in initData and onNewIntent, and pending tab jumps are carried out in onResume
 * through onIndexEvent, the same path that event-bus index events take. Event-bus handlers also
 * start push setup, show the message badge and call playSequence after a run ends, and the back
 * key must be pressed twice within 2.5 seconds to exit.
 */
package com.lormevio.sports.fitness.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.application.Fitness;
import com.lormevio.sports.fitness.fragments.DiscoverFragment;
import com.lormevio.sports.fitness.fragments.HomeSocialFragment;
import com.lormevio.sports.fitness.fragments.HomeUserMeFragment;
import com.lormevio.sports.fitness.fragments.NewHomeTrainFragment;
import com.lormevio.sports.fitness.fragments.TabFragment;
import com.lormevio.sports.fitness.helper.AppUtils;
import com.pelrorex.tryfits.common.data.Enum.AdPosition;
import com.pelrorex.tryfits.common.data.eventData.FindIndexData;
import com.pelrorex.tryfits.common.data.eventData.HomeIndexData;
import com.pelrorex.tryfits.common.data.eventData.NewHomeTrainIndexData;
import com.pelrorex.tryfits.common.data.eventData.NotificationAddSuccess;
import com.pelrorex.tryfits.common.data.eventData.RunEndData;
import com.pelrorex.tryfits.common.data.eventData.SelectDomainData;
import com.pelrorex.tryfits.common.utils.DensityUtils;
import com.pelrorex.tryfits.common.utils.LogUtils;
import com.pelrorex.tryfits.common.utils.MessageBadgeUtils;
import com.pelrorex.tryfits.common.utils.NotificationHelper;
import com.pelrorex.tryfits.common.utils.ScreenUtils;
import com.pelrorex.tryfits.common.utils.ToastUtils;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.pelrorex.tryfits.common.viewmodel.HomeViewModel;
import com.umeng.socialize.UMShareAPI;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 描述：主页面activity
 */
public class HomeActivity extends AbsMVVMBaseActivity implements RadioButton.OnCheckedChangeListener {
    /**
     * One of the four tab fragments once initFragments has run; showFragment and the lifecycle
     * methods call its tab hooks.
     */
    private TabFragment currentFragment;

    private NewHomeTrainFragment trainFragment;
    private HomeSocialFragment socialFragment;
    private DiscoverFragment discoverFragment;
    private HomeUserMeFragment meFragment;
    @BindView(R.id.trainRB)
    RadioButton trainRB;

    @BindView(R.id.socialRB)
    RadioButton socialRB;

    @BindView(R.id.courseRB)
    RadioButton courseRB;

    @BindView(R.id.meRB)
    RadioButton meRB;

    @BindView(R.id.homePageVew)
    View homePageVew;

    @BindView(R.id.main_message_img)
    ImageView messageView;

    /**
     * These flags are set from intent extras in readIntent and used once in onResume. onResume
     * also runs after onNewIntent.
     */
    private boolean selectPending = false;
    private boolean trainPending = false;
    private boolean runPending = false;
    /**
     * Fragment tags let initFragments find fragments the manager has restored instead of adding
     * duplicates.
     */
    private static final String TRAIN_TAG = "TRAIN_TAG";
    private static final String SOCIAL_TAG = "Social_TAG";
    private static final String COURSE_TAG = "Course_TAG";
    private static final String DISCOVER_TAG = "Discover_TAG";
    private static final String ME_TAG = "ME_TAG";
    /**
     * Extra holding a link that readIntent hands to AppUtils.handleLink at once, rather than
     * deferring it to onResume.
     */
    private static final String TRY_URL = "TRY_URL";
    // 跳转带选项参数
    private static final String SELECT_TAG = "Select_TAG";
    private static final String USER_TRAIN_TAG = "UserTrain_Tag";
    private static final String USER_RUN_TAG = "UserRun_Tag";
    /**
     * Time of the last back press that showed the exit toast; starting at 0 means the first press
     * always shows it.
     */
    private long lastBackPressTime = 0l;

    @Override
    protected BaseViewModel createViewModel() {
        return newViewModel();
    }

    @Override
    protected void initData() {
        // readIntent only sets flags and may open a link; the flags are acted on in onResume.
        // Fragments are set up before bindTabListeners because onCheckedChanged goes through
        // showFragment, which needs currentFragment and all four fragments to exist.
        readIntent(getIntent());
        initFragments();
        initViewModel();
        bindTabListeners();
    }

    private void initViewModel() {
        // Replaces the instance from createViewModel and asks it for the ad of the start position.
        viewModel = newViewModel();
        ((HomeViewModel) viewModel).requestAd(AdPosition.start.getValue());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The visible tab is told it is shown again on every resume, mirroring onTabHide in
        // onPause.
        if (currentFragment != null) {
            currentFragment.onTabShow();
        }
        // Each flag is cleared before use so that a later resume does not repeat the jump. Select
        // goes to tab 1 and posts FindIndexData(0); train and run both go to tab 0 and post
        // NewHomeTrainIndexData with 0 or 1 respectively. If several flags are set, all of them
        // run in this order, so run's index is posted last.
        if (selectPending) {
            selectPending = false;
            onIndexEvent(new HomeIndexData(1));
            eventBus.post(new FindIndexData(0));
        }
        if (trainPending) {
            trainPending = false;
            onIndexEvent(new HomeIndexData(0));
            eventBus.post(new NewHomeTrainIndexData(0));
        }
        if (runPending) {
            runPending = false;
            onIndexEvent(new HomeIndexData(0));
            eventBus.post(new NewHomeTrainIndexData(1));
        }
        if (messageView != null) {
            // The badge is rechecked on every resume, so it hides again once hasBadge reports
            // none.
            messageView.setVisibility(MessageBadgeUtils.hasBadge(this, -1) ? View.VISIBLE
                    : View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (currentFragment != null) {
            currentFragment.onTabHide();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readIntent(intent);
    }

    private void readIntent(Intent intent) {
        String uri = intent.getStringExtra(TRY_URL);
        LogUtils.log("Uri = " + uri);
        // A link extra is handled at once, before the flags are read.
        if (uri != null) {
            AppUtils.handleLink(this, uri);
        }
        // A missing extra yields false, so each call replaces all three flags rather than adding
        // to them.
        selectPending = intent.getBooleanExtra(SELECT_TAG, false);
        trainPending = intent.getBooleanExtra(USER_TRAIN_TAG, false);
        runPending = intent.getBooleanExtra(USER_RUN_TAG, false);
    }

    private void initFragments() {
        // Padding equal to the status bar height keeps the fragment content clear of the status
        // bar, which this activity asks to be translucent.
        homePageVew.setPadding(0, ScreenUtils.getStatusBarHeight(this), 0, 0);
        FragmentManager manager = getSupportFragmentManager();
        // Each lookup finds a fragment the manager already holds, for example after the activity
        // is recreated, and adds a new one only when none exists.
        trainFragment = (NewHomeTrainFragment) manager.findFragmentByTag(TRAIN_TAG);
        if (trainFragment == null) {
            trainFragment = new NewHomeTrainFragment();
            manager
                    .beginTransaction()
                    .add(R.id.homePageVew, trainFragment, TRAIN_TAG)
                    .commit();
        }
        socialFragment = (HomeSocialFragment) manager.findFragmentByTag(SOCIAL_TAG);
        if (socialFragment == null) {
            socialFragment = new HomeSocialFragment();
            manager
                    .beginTransaction()
                    .add(R.id.homePageVew, socialFragment, SOCIAL_TAG)
                    .commit();
        }
        discoverFragment = (DiscoverFragment) manager.findFragmentByTag(DISCOVER_TAG);
        if (discoverFragment == null) {
            discoverFragment = new DiscoverFragment();
            manager
                    .beginTransaction()
                    .add(R.id.homePageVew, discoverFragment, DISCOVER_TAG)
                    .commit();
        }
        meFragment = (HomeUserMeFragment) manager.findFragmentByTag(ME_TAG);
        if (meFragment == null) {
            meFragment = new HomeUserMeFragment();
            manager
                    .beginTransaction()
                    .add(R.id.homePageVew, meFragment, ME_TAG)
                    .commit();
        }
        // One transaction then makes train the visible tab and hides the other three, whether they
        // were just added or restored.
        manager
                .beginTransaction()
                .show(trainFragment)
                .hide(socialFragment)
                .hide(discoverFragment)
                .hide(meFragment)
                .commit();
        currentFragment = trainFragment;

        // 调整消息位置适配
        int dp = DensityUtils.getScreenWidth((Context) this);
        // dp holds the screen width, not a dp value. The end margin is a sixteenth of it by
        // integer division, so a width of 1080 gives 67.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) messageView.getLayoutParams();
        params.setMarginEnd(dp / 16);
        messageView.setLayoutParams(params);
    }

    private void bindTabListeners() {
        // One listener serves all four buttons, and onCheckedChanged tells them apart by id.
        trainRB.setOnCheckedChangeListener(this);
        socialRB.setOnCheckedChangeListener(this);
        courseRB.setOnCheckedChangeListener(this);
        meRB.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Callbacks for a button being unchecked are ignored, so only the newly checked button
        // switches tabs.
        if (isChecked == false) return;
        switch (buttonView.getId()) {
            case R.id.trainRB:
                showFragment(trainFragment);
                break;
            case R.id.socialRB:
                showFragment(socialFragment);
                break;
            // The course button shows the discover fragment; no course fragment is created.
            case R.id.courseRB:
                showFragment(discoverFragment);
                break;
            case R.id.meRB:
                showFragment(meFragment);
                break;
        }
    }

    private void showFragment(TabFragment tabFragment) {
        FragmentManager manager = getSupportFragmentManager();
        // Visibility changes in one transaction. The old tab then gets onTabHide before
        // currentFragment moves, and the new one gets onTabShow.
        manager.beginTransaction().show(tabFragment).hide(currentFragment).commit();
        currentFragment.onTabHide();
        currentFragment = tabFragment;
        currentFragment.onTabShow();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIndexEvent(HomeIndexData indexData) {
        // Maps indexes 0 to 3 onto the four buttons; any other index does nothing. setChecked
        // fires onCheckedChanged only when the state changes, so an index for the tab that is
        // already checked switches nothing.
        switch (indexData.index) {
            case 0:
                trainRB.setChecked(true);
                break;
            case 1:
                socialRB.setChecked(true);
                break;
            case 2:
                courseRB.setChecked(true);
                break;
            case 3:
                meRB.setChecked(true);
                break;
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSelectDomain(SelectDomainData event) {
        Fitness.initPush();
        // The sticky event is removed after push setup so that it is not delivered again when a
        // subscriber registers later.
        SelectDomainData domainData = eventBus.getStickyEvent(SelectDomainData.class);
        eventBus.removeStickyEvent(domainData);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveNotificationAdd(NotificationAddSuccess event) {
        // Only makes the badge visible; hiding it again is left to onResume.
        if (event != null && messageView != null && messageView.getVisibility() != View.VISIBLE) {
            messageView.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRunEndEvent(RunEndData data) {
        // Passes a single code to playSequence when a run has ended.
        playSequence(new Integer[]{10011});
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long time = System.currentTimeMillis();
            // A second back press within 2500 ms of the one that showed the toast disposes pending
            // notification requests and ends the activity; otherwise the time is recorded and the
            // toast is shown. With a toast at 10000 ms, a press at 11800 (1800 apart) exits, and a
            // press at 13000 (3000 apart) shows the toast again.
            if (time - lastBackPressTime <= 2500) {
                NotificationHelper.disposeRequests();
                this.finish();
            } else {
                lastBackPressTime = time;
                ToastUtils.show(this, "再按一次退出");
            }
            // The back key-up is always consumed; other keys return false.
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(HomeActivity.this).onActivityResult(requestCode, resultCode, data);
        // Only the visible tab gets the result; hidden fragments do not.
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected HomeViewModel newViewModel() {
        return new HomeViewModel(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the Umeng share API tied to this activity.
        UMShareAPI.get(HomeActivity.this).release();
    }

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, HomeActivity.class));
    }

    /**
     * Each start variant sets one boolean extra, which readIntent turns into a pending tab jump.
     */
    public static void startSelect(Activity activity) {
        Intent intent = new Intent(activity, HomeActivity.class);
        intent.putExtra(SELECT_TAG, true);
        activity.startActivity(intent);
    }

    public static void startUserTrain(Activity activity) {
        Intent intent = new Intent(activity, HomeActivity.class);
        intent.putExtra(USER_TRAIN_TAG, true);
        activity.startActivity(intent);
    }

    public static void startUserRun(Activity activity) {
        Intent intent = new Intent(activity, HomeActivity.class);
        intent.putExtra(USER_RUN_TAG, true);
        activity.startActivity(intent);
    }

    @Override
    protected String getPageTitle() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_main_layout;
    }

    @Override
    protected boolean isTranslucentStatus() {
        return true;
    }
}
