package com.pelrorex.tryfits.common.db.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import org.greenrobot.greendao.annotation.Convert;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

import java.util.ArrayList;
import java.util.List;

/**
 * One stretch of a run between a start and a pause or the end: its times in ms, its distance in
 * metres, its trace points and the step readings taken while GPS was lost. The points and steps
 * are stored with the split, as JSON columns. runId is null for the splits of the run that just
 * ended, and the UserRunData id for those of a run kept for a later upload.
 */
@Entity
public class RunSplitModel implements Parcelable, Cloneable {

    @Id
    private Long id;

    private Long runId;

    @Expose
    private long startLongTime;

    @Expose
    private long endLongTime;

    @Expose
    private int distance;

    @Expose
    @Convert(converter = JsonConverter.TraceLocations.class, columnType = String.class)
    private List<TraceLocation> mTraceLocations;

    @Expose
    @Convert(converter = JsonConverter.Steps.class, columnType = String.class)
    private List<StepModel> stepList;

    public RunSplitModel() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getRunId() {
        return runId;
    }

    public void setRunId(Long runId) {
        this.runId = runId;
    }

    public long getStartLongTime() {
        return startLongTime;
    }

    public void setStartLongTime(long startLongTime) {
        this.startLongTime = startLongTime;
    }

    public long getEndLongTime() {
        return endLongTime;
    }

    public void setEndLongTime(long endLongTime) {
        this.endLongTime = endLongTime;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public List<TraceLocation> getMTraceLocations() {
        return mTraceLocations;
    }

    public void setMTraceLocations(List<TraceLocation> traceLocations) {
        this.mTraceLocations = traceLocations;
    }

    public List<StepModel> getStepList() {
        return stepList;
    }

    public void setStepList(List<StepModel> stepList) {
        this.stepList = stepList;
    }

    /**
     * A shallow copy: the clone shares this split's lists until the caller sets its own.
     */
    @Override
    public RunSplitModel clone() throws CloneNotSupportedException {
        return (RunSplitModel) super.clone();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.startLongTime);
        dest.writeLong(this.endLongTime);
        dest.writeInt(this.distance);
        dest.writeTypedList(this.mTraceLocations);
        // Steps are written field by field; a null list is written as -1.
        dest.writeInt(stepList == null ? -1 : stepList.size());
        if (stepList != null) {
            for (StepModel step : stepList) {
                dest.writeInt(step.getCount());
                dest.writeInt(step.getDistance());
                dest.writeLong(step.getTime());
            }
        }
    }

    protected RunSplitModel(Parcel in) {
        this.startLongTime = in.readLong();
        this.endLongTime = in.readLong();
        this.distance = in.readInt();
        this.mTraceLocations = in.createTypedArrayList(TraceLocation.CREATOR);
        int stepCount = in.readInt();
        if (stepCount >= 0) {
            this.stepList = new ArrayList<>();
            for (int i = 0; i < stepCount; i++) {
                StepModel step = new StepModel();
                step.setCount(in.readInt());
                step.setDistance(in.readInt());
                step.setTime(in.readLong());
                this.stepList.add(step);
            }
        }
    }

    public static final Creator<RunSplitModel> CREATOR = new Creator<RunSplitModel>() {
        @Override
        public RunSplitModel createFromParcel(Parcel source) {
            return new RunSplitModel(source);
        }

        @Override
        public RunSplitModel[] newArray(int size) {
            return new RunSplitModel[size];
        }
    };
}
