/*
 * Drives HomeActivity through HomeTestSupport, which supplies the context and the data the tabs
 * show. tearDown takes any controller a test opened through pause, stop and destroy, then stops
 * the support object. shown() counts a tab as visible when its fragment exists under its tag and
 * is not hidden. The tests cover switching tabs by radio button and by HomeIndexData events, the
 * Me tab's links, the select extra, the start ad kept for the next launch, the message red dot,
 * starting push from a sticky domain event, the sound at the end of a run, and leaving on a double
 * back press.
 */
package com.lormevio.sports.fitness.activity;

import static com.lormevio.sports.fitness.HomeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lormevio.sports.fitness.HomeTestSupport;
import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.application.Fitness;
import com.pelrorex.tryfits.common.data.ResponseDatas.AdModelResponse;
import com.pelrorex.tryfits.common.data.eventData.HomeIndexData;
import com.pelrorex.tryfits.common.data.eventData.NotificationAddSuccess;
import com.pelrorex.tryfits.common.data.eventData.RunEndData;
import com.pelrorex.tryfits.common.data.eventData.SelectDomainData;
import com.pelrorex.tryfits.common.net.NetServiceImpl;
import com.pelrorex.tryfits.common.net.TryFitsApiService;
import com.pelrorex.tryfits.common.net.response.AbsResponse;
import com.pelrorex.tryfits.common.utils.MessageBadgeUtils;
import com.pelrorex.tryfits.common.viewmodel.SplashViewModel;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private HomeTestSupport support;
    /**
     * Set by open(); when a test opens home twice, only the latest controller is torn down
     * automatically.
     */
    private ActivityController<HomeActivity> controller;

    @Before
    public void setUp() throws Exception {
        support = new HomeTestSupport();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        support.stop();
    }

    private HomeActivity open(Intent intent) {
        // setup() runs create, start and resume and makes the activity visible, so the first tab
        // already exists when open() returns.
        controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        return controller.get();
    }

    private static boolean shown(HomeActivity home, String tag) {
        Fragment fragment = home.getSupportFragmentManager().findFragmentByTag(tag);
        // A fragment that was never added and one that is added but hidden both count as not
        // shown.
        return fragment != null && !fragment.isHidden();
    }

    @Test
    public void landsOnTheTrainTabAndSwitchesAllFourTabsByButtonAndEvent() {
        HomeActivity home = open(new Intent(support.context, HomeActivity.class));
        // Checked without waiting, so the train tab has to be in place as soon as setup returns.
        assertTrue(shown(home, "TRAIN_TAG"));

        ((RadioButton) home.findViewById(R.id.socialRB)).performClick();
        waitFor(() -> shown(home, "Social_TAG"));
        assertFalse(shown(home, "TRAIN_TAG"));

        // Index 2 selects the course button and the fragment tagged Discover_TAG. The radio check
        // happens at once, while the fragment switch has to be awaited.
        EventBus.getDefault().post(new HomeIndexData(2));
        assertTrue(((RadioButton) home.findViewById(R.id.courseRB)).isChecked());
        waitFor(() -> shown(home, "Discover_TAG"));
        LinearLayout labels = home.getSupportFragmentManager().findFragmentByTag("Discover_TAG").getView()
                .findViewById(R.id.labelContainer);
        // The labels arrive asynchronously; three are expected from the data the support object
        // serves.
        waitFor(() -> labels.getChildCount() == 3);
        assertEquals("减脂", ((TextView) labels.getChildAt(0)).getText().toString());

        ((RadioButton) home.findViewById(R.id.meRB)).performClick();
        waitFor(() -> !shown(home, "Discover_TAG"));
        // Once Discover is hidden, the Me fragment is expected to exist with its view. The name is
        // filled in later, hence the wait that follows.
        TextView name = home.getSupportFragmentManager().findFragmentByTag("ME_TAG").getView().findViewById(R.id.meNameTv);
        waitFor(() -> "晨练者".equals(name.getText().toString()));
    }

    @Test
    public void theMeTabOpensTheUsersOwnScreensAndTheOwnProfile() {
        HomeActivity home = open(new Intent(support.context, HomeActivity.class));
        ((RadioButton) home.findViewById(R.id.meRB)).performClick();
        waitFor(() -> shown(home, "ME_TAG"));
        View me = home.getSupportFragmentManager().findFragmentByTag("ME_TAG").getView();
        // entries and screens are parallel arrays: clicking entries[i] must start screens[i], so
        // both must keep the same order and length.
        int[] entries = {R.id.mePersonalCenterTv, R.id.meActionTv, R.id.meArticlesTv, R.id.meFavoriteTv,
                R.id.meDataCenterTv, R.id.meMessageTv, R.id.meSuggestTv, R.id.meSettingTv, R.id.meAvatarImage};
        Class<?>[] screens = {PersonalCenterActivity.class, MyNewActionActivity.class, MyArticlesActivity.class,
                MyFavoriteActivity.class, DataCenterActivity.class, NotificationCenterActivity.class,
                ProductSuggestActivity.class, SettingActivity.class, UserActionActivity.class};
        for (int i = 0; i < entries.length; i++) {
            shadowOf(getMainLooper()).idle(); // ButterKnife takes one click per looper turn
            me.findViewById(entries[i]).performClick();
            // getNextStartedActivity removes each intent, so every round checks only the screen
            // started by its own click.
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }

        shadowOf(getMainLooper()).idle();
        me.findViewById(R.id.meNameTv).performClick();
        // The name starts the same profile screen as the avatar; here the started intent is run as
        // a real screen.
        UserActionActivity profile = support.open(UserActionActivity.class, shadowOf(home).getNextStartedActivity());
        TextView name = profile.findViewById(R.id.nameTv);
        waitFor(() -> "晨练者".equals(name.getText().toString()));
        // The user's own profile hides the follow status.
        assertEquals(View.GONE, profile.findViewById(R.id.followStatusTv).getVisibility());
    }

    @Test
    public void theSelectExtraOpensTheSocialTab() {
        HomeActivity home = open(new Intent(support.context, HomeActivity.class).putExtra("Select_TAG", true));
        assertTrue(((RadioButton) home.findViewById(R.id.socialRB)).isChecked());
        waitFor(() -> shown(home, "Social_TAG"));
    }

    @Test
    public void keepsTheStartAdSoTheNextStartShowsItUntilItIsWithdrawn() {
        // Built on the same context, it reads the kept ad, so it sees what HomeActivity stores
        // without any splash screen running.
        SplashViewModel splash = new SplashViewModel(support.context);
        assertFalse(splash.hasAdImage());
        open(new Intent(support.context, HomeActivity.class));
        // Opening home fetches the start ad and keeps it for the next start.
        waitFor(splash::hasAdImage);

        // The server withdraws the start ad: the kept one is not shown at the next start.
        controller.pause().stop().destroy();
        TryFitsApiService real = NetServiceImpl.getInstance(support.context);
        // Every call except fetchAdModels is forwarded to the real service. fetchAdModels answers
        // with code 10000 and an empty list, which the second home is expected to treat as the ad
        // being withdrawn.
        NetServiceImpl.setDelegate((TryFitsApiService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{TryFitsApiService.class}, (proxy, method, args) -> {
                    if (!method.getName().equals("fetchAdModels")) {
                        return method.invoke(real, args);
                    }
                    AbsResponse<List<AdModelResponse>> none = new AbsResponse<>();
                    none.code = 10000;
                    none.data = new ArrayList<>();
                    return none;
                }));
        open(new Intent(support.context, HomeActivity.class));
        waitFor(() -> !splash.hasAdImage());
    }

    @Test
    public void theRedDotFollowsNewNotificationsAndTheirBadges() {
        HomeActivity home = open(new Intent(support.context, HomeActivity.class));
        View dot = home.findViewById(R.id.main_message_img);
        // No notification is unread at the start, so the dot is hidden.
        assertEquals(View.GONE, dot.getVisibility());

        // The dot is checked at once, with no wait, after the event.
        EventBus.getDefault().post(new NotificationAddSuccess(1));
        assertEquals(View.VISIBLE, dot.getVisibility());

        MessageBadgeUtils.clearBadge(home, -1);
        // The dot is expected to be rechecked when the activity resumes, so the pause and resume
        // pair comes before the assertion.
        controller.pause().resume();
        assertEquals(View.GONE, dot.getVisibility());
    }

    @Test
    public void aStickyDomainChoiceStartsPushOnce() throws Exception {
        // Posted as sticky before the activity exists, so it is delivered when the activity
        // registers; the activity is expected to remove it after handling it.
        EventBus.getDefault().postSticky(new SelectDomainData());
        open(new Intent(support.context, HomeActivity.class));
        assertNull(EventBus.getDefault().getStickyEvent(SelectDomainData.class));
        // pushInitialized is a private static field of Fitness, so it is read by reflection with a
        // null target.
        Field started = Fitness.class.getDeclaredField("pushInitialized");
        started.setAccessible(true);
        assertTrue((Boolean) started.get(null));
    }

    @Test
    public void theEndOfARunPlaysItsSound() {
        AtomicInteger sounds = new AtomicInteger();
        // Robolectric asks this provider for each data source a MediaPlayer is given, so the
        // counter counts sounds set up; each one is reported as 1000 ms long with no preparation
        // delay.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            sounds.incrementAndGet();
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        open(new Intent(support.context, HomeActivity.class));
        EventBus.getDefault().post(new RunEndData());
        // Exactly one data source was set: the end of a run plays one sound.
        assertEquals(1, sounds.get());
    }

    @Test
    public void backTwiceLeaves() {
        HomeActivity home = open(new Intent(support.context, HomeActivity.class));
        // onKeyUp is called directly with a back key-up. The first press only shows the toast and
        // leaves the activity running.
        home.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(home.isFinishing());
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        // The second press is sent immediately after the first.
        home.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
    }
}
