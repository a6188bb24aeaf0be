/*
 * Takes a run through the running screen and its work service, and also checks the record screen
 * for runs stored on the server. setUp starts a test server, grants location permissions, enables
 * GPS, gives the media player a long sound and subscribes this test to the event bus, so every
 * RuningData the service posts lands in lastData. startRun opens the screen, plays the countdown
 * and builds the service from the intent the screen sent. feedRoute pushes location fixes, and
 * idle advances the main looper's clock so that timers fire. tearDown unsubscribes, destroys any
 * started service and stops the server.
 */
package com.lormevio.sports.fitness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.google.gson.JsonObject;
import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.data.RuningData;
import com.lormevio.sports.fitness.run.RunWorkService;
import com.pelrorex.tryfits.common.data.RequestDatas.PutRunRecordRequest;
import com.pelrorex.tryfits.common.data.ResponseDatas.RunCreateModel;
import com.pelrorex.tryfits.common.db.AppDatabase;
import com.pelrorex.tryfits.common.db.entity.RunSplitModel;
import com.pelrorex.tryfits.common.net.NetServiceImpl;
import com.pelrorex.tryfits.common.utils.DensityUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * A run from the running screen on: start, countdown, the work service fed a route by the location
 * stand-in, pause, resume and end; then the finish screen records it on the server and the record
 * screen shows it again. A run under 100 m is discarded.
 */
@RunWith(RobolectricTestRunner.class)
public class RunWorkActivityTest {

    private BodyTestServer server;
    private Application app;
    /**
     * Set only by startRun; it stays null in tests that never start a run, which is why tearDown
     * checks it.
     */
    private ServiceController<RunWorkService> service;
    /**
     * The latest data posted on the event bus. It is read after the route is fed to get the run's
     * total distance and running time.
     */
    private RuningData lastData;

    @Before
    public void setUp() throws Exception {
        server = new BodyTestServer();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The work service's alert sound: prepared, and still playing when the test ends.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        // Registration lets onRunData receive events. tearDown undoes it so that later tests do
        // not deliver to this instance.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        if (service != null) {
            service.destroy();
        }
        server.stop();
    }

    @Subscribe
    public void onRunData(RuningData data) {
        lastData = data;
    }

    /** Opens the running screen, taps start, lets the 3-2-1 countdown play and starts the service. */
    private RunWorkActivity startRun() {
        RunWorkActivity activity = Robolectric.buildActivity(RunWorkActivity.class,
                new Intent(app, RunWorkActivity.class)).setup().get();
        assertEquals(View.VISIBLE, activity.startRunRootView.getVisibility());
        activity.startBt.performClick();
        // Five seconds of looper time covers the 3-2-1 countdown.
        idle(5);
        assertEquals(View.GONE, activity.startRunRootView.getVisibility());
        assertEquals(View.VISIBLE, activity.runingRL.getVisibility());
        // Robolectric records the service start but does not run the service, so the service is
        // built from that same intent and given a start command by hand.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RunWorkService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(RunWorkService.class, started).create().startCommand(0, 1);
        return activity;
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Fixes 10 m apart every 3 s northwards, from the given metre. */
    private static void feedRoute(double fromMetres, int count) {
        for (int i = 0; i < count; i++) {
            AMapLocation location = new AMapLocation("gps");
            // Latitude grows by metres / 111195 degrees, about one metre per metre. Time grows 300
            // ms per metre, so fixes 10 m apart are 3 s apart, matching the 10/3 m/s speed.
            location.setLatitude(23.0 + (fromMetres + i * 10) / 111195.0);
            location.setLongitude(113.0);
            location.setTime(1_700_000_000_000L + (long) (fromMetres + i * 10) * 300);
            location.setSpeed(10 / 3f);
            location.setAccuracy(5);
            AMapLocationClient.feed(location);
        }
    }

    @Test
    public void runIsRecordedFinishedUploadedAndShownAgain() throws Exception {
        final RunWorkActivity activity = startRun();
        // 9 fixes from 0 m span 80 m; 30 s of looper time lets the run clock advance.
        feedRoute(0, 9);
        idle(30);
        // Pausing clears the running flag. The five fixes fed while paused and the 20 s wait count
        // toward neither distance nor time.
        activity.puaseBV.performClick();
        assertFalse(RunWorkService.isRunning);
        feedRoute(100, 5);
        idle(20);
        activity.restartBV.performClick();
        assertTrue(RunWorkService.isRunning);
        // The resumed leg starts at 1000 m, so there is a 920 m gap after the first leg's last fix
        // at 80 m. Its 9 fixes add another 80 m.
        feedRoute(1000, 9);
        idle(30);

        final long distance = lastData.getTotalDistance();
        final int seconds = lastData.getRunTime();
        // Running time is 30 + 30 s; the paused 20 s is excluded, with one second of tolerance
        // either way.
        assertEquals(60, seconds, 1);
        // Two 80 m legs make 160 m at most. The 130–160 m window admits neither the 920 m gap nor
        // the paused fixes.
        assertTrue("distance " + distance, distance >= 130 && distance <= 160);
        // The screen samples the service's data every 600 ms: the last sample is the run so far.
        BodyTestServer.await(() -> DensityUtils.formatPace(seconds, distance).equals(activity.kmTimeTv.getText().toString()));
        assertEquals(DensityUtils.formatDistance(distance), activity.distanceTv.getText().toString());

        // A long press ends the run. Being over 100 m, the run goes to the finish screen instead
        // of the discard dialog and leaves no killed-run id.
        activity.endRV.performLongClick();
        assertNull(AppDatabase.getInstance(app).getKilledRunId());
        RunFinishActivity finish = BodyTestServer.next(activity, RunFinishActivity.class);
        assertEquals(DensityUtils.formatDistance(distance), finish.distanceTv.getText().toString());
        assertEquals(DensityUtils.formatPace(seconds, distance), finish.kmTimeTv.getText().toString());
        // The one pause split the run into two stored splits.
        assertEquals(2, AppDatabase.getInstance(app).queryRunSplits().size());
        assertEquals(2, finish.mapView.getMap().getMarkers().size());

        finish.putRecordBt.performClick();
        BodyTestServer.next(finish, GiftActivity.class);
        JsonObject record = server.server.getStore().sportRecords.get(0);
        // The server stores distance in kilometres, so the metres from the service are divided by
        // 1000 before comparing.
        assertEquals(distance / 1000f, record.get("distance").getAsFloat(), 0.001);

        Intent recordIntent = new Intent(app, RunRecordActivity.class)
                .putExtra(RunRecordActivity.RUN_ID_TAG_KEY, record.get("runId").getAsString());
        final RunRecordActivity runRecord = Robolectric.buildActivity(RunRecordActivity.class, recordIntent).setup().get();
        // The record screen's loading view hides once the record has loaded, so the assertions
        // wait for that.
        BodyTestServer.await(() -> runRecord.mCommonView.getVisibility() == View.GONE);
        assertTrue(runRecord.mapTypeCB.isChecked());
        // The record screen truncates to tens of metres rather than rounding. For example, 157 m
        // gives floor(15.7) = 15, then 0.15, shown as "0.15".
        assertEquals(String.format(Locale.US, "%.2f", Math.floor(distance / 10.0) / 100), runRecord.distanceTv.getText().toString());
        // A run with fixes draws a route polyline and hides the no-GPS image.
        assertFalse(runRecord.mapView.getMap().getPolylines().isEmpty());
        assertEquals(View.GONE, runRecord.noneGPSImageView.getVisibility());
    }

    @Test
    public void aRunWithoutTrackShowsNoGps() throws Exception {
        RunCreateModel run = new RunCreateModel();
        run.setDistance(200);
        // A run uploaded with an empty split list has no track, so the record screen shows the
        // no-GPS image instead.
        run.setSplits(new ArrayList<RunSplitModel>());
        String runId = NetServiceImpl.getInstance(app).putRunRecord(new PutRunRecordRequest(Collections.singletonList(run))).data.get(0).getId();
        final RunRecordActivity runRecord = Robolectric.buildActivity(RunRecordActivity.class,
                new Intent(app, RunRecordActivity.class).putExtra(RunRecordActivity.RUN_ID_TAG_KEY, runId)).setup().get();
        BodyTestServer.await(() -> runRecord.mCommonView.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, runRecord.noneGPSImageView.getVisibility());
    }

    @Test
    public void runUnder100MetresIsDiscarded() throws Exception {
        RunWorkActivity activity = startRun();
        // 5 fixes span 40 m, under the 100 m the screen requires to keep a run.
        feedRoute(0, 5);
        idle(10);
        activity.endRV.performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming the dialog discards the run: the screen closes without opening another, the
        // splits and the killed-run id are cleared, and the service stops running.
        dialog.findViewById(R.id.dialog_positive_button).performClick();

        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(AppDatabase.getInstance(app).queryRunSplits().isEmpty());
        assertNull(AppDatabase.getInstance(app).getKilledRunId());
        assertFalse(RunWorkService.isRunning);
    }
}
