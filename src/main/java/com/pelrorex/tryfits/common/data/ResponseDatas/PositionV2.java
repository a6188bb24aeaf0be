/*
 * Wraps the id of one chosen body part so that it can be built in code through the public
 * constructor and passed between components as a Parcelable. The single field is written with
 * writeString and read back with readString, so a null id stays null after a round trip.
 */
package com.pelrorex.tryfits.common.data.ResponseDatas;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * A body part chosen to shape: the id of one of the template's PositionsModel.
 */
public class PositionV2 implements Parcelable {
    @Expose
    private String id;

    public PositionV2(String id) {
        this.id = id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
    }

    protected PositionV2(Parcel in) {
        id = in.readString();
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
