/*
 * Drives HomeActivity under Robolectric through the train tab. It covers a run started from the
 * running page that ends on RunFinishActivity, the run-page intent extra, and a collected plan
 * whose row opens ScheduleActivity with its change and reset menu items. It also covers the
 * questionnaire path from BasicInformationActivity to PagecompleteActivity and back to Home. Each
 * test gets a fresh HomeTestSupport in setUp, and openHome keeps the activity controller and
 * instance in fields so tearDown can destroy them. Screen hops are followed with next, which takes
 * the current activity and the expected activity class.
 */
package com.lormevio.sports.fitness.fragments;

import static com.lormevio.sports.fitness.HomeTestSupport.waitFor;
import static com.lormevio.sports.fitness.activity.BodyTestServer.next;
import static com.lormevio.sports.fitness.activity.BodyTestServer.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.lormevio.sports.fitness.HomeTestSupport;
import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.activity.BasicInformationActivity;
import com.lormevio.sports.fitness.activity.BodyTypeActivity;
import com.lormevio.sports.fitness.activity.ChangeScheduleActivity;
import com.lormevio.sports.fitness.activity.CustomTrainActivity;
import com.lormevio.sports.fitness.activity.HomeActivity;
import com.lormevio.sports.fitness.activity.InjuryActivity;
import com.lormevio.sports.fitness.activity.PagecompleteActivity;
import com.lormevio.sports.fitness.activity.RequireActivity;
import com.lormevio.sports.fitness.activity.RunFinishActivity;
import com.lormevio.sports.fitness.activity.RunWorkActivity;
import com.lormevio.sports.fitness.activity.ScheduleActivity;
import com.lormevio.sports.fitness.activity.SportActivity;
import com.lormevio.sports.fitness.run.RunWorkService;
import com.pelrorex.tryfits.common.data.RequestDatas.CollectRequest;
import com.pelrorex.tryfits.common.data.ResponseDatas.BodyReport;
import com.pelrorex.tryfits.common.net.NetServiceImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/**
 * The train tab from Home: its running page starts a run, its training page opens the plan, and
 * without a plan the body questionnaire.
 */
@RunWith(RobolectricTestRunner.class)
public class NewHomeTrainFragmentTest {

    private HomeTestSupport support;
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;
    /**
     * Set only by the run test, which builds RunWorkService itself; every other test leaves it
     * null.
     */
    private ServiceController<RunWorkService> service;

    @Before
    public void setUp() throws Exception {
        support = new HomeTestSupport();
    }

    @After
    public void tearDown() {
        // The service is destroyed before the activity, and only when a test built it.
        if (service != null) {
            service.destroy();
        }
        // Null when a test failed before openHome ran, so the activity teardown is skipped rather
        // than throwing.
        if (controller != null) {
            // Pause, stop and destroy follow the lifecycle order; support is stopped only after
            // the activity and service are gone.
            controller.pause().stop().destroy();
        }
        support.stop();
    }

    private void openHome(Intent intent) {
        // setup() takes the activity through create, start and resume, so its views can be looked
        // up straight away.
        controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        home = controller.get();
    }

    private View lessonRow() {
        RecyclerView list = home.findViewById(R.id.mRecyclerView);
        // The name text can be empty while the row is already bound, so the wait needs a non-empty
        // name as well as a non-zero count before the first row is trusted.
        waitFor(() -> list.getAdapter().getItemCount() > 0
                && !"".equals(((TextView) HomeTestSupport.row(list, 0).findViewById(R.id.lessonNameTv)).getText().toString()));
        return HomeTestSupport.row(list, 0);
    }

    @Test
    public void theRunPageStartsARunThatEndsOnTheFinishScreen() throws Exception {
        // Location permissions are granted and the GPS provider is enabled before Home is built,
        // so the shadow system reports both when the run page asks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS);
        shadowOf(support.context.getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Every MediaPlayer data source is given a 600000 ms duration, so any sound the run
        // screens prepare has media info in the shadow player.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        openHome(new Intent(support.context, HomeActivity.class));
        TabLayout tabs = home.findViewById(R.id.trainTabLayout);
        ((View) tabs.getTabAt(1).view).performClick();
        View start = home.findViewById(R.id.startRunBt);
        assertTrue(start.isShown());
        start.performClick();

        RunWorkActivity run = next(home, RunWorkActivity.class);
        run.findViewById(R.id.startBt).performClick();
        // Five seconds of main-looper time pass after the start button before the started service
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Robolectric does not run a started service by itself, so the test builds RunWorkService
        // from the intent the app started and calls create and startCommand(0, 1) itself.
        service = Robolectric.buildService(RunWorkService.class, shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedService()).create().startCommand(0, 1);
        // Sixteen fixes, 0 to 150 m in 10 m steps: metre / 111195 degrees of latitude is that many
        // metres north. At 300 ms per metre each 10 m step takes 3 s, which matches the 10/3 m/s
        // speed, so the route is 150 m in 45 s.
        for (int metre = 0; metre <= 150; metre += 10) {
            AMapLocation fix = new AMapLocation("gps");
            fix.setLatitude(23.0 + metre / 111195.0);
            fix.setLongitude(113.0);
            fix.setTime(1_700_000_000_000L + metre * 300L);
            fix.setSpeed(10 / 3f);
            fix.setAccuracy(5);
            AMapLocationClient.feed(fix);
        }
        // Fifty seconds of looper time let the run screen's timed work catch up on the fixes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        // The screen samples the service's data every 600 ms (real time): it ends a run of 100 m or more.
        TextView distance = run.findViewById(R.id.distanceTv);
        // The text is parsed as a number, and 0.1 here is the 100 m named above, so the field
        // reads in kilometres.
        waitFor(() -> Double.parseDouble(distance.getText().toString()) >= 0.1);
        // The run is ended with a long click on endRV, not with a plain click.
        run.findViewById(R.id.endRV).performLongClick();
        next(run, RunFinishActivity.class);
    }

    @Test
    public void theRunIntentShowsTheRunPage() {
        // The UserRun_Tag extra set to true makes Home open on the run page with the training page
        // gone.
        openHome(new Intent(support.context, HomeActivity.class).putExtra("UserRun_Tag", true));
        assertEquals(View.VISIBLE, home.findViewById(R.id.runPage).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.trainPage).getVisibility());
    }

    @Test
    public void thePlanOpensTheScheduleWhichChangesOrResetsIt() throws Exception {
        // Collecting lesson L1001 before Home opens gives the user a plan, so the first lesson row
        // leads to ScheduleActivity rather than to the questionnaire.
        NetServiceImpl.getInstance(support.context).collect(new CollectRequest("L1001"));
        openHome(new Intent(support.context, HomeActivity.class));
        lessonRow().findViewById(R.id.lessonNameTv).performClick();

        ScheduleActivity schedule = next(home, ScheduleActivity.class);
        Toolbar toolbar = schedule.findViewById(R.id.toolbar);
        // Menu items are fired by id through performIdentifierAction, without opening the
        // toolbar's overflow.
        toolbar.getMenu().performIdentifierAction(R.id.change_schedule, 0);
        // getNextStartedActivity takes the intent off the queue, so the later check sees only what
        // the reset started.
        assertEquals(ChangeScheduleActivity.class.getName(), shadowOf(schedule).getNextStartedActivity().getComponent().getClassName());
        toolbar.getMenu().performIdentifierAction(R.id.reset_schedule, 0);
        // The reset asks for confirmation first; the dialog's positive button confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
        assertEquals(CustomTrainActivity.class.getName(), shadowOf(schedule).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutAPlanTheQuestionnaireStartsOneAndLeadsBackHome() throws Exception {
        openHome(new Intent(support.context, HomeActivity.class));
        View row = lessonRow();
        // With no plan collected, the first row holds this placeholder name instead of a lesson.
        assertEquals("还没有训练计划", ((TextView) row.findViewById(R.id.lessonNameTv)).getText().toString());
        row.performClick();

        BasicInformationActivity basic = next(home, BasicInformationActivity.class);
        basic.findViewById(R.id.radiofeamle).performClick();
        basic.findViewById(R.id.nextBt).performClick();
        BodyTypeActivity bodyType = next(basic, BodyTypeActivity.class);
        // touch is given each picker and the shape view with a position value, standing for the
        // user's choice there.
        touch(bodyType.findViewById(R.id.heightPicker), 10);
        touch(bodyType.findViewById(R.id.weightPicker), 10);
        touch(bodyType.findViewById(R.id.mshapeSelectView), 0);
        bodyType.findViewById(R.id.nextBt).performClick();
        SportActivity sport = next(bodyType, SportActivity.class);
        sport.findViewById(R.id.occupationA).performClick();
        sport.findViewById(R.id.sportB).performClick();
        sport.findViewById(R.id.strengthC).performClick();
        sport.findViewById(R.id.nextBt).performClick();
        RequireActivity require = next(sport, RequireActivity.class);
        require.findViewById(R.id.nextBt).performClick();
        InjuryActivity injury = next(require, InjuryActivity.class);
        injury.findViewById(R.id.injuryB).performClick();
        injury.findViewById(R.id.nextBt).performClick();

        PagecompleteActivity complete = next(injury, PagecompleteActivity.class);
        // The questionnaire's result reaches the last page as a BodyReport extra, and its comment
        // reflects the answers chosen above.
        BodyReport report = complete.getIntent().getParcelableExtra(PagecompleteActivity.BODY_REPORT_TAG);
        assertEquals("为你定制「燃脂减重」方案，训练强度挑战。已避开加重膝盖负担的动作。", report.getComment());
        complete.findViewById(R.id.startTv).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(complete).getNextStartedActivity().getComponent().getClassName());
        // The first questionnaire screen is finishing too, so the whole chain closes on the way
        // back to Home.
        assertTrue(basic.isFinishing());
        // Back on Home, the train tab shows the plan the questionnaire started.
        controller.pause().resume();
        // lessonRow is called inside the condition, so each poll reads the current first row until
        // the new plan's name appears.
        waitFor(() -> "七天燃脂入门".equals(((TextView) lessonRow().findViewById(R.id.lessonNameTv)).getText().toString()));
    }
}
