package com.pelrorex.tryfits.common.data.RequestDatas;

import com.google.gson.annotations.Expose;
import com.pelrorex.tryfits.common.data.ResponseDatas.BodyReport;
import com.pelrorex.tryfits.common.data.ResponseDatas.PositionV2;
import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

import java.io.Serializable;
import java.util.List;

public class ProfileV2Request extends BaseRequest<BodyReport> implements Serializable {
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
    @Expose
    private double height;
    @Expose
    private double weight;
    @Expose
    private Double shape;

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
        return ApiUrls.profilesV2Path;
    }
}
