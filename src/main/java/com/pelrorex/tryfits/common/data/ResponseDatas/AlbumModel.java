/*
 * A picture entry filled by Gson that implements Parcelable so it can be handed between Android
 * components; imgUrl and id are written and read in one fixed order.
 */
package com.pelrorex.tryfits.common.data.ResponseDatas;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * One picture of a user's album.
 */
public class AlbumModel implements Parcelable {
    @Expose
    private String imgUrl;
    // The moment the picture belongs to (social part): the next album page comes after it.
    @Expose
    private String id;

    public String getImgUrl() {
        return imgUrl;
    }

    public String getId() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeString accepts null, so a picture without an id can still be parcelled.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.imgUrl);
        dest.writeString(this.id);
    }

    /**
     * Reads imgUrl before id to match writeToParcel; because both are strings, swapping the order
     * would exchange them without any error.
     */
    protected AlbumModel(Parcel in) {
        this.imgUrl = in.readString();
        this.id = in.readString();
    }

    public static final Creator<AlbumModel> CREATOR = new Creator<AlbumModel>() {
        @Override
        public AlbumModel createFromParcel(Parcel source) {
            return new AlbumModel(source);
        }

        @Override
        public AlbumModel[] newArray(int size) {
            return new AlbumModel[size];
        }
    };
}
