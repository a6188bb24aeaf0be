/*
 * Holds one segment of a plan as Gson reads it, and is Parcelable so segments travel inside Plan's
 * content list. writeToParcel and the Parcel constructor handle the same eight fields in the same
 * order, and Plan's constructor rebuilds its list through this CREATOR. feedback is the only field
 * with a setter, so it is the only value that changes after loading.
 */
package com.pelrorex.tryfits.common.data.ResponseDatas;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * One segment of a training plan; type 5 is a feedback point, feedback the answer given there.
 */
public class TimerSegment implements Parcelable {
    @Expose
    private int type;
    /**
     * Set through setFeedback and also written to the Parcel, so a segment passed on after a
     * change keeps the new value.
     */
    @Expose
    private int feedback;
    @Expose
    private boolean videoMirror;
    @Expose
    private String videoUrl;
    // play part: the action's id and name, its length in seconds (a rest without video counts
    // down this long) and its repetitions
    @Expose
    private String id;
    @Expose
    private String name;
    @Expose
    private int duration;
    @Expose
    private int count;

    public int getType() {
        return type;
    }

    public int getFeedback() {
        return feedback;
    }

    public void setFeedback(int feedback) {
        this.feedback = feedback;
    }

    public boolean isVideoMirror() {
        return videoMirror;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getDuration() {
        return duration;
    }

    public int getCount() {
        return count;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reordering any line here without the same change in the constructor makes every later field
     * read the wrong bytes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeInt(this.feedback);
        // videoMirror goes as byte 1 or 0 and reads back as true for any non-zero byte.
        dest.writeByte(this.videoMirror ? (byte) 1 : (byte) 0);
        dest.writeString(this.videoUrl);
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeInt(this.duration);
        dest.writeInt(this.count);
    }

    protected TimerSegment(Parcel in) {
        this.type = in.readInt();
        this.feedback = in.readInt();
        this.videoMirror = in.readByte() != 0;
        this.videoUrl = in.readString();
        this.id = in.readString();
        this.name = in.readString();
        this.duration = in.readInt();
        this.count = in.readInt();
    }

    public static final Creator<TimerSegment> CREATOR = new Creator<TimerSegment>() {
        @Override
        public TimerSegment createFromParcel(Parcel source) {
            return new TimerSegment(source);
        }

        @Override
        public TimerSegment[] newArray(int size) {
            return new TimerSegment[size];
        }
    };
}
