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
    private String chest;
    @Expose
    private String abs;
    @Expose
    private String leg;
    @Expose
    private String arm;
    @Expose
    private int gender;
    @Expose
    private int birthYear;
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

    public String getChest() {
        return chest;
    }

    public void setChest(String chest) {
        this.chest = chest;
    }

    public String getAbs() {
        return abs;
    }

    public void setAbs(String abs) {
        this.abs = abs;
    }

    public String getLeg() {
        return leg;
    }

    public void setLeg(String leg) {
        this.leg = leg;
    }

    public String getArm() {
        return arm;
    }

    public void setArm(String arm) {
        this.arm = arm;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getBirthYear() {
        return birthYear;
    }

    public void setBirthYear(int birthYear) {
        this.birthYear = birthYear;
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
