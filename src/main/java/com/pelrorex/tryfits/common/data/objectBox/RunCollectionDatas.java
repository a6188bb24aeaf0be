package com.pelrorex.tryfits.common.data.objectBox;

import com.google.gson.Gson;

import java.util.List;

/**
 * One collected record of a run: a GPS fix and the sensor samples taken with it, linked by
 * sensorId. ObjectBoxManager stores it as rows and writes it out as one JSON line.
 */
public class RunCollectionDatas {
    private String runId;
    private long sensorId;
    private RunGPSDatas runGPSDatas;
    private List<RunSensorDatas> runSensorDatasList;

    public static String toJson(RunCollectionDatas datas) {
        return new Gson().toJson(datas) + "\n";
    }

    public String getRunId() {
        return runId;
    }

    public void setRunId(String runId) {
        this.runId = runId;
    }

    public long getSensorId() {
        return sensorId;
    }

    public void setSensorId(long sensorId) {
        this.sensorId = sensorId;
    }

    public RunGPSDatas getRunGPSDatas() {
        return runGPSDatas;
    }

    public void setRunGPSDatas(RunGPSDatas runGPSDatas) {
        this.runGPSDatas = runGPSDatas;
    }

    public List<RunSensorDatas> getRunSensorDatasList() {
        return runSensorDatasList;
    }

    public void setRunSensorDatasList(List<RunSensorDatas> runSensorDatasList) {
        this.runSensorDatasList = runSensorDatasList;
    }
}
