package com.pelrorex.tryfits.common.data.ResponseDatas;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A body part chosen to shape.
 */
public class PositionV2 implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    protected PositionV2(Parcel in) {
    }

    public static final Creator<PositionV2> CREATOR = new Creator<PositionV2>() {
        @Override
        public PositionV2 createFromParcel(Parcel source) {
            return new PositionV2(source);
        }

        @Override
        public PositionV2[] newArray(int size) {
            return new PositionV2[size];
        }
    };
}
