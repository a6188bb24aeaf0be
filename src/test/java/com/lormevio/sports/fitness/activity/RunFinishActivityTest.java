/*
 * Drives the run finish screen, the publish screen and the share card against a local test server
 * and the app database, one scenario per test. openFinish stores a run's splits and then opens the
 * finish screen with the run's display strings as extras. Each test then clicks through, follows
 * the next started activity and checks what reached the server store, the toasts and the database.
 * setUp gives every test a fresh server, and tearDown stops whichever server the field holds at
 * the end.
 */
package com.lormevio.sports.fitness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lormevio.sports.fitness.R;
import com.pelrorex.tryfits.common.data.RequestDatas.PutRunRecordRequest;
import com.pelrorex.tryfits.common.data.ResponseDatas.RunCreateModel;
import com.pelrorex.tryfits.common.data.commonDatas.CropResultData;
import com.pelrorex.tryfits.common.db.AppDatabase;
import com.pelrorex.tryfits.common.db.entity.Location;
import com.pelrorex.tryfits.common.db.entity.RunSplitModel;
import com.pelrorex.tryfits.common.db.entity.StepModel;
import com.pelrorex.tryfits.common.db.entity.TraceLocation;
import com.pelrorex.tryfits.common.net.NetServiceImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The finish screen's other ways out: publish the run straight away and share its card, back
 * without network (the run is kept and sent at the next start), and the publish screen with text
 * and a photo.
 */
@RunWith(RobolectricTestRunner.class)
public class RunFinishActivityTest {

    /**
     * Replaced partway through the offline scenario, so tearDown stops the server that is live at
     * the end rather than the first one.
     */
    private BodyTestServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new BodyTestServer();
        app = RuntimeEnvironment.getApplication();
        // Storage permissions are granted up front for the share card and the photo paths, which
        // work with files.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The splits a run left for the finish screen: one straight 200 m stretch. */
    private static List<RunSplitModel> storeSplits(Application app) {
        RunSplitModel split = new RunSplitModel();
        List<TraceLocation> trace = new ArrayList<>();
        // 21 fixes, i = 0..20. Each step adds 10/111195 degrees of latitude, about 10 m, since a
        // degree of latitude is about 111,195 m, so the trace spans 200 m. Each step also adds
        // 3000 ms, so it spans 60 s, matching the split's start and end times and its distance.
        for (int i = 0; i <= 20; i++) {
            TraceLocation point = new TraceLocation();
            point.setLocation(new Location(23.0 + i * 10 / 111195.0, 113.0));
            point.setTime(1_700_000_000_000L + i * 3000);
            // Speed cycles through 3, 4 and 5 as i % 3 goes 0, 1, 2.
            point.setSpeed(3 + i % 3);
            trace.add(point);
        }
        split.setMTraceLocations(trace);
        split.setStepList(new ArrayList<StepModel>());
        split.setStartLongTime(1_700_000_000_000L);
        split.setEndLongTime(1_700_000_060_000L);
        split.setDistance(200);
        // Saved as the pending splits that the finish screen reads. The same single-element list
        // is returned so that a test can attach it to a run it uploads itself.
        AppDatabase.getInstance(app).saveRunSplits(Collections.singletonList(split));
        return Collections.singletonList(split);
    }

    private RunFinishActivity openFinish() {
        storeSplits(app);
        // The extras are already-formatted strings: 0.20 km in 01:00 at 5'00" per km. Only the
        // total distance is a number, in metres, and its 200 matches the stored split.
        Intent intent = new Intent(app, RunFinishActivity.class)
                .putExtra(RunFinishActivity.DISTANCE_EXTRA, "0.20")
                .putExtra(RunFinishActivity.KM_TIME_EXTRA, "5'00\"")
                .putExtra(RunFinishActivity.DURATION_EXTRA, "01:00")
                .putExtra(RunFinishActivity.CALORIES_EXTRA, "15")
                .putExtra(RunFinishActivity.TOTAL_DISTANCE_EXTRA, 200);
        return Robolectric.buildActivity(RunFinishActivity.class, intent).setup().get();
    }

    @Test
    public void publishedRunOpensItsShareCardWhichShares() throws Exception {
        RunFinishActivity finish = openFinish();
        // Publishing first lands on the gift screen; only after that does the send button lead to
        // the share card.
        finish.putRecordBt.performClick();
        BodyTestServer.next(finish, GiftActivity.class);
        finish.sendTv.performClick();

        // The finish screen closes behind the share card, and the single doc in the server store
        // carries a title built from the distance string.
        RunShareActivity share = BodyTestServer.next(finish, RunShareActivity.class);
        assertTrue(finish.isFinishing());
        assertEquals("0.20", share.distanceTv.getText().toString());
        assertEquals("完成了 0.20 公里跑步", server.server.getStore().docs.values().iterator().next().get("title").getAsString());
        // Sharing to the chat app is confirmed by a toast that can arrive later, so the test waits
        // for it instead of asserting at once.
        share.weichatView.performClick();
        BodyTestServer.await(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void backWithoutNetworkKeepsTheRunForLater() throws Exception {
        RunFinishActivity finish = openFinish();
        // Stopping the server before back makes the upload fail, and that failure is what brings
        // up the exit dialog.
        server.stop();
        finish.onBackPressed();
        // The upload's loading dialog shows first; the exit dialog comes with the upload's failure.
        BodyTestServer.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();

        assertTrue(finish.isFinishing());
        // The toast says the run was saved locally and will be uploaded once there is a network.
        assertEquals("暂无网络连接，跑步数据已保存于本地，待有网络后上传!", ShadowToast.getTextOfLatestToast());
        // The splits moved from the last run to the kept one.
        assertTrue(AppDatabase.getInstance(app).queryRunSplits().isEmpty());
        // A new server plays the network coming back. Assigning it to the field also makes
        // tearDown stop this one rather than the stopped one.
        server = new BodyTestServer();

        // With the network back, the next start sends it and keeps it no longer.
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Opening the start screen uploads kept runs. The wait ends once the database holds none,
        // and the server then has the 200 m recorded as 0.2 km.
        BodyTestServer.await(() -> AppDatabase.getInstance(app).getRunCreates().isEmpty());
        assertEquals(0.2f, server.server.getStore().sportRecords.get(0).get("distance").getAsFloat(), 1e-6f);
    }

    @Test
    public void publishScreenSendsTextAndPhotoThenShares() throws Exception {
        RunCreateModel run = new RunCreateModel();
        run.setDistance(200);
        run.setSplits(storeSplits(app));
        // The run is uploaded straight through the network service, so the test gets a server run
        // id without going through the finish screen.
        String runId = NetServiceImpl.getInstance(app).putRunRecord(new PutRunRecordRequest(Collections.singletonList(run))).data.get(0).getId();
        Intent intent = new Intent(app, PublishRunActivity.class)
                .putExtra(PublishRunActivity.EXTRA_RUN_ID, runId)
                .putExtra(PublishRunActivity.EXTRA_TITLE, "完成了 0.20 公里跑步")
                .putExtra(PublishRunActivity.EXTRA_DISTANCE_STR, "0.20");
        PublishRunActivity publish = Robolectric.buildActivity(PublishRunActivity.class, intent).setup().get();
        publish.contentEdit.setText("晨跑");

        // The crop screen hands back the photo the camera took.
        File photo = new File(app.getCacheDir(), "photo.jpg");
        // A real 40 by 30 JPEG is written to the cache directory so that the publish screen has a
        // decodable image file.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(photo);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        Intent cropped = new Intent().putExtra("CORP_PICTURE_REQUEST", new CropResultData(photo.getPath()));
        // startCrop launches the crop screen. receiveResult then answers that started intent with
        // -1 (Activity.RESULT_OK) and the cropped photo, after which the photo group is shown.
        publish.startCrop(photo.getPath(), true);
        shadowOf(publish).receiveResult(shadowOf(publish).getNextStartedActivity(), -1, cropped);
        assertEquals(android.view.View.VISIBLE, publish.pictrueVG.getVisibility());

        // Sending opens the share card showing the photo, the typed text and the title. The photo
        // file no longer exists afterwards.
        publish.endTextView.performClick();
        RunShareActivity share = BodyTestServer.next(publish, RunShareActivity.class);
        assertEquals(android.view.View.VISIBLE, share.shareBitmapView02.getVisibility());
        assertEquals("晨跑", share.contentTv02.getText().toString());
        assertEquals("完成了 0.20 公里跑步", share.titleTv.getText().toString());
        assertFalse(photo.exists());
    }
}
