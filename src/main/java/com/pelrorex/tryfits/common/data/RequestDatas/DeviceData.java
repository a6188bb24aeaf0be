/*
 * Holds device details as a Serializable object. All seven fields are marked @Expose and written
 * one by one through setters, and there are no getters, so the values are only read when the
 * object is serialized.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * This device as sign-in requests describe it: OS, model, maker, UDID and push client ids.
 */
public class DeviceData implements Serializable {
    @Expose
    private String os;
    @Expose
    private String series;
    @Expose
    private String name;
    /**
     * UDID and CID keep their upper-case spelling, which Gson uses as the JSON keys unless a
     * naming policy is set. Any setter left uncalled keeps its field null, which Gson by default
     * leaves out of the output.
     */
    @Expose
    private String UDID;
    @Expose
    private String CID;
    @Expose
    private String huaweiId;
    @Expose
    private String miId;

    public void setOs(String os) {
        this.os = os;
    }

    public void setSeries(String series) {
        this.series = series;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUDID(String UDID) {
        this.UDID = UDID;
    }

    public void setCID(String CID) {
        this.CID = CID;
    }

    public void setHuaweiId(String huaweiId) {
        this.huaweiId = huaweiId;
    }

    public void setMiId(String miId) {
        this.miId = miId;
    }
}
