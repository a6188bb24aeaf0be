package com.pelrorex.tryfits.common.data.RequestDatas;

import com.google.gson.annotations.Expose;
import com.pelrorex.tryfits.common.data.ResponseDatas.BodyReport;
import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

import java.io.Serializable;
import java.util.List;

public class UserInformationRequest extends BaseRequest<BodyReport> implements Serializable {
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
}
