package com.pelrorex.tryfits.common.db.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Placeholder of the run split entity, so that the run request and result classes compile; the
 * database part writes the entity itself (its fields, greenDAO annotations) in its place.
 */
public class RunSplitModel implements Parcelable {

    public RunSplitModel() {
    }

    protected RunSplitModel(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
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
