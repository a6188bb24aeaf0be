/*
 * Holds one plan as Gson reads it and carries it between Android components as a Parcelable.
 * writeToParcel and the protected Parcel constructor form a pair: each handles the same nineteen
 * fields in the same order. CREATOR calls that constructor when a Parcel is unpacked. Nested
 * segments travel through TimerSegment's own CREATOR. Apart from setDownload, nothing changes a
 * field once the object is built.
 */
package com.pelrorex.tryfits.common.data.ResponseDatas;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * One training plan (day) of a lesson; date is a day as TimeUtils.getTodayDate() gives it.
 */
public class Plan implements Parcelable {
    /**
     * Boxed Integer fields like this one stay null when the response omits them, and the parcel
     * code keeps that null by using writeValue and readValue.
     */
    @Expose
    private Integer intensityVal;
    @Expose
    private Integer duration;
    @Expose
    private long sourceSize;
    @Expose
    private int planType;
    @Expose
    private Integer index;
    /**
     * The only field with a setter; it is parcelled too, so a copy rebuilt from a Parcel keeps the
     * flag as it was last set.
     */
    @Expose
    private boolean download;
    @Expose
    private Integer bgmSize;
    @Expose
    private List<TimerSegment> content;
    @Expose
    private String bgmId;
    @Expose
    private String bgm;
    @Expose
    private String name;
    @Expose
    private String feedbackHint;
    @Expose
    private String cover;
    @Expose
    private String id;
    @Expose
    private long date;
    @Expose
    private String sourceMd5;
    @Expose
    private String sourceUrl;
    @Expose
    private String bgmMd5;
    @Expose
    private String bgmName;

    public Integer getIntensityVal() {
        return intensityVal;
    }

    public Integer getDuration() {
        return duration;
    }

    public long getSourceSize() {
        return sourceSize;
    }

    public int getPlanType() {
        return planType;
    }

    public Integer getIndex() {
        return index;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }

    public Integer getBgmSize() {
        return bgmSize;
    }

    public List<TimerSegment> getContent() {
        return content;
    }

    public String getBgmId() {
        return bgmId;
    }

    public String getBgm() {
        return bgm;
    }

    public String getName() {
        return name;
    }

    public String getFeedbackHint() {
        return feedbackHint;
    }

    public String getCover() {
        return cover;
    }

    public String getId() {
        return id;
    }

    public long getDate() {
        return date;
    }

    public String getSourceMd5() {
        return sourceMd5;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String getBgmMd5() {
        return bgmMd5;
    }

    public String getBgmName() {
        return bgmName;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reordering, adding or removing a write here without the same change in the Parcel
     * constructor shifts every later read onto the wrong bytes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags the value with its type, so a null Integer comes back as null rather
        // than 0.
        dest.writeValue(this.intensityVal);
        dest.writeValue(this.duration);
        dest.writeLong(this.sourceSize);
        dest.writeInt(this.planType);
        dest.writeValue(this.index);
        // true goes as byte 1 and false as 0; the constructor reads any non-zero byte back as
        // true.
        dest.writeByte(this.download ? (byte) 1 : (byte) 0);
        dest.writeValue(this.bgmSize);
        // writeTypedList stores the count and then each TimerSegment's own writeToParcel output; a
        // null list is written as a count of -1.
        dest.writeTypedList(this.content);
        dest.writeString(this.bgmId);
        dest.writeString(this.bgm);
        dest.writeString(this.name);
        dest.writeString(this.feedbackHint);
        dest.writeString(this.cover);
        dest.writeString(this.id);
        dest.writeLong(this.date);
        dest.writeString(this.sourceMd5);
        dest.writeString(this.sourceUrl);
        dest.writeString(this.bgmMd5);
        dest.writeString(this.bgmName);
    }

    /**
     * Rebuilds a Plan by reading each field in exactly the order writeToParcel wrote it.
     */
    protected Plan(Parcel in) {
        // readValue gives back null where a null was written, so the cast to Integer keeps missing
        // values missing.
        this.intensityVal = (Integer) in.readValue(Integer.class.getClassLoader());
        this.duration = (Integer) in.readValue(Integer.class.getClassLoader());
        this.sourceSize = in.readLong();
        this.planType = in.readInt();
        this.index = (Integer) in.readValue(Integer.class.getClassLoader());
        this.download = in.readByte() != 0;
        this.bgmSize = (Integer) in.readValue(Integer.class.getClassLoader());
        // Rebuilds each segment through TimerSegment.CREATOR; the -1 count written for a null list
        // gives back null, not an empty list.
        this.content = in.createTypedArrayList(TimerSegment.CREATOR);
        this.bgmId = in.readString();
        this.bgm = in.readString();
        this.name = in.readString();
        this.feedbackHint = in.readString();
        this.cover = in.readString();
        this.id = in.readString();
        this.date = in.readLong();
        this.sourceMd5 = in.readString();
        this.sourceUrl = in.readString();
        this.bgmMd5 = in.readString();
        this.bgmName = in.readString();
    }

    /**
     * Android looks up this static CREATOR field by name when unpacking a Plan; newArray serves
     * typed array creation.
     */
    public static final Creator<Plan> CREATOR = new Creator<Plan>() {
        @Override
        public Plan createFromParcel(Parcel source) {
            return new Plan(source);
        }

        @Override
        public Plan[] newArray(int size) {
            return new Plan[size];
        }
    };
}
