/*
 * Carries a finished training day between Android components as a Parcelable; writeToParcel and
 * the Parcel constructor must handle gifts, title, feedback and trainId in the same order.
 */
package com.pelrorex.tryfits.common.data.ResponseDatas;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * A finished training day as posted back, with the gifts it won.
 */
public class LessonPlanPostBodyModel implements Parcelable {
    @Expose
    private List<ActivityGiftModel> gifts;
    @Expose
    private String title;
    @Expose
    private String feedback;
    @Expose
    private String trainId;

    public List<ActivityGiftModel> getGifts() {
        return gifts;
    }

    public String getTitle() {
        return title;
    }

    public String getFeedback() {
        return feedback;
    }

    public String getTrainId() {
        return trainId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is written as a marker that createTypedArrayList turns back into null, so
        // gifts may still be null after the parcel.
        dest.writeTypedList(this.gifts);
        dest.writeString(this.title);
        dest.writeString(this.feedback);
        dest.writeString(this.trainId);
    }

    protected LessonPlanPostBodyModel(Parcel in) {
        // Reads each gift with ActivityGiftModel.CREATOR, so that type must stay Parcelable with a
        // writer that matches its reader.
        this.gifts = in.createTypedArrayList(ActivityGiftModel.CREATOR);
        this.title = in.readString();
        this.feedback = in.readString();
        this.trainId = in.readString();
    }

    /**
     * Android looks up this CREATOR field to rebuild the object from a Parcel.
     */
    public static final Creator<LessonPlanPostBodyModel> CREATOR = new Creator<LessonPlanPostBodyModel>() {
        @Override
        public LessonPlanPostBodyModel createFromParcel(Parcel source) {
            return new LessonPlanPostBodyModel(source);
        }

        @Override
        public LessonPlanPostBodyModel[] newArray(int size) {
            return new LessonPlanPostBodyModel[size];
        }
    };
}
