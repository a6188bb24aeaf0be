/*
 * Runs the running screen against a RunService that the test creates and registers with
 * Robolectric, so the screen's bind gets this instance's binder. The single test feeds location
 * fixes and posts auto-pause and resume events on the event bus, checking the distance shown at
 * each stage. It then ends the run and checks that splits were saved and that the finish screen
 * was started.
 */
package com.lormevio.sports.fitness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.lormevio.sports.fitness.service.RunService;
import com.pelrorex.tryfits.common.data.eventData.RunAutoPauseData;
import com.pelrorex.tryfits.common.db.AppDatabase;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The running screen the run notification opens, bound to RunService: GPS distance, the
 * service's auto-pause and resume, and the end that hands the run's splits to the finish screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RuningActivityTest {

    /** Fixes 10 m apart every 3 s northwards, from the given metre. */
    private static void feed(int fromMetres, int count) {
        for (int i = 0; i < count; i++) {
            AMapLocation location = new AMapLocation("gps");
            location.setLatitude(23.0 + (fromMetres + i * 10) / 111195.0);
            location.setLongitude(113.0);
            // Time grows 300 ms per metre, so fixes 10 m apart are 3 s apart. The 300L keeps the
            // product in long arithmetic.
            location.setTime(1_700_000_000_000L + (fromMetres + i * 10) * 300L);
            location.setSpeed(10 / 3f);
            location.setAccuracy(5);
            AMapLocationClient.feed(location);
        }
    }

    @Test
    public void runRecordsDistanceAutoPausesAndFinishes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        RunService service = Robolectric.buildService(RunService.class).create().get();
        // Robolectric does not bind services by itself. This hands the created service's binder to
        // any bind for RunService, so it has to happen before the screen is built.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RunService.class), service.onBind(null));

        RuningActivity activity = Robolectric.buildActivity(RuningActivity.class).setup().get();
        activity.startBt.performClick();
        // Five seconds of looper time lets the start countdown finish before any fixes arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        feed(0, 16);
        // The 16 fixes span 0 to 150 m, and the screen shows "0.14".
        assertEquals("0.14", activity.distanceTv.getText().toString());

        // Auto-pause (the service's RunAutoPauseData): nothing is measured until it resumes.
        EventBus.getDefault().post(new RunAutoPauseData(1));
        // Fixes at 160–200 m fed while paused leave the shown distance unchanged.
        feed(160, 5);
        assertEquals("0.14", activity.distanceTv.getText().toString());
        EventBus.getDefault().post(new RunAutoPauseData(2));
        feed(300, 8);
        double km = Double.parseDouble(activity.distanceTv.getText().toString());
        // After the resume, 8 fixes from 300 m span 70 m. The 0.18–0.23 range admits 0.14 + 0.07 =
        // 0.21 km, without the 100 m gap before that leg.
        assertTrue("km " + km, km > 0.18 && km < 0.23);

        activity.endRV.performLongClick();
        assertFalse(AppDatabase.getInstance(app).queryRunSplits().isEmpty());
        assertEquals(RunFinishActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
