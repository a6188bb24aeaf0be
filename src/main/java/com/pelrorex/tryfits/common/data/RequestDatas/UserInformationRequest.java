/*
 * Holds a user's questionnaire answers as a POST body for Gson, and implements Parcelable so it
 * can travel between Android components. The setters fill the fields, and getMethod and getUrl
 * give BaseRequest the verb and the profiles path. The reply is typed as BodyReport. writeToParcel
 * and the Parcel constructor must handle all sixteen fields in one identical order, because a
 * Parcel stores values by position and keeps no field names.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.pelrorex.tryfits.common.data.ResponseDatas.BodyReport;
import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

import java.util.List;

/**
 * The answers of the questionnaire's v1 flow (PageFirst to PageSix), posted to /profiles.
 */
public class UserInformationRequest extends BaseRequest<BodyReport> implements Parcelable {
    /**
     * The boxed Integer, Double and List fields start as null until set; Gson leaves null fields
     * out of the JSON unless it is configured to serialize nulls.
     */
    @Expose
    private Integer gender;
    @Expose
    private Integer birthYear;
    @Expose
    private Position chest;
    @Expose
    private Position abs;
    @Expose
    private Position leg;
    @Expose
    private Position arm;
    @Expose
    private List<Integer> badHabit;
    @Expose
    private List<Integer> injury;
    @Expose
    private Integer work;
    @Expose
    private Integer history;
    @Expose
    private List<Integer> rest;
    /**
     * height and weight are primitives, so an unset value is sent and parcelled as 0.0 rather than
     * left out.
     */
    @Expose
    private double height;
    @Expose
    private double weight;
    @Expose
    private Double shape;
    @Expose
    private Integer target;
    @Expose
    private Integer intensity;

    public UserInformationRequest() {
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

    public Position getChest() {
        return chest;
    }

    public void setChest(Position chest) {
        this.chest = chest;
    }

    public Position getAbs() {
        return abs;
    }

    public void setAbs(Position abs) {
        this.abs = abs;
    }

    public Position getLeg() {
        return leg;
    }

    public void setLeg(Position leg) {
        this.leg = leg;
    }

    public Position getArm() {
        return arm;
    }

    public void setArm(Position arm) {
        this.arm = arm;
    }

    public void setBadHabit(List<Integer> badHabit) {
        this.badHabit = badHabit;
    }

    public void setInjury(List<Integer> injury) {
        this.injury = injury;
    }

    public void setWork(Integer work) {
        this.work = work;
    }

    public void setHistory(Integer history) {
        this.history = history;
    }

    public void setRest(List<Integer> rest) {
        this.rest = rest;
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

    public void setTarget(Integer target) {
        this.target = target;
    }

    public void setIntensity(Integer intensity) {
        this.intensity = intensity;
    }

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.POST;
    }

    @Override
    public String getUrl() {
        return ApiUrls.profilesPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Boxed values go through writeValue, which records a type tag and so can also store null; the
     * primitives use writeDouble, which cannot hold null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(gender);
        dest.writeValue(birthYear);
        // writeParcelable writes the Position's class name and then its own data, or a null marker
        // when that part is unset, so Position must be Parcelable.
        dest.writeParcelable(chest, flags);
        dest.writeParcelable(abs, flags);
        dest.writeParcelable(leg, flags);
        dest.writeParcelable(arm, flags);
        // writeList stores the size and then each element through writeValue; a null list is
        // stored as size -1 and comes back as null from readArrayList.
        dest.writeList(badHabit);
        dest.writeList(injury);
        dest.writeValue(work);
        dest.writeValue(history);
        dest.writeList(rest);
        dest.writeDouble(height);
        dest.writeDouble(weight);
        dest.writeValue(shape);
        dest.writeValue(target);
        dest.writeValue(intensity);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; reading height before rest,
     * for example, would read the list's bytes as a double and shift every later field.
     */
    @SuppressWarnings("unchecked")
    protected UserInformationRequest(Parcel in) {
        // One class loader, Position's, serves every read: readParcelable needs it to find
        // Position's CREATOR, while the boxed and list reads here only meet core types.
        ClassLoader loader = Position.class.getClassLoader();
        gender = (Integer) in.readValue(loader);
        birthYear = (Integer) in.readValue(loader);
        chest = in.readParcelable(loader);
        abs = in.readParcelable(loader);
        leg = in.readParcelable(loader);
        arm = in.readParcelable(loader);
        // readArrayList returns a raw ArrayList, hence the unchecked suppression; its elements are
        // whatever writeValue stored, which are Integers here.
        badHabit = in.readArrayList(loader);
        injury = in.readArrayList(loader);
        work = (Integer) in.readValue(loader);
        history = (Integer) in.readValue(loader);
        rest = in.readArrayList(loader);
        height = in.readDouble();
        weight = in.readDouble();
        shape = (Double) in.readValue(loader);
        target = (Integer) in.readValue(loader);
        intensity = (Integer) in.readValue(loader);
    }

    /**
     * Android looks up this public static CREATOR field by name to rebuild instances, and newArray
     * supplies typed arrays of them.
     */
    public static final Creator<UserInformationRequest> CREATOR = new Creator<UserInformationRequest>() {
        @Override
        public UserInformationRequest createFromParcel(Parcel source) {
            return new UserInformationRequest(source);
        }

        @Override
        public UserInformationRequest[] newArray(int size) {
            return new UserInformationRequest[size];
        }
    };
}
