package com.pelrorex.tryfits.common.data.ResponseDatas;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A body part a profile template offers to shape.
 */
public class PositionsModel implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    protected PositionsModel(Parcel in) {
    }

    public static final Creator<PositionsModel> CREATOR = new Creator<PositionsModel>() {
        @Override
        public PositionsModel createFromParcel(Parcel source) {
            return new PositionsModel(source);
        }

        @Override
        public PositionsModel[] newArray(int size) {
            return new PositionsModel[size];
        }
    };
}
