/*
 * Describes one training template as Gson reads it, together with the list of body parts it
 * offers, and makes it Parcelable so it can be passed between components. writeToParcel and the
 * Parcel constructor handle the same six fields in the same order. The positions list is rebuilt
 * through PositionsModel.CREATOR.
 */
package com.pelrorex.tryfits.common.data.ResponseDatas;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * A training template that fits a profile; skipPosition means it asks for no body parts.
 */
public class ProfileTemplateModel implements Parcelable {
    @Expose
    private List<PositionsModel> positions;
    @Expose
    private String name;
    @Expose
    private String description;
    @Expose
    private String imgUrl;
    @Expose
    private String id;
    @Expose
    private boolean skipPosition;

    public List<PositionsModel> getPositions() {
        return positions;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getId() {
        return id;
    }

    public boolean isSkipPosition() {
        return skipPosition;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null positions list is written as count -1 and comes back null. Otherwise the list
        // comes back as a new ArrayList whose elements are rebuilt one by one.
        dest.writeTypedList(this.positions);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeString(this.imgUrl);
        dest.writeString(this.id);
        // skipPosition goes as byte 1 or 0, and the constructor reads any non-zero byte as true.
        dest.writeByte(this.skipPosition ? (byte) 1 : (byte) 0);
    }

    protected ProfileTemplateModel(Parcel in) {
        this.positions = in.createTypedArrayList(PositionsModel.CREATOR);
        this.name = in.readString();
        this.description = in.readString();
        this.imgUrl = in.readString();
        this.id = in.readString();
        this.skipPosition = in.readByte() != 0;
    }

    public static final Creator<ProfileTemplateModel> CREATOR = new Creator<ProfileTemplateModel>() {
        @Override
        public ProfileTemplateModel createFromParcel(Parcel source) {
            return new ProfileTemplateModel(source);
        }

        @Override
        public ProfileTemplateModel[] newArray(int size) {
            return new ProfileTemplateModel[size];
        }
    };
}
