/*
 * Carries a run's time and total distance, and implements Parcelable so an instance can be written
 * to a Parcel and rebuilt from it.
 */
package com.lormevio.sports.fitness.data;

import android.os.Parcel;
import android.os.Parcelable;

public class RuningData implements Parcelable {
    private int runTime;
    private long totalDistance;

    public RuningData(int runTime, long totalDistance) {
        this.runTime = runTime;
        this.totalDistance = totalDistance;
    }

    public int getRunTime() {
        return runTime;
    }

    public void setRunTime(int runTime) {
        this.runTime = runTime;
    }

    public long getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(long totalDistance) {
        this.totalDistance = totalDistance;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.runTime);
        dest.writeLong(this.totalDistance);
    }

    protected RuningData(Parcel in) {
        this.runTime = in.readInt();
        this.totalDistance = in.readLong();
    }

    /**
     * Static field that the Parcelable machinery looks up by name to rebuild instances; newArray
     * only allocates, leaving every slot null.
     */
    public static final Parcelable.Creator<RuningData> CREATOR = new Parcelable.Creator<RuningData>() {
        @Override
        public RuningData createFromParcel(Parcel source) {
            return new RuningData(source);
        }

        @Override
        public RuningData[] newArray(int size) {
            return new RuningData[size];
        }
    };

    @Override
    public String toString() {
        return "RuningData{" +
                "runTime=" + runTime +
                ", totalDistance=" + totalDistance +
                '}';
    }
}
