/*
 * Moves run recordings between the in-memory RunCollectionDatas form and two ObjectBox boxes, and
 * later writes everything stored to a JSON text file. Callers get the singleton from newInstance
 * and write captures through insertRunCollectionDatas. Each capture is split into one
 * RunGPSDbModel and its RunSensorDbModel rows, and the two are linked only by sensorId.
 * saveAllRunCollectionDatas rebuilds the captures by joining on sensorId, writes them out and then
 * clears both boxes. The store is fetched lazily from the application and cached, and the
 * synchronized methods all lock the one instance, so the batch inserts, the dump and the clearing
 * never interleave.
 */
package com.pelrorex.tryfits.common.data.objectBox;

import android.content.Context;

import com.pelrorex.tryfits.common.application.CommonApplication;
import com.pelrorex.tryfits.common.utils.TimeUtils;
import com.pelrorex.tryfits.common.utils.DensityUtils;
import com.pelrorex.tryfits.common.utils.FileUtils;
import com.pelrorex.tryfits.common.utils.LogUtils2;

import io.objectbox.BoxStore;
import io.objectbox.Box;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ObjectBoxManager {

    private static final String tag = "ObjectBoxManager";
    private static ObjectBoxManager objextBoxManager = null;
    /**
     * Stays null until getBoxStore runs, and stays null on every call when the application has no
     * store, so all access goes through getBoxStore rather than this field.
     */
    private BoxStore boxStore = null;
    /**
     * Holds the application context, so the singleton never keeps an activity alive; getBoxStore
     * casts it to CommonApplication to reach the store.
     */
    private Context context;

    /**
     * The first call's context picks the store, and later contexts are ignored. Its application
     * context must be a CommonApplication. The store is opened on first use (getBoxStore), not here.
     */
    public static ObjectBoxManager newInstance(Context context) {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both saw null from each building an instance.
        if (objextBoxManager == null) {
            synchronized(ObjectBoxManager.class){
                if (objextBoxManager == null)
                objextBoxManager = new ObjectBoxManager(context);
            }
        }
        return objextBoxManager;
    }

    private ObjectBoxManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The application's store, opened on first use; null where ObjectBox's native library can't load.
     */
    private BoxStore getBoxStore() {
        if (boxStore == null) {
            boxStore = ((CommonApplication) context).getBoxStore();
        }
        return boxStore;
    }

    /**
     * Converts the whole batch first, then writes all GPS rows in one put and all sensor rows in a
     * second put. For example, 3 captures with 50 samples each give one put of 3 GPS rows and one
     * put of 150 sensor rows. An empty list still reaches both puts, with empty lists.
     */
    public synchronized void insertRunCollectionDatas(List<RunCollectionDatas> runGPSDatas) {

        LogUtils2.log(tag + " ---- insertRunCollectionDatas ---- start");

        //批量插入数据
        List<RunGPSDbModel> runGPSDbModels = new ArrayList<>();
        List<RunSensorDbModel> runSensorDbModels = new ArrayList<>();
        for (RunCollectionDatas runCollectionDatas : runGPSDatas) {
            RunDbModel runDbModel = changeToRunDbModel(runCollectionDatas);
            RunGPSDbModel runGPSDbModel = runDbModel.getRunGPSDbModel();
            runGPSDbModels.add(runGPSDbModel);
            List<RunSensorDbModel> runSensorDbModelList = runDbModel.getRunSensorDbModelList();
            runSensorDbModels.addAll(runSensorDbModelList);
        }

        insertRunGPSDbModel(runGPSDbModels);
        insertRunSensorDbModel(runSensorDbModels);

        LogUtils2.log(tag + " ---- insertRunCollectionDatas ---- end");
    }


    /**
     * Single-capture variant: the GPS row and its sensor rows are each stored with their own put.
     */
    public synchronized void insertRunCollectionDatas(RunCollectionDatas runGPSDatas) {

        RunDbModel runDbModel = changeToRunDbModel(runGPSDatas);

        insertRunGPSDbModel(runDbModel.getRunGPSDbModel());
        insertRunSensorDbModel(runDbModel.getRunSensorDbModelList());

    }

    /**
     * Flattens one capture into storage rows without touching the store. Every sensor row gets the
     * capture's sensorId, which is its only link back to the GPS row; the runId is kept on the GPS
     * row alone.
     */
    public RunDbModel changeToRunDbModel(RunCollectionDatas runGPSDatas) {
        RunDbModel runDbModel = new RunDbModel();
        RunGPSDbModel runGPSDbModel = new RunGPSDbModel();

        runGPSDbModel.setLatitudeOffset(runGPSDatas.getRunGPSDatas().getLatitudeOffset());
        runGPSDbModel.setLongitudeOffset(runGPSDatas.getRunGPSDatas().getLongitudeOffset());
        runGPSDbModel.setRunId(runGPSDatas.getRunId());
        runGPSDbModel.setSensorId(runGPSDatas.getSensorId());

        runDbModel.setRunGPSDbModel(runGPSDbModel);

        List<RunSensorDbModel> runSensorDbModelList = new ArrayList<>();

        List<RunSensorDatas> runSensorDatasList = runGPSDatas.getRunSensorDatasList();
        // Builds one storage row per sample, in the capture's order; an empty sample list yields a
        // GPS row with no sensor rows.
        for (RunSensorDatas runSensorDatas : runSensorDatasList) {
            RunSensorDbModel runSensorDbModel = new RunSensorDbModel();

            runSensorDbModel.setSensorId(runGPSDatas.getSensorId());
            runSensorDbModel.setTimeOffset(runSensorDatas.getTimeOffset());

            // Gravity readings go into the gyroscope columns, and getRunCollectionDatas reads
            // those columns back into the gravity fields, so a capture round-trips unchanged.
            runSensorDbModel.setGyroscopeSensorX(runSensorDatas.getGravitySensorX());
            runSensorDbModel.setGyroscopeSensorY(runSensorDatas.getGravitySensorY());
            runSensorDbModel.setGyroscopeSensorZ(runSensorDatas.getGravitySensorZ());

            runSensorDbModel.setOrientationX(runSensorDatas.getOrientationX());
            runSensorDbModel.setOrientationY(runSensorDatas.getOrientationY());
            runSensorDbModel.setOrientationZ(runSensorDatas.getOrientationZ());

            runSensorDbModel.setAccelSensorX(runSensorDatas.getAccelSensorX());
            runSensorDbModel.setAccelSensorY(runSensorDatas.getAccelSensorY());
            runSensorDbModel.setAccelSensorZ(runSensorDatas.getAccelSensorZ());

            runSensorDbModelList.add(runSensorDbModel);
        }

        runDbModel.setRunSensorDbModelList(runSensorDbModelList);
        return runDbModel;
    }

    public void insertRunGPSDbModel(RunGPSDbModel runGPSDbModel) {
        // Without a store (no native library) nothing can be stored.
        if (getBoxStore() == null) return;
        getBoxStore().boxFor(RunGPSDbModel.class).put(runGPSDbModel);
    }

    public void insertRunGPSDbModel(List<RunGPSDbModel> runGPSDbModels) {
        // Without a store (no native library) nothing can be stored.
        if (getBoxStore() == null) return;
        // The log line contains the whole list's toString, so its length grows with the batch.
        LogUtils2.log(tag + " ---- insertRunGPSDbModel ---- runGPSDbModels " + runGPSDbModels.toString());
        getBoxStore().boxFor(RunGPSDbModel.class).put(runGPSDbModels);
    }

    /**
     * Clears every stored GPS row, not only the rows of one run.
     */
    public synchronized void removeRunGPSDbModel() {
        getBoxStore().boxFor(RunGPSDbModel.class).removeAll();
    }

    public void insertRunSensorDbModel(RunSensorDbModel runSensorDbModel) {
        // Without a store (no native library) nothing can be stored.
        if (getBoxStore() == null) return;
        getBoxStore().boxFor(RunSensorDbModel.class).put(runSensorDbModel);
    }

    public void insertRunSensorDbModel(List<RunSensorDbModel> runSensorDbModels) {
        // Without a store (no native library) nothing can be stored.
        if (getBoxStore() == null) return;
        LogUtils2.log(tag + " ---- insertRunGPSDbModel ---- runGPSDbModels " + runSensorDbModels.toString());
        getBoxStore().boxFor(RunSensorDbModel.class).put(runSensorDbModels);
    }

    public synchronized void removeRunSensorDbModel() {
        getBoxStore().boxFor(RunSensorDbModel.class).removeAll();
    }

    /**
     * Reads every GPS row, gathers the sensor rows that share its sensorId, rebuilds a capture and
     * appends its JSON; both boxes are emptied only after the file is written. With no GPS rows
     * the method returns before any file is named or written. If writeFile throws, removeAll is
     * never reached and the stored rows remain for a later call.
     */
    public synchronized void saveAllRunCollectionDatas() throws IOException {

        // Without a store (no native library) nothing was ever stored.
        if (getBoxStore() == null) return;
        Box<RunGPSDbModel> runGPSDbModelBox = getBoxStore().boxFor(RunGPSDbModel.class);
        Box<RunSensorDbModel> runSensorDbModelBox = getBoxStore().boxFor(RunSensorDbModel.class);
        List<RunGPSDbModel> runGPSDbModelList = runGPSDbModelBox.getAll();
        if (DensityUtils.isEmpty(runGPSDbModelList)) return;

        String timeFileName;

        // The file name comes from the current time with the pattern's slash kept, then goes under
        // the app's files directory with run.txt appended to the time part.
        timeFileName = TimeUtils.format(System.currentTimeMillis(), "yyyy-MM-dd/HH:mm:ss");
        timeFileName = new File(context.getFilesDir(), timeFileName + "run.txt").getPath();

        int length = runGPSDbModelList.size();
        // writeFile replaces the file, so the records are gathered and written once.
        StringBuilder records = new StringBuilder();

        for (int i = 0; i < length; i++) {
            LogUtils2.log(tag + "总长度 " + runGPSDbModelList.size() + " 正在保存第 " + i + " 项 ");

            RunGPSDbModel runGPSDbModel = runGPSDbModelList.get(i);
            long currentSensorId = runGPSDbModel.getSensorId();

            // Matches sensor rows by sensorId alone, so two GPS rows that share a sensorId each
            // receive every sensor row with that id.
            List<RunSensorDbModel> runSensorDbModelList = runSensorDbModelBox.query(RunSensorDbModel_.sensorId.equal(currentSensorId)).build().find();

            LogUtils2.log(tag + " startSave " + runSensorDbModelList.size() + "sensorId  = " + currentSensorId);

            RunCollectionDatas runCollectionDatas = getRunCollectionDatas(runGPSDbModel, runSensorDbModelList);

            // Records are concatenated in the order getAll returned them, with nothing inserted
            // between them.
            records.append(RunCollectionDatas.toJson(runCollectionDatas));


            LogUtils2.log(tag + " endSave ");
        }
        FileUtils.writeFile(timeFileName, records.toString());

        removeAll();
    }

    /**
     * Reverses changeToRunDbModel: it copies the GPS row's ids and offsets, then turns each sensor
     * row back into a sample. An empty sensor list gives a capture with an empty sample list.
     */
    public RunCollectionDatas getRunCollectionDatas(RunGPSDbModel runGPSDbModel, List<RunSensorDbModel> runSensorDbModels) {

        LogUtils2.log(tag + " getRunCollectionDatas start ");

        RunCollectionDatas runCollectionDatas = new RunCollectionDatas();

        runCollectionDatas.setRunId(runGPSDbModel.getRunId());
        runCollectionDatas.setSensorId(runGPSDbModel.getSensorId());

        RunGPSDatas runGPSDatas = new RunGPSDatas();
        runGPSDatas.setLongitudeOffset(runGPSDbModel.getLongitudeOffset());
        runGPSDatas.setLatitudeOffset(runGPSDbModel.getLatitudeOffset());

        runCollectionDatas.setRunGPSDatas(runGPSDatas);

        List<RunSensorDatas> runSensorDatasList = new ArrayList<>();
        for (RunSensorDbModel runSensorDbModel : runSensorDbModels) {
            RunSensorDatas runSensorDatas = new RunSensorDatas();
            runSensorDatas.setTimeOffset(runSensorDbModel.getTimeOffset());

            runSensorDatas.setAccelSensorX(runSensorDbModel.getAccelSensorX());
            runSensorDatas.setAccelSensorY(runSensorDbModel.getAccelSensorY());
            runSensorDatas.setAccelSensorZ(runSensorDbModel.getAccelSensorZ());

            runSensorDatas.setGravitySensorX(runSensorDbModel.getGyroscopeSensorX());
            runSensorDatas.setGravitySensorY(runSensorDbModel.getGyroscopeSensorY());
            runSensorDatas.setGravitySensorZ(runSensorDbModel.getGyroscopeSensorZ());

            runSensorDatas.setOrientationX(runSensorDbModel.getOrientationX());
            runSensorDatas.setOrientationY(runSensorDbModel.getOrientationY());
            runSensorDatas.setOrientationZ(runSensorDbModel.getOrientationZ());

            runSensorDatasList.add(runSensorDatas);
        }

        runCollectionDatas.setRunSensorDatasList(runSensorDatasList);

        LogUtils2.log(tag + " getRunCollectionDatas end ");

        return runCollectionDatas;
    }

    /**
     * Clears GPS rows first, then sensor rows. It holds the instance lock, so neither
     * insertRunCollectionDatas overload can run between the two clears.
     */
    public synchronized void removeAll() {
        // Without a store (no native library) nothing was ever stored.
        if (getBoxStore() == null) return;
        removeRunGPSDbModel();
        removeRunSensorDbModel();
    }


}
