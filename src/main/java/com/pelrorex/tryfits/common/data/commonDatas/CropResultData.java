/*
 * Carries a cropped picture's file path and crop rectangle between Android components as a
 * Parcelable. writeToParcel writes the path and then six ints in a fixed order, and the Parcel
 * constructor reads them back in that same order. CREATOR is what the platform calls to rebuild an
 * object, or an array of them, from a parcel. The rectangle fields have setters and no getters
 * here, while the path has both.
 */
package com.pelrorex.tryfits.common.data.commonDatas;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A cropped picture: its file and the crop rectangle in screen pixels.
 */
public class CropResultData implements Parcelable {
    private String corpUrl;
    private int width;
    private int height;
    private int leftTopX;
    private int leftTopY;
    private int rightBottomX;
    private int rightBottomY;

    /**
     * Leaves the path null and every int at 0 until the setters run.
     */
    public CropResultData() {
    }

    public CropResultData(String corpUrl) {
        this.corpUrl = corpUrl;
    }

    public String getCorpUrl() {
        return corpUrl;
    }

    public void setCorpUrl(String corpUrl) {
        this.corpUrl = corpUrl;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setLeftTopX(int leftTopX) {
        this.leftTopX = leftTopX;
    }

    public void setLeftTopY(int leftTopY) {
        this.leftTopY = leftTopY;
    }

    public void setRightBottomX(int rightBottomX) {
        this.rightBottomX = rightBottomX;
    }

    public void setRightBottomY(int rightBottomY) {
        this.rightBottomY = rightBottomY;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the reads in CropResultData(Parcel); a new field has to go at the
        // same place in both, or every later value is read into the wrong field.
        dest.writeString(this.corpUrl);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeInt(this.leftTopX);
        dest.writeInt(this.leftTopY);
        dest.writeInt(this.rightBottomX);
        dest.writeInt(this.rightBottomY);
    }

    protected CropResultData(Parcel in) {
        // A null path written by writeString reads back as null.
        this.corpUrl = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.leftTopX = in.readInt();
        this.leftTopY = in.readInt();
        this.rightBottomX = in.readInt();
        this.rightBottomY = in.readInt();
    }

    public static final Creator<CropResultData> CREATOR = new Creator<CropResultData>() {
        @Override
        public CropResultData createFromParcel(Parcel source) {
            return new CropResultData(source);
        }

        @Override
        public CropResultData[] newArray(int size) {
            return new CropResultData[size];
        }
    };
}
