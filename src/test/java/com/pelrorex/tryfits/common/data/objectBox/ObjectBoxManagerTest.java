package com.pelrorex.tryfits.common.data.objectBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.pelrorex.tryfits.common.viewmodel.RunViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The run's collected GPS and sensor rows in ObjectBox, written out by RunViewModel.saveCollections
 * (the finish screen's save). ObjectBox's native library is served for x86-64 only.
 */
@RunWith(RobolectricTestRunner.class)
public class ObjectBoxManagerTest {

    @Test
    public void savedCollectionsAreWrittenAsJsonAndTheBoxesEmptied() throws Exception {
        assumeTrue("ObjectBox runs on x86-64 only", "amd64".equals(System.getProperty("os.arch"))
                || "x86_64".equals(System.getProperty("os.arch")));
        Application app = RuntimeEnvironment.getApplication();
        // The manager keeps the first Application it saw; this test's is a new one.
        java.lang.reflect.Field instance = ObjectBoxManager.class.getDeclaredField("objextBoxManager");
        instance.setAccessible(true);
        instance.set(null, null);
        RunCollectionDatas record = new RunCollectionDatas();
        record.setRunId("R1");
        record.setSensorId(7);
        RunGPSDatas gps = new RunGPSDatas();
        gps.setLatitudeOffset(0.5);
        record.setRunGPSDatas(gps);
        RunSensorDatas sample = new RunSensorDatas();
        sample.setGravitySensorZ(9.8f);
        sample.setAccelSensorX(1.5f);
        record.setRunSensorDatasList(Arrays.asList(sample, new RunSensorDatas()));
        ObjectBoxManager.newInstance(app).insertRunCollectionDatas(record);

        RunViewModel viewModel = new RunViewModel(app);
        final List<Integer> done = new ArrayList<>();
        viewModel.getDataObservable().subscribe((BaseViewModel.DataEvent event) -> done.add(event.type));
        viewModel.saveCollections();
        for (int i = 0; i < 100 && done.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(RunViewModel.TYPE_SAVE_COLLECTION, (int) done.get(0));

        File dayDir = new File(app.getFilesDir(), new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
        String json = new String(Files.readAllBytes(dayDir.listFiles()[0].toPath()), "UTF-8");
        assertTrue(json, json.contains("\"runId\":\"R1\"") && json.contains("\"gravitySensorZ\":9.8")
                && json.contains("\"latitudeOffset\":0.5"));
        assertTrue(((com.pelrorex.tryfits.common.application.CommonApplication) app).getBoxStore()
                .boxFor(RunSensorDbModel.class).isEmpty());
    }
}
