/*
 * Holds one body part's shaping choice: a selected flag and the list of detail ids picked for it.
 * Both fields are exposed to Gson, and the class also flattens itself to an Android Parcel so it
 * can pass between components.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * A body part the user wants to shape, with the details picked for it.
 */
public class Position implements Parcelable {
    @Expose
    private boolean selected;
    @Expose
    private List<Integer> detail;

    public Position() {
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setDetail(List<Integer> detail) {
        this.detail = detail;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag goes out as a single byte, 1 for true and 0 for false; the Parcel constructor
        // turns any non-zero byte back into true.
        dest.writeByte(selected ? (byte) 1 : (byte) 0);
        dest.writeList(detail);
    }

    @SuppressWarnings("unchecked")
    protected Position(Parcel in) {
        selected = in.readByte() != 0;
        detail = in.readArrayList(Integer.class.getClassLoader());
    }

    public static final Creator<Position> CREATOR = new Creator<Position>() {
        @Override
        public Position createFromParcel(Parcel source) {
            return new Position(source);
        }

        @Override
        public Position[] newArray(int size) {
            return new Position[size];
        }
    };
}
