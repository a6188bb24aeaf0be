package com.pelrorex.tryfits.common.db.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * A finished training of a plan day, kept until its feedback has been accepted by the server.
 * feedback is the mood the user picked.
 */
@Entity
public class PlanTrains implements Parcelable {

    @Id
    private Long id;

    private int feedback;

    // play part: the lesson and plan trained, how long it took (ms) and the segments done, with
    // the answers given at feedback points (a JSON list of TimerSegment)
    private String lessonId;

    private String planId;

    private long duration;

    private String exercises;

    public PlanTrains() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getFeedback() {
        return feedback;
    }

    public void setFeedback(int feedback) {
        this.feedback = feedback;
    }

    public String getLessonId() {
        return lessonId;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getExercises() {
        return exercises;
    }

    public void setExercises(String exercises) {
        this.exercises = exercises;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The id travels too, so the receiving screen can delete the stored record.
        dest.writeValue(this.id);
        dest.writeInt(this.feedback);
        dest.writeString(this.lessonId);
        dest.writeString(this.planId);
        dest.writeLong(this.duration);
        dest.writeString(this.exercises);
    }

    protected PlanTrains(Parcel in) {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.feedback = in.readInt();
        this.lessonId = in.readString();
        this.planId = in.readString();
        this.duration = in.readLong();
        this.exercises = in.readString();
    }

    public static final Creator<PlanTrains> CREATOR = new Creator<PlanTrains>() {
        @Override
        public PlanTrains createFromParcel(Parcel source) {
            return new PlanTrains(source);
        }

        @Override
        public PlanTrains[] newArray(int size) {
            return new PlanTrains[size];
        }
    };
}
