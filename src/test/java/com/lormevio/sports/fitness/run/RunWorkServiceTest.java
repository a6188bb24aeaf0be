package com.lormevio.sports.fitness.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.lormevio.sports.fitness.data.RunStateEvent;
import com.lormevio.sports.fitness.data.RuningData;
import com.pelrorex.tryfits.common.db.AppDatabase;
import com.pelrorex.tryfits.common.db.entity.RunSplitModel;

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
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

/**
 * The run work service as RunWorkActivity drives it: started through its start command, fed fixes
 * by the location stand-in, paused, resumed and ended with RunStateEvent.
 */
@RunWith(RobolectricTestRunner.class)
public class RunWorkServiceTest {

    /** One metre of latitude in degrees. */
    static final double METRE = 1 / 111195.0;

    private ServiceController<RunWorkService> controller;
    private RuningData lastData;
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The work service's alert sound: prepared, and still playing when the test ends.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        EventBus.getDefault().register(this);
        controller = Robolectric.buildService(RunWorkService.class).create().startCommand(0, 1);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        controller.destroy();
    }

    @Subscribe
    public void onRunData(RuningData data) {
        lastData = data;
    }

    /** A fix on a line north from the start: metres along it at second t, moving at speed m/s. */
    static AMapLocation fix(double metres, long second, float speed, float accuracy) {
        AMapLocation location = new AMapLocation("gps");
        location.setLatitude(23.0 + metres * METRE);
        location.setLongitude(113.0);
        location.setTime(1_700_000_000_000L + second * 1000);
        location.setSpeed(speed);
        location.setAccuracy(accuracy);
        return location;
    }

    /** Feeds a straight run of count fixes, 10 m every 3 s, from the given metre and second. */
    static void feedRoute(double fromMetres, long fromSecond, int count) {
        for (int i = 0; i < count; i++) {
            AMapLocationClient.feed(fix(fromMetres + i * 10, fromSecond + i * 3, 10 / 3f, 5));
        }
    }

    @Test
    public void recordsSplitsAndDistanceAcrossPauseAndStoresThemAtTheEnd() {
        assertTrue(RunWorkService.isRunning);
        assertEquals("unfinished", AppDatabase.getInstance(context).getKilledRunId());
        feedRoute(0, 0, 11);
        float firstLeg = lastData.getTotalDistance();
        // The smoothed track lags the fixes a little: about 100 m of the 100 m run.
        assertTrue("distance " + firstLeg, firstLeg > 80 && firstLeg <= 100);

        EventBus.getDefault().post(new RunStateEvent(2));
        assertFalse(RunWorkService.isRunning);
        feedRoute(100, 33, 5);
        assertEquals(firstLeg, lastData.getTotalDistance(), 0.01);

        EventBus.getDefault().post(new RunStateEvent(1));
        // Resumed 1 km further on: nothing is counted across the pause.
        feedRoute(1000, 300, 6);
        long total = lastData.getTotalDistance();
        assertTrue("total " + total, total > firstLeg + 40 && total <= firstLeg + 50);

        EventBus.getDefault().post(new RunStateEvent(3));
        List<RunSplitModel> splits = AppDatabase.getInstance(context).queryRunSplits();
        assertEquals(2, splits.size());
        assertEquals(11, splits.get(0).getMTraceLocations().size());
        assertEquals(6, splits.get(1).getMTraceLocations().size());
        assertEquals((int) firstLeg, splits.get(0).getDistance(), 1);
        assertNull(AppDatabase.getInstance(context).getKilledRunId());
        assertFalse(RunWorkService.isRunning);
    }

    @Test
    public void rejectsInaccurateFailedAndImplausibleFixes() {
        // A first fix worse than 50 m, a failed fix and then a good start.
        AMapLocationClient.feed(fix(0, 0, 3, 80));
        AMapLocation failed = fix(0, 0, 3, 5);
        failed.setErrorCode(12);
        AMapLocationClient.feed(failed);
        feedRoute(0, 0, 2);
        // A 300 m jump in 3 s, a fix standing still and one not moving on.
        AMapLocationClient.feed(fix(310, 6, 100, 5));
        AMapLocationClient.feed(fix(20, 9, 0, 5));
        AMapLocationClient.feed(fix(10.2, 12, 3, 5));
        feedRoute(20, 12, 2);

        EventBus.getDefault().post(new RunStateEvent(3));
        List<RunSplitModel> splits = AppDatabase.getInstance(context).queryRunSplits();
        assertEquals(1, splits.size());
        assertEquals(4, splits.get(0).getMTraceLocations().size());
        assertTrue(splits.get(0).getDistance() < 31);
    }
}
