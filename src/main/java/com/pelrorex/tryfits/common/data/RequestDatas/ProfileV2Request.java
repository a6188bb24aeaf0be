/*
 * Collects questionnaire answers one setter at a time and is handed between screens as a
 * Parcelable. Its exposed fields are then POSTed as the body to a fixed path, and the reply is
 * parsed as a BodyReport. Boxed Integer and Double fields stay null until set, while height and
 * weight are primitives that start at 0.0. Parcel writing and reading follow one fixed field order
 * that both sides must keep.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.pelrorex.tryfits.common.data.ResponseDatas.BodyReport;
import com.pelrorex.tryfits.common.data.ResponseDatas.PositionV2;
import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

import java.util.List;

/**
 * The answers of the questionnaire's v2 flow, handed from screen to screen and posted to /v2/profiles.
 */
public class ProfileV2Request extends BaseRequest<BodyReport> implements Parcelable {
    @Expose
    private String templateId;
    @Expose
    private Integer gender;
    @Expose
    private Integer birthYear;
    @Expose
    private List<Integer> badHabit;
    @Expose
    private List<Integer> injury;
    @Expose
    private List<PositionV2> positions;
    @Expose
    private Integer work;
    @Expose
    private Integer history;
    @Expose
    private Integer intensity;
    @Expose
    private List<Integer> equipments;
    /**
     * height and weight are primitive doubles, so an unset value is sent and parcelled as 0.0
     * rather than null, unlike shape.
     */
    @Expose
    private double height;
    @Expose
    private double weight;
    @Expose
    private Double shape;

    public ProfileV2Request() {
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public Integer getGender() {
        return gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public Integer getBirthYear() {
        return birthYear;
    }

    public void setBirthYear(Integer birthYear) {
        this.birthYear = birthYear;
    }

    public void setBadHabit(List<Integer> badHabit) {
        this.badHabit = badHabit;
    }

    public void setInjury(List<Integer> injury) {
        this.injury = injury;
    }

    public void setPositions(List<PositionV2> positions) {
        this.positions = positions;
    }

    public void setWork(Integer work) {
        this.work = work;
    }

    public void setHistory(Integer history) {
        this.history = history;
    }

    public void setIntensity(Integer intensity) {
        this.intensity = intensity;
    }

    public void setEquipments(List<Integer> equipments) {
        this.equipments = equipments;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public void setShape(Double shape) {
        this.shape = shape;
    }

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.POST;
    }

    @Override
    public String getUrl() {
        // The path is used as is, with no formatting; everything sent travels in the exposed body
        // fields.
        return ApiUrls.profilesV2Path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(templateId);
        // writeValue is used for the boxed fields because it writes a type tag and can record
        // null, which writeInt could not; readValue then gives back null or the Integer.
        dest.writeValue(gender);
        dest.writeValue(birthYear);
        // A null list written with writeList is read back as null by readArrayList, and an empty
        // list comes back as an empty ArrayList.
        dest.writeList(badHabit);
        dest.writeList(injury);
        // positions are written with writeTypedList, so the constructor must rebuild them with
        // PositionV2.CREATOR at the same position in the order.
        dest.writeTypedList(positions);
        dest.writeValue(work);
        dest.writeValue(history);
        dest.writeValue(intensity);
        dest.writeList(equipments);
        dest.writeDouble(height);
        dest.writeDouble(weight);
        dest.writeValue(shape);
    }

    @SuppressWarnings("unchecked")
    protected ProfileV2Request(Parcel in) {
        // One class loader, the one that loaded Integer, serves every readValue and readArrayList
        // here, since those reads only yield Integer, Double or null.
        ClassLoader loader = Integer.class.getClassLoader();
        // Each read mirrors a write in writeToParcel, with the same type in the same place. A new
        // field must be added at the same spot on both sides, or every later field is read from
        // the wrong offset.
        templateId = in.readString();
        gender = (Integer) in.readValue(loader);
        birthYear = (Integer) in.readValue(loader);
        badHabit = in.readArrayList(loader);
        injury = in.readArrayList(loader);
        positions = in.createTypedArrayList(PositionV2.CREATOR);
        work = (Integer) in.readValue(loader);
        history = (Integer) in.readValue(loader);
        intensity = (Integer) in.readValue(loader);
        equipments = in.readArrayList(loader);
        height = in.readDouble();
        weight = in.readDouble();
        // shape was written with writeValue, so an unset shape reads back as null and a set one as
        // a Double.
        shape = (Double) in.readValue(loader);
    }

    public static final Creator<ProfileV2Request> CREATOR = new Creator<ProfileV2Request>() {
        @Override
        public ProfileV2Request createFromParcel(Parcel source) {
            return new ProfileV2Request(source);
        }

        @Override
        public ProfileV2Request[] newArray(int size) {
            return new ProfileV2Request[size];
        }
    };
}
