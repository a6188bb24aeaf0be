package com.pelrorex.tryfits.common.data.objectBox;

import java.util.List;

/**
 * A collected record split into the rows ObjectBoxManager stores: one GPS row and its sensor rows.
 */
public class RunDbModel {
    private RunGPSDbModel runGPSDbModel;
    private List<RunSensorDbModel> runSensorDbModelList;

    public RunGPSDbModel getRunGPSDbModel() {
        return runGPSDbModel;
    }

    public void setRunGPSDbModel(RunGPSDbModel runGPSDbModel) {
        this.runGPSDbModel = runGPSDbModel;
    }

    public List<RunSensorDbModel> getRunSensorDbModelList() {
        return runSensorDbModelList;
    }

    public void setRunSensorDbModelList(List<RunSensorDbModel> runSensorDbModelList) {
        this.runSensorDbModelList = runSensorDbModelList;
    }
}
