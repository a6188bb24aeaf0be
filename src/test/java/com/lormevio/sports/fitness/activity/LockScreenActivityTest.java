/*
 * Covers two run screens under Robolectric. The first test starts RunWorkService, sends a
 * screen-off broadcast and checks that the lock screen starts from the resulting intent. It then
 * advances the main looper clock, waits until 64 items have reached the lock's run data stream,
 * and checks the duration text and the pause view before and after a PAUSE event posted on
 * EventBus. The second test opens the run settings screen, follows its guide button and checks
 * that back returns to the run screen.
 */
package com.lormevio.sports.fitness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.lormevio.sports.fitness.data.RunStateEvent;
import com.lormevio.sports.fitness.run.RunWorkService;
import com.pelrorex.tryfits.common.utils.PreferenceUtils2;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The lock screen a running run opens when the screen goes off, and the keep-alive settings screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenActivityTest {

    @Test
    public void screenOffDuringARunShowsItsStatsAndPause() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The user's weight is put in preferences before the service is built, so it is already
        // stored when the run starts.
        PreferenceUtils2.getInstance(app).put("USER_WEIGHT_KEY", 60f);
        // The work service's alert sound: prepared, and still playing when the test ends.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        // startCommand(0, 1) passes no flags and start id 1. The controller is kept so the finally
        // block can destroy the service.
        ServiceController<RunWorkService> service = Robolectric.buildService(RunWorkService.class).create().startCommand(0, 1);
        try {
            // The main looper must be idled after the broadcast so the receiver runs and records
            // the started activity before it is read.
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(LockScreenActivity.class.getName(), started.getComponent().getClassName());

            // The lock is built from the captured intent so it gets the same extras the service
            // sent.
            final LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class, started).setup().get();
            // The ticks reach the lock on background threads in any order: the last one is let
            // through alone, once the 64 before it have all arrived.
            final AtomicInteger arrived = new AtomicInteger();
            // Every item that reaches the stream bumps the counter, whichever thread delivers it.
            lock.runDataStream().subscribe(data -> arrived.incrementAndGet());
            // idleFor moves the looper's clock forward 64 seconds without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(64));
            BodyTestServer.await(() -> arrived.get() == 64);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // The extra second makes 64 + 1 = 65 seconds, shown as 01:05.
            BodyTestServer.await(() -> "01:05".equals(lock.durationTv.getText().toString()));
            // While the run is going, the pause view stays hidden.
            assertEquals(View.GONE, lock.pauseView.getVisibility());

            EventBus.getDefault().post(new RunStateEvent(RunStateEvent.PAUSE));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // Two more seconds are advanced before waiting, so the event can be handled and the
            // view shown.
            BodyTestServer.await(() -> lock.pauseView.getVisibility() == View.VISIBLE);
        } finally {
            // Destroying in finally tears the service down even when an assert fails, so it does
            // not outlive the test.
            service.destroy();
        }
    }

    @Test
    public void runSettingOpensTheGuideAndBackReturnsToTheRun() {
        Application app = RuntimeEnvironment.getApplication();
        // The flag is stored before the settings screen is built, so the screen sees it when it is
        // created.
        PreferenceUtils2.getInstance(app).put("TRY_KILLED_KEY", true);
        RunSettingActivity setting = Robolectric.buildActivity(RunSettingActivity.class).setup().get();
        assertFalse(setting.methodTv.getText().toString().isEmpty());
        setting.qksetting.performClick();
        // Only the action's prefix is checked, so any system settings screen passes.
        assertTrue(shadowOf(setting).getNextStartedActivity().getAction().startsWith("android.settings."));
        setting.onBackPressed();
        // Back must both start the run screen and finish the settings screen.
        assertEquals(RunWorkActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        assertTrue(setting.isFinishing());
    }
}
