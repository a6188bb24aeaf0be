/*
 * Gson parses this as the reply to UserInformationRequest's POST, and it is Parcelable so the
 * parsed report can be handed between Android components. It groups a score with three measures,
 * weight, shape and bmi, and gives each a number, start and end strings, a description and a
 * progress value. writeToParcel and the Parcel constructor must keep the same nineteen-field
 * order, because a Parcel stores values by position only.
 */
package com.pelrorex.tryfits.common.data.ResponseDatas;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * The body assessment made from a user's profile: colours are "#RRGGBB", progress 0 to 100.
 */
public class BodyReport implements Parcelable {
    /**
     * Every field is a primitive or a String and has only a getter; a key missing from the JSON
     * leaves numbers at 0 and strings null.
     */
    @Expose
    private int score;
    @Expose
    private double weight;
    @Expose
    private double shape;
    @Expose
    private double bmi;
    @Expose
    private String exceed;
    @Expose
    private String scoreDesc;
    /**
     * The start and end bounds are Strings while weight, shape and bmi are doubles, so this class
     * does no arithmetic between them.
     */
    @Expose
    private String weightStart;
    @Expose
    private String weightEnd;
    @Expose
    private String shapeStart;
    @Expose
    private String shapeEnd;
    @Expose
    private String bmiStart;
    @Expose
    private String bmiEnd;
    @Expose
    private String weightDesc;
    @Expose
    private String shapeDesc;
    @Expose
    private String bmiDesc;
    @Expose
    private int weightProgress;
    @Expose
    private int shapeProgress;
    @Expose
    private int bmiProgress;
    @Expose
    private String comment;

    public int getScore() {
        return score;
    }

    public double getWeight() {
        return weight;
    }

    public double getShape() {
        return shape;
    }

    public double getBmi() {
        return bmi;
    }

    public String getExceed() {
        return exceed;
    }

    public String getScoreDesc() {
        return scoreDesc;
    }

    public String getWeightStart() {
        return weightStart;
    }

    public String getWeightEnd() {
        return weightEnd;
    }

    public String getShapeStart() {
        return shapeStart;
    }

    public String getShapeEnd() {
        return shapeEnd;
    }

    public String getBmiStart() {
        return bmiStart;
    }

    public String getBmiEnd() {
        return bmiEnd;
    }

    public String getWeightDesc() {
        return weightDesc;
    }

    public String getShapeDesc() {
        return shapeDesc;
    }

    public String getBmiDesc() {
        return bmiDesc;
    }

    public int getWeightProgress() {
        return weightProgress;
    }

    public int getShapeProgress() {
        return shapeProgress;
    }

    public int getBmiProgress() {
        return bmiProgress;
    }

    public String getComment() {
        return comment;
    }

    /**
     * Returning 0 declares that the parcelled contents hold no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order is score, the three doubles, eleven strings, the three progress ints, then
     * comment; this sequence is the contract with the Parcel constructor below.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(score);
        dest.writeDouble(weight);
        dest.writeDouble(shape);
        dest.writeDouble(bmi);
        dest.writeString(exceed);
        dest.writeString(scoreDesc);
        dest.writeString(weightStart);
        dest.writeString(weightEnd);
        dest.writeString(shapeStart);
        dest.writeString(shapeEnd);
        dest.writeString(bmiStart);
        dest.writeString(bmiEnd);
        dest.writeString(weightDesc);
        dest.writeString(shapeDesc);
        dest.writeString(bmiDesc);
        dest.writeInt(weightProgress);
        dest.writeInt(shapeProgress);
        dest.writeInt(bmiProgress);
        dest.writeString(comment);
    }

    /**
     * Reads the values back in writeToParcel's order. A slip between neighbours of the same type
     * fails silently: reading shape before weight would give a report with weight 70.0 and shape
     * 0.8 swapped, and no exception.
     */
    protected BodyReport(Parcel in) {
        score = in.readInt();
        weight = in.readDouble();
        shape = in.readDouble();
        bmi = in.readDouble();
        exceed = in.readString();
        scoreDesc = in.readString();
        weightStart = in.readString();
        weightEnd = in.readString();
        shapeStart = in.readString();
        shapeEnd = in.readString();
        bmiStart = in.readString();
        bmiEnd = in.readString();
        weightDesc = in.readString();
        shapeDesc = in.readString();
        bmiDesc = in.readString();
        weightProgress = in.readInt();
        shapeProgress = in.readInt();
        bmiProgress = in.readInt();
        comment = in.readString();
    }

    /**
     * Android finds this CREATOR field by name when unparcelling, and newArray lets it build typed
     * BodyReport arrays.
     */
    public static final Creator<BodyReport> CREATOR = new Creator<BodyReport>() {
        @Override
        public BodyReport createFromParcel(Parcel source) {
            return new BodyReport(source);
        }

        @Override
        public BodyReport[] newArray(int size) {
            return new BodyReport[size];
        }
    };
}
