/*
 * Carries one run's upload data: a trace image string, a distance and a list of split records. The
 * fields are marked @Expose for Gson and are written to and read from a Parcel by hand.
 * SplashViewModel sends these objects to the server one at a time through PutRunRecordRequest.
 * writeToParcel and the Parcel constructor must handle the fields in the same order, or values are
 * read back into the wrong fields.
 */
package com.pelrorex.tryfits.common.data.ResponseDatas;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.pelrorex.tryfits.common.db.entity.RunSplitModel;

import java.util.List;

public class RunCreateModel implements Parcelable {

    @Expose
    private String traceImg;
    @Expose
    private int distance;
    @Expose
    private List<RunSplitModel> splits;
    public String getTraceImg() {
        return traceImg;
    }

    public void setTraceImg(String traceImg) {
        this.traceImg = traceImg;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public List<RunSplitModel> getSplits() {
        return splits;
    }

    public void setSplits(List<RunSplitModel> splits) {
        this.splits = splits;
    }

    @Override
    public String toString() {
        return "RunCreateModel{" +
                "traceImg='" + traceImg + '\'' +
                ", distance=" + distance +
                ", splits=" + splits +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order traceImg, distance, splits must match the reads in the Parcel constructor
        // exactly, since a Parcel keeps no field names.
        dest.writeString(this.traceImg);
        dest.writeInt(this.distance);
        dest.writeTypedList(this.splits);
    }

    public RunCreateModel() {
    }

    protected RunCreateModel(Parcel in) {
        this.traceImg = in.readString();
        this.distance = in.readInt();
        // createTypedArrayList pairs with writeTypedList and rebuilds each split through
        // RunSplitModel.CREATOR; a null splits list is written as length -1 and read back as null.
        this.splits = in.createTypedArrayList(RunSplitModel.CREATOR);
    }

    /**
     * Android uses this static CREATOR to rebuild instances and arrays when the object is
     * unparcelled.
     */
    public static final Creator<RunCreateModel> CREATOR = new Creator<RunCreateModel>() {
        @Override
        public RunCreateModel createFromParcel(Parcel source) {
            return new RunCreateModel(source);
        }

        @Override
        public RunCreateModel[] newArray(int size) {
            return new RunCreateModel[size];
        }
    };
}
