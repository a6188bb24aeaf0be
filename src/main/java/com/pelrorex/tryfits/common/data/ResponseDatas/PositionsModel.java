/*
 * Holds one body part offered by a profile template, as Gson reads it. It is Parcelable so it can
 * travel inside ProfileTemplateModel's positions list.
 */
package com.pelrorex.tryfits.common.data.ResponseDatas;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * A body part a profile template offers to shape.
 */
public class PositionsModel implements Parcelable {
    @Expose
    private String id;
    @Expose
    private String name;
    @Expose
    private String description;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes id, name and description in that order; the Parcel constructor must read them in the
     * same order, or the strings land in the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(description);
    }

    protected PositionsModel(Parcel in) {
        id = in.readString();
        name = in.readString();
        description = in.readString();
    }

    /**
     * ProfileTemplateModel's Parcel constructor passes this CREATOR to createTypedArrayList to
     * rebuild its positions list.
     */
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
