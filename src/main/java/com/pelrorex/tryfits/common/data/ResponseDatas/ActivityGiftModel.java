/*
 * Gson fills six string fields, which are read through getters. The class implements Parcelable so
 * that an instance can be passed between Android components.
 */
package com.pelrorex.tryfits.common.data.ResponseDatas;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * A gift pool and the gift won from it.
 */
public class ActivityGiftModel implements Parcelable {
    @Expose
    private String poolImg;
    @Expose
    private String poolTitle;
    @Expose
    private String poolDesc;
    @Expose
    private String giftDesc;
    @Expose
    private String giftTitle;
    @Expose
    private String giftImg;

    public String getPoolImg() {
        return poolImg;
    }

    public String getPoolTitle() {
        return poolTitle;
    }

    public String getPoolDesc() {
        return poolDesc;
    }

    public String getGiftDesc() {
        return giftDesc;
    }

    public String getGiftTitle() {
        return giftTitle;
    }

    public String getGiftImg() {
        return giftImg;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the six strings in field order; writeString also accepts null, so fields missing from
     * the JSON survive the trip as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.poolImg);
        dest.writeString(this.poolTitle);
        dest.writeString(this.poolDesc);
        dest.writeString(this.giftDesc);
        dest.writeString(this.giftTitle);
        dest.writeString(this.giftImg);
    }

    /**
     * Must read in the same order as writeToParcel. Swapping two reads would not fail, since all
     * six values are strings, but it would silently exchange, for example, poolTitle and poolDesc.
     */
    protected ActivityGiftModel(Parcel in) {
        this.poolImg = in.readString();
        this.poolTitle = in.readString();
        this.poolDesc = in.readString();
        this.giftDesc = in.readString();
        this.giftTitle = in.readString();
        this.giftImg = in.readString();
    }

    /**
     * Android finds this CREATOR field by name and rebuilds instances through the protected Parcel
     * constructor.
     */
    public static final Creator<ActivityGiftModel> CREATOR = new Creator<ActivityGiftModel>() {
        @Override
        public ActivityGiftModel createFromParcel(Parcel source) {
            return new ActivityGiftModel(source);
        }

        @Override
        public ActivityGiftModel[] newArray(int size) {
            return new ActivityGiftModel[size];
        }
    };
}
