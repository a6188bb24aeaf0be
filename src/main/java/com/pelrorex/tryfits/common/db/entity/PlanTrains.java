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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The id travels too, so the receiving screen can delete the stored record.
        dest.writeValue(this.id);
        dest.writeInt(this.feedback);
    }

    protected PlanTrains(Parcel in) {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.feedback = in.readInt();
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
